/*
 * Shows and edits the signed-in user's profile (name, phone, email, birth date, gender and photo)
 * and starts account deletion. Each server call goes through HttpRequesterNew with a numeric
 * ticket, and onTaskCompleted dispatches on it: 1 loads the profile, 2 saves the text fields, 3
 * uploads a new photo, and 4 and 5 are the two steps of deletion. A save first uploads any picked
 * photo and then sends the fields with the returned path, so tickets 3 and 2 run in that order.
 * The field path holds a picked image that is not yet uploaded, and it decides whether leaving the
 * screen first asks to save.
 */
package co.gartevel.AKUN;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.GetDomainName;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.R;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives every network result through onTaskCompleted; onTimeOut has an empty body, so a
 * timed-out request triggers nothing in this class.
 */
public class InformasiUser extends AppCompatActivity implements AsyncTaskCompleteListener {

    private EditText i_nama, i_telepon, i_email, i_tanggal_lahir;
    private Spinner jenis_kelamin;
    private ImageView i_foto_user;
    private ProgressBar progressBar2;
    private Button simpan_info, btn_hapus_user;
    /**
     * Preferences file "settings" holding the last known profile photo URL under key
     * uylfb67t8gvuig76b7; onCreate reads it and addData rewrites it.
     */
    private SharedPreferences foto_cache;

