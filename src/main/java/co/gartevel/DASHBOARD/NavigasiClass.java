package co.gartevel.DASHBOARD;

import androidx.fragment.app.Fragment;

/**
 * Satu menu navigasi bawah dari branding navigasi_bawah: judul, icon (nama icon bawaan atau url),
 * tujuan (halaman: 1 home, 2 jelajah, 3 akun, 4 halaman kostum, 12 halaman kostum yang dibuka di
 * layar baru lewat tombol action), nilai (id_page halaman kostum) dan fragment halamannya.
 */
public class NavigasiClass {
    private final String judul;
    private final String url_icon;
    private final int tujuan;
    private final String nilai;
    /**
     * Not final: AdapterDashboard replaces it when a restored fragment has the wrong type, and
     * again when the pager instantiates the page.
     */
    private Fragment fragment;
    /**
     * A menu is only an action button after setAction(true, …).
     */
    private boolean action = false;
    private String warna_aktif;
    private String warna_nonaktif;

    // fragment: hasil restore dari savedInstanceState, null jika belum ada
    public NavigasiClass(String judul, String url_icon, int tujuan, String nilai, Fragment fragment) {
        this.judul = judul;
        this.url_icon = url_icon;
        this.tujuan = tujuan;
        this.nilai = nilai;
        this.fragment = fragment;
    }

    // warna null: tombol action memakai warna bawaan tema
    public void setAction(boolean action, String warna_aktif, String warna_nonaktif) {
        this.action = action;
        this.warna_aktif = warna_aktif;
        this.warna_nonaktif = warna_nonaktif;
    }

    public boolean isAction() {
        return action;
    }

    public String getJudul() {
        return judul;
    }

    public String getUrl_icon() {
        return url_icon;
    }

    /**
     * Package-private, so only dashboard classes read tujuan, nilai and the fragment.
     */
    int getTujuan() {
        return tujuan;
    }

    String getNilai() {
        return nilai;
    }

    Fragment getFragment() {
        return fragment;
    }

    void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public String getWarna_aktif() {
        return warna_aktif;
    }

    public String getWarna_nonaktif() {
        return warna_nonaktif;
    }
}
