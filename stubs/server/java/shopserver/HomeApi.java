package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.unbescape.html.HtmlEscape;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * Part of the shop server replacement: the home feed (widgets, products paged by sort, search
 * suggestions), the customer's PIN (kept hashed, tries counted), the rules page (also as a web
 * page), and the transaction page (versioned HTML templates, payment data, notification).
 */
public class HomeApi {
    static final int PRODUK_PER_HALAMAN = 8;
    static final int PIN_MAKS_COBA = 3;
    static final String[] KUNCI_PRODUK = {"id_barang", "nama_barang", "harga_barang", "kondisi_barang", "url_gambar_barang",
            "harga_barang_asli", "kota", "harga_grosir", "delivery_setting", "setting_barang", "kecamatan"};

    static void daftar(ShopServer s) {
        // the flash sales end a number of minutes after the shop opened (the server started)
        final long buka = System.currentTimeMillis();

        s.daftar("dashboard/tampilan_home.php", p -> {
            JSONObject hasil = new JSONObject();
            JSONArray widget = new JSONArray();
            JSONArray tampilan = s.data.getJSONObject("tampilan_home").getJSONArray("widget");
            for (int i = 0; i < tampilan.length(); i++) {
                widget.put(widget(s, tampilan.getJSONObject(i), buka));
            }
            hasil.put("widget", new JSONObject().put("status", widget.length() > 0 ? "ok" : "none").put("data", widget));
            hasil.put("list_produk", halamanProduk(s, p.getInt("sort", 0), produk -> true));
            JSONArray pasca = new JSONArray();
            JSONArray produk = s.data.getJSONArray("produk");
            for (int i = 0; i < produk.length(); i++) {
                if (produk.getJSONObject(i).optBoolean("pascabayar")) {
                    pasca.put(produk.getJSONObject(i).getString("id_barang"));
                }
            }
            hasil.put("list_pasca", pasca.length() > 0 ? pasca.toString() : "none");
            if (p.get("saldo").equals("true")) {
                JSONObject akun = p.akunAtauNull();
                if (akun != null) {
                    hasil.put("saldo_user", String.valueOf(SaldoApi.saldo(s, akun).getLong("total")));
                }
            }
            return hasil;
        });

        // suggestions: products whose name contains the typed text
        s.daftar("dashboard/cari_produk.php", p -> {
            String cari = p.get("auto_query").trim().toLowerCase(Locale.ROOT);
            JSONArray data = new JSONArray();
            JSONArray produk = s.data.getJSONArray("produk");
            for (int i = 0; i < produk.length() && !cari.isEmpty(); i++) {
                if (produk.getJSONObject(i).getString("nama_barang").toLowerCase(Locale.ROOT).contains(cari)) {
                    data.put(new JSONObject().put("id_barang", produk.getJSONObject(i).getString("id_barang"))
                            .put("nama_barang", produk.getJSONObject(i).getString("nama_barang")));
                }
            }
            if (data.length() == 0) {
                data.put(Permintaan.status("none"));
            }
            return Permintaan.ok().put("data", data);
        });

        // type "new": first PIN only; otherwise type is the current PIN, which must match (none stored: gagal)
        s.daftar("akun/pin/set_pin.php", p -> {
            String id = p.akun().getString("id_user");
            JSONObject pin = s.data.getJSONObject("pin");
            if (!p.get("pin").matches("\\d{6}") || !p.get("type").equals("new") && !pin.has(id)) {
                return Permintaan.status("gagal");
            }
            boolean boleh = p.get("type").equals("new") ? !pin.has(id) : hashPin(id, p.get("type")).equals(pin.optString(id));
            if (!boleh) {
                return Permintaan.status("pin_salah");
            }
            pin.put(id, hashPin(id, p.get("pin")));
            s.data.getJSONObject("pin_coba").remove(id);
            return Permintaan.ok();
        });

        // wrong PINs are counted; at the maximum the PIN is locked until it is reset by email
        s.daftar("akun/pin/validate_pin.php", p -> {
            String id = p.akun().getString("id_user");
            JSONObject pin = s.data.getJSONObject("pin");
            JSONObject coba = s.data.getJSONObject("pin_coba");
            if (!pin.has(id)) {
                return Permintaan.status("gagal");
            }
            if (coba.optInt(id) >= PIN_MAKS_COBA) {
                return Permintaan.status("max_try");
            }
            if (!hashPin(id, p.get("pin")).equals(pin.getString(id))) {
                coba.put(id, coba.optInt(id) + 1);
                if (coba.getInt(id) >= PIN_MAKS_COBA) {
                    return Permintaan.status("max_try");
                }
                return Permintaan.status("pin_salah").put("max", PIN_MAKS_COBA).put("try", coba.getInt(id));
            }
            coba.remove(id);
            if (p.get("delete_pin").equals("true")) {
                pin.remove(id);
            }
            // a payment or withdrawal waiting for this PIN is carried out now, once
            ShopServer.Endpoint aksi = s.menungguPin.remove(p.get("token_trans"));
            return aksi != null ? aksi.jawab(p) : Permintaan.ok();
        });

        // the reset link goes to the customer's email; the request is recorded (no email: gagal)
        s.daftar("akun/pin/reset_pin.php", p -> {
            JSONObject akun = p.akun();
            if (akun.optString("email").isEmpty()) {
                return Permintaan.status("gagal");
            }
            s.data.getJSONArray("pin_reset").put(new JSONObject().put("id_user", akun.getString("id_user"))
                    .put("email", akun.optString("email")));
            return Permintaan.ok();
        });

        s.daftar("aplikasi/peraturan.php", p -> {
            String html = s.data.optString("peraturan");
            return html.isEmpty() ? Permintaan.status("none") : Permintaan.ok().put("data", html);
        });
        // the same rules as a page of the shop's website, as a shortcode link fetches it
        s.daftar("page/peraturan.php", p -> "<html><body>" + s.data.optString("peraturan") + "</body></html>");

        s.daftar("riwayat_transaksi/kostum_transaksi_dibuat.php", p -> {
            JSONObject template = s.data.getJSONObject("template_transaksi");
            if (p.get("request").equals("versi")) {
                return Permintaan.ok().put("versi_html", template.getInt("versi"));
            }
            return Permintaan.ok().put("data_html_saldo", template.getString("data_html_saldo"))
                    .put("data_html_rek", template.getString("data_html_rek"));
        });

        // the shop is told about the new transaction: counted per payment
        s.daftar("riwayat_transaksi/send_notif_transaksi.php", p -> {
            JSONObject bayar = StrukApi.transaksi(s, p);
            if (bayar == null) {
                return Permintaan.status("none");
            }
            bayar.put("notif_terkirim", bayar.optInt("notif_terkirim") + 1);
            return Permintaan.ok();
        });
    }

