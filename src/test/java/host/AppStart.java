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
        String start = System.getProperty("start", "");
        Intent intent;
        if (start.contains(":")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(start));
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        String name = start.isEmpty() || start.contains(":") ? "EBookEnterpr" : start;
        host.launch(Class.forName(name.contains(".") ? name : Host.PKG + "." + name), intent, -1);
        host.run(Double.parseDouble(System.getProperty("wait", "8")));
        host.show("start");
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                host.step(step.trim());
                host.run(Double.parseDouble(System.getProperty("wait", "4")));
                host.show(step.trim());
            }
        }
    }

    final Host host = new Host();
}
