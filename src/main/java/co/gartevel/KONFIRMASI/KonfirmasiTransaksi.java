/*
 * Coordinates several dependent server calls before an order can be placed. onCreate starts the
 * price calculation and the main-address lookup together. Whichever reply arrives second lets
 * cekOngkir ask for courier rates, and that reply fills the courier spinner, picks the first
 * service and recalculates. Choosing another courier, applying a voucher or changing the address
 * reruns parts of this chain, and each successful calculation replaces data_pesanan and redraws
 * the summary. Placing the order sends the same parameters with request simpan plus the payment
 * method, and a successful reply leads to the payment or saldo page, closing this screen.
 */
package co.gartevel.KONFIRMASI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.gartevel.AKUN.AlamatSaya;
import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.DATA_OBJEK.list_keranjang;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.R;
import co.gartevel.RECYCLE_OLAH.Recycler_Keranjang;

import es.dmoral.toasty.Toasty;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Layar pesanan, satu untuk isi keranjang (KonfirmasiTransaksi) dan untuk satu produk
 * (KonfirmasiTranskasiSingle, extra id_barang, jumlah_item, catatan, catatan_tambahan, varian):
 * produk dengan harga dan subtotal, alamat utama ("Ganti" membuka AlamatSaya), kurir dari
 * alamat/cek_ongkir.php untuk alamat itu, voucher, metode bayar (transfer bank, atau saldo bila saldo
 * toko aktif) dan total. Rincian dihitung server (riwayat_transaksi/buat_transaksi.php request
 * "hitung"); "Buat Pesanan" mengirim request "simpan". Transfer membuka halaman pembayaran
 * (KostumTransaksiDibuat data_html_rek); saldo meminta PIN (dibuat dulu bila belum ada), lalu
 * halaman transaksi saldo. Kode request: 1 hitung, 2 alamat utama, 3 cek ongkir, 4 simpan.
 */
public class KonfirmasiTransaksi extends AppCompatActivity implements AsyncTaskCompleteListener {
    /**
     * Request code that ties the AlamatSaya result back to onActivityResult.
     */
    static final int REQUEST_ALAMAT = 200;
    /**
     * Shared by the missing-address check in buatPesanan and by getPesan for status alamat_kosong.
     */
    static final String BELUM_ADA_ALAMAT = "Silahkan tambahkan alamat pengiriman terlebih dahulu";

    private RecyclerView rv_item_konfirmasi;
    private TextView txt_alamat_konfirmasi, txt_rincian, txt_total_bayar;
    private LinearLayout linier_kurir;
    private Spinner spinner_kurir;
    private EditText edit_voucher;
    private RadioButton radio_saldo;
    private Button btn_buat_pesanan;

