/*
 * Checks the game interfaces that MainActivity answers through the SDK: login and logout, pay,
 * role reports, event tracking, video ads, the exit dialog and the shop. Each test sends a call
 * through Session.game, which waits for the SDK's requests, then checks what the game was sent and
 * what the server recorded. setUp sets the curfew's end hour to its start hour before launch, and
 * tearDown stops the server.
 */
package org.egret.android_template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dornebex.util.SDKSettings;
import com.videoadvertise.VideoAdvertise;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The game's calls that MainActivity answers through the SDK. */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {
    /**
     * What the game gets whenever login fails: code 0 with an empty token and uid.
     */
    private static final String NO_LOGIN = "loginCallback {\"code\":0,\"content\":{\"token\":\"\",\"uid\":\"\"}}";
    private Session session;

    @Before
    public void setUp() throws Exception {
        session = new Session();
        session.server.curfewEndHour = session.server.curfewStartHour;
        session.launch(null);
    }

    @After
    public void tearDown() {
        session.server.stop();
    }

    private static String lastSent() {
        List<String> sent = Session.sentToGame();
        // The latest message to the game, or "" when none was sent.
        return sent.isEmpty() ? "" : sent.get(sent.size() - 1);
    }

    @Test
    public void loginSendsTokenAndUid() {
        session.game("login", "");
        String token = session.server.users.get("10001").token;
        assertEquals("loginCallback {\"code\":0,\"content\":{\"token\":\"" + token + "\",\"uid\":\"10001\"}}", lastSent());
    }

    @Test
    public void refusedOrUnansweredLoginSendsEmptyTokenAndUid() {
        session.server.refuseSignIn = true;
        session.game("login", "");
        // A refused sign-in gives one empty callback; a stopped server gives a second, identical
        // one.
        assertEquals(List.of(NO_LOGIN), Session.sentToGame());
        session.server.stop();
        session.game("login", "");
        assertEquals(List.of(NO_LOGIN, NO_LOGIN), Session.sentToGame());
    }

    @Test
    public void logoutTellsTheGame() {
        session.game("login", "");
        session.game("logout", "");
        assertEquals("logoutCallback ", lastSent());
        // Logout also clears the uid the SDK keeps.
        assertEquals("", SDKSettings.uid);
    }

    @Test
    public void payGoesToBillingWhichAnswersUnpaid() {
        session.game("login", "");
        session.game("pay", "{\"role_id\":\"r1\",\"pay_money\":\"6\",\"product_name\":\"gems\"}");
        Map<String, String> order = session.server.orders.get(0);
        assertEquals("10001", order.get("uid"));
        assertEquals("r1", order.get("role_id"));
        assertEquals("6", order.get("pay_money"));
        assertEquals("gems", order.get("product_name"));
        // A field the game leaves out is sent as an empty string.
        assertEquals("", order.get("order_desc"));
        assertEquals("payCallback {\"ret\":\"error\"}", lastSent());
        assertTrue(ShadowToast.showedToast("支付失败"));

        session.server.paid = true;
        // An empty JSON object still places an order, while the message that is not JSON places
        // none, so two orders are recorded in all.
        session.game("pay", "{}");
        assertEquals("payCallback {\"ret\":\"SUCCESS\"}", lastSent());
        session.game("pay", "not json");
        assertEquals(2, session.server.orders.size());
    }

    @Test
    public void updateRoleInfoReportsTheRole() {
        session.game("login", "");
        session.game("updateRoleInfo", "{\"type\":103,\"roleId\":5,\"roleName\":\"Li\",\"level\":\"9\"}");
        Map<String, String> role = session.server.roles.get(0);
        assertEquals("10001", role.get("uid"));
        // Type 103 is reported as "3" and the numeric roleId as text; server_id and hasGold
        // default to "0" when not given.
        assertEquals("3", role.get("type"));
        assertEquals("5", role.get("roleid"));
        assertEquals("Li", role.get("rolename"));
        assertEquals("9", role.get("level"));
        assertEquals("0", role.get("server_id"));
        assertEquals("0", role.get("hasGold"));
    }

    @Test
    public void trackEventSendsEventsWithANameOfTwoOrMore() throws Exception {
        // The one-letter name "a" is dropped, so only levelUp reaches the server, with its other
        // fields in data.
        session.game("trackEvent", "{\"eventName\":\"a\"}");
        session.game("trackEvent", "{\"eventName\":\"levelUp\",\"level\":3}");
        assertEquals(1, session.server.events.size());
        assertEquals("levelUp", session.server.events.get(0).get("event"));
        assertEquals(3, new JSONObject(session.server.events.get(0).get("data")).getInt("level"));
    }

    @Test
    public void advertisePlaysVideosWithANameOfTwoOrMore() {
        // The one-letter video name sends no callback at all.
        session.game("advertise", "{\"video\":\"a\"}");
        assertEquals(List.of(), Session.sentToGame());
        session.game("advertise", "{\"video\":\"reward1\"}");
        assertEquals("advertiseCallback {\"ret\":\"SUCCESS\"}", lastSent());
        // A set failMessage becomes the callback's ret in place of SUCCESS.
        VideoAdvertise.failMessage = "no fill";
        session.game("advertise", "{\"video\":\"reward1\"}");
        assertEquals("advertiseCallback {\"ret\":\"no fill\"}", lastSent());
    }

    @Test
    public void exitGameAndBackShowTheExitDialog() {
        session.game("exitGame", "");
        assertNotNull(Session.find(Session.showingDialog().getWindow().getDecorView(), "退出", false));
        assertTrue(session.tap("取消"));
        // Cancel closes the exit dialog; back then shows it again without finishing the activity.
        assertEquals(null, Session.showingDialog());
        session.activity.onBackPressed();
        assertTrue(Session.showingDialog().isShowing());
        assertFalse(session.activity.isFinishing());
    }

    @Test
    public void openShopOpensTheShopForTheRole() {
        session.game("login", "");
        session.game("openShop", "{\"type\":101,\"roleId\":7,\"serverId\":2}");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The shop URL is built on serverUrl from the logged-in uid and the role and server ids.
        assertEquals(SDKSettings.serverUrl + "shop?uid=10001&role_id=7&server_id=2", intent.getDataString());
    }
}
