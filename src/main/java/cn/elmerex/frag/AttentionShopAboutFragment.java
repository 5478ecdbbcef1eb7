/*
 * Shows a shop's introduction, carriage rule and carriage text in three text views. dataInit fills
 * them from sIntro when an earlier reply is kept; otherwise it requests the shop intro for the
 * shopId argument. The handler made in getHandle parses a code 0 reply into sIntro and fills the
 * views. Later view creations on the same fragment instance reuse sIntro without a new request.
 */
package cn.elmerex.frag;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseFragment;
import cn.elmerex.entity.ShopIntro;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak") 
public class AttentionShopAboutFragment extends BaseFragment{
	private TextView tv_jianjie;
	private TextView tv_yunfei;
	private TextView tv_wuliu;
	/**
	 * Null until the first successful reply, then kept for the life of the fragment instance.
	 */
	private ShopIntro sIntro;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view  = inflater.inflate(R.layout.fragment_attenshopabout, null);
		viewInit(view);
		// getHandle runs before dataInit so the handler is assigned before the request is sent.
		getHandle();
		dataInit();
		setListener();
		return  view;
	}

	@Override
	protected void viewInit(View view) {
		tv_jianjie = (TextView) view.findViewById(R.id.tv_attteshopaboutcontext);
		tv_yunfei = (TextView) view.findViewById(R.id.tv_attentionshopaboutpromice);
		tv_wuliu = (TextView) view.findViewById(R.id.tv_attentionshopabouttransportroot);
	}

	@Override
	protected void dataInit() {
		// instanceof is false for null, so this tests whether a reply was already stored.
		if(sIntro instanceof ShopIntro){
			loadData(sIntro);
		}else{
			doGetShopIntro();
		}
	}

	@Override
	protected void setListener() {
		
	}
	
	private static final int HANDLER_ATTENTION_SHOP = 7;
	@Override
	protected void getHandle() {
		handler = new Handler(){
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// Empty replies and any non-zero code leave the views unchanged.
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					switch (msg.what) {
					case HANDLER_ATTENTION_SHOP://获取店铺信息
						Map<String, Object> resultMap = JsonService.getContentJson(msg.obj.toString());
						int code = Integer.parseInt(resultMap.get("code").toString());
						if (code == 0) {
							String data = resultMap.get("data").toString();
							sIntro = JSON.parseObject(data, ShopIntro.class);
							loadData(sIntro);
						}
						break;
					default:
						break;
					}
				}

			}
		};
	}
	
	private void loadData(ShopIntro shop){
		tv_jianjie.setText(shop.getShopIntro());
		tv_yunfei.setText(shop.getCarriageRule());
		tv_wuliu.setText(shop.getCarriagePro());
	}
	
	private void doGetShopIntro() {
		String url = SYS_URL + "shop/shopIntro.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// Requires a "shopId" string in the fragment arguments; a null getArguments() would throw
		// here.
		paramMap.put("shopId", this.getArguments().getString("shopId"));
		putAsynTask(0, "", paramMap, url, HANDLER_ATTENTION_SHOP);
	}

	
}
