/*
 * Adapts the platform's user-plugin interface to the channel SDK by forwarding login, account
 * switch, logout, exit and data submission to the shared SDKUtils singleton. The other plugin
 * operations have empty bodies, and the account center reports false.
 */
package com.lanlevio.game;

import com.lanlevio.platfrom.core.plugin.analytics.YZXAnalyticsParams;
import com.lanlevio.platfrom.core.plugin.user.YZXUserPlugin;

public class ChannelGameUser extends YZXUserPlugin {
    /**
     * Constructing the plugin calls SDKUtils.init. That registers the init callback and the
     * Activity lifecycle proxy before init() is ever called.
     */
    public ChannelGameUser() {
        SDKUtils.getInstance().init();
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void changeLanguage(String type) {

    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public boolean isSupportMethod(String type) {
        // Support depends on the method name alone and is decided by SupportMethod.
        return SupportMethod.isSupportMethod(type);
    }

    @Override
    public void login() {
        SDKUtils.getInstance().login();
    }

    @Override
    public void switchLogin() {
        SDKUtils.getInstance().switchAccount();
    }

    @Override
    public void logout() {
        SDKUtils.getInstance().logout();
    }

    @Override
    public void exit() {
        SDKUtils.getInstance().exit();
    }

    @Override
    public void realNameRegister() {

    }

    @Override
    public void queryAntiAddiction() {

    }

    @Override
    public void queryProducts() {

    }

    @Override
    public void submitExtraData(YZXAnalyticsParams yzxAnalyticsParams) {
        SDKUtils.getInstance().submit(yzxAnalyticsParams);
    }

    @Override
    public void checkOrShowGMStore(String s) {

    }

    @Override
    public void loginCustom(String s) {

    }

    @Override
    public void postGiftCode(String s) {

    }
}
