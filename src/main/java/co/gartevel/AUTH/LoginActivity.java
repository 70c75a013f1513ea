/*
 * Collects an email or phone number and a password, posts them to auth/login.php through
 * HttpRequesterNew with service code 1, and routes the user from the JSON reply. The click handler
 * validates and sends, and this activity receives the reply as the listener. onTaskCompleted reads
 * status, stores id_user, token and email in the "settings" preferences for "ok" and
 * "verifikasi_email", then starts the next screen and finishes this one so Back does not return to
 * the login form.
 */
package co.gartevel.AUTH;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.ModerasiActivity;
import co.gartevel.R;
import es.dmoral.toasty.Toasty;

/**
 * Login user dengan email/nomor HP dan password. Setelah berhasil: verifikasi nomor
 * (VerifyNomorActivity, yang berakhir di Dashboard_New); akun dalam moderasi atau yang emailnya
 * belum diverifikasi: ModerasiActivity tipe 1 / 2.
 */
public class LoginActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    EditText login_email, login_password;
    Button login_masuk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("Login");
        login_email = findViewById(R.id.login_email);
        login_password = findViewById(R.id.login_password);
        login_masuk = findViewById(R.id.login_masuk);
        login_masuk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the identifier is trimmed; the password is sent exactly as typed, so
                // leading or trailing spaces count.
                String email = login_email.getText().toString().trim();
                String password = login_password.getText().toString();
                if (email.isEmpty() || password.isEmpty()) {
                    Toasty.warning(LoginActivity.this, "Email/nomor HP dan password harus diisi", Toast.LENGTH_SHORT).show();
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                // The target URL travels in the same map as the form fields, under the key "url".
                params.put("url", getString(R.string.endpoint) + "auth/login.php");
                params.put("email", email);
                params.put("password", password);
                GueUtils.showSimpleProgressDialog(LoginActivity.this, "Silahkan tunggu", "Login...", false);
                new HttpRequesterNew(LoginActivity.this, params, 1, LoginActivity.this);
            }
        });
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        try {
            JSONObject object = new JSONObject(response);
            String status = object.optString("status");
            Intent intent;
            if (status.equals("moderasi")) {
                // akun dalam moderasi: tanpa sesi, hanya panel kontak toko
                intent = new Intent(this, ModerasiActivity.class).putExtra("tipe", 1);
            } else if (status.equals("ok") || status.equals("verifikasi_email")) {
                // commit() writes synchronously before the next screen starts, so that screen can
                // read the session at once; getString throws if id_user or token is missing, which
                // jumps to the catch without starting any screen.
                getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                        .putString("id_user", object.getString("id_user"))
                        .putString("token", object.getString("token"))
                        .putString("email", object.optString("email", "none"))
                        .commit();
                // email belum diverifikasi: panel kirim ulang link ke email tersimpan
                intent = status.equals("ok") ? new Intent(this, VerifyNomorActivity.class)
                        : new Intent(this, ModerasiActivity.class).putExtra("tipe", 2);
            } else {
                // Any other status, including an empty one when the key is absent, is treated as
                // wrong credentials.
                Toasty.error(this, "Email/nomor HP atau password salah", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(intent);
            finish();
        } catch (JSONException e) {
            GueUtils.logTryError(this, e);
        }
    }

    @Override
    public void onTimeOut() {
    }
}
