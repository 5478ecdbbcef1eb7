/*
 * A dialog that shows a list and reports which row was tapped. setAdapter binds the list,
 * notifyDataSetChanged refreshes it, and a tap passes the row position to the registered listener
 * and then closes the dialog.
 */
package cn.elmerex.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.elmerex.R;

public class ListviewDialog extends BaseDialog implements AdapterView.OnItemClickListener{

	private BaseAdapter 	mAdapter;
	private ListView 		mLvDisplay;

	
	private onListItemClickListener	mOnListItemClickListener;
	
	public ListviewDialog(Context context) {
		super(context);
		
		setDialogContentView(R.layout.view_pub_listview);

		mLvDisplay = (ListView)findViewById(R.id.listview);
		mLvDisplay.setOnItemClickListener(this);
	}
	
	/**
	 * A null adapter is stored, but the list keeps whatever adapter it had before.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.mAdapter = adapter;
		if (mAdapter != null)
			mLvDisplay.setAdapter(this.mAdapter);
	}
	
	public void notifyDataSetChanged(){
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	
	
	public void setOnListItemClickListener( onListItemClickListener listener) {
		this.mOnListItemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The dialog is dismissed only when a listener is set; without one, taps leave it open.
		if (mOnListItemClickListener != null) {
			mOnListItemClickListener.onItemClick(position);
			dismiss();
		}
	}

	/**
	 * Only the position is passed, so the caller reads the data from its own adapter.
	 */
	public interface onListItemClickListener {
		void onItemClick(int position);
	}
}
