package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Part of the shop server replacement: checkout. The customer's cart ("keranjang" per id_user, which
 * ProdukApi's add_cart fills) listed, changed and emptied; an order of one product or of the whole
 * cart, priced from the state: product or variant prices, stock and minimum, the courier rate to the
 * main address (PembayaranApi.ongkir), a voucher the customer redeemed ("voucher_saya" of
 * "voucher_redeem") and, for a bank transfer, a unique code. Orders are saved to "transaksi" per
 * id_user like the seeded ones, with a "status"; a balance order is made and paid from SaldoApi's
 * balance once the customer's PIN is right (ShopServer.menungguPin). The customer's transaction list.
 */
class TransaksiApi {
    static final String MENUNGGU_PEMBAYARAN = "Menunggu Pembayaran";
    static final String DIBAYAR = "Dibayar";

    static void daftar(ShopServer s) {
        s.daftar("akun/get_cart.php", p -> keranjang(s, p.akun()));

        // jumlah baru satu baris (id_barang + id_varian), stok dan minimum produk dicek
        s.daftar("akun/update_cart.php", p -> {
            JSONObject akun = p.akun();
            JSONObject baris = baris(isiKeranjang(s, akun), p.get("id_barang"), p.get("id_varian"));
            if (baris == null) {
                return Permintaan.status("none");
            }
            JSONObject tolak = tolak(item(s, p.get("id_barang"), p.get("id_varian"), p.getInt("jumlah", 0), "-"));
            if (tolak != null) {
                return tolak;
            }
            baris.put("jumlah", p.getInt("jumlah", 0));
            return keranjang(s, akun);
        });

        s.daftar("akun/delete_cart.php", p -> {
            JSONObject akun = p.akun();
            JSONArray isi = isiKeranjang(s, akun);
            for (int i = 0; i < isi.length(); i++) {
                if (isi.getJSONObject(i) == baris(isi, p.get("id_barang"), p.get("id_varian"))) {
                    isi.remove(i);
                    return keranjang(s, akun);
                }
            }
            return Permintaan.status("none");
        });

        // request "hitung": the order priced; "simpan": made (transfer) or waiting for the PIN (balance).
        // One product when id_barang is sent (jumlah_item, varian, catatan, catatan_tambahan), else the cart.
        s.daftar("riwayat_transaksi/buat_transaksi.php", p -> {
            JSONObject akun = p.akun();
            JSONObject pesanan = pesanan(s, p, akun);
            if (!pesanan.getString("status").equals("ok") || !p.get("request").equals("simpan")) {
                return pesanan;
            }
            if (pesanan.getInt("berat") > 0 && !pesanan.has("kurir")) {
                return Permintaan.status("kurir_tidak_tersedia");
            }
            if (p.get("metode").equals("transfer")) {
                String bank = s.data.getJSONArray("rekening").getJSONObject(0).getString("nama_bank");
                JSONObject trx = simpan(s, akun, pesanan, nomorBaru(s), MENUNGGU_PEMBAYARAN, kodeUnik(s), bank);
                return Permintaan.ok().put("nomor_pembayaran", trx.getString("nomor_pembayaran")).put("total", StrukApi.total(trx));
            } else if (p.get("metode").equals("saldo")) {
                if (SaldoApi.saldo(s, akun).getInt("total") < pesanan.getInt("total")) {
                    return Permintaan.status("saldo_kurang");
                }
                String nomor = nomorBaru(s);
                String token = UUID.randomUUID().toString();
                s.menungguPin.put(token, q -> bayarSaldo(s, akun, pesanan, nomor));
                return Permintaan.ok().put("nomor_pembayaran", nomor).put("token_trans", token).put("total", pesanan.getInt("total"));
            }
            return Permintaan.status("gagal");
        });

        // newest first: number, date, status, total
        s.daftar("riwayat_transaksi/get_transaksi.php", p -> {
            JSONArray semua = s.data.getJSONObject("transaksi").optJSONArray(p.akun().getString("id_user"));
            List<JSONObject> urut = new ArrayList<>();
            for (int i = 0; semua != null && i < semua.length(); i++) {
                urut.add(0, semua.getJSONObject(i));
            }
            urut.sort((a, b) -> b.optString("tanggal_buat").compareTo(a.optString("tanggal_buat")));
            JSONArray data = new JSONArray();
            for (JSONObject trx : urut) {
                data.put(new JSONObject().put("nomor_pembayaran", trx.getString("nomor_pembayaran"))
                        .put("tanggal_buat", trx.getString("tanggal_buat")).put("status", trx.optString("status"))
                        .put("total", StrukApi.total(trx)));
            }
            return data.length() == 0 ? Permintaan.status("kosong") : Permintaan.ok().put("data", data);
        });
    }

