/*
 * Hosts a three-tab main screen: the three buttons, in order, select among three fragments kept in
 * one container, and an arrow image is animated beneath the selected tab. onCreate first warns
 * when there is no connection, then looks up views, builds the matching button and fragment lists,
 * shows tab 0, asks the server for version data and wires the click listeners. The version reply
 * arrives in onFinish, which may open an update dialog whose buttons start DownloadApkService and
 * finish the activity. The back key is consumed here and hands exit to AppManager, and page start
 * and end are reported to MobclickAgent.
 */
package com.cn.taldedex.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.taldedex.R;
import com.cn.taldedex.base.BaseActivity;
import com.cn.taldedex.base.update.DownloadApkService;
import com.cn.taldedex.bean.manager.AppManager;
import com.cn.taldedex.entity.AppVerUpdateResponse;
import com.cn.taldedex.fragment.FindMoreFragment;
import com.cn.taldedex.fragment.PanormaFragment;
import com.cn.taldedex.fragment.VRVideoFragment;
import com.cn.taldedex.network.HttpFactory;
import com.cn.taldedex.utils.AlertDialog;
import com.cn.taldedex.utils.AnimationTools;
import com.cn.taldedex.utils.DeviceUtil;
import com.cn.taldedex.utils.LogUtil;
import com.cn.taldedex.utils.NetworkUtil;
import com.cn.taldedex.view.MyDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面的activity。
 */
