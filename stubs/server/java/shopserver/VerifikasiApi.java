package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Part of the shop server replacement: verifying the customer's phone number (a WhatsApp code, or
 * the app's own SMS sign-in, then the number is saved), referral codes at that step, and the
 * customer's points history. State: "verifikasi_nomor" (the shop's channels, the WhatsApp sender,
 * codes sent per customer and "nomor_valid", the verified number per customer), "referral" (codes
 * and their use per device) and "riwayat_poin" (per customer, oldest first; points are in "poin").
 */
class VerifikasiApi {
    private static final int HALAMAN_POIN = 15;

    static void daftar(ShopServer s) {
        s.daftar("akun/verifikasi_nomor/get_data_verifikasi.php", p -> {
            JSONObject a = p.akun();
            JSONObject v = s.data.getJSONObject("verifikasi_nomor");
            String nomor = a.optString("nomor_telepon");
            boolean valid = !nomor.isEmpty() && nomor.equals(v.getJSONObject("nomor_valid").optString(a.getString("id_user")));
            return Permintaan.ok().put("nomor_telepon", nomor.isEmpty() ? "null" : nomor).put("no_valid", valid ? "2" : "1")
                    .put("firebase", v.getBoolean("firebase")).put("verif_hp", v.getBoolean("verif_hp"))
                    .put("verif_wa", v.getBoolean("verif_wa"))
                    .put("status_premium", s.data.getJSONObject("toko").getString("paket"));
        });

        // kode 4 angka lewat WhatsApp toko, paling banyak "batas_otp" kiriman per pelanggan
        s.daftar("akun/verifikasi_nomor/send_otp.php", p -> {
            String id = p.akun().getString("id_user");
            JSONObject v = s.data.getJSONObject("verifikasi_nomor");
            String nomor = p.get("nomor_wa");
            if (!nomor.matches("628[0-9]{7,11}")) {
                return Permintaan.status("gagal");
            }
            JSONObject kirim = v.getJSONObject("kirim_otp");
            if (kirim.optInt(id) >= v.getInt("batas_otp")) {
                return Permintaan.status("limit");
            }
            // perangkat WhatsApp toko terputus: pesan tidak terkirim
            if (!v.getString("whatsapp").equals("terhubung")) {
                return Permintaan.ok().put("hasil", Permintaan.status("gagal"));
            }
            String kode = String.format(Locale.ROOT, "%04d", new SecureRandom().nextInt(10000));
            v.getJSONObject("otp").put(id, new JSONObject().put("nomor", nomor).put("kode", kode));
            kirim.put(id, kirim.optInt(id) + 1);
            return Permintaan.ok().put("hasil", Permintaan.ok());
        });

        s.daftar("akun/verifikasi_nomor/verify_otp_whatsapp.php", p -> {
            JSONObject a = p.akun();
            JSONObject otp = s.data.getJSONObject("verifikasi_nomor").getJSONObject("otp");
            JSONObject terkirim = otp.optJSONObject(a.getString("id_user"));
            if (terkirim == null || !terkirim.getString("kode").equals(p.get("kode_verifikasi"))) {
                return Permintaan.status("invalid_otp");
            }
            JSONObject balas = referral(s, p, a);
            if (!balas.optString("status_referral").equals("invalid_ref")) {
                otp.remove(a.getString("id_user"));
                simpanNomor(s, a, terkirim.getString("nomor"), true);
            }
            return balas;
        });

        // nomor yang diisi (mode Simpan), terverifikasi bila "verify" adalah client id Firebase toko
        s.daftar("akun/verifikasi_nomor/simpan_nomor_firebase.php", p -> {
            JSONObject a = p.akun();
            if (!p.get("nomor_hp").matches("62[0-9]{8,13}")) {
                return Permintaan.status("gagal");
            }
            JSONObject balas = referral(s, p, a);
            if (!balas.optString("status_referral").equals("invalid_ref")) {
                boolean valid = p.get("verify").equals(s.data.getJSONObject("verifikasi_nomor").getString("web_client_id"));
                simpanNomor(s, a, p.get("nomor_hp"), valid);
            }
            return balas;
        });

        // terbaru dulu, 15 per halaman mulai dari offset "sort"; halaman kosong menutup daftar
        s.daftar("akun/voucher/get_history_poin.php", p -> {
            JSONObject a = p.akun();
            JSONArray riwayat = riwayat(s, a);
            JSONArray data = new JSONArray();
            for (int i = riwayat.length() - 1 - p.getInt("sort", 0); i >= 0 && data.length() < HALAMAN_POIN; i--) {
                data.put(new JSONObject(riwayat.getJSONObject(i).toString()).put("id_user", a.getString("id_user")));
            }
            JSONObject balas = data.length() == 0 ? Permintaan.status("kosong") : Permintaan.ok().put("data", data);
            return balas.put("jumlah_poin", s.data.getJSONObject("poin").optInt(a.getString("id_user")));
        });
    }

    /** Notes a change of the customer's points; total is the points after it. */
    static void catatPoin(ShopServer s, JSONObject akun, String tipeJumlah, String tipeAksi, int jumlah,
                          String informasi, int total) throws JSONException {
        riwayat(s, akun).put(new JSONObject().put("tipe_jumlah", tipeJumlah).put("tipe_aksi", tipeAksi)
                .put("jumlah_poin", jumlah)
                .put("tanggal_poin", new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("id")).format(new Date()))
                .put("informasi_tambahan", informasi).put("total_poin_terakhir", total));
    }

    private static JSONArray riwayat(ShopServer s, JSONObject akun) throws JSONException {
        JSONObject perUser = s.data.getJSONObject("riwayat_poin");
        if (!perUser.has(akun.getString("id_user"))) {
            perUser.put(akun.getString("id_user"), new JSONArray());
        }
        return perUser.getJSONArray(akun.getString("id_user"));
    }

    /**
     * A referral code sent with the number: unknown -> "invalid_ref" (nothing is saved); already
     * used on this device -> "duplikat"; else its use on this device is noted -> "ok".
     */
    private static JSONObject referral(ShopServer s, Permintaan p, JSONObject akun) throws JSONException {
        JSONObject balas = Permintaan.ok();
        String kode = p.get("kode_referral").trim();
        if (kode.isEmpty()) {
            return balas;
        }
        JSONObject referral = s.data.getJSONObject("referral");
        if (!referral.getJSONObject("kode").has(kode)) {
            return balas.put("status_referral", "invalid_ref");
        }
        JSONArray dipakai = referral.getJSONArray("dipakai");
        for (int i = 0; i < dipakai.length(); i++) {
            JSONObject d = dipakai.getJSONObject(i);
            if (d.getString("kode").equals(kode) && d.getString("id_android").equals(p.get("id_android"))) {
                return balas.put("status_referral", "duplikat");
            }
        }
        dipakai.put(new JSONObject().put("kode", kode).put("id_android", p.get("id_android"))
                .put("id_user", akun.getString("id_user")));
        return balas.put("status_referral", "ok");
    }

    private static void simpanNomor(ShopServer s, JSONObject akun, String nomor, boolean valid) throws JSONException {
        akun.put("nomor_telepon", nomor);
        JSONObject nomorValid = s.data.getJSONObject("verifikasi_nomor").getJSONObject("nomor_valid");
        if (valid) {
            nomorValid.put(akun.getString("id_user"), nomor);
        } else {
            nomorValid.remove(akun.getString("id_user"));
        }
    }
}
