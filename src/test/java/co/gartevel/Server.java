package co.gartevel;

import android.net.Uri;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.gartevel.DASHBOARD.Dashboard_New;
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
        ProxySelector.setDefault(TANPA_LUAR);
        String endpoint = RuntimeEnvironment.getApplication().getString(R.string.endpoint);
        return ShopServer.mulai(Uri.parse(endpoint).getPort());
    }

    /** Stores the seeded customer's session, as a login would. */
    public static void login() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("id_user", "1").putString("token", "tkn-budi-01").commit();
    }

    /**
     * Opens Dashboard_New as on a device, where the first frame lays out the pager's pages before
     * the server's first reply arrives (under Robolectric the clock stands still during setup).
     */
    public static Dashboard_New dashboard(ShopServer server) {
        server.tahan();
        try {
            return Robolectric.buildActivity(Dashboard_New.class).setup().get();
        } finally {
            server.lepas();
        }
    }
}
