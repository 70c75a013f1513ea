package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the shop server replacement: the product page (the shop's HTML template with its version,
 * and one product of "produk") and adding to the customer's cart ("keranjang" per id_user).
 */
class ProdukApi {
    static void daftar(ShopServer s) {
        // the template only when the app's cached version differs; the product by id_barang
        s.daftar("dashboard/get_kostum_produk.php", p -> {
            JSONObject html = s.data.getJSONObject("html_produk");
            JSONObject htmlProduk = p.get("versi").equals(html.getString("versi_html"))
                    ? Permintaan.status("sama") : new JSONObject(html.toString()).put("status", "ok");
            JSONObject barang = produk(s, p.get("id_barang"));
            JSONObject dataProduk = barang == null
                    ? Permintaan.status("none") : new JSONObject(barang.toString()).put("status", "ok");
            return new JSONObject().put("html_produk", htmlProduk).put("data_produk", dataProduk);
        });
        // one item, or the variants of "varian" ([{id_varian, jumlah}]); the same item adds to its jumlah
        s.daftar("akun/add_cart.php", p -> {
            String idUser = p.akun().getString("id_user");
            JSONObject barang = produk(s, p.get("id_barang"));
            if (barang == null) {
                return Permintaan.status("none");
            }
            JSONArray varian = p.get("varian").isEmpty()
                    ? new JSONArray().put(new JSONObject().put("id_varian", "").put("jumlah", 1))
                    : new JSONArray(p.get("varian"));
            for (int i = 0; i < varian.length(); i++) {
                String idVarian = varian.getJSONObject(i).optString("id_varian");
                if (!idVarian.isEmpty() && varian(barang, idVarian) == null) {
                    return Permintaan.status("none");
                }
            }
            if (!s.data.has("keranjang")) {
                s.data.put("keranjang", new JSONObject());
            }
            JSONObject keranjang = s.data.getJSONObject("keranjang");
            if (!keranjang.has(idUser)) {
                keranjang.put(idUser, new JSONArray());
            }
            JSONArray isi = keranjang.getJSONArray(idUser);
            for (int i = 0; i < varian.length(); i++) {
                tambah(isi, barang.getString("id_barang"), varian.getJSONObject(i).optString("id_varian"),
                        varian.getJSONObject(i).optInt("jumlah", 1));
            }
            return Permintaan.ok().put("jumlah_keranjang", isi.length());
        });
    }

    /** The product of "produk" with this id_barang, or null. */
    static JSONObject produk(ShopServer s, String idBarang) throws JSONException {
        JSONArray produk = s.data.optJSONArray("produk");
        for (int i = 0; produk != null && i < produk.length(); i++) {
            if (produk.getJSONObject(i).optString("id_barang").equals(idBarang)) {
                return produk.getJSONObject(i);
            }
        }
        return null;
    }

    /** The variant of this product with id_varian, or null. */
    static JSONObject varian(JSONObject barang, String idVarian) throws JSONException {
        JSONArray daftar = barang.optJSONArray("varian");
        for (int i = 0; daftar != null && i < daftar.length(); i++) {
            if (daftar.getJSONObject(i).optString("id_varian").equals(idVarian)) {
                return daftar.getJSONObject(i);
            }
        }
        return null;
    }

    private static void tambah(JSONArray isi, String idBarang, String idVarian, int jumlah) throws JSONException {
        for (int i = 0; i < isi.length(); i++) {
            JSONObject item = isi.getJSONObject(i);
            if (item.getString("id_barang").equals(idBarang) && item.getString("id_varian").equals(idVarian)) {
                item.put("jumlah", item.getInt("jumlah") + jumlah);
                return;
            }
        }
        isi.put(new JSONObject().put("id_barang", idBarang).put("id_varian", idVarian).put("jumlah", jumlah));
    }
}
