package co.gartevel.AKUN.CHAT;

/**
 * Satu pesan chat: dari "saya" (pelanggan) atau "toko".
 */
public class list_pesan {
    /**
     * ChatActivity aligns a message right only when dari equals "saya".
     */
    private final String dari, isi;

    public list_pesan(String dari, String isi) {
        this.dari = dari;
        this.isi = isi;
    }

    public String getDari() {
        return dari;
    }

    public String getIsi() {
        return isi;
    }
}
