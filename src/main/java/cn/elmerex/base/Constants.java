/*
 * Holds the server endpoint paths used by the app's requests, grouped by feature, plus the package
 * name, version and cache and log directory names. The paths are relative, with no scheme or host;
 * the activity and fragment bases separately read a base address from shared preferences into
 * SYS_URL.
 */
package cn.elmerex.base;

import java.io.File;

public class Constants {
	/**
	 * Same path as URL_HOME_SEACH_AREA further down; the two names resolve to one endpoint.
	 */
	public static final String URL_AREA = "areainfo/queryArea.html";
	public static final String URL_AREA_CITY = "areainfo/queryAreaByCity.html";
	public static final String URL_AREA_DISTRICT = "areainfo/queryAreaByDistrict.html";
	public static final String URL_ACCOUNT_INIT = "account/buyerCenter.html";// 我的账户所用到的所有接口
	public static final String URL_ACCOUNT_SELLER_INIT = "account/sellerCenter.html";// 我的财产接口
	/**
	 * Login and register endpoints live under users/, while most account screens use account/.
	 */
	public static final String URL_ACCOUNT_LOGIN = "users/userLogin.html";// 登录
	public static final String URL_ACCOUNT_REGISTER = "users/register.html";// 注册
	public static final String URL_ACCOUNT_REGISTER_DEAL = "users/register/agreement.html";// 注册协议
	public static final String URL_ACCOUNT_BILL_LIST = "account/queryOrder.html";// 接收/支出
	public static final String URL_ACCOUNT_YQQG_LIST = "account/queryMyPur.html";// 邀请求购
	public static final String URL_ACCOUNT_QIUGOU_LIST = "account/queryPurchaseInfo.html";// 我的求购
	public static final String URL_ACCOUNT_QIUGOU_DETAIL = "account/queryPurchaseDetail.html";// 我的求购详情
	public static final String URL_ACCOUNT_BUYER_EVALUATION = "buyer/buyerAssess.html";// 买家评价
	public static final String URL_ACCOUNT_GET_BUYER_EVALUATION = "seller/sellerReplyView.html";// 如果回复了买家评价，查看
	public static final String URL_ACCOUNT_GET_USERID_AND_VERSION = "account/getUserIdBySession.html";// 获取用户id，以及求购标记
	public static final String URL_ACCOUNT_CODE = "users/registerAuthCode.html";// 注册获取验证码
	public static final String URL_ACCOUNT_FINDPHONE = "users/getMobile.html";// 获取找回密码的电话号码
	public static final String URL_ACCOUNT_GETCODE = "users/findPassAuthCode.html";// 获取找回密码验证码
	public static final String URL_ACCOUNT_SETCODE = "users/findPassword.html";// 设置新密码
	public static final String URL_ACCOUNT_SALE_EVALUATION = "seller/sellerReply.html";// 卖家评价接口
	public static final String URL_ADD_PRODUCT_TO_CART = "shop/addToCart.html";// 加入到购物车
	public static final String URL_QIUGOU_GET_ADDR_BYID = "account/getAddressByAddId.html";//获取求购的时候用的收获地址
	/**
	 * Purchase detail under purchase/, distinct from URL_ACCOUNT_QIUGOU_DETAIL under account/.
	 */
	public static final String URL_QIUGOU_DETAIL = "purchase/querypurchaseDetail.html";// 求购详情
	public static final String URL_ACCOUNT_NOTIFICATION = "notice/noticeList.html";// 通知
	/**
	 * Deletes a single notice; URL_ACCOUNT_CLEAR_NOTIFICATION uses the plural delNotices path.
	 */
	public static final String URL_ACCOUNT_DEL_NOTIFICATION = "notice/delNotice.html";// 删除通知
	public static final String URL_ACCOUNT_NOTIFICATION_DETAIL = "notice/noticeInfo.html";// 通知详情
	public static final String URL_ACCOUNT_SELECT_AREA = "";// 选择省市区
	public static final String URL_ACCOUNT_ADDNEWADDR = "";
	public static final String URL_ACCOUNT_SELECTADDR = "";
	public static final String URL_ACCOUNT_HOME = "";// 我的账户
	public static final String URL_ACCOUNT_REPASSWORD = "";
	public static final String URL_ACCOUNT_SENDPINGLUN = "";
	public static final String URL_ORDER_DETAIL = "";// 订单详情
	/**
	 * Publish and update of a purchase request share the account/ prefix with its delete and clear
	 * calls.
	 */
	public static final String URL_ACCOUNT_CONFIRMISSUE = "account/publishPurchase.html";// 发布求购确认
	public static final String URL_REGISTER_SELECTZONE = "";
	public static final String URL_ACCOUNT_QIUGOU_BRAND = "account/purchaseSelBrand.html";// 求购品牌
	public static final String URL_ACCOUNT_QIUGOU_MODEL = "account/purchaseSelModel.html";// 求购车型
	public static final String URL_ACCOUNT_QIUGOU_COLOR = "account/purchaseSelColor.html";// 求购颜色
	public static final String URL_ACCOUNT_QIUGOU_DELETE = "account/deletePurchaseInfo.html";// 删除求购
	public static final String URL_ACCOUNT_QIUGOU_CLEAR = "account/clearPurchaseInfo.html";// 清除求购
	public static final String URL_ACCOUNT_UPDATEISSUE = "account/updatePurchaseInfo.html";// 更新发布流程

