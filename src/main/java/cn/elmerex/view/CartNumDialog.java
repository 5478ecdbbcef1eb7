/*
 * A dialog for entering a quantity, with minus and plus buttons beside a number field. Reads go
 * through getEditTextText, which turns blank text into "1" and strips leading zeros by parsing the
 * text as a long. Both buttons read the current value through getEditTextText, step it by one and
 * write it back to the field. The keyboard Done action normalises the field the same way. Text
 * that is not a whole number makes Long.parseLong throw NumberFormatException on each of these
 * paths.
 */
package cn.elmerex.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.elmerex.R;
import cn.elmerex.utils.StringUtils;

/**
 * 商品数量输入对话框，输入为空时默认为1
 */
public class CartNumDialog  extends BaseDialog{
	
	/**
	 * The field holds the quantity as text; every step below parses it into a long.
	 */
	private EditText etNum;
	private Button btnMinus,btnPlus;
	
	/**
	 * Kept only for showing the toast from the plus button.
	 */
	private Context context;
	public CartNumDialog(Context context) {
		super(context);
		
	    this.context=context;
		setDialogContentView(R.layout.view_cart_num_dialog);
		
		btnMinus = (Button) findViewById(R.id.btn_minus);
		btnPlus = (Button) findViewById(R.id.btn_plus);
		etNum   = (EditText) findViewById(R.id.et_num);
		
		setListen();
	}
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}
	
	public void setEditTextText(String num){
		etNum.setText(num);
	}
	/**
	 * Example: " 007 " trims to "007" and parses to 7, giving "7"; blank or whitespace-only text
	 * gives "1".
	 */
	public String getEditTextText(){
		String resultNum=etNum.getText().toString().trim();
		if(StringUtils.isNullOrEmpty(resultNum)){
			resultNum="1";
		}else{
			long result=Long.parseLong(resultNum);
			resultNum=result+"";
		}
		return resultNum;
	}
	private void setListen(){
		//软键盘完成键回调：空值置为1，否则去掉前导零
		etNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// This text is not trimmed before parsing, unlike in getEditTextText.
				if(actionId==EditorInfo.IME_ACTION_DONE){
					String resultNum=v.getText().toString();
					if(StringUtils.isNullOrEmpty(resultNum)){
						etNum.setText("1");
					}else{
						long result=Long.parseLong(resultNum);
						etNum.setText(result+"");
					}
				}
				// Returning false leaves the action unconsumed, so the system's default Done
				// handling still runs after the rewrite.
				return false;
			}
		});
		
		//负按钮
		btnMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank text reads as 1, so the field is left as it is; otherwise the value drops
				// by one and never goes below 1 through this button.
				long result= Long.parseLong(getEditTextText());
				if(result>1){
					result=result-1;
					etNum.setText(result+"");
				}
			}
		});
		
		//正按钮
		btnPlus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String result= etNum.getText().toString().trim();
				
				// Only the exact text 9999999999 is refused. Any other value is read as
				// getEditTextText reads it (blank as 1) and incremented by 1.
				if(result.equals("9999999999")){
					Toast.makeText(context, "输入超出最大值", Toast.LENGTH_SHORT).show();
				    
				}else{
					long results= Long.parseLong(getEditTextText());
					results=results+1;
					etNum.setText(results+"");
				}
			}
		});
	
	}

	/**
	 * The single-button form hands the text and listener to setButton1; the two-button form below
	 * fills setButton1 and then setButton2.
	 */
	public void setButton(CharSequence text, android.content.DialogInterface.OnClickListener listener) {
		super.setButton1(text, listener);
	}
	public void setButton(CharSequence text1, android.content.DialogInterface.OnClickListener listener1,
			CharSequence text2, android.content.DialogInterface.OnClickListener listener2) {
		super.setButton1(text1, listener1);
		super.setButton2(text2, listener2);
	}

	
}
