package id.webview;

/**
 * Aksi dari halaman produk (MyWebClientKostumProduk): "beli", "cart", "favorit", "share",
 * "list_gambar" atau "ongkir".
 */
public interface OnMemberClick {
    /**
     * Receives the product page action as a plain status string.
     */
    void OnMemberClick(String status);
}