	/**
	 * Plural counterpart of URL_ACCOUNT_DEL_NOTIFICATION, placed outside the account block.
	 */
	public static final String URL_ACCOUNT_CLEAR_NOTIFICATION = "notice/delNotices.html";
	// 首页
	public static final String URL_HOME_SEARCH_SHOP = "search/searchShop.html";// 搜索店铺
	/**
	 * Sits under search/ like shop search, whereas the car lookup below uses productSelection/.
	 */
	public static final String URL_HOME_SEARCH_PRODUCT = "search/searchProduct.html";// 搜索商家的商品
	public static final String URL_HOME_CHAJIAGE_SEARCH = "productSelection/search.html";// 车辆查询
	public static final String URL_HOME_SEACH_AREA = "areainfo/queryArea.html";// 获取地区
	/**
	 * Brand, model and color lookups here use productSelection/, while the purchase flow's
	 * equivalents use account/ paths.
	 */
	public static final String URL_HOME_SEACH_BRAND = "productSelection/queryBrand.html";// 获取品牌
	public static final String URL_HOME_SEACH_MODEL = "productSelection/queryModel.html";// 获取车型
	public static final String URL_HOME_SEACH_COLOR = "productSelection/queryColor.html";// 获取颜色
	public static final String URL_HOME_KANZHOUBIAN_SEARCH = "aroundSearch/lookAround.html";// 看周边
	public static final String URL_HOME_YOUJINGXI_SEARCH = "surprise/surpriseList.html";// 有惊喜
	public static final String URL_HOME_YOUJINGXI_EVENT = "surprise/activityTile.html";// 活动主题
	public static final String URL_HOME_YOUJINGXI_EVENT_NOTI = "surprise/noticeInfo.html";// 活动公告
	/**
	 * Posts under activity/, not surprise/, even though it belongs to the surprise group.
	 */
	public static final String URL_HOME_YOUJINGXI_SUBMIT = "activity/creatOrder.html";// 提交活动
	public static final String URL_HOME_YOUJINGXI_SHOP_DETAIL = "activity/shopDetail.html";// 商铺详情
	/**
	 * The purchase list is searched under purchase/, matching the prefix of URL_QIUGOU_SUBMIT.
	 */
	public static final String URL_HOME_QIANGQIUGOU_SEARCH = "purchase/searchPurchaseInfo.html";// 求购列表

	// 商品搜索
	public static final String URL_PRODUCT_MODEL_GRAPH = "productGraph/getProductGraph.html";// 车型报价走势图
	public static final String URL_PRODUCT_DETAIL = "product/getProductDetailInfo.html";// 全新车型详情
	public static final String URL_PRODUCT_PARAMS = "product/getProductParam.html";// 车型参数
	public static final String URL_PRODUCT_CHAT_LIST = "chat/chatDisplay.html";// 论坛列表
	public static final String URL_PRODUCT_CHAT_AGREE = "chat/commentChat.html";// 点赞
	public static final String URL_PRODUCT_CHAT_PUBLISH = "chat/publishChat.html";// 发表论坛
	/**
	 * Ends in getProductDetail, close to URL_PRODUCT_DETAIL's getProductDetailInfo; the two differ
	 * only by that suffix.
	 */
	public static final String URL_PRODUCT_MODEL_DETAIL = "product/getProductDetail.html"; // 商品详情
	public static final String URL_PRODUCT_MODEL_GRAPH2 = "charts/data.html";
	/**
	 * Follows a product through attention/, the same prefix the attention list and delete calls
	 * use.
	 */
	public static final String URL_PRODUCT_MODEL_ATTEN = "attention/addAttProduct.html"; // 关注商品

