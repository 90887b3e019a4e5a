/*
 * Tests the member join and login flows with their refusal toasts, the membership card reached
 * from the side menu, and the password gate that forwards to the launcher. Steps are written as
 * one semicolon-separated script and run by ServiceJobsTest.steps, which waits for each step's
 * view, and until fails the test when a condition does not hold in time.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.Activity;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import stubserver.StubServer;

import static jp.cybevel.ebookset.app1.creatine7.ServiceJobsTest.steps;
import static jp.cybevel.ebookset.app1.creatine7.ServiceJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Members (login, join, membership card) and the password gate. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {
    /**
     * Starts the server once before any test of the class runs.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void joinLogInAfterRefusalsAndShowTheMembershipCard() {
        // A nanoTime-based id is new on every run, so the first join succeeds.
        String id = "m" + System.nanoTime();
        RuntimeEnvironment.getApplication().getSharedPreferences("EBookSurveyActivity", 0).edit()
                .putInt("surveyUptime", 3).apply(); // the survey was answered on this device before
        Host host = new Host();
        host.launch(EBookEnterpr.class, new Intent(Intent.ACTION_MAIN), -1);
        // The form starts with ";" so it can be appended straight after an id step into one
        // script.
        String form = ";type:mb_edt_name=Taro Yamada;type:mb_edt_pw1=secret;type:mb_edt_pw2=secret;type:mb_edt_email=taro@example.com;tap:btn_member_join";
        steps(host, "tap:tv_join;type:mb_edt_id=" + id + form);
        assertEquals("会員登録が完了しました。", ShadowToast.getTextOfLatestToast().toString());
        assertTrue(host.find("btn_login").isShown());
        // The same form with the existing id member1 must be refused as already in use.
        steps(host, "tap:tv_join;type:mb_edt_id=member1" + form);
        assertEquals("既に利用中のIDです。", ShadowToast.getTextOfLatestToast().toString());
        // iv_mb_close closes the join form and returns to the login form used below.
        steps(host, "tap:iv_mb_close;type:et_id=" + id + ";type:et_pw=wrong;tap:btn_login");
        assertEquals("パスワードが一致しません。", ShadowToast.getTextOfLatestToast().toString());
        // The account "old" exists but has run out, so its login is refused with the expired-term
        // toast and the login button stays.
        steps(host, "type:et_id=old;type:et_pw=old;tap:btn_login");
        assertEquals("有効期間が終了いたしました。運営社にお問い合わせください。", ShadowToast.getTextOfLatestToast().toString());
        assertTrue(host.find("btn_login").isShown());
        steps(host, "type:et_id=" + id + ";type:et_pw=secret;tap:btn_login");
        until(host, () -> host.top() instanceof EBookMainTop && host.find("lay_main") != null, 20);
        // the card comes from members.example over HTTPS
        steps(host, "tap:lay_bottom_menu;tap:Membership card");
        // The card's number line holds the id that joined at the start of this test.
        until(host, () -> host.find("会員番号 : " + id) != null, 10);
        assertNotNull(host.find("名前 : Taro Yamada"));
    }

    @Test
    public void passwordGateOfThisAppForwardsToTheLauncher() {
        Host host = new Host();
        host.launch(EBookPasswordInputActivity.class, new Intent(Intent.ACTION_MAIN), -1);
        Activity gate = host.top();
        // The gate needs no input here and hands over to the launcher, which reaches the main
        // screen.
        until(host, () -> host.top() instanceof EBookMainTop, 30);
        // The gate finishes itself after forwarding, so back never returns to it.
        assertTrue(gate.isFinishing());
    }
}
