/*
 * Shows a splash screen with an animated ellipsis, then after a short delay checks connectivity
 * and either opens ShowResourcesActivity or asks the user to open system settings. Two handlers on
 * the main thread share the work. A background loop posts dot counts to one handler. The other
 * receives the delayed network-check message and routes to the next screen, the settings prompt or
 * an exit. The shared destroyed flag ends the dot loop, and onDestroy clears pending network-check
 * messages so no navigation runs after the screen is gone.
 */
package com.cn.taldedex.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.taldedex.R;
import com.cn.taldedex.base.BaseActivity;
import com.cn.taldedex.utils.NetworkUtil;
import com.cn.taldedex.view.MyAlertDialog;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends BaseActivity {

    private static WelcomeActivity instance = null;
    static final int HANDLER_TESTNET = 1;
    static final int NETFILE = 2;
    static final int HANDLER_UPDATEPAGE = 3;
    static final int HANDLER_VERUPDATE = 5;
    static final int HANDLER_VERFORCEUPDATE = 7;
    static final int HANDLER_VERNOTUPDATE = 9;
    static final int HANDLER_SERVICEERR = 99;
    private AnimationDrawable animationDrawable;
    private ImageView img_loading;
    private TextView tv_dot;
    /**
     * Set in onDestroy on the main thread and read by the dot thread; volatile makes that write
     * visible to the thread so its loop ends.
     */
    private volatile boolean destroyed;

    public static synchronized WelcomeActivity getInstance() {
        if (instance == null) {
            instance = new WelcomeActivity();
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);
        tv_dot = (TextView) findViewById(R.id.tv_dot);
        // 设置为测试模式，可以查看日志详细输出
        MobclickAgent.setDebugMode(true);
        // 禁止默认的页面统计方式
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(this,
                MobclickAgent.EScenarioType.E_UM_NORMAL);

        // The 1.5 second delay keeps the splash on screen before the network check runs; if the
        // activity is destroyed first, onDestroy removes this message.
        Message msg = new Message();
        msg.what = HANDLER_TESTNET;
        mHandler.sendMessageDelayed(msg, 1500);
        // 循环刷新加载提示的省略号
        new Thread() {
            public void run() {
                while (!destroyed) {
                    // Posts 3, 2, 1 with 300 ms between them, so the label shows ".", "..", "..."
                    // and repeats every 900 ms until destroyed is set.
                    for (int i = 3; i > 0; i--) {
                        mhandler2.sendEmptyMessage(i);
                        try {
                            sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Maps the count posted by the dot thread to a label: 3 gives one dot and 1 gives three; any
     * other value changes nothing.
     */
    private Handler mhandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    tv_dot.setText("...");
                    break;
                case 2:
                    tv_dot.setText("..");
                    break;
                case 3:
                    tv_dot.setText(".");
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Runs on the main thread, where the dialogs and activity starts below have to run.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_TESTNET:
                    // With no connection the settings prompt is shown; otherwise the app moves
                    // straight on.
                    if (!NetworkUtil.getInstance(WelcomeActivity.this)
                            .checkConnection()) {
                        onNoNetwork(WelcomeActivity.this);

                    } else
                        pageSkip();
                    break;
                case HANDLER_UPDATEPAGE:
                    pageSkip();
                    break;
                // The dialog can't be cancelled by touching outside it; both buttons and the back
                // key end the app.
                case HANDLER_SERVICEERR:
                    new MyAlertDialog(WelcomeActivity.this).builder()
                            .setCancelable(false).setMsg("当前服务异常，请稍后再启动本程序或请拨打电话告知")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Quit();
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Quit();
                                }
                            }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                             KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                Quit();
                            }
                            return false;
                        }
                    }).show();
                    break;
            }
        }

    };

    /**
     * Reached from the network check, the update-page message and the return from settings, so all
     * three paths end on the same screen.
     */
    private void pageSkip() {
        startActivity(new Intent(WelcomeActivity.this,
                ShowResourcesActivity.class));
        finishCurrent(WelcomeActivity.this);
    }

    /**
     * The positive button opens system settings for a result so that onActivityResult can
     * continue; the negative button ends the app.
     */
    public void onNoNetwork(final Context context) {

        new MyAlertDialog(this).builder()
                .setMsg(getResources().getString(R.string.shebeinonet))
                .setPositiveButton("好的", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With NETFILE, coming back from settings reaches onActivityResult
                        // and moves on, whatever the network state is by then.
                        int requestCode = NETFILE;

                        // 跳转到系统设置界面
                        Intent intent = null;

                        intent = new Intent(
                                android.provider.Settings.ACTION_SETTINGS);

                        startActivityForResult(intent, requestCode);
                    }

                })
                .setNegativeButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Quit();

                    }
                }).show();
    }

    /**
     * Page tracking is reported by hand under the same name here and in onPause, because automatic
     * activity tracking is turned off in onCreate.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("加载页");
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("加载页");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Removing pending messages first keeps a queued network check from starting the next
        // screen or a dialog on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Only the first key-down of a back press ends the app, not the repeats sent while the
            // key is held.
            if (event.getRepeatCount() == 0) {

                Quit();
            }

        }
        return false;
    }

    private void Quit() {

        android.os.Process.killProcess(android.os.Process.myPid());
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is ignored here.
        switch (requestCode) {
            case NETFILE:
                pageSkip();
                break;
        }
    }

}
