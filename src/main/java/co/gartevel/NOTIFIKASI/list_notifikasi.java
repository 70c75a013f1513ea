/*
 * Holds one notification's id, title and body, which are fixed at construction, plus the read
 * flag, which the notification adapter sets to true when the row is tapped.
 */
package co.gartevel.NOTIFIKASI;

/**
 * Satu notifikasi pelanggan dari get_semua_notif.php; dibaca berubah saat diketuk.
 */
public class list_notifikasi {
    private final String id_notifikasi, judul_notif, isi_notif;
    /**
     * While this is false, the list row shows its "Baru" tag.
     */
    private boolean dibaca;

    public list_notifikasi(String id_notifikasi, String judul_notif, String isi_notif, boolean dibaca) {
        this.id_notifikasi = id_notifikasi;
        this.judul_notif = judul_notif;
        this.isi_notif = isi_notif;
        this.dibaca = dibaca;
    }

    public String getId_notifikasi() {
        return id_notifikasi;
    }

    public String getJudul_notif() {
        return judul_notif;
    }

    public String getIsi_notif() {
        return isi_notif;
    }

    public boolean isDibaca() {
        return dibaca;
    }

    public void setDibaca(boolean dibaca) {
        this.dibaca = dibaca;
    }
}
