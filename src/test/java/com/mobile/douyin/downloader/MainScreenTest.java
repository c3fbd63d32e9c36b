package com.mobile.douyin.downloader;

import static com.mobile.douyin.downloader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Toolbar;

import com.mobile.douyin.downloader.config.AppSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        MainActivity.initialized = false;
    }

    @Test
    public void startRegistersAndShowsTheBannerToNonVip() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(6, toolbar.getMenu().size());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ad_layout)).getChildCount());
        waitFor(() -> AppSetting.getInstall(activity));
        assertFalse(AppSetting.getUID(activity).isEmpty());
        assertFalse(AppSetting.getAccessKey(activity).isEmpty());
        assertFalse(AppSetting.getAccessToken(activity).isEmpty());
        assertTrue(stubs.server.ReplacementServer.accounts.containsKey(AppSetting.getUID(activity)));
    }
}
