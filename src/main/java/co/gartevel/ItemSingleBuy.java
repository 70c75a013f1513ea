/*
 * Shows a purchase dialog for one product, checks the amount against a minimum and stock, gathers
 * the extra digital field and the chosen variant or colour/size, and hands them to the registered
 * OnBuyConfirm. showDialog inflates the layout and stores its views in fields. The setVarianTipe
 * overloads fill spinners through those fields, so they must be called after showDialog.
 * onBuyConfirmed must be set before Beli is tapped for the choice to be delivered. beli reads
 * spinner positions back against list_varian, whose order matches the spinner's adapter.
 */
package co.gartevel;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import es.dmoral.toasty.Toasty;

import id.costum.InfoDigital;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog beli satu produk: jumlah, catatan, isian tambahan (InfoDigital) dan pilihan varian
 * (varian produk, atau warna/ukuran). Tombol Beli meneruskan pilihan ke OnBuyConfirm.
 */
public class ItemSingleBuy {
    Activity activity;
    String id_barang, nama_barang, preorder;
    int stok;
    InfoDigital infoDigital;
    /**
     * Null, or any value up to 1, means a minimum of 1; see getMinimal.
     */
    Integer min_beli;
    /**
     * Null until the list overload of setVarianTipe runs. While it is null or empty, the
     * warna/ukuran spinners describe the choice.
     */
    ArrayList<ListVarian> list_varian;
    OnBuyConfirm onBuyConfirm;
    AlertDialog dialog;
    TextView info_beli;
    Spinner spinner_varian, spinner_warna, spinner_ukuran;
    EditText jumlah_item, catatan_tambahan, catatan_beli;

    public ItemSingleBuy(Activity activity, String id_barang, String nama_barang, int stok, InfoDigital infoDigital, String preorder, Integer min_beli) {
        this.activity = activity;
        this.id_barang = id_barang;
        this.nama_barang = nama_barang;
        this.stok = stok;
        this.infoDigital = infoDigital;
        this.preorder = preorder;
        this.min_beli = min_beli;
    }

    public void showDialog() {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_item_buy, null);
        info_beli = view.findViewById(R.id.info_beli);
        spinner_varian = view.findViewById(R.id.spinner_varian);
        spinner_warna = view.findViewById(R.id.spinner_warna);
        spinner_ukuran = view.findViewById(R.id.spinner_ukuran);
        jumlah_item = view.findViewById(R.id.jumlah_item);
        catatan_tambahan = view.findViewById(R.id.catatan_tambahan);
        catatan_beli = view.findViewById(R.id.catatan_beli);