    /** The cart with today's prices; products no longer sold are left out. */
    private static JSONObject keranjang(ShopServer s, JSONObject akun) throws JSONException {
        JSONArray isi = isiKeranjang(s, akun);
        JSONArray data = new JSONArray();
        int total = 0;
        for (int i = 0; i < isi.length(); i++) {
            JSONObject b = isi.getJSONObject(i);
            JSONObject item = item(s, b.getString("id_barang"), b.getString("id_varian"), b.getInt("jumlah"), "-");
            if (item != null) {
                data.put(item);
                total += item.getInt("subtotal");
            }
        }
        return data.length() == 0 ? Permintaan.status("kosong") : Permintaan.ok().put("data", data).put("total", total);
    }

    private static JSONArray isiKeranjang(ShopServer s, JSONObject akun) throws JSONException {
        if (!s.data.has("keranjang")) {
            s.data.put("keranjang", new JSONObject());
        }
        JSONObject keranjang = s.data.getJSONObject("keranjang");
        if (!keranjang.has(akun.getString("id_user"))) {
            keranjang.put(akun.getString("id_user"), new JSONArray());
        }
        return keranjang.getJSONArray(akun.getString("id_user"));
    }

    private static JSONObject baris(JSONArray isi, String idBarang, String idVarian) throws JSONException {
        for (int i = 0; i < isi.length(); i++) {
            JSONObject b = isi.getJSONObject(i);
            if (b.getString("id_barang").equals(idBarang) && b.getString("id_varian").equals(idVarian)) {
                return b;
            }
        }
        return null;
    }

    /**
     * One order line: the product's price, or its variant's when it has variants (varian is then the
     * id_varian; otherwise a colour/size text or empty), with stock and minimum; null when not sold.
     */
    private static JSONObject item(ShopServer s, String idBarang, String varian, int jumlah, String catatan) throws JSONException {
        JSONObject barang = ProdukApi.produk(s, idBarang);
        if (barang == null) {
            return null;
        }
        JSONObject item = new JSONObject().put("id_barang", idBarang).put("id_varian", "").put("nama_produk", barang.getString("nama_barang"))
                .put("varian", varian.isEmpty() ? "-" : varian).put("harga", barang.optInt("harga_barang")).put("stok", barang.optInt("stok_barang"));
        JSONArray daftarVarian = barang.optJSONArray("varian");
        if (daftarVarian != null && daftarVarian.length() > 0) {
            JSONObject v = ProdukApi.varian(barang, varian);
            if (v == null) {
                return null;
            }
            item.put("id_varian", varian).put("varian", v.getString("judul_varian")).put("harga", v.getInt("harga_varian"))
                    .put("stok", v.getInt("stok_varian"));
        }
        JSONObject setting = barang.optJSONObject("setting_barang");
        return item.put("jumlah", jumlah).put("subtotal", item.getInt("harga") * jumlah).put("berat", barang.optInt("berat") * jumlah)
                .put("catatan", catatan).put("resi", "-")
                .put("min_beli", setting == null ? 1 : Math.max(1, setting.optInt("min_beli", 1)))
                // a preorder product may be ordered beyond its stock, as the buy dialog allows
                .put("preorder", setting != null && !setting.optString("preorder").isEmpty());
    }

