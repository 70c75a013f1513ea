package co.gartevel.AKUN.VOUCHER;

/**
 * Satu voucher di PromoActivity: nilai dan keterangan (syarat, atau poin di halaman redeem) sudah
 * berupa teks.
 */
public class list_voucher {
    /**
     * nilai and keterangan are ready-made display text. Nothing here parses or formats them.
     */
    private final String id_voucher, kode_voucher, nilai, keterangan;

    public list_voucher(String id_voucher, String kode_voucher, String nilai, String keterangan) {
        this.id_voucher = id_voucher;
        this.kode_voucher = kode_voucher;
        this.nilai = nilai;
        this.keterangan = keterangan;
    }

    public String getId_voucher() {
        return id_voucher;
    }

    public String getKode_voucher() {
        return kode_voucher;
    }

    public String getNilai() {
        return nilai;
    }

    public String getKeterangan() {
        return keterangan;
    }
}
