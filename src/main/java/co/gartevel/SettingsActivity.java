/*
 * Builds a plain ListView in code, without a layout resource. Tapping a row maps its position to
 * one action: a PIN dialog, a PeraturanActivity launch with a "tipe" extra, or an update check.
 */
package co.gartevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import co.gartevel.AKUN.DialogSettingPin;

/**
 * Pengaturan (dari menu akun): pengaturan PIN (DialogSettingPin), kebijakan privasi dan syarat dan
 * ketentuan (PeraturanActivity dengan extra "tipe"), dan cek update. Membatalkan papan PIN di sini
 * hanya menutup papan itu (DialogPIN.batalPesan).
 */
public class SettingsActivity extends AppCompatActivity {
    /**
     * Row order decides the action, because onItemClick branches on position alone; reordering
     * these labels means reordering the branches too.
     */
    private static final String[] MENU = {"Pengaturan PIN", "Kebijakan Privasi", "Syarat dan Ketentuan", "Cek Update"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pengaturan");
        ListView list_pengaturan = new ListView(this);
        list_pengaturan.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, MENU));
        list_pengaturan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (position == 0) {
                    new DialogSettingPin().show(getSupportFragmentManager(), "setting_pin");
                } else if (position == 1) {
                    bukaPeraturan("privacy");
                } else if (position == 2) {
                    bukaPeraturan("kebijakan");
                } else {
                    new CheckUpdateAPK(SettingsActivity.this).checkUpdateAPK();
                }
            }
        });
        setContentView(list_pengaturan);
    }

    /**
     * Opens PeraturanActivity with the given value under the "tipe" extra; positions 1 and 2 pass
     * "privacy" and "kebijakan".
     */
    private void bukaPeraturan(String tipe) {
        Intent intent = new Intent(this, PeraturanActivity.class);
        intent.putExtra("tipe", tipe);
        startActivity(intent);
    }
}