    /** Why a line can't be ordered (not sold, below the minimum, beyond the stock), or null. */
    private static JSONObject tolak(JSONObject item) throws JSONException {
        if (item == null) {
            return Permintaan.status("none");
        } else if (item.getInt("jumlah") < item.getInt("min_beli")) {
            return Permintaan.status("min_beli").put("nama_barang", item.getString("nama_produk")).put("min_beli", item.getInt("min_beli"));
        } else if (!item.getBoolean("preorder") && item.getInt("jumlah") > item.getInt("stok")) {
            return Permintaan.status("stok_kurang").put("nama_barang", item.getString("nama_produk")).put("stok", item.getInt("stok"));
        }
        return null;
    }

    /** The order of the request, priced; or the status why it can't be made. */
    private static JSONObject pesanan(ShopServer s, Permintaan p, JSONObject akun) throws JSONException {
        List<JSONObject> daftar = new ArrayList<>();
        boolean dariKeranjang = !p.field.containsKey("id_barang");
        if (dariKeranjang) {
            JSONArray isi = isiKeranjang(s, akun);
            if (isi.length() == 0) {
                return Permintaan.status("kosong");
            }
            for (int i = 0; i < isi.length(); i++) {
                JSONObject b = isi.getJSONObject(i);
                daftar.add(item(s, b.getString("id_barang"), b.getString("id_varian"), b.getInt("jumlah"), "-"));
            }
        } else {
            daftar.add(item(s, p.get("id_barang"), p.get("varian"), p.getInt("jumlah_item", 0), catatan(p)));
        }
        JSONArray produk = new JSONArray();
        int totalProduk = 0;
        int berat = 0;
        for (JSONObject item : daftar) {
            JSONObject tolak = tolak(item);
            if (tolak != null) {
                return tolak;
            }
            produk.put(item);
            totalProduk += item.getInt("subtotal");
            berat += item.getInt("berat");
        }
        // sent from where the first product is
        JSONObject asal = ProdukApi.produk(s, produk.getJSONObject(0).getString("id_barang"));
        JSONObject hasil = Permintaan.ok().put("produk", produk).put("keranjang", dariKeranjang).put("berat", berat)
                .put("nomor_origin", asal.optString("nomor_origin")).put("id_origin", asal.optString("id_origin"))
                .put("total_produk", totalProduk);
        int ongkir = 0;
        if (berat > 0 && !p.get("kurir").isEmpty()) {
            JSONObject alamat = PembayaranApi.alamatUtama(s, akun);
            if (alamat == null) {
                return Permintaan.status("alamat_kosong");
            }
            ongkir = tarif(PembayaranApi.ongkir(s, alamat.getString("nomor_destinasi"), berat, asal.optString("id_origin")),
                    p.get("kurir"), p.get("layanan"));
            if (ongkir < 0) {
                return Permintaan.status("kurir_tidak_tersedia");
            }
            hasil.put("kurir", p.get("kurir").equals("kostum") ? p.get("layanan") : p.get("kurir").toUpperCase() + " " + p.get("layanan"))
                    .put("alamat", alamat);
        }
        int potongan = 0;
        if (!p.get("kode_voucher").isEmpty()) {
            JSONObject v = voucherSaya(s, akun, p.get("kode_voucher"));
            potongan = v == null ? -1 : potongan(s, v, produk, totalProduk, ongkir);
            if (potongan < 0) {
                return Permintaan.status("voucher_tidak_berlaku");
            }
            hasil.put("id_voucher", v.getString("id_voucher"));
        }
        return hasil.put("ongkir", ongkir).put("potongan", potongan).put("total", Math.max(0, totalProduk + ongkir - potongan));
    }

    /** The buyer's note and the extra inputs (e.g. a game id) of a single product, "-" when none. */
    private static String catatan(Permintaan p) throws JSONException {
        StringBuilder catatan = new StringBuilder(p.get("catatan").trim());
        JSONObject tambahan = new JSONObject(p.get("catatan_tambahan").isEmpty() ? "{}" : p.get("catatan_tambahan"));
        for (Iterator<String> k = tambahan.keys(); k.hasNext(); ) {
            String kunci = k.next();
            catatan.append(catatan.length() > 0 ? ", " : "").append(kunci).append(": ").append(tambahan.getString(kunci));
        }
        return catatan.length() == 0 ? "-" : catatan.toString();
    }

