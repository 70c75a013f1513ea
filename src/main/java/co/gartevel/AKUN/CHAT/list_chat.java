package co.gartevel.AKUN.CHAT;

/**
 * Satu chat pelanggan dari get_semua_chat.php: barangnya ("admin" untuk chat dengan toko), pesan
 * terakhir dan jumlah pesan toko yang belum dibaca.
 */
public class list_chat {
    /**
     * SemuaChatActivity fills these from optString and optInt, so a missing key arrives as "" or
     * 0.
     */
    private final String id_barang, nama_barang, pesan_terakhir;
    private final int belum_dibaca;

    public list_chat(String id_barang, String nama_barang, String pesan_terakhir, int belum_dibaca) {
        this.id_barang = id_barang;
        this.nama_barang = nama_barang;
        this.pesan_terakhir = pesan_terakhir;
        this.belum_dibaca = belum_dibaca;
    }

    public String getId_barang() {
        return id_barang;
    }

    public String getNama_barang() {
        return nama_barang;
    }

    public String getPesan_terakhir() {
        return pesan_terakhir;
    }

    public int getBelum_dibaca() {
        return belum_dibaca;
    }
}
