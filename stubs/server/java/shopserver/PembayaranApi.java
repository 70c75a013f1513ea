package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the shop server replacement: payment confirmation (the shop's bank accounts, saving a
 * confirmation) and the shipping-cost check (main address, cities, districts, courier costs).
 * Data keys: rekening, konfirmasi_pembayaran, alamat (the main one, default_ekspedisi 1), wilayah, ongkir.
 */
class PembayaranApi {
    static void daftar(ShopServer s) {
        s.daftar("riwayat_transaksi/konfirmasi_pembayaran.php", p -> {
            p.akun();
            if (p.get("request").equals("simpan")) {
                if (p.get("url_path").isEmpty()) {
                    return Permintaan.status("no_image");
                }
                if (p.get("nomor_pembayaran").isEmpty() || rekening(s, p.get("bank_tujuan")).length() == 0) {
                    return Permintaan.status("gagal");
                }
                JSONObject simpan = new JSONObject().put("id_user", p.get("id_user"))
                        .put("nama_pengirim", p.get("nama_pengirim")).put("bank_tujuan", p.get("bank_tujuan"))
                        .put("url_path", p.get("url_path")).put("tanggal", p.get("tanggal"));
                s.data.getJSONObject("konfirmasi_pembayaran").put(p.get("nomor_pembayaran"), simpan);
                return Permintaan.ok();
            }
            // nama_bank kosong: semua rekening toko, selain itu hanya rekening bank tersebut
            JSONArray daftar = rekening(s, p.get("nama_bank"));
            return daftar.length() == 0 ? Permintaan.status("none") : Permintaan.ok().put("data", daftar);
        });
        s.daftar("alamat/get_alamat_utama.php", p -> {
            JSONObject alamat = alamatUtama(s, p.akun());
            return alamat == null ? Permintaan.status("none") : Permintaan.ok().put("data", alamat);
        });
        s.daftar("alamat/get_kota.php", p -> rajaongkir(s, "kota", "province_id", p.get("id_provinsi")));
        s.daftar("alamat/get_kecamatan.php", p -> rajaongkir(s, "kecamatan", "city_id", p.get("city_id")));
        s.daftar("alamat/cek_ongkir.php", p -> {
            JSONObject ongkir = ongkir(s, p.get("nomor_destinasi"), p.getInt("berat", 0), p.get("id_origin"));
            return ongkir == null ? Permintaan.status("none") : ongkir;
        });
    }

    /**
     * The courier costs to a subdistrict for a weight in grams, as cek_ongkir.php answers them
     * (the shop's custom courier by id_origin); null when the subdistrict is unknown or the weight is 0.
     */
    static JSONObject ongkir(ShopServer s, String nomorDestinasi, int berat, String idOrigin) throws JSONException {
        JSONArray kecamatan = cari(s.data.getJSONObject("wilayah").getJSONArray("kecamatan"), "subdistrict_id", nomorDestinasi);
        if (kecamatan.length() == 0 || berat <= 0) {
            return null;
        }
        String zona = kecamatan.getJSONObject(0).getString("zona");
        // dibulatkan ke atas per kilogram
        int kg = (berat + 999) / 1000;
        JSONObject ongkir = s.data.getJSONObject("ongkir");
        JSONArray hasil = new JSONArray();
        JSONArray kurir = ongkir.getJSONArray("kurir");
        for (int i = 0; i < kurir.length(); i++) {
            JSONArray layanan = kurir.getJSONObject(i).getJSONArray("layanan");
            JSONArray costs = new JSONArray();
            for (int j = 0; j < layanan.length(); j++) {
                JSONObject l = layanan.getJSONObject(j);
                JSONObject biaya = new JSONObject().put("value", l.getJSONObject("tarif_per_kg").getInt(zona) * kg)
                        .put("etd", l.getJSONObject("etd").getString(zona));
                costs.put(new JSONObject().put("service", l.getString("service")).put("cost", new JSONArray().put(biaya)));
            }
            hasil.put(new JSONObject().put("code", kurir.getJSONObject(i).getString("code")).put("costs", costs));
        }
        JSONObject data = new JSONObject().put("rajaongkir", new JSONObject().put("results", hasil))
                .put("data_jne", new JSONObject().put("setting_jne", ongkir.getJSONObject("setting_jne")).toString());
        JSONObject kostum = ongkir.getJSONObject("kostum").optJSONObject(idOrigin);
        Object kostumTeks = kostum == null ? "none" : new JSONObject()
                .put("nama_kostum_ekspedisi", kostum.getString("nama_kostum_ekspedisi"))
                .put("harga_kostum_ongkir", kostum.getInt("harga_per_kg") * kg).toString();
        return Permintaan.ok().put("data", data).put("kostum", kostumTeks);
    }

    private static JSONArray rekening(ShopServer s, String namaBank) throws JSONException {
        JSONArray semua = s.data.getJSONArray("rekening");
        return namaBank.isEmpty() ? semua : cari(semua, "nama_bank", namaBank);
    }

    private static JSONObject rajaongkir(ShopServer s, String jenis, String induk, String id) throws JSONException {
        JSONArray hasil = cari(s.data.getJSONObject("wilayah").getJSONArray(jenis), induk, id);
        return new JSONObject().put("rajaongkir", new JSONObject().put("results", hasil));
    }

    static JSONArray cari(JSONArray daftar, String kunci, String nilai) throws JSONException {
        JSONArray hasil = new JSONArray();
        for (int i = 0; i < daftar.length(); i++) {
            if (daftar.getJSONObject(i).optString(kunci).equalsIgnoreCase(nilai)) {
                hasil.put(daftar.getJSONObject(i));
            }
        }
        return hasil;
    }

    /** The customer's main address: the row of their "alamat" list with default_ekspedisi 1, or null. */
    static JSONObject alamatUtama(ShopServer s, JSONObject akun) throws JSONException {
        JSONArray alamat = s.data.getJSONObject("alamat").optJSONArray(akun.getString("id_user"));
        for (int i = 0; alamat != null && i < alamat.length(); i++) {
            if (alamat.getJSONObject(i).optInt("default_ekspedisi") == 1) {
                return alamat.getJSONObject(i);
            }
        }
        return null;
    }
}
