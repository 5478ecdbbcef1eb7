/*
 * Shows the registration agreement, a page loaded from the server into a WebView, with a confirm
 * button that only closes the screen and returns to registration. Nothing needs data or a handler,
 * so dataInit and getHandle are left empty.
 */
package cn.elmerex.activity.account;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseActivity;

public class RegisterDealActivity extends BaseActivity
{
	private Button btnSure;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_deal);
		viewInit();
		dataInit();
		setListener();
	}

	@Override
	protected void viewInit()
	{
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.layout);
		TextView tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
		((Button) rlTop.findViewById(R.id.btn_back)).setVisibility(View.VISIBLE);
		tvTop.setText("注册协议");
		WebView mWebView = (WebView) findViewById(R.id.webview);
		// The page is fetched from SYS_URL each time it opens, which is why RegisterActivity
		// checks the network before starting this screen.
		mWebView.loadUrl(SYS_URL + "users/register/agreement.html");
		btnSure = (Button) findViewById(R.id.btn_sure);
	}

	@Override
	protected void dataInit()
	{

	}

	@Override
	protected void setListener()
	{
		btnSure.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
	}

	@Override
	protected void getHandle()
	{

	}

}
