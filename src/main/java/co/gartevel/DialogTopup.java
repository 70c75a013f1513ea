/*
 * Top-up dialog showing a title, the current balance, quick-amount chips and an amount field. When
 * the view is created it posts to get_konfirmasi_topup. The reply goes to onTaskCompleted, which
 * redirects to OverrideTopUpActivity, shows a blocked notice, or, for any other status except "ok"
 * and "gagal", wires the top-up button. The button validates the amount and verification status,
 * then posts to set_topup with this same listener. An "ok" reply stores a topup_hold flag and
 * opens DialogKonfirmasiTopup. Both requests use code 1, so only the response's status decides the
 * outcome.
 */
package co.gartevel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import co.gartevel.AKUN.OVERRIDE.OverrideTopUpActivity;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import es.dmoral.toasty.Toasty;

import id.costum.EditTextCurrency;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogTopup extends DialogFragment implements AsyncTaskCompleteListener {
    /**
     * Passed on as the "is_transaction" extra when the server reply redirects to
     * OverrideTopUpActivity.
     */
    private boolean is_transaction = false;
    private EditTextCurrency jumlah_topup;
    /**
     * Zero means no minimum; it is set only when the advanced settings carry "min_topup".
     */
    private int min_topup = 0;
    /**
     * Null means no maximum; a "max_topup" value that optInt cannot read becomes -1, which the
     * greater-than-zero check also treats as no limit.
     */
    private Integer max_topup = null;
    private Button btn_lakukan_topup;
    private String jumlah_sekarang;
    private String title;
    private static final String TAG = "example_dialog";
    ChipGroup grup_nominal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view =  inflater.inflate(R.layout.dialog_topup, container, false);
        ImageButton button_close = view.findViewById(R.id.button_close);
        TextView saldo_title = view.findViewById(R.id.saldo_title);
        TextView saldo_sekarang = view.findViewById(R.id.saldo_sekarang);
        grup_nominal = view.findViewById(R.id.grup_nominal);
        saldo_title.setText(title);
        // jumlah_sekarang is set by display or a setter before the dialog is shown, or restored in
        // onCreate after recreation.
        saldo_sekarang.setText(GueUtils.getAngkaHarga(jumlah_sekarang));
        jumlah_topup = view.findViewById(R.id.jumlah_topup);
        btn_lakukan_topup = view.findViewById(R.id.btn_lakukan_topup);
        btn_lakukan_topup.setText(title);

        JSONObject pengaturan_lanjutan_setting_json = GueUtils.getPengaturanLanjutanSetting(getActivity());
        // Chips come from the settings' "nominal" array; a missing key or an empty array uses six
        // built-in amounts from 20000 to 250000. A non-array value throws inside the try and
        // leaves no chips.
        if(pengaturan_lanjutan_setting_json != null && pengaturan_lanjutan_setting_json.has("nominal")){
            try{
                JSONArray nominal_json = pengaturan_lanjutan_setting_json.getJSONArray("nominal");
                if(nominal_json.length() > 0){
                    setNominal(nominal_json);
                }else{
                    JSONArray nominal = new JSONArray();
                    nominal.put("20000"); nominal.put("50000"); nominal.put("100000"); nominal.put("150000"); nominal.put("200000"); nominal.put("250000");
                    setNominal(nominal);
                }
            }catch (Exception e){}
        }else{
            JSONArray nominal = new JSONArray();
            nominal.put("20000"); nominal.put("50000"); nominal.put("100000"); nominal.put("150000"); nominal.put("200000"); nominal.put("250000");
            setNominal(nominal);
        }

        if(pengaturan_lanjutan_setting_json != null && pengaturan_lanjutan_setting_json.has("min_topup")){
            min_topup = pengaturan_lanjutan_setting_json.optInt("min_topup", 0);
        }

        if(pengaturan_lanjutan_setting_json != null && pengaturan_lanjutan_setting_json.has("max_topup")){
            max_topup = pengaturan_lanjutan_setting_json.optInt("max_topup", -1);
        }

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });

        HashMap<String, String> data = new HashMap<>();
        data.put("url", getString(R.string.endpoint)+"akun/saldo/get_konfirmasi_topup.php");
        // The button stays without a listener until this reply arrives and onTaskCompleted reaches
        // its fallback branch.
        new HttpRequesterNew(getActivity(), data, 1, this);

        return view;
    }

    public void setIs_transaction(boolean is_transaction) {
        this.is_transaction = is_transaction;
    }

    private void setNominal(JSONArray nominal) {
        for (int i = 0; i < nominal.length(); i++) {
            // Inflated with grup_nominal as parent so the chip gets layout params for that group,
            // but not attached until addView below.
            final Chip chip = (Chip) getActivity().getLayoutInflater().inflate(R.layout.chip_layout, grup_nominal, false);

            chip.setText(GueUtils.getAngkaHarga(nominal.optString(i)));
            chip.setCheckable(false);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { jumlah_topup.setText(chip.getText().toString().replaceAll("\\D+","")); }
            });
            grup_nominal.addView(chip);
        }
    }

    private void initializeButton(){
        btn_lakukan_topup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A status of 8 or 9 shows the verification-in-progress message; any other value
                // above 6 shows the deactivated message, so 7 and everything from 10 up take that
                // second branch.
                if(GueUtils.getStatusVerified(getActivity(), 0) == 8 || GueUtils.getStatusVerified(getActivity(), 0) == 9){
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Maaf, Pemilik aplikasi ini sedang dalam proses verifikasi identitas, saat ini anda tidak bisa melakukan transaksi apapun pada aplikasi ini.")
                            .setPositiveButton("Tutup", null).setCancelable(false).show();
                }else{
                    if(GueUtils.getStatusVerified(getActivity(), 0) > 6) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage("Maaf, Aplikasi ini telah di nonaktifkan.")
                                .setPositiveButton("Tutup", null).setCancelable(false).show();
                    }else{
                        // Example: with min_topup 10000, an entry of 5000 puts an error on the
                        // field and focuses it, and no request is sent.
                        if(min_topup > 0 && jumlah_topup.getCleanIntValue() < min_topup){
                            jumlah_topup.setError("Minimal topup yaitu " + GueUtils.getAngkaHarga(String.valueOf(min_topup)));
                            jumlah_topup.requestFocus();
                        }else if(max_topup != null && max_topup > 0 && jumlah_topup.getCleanIntValue() > max_topup){
                            jumlah_topup.setError("Maksimal topup yaitu " + GueUtils.getAngkaHarga(String.valueOf(max_topup)));
                            jumlah_topup.requestFocus();
                        }else{
                            // Unless the status is exactly 4, amounts above 300000 are refused;
                            // 300000 itself still passes.
                            if(GueUtils.getStatusVerified(getActivity(), 0) != 4 && jumlah_topup.getCleanIntValue() > 300000){
                                new AlertDialog.Builder(getActivity())
                                        .setMessage("Maaf, Pemilik aplikasi ini belum melakukan verifikasi identitas. Demi keamanan, anda tidak bisa melakukan topup diatas Rp.300.000.")
                                        .setPositiveButton("Tutup", null).setCancelable(false).show();
                            }else{
                                // The progress dialog is shown here but not dismissed anywhere in
                                // this class.
                                GueUtils.showSimpleProgressDialog(getActivity());
                                HashMap<String, String> data = new HashMap<>();
                                data.put("url", getString(R.string.endpoint)+"akun/saldo/set_topup.php");
                                data.put("jumlah_topup", jumlah_topup.getCleanIntValueString());
                                new HttpRequesterNew(getActivity(), data, 1, DialogTopup.this);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds and shows a new instance instead of using the receiver, so callers must keep the
     * returned dialog rather than the object they called this on.
     */
    public DialogTopup display(FragmentManager fragmentManager, String saldo_sekarang, String title) {
        DialogTopup dialogTopup = new DialogTopup();
        dialogTopup.title = title;
        dialogTopup.jumlah_sekarang = saldo_sekarang;
        dialogTopup.show(fragmentManager, TAG);

        return dialogTopup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog recreated by the system (e.g. after rotation) gets title and balance back here.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            jumlah_sekarang = savedInstanceState.getString("jumlah_sekarang");
        }
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the values that display assigned directly to fields, since they are not kept in
        // arguments.
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("jumlah_sekarang", jumlah_sekarang);
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Replaces the window's enter and exit animations with the AppTheme_Slide style.
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    @Override
    public void onTaskCompleted(String response, int code) {
        try{
            JSONObject obj = new JSONObject(response);

            // "blocked" overrides the override flag: with override 1 and status "blocked", the
            // blocked notice is shown instead of the redirect.
            if(obj.optInt("override", 0) == 1 && !obj.optString("status").equals("blocked")){
                Intent intent = new Intent(getActivity(), OverrideTopUpActivity.class);
                if(is_transaction) {intent.putExtra("is_transaction", true);}
                startActivity(intent);
                dismiss();
            }else if(obj.optString("status").equals("blocked")){
                if(getActivity() != null){
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Anda dapat melakukan permintaan topup kembali setelah kami memproses permintaan anda sebelumnya. Terimakasih.")
                            .setPositiveButton("Tutup", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialogInterface, int i) { dialogInterface.dismiss();  }  }).setCancelable(false).show();
                    dismiss();
                }
            }else if(obj.optString("status").equals("ok")){
                if(getActivity() != null){
                    // Marks a pending top-up in the "settings" preferences before the confirmation
                    // dialog is shown.
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("topup_hold", true);
                    editor.apply();

                    // Checked against getActivity() first, because the reply can arrive after the
                    // dialog has been detached.
                    new DialogKonfirmasiTopup().display(getActivity().getSupportFragmentManager(), title);
                    dismiss();
                }
            }else if(obj.optString("status").equals("gagal")){
                Toasty.error(getActivity(), "Terjadi kesalahan saat menyimpan data", Toast.LENGTH_LONG).show();
            }else{
                // Any status other than "ok", "blocked" and "gagal" (including none) enables the
                // top-up button; a reply that is not valid JSON is swallowed by the catch and
                // leaves the button unwired.
                initializeButton();
            }
        }catch (Exception e){ }
    }

    /**
     * A timed-out request does nothing, so the button stays unwired if the first request times
     * out.
     */
    @Override
    public void onTimeOut() { }

    public void setJumlah_sekarang(String jumlah_sekarang) {
        this.jumlah_sekarang = jumlah_sekarang;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
