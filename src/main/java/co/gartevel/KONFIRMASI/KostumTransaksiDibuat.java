/*
 * Shows a transaction page in a WebView from an HTML template cached in DatabaseHelper under the
 * tipe_halaman key, with {{...}} placeholders filled from the intent's data bundle and the chosen
 * bank account. For the data_html_rek page it first fetches the payment details as tipe 3, which
 * adds the date, total, note and matching account to the bundle before rendering; other pages
 * render the cache at once. Each start with a valid bundle also asks for the template version as
 * tipe 1. When that version differs from the stored one, tipe 2 fetches both templates, stores
 * them under the new version and renders the current page. bundleData, list_rekening and
 * list_terpilih are the state these steps share.
 */
package co.gartevel.KONFIRMASI;

import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.DATA_OBJEK.list_rek;
import co.gartevel.DatabaseHelper;
import co.gartevel.GetDomainName;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.R;

import es.dmoral.toasty.Toasty;

import id.webview.MyWebChromeClient;
import id.webview.MyWebClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KostumTransaksiDibuat extends AppCompatActivity implements AsyncTaskCompleteListener{
    WebView page_webview;
    MyWebClient webViewClient;
    DatabaseHelper databaseHelper;
    /**
     * Version from the last tipe 1 reply that differed from the stored one; tipe 2 saves both
     * templates with it.
     */
    Integer versi_sekarang = 0;
    private ProgressBar progressKostum;
    ArrayList<list_rek> list_rekening;
    /**
     * Account whose details fill the account placeholders; set from the bank_penerima match in
     * tipe 3 or by gantiRekening, and null until then.
     */
    list_rek list_terpilih;
    /**
     * Bundle passed under the data extra; tipe 3 adds tanggal_transaksi, total_bayar, catatan and
     * metode to it for replaceHtmlData to read.
     */
    Bundle bundleData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kostum_page);

        StrictMode.setThreadPolicy(StrictMode.allowThreadDiskReads());

        // finish() does not stop onCreate, so a missing bundle returns at once, before the null
        // accesses below.
        if(getIntent() == null || getIntent().getBundleExtra("data") == null){
            finish();
            return;
        }

        bundleData = getIntent().getBundleExtra("data");
        page_webview = findViewById(R.id.page_webview);
        progressKostum = findViewById(R.id.progressKostum);
        webViewClient = new MyWebClient(this);

        webViewClient.setKostumWebClient(progressKostum, page_webview);

        page_webview.setWebViewClient(webViewClient);
        databaseHelper = new DatabaseHelper(this);

        page_webview.setWebChromeClient(new MyWebChromeClient(this));

        WebSettings webSettings = page_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);


        // The account page waits for the tipe 3 reply, so the account fields exist before
        // rendering; that reply calls loadCache.
        if(bundleData.getString("tipe_halaman").equals("data_html_rek")){
            getRekeningData();
        }else{
            loadCache();
        }

        // The version check is sent for every page type, alongside any tipe 3 request.
        getVersionData();


        // Only for the saldo page opened with dari set to konfirmasi: a notification request for
        // this payment number goes out as tipe 4, and onTaskCompleted has no branch for that tipe.
        if(bundleData.getString("tipe_halaman").equals("data_html_saldo") && getIntent().getStringExtra("dari")!= null &&  getIntent().getStringExtra("dari").equals("konfirmasi")){
            HashMap<String, String > params = new HashMap<>();
            params.put("url", getString(R.string.endpoint)+"riwayat_transaksi/send_notif_transaksi.php");
            params.put("nomor_pembayaran", bundleData.getString("nomor_pembayaran"));
            new HttpRequesterNew(this, params, 4, this);
        }


    }

    /**
     * Renders the stored template for this page type with its placeholders filled; with nothing
     * stored the WebView is left as it is. The website URL is the base, so relative links and
     * assets in the template resolve against it.
     */
    private void loadCache(){
        String data = databaseHelper.getDataHtml(bundleData.getString("tipe_halaman"));
        if(data != null){
            GetDomainName domain_class = new GetDomainName(this);
            page_webview.loadDataWithBaseURL(domain_class.getUrlWebsite(), replaceHtmlData(data), "text/html", "UTF-8", null);
        }
    }

    /**
     * Asks for the payment details as tipe 3 and shows a progress dialog while the request is out.
     */
    private void getRekeningData(){
        HashMap<String, String > params = new HashMap<>();
        params.put("url", getString(R.string.endpoint)+"riwayat_transaksi/get_data_pembayaran.php");
        params.put("nomor_pembayaran", bundleData.getString("nomor_pembayaran"));
        new HttpRequesterNew(this, params, 3, this);
        GueUtils.showSimpleProgressDialog(this);
    }

    private void getVersionData(){
        HashMap<String, String > params = new HashMap<>();
        params.put("url", getString(R.string.endpoint)+"riwayat_transaksi/kostum_transaksi_dibuat.php");
        params.put("request", "versi");
        new HttpRequesterNew(this, params, 1, this);
    }

    /**
     * tipe 1 is the version reply, tipe 2 the templates and tipe 3 the payment details; errors in
     * tipes 1 and 2 are only logged.
     */
    @Override
    public void onTaskCompleted(String response, int tipe) {
        if(tipe == 1){
            try{
                JSONObject data = new JSONObject(response);
                if(data.optString("status").equals("ok")){
                    //get versi
                    if(data.has("versi_html")){

                        //cek apakah versi berbeda
                        int versi_database = data.optInt("versi_html");
                        int versi_app =databaseHelper.getVersiHtml(bundleData.getString("tipe_halaman"));

                        // Matching versions mean the cached template is current, so nothing more
                        // is fetched.
                        if(versi_database == versi_app)
                            return;

                        versi_sekarang = data.optInt("versi_html");
                        getHtmlData();
                    }
                }
            }catch (Exception exc){
                exc.printStackTrace();
            }
        }else if(tipe == 2){
            try{
                JSONObject data = new JSONObject(response);
                if(data.optString("status").equals("ok")){
                    if(databaseHelper != null){
                        // optString gives the text null for a JSON null, and that case is stored
                        // as an empty template; both templates are saved with versi_sekarang as
                        // their version.
                        databaseHelper.updateData((data.optString("data_html_saldo").equals("null") ? "" : GueUtils.getHtmlReplacer(data.optString("data_html_saldo"), this)), "data_html_saldo", versi_sekarang);
                        databaseHelper.updateData((!data.optString("data_html_rek").equals("null") ? GueUtils.getHtmlReplacer(data.optString("data_html_rek"), this) : ""), "data_html_rek", versi_sekarang);


                        //karena ada 2 data halaman yg dikirim maka diharuskan memilih mana
                        GetDomainName domain_class = new GetDomainName(this);
                        // The reply carries both templates, and the one named by tipe_halaman is
                        // rendered straight from it, passed through the same replacer as the
                        // stored copy.
                        page_webview.loadDataWithBaseURL(domain_class.getUrlWebsite(), replaceHtmlData(GueUtils.getHtmlReplacer(data.optString(bundleData.getString("tipe_halaman")), this)), "text/html", "UTF-8", null);
                    }
                }
            }catch (Exception exc){
                exc.printStackTrace();
            }
        }else if(tipe == 3){
            try{
                JSONObject resp = new JSONObject(response);

                // A missing rekening array throws and leads to the error toast, leaving the page
                // unrendered.
                JSONArray array = resp.getJSONArray("rekening");
                list_rekening = new ArrayList<>();
                for(int i=0; i<array.length(); i++){
                    JSONObject rekening = array.getJSONObject(i);
                    list_rekening.add(new list_rek(rekening.optString("id_rekening"), rekening.optString("nama_bank"), rekening.optString("atas_nama"), rekening.optString("nomor_rekening"), rekening.optString("logo"), rekening.optString("gambar_qris")));
                }

                bundleData.putString("tanggal_transaksi", resp.optString("tanggal_buat"));
                bundleData.putString("total_bayar", GueUtils.getAngkaHarga(resp.optString("total_transkasi")));
                bundleData.putString("catatan", resp.optString("catatan"));

                // The account whose nama_bank equals bank_penerima becomes list_terpilih; with
                // duplicates the last match wins, and with no match list_terpilih keeps its value
                // and metode is not set.
                for(list_rek rek : list_rekening){
                    if(resp.optString("bank_penerima").equals(rek.getNama_bank())){
                        list_terpilih = rek;
                    }
                }

                if(list_terpilih != null)
                    bundleData.putString("metode", list_terpilih.getNama_bank());

                loadCache();
            }catch (Exception exc){
                Toasty.error(this, "Gagal memuat data pembayaran, silahkan coba kembali", Toast.LENGTH_LONG).show();
            }
        }
    }

    private String replaceHtmlData(String data){
        /**
         * jika halaman belum terupdate maka akan kosong
         */

        data = data.replace("{{nomor_pembayaran}}", TextUtils.htmlEncode(bundleData.getString("nomor_pembayaran")));
        // Each value is HTML-escaped before it replaces its placeholder, and a missing bundle key
        // becomes empty text.
        data = data.replace("{{tanggal_transaksi}}", TextUtils.htmlEncode(bundleData.getString("tanggal_transaksi","")));
        data = data.replace("{{catatan}}", TextUtils.htmlEncode(bundleData.getString("catatan","")));
        data = data.replace("{{metode_pembayaran}}", TextUtils.htmlEncode(bundleData.getString("metode", "")));
        data = data.replace("{{total_bayar}}", TextUtils.htmlEncode(bundleData.getString("total_bayar", "")));

        // Account placeholders are filled only when list_terpilih is set; otherwise they stay in
        // the page as written.
        if(list_terpilih != null){
            //replace for data rekening

            String status_rekening = "rekening";
            // An HTTPS gambar_qris marks a QRIS account: tipe_rekening becomes qris, and
            // {{nomor_rekening}} carries the QRIS image URL instead of the account number.
            if(URLUtil.isHttpsUrl(list_terpilih.getGambar_qris()))
                status_rekening = "qris";

            data = data.replace("{{tipe_rekening}}", status_rekening);

            if(status_rekening.equals("qris"))
                data = data.replace("{{nomor_rekening}}", TextUtils.htmlEncode(list_terpilih.getGambar_qris()));
            else
                data = data.replace("{{nomor_rekening}}", TextUtils.htmlEncode(list_terpilih.getNomor_rekeing()));

            data = data.replace("{{atas_nama}}", TextUtils.htmlEncode(list_terpilih.getAtas_nama()));
            data = data.replace("{{nama_bank}}", TextUtils.htmlEncode(list_terpilih.getNama_bank()));
            data = data.replace("{{icon_bank}}", TextUtils.htmlEncode(list_terpilih.getLogo()));
        }

        return data;
    }



    private void getHtmlData(){
        HashMap<String, String > params = new HashMap<>();
        params.put("url", getString(R.string.endpoint)+"riwayat_transaksi/kostum_transaksi_dibuat.php");
        params.put("request", "html");
        new HttpRequesterNew(this, params, 2, this);
    }

    /**
     * Opens the account chooser with the accounts from tipe 3, which are null before that reply;
     * picking one replaces list_terpilih and renders the cached template again.
     */
    public void gantiRekening(){
        GantiRekeningClass grc = new GantiRekeningClass(this, bundleData.getString("nomor_pembayaran"), new onListRekeningSelected() {
            @Override
            public void onListRekeningSelected(list_rek terpilih) {
                list_terpilih = terpilih;
                loadCache();
            }
        });
        grc.setList_rekening(list_rekening);
        grc.initialize();
        grc.show();
    }

    @Override
    public void onTimeOut() {

    }
}
