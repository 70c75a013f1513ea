package shopserver;

import org.json.JSONObject;

/**
 * Part of the shop server replacement: the app's active version, and resending the email
 * verification link.
 */
class AplikasiApi {
    static void daftar(ShopServer s) {
        // the version the shop publishes and its release notes
        s.daftar("aplikasi/cek_update.php", p -> {
            JSONObject aplikasi = s.data.getJSONObject("aplikasi");
            return Permintaan.ok().put("versi_aktif", aplikasi.getInt("versi_aktif"))
                    .put("catatan_rilis", aplikasi.optString("catatan_rilis"));
        });
        // sent up to "batas" times per customer, counted in "terkirim"; after that "max"
        s.daftar("auth/send_verifikasi.php", p -> {
            String idUser = p.akun().getString("id_user");
            JSONObject verifikasi = s.data.getJSONObject("verifikasi_email");
            JSONObject terkirim = verifikasi.getJSONObject("terkirim");
            if (terkirim.optInt(idUser) >= verifikasi.getInt("batas")) {
                return Permintaan.status("max");
            }
            terkirim.put(idUser, terkirim.optInt(idUser) + 1);
            return Permintaan.ok();
        });
    }
}
