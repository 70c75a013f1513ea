/*
 * Immutable category entry from the home widget data: id, display name and image URL, all set once
 * in the constructor. RecyclerUmum shows the name and image and opens KategoriActivity with the
 * id.
 */
package co.gartevel.FRAGMENT_UTAMA.DATA_TAMPILAN;

/**
 * Satu kategori di widget kategori beranda.
 */
public class ListKategori {
    private final String id_kategori;
    private final String nama_kategori;
    private final String gambar_kategori;

    public ListKategori(String id_kategori, String nama_kategori, String gambar_kategori) {
        this.id_kategori = id_kategori;
        this.nama_kategori = nama_kategori;
        this.gambar_kategori = gambar_kategori;
    }

    public String getId_kategori() {
        return id_kategori;
    }

    public String getNama_kategori() {
        return nama_kategori;
    }

    public String getGambar_kategori() {
        return gambar_kategori;
    }
}