    /** The rate of the chosen service in a cek_ongkir answer ("kostum" = the shop's own courier), or -1. */
    private static int tarif(JSONObject ongkir, String kurir, String layanan) throws JSONException {
        if (ongkir == null) {
            return -1;
        }
        if (kurir.equals("kostum")) {
            String kostum = ongkir.getString("kostum");
            return kostum.equals("none") ? -1 : new JSONObject(kostum).getInt("harga_kostum_ongkir");
        }
        JSONArray hasil = ongkir.getJSONObject("data").getJSONObject("rajaongkir").getJSONArray("results");
        for (int i = 0; i < hasil.length(); i++) {
            JSONArray costs = hasil.getJSONObject(i).getJSONArray("costs");
            for (int j = 0; j < costs.length() && hasil.getJSONObject(i).getString("code").equalsIgnoreCase(kurir); j++) {
                if (costs.getJSONObject(j).getString("service").equals(layanan)) {
                    return costs.getJSONObject(j).getJSONArray("cost").getJSONObject(0).getInt("value");
                }
            }
        }
        return -1;
    }

    /** The customer's redeemed voucher with this code, or null. */
    private static JSONObject voucherSaya(ShopServer s, JSONObject akun, String kode) throws JSONException {
        JSONArray punya = s.data.getJSONObject("voucher_saya").optJSONArray(akun.getString("id_user"));
        JSONArray semua = s.data.getJSONArray("voucher_redeem");
        for (int i = 0; punya != null && i < punya.length(); i++) {
            for (int j = 0; j < semua.length(); j++) {
                JSONObject v = semua.getJSONObject(j);
                if (v.getString("id_voucher").equals(punya.getString(i)) && v.getString("kode_voucher").equalsIgnoreCase(kode.trim())) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * The voucher's discount: a percentage ("diskon") of, or a fixed amount ("potongan") off, the
     * products it is limited to (by product "0" or category "1" name; all when not limited), or the
     * shipping ("gratis_ongkir"), up to its maximum; -1 when no product of the order qualifies.
     */
    private static int potongan(ShopServer s, JSONObject v, JSONArray produk, int totalProduk, int ongkir) throws JSONException {
        JSONArray batasan = v.optJSONArray("data_batasan");
        boolean dibatasi = false;
        int dasar = 0;
        for (int i = 0; batasan != null && i < batasan.length(); i++) {
            dibatasi |= batasan.getJSONObject(i).getString("tipe").matches("[01]");
        }
        for (int i = 0; i < produk.length(); i++) {
            JSONObject barang = ProdukApi.produk(s, produk.getJSONObject(i).getString("id_barang"));
            for (int j = 0; batasan != null && j < batasan.length(); j++) {
                JSONObject b = batasan.getJSONObject(j);
                if ((b.getString("tipe").equals("0") && b.getString("nama").equals(barang.optString("nama_barang")))
                        || (b.getString("tipe").equals("1") && b.getString("nama").equals(barang.optString("nama_kategori")))) {
                    dasar += produk.getJSONObject(i).getInt("subtotal");
                    break;
                }
            }
        }
        if (!dibatasi) {
            dasar = totalProduk;
        }
        if (dasar == 0) {
            return -1;
        }
        int maks = v.getInt("maksimal_potongan");
        switch (v.getString("tipe")) {
            case "diskon":
                return Math.min(dasar * v.getInt("jumlah_potongan") / 100, maks);
            case "gratis_ongkir":
                return Math.min(ongkir, maks);
            default:
                return Math.min(v.getInt("jumlah_potongan"), dasar);
        }
    }

    /** Saves the order as a transaction: the stock goes down, the voucher is used, a cart order empties the cart. */
    private static JSONObject simpan(ShopServer s, JSONObject akun, JSONObject pesanan, String nomor, String status, int kodeUnik,
                                     String bank) throws JSONException {
        JSONArray produk = pesanan.getJSONArray("produk");
        JSONArray baris = new JSONArray();
        for (int i = 0; i < produk.length(); i++) {
            JSONObject item = produk.getJSONObject(i);
            JSONObject b = new JSONObject();
            for (String k : new String[]{"id_barang", "id_varian", "nama_produk", "jumlah", "harga", "catatan", "varian", "resi"}) {
                b.put(k, item.get(k));
            }
            baris.put(b);
            JSONObject barang = ProdukApi.produk(s, item.getString("id_barang"));
            barang.put("stok_barang", Math.max(0, barang.optInt("stok_barang") - item.getInt("jumlah")));
            JSONObject v = ProdukApi.varian(barang, item.getString("id_varian"));
            if (v != null) {
                v.put("stok_varian", Math.max(0, v.getInt("stok_varian") - item.getInt("jumlah")));
            }
        }
        JSONObject trx = new JSONObject().put("nomor_pembayaran", nomor).put("tanggal_buat", tanggal("yyyy-MM-dd HH:mm"))
                .put("catatan", "").put("bank_penerima", bank).put("ongkir", pesanan.getInt("ongkir")).put("kode_unik", kodeUnik)
                .put("voucher", pesanan.getInt("potongan")).put("text_membership", "").put("produk", baris).put("status", status)
                .put("kurir", pesanan.optString("kurir", "-")).put("alamat", pesanan.optJSONObject("alamat"))
                .put("id_alamat", pesanan.has("alamat") ? pesanan.getJSONObject("alamat").opt("id_alamat") : null);
        String id = akun.getString("id_user");
        JSONObject transaksi = s.data.getJSONObject("transaksi");
        if (!transaksi.has(id)) {
            transaksi.put(id, new JSONArray());
        }
        transaksi.getJSONArray(id).put(trx);
        JSONArray punya = s.data.getJSONObject("voucher_saya").optJSONArray(id);
        for (int i = 0; punya != null && pesanan.has("id_voucher") && i < punya.length(); i++) {
            if (punya.getString(i).equals(pesanan.getString("id_voucher"))) {
                punya.remove(i);
                break;
            }
        }
        if (pesanan.getBoolean("keranjang")) {
            s.data.getJSONObject("keranjang").put(id, new JSONArray());
        }
        return trx;
    }

    /** After the PIN: the balance order is made and paid, with a row in the balance history. */
    private static JSONObject bayarSaldo(ShopServer s, JSONObject akun, JSONObject pesanan, String nomor) throws Exception {
        JSONObject saldo = SaldoApi.saldo(s, akun);
        int total = pesanan.getInt("total");
        if (saldo.getInt("total") < total) {
            return Permintaan.status("saldo_kurang");
        }
        simpan(s, akun, pesanan, nomor, DIBAYAR, 0, s.data.getJSONObject("setting").optString("nama_saldo", "Saldo"));
        SaldoApi.mutasi(saldo, "Pembayaran transaksi #" + nomor, -total, "transaksi");
        return Permintaan.ok();
    }

    /** Date and a running number, e.g. 260314007. */
    private static String nomorBaru(ShopServer s) throws JSONException {
        int urut = s.data.optInt("urut_transaksi") + 1;
        s.data.put("urut_transaksi", urut);
        return tanggal("yyMMdd") + String.format(Locale.ROOT, "%03d", urut);
    }

    /** The smallest 3-digit code no transaction awaiting payment uses, so the transfer can be told apart. */
    private static int kodeUnik(ShopServer s) throws JSONException {
        JSONObject transaksi = s.data.getJSONObject("transaksi");
        for (int kode = 101; ; kode++) {
            boolean dipakai = false;
            for (Iterator<String> id = transaksi.keys(); id.hasNext(); ) {
                JSONArray list = transaksi.getJSONArray(id.next());
                for (int i = 0; i < list.length(); i++) {
                    JSONObject t = list.getJSONObject(i);
                    dipakai |= t.optString("status").equals(MENUNGGU_PEMBAYARAN) && t.optInt("kode_unik") == kode;
                }
            }
            if (!dipakai) {
                return kode;
            }
        }
    }

    private static String tanggal(String pola) {
        return new SimpleDateFormat(pola, new Locale("id", "ID")).format(new Date());
    }
}
