/*
 * Shows one custom store page in a WebView with JavaScript and DOM storage enabled. The page URL
 * is the site URL plus "digital/" plus the id_page extra. MyWebClient receives the progress bar
 * and the WebView, plus a JsInterface whose contact callback writes the chosen name and number
 * back into the page through GueUtils.doCallerWebview. The chrome client is kept so that results
 * for request 100 can be passed to it. initializeKostum is public and reloads the page whenever it
 * is called.
 */
package co.gartevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import id.webview.JsInterface;
import id.webview.JsKontakCallback;
import id.webview.MyWebChromeClient;
import id.webview.MyWebClient;

/**
 * Halaman kostum toko (extra "id_page") di layar sendiri: <website>digital/<id_page> dalam WebView
 * yang link-nya dibuka MyWebClient; judul layar mengikuti judul halaman.
 */
public class KostumPage extends AppCompatActivity {
    private WebView page_webview;
    private ProgressBar progressKostum;
    /**
     * This is kept as a field only so that onActivityResult reaches the same instance that is set
     * on the WebView.
     */
    private MyWebChromeClient myWebChromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kostum_page);
        // The up arrow is handled in onOptionsItemSelected, which simply finishes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        page_webview = findViewById(R.id.page_webview);
        progressKostum = findViewById(R.id.progressKostum);

        WebSettings webSettings = page_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        MyWebClient myWebClient = new MyWebClient(this);
        myWebClient.setKostumWebClient(progressKostum, page_webview);
        // When a contact is picked, the name and number go straight back into this WebView.
        myWebClient.setJsInterface(new JsInterface(this, new JsKontakCallback() {
            @Override
            public void onKontakSelected(String nama, String nomor) {
                GueUtils.doCallerWebview(page_webview, nama, nomor);
            }
        }));
        page_webview.setWebViewClient(myWebClient);
        myWebChromeClient = new MyWebChromeClient(this);
        page_webview.setWebChromeClient(myWebChromeClient);

        initializeKostum();
    }

    public WebView getWebview() {
        return page_webview;
    }

    // memuat ulang halaman; dialog progress dari pemanggil (refresh saldo) ditutup
    public void initializeKostum() {
        // The bar is made visible before loading starts. MyWebClient holds the same bar through
        // setKostumWebClient.
        progressKostum.setVisibility(View.VISIBLE);
        page_webview.loadUrl(new GetDomainName(this).getUrlWebsite() + "digital/" + getIntent().getStringExtra("id_page"));
        // The progress dialog is dismissed as soon as loading starts, not when the page finishes.
        GueUtils.removeSimpleProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is forwarded to the chrome client. Any other result goes only to
        // super.
        if (requestCode == 100) {
            myWebChromeClient.setOnActivityResult(resultCode, data);
        }
    }

    // izin kamera untuk scanner (DialogScanner) diteruskan ke fragment yang tampil
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each visible fragment receives the permission result, and null entries in the fragment
        // list are skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
