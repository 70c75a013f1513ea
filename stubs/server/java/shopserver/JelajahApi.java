package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Part of the shop server replacement: browsing: a category's products (its subcategories'
 * included) and the search results with the search filter, paged as the home list (HomeApi).
 * Product rows carry "id_kategori"; the filter's offers: "diskon" a price below harga_barang_asli,
 * "promo" a flash-sale product, "ongkir" a row with "gratis_ongkir"; a courier is one the shop
 * ships with ("ongkir.kurir").
 */
class JelajahApi {
    static void daftar(ShopServer s) {
        s.daftar("jelajah/get_produk_kategori.php", p -> {
            JSONArray kategori = s.data.getJSONArray("kategori");
            String nama = null;
            Set<String> id = new HashSet<>();
            for (int i = 0; i < kategori.length(); i++) {
                JSONObject k = kategori.getJSONObject(i);
                if (k.getString("id_kategori").equals(p.get("id_kategori"))) {
                    nama = k.getString("nama_kategori");
                    id.add(k.getString("id_kategori"));
                } else if (k.optString("id_parent").equals(p.get("id_kategori"))) {
                    id.add(k.getString("id_kategori"));
                }
            }
            if (nama == null) {
                return Permintaan.status("none");
            }
            return HomeApi.halamanProduk(s, p.getInt("sort", 0), produk -> id.contains(produk.optString("id_kategori")))
                    .put("nama_kategori", nama);
        });

        // products whose name holds the query, through the filter: kondisi and penawaran "acak" and
        // jasa "Semua" (or absent) let everything through, a price of 0 has no bound
        s.daftar("jelajah/get_produk_cari.php", p -> {
            String cari = p.get("query").trim().toLowerCase(Locale.ROOT);
            String kondisi = p.get("kondisi");
            String penawaran = p.get("penawaran");
            String jasa = p.get("jasa").toLowerCase(Locale.ROOT);
            long min = Long.parseLong("0" + p.get("harga_min").replaceAll("[^0-9]", ""));
            long max = Long.parseLong("0" + p.get("harga_max").replaceAll("[^0-9]", ""));
            Set<String> flash = new HashSet<>();
            JSONArray widget = s.data.getJSONObject("tampilan_home").getJSONArray("widget");
            for (int i = 0; i < widget.length(); i++) {
                JSONArray idFlash = widget.getJSONObject(i).optString("tipe").equals("flashsale")
                        ? widget.getJSONObject(i).getJSONArray("id_barang") : new JSONArray();
                for (int j = 0; j < idFlash.length(); j++) {
                    flash.add(idFlash.getString(j));
                }
            }
            Set<String> kurir = new HashSet<>();
            JSONArray daftarKurir = s.data.getJSONObject("ongkir").getJSONArray("kurir");
            for (int i = 0; i < daftarKurir.length(); i++) {
                kurir.add(daftarKurir.getJSONObject(i).getString("code"));
            }
            return HomeApi.halamanProduk(s, p.getInt("sort", 0), produk -> {
                long harga = produk.optLong("harga_barang");
                boolean tawaran;
                switch (penawaran) {
                    case "diskon":
                        tawaran = harga < produk.optLong("harga_barang_asli");
                        break;
                    case "promo":
                        tawaran = flash.contains(produk.optString("id_barang"));
                        break;
                    case "ongkir":
                        tawaran = produk.optBoolean("gratis_ongkir");
                        break;
                    default:
                        tawaran = true;
                }
                return !cari.isEmpty() && produk.optString("nama_barang").toLowerCase(Locale.ROOT).contains(cari)
                        && (kondisi.isEmpty() || kondisi.equals("acak") || kondisi.equalsIgnoreCase(produk.optString("kondisi_barang")))
                        && tawaran
                        && (jasa.isEmpty() || jasa.equals("semua") || kurir.contains(jasa))
                        && (min == 0 || harga >= min) && (max == 0 || harga <= max);
            });
        });
    }
}
