package co.gartevel;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import co.gartevel.AKUN.DialogSettingPin;

/**
 * Pengaturan: layar terkecil yang memuat pengaturan PIN (DialogSettingPin). Membatalkan papan PIN
 * di sini hanya menutup papan itu (DialogPIN.batalPesan).
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pengaturan");
        Button btn_setting_pin = new Button(this);
        btn_setting_pin.setText("Pengaturan PIN");
        btn_setting_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogSettingPin().show(getSupportFragmentManager(), "setting_pin");
            }
        });
        setContentView(btn_setting_pin);
    }
}
