/*
 * Loads the user's favourite products with one request on creation and shows them in a list.
 * addData turns each reply entry into a list_favorite. Its cart options come from the "varian"
 * array when every variant parses, and otherwise from the colour and size lists. The optional
 * "setting_barang" JSON supplies the digital-input info, the preorder type and the minimum
 * purchase. Entries whose status is "none" are skipped. If nothing remains, or the reply is not
 * "ok", the empty-state layout is shown instead.
 */
package co.gartevel.AKUN;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.DATA_OBJEK.list_favorite;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.ListVarian;
import co.gartevel.R;
import co.gartevel.RECYCLE_OLAH.Recycler_Favorit;

import es.dmoral.toasty.Toasty;

import id.costum.InfoDigital;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    private LinearLayout no_fav;
    private RecyclerView rv_fav;
    private LinearLayoutManager layoutManager;
    private ProgressBar vafpg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rv_fav = findViewById(R.id.rv_fav);
        vafpg = findViewById(R.id.vafpg);
        no_fav = findViewById(R.id.no_fav);

        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint)+"akun/favorite/get_favorite.php");
        // Flag 1 is the only flag this screen handles. onTaskCompleted ignores replies with any
        // other flag.
        new HttpRequesterNew(this, params, 1, this);
    }

    @Override
    public void onTimeOut() {
        // A timeout shows the empty-state layout and hides the progress bar.
        no_fav.setVisibility(View.VISIBLE);
        vafpg.setVisibility(View.GONE);
    }

    @Override
    public void onTaskCompleted(String response, int flagrequest) {
        // The progress bar is hidden before the flag is checked, so it disappears for every reply.
        vafpg.setVisibility(View.GONE);
        if(flagrequest == 1) {
            addData(response);
        }
    }

    private void addData(String hasil) {
        ArrayList<list_favorite> data = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(hasil);
            // Any status other than "ok", including a missing one, leads to the empty-state
            // layout.
            if(json.optString("status").equals("ok")) {
                // Both lists are recreated for each entry, so every favourite keeps its own
                // colours and sizes.
                ArrayList<String> warna, ukuran;

                JSONArray array_fav = json.getJSONArray("data");
                for (int w = 0; w < array_fav.length(); w++) {
                    warna = new ArrayList<>();
                    ukuran = new ArrayList<>();

                    JSONObject object_fav = array_fav.getJSONObject(w);
                    // Entries with status "none" are left out of the list entirely.
                    if(!object_fav.optString("status").equals("none")) {
                        // The colour value is a JSON array held inside a string and is parsed only
                        // when cekList accepts that string. A malformed array throws to the outer
                        // catch and aborts the whole list.
                        if (GueUtils.cekList(object_fav.optString("warna"))) {
                            JSONArray array_wrn = new JSONArray(object_fav.optString("warna"));
                            for (int i = 0; i < array_wrn.length(); i++) {
                                warna.add(array_wrn.getString(i));
                            }
                        }

                        if (GueUtils.cekList(object_fav.optString("ukuran"))) {
                            JSONArray array_ukr = new JSONArray(object_fav.optString("ukuran"));
                            for (int i = 0; i < array_ukr.length(); i++) {
                                ukuran.add(array_ukr.getString(i));
                            }
                        }

                        // Variants are used only when present and all parsed; otherwise fall back to colour/size
                        ArrayList<ListVarian> varian = null;
                        // optJSONArray is non-null only when "varian" is an actual JSON array. A
                        // string or a missing key keeps varian null.
                        if (object_fav.optJSONArray("varian") != null) {
                            varian = new ArrayList<>();
                            JSONArray array_varian = object_fav.getJSONArray("varian");
                            if (array_varian.length() > 0) {
                                for (int i = 0; i < array_varian.length(); i++) {
                                    // Each variant is parsed inside its own try. The first failure
                                    // throws away every variant and stops the loop, so the entry
                                    // falls back to colour and size.
                                    try {
                                        JSONObject w_varian = array_varian.getJSONObject(i);
                                        ArrayList<String> opsi_varian = new ArrayList<>();

                                        // opsi_varian is another JSON array stored as a string. If
                                        // it is missing or invalid, this constructor throws, and
                                        // that triggers the fallback above.
                                        JSONArray opsvar = new JSONArray(w_varian.optString("opsi_varian"));
                                        for (int y = 0; y < opsvar.length(); y++) {
                                            opsi_varian.add(opsvar.optString(y));
                                        }

                                        // Price and stock become 0 when missing. multi_varian
                                        // counts as multi only when it equals 1.
                                        varian.add(new ListVarian(w_varian.optString("id_varian"), w_varian.optString("judul_varian"), w_varian.optInt("harga_varian"), w_varian.optInt("stok_varian"), opsi_varian, cekMulti(w_varian.optInt("multi_varian")), GueUtils.cekVarianUtama(w_varian.optString("tipe_varian"))));
                                    } catch (Exception e) {
                                        varian = null;
                                        break;
                                    }
                                }
                            } else {
                                // An empty variant array is treated the same as no variants.
                                varian = null;
                            }
                        }

                        // Each of these three stays null when the product settings do not define
                        // it.
                        String jenis_preorder = null;
                        Integer min_beli = null;
                        InfoDigital infoDigital = null;
                        // A failure partway through keeps whatever was already set. For example,
                        // if infoDigital was built before min_beli failed, infoDigital is kept.
                        try {
                            // The settings are JSON stored as a string. An empty string or the
                            // text "null" means there are no settings.
                            if (!object_fav.optString("setting_barang").equals("") && !object_fav.optString("setting_barang").equals("null")) {
                                JSONObject object_setting = new JSONObject(object_fav.optString("setting_barang"));
                                // A "digital" object takes priority. Only without it does
                                // "caption_fisik" create a plain "teks" input that is not required
                                // and not limited to one.
                                if (object_setting.optJSONObject("digital") != null) {
                                    JSONObject object_digital = object_setting.getJSONObject("digital");
                                    // only_one defaults to false when the digital settings leave
                                    // it out.
                                    infoDigital = new InfoDigital(object_digital.optString("caption"), object_digital.optString("tipe_input"), object_digital.optBoolean("wajib_isi"), object_digital.optBoolean("only_one", false));
                                } else if (object_setting.has("caption_fisik")) {
                                    infoDigital = new InfoDigital(object_setting.optString("caption_fisik"), "teks", false, false);
                                }

                                if (object_setting.has("preorder")) {
                                    jenis_preorder = object_setting.optString("preorder");
                                }

                                if (object_setting.has("min_beli")) {
                                    // A min_beli of 3 gives 3. A non-numeric value gives 0 through
                                    // optInt, not null.
                                    min_beli = object_setting.optInt("min_beli");
                                }
                            }
                        } catch (Exception e) {

                        }

                        list_favorite fav = new list_favorite(object_fav.optString("id_favorit"),
                                object_fav.optString("id_barang"),
                                object_fav.optString("nama_barang"),
                                object_fav.optString("harga_barang"),
                                object_fav.optString("kondisi_barang"),
                                object_fav.optString("url_gambar_barang"),
                                object_fav.optString("berat"),
                                object_fav.optInt("stok_barang"),
                                infoDigital,
                                jenis_preorder,
                                min_beli
                        );
                        // The cart type uses variants when they parsed. Otherwise it uses the
                        // colour and size lists, which may be empty.
                        if (varian != null) {
                            fav.setTipeKeranjang(varian);
                        } else {
                            fav.setTipeKeranjang(warna, ukuran);
                        }
                        data.add(fav);
                    }
                }
                // The list can be empty even with an "ok" status, for example when every entry has
                // status "none".
                if (!data.isEmpty()) {
                    Recycler_Favorit adapter = new Recycler_Favorit(FavoriteActivity.this, data);
                    layoutManager = new LinearLayoutManager(FavoriteActivity.this);
                    rv_fav.setLayoutManager(layoutManager);
                    rv_fav.setHasFixedSize(true);
                    rv_fav.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    no_fav.setVisibility(View.VISIBLE);
                }
            } else {
                no_fav.setVisibility(View.VISIBLE);
            }
        } catch(JSONException e) {
            // Catches failures anywhere in the parse, including one bad colour or size array, so a
            // single bad entry leaves the whole list unshown.
            Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns the numeric flag into a boolean. For example, 1 gives true, while 0 or 2 gives false.
     */
    private Boolean cekMulti(int angka) {
        return angka == 1;
    }
}
