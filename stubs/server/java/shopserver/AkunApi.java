package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.UUID;

/**
 * Part of the shop server replacement: the customer's account: addresses, favourites, profile, password,
 * account deletion, points to balance and vouchers bought with points. Per-customer state lives in
 * the data file's objects keyed by id_user ("alamat", "favorit", "poin", "voucher_saya"; the balance is SaldoApi's "saldo").
 * A transaction's id_alamat is the address it was sent to; such an address is not deleted.
 */
class AkunApi {
    static void daftar(ShopServer s) {
        s.daftar("akun/get_alamat.php", p -> {
            JSONArray alamat = milik(s, "alamat", p.akun());
            return alamat.length() == 0 ? Permintaan.status("kosong") : Permintaan.ok().put("data", alamat);
        });

        // alamat yang dipakai transaksi customer (id_alamat transaksi) tidak dihapus; alamat utama yang
        // dihapus digantikan alamat pertama yang tersisa
        s.daftar("akun/hapus_alamat.php", p -> {
            JSONArray alamat = milik(s, "alamat", p.akun());
            int i = indexAlamat(alamat, p.get("id_alamat"));
            if (i < 0) {
                return Permintaan.status("tidak_ditemukan");
            }
            JSONArray transaksi = s.data.getJSONObject("transaksi").optJSONArray(p.get("id_user"));
            for (int j = 0; transaksi != null && j < transaksi.length(); j++) {
                if (transaksi.getJSONObject(j).optString("id_alamat").equals(p.get("id_alamat"))) {
                    return Permintaan.status("duplikat");
                }
            }
            boolean utama = alamat.getJSONObject(i).optInt("default_ekspedisi") == 1;
            alamat.remove(i);
            if (utama && alamat.length() > 0) {
                alamat.getJSONObject(0).put("default_ekspedisi", 1);
            }
            return Permintaan.ok();
        });

        s.daftar("akun/set_alamat_utama.php", p -> {
            JSONArray alamat = milik(s, "alamat", p.akun());
            if (indexAlamat(alamat, p.get("id_alamat")) < 0) {
                return Permintaan.status("tidak_ditemukan");
            }
            for (int i = 0; i < alamat.length(); i++) {
                JSONObject a = alamat.getJSONObject(i);
                a.put("default_ekspedisi", a.optString("id_alamat").equals(p.get("id_alamat")) ? 1 : 0);
            }
            return Permintaan.ok();
        });

        // kecamatan dan kota dari wilayah (nomor_destinasi = subdistrict_id), provinsi seperti dipilih
        // di aplikasi; alamat pertama customer menjadi alamat utama
        s.daftar("akun/simpan_alamat.php", p -> {
            JSONArray alamat = milik(s, "alamat", p.akun());
            JSONArray kecamatan = PembayaranApi.cari(s.data.getJSONObject("wilayah").getJSONArray("kecamatan"),
                    "subdistrict_id", p.get("nomor_destinasi"));
            JSONObject baru = new JSONObject();
            for (String k : new String[]{"nama_penerima", "nomor_telepon", "provinsi", "alamat_lengkap", "kode_pos"}) {
                if (p.get(k).trim().isEmpty()) {
                    return Permintaan.status("gagal");
                }
                baru.put(k, p.get(k).trim());
            }
            if (kecamatan.length() == 0) {
                return Permintaan.status("gagal");
            }
            JSONObject kota = PembayaranApi.cari(s.data.getJSONObject("wilayah").getJSONArray("kota"),
                    "city_id", kecamatan.getJSONObject(0).getString("city_id")).getJSONObject(0);
            int id = 0;
            for (int i = 0; i < alamat.length(); i++) {
                id = Math.max(id, alamat.getJSONObject(i).optInt("id_alamat"));
            }
            alamat.put(baru.put("id_alamat", id + 1).put("kecamatan", kecamatan.getJSONObject(0).getString("subdistrict_name"))
                    .put("nomor_destinasi", p.get("nomor_destinasi")).put("kota", kota.getString("city_name"))
                    .put("default_ekspedisi", alamat.length() == 0 ? 1 : 0));
            return Permintaan.ok();
        });

        s.daftar("akun/favorite/get_favorite.php", p -> {
            JSONArray favorit = milik(s, "favorit", p.akun());
            JSONArray data = new JSONArray();
            for (int i = 0; i < favorit.length(); i++) {
                JSONObject produk = ProdukApi.produk(s, favorit.getString(i));
                // produk yang sudah dihapus toko dilewati aplikasi
                data.put(produk == null ? Permintaan.status("none") : itemFavorit(p.get("id_user"), produk));
            }
            return data.length() == 0 ? Permintaan.status("kosong") : Permintaan.ok().put("data", data);
        });

        // produk ditambahkan ke favorit; yang sudah favorit tetap
        s.daftar("akun/favorite/add_favorite.php", p -> {
            JSONArray favorit = milik(s, "favorit", p.akun());
            String id = p.get("id_barang");
            for (int i = 0; i < favorit.length(); i++) {
                if (favorit.getString(i).equals(id)) {
                    return Permintaan.ok();
                }
            }
            if (ProdukApi.produk(s, id) == null) {
                return Permintaan.status("tidak_ditemukan");
            }
            favorit.put(id);
            return Permintaan.ok();
        });

        s.daftar("akun/info_akun.php", p -> {
            JSONObject a = p.akun();
            return Permintaan.ok().put("data", new JSONObject()
                    .put("nama_user", a.optString("nama_user"))
                    .put("nomor_telepon", a.optString("nomor_telepon"))
                    .put("email_user", a.optString("email"))
                    .put("tanggal_lahir", a.optString("tanggal_lahir", "null"))
                    .put("jenis_kelamin", a.optString("jenis_kelamin"))
                    .put("foto_profil", a.optString("foto_profil")));
        });

        s.daftar("akun/simpan_profil.php", p -> {
            JSONObject a = p.akun();
            String nama = p.get("nama_user").trim();
            String telepon = p.get("nomor_telepon").trim();
            String jk = p.get("jenis_kelamin");
            if (nama.isEmpty() || !telepon.matches("\\+?[0-9]{8,15}") || !tanggalValid(p.get("tanggal_lahir"))
                    || !(jk.equals("Laki-laki") || jk.equals("Perempuan"))) {
                return Permintaan.status("gagal");
            }
            a.put("nama_user", nama).put("nomor_telepon", telepon)
                    .put("tanggal_lahir", p.get("tanggal_lahir")).put("jenis_kelamin", jk);
            if (!p.get("url_path").isEmpty()) {
                a.put("foto_profil", p.get("url_path"));
            }
            return Permintaan.ok();
        });

        // password baru disimpan hanya jika password lama benar; login memakai yang baru
        s.daftar("akun/ubah_password.php", p -> {
            JSONObject a = p.akun();
            if (!a.optString("password").equals(p.get("password_lama"))) {
                return Permintaan.status("password_salah");
            }
            a.put("password", p.get("password_baru"));
            return Permintaan.ok();
        });

        // initialize: memberi tahu sisa saldo yang akan hangus; confirm: token untuk konfirmasi di
        // website (akun dihapus di sana), akun tetap ada
        s.daftar("akun/delete_user.php", p -> {
            JSONObject a = p.akun();
            if (p.get("tipe").equals("initialize")) {
                return Permintaan.status("saldo").put("jumlah_saldo", String.valueOf(SaldoApi.saldo(s, a).getInt("total")));
            } else if (p.get("tipe").equals("confirm")) {
                a.put("token_hapus", UUID.randomUUID().toString().replace("-", ""));
                return Permintaan.ok().put("token_base", a.getString("token_hapus"));
            }
            return Permintaan.status("gagal");
        });

        // tukar poin ke saldo dengan kurs toko (convert_saldo), hanya kelipatan dan tidak melebihi poin
        s.daftar("akun/voucher/convert_poin.php", p -> {
            JSONObject a = p.akun();
            JSONObject kurs = s.data.optJSONObject("convert_saldo");
            int n = p.getInt("n_poin", 0);
            int poin = angka(s, "poin", a);
            if (kurs == null || kurs.optInt("jumlah_poin") <= 0 || n <= 0 || n % kurs.optInt("jumlah_poin") != 0 || n > poin) {
                return Permintaan.status("gagal");
            }
            simpanAngka(s, "poin", a, poin - n);
            VerifikasiApi.catatPoin(s, a, "kurang", "convert", n, "Convert ke saldo", poin - n);
            SaldoApi.mutasi(SaldoApi.saldo(s, a), "Convert " + n + " poin ke saldo", n / kurs.optInt("jumlah_poin") * kurs.optInt("jumlah_saldo"), "poin");
            return Permintaan.ok().put("poin_member", poin - n).put("jumlah_saldo", SaldoApi.saldo(s, a).getInt("total"));
        });

        s.daftar("akun/voucher/get_redeem_data.php", p -> {
            JSONObject a = p.akun();
            JSONObject v = voucher(s, p.get("id_voucher"));
            if (v == null) {
                return Permintaan.status("tidak_ditemukan");
            }
            JSONObject data = new JSONObject();
            for (String k : new String[]{"tipe", "jumlah_poin", "jumlah_potongan", "maksimal_potongan", "kode_voucher", "data_batasan"}) {
                data.put(k, v.opt(k));
            }
            return Permintaan.ok().put("poin_member", angka(s, "poin", a)).put("data", data);
        });

        // voucher yang ada dan belum dimiliki ditukar sekali dengan poin
        s.daftar("akun/voucher/redeem_voucher.php", p -> {
            JSONObject a = p.akun();
            JSONObject v = voucher(s, p.get("id_voucher"));
            if (v == null) {
                return Permintaan.status("tidak_ditemukan");
            }
            JSONArray punya = milik(s, "voucher_saya", a);
            for (int i = 0; i < punya.length(); i++) {
                if (punya.getString(i).equals(v.getString("id_voucher"))) {
                    return Permintaan.status("sudah_diredeem");
                }
            }
            int poin = angka(s, "poin", a);
            if (poin < v.getInt("jumlah_poin")) {
                return Permintaan.status("poin_kurang");
            }
            punya.put(v.getString("id_voucher"));
            simpanAngka(s, "poin", a, poin - v.getInt("jumlah_poin"));
            VerifikasiApi.catatPoin(s, a, "kurang", "redeem", v.getInt("jumlah_poin"), "Redeem voucher " + v.getString("kode_voucher"),
                    poin - v.getInt("jumlah_poin"));
            return Permintaan.ok().put("poin_member", poin - v.getInt("jumlah_poin"));
        });

        // voucher toko: halaman promo dan halaman redeem PromoActivity
        s.daftar("akun/voucher/get_voucher.php", p -> {
            JSONArray voucher = s.data.optJSONArray("voucher_redeem");
            return voucher == null || voucher.length() == 0 ? Permintaan.status("kosong") : Permintaan.ok().put("data", voucher);
        });

        // voucher hasil redeem milik customer, urut waktu redeem
        s.daftar("akun/voucher/get_voucher_saya.php", p -> {
            JSONArray punya = milik(s, "voucher_saya", p.akun());
            JSONArray data = new JSONArray();
            for (int i = 0; i < punya.length(); i++) {
                JSONObject v = voucher(s, punya.getString(i));
                if (v != null) {
                    data.put(v);
                }
            }
            return data.length() == 0 ? Permintaan.status("kosong") : Permintaan.ok().put("data", data);
        });
    }