    /**
     * Request codes compared with requestCode in onActivityResult: 1 for a gallery pick, 2 for a
     * camera capture.
     */
    private final int GALLERY = 1, CAMERA = 2;
    /**
     * Path of the picked image as written by GueUtils.saveImage, not yet uploaded; null means
     * nothing is pending, which saveNewIcon, uploaded and the ticket 3 cleanup all rely on.
     */
    private String path = null;
    private Bitmap bitmap;
    /**
     * Set only when the user picks Simpan in the exit dialog; simpan_data then closes the screen
     * after a successful save.
     */
    private Boolean close = false;
    /**
     * True between a successful photo upload and the save reply, so simpan_data shows the restart
     * hint instead of the plain success toast, then resets it.
     */
    private boolean foto_baru = false;
    /**
     * Created in showDateDialog and read by its date listener, so it always exists by the time a
     * date is picked.
     */
    private SimpleDateFormat dateFormatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informasi_user);

        foto_cache = getSharedPreferences("settings", Context.MODE_PRIVATE);

        progressBar2 = findViewById(R.id.progressBar2);
        // Home-as-up is handled in onOptionsItemSelected, which routes it through cek_path like
        // the back button.
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        i_nama = findViewById(R.id.i_nama);
        i_telepon = findViewById(R.id.i_nomor_telepon);
        i_email = findViewById(R.id.i_email);
        i_tanggal_lahir = findViewById(R.id.i_tanggal_lahir);
        jenis_kelamin = findViewById(R.id.spinner_jenis_kelamin);
        i_foto_user = findViewById(R.id.i_foto_user);

        // cache foto profil user
        if (!foto_cache.getString("uylfb67t8gvuig76b7", "none").equals("none")) {
            if (!foto_cache.getString("uylfb67t8gvuig76b7", "none").equals("")) {
                Picasso.with(InformasiUser.this)
                        .load(foto_cache.getString("uylfb67t8gvuig76b7", "none"))
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .centerCrop()
                        .resize(512, 512)
                        .placeholder(R.drawable.user_default)
                        .into(i_foto_user);
            }
        }

        simpan_info = findViewById(R.id.simpan_info);
        // Order matters: addData selects index 0 for "Laki-laki" and index 1 for anything else,
        // and saveInfoUser sends the selected text unchanged.
        String[] jenis = {"Laki-laki", "Perempuan"};
        ArrayAdapter jk_adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, jenis);
        jk_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        jenis_kelamin.setAdapter(jk_adapter);

        // Tapping the field opens a picker instead of typing; the chosen date is written back as
        // yyyy-MM-dd.
        i_tanggal_lahir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });

        btn_hapus_user = findViewById(R.id.btn_hapus_user);

        // The save, photo and delete buttons get their click listeners only in addData, after an
        // "ok" profile reply.
        getData();
    }

    @Override
    public void onTimeOut() {

    }

    /**
     * Starts a save. With a pending image it uploads the file first as ticket 3, and the text
     * fields follow from onTaskCompleted once the upload succeeds. With no image, or if building
     * the request throws, it saves the fields directly with no photo path.
     */
    private void saveNewIcon() {
        try {
            if (path != null) {
                HashMap<String, String> kas = new HashMap<>();
                kas.put("url", getString(R.string.upload_api) + "add_fotoprofil.php");
                kas.put("id_user", GueUtils.id_user(this));
                kas.put("filename", path);
                // The token sent is tokenizer()'s text followed by the user id.
                kas.put("tkn", tokenizer() + GueUtils.id_user(this));
                new HttpRequesterNew(InformasiUser.this, kas, 3, this);
                GueUtils.showSimpleProgressDialog(InformasiUser.this, "Silahkan Tunggu",
                        "Mengupload foto profil", false);
            } else {
                saveInfoUser(null);
            }
        } catch (Exception e) {
            saveInfoUser(null);
        }
    }

    /**
     * Sends the form fields as ticket 2. url_path is added only when an uploaded photo path is
     * given, so a save without a new photo leaves that key out entirely. Email is never sent.
     */
    private void saveInfoUser(String url_path) {
        HashMap<String, String> kas = new HashMap<>();
        kas.put("url", getString(R.string.endpoint) + "akun/simpan_profil.php");
        kas.put("nama_user", i_nama.getText().toString());
        kas.put("tanggal_lahir", i_tanggal_lahir.getText().toString());
        // getSelectedItem returns the displayed text, for example "Perempuan" when index 1 is
        // selected.
        kas.put("jenis_kelamin", jenis_kelamin.getSelectedItem().toString());
        kas.put("nomor_telepon", i_telepon.getText().toString());
        try {
            if (url_path != null) {
                kas.put("url_path", url_path);
            }
        } catch (Exception e) {
        }
        new HttpRequesterNew(this, kas, 2, InformasiUser.this);
        GueUtils.showSimpleProgressDialog(InformasiUser.this, "", "Menyimpan Perubahan", false);
    }

    /**
     * Requests the current profile as ticket 1; addData fills the form from the reply.
     */
    private void getData() {
        HashMap<String, String> kas = new HashMap<>();
        kas.put("url", getString(R.string.endpoint) + "akun/info_akun.php");
        new HttpRequesterNew(this, kas, 1, this);
    }

    /**
     * Dispatches each reply by the ticket number given when its request was made.
     */
    @Override
    public void onTaskCompleted(String response, int ticket_id) {
        if (ticket_id == 1) {
            // The loading bar is hidden for any reply, even one that addData then ignores.
            progressBar2.setVisibility(View.GONE);
            addData(response);
        } else if (ticket_id == 2) {
            simpan_data(response);
        } else if (ticket_id == 3) {
            // Runs after every upload reply, success or not: it deletes files in cacheDir/image
            // whose names contain "jpg" or "png" and clears path. With path now null, a later back
            // press finishes without asking to save.
            try {
                if (path != null) {
                    File folder = new File(getCacheDir(), "image");
                    if (folder.exists() && folder.isDirectory()) {
                        if (folder.listFiles().length > 0) {
                            for (File child : folder.listFiles()) {
                                // Uses contains, not endsWith, so a name with those letters
                                // anywhere in it also matches.
                                if (child.getName().contains("jpg") || child.getName().contains("png")) {
                                    child.delete();
                                }
                            }
                        }
                    }
                    path = null;
                }
            } catch (Exception e) {

            }
            try {
                JSONObject json = new JSONObject(response);
                // The profile itself is saved only when the upload reports "ok", using the
                // server's "path" as url_path. Any other status or unparsable JSON ends the flow
                // here with an error toast, without saving the text fields.
                if (json.optString("status").equals("ok")) {
                    foto_baru = true;
                    saveInfoUser(json.optString("path"));
                    return;
                }
            } catch (Exception e) {

            }
            Toasty.error(InformasiUser.this, "Foto profil gagal diupload, perubahan belum disimpan", Toast.LENGTH_LONG, true).show();
        } else if (ticket_id == 4) {
            try {
                JSONObject json = new JSONObject(response);
                // Only a "saldo" status shows the balance warning; any other status, or unparsable
                // JSON, does nothing here.
                if (json.optString("status").equals("saldo")) {
                    new AlertDialog.Builder(InformasiUser.this)
                            .setMessage("Anda masih memiliki saldo tersisa sebesar " +
                                    GueUtils.getAngkaHarga(json.optString("jumlah_saldo")) +
                                    ", menghapus akun ini akan menghanguskan saldo yang anda miliki.\n\nApakah anda ingin melanjutkan penghapusan?")
                            .setPositiveButton("Hapus Akun", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The confirm step repeats the delete request with tipe
                                    // "confirm", and its reply returns as ticket 5.
                                    GueUtils.showSimpleProgressDialog(InformasiUser.this,
                                            "Silahkan tunggu", "Mengecek data akun anda...", false);
                                    HashMap<String, String> kas = new HashMap<>();
                                    kas.put("url", getString(R.string.endpoint) + "akun/delete_user.php");
                                    kas.put("tipe", "confirm");
                                    new HttpRequesterNew(InformasiUser.this, kas, 5, InformasiUser.this);
                                }
                            })
                            .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
            } catch (Exception e) {
            }
        } else if (ticket_id == 5) {
            try {
                GetDomainName webs = new GetDomainName(InformasiUser.this);
                JSONObject json = new JSONObject(response);
                // All three checks must pass: status "ok", a token_base key, and a website URL
                // other than "none". For a site URL W the browser opens W +
                // "akun/confirm-deletion?token=" + the token.
                if (json.optString("status").equals("ok") && json.has("token_base")
                        && !webs.getUrlWebsite().equals("none")) {
                    Uri uri = Uri.parse(webs.getUrlWebsite() + "akun/confirm-deletion?token=" + json.optString("token_base"));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    // Shown when any of the three checks fails, including a non-ok status.
                    Toasty.warning(InformasiUser.this, "Link website belum tersedia", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled; other codes reach only the super call.
        switch (requestCode) {
            case 1:
                boolean semua_disetujui = true;
                // An empty grantResults array leaves semua_disetujui true, so the chooser still
                // opens.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        semua_disetujui = false;
                    }
                }
                if (semua_disetujui) {
                    AlertDialog.Builder pictureDialog = new AlertDialog.Builder(InformasiUser.this);
                    pictureDialog.setTitle("Pilih gambar");
                    pictureDialog.setIcon(R.drawable.ic_camera_alt);
                    String[] pictureDialogItems = {"Camera", "Gallery"};
                    pictureDialog.setItems(pictureDialogItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 is Camera and item 1 is Gallery, matching pictureDialogItems.
                            switch (which) {
                                case 0:
                                    GueUtils.takePhotoFromCamera(InformasiUser.this);
                                    break;
                                case 1:
                                    GueUtils.choosePhotoFromGallary(InformasiUser.this);
                                    break;
                            }
                        }
                    });
                    pictureDialog.show();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // mengecek apakah harus memunculkan penjelasan mengenai izin aplikasi
                    Boolean tandaiTambahan = false;
                    // tandaiTambahan turns true when any permission no longer warrants a
                    // rationale, as after a "don't ask again" denial. The dialog then offers the
                    // app settings screen, because asking again would not show a prompt.
                    for (String permission : permissions) {
                        if (!shouldShowRequestPermissionRationale(permission)) {
                            tandaiTambahan = true;
                        }
                    }
                    if (tandaiTambahan) {
                        new AlertDialog.Builder(InformasiUser.this)
                                .setMessage("Aplikasi " + getString(R.string.app_name) + " memerlukan izin mengakses gambar untuk foto profil.\n\nSilahkan klik tombol dibawah dan izinkan akses ke Camera dan Storage/Penyimpanan ")
                                .setNeutralButton("Periksa Pengaturan", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retrying reopens the picture chooser through GueUtils.
                                        GueUtils.showPictureDialog(InformasiUser.this);
                                    }
                                })
                                .show();
                    } else {
                        Toasty.warning(InformasiUser.this, "Izin Aplikasi Diperlukan", Toast.LENGTH_LONG, true).show();
                    }
                } else {
                    Toasty.warning(InformasiUser.this, "Izin Aplikasi Diperlukan", Toast.LENGTH_LONG, true).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture returns before any request code is checked, so an earlier
        // pending path stays in place.
        if (resultCode == RESULT_CANCELED) {
            return;
        } else if (requestCode == GALLERY) {
            if (data != null) {
                Uri contentURI = data.getData();
                // This RESULT_OK check runs only once data is known to be non-null; a result with
                // null data ends without any message.
                if (resultCode != RESULT_OK) {
                    return;
                }
                try {
                    // Decodes the chosen image, then GueUtils.saveImage writes a copy, given 512
                    // as its size argument, and returns its path; null or empty means the save
                    // failed.
                    bitmap = MediaStore.Images.Media.getBitmap(InformasiUser.this.getContentResolver(), contentURI);
                    path = GueUtils.saveImage(InformasiUser.this, bitmap, 512);
                    if (path != null && !path.isEmpty()) {
                        File imgFile = new File(path);
                        if (imgFile.exists()) {
                            // The preview uses centerInside so the whole picked image is visible,
                            // while the server photo is shown with centerCrop.
                            Picasso.with(InformasiUser.this)
                                    .load(imgFile)
                                    .centerInside()
                                    .resize(512, 512)
                                    .placeholder(R.drawable.user_default)
                                    .into(i_foto_user);
                        }
                        Toasty.success(InformasiUser.this, "Gambar berhasil dipilih", Toast.LENGTH_SHORT).show();
                    } else {
                        Toasty.warning(InformasiUser.this, "Gambar gagal dipilih", Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    Toasty.error(InformasiUser.this, "Gagal Memilih Gambar :(", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == CAMERA) {
            if (resultCode == RESULT_OK) {
                // A camera result carries only the small bitmap in the "data" extra, not a
                // full-size file.
                Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                path = GueUtils.saveImage(InformasiUser.this, thumbnail, 512);
                if (path == null || path.isEmpty()) {
                    Toasty.warning(InformasiUser.this, "Gambar gagal dipilih", Toast.LENGTH_SHORT).show();
                    return;
                }
                File imgFile = new File(path);
                if (imgFile.exists()) {
                    Picasso.with(InformasiUser.this)
                            .load(imgFile)
                            .centerInside()
                            .resize(512, 512)
                            .placeholder(R.drawable.user_default)
                            .into(i_foto_user);
                }
                Toasty.success(InformasiUser.this, "Gambar berhasil dipilih", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles the ticket 2 reply. "ok" shows success, or the restart hint after a new photo, and
     * closes the screen if close is set. "gagal" and any other status show different error toasts.
     * Unparsable JSON shows nothing.
     */
    private void simpan_data(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.optString("status").equals("ok")) {
                // foto_baru means a new photo was uploaded for this save (path is already cleared
                // by then). The user is told to restart to see it.
                if (foto_baru) {
                    Toasty.info(InformasiUser.this, "Buka ulang aplikasi untuk melihat perubahan",
                            Toast.LENGTH_LONG, true).show();
                    foto_baru = false;
                } else {
                    Toasty.success(InformasiUser.this, "Perubahan berhasil disimpan",
                            Toast.LENGTH_LONG, true).show();
                }
                if (close) {
                    finishkan();
                }
            } else if (json.optString("status").equals("gagal")) {
                Toasty.error(InformasiUser.this, "Perubahan gagal disimpan", Toast.LENGTH_LONG, true).show();
            } else {
                Toasty.error(InformasiUser.this, "Terjadi kesalahan saat menyimpan data, coba lagi nanti",
                        Toast.LENGTH_LONG, true).show();
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Fills the form from the ticket 1 reply, and only on status "ok" attaches the save, photo and
     * delete listeners.
     */
    private void addData(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.optString("status").equals("ok")) {
                //mengisi bagian data diri
                JSONObject data = json.optJSONObject("data");
                i_nama.setText(data.optString("nama_user"));
                i_telepon.setText(data.optString("nomor_telepon"));
                // The phone field is locked only when a number already exists and
                // GueUtils.getVerifHp reports true.
                if (!data.optString("nomor_telepon").equals("")) {
                    if (GueUtils.getVerifHp(InformasiUser.this)) {
                        i_telepon.setEnabled(false);
                    }
                }
                i_email.setText(data.optString("email_user"));
                // optString returns the text "null" for a JSON null birth date; that case is
                // skipped so the field stays empty for the picker.
                if (!data.optString("tanggal_lahir").equals("null")) {
                    i_tanggal_lahir.setText(data.optString("tanggal_lahir"));
                }
                jenis_kelamin.setSelected(true);
                // Any value other than "Laki-laki", including an empty one, selects "Perempuan".
                if (data.optString("jenis_kelamin").equals("Laki-laki")) {
                    jenis_kelamin.setSelection(0, true);
                } else {
                    jenis_kelamin.setSelection(1, true);
                }
                // When this cache test passes and the server sends a non-empty URL, that URL
                // replaces the cached one and is loaded with network access allowed, refreshing
                // the offline image set in onCreate.
                if (!foto_cache.getString("uylfb67t8gvuig76b7", "none").equals("none") ||
                        !foto_cache.getString("uylfb67t8gvuig76b7", "none").equals(data.optString("foto_profil"))
                ) {
                    if (!data.optString("foto_profil").equals("")) {
                        SharedPreferences.Editor editor = foto_cache.edit();
                        editor.putString("uylfb67t8gvuig76b7", data.optString("foto_profil"));
                        editor.apply();
                        Picasso.with(InformasiUser.this)
                                .load(data.optString("foto_profil"))
                                .centerCrop()
                                .resize(512, 512)
                                .placeholder(R.drawable.user_default)
                                .into(i_foto_user);
                    }
                }
                simpan_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Email is not required because saveInfoUser does not send it.
                        if (!TextUtils.isEmpty(i_nama.getText().toString()) &&
                                !TextUtils.isEmpty(i_tanggal_lahir.getText().toString()) &&
                                !TextUtils.isEmpty(i_telepon.getText().toString())) {
                            saveNewIcon();
                        } else {
                            Toasty.warning(InformasiUser.this, "Semua data harus diisi",
                                    Toast.LENGTH_LONG, true).show();
                        }
                    }
                });
                i_foto_user.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GueUtils.showPictureDialog(InformasiUser.this);
                    }
                });
                // menghapus akun, jika memiliki saldo harus menghanguskan saldo dahulu
                btn_hapus_user.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GueUtils.showSimpleProgressDialog(InformasiUser.this,
                                "Silahkan tunggu", "Mengecek data akun anda...",
                                false);
                        // First deletion step, with tipe "initialize"; its reply arrives as ticket
                        // 4.
                        HashMap<String, String> kas = new HashMap<>();
                        kas.put("url", getString(R.string.endpoint) + "akun/delete_user.php");
                        kas.put("tipe", "initialize");
                        new HttpRequesterNew(InformasiUser.this, kas, 4, InformasiUser.this);
                    }
                });
                // mengecek apakah pada server ini memiliki fitur costum domain/ website
                GetDomainName webs = new GetDomainName(InformasiUser.this);
                // Runs after each successful profile load; the ticket 5 handler later reads
                // getUrlWebsite from a new GetDomainName.
                webs.initializeIfCostum();
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Opens a picker starting at 1 January 2000 (Calendar months start at 0). For example, picking
     * 15 March 1999 arrives as monthOfYear 2 and is shown as "1999-03-15". Locale.US keeps the
     * digits ASCII whatever the device language.
     */
    private void showDateDialog() {

        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        Calendar newCalendar = Calendar.getInstance();
        newCalendar.set(2000, 0, 1);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        i_tanggal_lahir.setText(dateFormatter.format(newDate.getTime()));
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar
                .get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * After cek_path the call still falls through to super, even if cek_path has already finished
     * the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                cek_path();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super is not called, so back never closes the screen by itself; cek_path decides.
     */
    @Override
    public void onBackPressed() {
        cek_path();
    }

    /**
     * With no pending image the screen closes at once. Otherwise the dialog offers Simpan (sets
     * close and runs the normal save, which closes on success), Abaikan (closes without uploading
     * the image) or Kembali (stays). It cannot be dismissed by tapping outside.
     */
    private void cek_path() {
        if (uploaded()) {
            finishkan();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("Simpan gambar yang dipilih?")
                    .setPositiveButton("Simpan", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            close = true;
                            // performClick runs the same empty-field check. If it fails, no save
                            // starts and close stays true, so a later successful save still closes
                            // the screen.
                            simpan_info.performClick();
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .setNegativeButton("Abaikan", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finishkan();
                        }
                    })
                    .setNeutralButton("Kembali", null)
                    .show();
        }
    }

    /**
     * Reports RESULT_OK with an empty Intent to the starting activity, then finishes.
     */
    private void finishkan() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * True when no picked image is waiting for upload.
     */
    private boolean uploaded() {
        boolean harus_close = false;
        if (path == null) {
            harus_close = true;
        }
        return harus_close;
    }

    /**
     * saveNewIcon puts the returned text before the user id in the "tkn" field.
     */
    private String tokenizer() {
        return "YOUR_UPLOAD_TOKEN";
    }

}
