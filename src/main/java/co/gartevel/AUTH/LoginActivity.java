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
import co.gartevel.R;
import es.dmoral.toasty.Toasty;

/**
 * Login user dengan email/nomor HP dan password. Extra "tutup": layar yang meminta login sudah
 * ditutup, jadi setelah berhasil aplikasi dibuka lagi dari layar utamanya.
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
                String email = login_email.getText().toString().trim();
                String password = login_password.getText().toString();
                if (email.isEmpty() || password.isEmpty()) {
                    Toasty.warning(LoginActivity.this, "Email/nomor HP dan password harus diisi", Toast.LENGTH_SHORT).show();
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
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
            if (!object.optString("status").equals("ok")) {
                Toasty.error(this, "Email/nomor HP atau password salah", Toast.LENGTH_SHORT).show();
                return;
            }
            getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                    .putString("id_user", object.getString("id_user"))
                    .putString("token", object.getString("token"))
                    .putString("email", object.optString("email", "none"))
                    .commit();
            if (getIntent().getBooleanExtra("tutup", false)) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            } else {
                setResult(RESULT_OK);
            }
            finish();
        } catch (JSONException e) {
            GueUtils.logTryError(this, e);
        }
    }

    @Override
    public void onTimeOut() {
    }
}
