/*
 * Demo host Activity: it gives YZXSDK the Activity, creates ChannelGameUser, calls YZXSDK.onCreate
 * before user.init(), and forwards every later lifecycle and result callback after super. Clicks
 * dispatch on the button's label text, and any label not matched earlier, here only the last one,
 * exits.
 */
package com.lanlevio.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanlevio.game.ChannelGameUser;
import com.lanlevio.game.SDKUtils;
import com.lanlevio.platfrom.core.YZXSDK;
import com.lanlevio.platfrom.core.plugin.analytics.YZXAnalyticsParams;
import com.lanlevio.platfrom.core.plugin.pay.YZXPayParams;

/**
 * Example: a plain game Activity that does the host's part (part of the YZX platform stand-in).
 * It gives the YZX stand-in its Activity, creates the channel plug-in, calls its init(), forwards
 * its lifecycle, and offers one button per plug-in call a game makes.
 */
public class GameActivity extends Activity implements View.OnClickListener {
    static final String[] ACTIONS = {"登录", "支付6元", "提交角色", "切换账号", "注销", "退出"};
    private ChannelGameUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String action : ACTIONS) {
            Button button = new Button(this);
            button.setText(action);
            button.setOnClickListener(this);
            layout.addView(button);
        }
        setContentView(layout);
        YZXSDK.getInstance().setActivity(this);
        user = new ChannelGameUser();
        YZXSDK.getInstance().onCreate(savedInstanceState);
        user.init();
    }

    @Override
    public void onClick(View v) {
        String action = ((Button) v).getText().toString();
        if (action.equals("登录")) {
            user.login();
        } else if (action.equals("支付6元")) {
            SDKUtils.getInstance().pay(new YZXPayParams("gem_60", "60钻石", "60颗钻石", 600, "role1",
                    "勇者", 10, "s1", "一区", "1", ""));
        } else if (action.equals("提交角色")) {
            user.submitExtraData(new YZXAnalyticsParams("3", "openid1", "s1", "一区", "role1", "勇者", "10",
                    "1", String.valueOf(System.currentTimeMillis() / 1000)));
        } else if (action.equals("切换账号")) {
            user.switchLogin();
        } else if (action.equals("注销")) {
            user.logout();
        } else {
            user.exit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        YZXSDK.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        YZXSDK.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        YZXSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        YZXSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        YZXSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YZXSDK.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YZXSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YZXSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        YZXSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        YZXSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
