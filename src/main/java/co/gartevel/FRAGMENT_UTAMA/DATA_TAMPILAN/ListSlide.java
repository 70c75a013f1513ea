package co.gartevel.FRAGMENT_UTAMA.DATA_TAMPILAN;

/**
 * Satu gambar slide beranda; tipe dan tujuan menentukan apa yang dibuka saat diklik.
 */
public class ListSlide {
    private final String id_slide;
    private final String url_gambar;
    private final String tujuan;
    private final String tipe;

    /**
     * The order is id, image url, target, type. How tujuan is used depends on tipe.
     */
    public ListSlide(String id_slide, String url_gambar, String tujuan, String tipe) {
        this.id_slide = id_slide;
        this.url_gambar = url_gambar;
        this.tujuan = tujuan;
        this.tipe = tipe;
    }

    public String getUrl_gambar() {
        return url_gambar;
    }

    public String getTujuan() {
        return tujuan;
    }

    public String getTipe() {
        return tipe;
    }
}
