/*
 * Lets the user confirm a transfer for the payment number passed in the intent. The user enters a
 * sender name, a transfer date, a proof picture and a destination bank chosen from a spinner.
 * onCreate asks the server for the bank accounts with request rekening, and addData fills
 * array_rek and the spinner from the reply. The confirm button runs cek_data, then saveNewBukti
 * sends the picture path as a tipe 2 request; on status ok that reply leads doUpload to post the
 * form with request simpan as tipe 1, and a successful save opens KonfirmasiBerhasil. The path
 * field, set in onActivityResult, links picture selection to the upload.
 */
package co.gartevel.KONFIRMASI;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.R;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tipe number given to each HttpRequesterNew created here is the value onTaskCompleted
 * switches on when a reply comes back.
 */
public class KonfirmasiPembayaran extends AppCompatActivity implements AsyncTaskCompleteListener {
    private EditText tanggal,nama_pengirim;
    private TextView nomor_pembayaran_txt;
    private SimpleDateFormat dateFormatter;
    private Button pilih_gambar,konfirmasi_pembayaran;
    private Spinner rek;
    /**
     * Bank names from the last account-list reply, in the same order as the spinner's adapter, so
     * a spinner position indexes straight into this list; null until such a reply with a data
     * array arrives.
     */
    private ArrayList<String> array_rek;

    /**
     * Local path of the saved proof picture; null or empty means none is chosen yet, and it is
     * reset to null after the upload reply, so each confirmation needs a new picture.
     */
    private String path = null;
    private String nama_bank = "";

    private String nomor_pembayaran;

