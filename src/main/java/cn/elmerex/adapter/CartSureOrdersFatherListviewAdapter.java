/*
 * Shows the order-confirmation list, one row per seller (CartItem), with a nested row for each
 * CartProduct. Each bind rebuilds the product rows and recomputes the seller's item count and
 * price total from orderNum × price. The quantity controls never change the CartProduct
 * themselves. They pass the old and new counts to DoGetProduct.doSelected and leave the list
 * update and redraw to the implementer.
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elmerex.R;
import cn.elmerex.base.MyBaseAdapter;
import cn.elmerex.entity.CartItem;
import cn.elmerex.entity.CartProduct;
import cn.elmerex.utils.MyBitMapUtils;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.CartNumDialog;
import cn.elmerex.view.GetLevelIcon;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 确认订单：按卖家分组显示要购买的商品，可以修改购买数量
 * 数量修改交给DoGetProduct，由界面提交后更新列表再刷新
 */
public class CartSureOrdersFatherListviewAdapter extends MyBaseAdapter {

	private DoGetProduct doProduct;
	/**
	 * One image loader is shared by every row of this adapter.
	 */
	private MyBitMapUtils bUtils = new MyBitMapUtils();
	/**
	 * Two fixed decimals; for example, 24.5 prints as "24.50" and 0 prints as "0.00".
	 */
	DecimalFormat f = new DecimalFormat("#0.00");

	public CartSureOrdersFatherListviewAdapter(Context context, List<CartItem> datas, DoGetProduct doProduct) {
		super(context, datas);
		this.doProduct = doProduct;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CartItem item = (CartItem) getItem(position);
		ViewHold vh = null;
		// Standard holder reuse: views are looked up once per inflated row and cached in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_cart_sure_orders_father, null);
			vh = new ViewHold();
			vh.tvProvider = (TextView) convertView.findViewById(R.id.tv_provider);
			vh.llLevel = (LinearLayout) convertView.findViewById(R.id.ll_level_icon);
			vh.tvMail = (TextView) convertView.findViewById(R.id.tv_mail);
			vh.tvTotalNum = (TextView) convertView.findViewById(R.id.tv_total_num);
			vh.tvTotalPrice = (TextView) convertView.findViewById(R.id.tv_total_price);
			vh.llContent = (LinearLayout) convertView.findViewById(R.id.ll_content);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		vh.tvProvider.setText(item.getSupplyName());
		// A recycled row still holds the previous seller's icons, and GetLevelIcon adds into this
		// layout, so it is emptied first.
		vh.llLevel.removeAllViews();
		GetLevelIcon.getLevelIcon(mContext, vh.llLevel, item.getCreditLever(), false);
		vh.tvMail.setText(getMailName(item.getFeeRule()));

		// 商品及该卖家的合计
		long totalNum = 0;
		// Example: products ("2" at "10.5") and ("1" at "3") give totalNum 3 and totalPrice 24.0,
		// shown as "￥24.00".
		double totalPrice = 0;
		// Product rows are inflated fresh on each bind, so the old ones are removed first.
		vh.llContent.removeAllViews();
		List<CartProduct> products = item.getProductList();
		if (products != null) {
			for (int i = 0; i < products.size(); i++) {
				CartProduct pitem = products.get(i);
				vh.llContent.addView(getProductView(item.getSupplyId(), pitem));
				// A product whose count or price fails to parse is still displayed. The exception
				// is swallowed, and that product's figures are not fully counted in the totals.
				try {
					long num = Long.parseLong(pitem.getOrderNum());
					totalNum += num;
					totalPrice += num * Double.parseDouble(pitem.getPrice());
				} catch (Exception e) {
				}
			}
		}
		vh.tvTotalNum.setText(totalNum + "");
		vh.tvTotalPrice.setText("￥" + f.format(totalPrice));
		return convertView;
	}

