/*
 * Serves several kinds of list rows from one adapter, using the type value that the constructor
 * passes to MyBaseAdapter. That type picks both the row layout and the entity class that getItem
 * is cast to: 0 Product, 1 Purcha, 2 CheckPrice, 3 CatchSurprise, 5 Shop. A row is inflated only
 * when no recycled view is given, and its found child views are kept in a ViewHold stored as the
 * view's tag. Binding then branches on the same type, fills the holder's views and loads images
 * through one lazily created MyBitMapUtils.
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseEntity;
import cn.elmerex.base.MyBaseAdapter;
import cn.elmerex.entity.CatchSurprise;
import cn.elmerex.entity.CheckPrice;
import cn.elmerex.entity.Product;
import cn.elmerex.entity.Purcha;
import cn.elmerex.entity.Shop;
import cn.elmerex.utils.MyBitMapUtils;
import cn.elmerex.utils.StringUtils;

import java.util.List;

public class IndexListviewAdapter extends MyBaseAdapter {
	/**
	 * Created on the first getView call and reused for every later row of this adapter.
	 */
	private MyBitMapUtils myBUtils;

	public IndexListviewAdapter(Context context,
			List<? extends BaseEntity> datas, int type) {
		super(context, datas, type);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHold hold = null;
		if (myBUtils == null) {
			myBUtils = new MyBitMapUtils();
		}
		// The ViewHold cast in the else branch relies on recycled views having been built and
		// tagged by this same method.
		if (view == null) {
			hold = new ViewHold();
			switch (type) {
			// Products and purchase requests share the view_item_index0 layout; tvPrice is bound
			// to the unit text view.
			case 0:
			case 1:
				view = mInflater.inflate(R.layout.view_item_index0, null);
				hold.tvTitle = (TextView) view
						.findViewById(R.id.tv_homeitemname);
				hold.tvProvider = (TextView) view
						.findViewById(R.id.tv_homeitemproduct);
				hold.tvPrice = (TextView) view
						.findViewById(R.id.tv_homeitemunit);
				hold.tvQiu = (TextView) view.findViewById(R.id.tv_qiugou);
				hold.tvXianQu = (TextView) view.findViewById(R.id.tv_xianqu);
				hold.ivLogo = (ImageView) view
						.findViewById(R.id.iv_homeitemphone);
				hold.tvGoodsState = (TextView) view
						.findViewById(R.id.tv_homeitemcompare);
				view.setTag(hold);
				break;
			// The view_item_index2 layout has no logo lookup, so ivLogo stays null and the type 2
			// binding loads no image.
			case 2:
				view = mInflater.inflate(R.layout.view_item_index2, null);
				hold.tvTitle = (TextView) view
						.findViewById(R.id.tv_homeitemname);
				hold.tvProvider = (TextView) view
						.findViewById(R.id.tv_homeitemproduct);
				hold.tvPrice = (TextView) view
						.findViewById(R.id.tv_homeitemunit);
				hold.tvQiu = (TextView) view.findViewById(R.id.tv_qiugou);
				hold.tvXianQu = (TextView) view.findViewById(R.id.tv_xianqu);
				hold.tvGoodsState = (TextView) view
						.findViewById(R.id.tv_homeitemcompare);
				view.setTag(hold);
				break;

			// Poster rows fill only tvPosterTitle and ivLogo; the other holder fields stay null.
			case 3:
				view = mInflater.inflate(R.layout.view_item_index3, null);
				hold.tvPosterTitle = (TextView) view.findViewById(R.id.tv_title);
				hold.ivLogo = (ImageView) view.findViewById(R.id.iv_poster);
				view.setTag(hold);
				break;
				
			// Shop rows reuse holder fields for other views: tvPrice shows the price, tvXianQu
			// shows the stock, and ivCartnum is the ImageView found under id tv_shopitemprice.
			case 5:
				view = mInflater.inflate(R.layout.view_item_index5, null);
				hold.tvTitle = (TextView) view.findViewById(R.id.tv_shopitemname);
				hold.tvPrice = (TextView) view.findViewById(R.id.tv_shopqiugou);
				hold.tvXianQu = (TextView) view.findViewById(R.id.tv_shopitemproduct);
				hold.ivCartnum = (ImageView) view.findViewById(R.id.tv_shopitemprice);
				hold.ivLogo = (ImageView) view.findViewById(R.id.iv_homeitemphone);
				view.setTag(hold);
				break;
			}
		} else {
			hold = (ViewHold) view.getTag();
		}
		// Each branch casts getItem(position) to its type's entity, so the data list must hold
		// that class, or a ClassCastException is thrown.
		if (type == 0) {
			Product pro = (Product) getItem(position);
			// Recycled rows keep their old visibility, so types 0 and 1 each set tvQiu explicitly:
			// hidden for products, shown for purchases.
			hold.tvQiu.setVisibility(View.GONE);
			hold.tvTitle.setText(pro.getProductName());
			hold.tvProvider.setText(pro.getSupplierName());
			hold.tvPrice.setText(pro.getPrice() + " 元/台");
			hold.tvGoodsState.setText("最低价");
			myBUtils.loadImage(mContext, hold.ivLogo, pro.getImg_rul());
		} else if (type == 1) {
			Purcha pur = (Purcha) getItem(position);
			hold.tvTitle.setText(pur.getProductname());
			hold.tvQiu.setVisibility(View.VISIBLE);
			// The limited-area badge shows only when islimitArea is exactly 1, and any other value
			// hides it.
			if (pur.getIslimitArea() == 1) {
				hold.tvXianQu.setVisibility(View.VISIBLE);
			} else if (pur.getIslimitArea() != 1) {
				hold.tvXianQu.setVisibility(View.GONE);
			}
			// A null or empty supplier is written as "" so that a recycled row does not keep the
			// previous row's supplier.
			if (StringUtils.isNullOrEmpty(pur.getSupplierName())) {
				hold.tvProvider.setText("");
			} else {
				hold.tvProvider.setText(pur.getSupplierName());
			}
			// A mailtype of 2 shows the seller-pays-postage label, and every other value shows
			// buyer-pays-on-delivery.
			if (pur.getMailtype() == 2) {
				hold.tvGoodsState.setText("卖家包邮");
			} else {
				hold.tvGoodsState.setText("买家到付");
			}
			// Shows price times quantity, e.g. price 1200 and num 3 give "1200 元x3台".
			hold.tvPrice.setText(pur.getPrice() + " 元x" + pur.getNum()
					+ "台");
			myBUtils.loadImage(mContext, hold.ivLogo, pur.getImgUrl());
		} else if (type == 2) {
			CheckPrice check = (CheckPrice) getItem(position);
			hold.tvQiu.setVisibility(View.GONE);
			// The title joins the goods' brand, model, rom and mode, separated by single spaces.
			hold.tvTitle.setText(check.getGoods().getBrand() + " "
					+ check.getGoods().getModel() + " "
					+ check.getGoods().getRom() + " "
					+ check.getGoods().getMode());
			hold.tvProvider.setText(check.getProvider());
		}
		
		
		
		else if(type==3){
			CatchSurprise catchSurprise = (CatchSurprise) getItem(position);
			hold.tvPosterTitle.setText(catchSurprise.getActyName());
			myBUtils.loadImage(mContext, hold.ivLogo,catchSurprise.getActyImg(), true, true,true);
		}
		
		
		else if(type==5){
			final Shop shop = (Shop) getItem(position);
			hold.tvTitle.setText(shop.getProductName());
			hold.tvPrice.setText(shop.getPrice());
			hold.tvXianQu.setText(shop.getStock());
			// A separate attention_shop_detail view is inflated here to reach its cart-count text
			// view; clicking ivCartnum sets that text view to "0".
			View checkcart = LayoutInflater.from(mContext).inflate(R.layout.attention_shop_detail, null);
			final TextView textCart = (TextView)checkcart.findViewById(R.id.tv_attentioncartnum);
			hold.ivCartnum.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					textCart.setText("0");
				}
			});
			myBUtils.loadImage(mContext, hold.ivLogo, shop.getImg_rul());
		}


		return view;
	}

	/**
	 * Holds the child views of one row; each layout fills only some of these fields and leaves the
	 * rest null.
	 */
	private class ViewHold {
		ImageView ivLogo;
		ImageView ivCartnum;
		TextView tvTitle;
		TextView tvProvider;
		TextView tvPrice;
		TextView tvGoodsState;
		TextView tvXianQu;
		TextView tvQiu;
		TextView tvPosterTitle;
	}

}