    /** The hash the server keeps instead of the PIN. */
    public static String hashPin(String idUser, String pin) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(("pin:" + idUser + ":" + pin).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** One widget as the app reads it: data_setting as JSON text, products and categories filled in from the state. */
    private static JSONObject widget(ShopServer s, JSONObject w, long buka) throws Exception {
        JSONObject hasil = new JSONObject(w.toString());
        hasil.put("data_setting", w.optJSONObject("data_setting") != null ? w.getJSONObject("data_setting").toString() : "{}");
        switch (w.getString("tipe")) {
            case "kategori":
                hasil.put("data", s.data.getJSONArray("kategori"));
                break;
            case "flashsale":
                hasil.put("tgl_flash", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                        .format(new Date(buka + w.getLong("selesai_menit") * 60000)));
                // fall through: flash sale products like featured ones
            case "unggulan":
            case "digital":
                JSONArray data = new JSONArray();
                JSONArray id = w.getJSONArray("id_barang");
                for (int i = 0; i < id.length(); i++) {
                    JSONObject produk = produk(s, id.getString(i));
                    if (produk != null) {
                        data.put(produk);
                    }
                }
                hasil.put("data", data);
                break;
            case "html":
                hasil.put("data", HtmlEscape.escapeHtml5(w.getString("html")));
                break;
            default:
        }
        return hasil;
    }

    private static JSONObject produk(ShopServer s, String id) throws Exception {
        JSONArray produk = s.data.getJSONArray("produk");
        for (int i = 0; i < produk.length(); i++) {
            if (produk.getJSONObject(i).getString("id_barang").equals(id)) {
                JSONObject hasil = new JSONObject();
                for (String kunci : KUNCI_PRODUK) {
                    hasil.put(kunci, produk.getJSONObject(i).optString(kunci));
                }
                return hasil;
            }
        }
        return null;
    }

    /** One page of the products that pilih lets through, from the offset sort; "none" past the end. */
    static JSONObject halamanProduk(ShopServer s, int sort, Predicate<JSONObject> pilih) throws Exception {
        JSONArray produk = s.data.getJSONArray("produk");
        JSONArray data = new JSONArray();
        int lewat = 0;
        for (int i = 0; i < produk.length() && data.length() < PRODUK_PER_HALAMAN; i++) {
            if (pilih.test(produk.getJSONObject(i)) && lewat++ >= sort) {
                data.put(produk(s, produk.getJSONObject(i).getString("id_barang")));
            }
        }
        return data.length() > 0 ? Permintaan.ok().put("data", data) : Permintaan.status("none");
    }
}
