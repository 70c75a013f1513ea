package co.gartevel.AKUN.OVERRIDE;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Halaman topup pengganti yang dibuka DialogTopup saat server menjawab override = 1
 * (extra "is_transaction": dibuka dari transaksi).
 */
public class OverrideTopUpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra counts as false, which gives the title "TopUp".
        setTitle(getIntent().getBooleanExtra("is_transaction", false) ? "TopUp Transaksi" : "TopUp");
    }
}
