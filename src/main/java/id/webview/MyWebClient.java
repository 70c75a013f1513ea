/*
 * Routes link clicks from the app's web views either to native screens, dialogs and actions or
 * back to the WebView. shouldOverrideUrlLoading checks each URL in a fixed order. Chat, Telegram,
 * Play Store and YouTube links and other non-http schemes go out through ACTION_VIEW. Links
 * flagged with open_browser go to the system browser. Shop URLs accepted by GetDomainName are
 * mapped by path in newWebsite. Anything left over gets a progress overlay on a KostumPage (or an
 * OkHttp fetch when it carries a shortcode flag), or is passed to GueUtils.openNotification. The
 * setters must run before navigation, because the same fields decide whether progress can show and
 * whether contact and scan routes do anything.
 */
package id.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import co.gartevel.AKUN.AlamatSaya;
import co.gartevel.AKUN.CHAT.SemuaChatActivity;
import co.gartevel.AKUN.DialogSettingPin;
import co.gartevel.AKUN.FavoriteActivity;
import co.gartevel.AKUN.InformasiUser;
import co.gartevel.AKUN.TambahAlamat;
import co.gartevel.AKUN.VOUCHER.DialogConvertSaldo;
import co.gartevel.AKUN.VOUCHER.DialogLihatPoin;
import co.gartevel.AKUN.VOUCHER.PromoActivity;
import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.CariActivity;
import co.gartevel.DASHBOARD.Dashboard_New;
import co.gartevel.DialogTopup;
import co.gartevel.FRAGMENT_UTAMA.SALDO.SaldoHistoryActivity;
import co.gartevel.FRAGMENT_UTAMA.SALDO.SaldoHistorySingleActivity;
import co.gartevel.GetDomainName;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.KONFIRMASI.KeranjangBelanja;
import co.gartevel.KONFIRMASI.KonfirmasiPembayaran;
import co.gartevel.KONFIRMASI.KonfirmasiTranskasiSingle;
import co.gartevel.KONFIRMASI.KostumTransaksiDibuat;
import co.gartevel.KategoriActivity;
import co.gartevel.KontakActivity;
import co.gartevel.KostumPage;
import co.gartevel.NOTIFIKASI.NotifikasiActivity;
import co.gartevel.PRODUK.ProdukClass;
import co.gartevel.PeraturanActivity;
import co.gartevel.R;
import co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;
import co.gartevel.RIWAYAT_TRANSAKSI.ListTransaksiActivity;
import co.gartevel.UbahPassword;

import es.dmoral.toasty.Toasty;

import id.Scanner.DialogScanner;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Returning true from shouldOverrideUrlLoading keeps the WebView from loading the URL; returning
 * false lets the WebView load it itself.
 */
