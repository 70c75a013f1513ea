package co.gartevel;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import co.gartevel.AUTH.LoginActivity;
import co.gartevel.FRAGMENT_UTAMA.DATA_TAMPILAN.ListDigital;
import co.gartevel.FRAGMENT_UTAMA.DATA_TAMPILAN.ListTampilan;
import co.gartevel.AKUN.CHAT.SemuaChatActivity;
import co.gartevel.NOTIFIKASI.NotifikasiActivity;
import co.gartevel.PRODUK.KostumDetailProduk;
import es.dmoral.toasty.Toasty;
import id.CircleIndicator.PinType;

/**
 * Helper statis aplikasi: sesi user, pengaturan toko, format angka, gambar dan dialog progress.
 * Semua nilai disimpan di
 * SharedPreferences "settings".
 */
public class GueUtils {
    /**
     * One dialog is shared across the app. Showing another replaces it, and any caller's remove
     * closes whichever one is up.
     */
    private static ProgressDialog progressDialog;

    private static SharedPreferences setting(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * "none" marks a missing session; onStatusAkunCheck compares against it.
     */
    public static String id_user(Context context) {
        return setting(context).getString("id_user", "none");
    }

    public static String token(Context context) {
        return setting(context).getString("token", "none");
    }

    // buka layar login; tutup = layar pemanggil ikut ditutup, setelah login aplikasi dibuka ulang
    public static void redirectToLogin(Activity activity, boolean tutup) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
        if (tutup) {
            activity.finish();
        }
    }

    public static void redirectToLogin(Activity activity, boolean kostumLogin, boolean tutup) {
        redirectToLogin(activity, tutup);
    }

    // true jika user sudah login, jika belum buka layar login
    public static boolean onStatusAkunCheck(Activity activity) {
        // Both id_user and token must be present; if either is missing the user counts as logged
        // out.
        if (id_user(activity).equals("none") || token(activity).equals("none")) {
            redirectToLogin(activity, false);
            return false;
        }
        return true;
    }

    // hapus sesi user lalu buka ulang aplikasi dari layar utamanya
    public static void logout(Activity activity) {
        // Only the session keys are removed; balance, PIN and shop settings stay. commit writes
        // before the restart, so the new task cannot read the old session.
        setting(activity).edit().remove("id_user").remove("token").remove("email").commit();
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            // NEW_TASK with CLEAR_TASK drops the whole back stack before the launcher screen
            // starts. Without a launch intent, only this screen closes.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    public static void logTryError(Context context, Exception e) {
        logTryError(context, e, "");
    }

    public static void logTryError(Context context, Exception e, String pesan) {
        Log.e("GueUtils", pesan, e);
    }

    public static void showSimpleProgressDialog(Activity activity) {
        showSimpleProgressDialog(activity, "Silahkan tunggu", "Memuat data...", false);
    }

    public static void showSimpleProgressDialog(Activity activity, String title, String message, boolean cancelable) {
        // Dropping the earlier dialog first keeps the static reference pointing at the one on
        // screen. A finishing activity gets no dialog, because attaching a window to it can throw.
        removeSimpleProgressDialog();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        progressDialog = ProgressDialog.show(activity, title, message);
        progressDialog.setCancelable(cancelable);
    }

