/*
 * Shows a product detail page by rendering an HTML template, kept in the "html" SharedPreferences
 * file, inside a WebView, with its {{...}} placeholders filled from the product JSON. The page is
 * drawn from the cached template first. On the first start it then requests the template version
 * and the product data (task 1). That response may replace the cached template and its extra data,
 * after which the page is redrawn and the action-bar menu is rebuilt from that extra data. Buttons
 * in the page report back through OnMemberClick with a status string, which opens buy dialogs,
 * sends cart (task 2) or favorite (task 3) requests, shares the product, or shows the gallery or
 * shipping dialog. Menu icons with HTTPS URLs are downloaded in the background into a cache
 * folder, and the menu is redrawn once they are saved.
 */
package co.gartevel.PRODUK;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.DialogCekOngkir;
import co.gartevel.DialogDetailGambar;
import co.gartevel.GetDomainName;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.ItemMultiBuy;
import co.gartevel.ItemSingleBuy;
import co.gartevel.KONFIRMASI.KonfirmasiTranskasiSingle;
import co.gartevel.ListVarian;
import co.gartevel.OnBuyConfirm;
import co.gartevel.R;

import com.squareup.picasso.Target;

import id.costum.InfoDigital;
import id.webview.MyWebChromeClient;
import id.webview.MyWebClientKostumProduk;
import id.webview.OnMemberClick;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for HTTP results (onTaskCompleted), for page button clicks (OnMemberClick)
 * and for buy confirmations (OnBuyConfirmed), so all three flows come back into this one activity.
 */
public class KostumDetailProduk extends AppCompatActivity implements AsyncTaskCompleteListener, OnMemberClick, OnBuyConfirm {
    WebView produk_webview;
    /**
     * json_produk is the product object that every placeholder and button reads from; it is
     * replaced only by a "data_produk" object whose status is "ok". setting_barang stays null
     * until that happens; after it, it is always a non-null object.
     */
    JSONObject json_produk, setting_barang;
    /**
     * Taken from the launching Intent's "id_barang" extra and sent with the data, cart and
     * favorite requests.
     */
    String id_barang;
    /**
     * Holds the keys "produk_html" (template), "produk_html_data_tambahan" (extra JSON with the
     * menu) and "versi_html_produk" (template version).
     */
    SharedPreferences html;
    WebSettings mWebSettings;
    MyWebChromeClient myWebChromeClient;
    MyWebClientKostumProduk myWebClient;
    /**
     * Rebuilt as a side effect of each template render through intializeVarian; the buy and cart
     * branches read it to choose between the variant dialogs and the plain flow.
     */
    private ArrayList<ListVarian> list_varian;
    SwipeRefreshLayout swipe_container_produk;

