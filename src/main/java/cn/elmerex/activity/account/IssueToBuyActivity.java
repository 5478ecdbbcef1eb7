/*
 * Shows a form for publishing a new purchase request or, when launched with the "detail" extra set
 * to true, for editing an existing one. dataInit picks the mode: edit mode fills the form from the
 * intent extras and requests the stored detail, while publish mode requests the user's default
 * address. The model, area and address pickers return through onActivityResult, and the server
 * replies come back through the handler's switch on msg.what. Together these set the shared fields
 * productId, price, areaIds and addrId. The confirm button runs doCheck on those fields and the
 * inputs, then calls doUpdate or doSubmit depending on the mode.
 */
package cn.elmerex.activity.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.activity.SelectAddress;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.Address;
import cn.elmerex.entity.IssueItem;
import cn.elmerex.entity.PurchaDetail;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.MessageCode;
import cn.elmerex.utils.StringUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布求购/修改求购页面
 */
@SuppressLint("HandlerLeak")
public class IssueToBuyActivity extends BaseActivity {
    // 标题
    private TextView tvTop;
    private Button btn_confirmissue;// 确认发布
    private RelativeLayout rela_selectZone;// 区域
    private Button btn_select;// 机型Button
    private RelativeLayout rela_address;// 地址跳转
    private EditText et_phonetype, et_price, et_phoneCount;// 机型输入,单价输入,数量输入

    // TextView
    private TextView tvName, tvPhone, tvArea, tvAddr, tvAddrDefault// 默认收获地址相关
            , tv_qyxz, tv_yxmjqd;// 区域相关

    /**
     * The two boxes act as one choice. Requests send mailType 1 when cbox_nopostage is checked and
     * 2 otherwise, and an edit-mode mailtype of "2" checks cbox_postage.
     */
    private CheckBox cbox_nopostage, cbox_postage;// 是否包邮

    /**
     * Set only by the model picker (request 103). In edit mode it stays null, so doCheck skips the
     * model check there and doUpdate does not send it.
     */
    private String productId;//(String)商品id
    /**
     * Reference price from the model picker, used by doPriceJudge as the centre of the allowed
     * band. It is never set in edit mode, so the band check always passes there.
     */
    private String price;//(String)价格
    /**
     * Comes either from the zone picker or from the server's sellerAreaId. Before it is handed
     * back to the picker, its spaces are turned into commas.
     */
    private String areaIds;// 字符串组成的区域，来回传送
    /**
     * A copy of price taken when the model is picked. Only doSubmit sends it, as yesAvgPrice.
     */
    private String avgPrice;// 均价


    private MyApplication mApplication;
    /**
     * Ids given to putAsynTask for each request. handleMessage switches on them through msg.what.
     */
    private final int HANDLEID_GET_QIUGOU_DETAIL = 2;
    private final int HANDLEID_GET_ADDRESS_DETAIL = 3;
    private final int HANDLEID_QIUGOU_SUBMIT = 4;
    private final int HANDLEID_QIUGOU_UPDATE = 5;