    public static void removeSimpleProgressDialog() {
        // dismiss can throw once the owning activity's window is gone. The reference is cleared
        // either way.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("GueUtils", "dismiss", e);
        }
        progressDialog = null;
    }

    // ---- pengaturan toko: disimpan dari dashboard/get_setting.php, kunci sama dengan field-nya ----

    public static String getNamaSaldo(Context context) {
        return setting(context).getString("nama_saldo", "Saldo");
    }

    /**
     * May hold plain digits or formatted text, so readers pass it through getJumlah.
     */
    public static String getTotalSaldo(Context context) {
        return setting(context).getString("total_saldo", "0");
    }

    public static boolean getStatusSaldo(Context context) {
        return setting(context).getBoolean("status_saldo", false);
    }

    // true saat ada topup yang menunggu konfirmasi: ditulis DialogTopup dan DialogKonfirmasiTopup
    public static boolean getStatusTopup(Context context) {
        return setting(context).getBoolean("topup_hold", false);
    }

    // pengaturan lanjutan toko dalam bentuk teks JSON, "none" jika belum ada
    public static String getPengaturanLanjutan(Context context) {
        return setting(context).getString("pengaturan_lanjutan", "none");
    }

    private static JSONObject getPengaturanLanjutanJson(Context context) {
        try {
            // "none" and any malformed text fail to parse and give an empty object, so every
            // lookup falls back to its default.
            return new JSONObject(getPengaturanLanjutan(context));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static boolean getPengaturanLanjutanBool(Context context, String key) {
        return getPengaturanLanjutanJson(context).optBoolean(key, false);
    }

    // pengaturan topup (nominal, min_topup, max_topup), null jika tidak ada
    public static JSONObject getPengaturanLanjutanSetting(Context context) {
        // Also null when "setting" exists but is not an object.
        return getPengaturanLanjutanJson(context).optJSONObject("setting");
    }

    public static int getStatusVerified(Context context, int bawaan) {
        return setting(context).getInt("status_verified", bawaan);
    }

    public static String getNamaPoin(Context context) {
        return setting(context).getString("nama_poin", "Poin");
    }

    public static int getTotalPoin(Context context) {
        return setting(context).getInt("jumlah_poin", 0);
    }

    // aturan tukar poin ke saldo, null jika toko tidak mengaktifkannya
    public static JSONObject getConvertSaldo(Context context) {
        try {
            // The "none" default never parses, so no stored value means null.
            return new JSONObject(setting(context).getString("convert_saldo", "none"));
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getEmail(Context context) {
        return setting(context).getString("email", "none");
    }

    public static boolean getVerifHp(Context context) {
        return setting(context).getBoolean("verif_hp", false);
    }

    // ---- angka dan respon ----

    // angka bersih tanpa pemisah, "0" jika kosong: "Rp150.000" -> "150000"
    public static String getJumlah(String jumlah) {
        if (jumlah == null) {
            return "0";
        }
        // Digits are joined regardless of separators: "1.500,50" gives "150050". Very long inputs
        // can exceed long range, which makes callers' Long.parseLong throw.
        String angka = jumlah.replaceAll("[^0-9]", "");
        if (angka.isEmpty()) {
            return "0";
        }
        // Strips leading zeros, but the lookahead keeps the last digit: "007" gives "7" and "000"
        // gives "0".
        angka = angka.replaceFirst("^0+(?=.)", "");
        // The minus counts only at the start of the trimmed text: "-Rp5.000" gives "-5000",
        // "Rp-5.000" gives "5000", and "-0" gives "0".
        return jumlah.trim().startsWith("-") && !angka.equals("0") ? "-" + angka : angka;
    }

    // format rupiah: "150000" -> "Rp150.000", "-5000" -> "-Rp5.000"
    public static String getAngkaHarga(String harga) {
        String angka = getJumlah(harga);
        boolean minus = angka.startsWith("-");
        StringBuilder hasil = new StringBuilder(minus ? angka.substring(1) : angka);
        // Dots are inserted from the right so earlier positions stay valid, and i > 0 avoids a
        // leading dot. For "1234567", a dot at 4 gives "1234.567", then a dot at 1 gives
        // "1.234.567".
        for (int i = hasil.length() - 3; i > 0; i -= 3) {
            hasil.insert(i, '.');
        }
        return (minus ? "-Rp" : "Rp") + hasil;
    }

    public static boolean cekStatusRespon(String response) {
        try {
            // Only an exact "ok" counts; unparseable text gives false.
            return new JSONObject(response).optString("status").equals("ok");
        } catch (JSONException e) {
            return false;
        }
    }

    // true jika teks berisi array JSON yang tidak kosong
    public static boolean cekList(String teks) {
        try {
            // Null, non-array text and "[]" all give false.
            return teks != null && new JSONArray(teks).length() > 0;
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean cekVarianUtama(String tipeVarian) {
        return "utama".equals(tipeVarian);
    }

    // ---- gambar dan izin ----

    // true jika ada izin yang BELUM diberikan: pemanggil lalu memintanya
    public static boolean lacksPermissions(Context context, String... permissions) {
        // Stops at the first missing permission. An empty list means nothing is missing.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    // minta izin kamera dan penyimpanan (kode 1), jika sudah ada tampilkan pilihan Camera / Gallery
    public static void showPictureDialog(final Activity activity) {
        String[] izin = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        // While permission is being requested the picker is not shown. The caller has to call
        // again once it is granted.
        if (lacksPermissions(activity, izin)) {
            ActivityCompat.requestPermissions(activity, izin, 1);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Pilih gambar")
                .setItems(new String[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is "Camera"; any other index is "Gallery".
                        if (which == 0) {
                            takePhotoFromCamera(activity);
                        } else {
                            choosePhotoFromGallary(activity);
                        }
                    }
                })
                .show();
    }

    // hasil diterima onActivityResult pemanggil dengan kode 1 (GALLERY)
    public static void choosePhotoFromGallary(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, 1);
    }

    // hasil diterima onActivityResult pemanggil dengan kode 2 (CAMERA), bitmap di extra "data"
    public static void takePhotoFromCamera(Activity activity) {
        // Without an output file, the camera app returns only a small thumbnail in "data".
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 2);
    }

    // simpan bitmap (sisi terpanjang maksimal ukuran) sebagai JPEG di cache/image, "" jika gagal
    public static String saveImage(Context context, Bitmap bitmap, int ukuran) {
        try {
            // Never enlarges, because skala is capped at 1. 4000x3000 with ukuran 1000 gives 0.25
            // and a 1000x750 image. Math.max(1, ...) keeps each side at least 1 pixel, also when
            // ukuran is 0 or negative.
            float skala = Math.min(1f, (float) ukuran / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Bitmap kecil = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * skala)),
                    Math.max(1, Math.round(bitmap.getHeight() * skala)), true);
            File folder = new File(context.getCacheDir(), "image");
            // Returns false when the folder already exists; a failed write is caught below.
            folder.mkdirs();
            // Named by the current millisecond, so two saves in the same millisecond write the
            // same file.
            File file = new File(folder, System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                kecil.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any failure, including a null bitmap, ends here and returns "".
            logTryError(context, e, "saveImage");
            return "";
        }
    }

    // ---- struk ----

    // angka acak untuk nama file (gambar struk)
    public static int randomNumber() {
        // Non-negative, from 0 to Integer.MAX_VALUE - 1. Values can repeat.
        return new java.util.Random().nextInt(Integer.MAX_VALUE);
    }

    // ---- moderasi ----

    // hapus versi tersimpan (tampilan, popup, halaman produk) agar semuanya dimuat ulang dari server
    public static void clearVersiCache(Context context) {
        // Both stores use commit, so the keys are gone when this returns.
        setting(context).edit().remove("versi_tampilan").remove("versi_popup").commit();
        context.getSharedPreferences("html", Context.MODE_PRIVATE).edit().remove("versi_html_produk").commit();
    }

    // ---- saldo ----

    // format rupiah dari angka: 150000 -> "Rp150.000"
    public static String getAngkaHarga(int harga) {
        return getAngkaHarga(String.valueOf(harga));
    }

    // true jika perangkat di-root: build bertanda test-keys atau ada berkas su
    public static boolean isRootedDevice(Context context) {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String su : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(su).exists()) {
                return true;
            }
        }
        return false;
    }

    // ---- beranda, halaman web dan PIN ----

    // tampilan beranda terakhir dari dashboard/tampilan_home.php, "none" jika belum ada
    public static String getTampilanCache(Context context) {
        return setting(context).getString("tampilan_home", "none");
    }

    public static void setTampilanCache(Context context, String tampilan) {
        // apply writes to disk in the background. A read right after still sees the new value.
        setting(context).edit().putString("tampilan_home", tampilan).apply();
    }

    // id produk pascabayar (teks JSON dari tampilan_home.php)
    public static void setListPasca(Context context, String listPasca) {
        setting(context).edit().putString("list_pasca", listPasca).apply();
    }

    // daftar produk di beranda tampil kecuali toko mematikannya
    public static boolean getShowProduk(Context context) {
        return setting(context).getBoolean("show_produk", true);
    }

    // aksi tombol kartu produk beranda dari pengaturan lanjutan: "cart", "favorit" atau "none"
    public static String getSettingAksi(Context context) {
        return getPengaturanLanjutanJson(context).optString("aksi_produk", "none");
    }

    // isi penanda toko di HTML dari server: {{nama_toko}}, {{nama_saldo}}, {{saldo}}
    public static String getHtmlReplacer(String html, Context context) {
        if (html == null) {
            return "";
        }
        // Shop name and balance label are HTML-escaped. The balance text holds only "Rp", digits,
        // dots and a minus. Every occurrence of each placeholder is replaced.
        return html.replace("{{nama_toko}}", TextUtils.htmlEncode(context.getString(R.string.toko_name)))
                .replace("{{nama_saldo}}", TextUtils.htmlEncode(getNamaSaldo(context)))
                .replace("{{saldo}}", getAngkaHarga(getTotalSaldo(context)));
    }

    // potong teks yang lebih panjang dari maksimal: "Pulsa Telkomsel 100.000 (promo)" -> "Pulsa Telkomsel 100.00..."
    public static String getDigitalWidget(String teks, int maksimal) {
        // The result is exactly maksimal long; the example uses maksimal 25. maksimal must be at
        // least 3 whenever the text can be longer, or substring throws.
        if (teks == null || teks.length() <= maksimal) {
            return teks;
        }
        return teks.substring(0, maksimal - 3) + "...";
    }

    // dialog beli produk digital dari widget beranda: isian tujuan (nomor HP, id pelanggan) dan pilihan
    // produk (idBarang terpilih lebih dulu, null = produk pertama), lalu ke halaman konfirmasi pembelian
    public static void showDialogDigital(final Activity activity, String idBarang, ListTampilan tampilan) {
        // data_array must hold at least one item. Caption and input type come from the first item
        // and apply to the whole dialog.
        final ArrayList<ListDigital> produk = tampilan.getData_array();
        final String caption = produk.get(0).getCaption();
        final EditText isian = new EditText(activity);
        isian.setHint(caption);
        if (produk.get(0).getTipeInput() == 1) {
            isian.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        String[] nama = new String[produk.size()];
        // Held in a one-element array so the click listener can change it.
        final int[] pilihan = {0};
        for (int i = 0; i < produk.size(); i++) {
            nama[i] = produk.get(i).getNama_barang() + " - " + getAngkaHarga(produk.get(i).getHarga_barang());
            // A null idBarang matches nothing, and the first item stays selected. If ids repeat,
            // the last match wins.
            if (produk.get(i).getId_barang().equals(idBarang)) {
                pilihan[0] = i;
            }
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(tampilan.getNama_tampilan())
                .setSingleChoiceItems(nama, pilihan[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pilihan[0] = which;
                    }
                })
                .setView(isian)
                .setPositiveButton("Beli", null)
                .setNegativeButton("Batal", null)
                .show();
        // The button exists only after show(). Replacing its listener keeps the dialog open when
        // the field is empty.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(isian.getText().toString().trim())) {
                    isian.setError(caption + " harus diisi");
                    return;
                }
                // When logged out, the login screen opens and the dialog stays.
                if (onStatusAkunCheck(activity)) {
                    // sama dengan link produk ?catatan=: satu item, isian sebagai catatan
                    Intent intent = new Intent().setClassName(activity, "co.gartevel.KONFIRMASI.KonfirmasiTranskasiSingle");
                    intent.putExtra("id_barang", produk.get(pilihan[0]).getId_barang());
                    intent.putExtra("jumlah_item", "1");
                    intent.putExtra("catatan", isian.getText().toString().trim());
                    intent.putExtra("catatan_tambahan", "{}");
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            }
        });
    }

    // hasil kontak / scan ke halaman web: memanggil fungsi javascript bernama sama, mis. hasil_kontak("0812...")
    public static void doCallerWebview(WebView webView, String nama, String nomor) {
        if (webView != null) {
            // The number is quoted as a JSON string literal, so quotes and backslashes in it are
            // escaped. nama goes in unescaped and must be a function name.
            webView.evaluateJavascript(nama + "(" + JSONObject.quote(nomor) + ")", null);
        }
    }

    // PIN: status dari server (get_setting / set / hapus), kunci sidik jari pilihan user
    public static boolean getPinStatus(Context context) {
        return setting(context).getBoolean("pin_status", false);
    }

    public static void setPinStatus(Context context, boolean status) {
        setting(context).edit().putBoolean("pin_status", status).apply();
    }

    // transaksi (pesanan saldo, penarikan) dikonfirmasi PIN dengan tokennya; pelanggan tanpa PIN membuatnya dulu
    public static void konfirmasiPin(final FragmentActivity activity, final String token, final OnPinChecked onPinChecked) {
        // Without a PIN the user first sets one. Its callback marks pin_status and calls this
        // method again, which then shows the payment confirmation with the same token and
        // callback.
        DialogPIN dialogPIN = new DialogPIN();
        if (getPinStatus(activity)) {
            dialogPIN.setPinType(PinType.CONFIRM_PAYMENT, token);
            dialogPIN.setOnPinChecked(onPinChecked);
        } else {
            dialogPIN.setPinType(PinType.SET_NEW);
            dialogPIN.setOnPinChecked(valid -> {
                setPinStatus(activity, true);
                konfirmasiPin(activity, token, onPinChecked);
            });
        }
        dialogPIN.show(activity.getSupportFragmentManager(), "pin");
    }

    public static boolean getFingerprintLock(Context context) {
        return setting(context).getBoolean("fingerprint_lock", false);
    }

    public static void setFingerprintLock(Context context, boolean status) {
        setting(context).edit().putBoolean("fingerprint_lock", status).apply();
    }

    // PIN pernah dimasukkan dengan benar di perangkat ini: sidik jari boleh menggantikannya
    public static void setLoginHasPassed(Context context) {
        setting(context).edit().putBoolean("login_has_passed", true).apply();
    }

    public static boolean getIsLoginHasPassed(Context context) {
        return setting(context).getBoolean("login_has_passed", false);
    }

    // ---- dashboard ----

    public static boolean getWajibLogin(Context context) {
        return setting(context).getBoolean("wajib_login", false);
    }

    // toko sedang tutup, menurut get_setting terakhir
    public static boolean getLibur(Context context) {
        return setting(context).getBoolean("libur", false);
    }

    public static void setMaintenanceMode(Context context, boolean aktif) {
        setting(context).edit().putBoolean("maintenance", aktif).apply();
    }

    // paket toko: "free", "pro", "bisnis"
    public static String getTipePremium(Context context) {
        return setting(context).getString("status_premium", "free");
    }

    public static boolean getStatusPremium(Context context) {
        // Any value other than "free", including unknown ones, counts as premium.
        return !getTipePremium(context).equals("free");
    }

    // warna dari teks "#RRGGBB", abu-abu jika tidak valid
    public static int checkValidColor(String warna) {
        try {
            // parseColor also accepts "#AARRGGBB" and some color names. Null and malformed text
            // both fall back to gray.
            return Color.parseColor(warna);
        } catch (RuntimeException e) {
            return Color.GRAY;
        }
    }

    // icon bawaan menu navigasi, 0 jika icon berupa url
    public static int checkIconDefault(String icon) {
        // Null-safe; url icons and unknown names give 0.
        if ("home".equals(icon)) {
            return R.drawable.ic_menu_home;
        } else if ("jelajah".equals(icon)) {
            return R.drawable.ic_menu_jelajah;
        } else if ("akun".equals(icon)) {
            return R.drawable.ic_menu_akun;
        }
        return 0;
    }

    // kode tujuan branding (icon header, tombol popup, menu halaman produk): 4 dan 12 halaman
    // kostum, 5 keranjang, 6 produk, 7 kategori, 8 chat, 9 favorit, 10 link, 11 cari,
    // 21 notifikasi; id = id halaman / produk / kategori, url atau kata kunci
    public static void aksiKlik(int tujuan, String id, Activity activity) {
        // Index is tujuan - 4: 4 halaman, 5 keranjang, 6 produk, 7 kategori, 8 chat, 9 favorit, 10
        // url, 11 cari, 12 halaman. Codes outside 4..12 and 21 do nothing.
        String[] tipe = {"halaman", "keranjang", "produk", "kategori", "chat", "favorit", "url", "cari", "halaman"};
        if (tujuan >= 4 && tujuan <= 12) {
            openNotification(activity, tipe[tujuan - 4], id, "", "");
        } else if (tujuan == 21) {
            openNotification(activity, "notifikasi", id, "", "");
        }
    }

    // buka tujuan notifikasi, slide atau link menurut tipenya; tipe lain (mis. "info") menampilkan
    // judul dan isi notifikasi
    public static void openNotification(Activity activity, String tipe, String tujuan, String judul, String isi) {
        // tipe must not be null, since a switch on a null string throws NullPointerException.
        Intent intent = null;
        boolean akun = false;
        switch (tipe) {
            case "produk":
                intent = layar(activity, "PRODUK.KostumDetailProduk").putExtra("id_barang", tujuan);
                break;
            case "kategori":
                intent = new Intent(activity, KategoriActivity.class).putExtra("id_kategori", tujuan);
                break;
            case "halaman":
                intent = layar(activity, "KostumPage").putExtra("id_page", tujuan);
                break;
            case "url":
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tujuan));
                break;
            case "cari":
                intent = new Intent(activity, CariActivity.class).putExtra("query", tujuan);
                break;
            case "keranjang":
                intent = layar(activity, "KONFIRMASI.KeranjangBelanja");
                akun = true;
                break;
            case "chat":
                intent = new Intent(activity, SemuaChatActivity.class);
                akun = true;
                break;
            case "favorit":
                intent = layar(activity, "AKUN.FavoriteActivity");
                akun = true;
                break;
            case "notifikasi":
                intent = new Intent(activity, NotifikasiActivity.class);
                akun = true;
                break;
            case "transaksi":
                intent = layar(activity, "RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi").putExtra("nomor_pembayaran", tujuan);
                akun = true;
                break;
        }
        if (intent == null) {
            // An unknown type with empty title and text does nothing.
            if (!TextUtils.isEmpty(judul) || !TextUtils.isEmpty(isi)) {
                new AlertDialog.Builder(activity).setTitle(judul).setMessage(isi).setPositiveButton("Tutup", null).show();
            }
        } else if (!akun || onStatusAkunCheck(activity)) {
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toasty.warning(activity, "Aplikasi tidak ditemukan", Toast.LENGTH_LONG).show();
            }
        }
    }

    // layar bagian lain aplikasi (produk, keranjang, akun, transaksi, halaman kostum), lewat nama kelasnya
    private static Intent layar(Context context, String kelas) {
        // The name is resolved only when started, so a wrong name shows up as
        // ActivityNotFoundException.
        return new Intent().setClassName(context, "co.gartevel." + kelas);
    }

    public static String getVersiTampilan(Context context) {
        return setting(context).getString("versi_tampilan", "none");
    }

    // balasan get_pop_branding.php terakhir, "none" jika belum ada
    public static String getPopUpCache(Context context) {
        return setting(context).getString("popup_cache", "none");
    }

    public static void setPopUpCache(Context context, String data) {
        setting(context).edit().putString("popup_cache", data).apply();
    }

    public static String getVersiPopup(Context context) {
        return setting(context).getString("versi_popup", "none");
    }

    public static void setVersiPopup(Context context, String versi) {
        setting(context).edit().putString("versi_popup", versi).apply();
    }

    // jumlah keranjang, chat dan notifikasi (balasan get_notif.php)
    public static void setNotifCounter(Context context, String data) {
        setting(context).edit().putString("notif_counter", data).apply();
    }

    // ---- produk ----

    // layar produk untuk satu id_barang (pemanggil menambah extra "id_barang"): halaman produk
    // dari template HTML toko
    public static Intent getIntentProduk(Context context) {
        return new Intent(context, KostumDetailProduk.class);
    }

    // true jika barang termasuk pascabayar (daftar id dalam teks JSON array "list_pasca"):
    // barang ini tidak masuk keranjang, langsung dibeli
    public static boolean checkIfPascaCart(Context context, String id_barang) {
        try {
            // The default "[]" means nothing is postpaid. Entries compare as text, so a numeric 12
            // matches "12".
            JSONArray list_pasca = new JSONArray(setting(context).getString("list_pasca", "[]"));
            for (int i = 0; i < list_pasca.length(); i++) {
                if (list_pasca.optString(i).equals(id_barang)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            logTryError(context, e, "list_pasca");
        }
        return false;
    }

    // file sementara untuk hasil kamera (input file di WebView), null jika gagal dibuat
    public static File createTempImageFile(Activity activity, String nama) {
        return createTempImageFile(activity, nama, ".jpg");
    }

    public static File createTempImageFile(Activity activity, String nama, String akhiran) {
        try {
            // getExternalFilesDir can return null when storage is unavailable. createTempFile then
            // uses the system temp directory.
            return File.createTempFile(nama, akhiran, activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        } catch (IOException e) {
            logTryError(activity, e, "createTempImageFile");
            return null;
        }
    }

    // ---- verifikasi nomor hp ----

    // build ini membawa konfigurasi Firebase (client id web terisi): verifikasi SMS bisa dipakai
    public static boolean checkFirebaseValid(Activity activity) {
        return !TextUtils.isEmpty(activity.getString(R.string.default_web_client_id));
    }

    // id perangkat dari data build, sama setiap kali dipanggil di perangkat yang sama
    public static String getUniqueIdentifier() {
        // Only two 32-bit hashes feed the UUID, so devices with identical build values get the
        // same id.
        String perangkat = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return new java.util.UUID(perangkat.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    // masih boleh mengirim kode: kurang dari 4 kali gagal (counter_verif), atau sudah 5 menit sejak
    // percobaan terakhir (sleep_verif), lalu hitungan diulang dari 0
    public static boolean checkVerifyStillCan(Context context) {
        // After 4 recorded failures, sending waits for the timeout below.
        if (setting(context).getInt("counter_verif", 0) < 4) {
            return true;
        }
        try {
            // The time is stored to the minute: an attempt at 10:00:50 is stored as "10:00", so
            // sending is allowed again from 10:05:00, 4 min 10 s later. An empty or unreadable
            // sleep_verif keeps sending blocked.
            java.util.Date terakhir = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(setting(context).getString("sleep_verif", ""));
            if (System.currentTimeMillis() - terakhir.getTime() >= 5 * 60 * 1000) {
                // The reset is written immediately, so the next check starts from 0.
                setting(context).edit().putInt("counter_verif", 0).commit();
                return true;
            }
        } catch (java.text.ParseException e) {
            logTryError(context, e);
        }
        return false;
    }

    public static void addCounterVerifikasi(Context context) {
        // Each call also restamps sleep_verif, so every failure moves the 5-minute window forward.
        setting(context).edit().putInt("counter_verif", setting(context).getInt("counter_verif", 0) + 1)
                .putString("sleep_verif", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())).commit();
    }
}