    // balasan "hitung" terakhir yang berhasil, null sampai dimuat
    private JSONObject data_pesanan;
    // alamat utama, null bila belum ada
    private JSONObject alamat_utama;
    /**
     * Limits cekOngkir to one request per address. Both the calculation and address replies call
     * it, and each recalculation calls it again.
     */
    private boolean ongkir_diminta = false;
    // layanan kurir dari cek_ongkir: {kurir, layanan, label}
    private final ArrayList<JSONObject> list_kurir = new ArrayList<>();
    /**
     * Null until couriers load, or when none are available; no courier fields are sent then. The
     * spinner listener compares it by reference.
     */
    private JSONObject kurir_terpilih;
    /**
     * Empty means no voucher, and it is sent even when empty.
     */
    private String kode_voucher = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konfirmasi_transaksi);
        setTitle("Konfirmasi Transaksi");
        rv_item_konfirmasi = findViewById(R.id.rv_item_konfirmasi);
        txt_alamat_konfirmasi = findViewById(R.id.txt_alamat_konfirmasi);
        txt_rincian = findViewById(R.id.txt_rincian);
        txt_total_bayar = findViewById(R.id.txt_total_bayar);
        linier_kurir = findViewById(R.id.linier_kurir);
        spinner_kurir = findViewById(R.id.spinner_kurir);
        edit_voucher = findViewById(R.id.edit_voucher);
        radio_saldo = findViewById(R.id.radio_saldo);
        btn_buat_pesanan = findViewById(R.id.btn_buat_pesanan);

        rv_item_konfirmasi.setLayoutManager(new LinearLayoutManager(this));
        radio_saldo.setText(GueUtils.getNamaSaldo(this));
        // The saldo option is shown only when the store's saldo is active.
        radio_saldo.setVisibility(GueUtils.getStatusSaldo(this) ? View.VISIBLE : View.GONE);

        findViewById(R.id.btn_ganti_alamat).setOnClickListener(v -> bukaAlamat());
        // Stores the code before recalculating, so every later calculation and the final simpan
        // carry it.
        findViewById(R.id.btn_pakai_voucher).setOnClickListener(v -> {
            kode_voucher = edit_voucher.getText().toString().trim();
            hitung();
        });
        spinner_kurir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When the spinner reports position 0 after isiKurir, that object is already
                // kurir_terpilih, so no second calculation starts. Only a real change of courier
                // recalculates.
                if (list_kurir.get(position) != kurir_terpilih) {
                    kurir_terpilih = list_kurir.get(position);
                    hitung();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        btn_buat_pesanan.setOnClickListener(v -> buatPesanan());

        // Both requests run in parallel, and cekOngkir waits until both replies are in.
        hitung();
        getAlamat();
    }

    // yang dikirim ke buat_transaksi.php: satu produk (extra id_barang) atau isi keranjang, kurir dan voucher
    private HashMap<String, String> dataPesanan(String request) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "riwayat_transaksi/buat_transaksi.php");
        params.put("request", request);
        // These extras exist only when the screen is opened for a single product. Without them no
        // product fields go out, as happens from the KeranjangBelanja checkout button.
        for (String kunci : new String[]{"id_barang", "jumlah_item", "catatan", "catatan_tambahan", "varian"}) {
            if (getIntent().getStringExtra(kunci) != null) {
                params.put(kunci, getIntent().getStringExtra(kunci));
            }
        }
        if (kurir_terpilih != null) {
            params.put("kurir", kurir_terpilih.optString("kurir"));
            params.put("layanan", kurir_terpilih.optString("layanan"));
        }
        params.put("kode_voucher", kode_voucher);
        return params;
    }

    private void hitung() {
        new HttpRequesterNew(this, dataPesanan("hitung"), 1, this);
    }

    private void getAlamat() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "alamat/get_alamat_utama.php");
        new HttpRequesterNew(this, params, 2, this);
    }

    // kurir untuk berat pesanan ke alamat utama, setelah pesanan dan alamat dimuat; produk tanpa berat tidak dikirim
    private void cekOngkir() {
        // Returns early until both the order and the address are known, once this address was
        // already requested, or when berat is 0 or missing. For example, berat 1200 with an
        // address sends one request, and later calls return here.
        if (data_pesanan == null || alamat_utama == null || ongkir_diminta || data_pesanan.optInt("berat") <= 0) {
            return;
        }
        ongkir_diminta = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "alamat/cek_ongkir.php");
        // Origin fields come from the calculation reply and the destination from the address
        // reply.
        params.put("nomor_origin", data_pesanan.optString("nomor_origin"));
        params.put("nomor_destinasi", alamat_utama.optString("nomor_destinasi"));
        params.put("berat", data_pesanan.optString("berat"));
        params.put("id_origin", data_pesanan.optString("id_origin"));
        new HttpRequesterNew(this, params, 3, this);
    }

    private void bukaAlamat() {
        Intent intent = new Intent(this, AlamatSaya.class);
        intent.putExtra("dari", "konfirmasi");
        startActivityForResult(intent, REQUEST_ALAMAT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // alamat utama berganti: alamat, kurir dan rincian dimuat ulang
        if (requestCode == REQUEST_ALAMAT && resultCode == RESULT_OK) {
            // Clearing alamat_utama and the flag lets the new address reply start a fresh rate
            // request. data_pesanan is kept, so cekOngkir runs as soon as the address returns.
            alamat_utama = null;
            ongkir_diminta = false;
            getAlamat();
        }
    }

    private void buatPesanan() {
        // Only weighted orders need an address, so a weightless order is placed without one.
        // Otherwise the user is sent straight to the address screen.
        if (data_pesanan.optInt("berat") > 0 && alamat_utama == null) {
            Toasty.warning(this, BELUM_ADA_ALAMAT, Toast.LENGTH_LONG).show();
            bukaAlamat();
            return;
        }
        HashMap<String, String> params = dataPesanan("simpan");
        // Transfer is used unless the saldo option is checked.
        params.put("metode", radio_saldo.isChecked() ? "saldo" : "transfer");
        GueUtils.showSimpleProgressDialog(this);
        new HttpRequesterNew(this, params, 4, this);
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        try {
            JSONObject data = new JSONObject(response);
            boolean ok = data.optString("status").equals("ok");
            // A failed calculation falls to the else branch, while address replies are handled
            // whether ok or not.
            if (serviceCode == 1 && ok) {
                data_pesanan = data;
                tampilkanPesanan();
                cekOngkir();
            } else if (serviceCode == 2) {
                // A non-ok address reply clears alamat_utama and shows the prompt text instead, so
                // buatPesanan then blocks weighted orders.
                alamat_utama = ok ? data.getJSONObject("data") : null;
                txt_alamat_konfirmasi.setText(ok ? alamat_utama.optString("nama_penerima") + " (" + alamat_utama.optString("nomor_telepon") + ")\n"
                        + alamat_utama.optString("alamat_lengkap") + "\n" + alamat_utama.optString("kecamatan") + ", "
                        + alamat_utama.optString("kota") + ", " + alamat_utama.optString("provinsi")
                        : "Belum ada alamat pengiriman, silahkan tambahkan alamat");
                // Called here too because the calculation may have finished first.
                cekOngkir();
            } else if (serviceCode == 3) {
                // Rates are handled whatever the status: isiKurir empties the list on failure, and
                // the recalculation then sends the first courier or none.
                isiKurir(data);
                hitung();
            } else if (serviceCode == 4 && ok) {
                // A token_trans in the reply marks a saldo order that still needs the PIN; without
                // it, the transfer page opens.
                if (data.has("token_trans")) {
                    bayarSaldo(data);
                } else {
                    halamanTransaksi("data_html_rek", data);
                }
            } else {
                // Reached for a failed calculation or a failed simpan; getPesan turns the status
                // into text.
                Toasty.warning(this, getPesan(this, data), Toast.LENGTH_LONG).show();
                // An invalid voucher is dropped and the order is recalculated without it, so the
                // summary goes back to the undiscounted total.
                if (data.optString("status").equals("voucher_tidak_berlaku")) {
                    kode_voucher = "";
                    hitung();
                } else if (serviceCode == 1) {
                    // Any other failed calculation blocks ordering until a later calculation
                    // succeeds and tampilkanPesanan enables the button again.
                    btn_buat_pesanan.setEnabled(false);
                }
            }
        } catch (JSONException e) {
            GueUtils.logTryError(this, e);
        }
    }

    private void tampilkanPesanan() {
        ArrayList<list_keranjang> list = new ArrayList<>();
        JSONArray produk = data_pesanan.optJSONArray("produk");
        for (int i = 0; produk != null && i < produk.length(); i++) {
            list.add(new list_keranjang(produk.optJSONObject(i)));
        }
        rv_item_konfirmasi.setAdapter(new Recycler_Keranjang(this, list));
        // The courier choice is shown only for weighted orders, matching the weight check in
        // cekOngkir.
        linier_kurir.setVisibility(data_pesanan.optInt("berat") > 0 ? View.VISIBLE : View.GONE);
        // The discount is negated for display, so potongan 10000 passes -10000 to getAngkaHarga.
        // All amounts are server figures, and missing ones show 0.
        txt_rincian.setText("Subtotal produk: " + GueUtils.getAngkaHarga(data_pesanan.optInt("total_produk"))
                + "\nOngkos kirim: " + GueUtils.getAngkaHarga(data_pesanan.optInt("ongkir"))
                + "\nPotongan voucher: " + GueUtils.getAngkaHarga(-data_pesanan.optInt("potongan")));
        txt_total_bayar.setText("Total: " + GueUtils.getAngkaHarga(data_pesanan.optInt("total")));
        btn_buat_pesanan.setEnabled(true);
    }

    // layanan seperti DialogCekOngkir: layanan JNE hanya yang aktif di setting_jne toko, lalu kurir toko (kostum)
    private void isiKurir(JSONObject data) throws JSONException {
        // Rebuilt from scratch on every rate reply, so entries from an earlier address never mix
        // with new ones.
        list_kurir.clear();
        if (data.optString("status").equals("ok")) {
            JSONObject hasil = data.getJSONObject("data");
            // data_jne arrives as a JSON string. When it is absent, the default {} has no
            // setting_jne, and every JNE service is kept.
            JSONObject setting_jne = new JSONObject(hasil.optString("data_jne", "{}")).optJSONObject("setting_jne");
            JSONArray results = hasil.getJSONObject("rajaongkir").getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                String kode = results.getJSONObject(i).optString("code");
                JSONArray costs = results.getJSONObject(i).getJSONArray("costs");
                for (int j = 0; j < costs.length(); j++) {
                    String layanan = costs.getJSONObject(j).optString("service");
                    // Non-JNE couriers always pass. A JNE service passes only when setting_jne has
                    // its lower-cased name set true; with reg true and yes false, REG is kept and
                    // YES is dropped.
                    if (!kode.equalsIgnoreCase("jne") || setting_jne == null || setting_jne.optBoolean(layanan.toLowerCase())) {
                        // Only the first cost entry of a service gives the price in the label.
                        int ongkir = costs.getJSONObject(j).getJSONArray("cost").getJSONObject(0).optInt("value");
                        list_kurir.add(new JSONObject().put("kurir", kode).put("layanan", layanan)
                                .put("label", kode.toUpperCase() + " - " + layanan + " " + GueUtils.getAngkaHarga(ongkir)));
                    }
                }
            }
            // The store's own courier comes from the top-level kostum string and goes last. A
            // missing key defaults to none and adds nothing.
            if (!data.optString("kostum", "none").equals("none")) {
                JSONObject kostum = new JSONObject(data.optString("kostum"));
                list_kurir.add(new JSONObject().put("kurir", "kostum").put("layanan", kostum.optString("nama_kostum_ekspedisi"))
                        .put("label", kostum.optString("nama_kostum_ekspedisi") + " " + GueUtils.getAngkaHarga(kostum.optInt("harga_kostum_ongkir"))));
            }
        }
        ArrayList<String> label = new ArrayList<>();
        for (JSONObject kurir : list_kurir) {
            label.add(kurir.optString("label"));
        }
        // The first service becomes the choice so that the next calculation includes it; an empty
        // list sends no courier.
        kurir_terpilih = list_kurir.isEmpty() ? null : list_kurir.get(0);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, label);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_kurir.setAdapter(adapter);
    }

    // pesanan saldo dibuat dan dibayar server setelah PIN benar
    private void bayarSaldo(final JSONObject pesanan) {
        // The token from the simpan reply goes to GueUtils.konfirmasiPin, whose callback opens the
        // saldo page with that same reply.
        GueUtils.konfirmasiPin(this, pesanan.optString("token_trans"), valid -> halamanTransaksi("data_html_saldo", pesanan));
    }

    /**
     * Passes the payment number and formatted total in a Bundle under data. finish closes this
     * screen, so going back does not return to it.
     */
    private void halamanTransaksi(String tipe_halaman, JSONObject pesanan) {
        Bundle data = new Bundle();
        data.putString("tipe_halaman", tipe_halaman);
        data.putString("nomor_pembayaran", pesanan.optString("nomor_pembayaran"));
        data.putString("total_bayar", GueUtils.getAngkaHarga(pesanan.optInt("total")));
        Intent intent = new Intent(this, KostumTransaksiDibuat.class);
        intent.putExtra("data", data);
        intent.putExtra("dari", "konfirmasi");
        startActivity(intent);
        finish();
    }

    /** Pesan untuk status yang menolak pesanan atau perubahan keranjang. */
    static String getPesan(Context context, JSONObject data) {
        // KeranjangBelanja shows these same texts for refused cart changes.
        switch (data.optString("status")) {
            case "kosong":
                return "Keranjang belanja kosong";
            case "stok_kurang":
                return "Stok " + data.optString("nama_barang") + " tidak mencukupi, tersisa " + data.optInt("stok") + " produk";
            case "min_beli":
                return "Minimal pembelian " + data.optString("nama_barang") + " " + data.optInt("min_beli") + " produk";
            case "voucher_tidak_berlaku":
                return "Voucher tidak dapat digunakan untuk pesanan ini";
            case "saldo_kurang":
                return GueUtils.getNamaSaldo(context) + " anda tidak mencukupi";
            case "alamat_kosong":
                return BELUM_ADA_ALAMAT;
            case "kurir_tidak_tersedia":
                return "Ongkos kirim tidak tersedia";
            case "none":
                return "Produk tidak ditemukan";
            // Any other status, including unexpected ones, gets the generic retry message.
            default:
                return "Terjadi kesalahan, silahkan coba kembali";
        }
    }

    @Override
    public void onTimeOut() {
    }
}