	// 购物车
	public static final String URL_CART_NUM = "shop/cartNum.html";// 购物车数量
	public static final String URL_CART_GET_LIST = "cart/cartQuery.html";// 购物车列表
	public static final String URL_CART_CHANGE_NUM = "cart/changeCartNum.html"; // 购物车数量修改
	public static final String URL_CART_DEL_BY_CARTID = "cart/deleteCartProduct.html"; // 根据id删除
	public static final String URL_CART_GET_MAILRULE_BY_ADDID = "cart/changeAddr.html";// 根据addressID提交订单获取
	public static final String URL_CART_DO_SUBMIT = "cart/creatOrderFromCart.html";// 确认支付

	// 求购
	public static final String URL_QIUGOU_SUBMIT = "purchase/purchaseConfirm.html";// 提交求购

	// 信息列表，获取信息详情
	public static final String URL_INFO_GETLIST = "information/queryInformationList.html";
  /**
   * Takes the same information/ prefix as the list endpoint above.
   */
  public static final String URL_INFO_DETAIL = "information/queryInformationDetail.html";

	// 我的关注
	public static final String URL_ATTENTION_SHOP = "attention/attentionShopInfo.html";// 店铺
	public static final String URL_ATTENTION_GOODS = "attention/attentionProductInfo.html";// 商品
	public static final String URL_ATTENTION_DELETESHOP = "attention/delAttShopInfo.html";// 删除店铺
	public static final String URL_ATTENTION_DELETEGOODS = "attention/delAttProductInfo.html";// 删除商品
	/**
	 * Shop screens reached from the attention list call shop/ paths rather than attention/.
	 */
	public static final String URL_ATTENTION_SHOPDETAIL = "shop/shopInfo.html";// 店铺详情
	public static final String URL_ATTENTION_SHOP_COMMENT = "shop/shopAppraise.html";// 店铺评论
	public static final String URL_ATTENTION_SHOP_PRODUCT = "shop/salesPro.html";// 在售商品
	public static final String URL_ATTENTION_SHOP_ABOUT = "shop/shopIntro.html";// 店铺介绍
	/**
	 * Following a shop uses shop/, while unfollowing uses attention/ above.
	 */
	public static final String URL_ATTENTION_ADDATTENTION = "shop/attentionShop.html";// 添加关注

	/**
	 * Address book endpoints all sit under account/, despite the SETTING and SET prefixes of their
	 * names.
	 */
	public static final String URL_SETTING_ADD_ADDRESS = "account/addDeliverAddress.html";// 添加地址
	public static final String URL_SETTING_ADDRESS_GET = "account/getDeliveryAddress.html";// 获取地址列表
	public static final String URL_GET_DEFAULT_REVICEADDR = "account/getDefaultAddress.html";// 获取默认地址
	public static final String URL_SET_DEFAULTADDR = "account/setDefaultAddress.html";// 设置默认地址
	public static final String URL_SETTING_FANKUI = "feedback/feed.html";// 反馈
	public static final String URL_SET_DELETEADDR = "account/deleteAddress.html";// 删除地址
	public static final String URL_SET_REVICEADDR = "account/updateDeliverAddress.html";// 修改地址

	/**
	 * Plain name string, with no file extension.
	 */
	public static final String APK_NAME = "haojihui";// apk的名称
	public static final String APK_VERSION = "1.0.2";
	/**
	 * Relative path written with a forward slash, unlike SYS_LOG_CACHE which uses FILE_SEPARATOR.
	 */
	public static final String FILE_PATH = "telling/cache";
	/**
	 * Platform separator from java.io.File, which is "/" on Android.
	 */
	public static final String FILE_SEPARATOR = File.separator;// 文件分隔符
	/**
	 * Joins to "telling/exce" on Android, sharing the telling root with FILE_PATH.
	 */
	public static final String SYS_LOG_CACHE = "telling" + FILE_SEPARATOR + "exce";// 异常log缓存目录
}