    /**
     * Created in both modes. In edit mode it first takes the extras and is later merged with the
     * server detail.
     */
    private PurchaDetail pDetail;
    private Address address = null;
    /**
     * Must be non-empty for doCheck to pass. It is filled from the default address, the loaded
     * detail or the address picker.
     */
    private String addrId = "";// 默认地址
    /**
     * True means edit mode. It selects the title, the checks in doCheck and the update or publish
     * branch on confirm.
     */
    private boolean type = false;// 判断类型
    /**
     * Read from the "isAccount" extra only in publish mode, and passed on to
     * IssueToBuySucceedActivity after a successful publish.
     */
    private boolean ISACCOUNTSUBMIT = false;// 发布成功后作为isAccount传给成功页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issuetobuy);
        mApplication = (MyApplication) getApplication();
        // getHandle has an empty body here. viewInit must run before dataInit, because dataInit
        // writes into the views it looks up.
        getHandle();
        viewInit();
        dataInit();
        setListener();
    }

    @Override
    protected void viewInit() {
        RelativeLayout rlTop = findViewById(R.id.layout_top);
        tvTop = rlTop.findViewById(R.id.tv_top);
        Button btnBack = rlTop.findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        // Replaced with the edit title by dataInit when in edit mode.
        tvTop.setText("发布求购 ");

        btn_confirmissue = findViewById(R.id.btn_confirmissue);
        rela_selectZone = findViewById(R.id.rela_issuezoneselect);
        btn_select = findViewById(R.id.btn_issueselect);
        et_phonetype = findViewById(R.id.text_issuephonetype);
        et_price = findViewById(R.id.et_issueprice);
        et_phoneCount = findViewById(R.id.et_issuecount);
        rela_address = findViewById(R.id.rela_issuezonesaleraddr);

        tv_qyxz = findViewById(R.id.text_quyuxuanze);
        tv_yxmjqd = findViewById(R.id.tv_yunxumaijiaqiangdan);


        cbox_nopostage = findViewById(R.id.cbox_issuenopostage);
        cbox_postage = findViewById(R.id.cbox_issuepostage);
        tvName = findViewById(R.id.tv_issuesaleraddr);
        tvPhone = findViewById(R.id.tv_issuesalerphone);
        tvArea = findViewById(R.id.tv_arer);
        tvAddr = findViewById(R.id.tv_issuesalerdetailaddr);
        tvAddrDefault = findViewById(R.id.tv_issuesalername);

        // The model text cannot be typed. It is only filled from the picker result or the edit
        // extras.
        et_phonetype.setEnabled(false);
    }

    @Override
    protected void dataInit() {
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras. "detail" defaults to false, which means publish
        // mode.
        type = bundle.getBoolean("detail", false);
        pDetail = new PurchaDetail();
        if (type) {
            pDetail.setBuyingId(bundle.getString("buyingId"));
            pDetail.setProductid(bundle.getString("productid"));
            pDetail.setProductname(bundle.getString("productname"));
            pDetail.setPrice(bundle.getString("price"));
            pDetail.setMailtype(bundle.getString("mailtype"));
            pDetail.setNum(bundle.getString("num"));

            tvTop.setText("求购信息修改");
            et_phonetype.setText(pDetail.getProductname());
            btn_select.setVisibility(View.GONE);
            et_price.setText(pDetail.getPrice());
            et_phoneCount.setText(pDetail.getNum());
            tv_yxmjqd.setVisibility(View.GONE);

            // mailtype must not be null here. "2" checks the postage box, and any other value
            // checks the no-postage box.
            if (pDetail.getMailtype().equals("2")) {
                cbox_postage.setChecked(true);
                cbox_nopostage.setChecked(false);
            } else {
                cbox_postage.setChecked(false);
                cbox_nopostage.setChecked(true);
            }

            btn_confirmissue.setText("确定修改");

            // Area and address views stay empty until the detail reply arrives in the handler.
            doGetQiuGouDetail(pDetail.getBuyingId());
        } else {
            ISACCOUNTSUBMIT = bundle.getBoolean("isAccount");
            btn_select.setVisibility(View.VISIBLE);
            // In publish mode, addrId is only filled once the default-address reply has been
            // handled.
            doGetDefaultAddr();
        }
    }

    @Override
    protected void setListener() {
        btn_confirmissue.setOnClickListener(onclicklistener);
        rela_selectZone.setOnClickListener(onclicklistener);
        btn_select.setOnClickListener(onclicklistener);
        rela_address.setOnClickListener(onclicklistener);
        // These two listeners keep exactly one box checked: checking one unchecks the other, and
        // unchecking one checks the other. The echo calls end there, because CompoundButton
        // notifies only when the state really changes. For example, when the user checks postage,
        // its listener unchecks nopostage. The nopostage listener then sets itself unchecked,
        // which is a no-op, and finds postage already checked.
        cbox_nopostage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbox_nopostage.setChecked(true);
                    if (cbox_postage.isChecked()) {
                        cbox_postage.setChecked(false);
                    }
                } else {
                    cbox_nopostage.setChecked(false);
                    if (!cbox_postage.isChecked()) {
                        cbox_postage.setChecked(true);
                    }
                }
            }
        });

        // Mirror of the listener above with the roles of the two boxes swapped.
        cbox_postage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbox_postage.setChecked(true);
                    if (cbox_nopostage.isChecked()) {
                        cbox_nopostage.setChecked(false);
                    }
                } else {
                    cbox_postage.setChecked(false);
                    if (!cbox_nopostage.isChecked()) {
                        cbox_nopostage.setChecked(true);
                    }
                }
            }
        });
    }

    // 进行判断
    private boolean doCheck() {
        // Checks run in a fixed order, and only the first failure is toasted (with focus moved to
        // its field where there is one). The method returns true only when every check passes.
        boolean flag = false;
        // A model is required only when publishing, because editing never sets productId.
        if (StringUtils.isNullOrEmpty(productId) && !type) {
            showToast("请选择机型！");
        } else if (StringUtils.isNullOrEmpty(et_price.getText().toString().trim())) {
            showToast("请输入单价！");
            et_price.requestFocus();
        } else if (et_price.getText().toString().trim().equals("0")) {
            showToast("单价不能为0！");
            et_price.requestFocus();
        } else if (!doPriceJudge()) {
            showToast("求购单价不合理，不能发布！");
        } else if (StringUtils.isNullOrEmpty(et_phoneCount.getText().toString().trim())) {
            showToast("请输入求购台数！");
            et_phoneCount.requestFocus();
        } else if (StringUtils.isNullOrEmpty(areaIds)) {
            showToast("请选择区域！");
        } else if (StringUtils.isNullOrEmpty(addrId)) {
            showToast("选择地址！");
        } else {
            flag = true;
        }
        return flag;
    }

    // 判断价格
    private boolean doPriceJudge() {
        // Returns true when there is no reference price ("0", null or empty). Otherwise the typed
        // price must lie between 80% and 120% of the reference. For example, with a reference of
        // 1000, values from 800 to 1200 pass and 1250 fails.
        boolean flag = true;
        if (StringUtils.isNullOrEmpty(price) || price.equals("0")) {
            flag = true;
        } else {
            try {
                double price_ = Double.parseDouble(price);
                // A reference price of zero or less disables the band check.
                if (price_ > 0) {
                    double priceNow = Double.parseDouble(et_price.getText().toString());
                    if (priceNow > 1.2 * (price_) || priceNow < 0.8 * (price_)) {
                        flag = false;
                    } else {
                        flag = true;
                    }
                } else {
                    flag = true;
                }
            } catch (Exception e) {
                // A price text that cannot be parsed as a number fails validation, so doCheck
                // shows the "unreasonable price" toast.
                return false;
            }
        }

        return flag;
    }

    /**
     * 获取求购详情
     *
     * @param buyingId String 求购Id
     */
    private void doGetQiuGouDetail(String buyingId) {
        // URL
        String url = SYS_URL + "account/queryPurchaseDetail.html";
        // PARAMS
        Map<String, Object> params = new HashMap<>();
        // Each request carries the session id held by MyApplication.
        params.put("sessionid", mApplication.getSessionid());
        params.put("buyingId", buyingId);

        // The reply is parsed in the HANDLEID_GET_QIUGOU_DETAIL case of handleMessage.
        putAsynTask(0, " ", params, url, HANDLEID_GET_QIUGOU_DETAIL, handler);
    }

    /**
     * 获取用户收货默认地址
     */
    private void doGetDefaultAddr() {
        // URL
        String url = SYS_URL + "account/getDefaultAddress.html";
        // PARAMS
        Map<String, Object> params = new HashMap<>();
        params.put("sessionid", mApplication.getSessionid());

        // The reply is handled in the HANDLEID_GET_ADDRESS_DETAIL case, which may open the
        // new-address screen or close this one.
        putAsynTask(0, " ", params, url, HANDLEID_GET_ADDRESS_DETAIL, handler);
    }

    /**
     * 发布求购
     */
    private void doSubmit() {
        String url = SYS_URL + "account/publishPurchase.html";
        Map<String, Object> params = new HashMap<>();
        params.put("sessionid", mApplication.getSessionid());
        params.put("productId", productId);
        params.put("price", et_price.getText().toString());
        params.put("num", et_phoneCount.getText().toString().trim());
        // This local int hides the boolean field type, but only inside this method.
        int type = cbox_nopostage.isChecked() ? 1 : 2;
        params.put("mailType", type);
        // Sent as a list of IssueItem built by splitting areaIds on commas.
        params.put("areaidList", doGetAreaId());// 区域ID字符串
        params.put("addrId", addrId);
        params.put("yesAvgPrice", avgPrice);

        this.putAsynTask(1, " ", params, url, HANDLEID_QIUGOU_SUBMIT, handler);
    }

    /**
     * 修改求购信息
     */
    private void doUpdate() {
        String url = SYS_URL + "account/updatePurchaseInfo.html";

        Map<String, Object> params = new HashMap<>();
        params.put("sessionid", mApplication.getSessionid());
        // An edit identifies the request by buyingId and sends no productId.
        params.put("buyingId", pDetail.getBuyingId());
        params.put("price", et_price.getText().toString());
        params.put("num", et_phoneCount.getText().toString().trim());

        int type = cbox_nopostage.isChecked() ? 1 : 2;
        params.put("mailType", type);
        // The edit request sends the list under a different key.
        params.put("areaidLs", doGetAreaId2());
        params.put("addrId", addrId);

        this.putAsynTask(1, " ", params, url, HANDLEID_QIUGOU_UPDATE, handler);
    }

    // （逗号）
    private List<IssueItem> doGetAreaId() {
        // Each comma-separated piece becomes one IssueItem carrying that area id, so "11,12" gives
        // two items. A null or empty areaIds gives an empty list.
        List<IssueItem> results = new ArrayList<IssueItem>();
        if (!StringUtils.isNullOrEmpty(areaIds)) {
            String[] areas_ = areaIds.split(",");
            for (int i = 0; i < areas_.length; i++) {
                IssueItem item = new IssueItem();
                item.setAreaId(areas_[i]);
                results.add(item);
            }
            return results;
        }
        return results;
    }

    // （空格）
    private List<IssueItem> doGetAreaId2() {
        // Same as doGetAreaId, except that a single space or a comma counts as a separator.
        List<IssueItem> results = new ArrayList<IssueItem>();
        if (!StringUtils.isNullOrEmpty(areaIds)) {
            // For example, "11 12" (as loaded) or "11,12" (as re-picked) gives two items.
            String[] areas_ = areaIds.split("[ ,]");
            for (int i = 0; i < areas_.length; i++) {
                IssueItem item = new IssueItem();
                item.setAreaId(areas_[i]);
                results.add(item);
            }
            return results;
        }
        return results;
    }

    // 显示地址
    private void setAddressDefault(Address address) {
        tvName.setText(address.getName());
        tvPhone.setText(address.getPhone());
        // Province, city and district are joined with no separator between them.
        tvArea.setText(address.getProvinceName() + "" + address.getCityName() + "" + address.getDistrictName());
        tvAddr.setText(address.getAddress());
    }

    /**
     * handler处理UI
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only shows a toast. None of the requests in this class use this id.
                case 1234:
                    showToast("发布成功");
                    break;
                case HANDLEID_GET_QIUGOU_DETAIL:// 获取求购详情
                    // An empty reply counts as a failure and closes the screen, just like a
                    // non-zero code.
                    if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
                        Map<String, Object> resultMap = JsonService.getContentJson(msg.obj.toString());
                        // A "code" of 0 means success, and the payload is read from "data".
                        int code = Integer.parseInt(resultMap.get("code").toString());
                        if (code == 0) {
                            // Only the area and address fields are copied into pDetail. The fields
                            // taken from the extras are kept.
                            PurchaDetail item = JSON.parseObject(resultMap.get("data").toString(), PurchaDetail.class);
                            pDetail.setSellerAreaId(item.getSellerAreaId());
                            pDetail.setSellerArea(item.getSellerArea());

                            pDetail.setConsigneer(item.getConsigneer());
                            pDetail.setTelephone(item.getTelephone());
                            pDetail.setProvince(item.getProvince());
                            pDetail.setCity(item.getCity());
                            pDetail.setDistrict(item.getDistrict());
                            pDetail.setAddress(item.getAddress());
                            pDetail.setBuyerAddrId(item.getBuyerAddrId());

                            // The area label is the server's sellerArea with spaces turned into
                            // commas, passed through StringUtils.getsubstringLastWord.
                            String areaStr = pDetail.getSellerArea().replace(" ", ",");
                            areaStr = StringUtils.getsubstringLastWord(areaStr);
                            tv_qyxz.setText(areaStr);

                            tvName.setText(pDetail.getConsigneer());
                            tvPhone.setText(pDetail.getTelephone());
                            tvArea.setText(pDetail.getProvince() + "" + pDetail.getCity() + "" + pDetail.getDistrict());
                            tvAddr.setText(pDetail.getAddress());
                            // Filling addrId and areaIds from the stored detail lets doCheck pass
                            // when the user changes neither of them.
                            addrId = pDetail.getBuyerAddrId();
                            areaIds = pDetail.getSellerAreaId();
                        } else {
                            // 获取详情失败
                            showToast("获取详情失败");
                            IssueToBuyActivity.this.finish();
                        }
                    } else {
                        // 获取详情失败
                        showToast("获取详情失败");
                        IssueToBuyActivity.this.finish();
                    }
                    break;
                case HANDLEID_GET_ADDRESS_DETAIL:// 动态读取用户默认地址
                    if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
                        Map<String, Object> resultMap = JsonService.getContentJson(msg.obj.toString());
                        int code = Integer.parseInt(resultMap.get("code").toString());
                        if (code == 0) {
                            // An instanceof test is false when the parse yields null. That case
                            // sends the user to ReciveNewAddrActivity.
                            address = JSON.parseObject(resultMap.get("data").toString(), Address.class);
                            if (address instanceof Address) {// 是否是正确的格式，或存在
                                if (!StringUtils.isNullOrEmpty(address.getAddrId())) {
                                    setAddressDefault(address);
                                    addrId = address.getAddrId();
                                } else {
                                    // With an empty address id, addrId is cleared so that doCheck
                                    // blocks publishing until an address is picked.
                                    addrId = "";
                                    tvAddrDefault.setText("请设置默认收货地址");
                                }
                            } else {
                                showToast("请先设置默认收货地址，再发布求购信息！");
                                Intent intent = new Intent();
                                intent.setClass(IssueToBuyActivity.this, ReciveNewAddrActivity.class);
                                startActivity(intent);
                                tvAddrDefault.setText("请设置默认收货地址");
                            }
                        } else {
                            // On a non-zero code, the new-address screen opens while this screen
                            // stays open.
                            Intent intent = new Intent();
                            intent.setClass(IssueToBuyActivity.this, ReciveNewAddrActivity.class);
                            startActivity(intent);
                            tvAddrDefault.setText("请设置默认收货地址");
                        }
                    } else {// 获取失败结束界面
                        // An empty reply closes the form, because a purchase request cannot be
                        // published without an address.
                        tvAddrDefault.setText("请设置默认收货地址");
                        showToast("请先设置默认收货地址，再发布求购信息！");
                        IssueToBuyActivity.this.finish();
                    }
                    break;
                case HANDLEID_QIUGOU_SUBMIT:// 提交求购信息
                    if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
                        Map<String, Object> resultMap = JsonService.getContentJson(msg.obj.toString());
                        // On success, the succeed screen opens with the isAccount flag, ISREFRESH
                        // is set and this screen finishes.
                        if (Integer.parseInt(resultMap.get("code").toString()) == 0) {
                            Intent intent = new Intent();
                            intent.putExtra("isAccount", ISACCOUNTSUBMIT);
                            intent.setClass(IssueToBuyActivity.this, IssueToBuySucceedActivity.class);
                            startActivity(intent);
                            mApplication.ISREFRESH = true;
                            IssueToBuyActivity.this.finish();
                        } else {
                            // The toast text comes from MessageCode for the reply, with "发布失败" as
                            // the fallback.
                            showToast(MessageCode.getMessageCodeValue(IssueToBuyActivity.this, resultMap, "发布失败"));
                        }
                    } else {
                        showToast("发布失败");
                    }

                    break;
                case HANDLEID_QIUGOU_UPDATE:// 修改求购信息
                    if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
                        Map<String, Object> resultMap = JsonService.getContentJson(msg.obj.toString());
                        int code = Integer.parseInt(resultMap.get("code").toString());
                        // Any non-zero code or empty reply gets the same toast, saying the request
                        // has already been taken by a seller.
                        if (code == 0) {
                            showToast("更新成功");
                            mApplication.ISREFRESH = true;
                            IssueToBuyActivity.this.finish();
                        } else {
                            showToast("该求购单已经被卖家抢单，不可修改，请您及时支付订单！");
                        }
                    } else {
                        showToast("该求购单已经被卖家抢单，不可修改，请您及时支付订单！");
                    }
                    break;
            }
        }
    };

    View.OnClickListener onclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_confirmissue:
                    // Nothing is sent unless doCheck passes. The mode then decides between update
                    // and publish.
                    if (doCheck()) {
                        if (type) { // 修改信息
                            doUpdate();
                        } else { // 发布求购
                            doSubmit();
                        }
                    }
                    break;
                case R.id.rela_issuezoneselect:// 跳转区域选择
                    Intent intent = new Intent();
                    intent.putExtra("isAreaDefault", true);
                    if (!StringUtils.isNullOrEmpty(areaIds)) {
                        // Spaces become commas here, so the picker always receives a
                        // comma-separated list, whether areaIds was loaded or picked.
                        intent.putExtra("areaIds", areaIds.replaceAll(" ", ","));
                    }
                    intent.setClass(IssueToBuyActivity.this, IssueToBuySelectZoneActivity.class);
                    // The result comes back to onActivityResult under request code 102.
                    startActivityForResult(intent, 102);
                    break;
                case R.id.btn_issueselect:// 机型选择
                    Intent intent2 = new Intent();
                    intent2.setClass(IssueToBuyActivity.this, IssueToBuySelectTypeActivity.class);
                    // The result comes back under 103 and sets productId, price and avgPrice.
                    startActivityForResult(intent2, 103);
                    break;
                case R.id.rela_issuezonesaleraddr:// 收货地址跳转
                    Intent intent3 = new Intent();
                    intent3.setClass(IssueToBuyActivity.this, SelectAddress.class);
                    // The result comes back under 104 and replaces addrId and the address labels.
                    startActivityForResult(intent3, 104);
                    break;
            }
        }
    };

    @Override
    protected void getHandle() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is never checked, so any non-null data is applied.
        if ((requestCode == 102)) {// 区域选择
            if (data != null) {
                Bundle bundle = data.getExtras();
                // An empty result resets both labels to their prompts, and doCheck will then
                // reject the form.
                areaIds = bundle.getString("areaIds");
                if (!StringUtils.isNullOrEmpty(areaIds)) {
                    tv_qyxz.setText(bundle.getString("areaNames"));
                    tv_yxmjqd.setText("");
                } else {
                    tv_yxmjqd.setText("允许卖家抢单的区域");
                    tv_qyxz.setText("区域选择");
                }
            }
        } else if ((requestCode == 103)) {// 机型选择
            if (data != null) {
                Bundle bundle = data.getExtras();
                price = bundle.getString("price");
                avgPrice = price;
                productId = bundle.getString("productId");
                // The price resets to "0", so doCheck rejects the form until a real price is
                // typed. The count resets to 1.
                et_price.setText("0");
                et_phoneCount.setText("1");
                et_phonetype.setText(bundle.getString("productNames"));
            }
        } else if ((requestCode == 104)) {// 地址返回结果
            if (data != null) {
                Bundle bundle = data.getExtras();
                // Clears the "set a default address" prompt shown when no default was found.
                tvAddrDefault.setText("");
                addrId = bundle.getString("addrId");
                tvName.setText(bundle.getString("name"));
                tvPhone.setText(bundle.getString("phone"));
                tvArea.setText(bundle.getString("detail"));
                tvAddr.setText(bundle.getString("address"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the tasks registered through putAsynTask when the screen is destroyed.
        this.clearAsynTask();
    }
}
