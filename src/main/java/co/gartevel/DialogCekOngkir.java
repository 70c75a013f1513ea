/*
 * Shows a product in a full-screen dialog and asks the server for shipping costs to either the
 * user's main address or a subdistrict picked through three linked spinners (province, city,
 * subdistrict). Every server call goes through HttpRequesterNew with a request code, and every
 * reply returns to onTaskCompleted, which routes it by code: 1 is the cost result, 2 the city
 * list, 3 the subdistrict list and 4 the main address. Picking a province loads its cities and
 * picking a city loads its subdistricts. Picking a subdistrict stores the manual destination id
 * that the check button later sends. The spinner maps turn a spinner position into a server id, so
 * their keys must match the adapter positions.
 */
package co.gartevel;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogCekOngkir extends DialogFragment implements AsyncTaskCompleteListener {

    Spinner provinsi_ongkir,kota_ongkir,kec_ongkir;
    /**
     * Maps city spinner position to city_id. It is created once, and each load overwrites keys
     * 0..n-1, so entries beyond a shorter new list remain but no spinner position can reach them.
     */
    LinkedHashMap<Integer, String> mapKota;
    /**
     * Maps province spinner position to province_id. It is rebuilt on every cek_ongkir_provinsi
     * call.
     */
    LinkedHashMap<Integer, String> mapProvinsi;
    /**
     * id_destinasi_utama stays null until a code 4 reply has status "ok". id_destinasi_manual
     * stays null until a subdistrict is selected.
     */
    String id_destinasi_utama,id_destinasi_manual;
    LinearLayout linier_hasil;
    LinearLayout pilih_lokasi_linier;
    TextView hasil_txt;
    String nomor_origin_produk;
    /**
     * Kept as a field because the check button reads berat_produk and id_origin from it long after
     * onCreateView.
     */
    Bundle argument;
    ProgressBar progressBar_ongkir;
    RadioButton radio_pilih_lokasi,radio_pengiriman_utama;
    TextView kec_user,kota_user,provinsi_user;
    /**
     * Maps subdistrict spinner position to subdistrict_id, filled the same way as mapKota.
     */
    LinkedHashMap<Integer, String> mapKecamatan;
    CardView card_user;
    Button btn_cek_ongkir;

    @Override
    public void onTaskCompleted(String result, int reqCode) {
        // The progress bar is hidden before routing, so it goes away for every request code,
        // including code 4, which never showed it.
        progressBar_ongkir.setVisibility(View.INVISIBLE);
        if (reqCode == 2) {
            cek_ongkir_kota(result);
        } else if (reqCode == 3) {
            cek_ongkir_kecamatan(result);
        } else {
            try {
                // For code 4, an "ok" reply fills the address card and stores the destination id.
                // Any other status forces manual selection and disables the main-address option so
                // it cannot be chosen again.
                if (reqCode == 4){
                    JSONObject jsonRespon = new JSONObject(result);
                    if (jsonRespon.optString("status").equals("ok")) {
                        JSONObject data = jsonRespon.getJSONObject("data");
                        provinsi_user.setText(data.optString("provinsi"));
                        kota_user.setText(data.optString("kota"));
                        kec_user.setText(data.optString("kecamatan"));
                        id_destinasi_utama=data.optString("nomor_destinasi");
                    }else {
                       // Checking this radio runs its listener, which shows the picker and loads
                       // the province list.
                       radio_pilih_lokasi.setChecked(true);
                       radio_pengiriman_utama.setEnabled(false);
                    }
                }
                else if (reqCode == 1) {
                    // Builds one text block with a line per shown service. For example, code
                    // "jne", service "REG", value "9000" and etd "2-3" give "JNE - REG. " +
                    // getAngkaHarga("9000") + ",-  Estimasi 2-3 hari", with two spaces before
                    // Estimasi.
                    StringBuilder hasil_pencarian = new StringBuilder();
                    JSONObject jsonRespon = new JSONObject(result);
                    if (jsonRespon.optString("status").equals("ok")) {
                        JSONObject jsonRajaOngkir = jsonRespon.optJSONObject("data");
                        // The courier block is optional, so a reply without it can still show only
                        // the custom shipping line.
                        if (jsonRajaOngkir.has("rajaongkir")){
                            JSONObject rajaongkir = jsonRajaOngkir.optJSONObject("rajaongkir");
                            JSONArray results = rajaongkir.getJSONArray("results");
                            for (int i = 0; i<results.length(); i++) {
                                JSONObject jsonObject = results.getJSONObject(i);
                                JSONArray costs = jsonObject.getJSONArray("costs");
                                for (int j = 0; j<costs.length(); j++){
                                    // Services from couriers other than JNE are always listed. JNE
                                    // services are filtered by the store settings.
                                    Boolean tipe_jne=true;
                                    JSONObject entry = costs.getJSONObject(j);
                                    if (jsonObject.optString("code").equalsIgnoreCase("jne")){
                                        tipe_jne=getJNEtype(jsonRajaOngkir, entry.optString("service"));
                                    }
                                    if (tipe_jne) {
                                        hasil_pencarian.append("\n");
                                        JSONArray cost = entry.getJSONArray("cost");
                                        // Only the first cost entry of each service is shown.
                                        JSONObject value = cost.getJSONObject(0);
                                        hasil_pencarian.append(jsonObject.optString("code").toUpperCase()).append(" - ").append(entry.optString("service")).append(". ").append(GueUtils.getAngkaHarga(value.optString("value"))).append(",- ").append(" Estimasi ").append(value.optString("etd")).append(" hari").append("\n");
                                    }
                                }
                            }
                        }
                        // "kostum" holds a JSON object encoded as a string, and "none" means there
                        // is no custom shipping. Its line is appended straight after the last
                        // courier line without a separating newline.
                        if (jsonRespon.has("kostum")&& !jsonRespon.optString("kostum").equals("none")) {
                            JSONObject ongkir_kostum = new JSONObject(jsonRespon.optString("kostum"));
                            hasil_pencarian.append(ongkir_kostum.optString("nama_kostum_ekspedisi")+" = "+GueUtils.getAngkaHarga(ongkir_kostum.optString("harga_kostum_ongkir")));
                        }
                    } else {
                        hasil_pencarian.append("Ongkos kirim tidak tersedia");
                    }
                    // A malformed reply jumps to the catch before this point, so the result area
                    // stays as it was.
                    hasil_txt.setText(hasil_pencarian);
                    linier_hasil.setVisibility(View.VISIBLE);
                    progressBar_ongkir.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                // Parse errors are swallowed and printed only in debug builds.
                if (BuildConfig.DEBUG){
                    e.printStackTrace();
                }
            }
        }

    }

    // JNE services are shown unless the store's JNE settings say otherwise
    private Boolean getJNEtype(JSONObject jsonRajaOngkir, String service) {
        // Defaults to shown. Once data_jne holds settings, optBoolean returns false for any
        // service that is not listed. For example, with setting_jne {"reg":true,"oke":false}, REG
        // is shown while OKE and an unlisted YES are hidden. If parsing fails or setting_jne is
        // absent, the exception leaves the default true.
        Boolean tipe_jne = true;
        try {
            if (jsonRajaOngkir.has("data_jne") && !jsonRajaOngkir.optString("data_jne").equals("")&&!jsonRajaOngkir.optString("data_jne").equals("{}")){
                JSONObject setting_jne = new JSONObject(jsonRajaOngkir.optString("data_jne"));
                tipe_jne = setting_jne.getJSONObject("setting_jne").optBoolean(service.toLowerCase());
            }
        } catch (Exception e) {
            if (BuildConfig.DEBUG){
                e.printStackTrace();
            }
        }
        return tipe_jne;
    }

    /**
     * A timeout changes nothing on screen, so the progress bar stays in whatever state it was in.
     */
    @Override
    public void onTimeOut() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_cek_ongkir, container, false);
        final ImageButton tutup = rootView.findViewById(R.id.button_close);
        radio_pilih_lokasi = rootView.findViewById(R.id.radio_pilih_lokasi);
        pilih_lokasi_linier = rootView.findViewById(R.id.pilih_lokasi_linier);
        radio_pengiriman_utama = rootView.findViewById(R.id.radio_pengiriman_utama);
        provinsi_ongkir = rootView.findViewById(R.id.provinsi_ongkir);
        kota_ongkir = rootView.findViewById(R.id.kota_ongkir);
        linier_hasil = rootView.findViewById(R.id.linier_hasil);
        kec_ongkir= rootView.findViewById(R.id.kec_ongkir);
        card_user= rootView.findViewById(R.id.card_user);
        progressBar_ongkir = rootView.findViewById(R.id.progressBar_ongkir);
        btn_cek_ongkir = rootView.findViewById(R.id.btn_cek_ongkir);
        kec_user= rootView.findViewById(R.id.kec_user);
        kota_user= rootView.findViewById(R.id.kota_user);
        hasil_txt = rootView.findViewById(R.id.hasil_txt);
        provinsi_user= rootView.findViewById(R.id.provinsi_user);
        TextView nama_produk_txt = rootView.findViewById(R.id.nama_produk);
        // The city and subdistrict maps are created here so they exist before any code 2 or code 3
        // reply arrives.
        mapKota=new LinkedHashMap<>();
        mapKecamatan=new LinkedHashMap<>();
        TextView berat_produk_txt = rootView.findViewById(R.id.berat_produk);
        TextView harga_produk_txt = rootView.findViewById(R.id.harga_produk);
        ImageView gambar_produk = rootView.findViewById(R.id.gambar_ongkir);
        // The arguments must contain nama_produk, berat_produk, nomor_origin_produk, harga_produk,
        // gambar and id_origin. They are read here and again in the check button.
        argument = this.getArguments();
        nama_produk_txt.setText(argument.getString("nama_produk"));
        berat_produk_txt.setText(argument.getString("berat_produk") + " gr");
        nomor_origin_produk=argument.getString("nomor_origin_produk");
        harga_produk_txt.setText(GueUtils.getAngkaHarga(argument.getString("harga_produk")));
        // Picasso shows the placeholder drawable while the product image URL loads.
        Picasso.with(getActivity()).load(argument.getString("gambar")).placeholder(R.drawable.progress_image).into(gambar_produk);
        tutup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                DialogCekOngkir.this.dismiss();
            }
        });
        // Reacts only to becoming checked. Each check reloads provinces from a string resource,
        // which replaces both the spinner adapter and mapProvinsi.
        radio_pilih_lokasi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                if (isChecked){
                    pilih_lokasi_linier.setVisibility(View.VISIBLE);
                    card_user.setVisibility(View.GONE);
                    // The province list is parsed from R.string.provinsi, so no network request is
                    // made at this step.
                    cek_ongkir_provinsi(getString(R.string.provinsi));
                }
            }
        });
        radio_pengiriman_utama.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton,final boolean isChecked) {
                if (isChecked){
                    pilih_lokasi_linier.setVisibility(View.GONE);
                    card_user.setVisibility(View.VISIBLE);
                    // The main address is fetched only while no id is stored. After an "ok" reply,
                    // checking this option again does not refetch.
                    if (id_destinasi_utama==null){
                        HashMap<String, String> param_lokasi=new HashMap<>();
                        param_lokasi.put("url",getString(R.string.endpoint)+"alamat/get_alamat_utama.php");
                        // Request code 4 routes the reply to the address-card branch of
                        // onTaskCompleted. No progress bar is shown for it.
                        new HttpRequesterNew(getActivity(), param_lokasi, 4, DialogCekOngkir.this);
                    }
                }
            }
        });
        // The initial check comes after both listeners are registered, so the matching listener
        // runs now. With "none" as the user id, the dialog opens in manual mode and never fetches
        // a main address.
        if (GueUtils.id_user(getActivity()).equals("none"))
            radio_pilih_lokasi.setChecked(true);
        else
            radio_pengiriman_utama.setChecked(true);
        btn_cek_ongkir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (radio_pengiriman_utama.isChecked()){
                    // Rejects a missing id, an empty id and the literal text "null" before sending
                    // the cost request.
                    if (id_destinasi_utama!=null&&!id_destinasi_utama.equals("")&&!id_destinasi_utama.equals("null")){
                        HashMap<String, String> param=new HashMap<>();
                        param.put("url",getString(R.string.endpoint)+"alamat/cek_ongkir.php");
                        param.put("nomor_origin",nomor_origin_produk);
                        param.put("nomor_destinasi",id_destinasi_utama);
                        param.put("berat",argument.getString("berat_produk"));
                        param.put("id_origin",argument.getString("id_origin"));
                        new HttpRequesterNew(getActivity(), param, 1, DialogCekOngkir.this);
                        progressBar_ongkir.setVisibility(View.VISIBLE);
                    }else {
                        // This switches to manual selection as the way forward when the main
                        // address has no destination.
                        radio_pilih_lokasi.setChecked(true);
                    }
                }else {
                    // Manual mode sends whatever the subdistrict spinner last stored, which is
                    // null before any subdistrict has been selected.
                    HashMap<String, String> param=new HashMap<>();
                    param.put("url",getString(R.string.endpoint)+"alamat/cek_ongkir.php");
                    param.put("nomor_origin",nomor_origin_produk);
                    param.put("nomor_destinasi",id_destinasi_manual);
                    param.put("berat",argument.getString("berat_produk"));
                    param.put("id_origin",argument.getString("id_origin"));
                    // Both branches send the same fields under request code 1 and differ only in
                    // the destination id.
                    new HttpRequesterNew(getActivity(), param, 1, DialogCekOngkir.this);
                    progressBar_ongkir.setVisibility(View.VISIBLE);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created, for the full-screen theme to
        // apply.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog. Otherwise the window
        // is stretched to full size and given the slide animation.
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    private void cek_ongkir_provinsi(String s) {
        // A fresh map per call means that reopening manual mode never mixes old and new province
        // ids.
        mapProvinsi=new LinkedHashMap<>();
        try {
            JSONObject origins = new JSONObject(s);
            origins.toString().replace("\\", "");
            JSONObject rajaongkir = origins.getJSONObject("rajaongkir");
            JSONObject jo_inside = new JSONObject(rajaongkir.toString());
            // Expects the shape {"rajaongkir":{"results":[...]}}, and the list parsers for cities
            // and subdistricts expect the same shape.
            JSONArray results = jo_inside.getJSONArray("results");
            List<String> list_provinsi = new ArrayList<>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject origin = results.getJSONObject(i);
                // The key is the list index, so spinner position i maps to the province_id of
                // result i. For example, the second result is stored under key 1.
                mapProvinsi.put( i,origin.optString("province_id"));
                list_provinsi.add(origin.optString("province"));
            }
            ArrayAdapter<String> dataAdapter =new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, list_provinsi);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            provinsi_ongkir.setAdapter(dataAdapter);
            provinsi_ongkir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                    HashMap<String, String> param=new HashMap<>();
                    param.put("url",getString(R.string.endpoint)+"alamat/get_kota.php");
                    // Looks up the id by the spinner's current position, which equals the position
                    // argument here.
                    param.put("id_provinsi", mapProvinsi.get(provinsi_ongkir.getSelectedItemPosition()));
                    // Request code 2 sends the reply to cek_ongkir_kota through onTaskCompleted.
                    new HttpRequesterNew(getActivity(), param, 2, DialogCekOngkir.this);
                    progressBar_ongkir.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNothingSelected(final AdapterView<?> adapterView) {

                }
            });
        }catch (JSONException x){
            // On a parse failure the previous adapter and listener stay on the spinner.
            if (BuildConfig.DEBUG)
                x.printStackTrace();
        }
    }

    private void cek_ongkir_kota(String s) {
        try {
            JSONObject origins = new JSONObject(s);
            origins.toString().replace("\\", "");
            JSONObject rajaongkir = origins.getJSONObject("rajaongkir");
            JSONObject jo_inside = new JSONObject(rajaongkir.toString());
            JSONArray results = jo_inside.getJSONArray("results");
            List<String> list_kota = new ArrayList<>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject origin = results.getJSONObject(i);
                // Writes the city_id for each position, overwriting the value left by an earlier
                // province.
                mapKota.put( i, origin.optString("city_id"));
                list_kota.add(origin.optString("city_name"));
            }
            ArrayAdapter<String> dataAdapter =new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, list_kota);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Replacing the adapter discards the old city choice. Selecting a city then requests
            // its subdistricts.
            kota_ongkir.setAdapter(dataAdapter);
            kota_ongkir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                    HashMap<String, String> param=new HashMap<>();
                    param.put("url",getString(R.string.endpoint)+"alamat/get_kecamatan.php");
                    param.put("city_id", mapKota.get(kota_ongkir.getSelectedItemPosition()));
                    // Request code 3 sends the reply to cek_ongkir_kecamatan.
                    new HttpRequesterNew(getActivity(), param, 3, DialogCekOngkir.this);
                    progressBar_ongkir.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNothingSelected(final AdapterView<?> adapterView) {

                }
            });
        }catch (JSONException x){
            if (BuildConfig.DEBUG)
                x.printStackTrace();
        }

    }
    private void cek_ongkir_kecamatan(String s) {
        try {
            JSONObject origins = new JSONObject(s);
            origins.toString().replace("\\", "");
            JSONObject rajaongkir = origins.getJSONObject("rajaongkir");
            JSONObject jo_inside = new JSONObject(rajaongkir.toString());
            JSONArray results = jo_inside.getJSONArray("results");
            List<String> list_kecamatan = new ArrayList<>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject origin = results.getJSONObject(i);
                // Each position maps to the subdistrict_id of the matching result, and that id
                // becomes the manual destination.
                mapKecamatan.put( i, origin.optString("subdistrict_id"));
                list_kecamatan.add(origin.optString("subdistrict_name"));
            }
            ArrayAdapter<String> dataAdapter =new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, list_kecamatan);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            kec_ongkir.setAdapter(dataAdapter);
            kec_ongkir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                    // This is the only place the manual destination is set, and no request is made
                    // here. The check button reads the value later.
                    id_destinasi_manual=mapKecamatan.get(kec_ongkir.getSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(final AdapterView<?> adapterView) {

                }
            });
        }catch (JSONException x){
            // A malformed subdistrict reply leaves the earlier list and the stored destination
            // unchanged.
            if (BuildConfig.DEBUG)
                x.printStackTrace();
        }

    }

}
