/*
 * Runs the app once, driven by system properties. It places the device (its GPS position and what
 * its camera sees), builds the start intent, launches the first activity through Host, lets the
 * app run, and prints the screen. Each step in -Dsteps is waited for, done if its view shows, and
 * followed by another run and a printed screen; the one Host keeps its activity stack across all
 * of them.
 */
package host;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): mvn -q test -Dtest=AppStart -Dstart=... -Dsteps=... . It starts the
 * stand-in server, launches the launcher (or the link or activity given in -Dstart) and does the
 * -Dsteps (see Host), printing each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        stubserver.StubServer.start();
        String[] gps = System.getProperty("gps", "35.6840,139.7650").split(",");  // the device is near Tokyo Station
        Host.gps(Double.parseDouble(gps[0]), Double.parseDouble(gps[1]));
        // Set before launch, so a preview started by the first screen already gets frames; no -Dqr
        // property means nothing is read.
        host.cameraSees(System.getProperty("qr"));  // what the back camera sees, if anything: a QR code of this text
        String start = System.getProperty("start", "");
        Intent intent;
        // A start containing ':' is a link, viewed with ACTION_VIEW and sent to EBookEnterpr;
        // anything else is a launcher start.
        if (start.contains(":")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(start));
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        String name = start.isEmpty() || start.contains(":") ? "EBookEnterpr" : start;
        // A name without a dot is a class of the app package, so X becomes Host.PKG + ".X"; -1
        // means the activity is not started for a result.
        host.launch(Class.forName(name.contains(".") ? name : Host.PKG + "." + name), intent, -1);
        // 8 s by default for the first screen and 4 s after each step; -Dwait sets both.
        host.run(Double.parseDouble(System.getProperty("wait", "8")));
        host.show("start");
        // Steps are split on ';' with blank entries skipped, for example tap:ok;back.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                if (host.awaitView(step.trim())) {
                    host.step(step.trim());
                } else {
                    System.out.println("!! not on the screen: " + step.trim()); // no finger can touch it
                }
                host.run(Double.parseDouble(System.getProperty("wait", "4")));
                host.show(step.trim());
            }
        }
    }

    /**
     * One Host per test object, which holds the activity stack across all steps.
     */
    final Host host = new Host();
}
