/*
 * Shows one product's detail page for a product and supply area. dataInit reads both ids from the
 * launching intent and posts an asynchronous detail request. The shared handler parses the reply
 * and calls showView with the product and its first shop offer, so every widget field that
 * showView assigns stays null until that reply arrives. The purchase quantity num is capped at the
 * parsed stock and is sent by doAddCart. Actions that need a login set a flag and open the login
 * window, and onRestart replays them once the user is back and logged in. Replies to all three
 * requests reach the same handler and are told apart by what codes 3, 4 and 5.
 */
package cn.elmerex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elmerex.R;
import cn.elmerex.adapter.DetailViewPagerAdapter;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.ProductModel;
import cn.elmerex.entity.ProductShop;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.MessageCode;
import cn.elmerex.utils.MyBitMapUtils;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.CartNumDialog;
import cn.elmerex.view.GetLevelIcon;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick switch on the view id serves every tap
 * registered in showView and setListener.
 */
@SuppressLint("HandlerLeak") public class ProductDetailActivity extends BaseActivity
        implements View.OnClickListener {
    private Button  ibLeft;
    private Button  ibRight;
    /**
     * Pager that shows the product images; its page is driven by the arrow buttons through
     * location.
     */
    private ViewPager vp;
    private String productId;
    /**
     * Read from the "supplyAreaId" extra; sent as supplyAreaId in the detail request and as
     * providerGoodsId when adding to the cart.
     */
    private String supplyAreaid;
    private Context context;
    private MyApplication mApplication;
    private ImageView iv_logo;
    private Button btn_minus;
    private Button btn_plus;
    private EditText et_num;
    private Button btn_add;
    private TextView tv_cartnum;
    /**
     * Last cart count text shown in tv_cartnum, taken from the cart-count or add-to-cart replies.
     */
    private String cartNum;
    private ImageView iv_cart;

    private DetailViewPagerAdapter iAdapter;
    /**
     * Image page index used by the arrow buttons; 0 makes showView open on the first image.
     */
    private int location = 0;
    /**
     * Purchase quantity, starting at 1; shown in et_num and sent as "num" by doAddCart.
     */
    private long num = 1;
    /**
     * Parsed from the shop's stock string in showView; the plus button and the quantity dialog cap
     * num at this value.
     */
    private long stockNum;

    private RelativeLayout rl_shop;
    /**
     * Shop id of the displayed offer, passed as the "shopid" extra to the shop screen.
     */
    private String shopId;

    /**
     * What codes given to putAsynTask and matched in handleMessage to route each reply.
     */
    private final int HANDLER_GET_PRODUCT_DETAIL = 3;
    private final int HANDLER_ATTENTION_CART_ID = 4;
    private final int HANDLER_ATTENTION_CART_ID2 = 5;
    /**
     * Remembers that the cart icon was tapped while logged out, so onRestart can go to the cart
     * after login.
     */
    private boolean ISDOBACKTOCART = false;
    /**
     * Remembers that add-to-cart was tapped while logged out, so onRestart can resend it after
     * login.
     */
    private boolean ISDOADDTOCART = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_detail);
        context = this;
        mApplication = (MyApplication) this.getApplication();
        viewInit();
        // Only starts the network request; the product widgets are bound later in showView.
        dataInit();
    }

    @Override protected void viewInit() {
        RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.layout);
        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        TextView tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
        tvTop.setText("产品详情");
    }

    @Override protected void dataInit() {
        Bundle bundle = getIntent().getExtras();
        // productId is also kept for the parameters page that tv_canshu opens.
        productId = bundle.getString("productId");
        supplyAreaid = bundle.getString("supplyAreaId");
        doGetProductDetail(productId, supplyAreaid);
    }

    /**
     * Called only from the handler after a detail reply with code 0 and a non-zero offer count;
     * binds the product and the chosen shop offer to the layout.
     */
    private void showView(ProductModel model, ProductShop pShop) {
        tv_cartnum = (TextView) findViewById(R.id.tv_attentioncartnum);
        ibLeft = (Button) findViewById(R.id.ib_left);
        ibRight = (Button) findViewById(R.id.ib_right);
        vp = (ViewPager) findViewById(R.id.viewpager);
        iv_cart = (ImageView) findViewById(R.id.iv_attentionfeet);
        TextView tv_canshu = (TextView) findViewById(R.id.tv_canshu);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_tall_price = (TextView) findViewById(R.id.tv_tall_price);
        TextView tv_low_price = (TextView) findViewById(R.id.tv_low_price);
        TextView tv_mail = (TextView) findViewById(R.id.tv_mail);
        TextView tv_sell_num = (TextView) findViewById(R.id.tv_sell_num);

        TextView tv_gift = (TextView) findViewById(R.id.tv_gift);
        TextView tv_after_sell = (TextView) findViewById(R.id.tv_after_sell);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        TextView tv_provider = (TextView) findViewById(R.id.tv_provider);
        LinearLayout ll_level_icon = (LinearLayout) findViewById(R.id.ll_level_icon);
        TextView tv_sell_num2 = (TextView) findViewById(R.id.tv_sell_num2);
        TextView tv_area = (TextView) findViewById(R.id.tv_area);
        TextView tv_1 = (TextView) findViewById(R.id.tv_1);
        TextView tv_11 = (TextView) findViewById(R.id.tv_11);
        TextView tv_2 = (TextView) findViewById(R.id.tv_2);
        TextView tv_22 = (TextView) findViewById(R.id.tv_22);
        TextView tv_3 = (TextView) findViewById(R.id.tv_3);
        TextView tv_33 = (TextView) findViewById(R.id.tv_33);

        btn_minus = (Button) findViewById(R.id.btn_minus);
        btn_plus = (Button) findViewById(R.id.btn_plus);
        btn_add = (Button) findViewById(R.id.btn_add);
        et_num = (EditText) findViewById(R.id.et_num);
        // Shows the current quantity, 1 on first display.
        et_num.setText(num + "");
        rl_shop = (RelativeLayout) findViewById(R.id.rl_shop);
        tv_title.setText(model.getProductName());
        tv_tall_price.setText("￥" + pShop.getPrice() + "元");
        tv_low_price.setText(pShop.getStockNum() + "台");
        tv_mail.setText(pShop.getCarriageRule() + "\n" + pShop.getCarriageRuleOut());
        tv_sell_num.setText(pShop.getSaleNum() + "台");
        tv_gift.setText(pShop.getGift());
        tv_after_sell.setText(pShop.getAftersale());
        shopId = pShop.getShopId();
        tv_provider.setText(pShop.getShopname());
        tv_sell_num2.setText(pShop.getSaleNum() + "台");
        tv_area.setText(pShop.getAreaName());
        tv_1.setText(pShop.getDescribeScore());
        tv_2.setText(pShop.getServiceScore());
        tv_3.setText(pShop.getDeliveryScore());
        // Each level word picks the badge colour of the matching score box.
        compareLevel(pShop.getDescribeLevel(), tv_11);
        compareLevel(pShop.getServiceLevel(), tv_22);
        compareLevel(pShop.getDeliveryLevel(), tv_33);
        String stockNumStr = pShop.getStockNum();
        // Long.parseLong throws NumberFormatException if the stock string is not a plain integer.
        stockNum = Long.parseLong(stockNumStr);
        GetLevelIcon.getLevelIcon(context, ll_level_icon, pShop.getSellerLever(), false);
        MyBitMapUtils bUtils = new MyBitMapUtils();
        bUtils.loadImage(context, iv_logo, pShop.getLogoUrl());
        // Cart-count request is made here, once the detail has loaded, so tv_cartnum has been
        // looked up before its reply arrives.
        doGetCartNum();
        // 默认显示第0张
        List<String> imglist = new ArrayList<String>();
        // The image field is a comma-separated URL list, so "a.jpg,b.jpg" gives two pages; a null
        // or empty field leaves the pager with no pages.
        if (!StringUtils.isNullOrEmpty(model.getImgUrl())) {
            String[] urls = model.getImgUrl().split(",");
            for (String url : urls) {
                imglist.add(url);
            }
        }
        this.iAdapter = new DetailViewPagerAdapter(context, imglist);
        vp.setAdapter(iAdapter);
        vp.setCurrentItem(location);
        tv_canshu.setOnClickListener(this);
        // Listeners are set here, not in onCreate, because the buttons are looked up only in
        // showView.
        setListener();
    }

    @Override
    protected void setListener() {
        ibLeft.setOnClickListener(this);
        ibRight.setOnClickListener(this);
        btn_minus.setOnClickListener(this);
        btn_plus.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        rl_shop.setOnClickListener(this);
        iv_cart.setOnClickListener(this);
        // Each ACTION_DOWN on the quantity box opens the edit dialog, prefilled with num.
        et_num.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    final CartNumDialog cDialog = new CartNumDialog(context);
                    cDialog.setTitle("修改购买数量");
                    cDialog.setEditTextText(num + "");
                    cDialog.setButton("取消", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            cDialog.dismiss();
                        }
                    }, "确认", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            // Only the exact text "0" is refused; any other text goes to
                            // Long.parseLong.
                            if (cDialog.getEditTextText().equals("0")) {
                                Toast.makeText(context, "输入的数量只能是大于0的整数", Toast.LENGTH_SHORT)
                                     .show();
                            } else {
                                cDialog.dismiss();
                                num = Long.parseLong(cDialog.getEditTextText());
                                // Typed values above stock are cut back with a toast, e.g. stock 5
                                // and input 8 give num 5.
                                if (num > stockNum) {
                                    showToast("您所填写的商品数量超过库存！");
                                    num = stockNum;
                                }
                                et_num.setText(num + "");
                            }
                        }
                    });
                    cDialog.show();
                }
                // Returning false leaves the touch for the EditText's own handling.
                return false;
            }
        });
    }

    /**
     * Sends sessionid only when logged in, so the detail can also be fetched by guests.
     */
    private void doGetProductDetail(String productId, String supplyAreaId) {
        String url = SYS_URL + "product/getProductDetailInfo.html";
        Map<String,Object> paramMap = new HashMap<String, Object>();
        if (mApplication.isLogin()) {
            paramMap.put("sessionid", mApplication.getSessionid());
        }
        paramMap.put("productId", productId);
        paramMap.put("supplyAreaId", supplyAreaId);
        // The reply comes back to handler with what set to HANDLER_GET_PRODUCT_DETAIL.
        putAsynTask(0, "", paramMap, url, HANDLER_GET_PRODUCT_DETAIL, handler);
    }

    private void doGetCartNum() {
        String url = SYS_URL + "shop/cartNum.html";
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // Sessionid is sent whether or not the user is logged in.
        paramMap.put("sessionid", mApplication.getSessionid());
        putAsynTask(0, "", paramMap, url, HANDLER_ATTENTION_CART_ID, handler);
    }

    private void doAddCart() {
        String url = SYS_URL + "shop/addToCart.html";
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("sessionid", mApplication.getSessionid());
        paramMap.put("providerGoodsId", supplyAreaid);
        paramMap.put("num", num);
        // Unlike the other two requests, this one passes 1 and a text as the first two arguments;
        // its reply arrives as HANDLER_ATTENTION_CART_ID2.
        putAsynTask(1, "正在加入购物车...", paramMap, url, HANDLER_ATTENTION_CART_ID2, handler);
    }

    @Override protected void getHandle() {

    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left:
                // Previous image, stopping at page 0.
                location = location > 0 ? location - 1 : 0;
                vp.setCurrentItem(location);
                break;
            case R.id.ib_right:
                // Next image, stopping at the last page; e.g. with 3 images and location 2 it
                // stays 2.
                location =
                        location >= iAdapter.getCount() - 1 ? iAdapter.getCount() - 1 : location + 1;
                vp.setCurrentItem(location);
                break;
            case R.id.btn_add:
                // Logged-out users are sent to login first, and onRestart resends the add once
                // they return logged in.
                if (mApplication.isLogin()) {
                    doAddCart();
                } else {
                    ISDOADDTOCART = true;
                    showLoginWindow();
                }
                break;
            case R.id.tv_canshu:
                Intent intent2 = new Intent();
                intent2.putExtra("productId", productId);
                intent2.setClass(context, ProductParamsActivity.class);
                startActivity(intent2);
                break;
            case R.id.rl_shop:
                Intent intent = new Intent();
                intent.putExtra("shopid", shopId);
                intent.setClass(context, AttentionShopDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_attentionfeet:
                if (mApplication.isLogin()) {
                    // Sets the shared application flag and closes this screen; onRestart here also
                    // finishes while the flag is set.
                    mApplication.ISBACKTOCART = true;
                    finish();
                } else {
                    ISDOBACKTOCART = true;
                    showLoginWindow();
                }
                break;
            case R.id.btn_minus:
                // Minus stops at 1, so the button never takes the quantity below 1.
                if (num > 1) {
                    num--;
                    et_num.setText(num + "");
                }
                break;
            case R.id.btn_plus:
                // Plus goes one past and is clamped back, e.g. stock 3 and num 3 become 4 and then
                // 3 with a toast.
                num++;
                if (num > stockNum) {
                    showToast("您所填写的商品数量超过库存！");
                    num = stockNum;
                }
                et_num.setText(num + "");
                break;
        }
    }

    /**
     * Gives "平" or "高" an orange badge; any other value, including null or empty, gets a green
     * badge with that text.
     */
    private void compareLevel(String level, TextView view) {
        if (!StringUtils.isNullOrEmpty(level) && level.equals("平")) {
            view.setText(level);
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.sha_small_orange));
        } else if (!StringUtils.isNullOrEmpty(level) && level.equals("高")) {
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.sha_small_orange));
            view.setText(level);
        } else {
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.sha_small_green));
            view.setText(level);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Clears the pending asynchronous tasks of this screen when it is destroyed.
        clearAsynTask();
    }

    @Override protected void onRestart() {
        super.onRestart();
        // Checked first, so a cart jump already under way closes this screen before the other
        // flags are looked at.
        if (mApplication.ISBACKTOCART) {
            finish();
        }
        // The flag is cleared before the login check, so a login that was cancelled is not
        // replayed on a later restart.
        if (ISDOBACKTOCART) {
            ISDOBACKTOCART = false;
            if (mApplication.isLogin()) {
                mApplication.ISBACKTOCART = true;
                finish();
            }
        }
        // Resends the add-to-cart that was blocked by the login prompt, using the num chosen
        // before login.
        if (ISDOADDTOCART) {
            ISDOADDTOCART = false;
            if (mApplication.isLogin()) {
                doAddCart();
            }
        }
        // Reloads the cart badge when the shared refresh flag is set and the user is logged in.
        if (mApplication.ISREFRESHCART) {
            mApplication.ISREFRESHCART = true;
            if (mApplication.isLogin()) {
                doGetCartNum();
            }
        }
    }

    /**
     * Created while the activity is built on the UI thread, so handleMessage runs there and may
     * update views directly.
     */
    @SuppressLint("HandlerLeak") private Handler handler =
            new Handler() {
                public void handleMessage(Message msg) {
                    // An empty reply of any kind shows the "cannot display" toast and closes the
                    // screen.
                    if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
                        Map<String, Object> resultMap =
                                JsonService.getContentJson(msg.obj.toString());
                        switch (msg.what) {
                            case HANDLER_GET_PRODUCT_DETAIL:
                                // Code 0 means success; any other code closes the screen with the
                                // same toast.
                                if (Integer.parseInt(resultMap.get("code").toString()) == 0) {
                                    ProductModel model = JSON.parseObject(
                                            resultMap.get("data").toString(), ProductModel.class);
                                    if (StringUtils.isNullOrEmpty(model.getProductName())) {
                                        showToast("该产品无法显示!");
                                        finish();
                                    }
                                    // The same raw reply is parsed again for its offer list and
                                    // count; only the first offer is shown.
                                    Map<String, Object> resultListMap =
                                            JsonService.getListContentJson(msg.obj.toString());
                                    if (Integer.parseInt(resultListMap.get("count").toString())
                                            != 0) {
                                        List<ProductShop> list =
                                                JSON.parseArray(resultListMap.get("list").toString(),
                                                        ProductShop.class);
                                        showView(model, list.get(0));
                                    } else {
                                        showToast("该产品无法显示!");
                                        finish();
                                    }
                                } else {
                                    showToast("该产品无法显示!");
                                    finish();
                                }
                                break;
                            // Cart-count reply: on success the badge shows cartCount from data,
                            // otherwise it shows "0".
                            case HANDLER_ATTENTION_CART_ID:
                                if (Integer.parseInt(resultMap.get("code").toString()) == 0) {
                                    try {
                                        String data = resultMap.get("data").toString();
                                        JSONObject json = new JSONObject(data);
                                        cartNum = json.getString("cartCount");
                                        tv_cartnum.setText(cartNum);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    cartNum = "0";
                                    tv_cartnum.setText(cartNum);
                                }
                                break;
                            // Add-to-cart reply: on success the badge takes the new cartCount and
                            // a success toast is shown.
                            case HANDLER_ATTENTION_CART_ID2:
                                if (Integer.parseInt(resultMap.get("code").toString()) == 0) {
                                    try {
                                        String data = resultMap.get("data").toString();
                                        JSONObject json = new JSONObject(data);
                                        cartNum = json.getString("cartCount");
                                        tv_cartnum.setText(cartNum);
                                        showToast("加入购物车成功！");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Set even when parsing data failed, so the next onRestart
                                    // reloads the cart count.
                                    mApplication.ISREFRESHCART = true;
                                } else if (Integer.parseInt(resultMap.get("code").toString()) == 1) {
                                    if (resultMap.get("msg").toString().equals("INF_0024")) {
                                        try {
                                            JSONArray jsons = new JSONArray(resultMap.get("params").toString());
                                            showToast("您所填写的商品数量超过库存，当前库存为" + jsons.get(0)
                                                    .toString() + "台！");
                                            // The same first params element is also written into
                                            // the cart badge.
                                            cartNum = jsons.get(0).toString();
                                            tv_cartnum.setText(cartNum);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else
                                    showToast(MessageCode.getMessageCodeValue(context, resultMap, "加入购物车失败"));
                                }
                                break;
                        }
                    } else {
                            // Reached when msg.obj's text is empty, whatever the what code.
                            showToast("该产品无法显示!");
                            finish();
                    }
                }
            };

}
