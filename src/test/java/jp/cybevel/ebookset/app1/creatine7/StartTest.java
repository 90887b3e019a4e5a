package jp.cybevel.ebookset.app1.creatine7;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1, J2: the launcher reads the menu colour and footer menu, then opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void launcherThemesAndOpensTheMainScreen() {
        Host host = new Host();
        host.launch(EBookEnterpr.class, new Intent(Intent.ACTION_MAIN), -1);
        assertTrue(host.runUntil(() -> host.top() instanceof EBookMainTop, 20));
        assertEquals("blue", EBookEnterpr.themeColor);
        assertEquals("home", EBookEnterpr.footerList.get(0).get("key_name"));
    }
}
