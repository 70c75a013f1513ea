/*
 * Runs HttpRequesterNew against a JDK HttpServer on a free local port. The server records the raw
 * request body and answers with a status and body that each test sets. The listener checks service
 * code 7, stores the response in hasil or sets timeout. Tests cover the multipart form layout and
 * file uploads. They also cover which responses reach the listener: unauthorized, notify, URL
 * rewriting, raw GET bodies, server errors and refused connections.
 */
package co.gartevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterNewTest {
    private HttpServer server;
    /**
     * Shared with the server's handler thread, hence volatile.
     */
    private volatile String diterima;
    private volatile String balasan = "{\"status\":\"ok\"}";
    private volatile int kode = 200;
    private Activity activity;
    private String hasil;
    private boolean timeout;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // ISO-8859-1 maps each byte to one char, so multipart text and uploaded file bytes can
            // be searched as a string.
            diterima = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            byte[] b = balasan.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(kode, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The url entry names the endpoint and is not sent as a form field; 7 is the service code the
     * listener asserts on.
     */
    private void kirim(Map<String, String> map, boolean isGet) {
        map.put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/x.php");
        new HttpRequesterNew(activity, map, 7, new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String response, int serviceCode) {
                assertEquals(7, serviceCode);
                hasil = response;
            }

            @Override
            public void onTimeOut() {
                timeout = true;
            }
        }, isGet);
    }

    /**
     * Login state is the id_user and token strings in the "settings" preferences.
     */
    private void login() {
        activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("id_user", "12").putString("token", "tok").commit();
    }

    @Test
    public void formSendsCallerFieldsThenAppFields() {
        login();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("sort", "8");
        kirim(map, false);
        assertTrue(Tunggu.sampai(() -> hasil != null));
        // Field order in the body: the caller's own fields first, then r, id_user, token, pkg and
        // api, each found by its Content-Disposition name.
        int sort = diterima.indexOf("name=\"sort\"");
        int r = diterima.indexOf("name=\"r\"");
        int idUser = diterima.indexOf("name=\"id_user\"");
        int token = diterima.indexOf("name=\"token\"");
        int pkg = diterima.indexOf("name=\"pkg\"");
        int api = diterima.indexOf("name=\"api\"");
        assertTrue(sort >= 0 && sort < r && r < idUser && idUser < token && token < pkg && pkg < api);
        assertTrue(diterima.contains("gartevel\r\n"));
        // Values sit on their own lines between CRLFs, as in multipart form parts.
        assertTrue(diterima.contains("\r\n12\r\n") && diterima.contains("\r\ntok\r\n") && diterima.contains("\r\n66\r\n"));
        assertFalse(diterima.contains("name=\"url\""));
    }

    @Test
    public void loggedOutSendsNoUserAndFilenameKeysUploadFiles() throws Exception {
        File gambar = new File(activity.getCacheDir(), "bukti.jpg");
        try (FileOutputStream out = new FileOutputStream(gambar)) {
            out.write("JPEGDATA".getBytes(StandardCharsets.ISO_8859_1));
        }
        Map<String, String> map = new LinkedHashMap<>();
        // A key starting with filename_ makes its value a path; that file is uploaded as a part
        // named after the key, with the file's own name and an image content type.
        map.put("filename_bukti", gambar.getAbsolutePath());
        kirim(map, false);
        assertTrue(Tunggu.sampai(() -> hasil != null));
        assertFalse(diterima.contains("name=\"id_user\""));
        assertTrue(diterima.contains("name=\"filename_bukti\"; filename=\"bukti.jpg\""));
        assertTrue(diterima.contains("Content-Type: image/*"));
        assertTrue(diterima.contains("JPEGDATA"));
    }

    @Test
    public void nullValueSendsNothing() {
        Map<String, String> map = new LinkedHashMap<>();
        // A null value stops the request before anything is sent; selama waits 500 ms to show that
        // neither the server nor the listener hears of it.
        map.put("nama", null);
        kirim(map, false);
        Tunggu.selama(500, () -> diterima != null);
        assertNull(diterima);
        assertNull(hasil);
    }

    @Test
    public void unauthorizedLogsOutWithoutCallback() {
        login();
        // An unauthorized status resets id_user and token to "none" instead of reaching the
        // listener.
        balasan = "{\"status\":\"unauthorized\"}";
        kirim(new LinkedHashMap<>(), false);
        assertTrue(Tunggu.sampai(() -> GueUtils.id_user(activity).equals("none")));
        assertNull(hasil);
        assertEquals("none", GueUtils.token(activity));
    }

    @Test
    public void notifyReachesListenerOnlyWithLanjutCallback() {
        // A notify status is withheld from the listener unless lanjut_callback is true.
        balasan = "{\"status\":\"notify\",\"status_notify\":\"info\",\"pesan_notify\":\"halo\"}";
        kirim(new LinkedHashMap<>(), false);
        Tunggu.selama(800, () -> hasil != null);
        assertNull(hasil);

        balasan = "{\"status\":\"notify\",\"status_notify\":\"info\",\"pesan_notify\":\"halo\",\"lanjut_callback\":true}";
        kirim(new LinkedHashMap<>(), false);
        assertTrue(Tunggu.sampai(() -> hasil != null));
    }

    @Test
    public void urlReplaceRewritesTheBody() {
        balasan = "{\"status\":\"ok\",\"gambar\":\"http://lama/a.png\",\"url_replace1\":\"http://lama\",\"url_replace2\":\"https://baru\"}";
        kirim(new LinkedHashMap<>(), false);
        assertTrue(Tunggu.sampai(() -> hasil != null));
        assertTrue(hasil.contains("\"gambar\":\"https://baru/a.png\""));
        assertFalse(hasil.contains("http://lama"));
    }

    @Test
    public void isGetDeliversRawBodyAndNonJsonIsDroppedOtherwise() {
        balasan = "<html>bukan json</html>";
        kirim(new LinkedHashMap<>(), true);
        assertTrue(Tunggu.sampai(() -> hasil != null));
        assertEquals("<html>bukan json</html>", hasil);

        // Cleared so that the second check cannot pass on the GET result.
        hasil = null;
        // Outside GET mode a body that is not JSON is dropped.
        kirim(new LinkedHashMap<>(), false);
        Tunggu.selama(800, () -> hasil != null);
        assertNull(hasil);
    }

    @Test
    public void serverErrorCodeAndFailedConnection() {
        // A 500 reply yields no response and no timeout; only the refused connection after stop
        // reaches onTimeOut.
        kode = 500;
        kirim(new LinkedHashMap<>(), false);
        Tunggu.selama(800, () -> hasil != null);
        assertNull(hasil);
        assertFalse(timeout);

        server.stop(0);
        kirim(new LinkedHashMap<>(), false);
        assertTrue(Tunggu.sampai(() -> timeout));
        assertNull(hasil);
    }
}
