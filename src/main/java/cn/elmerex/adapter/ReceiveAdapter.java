/*
 * Shows each delivery address as a name with a check box that mirrors its chosen flag.
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseEntity;
import cn.elmerex.base.MyBaseAdapter;
import cn.elmerex.entity.GoodsReceAddr;

import java.util.List;

public class ReceiveAdapter extends MyBaseAdapter{


	public ReceiveAdapter(Context context, List<? extends BaseEntity> mDatas){
		super(context, mDatas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is ignored, so nothing from a
		// previous row carries over.
		View view = mInflater.inflate(R.layout.receiveaddress_item, null);
		TextView tvName = (TextView) view.findViewById(R.id.text_receiveaddrname);
		tvName.setText(((GoodsReceAddr)getItem(position)).getName());
		
		 CheckBox cbIsChoo = (CheckBox) view.findViewById(R.id.image_receiveaddress);
		 // No listener here writes the box state back to the item.
		 cbIsChoo.setChecked(((GoodsReceAddr)getItem(position)).isChoosed());
		
		return view;
	}

}
