/*
 * Shows the settings screen and handles each of its actions. It loads three notification switches
 * from shared preferences and writes each one back when it is toggled. The feedback and comment
 * rows open other screens. Clearing the cache runs on a background thread: it drops the database,
 * wipes every preference except the login values, and deletes the image file cache. The update
 * check sends a request through DoHttp, and the reply comes back to the handler as a
 * QUEST_RECEIVER message, which may open UpdateSoft. Logout empties the stored credentials and the
 * session, then closes the screen.
 */
package cn.elmerex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.Config;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.Version;
import cn.elmerex.http.DoHttp;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.utils.UpdateSoft;
import cn.elmerex.utils.img.ImageFileCache;
import cn.elmerex.view.BaseDialog;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置界面
 */
@SuppressLint("HandlerLeak")
public class ServiceSettingActivity extends BaseActivity implements OnClickListener {

    private TextView tv_feedBack, tv_comment, service_textupdate;
    private TextView tvTop;
    private RelativeLayout rlTop;
    private Button btnExit,btnBack;
    /**
     * Shared by the feedback and comment click listeners; each click overwrites it with a fresh
     * Intent.
     */
    private Intent intent;
    private MyApplication mApplication;
    private Context context;
    private CheckBox cbService,cbVoiceNoti,cbShakeNoti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must be set before viewInit(), because viewInit reads preferences through this context.
        context = this;
        mApplication = (MyApplication) getApplication();
        // viewInit() has to run before setListener(), since setListener dereferences every view
        // field assigned here and would throw NullPointerException otherwise.
        viewInit();
        setListener();
    }

    @Override
    protected void viewInit() {
        // The title text and back button are looked up inside the top layout, not the whole
        // window.
        rlTop = (RelativeLayout) findViewById(R.id.layout_settingtop);
        tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
        btnBack = (Button) rlTop.findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnExit = (Button) findViewById(R.id.service_btn);
        tvTop.setText("设置");
        tv_feedBack = (TextView) findViewById(R.id.service_textpromotion);
        tv_comment = (TextView) findViewById(R.id.service_textlogistics);
        TextView tvCache = (TextView) findViewById(R.id.service_textclearcache);
        cbService = (CheckBox) findViewById(R.id.cb_service);
        cbVoiceNoti = (CheckBox) findViewById(R.id.cb_voice_noti);
        cbShakeNoti = (CheckBox) findViewById(R.id.cb_shake_noti);
        SharedPreferences sp = Config.getSharedPreferences(context);
        // The saved values are applied before setListener() attaches the change listeners, so this
        // initial setChecked writes nothing back. Missing keys default to false.
        cbService.setChecked(sp.getBoolean("SYS_AUTO_NOTI_SERVICE", false));
        cbVoiceNoti.setChecked(sp.getBoolean("SYS_VOICE_NOTI", false));
        cbShakeNoti.setChecked(sp.getBoolean("SYS_SHAKE_NOTI", false));
        service_textupdate = (TextView) findViewById(R.id.service_textupdate);

        // Only the clear-cache row goes through this activity's onClick(View) switch; every other
        // view gets its own anonymous listener in setListener().
        tvCache.setOnClickListener(this);
    }

    @Override
    protected void dataInit() {

    }

    @Override
    protected void setListener() {

        tv_feedBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                intent = new Intent();
                intent.setClass(ServiceSettingActivity.this,
                        ServiceFeedbackAvtivity.class);
                startActivity(intent);
            }
        });

        tv_comment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                intent = new Intent();
                intent.setClass(ServiceSettingActivity.this,
                        ServiceCommentActivity.class);
                startActivity(intent);
            }
        });

        cbService.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences sp = Config.getSharedPreferences(context);
                Editor editor = sp.edit();
                editor.putBoolean("SYS_AUTO_NOTI_SERVICE", isChecked);
                // commit() writes synchronously, so the new value is on disk before the listener
                // returns.
                editor.commit();
            }
        });

        cbVoiceNoti.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences sp = Config.getSharedPreferences(context);
                Editor editor = sp.edit();
                editor.putBoolean("SYS_VOICE_NOTI", isChecked);
                editor.commit();
            }
        });
        cbShakeNoti.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences sp = Config.getSharedPreferences(context);
                Editor editor = sp.edit();
                editor.putBoolean("SYS_SHAKE_NOTI", isChecked);
                editor.commit();
            }
        });

        service_textupdate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The result is not handled here; it arrives later in the handler as a
                // QUEST_RECEIVER message.
                doUpdate();
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The "取消" button only dismisses the dialog; nothing is changed unless "确定" is
                // pressed.
                BaseDialog aDialog = BaseDialog.getDialog(context, "提示",
                        "确定退出登录?", "取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, "确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MyApplication mApplication = (MyApplication) getApplication();
                                // The three login keys are overwritten with empty strings rather
                                // than removed, so later reads get "" whatever default they pass.
                                Config.setSharedPreferences(context, "sessionid", "");
                                Config.setSharedPreferences(context, "username", "");
                                Config.setSharedPreferences(context, "password", "");
                                // Both the stored session and the in-memory value on the
                                // application are emptied.
                                mApplication.clearSessionid();
                                mApplication.setSessionid("");
                                // The flag is set on the application object, so it remains after
                                // this activity finishes.
                                mApplication.ISEXITLOGIN = true;
                                dialog.dismiss();
                                finish();
                            }
                        });
                aDialog.show();
            }
        });
    }

    @Override
    protected void getHandle() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearAsynTask();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.service_textclearcache:
                // doInBackground runs off the UI thread, and onPostExecute runs back on it, so the
                // toast and doFirstLogin() are safe to call there.
                AsyncTask<Void, Void, Boolean> clear = new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    protected Boolean doInBackground(Void... values) {
                        DbUtils db = DbUtils.create(context);
                        try {
                            db.dropDb();
                            // username, password and sessionid are read before clear() so they can
                            // be put back. Every other key, including the three notification
                            // switches, is erased.
                            SharedPreferences sp = Config.getSharedPreferences(context);
                            String username = sp.getString("username", "");
                            String password = sp.getString("password", "");
                            String sessionid = sp.getString("sessionid", "");
                            Editor editor = sp.edit();
                            editor.clear();
                            editor.putString("username", username);
                            editor.putString("password", password);
                            editor.putString("sessionid", sessionid);
                            // Only this one commit runs, so the clear and the three restored
                            // values are written together.
                            editor.commit();
                            ImageFileCache ic = new ImageFileCache();
                            // Reached only when dropDb() succeeds. If it throws DbException, the
                            // preferences and the image cache stay untouched.
                            ic.delAll();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // Returns true on every path, so onPostExecute always shows the "已清除缓存"
                        // toast.
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        mApplication.doFirstLogin();
                        showToast("已清除缓存");
                    }
                };
                clear.execute();
                break;
            default:
                break;
        }

    }

    /**
     * Passed to DoHttp as the request code and matched against msg.what in the handler below.
     */
    private final static int QUEST_RECEIVER = 1;
    //升级
    private Handler handler = new Handler() {
        // Runs on the thread that created the handler, so it may start activities and show toasts
        // directly.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUEST_RECEIVER:
                //处理返回的版本信息
                    if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> resultMap = JsonService.getContentJson(msg.obj.toString());
                        // The reply is handled only when code is 0; any other code ends silently
                        // with no message to the user.
                        int code = Integer.parseInt(resultMap.get("code").toString());
                        if (code == 0) {
                            // Only the "data" field of the reply is mapped onto a Version.
                            Version v = JSON.parseObject(resultMap.get("data").toString(), Version.class);
                            try {

                                // A flagUpdate of "1" forces the update (isMust true), ignoring
                                // flag. Otherwise a flag of "1" offers an optional update (isMust
                                // false). For example, flagUpdate "0" with flag "1" opens
                                // UpdateSoft with isMust false, and "0" with "0" just shows the
                                // "当前版本是最新版" toast.
                                if (v.getFlagUpdate().equals("1")) {
                                    Intent intent = new Intent();
                                    // Both update branches pass the same extras and differ only in
                                    // isMust.
                                    intent.putExtra("isMust", true);
                                    intent.putExtra("updateIntro", v.getUpdateIntro());
                                    intent.putExtra("softUrl", v.getDownLoadAddr());
                                    intent.putExtra("isCurrent", true);
                                    intent.setClass(context, UpdateSoft.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    if (v.getFlag().equals("1")) {
                                        Intent intent = new Intent();
                                        intent.putExtra("isMust", false);
                                        intent.putExtra("updateIntro", v.getUpdateIntro());
                                        intent.putExtra("softUrl", v.getDownLoadAddr());
                                        intent.putExtra("isCurrent", true);
                                        intent.setClass(context, UpdateSoft.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    } else {
                                        showToast("当前版本是最新版");
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Posts the current session id and an agent string to the server. The agent is the stored
     * userAgent, then two spaces, then a fixed name and version suffix. The request URL is the
     * "url" preference plus a fixed path; if "url" is missing, only the path is left.
     */
    private void doUpdate() {
        SharedPreferences sp = Config.getSharedPreferences(this);
        //获取sessionid
        String sessionid = mApplication.getSessionid();
        String url = sp.getString("url", "") + "account/getUserIdBySession.html";
        //发起异步操作
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("sessionid", sessionid);
        paramMap.put("agent", sp.getString("userAgent", "") + "  " + "haojihui" + "/" + "1.0.2");
        DoHttp doHttp = new DoHttp(this, 0, "", paramMap, url, QUEST_RECEIVER, handler);
        // Works asynchronously; the reply is delivered to the handler passed above.
        doHttp.execute();
    }
}
