/*
 * On button press, checks the three fields locally; only if they pass does it post the current and
 * new passwords with request code 1 while a progress dialog shows. The server reply is read in
 * onTaskCompleted, where only status "ok" closes the screen. Any other outcome leaves the fields
 * as typed so the user can try again.
 */
package co.gartevel;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import es.dmoral.toasty.Toasty;

/**
 * Layar ubah password: password sekarang dan password baru dua kali. Ulangan yang tidak sama
 * ditolak di sini, password sekarang yang salah ditolak server; setelah tersimpan login memakai
 * password baru.
 */
public class UbahPassword extends AppCompatActivity implements AsyncTaskCompleteListener {
    EditText password_lama, password_baru, password_ulang;
    Button simpan_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubah_password);
        setTitle("Ubah Password");
        password_lama = findViewById(R.id.password_lama);
        password_baru = findViewById(R.id.password_baru);
        password_ulang = findViewById(R.id.password_ulang);
        simpan_password = findViewById(R.id.simpan_password);
        simpan_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text is taken as typed with no trimming, so leading or trailing spaces count as
                // part of the password.
                String lama = password_lama.getText().toString();
                String baru = password_baru.getText().toString();
                if (TextUtils.isEmpty(lama) || TextUtils.isEmpty(baru)) {
                    Toasty.warning(UbahPassword.this, "Password sekarang dan password baru harus diisi", Toast.LENGTH_LONG).show();
                } else if (!baru.equals(password_ulang.getText().toString())) {
                    Toasty.warning(UbahPassword.this, "Ulangan password baru tidak sama", Toast.LENGTH_LONG).show();
                } else {
                    HashMap<String, String> data = new HashMap<>();
                    // The "url" entry holds the endpoint; the other two entries carry the
                    // passwords.
                    data.put("url", getString(R.string.endpoint) + "akun/ubah_password.php");
                    data.put("password_lama", lama);
                    data.put("password_baru", baru);
                    GueUtils.showSimpleProgressDialog(UbahPassword.this);
                    new HttpRequesterNew(UbahPassword.this, data, 1, UbahPassword.this);
                }
            }
        });
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        try {
            // optString returns "" when status is missing, which falls through to the generic
            // retry message.
            String status = new JSONObject(response).optString("status");
            if (status.equals("ok")) {
                Toasty.success(this, "Password berhasil diubah", Toast.LENGTH_LONG).show();
                finish();
            } else if (status.equals("password_salah")) {
                Toasty.error(this, "Password sekarang salah", Toast.LENGTH_LONG).show();
            } else {
                Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTimeOut() {

    }
}
