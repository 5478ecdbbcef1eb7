/*
 * Shows the splash screen, checks the saved session with the server, then opens the main screen.
 * onCreate marks the application as loading and queues the request through putAsynTask. The
 * handler reads the reply. If an update is forced, it shows a dialog. Otherwise it keeps or
 * empties the session depending on whether a userId came back. Every path except the forced-update
 * dialog posts MAINUI one second later. MAINUI copies sessionid and isAdvBuyer from preferences
 * into the application, starts MainFragment and finishes this screen.
 */
package cn.elmerex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.elmerex.R;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.Config;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.Version;
import cn.elmerex.utils.DoUpdate;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎画面的Activity类
 *
 */
@SuppressLint("HandlerLeak")
public class WelcomeActivity extends BaseActivity {
    private MyApplication mApplication;
    /**
     * Holds the session id sent with the request, so that the success branch can restore the same
     * value.
     */
    private String sessionid;
    /**
     * Handled only by re-posting MAINUI after one second.
     */
    private final static int LOGOUT = 100;
    private final static int MAINUI = 2;//进主页
    private final static int QUEST_RECEIVER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mApplication = (MyApplication) getApplication();
        mApplication.ISONLOAD = true;
        doLogin();
    }

    @Override
    protected void viewInit() {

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

    //进行登录操作
    private void doLogin() {
        // The session comes from the application object; the request is sent even when it is
        // empty.
        sessionid = mApplication.getSessionid();

        String url = SYS_URL + "account/getUserIdBySession.html";

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("sessionid", sessionid);

        paramMap.put("agent", Config.getSharedPreferences(this).getString("userAgent", "") + "  haojihui/" + "1.0.2");
        // The reply is delivered to handler with what set to QUEST_RECEIVER.
        putAsynTask(0, "", paramMap, url, QUEST_RECEIVER, handler);
    }

    //界面声明周期结束时，结束异步操作
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearAsynTask();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGOUT: {
                    Message msgs = handler.obtainMessage();
                    msgs.what = MAINUI;
                    handler.sendMessageDelayed(msgs, 1000);
                    break;
                }
                case QUEST_RECEIVER:
                    //处理返回的结果
                    if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
                        // A blank reply empties the in-memory session and still moves on to
                        // MAINUI.
                        @SuppressWarnings("unchecked")
                        Map<String, Object> resultMap = JsonService.getContentJson(msg.obj.toString());
                        int code = Integer.parseInt(resultMap.get("code").toString());
                        if (code == 0) {

                            try {
                                // The same data string is parsed twice: as a JSONObject to read
                                // userId, and as a Version for the update flags. Malformed JSON
                                // throws JSONException, which leads to MAINUI.
                                JSONObject json = new JSONObject(resultMap.get("data").toString());
                                Version v = JSON.parseObject(resultMap.get("data").toString(), Version.class);
                                try {
                                    if (v != null) {
                                        // A forced update shows the dialog and posts no MAINUI, so
                                        // this screen stays until the user acts.
                                        if (v.getFlagUpdate().equals("1")) {
                                            showUpdateInfo(v.getDownLoadAddr());
                                        } else {
                                            // If json has no userId key, getString throws; the
                                            // inner catch handles it and still posts MAINUI.
                                            if (StringUtils.isNullOrEmpty(json.getString("userId"))) {
                                                mApplication.clearSessionid();
                                                mApplication.setSessionid("");
                                                // An empty userId counts as an invalid session, so
                                                // it is emptied both in the application and in
                                                // preferences.
                                                Config.setSharedPreferences(WelcomeActivity.this, "sessionid", "");
                                            } else {
                                                SharedPreferences sp = Config.getSharedPreferences(WelcomeActivity.this);
                                                mApplication.ISADVBUYER = sp.getBoolean("isAdvBuyer", false);
                                                // Restores the id that was sent, together with the
                                                // stored isAdvBuyer flag.
                                                mApplication.setSessionid(sessionid);
                                            }
                                            Message msgs = handler.obtainMessage();
                                            msgs.what = MAINUI;
                                            // The one-second delay keeps the splash screen visible
                                            // before the switch.
                                            handler.sendMessageDelayed(msgs, 1000);
                                        }
                                    } else {
                                        Message msgs = handler.obtainMessage();
                                        msgs.what = MAINUI;
                                        handler.sendMessageDelayed(msgs, 1000);
                                    }
                                } catch (Exception e) {
                                    Message msgs = handler.obtainMessage();
                                    msgs.what = MAINUI;
                                    handler.sendMessageDelayed(msgs, 1000);
                                }
                            } catch (JSONException e) {
                                Message msgs = handler.obtainMessage();
                                msgs.what = MAINUI;
                                handler.sendMessageDelayed(msgs, 1000);
                            }
                        } else {
                            // A non-zero code empties only the in-memory session. MAINUI later
                            // reloads it from preferences, which this branch leaves unchanged.
                            mApplication.setSessionid("");
                            Message msgs = handler.obtainMessage();
                            msgs.what = MAINUI;
                            handler.sendMessageDelayed(msgs, 1000);
                        }
                    } else {
                        mApplication.setSessionid("");
                        Message msgs = handler.obtainMessage();
                        msgs.what = MAINUI;
                        handler.sendMessageDelayed(msgs, 1000);
                    }
                    break;
                case MAINUI:
                    Intent intent = new Intent();
                    //从配置文件中取得设置信息
                    SharedPreferences sp = Config.getSharedPreferences(WelcomeActivity.this);
                    //重新将sessionid放入application里面，好让其他界面使用sessionid
                    String sessionid = sp.getString("sessionid", "");
                    // Overwrites whatever the QUEST_RECEIVER branch set with the stored value;
                    // after the invalid-userId path, that stored value is "".
                    mApplication.setSessionid(sessionid);
                    mApplication.ISADVBUYER = sp.getBoolean("isAdvBuyer", false);

                    intent.setClass(WelcomeActivity.this, MainFragment.class);
                    startActivity(intent);
                    // Finishing removes the splash screen from the back stack, so Back from the
                    // main screen does not return here.
                    finish();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * "确定" hands the download URL to DoUpdate. "取消" only dismisses the dialog and sends no MAINUI,
     * so the app stays on this screen.
     */
    private void showUpdateInfo(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(R.drawable.logo_small).setTitle("提示").setMessage("抱歉，版本需要升级，否则无法使用").setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DoUpdate doUpdate = new DoUpdate(WelcomeActivity.this);
                        doUpdate.doUpdate(url);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
