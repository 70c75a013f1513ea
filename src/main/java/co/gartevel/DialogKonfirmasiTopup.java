/*
 * Shows a full-screen dialog that fetches the pending top-up details from the server, shows the
 * amount to transfer and the destination accounts, and lets the user send a confirmation with a
 * transfer-proof image, which may be optional or required. Every server call goes through
 * HttpRequesterNew with a numeric task id. Every reply comes back to onTaskCompleted, which
 * branches on that id: 1 loads the details, 3 uploads the image, 2 saves the confirmation and 4
 * resets the chosen amount. The picked image's file path is kept in the path field from
 * onActivityResult until the upload reply. The proof-dialog views are fields that exist only once
 * the confirm button has been pressed.
 */
package co.gartevel;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.gartevel.DATA_OBJEK.list_rek;

import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogKonfirmasiTopup extends DialogFragment implements AsyncTaskCompleteListener {
    private static final String TAG = "konfirmasi_topup";
    LinearLayout linier_kodeunik_topup;
    private TextView konfirmasi_jumlah_bayar;
    private RecyclerView rv_list_rek;
    private Recycler_Rek adapter;
    private ArrayList<list_rek> list_rekening;
    private Button jumlah_lain, btn_konfirmasi_topup;
    private String title;
   private TextView unik, txt_topupunik,
           txt_totaltopup_unik;
    /**
     * Absolute path of the proof image written to the cache "image" folder. Null means no image is
     * selected, and it is reset to null as soon as the upload reply (task 3) arrives.
     */
    private String path = null;
    /**
     * Request codes compared with requestCode in onActivityResult: 1 selects the gallery branch
     * and 2 the camera branch.
     */
    private final int GALLERY = 1, CAMERA = 2;
    /**
     * Second dialog holding the proof image, the sender name and the optional bank field. It is
     * built anew on each press of the confirm button and dismissed after a successful save (task
     * 2).
     */
    private Dialog buktiDialog;
    private Bitmap bitmap;
    private ImageButton btn_copytotaltopup;
    ProgressBar progressBar_topup;

    public DialogKonfirmasiTopup() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only views are bound here. The click listeners for jumlah_lain, the copy button and the
        // confirm button are attached in onTaskCompleted once data has arrived, so those buttons
        // do nothing before the first reply.
        View view = inflater.inflate(R.layout.dialog_konfirmasi_topup, container, false);
        ImageButton btn_close = view.findViewById(R.id.button_close);
        TextView title_toolbar = view.findViewById(R.id.saldo_title);
        rv_list_rek = view.findViewById(R.id.rv_list_rek);
        konfirmasi_jumlah_bayar = view.findViewById(R.id.konfirmasi_jumlah_bayar);
        txt_totaltopup_unik = view.findViewById(R.id.txt_totaltopup_unik);
        txt_topupunik = view.findViewById(R.id.txt_topupunik);
        linier_kodeunik_topup = view.findViewById(R.id.linier_kodeunik_topup);
        progressBar_topup = view.findViewById(R.id.progressBar_topup);
        btn_copytotaltopup = view.findViewById(R.id.btn_copytotaltopup);


        // title is set through setTitle before show, or restored in onCreate after recreation, so
        // it is in place by the time the view is created.
        title_toolbar.setText(title);
        unik = view.findViewById(R.id.unik);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        jumlah_lain = view.findViewById(R.id.jumlah_lain);
        btn_konfirmasi_topup = view.findViewById(R.id.btn_konfirmasi_topup);



        return view;
    }

    /**
     * Starts the confirm flow after the field checks in the proof dialog pass. With an image, it
     * uploads it (task 3), and the save happens only after the upload reply. Without an image, it
     * reopens the picker when the "wajib_topup_pic" setting is on, or saves straight away.
     */
    private void kirimKonfirmasi() {
        try {
            if (path != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("url", getString(R.string.upload_api) + "add_userimage.php");
                params.put("id_user", GueUtils.id_user(getActivity()));
                params.put("filename", path);
                // The tkn value is the tokenizer() string with the user id appended.
                params.put("tkn", tokenizer() + GueUtils.id_user(getActivity()));
                new HttpRequesterNew(getActivity(), params, 3, this);
                GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan Tunggu", "Mengupload bukti topup", false);
            } else {
                if (GueUtils.getPengaturanLanjutanBool(getActivity(), "wajib_topup_pic")) {
                    Toasty.info(getActivity(), "Silahkan upload bukti pembayaran topup", Toast.LENGTH_LONG).show();
                    foto_topup.performClick();
                } else {
                    saveTopup(null);
                }
            }
        } catch (Exception e) {
            // Any exception while preparing the upload falls back to saving without an image.
            saveTopup(null);
        }
    }

    /**
     * Builds and shows a fresh instance rather than this one, so the returned object is the dialog
     * that is actually on screen and the one callers should keep.
     */
    public DialogKonfirmasiTopup display(FragmentManager fragmentManager, String title) {
        DialogKonfirmasiTopup dialogFragment = new DialogKonfirmasiTopup();
        dialogFragment.setTitle(title);
        dialogFragment.show(fragmentManager, TAG);

        return dialogFragment;
    }

    /**
     * Assigned only when the proof dialog is built. nama_bank_tujuan stays null unless more than
     * one account was listed, and that null is what makes the bank name optional in validation and
     * in saveTopup.
     */
    EditText nama_pengirim_topup, nama_bank_tujuan;
    private ImageView foto_topup;
    /**
     * Guards onStart so the confirmation data is requested only once, even though onStart runs
     * again each time the dialog returns to the foreground.
     */
    boolean isloaded = false;

    private void saveTopup(String url) {
        // Re-checks the proof requirement because this can be reached without an upload, from the
        // fallback in kirimKonfirmasi.
        if (GueUtils.getPengaturanLanjutanBool(getActivity(), "wajib_topup_pic") && url == null) {
            Toasty.info(getActivity(), "Silahkan upload bukti pembayaran topup", Toast.LENGTH_LONG).show();
            foto_topup.performClick();
        }   else{
            HashMap<String, String> params = new HashMap<>();
            params.put("url", getString(R.string.endpoint) + "akun/saldo/save_topup.php");
            // Only an https URL from the upload reply is forwarded. A non-https path still passes
            // the required-proof check, because url is non-null, but it is not sent.
            if (url != null && !TextUtils.isEmpty(url) && url.startsWith("https://")) {
                params.put("url_topup", url);
            }
            // saveTopup is reached only from kirimKonfirmasi or the task 3 reply, and both follow
            // the proof dialog, so nama_pengirim_topup has been bound by then.
            params.put("pengirim", nama_pengirim_topup.getText().toString());
            if (nama_bank_tujuan != null) {
                params.put("nama_bank_tujuan", nama_bank_tujuan.getText().toString());
            }
            new HttpRequesterNew(getActivity(), params, 2, this);
            GueUtils.showSimpleProgressDialog(getActivity(), "", "Menyimpan Konfirmasi " + title, false);
        }
    }

    @Override
    public void onTaskCompleted(String response, int task) {

        // Task 1 is the reply to get_konfirmasi_topup.php, which onStart requests.
        if (task == 1) {
            progressBar_topup.setVisibility(View.GONE);
            try {
                // The "other amount" action is registered only now, so it becomes active once the
                // server has answered. It clears the local topup_hold flag and asks set_topup.php
                // to reset the amount (task 4).
                jumlah_lain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences setting = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = setting.edit();
                        editor.putBoolean("topup_hold", false);
                        editor.apply();

                        HashMap<String, String> params = new HashMap<>();
                        params.put("url", getString(R.string.endpoint) + "akun/saldo/set_topup.php");
                        new HttpRequesterNew(getActivity(), params, 4, DialogKonfirmasiTopup.this);
                        GueUtils.showSimpleProgressDialog(getActivity(), "Tunggu sebentar...", "Membatalkan jumlah topup", false);
                    }
                });
                JSONObject obj = new JSONObject(response);
                // "blocked" means a previous request is still being processed, so the alert is
                // shown on the activity and this dialog closes at once.
                if (obj.optString("status").equals("blocked")) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Anda dapat melakukan permintaan topup kembali setelah kami memproses permintaan anda sebelumnya. Terimakasih.")
                            .setPositiveButton("Tutup", null)
                            .setCancelable(false)
                            .show();
                    dismiss();
                } else if (obj.optString("status").equals("ok")) {
                    int total = obj.optInt("jumlah_topup");
                    // The unique code is added only when it is present and non-zero. For example,
                    // jumlah_topup 50000 with kode_unik 123 gives total 50123 and makes the
                    // breakdown rows visible. A code of "null" or "0" leaves total at jumlah_topup
                    // and keeps the breakdown hidden.
                    if (obj.optString("kode_unik").equals("null") || obj.optString("kode_unik").equals("0")) {

                    } else {
                        unik.setVisibility(View.VISIBLE);
                        linier_kodeunik_topup.setVisibility(View.VISIBLE);

                        txt_totaltopup_unik.setText("Jumlah topup : " + GueUtils.getAngkaHarga(obj.optString("jumlah_topup")));
                        txt_topupunik.setText("Kode unik : " + obj.optString("kode_unik"));
                        total += obj.optInt("kode_unik");
                    }
                    konfirmasi_jumlah_bayar.setText(GueUtils.getAngkaHarga(String.valueOf(total)));

                    // The copy button puts the raw digits, e.g. "50123", on the clipboard rather
                    // than the formatted text shown on screen.
                    String total_fix = String.valueOf(total);
                    btn_copytotaltopup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("total transfer", total_fix);
                            clipboard.setPrimaryClip(clip);

                            Toasty.success(getActivity(), "Total transfer telah disalin", Toast.LENGTH_SHORT).show();
                        }
                    });
                    list_rekening = new ArrayList<>();

                    // getJSONArray throws when "rekening" is missing, which lands in the
                    // JSONException handler and shows the error toast.
                    JSONArray jsonArray = obj.getJSONArray("rekening");
                    if (jsonArray.length() > 0) {
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject obj_data = jsonArray.getJSONObject(j);
                            list_rekening.add(new list_rek(
                                    obj_data.optString("id_rekening"),
                                    obj_data.optString("nama_bank"),
                                    obj_data.optString("atas_nama"),
                                    obj_data.optString("nomor_rekening"),
                                    obj_data.optString("logo"),
                                    obj_data.optString("gambar_qris")
                            ));
                        }
                        // Sorted by list_rek's natural ordering before display.
                        Collections.sort(list_rekening);

                        // The confirm button gets a listener only when at least one account
                        // exists, so with an empty list it does nothing.
                        if (list_rekening.size() > 0) {
                            adapter = new Recycler_Rek(getActivity(), list_rekening);
                            rv_list_rek.setLayoutManager(new LinearLayoutManager(getActivity()));
                            rv_list_rek.setHasFixedSize(true);
                            rv_list_rek.setAdapter(adapter);

                            btn_konfirmasi_topup.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A new proof dialog is built on every press, so the image
                                    // view and text fields are rebound each time. A previously
                                    // picked path is kept, because path is not cleared here.
                                    buktiDialog = new Dialog(getActivity());
                                    buktiDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                                    View dialogView = getLayoutInflater().inflate(R.layout.dialog_konfirmasi_gambar_topup, null);
                                    buktiDialog.setContentView(dialogView);
                                    buktiDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                    foto_topup = dialogView.findViewById(R.id.foto_topup);
                                    nama_pengirim_topup = dialogView.findViewById(R.id.nama_pengirim_topup);
                                    LinearLayout linier_nama_pengirim = dialogView.findViewById(R.id.linier_nama_pengirim);
                                    // With several accounts, the extra block is shown and
                                    // nama_bank_tujuan is bound, which makes the bank-name field
                                    // required in the check below.
                                    if (list_rekening.size() > 1) {
                                        linier_nama_pengirim.setVisibility(View.VISIBLE);
                                        nama_bank_tujuan = dialogView.findViewById(R.id.nama_bank_tujuan);
                                    }

                                    foto_topup.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The picker UI lives in GueUtils. This fragment's
                                            // onActivityResult is where a picked image sets path
                                            // and the foto_topup preview.
                                            GueUtils.showPictureDialog(getActivity());
                                        }
                                    });

                                    Button konfirmasi_tbtn = dialogView.findViewById(R.id.konfirmasi_tbtn);
                                    konfirmasi_tbtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The sender name is always required. The bank name is
                                            // required only when that field was bound.
                                            if (TextUtils.isEmpty(nama_pengirim_topup.getText().toString())) {
                                                nama_pengirim_topup.setError("Silahkan isi nama pengirim");
                                                nama_pengirim_topup.requestFocus();
                                            } else if (nama_bank_tujuan != null && TextUtils.isEmpty(nama_bank_tujuan.getText().toString())) {
                                                nama_bank_tujuan.setError("Silahkan isi nama bank/ewallet tujuan anda mengirim dana");
                                                nama_bank_tujuan.requestFocus();
                                            } else {
                                                kirimKonfirmasi();
                                            }
                                        }
                                    });

                                    buktiDialog.show();
                                }
                            });
                        }
                    }
                } else {
                    // Any status other than "ok" or "blocked" resets the amount through the
                    // jumlah_lain handler registered above, which reopens the top-up dialog when
                    // the reset succeeds.
                    jumlah_lain.performClick();
                }
            } catch (JSONException e) {
                Toasty.error(getActivity(), "Gagal mendapatkan data konfirmasi " + title, Toast.LENGTH_LONG).show();
            }
        } else if (task == 3) {
            try {
                // Before the upload reply is read, every cached file in the "image" folder whose
                // name contains "jpg" or "png" is deleted and path is cleared, whether or not the
                // upload succeeded. A retry therefore needs a newly picked image. Exceptions in
                // this cleanup are swallowed.
                if (path != null) {
                    File folder = new File(getActivity().getCacheDir(), "image");
                    if (folder.exists() && folder.isDirectory() && folder.listFiles().length > 0) {
                        for (File f : folder.listFiles()) {
                            if (f.getName().contains("jpg") || f.getName().contains("png")) {
                                f.delete();
                            }
                        }
                    }
                    path = null;
                }
            } catch (Exception e) {

            }
            try {
                JSONObject obj = new JSONObject(response);
                // Only an "ok" reply continues to saveTopup with the server's returned path. Any
                // other reply, or unparsable JSON, ends here without a message.
                if (obj.optString("status").equals("ok")) {
                        saveTopup(obj.optString("path"));
                }
            } catch (Exception e) {
            }
        } else if (task == 2) {
            // Task 2: on a successful save, the local topup_hold flag is cleared and both the
            // proof dialog and this dialog close.
            if (GueUtils.cekStatusRespon(response)) {
                SharedPreferences setting = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = setting.edit();
                editor.putBoolean("topup_hold", false);
                editor.apply();
                Toasty.success(getActivity(), "Konfirmasi " + title + " Berhasil Disimpan. Kami akan memproses saldo anda.").show();
                buktiDialog.dismiss();
                this.dismiss();
            }
        } else if (task == 4) {
            // Task 4: after the amount is reset, a new DialogTopup is opened with the current
            // balance and this dialog closes.
            if (GueUtils.cekStatusRespon(response)) {
                new DialogTopup().display(getActivity().getSupportFragmentManager(), GueUtils.getJumlah(GueUtils.getTotalSaldo(getActivity())), "Topup " + GueUtils.getNamaSaldo(getActivity()));
                dismiss();
            }

        }
    }

    @Override
    public void onTimeOut() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog recreated by the system (e.g. after rotation) gets its title back here.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
        }

        // Make it full screen
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with onCreate so the title survives recreation of the dialog.
        outState.putString("title", title);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            // Stretches the dialog window to full screen. This runs after super.onStart, once
            // getDialog has returned a non-null dialog.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

            if (!isloaded) {
                HashMap<String, String> params = new HashMap<>();
                params.put("url", getString(R.string.endpoint) + "akun/saldo/get_konfirmasi_topup.php");
                new HttpRequesterNew(getActivity(), params, 1, DialogKonfirmasiTopup.this);
                isloaded = true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the picker permission request. Every result must be granted before the
        // camera/gallery choice is shown, and an empty result array leaves granted true.
        if (requestCode == 1) {
            boolean granted = true;
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                AlertDialog.Builder pictureDialog = new AlertDialog.Builder(getActivity());
                pictureDialog.setTitle("Pilih gambar");
                pictureDialog.setIcon(R.drawable.ic_camera_alt);
                String[] pictureDialogItems = {
                        "Camera",
                        "Gallery"};
                pictureDialog.setItems(pictureDialogItems,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        GueUtils.takePhotoFromCamera(getActivity());
                                        break;
                                    case 1:
                                        GueUtils.choosePhotoFromGallary(getActivity());
                                        break;
                                }
                            }
                        });
                pictureDialog.show();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Boolean perm_denied = false;
                for (String s : permissions) {
                    if (!shouldShowRequestPermissionRationale(s)) {
                        perm_denied = true;
                    }
                }
                if (perm_denied) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Aplikasi " + getString(R.string.app_name) + " memerlukan izin mengakses gambar untuk konfirmasi topup saldo.\n\nSilahkan klik tombol dibawah dan izinkan akses ke Camera dan Storage/Penyimpanan ")
                            .setNeutralButton("Periksa Pengaturan", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    GueUtils.showPictureDialog(getActivity());
                                }
                            })
                            .show();
                } else {
                    Toasty.warning(getActivity(), "Izin Aplikasi Diperlukan", Toast.LENGTH_LONG, true).show();
                }
            } else {
                Toasty.warning(getActivity(), "Izin Aplikasi Diperlukan", Toast.LENGTH_LONG, true).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves path and the preview unchanged.
        if (resultCode == Activity.RESULT_CANCELED) {

            return;
        }
        if (requestCode == GALLERY) {

            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    // The gallery image is decoded and rewritten through GueUtils.saveImage with
                    // 720, and an empty returned path counts as failure. The preview is scaled
                    // into 512x512 by Picasso, while path keeps the saved file for the upload.
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                    path = GueUtils.saveImage(getActivity(), bitmap, 720);
                    if (!path.isEmpty()) {
                        File file_pic = new File(path);
                        if (file_pic.exists()) {
                            Picasso.with(getActivity())
                                    .load(file_pic)
                                    .centerInside()
                                    .resize(512, 512)
                                    .placeholder(R.drawable.user_default)
                                    .into(foto_topup);
                        }

                        Toasty.success(getActivity(), "Gambar berhasil dipilih", Toast.LENGTH_SHORT).show();
                    } else {
                        Toasty.error(getActivity(), "Gambar gagal dipilih", Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
                    Toasty.error(getActivity(), "Gagal Memilih Gambar :(", Toast.LENGTH_SHORT).show();
                }
            }

        } else if (requestCode == CAMERA) {
            // The bitmap from the "data" extra is scaled and written to the cache by
            // getResizedBitmap, which returns "" on a write error.
            path = getResizedBitmap((Bitmap) data.getExtras().get("data"));
            if (!TextUtils.isEmpty(path)) {
                File file_pic = new File(path);
                if (file_pic.exists()) {
                    Picasso.with(getActivity())
                            .load(file_pic)
                            .centerInside()
                            .resize(512, 512)
                            .placeholder(R.drawable.user_default)
                            .into(foto_topup);
                }
                Toasty.success(getActivity(), "Gambar berhasil dipilih", Toast.LENGTH_SHORT).show();
            } else {
                Toasty.error(
                        getActivity(),
                        "Gambar gagal dipilih",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adapter for destination accounts. Each row shows either the account number or, when the item
     * has an https QRIS image URL, a button that toggles the QRIS image.
     */
    public class Recycler_Rek extends RecyclerView.Adapter<Recycler_Rek.ViewHolder> {
        private final Activity activity;
        private final ArrayList<list_rek> rvData;

        Recycler_Rek(Activity activity, ArrayList<list_rek> rvData) {
            this.rvData = rvData;
            this.activity = activity;
        }


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_rek, parent, false);
            return new ViewHolder(v);
        }


        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.nama_bank.setText(rvData.get(position).getNama_bank());
            holder.atas_nama.setText(rvData.get(position).getAtas_nama());

            // A missing logo, given as "" or the literal text "null", falls back to a bundled
            // drawable.
            if (rvData.get(position).getLogo().equals("") || rvData.get(position).getLogo().equals("null")) {
                Picasso.with(activity)
                        .load(R.drawable.rek)
                        .placeholder(R.drawable.progress_image)
                        .into(holder.logo_bank);
            } else {

                Picasso.with(activity)
                        .load(rvData.get(position).getLogo())
                        .placeholder(R.drawable.progress_image)
                        .into(holder.logo_bank);
            }

            // A QRIS image counts as present only when it is not "", not "null" and an https URL.
            // The same test, negated, decides the card click below.
            if (!rvData.get(position).getGambar_qris().equals("null") && !rvData.get(position).getGambar_qris().equals("") && URLUtil.isHttpsUrl(rvData.get(position).getGambar_qris())) {
                holder.linier_nomor_rekening.setVisibility(View.GONE);
                holder.linier_gambar_qris.setVisibility(View.VISIBLE);

                holder.btn_show_gambar_qris.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The image view's visibility is the toggle state, and hiding the image
                        // also clears its drawable.
                        if (holder.gambar_qris.getVisibility() == View.GONE) {
                            holder.gambar_qris.setVisibility(View.VISIBLE);
                            Picasso.with(activity)
                                    .load(rvData.get(holder.getAdapterPosition()).getGambar_qris())
                                    .placeholder(R.drawable.progress_image)
                                    .into(holder.gambar_qris);
                        } else {
                            holder.gambar_qris.setImageDrawable(null);
                            holder.gambar_qris.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                holder.no_rek.setText(rvData.get(position).getNomor_rekeing());
                holder.linier_nomor_rekening.setVisibility(View.VISIBLE);
                holder.linier_gambar_qris.setVisibility(View.GONE);
            }

            holder.card_rek_topup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at click time, so the item matches the row even
                    // after rebinding or recycling.
                    if (rvData.get(holder.getAdapterPosition()).getGambar_qris().equals("null") || rvData.get(holder.getAdapterPosition()).getGambar_qris().equals("") || !URLUtil.isHttpsUrl(rvData.get(holder.getAdapterPosition()).getGambar_qris())) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Nomor Rekening", rvData.get(holder.getAdapterPosition()).getNomor_rekeing());
                        clipboard.setPrimaryClip(clip);

                        Toasty.success(getActivity(), "Nomor rekening telah di copy.", Toast.LENGTH_LONG).show();
                    } else {
                        // The first click on a QRIS card reveals the image through the toggle
                        // button. Once it is visible, a click opens it in DialogDetailGambar with
                        // an empty url_list and saving disabled.
                        if (holder.gambar_qris.getVisibility() == View.GONE) {
                            holder.btn_show_gambar_qris.performClick();
                        } else {
                            DialogDetailGambar detailGambar = new DialogDetailGambar();
                            Bundle bundle = new Bundle();
                            bundle.putString("url", rvData.get(holder.getAdapterPosition()).getGambar_qris());
                            bundle.putStringArrayList("url_list", new ArrayList<>());
                            bundle.putBoolean("disable_save", true);
                            detailGambar.setArguments(bundle);
                            detailGambar.show(getActivity().getSupportFragmentManager(), "detail_gambar");
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return rvData.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView nama_bank, no_rek, atas_nama;
            ImageView logo_bank;
            CardView card_rek_topup;
            LinearLayout linier_nomor_rekening, linier_gambar_qris;
            Button btn_show_gambar_qris;
            ImageView gambar_qris;

            ViewHolder(View view) {
                super(view);
                nama_bank = view.findViewById(R.id.nama_bank);
                no_rek = view.findViewById(R.id.no_rek);
                atas_nama = view.findViewById(R.id.atas_nama);
                logo_bank = view.findViewById(R.id.logo_bank);
                card_rek_topup = view.findViewById(R.id.card_rek_topup);
                linier_nomor_rekening = view.findViewById(R.id.linier_nomor_rekening);
                linier_gambar_qris = view.findViewById(R.id.linier_gambar_qris);
                gambar_qris = view.findViewById(R.id.gambar_qris);
                btn_show_gambar_qris = view.findViewById(R.id.btn_show_gambar_qris);
            }
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Scales the bitmap to fit inside 860x860 while keeping its aspect ratio, then writes it as
     * JPEG quality 90 to the cache "image" folder. Returns the absolute path, or "" on
     * IOException. Example: 160x120 gives ratio min(5.375, 7.17) = 5.375, so 860x645, while
     * 1720x860 gives ratio 0.5, so 860x430. Bitmaps smaller than the box are enlarged.
     */
    private String getResizedBitmap(Bitmap bm) {
        int maxHeight = 860;
        int maxWidth = 860;
        new BitmapFactory.Options().inJustDecodeBounds = false;

        float ratio = Math.min((float) maxWidth / bm.getWidth(), (float) maxHeight / bm.getHeight());
        int width = Math.round(ratio * bm.getWidth());
        int height = Math.round(ratio * bm.getHeight());

        bm = Bitmap.createScaledBitmap(bm, width, height, true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        // The millisecond timestamp keeps each capture's name distinct, and the ".jpg" suffix is
        // what the task 3 cleanup matches when deleting.
        String filename = "Konfirmasi_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
        File file = new File(getActivity().getCacheDir(), "image");
        if (!file.exists()) {
            file.mkdirs();
        }

        try {
            File f = new File(file, filename);
            if (!f.exists()) {
                f.createNewFile();
            }

            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bytes.toByteArray());
            fos.close();

            return f.getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Supplies the prefix of the tkn upload parameter built in kirimKonfirmasi.
     */
    private String tokenizer() {
        return "YOUR_UPLOAD_TOKEN";
    }

}
