/*
 * Pairs an account name with the URL of its image, both set in the constructor and read back
 * through getters.
 */
package co.gartevel.KONFIRMASI;

public class ListRekening {
    String nama_rekening, url_gambar_rek;

    public ListRekening(String nama_rekening, String url_gambar_rek){
        this.nama_rekening = nama_rekening;
        this.url_gambar_rek = url_gambar_rek;
    }

    public String getNama_rekening() {
        return nama_rekening;
    }

    public String getUrl_gambar_rek() {
        return url_gambar_rek;
    }
}
