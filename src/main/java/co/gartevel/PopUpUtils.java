/*
 * Builds and shows one image popup from its image URL and its JSON settings text. The constructor
 * parses the settings. initialize must run before initializeTombol and showDialogPop, because both
 * use the builder it creates. initializeTombol adds a positive button only when a "tombol" object
 * exists, and that button runs GueUtils.aksiKlik with its tujuan and id. setWaktuTampil,
 * checkMembership, getHome and getJelajah answer whether and where the popup may appear.
 */
package co.gartevel;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Satu popup dari get_pop_branding.php: gambar, dengan tombol opsional. data_popup (teks JSON):
 * "tanggal_mulai" / "tanggal_selesai" (yyyy-MM-dd, boleh kosong), "home" / "jelajah" (halaman
 * tempat popup tampil) dan "tombol" {teks, tujuan, id} (aksi GueUtils.aksiKlik).
 * Popup hanya untuk toko berpaket berbayar.
 */
public class PopUpUtils {
    private final Activity activity;
    private final String id_popup;
    private final String url_gambar_popup;
    /**
     * This stays null when the settings text is not valid JSON.
     */
    private JSONObject data_popup;
    private AlertDialog.Builder builder;

    public PopUpUtils(Activity activity, String id_popup, String url_gambar_popup, String data_popup) {
        this.activity = activity;
        this.id_popup = id_popup;
        this.url_gambar_popup = url_gambar_popup;
        try {
            this.data_popup = new JSONObject(data_popup);
        } catch (JSONException e) {
            GueUtils.logTryError(activity, e, "data popup " + id_popup);
        }
    }

    // true jika tanggal sekarang (yyyy-MM-dd) ada di antara tanggal mulai dan selesai popup
    public boolean setWaktuTampil(String tanggal_sekarang) {
        if (data_popup == null) {
            // Without parsed settings, the popup never counts as due.
            return false;
        }
        String mulai = data_popup.optString("tanggal_mulai");
        String selesai = data_popup.optString("tanggal_selesai");
        // yyyy-MM-dd strings sort in date order, so string comparison works here. A blank start or
        // a blank end counts as open, so a popup with neither date is due on any day.
        return (mulai.isEmpty() || mulai.compareTo(tanggal_sekarang) <= 0)
                && (selesai.isEmpty() || selesai.compareTo(tanggal_sekarang) >= 0);
    }

    public boolean checkMembership() {
        return GueUtils.getStatusPremium(activity);
    }

    public void initialize() {
        ImageView gambar = new ImageView(activity);
        gambar.setAdjustViewBounds(true);
        Picasso.with(activity).load(url_gambar_popup).placeholder(R.drawable.progress_image).into(gambar);
        // Tutup has a null listener, so pressing it only dismisses the dialog.
        builder = new AlertDialog.Builder(activity).setView(gambar).setNegativeButton("Tutup", null);
    }

    public void initializeTombol() {
        final JSONObject tombol = data_popup.optJSONObject("tombol");
        if (tombol != null) {
            builder.setPositiveButton(tombol.optString("teks"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // tujuan is read as an int and becomes 0 when it is missing.
                    GueUtils.aksiKlik(tombol.optInt("tujuan"), tombol.optString("id"), activity);
                }
            });
        }
    }

    public boolean getHome() {
        return data_popup.optBoolean("home");
    }

    public boolean getJelajah() {
        return data_popup.optBoolean("jelajah");
    }

    public void showDialogPop() {
        // The dialog is not shown on a finishing activity, which would have no valid window for
        // it.
        if (!activity.isFinishing()) {
            builder.show();
        }
    }
}