        // The preorder label is shown only for non-empty preorder text; the same check in beli
        // lifts the stock limit.
        if (preorder != null && !preorder.isEmpty()) {
            info_beli.setText("Preorder " + preorder);
            info_beli.setVisibility(View.VISIBLE);
        }
        // The amount starts at the minimum, so min_beli 3 gives 3 and null gives 1.
        jumlah_item.setText(String.valueOf(getMinimal()));
        if (infoDigital != null) {
            catatan_tambahan.setHint(infoDigital.getCaption());
            catatan_tambahan.setVisibility(View.VISIBLE);
            // produk digital "only_one" hanya bisa dibeli satu
            if (infoDigital.isOnly_one()) {
                jumlah_item.setText("1");
                jumlah_item.setEnabled(false);
            }
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(nama_barang)
                .setView(view)
                .setPositiveButton("Beli", null)
                .setNegativeButton("Batal", null)
                .show();
        // tombol Beli tidak menutup dialog saat isian belum benar
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beli();
            }
        });
    }

    /**
     * Replaces min_beli with the one given alongside the variants, then resets the amount to it.
     * Titles are built in list order, so the spinner position equals the list_varian index that
     * beli uses.
     */
    public void setVarianTipe(ArrayList<ListVarian> list_varian, Integer min_beli) {
        this.list_varian = list_varian;
        this.min_beli = min_beli;
        List<String> judul_varian = new ArrayList<>();
        for (ListVarian dt : list_varian) {
            judul_varian.add(dt.getJudul() + " (" + GueUtils.getAngkaHarga(String.valueOf(dt.getHarga_produk())) + ") ~ stok " + dt.getStok());
        }
        setPilihan(spinner_varian, judul_varian);
        jumlah_item.setText(String.valueOf(getMinimal()));
    }

    /**
     * Each spinner stays as the layout left it when its list is empty. beli only reads spinners
     * that are visible.
     */
    public void setVarianTipe(List<String> warna, List<String> ukuran) {
        setPilihan(spinner_warna, warna);
        setPilihan(spinner_ukuran, ukuran);
    }

    public void onBuyConfirmed(OnBuyConfirm onBuyConfirm) {
        this.onBuyConfirm = onBuyConfirm;
    }

    private void setPilihan(Spinner spinner, List<String> pilihan) {
        // An empty list leaves the spinner without an adapter and does not change its visibility.
        if (!pilihan.isEmpty()) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, pilihan);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For example, null gives 1, 0 gives 1, 1 gives 1 and 4 gives 4.
     */
    private int getMinimal() {
        return min_beli != null && min_beli > 1 ? min_beli : 1;
    }

    private void beli() {
        int jumlah;
        try {
            // Blank or non-numeric text becomes 0, which always fails the minimum check below
            // because the minimum is at least 1.
            jumlah = Integer.parseInt(jumlah_item.getText().toString().trim());
        } catch (NumberFormatException e) {
            jumlah = 0;
        }
        boolean ada_varian = list_varian != null && !list_varian.isEmpty();
        // With variants, the selected variant's stock counts; otherwise the constructor's stok
        // does. For example, variant stock 2 with amount 3 warns tersisa 2.
        int stok_dipilih = ada_varian ? list_varian.get(spinner_varian.getSelectedItemPosition()).getStok() : stok;
        if (jumlah < getMinimal()) {
            Toasty.warning(activity, "Minimal pembelian " + getMinimal() + " produk", Toast.LENGTH_LONG).show();
            return;
        }
        // produk preorder boleh dibeli melebihi stok
        if ((preorder == null || preorder.isEmpty()) && jumlah > stok_dipilih) {
            Toasty.warning(activity, "Stok tidak mencukupi, tersisa " + stok_dipilih + " produk", Toast.LENGTH_LONG).show();
            return;
        }
        // Stays empty for non-digital products. For digital ones it maps the caption to the typed
        // text, which may be empty when filling it in is optional.
        JSONObject tambahan = new JSONObject();
        if (infoDigital != null) {
            String isi = catatan_tambahan.getText().toString().trim();
            // A required field left blank blocks the purchase and keeps the dialog open.
            if (infoDigital.isWajib_isi() && isi.isEmpty()) {
                Toasty.warning(activity, infoDigital.getCaption() + " wajib diisi", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                tambahan.put(infoDigital.getCaption(), isi);
            } catch (JSONException e) {
                GueUtils.logTryError(activity, e);
            }
        }
        String varian = null;
        if (ada_varian) {
            // Variant products send the variant id, not its title.
            varian = list_varian.get(spinner_varian.getSelectedItemPosition()).getId_varian();
        } else {
            // warna dan ukuran yang dipilih, mis. "Merah, XL"
            List<String> pilihan = new ArrayList<>();
            for (Spinner spinner : new Spinner[]{spinner_warna, spinner_ukuran}) {
                if (spinner.getVisibility() == View.VISIBLE) {
                    pilihan.add(String.valueOf(spinner.getSelectedItem()));
                }
            }
            // With no visible spinner, varian stays null and is passed on as null.
            if (!pilihan.isEmpty()) {
                varian = TextUtils.join(", ", pilihan);
            }
        }
        // Reached only after every check passed. If no listener was registered, the dialog just
        // closes.
        dialog.dismiss();
        if (onBuyConfirm != null) {
            // The amount is passed as a string, and the trimmed catatan_beli may be empty.
            onBuyConfirm.OnBuyConfirmed(id_barang, String.valueOf(jumlah), catatan_beli.getText().toString().trim(), tambahan, varian);
        }
    }
}
