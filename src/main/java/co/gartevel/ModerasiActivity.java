/*
 * Shows one of three status screens chosen by the integer extra "tipe": 1 is a moderation notice
 * with exit and contact buttons, 2 is an email-verification notice with a resend button, and 3 is
 * a maintenance notice with an exit button. Only the chosen panel is made visible and only its
 * views are looked up, so fields for the other panels stay null. The resend button sends a request
 * tagged with id 1, and onTaskCompleted handles the reply for that id by showing a toast and
 * hiding the button.
 */
package co.gartevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONObject;

public class ModerasiActivity extends AppCompatActivity implements AsyncTaskCompleteListener {

    private LinearLayout linier_email,linier_moderasi,linier_maintenance;
    private TextView text_email,verif_email,txt_maintenance,keluar_maintenance;
    private Button button_kirim_ulang;
    private Button keluar_moderasi;
    /**
     * Read once in onCreate; any value other than 1, 2 or 3 makes no panel visible.
     */
    private int tipe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moderasi);
        linier_email = findViewById(R.id.linier_email);
        linier_moderasi = findViewById(R.id.linier_moderasi);
        linier_maintenance = findViewById(R.id.linier_maintenance);
        // A missing extra falls back to 1, so the moderation screen is the default.
        tipe = getIntent().getIntExtra("tipe",1);
        if (tipe == 1) {
            keluar_moderasi = findViewById(R.id.keluar_moderasi);
            linier_moderasi.setVisibility(View.VISIBLE);
            keluar_moderasi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            linier_moderasi.setVisibility(View.VISIBLE);

            Button moderasi_kontak = findViewById(R.id.moderasi_kontak);
            moderasi_kontak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(ModerasiActivity.this, KontakActivity.class));
                }
            });

        }else if(tipe == 2){
            linier_email.setVisibility(View.VISIBLE);
            button_kirim_ulang = findViewById(R.id.button_kirim_ulang);
            text_email = findViewById(R.id.text_email);
            verif_email = findViewById(R.id.verif_email);
            // A stored email equal to "none" is treated as absent: an error toast is shown and the
            // resend button gets no click listener.
            if((GueUtils.getEmail(this)).equals("none")) {
                Toasty.error(ModerasiActivity.this, "Email tidak ditemukan, silahkan reset aplikasi " + getString(R.string.app_name), Toast.LENGTH_LONG).show();
            }else {
                verif_email.setText(GueUtils.getEmail(this));
                text_email.setText("Link verifikasi telah dikirim ke email anda.\nSilahkan tekan link konfirmasi pada email untuk mengaktifkan akun "+getString(R.string.toko_name)+" Anda.");
                button_kirim_ulang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("url", getString(R.string.endpoint) + "auth/send_verifikasi.php");
                        // Request id 1 ties the reply to the branch in onTaskCompleted, which also
                        // removes the progress dialog shown next.
                        new HttpRequesterNew(ModerasiActivity.this, params, 1, ModerasiActivity.this);
                        GueUtils.showSimpleProgressDialog(ModerasiActivity.this);
                    }
                });
            }
        }else if(tipe == 3){
            linier_maintenance.setVisibility(View.VISIBLE);
            txt_maintenance = findViewById(R.id.txt_maintenance);
            keluar_maintenance = findViewById(R.id.keluar_maintenance);
            txt_maintenance.setText("Maaf, saat ini aplikasi "+getString(R.string.toko_name)+" sedang dalam maintenance, silahkan kembali beberapa saat lagi");
            keluar_maintenance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // Runs for every screen type, including unmatched ones.
        GueUtils.clearVersiCache(this);
    }

    @Override
    public void onTaskCompleted(String response, int id) {
        // Only replies for request id 1 are handled; any other id is ignored.
        if(id == 1){
            GueUtils.removeSimpleProgressDialog();
            try {
                JSONObject resObj = new JSONObject(response);
                // "ok" means sent and "max" means the send limit was reached; any other status,
                // including a missing one, counts as a failure.
                if ((resObj.optString("status").equals("ok"))) {
                    Toasty.success(ModerasiActivity.this,"Email telah berhasil dikirim",Toast.LENGTH_LONG).show();
                }
                else if(resObj.optString("status").equals("max")){
                    Toasty.error(ModerasiActivity.this, "Maksimal pengiriman email telah dicapai", Toast.LENGTH_LONG).show();
                }
                else {
                    Toasty.error(ModerasiActivity.this, "Gagal mengirim email", Toast.LENGTH_LONG).show();
                }
                // The button is hidden after any reply that parses, whatever its status, so no
                // further resend is possible from this screen. If the response is not valid JSON,
                // the exception skips this step and the button stays.
                button_kirim_ulang.setEnabled(false);
                button_kirim_ulang.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTimeOut() {

    }
}
