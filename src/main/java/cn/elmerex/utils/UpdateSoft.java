/*
 * Shows a software update prompt driven by the starting Intent's extras, and finishes once the
 * extras or the user decide. onCreate reads softUrl, isMust, isCurrent and updateIntro. A forced
 * update runs DoUpdate at once; otherwise one of two dialogs appears. Confirming the first sends a
 * package-local "MainFragmentBroadCast" broadcast carrying softUrl, while confirming the second
 * runs DoUpdate itself. Cancelling either dialog just finishes, and softUrl is kept in a field so
 * the click listeners can read it later.
 */
package cn.elmerex.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import cn.elmerex.R;

/**
 *
 * 软件更新提示。
 *
 */
@SuppressLint({ "SdCardPath", "HandlerLeak" })
public class UpdateSoft extends Activity{

	private String softUrl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if(bundle == null){
			// With no extras there is nothing to offer, so the activity closes without showing
			// anything.
			finish();
			return;
		}
		// getString gives null when softUrl is absent, and that value is passed on unchanged.
		softUrl = bundle.getString("softUrl");
		boolean isMust = bundle.getBoolean("isMust");
		boolean isCurrent = bundle.getBoolean("isCurrent");
		// Missing boolean extras read as false. When isMust is true no dialog is shown: the
		// download opens at once.
		if(!isMust){
			String updateIntro = bundle.getString("updateIntro");
			if(!isCurrent){
				showUpdateDialog(updateIntro);
			}else{
				showUpdateDialog2(updateIntro);
			}
		}else{
			new DoUpdate(this).doUpdate(softUrl);
			finish();
		}
	}
	
	/**
	 * 提示框，确定后发广播通知下载
	 */
	private void showUpdateDialog(String updateIntro){
		AlertDialog.Builder builder = new AlertDialog.Builder(UpdateSoft.this)  
	    .setIcon(R.drawable.logo_small)
	    .setTitle("软件更新")  
	    .setMessage(updateIntro)
	    .setPositiveButton("确定",  
	      new DialogInterface.OnClickListener() {  
	       public void onClick(DialogInterface dialog, int whichButton) {  
	            dialog.dismiss();
	            Intent intent = new Intent("MainFragmentBroadCast");
				// setPackage limits delivery to receivers inside this app.
				intent.setPackage(UpdateSoft.this.getPackageName());
				intent.putExtra("softUrl", softUrl);
				UpdateSoft.this.sendBroadcast(intent);
	    		// The activity finishes right after sending, leaving the download to the
	    		// broadcast's receiver.
	    		UpdateSoft.this.finish();
	       }
	    }) 
	    .setNegativeButton("取消",  
	      new DialogInterface.OnClickListener() {  
	       public void onClick(DialogInterface dialog, int whichButton) {  
	    	   dialog.dismiss();
	    	   UpdateSoft.this.finish();
	       }
	    });
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		WindowManager.LayoutParams lps = alertDialog.getWindow().getAttributes();  
		alertDialog.getWindow().setAttributes(lps);
	}
	/**
	 * 提示框，确定后直接下载更新
	 */
	private void showUpdateDialog2(String updateIntro){
		AlertDialog.Builder builder = new AlertDialog.Builder(UpdateSoft.this)  
	    .setIcon(R.drawable.logo_small)
	    .setTitle("软件更新")
	    .setMessage(updateIntro)
	    .setPositiveButton("确定",  
	      new DialogInterface.OnClickListener() {  
	       public void onClick(DialogInterface dialog, int whichButton) { 
	    	    dialog.dismiss();
	    		// DoUpdate gets this activity as its argument just before the activity finishes.
	    		DoUpdate doUpdate = new DoUpdate(UpdateSoft.this);
	    		doUpdate.doUpdate(softUrl);
	    		UpdateSoft.this.finish();
	       }
	    }) 
	    .setNegativeButton("取消",  
	      new DialogInterface.OnClickListener() {  
	       public void onClick(DialogInterface dialog, int whichButton) {  
	    	   dialog.dismiss();
	    	   UpdateSoft.this.finish();
	       }
	    });
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		WindowManager.LayoutParams lps = alertDialog.getWindow().getAttributes();  
		alertDialog.getWindow().setAttributes(lps);
	}
	
}