    /**
     * Request codes that onActivityResult compares against to tell a gallery pick from a camera
     * shot.
     */
    private final int GALLERY = 1;
    private final int CAMERA = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konfirmasi_pembayaran);

        // A fixed yyyy-MM-dd pattern with Locale.US keeps the date text in ASCII digits whatever
        // the device locale.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        tanggal = findViewById(R.id.tanggal);
        pilih_gambar = findViewById(R.id.pilih_gambar);
        rek = findViewById(R.id.spinner2);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both extras are optional: without them nomor_pembayaran stays null and nama_bank keeps
        // its empty default, which is still sent in the account request below.
        if(getIntent().getStringExtra("nomor_pembayaran") != null)
            nomor_pembayaran = getIntent().getStringExtra("nomor_pembayaran");

        if(getIntent().getStringExtra("nama_bank") != null)
            nama_bank = getIntent().getStringExtra("nama_bank");

        konfirmasi_pembayaran = findViewById(R.id.button4);
        nomor_pembayaran_txt = findViewById(R.id.nomor_pembayaran_txt);
        nama_pengirim = findViewById(R.id.nama_pengirim);
        nomor_pembayaran_txt.setText("#"+nomor_pembayaran);

        tanggal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog();
            }
        });
        pilih_gambar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GueUtils.showPictureDialog(KonfirmasiPembayaran.this);
            }
        });

        /***
         * untuk mendapatkan nama rekening
         */

        HashMap<String, String> params = new HashMap<>();
        // Requests the list of destination accounts; the reply comes back as tipe 1 and goes to
        // addData, which fills array_rek and the spinner.
        params.put("url", getString(R.string.endpoint)+"riwayat_transaksi/konfirmasi_pembayaran.php");
        params.put("request", "rekening");
        params.put("nama_bank", nama_bank);

        new HttpRequesterNew(this, params, 1,this);

        konfirmasi_pembayaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cek_data();
            }
        });
    }

    /**
     * Checks the fields in a fixed order (sender name, date, picture, bank list) and stops at the
     * first gap, so the user sees one problem at a time; the date and picture cases also open the
     * matching picker. Only when every check passes does it show a progress dialog and call
     * saveNewBukti.
     */
    private void cek_data(){
        // Clears errors left from an earlier attempt, so a field fixed since then no longer shows
        // one.
        nama_pengirim.setError(null);
        tanggal.setError(null);

        String _nama = nama_pengirim.getText().toString();
        String _tanggal = tanggal.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if(TextUtils.isEmpty(_nama)){
            nama_pengirim.setError("Silahkan isi nama pengirim");
            focusView = nama_pengirim;
            cancel = true;
        }else if(TextUtils.isEmpty(_tanggal)){
            tanggal.setError("Silahkan isi tanggal kirim");
            focusView = tanggal;
            cancel = true;
            showDateDialog();
        }else if(path == null || TextUtils.isEmpty(path)){
            focusView = pilih_gambar;
            cancel = true;
            GueUtils.showPictureDialog(this);

            Toasty.info(this, "Silahkan pilih bukti pembayaran terlebih dulu", Toast.LENGTH_LONG).show();
        }else if(array_rek == null || array_rek.size() == 0) {
            focusView = rek;
            cancel = true;
            Toasty.info(this, "Maaf, daftar rekening saat ini sedang tidak tersedia.", Toast.LENGTH_LONG).show();
        }

        // Every branch that sets cancel also sets focusView, so it is non-null here.
        if(cancel){
            focusView.requestFocus();
        }else{
            GueUtils.showSimpleProgressDialog(this, "Silahkan tunggu", "Menyimpan konfirmasi pembayaran", false);
            saveNewBukti();
        }
    }

    /**
     * Starts the first of two requests: the picture data goes out as tipe 2, and only an ok reply
     * to it leads to doUpload. With a null path it opens the picture chooser instead by clicking
     * the button.
     */
    private void saveNewBukti(){
        try{
            if(path!=null){
                HashMap<String, String > post_data = new HashMap<String, String>();
                post_data.put("url", getString(R.string.upload_api) + "add_userimage.php");
                post_data.put("id_user", GueUtils.id_user(this));
                post_data.put("filename", path);
                // The tkn field is the value from chk() with the user id appended.
                post_data.put("tkn", chk()+GueUtils.id_user(this));

                GueUtils.showSimpleProgressDialog(this, "Silahkan tunggu", "Menyimpan bukti pembayaran...", false);
                new HttpRequesterNew(this, post_data, 2, this);
            }else {
                pilih_gambar.performClick();
            }

        }catch (Exception e){
            Toasty.error(this, e.getStackTrace().toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Second step of a confirmation, run from the tipe 2 reply: posts the form with request
     * simpan, passing the server path of the uploaded picture as url_path. Its reply comes back as
     * tipe 1 and reaches addData, where an ok reply without a data key opens KonfirmasiBerhasil.
     */
    private void doUpload(String nama, String _tanggal, String panjang_path){
        HashMap<String, String > post_data = new HashMap<String, String>();
        post_data.put("url", getString(R.string.endpoint)+"riwayat_transaksi/konfirmasi_pembayaran.php");
        post_data.put("nomor_pembayaran", nomor_pembayaran);
        post_data.put("nama_pengirim", nama);
        // cek_data refuses to continue with an empty array_rek, and the spinner's adapter was
        // built from this same list, so the selected position indexes an existing entry.
        post_data.put("bank_tujuan", array_rek.get(rek.getSelectedItemPosition()));
        post_data.put("url_path", panjang_path);
        post_data.put("tanggal", _tanggal);
        post_data.put("request", "simpan");

        GueUtils.showSimpleProgressDialog(this, "Silahkan tunggu", "Loading...", false);
        new HttpRequesterNew(this, post_data, 1, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or shot leaves path and the button label as they were.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Gallery pick: the image behind the content URI is decoded, saved through
        // GueUtils.saveImage with the argument 720, and its path stored.
        if (requestCode == GALLERY) {
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), contentURI);
                    path = GueUtils.saveImage(this, bitmap, 720);
                    // An empty path from saveImage counts as failure; on success the provider's
                    // DISPLAY_NAME, not the saved path, becomes the button label.
                    if (!path.equals("")) {
                        Cursor returnCursor = getContentResolver().query(contentURI, null, null, null, null);
                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        returnCursor.moveToFirst();

                        pilih_gambar.setText(returnCursor.getString(nameIndex));
                        returnCursor.close();
                        Toasty.success(this, "Gambar berhasil dipilih", Toast.LENGTH_SHORT).show();

                    } else {
                        Toasty.error(this, "Gambar gagal dipilih", Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    Toasty.error(this, "Gagal Memilih Gambar", Toast.LENGTH_SHORT).show();
                }
            }

        }else if (requestCode == CAMERA) {
            // Camera shot: the Bitmap in the data extra is saved the same way, and the button
            // shows the text after the last slash, e.g. a path ending in /image/abc.jpg shows
            // abc.jpg.
            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
            path = GueUtils.saveImage(this, thumbnail, 720);
            pilih_gambar.setText(path.substring(path.lastIndexOf("/")+1));
            Toasty.success(this, "Gambar berhasil dipilih", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Opens a date picker set to today; the chosen day is written into tanggal in yyyy-MM-dd form.
     */
    private void showDateDialog(){

        Calendar newCalendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based like Calendar.MONTH, so it goes into set unchanged;
                // month index 0 is printed as 01.
                newDate.set(year, monthOfYear, dayOfMonth);
                tanggal.setText(dateFormatter.format(newDate.getTime()));
            }

        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }
    
    @Override
    public void onTimeOut() {

    }

    /**
     * Tipe 2 is the picture upload reply, and tipe 1 is either the account list or the save reply.
     */
    @Override
    public void onTaskCompleted(String response, int tipe) {
        if(tipe ==2){
            try{
                if(path != null){
                    // Deletes each file in the cache image folder whose name contains jpg or png,
                    // then clears path; this runs whatever the reply says, and an error here is
                    // ignored so the status check below still runs.
                    File directory = new File(this.getCacheDir(), "image");
                    if(directory.exists() && directory.isDirectory()){
                        if(directory.listFiles().length > 0){
                            for(File file : directory.listFiles()){
                                if(file.getName().contains("jpg") || file.getName().contains("png")){
                                    file.delete();
                                }
                            }
                        }
                    }

                    path = null;
                }
            }catch (Exception e){

            }

            try{
                JSONObject data = new JSONObject(response);
                if(data.optString("status").equals("ok")){
                    // On ok the form is sent with the current field values and the path the server
                    // returned; any other status, or a reply that does not parse, stops the flow
                    // here without a message.
                    doUpload(nama_pengirim.getText().toString(), tanggal.getText().toString(), data.optString("path"));
                }
            }catch (Exception e){

            }
        }

        // The account-list request and the save request both use tipe 1, so addData works out
        // which reply it holds.
        if(tipe == 1)
            addData(response);
    }

    /**
     * Status ok with a data array is the account list; status ok without one means the save
     * succeeded. Statuses none and no_image, and any other status, each show an error toast and
     * close the screen. A reply that is not JSON is dropped silently.
     */
    private void addData(String response) {
        try{
            JSONObject data = new JSONObject(response);
            if (data.optString("status").equals("ok")) {
                if(data.has("data")){
                    //diupdate rekeningnya
                    JSONArray array = data.getJSONArray("data");
                    // A new list replaces any earlier one; entries without nama_bank are skipped,
                    // so three entries with one lacking the key give two spinner items.
                    array_rek = new ArrayList<>();

                    for(int a=0; a < array.length(); a++){
                        JSONObject rek_data = array.getJSONObject(a);
                        if(rek_data.has("nama_bank")){
                            array_rek.add(rek_data.optString("nama_bank"));
                        }
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_rek);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    rek.setAdapter(dataAdapter);
                }else{
                    // Passes the payment number on to the success screen; this screen is not
                    // finished here.
                    Intent intent = new Intent(this, KonfirmasiBerhasil.class);
                    intent.putExtra("nomor_pembayaran", nomor_pembayaran);
                    startActivity(intent);
                }
            } else if(data.optString("status").equals("none")){
                Toasty.error(this,"Saat ini tidak ada nomor rekening yang tersedia", Toast.LENGTH_LONG).show();
                finish();
            } else if(data.optString("status").equals("no_image")){
                Toasty.error(this,"Gambar gagal diupload, silahkan coba kembali", Toast.LENGTH_LONG).show();
                finish();
            }else {
                Toasty.error(this, "Terjadi kesalahan saat menyimpan data, silahkan coba kembali", Toast.LENGTH_LONG).show();
                finish();
            }
        }catch (JSONException e){

        }
    }

    /**
     * Supplies the prefix of the tkn field sent in saveNewBukti.
     */
    private String chk(){
        return "YOUR_UPLOAD_TOKEN";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button enabled in onCreate closes the screen.
        if(item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handles permission request code 1; when the permissions are granted, the picture chooser
        // is shown again.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                GueUtils.showPictureDialog(this);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Boolean tanpaRationale = false;
                    for (String perm : permissions) {
                        // tanpaRationale becomes true when the system would not show a rationale
                        // for any permission. The settings dialog is offered in that case.
                        if (!shouldShowRequestPermissionRationale(perm)) {
                            tanpaRationale = true;
                        }
                    }

                    // With no rationale to show, the dialog offers to open this app's system
                    // settings page or to try the chooser again; otherwise a warning toast is
                    // shown. Below Android M there is no rationale check, and only the toast
                    // appears.
                    if (tanpaRationale) {
                        new AlertDialog.Builder(this)
                                .setMessage("Aplikasi "+getString(R.string.app_name)+" memerlukan izin mengakses gambar untuk konfirmasi pembayaran.\n\nSilahkan klik tombol dibawah dan izinkan akses ke Camera dan Storage/Penyimpanan ")
                                .setNeutralButton("Periksa Pengaturan", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", KonfirmasiPembayaran.this.getPackageName(), null));
                                        KonfirmasiPembayaran.this.startActivity(intent);
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        GueUtils.showPictureDialog(KonfirmasiPembayaran.this);
                                    }
                                })
                                .show();
                    } else {
                        Toasty.warning(this, "Izin Aplikasi Diperlukan", Toast.LENGTH_LONG, true).show();
                    }
                } else {
                    Toasty.warning(this, "Izin Aplikasi Diperlukan", Toast.LENGTH_LONG, true).show();
                }
            }
        }
    }
}
