/*
 * Shows one list of filter choices: brands, models or colours, as selected by the type the base
 * class receives. The row matching the current selection passed to the constructor is marked with
 * setSelected. Brand lists also get a letter header each time the initial changes. A row tap hands
 * the type and the raw entity to SendId.doGetId.
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseEntity;
import cn.elmerex.base.MyBaseAdapter;
import cn.elmerex.entity.Brand;
import cn.elmerex.entity.Colors;
import cn.elmerex.entity.Model;

import java.util.List;
import java.util.Map;

/**
 * 筛选列表(品牌、型号、颜色)所用Adapter，点击一行把选中项交给SendId
 * 当前已选的一项显示为选中状态
 */
public class ListviewDialogAdapter extends MyBaseAdapter {

	private SendId sendId;
	/**
	 * The current filter selection used only for highlighting. ramId and operatorId count only for
	 * models, and colorName only for colours.
	 */
	private String brandId, modelId, ramId, operatorId, colorName;

	/**
	 * @param type 1为品牌(Brand),2为型号(Model),其他为颜色(Colors)
	 * @param brandId 等为当前已选的条件
	 */
	public ListviewDialogAdapter(Context context, List<? extends BaseEntity> datas, int type, SendId sendId,
			String brandId, String modelId, String ramId, String operatorId, String colorName) {
		super(context, datas, type);
		this.sendId = sendId;
		this.brandId = brandId;
		this.modelId = modelId;
		this.ramId = ramId;
		this.operatorId = operatorId;
		this.colorName = colorName;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold vh = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_home_search_listview, null);
			vh = new ViewHold();
			vh.tvChar = (TextView) convertView.findViewById(R.id.tv_char);
			vh.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			vh.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_check);
			vh.rlContent = (RelativeLayout) convertView.findViewById(R.id.rl_content);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		// 单选，不显示勾选框
		vh.cbCheck.setVisibility(View.GONE);
		vh.tvChar.setVisibility(View.GONE);
		if (type == 1) {
			Brand brand = (Brand) getItem(position);
			vh.tvContent.setText(brand.getBrandName());
			// 首字母变化时显示字母标题
			String currentName = brand.getBrandChar();
			// Position 0 compares against " ", so the first brand always gets a header. For
			// initials A, A, B, headers appear at rows 0 and 2; letters group only if the list is
			// ordered by initial.
			String prveName = position - 1 >= 0 ? ((Brand) getItem(position - 1)).getBrandChar() : " ";
			if (currentName != null && !currentName.equals(prveName)) {
				vh.tvChar.setVisibility(View.VISIBLE);
				vh.tvChar.setText(currentName);
			}
			vh.rlContent.setSelected(brandId != null && brandId.equals(brand.getBrandId()));
		} else if (type == 2) {
			Model model = (Model) getItem(position);
			vh.tvContent.setText(model.getModelName());
			// The selection is matched by string concatenation. For example, modelId "12", ramId
			// "3" and operatorId "1" form "1231", which is compared with the model's own
			// concatenated ids.
			String current = "" + modelId + ramId + operatorId;
			vh.rlContent.setSelected(current.equals("" + model.getModelId() + model.getRamId() + model.getOperatorId()));
		} else {
			Colors colors = (Colors) getItem(position);
			vh.tvContent.setText(colors.getColorName());
			vh.rlContent.setSelected(colorName != null && colorName.equals(colors.getColorName()));
		}
		// Rebound on every getView so a recycled row reports its current position, not the one it
		// was created for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendId.doGetId(type, getItem(position));
			}
		});
		return convertView;
	}

	class ViewHold {
		TextView tvChar;
		TextView tvContent;
		CheckBox cbCheck;
		RelativeLayout rlContent;
	}

	public interface SendId {
		/**
		 * @param type 1为品牌(Brand),2为型号(Model),其他为颜色(Colors)
		 * @param obj 选中的一项
		 */
		public void doGetId(int type, Object obj);

		public void doGetId(Map<String, String> idsMap);
	}
}
