/*
 * Holds a custom courier option's name and per-unit price; the price it reports is that unit price
 * multiplied by the weight set through setBerat.
 */
package co.gartevel.KONFIRMASI;

public class KostumEkspedisi {
    private String nama_kostum_ekspedisi;
    private Integer harga_kostum_ekspedisi,berat=0;

    public void setNama_kostum_ekspedisi(String nama_kostum_ekspedisi) {
        this.nama_kostum_ekspedisi = nama_kostum_ekspedisi;
    }

    public void setHarga_kostum_ekspedisi(Integer harga_kostum_ekspedisi) {
        this.harga_kostum_ekspedisi = harga_kostum_ekspedisi;
    }

    public KostumEkspedisi(){

    }

    public KostumEkspedisi(String nama_kostum_ekspedisi, Integer harga_ekspedisi){
        this.nama_kostum_ekspedisi = nama_kostum_ekspedisi;
        this.harga_kostum_ekspedisi = harga_ekspedisi;
    }

    public String getNama_kostum_ekspedisi() {
        return nama_kostum_ekspedisi;
    }

    /**
     * berat starts at 0, so before setBerat the total is 0; e.g. price 9000 and weight 2 give
     * 18000.
     */
    public Integer getHarga_kostum_ekspedisi() {
        return harga_kostum_ekspedisi * berat;
    }

    public String getHarga_kostum_ekspedisiString() {
        return String.valueOf(getHarga_kostum_ekspedisi());
    }

    public void setBerat(Integer berat) {
        this.berat = berat;
    }
}
