/*
 * Inflates and returns the empty-cart layout; each setup hook it calls has an empty body, so this
 * screen loads no data and sets no listeners.
 */
package cn.elmerex.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.elmerex.R;
import cn.elmerex.base.BaseFragment;

public class CartNullFragment extends BaseFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_nullcart, null);
		viewInit(view);
		dataInit();
		setListener();
		getHandle();
		return view;
	}

	@Override
	protected void viewInit(View view) {
		
	}

	@Override
	protected void dataInit() {
		
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void getHandle() {

	}
}
