package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the shop server replacement: logging in, and the shop's own domain.
 */
class AuthApi {
    static void daftar(ShopServer s) {
        // email or phone number, and password, checked against the accounts of the data file; an
        // account whose "status_akun" is "moderasi" gets no session, one with "verifikasi_email"
        // gets its session with that status
        s.daftar("auth/login.php", p -> {
            String login = p.get("email").trim();
            JSONArray akun = s.data.getJSONArray("akun");
            for (int i = 0; i < akun.length(); i++) {
                JSONObject a = akun.getJSONObject(i);
                boolean cocok = !login.isEmpty() && (login.equalsIgnoreCase(a.optString("email"))
                        || login.equals(a.optString("nomor_telepon")));
                if (cocok && a.optString("password").equals(p.get("password"))) {
                    if (a.optString("status_akun").equals("moderasi")) {
                        return Permintaan.status("moderasi");
                    }
                    return new JSONObject().put("status", a.optString("status_akun", "ok")).put("id_user", a.getString("id_user"))
                            .put("token", a.getString("token")).put("email", a.optString("email"));
                }
            }
            return Permintaan.status("gagal");
        });
        s.daftar("dashboard/get_domain.php", p ->
                new JSONObject().put("status", "ok").put("domain", s.data.getJSONObject("toko").getString("domain")));
    }
}
