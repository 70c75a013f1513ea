/*
 * Builds a dialog with one number field per variant, checks each entered amount against that
 * variant's stock, and sends all non-zero amounts in one request. The server reply then picks
 * between the success dialog and a warning. list_jumlah is filled in the same order as list_varian
 * during showDialog, so tambahKeranjang pairs the two lists by index and must run only after
 * showDialog. The dialog stays open until the input passes, and it is dismissed before the request
 * starts.
 */
package co.gartevel;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import co.gartevel.PRODUK.ProdukClass;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog tambah ke keranjang untuk produk bervarian: jumlah per varian, lalu semua varian yang
 * diisi dikirim sekaligus ke akun/add_cart.php (field "varian": [{id_varian, jumlah}]).
 */
public class ItemMultiBuy implements AsyncTaskCompleteListener {
    Activity activity;
    String id_barang, nama_barang;
    ArrayList<ListVarian> list_varian;
    /**
     * Index i holds the amount field for list_varian.get(i); showDialog fills it.
     */
    ArrayList<EditText> list_jumlah = new ArrayList<>();
    AlertDialog dialog;

    public ItemMultiBuy(Activity activity, String id_barang, String nama_barang, ArrayList<ListVarian> list_varian) {
        this.activity = activity;
        this.id_barang = id_barang;
        this.nama_barang = nama_barang;
        this.list_varian = list_varian;
    }

    public void showDialog() {
        LinearLayout linier_varian = new LinearLayout(activity);
        linier_varian.setOrientation(LinearLayout.VERTICAL);
        linier_varian.setPadding(48, 16, 48, 0);
        for (ListVarian dt : list_varian) {
            EditText jumlah = new EditText(activity);
            jumlah.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The hint shows the title, formatted price and stock because the field starts empty,
            // and an empty field counts as zero.
            jumlah.setHint(dt.getJudul() + " (" + GueUtils.getAngkaHarga(String.valueOf(dt.getHarga_produk())) + ") ~ stok " + dt.getStok());
            linier_varian.addView(jumlah);
            list_jumlah.add(jumlah);
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(nama_barang)
                .setView(linier_varian)
                .setPositiveButton("Tambah ke keranjang", null)
                .setNegativeButton("Batal", null)
                .show();
        // The builder gets a null positive listener and the real one is set on the shown button,
        // so a click runs tambahKeranjang without closing the dialog automatically.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tambahKeranjang();
            }
        });
    }

    private void tambahKeranjang() {
        JSONArray varian = new JSONArray();
        try {
            for (int i = 0; i < list_varian.size(); i++) {
                String teks = list_jumlah.get(i).getText().toString().trim();
                // A blank field counts as 0. Text too large for an int throws
                // NumberFormatException, which is logged and stops the whole add.
                int jumlah = teks.isEmpty() ? 0 : Integer.parseInt(teks);
                // Any variant over its stock stops everything, even when earlier variants were
                // valid. For example, stock 3 with 5 entered shows the warning with tersisa 3 and
                // sends nothing.
                if (jumlah > list_varian.get(i).getStok()) {
                    Toasty.warning(activity, "Stok " + list_varian.get(i).getJudul() + " tersisa " + list_varian.get(i).getStok() + " produk", Toast.LENGTH_LONG).show();
                    return;
                }
                // Zero or negative amounts are left out, so amounts 2, blank and 1 give two
                // objects in the array.
                if (jumlah > 0) {
                    varian.put(new JSONObject().put("id_varian", list_varian.get(i).getId_varian()).put("jumlah", jumlah));
                }
            }
        } catch (NumberFormatException | JSONException e) {
            GueUtils.logTryError(activity, e);
            return;
        }
        // There is nothing to send when every field was blank or zero.
        if (varian.length() == 0) {
            Toasty.warning(activity, "Isi jumlah varian yang ingin dibeli", Toast.LENGTH_LONG).show();
            return;
        }
        dialog.dismiss();
        GueUtils.showSimpleProgressDialog(activity, "Tunggu sebentar", "Sedang menambahkan item ke keranjang", true);
        HashMap<String, String> kirim = new HashMap<>();
        kirim.put("url", activity.getString(R.string.endpoint) + "akun/add_cart.php");
        kirim.put("id_barang", id_barang);
        kirim.put("varian", varian.toString());
        // The request uses service code 1 with this object as listener, so the reply arrives in
        // onTaskCompleted.
        new HttpRequesterNew(activity, kirim, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        // On success the ProdukClass success dialog is shown. Otherwise only a warning appears,
        // and the amounts entered are gone with the dismissed dialog.
        if (GueUtils.cekStatusRespon(response)) {
            ProdukClass.showDialogKeranjangSukses(activity, nama_barang);
        } else {
            Toasty.warning(activity, "Produk gagal ditambahkan ke keranjang belanja", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTimeOut() {
    }
}
