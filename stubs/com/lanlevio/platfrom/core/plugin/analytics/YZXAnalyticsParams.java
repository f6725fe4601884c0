package com.lanlevio.platfrom.core.plugin.analytics;

/**
 * Stand-in for the YZX platform's role data: type "1" selects a server, "2" enters the game,
 * "3" creates a role, "4" levels up.
 */
public class YZXAnalyticsParams {
    private final String type;
    private final String openid;
    private final String serverid;
    private final String servername;
    private final String roleid;
    private final String rolename;
    private final String rolelevel;
    private final String vip;
    private final String roleCreateTime;

    public YZXAnalyticsParams(String type, String openid, String serverid, String servername, String roleid,
                              String rolename, String rolelevel, String vip, String roleCreateTime) {
        this.type = type;
        this.openid = openid;
        this.serverid = serverid;
        this.servername = servername;
        this.roleid = roleid;
        this.rolename = rolename;
        this.rolelevel = rolelevel;
        this.vip = vip;
        this.roleCreateTime = roleCreateTime;
    }

    public String getType() {
        return type;
    }

    public String getOpenid() {
        return openid;
    }

    public String getServerid() {
        return serverid;
    }

    public String getServername() {
        return servername;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public String getRolelevel() {
        return rolelevel;
    }

    public String getVip() {
        return vip;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }
}