public class ShowResourcesActivity extends BaseActivity {
    /**
     * Request code passed to startActivityForResult when the no-network dialog opens the system
     * settings screen.
     */
    static final int NETFILE = 2;
    private ImageView left_menu;
    private Button btn_fullview, btn_video, btn_findmore;
    private ImageView iv_offset_image;
    /**
     * Width of one tab slot in pixels, a third of the screen width; the arrow's x position for tab
     * i is offset * i.
     */
    private int offset = 0;
    /**
     * Index of the selected tab, 0 to 2, matching the order of both buttons and fragList.
     */
    private int currIndex = 0;// 当前页卡编号
    private FrameLayout fl_content;
    private List<Button> buttons;
    private List<Fragment> fragList;
    private PanormaFragment pic_fragment;
    private VRVideoFragment video_fragment;
    private FindMoreFragment find_fragment;
    private FragmentManager fragManager;
    private int screenW;
    /**
     * Update flag from the version reply: 1 and 2 open the two dialog types, and any other value
     * opens none.
     */
    private int pudateVer;
    private AppVerUpdateResponse appVerUpdate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_resources);
        screenW = DeviceUtil.getScreenWidth(this);
        // Runs before initView, so the warning dialog needs no view from this layout.
        checkNetState();

        initView();
        processLogic();
        getVersionParams();
        setOnClickListener();
    }

    private void initView() {
        btn_fullview = (Button) findViewById(R.id.btn_fullview);
        btn_video = (Button) findViewById(R.id.btn_video);
        btn_findmore = (Button) findViewById(R.id.btn_findmore);
        left_menu = (ImageView) findViewById(R.id.left_menu);
        fl_content = (FrameLayout) findViewById(R.id.fl_content);
        iv_offset_image = (ImageView) findViewById(R.id.iv_offset_image);
        offset = DeviceUtil.getScreenWidth(this) / 3;
    }

    private void processLogic() {
        fragManager = getSupportFragmentManager();
        buttons = new ArrayList<Button>();
        buttons.add(btn_fullview);
        buttons.add(btn_video);
        buttons.add(btn_findmore);

        // fragList must be filled in the same order as buttons, since currIndex indexes both.
        fragList = new ArrayList<Fragment>();
        pic_fragment = new PanormaFragment();
        fragList.add(pic_fragment);
        video_fragment = new VRVideoFragment();
        fragList.add(video_fragment);
        find_fragment = new FindMoreFragment();
        fragList.add(find_fragment);
        // Marks tab 0 as selected before any click, giving it the selected background and colour
        // to match showFragment(0).
        btn_fullview.setSelected(true);
        ChangeButtonBackgroud(btn_fullview, buttons);
        AnimationTools.getInstance().ChangeButtonColor(btn_fullview, buttons);
        showFragment(0);
    }

    private void setOnClickListener() {
        btn_fullview.setOnClickListener(this);
        btn_video.setOnClickListener(this);
        btn_findmore.setOnClickListener(this);
        left_menu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Button current = null;
        // Kept before the switch so that the arrow animates from the old tab to the new one.
        int oldIndex = currIndex;
        switch (v.getId()) {
            case R.id.btn_fullview:
                currIndex = 0;
                break;
            case R.id.btn_video:
                currIndex = 1;
                break;
            // left_menu only opens settings; it is not in buttons, so currIndex is left unchanged
            // and the tab block below is skipped.
            case R.id.left_menu:
                // 跳转设置页面
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_findmore:
                currIndex = 2;
                break;
        }

        // Only the three tab buttons restyle and switch content. Example: with a 1080-pixel screen
        // offset is 360, so moving from tab 0 to tab 2 animates the arrow from x 0 to 720 before
        // showing fragList.get(2).
        if (buttons.contains(v)) {
            current = (Button) v;
            ChangeButtonBackgroud(current, buttons);
            AnimationTools.getInstance().ChangeArrowAnimation(offset * oldIndex, offset * currIndex,
                    iv_offset_image);// 箭头指向动画
            AnimationTools.getInstance().ChangeButtonColor(current, buttons);
            showFragment(currIndex);
        }
    }

    /**
     * 改变主标签的背景
     *
     * @param current
     * @param others
     */
    public void ChangeButtonBackgroud(Button current, List<Button> others) {
        // Buttons are compared by identity: the current one gets main_no_press and every other one
        // in the list gets main_pressed; a null argument leaves all backgrounds unchanged.
        if (current == null || others == null) {
            return;
        }
        for (Button btn : others) {
            if (btn == current) {
                btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_no_press));
            } else {
                btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_pressed));
            }
        }
    }

    /**
     * Same identity match as ChangeButtonBackgroud, setting size 16 on the current button and 14
     * on the rest; null arguments make it a no-op.
     */
    public void ChangeButtonTextSize(Button current, List<Button> others) {
        if (current == null || others == null) {
            return;
        }
        for (Button btn : others) {
            if (btn == current) {
                btn.setTextSize(16f);
            } else {
                btn.setTextSize(14f);
            }
        }
    }

    private void checkNetState() {
        // When checkConnection reports no connection, a dialog offers the system settings screen;
        // the cancel listener does nothing itself.
        if (!NetworkUtil.getInstance(this).checkConnection()) {
            //此处弹出是设置页面还是取消对话框。
            new AlertDialog(this).builder().setMsg(getResources().getString(R.string.shebeinonet))
                    .setPositiveButton("设置", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivityForResult(intent, NETFILE);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        }
    }

    private void showFragment(int num) {
        // Builds one transaction over every fragment: the chosen one is shown if already added, or
        // added to fl_content on first use, and each other added fragment is hidden, so fragments
        // are created lazily and keep their state. Example: the first showFragment(1) hides the
        // panorama fragment, adds the video fragment and skips the never-added third one.
        FragmentTransaction ft = fragManager.beginTransaction();
        Fragment f;
        for (int i = 0; i < fragList.size(); i++) {
            f = fragList.get(i);
            if (i == num) {
                if (f.isAdded()) {
                    ft.show(f);
                } else {
                    ft.add(R.id.fl_content, f);
                }
            } else {
                if (f.isAdded()) {
                    ft.hide(f);
                }
            }
        }
        ft.commit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean fall = false;
        // Every back-key event, down or up, is consumed so the default back handling never runs;
        // only the first down event, not repeats, calls AppExit.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 按了后退键
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                AppManager.getAppManager().AppExit();
            }
            fall = true;
        } else {
            fall = super.dispatchKeyEvent(event);
        }
        return fall;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("首页");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("首页");
        MobclickAgent.onPause(this);
    }

    public void getVersionParams() {
        // Stores the call in the inherited request field; the reply comes back through onFinish
        // tagged version.
        request = HttpFactory.CheckVersion(this, this, "version");
    }

    @Override
    public void onFinish(boolean isSucceed, String result, String fromWhere) {
        super.onFinish(isSucceed, result, fromWhere);
        // Only replies tagged version are handled here; the body is parsed regardless of
        // isSucceed, and addDialog then reads the parsed fields.
        if ("version".equals(fromWhere)) {
            appVerUpdate = new AppVerUpdateResponse();
            appVerUpdate.parse(result);
            pudateVer = appVerUpdate.getUpdate_ver();
            LogUtil.i("pudateVerpudateVer==" + pudateVer);
            addDialog();
        }
    }

    // 添加提示框
    private void addDialog() {
        // Maps the update flag to a dialog type: 1 gives type 5 and 2 gives type 7.
        if (pudateVer == 1) {
            createDialog(appVerUpdate.getDescription(), 5);
        } else if (pudateVer == 2) {
            createDialog(appVerUpdate.getDescription(), 7);
        }

    }

    /**
     * 创建Dialog
     *
     * @param message   :提示的信息
     * @param nShowType ：区别是那种类型的dialog
     */
    public void createDialog(String message, int nShowType) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_updateversion, null);
        TextView tv_update_message = (TextView) view.findViewById(R.id.tv_update_message);
        final TextView tvQX = (TextView) view.findViewById(R.id.tvQX);
        TextView tvQD = (TextView) view.findViewById(R.id.tvQD);
        RelativeLayout ll_top = (RelativeLayout) view.findViewById(R.id.ll_top);
        tv_update_message.setText(message);
        // Type 5 labels the left button as a decline and type 7 labels it as a download; type 0
        // and other values keep the layout's own labels.
        switch (nShowType) {
            case 0:
                break;
            case 5:
                tvQX.setText("遗憾错过");
                tvQD.setText("立即升级");
                break;
            case 7:
                tvQX.setText("去下载");
                tvQD.setText("立即升级");
                break;
        }
        // The cast needs ll_top's parent in the layout to be a LinearLayout; its height becomes
        // the dialog height, and the width is two thirds of the screen.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
        int height = layoutParams.height;
        final MyDialog dialog = new MyDialog(this, view, R.style.mydialog, screenW * 2 / 3, height);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Back on the dialog closes it and ends the whole process through Quit; returning false
        // leaves the event unconsumed.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    Quit();
                }
                return false;
            }
        });

        // Type 5's left button only dismisses, while type 7's left button acts like the confirm
        // button; for other types the left button gets no listener.
        switch (nShowType) {
            case 0:
                break;
            case 5:
                tvQX.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
            case 7:
                tvQX.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent updateIntent = new Intent(ShowResourcesActivity.this, DownloadApkService.class);
                        updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
                        startService(updateIntent);// 开启服务
                        dialog.dismiss();
                        finish();
                    }
                });
                break;
        }
        // Confirm starts DownloadApkService with the app name as app_name, then closes both the
        // dialog and this activity.
        tvQD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent updateIntent = new Intent(ShowResourcesActivity.this, DownloadApkService.class);
                updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
                startService(updateIntent);// 开启服务
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * 完全退出程序
     */
    private void Quit() {
        // 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
        android.os.Process.killProcess(android.os.Process.myPid());
        finish();
    }
}