	/**
	 * 商品一行，加减按钮和数量框修改购买数量
	 */
	private View getProductView(final String supplyId, final CartProduct item) {
		// Inflated fresh, not recycled; getView discards it on the next bind through
		// removeAllViews.
		View view = mInflater.inflate(R.layout.view_item_cart_sure_orders_son, null);
		ImageView ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
		TextView tvGift = (TextView) view.findViewById(R.id.tv_gift);
		TextView tvAfter = (TextView) view.findViewById(R.id.tv_after);
		Button btnMinus = (Button) view.findViewById(R.id.btn_minus);
		Button btnPlus = (Button) view.findViewById(R.id.btn_plus);
		EditText etNum = (EditText) view.findViewById(R.id.et_num);

		bUtils.loadImage(mContext, ivLogo, item.getProductPicPath());
		tvTitle.setText(item.getProductName());
		tvPrice.setText("￥" + item.getPrice());
		tvGift.setText(item.getGift());
		tvAfter.setText(item.getAftersale());
		etNum.setText(item.getOrderNum());

		// The minimum is 1: at "1" the click does nothing. At "3" it reports old "3" and new "2".
		btnMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					long num = Long.parseLong(item.getOrderNum());
					// 数量最少为1
					if (num > 1) {
						doProduct.doSelected(supplyId, item.getSupplyAreaId(), item.getCartDetailId(), num + "", (num - 1) + "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// No upper bound is applied here. "3" reports old "3" and new "4".
		btnPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					long num = Long.parseLong(item.getOrderNum());
					// A non-numeric orderNum throws before the callback, so nothing is sent.
					doProduct.doSelected(supplyId, item.getSupplyAreaId(), item.getCartDetailId(), num + "", (num + 1) + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		etNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CartNumDialog cDialog = new CartNumDialog(mContext);
				cDialog.setTitle("修改购买数量");
				cDialog.setEditTextText(item.getOrderNum());
				cDialog.setButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						cDialog.dismiss();
					}
				}, "确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the exact text "0" is rejected here. Any other text is passed on
						// unchanged as the new count.
						if (cDialog.getEditTextText().equals("0")) {
							Toast.makeText(mContext, "输入的数量只能是大于0的整数", Toast.LENGTH_SHORT).show();
						} else {
							cDialog.dismiss();
							// The dialog is dismissed before the callback. The old count is the
							// item's current orderNum.
							doProduct.doSelected(supplyId, item.getSupplyAreaId(), item.getCartDetailId(), item.getOrderNum(), cDialog.getEditTextText());
						}
					}
				});
				cDialog.show();
			}
		});
		return view;
	}

	/**
	 * 运费规则的显示文字
	 */
	private String getMailName(String rules) {
		// The rule code is a string. "1", "2" and "5" match whole. "3…" and "4…" are comma lists
		// read by field index. Anything else, or any parse or index failure caught below, shows
		// "暂无运费".
		try {
			if (StringUtils.isNullOrEmpty(rules)) {
				return "暂无运费";
			} else if (rules.equals("1")) {
				return "买家到付";
			} else if (rules.equals("2")) {
				return "卖家包邮";
			} else if (rules.equals("5")) {
				return "免运费";
			} else if (rules.substring(0, 1).equals("4")) {
				// Example: "4,8" gives "每单收取8元". A bare "4" has no field 1, so it falls through to
				// the default.
				String[] mails = rules.split(",");
				return "每单收取" + mails[1] + "元";
			} else if (rules.substring(0, 1).equals("3")) {
				// Fields: [1] is the unit count for free shipping, [2] the per-order fee, [3] the
				// price threshold. For example, "3,5,20,1000" gives "1000元以上机型满5台包邮，否则每单收取运费20元".
				String[] mails = rules.split(",");
				return mails[3] + "元以上机型满" + mails[1] + "台包邮，否则每单收取运费" + mails[2] + "元";
			}
		} catch (Exception e) {
		}
		return "暂无运费";
	}

	/**
	 * Cached in each row's tag so recycled rows skip findViewById.
	 */
	class ViewHold {
		TextView tvProvider;
		LinearLayout llLevel;
		TextView tvMail;
		TextView tvTotalNum;
		TextView tvTotalPrice;
		LinearLayout llContent;
	}

	/**
	 * Implemented by the hosting screen and called from the click handlers on the UI thread.
	 */
	public interface DoGetProduct {
		/**
		 * 修改购买数量
		 * @param supplyId 卖家主键
		 * @param productId 商品的供货主键(supplyAreaId)
		 * @param cartDetailId 购物车项主键
		 * @param oldNum 修改前的数量
		 * @param num 修改后的数量
		 */
		public void doSelected(String supplyId, String productId, String cartDetailId, String oldNum, String num);
	}
}
