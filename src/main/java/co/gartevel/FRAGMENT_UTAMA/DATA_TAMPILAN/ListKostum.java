/*
 * Immutable menu entry for a custom page: icon URL, display name and page id, all set once.
 * RecyclerUmum shows the icon and name and passes the id to KostumPage as "id_page".
 */
package co.gartevel.FRAGMENT_UTAMA.DATA_TAMPILAN;

/**
 * Satu menu kostum beranda: membuka halaman kostum id_page.
 */
public class ListKostum {
    private final String icon_page;
    private final String nama_page;
    private final String id_page;

    public ListKostum(String icon_page, String nama_page, String id_page) {
        this.icon_page = icon_page;
        this.nama_page = nama_page;
        this.id_page = id_page;
    }

    public String getIcon_page() {
        return icon_page;
    }

    public String getNama_page() {
        return nama_page;
    }

    public String getId_page() {
        return id_page;
    }
}
