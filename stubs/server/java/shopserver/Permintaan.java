package shopserver;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the shop server replacement: one request, its path (doubled slashes tolerated) and the
 * fields of its query and multipart or urlencoded form; file parts are kept as bytes.
 */
public class Permintaan {
    public final ShopServer server;
    public final String path;
    public final Map<String, String> field = new HashMap<>();
    public final Map<String, byte[]> berkas = new HashMap<>();
    public final Map<String, String> namaBerkas = new HashMap<>();

    Permintaan(ShopServer server, String target, String tipe, byte[] body) {
        this.server = server;
        this.path = target.replaceFirst("[?#].*", "").replaceAll("/+", "/").replaceFirst("^/", "");
        if (target.contains("?")) {
            urlencoded(target.substring(target.indexOf('?') + 1));
        }
        if (tipe != null && tipe.startsWith("multipart/")) {
            multipart(body, tipe.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (tipe != null && tipe.startsWith("application/x-www-form-urlencoded")) {
            urlencoded(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void urlencoded(String teks) {
        if (teks == null || teks.isEmpty()) {
            return;
        }
        for (String pasangan : teks.split("&")) {
            String[] kv = pasangan.split("=", 2);
            field.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private void multipart(byte[] body, String boundary) {
        // ISO-8859-1 maps each byte to one char, so indexes in the text are byte offsets
        String teks = new String(body, StandardCharsets.ISO_8859_1);
        String batas = "--" + boundary;
        int mulai = teks.indexOf(batas);
        while (mulai >= 0) {
            int kepala = mulai + batas.length();
            if (teks.startsWith("--", kepala)) {
                break;
            }
            int akhirKepala = teks.indexOf("\r\n\r\n", kepala);
            int berikut = teks.indexOf("\r\n" + batas, akhirKepala);
            if (akhirKepala < 0 || berikut < 0) {
                break;
            }
            String header = teks.substring(kepala, akhirKepala);
            String nama = atribut(header, "name");
            String namaFile = atribut(header, "filename");
            byte[] isi = teks.substring(akhirKepala + 4, berikut).getBytes(StandardCharsets.ISO_8859_1);
            if (nama != null) {
                if (namaFile != null) {
                    berkas.put(nama, isi);
                    namaBerkas.put(nama, namaFile);
                } else {
                    // the app appends id_user a second time after its own; the first one stays
                    field.putIfAbsent(nama, new String(isi, StandardCharsets.UTF_8));
                }
            }
            mulai = berikut + 2;
        }
    }

    private static String atribut(String header, String nama) {
        Matcher m = Pattern.compile("[; ]" + nama + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    public String get(String nama) {
        return field.getOrDefault(nama, "");
    }

    public int getInt(String nama, int bawaan) {
        try {
            return Integer.parseInt(get(nama).trim());
        } catch (NumberFormatException e) {
            return bawaan;
        }
    }

    /** The account of id_user + token; an account endpoint that calls this answers unauthorized otherwise. */
    public JSONObject akun() {
        JSONObject akun = server.akunById(get("id_user"));
        if (akun == null || get("token").isEmpty() || !akun.optString("token").equals(get("token"))) {
            throw new ShopServer.TidakSah();
        }
        return akun;
    }

    /** The account when id_user is sent (checked as in akun()), else null: endpoints that also serve guests. */
    public JSONObject akunAtauNull() {
        return field.containsKey("id_user") ? akun() : null;
    }

    public static JSONObject ok() {
        return status("ok");
    }

    public static JSONObject status(String status) {
        try {
            return new JSONObject().put("status", status);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
