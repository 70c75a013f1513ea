/*
 * Shows one of three voucher lists in a single RecyclerView, chosen by tab: promos, vouchers to
 * redeem with points, and the user's own vouchers. Every page change goes through changePage and
 * the tab listener to getData. getData records the page in halaman, clears the list and sends the
 * request with the page number as its code. onTaskCompleted drops replies whose code no longer
 * matches the page. For the rest it builds list_voucher rows with a value label from nilai and a
 * note: the point price on the redeem page, or the restrictions from syarat elsewhere.
 */
package co.gartevel.AKUN.VOUCHER;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Layar promo dan voucher dengan tiga halaman: 0 promo, 1 redeem, 2 voucher saya
 * (extra "halaman": "promo" / "redeem" / "myvoucher"), dipilih lewat tab. Tiap halaman satu daftar;
 * kode request = nomor halaman.
 */
public class PromoActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    /**
     * Indexed by page number 0 to 2, matching the tab positions.
     */
    private static final String[] JUDUL = {"Promo", "Redeem Voucher", "Voucher Saya"};
    private TabLayout promo_tabs;
    private ProgressBar progressBar_voucher;
    private TextView voucher_nodata;
    private final ArrayList<list_voucher> list_vouchers = new ArrayList<>();
    private Recycler_Voucher adapter;
    /**
     * The page currently shown; it filters out stale replies and limits redeeming to page 1.
     */
    private int halaman = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);
        promo_tabs = findViewById(R.id.promo_tabs);
        progressBar_voucher = findViewById(R.id.progressBar_voucher);
        voucher_nodata = findViewById(R.id.voucher_nodata);

        RecyclerView rv_voucher = findViewById(R.id.rv_voucher);
        adapter = new Recycler_Voucher(this, list_vouchers);
        rv_voucher.setLayoutManager(new LinearLayoutManager(this));
        rv_voucher.setAdapter(adapter);

        promo_tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab chosen by touch and one chosen by tab.select() both load their page here.
                getData(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        String halaman = getIntent().getStringExtra("halaman");
        if ("redeem".equals(halaman)) {
            changePage(1);
        } else if ("myvoucher".equals(halaman)) {
            changePage(2);
        } else {
            changePage(0);
        }
    }

    public void changePage(int halaman) {
        TabLayout.Tab tab = promo_tabs.getTabAt(halaman);
        // Selecting an already selected tab does not fire onTabSelected, so the data is fetched
        // directly; changePage(2) while on page 2 reloads it this way. getTabAt must find a tab,
        // so the layout needs tabs at positions 0 to 2.
        if (tab.isSelected()) {
            getData(halaman);
        } else {
            tab.select();
        }
    }

    // voucher hasil redeem masuk ke voucher saya
    public void onVoucherRedeemed() {
        // Moves to page 2, or reloads it if it is already shown, so the newly redeemed voucher
        // appears there.
        changePage(2);
    }

    // hanya voucher di halaman redeem yang ditukar dengan poin
    void pilihVoucher(list_voucher voucher) {
        // Taps on the other two pages do nothing; on page 1 the dialog opens only when
        // GueUtils.onStatusAkunCheck returns true.
        if (halaman == 1 && GueUtils.onStatusAkunCheck(this)) {
            new DialogRedeemVoucher(voucher.getId_voucher()).show(getSupportFragmentManager(), "redeem_voucher");
        }
    }

    private void getData(int halaman) {
        this.halaman = halaman;
        setTitle(JUDUL[halaman]);
        // Clearing and notifying before the request keeps the previous page's rows from showing
        // while the new one loads.
        list_vouchers.clear();
        adapter.notifyDataSetChanged();
        voucher_nodata.setVisibility(View.GONE);
        // voucher saya butuh login, seperti tautannya
        if (halaman == 2 && !GueUtils.onStatusAkunCheck(this)) {
            // The page stays empty, without the no-data text, and no request is sent.
            progressBar_voucher.setVisibility(View.GONE);
            return;
        }
        progressBar_voucher.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        // Pages 0 and 1 use the same endpoint with the same parameters; their rows differ only in
        // the note built from the reply.
        params.put("url", getString(R.string.endpoint) + (halaman == 2 ? "akun/voucher/get_voucher_saya.php" : "akun/voucher/get_voucher.php"));
        // The page number doubles as the request code and comes back as the halaman parameter of
        // onTaskCompleted.
        new HttpRequesterNew(this, params, halaman, this);
    }

    @Override
    public void onTaskCompleted(String response, int halaman) {
        // balasan halaman yang sudah ditinggalkan diabaikan
        if (halaman != this.halaman) {
            // Leaving page 0 for page 2 before page 0's reply arrives drops that reply here, so it
            // cannot overwrite page 2.
            return;
        }
        progressBar_voucher.setVisibility(View.GONE);
        list_vouchers.clear();
        try {
            JSONObject json = new JSONObject(response);
            JSONArray data = json.optJSONArray("data");
            // A non-ok status or a missing data array leaves the list empty, which shows the
            // no-data text.
            if (json.optString("status").equals("ok") && data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject voucher = data.getJSONObject(i);
                    // On page 1 the note is the point price, for example "50" followed by the
                    // point name from GueUtils.getNamaPoin.
                    String keterangan = halaman == 1 ? voucher.optString("jumlah_poin") + " " + GueUtils.getNamaPoin(this)
                            : syarat(voucher.optJSONArray("data_batasan"));
                    list_vouchers.add(new list_voucher(voucher.optString("id_voucher"), voucher.optString("kode_voucher"), nilai(voucher), keterangan));
                }
            }
        } catch (JSONException e) {
            // Rows parsed before the failure stay in the list and are still shown.
            GueUtils.logTryError(this, e);
        }
        adapter.notifyDataSetChanged();
        voucher_nodata.setVisibility(list_vouchers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTimeOut() {
        // getData already cleared the list, so the no-data text matches an empty list.
        progressBar_voucher.setVisibility(View.GONE);
        voucher_nodata.setVisibility(View.VISIBLE);
    }

    // label seperti di DialogRedeemVoucher
    private static String nilai(JSONObject voucher) {
        // Type "diskon" with jumlah_potongan "15" gives "DISKON 15%". "potongan" and
        // "gratis_ongkir" format amounts with GueUtils.getAngkaHarga. Any other type is
        // upper-cased, so "cashback" becomes "CASHBACK"; Locale.ROOT keeps that case mapping
        // independent of the device language.
        switch (voucher.optString("tipe")) {
            case "diskon":
                return "DISKON " + voucher.optString("jumlah_potongan") + "%";
            case "potongan":
                return "POTONGAN " + GueUtils.getAngkaHarga(voucher.optString("jumlah_potongan"));
            case "gratis_ongkir":
                return "GRATIS ONGKIR MAX " + GueUtils.getAngkaHarga(voucher.optString("maksimal_potongan"));
            default:
                return voucher.optString("tipe").toUpperCase(Locale.ROOT);
        }
    }

    // produk, kategori, lokasi atau membership tempat voucher berlaku
    private static String syarat(JSONArray batasan) {
        // A missing or empty restriction list means the voucher has no limit.
        if (batasan == null || batasan.length() == 0) {
            return "Berlaku untuk semua produk";
        }
        StringBuilder teks = new StringBuilder("Hanya berlaku pada:");
        for (int i = 0; i < batasan.length(); i++) {
            JSONObject batas = batasan.optJSONObject(i);
            if (batas != null) {
                // Names "Kaos" and "Topi" give "Hanya berlaku pada: Kaos, Topi"; entries that are
                // not JSON objects are skipped.
                teks.append(i == 0 ? " " : ", ").append(batas.optString("nama"));
            }
        }
        return teks.toString();
    }
}
