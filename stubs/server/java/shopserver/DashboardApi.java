package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Part of the shop server replacement: the dashboard's settings, badge counts, popups and branding,
 * one notification, and the latest balance.
 * State: "setting" (the shop's settings, sent as get_setting's data with the shop's "convert_saldo"
 * and, when logged in, the customer's "poin" as jumlah_poin), "toko.paket" (the plan),
 * "jadwal_buka" (optional opening hours per weekday "senin".."minggu": {o:"HH:mm"|"all", c:"HH:mm"};
 * a weekday without an entry is closed), "branding" [{tipe_branding, data_json}], "popup"
 * [{id_popup, url_gambar_popup, data_popup}], and per id_user "notifikasi" (entries with "dibaca"),
 * "chat" (PesanApi), "keranjang" (cart items), "saldo" ({total}) and "pin" (the hashed PIN).
 */
class DashboardApi {
    private static final String[] HARI = {"senin", "selasa", "rabu", "kamis", "jumat", "sabtu", "minggu"};

    static void daftar(ShopServer s) {
        s.daftar("dashboard/get_setting.php", p -> {
            JSONObject akun = p.akunAtauNull();
            JSONObject data = new JSONObject(s.data.getJSONObject("setting").toString());
            data.put("status_premium", s.data.getJSONObject("toko").getString("paket"));
            data.put("convert_saldo", s.data.optJSONObject("convert_saldo"));
            LocalDateTime sekarang = LocalDateTime.now();
            String tanggal = sekarang.toLocalDate().toString();
            JSONObject jadwal = s.data.optJSONObject("jadwal_buka");
            if (jadwal != null) {
                // jam buka hari ini, dengan tanggal hari ini sebagai kunci; tidak ada jika hari ini tutup
                JSONObject hari_buka = new JSONObject();
                JSONObject jam = jadwal.optJSONObject(HARI[sekarang.getDayOfWeek().getValue() - 1]);
                if (jam != null) {
                    hari_buka.put(tanggal, jam);
                }
                data.put("hari_buka_new", hari_buka);
            }
            if (akun != null) {
                String id = akun.getString("id_user");
                data.put("total_saldo", String.valueOf(SaldoApi.saldo(s, akun).getLong("total")));
                data.put("pin_status", milik(s, "pin", id) != null);
                data.put("jumlah_poin", s.data.getJSONObject("poin").optInt(id));
            }
            return new JSONObject().put("data", data).put("tanggal_sekarang", tanggal)
                    .put("jam_skrng", sekarang.format(DateTimeFormatter.ofPattern("HH:mm")));
        });

        s.daftar("dashboard/get_notif.php", p -> {
            String id = p.akun().getString("id_user");
            Object keranjang = milik(s, "keranjang", id);
            return new JSONObject()
                    .put("cart", keranjang instanceof JSONArray ? ((JSONArray) keranjang).length() : 0)
                    .put("chat", PesanApi.chatBelumDibaca(s, id))
                    .put("notif", belumDibaca(s, "notifikasi", id));
        });

        s.daftar("dashboard/get_pop_branding.php", p -> {
            JSONArray popup = new JSONArray();
            JSONArray daftarPopup = s.data.optJSONArray("popup");
            for (int i = 0; daftarPopup != null && i < daftarPopup.length(); i++) {
                JSONObject satu = new JSONObject(daftarPopup.getJSONObject(i).toString());
                popup.put(satu.put("data_popup", satu.getJSONObject("data_popup").toString()));
            }
            JSONArray brand = new JSONArray();
            JSONArray daftarBrand = s.data.optJSONArray("branding");
            for (int i = 0; daftarBrand != null && i < daftarBrand.length(); i++) {
                JSONObject satu = daftarBrand.getJSONObject(i);
                brand.put(new JSONObject().put("tipe_branding", satu.getString("tipe_branding"))
                        .put("data_json", satu.getJSONObject("data_json").toString()));
            }
            return new JSONObject().put("popup", bagian(popup)).put("brand", bagian(brand));
        });

        // the notification of the customer with this id_notifikasi, now read
        s.daftar("akun/notifikasi/get_notif_id.php", p -> {
            Object notifikasi = milik(s, "notifikasi", p.akun().getString("id_user"));
            for (int i = 0; notifikasi instanceof JSONArray && i < ((JSONArray) notifikasi).length(); i++) {
                JSONObject n = ((JSONArray) notifikasi).getJSONObject(i);
                if (n.optString("id_notifikasi").equals(p.get("id_notifikasi"))) {
                    n.put("dibaca", true);
                    return Permintaan.ok().put("data", new JSONObject().put("tipe_tujuan", n.optString("tipe_tujuan"))
                            .put("tujuan", n.optString("tujuan")).put("judul_notif", n.optString("judul_notif"))
                            .put("isi_notif", n.optString("isi_notif")));
                }
            }
            return Permintaan.status("none");
        });

        s.daftar("akun/saldo/get_saldo_terbaru.php", p ->
                Permintaan.ok().put("saldo", String.valueOf(SaldoApi.saldo(s, p.akun()).getLong("total"))));
    }

    /** The customer's entry in the per-customer object {@code kunci} of the state, or null. */
    private static Object milik(ShopServer s, String kunci, String idUser) {
        JSONObject semua = s.data.optJSONObject(kunci);
        return semua == null ? null : semua.opt(idUser);
    }

    private static int belumDibaca(ShopServer s, String kunci, String idUser) throws JSONException {
        Object isi = milik(s, kunci, idUser);
        int jumlah = 0;
        for (int i = 0; isi instanceof JSONArray && i < ((JSONArray) isi).length(); i++) {
            if (!((JSONArray) isi).getJSONObject(i).optBoolean("dibaca")) {
                jumlah++;
            }
        }
        return jumlah;
    }

    private static JSONObject bagian(JSONArray data) throws JSONException {
        return new JSONObject().put("status", data.length() > 0 ? "ok" : "none").put("data", data);
    }
}
