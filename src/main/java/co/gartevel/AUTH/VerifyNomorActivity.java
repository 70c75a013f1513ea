/*
 * Walks a user through confirming a phone number after sign-up. It can use a WhatsApp OTP, an SMS
 * code driven by VerifyFirebase, or a plain save form, or it can skip straight to Dashboard_New.
 * onCreate fetches the account's verification data with request token 1, and onTaskCompleted
 * branches on the token: 1 picks the flow, 2 handles the WhatsApp send result, and 3 handles every
 * save or verify result. Each initialize method rebinds the single btn_simpan_verif click
 * listener, so the button does whatever the flow set up last does. The SMS path returns through
 * onPhoneCodeSent and onVerifyCompleted, ends in saveVerifiedFirebaseNumber, and again lands in
 * token 3.
 */
package co.gartevel.AUTH;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.DASHBOARD.Dashboard_New;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.KontakActivity;
import co.gartevel.R;

import com.kofigyan.stateprogressbar.StateProgressBar;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as listener both for the HTTP requests and for VerifyFirebase, which receives this activity
 * as both its context and its callback in onCreate.
 */
public class VerifyNomorActivity extends AppCompatActivity implements AsyncTaskCompleteListener, onVerifyFirebaseStateChange {
    private StateProgressBar state_verify;
    LinearLayout linier_phone, linier_kode_verif, linier_referral;
    EditText nomor_hp, txt_kode, v_referral;
    Button btn_simpan_verif;
    TextView txt_info_verifikasi, txt_linier_phone;
    VerifyFirebase verifyFirebase;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        state_verify = findViewById(R.id.state_verify);
        linier_referral = findViewById(R.id.linier_referral);
        linier_phone = findViewById(R.id.linier_phone);
        linier_kode_verif = findViewById(R.id.linier_kode_verif);
        nomor_hp = findViewById(R.id.nomor_hp);
        txt_kode = findViewById(R.id.txt_kode);
        v_referral = findViewById(R.id.v_referral);
        txt_info_verifikasi = findViewById(R.id.txt_info_verifikasi);
        txt_linier_phone = findViewById(R.id.txt_linier_phone);
        btn_simpan_verif = findViewById(R.id.btn_simpan_verif);

        // Must exist before any response arrives, because the token 1 branch and gagalKirimWa both
        // call checkValidity on it.
        verifyFirebase = new VerifyFirebase(this, this);

        HashMap<String,String> parameter = new HashMap<>();
        // Token 1 below marks this request, so onTaskCompleted routes its response to the
        // flow-selection branch.
        parameter.put("url", getString(R.string.endpoint)+"akun/verifikasi_nomor/get_data_verifikasi.php");
        new HttpRequesterNew(VerifyNomorActivity.this, parameter, 1, VerifyNomorActivity.this);

