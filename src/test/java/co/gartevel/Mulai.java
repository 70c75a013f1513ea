package co.gartevel;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the app in Robolectric (the host) against the shop server replacement, from its
 * LAUNCHER activity, or from a VIEW intent when a link is given (DeepActivity's links), prints the
 * screen and writes target/layar.png. See README.
 */
public class Mulai {
    public static void main(String[] args) {
        // as surefire's argLine: Robolectric instruments android-all itself (pom.xml)
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            // JUnitCore takes no test arguments, so the link reaches MulaiAplikasi as a system
            // property.
            System.setProperty("mulai.tautan", args[0]);
        }
        Result hasil = new JUnitCore().run(MulaiAplikasi.class);
        // Failures reach the console only through these traces.
        for (Failure gagal : hasil.getFailures()) {
            System.out.println(gagal.getTrace());
        }
        // Robolectric's main thread is not a daemon
        System.exit(hasil.wasSuccessful() ? 0 : 1);
    }
}
