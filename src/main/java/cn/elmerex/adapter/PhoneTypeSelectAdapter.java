/*
 * Binds brand, model or color entries into one shared row layout, choosing the branch from the
 * type given at construction, where 1 means brands and 2 models. Brand rows get a letter header
 * and a selected state, model rows join three fields into one line, and color rows only set their
 * text. Row views are recycled through a holder kept in the view's tag.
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
import cn.elmerex.entity.Model2;

import java.util.List;

/**
 * 手机类型选择所用Adapter(注意：需要传递type)
 */
public class PhoneTypeSelectAdapter extends MyBaseAdapter {
	/**
	 * @param type 1为品牌,2为型号,其他为颜色
	 */
	public PhoneTypeSelectAdapter(Context context, List<? extends BaseEntity> datas,int type) {
		super(context, datas,type);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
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
		if(type==1){
			Brand brand=(Brand)getItem(position);
			vh.tvContent.setText(brand.getBrandName());
			String currentName = brand.getBrandChar();
			// The letter header shows only when this brand's letter differs from the previous
			// row's, and position 0 compares with a single space. For letters A, A, B the header
			// shows on rows 0 and 2. getBrandChar must not return null here.
			String prveName = position - 1 >= 0?((Brand)getItem(position-1)).getBrandChar():" ";
			if(!currentName.equals(prveName)){
				vh.tvChar.setVisibility(View.VISIBLE);
				vh.tvChar.setText(brand.getBrandChar());
			}else
				vh.tvChar.setVisibility(View.GONE);
			vh.rlContent.setSelected(brand.isSelected());
		}else if(type==2){
			Model2 model=(Model2)getItem(position);
			vh.tvContent.setText(model.getModelname()+" "+model.getMemname()+" "+model.getOperatorsvername());
			vh.rlContent.setSelected(model.isSelected());
		}else{
			Colors colors=(Colors)getItem(position);
			vh.tvContent.setText(colors.getColor());
		}
		return convertView;
	}

	class ViewHold {
		TextView tvChar;
		TextView tvContent;
		CheckBox cbCheck;
		RelativeLayout rlContent;
	}

}
