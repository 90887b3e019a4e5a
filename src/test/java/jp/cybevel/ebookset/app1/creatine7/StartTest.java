/*
 * Starts the app from its launch intent in a Host and waits until the main screen is on top. It
 * then checks the theme colour and footer list that the launcher left in EBookEnterpr's static
 * fields, and how the main screen draws them. StubServer is started once for the class, before any
 * test runs.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.content.Intent;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher reads the menu colour and footer menu, then opens the themed main screen. */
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
        // runUntil returns whether the condition came true within the limit of 20. Asserting on it
        // makes a timeout fail here, not at the cast further down.
        assertTrue(host.runUntil(() -> host.top() instanceof EBookMainTop, 20));
        assertEquals("blue", EBookEnterpr.themeColor);
        assertEquals("home", EBookEnterpr.footerList.get(0).get("key_name"));
        // the main screen: the themed footer with its four slots, then the member login the
        // server asks for, in place of the menus
        assertTrue(host.runUntil(() -> host.top().findViewById(R.id.lay_member_login).isShown(), 20));
        EBookMainTop main = (EBookMainTop) host.top();
        // The bottom bar's background must have been made from the blue drawable, which ties the
        // footer's look to the themeColor asserted above.
        assertEquals(R.drawable.viewer_back_bar_top_blue,
                shadowOf(main.findViewById(R.id.lay_main_bottom).getBackground()).getCreatedFromResId());
        String[] slots = new String[4];
        int[] ids = {R.id.tv_bottom_menu1, R.id.tv_bottom_menu2, R.id.tv_bottom_menu3, R.id.tv_bottom_menu4};
        for (int i = 0; i < 4; i++) {
            slots[i] = ((TextView) main.findViewById(ids[i])).getText().toString();
        }
        assertArrayEquals(new String[] {"Home", "Books", "News", "My books"}, slots);
        // The four labels are filled, yet the bar itself is not shown while the member login is
        // up.
        assertFalse(main.findViewById(R.id.lay_main_bottom).isShown());
    }
}
