package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement of the shop server, which can't be had here: a small HTTP/1.1 server on 127.0.0.1 that
 * reads the multipart forms the app posts to {@code R.string.endpoint + "<path>.php"} and computes
 * each reply from the request and its in-memory state, seeded from stubs/server/data.json.
 * It reads HTTP itself because the JDK's HttpServer refuses the doubled "/" that the app sends
 * to dashboard/get_domain.php. Each area registers its endpoints from its own class ({@code *Api.daftar}).
 * Alone: {@code mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=shopserver.ShopServer}
 */
public class ShopServer {
    public static final int PORT = 8765;

    /** An endpoint: gets the request, answers a JSONObject (sent as JSON) or a String (sent as is). */
    public interface Endpoint {
        Object jawab(Permintaan p) throws Exception;
    }

    /** Thrown by {@link Permintaan#akun()} when id_user and token don't match an account. */
    public static class TidakSah extends RuntimeException {
    }

    private static ShopServer jalan;

    private final ServerSocket soket;
    private final ExecutorService pekerja = Executors.newCachedThreadPool();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    final Map<String, byte[]> berkas = new HashMap<>();
    /** What waits for the customer's PIN (validate_pin.php with token_trans), by token: run once the PIN is right. */
    public final Map<String, Endpoint> menungguPin = new HashMap<>();
    /** Replies wait for it (see {@link #tahan()}). */
    private volatile CountDownLatch tahanan = new CountDownLatch(0);
    /** The state: the data file, changed by the writes. */
    public final JSONObject data;
    public final int port;

    private ShopServer(int port) throws IOException {
        this.port = port;
        this.data = bacaData();
        soket = new ServerSocket();
        soket.setReuseAddress(true);
        soket.bind(new InetSocketAddress("127.0.0.1", port));
        UploadApi.daftar(this);
        AuthApi.daftar(this);
        StrukApi.daftar(this);
        AkunApi.daftar(this);
        PembayaranApi.daftar(this);
        AplikasiApi.daftar(this);
        SaldoApi.daftar(this);
        HomeApi.daftar(this);
        DashboardApi.daftar(this);
        ProdukApi.daftar(this);
        VerifikasiApi.daftar(this);
        TransaksiApi.daftar(this);
        JelajahApi.daftar(this);
        PesanApi.daftar(this);
        Thread penerima = new Thread(this::terima, "shop-server");
        penerima.start();
    }

    /** Starts the server on the port with fresh state, stopping one this class started before. */
    public static synchronized ShopServer mulai(int port) throws IOException {
        if (jalan != null) {
            jalan.berhenti();
        }
        jalan = new ShopServer(port);
        return jalan;
    }

    public synchronized void berhenti() {
        lepas();
        try {
            soket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        pekerja.shutdown();
        if (jalan == this) {
            jalan = null;
        }
    }

    /**
     * For tests: replies wait until {@link #lepas()}. A real server answers after the screen's first
     * frame; this one answers at once, which under Robolectric's frozen clock comes before it.
     */
    public void tahan() {
        tahanan = new CountDownLatch(1);
    }

    public void lepas() {
        tahanan.countDown();
    }

    public void daftar(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public String alamat() {
        return "http://127.0.0.1:" + port + "/";
    }

    private static JSONObject bacaData() throws IOException {
        try (InputStream in = ShopServer.class.getResourceAsStream("/data.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /** The account with this id_user, or null. */
    public JSONObject akunById(String idUser) {
        JSONArray akun = data.optJSONArray("akun");
        for (int i = 0; akun != null && i < akun.length(); i++) {
            if (akun.optJSONObject(i).optString("id_user").equals(idUser)) {
                return akun.optJSONObject(i);
            }
        }
        return null;
    }

    private void terima() {
        while (!soket.isClosed()) {
            try {
                Socket klien = soket.accept();
                pekerja.execute(() -> layani(klien));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void layani(Socket klien) {
        try (Socket k = klien; InputStream in = new BufferedInputStream(k.getInputStream());
             OutputStream out = k.getOutputStream()) {
            String[] baris = bacaBaris(in).split(" ");
            Map<String, String> header = new HashMap<>();
            for (String h = bacaBaris(in); !h.isEmpty(); h = bacaBaris(in)) {
                int titik = h.indexOf(':');
                if (titik > 0) {
                    header.put(h.substring(0, titik).trim().toLowerCase(), h.substring(titik + 1).trim());
                }
            }
            // Only Content-Length sets how much body is read, so a request sent chunked, with no
            // Content-Length, gets an empty body here; an HTTP/1.1 server has to decode chunked
            // request bodies.
            byte[] body = in.readNBytes(Integer.parseInt(header.getOrDefault("content-length", "0")));
            tahanan.await();
            String tipe = "application/json; charset=utf-8";
            int kode = 200;
            Object balasan;
            try {
                Permintaan p = new Permintaan(this, baris[1], header.get("content-type"), body);
                synchronized (this) {
                    Endpoint endpoint = endpoints.get(p.path);
                    if (endpoint != null) {
                        balasan = endpoint.jawab(p);
                    } else if (berkas.containsKey(p.path)) {
                        balasan = berkas.get(p.path);
                        tipe = "image/jpeg";
                    } else {
                        kode = 404;
                        balasan = Permintaan.status("not_found");
                    }
                }
            } catch (TidakSah e) {
                balasan = Permintaan.status("unauthorized");
            } catch (Exception e) {
                e.printStackTrace();
                balasan = Permintaan.status("server_error");
            }
            byte[] isi;
            if (balasan instanceof byte[]) {
                isi = (byte[]) balasan;
            } else {
                if (balasan instanceof String) {
                    tipe = "text/html; charset=utf-8";
                }
                isi = balasan.toString().getBytes(StandardCharsets.UTF_8);
            }
            out.write(("HTTP/1.1 " + kode + (kode == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + tipe
                    + "\r\nContent-Length: " + isi.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.write(isi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String bacaBaris(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        ShopServer server = mulai(port);
        System.out.println("Shop server replacement on " + server.alamat());
    }
}
