package com.lanlevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.veldanix.yx.model.config.AppConfig;

import java.util.Arrays;

import org.junit.Test;

public class InitTest extends HostTestBase {

    @Test
    public void initReachesTheServerWithTheMetaDataKeysAndReportsOne() throws Exception {
        launch();
        assertEquals(Arrays.asList("onResult 1"), events());
        assertTrue(SDKUtils.isInit);
        assertEquals("1001", AppConfig.getInstance().getGameId());
        assertEquals("example-app-key", AppConfig.getInstance().getAppKey());
        assertFalse(game.getSharedPreferences("YZXSuper", Context.MODE_PRIVATE).getBoolean("IS_LOGOUT", true));
    }
}
