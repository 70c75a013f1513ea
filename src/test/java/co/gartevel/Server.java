package co.gartevel;

import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/** Test helper: the shop server replacement on the port R.string.endpoint names, with fresh state. */
public class Server {
    public static ShopServer mulai() throws Exception {
        String endpoint = RuntimeEnvironment.getApplication().getString(R.string.endpoint);
        return ShopServer.mulai(Uri.parse(endpoint).getPort());
    }

    /** Stores the seeded customer's session, as a login would. */
    public static void login() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("id_user", "1").putString("token", "tkn-budi-01").commit();
    }
}
