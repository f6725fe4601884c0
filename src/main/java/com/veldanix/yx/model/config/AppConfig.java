package com.veldanix.yx.model.config;

/**
 * The game's settings for the SDK: ids and key from unionInit, the channel, the server endpoint
 * (the example and the tests point it at the local stand-in server) and debug logging.
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    private String gameId = "";
    private String appKey = "";
    private String channel = "1";
    private String endpoint = "https://api.gamesdk.example";
    private boolean debug;

    public static AppConfig getInstance() {
        return instance;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChannel() {
        return channel;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
