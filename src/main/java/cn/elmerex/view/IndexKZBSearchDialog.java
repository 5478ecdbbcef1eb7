/*
 * A BaseDialog whose content is a city check box and an area check box, kept mutually exclusive by
 * listeners that uncheck the other box when one is checked. Callers preselect a box with
 * setCheckBoxChecked, read the choice back with getCheckBoxChecked, and set both buttons in one
 * call with setButton.
 */
package cn.elmerex.view;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.elmerex.R;

/**
 * 看周边的地区筛选对话框：同城、同省两个选项只能选一个，选中同城时查询类型为2
 */
public class IndexKZBSearchDialog extends BaseDialog {

	private CheckBox cbCity;
	private CheckBox cbArea;

	public IndexKZBSearchDialog(Context context) {
		super(context);
		setDialogContentView(R.layout.view_kzb_search_dialog);

		// These IDs come from view_kzb_search_dialog, so the lookups must follow
		// setDialogContentView.
		cbCity = (CheckBox) findViewById(R.id.cb_city);
		cbArea = (CheckBox) findViewById(R.id.cb_area);

		// Unchecking a box does not check the other, so both can end up unchecked;
		// getCheckBoxChecked then returns false, the same as when area is chosen.
		cbCity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cbArea.setChecked(false);
				}
			}
		});
		cbArea.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cbCity.setChecked(false);
				}
			}
		});
	}

	/**
	 * @param type 2 选中同城，其他选中同省
	 */
	public void setCheckBoxChecked(int type) {
		if (type == 2) {
			cbCity.setChecked(true);
		} else {
			cbArea.setChecked(true);
		}
	}

	/**
	 * @return 是否选中同城
	 */
	public boolean getCheckBoxChecked() {
		return cbCity.isChecked();
	}

	public void setButton(CharSequence text1, DialogInterface.OnClickListener listener1,
			CharSequence text2, DialogInterface.OnClickListener listener2) {
		setButton1(text1, listener1);
		setButton2(text2, listener2);
	}
}
