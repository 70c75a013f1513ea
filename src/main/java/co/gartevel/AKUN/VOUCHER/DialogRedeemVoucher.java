/*
 * Shows a full-screen dialog with the details of one voucher, identified by id_voucher, and lets
 * the user spend points to redeem it. onStart calls getData, which sends request code 1;
 * onTaskCompleted fills the texts from the reply and attaches the redeem button handler. That
 * handler checks the cost against GueUtils.getTotalPoin and, after a confirmation dialog,
 * redeemPoin sends request code 2. The result of that request shows a toast and, inside
 * PromoActivity, closes the dialog and notifies the activity. A null or non-digit id makes getData
 * or redeemPoin dismiss the dialog instead of sending anything.
 */
package co.gartevel.AKUN.VOUCHER;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogRedeemVoucher extends DialogFragment implements AsyncTaskCompleteListener {
    TextView redeem_kode_voucher, redeem_tipe_voucher, redeem_jumlah_voucher, redeem_syarat, redeem_ketentuan, redeem_jumlah_poin ;
    Button redeem_btn_voucher;
    ProgressBar progressBar_redeem ;
    /**
     * Set only by the one-argument constructor. It is never put into the fragment's arguments, so
     * a recreated instance has it null.
     */
    String id_voucher ;
    /**
     * Default label, overwritten from GueUtils in onCreateView; onTaskCompleted reads the name
     * again into a local of the same name.
     */
    String nama_poin="Poin";

    public DialogRedeemVoucher (String id_voucher){
        this.id_voucher = id_voucher ;
    }

    // used by the system when it re-creates the dialog (rotation, restore); with no id it closes
    public DialogRedeemVoucher (){
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.dialog_redeem_voucher, container, false);

        ImageButton button_close = v.findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dismiss();
            }
        });

        redeem_kode_voucher =v.findViewById(R.id.redeem_kode_voucher);
          redeem_tipe_voucher = v.findViewById(R.id.redeem_tipe_voucher);
          redeem_jumlah_voucher = v.findViewById(R.id.redeem_jumlah_voucher);
          redeem_syarat = v.findViewById(R.id.redeem_syarat);
          redeem_ketentuan = v.findViewById(R.id.redeem_ketentuan);
          redeem_jumlah_poin = v.findViewById(R.id.redeem_jumlah_poin);
          redeem_btn_voucher = v.findViewById(R.id.redeem_btn_voucher);
          progressBar_redeem = v.findViewById(R.id.progressBar_redeem);

          nama_poin = GueUtils.getNamaPoin(getActivity()) ;

        return v;

    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        // Both branches require an attached activity, so a reply arriving after the fragment is
        // detached is ignored.
        if (getActivity() != null && requestCode ==1){
            // The progress bar is hidden for every code-1 reply, before parsing, so it does not
            // stay visible when parsing fails.
            progressBar_redeem.setVisibility(View.GONE);
            JSONObject json ;
            try {
                json = new JSONObject(response);
                if (json.optString("status") != null && json.optString("status").equals("ok")){
                    final  JSONObject data  = json.optJSONObject("data");
                     if (data != null ){
                         // The type label is upper-cased as sent, so "diskon" becomes "DISKON";
                         // gratis_ongkir replaces it below with a spaced label.
                         redeem_tipe_voucher.setText(data.optString("tipe").toUpperCase(Locale.ROOT));

                         String deskripsi = "";
                         String nmAplikasi =getActivity().getString(R.string.app_name);
                         String nama_poin = GueUtils.getNamaPoin(getActivity());

                           // Each known type builds its own description and amount text. diskon
                           // shows jumlah_potongan as a percent, so "10" becomes "10%"; potongan
                           // shows it as a price through getAngkaHarga; gratis_ongkir shows
                           // maksimal_potongan as a price cap. Any other type leaves the
                           // description empty and the amount text unchanged.
                           switch (data.optString("tipe")) {
                               case "diskon":
                                   deskripsi  = "Tukarkan "+data.optString("jumlah_poin")+" "+nama_poin+" untuk mendapatkan diskon "+data.optString("jumlah_potongan")+"% tiap transaksi yang dilakukan di aplikasi "+nmAplikasi+".";
                                   redeem_jumlah_voucher.setText(data.optString("jumlah_potongan")+"%");
                                   break;
                               case "potongan":
                                   deskripsi  = "Tukarkan "+data.optString("jumlah_poin")+" "+nama_poin+" untuk mendapatkan potongan "+GueUtils.getAngkaHarga(data.optString("jumlah_potongan"))+" tiap transaksi yang dilakukan di aplikasi "+nmAplikasi+".";
                                   redeem_jumlah_voucher.setText(GueUtils.getAngkaHarga(data.optString("jumlah_potongan")));
                                   break;
                               case "gratis_ongkir":
                                   redeem_tipe_voucher.setText("GRATIS ONGKIR");
                                   deskripsi  = "Tukarkan "+data.optString("jumlah_poin")+" "+nama_poin+" untuk mendapatkan gratis ongkir maksimal "+GueUtils.getAngkaHarga(data.optString("maksimal_potongan"))+" tiap transaksi yang dilakukan di aplikasi "+nmAplikasi+".";
                                   redeem_jumlah_voucher.setText("MAX "+GueUtils.getAngkaHarga(data.optString("maksimal_potongan")));
                                   break;
                               default:
                                   break;
                           }

                         redeem_kode_voucher.setText(data.optString("kode_voucher"));
                         // The fixed usage rules are appended after the description even when the
                         // description is empty.
                         redeem_syarat.setText(getStringDeskripsi(deskripsi));
                         redeem_ketentuan.setText(getStringbatasan(data.optJSONArray("data_batasan")));

                         redeem_jumlah_poin.setText(data.optString("jumlah_poin")+" "+nama_poin);

                         redeem_btn_voucher.setOnClickListener(new View.OnClickListener() {
                             @Override
                             public void onClick(View view) {
                                 // Redeem is allowed when the cost does not exceed the stored
                                 // total. For example, a 500-point voucher with 300 points shows
                                 // the shortage alert, while 300 against 300 goes on to
                                 // confirmation.
                                 if (data.optInt("jumlah_poin") > GueUtils.getTotalPoin(getActivity())) {
                                     new AlertDialog.Builder(getActivity()).setMessage(nama_poin+" yang anda miliki saat ini belum cukup, ayo"
                                              +" kumpulkan "+nama_poin+" lebih banyak di aplikasi "+getActivity().getString(R.string.app_name))
                                             .setPositiveButton("Tutup",null)
                                             .setTitle(nama_poin+" tidak cukup")
                                             .setIcon(R.drawable.voucher)
                                             .show() ;


                                 }else {
                                     new AlertDialog.Builder(getActivity()).setMessage("Tukarkan voucher "+data.optString("kode_voucher")+" dengan "+data.optString("jumlah_poin")+" "+nama_poin+" yang anda miliki?")
                                             .setPositiveButton("Konfirmasi Penukaran", new DialogInterface.OnClickListener() {
                                                 @Override
                                                 public void onClick(DialogInterface dialog, int which) {
                                                     // Only the positive button of the confirmation sends
                                                     // the redeem request.
                                                     redeemPoin();
                                                 }
                                             })
                                             .setTitle("Konfirmasi Redeem "+nama_poin+" "+data.optString("kode_voucher"))
                                             .setIcon(R.drawable.voucher)
                                             .setNegativeButton("Kembali",null)
                                             .show() ;
                                 }
                             }
                         });

                         // The member's balance from this reply is saved under the same "settings"
                         // key "jumlah_poin" that DialogLihatPoin writes, but only while this
                         // dialog is visible.
                         if (isVisible() && json.has("poin_member")) {
                             SharedPreferences.Editor editor = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                             editor.putInt("jumlah_poin", json.optInt("poin_member",0));
                             editor.apply();
                         }


                     }

                }
            }catch (Exception e){
                // Any exception while reading the reply, not only a JSON error, shows the
                // load-failed toast. A non-ok status or a missing data object shows nothing and
                // leaves the fields unset.
                e.printStackTrace();
                Toasty.error(getActivity(),"Gagal memuat data voucher, silahkan coba kembali",Toasty.LENGTH_LONG).show();
            }
        }else if (getActivity() != null && requestCode == 2){
            // Success is decided by GueUtils.cekStatusRespon. On success the dialog closes only
            // inside a PromoActivity that is not finishing; other hosts keep it open after the
            // toast.
            if (GueUtils.cekStatusRespon(response)){
                Toasty.success(getActivity(),"Voucher berhasil diredeem",Toasty.LENGTH_LONG).show();
                if (getActivity() instanceof PromoActivity){
                    PromoActivity promoActivity = (PromoActivity) getActivity() ;
                    if (promoActivity != null && !promoActivity.isFinishing()) {
                        dismiss();
                        promoActivity.onVoucherRedeemed();
                    }
                }
            }else {
                Toasty.error(getActivity(),"Gagal melakukan redeem voucher, coba restart aplikasi ini",Toasty.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the redeem request as code 2. It repeats getData's id check, so a bad id closes the
     * dialog instead of calling the endpoint.
     */
    private void redeemPoin(){

        if (id_voucher!=null && TextUtils.isDigitsOnly(id_voucher)){
            // A progress dialog is shown only for the redeem request; the details request relies
            // on the layout's progress bar.
            GueUtils.showSimpleProgressDialog(getActivity());
            HashMap<String, String> postData = new HashMap<>();
            postData.put("url", getString(R.string.endpoint)+"akun/voucher/redeem_voucher.php");
            postData.put("id_voucher", id_voucher);
            new HttpRequesterNew(getActivity(),
                    postData, 2, DialogRedeemVoucher.this);
        }else {
            dismiss();
        }

    }

    /**
     * Groups restriction entries by their "tipe" value and lists names under one heading per
     * group, always in the order Produk (0), Kategori (1), Lokasi Pengiriman (2), Membership (3),
     * whatever the input order. Entries that are not objects or have another tipe are skipped; if
     * all are skipped, only the intro line remains. A null or empty array yields an empty string.
     * For example, [{tipe 1, nama A}, {tipe 0, nama B}] gives the intro line, then Produk with B,
     * then Kategori with A.
     */
    private String getStringbatasan (JSONArray array){
        StringBuilder stringBuilder = new StringBuilder();
        if (array!= null && array.length() >0){
            stringBuilder.append("Voucher ini hanya bisa di gunakan pada:");

            JSONArray kategori  = new JSONArray();
            JSONArray lokasi    = new JSONArray();
            JSONArray membership= new JSONArray();
            JSONArray produk    = new JSONArray();

            for (int i = 0; i < array.length(); i++) {
                JSONObject data = array.optJSONObject(i);
                if (data != null ) {
                    if (data.optString("tipe").equals("1")) {
                        kategori.put(data);
                    }else if (data.optString("tipe").equals("2")) {
                        lokasi.put(data);
                    }else if (data.optString("tipe").equals("3")) {
                        membership.put(data);
                    }else if (data.optString("tipe").equals("0")) {
                        produk.put(data);
                    }
                }
            }

            // A heading appears only for a group that received at least one entry.
            if (produk.length() > 0) {
                stringBuilder.append("\n\n● Produk :") ;
                for (int i = 0; i < produk.length(); i++) {
                    JSONObject data = produk.optJSONObject(i);
                    if (data != null) {
                        stringBuilder.append("\n   - " + data.optString("nama"));
                    }
                }
            }

            if (kategori.length() > 0){
                stringBuilder.append("\n\n● Kategori :");
                for (int i = 0; i <kategori.length() ; i++) {
                    JSONObject data = kategori.optJSONObject(i);
                    if (data != null) {
                        stringBuilder.append("\n   - " + data.optString("nama"));
                    }
                }
            }

            if (lokasi.length() > 0){
                stringBuilder.append("\n\n● Lokasi Pengiriman :");
                for (int i = 0; i <lokasi.length() ; i++) {
                    JSONObject data = lokasi.optJSONObject(i);
                    if (data != null) {
                        stringBuilder.append("\n   - " + data.optString("nama"));
                    }
                }
            }

            if (membership.length() > 0){
                stringBuilder.append("\n\n● Membership :");
                for (int i = 0; i <membership.length() ; i++) {
                    JSONObject data = membership.optJSONObject(i);
                    if (data != null) {
                        stringBuilder.append("\n   - " + data.optString("nama"));
                    }
                }
            }

        }

        return stringBuilder.toString();
    }

    /**
     * Adds a blank line after the description, then three fixed usage rules, each on its own
     * bulleted line.
     */
    private String getStringDeskripsi (String deskripsi){
        return deskripsi+"\n\n● Voucher hanya bisa digunakan untuk 1 produk dan 1x transaksi.\n● Voucher tidak bisa ditukar dengan saldo atau diuangkan.\n● Voucher yang di redeem tidak memiliki masa kadaluarsa.";
    }



    /**
     * Sends the details request as code 1. It is called from onStart, so the request runs again
     * every time the fragment is started.
     */
    private void getData () {
        if (id_voucher!=null && TextUtils.isDigitsOnly(id_voucher)){
            HashMap<String, String> postData = new HashMap<>();
            postData.put("url", getString(R.string.endpoint)+"akun/voucher/get_redeem_data.php");
            postData.put("id_voucher", id_voucher);
            new HttpRequesterNew(getActivity(),
                    postData, 1, DialogRedeemVoucher.this);
        }else {
            dismiss();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style has to be set here, before the dialog itself is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            // getData sits inside the null check, so the details request is sent only when the
            // fragment is shown as a dialog.
            getData();
        }
    }


    @Override
    public void onTimeOut() {

    }
}
