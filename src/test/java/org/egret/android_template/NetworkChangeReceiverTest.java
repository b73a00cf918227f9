/*
 * Drives the connectivity broadcast through Session.network with an available wifi network, an
 * unavailable one and none, and checks the retry dialog that follows. Its OK relaunches
 * MainActivity with CLEAR_TOP set, while its cancel only closes it and starts nothing.
 */
package org.egret.android_template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {
    private Session session;

    @Before
    public void setUp() throws Exception {
        session = new Session();
        session.launch(null);
    }

    @After
    public void tearDown() {
        session.server.stop();
    }

    private static NetworkInfo wifi(boolean available) {
        // Connected wifi whose availability is the argument, so the receiver can be shown an
        // unavailable but connected network.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, available, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void noNetworkShowsTheRetryDialogWhoseOkRelaunches() {
        Session.network(wifi(true));
        // An available network raises no dialog.
        assertNull(Session.showingDialog());
        Session.network(null);
        assertNotNull(Session.find(Session.showingDialog().getWindow().getDecorView(), "提示", false));
        assertTrue(session.tap("确定"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The relaunch must carry CLEAR_TOP among its flags.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void unavailableNetworkShowsTheRetryDialogWhoseCancelOnlyCloses() {
        Session.network(wifi(false));
        assertTrue(session.tap("取消"));
        assertNull(Session.showingDialog());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
