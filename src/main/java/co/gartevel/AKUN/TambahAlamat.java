/*
 * Collects a new delivery address and saves it to simpan_alamat.php. Three spinners cascade.
 * Provinces come from a JSON string resource, choosing a province requests its cities (code 2),
 * and choosing a city requests its subdistricts (code 3). isiSpinner parses each list and keeps an
 * id list aligned with the spinner positions. Saving (code 1) first requires the four text fields
 * and a subdistrict. It then sends the subdistrict id as the destination, and the activity
 * finishes with RESULT_OK only when the reply passes GueUtils.cekStatusRespon.
 */
package co.gartevel.AKUN;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form tambah alamat, dibuka AlamatSaya atau link akun?page=alamatbaru. Provinsi dari
 * R.string.provinsi, kota dan kecamatan dari server seperti DialogCekOngkir. RESULT_OK hanya setelah
 * alamat tersimpan.
 */
public class TambahAlamat extends AppCompatActivity implements AsyncTaskCompleteListener, AdapterView.OnItemSelectedListener {
    private EditText edt_nama_penerima, edt_nomor_telepon, edt_alamat_lengkap, edt_kode_pos;
    /**
     * The subdistrict spinner has no selection listener; it is only read when saving.
     */
    private Spinner provinsi_alamat, kota_alamat, kec_alamat;
    // id wilayah per posisi spinner
    private final ArrayList<String> id_provinsi = new ArrayList<>(), id_kota = new ArrayList<>(), id_kecamatan = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tambah_alamat);
        setTitle("Tambah Alamat");

        edt_nama_penerima = findViewById(R.id.edt_nama_penerima);
        edt_nomor_telepon = findViewById(R.id.edt_nomor_telepon);
        edt_alamat_lengkap = findViewById(R.id.edt_alamat_lengkap);
        edt_kode_pos = findViewById(R.id.edt_kode_pos);
        provinsi_alamat = findViewById(R.id.provinsi_alamat);
        kota_alamat = findViewById(R.id.kota_alamat);
        kec_alamat = findViewById(R.id.kec_alamat);

        // pilihan awal tiap spinner juga memanggil listener, jadi kota dan kecamatan pertama ikut dimuat
        provinsi_alamat.setOnItemSelectedListener(this);
        kota_alamat.setOnItemSelectedListener(this);
        // Goes through the same parser as the server replies, so the resource must have the
        // RajaOngkir shape with province_id and province keys.
        isiSpinner(provinsi_alamat, getString(R.string.provinsi), "province_id", "province", id_provinsi);

        findViewById(R.id.btn_simpan_alamat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simpan();
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, String> param = new HashMap<>();
        // Only the province and city spinners register this listener, so the else branch always
        // handles the city spinner.
        if (parent == provinsi_alamat) {
            param.put("url", getString(R.string.endpoint) + "alamat/get_kota.php");
            // position indexes the id list, which was filled in the same order as the spinner
            // names; index 2 gives the id of the third name shown.
            param.put("id_provinsi", id_provinsi.get(position));
            new HttpRequesterNew(this, param, 2, this);
        } else {
            param.put("url", getString(R.string.endpoint) + "alamat/get_kecamatan.php");
            param.put("city_id", id_kota.get(position));
            new HttpRequesterNew(this, param, 3, this);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void simpan() {
        EditText kosong = null;
        // dari bawah ke atas, supaya fokus jatuh pada field kosong yang paling atas
        for (EditText field : new EditText[]{edt_kode_pos, edt_alamat_lengkap, edt_nomor_telepon, edt_nama_penerima}) {
            // Old errors are cleared first, so a field filled since the last attempt loses its
            // message. For example, with the name and postal code both empty, both get an error
            // and focus lands on the name, the last field checked.
            field.setError(null);
            if (TextUtils.isEmpty(field.getText().toString().trim())) {
                field.setError("Silahkan isi " + field.getHint().toString().toLowerCase());
                kosong = field;
            }
        }
        if (kosong != null) {
            kosong.requestFocus();
            return;
        }
        // Position -1 means nothing is selected, as when the subdistrict list is still loading or
        // came back empty.
        if (kec_alamat.getSelectedItemPosition() < 0) {
            Toasty.warning(this, "Silahkan pilih kecamatan", Toast.LENGTH_LONG).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "akun/simpan_alamat.php");
        params.put("nama_penerima", edt_nama_penerima.getText().toString());
        params.put("nomor_telepon", edt_nomor_telepon.getText().toString());
        // The province is sent by its displayed name, while the location itself goes as the
        // subdistrict id.
        params.put("provinsi", provinsi_alamat.getSelectedItem().toString());
        params.put("nomor_destinasi", id_kecamatan.get(kec_alamat.getSelectedItemPosition()));
        params.put("alamat_lengkap", edt_alamat_lengkap.getText().toString());
        params.put("kode_pos", edt_kode_pos.getText().toString());
        GueUtils.showSimpleProgressDialog(this, "Silahkan tunggu", "Menyimpan alamat", false);
        new HttpRequesterNew(this, params, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        // Codes 2 and 3 carry region lists; any other code is the save reply from code 1.
        if (serviceCode == 2) {
            isiSpinner(kota_alamat, response, "city_id", "city_name", id_kota);
        } else if (serviceCode == 3) {
            isiSpinner(kec_alamat, response, "subdistrict_id", "subdistrict_name", id_kecamatan);
        } else if (GueUtils.cekStatusRespon(response)) {
            setResult(RESULT_OK);
            finish();
        } else {
            // The activity stays open with the entered data, so saving can be tried again.
            Toasty.error(this, "Alamat gagal disimpan", Toast.LENGTH_LONG, true).show();
        }
    }

    @Override
    public void onTimeOut() {

    }

    /** Mengisi spinner dari balasan berformat RajaOngkir ({"rajaongkir":{"results":[...]}}). */
    private void isiSpinner(Spinner spinner, String respon, String kunci_id, String kunci_nama, ArrayList<String> ids) {
        try {
            JSONArray results = new JSONObject(respon).getJSONObject("rajaongkir").getJSONArray("results");
            List<String> nama = new ArrayList<>();
            // Cleared before refilling, so ids from an earlier province or city never linger at
            // higher positions.
            ids.clear();
            for (int i = 0; i < results.length(); i++) {
                ids.add(results.getJSONObject(i).optString(kunci_id));
                nama.add(results.getJSONObject(i).optString(kunci_nama));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, nama);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        } catch (JSONException e) {
            // Malformed JSON is logged through GueUtils.logTryError, and setAdapter is skipped, so
            // the spinner keeps its previous adapter.
            GueUtils.logTryError(this, e, "wilayah");
        }
    }
}
