package com.lanlevio.platfrom.core.plugin.user;

import com.lanlevio.platfrom.core.YZXSDK;
import com.lanlevio.platfrom.core.plugin.analytics.YZXAnalyticsParams;

/**
 * Stand-in for the YZX platform's user plug-in base: the calls a game makes on a channel. The
 * host answers init() with its init callback.
 */
public abstract class YZXUserPlugin {

    public void init() {
        YZXSDK.getInstance().onPluginInit();
    }

    public abstract void changeLanguage(String type);

    public abstract boolean showAccountCenter();

    public abstract boolean isSupportMethod(String type);

    public abstract void login();

    public abstract void switchLogin();

    public abstract void logout();

    public abstract void exit();

    public abstract void realNameRegister();

    public abstract void queryAntiAddiction();

    public abstract void queryProducts();

    public abstract void submitExtraData(YZXAnalyticsParams params);

    public abstract void checkOrShowGMStore(String s);

    public abstract void loginCustom(String s);

    public abstract void postGiftCode(String s);
}
