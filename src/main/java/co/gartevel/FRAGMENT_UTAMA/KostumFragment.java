/*
 * Shows one custom store page in a WebView with JavaScript and DOM storage turned on. onCreateView
 * wires a web client that holds the progress bar and a JavaScript bridge. Contacts picked through
 * that bridge are pushed back into the page by GueUtils.doCallerWebview. It also sets a chrome
 * client, then loads the page. The page id and the "baru" flag travel as fragment arguments and
 * are read back through requireArguments, so the fragment must be created through newInstance or
 * given the same keys.
 */
package co.gartevel.FRAGMENT_UTAMA;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import co.gartevel.GetDomainName;
import co.gartevel.GueUtils;
import co.gartevel.R;

import id.webview.JsInterface;
import id.webview.JsKontakCallback;
import id.webview.MyWebChromeClient;
import id.webview.MyWebClient;

/**
 * Halaman kostum toko (<website>digital/<id_page>) sebagai halaman dashboard, sama dengan
 * KostumPage. Link di dalamnya dibuka MyWebClient; input file lewat MyWebChromeClient (hasil
 * request 100 diteruskan dashboard ke onWebviewActivityResult).
 */
public class KostumFragment extends Fragment {
    private WebView page_webview;
    private ProgressBar progressKostum;
    private MyWebChromeClient myWebChromeClient;

    // baru: dari tombol action, halaman dibuka di layar baru (KostumPage)
    public static KostumFragment newInstance(String id_page, boolean baru) {
        KostumFragment fragment = new KostumFragment();
        Bundle args = new Bundle();
        args.putString("id_page", id_page);
        args.putBoolean("baru", baru);
        fragment.setArguments(args);
        // Arguments survive fragment recreation, unlike constructor fields, so the id is still
        // there after a configuration change.
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_kostum_page, container, false);
        page_webview = view.findViewById(R.id.page_webview);
        progressKostum = view.findViewById(R.id.progressKostum);

        WebSettings webSettings = page_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        MyWebClient myWebClient = new MyWebClient(getActivity());
        myWebClient.setKostumWebClient(progressKostum, page_webview);
        myWebClient.setJsInterface(new JsInterface(this, new JsKontakCallback() {
            @Override
            public void onKontakSelected(String nama, String nomor) {
                GueUtils.doCallerWebview(page_webview, nama, nomor);
            }
        }));
        page_webview.setWebViewClient(myWebClient);
        // Kept in a field because the file-chooser check and activity results are routed to it
        // later.
        myWebChromeClient = new MyWebChromeClient(getActivity());
        page_webview.setWebChromeClient(myWebChromeClient);

        initializeContentFragment();
        return view;
    }

    public boolean isActionNewKostum() {
        // requireArguments throws IllegalStateException when no arguments were set.
        return requireArguments().getBoolean("baru");
    }

    public String getId_page() {
        return requireArguments().getString("id_page");
    }

    // memuat ulang halaman
    public void initializeContentFragment() {
        // Does nothing before onCreateView, while the WebView is still null. Otherwise the URL is
        // the website base followed by "digital/" and the page id, for example ending in
        // "digital/12" for id "12", so the base must end with a slash.
        if (page_webview != null) {
            progressKostum.setVisibility(View.VISIBLE);
            page_webview.loadUrl(new GetDomainName(requireContext()).getUrlWebsite() + "digital/" + getId_page());
        }
    }

    public boolean isiRequestFileChoser() {
        // Returns false before the view exists, because the chrome client is only created in
        // onCreateView.
        return myWebChromeClient != null && myWebChromeClient.isiRequestFileChoser();
    }

    public void onWebviewActivityResult(int resultCode, Intent data) {
        // onCreateView must have run first, since the chrome client is created there.
        // isiRequestFileChoser is the null-safe check.
        myWebChromeClient.setOnActivityResult(resultCode, data);
    }
}
