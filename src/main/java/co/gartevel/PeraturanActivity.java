/*
 * Shows either the privacy policy or the terms of use as a website page, chosen by a "tipe" value
 * from an intent extra or a data URI query parameter. When neither matches, it fetches rule HTML
 * from the API and renders it in the same WebView. The reply to that fetch arrives in
 * onTaskCompleted under request id 1.
 */
package co.gartevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import id.webview.MyWebClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PeraturanActivity extends AppCompatActivity implements AsyncTaskCompleteListener {

    private WebView webview;
    MyWebClient myWebClient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peraturan);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webview = findViewById(R.id.webview_peraturan);
        // JavaScript stays off for every page this screen loads.
        webview.getSettings().setJavaScriptEnabled(false);

        myWebClient = new MyWebClient(PeraturanActivity.this);
        webview.setWebViewClient(myWebClient);
        String url = "", title = "";
        if(getIntent() != null) {
            // Because && binds tighter than ||, each side checks one source. Privacy is tested
            // first, so it wins if either source asks for it, even when the other asks for
            // "kebijakan".
            if(getIntent().getStringExtra("tipe") != null && getIntent().getStringExtra("tipe").equals("privacy") || getIntent().getData() != null && getIntent().getData().getQueryParameter("tipe") != null && getIntent().getData().getQueryParameter("tipe").equals("privacy")){
                title = "Privacy Policy";
                url = "mobile-privacy-policy.php";
            }else if(getIntent().getData() != null && getIntent().getData().getQueryParameter("tipe") != null && getIntent().getData().getQueryParameter("tipe").equals("kebijakan") || getIntent().getStringExtra("tipe") != null && getIntent().getStringExtra("tipe").equals("kebijakan")){
                title = "Terms of use";
                url = "mobile-kebijakan-layanan.php";
            }
        }
        // An empty url means no known type matched, and the action bar keeps its existing title.
        if(!url.equals("")){
            webview.loadUrl(new GetDomainName(PeraturanActivity.this).getUrlWebsite() + "page/"+url);
            getSupportActionBar().setTitle(title);
        }else{
            getData();
        }
    }

    private void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint)+"aplikasi/peraturan.php");
        new HttpRequesterNew(PeraturanActivity.this, params, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int id) {
        if(id == 1){
            try{
                JSONObject object = new JSONObject(response);
                if(object.optString("status").equals("ok")){
                    String htmlPeraturan = object.optString("data");
                    // The HTML is first passed through GueUtils.getHtmlReplacer; a status other
                    // than "ok" shows a plain placeholder text instead.
                    webview.loadDataWithBaseURL(null, GueUtils.getHtmlReplacer(htmlPeraturan, PeraturanActivity.this), "text/html", "UTF-8", null);
                }else{
                    webview.loadDataWithBaseURL(null, "Belum ada data", "text/html", "UTF-8", null);
                }
            }catch(JSONException t){
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTimeOut() {

    }
}
