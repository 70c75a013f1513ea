/*
 * Shows the signed-in user's saved delivery addresses from the server and lets them add a new one
 * through TambahAlamat. getData sends request flag 1, and onTaskCompleted sends each reply on by
 * its flag: 1 rebuilds the list, 2 reports the result of a delete, and 3 reports a change of main
 * address. The "dari" extra is read twice. onCreate uses it to set RESULT_CODER, and that value
 * becomes the request code for TambahAlamat. When the code is 200, a successful add closes this
 * screen with RESULT_OK. When it is 400, a successful add reloads the list.
 */
package co.gartevel.AKUN;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.DATA_OBJEK.list_alamat;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.R;
import co.gartevel.RECYCLE_OLAH.Recycler_Alamat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlamatSaya extends AppCompatActivity implements AsyncTaskCompleteListener {
    private LinearLayoutManager layoutManager;
    private FloatingActionButton fab_add_alamat;
    private RecyclerView rv_alamat;
    private ProgressBar alsy;
    private Recycler_Alamat adapter;
    private LinearLayout no_data;
    /**
     * Request code for TambahAlamat. It stays 400 unless the "dari" extra equals "konfirmasi",
     * which makes it 200.
     */
    private int RESULT_CODER = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alamat_saya);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rv_alamat = findViewById(R.id.rv_alamat_saya);
        fab_add_alamat = findViewById(R.id.fab_add_alamat);
        alsy = findViewById(R.id.alsy);
        no_data = findViewById(R.id.alamat_nodata);

        // The null check comes first because calling equals on a missing extra would throw. Any
        // value other than "konfirmasi" leaves the default of 400.
        if(getIntent().getStringExtra("dari") != null) {
            if(getIntent().getStringExtra("dari").equals("konfirmasi")) {
                RESULT_CODER = 200;
            } else {
                RESULT_CODER = 400;
            }
        }

        fab_add_alamat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlamatSaya.this, TambahAlamat.class);
                intent.putExtra("dari", "alamatsaya");
                // onActivityResult branches on this request code. A RESULT_OK with 400 reloads the
                // list, and a RESULT_OK with 200 passes RESULT_OK back to this screen's own
                // caller.
                startActivityForResult(intent, RESULT_CODER);
            }
        });

        getData();
    }

    private void getData() {
        HashMap<String, String> params = new HashMap<>();
        // Only the URL goes into the params. Flag 1 routes the reply to addData through
        // onTaskCompleted.
        params.put("url", getString(R.string.endpoint)+"akun/get_alamat.php");
        new HttpRequesterNew(AlamatSaya.this, params, 1, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The whole result handling sits inside this SDK check, so on versions below LOLLIPOP any
        // result from TambahAlamat is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == 400) {
                if (resultCode == RESULT_OK) {
                    getData();
                }
            } else if(requestCode == 200 && resultCode == RESULT_OK) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }

    @Override
    public void onTaskCompleted(String response, int flagrequest) {
        // The progress bar is hidden for every flag, including flags whose reply is then ignored.
        alsy.setVisibility(View.GONE);
        if(flagrequest == 1) {
            addData(response);
        } else if (flagrequest == 2) {
            try {
                JSONObject json = new JSONObject(response);
                // optString returns an empty string for a missing key, so equals never throws
                // here. A status other than "ok" or "duplikat" does nothing visible.
                if(json.optString("status").equals("ok")) {
                    Toasty.success(this, "Alamat telah dihapus", Toast.LENGTH_LONG, true).show();
                    getData();
                } else if(json.optString("status").equals("duplikat")) {
                    new AlertDialog.Builder(this)
                            .setMessage("Alamat ini sedang digunakan pada transaksi anda.\n\nAlamat bisa dihapus jika seluruh transaksi anda telah berstatus 'SELESAI'.")
                            .setPositiveButton("Oke", null)
                            .show();
                }
            } catch (Exception e) {

            }
        } else if(flagrequest == 3) {
            // This runs only when cekStatusRespon accepts the reply. If "dari" is "konfirmasi",
            // the screen returns RESULT_OK and finishes. If "dari" is any other non-null value,
            // nothing reloads. If there is no "dari", the list reloads. The toast appears in all
            // three cases.
            if(GueUtils.cekStatusRespon(response)) {
                if(getIntent().getStringExtra("dari") != null) {
                    if(getIntent().getStringExtra("dari").equals("konfirmasi")) {
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                } else {
                    getData();
                }
                Toasty.success(this, "Alamat utama telah diubah", Toast.LENGTH_LONG, true).show();
            }
        }
    }

    @Override
    public void onTimeOut() {
        // On a timeout the empty-state layout is shown, so the user sees "no data" rather than a
        // spinner.
        alsy.setVisibility(View.GONE);
        no_data.setVisibility(View.VISIBLE);
    }

    private void addData(String hasil) {
        ArrayList<list_alamat> data = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(hasil);
            if(json.optString("status").equals("ok")) {
                JSONArray array_alamat = json.getJSONArray("data");
                for (int w = 0; w < array_alamat.length(); w++) {
                    JSONObject object_alamat = array_alamat.getJSONObject(w);

                    // Builds a one-line summary. For example, kecamatan "A", kota "B", provinsi
                    // "C" and kode_pos "123" give "A, B, Provinsi C, pos 123". A missing key turns
                    // into an empty string.
                    String alamat_simpel = object_alamat.optString("kecamatan")+", "+object_alamat.optString("kota")+", Provinsi "+object_alamat.optString("provinsi")+", pos " +object_alamat.optString("kode_pos");
                    String alamat_lengkap = object_alamat.optString("alamat_lengkap");
                    String penerima = object_alamat.optString("nama_penerima")+" ("+object_alamat.optString("nomor_telepon")+")";

                    // optInt gives 0 when id_alamat or default_ekspedisi is missing or not
                    // numeric.
                    data.add(new list_alamat(object_alamat.optInt("id_alamat"),
                            alamat_simpel,
                            alamat_lengkap,
                            penerima,
                            object_alamat.optInt("default_ekspedisi")));
                }
                // An "ok" reply with an empty data array still hides the empty-state layout and
                // shows an empty list.
                no_data.setVisibility(View.GONE);
                // Each load makes a new adapter and layout manager instead of updating the old
                // ones.
                adapter = new Recycler_Alamat(AlamatSaya.this, data);
                layoutManager = new LinearLayoutManager(AlamatSaya.this);
                rv_alamat.setLayoutManager(layoutManager);
                rv_alamat.setHasFixedSize(true);
                rv_alamat.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                no_data.setVisibility(View.VISIBLE);
            }
        } catch(JSONException e) {
            // Thrown when the body is not JSON or "data" is not an array. The empty-state layout
            // keeps whatever visibility it had before.
            Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            // finish closes the screen when the up arrow is pressed, and the item is still passed
            // to super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
