/*
 * Static helpers for product actions: quick buy, adding to the cart or favorites over HTTP,
 * confirmation dialogs, and sharing a product as a link, as text, or as text plus a downloaded
 * image. Sharing is driven by a JSON settings string from GueUtils.getPengaturanLanjutan, which
 * getPengaturanOlshop parses and getJsShare reduces to flags s0 to s4. shareDialogProduk offers
 * copy-link or share, and the share choice is handed back to the activity's mintaIzin. shareProduk
 * either loads the image through Picasso into a Target built by newTarget or sends plain text. The
 * text builders return a fragment, or an empty string or null, depending on those flags and the
 * product data.
 */
package co.gartevel.PRODUK;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import co.gartevel.AKUN.FavoriteActivity;
import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.BrandUtls;
import co.gartevel.GetDomainName;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.KONFIRMASI.KeranjangBelanja;
import co.gartevel.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state; every method takes the calling Activity for resources, dialogs and navigation.
 */
public class ProdukClass {
    /**
     * Does nothing unless the account check passes; otherwise starts the product screen returned
     * by GueUtils.getIntentProduk with the item id and the aksicepat extra set to true.
     */
    public static void addToBeli(Activity activity, String idBarang) {
        if (GueUtils.onStatusAkunCheck(activity)) {
            Intent intent = GueUtils.getIntentProduk(activity);
            intent.putExtra("id_barang", idBarang);
            intent.putExtra("aksicepat", true);
            activity.startActivity(intent);
        }
    }
    /**
     * A null id or a failed account check returns silently with no message; otherwise the item
     * either goes to addToBeli or is posted to the cart endpoint with service code 1.
     */
    public static void addToKeranjang(Activity activity, String idbrg) {
        if (idbrg != null) {
            if (GueUtils.onStatusAkunCheck(activity)) {
                // Pascabayar items skip the cart and go straight to checkout
                if (GueUtils.checkIfPascaCart(activity, idbrg)) {
                    addToBeli(activity, idbrg);
                } else {
                    GueUtils.showSimpleProgressDialog(activity, "Tunggu sebentar", "Sedang menambahkan item ke keranjang", true);
                    HashMap<String, String> hashMap = new HashMap<>();
                    // The url entry carries the target address inside the same map as the form
                    // field; its base comes from the endpoint string resource.
                    hashMap.put("url", activity.getString(R.string.endpoint) + "akun/add_cart.php");
                    hashMap.put("id_barang", idbrg);
                    new HttpRequesterNew(activity, hashMap, 1, new AsyncTaskCompleteListener() {
                        @Override
                        public void onTaskCompleted(String response, int serviceCode) {
                            // Skips all UI once the activity is finishing, and only handles the
                            // reply for service code 1, the code passed to the request above.
                            if (!activity.isFinishing() && serviceCode == 1) {
                                try {
                                    JSONObject hasilJson = new JSONObject(response);
                                    // Only a literal "ok" status counts as success; a missing
                                    // status reads as an empty string through optString and falls
                                    // to the warning.
                                    if (hasilJson.optString("status").equals("ok"))
                                        Toasty.success(activity, "Produk telah ditambahkan ke keranjang belanja", Toast.LENGTH_LONG).show();
                                    else
                                        Toasty.warning(activity, "Produk gagal ditambahkan ke keranjang belanja", Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    // A reply that is not valid JSON also ends in the warning
                                    // toast instead of crashing the callback.
                                    Toasty.warning(activity, "Produk gagal ditambahkan ke keranjang belanja", Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        // Left empty, so a timed-out cart request shows no message here.
                        @Override
                        public void onTimeOut() {

                        }
                    });
                }
            }
        }
    }

    /**
     * Same guards as addToKeranjang; on a successful reply it builds the favorite dialog inline
     * with fixed text instead of calling showFavoriteAdd.
     */
    public static void addToFavorite(Activity activity, String idbrg) {
        if (idbrg != null) {
            if (GueUtils.onStatusAkunCheck(activity)) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("url", activity.getString(R.string.endpoint) + "akun/favorite/add_favorite.php");
                hashMap.put("id_barang", idbrg);
                GueUtils.showSimpleProgressDialog(activity,"Tunggu sebentar","Menambahkan ke favorit...",true);
                new HttpRequesterNew(activity, hashMap, 1, new AsyncTaskCompleteListener() {
                    @Override
                    public void onTaskCompleted(String response, int serviceCode) {
                        // Success is judged by GueUtils.cekStatusRespon; a failed or rejected
                        // reply shows nothing from this callback.
                        if (!activity.isFinishing() && serviceCode == 1 && GueUtils.cekStatusRespon(response)) {
                            final Dialog settingsDialog = new Dialog(activity);
                            // requestFeature has to run before setContentView, because Android
                            // refuses window features once content has been added.
                            settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            LayoutInflater inflater = activity.getLayoutInflater();
                            View view = inflater.inflate(R.layout.add_favorite_dialog, null);
                            settingsDialog.setContentView(view);

                            // The transparent window background lets the inflated layout supply
                            // its own shape instead of the default dialog frame.
                            settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            TextView namaBarang = view.findViewById(R.id.nama_fav);
                            Button lihatFavorite = view.findViewById(R.id.lihat_fav);
                            Button tutup = view.findViewById(R.id.tutup_fav);

                            lihatFavorite.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // When the activity is already destroyed the tap does nothing,
                                    // neither navigating nor dismissing the dialog.
                                    if (!activity.isDestroyed()) {
                                        Intent intent = new Intent(activity, FavoriteActivity.class);
                                        activity.startActivity(intent);
                                        settingsDialog.dismiss();
                                    }
                                }
                            });
                            tutup.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    settingsDialog.dismiss();
                                }
                            });
                            namaBarang.setText("Produk telah ditambahkan ke favorit");
                            settingsDialog.show();
                        }
                    }

                    // Empty, so a timeout gives the user no feedback.
                    @Override
                    public void onTimeOut() {

                    }
                });
            }
        }
    }

    /**
     * Shows the cart-success dialog with the given item name; the view-cart button opens
     * KeranjangBelanja and dismisses, while the continue button only dismisses.
     */
    public static void showDialogKeranjangSukses(Activity activity, String nama) {
        final Dialog settingsDialog = new Dialog(activity);
        settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.add_keranjang_dialog, null);
        settingsDialog.setContentView(view);

        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView namaBarang = view.findViewById(R.id.nama_barang_add2);
        ImageView imageView = view.findViewById(R.id.img_5);
        // The icon URL comes from branding data under the key img_5; when it is null or empty the
        // image view keeps whatever the layout defines.
        String url = BrandUtls.getTeksnIcon(activity, "img_5");
        if (url != null && !TextUtils.isEmpty(url)) {
            // Picasso shows progress_image while loading and falls back to the keranjang drawable
            // if the download fails.
            Picasso.with(activity).load(url).placeholder(R.drawable.progress_image).error(R.drawable.keranjang).into(imageView);
        }
        Button lihatKeranjang = view.findViewById(R.id.lihat_keranjang);
        Button teruskan = view.findViewById(R.id.keranjang_add);

        lihatKeranjang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, KeranjangBelanja.class);
                activity.startActivity(intent);
                settingsDialog.dismiss();
            }
        });
        teruskan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsDialog.dismiss();
            }
        });
        namaBarang.setText(nama);
        settingsDialog.show();
    }

    /**
     * Same layout and buttons as the dialog in addToFavorite, but with caller-supplied text and no
     * isDestroyed check before navigating.
     */
    public static void showFavoriteAdd(final Activity activity,String nama) {
        final Dialog settingsDialog = new Dialog(activity);
        settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.add_favorite_dialog, null);
        settingsDialog.setContentView(view);

        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView namaBarang = view.findViewById(R.id.nama_fav);
        Button lihatFavorite = view.findViewById(R.id.lihat_fav);
        Button tutup = view.findViewById(R.id.tutup_fav);

        lihatFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FavoriteActivity.class);
                activity.startActivity(intent);
                settingsDialog.dismiss();
            }
        });
        tutup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsDialog.dismiss();
            }
        });
        namaBarang.setText(nama);
        settingsDialog.show();
    }

    /**
     * Returns an empty object when settings are missing or share_produk is false, so every later
     * optBoolean read yields false. With share_produk true but no list_share, only s0, s1 and s2
     * are enabled; for example settings {"share_produk":true} give
     * {"s0":true,"s1":true,"s2":true}, so getHargaProduk and getStatusUrl then return empty
     * strings.
     */
    private static JSONObject getJsShare(Activity activity){
        JSONObject pengaturanOlshop = getPengaturanOlshop(activity);
        JSONObject js = new JSONObject();
        if (pengaturanOlshop != null)
            try {
                if (pengaturanOlshop.optBoolean("share_produk")) {
                    if (pengaturanOlshop.has("list_share")) {
                        // If list_share is not an object, getJSONObject throws, the catch logs it,
                        // and the empty object created above is returned.
                        js = pengaturanOlshop.getJSONObject("list_share");
                    } else {
                        js = new JSONObject();
                        js.put("s0", true);
                        js.put("s1", true);
                        js.put("s2", true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return js;
    }

    /**
     * s0 adds the copy-link entry and s2 changes the share label; for example s0 and s2 true give
     * two entries, Copy link produk and Share produk + foto, while s0 false leaves a single share
     * entry.
     */
    public static void shareDialogProduk(final Activity activity, final String judul, final String idBarang) {
        JSONObject jsShare = getJsShare(activity);
        AlertDialog.Builder pesanBuilder = new AlertDialog.Builder(activity);
        pesanBuilder.setTitle("Share Produk");
        String[] pilihan;
        String labelShare = "Share produk";
        if (jsShare.optBoolean("s2"))
            labelShare = "Share produk + foto";

        if (jsShare.optBoolean("s0"))
            pilihan = new String[]{"Copy link produk", labelShare};
        else
            pilihan = new String[]{labelShare};

        pesanBuilder.setItems(pilihan, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice is matched by its label rather than its index because the list length
                // depends on s0.
                if (pilihan[which].equals("Copy link produk")) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clipboard text is the product page address from getUrl.
                    ClipData clip = ClipData.newPlainText("link", getUrl(activity, judul, idBarang));
                    clipboard.setPrimaryClip(clip);
                    Toasty.success(activity, "Link produk telah dicopy").show();
                } else {
                    // The share entry defers to mintaIzin on Detail_Barang or KostumDetailProduk;
                    // from any other activity the tap does nothing.
                    if (activity instanceof Detail_Barang)
                        ((Detail_Barang) activity).mintaIzin();
                    else if (activity instanceof KostumDetailProduk)
                        ((KostumDetailProduk) activity).mintaIzin();
                }
            }
        });
        pesanBuilder.show();
    }

    /**
     * Builds a Picasso target that saves the loaded bitmap as a JPEG and shares it together with
     * the StringBuilder's text, read when the image arrives rather than when the target is made.
     */
    public static Target newTarget(final Activity activity, final StringBuilder stringBuilder) {
        return new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                try {
                    Uri uri = null;
                    // On Android 10 and later the image is inserted through MediaStore under
                    // Pictures plus the app name as a relative path; older versions write a file
                    // straight into the public Pictures folder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentResolver resolver = activity.getContentResolver();

                        ContentValues contentValues = new ContentValues();
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME,
                                "Foto_" + System.currentTimeMillis() + ".jpg");
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

                        String relativeLocation = Environment.DIRECTORY_PICTURES
                                + File.separator + activity.getString(R.string.app_name);

                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                                relativeLocation);
                        uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        // A failed insert returns null, so requireNonNull throws and the general
                        // catch shows a Gagal toast.
                        uri = Objects.requireNonNull(uri);

                        OutputStream stream = resolver.openOutputStream(uri);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        stream = Objects.requireNonNull(stream);
                        stream.close();

                    } else {
                        // The folder is created on first use; mkdirs's result is not checked, so a
                        // failure surfaces later as an IOException from the stream.
                        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES
                                + File.separator + activity.getString(R.string.app_name));

                        if (!storageDir.exists()) {
                            storageDir.mkdirs();
                        }

                        // The file is named after the current time in milliseconds.
                        File storageLoc = new File(storageDir, System.currentTimeMillis() + ".jpg");

                        FileOutputStream out = new FileOutputStream(storageLoc);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                        // The authority is the package name plus .fileprovider and must match a
                        // FileProvider declared in the manifest, or getUriForFile throws.
                        uri = FileProvider.getUriForFile(
                                activity,
                                activity.getPackageName() + ".fileprovider",
                                storageLoc);
                    }

                    if (uri != null) {
                        // The chooser intent carries both the caption text and the image stream
                        // with an image MIME type.
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, stringBuilder.toString());
                        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                        activity.startActivity(Intent.createChooser(shareIntent, "Share Produk"));

                    } else {
                        Toasty.error(activity, "Gagal mendownload gambar", Toast.LENGTH_LONG).show();
                    }
                } catch (IOException e) {
                    // IOExceptions show their raw message, while any other exception gets a Gagal
                    // prefix.
                    Toasty.error(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toasty.error(activity, "Gagal : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Runs after both the success and the error paths, since neither catch returns, so
                // the progress dialog shown by shareProduk is always removed.
                GueUtils.removeSimpleProgressDialog();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // A failed download also removes the progress dialog before telling the user to
                // check the connection.
                GueUtils.removeSimpleProgressDialog();
                Toasty.error(activity, "Gagal mengambil gambar, pastikan internet anda lancar atau coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

        };
    }

    /**
     * With s2 set the image is loaded asynchronously and the target's callbacks close the progress
     * dialog; otherwise plain text is shared at once and the dialog is closed here. Picasso keeps
     * only a weak reference to a Target, so the caller should hold the target it passes in until
     * the load finishes.
     */
    public static void shareProduk(Activity activity, String gambar, Target target, StringBuilder stringBuilder) {
        try {
            GueUtils.showSimpleProgressDialog(activity, "Silahkan Tunggu", "Sedang mendownload gambar...", false);
            JSONObject jsShare = getJsShare(activity);
            if (jsShare != null && jsShare.optBoolean("s2"))
                Picasso.with(activity).load(gambar).into(target);

            else {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
                shareIntent.setType("text/plain");
                activity.startActivity(Intent.createChooser(shareIntent, "Share Produk"));
                GueUtils.removeSimpleProgressDialog();
            }
        } catch (Exception e) {
            Toasty.error(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns null when the stored value is none, null, empty, does not start with a brace, or
     * fails to parse; for example a stored [1] yields null.
     */
    private static JSONObject getPengaturanOlshop(Activity activity) {
        JSONObject jsonObject = null;
        if (GueUtils.getPengaturanLanjutan(activity).equals("none")) {
            return jsonObject;
        } else {
            String olshop = GueUtils.getPengaturanLanjutan(activity);
            if (!(olshop.equals("none") || olshop.equals("null") || olshop.equals("") || !olshop.startsWith("{"))) {
                try {
                    jsonObject = new JSONObject(olshop);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

    /**
     * Only spaces in the title become hyphens before the id is appended; for example title Kaos
     * Polos and id 42 give the site address plus produk?Kaos-Polos-42. A null title throws.
     */
    public static String getUrl(Activity activity, String judul, String idBarang) {
        GetDomainName getDomainName = new GetDomainName(activity);
        return getDomainName.getUrlWebsite() + "produk?" + judul.replace(" ", "-") + "-" + idBarang;
    }

    /**
     * With s1 set, the description is wrapped in two leading newlines and one trailing newline;
     * otherwise the result is an empty string.
     */
    public static String getDeskripsi(JSONObject jsonObject, String deskripsi) {
        String desk = "";

        if (jsonObject != null && jsonObject.optBoolean("s1"))
            desk = "\n\n" + deskripsi + "\n";
        return desk;
    }


    /**
     * With s4 set, the product link from getUrl follows two newlines; a null object or an unset
     * flag gives an empty string.
     */
    public static String getStatusUrl(Activity activity, JSONObject jsonObject, String judul, String idBarang) {
        String url = "";
        if (jsonObject != null && jsonObject.optBoolean("s4")) {
            url = "\n\n" + getUrl(activity, judul, idBarang);
        }
        return url;
    }


    /**
     * With s3 set, the price string is inserted as given after a newline and label, without the
     * formatting that getHargaGrosir applies.
     */
    public static String getHargaProduk(JSONObject jsonObject, String harga) {
        String hargaEncode = "";
        if (jsonObject != null && jsonObject.optBoolean("s3")) {
            hargaEncode = "\nHarga : " + harga;
        }
        return hargaEncode;
    }

    public static String getHargaGrosir(JSONObject barang) {
        String grosir = barang.optString("harga_grosir");
        try {
            if (!(grosir.equals("null") || grosir.equals(""))) {
                JSONArray hargaSatuanTambahanJson = new JSONArray(grosir);
                if (hargaSatuanTambahanJson.length() > 0) {
                    StringBuilder hargaTambahan = new StringBuilder();
                    int j = 0;
                    for (int i = 0; i < hargaSatuanTambahanJson.length(); i++) {
                        JSONObject js = hargaSatuanTambahanJson.getJSONObject(i);
                        j = i + 1;
                        if (hargaSatuanTambahanJson.length() > j) {
                            // Each tier ends one below the next tier's starting count; a next tier
                            // without jumlah reads as 0 and gives an upper bound of -1.
                            int jml2 = hargaSatuanTambahanJson.getJSONObject(j).optInt("jumlah") - 1;
                            int jml = js.optInt("jumlah");

                            hargaTambahan.append(jml);
                            hargaTambahan.append(" - ");
                            hargaTambahan.append(jml2);
                            hargaTambahan.append(" produk");
                            hargaTambahan.append(" = ");
                            hargaTambahan.append(GueUtils.getAngkaHarga(js.optString("harga")));
                            hargaTambahan.append("\n");
                        } else {
                            // The last tier is open-ended and gets no trailing newline, so the
                            // text ends without a blank line.
                            hargaTambahan.append(js.optInt("jumlah"));
                            hargaTambahan.append(" > ");
                            hargaTambahan.append("produk = ");
                            hargaTambahan.append(GueUtils.getAngkaHarga(js.optString("harga")));
                        }
                    }
                    return hargaTambahan.toString();
                } else
                    return null;
            } else {
                return null;
            }

        } catch (JSONException e) {
            return null;
        }
    }
}
