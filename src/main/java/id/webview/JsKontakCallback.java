package id.webview;

/**
 * Hasil dari halaman web: nama "hasil_kontak" (nomor dari JsInterface) atau "hasil_scan" (kode dari
 * DialogScanner), dengan nilainya.
 */
public interface JsKontakCallback {
    /**
     * nomor carries the value for either name, not only phone numbers.
     */
    void onKontakSelected(String nama, String nomor);
}
