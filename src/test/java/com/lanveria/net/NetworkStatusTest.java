/*
 * Checks that NetworkStatus reads Wi-Fi and mobile state from Robolectric's ConnectivityManager
 * shadow and calls its listener with both states on creation and after a connectivity broadcast,
 * but only when a state has changed.
 */
package com.lanveria.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanveria.net.NetworkStatus.NetStatus;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(AppTestRunner.class)
public class NetworkStatusTest {
    /**
     * Builds a NetworkInfo whose state is CONNECTED or DISCONNECTED from one flag; availability is
     * set apart.
     */
    private static NetworkInfo info(int type, boolean available, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, available, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void readsWifiAndMobileAndReportsChanges() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Drops the shadow's default networks so only the two set below exist.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, true, true));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, true, false));
        // The static states start at NOT_AVAILABLE, so the constructor's first reading differs and
        // is reported.
        NetworkStatus.WifiStatus = NetStatus.NOT_AVAILABLE;
        NetworkStatus.MobileStatus = NetStatus.NOT_AVAILABLE;

        LinkedBlockingQueue<NetStatus[]> heard = new LinkedBlockingQueue<>();
        NetworkStatus status = new NetworkStatus(ctx, (wifi, mobile) -> heard.add(new NetStatus[] { wifi, mobile }));
        // Available and connected maps to ENABLED; available but not connected maps to DISABLED.
        assertArrayEquals(new NetStatus[] { NetStatus.ENABLED, NetStatus.DISABLED }, heard.poll(5, TimeUnit.SECONDS));
        assertTrue(NetworkStatus.isWifiEnabled());
        assertFalse(NetworkStatus.isMobileEnabled());

        status.onReceive(ctx, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(heard.poll(300, TimeUnit.MILLISECONDS));   // nothing changed

        // Wi-Fi now unavailable, so the next broadcast reports NOT_AVAILABLE while mobile stays
        // DISABLED.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, false, false));
        status.onReceive(ctx, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertArrayEquals(new NetStatus[] { NetStatus.NOT_AVAILABLE, NetStatus.DISABLED }, heard.poll(5, TimeUnit.SECONDS));
    }
}
