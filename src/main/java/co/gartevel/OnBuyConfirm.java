/*
 * Single-method callback carrying a confirmed purchase's product, quantity, notes and variant
 * data.
 */
package co.gartevel;

import org.json.JSONObject;

public interface OnBuyConfirm {
    void OnBuyConfirmed(String id_produk, String jumlah_item, String catatan_pembelian, JSONObject catatan_tambahan, String data_varian);
}
