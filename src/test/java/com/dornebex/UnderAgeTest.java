/*
 * Exercises the under-age play limits end to end through a launched Session. Logins at the SDK
 * server use different online time limits and realname types, then the tests check the alarms set
 * for the timed dialog, the alive reports and the sleep time, and the certification and
 * phone-binding dialogs. Each test drives a game interface or taps and types in the showing
 * dialog, then reads back what the game was sent, the dialog's texts, the alarm schedules and the
 * server's user record. tearDown stops the server so the next Session can start its own.
 */
package com.dornebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.dornebex.util.ResourceUtil;

import org.egret.android_template.Session;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class UnderAgeTest {
    /**
     * First text of the timed dialog; the tests append the visible button texts to it with "|".
     */
    private static final String TIME_UP = "您今日的游戏时间已用完，请注意休息";
    private Session session;
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        session = new Session();
        server = session.server;
        // Set before launch, so the launch and every later login see this curfew setting.
        server.curfewEndHour = server.curfewStartHour;
        session.launch(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The showing dialog's texts, "|"-joined, or "" when none shows. */
    private static String dialog() {
        Dialog dialog = Session.showingDialog();
        if (dialog == null) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        // Ids are read in this fixed order, so the joined string lists the message, then the
        // buttons, then the tip; hidden or empty views are skipped, so "a|b" means exactly those
        // two showed.
        for (String id : new String[]{"shsdk_message", "shsdk_confirm", "shsdk_cancel", "shsdk_get_code", "shsdk_submit", "shsdk_close", "shsdk_tip"}) {
            TextView view = dialog.findViewById(ResourceUtil.getId(dialog.getContext(), id));
            if (view != null && view.isShown() && view.length() > 0) {
                // The separator goes only between entries: a message and two buttons give
                // "msg|btn1|btn2".
                texts.append(texts.length() > 0 ? "|" : "").append(view.getText());
            }
        }
        return texts.toString();
    }

    /**
     * A limit of 0 leaves no play time, so the login ends in the time-up dialog; realnameType
     * picks which certification flow that dialog offers ("0", "1" or "2" below).
     */
    private void limitedLogin(String realnameType) {
        server.onlineTimeLimit = 0;
        server.realnameType = realnameType;
        session.game("login", "");
    }

    @Test
    public void freeLoginCallsBackAndSetsTheAlarms() {
        session.game("login", "");
        assertTrue(Session.sentToGame().get(0).startsWith("loginCallback {\"code\":0"));
        ShadowAlarmManager.ScheduledAlarm dialogAlarm = session.alarms("underAgeDialog").get(0);
        // The dialog alarm is due about 5405 s after now; the 5 s tolerance covers the time the
        // login itself took.
        assertEquals(System.currentTimeMillis() + 5405_000L, dialogAlarm.getTriggerAtMs(), 5000);
        // The alive alarm repeats every 600 000 ms, matching the 600 added to todayAlive when it
        // fires.
        assertEquals(600_000L, session.alarms("underAgeAlive").get(0).getIntervalMs());
        assertTrue(session.alarms("underAgeSleepTime").get(0).getTriggerAtMs() > System.currentTimeMillis());
    }

    @Test
    public void limitedLoginShowsOnlyTheDialogInTheUnboundOrBoundView() {
        limitedLogin("2");
        assertEquals(TIME_UP + "|实名认证|退出游戏", dialog());
        // A limited login never calls back to the game; only the dialog is shown.
        assertEquals(List.of(), Session.sentToGame());
        // Certifying the user and logging in again gives the bound view, which drops the
        // certification button.
        server.users.get("10001").certified = true;
        session.game("login", "");
        assertEquals(TIME_UP + "|退出游戏", dialog());
        assertEquals(List.of(), Session.sentToGame());
    }

    @Test
    public void refreshWithTheServerDownChangesNothing() {
        session.game("login", "");
        // With the server stopped after login, the refresh request below cannot get an answer.
        server.stop();
        final List<Boolean> told = new ArrayList<>();
        UnderAgeController.getInstance(session.activity).requestShowUnderAgeView("10001", "k", "s", new LoginLimitCallback() {
            @Override
            public void isLoginLimit(boolean limit) {
                told.add(limit);
            }
        }, true);
        Session.settle();
        // A failed refresh calls back nothing, shows no dialog and leaves the single dialog alarm
        // as it was.
        assertEquals(List.of(), told);
        assertEquals("", dialog());
        assertEquals(1, session.alarms("underAgeDialog").size());
    }

    @Test
    public void alarmsReportPlayTimeAndShowTheTimedAndSleepDialogs() throws Exception {
        session.game("login", "");
        SdkServer.User user = server.users.get("10001");
        // Sending the alarm's PendingIntent runs what the alarm would run; settle then waits for
        // the report request to finish.
        session.alarms("underAgeAlive").get(0).operation.send();
        Session.settle();
        // One alive report adds 600 to today's time and keeps the user online.
        assertEquals(600, user.todayAlive);
        assertTrue(user.online);
        session.alarms("underAgeDialog").get(0).operation.send();
        Session.settle();
        assertEquals(TIME_UP + "|实名认证|退出游戏", dialog());
        // Showing the timed dialog marks the user offline at the server.
        assertFalse(user.online);
        session.alarms("underAgeSleepTime").get(0).operation.send();
        Session.settle();
        assertEquals("每日22时至次日22时不能为未成年人提供游戏服务|退出游戏", dialog());
    }

    @Test
    public void certifyingAnAdultFromTheTimedDialogCancelsEveryAlarm() throws Exception {
        server.realnameType = "2";
        session.game("login", "");
        // Realname type "2" makes the timed dialog offer the certification form used below.
        session.alarms("underAgeDialog").get(0).operation.send();
        Session.settle();
        assertTrue(session.tap("实名认证"));
        assertTrue(Session.type("姓名", "张三"));
        assertTrue(Session.type("身份证号", "110101199001011234"));
        assertTrue(session.tap("提交"));
        // Certifying an adult removes all three kinds of alarm, not only the dialog alarm.
        assertEquals(List.of(), session.alarms("underAgeDialog"));
        assertEquals(List.of(), session.alarms("underAgeAlive"));
        assertEquals(List.of(), session.alarms("underAgeSleepTime"));
    }

    @Test
    public void certificationIsCheckedAndRechecksTheLimits() {
        limitedLogin("2");
        assertTrue(session.tap("实名认证"));
        assertEquals("提交", dialog());
        assertTrue(Session.type("姓名", "张三"));
        // Fourteen digits are too short, so the submit keeps the form open and shows the error
        // tip.
        assertTrue(Session.type("身份证号", "11010119900101"));
        assertTrue(session.tap("提交"));
        assertEquals("提交|身份证号码不正确", dialog());
        assertTrue(Session.type("身份证号", "110101199001011234"));
        assertTrue(session.tap("提交"));
        assertTrue(server.users.get("10001").adult);
        assertEquals("", dialog());
        // Once certified, the held login completes and the game gets a loginCallback ending with
        // the uid.
        assertTrue(Session.sentToGame().get(0).endsWith("\"uid\":\"10001\"}}"));
    }

    @Test
    public void bindPhoneChecksTheCodeThenTypeOneCertifies() {
        limitedLogin("1");
        assertTrue(session.tap("实名认证"));
        assertTrue(Session.type("手机号", "13800000000"));
        assertTrue(session.tap("获取验证码"));
        assertEquals("获取验证码|验证码已发送", dialog());
        // A wrong code leaves the phone unbound and shows the error tip.
        assertTrue(Session.type("验证码", "x"));
        assertTrue(session.tap("绑定手机"));
        assertEquals("获取验证码|验证码错误", dialog());
        // The server keeps each code it sent, keyed by phone number.
        assertTrue(Session.type("验证码", server.sentCodes.get("13800000000")));
        assertTrue(session.tap("绑定手机"));
        assertEquals("13800000000", server.users.get("10001").phone);
        // Type "1" moves on from the bound phone to the ID form.
        assertEquals("提交", dialog());
    }

    @Test
    public void typeZeroOnlyBindsThePhone() {
        limitedLogin("0");
        assertTrue(session.tap("实名认证"));
        assertTrue(Session.type("手机号", "13800000000"));
        assertTrue(session.tap("获取验证码"));
        assertTrue(Session.type("验证码", server.sentCodes.get("13800000000")));
        assertTrue(session.tap("绑定手机"));
        assertEquals("13800000000", server.users.get("10001").phone);
        // Type "0" closes the dialog after binding and never certifies the user.
        assertEquals("", dialog());
        assertFalse(server.users.get("10001").certified);
    }
}
