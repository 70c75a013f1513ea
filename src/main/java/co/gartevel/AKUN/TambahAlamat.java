package co.gartevel.AKUN;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Layar tambah alamat (extra "dari": asal pembuka). Belum ada endpoint simpan alamat di aplikasi,
 * jadi layar ini hanya terbuka dan tidak mengembalikan RESULT_OK.
 */
public class TambahAlamat extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Tambah Alamat");
    }
}
