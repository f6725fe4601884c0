/*
 * Bridges the platform SDK to the channel union SDK through one lazily created singleton. init
 * registers this object as the platform's init callback and installs an Activity proxy that
 * forwards lifecycle events to the channel SDK. initSuc then wires the sign-out, certification and
 * switch listeners and starts channel initialization. A login called before channel init succeeds
 * is held back by the static isInit and isLoginBeforeInit flags and replayed on success. Results
 * go back to the platform mostly as numeric codes through onResult, with onLoginResult carrying a
 * successful login, and the logout state is kept both in isLogout and in the YZXSuper shared
 * preferences.
 */
package com.lanlevio.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.veldanix.unionSdk.Union15yxSDK;
import com.veldanix.unionSdk.union.callback.UnionApiCallback;
import com.veldanix.unionSdk.union.param.InitParams;
import com.veldanix.unionSdk.union.param.PayParams;
import com.veldanix.unionSdk.union.param.UploadGameParams;
import com.veldanix.unionSdk.union.token.UnionToken;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.lanlevio.platfrom.core.ActivityProxyImlp;
import com.lanlevio.platfrom.core.YZXSDK;
import com.lanlevio.platfrom.core.itf.YZXSDKInitCallback;
import com.lanlevio.platfrom.core.plugin.analytics.YZXAnalyticsParams;
import com.lanlevio.platfrom.core.plugin.pay.YZXPayOrderCallback;
import com.lanlevio.platfrom.core.plugin.pay.YZXPayParams;
import com.lanlevio.platfrom.model.AuModul;
import com.lanlevio.platfrom.net.http.callback.JosnCallback;
import com.lanlevio.platfrom.verify.NTToken;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class SDKUtils implements YZXSDKInitCallback {
    /**
     * Created on the first getInstance call. The class-level lock plus a second null check keeps
     * concurrent first calls from building two instances.
     */
    public static SDKUtils instance;
    /**
     * Mirrors the IS_LOGOUT preference: it is loaded in initSuc and set true, along with the
     * stored flag, by the sign-out and switch listeners.
     */
    public static boolean isLogout = false;
    /**
     * True only after unionInit succeeds. A failed init sets it back to false, so login keeps
     * deferring.
     */
    public static boolean isInit = false;
    /**
     * Set by login when it runs before init completes. The unionInit success callback checks it to
     * start the deferred login.
     */
    public static boolean isLoginBeforeInit = false;
    public static SDKUtils getInstance() {
        if (instance == null) {
            synchronized (SDKUtils.class) {
                if (instance == null) {
                    instance = new SDKUtils();
                }
            }
        }
        return instance;
    }

    /**
     * The platform exit is triggered only from the channel's success callback. On failure nothing
     * happens and the game keeps running.
     */
    public void exit() {
        Union15yxSDK.getInstance().unionExit(new UnionApiCallback<Void>() {
            @Override
            public void onFailure(int i, String s) {
            }

            @Override
            public void onSuccess(Void unused) {
                YZXSDK.getInstance().toExit();
            }
        });
    }

    /**
     * Returns the Activity held by the platform SDK. The lifecycle forwarding and every preference
     * read or write here go through it, so it must be non-null once the init callbacks arrive.
     */
    public Activity getActivity() {
        return YZXSDK.getInstance().getActivity();
    }
    /**
     * Must run before platform initialization finishes so that initSuc is called back on this
     * instance. The proxy passes each Activity lifecycle event, the permission result, the
     * activity result and a new Intent to the matching channel SDK method.
     */
    public void init() {
        YZXSDK.setinitCallback(this);
        YZXSDK.getInstance().registerActivity(new ActivityProxyImlp() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                Union15yxSDK.getInstance().onActivityResult(requestCode ,resultCode,data);
            }

            // onConfigurationChanged and onCreate call the proxy's super method before forwarding,
            // while the other overrides forward directly.
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                Union15yxSDK.getInstance().onConfigurationChanged(newConfig);
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                Union15yxSDK.getInstance().onCreate(getActivity());
            }

            @Override
            public void onDestroy() {
                Union15yxSDK.getInstance().onDestroy(getActivity());
            }

            @Override
            public void onNewIntent(Intent intent) {
                Union15yxSDK.getInstance().onNewIntent(intent);
            }

            @Override
            public void onPause() {
                Union15yxSDK.getInstance().onPause(getActivity());
            }

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                Log.e("15SDK","权限回调啦");
                Union15yxSDK.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
            }

            @Override
            public void onRestart() {
                Union15yxSDK.getInstance().onRestart(getActivity());
            }

            @Override
            public void onResume() {
                Union15yxSDK.getInstance().onResume(getActivity());
            }

            @Override
            public void onStart() {
                Union15yxSDK.getInstance().onStart(getActivity());
            }

            @Override
            public void onStop() {
                Union15yxSDK.getInstance().onStop(getActivity());
            }
        });
    }

    @Override
    public void initSuc() {
        // Restores the logout state saved by an earlier session. A stored true makes the platform
        // see result 1 at once, before the channel init below has finished.
        SharedPreferences sp = getActivity().getSharedPreferences("YZXSuper", Context.MODE_PRIVATE);
        isLogout = sp.getBoolean("IS_LOGOUT",false);
        if(isLogout) {
            YZXSDK.getInstance().onResult(1);
        }
        // Sign-out failure reports 9, and sign-out success calls onLogout and then reports 8. Both
        // outcomes mark the user as logged out in memory and in preferences.
        VeldanixCallBackManager.setSignOutCallback(new UnionApiCallback<Void>() {
            @Override
            public void onFailure(int i, String s) {
                Log.i("15SDK ","logout onFailure");
                YZXSDK.getInstance().onResult(9);
                SDKUtils.isLogout=true;
                getActivity().getSharedPreferences("YZXSuper", Context.MODE_PRIVATE).edit().putBoolean("IS_LOGOUT",true).apply();
            }

            @Override
            public void onSuccess(Void unused) {
                Log.i("15SDK ","logout success");
                YZXSDK.getInstance().onLogout();
                YZXSDK.getInstance().onResult(8);
                SDKUtils.isLogout=true;
                getActivity().getSharedPreferences("YZXSuper", Context.MODE_PRIVATE).edit().putBoolean("IS_LOGOUT",true).apply();
            }
        });
        // Real-name certification results pass straight through, 27 on success and 28 on failure,
        // without touching the logout state.
        VeldanixCallBackManager.setCertificationCallback(new UnionApiCallback<Void>() {
            @Override
            public void onFailure(int i, String s) {
                YZXSDK.getInstance().onResult(28);
            }

            @Override
            public void onSuccess(Void unused) {
                YZXSDK.getInstance().onResult(27);
            }
        });

        // Any switch outcome marks the user logged out. Only success also calls onLogout and
        // reports 42, while failure reports 36.
        VeldanixCallBackManager.setSwitchCallback(new UnionApiCallback<Void>() {
            @Override
            public void onFailure(int i, String s) {
                Log.i("15SDK ","switch error");
                YZXSDK.getInstance().onResult(36);
                SDKUtils.isLogout=true;
                getActivity().getSharedPreferences("YZXSuper", Context.MODE_PRIVATE).edit().putBoolean("IS_LOGOUT",true).apply();
            }

            @Override
            public void onSuccess(Void unused) {
                Log.i("15SDK ","switch success");
                SDKUtils.isLogout = true;
                getActivity().getSharedPreferences("YZXSuper", Context.MODE_PRIVATE).edit().putBoolean("IS_LOGOUT",true).apply();
                YZXSDK.getInstance().onLogout();
                YZXSDK.getInstance().onResult(42);
            }
        });
        // The app id and key come from the YIWU_APP_ID and YIWU_APP_KEY metadata entries read
        // through the platform SDK.
        InitParams params = new InitParams.Builder()
                .setAppId(YZXSDK.getInstance().getMetaData("YIWU_APP_ID"))
                .setAppKey(YZXSDK.getInstance().getMetaData("YIWU_APP_KEY"))
                .build();
        Union15yxSDK.getInstance().unionInit(getActivity(), params, new UnionApiCallback<Void>() {
            @Override
            public void onFailure(int i, String s) {
                // After a failure, login stays deferred: isInit remains false, so later login
                // calls only set isLoginBeforeInit again.
                isInit = false;
                YZXSDK.getInstance().onResult(2);
            }
            @Override
            public void onSuccess(Void aVoid) {
                Log.e("15SDK","初始化成功");
                isInit = true;
                // Replays a login requested before init. It starts before result 1 is reported and
                // before IS_LOGOUT is cleared in preferences.
                if(isLoginBeforeInit){
                    SDKUtils.this.login();
                }
                YZXSDK.getInstance().onResult(1);
                getActivity().getSharedPreferences("YZXSuper", Context.MODE_PRIVATE).edit().putBoolean("IS_LOGOUT",false).apply();
            }
        });
    }

    /**
     * Logs in in two stages. The channel sign-in yields a token, and the platform exchanges it
     * through getChannelUserInfo for a user record whose uid becomes the NTToken user id passed to
     * onLoginResult. Once init has succeeded, every failure along the way reports result 5,
     * including a channel token that is not marked successful.
     */
    public void login() {
        Log.e("15SDK","开始登录1");

        // Before channel init succeeds, the request is only remembered, and the init success
        // callback calls login again.
        if(!isInit){
            isLoginBeforeInit = true;
            return;
        }
        Log.e("15SDK","开始登录2");
        Union15yxSDK.getInstance().unionSignin(new UnionApiCallback<UnionToken>() {
            @Override
            public void onFailure(int i, String s) {
                Log.i("15SDK","登录失败"+s);
                YZXSDK.getInstance().onResult(5);
            }

            @Override
            public void onSuccess(UnionToken unionToken) {
                if(unionToken.isSuc()){
                    Map<String, Object> maps = new HashMap<String, Object>();
                    // The channel token is sent to the platform under the key ctoken.
                    maps.put("ctoken", unionToken.getToken());
                    YZXSDK.getInstance().getChannelUserInfo(maps, new JosnCallback<AuModul>() {

                        @Override
                        public void onFailure(Exception e) {
                            YZXSDK.getInstance().onResult(5);
                        }

                        @Override
                        public void onSuccess(AuModul data) {
                            System.out.println("onLoginResult -onSuccess:" + data.toString());
                            // The payload is URL-encoded JSON holding code and data.uid; code 1
                            // means success and uid becomes the SDK user id. A missing or
                            // undecodable payload, data object or uid throws inside the try and is
                            // reported as result 5.
                            try {
                                String json = URLDecoder.decode(data.getData().getData());
                                JSONObject obj = new JSONObject(json);
                                int code = obj.optInt("code");
                                JSONObject userData = obj.optJSONObject("data");
                                if (code == 1) {
                                    NTToken token = new NTToken();
                                    System.out.println("onLoginResult -data:" + obj.toString());
                                    token.setSdkUserID(userData.getString("uid"));
                                    YZXSDK.getInstance().onLoginResult(token);
                                } else {
                                    YZXSDK.getInstance().onResult(5);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                YZXSDK.getInstance().onResult(5);

                            }
                        }
                    });
                }else {
                    Log.i("15SDK","get Token fail");
                    YZXSDK.getInstance().onResult(5);
                }
            }
        });
    }

    /**
     * Only asks the channel to sign out. The platform hears about it later through the sign-out
     * listener registered in initSuc.
     */
    public void logout() {
        Union15yxSDK.getInstance().unionSignOut();
    }

    /**
     * The platform first creates its order through onPayOrder. The channel payment request is
     * built only in the order callback, and its result is reported as 10 on success or 11 on
     * failure.
     */
    public void pay(YZXPayParams params) {
        Map<String,Object> info =new WeakHashMap<>();
        YZXSDK.getInstance().onPayOrder(params, info, new YZXPayOrderCallback() {
            // The platform order id serves as both extension and channel order id, and the buy
            // count is fixed at 1. The price is divided by 100 as a float, so 600 is sent as 6.0,
            // and the VIP level fills both payLevel and vip.
            @Override
            public void order(YZXPayParams order) {
                //支付
                PayParams request = new PayParams.Builder()
                        .setBuyNum(1)
                        .setExtension(order.onPayOrderID())
                        .setOrderID(order.onPayOrderID())
                        .setPayLevel(order.getVip())
                        .setPayNotifyUrl(order.getPayNotifyUrl())
                        .setPrice(order.getPrice() / 100f)
                        .setProductID(order.getProductId())
                        .setProductName(order.getProductName())
                        .setProductDesc(order.getProductDesc())
                        .setSubRatio(10)
                        .setRoleID(order.getRoleId())
                        .setRoleLevel(String.valueOf(order.getRoleLevel()))
                        .setRoleName(order.getRoleName())
                        .setServerID(order.getServerId())
                        .setServerName(order.getServerName())
                        .setVip(order.getVip())
                        .build();
                Union15yxSDK.getInstance().unionPay(request, new UnionApiCallback<String>() {
                    @Override
                    public void onFailure(int i, String s) {
                        YZXSDK.getInstance().onResult(11);
                    }
                    @Override
                    public void onSuccess(String s) {
                        YZXSDK.getInstance().onResult(10);
                    }
                });
            }
        });
    }

    /**
     * Each call reaches the platform's submitInfo before any filtering, so even type 1 is recorded
     * there. The checks run in sequence rather than as else-if; for example, type 3 ends with
     * dataType 2. A type outside 1 to 4 keeps the empty string and is still uploaded, and a null
     * type throws at the first equals call.
     */
    public void submit(YZXAnalyticsParams yzxAnalyticsParams){
        YZXSDK.getInstance().submitInfo(yzxAnalyticsParams);
        // map the analytics type to the channel's data type; type "1" is not uploaded
        String dataType = "";
        if (yzxAnalyticsParams.getType().equals("2")) {
            dataType = "1";
        }
        if (yzxAnalyticsParams.getType().equals("1")) {
            return;
        }
        if (yzxAnalyticsParams.getType().equals("3")) {
            dataType = "2";
        }
        if (yzxAnalyticsParams.getType().equals("4")) {
            dataType = "3";
        }
        // The open id fills both user id and user name, and the extension is left empty. Upload
        // success reports 37 and failure reports 38.
        UploadGameParams uploadGameParams = new UploadGameParams.Builder()
                .setDataType(dataType)
                .setServerID(yzxAnalyticsParams.getServerid())
                .setServerName(yzxAnalyticsParams.getServername())
                .setUserID(yzxAnalyticsParams.getOpenid())
                .setUserName(yzxAnalyticsParams.getOpenid())
                .setPayLevel(yzxAnalyticsParams.getVip())
                .setRoleID(yzxAnalyticsParams.getRoleid())
                .setRoleName(yzxAnalyticsParams.getRolename())
                .setRoleLevel(yzxAnalyticsParams.getRolelevel())
                .setRoleTime(yzxAnalyticsParams.getRoleCreateTime())
                .setExtension("")
                .build();

        Union15yxSDK.getInstance().unionUploadGame(uploadGameParams, new UnionApiCallback<Void>() {
            @Override
            public void onFailure(int i, String s) {
                YZXSDK.getInstance().onResult(38);
            }

            @Override
            public void onSuccess(Void unused) {
                YZXSDK.getInstance().onResult(37);
            }
        });
    }

    /**
     * Only starts the channel switch flow. The outcome arrives through the switch listener
     * registered in initSuc, which marks the user logged out.
     */
    public void switchAccount() {
        Union15yxSDK.getInstance().unionSwitchAccount();
    }
}
