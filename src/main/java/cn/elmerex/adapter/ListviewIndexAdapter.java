/*
 * Lists products with image, name and price, plus a cart icon that calls
 * DoAddToCart.doAddProductToCart. The click passes the product's providerGoodsId rather than
 * another id. Rows are recycled through a holder, and the listener is replaced on every bind.
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.MyBaseAdapter;
import cn.elmerex.entity.Product;
import cn.elmerex.utils.MyBitMapUtils;

import java.util.List;

/**
 * 关注店铺的商品列表，每行带加入购物车的按钮
 */
public class ListviewIndexAdapter extends MyBaseAdapter {

	private DoAddToCart doAddToCart;
	private MyBitMapUtils myBUtils = new MyBitMapUtils();

	public ListviewIndexAdapter(Context context, List<Product> datas, DoAddToCart doAddToCart) {
		super(context, datas);
		this.doAddToCart = doAddToCart;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the cart listener captures the product of this bind.
		final Product item = (Product) getItem(position);
		ViewHold vh = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.product_item, null);
			vh = new ViewHold();
			vh.ivLogo = (ImageView) convertView.findViewById(R.id.iv_itemattenshopproduct);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_itemattenshopname);
			vh.tvPrice = (TextView) convertView.findViewById(R.id.tv_itemattenshopprice);
			vh.ivCart = (ImageView) convertView.findViewById(R.id.iv_itemattenshopcart);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		myBUtils.loadImage(mContext, vh.ivLogo, item.getImg_rul());
		vh.tvName.setText(item.getProductName());
		vh.tvPrice.setText("￥" + item.getPrice());
		// 加入购物车用的是商品的供货主键
		vh.ivCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doAddToCart.doAddProductToCart(item.getProviderGoodsId());
			}
		});
		return convertView;
	}

	class ViewHold {
		ImageView ivLogo;
		TextView tvName;
		TextView tvPrice;
		ImageView ivCart;
	}

	public interface DoAddToCart {
		public void doAddProductToCart(String productId);
	}
}