public class MyWebClient extends WebViewClient {
    /**
     * Set to true by either setKostumWebClient overload. It decides whether unhandled links go
     * through showProgress or to GueUtils.openNotification.
     */
    Boolean isKostum = false;
    /**
     * Once true, every later onPageFinished clears the history, since nothing here resets it. The
     * refresh_saldo route sets it before reloading a KostumPage.
     */
    public  Boolean shouldClearHistory = false;
    Activity activity;
    WebView webview;
    /**
     * Only the two-argument setKostumWebClient sets this; hideProgress and showProgress do nothing
     * unless both it and webview are set.
     */
    ProgressBar progressKostum;
    /**
     * Required by the ambil_kontak and scan routes; without it those links are consumed silently.
     */
    JsInterface jsInterface;
    /**
     * Only the activity is set here, and every intent, toast and dialog uses it. The other fields
     * stay null or false until the setters run.
     */
    public MyWebClient(Activity activity){
        this.activity = activity;
    }
    /**
     * Turns on the full progress behaviour: showProgress dims the webview and shows this bar, and
     * hideProgress undoes it.
     */
    public void setKostumWebClient(ProgressBar progress, WebView webview){
        this.progressKostum = progress;
        this.webview = webview;
        this.isKostum = true;
    }
    public void setJsInterface(JsInterface jsInterface){
        this.jsInterface = jsInterface;
    }
    /**
     * Leaves progressKostum as it was, so if it was never set, showProgress returns false and no
     * overlay appears. Unhandled links still go through showProgress instead of openNotification.
     */
    public void setKostumWebClient(WebView webview){
        this.webview = webview;
        this.isKostum = true;
    }
    /**
     * The checks run in order and the first match wins: external apps, other schemes, open_browser
     * flags, then routing of own-domain URLs, then a fallback.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        // These prefixes are checked before the http test, so https Play Store and YouTube links
        // also leave the WebView. The result is true even when no app can open them, in which case
        // only a warning toast is shown.
        if (url.startsWith("whatsapp://")
                || url.startsWith("tg:")
                || url.startsWith("https://play.google.com/store/apps/details?")
                || url.startsWith("https://www.youtube.com/")
                || url.startsWith("https://youtu.be/")) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e){
                Toasty.warning(activity,"Aplikasi tidak ditemukan",Toast.LENGTH_LONG).show();
            }
            return true;
        }
        // Covers any scheme other than http and https, for example mailto:. hideProgress runs
        // first so a dimmed overlay is not left behind. If no activity handles the intent, false
        // lets the WebView try to load the URL; any other exception swallows the navigation.
        if ((!url.startsWith("http://") && !url.startsWith("https://"))) {
            hideProgress(webview);
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            } catch (Exception e){
                return true;
            }
        }


        try {
            Uri uri = Uri.parse(url);
            if (uri != null && (uri.getQueryParameter("bukaolshop_open_browser") != null && uri.getQueryParameter("bukaolshop_open_browser").equals("true") || uri.getQueryParameter("open_browser") != null && uri.getQueryParameter("open_browser").equals("true"))){
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
                    return true;
                } catch (Exception e){
                    // no browser available, continue with in-app handling
                }
            }



            // newWebsite runs only when isWebsiteValid accepts the URL, because of short-circuit
            // evaluation. When newWebsite returns true it has already handled the link, so the
            // empty branch falls through to return true.
            GetDomainName domainName = new GetDomainName(activity);
            if(domainName.isWebsiteValid(url) && newWebsite(uri)){

            } else {
                // Reached for foreign URLs and for own URLs that newWebsite declined. On a
                // KostumPage, showProgress usually returns false, so the WebView loads the page
                // under the overlay; otherwise openNotification receives the URL and true blocks
                // the WebView.
                if (isKostum){
                    return showProgress(uri);
                } else {
                    GueUtils.openNotification(activity, "url", url, "", "");
                }
                return true;
            }

        } catch (Exception e){
            // After logging, any exception in parsing or routing gets the same fallback as the
            // branch above.
            GueUtils.logTryError(activity,e);
            if (isKostum){
                return showProgress(Uri.parse(url));
            } else {
                GueUtils.openNotification(activity, "url", url, "", "");
            }
            return true;
        }
        // Reached only when newWebsite returned true.
        return true;
    }

    /**
     * Fires for every page load, including pages rendered through loadOverideHtml, so this is
     * where the overlay from showProgress is removed.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        hideProgress(view);
        // History is cleared after the reloaded page finishes, so Back does not return to pages
        // from before the refresh.
        if (webview != null && shouldClearHistory){
            webview.clearHistory();
        }
    }

    /**
     * Does nothing unless both progressKostum and webview are set. The title comes from the view
     * passed in; on a failed fetch that is the webview field.
     */
    private void hideProgress(WebView view){
        if (progressKostum != null && webview != null){
            // The action bar title follows the loaded page's title only when the host is a
            // KostumPage.
            if (activity instanceof KostumPage){
                ((KostumPage)activity).getSupportActionBar().setTitle(view.getTitle());
            }
            progressKostum.setVisibility(View.GONE);
            // Restores the full opacity that showProgress lowered to 0.5.
            webview.setAlpha(1);
        }
    }
    /**
     * Returns true only when it takes over loading through loadOverideHtml; otherwise false lets
     * the WebView load the URL normally. For example, ?bukaolshop_shortcode=true on a KostumPage
     * triggers the OkHttp fetch.
     */
    public Boolean showProgress(Uri uri){
        if (progressKostum != null && webview != null && activity instanceof KostumPage){
            progressKostum.setVisibility(View.VISIBLE);
            webview.setAlpha(0.5f);

            if (uri != null && uri.getQueryParameter("bukaolshop_shortcode") != null && uri.getQueryParameter("bukaolshop_shortcode").equals("true")){
                loadOverideHtml(uri.toString());
                return true;
            }
        }
        return false;
    }
    // Fetches the page with a shortcode user agent and renders the processed HTML in the KostumPage webview
    private void loadOverideHtml(String url){
        // The request's User-Agent is the package name followed by two marker words.
        if (activity != null){
            final String user_agent = activity.getPackageName() + " Bukaolshop " + " Bukaolshop_using_shortcode";
            // A new client is built for each call, and callTimeout limits the whole call,
            // including the body read, to 60 seconds.
            OkHttpClient client = new OkHttpClient.Builder().callTimeout(60, TimeUnit.SECONDS)
                .addNetworkInterceptor(new Interceptor() {
                    // As a network interceptor, this sets the header on each network request
                    // OkHttp sends, redirects included.
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request().newBuilder()
                                .header("User-Agent", user_agent).build();
                        return chain.proceed(request);

                    }
                })

                .build();

            Request request = new Request.Builder().url(url).build();

            Call call = client.newCall(request);

            // enqueue runs the callbacks on an OkHttp background thread, so every UI change goes
            // through runOnUiThread.
            call.enqueue(new Callback() {
                // Two toasts are shown: a fixed message, then the exception text, or an empty
                // string when the exception has no message.
                @Override
                public void onFailure(Call call, final IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toasty.error(activity, "Halaman gagal dimuat", Toast.LENGTH_SHORT).show();
                            Toasty.error(activity, e.getMessage()!= null ? e.getMessage() : "",Toast.LENGTH_LONG).show();
                            hideProgress(webview);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // The whole body is read into memory before rendering.
                        final String res = response.body().string();

                        // The HTML goes through GueUtils.getHtmlReplacer and into the KostumPage's
                        // own getWebview(). With a null base URL, Android uses about:blank, so
                        // relative links in the HTML are not resolved against the site.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((KostumPage)activity).getWebview().loadDataWithBaseURL(null, GueUtils.getHtmlReplacer(res, activity), "text/html", "UTF-8", null);
                            }
                        });
                    } catch (Exception e){
                        // Errors while reading or rendering reuse onFailure, so the user gets the
                        // same toasts and the overlay is cleared.
                        onFailure(call, new IOException(e));
                    }
                }
            });
        }
    }
    /**
     * Returns true when the URL matched a known route, even if a login check or an unknown
     * sub-page means nothing actually opens. False hands the URL back to the caller's fallback.
     * Exceptions are logged and also return false.
     */
    public Boolean newWebsite(Uri uri){
        try {

            // The empty-path case is handled first, which is why later branches can call get(0)
            // directly. A root URL returns to Dashboard_New only from KostumTransaksiDibuat;
            // anywhere else it is declined.
            if (uri.getPathSegments().isEmpty()){
                if (activity instanceof KostumTransaksiDibuat) {
                    Intent intent = new Intent(activity, Dashboard_New.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } else {
                    return false;
                }
            } else if (uri.getPathSegments().size() == 1 && uri.getPathSegments().get(0).equals("kategori") && activity instanceof Dashboard_New){
                ((Dashboard_New) activity).changeFragment(2);
            } else if (uri.getPathSegments().size() == 2 && uri.getPathSegments().get(0).equals("kategori")){
                // The id is the text after the last hyphen, so /kategori/baju-anak-12 gives 12.
                // With no hyphen, lastIndexOf returns -1 and the whole segment is used; unlike
                // produk, the id is not checked to be digits.
                String id_kategori = uri.getPathSegments().get(1).substring(uri.getPathSegments().get(1).lastIndexOf("-") + 1).trim();
                Intent intent = new Intent(activity, KategoriActivity.class);
                intent.putExtra("id_kategori", id_kategori);
                activity.startActivity(intent);
            } else if (uri.getPathSegments().size() == 2 && uri.getPathSegments().get(0).equals("produk")){
                String id_barang = uri.getPathSegments().get(1).substring(uri.getPathSegments().get(1).lastIndexOf("-") + 1).trim();
                // A product id that is not all digits does nothing, but the method still returns
                // true, so the link is swallowed.
                if (TextUtils.isDigitsOnly(id_barang)){
                    // getBooleanQueryParameter is false only when the parameter is missing,
                    // "false" or "0". So /produk/kaos-45?catatan=merah opens
                    // KonfirmasiTranskasiSingle with id 45 and quantity "1".
                    if (uri.getBooleanQueryParameter("catatan",false)){
                        if (GueUtils.onStatusAkunCheck(activity)) {
                            Intent intent = new Intent(activity, KonfirmasiTranskasiSingle.class);
                            intent.putExtra("id_barang", id_barang);
                            intent.putExtra("jumlah_item", "1");
                            intent.putExtra("catatan", uri.getQueryParameter("catatan"));
                            intent.putExtra("catatan_tambahan", "{}");

                            activity.startActivity(intent);
                        }
                    } else if (uri.getBooleanQueryParameter("aksi", false)){
                        // Any aksi value except false or 0 enters this branch; only cart and
                        // favorit act, and other values just show a warning.
                        if (uri.getQueryParameter("aksi").equals("cart")){
                            ProdukClass.addToKeranjang(activity, id_barang);
                        } else if (uri.getQueryParameter("aksi").equals("favorit")){
                            ProdukClass.addToFavorite(activity, id_barang);
                        } else {
                            Toasty.warning(activity,"Aksi tidak ditemukan").show();
                        }
                    } else {
                        // A plain product link opens the screen whose intent
                        // GueUtils.getIntentProduk returns.
                        Intent intent = GueUtils.getIntentProduk(activity);
                        intent.putExtra("id_barang", id_barang);
                        activity.startActivity(intent);
                    }
                }
            } else if (uri.getPathSegments().size() == 1 && uri.getPathSegments().get(0).equals("search") && uri.getQueryParameter("q") != null){
                // q only has to be present, so an empty search string is also passed on.
                Intent intent = new Intent(activity, CariActivity.class);
                intent.putExtra("query", uri.getQueryParameter("q"));
                activity.startActivity(intent);
            } else if (uri.getPathSegments().get(0).equals("ambil_kontak")){
                // Delegates to the JS interface's contact picker; without one, the link does
                // nothing.
                if (jsInterface != null){
                    jsInterface.selectContact();
                }
            } else if (uri.getPathSegments().get(0).equals("scan_barcode")){
                // The three scan routes differ only in the scanner type passed: barcode, qr or
                // all.
                callDialogScan("barcode");
            } else if (uri.getPathSegments().get(0).equals("scan_qr")){
                callDialogScan("qr");
            } else if (uri.getPathSegments().get(0).equals("scan_all")){
                callDialogScan("all");
            } else if (uri.getPathSegments().get(0).equals("konfirmasi_pembayaran") && uri.getQueryParameter("nomor_pembayaran") != null){
                // Without nomor_pembayaran, this branch is skipped and the URL ends at the final
                // else, returning false.
                Intent intent = new Intent(activity, KonfirmasiPembayaran.class);
                intent.putExtra("nomor_pembayaran", uri.getQueryParameter("nomor_pembayaran"));
                activity.startActivity(intent);
            } else if (uri.getPathSegments().get(0).equals("ganti-rekening") && activity instanceof KostumTransaksiDibuat){
                ((KostumTransaksiDibuat)activity).gantiRekening();
            } else if (uri.getPathSegments().get(0).equals("pages")){
                // The whole raw query string is the key, not a parameter value. /pages?voucher
                // matches, but /pages?x=voucher does not. Unknown keys leave intent null and start
                // nothing.
                String pages = uri.getQuery();
                if (!TextUtils.isEmpty(pages)){
                    Intent intent = null;
                    switch (pages){
                        case "informasi":
                            intent = new Intent(activity, PeraturanActivity.class);
                            break;
                        case "voucher":
                            intent = new Intent(activity, PromoActivity.class);
                            break;
                        case "kontak":
                            intent = new Intent(activity, KontakActivity.class);
                            break;
                        case "redeem":
                            intent = new Intent(activity, PromoActivity.class);
                            intent.putExtra("halaman","redeem");
                            break;
                        case "myvoucher":
                            // Only myvoucher is gated by GueUtils.onStatusAkunCheck; if the check
                            // fails, intent stays null.
                            if (GueUtils.onStatusAkunCheck(activity)) {
                                intent = new Intent(activity, PromoActivity.class);
                                intent.putExtra("halaman","myvoucher");
                            }
                            break;
                        case "promo":
                            intent = new Intent(activity, PromoActivity.class);
                            intent.putExtra("halaman","promo");
                            break;
                    }
                    if (intent != null) {
                        activity.startActivity(intent);
                    }
                }

            } else if (uri.getPathSegments().get(0).equals("cart") ) {
                if (GueUtils.onStatusAkunCheck(activity)) {
                    Intent intent = new Intent(activity, KeranjangBelanja.class);
                    activity.startActivity(intent);
                }
            } else if (uri.getPathSegments().get(0).equals("akun")){
                // The page parameter takes priority over the raw query, so /akun?page=alamat and
                // /akun?alamat both select alamat. An empty or unknown value matches no case.
                String page = "";
                if (!TextUtils.isEmpty(uri.getQueryParameter("page"))){
                    page = uri.getQueryParameter("page");
                } else if (!TextUtils.isEmpty(uri.getQuery())){
                    page = uri.getQuery();
                }
                switch (page){
                    case "profil":
                        if (GueUtils.onStatusAkunCheck(activity)) {
                            Intent intent = new Intent(activity, InformasiUser.class);
                            // The result comes back to the host activity's onActivityResult with
                            // request code 889.
                            activity.startActivityForResult(intent, 889);
                        }
                        break;
                    case "transaksi":
                        if (GueUtils.onStatusAkunCheck(activity)) {
                            // Only a non-empty, all-digit nomor opens a single transaction;
                            // anything else opens the list.
                            if (!TextUtils.isEmpty(uri.getQueryParameter("nomor")) && TextUtils.isDigitsOnly(uri.getQueryParameter("nomor"))){
                                Intent intent = new Intent(activity, DetailTransaksi.class);
                                intent.putExtra("nomor_pembayaran", uri.getQueryParameter("nomor"));
                                activity.startActivity(intent);
                            } else {
                                Intent intent = new Intent(activity, ListTransaksiActivity.class);
                                activity.startActivity(intent);
                            }
                        }
                        break;
                    case "alamat":
                        if (GueUtils.onStatusAkunCheck(activity)) {
                            Intent intent = new Intent(activity, AlamatSaya.class);
                            activity.startActivity(intent);
                        }
                        break;
                    case "alamatbaru":
                        if (GueUtils.onStatusAkunCheck(activity)) {
                            Intent intent = new Intent(activity, TambahAlamat.class);
                            intent.putExtra("dari", "alamatsaya");
                            // Results return with request code 401, and the extra dari tells the
                            // screen it was opened from the address list.
                            activity.startActivityForResult(intent,401);
                        }
                        break;
                    case "favorit":
                        if (GueUtils.onStatusAkunCheck(activity)) {
                            Intent intent = new Intent(activity, FavoriteActivity.class);
                            activity.startActivity(intent);
                        }
                        break;
                    case "topup":
                        // When the first branch is not taken, onStatusAkunCheck runs a second time
                        // in the else-if. Hosts other than Dashboard_New and KostumPage get no
                        // dialog.
                        if (GueUtils.onStatusAkunCheck(activity) && activity instanceof Dashboard_New) {
                            DialogTopup topup = new DialogTopup();
                            topup.display(((Dashboard_New) activity).getSupportFragmentManager(), GueUtils.getJumlah(GueUtils.getTotalSaldo(activity)),"Topup " + GueUtils.getNamaSaldo(activity));
                        } else if (GueUtils.onStatusAkunCheck(activity) && activity instanceof KostumPage) {

                            // The dialog is given the stored balance, formatted by
                            // GueUtils.getJumlah, and a title built from the balance name.
                            DialogTopup topup = new DialogTopup();
                            topup.display(((KostumPage) activity).getSupportFragmentManager(), GueUtils.getJumlah(GueUtils.getTotalSaldo(activity)), "Topup " + GueUtils.getNamaSaldo(activity));
                        }
                        break;
                    case "notifikasi":
                        if (GueUtils.onStatusAkunCheck(activity)) {
                            Intent intent = new Intent(activity, NotifikasiActivity.class);
                            activity.startActivity(intent);
                        }
                        break;
                    case "chat":
                        if (GueUtils.onStatusAkunCheck(activity)) {
                            Intent intent = new Intent(activity, SemuaChatActivity.class);
                            activity.startActivity(intent);
                        }
                        break;
                    case "withdraw":
                        if (GueUtils.onStatusAkunCheck(activity)) {
                            Intent intent = new Intent(activity, SaldoHistorySingleActivity.class);
                            intent.putExtra("tipe","withdraw");
                            activity.startActivity(intent);
                        }
                        break;
                    case "saldo_history":
                        if (GueUtils.onStatusAkunCheck(activity)) {
                            Intent intent = new Intent(activity, SaldoHistoryActivity.class);
                            activity.startActivity(intent);
                        }
                        break;
                    case "catatan_saldo":
                        if (GueUtils.onStatusAkunCheck(activity)) {
                            Intent intent = new Intent(activity, SaldoHistorySingleActivity.class);
                            intent.putExtra("tipe", "catatan_saldo");
                            activity.startActivity(intent);
                        }
                        break;
                    case "riwayat_topup":
                        if (GueUtils.onStatusAkunCheck(activity)) {
                            Intent intent = new Intent(activity, SaldoHistorySingleActivity.class);
                            intent.putExtra("tipe","riwayat_topup");
                            activity.startActivity(intent);
                        }
                        break;
                    case "logout":
                        if (GueUtils.onStatusAkunCheck(activity)) {
                            // Logout happens only when the positive button is pressed; Batal just
                            // closes the dialog.
                            new AlertDialog.Builder(activity)
                                    .setTitle("Logout")
                                    .setMessage("Apa anda yakin ingin keluar dari akun ini?")
                                    .setPositiveButton("Keluar", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            GueUtils.logout(activity);
                                        }
                                    })
                                    .setNegativeButton("Batal", null)
                                    .setIcon(R.drawable.ic_settings_48px)
                                    .show();
                        }
                        break;
                    case "pin": {
                        if (GueUtils.onStatusAkunCheck(activity)) {
                            // The dialog is shown only when the host is a KostumPage or
                            // Dashboard_New, because it needs their fragment manager.
                            DialogSettingPin pin = new DialogSettingPin();

                            if (activity instanceof KostumPage) {
                                pin.show(((KostumPage) activity).getSupportFragmentManager(), "setting_pin");
                            } else if (activity instanceof Dashboard_New) {
                                pin.show(((Dashboard_New) activity).getSupportFragmentManager(), "setting_pin");
                            }
                        }
                        break;
                    }
                    case "password": {
                        if (GueUtils.onStatusAkunCheck(activity)) {
                            Intent intent = new Intent(activity, UbahPassword.class);
                            activity.startActivity(intent);
                        }
                        break;
                    }
                    case "poin": {
                        if (GueUtils.onStatusAkunCheck(activity)) {
                            // Same hosting rule as the PIN dialog above.
                            DialogLihatPoin poin = new DialogLihatPoin();

                            if (activity instanceof KostumPage) {
                                poin.show(((KostumPage) activity).getSupportFragmentManager(), "lihat_poin");
                            } else if (activity instanceof Dashboard_New) {
                                poin.show(((Dashboard_New) activity).getSupportFragmentManager(), "lihat_poin");
                            }
                        }
                        break;
                    }
                    case "convertpoin": {
                        if (GueUtils.onStatusAkunCheck(activity)) {
                            // Unlike the other dialogs, this one takes the activity and shows
                            // itself, so it does not depend on the host's type.
                            DialogConvertSaldo convertSaldo = new DialogConvertSaldo(activity);
                            convertSaldo.initializeAndShow();
                        }
                        break;
                    }
                }
            } else if (uri.getPathSegments().size() == 2 && uri.getPathSegments().get(0).equals("digital")){
                // A numeric id opens a new KostumPage with id_page, so /digital/7 gives id_page 7.
                // Anything else returns false to the caller's fallback.
                if (!TextUtils.isEmpty(uri.getPathSegments().get(1)) && TextUtils.isDigitsOnly(uri.getPathSegments().get(1))){
                    Intent intent = new Intent(activity, KostumPage.class);
                    intent.putExtra("id_page", uri.getPathSegments().get(1));
                    activity.startActivity(intent);
                } else {
                    return false;
                }
            } else if (uri.getPathSegments().get(0).equals("refresh_saldo") ) {
                // The request code 871 passed to HttpRequesterNew is checked again in the listener
                // before the response is parsed.
                if (activity != null && GueUtils.onStatusAkunCheck(activity)){
                    HashMap<String, String> arr = new HashMap<String, String>();
                    // The endpoint base comes from the R.string.endpoint resource.
                    arr.put("url",activity.getString(R.string.endpoint) + "akun/saldo/get_saldo_terbaru.php");

                    GueUtils.showSimpleProgressDialog(activity,"Mendapatkan informasi saldo...","Silahkan tunggu",false);
                    new HttpRequesterNew(activity, arr, 871, new AsyncTaskCompleteListener() {
                        @Override
                        public void onTaskCompleted(String s, int requestCode) {
                            if (requestCode == 871) {
                                try {
                                    JSONObject obj = new JSONObject(s);
                                    if (obj.has("saldo")){
                                        SharedPreferences.Editor setEdit = activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                                        // The value is stored already formatted by
                                        // GueUtils.getJumlah, and commit writes it synchronously
                                        // before the page reloads.
                                        setEdit.putString("total_saldo", GueUtils.getJumlah(obj.optString("saldo")));
                                        setEdit.commit();

                                        if (activity instanceof KostumPage){
                                            GueUtils.showSimpleProgressDialog(activity,"Silahkan tunggu","Merefresh halaman...",false);
                                            // The flag must be set before initializeKostum so the
                                            // reloaded page's onPageFinished clears the history.
                                            shouldClearHistory = true;
                                            ((KostumPage)activity).initializeKostum();
                                        } else if (activity instanceof Dashboard_New){
                                            ((Dashboard_New)activity).refreshSaldoFromHtml(obj.optString("saldo"));
                                        }
                                    } else {
                                        // A response without a saldo key leaves the stored balance
                                        // unchanged and asks the user to restart.
                                        new AlertDialog.Builder(activity)
                                                .setMessage("Saldo anda tidak ditemukan, jika anda yakin akun anda memiliki saldo, silahkan restart aplikasi ini agar data kembali di refresh dari awal.")
                                                .setPositiveButton("Tutup", null)
                                                .show();
                                    }


                                } catch (Exception e){
                                    // Parse errors are only printed, so the user sees no message
                                    // for a malformed response.
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onTimeOut() {
                            Toasty.error(activity,"Waktu tunggu habis",Toast.LENGTH_LONG).show();
                        }
                    });
                }


            } else if (uri.getPathSegments().get(0).equals("copy") ) {
                // A missing or empty teks copies nothing but still counts as handled; the toast
                // repeats the copied text.
                if (!TextUtils.isEmpty(uri.getQueryParameter("teks"))){
                    ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("teks", uri.getQueryParameter("teks"));
                    cm.setPrimaryClip(clip);
                    Toasty.success(activity,uri.getQueryParameter("teks") + " dicopy", Toast.LENGTH_LONG).show();
                }
            } else {
                // An unrecognised first path segment is declined, so the caller's fallback decides
                // what to do.
                return false;
            }
        } catch (Exception e){
            // For example, a malformed query would land here; the error is logged and false sends
            // the URL to the fallback.
            GueUtils.logTryError(activity,e);
            return false;
        }


        // Reached by every matched route, whatever the gates inside it decided.
        return true;
    }

    /**
     * Gives the scanner the JsInterface's jsKontakCallback and the requested type. The dialog is
     * shown only when the host is Dashboard_New or KostumPage; other hosts get nothing.
     */
    private void callDialogScan(String tipe_scan) {
        // tanpa JsInterface hasil scan tidak punya halaman tujuan, sama seperti ambil_kontak
        if (jsInterface == null) {
            // The scan link is then consumed with no visible effect, since newWebsite has already
            // returned true for it.
            return;
        }
        DialogScanner dialogScanner = new DialogScanner();
        dialogScanner.setJsKontakCallback(jsInterface.jsKontakCallback);
        dialogScanner.setTipe_scan(tipe_scan);
        if (activity instanceof Dashboard_New) {
            dialogScanner.show(((Dashboard_New) activity).getSupportFragmentManager(), "scan");
        } else if (activity instanceof KostumPage) {
            dialogScanner.show(((KostumPage) activity).getSupportFragmentManager(), "scan");
        }
    }
}