    /** The customer's list under key (e.g. "alamat": {"1": [...]}), created empty when missing. */
    static JSONArray milik(ShopServer s, String key, JSONObject akun) throws JSONException {
        if (!s.data.has(key)) {
            s.data.put(key, new JSONObject());
        }
        JSONObject perUser = s.data.getJSONObject(key);
        if (!perUser.has(akun.getString("id_user"))) {
            perUser.put(akun.getString("id_user"), new JSONArray());
        }
        return perUser.getJSONArray(akun.getString("id_user"));
    }

    private static int indexAlamat(JSONArray alamat, String id) throws JSONException {
        for (int i = 0; i < alamat.length(); i++) {
            if (alamat.getJSONObject(i).optString("id_alamat").equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static int angka(ShopServer s, String key, JSONObject akun) throws JSONException {
        JSONObject perUser = s.data.optJSONObject(key);
        return perUser == null ? 0 : perUser.optInt(akun.getString("id_user"), 0);
    }

    private static void simpanAngka(ShopServer s, String key, JSONObject akun, int nilai) throws JSONException {
        if (!s.data.has(key)) {
            s.data.put(key, new JSONObject());
        }
        s.data.getJSONObject(key).put(akun.getString("id_user"), nilai);
    }

    private static JSONObject voucher(ShopServer s, String id) throws JSONException {
        JSONArray voucher = s.data.optJSONArray("voucher_redeem");
        for (int i = 0; voucher != null && i < voucher.length(); i++) {
            if (voucher.getJSONObject(i).optString("id_voucher").equals(id)) {
                return voucher.getJSONObject(i);
            }
        }
        return null;
    }

    /** A product as get_favorite sends it: lists and settings as JSON text, as the app parses them. */
    private static JSONObject itemFavorit(String idUser, JSONObject produk) throws JSONException {
        JSONObject item = Permintaan.ok().put("id_favorit", idUser + "-" + produk.optString("id_barang"));
        for (String k : new String[]{"id_barang", "nama_barang", "harga_barang", "kondisi_barang", "url_gambar_barang", "berat"}) {
            item.put(k, produk.optString(k));
        }
        item.put("stok_barang", produk.optInt("stok_barang"));
        item.put("warna", teks(produk.opt("warna"), "[]"));
        item.put("ukuran", teks(produk.opt("ukuran"), "[]"));
        item.put("setting_barang", teks(produk.opt("setting_barang"), ""));
        JSONArray varian = produk.optJSONArray("varian");
        if (varian != null) {
            JSONArray kirim = new JSONArray();
            for (int i = 0; i < varian.length(); i++) {
                JSONObject v = new JSONObject(varian.getJSONObject(i).toString());
                kirim.put(v.put("opsi_varian", teks(v.opt("opsi_varian"), "[]")));
            }
            item.put("varian", kirim);
        } else if (produk.has("varian")) {
            // varian yang bukan daftar (mis. null untuk produk tanpa varian) dikirim apa adanya
            item.put("varian", produk.get("varian"));
        }
        return item;
    }

    private static String teks(Object nilai, String kosong) {
        return nilai == null || nilai == JSONObject.NULL ? kosong : nilai.toString();
    }

    private static boolean tanggalValid(String tanggal) {
        try {
            LocalDate.parse(tanggal);
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }
}
