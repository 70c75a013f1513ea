/*
 * For each link, decides whether to pass an allowed "aksi" value to OnMemberClick or to load the
 * link in the WebView given to setKostumWebClient.
 */
package id.webview;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient halaman produk: link dengan query "aksi" (mis. href="?aksi=beli") menjadi aksi
 * OnMemberClick, link lain dimuat di WebView itu sendiri.
 */
public class MyWebClientKostumProduk extends WebViewClient {
    /**
     * Any aksi value not listed here is treated as an ordinary link.
     */
    private static final String[] LIST_AKSI = {"beli", "cart", "favorit", "share", "list_gambar", "ongkir"};
    Activity activity;
    OnMemberClick onMemberClick;
    WebView webview;

    public MyWebClientKostumProduk(Activity activity, OnMemberClick onMemberClick) {
        this.activity = activity;
        this.onMemberClick = onMemberClick;
    }

    public void setKostumWebClient(WebView webview) {
        this.webview = webview;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // Non-hierarchical links, such as mailto:, have no query parameters, so aksi is null.
        String aksi = uri.isHierarchical() ? uri.getQueryParameter("aksi") : null;
        for (String dt : LIST_AKSI) {
            if (dt.equals(aksi)) {
                onMemberClick.OnMemberClick(aksi);
                return true;
            }
        }
        // If no WebView was set or the link is non-hierarchical, this returns false and leaves
        // loading to the WebView's default handling.
        if (webview != null && uri.isHierarchical()) {
            webview.loadUrl(url);
            return true;
        }
        return false;
    }
}
