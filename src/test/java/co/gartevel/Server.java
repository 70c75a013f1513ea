package co.gartevel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import shopserver.ShopServer;

/** Test helper: the shop server replacement on the port R.string.endpoint names, with fresh state. */
public class Server {
    /** Every host but 127.0.0.1 goes to a closed local port: no test reaches an outside host (store page, images). */
    private static final ProxySelector TANPA_LUAR = new ProxySelector() {
        @Override
        public List<Proxy> select(URI uri) {
            return List.of("127.0.0.1".equals(uri.getHost()) ? Proxy.NO_PROXY
                    : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException e) {
        }
    };

    public static ShopServer mulai() throws Exception {
        // Sets the JVM-wide default, which stays in place for every later test in the same
        // process.
        ProxySelector.setDefault(TANPA_LUAR);
        String endpoint = RuntimeEnvironment.getApplication().getString(R.string.endpoint);
        // The server listens on the port in the app's own endpoint resource, so the endpoint must
        // carry an explicit port; without one, getPort() returns -1.
        return ShopServer.mulai(Uri.parse(endpoint).getPort());
    }

    /** Stores the seeded customer's session, as a login would. */
    public static void login() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("id_user", "1").putString("token", "tkn-budi-01").commit();
    }

    /**
     * Opens a screen as on a device, where its first frame (layout, options menu) comes before the
     * server's replies; under Robolectric the clock stands still during setup, so they would come first.
     */
    public static <T extends Activity> T buka(ShopServer server, Class<T> layar, Intent intent) {
        server.tahan();
        try {
            return Robolectric.buildActivity(layar, intent).setup().get();
        } finally {
            // Runs in finally so a setup that throws never leaves the server held for the next
            // request.
            server.lepas();
        }
    }
}