    /**
     * Sets up the WebView, draws the cached page straight away and wires pull-to-refresh; the
     * server request itself is made later, in onStart.
     */
    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kostum_detail_produk);

        //hilangkan elevasi dari ActionBar
        getSupportActionBar().setElevation(0);

        //hilangkan title dari ActionBar
        getSupportActionBar().setTitle("");

        //siapkan ActionBar dengan tombol untuk kembali
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipe_container_produk = findViewById(R.id.swipe_container_produk);

        produk_webview = findViewById(R.id.produk_webview);

        myWebChromeClient = new MyWebChromeClient(this);
        produk_webview.setWebChromeClient(myWebChromeClient);

        // JavaScript and DOM storage are turned on, so scripts inside the server-supplied template
        // can run and keep local state.
        mWebSettings = produk_webview.getSettings();
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);

        mWebSettings.setAllowFileAccess(true);

        // General file access stays on, but pages loaded from file URLs may not read other files
        // or content from other origins.
        mWebSettings.setAllowFileAccessFromFileURLs(false);
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);

        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);

        // Add a sensible user agent string.
        String userAgent = getPackageName() + " Bukaolshop " + mWebSettings.getUserAgentString();
        mWebSettings.setUserAgentString(userAgent);

        // setAcceptThirdPartyCookies exists only from Lollipop onward, so older devices keep the
        // platform default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(produk_webview, true);
        }

        // The custom client is created with this activity and then attached to the same WebView it
        // was configured for.
        myWebClient = new MyWebClientKostumProduk(this, this);
        myWebClient.setKostumWebClient(produk_webview);
        // Set a custom web client
        produk_webview.setWebViewClient(myWebClient);

        // tampilkan halaman dari cache lebih dulu
        html = getSharedPreferences("html", 0);

        // getPageCache returns "" when nothing has been stored yet, so this branch runs even on
        // the first launch and is skipped only if reading throws. json_produk is set to an empty
        // object first because the replacer reads it; every placeholder then becomes an empty
        // string until server data arrives.
        String pageCache = getPageCache();
        if (pageCache != null) {
            json_produk = new JSONObject();
            // Loaded without a base URL, unlike the redraw after the server response, so relative
            // links in this first render have no site to resolve against.
            produk_webview.loadData(getHtmlProdukReplacer(pageCache), "text/html", "UTF-8");
        }

        id_barang = getIntent().getStringExtra("id_barang");

        // A refresh always sends version "0" rather than the stored version. The page is dimmed to
        // half opacity until onTaskCompleted restores it.
        swipe_container_produk.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                produk_webview.setAlpha(0.5f);
                //panggil data dari server
                getDataFromServer("0");
            }
        });

    }

    /**
     * Returns null only when reading the preference throws; an empty store yields "".
     */
    private String getPageCache() {
        try {
            return html.getString("produk_html", "");
        } catch (Exception e) {
            //munculkan pesan error pada logcat
            GueUtils.logTryError(this, e);
            return null;
        }
    }

    /**
     * The template and its extra data are written together with commit, which finishes writing
     * before it returns, so getListMenu and the redraw in the same callback read a matching pair.
     */
    private void setPageCache(String html_page, String html_page_tambahan) {
        SharedPreferences.Editor editor = html.edit();
        editor.putString("produk_html", html_page);
        editor.putString("produk_html_data_tambahan", html_page_tambahan);
        editor.commit();
    }

    /**
     * Stored with apply; onStart sends this value on the next fresh launch, with "0" when none has
     * been saved.
     */
    private void setVersiHtmlProduk(String versi_html_produk) {
        SharedPreferences.Editor editor = html.edit();
        editor.putString("versi_html_produk", versi_html_produk);
        editor.apply();
    }

    /**
     * Sets the action-bar title and then replaces every occurrence of each placeholder, since
     * String.replace is not limited to the first match. Absent product keys become "". On any
     * exception the text replaced so far is still returned. Images: with 3 URLs, the first loop
     * fills placeholders 1 to 3; the second loop, which covers 2 to 7, finds only 4 to 7 still
     * unfilled and gives them the first URL. With no images, image placeholders stay unreplaced.
     */
    public String getHtmlProdukReplacer(String html) {
        try {
            //set judul pada halaman utama
            getSupportActionBar().setTitle(json_produk.optString("nama_barang", ""));

            //ganti placeholder pada halaman HTML dengan data produk
            html = html.replace("{{judul_produk}}", json_produk.optString("nama_barang", ""));
            html = html.replace("{{harga_produk}}", json_produk.optString("harga_barang", ""));
            html = html.replace("{{stok_produk}}", json_produk.optString("stok_barang", ""));
            html = html.replace("{{deskripsi_singkat}}", json_produk.optString("deskripsi_singkat", ""));
            html = html.replace("{{deskripsi_panjang}}", json_produk.optString("deskripsi_panjang", ""));
            html = html.replace("{{kondisi_produk}}", json_produk.optString("kondisi_barang", ""));
            html = html.replace("{{berat}}", json_produk.optString("berat", ""));
            html = html.replace("{{tanggal_produk}}", json_produk.optString("tanggal",""));
            html = html.replace("{{merek}}", json_produk.optString("merek",""));
            html = html.replace("{{sku}}", json_produk.optString("sku", ""));
            html = html.replace("{{dalam_kotak}}", json_produk.optString("dalam_kotak", ""));
            html = html.replace("{{harga_produk_asli}}", json_produk.optString("harga_barang_asli",""));
            html = html.replace("{{nama_kategori}}" , json_produk.optString("nama_kategori",""));
            //ganti gambar pertama dengan gambar dari JSON
            if(json_produk.has("list_gambar")){
                JSONArray list_gambar = json_produk.optJSONArray("list_gambar");
                if(list_gambar != null && list_gambar.length() > 0){
                    //mengubah gambar-gambar dinamis
                    for (int i = 0; i < list_gambar.length(); i++) {
                        html = html.replace("{{gambar_produk_" + String.valueOf(i + 1) + "}}", list_gambar.optJSONObject(i).optString("url_gambar_barang"));
                    }
                    //mengubah sisanya yang tidak memiliki URL gambar dengan URL gambar pertama
                    for (int i = 1; i < 7; i++) {
                        html = html.replace("{{gambar_produk_" + String.valueOf(i + 1) + "}}", list_gambar.optJSONObject(0).optString("url_gambar_barang"));
                    }
                }
            }

            // intializeVarian also refills list_varian, so each render resets the variants that
            // the buy and cart buttons use.
            html = html.replace("{{list_varian}}", intializeVarian());
            html = html.replace("{{json_cashback}}", getInfoCashback());
            html = html.replace("{{json_warna_ukuran}}", getJsonWarnaUkuran());

            //generate textview harga grosir
            String value_hargaGrosir = ProdukClass.getHargaGrosir(json_produk);
            if(value_hargaGrosir != null){
                html = html.replace("{{harga_grosir}}", value_hargaGrosir.replace("\n", "</br>"));
            }else{
                html = html.replace("{{harga_grosir}}", "");
            }

        } catch (Exception e) {
            //catat error pada logcat
            GueUtils.logTryError(this, e);
        }
        return html;
    }

    /**
     * Makes the server load run only once per activity instance; later trips back to the
     * foreground do not fetch again, and only pull-to-refresh fetches after that.
     */
    boolean hasLoaded = false;

    @Override
    protected void onStart() {
        super.onStart();

        //panggil data produk dari server
        if (!hasLoaded) {
            if (!isFinishing()){
                //panggil data dari server
                getDataFromServer(html.getString("versi_html_produk", "0"));
                hasLoaded = true;
            }
        }
    }

    /**
     * Task id 1 sends the response into the first branch of onTaskCompleted.
     */
    private void getDataFromServer(String versi) {
        HashMap<String, String> kirim = new HashMap<>();
        kirim.put("url", getString(R.string.endpoint) + "dashboard/get_kostum_produk.php");
        kirim.put("versi", versi);
        kirim.put("id_barang", id_barang);
        new HttpRequesterNew(this, kirim, 1, this);
    }

    /**
     * Dispatches on task id: 1 is the page and product data, 2 is add-to-cart and 3 is
     * add-to-favorite.
     */
    @Override
    public void onTaskCompleted(String response, int task_id) {
        if (task_id == 1) {
            try {
                // The indicator and the half-opacity dimming are cleared only for a
                // pull-to-refresh; the automatic load from onStart never set them.
                if (swipe_container_produk.isRefreshing()) {
                    produk_webview.setAlpha(1f);
                    swipe_container_produk.setRefreshing(false);
                }
                JSONObject json = new JSONObject(response);

                // The template part and the product part are handled independently; without an
                // "html_produk" object whose status is "ok", the cached template and version stay
                // as they are.
                JSONObject kostum_produk = json.optJSONObject("html_produk");
                if (kostum_produk != null) {
                    if (kostum_produk.optString("status").equals("ok")) {
                        //simpan versi kostum produk
                        setVersiHtmlProduk(kostum_produk.optString("versi_html","0"));
                        
                        //simpan halaman kostum produk ke cache
                        setPageCache(GueUtils.getHtmlReplacer(kostum_produk.optString("data_html"),this), kostum_produk.optString("data_tambahan", "{}"));
                    }
                }

                //muat data produk dari server
                JSONObject data_produk = json.optJSONObject("data_produk");
                if (data_produk != null) {
                    if (data_produk.optString("status").equals("ok")) {
                        // Only a successful product response replaces json_produk; otherwise the
                        // page keeps what was rendered last.
                        json_produk = data_produk;

                        // Settings are normalized to an empty object when absent or not an object,
                        // so the getters further down see a non-null value after any successful
                        // load.
                        if(data_produk.has("setting_barang")){
                            if(data_produk.optJSONObject("setting_barang")!=null){
                                setting_barang = data_produk.optJSONObject("setting_barang");
                            }else{
                                setting_barang = new JSONObject();
                            }
                        }else{
                            setting_barang = new JSONObject();
                        }

                        // Redraws from the cache, which may just have been updated above, using
                        // the shop website as the base URL so relative links and cookies resolve
                        // against it.
                        produk_webview.loadDataWithBaseURL(new GetDomainName(this).getUrlWebsite(), getHtmlProdukReplacer(getPageCache()), "text/html", "UTF-8", null);
                    }
                }
                //cetak ulang menu pada action bar
                initializeMenu();
                invalidateOptionsMenu();
            } catch (Exception e) {
                //munculkan pesan error pada logcat
                GueUtils.logTryError(this, e);
            }
        } else if (task_id == 2) {
            // A successful cart response names the product in the success dialog.
            if(GueUtils.cekStatusRespon(response)){
                ProdukClass.showDialogKeranjangSukses(this, json_produk.optString("nama_barang",""));
            }
        }else if(task_id == 3 && GueUtils.cekStatusRespon(response)){
            ProdukClass.showFavoriteAdd(this, json_produk.optString("nama_barang",""));
        }
    }

    /**
     * Collects the HTTPS icon URLs from data_menu that have no file yet in the cache folder
     * "icon_cache", then downloads them in one background task. File names come from
     * URLUtil.guessFileName, so two URLs that guess the same name share one file. Non-HTTPS or
     * absent URLs are skipped, and no task starts when nothing needs downloading.
     */
    private void initializeMenu() {
        JSONArray list_menu = getListMenu();
        if (list_menu != null) {
            ArrayList<String> list_url_icon = new ArrayList<>();
            for (int i = 0; i < list_menu.length(); i++) {
                JSONObject menu = list_menu.optJSONObject(i);
                //cek jika URL tersedia
                if (menu.has("path_url")) {
                    //cek jika URL tersebut merupakan HTTPS
                    if (URLUtil.isHttpsUrl(menu.optString("path_url"))) {
                        //jika iya, maka buat variable untuk folder penyimpanan & file gambarnya
                        File mediaStorageDir = new File(getCacheDir(), "icon_cache");

                        //buat variable nama file berdasarkan URL tersebut
                        String namaFile = URLUtil.guessFileName(menu.optString("path_url"), null, null);

                        //cek ketersediaan file ikon tersebut
                        boolean status_download = true;
                        if (mediaStorageDir.exists() && mediaStorageDir.isDirectory()) {
                            File mediaFile = new File(mediaStorageDir, namaFile);
                            if (mediaFile.exists() && mediaFile.isFile()) {
                                status_download = false;
                            }
                        }
                        if (status_download) {
                            list_url_icon.add(menu.optString("path_url"));
                        }
                    }
                }
            }
            if (list_url_icon.size() > 0) {
                new DownloadIconTask().execute(list_url_icon);
            }
        }
    }



    /**
     * Menu item ids are their indexes in data_menu, as assigned in onCreateOptionsMenu, so itemId
     * is used directly as an index. For the home button the lookup gives null, and that value is
     * not used.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (getListMenu() != null) {
            JSONObject data_itemId = getListMenu().optJSONObject(itemId);
            if (itemId == android.R.id.home) {
                // ke halaman sebelumnya
                finish();
            } else {
                int tujuan = data_itemId.optInt("tujuan", 0);
                //sesuaikan kode tujuan untuk metode kostum html
                switch (tujuan){
                    case 6:
                        tujuan = 7;
                        break;
                    case 7:
                        tujuan = 8;
                        break;
                    case 8:
                        tujuan = 9;
                        break;
                    case 9:
                        tujuan = 10;
                        break;
                }
                //panggil metode aksi kostum html
                GueUtils.aksiKlik(tujuan, data_itemId.optString("id"), this);
            }
        }else{
            if(itemId == android.R.id.home){
                // ke halaman sebelumnya
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds one item per data_menu entry in group 1, with its index as both the id and the order.
     * An item gets an icon, and is always shown on the bar, only when its HTTPS icon is already
     * cached; otherwise it shows as a titled entry. Icons under one fixed storage prefix are
     * tinted white. Any exception is logged, and true is still returned so the menu is displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            if (html != null) {
                JSONArray list_menu = getListMenu();
                if (list_menu != null) {
                    for (int i = 0; i < list_menu.length(); i++) {
                        JSONObject menu_item = list_menu.optJSONObject(i);
                        MenuItem data_menu = menu.add(1, i, i, menu_item.optString("judul_menu"));
                        if(menu_item.has("path_url")){
                            //cek jika URL tersebut merupakan HTTPS
                            if(URLUtil.isHttpsUrl(menu_item.optString("path_url"))){
                                //jika iya, maka buat variable untuk folder penyimpanan & file gambarnya
                                File mediaStorageDir = new File(getCacheDir(), "icon_cache");

                                //buat variable nama file berdasarkan URL tersebut
                                String namaFile = URLUtil.guessFileName(menu_item.optString("path_url"), null, null);
                                if(mediaStorageDir.exists() && mediaStorageDir.isDirectory()){
                                    File mediaFile = new File(mediaStorageDir, namaFile);
                                    if(mediaFile.exists() && mediaFile.isFile()){
                                        // The icon is decoded fresh from the cached file on every
                                        // menu rebuild.
                                        Drawable d = Drawable.createFromPath(mediaFile.getAbsolutePath());
                                        if(menu_item.optString("path_url","").startsWith("https://storage1.shopbuilder.example/icon/")){
                                            DrawableCompat.setTint(d, Color.WHITE);
                                        }
                                        data_menu.setIcon(d);
                                        data_menu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                                    }
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            //munculkan pesan error pada logcat
            GueUtils.logTryError(this, e);
        }
        return true;
    }

    /**
     * Handles the status strings sent from page buttons: "beli", "cart", "favorit", "share",
     * "list_gambar" and "ongkir". Unknown strings do nothing.
     */
    @Override
    public void OnMemberClick(String status) {
        if (status.equals("beli")) {
            //aksi saat tombol beli diklik
            if (GueUtils.onStatusAkunCheck(this)) {
                // The dialog gets the stock, the digital-input info, the preorder setting (null
                // when settings are not loaded) and the minimum quantity.
                ItemSingleBuy itemSingleBuy = new ItemSingleBuy(this, id_barang, json_produk.optString("nama_barang", ""), json_produk.optInt("stok_barang"), getInfoDigital(),setting_barang != null ? setting_barang.optString("preorder",null) : null, getMinBeli());
                itemSingleBuy.showDialog();
                // Real variants take priority; without them the dialog gets the colour and size
                // lists parsed from the product JSON, which may be empty.
                if (list_varian != null && !list_varian.isEmpty()) {
                    itemSingleBuy.setVarianTipe(list_varian, getMinBeli());
                } else {
                    itemSingleBuy.setVarianTipe(getChipWarna("warna"), getChipWarna("ukuran"));
                }
                // Passing this activity routes the confirmed purchase back to OnBuyConfirmed.
                itemSingleBuy.onBuyConfirmed(this);
            }
        } else if (status.equals("cart")) {
            //aksi saat tombol cart diklik
            if (GueUtils.onStatusAkunCheck(this)) {
                // When GueUtils.checkIfPascaCart is true, the cart button falls back to the same
                // flow as the buy button.
                if(GueUtils.checkIfPascaCart(this,id_barang)){
                    OnMemberClick("beli");
                }else{
                    // With variants, the multi-buy dialog lets the user choose. With no variants,
                    // or before any render has built the list, the product is posted straight to
                    // the cart as task 2, with a progress dialog.
                    if (list_varian != null) {
                        if (!list_varian.isEmpty()) {
                            ItemMultiBuy itemMultiBuy = new ItemMultiBuy(this, id_barang, json_produk.optString("nama_barang", ""), list_varian);
                            itemMultiBuy.showDialog();
                        } else {
                            GueUtils.showSimpleProgressDialog(this);
                            //lakukan proses add cart
                            HashMap<String, String> kirim = new HashMap<>();
                            kirim.put("url", getString(R.string.endpoint) + "akun/add_cart.php");
                            kirim.put("id_barang", id_barang);
                            new HttpRequesterNew(this, kirim, 2, this);
                        }
                    } else {
                        GueUtils.showSimpleProgressDialog(this);
                        //lakukan proses add cart
                        HashMap<String, String> kirim = new HashMap<>();
                        kirim.put("url", getString(R.string.endpoint) + "akun/add_cart.php");
                        kirim.put("id_barang", id_barang);
                        new HttpRequesterNew(this, kirim, 2, this);
                    }
                }
            }
        } else if (status.equals("favorit")) {
            //cek hak akses user
            if (GueUtils.onStatusAkunCheck(this)) {

                //lakukan proses add favorite
                HashMap<String, String> kirim = new HashMap<>();
                // Task 3 returns to onTaskCompleted, which shows the favorite notice when the
                // response status passes.
                kirim.put("url", getString(R.string.endpoint) + "akun/favorite/add_favorite.php");
                kirim.put("id_barang", id_barang);
                new HttpRequesterNew(this, kirim, 3, this);
                GueUtils.showSimpleProgressDialog(this, "Tunggu sebentar", "Sedang menambahkan item ke favorit", true);
            }

        }else if(status.equals("share")){
            ProdukClass.shareDialogProduk(this, json_produk.optString("nama_barang",""), id_barang);
        }else if(status.equals("list_gambar")){
            // The gallery opens at the first image and receives the full URL list; nothing opens
            // when there are no images.
            if(json_produk.has("list_gambar")){
                JSONArray list_gambar = json_produk.optJSONArray("list_gambar");
                ArrayList<String> list_urls = new ArrayList<>();
                for (int i = 0; i < list_gambar.length(); i++) {
                    list_urls.add(list_gambar.optJSONObject(i).optString("url_gambar_barang"));
                }
                if (list_urls.size() > 0) {
                    DialogDetailGambar dialogDetailGambar = new DialogDetailGambar();
                    Bundle bndl = new Bundle();
                    bndl.putString("url", list_urls.get(0));
                    bndl.putStringArrayList("url_list", list_urls);
                    dialogDetailGambar.setArguments(bndl);
                    dialogDetailGambar.show(getSupportFragmentManager(), "detail_gambar");
                }
            }
        }else if(status.equals("ongkir")){
            //cek ongkos kirim produk dari lokasi toko
            JSONArray list_gambar = json_produk.optJSONArray("list_gambar");
            Bundle bndl = new Bundle();
            bndl.putString("nama_produk", json_produk.optString("nama_barang", ""));
            bndl.putString("berat_produk", json_produk.optString("berat", ""));
            bndl.putString("harga_produk", json_produk.optString("harga_barang", ""));
            bndl.putString("gambar", list_gambar != null && list_gambar.length() > 0 ? list_gambar.optJSONObject(0).optString("url_gambar_barang") : null);
            bndl.putString("nomor_origin_produk", json_produk.optString("nomor_origin", ""));
            bndl.putString("id_origin", json_produk.optString("id_origin", ""));
            DialogCekOngkir dialogCekOngkir = new DialogCekOngkir();
            dialogCekOngkir.setArguments(bndl);
            dialogCekOngkir.show(getSupportFragmentManager(), "cek_ongkir");
        }
    }

    /**
     * Forwards the purchase to the confirmation screen. catatan_tambahan is passed as its JSON
     * text. The "varian" extra is set only when a variant was chosen, so the receiver can tell the
     * two cases apart.
     */
    @Override
    public void OnBuyConfirmed(String id_produk, String jumlah_item, String catatan_pembelian, JSONObject catatan_tambahan, String data_varian) {
        Intent ke_konfirmasi = new Intent(this, KonfirmasiTranskasiSingle.class);
        ke_konfirmasi.putExtra("id_barang", id_produk);
        ke_konfirmasi.putExtra("jumlah_item", jumlah_item);
        ke_konfirmasi.putExtra("catatan", catatan_pembelian);
        ke_konfirmasi.putExtra("catatan_tambahan", catatan_tambahan.toString());
        if (data_varian != null) {
            ke_konfirmasi.putExtra("varian", data_varian);
        }
        startActivity(ke_konfirmasi);
    }

    /**
     * Parses each "varian" entry into a ListVarian, with "opsi_varian" parsed from a JSON-array
     * string and multi_varian true only when it is 1. The summary text is returned only for two or
     * more variants: with variants A (price 5000, stock 3) and B (6000, 0) it gives "A (<price>) ~
     * 3 produk." and then the B line, each price formatted by GueUtils.getAngkaHarga. A single
     * variant returns "" but stays in list_varian. On an exception, the variants parsed so far are
     * kept.
     */
    private String intializeVarian() {
        list_varian = new ArrayList<>();
        try{
            list_varian = new ArrayList<>();
            if(json_produk.has("varian") && json_produk.optJSONArray("varian") != null){
                JSONArray list_varian_array = json_produk.optJSONArray("varian");
                for (int i = 0; i < list_varian_array.length(); i++) {
                    JSONObject json_varian = list_varian_array.getJSONObject(i);
                    JSONArray opsi_varian = new JSONArray(json_varian.optString("opsi_varian"));
                    ArrayList<String> list_opsi_varian = new ArrayList<>();
                    for (int j = 0; j < opsi_varian.length(); j++) {
                        list_opsi_varian.add(opsi_varian.optString(j));
                    }
                    ListVarian lv = new ListVarian(json_varian.optString("id_varian"), json_varian.optString("judul_varian"),
                            json_varian.optInt("harga_varian"), json_varian.optInt("stok_varian"), list_opsi_varian, (json_varian.optInt("multi_varian") == 1), GueUtils.cekVarianUtama(json_varian.optString("tipe_varian")));
                    // A JSON null comes back from optString as the text "null", so this check
                    // skips it.
                    if(!json_varian.optString("harga_asli_varian").equals("null")){
                        // TextUtils.isDigitsOnly("") is true, but optInt then gives 0, so the > 0
                        // test also leaves out empty values; "7500" passes and sets the original
                        // price.
                        if(TextUtils.isDigitsOnly(json_varian.optString("harga_asli_varian")) && json_varian.optInt("harga_asli_varian",0) > 0){
                            lv.setHarga_asli_varian(json_varian.optInt("harga_asli_varian"));
                        }
                    }
                    list_varian.add(lv);
                }
                if(list_varian.size() > 1){
                    StringBuilder builder = new StringBuilder();
                    for (ListVarian dt : list_varian){
                        builder.append(dt.getJudul()+" ("+ GueUtils.getAngkaHarga(String.valueOf(dt.getHarga_produk()))+") ~ "+dt.getStok()+" produk.\n");
                    }
                    return builder.toString();
                }else{
                    return "";
                }
            }
        }catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
        return "";
    }

    /**
     * Boxed so that null can mean no minimum was set; a non-numeric min_beli reads as 0.
     */
    private Integer getMinBeli(){
        if(setting_barang!=null) {
            if (setting_barang.has("min_beli")) {
                return setting_barang.optInt("min_beli", 0);
            }
        }
        return null;
    }

    /**
     * A "digital" object wins; otherwise "caption_fisik" alone produces a text input that is
     * neither required nor single-use. Returns null when neither key exists or settings are not
     * loaded.
     */
    private InfoDigital getInfoDigital(){
        if(setting_barang!=null){
            if(setting_barang.has("digital")){
                JSONObject value_digital = setting_barang.optJSONObject("digital");
                return new InfoDigital(
                        value_digital.optString("caption"),
                        value_digital.optString("tipe_input"),
                        value_digital.optBoolean("wajib_isi"),
                        value_digital.optBoolean("only_one", false));
            }else {
                if (setting_barang.has("caption_fisik")) {
                    return new InfoDigital(
                            setting_barang.optString("caption_fisik"),
                            "teks",
                            false,
                            false
                    );
                }
            }
        }
        return null;
    }

    /**
     * Each key is added only when its list is non-empty: colours Red and Blue with no sizes give
     * {"warna":["Red","Blue"]}, and neither list gives "{}".
     */
    private String getJsonWarnaUkuran(){
        JSONObject warna_ukuran = new JSONObject();
        try{
            if(!getChipWarna("warna").isEmpty()){
                warna_ukuran.put("warna", new JSONArray(getChipWarna("warna")));
            }
            if(!getChipWarna("ukuran").isEmpty()){
                warna_ukuran.put("ukuran", new JSONArray(getChipWarna("ukuran")));
            }
        }catch (Exception e){
            GueUtils.logTryError(this, e);
        }
        return warna_ukuran.toString();
    }

    /**
     * Builds the cashback JSON only when GueUtils.getStatusSaldo is true and the settings hold
     * "cashback"; otherwise it returns "{}". For the "persen" type an amount of 10 becomes "10%"
     * with a cap-and-minimum line; any other type shows a formatted fixed amount and only the
     * minimum purchase.
     */
    private String getInfoCashback(){
        JSONObject data_cashback = new JSONObject();
       try{
           //cek ketersediaan data dari server
           if(setting_barang!=null){
               if(GueUtils.getStatusSaldo(this) && setting_barang.has("cashback")){
                   JSONObject json_cashback = setting_barang.getJSONObject("cashback");
                   if(json_cashback.has("caption")){
                       data_cashback.put("caption", json_cashback.optString("caption"));
                   }
                   if(json_cashback.optString("tipe_cashback").equals("persen")){
                       data_cashback.put("jumlah_cashback", json_cashback.optString("jumlah_cashback")+"%");
                       data_cashback.put("max_cashback", "Maksimal cashback "+GueUtils.getAngkaHarga(json_cashback.optString("maksimal_cashback"))+", dengan minimum pembelian "+GueUtils.getAngkaHarga(json_cashback.optString("minimum_pembelian")));
                   }else{
                       data_cashback.put("jumlah_cashback", "Cashback "+GueUtils.getAngkaHarga(json_cashback.optString("jumlah_cashback")));
                       data_cashback.put("max_cashback", "Minimum pembelian "+GueUtils.getAngkaHarga(json_cashback.optString("minimum_pembelian")));
                   }
               }
           }
       }catch (Exception e){
           GueUtils.logTryError(this, e);
       }
       return data_cashback.toString();
    }

    /**
     * The field is stored as JSON-array text; it is parsed only when GueUtils.cekList accepts it.
     * A parse error is logged and the items read so far are returned.
     */
    private List<String> getChipWarna(String type) {
        //mengenerate layout chip warna
        List<String> list_warna_arrays = new ArrayList<>();
        try {
           if (GueUtils.cekList(json_produk.optString(type))) {
                JSONArray jarray_warna = new JSONArray(json_produk.optString(type));
                for (int k = 0; k < jarray_warna.length(); k++) {
                    list_warna_arrays.add(jarray_warna.getString(k));
                }
            }
        } catch (JSONException e) {
            GueUtils.logTryError(this, e);
        }
        return list_warna_arrays;
    }

    /**
     * Request timeouts trigger no action in this activity.
     */
    @Override
    public void onTimeOut() {

    }

    /**
     * While the image dialog is shown it receives every permission result; otherwise a grant for
     * request code 1, the code used by mintaIzin, retries the share.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //izin dari DialogDetailGambar diteruskan ke dialognya, izin share mengulang share
        Fragment detail_gambar = getSupportFragmentManager().findFragmentByTag("detail_gambar");
        if (detail_gambar != null) {
            detail_gambar.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mintaIzin();
        }
    }

    /**
     * Kept in a field because Picasso holds Targets weakly; a local variable could be collected
     * before the image finishes loading.
     */
    Target targetShare;
    /**
     * From Android 10, or when storage permissions are already held, shares the first product
     * image along with the text. Otherwise it asks for storage permissions with code 1, and the
     * result comes back to onRequestPermissionsResult. Nothing is shared when the product has no
     * images.
     */
    public void mintaIzin() {
        String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || !GueUtils.lacksPermissions(this, PERMISSIONS_STORAGE)) {
            if(json_produk.has("list_gambar")){
                if(json_produk.optJSONArray("list_gambar") != null && json_produk.optJSONArray("list_gambar").length() > 0){
                    // getStringBuilder is called twice, so the target and the share call each get
                    // their own builder built from the same data.
                    targetShare = ProdukClass.newTarget(this, getStringBuilder());
                    ProdukClass.shareProduk(this, json_produk.optJSONArray("list_gambar").optJSONObject(0).optString("url_gambar_barang"), targetShare, getStringBuilder());
                }
            }
        } else {
            if (GueUtils.lacksPermissions(this, PERMISSIONS_STORAGE)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 1);
            }
        }
    }

    /**
     * Appends the name, then the price, description and product URL pieces from the ProdukClass
     * helpers, each given the share flags from getJsonShare.
     */
    private StringBuilder getStringBuilder(){
        return new StringBuilder()
                .append(json_produk.optString("nama_barang","")) //menambahkan judul produk
                .append(ProdukClass.getHargaProduk(getJsonShare(), json_produk.optString("harga_barang",""))) //menambahkan harga produk
                .append(ProdukClass.getDeskripsi(getJsonShare(), json_produk.optString("deskripsi_panjang",""))) //menambahkan deskripsi produk
                .append(ProdukClass.getStatusUrl(this, getJsonShare(), json_produk.optString("nama_barang",""), id_barang)); //menambahkan URL produk-nya
    }

    /**
     * Uses the "list_share" object from settings. Otherwise it builds default flags s0, s1 and s2,
     * all true. If "list_share" is not an object, the logged exception leaves an empty object.
     */
    private JSONObject getJsonShare(){
        //mengecek ketersediaan json_share
        JSONObject json_share = new JSONObject();
        try{
            if(setting_barang != null && setting_barang.has("list_share")){
                json_share = setting_barang.getJSONObject("list_share");
            }else{
                json_share.put("s0", true);
                json_share.put("s1", true);
                json_share.put("s2", true);
            }
        }catch (Exception e){
            GueUtils.logTryError(this, e);
        }
        return json_share;
    }

    /**
     * Downloads each icon, decodes it, re-encodes it as PNG and writes it to "icon_cache" under
     * its guessed name, overwriting any existing file. PNG is lossless, so the quality value 100
     * has no effect. A failure outside the file write cancels the task, so later URLs are skipped;
     * a cancelled AsyncTask runs onCancelled instead of onPostExecute, so the menu is not redrawn
     * then.
     */
    private class DownloadIconTask extends AsyncTask<ArrayList<String>, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(ArrayList<String>... params) {
            Bitmap bitmap;

            for (int i = 0; i < params[0].size(); i++) {
                HttpURLConnection urlConnection = null;
                InputStream inputStream = null;
                try {
                    URL imageUrl = new URL(params[0].get(i));
                    urlConnection = (HttpURLConnection) imageUrl.openConnection();
                    inputStream = urlConnection.getInputStream();
                    // decodeStream returns null for data that is not an image; compress then
                    // throws, and the outer catch cancels the whole task.
                    bitmap = BitmapFactory.decodeStream(inputStream);

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    //menyimpan gambar sebagai format file PNG
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                    //Variable untuk nama file
                    String namaFile = URLUtil.guessFileName(params[0].get(i), null, null);
                    File mediaStorageDir = new File(KostumDetailProduk.this.getCacheDir(), "icon_cache");
                    // Create the storage directory if it does not exist
                    if (!mediaStorageDir.exists()) {
                        mediaStorageDir.mkdirs();
                    }

                    try {
                        File mediaFile = new File(mediaStorageDir, namaFile);
                        // createNewFile returns false when the file already exists, but the stream
                        // below truncates and rewrites it either way.
                        mediaFile.createNewFile();

                        //menulis bytes pada file
                        FileOutputStream fo = new FileOutputStream(mediaFile);
                        try {
                            fo.write(bytes.toByteArray());
                        } finally {
                            fo.close();
                        }
                    } catch (IOException e) {
                        GueUtils.logTryError(KostumDetailProduk.this, e);
                    }
                } catch (Exception e) {
                    GueUtils.logTryError(KostumDetailProduk.this, e);
                    //aksi saat terjadi error
                    if (!isCancelled()) {
                        //tutup proses unduh saat mengalami error fatal
                        cancel(true);
                    }
                } finally {
                    // Runs for every URL, including the one that failed, before the next iteration
                    // or the cancellation takes effect.
                    try {
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception e) {
                        GueUtils.logTryError(KostumDetailProduk.this, e);
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after every download succeeded; invalidating the menu makes
         * onCreateOptionsMenu pick up the newly cached icons.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // update menu dengan ikon baru
            invalidateOptionsMenu();
        }
    }

    /**
     * Parses the stored extra data on every call; returns null when it holds no "data_menu" or
     * cannot be parsed, and callers treat null as no custom menu.
     */
    private JSONArray getListMenu(){
        try{
            JSONObject value_tambahan = new JSONObject(html.getString("produk_html_data_tambahan", "{}"));
            if(value_tambahan.has("data_menu")){
                return value_tambahan.optJSONArray("data_menu");
            }
        }catch (Exception e){
            GueUtils.logTryError(this, e);
        }
        return null;
    }
}
