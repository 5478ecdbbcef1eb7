/*
 * Binds each address into a row showing name, phone, joined region names and street address,
 * recycling views through a holder. Addresses whose getIsDefault is 1 are drawn in orange and the
 * others in black.
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseEntity;
import cn.elmerex.base.MyBaseAdapter;
import cn.elmerex.entity.Address;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReciveAddressAdapter extends MyBaseAdapter {
	/**
	 * Maps each address id to its default flag as last seen by getView. An entry is written on
	 * every bind and none is ever removed.
	 */
	private Map<String,Integer> colorState=new HashMap<String,Integer>();
	public ReciveAddressAdapter(Context context, List<? extends BaseEntity> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Address item=(Address)getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView=mInflater.inflate(R.layout.view_recivceaddritem, null);
			holder=new ViewHolder();
			holder.tv_name=(TextView)convertView.findViewById(R.id.tv_itb_recaddrname);
			holder.tv_phone=(TextView)convertView.findViewById(R.id.tv_itb_recaddrphone);
			holder.tv_city=(TextView)convertView.findViewById(R.id.tv_itb_recaddrcity);
			holder.tv_detail=(TextView)convertView.findViewById(R.id.tv_itb_recaddrdetail);
			colorState.put(item.getAddrId(), item.getIsDefault());
			convertView.setTag(holder);
		}else {
			colorState.put(item.getAddrId(), item.getIsDefault());
			holder=(ViewHolder)convertView.getTag();
		}
		// colorState has an entry for this id because both branches above put one just before. The
		// if/else below sets all four colors either way, so it alone decides what is shown.
		if (colorState.get(item.getAddrId()).intValue()==1) {
			holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.orange));
			holder.tv_phone.setTextColor(mContext.getResources().getColor(R.color.orange));
			holder.tv_city.setTextColor(mContext.getResources().getColor(R.color.orange));
			holder.tv_detail.setTextColor(mContext.getResources().getColor(R.color.orange));
		}
		holder.tv_name.setText(item.getName());
		holder.tv_phone.setText(item.getPhone());
		// Province, city and district names are joined with no separator, so names X, Y and Z show
		// as XYZ.
		holder.tv_city.setText(item.getProvinceName()+item.getCityName()+item.getDistrictName());
		holder.tv_detail.setText(item.getAddress());
		if (item.getIsDefault()==1) {
			holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.orange));
			holder.tv_phone.setTextColor(mContext.getResources().getColor(R.color.orange));
			holder.tv_city.setTextColor(mContext.getResources().getColor(R.color.orange));
			holder.tv_detail.setTextColor(mContext.getResources().getColor(R.color.orange));
		}else {
			holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.txt_black));
			holder.tv_phone.setTextColor(mContext.getResources().getColor(R.color.txt_black));
			holder.tv_city.setTextColor(mContext.getResources().getColor(R.color.txt_black));
			holder.tv_detail.setTextColor(mContext.getResources().getColor(R.color.txt_black));
		}
		return convertView;
	}
	class ViewHolder{
		TextView tv_name,tv_phone,tv_city,tv_detail;
	}
}
