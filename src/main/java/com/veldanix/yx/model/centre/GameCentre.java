/*
 * Holds the SDK's process-wide state: the game's Activity, the Activity in front, the one
 * UserInfo, the float ball and a main-thread Handler. setActivity must run before the others use
 * the Activity. onLogin, onPaySuccess and signOut answer the callbacks stored in
 * VeldanixCallBackManager. The float ball shows only while a profile is stored.
 */
package com.veldanix.yx.model.centre;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.veldanix.unionSdk.union.callback.UnionApiCallback;
import com.veldanix.unionSdk.union.token.UnionToken;
import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.config.AppConfig;
import com.veldanix.yx.model.http.ApiClient;
import com.veldanix.yx.model.listener.ApiCallback;
import com.veldanix.yx.model.ui.circlefloat.FloatBall;

/**
 * The SDK's session: the game's Activity, the user, the float ball, and the answers to the game's
 * sign-in, pay, sign-out and switch callbacks.
 */
public class GameCentre {
    /**
     * Eager singleton, so the UserInfo and handler live as long as the process.
     */
    private static final GameCentre instance = new GameCentre();

    /**
     * Bound to the main Looper, so everything posted here runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private Activity topActivity;
    /**
     * Created once and never replaced; sign-out clears its fields instead of making a new one.
     */
    private UserInfo userInfo = new UserInfo();
    private FloatBall floatBall;
    private final TopActivityTracker tracker = new TopActivityTracker();

    public static GameCentre getInstance() {
        return instance;
    }

    public boolean isDebug() {
        return AppConfig.getInstance().isDebug();
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Keeps the game's Activity; a new Activity gets its own float ball. The Activity in front is
     * followed from here on, for the dialogs that open over whatever screen is showing.
     */
    public void setActivity(Activity activity) {
        // Passing the same Activity again skips the reset and keeps the tracker registered once.
        // The Activity must not be null, because getApplication is called on it.
        if (this.activity != activity) {
            hideFloatBall();
            // Dropping the ball makes showFloatBall build a new one attached to the new Activity.
            floatBall = null;
            // Unregistering first keeps the tracker from being added twice, which would deliver
            // each event twice.
            activity.getApplication().unregisterActivityLifecycleCallbacks(tracker);
            activity.getApplication().registerActivityLifecycleCallbacks(tracker);
        }
        this.activity = activity;
        // Resets the front Activity to the game's until the tracker sees another resume.
        this.topActivity = activity;
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    /**
     * Follows the resumed Activity. When PayActivity resumes it becomes topActivity, and if it is
     * destroyed while still in front, topActivity falls back to the game's Activity.
     */
    private class TopActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity resumed) {
            topActivity = resumed;
        }

        @Override
        public void onActivityDestroyed(Activity destroyed) {
            if (topActivity == destroyed) {
                topActivity = activity;
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * The current order lives on the same UserInfo as the session.
     */
    public UserInfo getPayInfo() {
        // The same object as getUserInfo, so order fields and session fields share one UserInfo.
        return userInfo;
    }

    public boolean isLogin() {
        return userInfo.profile != null;
    }

    /**
     * Runs on the caller's thread; the profile is stored before the float ball is shown, because
     * showFloatBall checks isLogin.
     */
    public void onLogin(LoginBean profile) {
        userInfo.profile = profile;
        showFloatBall();
        UnionApiCallback<UnionToken> callback = VeldanixCallBackManager.getSignInCallback();
        if (callback != null) {
            callback.onSuccess(new UnionToken(true, profile.getToken()));
        }
    }

    public void onPaySuccess(String orderId) {
        UnionApiCallback<String> callback = VeldanixCallBackManager.getPayCallback();
        if (callback != null) {
            callback.onSuccess(orderId);
        }
    }

    /**
     * A null callback is ignored, so callers may pass whatever the registry holds.
     */
    public void notifyFailure(UnionApiCallback<?> callback, int code, String msg) {
        if (callback != null) {
            callback.onFailure(code, msg);
        }
    }

    /**
     * Posted, so it is safe to call from any thread; the toast uses the game's Activity, not the
     * one in front.
     */
    public void showToast(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same server logout as signOut, but answered through the switch callback.
     */
    public void switchAccount() {
        signOut(VeldanixCallBackManager.getSwitchCallback());
    }

    /**
     * Ends the session on the server; on success the profile is cleared and the float ball
     * hidden. Either way callback gets the outcome on the main thread.
     */
    public void signOut(final UnionApiCallback<Void> callback) {
        // On failure the profile and float ball are left as they were.
        ApiClient.getInstance().logout(activity, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        userInfo.profile = null;
                        // The bound flag is cleared with the profile so the next login starts
                        // unbound.
                        userInfo.bound = false;
                        hideFloatBall();
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int code, final String msg, String rawData) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyFailure(callback, code, msg);
                    }
                });
            }
        });
    }

    public void showFloatBall() {
        // Without an Activity or a logged-in profile nothing is shown.
        if (activity == null || !isLogin()) {
            return;
        }
        // Built once per Activity and reused on every later resume.
        if (floatBall == null) {
            floatBall = new FloatBall(activity);
        }
        floatBall.show();
    }

    public void hideFloatBall() {
        // Hides but keeps the ball, so showFloatBall can show the same instance again.
        if (floatBall != null) {
            floatBall.hide();
        }
    }
}