        GueUtils.showSimpleProgressDialog(this, "Silahkan tunggu", "Mendapatkan data pendaftaran", false);
    }

    @Override
    public void onTaskCompleted(String result, int tokenId) {
        if (tokenId == 1){
            try{
                JSONObject obj = new JSONObject(result);

                // Only an "ok" status is acted on; any other token 1 status does nothing.
                if (obj.optString("status").equals("ok")){
                    // optString yields the text "null" for a JSON null, so both that and an empty
                    // value count as no stored number. The referral field is offered only then,
                    // and only when the firebase flag is set.
                    if (obj.optString("nomor_telepon").equals("null") || obj.optString("nomor_telepon").equals("")){
                        if (obj.optBoolean("firebase")) {
                            initializeReferral();
                        }
                    }
                    else{
                        nomor_hp.setText(obj.optString("nomor_telepon"));
                        // A no_valid of "2" ends the flow at once; the return skips the
                        // verification checks below.
                        if (obj.optString("no_valid").equals("2")){
                            goToDashboard();
                            return;
                        }
                    }

                    // Reached with either no stored number or a stored number whose no_valid is
                    // not "2".
                    if (!(obj.optBoolean("verif_hp", false)) &&
                            !(obj.optBoolean("verif_wa", false)) ) {
                        if (obj.optBoolean("firebase")) {
                            initializeButtonSaveNomor();
                        }
                        else{
                            // Without the firebase flag and with neither channel enabled, the
                            // current minute in yyyy-MM-dd HH:mm form goes under sleep_verif and
                            // counter_verif is set to 4. commit is synchronous, and the dashboard
                            // opens only if it reports success; otherwise the screen stays as it
                            // is.
                            SharedPreferences.Editor editor = getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                            final Date now = new Date();
                            final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            final String sleepItem = formatter.format(now);
                            editor.putString("sleep_verif", sleepItem);
                            editor.putInt("counter_verif", 4);
                            boolean isSaved = editor.commit();
                            if (isSaved){
                                goToDashboard();
                            }
                        }

                    }
                    else {
                        // Remembered so gagalKirimWa can fall back to SMS when a WhatsApp send
                        // fails.
                        verif_sms = obj.optBoolean("verif_hp", false);
                        // Only "bisnis" accounts go on to verify. When both channels are enabled,
                        // WhatsApp is chosen over SMS. With only verif_hp set and checkValidity
                        // false, no button action is set up.
                        if (!(obj.optString("status_premium").equals("bisnis"))){
                            goToDashboard();
                        }
                        else if (obj.optBoolean("verif_wa", false)) {
                            initializeButtonWhatsapp();
                        }
                        else if (obj.optBoolean("verif_hp", false)) {
                            if (verifyFirebase.checkValidity()) {
                                initializeButtonSMS();
                            }
                        }
                    }
                }
            }catch (Exception e){
                // Parse failures are only printed, so the screen keeps whatever state it had.
                e.printStackTrace();
            }
        }
        else if(tokenId == 2){
            try{
                JSONObject obj = new JSONObject(result);

                if (obj.optString("status").equals("ok")){
                    // The send result is nested in a "hasil" object. A missing or non-object
                    // hasil, or a hasil status other than "ok" or "gagal", changes nothing.
                    JSONObject wa = obj.optJSONObject("hasil");
                    if (obj.has("hasil")){
                        if (wa!=null) {
                            if (wa.optString("status").equals("ok")) {
                                Toasty.success(VerifyNomorActivity.this, "Kode verifikasi telah dikirim ke whatsapp anda", Toast.LENGTH_LONG).show();

                                linier_kode_verif.setVisibility(View.VISIBLE);
                                // Locks the number while the code is being entered.
                                nomor_hp.setEnabled(false);
                                btn_simpan_verif.setText("   Konfirmasi Kode Verifikasi   ");

                                // Rebinds the same button. The WhatsApp code must be exactly 4
                                // characters, so "123" or "12345" is rejected before any request
                                // is made.
                                btn_simpan_verif.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (TextUtils.isEmpty(txt_kode.getText().toString()) || txt_kode.getText().toString().length()!=4){
                                            txt_kode.setError("Kode harus berjumlah 4 digit");
                                            txt_kode.requestFocus();
                                        }
                                        else{
                                            HashMap<String, String> parameter = new HashMap<>();
                                            parameter.put("url", getString(R.string.endpoint)+"akun/verifikasi_nomor/verify_otp_whatsapp.php");
                                            parameter.put("kode_verifikasi", txt_kode.getText().toString());
                                            // Referral data is sent only when initializeReferral
                                            // has shown the field and the field is not empty.
                                            if (gunakanReferral) {
                                                if (!TextUtils.isEmpty(v_referral.getText().toString())){
                                                    parameter.put("kode_referral", v_referral.getText().toString());
                                                    parameter.put("id_android", GueUtils.getUniqueIdentifier());
                                                }
                                            }
                                            // Token 3 sends the reply to the shared verify and
                                            // save branch.
                                            new HttpRequesterNew(VerifyNomorActivity.this, parameter, 3, VerifyNomorActivity.this);
                                            GueUtils.showSimpleProgressDialog(VerifyNomorActivity.this, "Silahkan tunggu", "Melakukan verifikasi...", false);
                                        }
                                    }
                                });
                            } else if (wa.optString("status").equals("gagal")) {
                                gagalKirimWa();
                            }
                        }
                    }
                }
                else if (obj.optString("status").equals("limit")){
                    // A limit status offers the contact screen; "Tutup" has a null listener, so it
                    // only closes the dialog.
                    new AlertDialog.Builder(VerifyNomorActivity.this)
                            .setMessage("Akun anda telah mencapai limit pengiriman OTP, silahkan kontak admin.")
                            .setNegativeButton("Kontak", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(VerifyNomorActivity.this, KontakActivity.class);
                                    startActivity(intent);
                                }
                            }).setPositiveButton("Tutup", null).show();
                }
                else if (obj.optString("status").equals("gagal")){
                    // A top-level "gagal" takes the same fallback as a failed inner hasil.
                    gagalKirimWa();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if (tokenId == 3){
            try{
                JSONObject obj = new JSONObject(result);
                if (obj.optString("status").equals("ok")){
                    // The referral was already used by this account. The dialog cannot be
                    // cancelled, so closing it is the only way out, and that leads to the
                    // dashboard.
                    if (obj.optString("status_referral").equals("duplikat")){
                        new AlertDialog.Builder(VerifyNomorActivity.this)
                                .setMessage("Maaf, kamu telah melakukan pendaftaran dan mendapatkan komisi dari kode referral ini sebelumnya.")
                                .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        goToDashboard();
                                    }
                                }).setCancelable(false).show();
                    }
                    else if (obj.optString("status_referral").equals("invalid_ref")){
                        // An unknown referral is flagged on the field and the user stays here; if
                        // no referral was entered, the response is ignored.
                        if (gunakanReferral){
                            if (!TextUtils.isEmpty(v_referral.getText().toString())) {
                                v_referral.setError("Kode referral tidak ditemukan");
                                v_referral.requestFocus();
                            }
                        }
                    }
                    else{
                        // Any other referral status, including a missing one, counts as success.
                        goToDashboard();
                    }
                }
                else if (obj.optString("status").equals("invalid_otp")){
                    Toasty.error(VerifyNomorActivity.this, "Kode yang anda masukkan salah, silahkan coba kembali", Toast.LENGTH_LONG).show();
                    // A wrong WhatsApp code resets the form to the send step, with the code
                    // cleared and hidden, so a new code must be requested.
                    initializeButtonWhatsapp();
                }
            }catch (Exception e){
                // Unlike the other branches, a parse failure here is shown to the user.
                Toasty.error(VerifyNomorActivity.this, "Terjadi kesalahan, silahkan coba kembali", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fallback chain after a failed WhatsApp send. While GueUtils.checkVerifyStillCan allows it,
     * the user is told to retry and addCounterVerifikasi is called. Next, an account with
     * verif_sms set and a valid VerifyFirebase is switched to SMS. Otherwise a dialog offers the
     * dashboard.
     */
    private void gagalKirimWa(){
        if (GueUtils.checkVerifyStillCan(this)) {
            Toasty.error(VerifyNomorActivity.this, "Maaf, pesan gagal dikirim, silahkan coba kembali.", Toast.LENGTH_LONG).show();
            GueUtils.addCounterVerifikasi(VerifyNomorActivity.this);
        }
        else if (verif_sms && verifyFirebase.checkValidity()){
            Toasty.info(VerifyNomorActivity.this, "Pengiriman OTP dialihkan menggunakan SMS", Toast.LENGTH_LONG).show();
            initializeButtonSMS();
        }
        else{
            new AlertDialog.Builder(this)
                    .setMessage("Verifikasi nomor hp saat ini belum bisa dilakukan karena terkendala hal teknis.\n\n" +
                            "Aplikasi "+getString(R.string.app_name)+" akan mencoba melakukan verifikasi kembali dalam 5 menit.")
                    .setPositiveButton("Ke Halaman Utama", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            goToDashboard();
                        }
                    }).show();
        }

    }

    /**
     * Set from verif_hp in the token 1 response, and stays false if that branch was never reached.
     */
    boolean verif_sms;
    /**
     * Sets up the SMS send step. When checkValidity is false it does nothing, which leaves the
     * previous button action in place.
     */
    private void initializeButtonSMS(){
        if (verifyFirebase.checkValidity()) {
            txt_kode.setText("");
            linier_kode_verif.setVisibility(View.GONE);
            nomor_hp.setEnabled(true);
            btn_simpan_verif.setText("   Kirim Kode SMS   ");

            btn_simpan_verif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String nomor = nomor_hp.getText().toString();
                    // At least 10 characters are needed before the prefix handling.
                    if (TextUtils.isEmpty(nomor) || nomor.length() < 10) {
                        nomor_hp.setError("Silahkan masukkan nomor hp yang benar");
                        nomor_hp.requestFocus();
                    } else {
                        // Normalizes to E.164-style +62 form: "08123456789", "628123456789" and
                        // "8123456789" all become "+628123456789".
                        if (!nomor.startsWith("+62")) {
                            if (nomor.startsWith("0")) {
                                nomor = "+62" + nomor.substring(1);
                            } else if (nomor.startsWith("62")) {
                                nomor = "+" + nomor;
                            } else {
                                nomor = "+62"+nomor;
                            }
                        }
                        // The field keeps the raw text, not the +62 form, so
                        // saveVerifiedFirebaseNumber normalizes it again on its own.
                        nomor_hp.setEnabled(false);
                        verifyFirebase.sendVerifikasiNomor(nomor);
                    }
                }
            });
        }
    }

    /**
     * Sets up the WhatsApp send step; it is also used to reset the form after a wrong code.
     */
    private void initializeButtonWhatsapp(){
        txt_kode.setText("");
        linier_kode_verif.setVisibility(View.GONE);
        nomor_hp.setEnabled(true);
        txt_info_verifikasi.setText("Kode Verifikasi WhatsApp");
        btn_simpan_verif.setText("   Kirim Kode ke WhatsApp   ");
        btn_simpan_verif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nomor = nomor_hp.getText().toString();
                // This check accepts 9 characters, one fewer than the SMS and save forms require.
                if (TextUtils.isEmpty(nomor) || nomor.length() < 9) {
                    nomor_hp.setError("Silahkan masukkan nomor whatsapp anda");
                    nomor_hp.requestFocus();
                } else {
                    // Here the result has no plus sign: "08123456789" becomes "628123456789".
                    if (nomor.startsWith("0")) {
                        nomor = "62" + nomor.substring(1);
                    } else if (!nomor.startsWith("62")) {
                        nomor = "62" + nomor;
                    }
                    // Only numbers that start with "628" after normalizing are sent, so
                    // "0212345678" becomes "62212345678" and is rejected.
                    if (nomor.startsWith("628")) {
                        HashMap<String, String> parameter = new HashMap<>();
                        parameter.put("url", getString(R.string.endpoint)+"akun/verifikasi_nomor/send_otp.php");
                        parameter.put("nomor_wa", nomor);
                        // Token 2 routes the send result to the WhatsApp branch of
                        // onTaskCompleted.
                        new HttpRequesterNew(VerifyNomorActivity.this, parameter, 2, VerifyNomorActivity.this);
                        GueUtils.showSimpleProgressDialog(VerifyNomorActivity.this, "Silahkan tunggu", "Mengirim kode OTP ke whatsapp anda...", false);
                    }
                    else{
                        nomor_hp.setError("Silahkan masukkan nomor whatsapp anda dengan benar.");
                        nomor_hp.requestFocus();
                    }
                }
            }
        });
    }

    /**
     * Becomes true once initializeReferral runs and is never reset in this class; it gates the
     * referral parameters in all three request builders.
     */
    Boolean gunakanReferral = false;
    /**
     * Shown only for accounts with no stored number and the firebase flag set.
     */
    private void initializeReferral(){
        linier_referral.setVisibility(View.VISIBLE);
        gunakanReferral = true;
    }

    /**
     * Used when the firebase flag is set but neither channel is enabled. It shows the progress bar
     * at step two and saves the number without sending any code.
     */
    private void initializeButtonSaveNomor(){
        String[] descriptionData = {"Pendaftaran", "Informasi Tambahan"};
        state_verify.setStateDescriptionData(descriptionData);
        state_verify.setCurrentStateNumber(StateProgressBar.StateNumber.TWO);
        state_verify.setVisibility(View.VISIBLE);
        btn_simpan_verif.setText("   Simpan   ");
        btn_simpan_verif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nomor = nomor_hp.getText().toString();
                if (TextUtils.isEmpty(nomor) || nomor.length() < 10){
                    nomor_hp.setError("Silahkan masukkan nomor hp yang benar");
                    nomor_hp.requestFocus();
                }
                else{
                    // Produces a plain 62 prefix: "08123456789" and "+628123456789" both become
                    // "628123456789", while "+6512345678" only loses its plus sign.
                    if (nomor.startsWith("0")){
                        nomor = "62" + nomor.substring(1);
                    }
                    else if (nomor.startsWith("+")){
                        nomor = nomor.substring(1);
                    }
                    else if (!nomor.startsWith("62")){
                        nomor = "62" + nomor;
                    }
                    HashMap<String, String> parameter = new HashMap<>();
                    parameter.put("url", getString(R.string.endpoint)+"akun/verifikasi_nomor/simpan_nomor_firebase.php");
                    if (gunakanReferral){
                        if (!TextUtils.isEmpty(v_referral.getText().toString())){
                            parameter.put("kode_referral", v_referral.getText().toString());
                            parameter.put("id_android", GueUtils.getUniqueIdentifier());
                        }
                    }
                    parameter.put("nomor_hp", nomor);
                    // Token 3 is the same branch that handles the other save results; no progress
                    // dialog is opened here.
                    new HttpRequesterNew(VerifyNomorActivity.this, parameter, 3, VerifyNomorActivity.this);
                }
            }
        });
    }

    /**
     * The clear-task flags keep back navigation from returning here, the extra "new" goes to the
     * dashboard, and finish closes this activity.
     */
    private void goToDashboard(){
        Intent intent = new Intent(VerifyNomorActivity.this, Dashboard_New.class);
        intent.putExtra("new", "new");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public void onVerifyCompleted(boolean success, String codeValid) {
        if (success){
            if (codeValid!=null){
                txt_kode.setText(codeValid);
            }
            saveVerifiedFirebaseNumber();
        }
        else{
            initializeButtonSMS();
        }
    }

    @Override
    public void onPhoneCodeSent() {
        nomor_hp.setEnabled(false);
        linier_kode_verif.setVisibility(View.VISIBLE);
        btn_simpan_verif.setText("   Konfirmasi Kode SMS   ");
        btn_simpan_verif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepts 6 or more characters; when isVerifed returns false, this listener does
                // nothing more.
                if (!TextUtils.isEmpty(txt_kode.getText().toString()) && txt_kode.getText().toString().length() > 5){
                    if (verifyFirebase.isVerifed(txt_kode.getText().toString())){
                        saveVerifiedFirebaseNumber();
                    }

                }
                else{
                    txt_kode.setError("Kode harus berjumlah 6 digit");
                    txt_kode.requestFocus();
                }
            }
        });
    }

    /**
     * Saves the number after SMS verification, normalized to the plain 62 form as in the save
     * form, so "+628123456789" becomes "628123456789". Unlike the save form, it also adds a
     * "verify" field taken from default_web_client_id.
     */
    private void saveVerifiedFirebaseNumber(){
        String nomor = nomor_hp.getText().toString();
        if (nomor.startsWith("0")){
            nomor = "62" + nomor.substring(1);
        }
        else if (nomor.startsWith("+")){
            nomor = nomor.substring(1);
        }
        else if (!nomor.startsWith("62")){
            nomor = "62" + nomor;
        }
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("url", getString(R.string.endpoint)+"akun/verifikasi_nomor/simpan_nomor_firebase.php");
        parameter.put("nomor_hp", nomor);
        parameter.put("verify", getString(R.string.default_web_client_id));
        if (gunakanReferral){
            if (!TextUtils.isEmpty(v_referral.getText().toString())){
                parameter.put("kode_referral", v_referral.getText().toString());
                parameter.put("id_android", GueUtils.getUniqueIdentifier());
            }
        }
        // Token 3 is handled with the other save results.
        new HttpRequesterNew(VerifyNomorActivity.this, parameter, 3, VerifyNomorActivity.this);
    }
}
