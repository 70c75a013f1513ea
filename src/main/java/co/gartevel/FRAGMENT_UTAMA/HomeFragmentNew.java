/*
 * Builds the home screen from a server-described list of widgets and shows them either as rows of
 * a RecyclerView inside a NestedScrollView or, when an html widget asks for full height, as a
 * single WebView. onViewCreated first replays a stored response through onTaskCompleted with flag
 * 1. Later network replies reach the same method through AsyncTaskCompleteListener: flag 1
 * rebuilds the layout, flag 2 appends a page of products, and flag 3 fills the search suggestions.
 * Each parsed widget becomes a ListTampilan whose numeric type chooses a view holder in the inner
 * Recycler_List_Barang adapter. That adapter holds the fragment's listdataArray by reference, so
 * its placeholder and paging methods change the same list. Paging keeps its state in the sort
 * offset, the infinite-scroll listener and the adapter of the product row.
 */
package co.gartevel.FRAGMENT_UTAMA;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.BrandUtls;
import co.gartevel.CariActivity;
import co.gartevel.DASHBOARD.Dashboard_New;
import co.gartevel.DATA_OBJEK.list_data_barang_utama;
import co.gartevel.FRAGMENT_UTAMA.DATA_TAMPILAN.Flashsale;
import co.gartevel.FRAGMENT_UTAMA.DATA_TAMPILAN.ListDigital;
import co.gartevel.FRAGMENT_UTAMA.DATA_TAMPILAN.ListKategori;
import co.gartevel.FRAGMENT_UTAMA.DATA_TAMPILAN.ListKostum;
import co.gartevel.FRAGMENT_UTAMA.DATA_TAMPILAN.ListSlide;
import co.gartevel.FRAGMENT_UTAMA.DATA_TAMPILAN.ListTampilan;
import co.gartevel.FRAGMENT_UTAMA.DATA_TAMPILAN.ListUnggulan;
import co.gartevel.FRAGMENT_UTAMA.DATA_TAMPILAN.onTickFlashHappend;
import co.gartevel.GetDomainName;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.R;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import es.dmoral.toasty.Toasty;

import id.webview.JsInterface;
import id.webview.JsKontakCallback;
import id.webview.MyWebClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.unbescape.html.HtmlEscape;

public class HomeFragmentNew extends Fragment implements AsyncTaskCompleteListener, BaseSliderView.OnSliderClickListener, InfiniteScrollRecycle.OnLoadMoreListener {
    /**
     * Root view inflated in onCreateView; onTaskCompleted looks up the swipe containers in it, so
     * it must be set before any flag-1 result is handled.
     */
    View view;
    /**
     * Null until the first flag-1 result, which picks either the list container or the full-height
     * web container; onTimeOut and onTaskCompleted check for null for that reason.
     */
    SwipeRefreshLayout swipe_container;
    RecyclerView recycle_home_utama;
    NestedScrollView nestedScrollView;
    /**
     * Offset sent to the server as "sort". It is 0 for the first layout, goes to 8, 16 and so on
     * with each load-more, and is reset to 0 by clearTampilan and by swipe-to-refresh.
     */
    int sort = 0;
    /**
     * Rebuilt as a new list on every flag-1 result; the adapter built from it keeps the same
     * reference, so placeholder and paging changes land in this list too.
     */
    ArrayList<ListTampilan> listdataArray;
    /**
     * Search box that lives in the activity's layout rather than this fragment's, so the listeners
     * attached here must be removed when this view goes away.
     */
    private AutoCompleteTextView cari;
    /**
     * Kept in a field so that onDestroyView can detach exactly this watcher from the
     * activity-owned search box.
     */
    private TextWatcher pengamat_cari;
    /**
     * Attached only to the web client of the full-height WebView; the html rows in the list use
     * the adapter's own client without it.
     */
    JsInterface jsInterface;
    /**
     * True while the shown layout came from the stored cache; in that state onTaskCompleted skips
     * the balance update and does not store the response again. In this file only swipe-to-refresh
     * sets it back to false.
     */
    public Boolean cache = false;
    Recycler_List_Barang adapter;
    /**
     * Created only when GueUtils.getShowProduk is true, and it is the NestedScrollView that drives
     * it, not the RecyclerView.
     */
    InfiniteScrollRecycle infiniteScrollRecycle;
    WebView web_html_match;
    /**
     * Screen density used to turn dp margins into pixels; it stays 0 until the first flag-1
     * result.
     */
    float scale = 0f;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // manager adds the returned view itself.
        view = inflater.inflate(R.layout.fragment_home_new, container, false);
        recycle_home_utama = view.findViewById(R.id.recycle_home_utama);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        web_html_match = view.findViewById(R.id.web_html_match);

        // The search box is looked up in the activity, so this needs the fragment to be attached
        // to an activity when the view is created.
        cari = getActivity().findViewById(R.id.cari);
        cari.setVisibility(View.VISIBLE);
        cari.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Opens CariActivity only for the keyboard's search action with at least 3
                // characters. For example, "ab" returns false, which leaves the key to the default
                // handling, while "tas" starts the search screen with query "tas".
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(cari.getText().toString())) {
                        if (cari.getText().toString().length() >= 3) {
                            Intent gotocari = new Intent(getActivity(), CariActivity.class);
                            gotocari.putExtra("query", v.getText().toString());
                            startActivity(gotocari);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // Asks for suggestions only when the text length becomes exactly 3 or 5. Typing "sepatu"
        // sends requests at "sep" and "sepat". Deleting back through those lengths sends them
        // again. Replies come back with flag 3.
        cari.addTextChangedListener(pengamat_cari = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // getString needs an attached fragment, and the watcher sits on a view owned by
                // the activity, so text changes are ignored while this fragment is not added.
                if (isAdded() && getActivity() != null) {
                    if (s.length() == 3 || s.length() == 5) {
                        HashMap<String, String> datapost = new HashMap<>();
                        datapost.put("url", getString(R.string.endpoint) + "dashboard/cari_produk.php");
                        datapost.put("auto_query", String.valueOf(s));
                        new HttpRequesterNew(getActivity(), datapost, 3, HomeFragmentNew.this);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // When a contact is picked from a page, its name and number are handed to the full-height
        // WebView through GueUtils.doCallerWebview.
        jsInterface = new JsInterface(HomeFragmentNew.this, new JsKontakCallback() {
            @Override
            public void onKontakSelected(String nama, String nomor) {
                GueUtils.doCallerWebview(web_html_match, nama, nomor);
            }
        });
        return view;
    }

    /**
     * The cached layout is replayed here, after onCreateView has set the view fields that
     * onTaskCompleted writes into.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        useCacheTampilanData();
    }


    /**
     * Replays the stored home response, if there is one, through the same parser as a live reply.
     * The string "none" means nothing is stored. Only a top-level JSON object is replayed, and
     * cache is set to true before the call so that the replay neither updates the balance nor
     * stores itself again. Unparsable text is logged and nothing is shown.
     */
    public void useCacheTampilanData() {
        if (getActivity() != null) {
            String databarang_cache = GueUtils.getTampilanCache(getActivity());
            if (!databarang_cache.equals("none")) {
                try {
                    Object json = new JSONTokener(databarang_cache).nextValue();
                    if (json instanceof JSONObject) {
                        cache = true;
                        onTaskCompleted(databarang_cache, 1);
                    }
                } catch (JSONException ex) {
                    GueUtils.logTryError(getActivity(), ex);
                }
            }
        }
    }

    /**
     * Requests the home layout at the current sort offset; the reply comes back with flag 1 and
     * rebuilds the whole list.
     */
    public void getdataTampilan() {
        HashMap<String, String> data = new HashMap<>();
        data.put("url", getString(R.string.endpoint) + "dashboard/tampilan_home.php");
        data.put("sort", String.valueOf(sort));
        new HttpRequesterNew(getActivity(), data, 1, this);
    }


    /**
     * Same request as getdataTampilan plus saldo=true. The returned saldo_user is applied only
     * while cache is false, which the swipe handler ensures by clearing it before it calls this
     * method.
     */
    public void refreshDataTampilan() {
        HashMap<String, String> data = new HashMap<>();
        data.put("url", getString(R.string.endpoint) + "dashboard/tampilan_home.php");
        data.put("sort", String.valueOf(sort));
        data.put("saldo", "true");
        new HttpRequesterNew(getActivity(), data, 1, this);
    }

    /**
     * Resets the paging offset and detaches the row views. listdataArray and the adapter stay as
     * they are until the next flag-1 result replaces them.
     */
    public void clearTampilan() {
        if (isAdded()) {
            sort = 0;
            recycle_home_utama.removeAllViews();
        }
    }

    /**
     * Only stops the refresh spinner; the layout already on screen is kept.
     */
    @Override
    public void onTimeOut() {
        if (swipe_container != null) {
            swipe_container.setRefreshing(false);
        }
    }

    /**
     * Single entry point for every HttpRequesterNew reply and for the cache replay. The flag given
     * at request time selects the branch. Replies that arrive while the fragment is not added are
     * dropped.
     */
    @Override
    public void onTaskCompleted(String result, int flag) {
        if (isAdded()) {
            if (flag == 1) {
                if (swipe_container != null) {
                    swipe_container.setRefreshing(false);
                }
                // Density is read here, not in onCreateView, so the margins bound later by the
                // adapter use the current activity's metrics; 2.75f is used only when no activity
                // is available.
                try {
                    if (getActivity() != null) {
                        scale = getActivity().getResources().getDisplayMetrics().density;
                    } else {
                        scale = 2.75f;
                    }
                } catch (Exception ex) {
                    GueUtils.logTryError(getActivity(), ex);
                }
                // A density of 0 would make every dp margin 0 px: an 8 dp gap gives (int)(8 × 0 +
                // 0.5) = 0.
                if (scale == 0f) {
                    GueUtils.logTryError(getActivity(), new Exception("gagal mendapatkan scale di baris 212 homefragmentnew"));
                }
                // matchused becomes true when an html widget asks for full height, which later
                // hides every other row. slideshow records that a slide widget has already been
                // moved into the dashboard header, so any later slide widgets stay as normal rows.
                Boolean matchused = false;
                Boolean slideshow = false;
                // A fresh list, so a previous adapter keeps its old rows until the new adapter is
                // set below.
                listdataArray = new ArrayList();
                try {
                    JSONObject get_hasil = new JSONObject(result);
                    // The balance is pushed to the dashboard only for live replies, never from the
                    // cached copy.
                    if (!cache) {
                        if (get_hasil.has("saldo_user")) {
                            Dashboard_New dashboard = ((Dashboard_New) getActivity());
                            if (dashboard != null) {
                                if (getActivity() != null) {
                                    dashboard.setJumlahSaldo(get_hasil.optString("saldo_user"));
                                }
                            }
                        }
                    }

                    // Each widget's "tipe" selects a parser, and types not listed below are
                    // skipped. Every parser has its own try, so one malformed widget is logged and
                    // dropped while the rest still appear.
                    if (get_hasil.has("widget")) {
                        JSONObject widget = get_hasil.getJSONObject("widget");
                        if (widget.optString("status").equals("ok")) {
                            if (widget.has("data")) {
                                JSONArray jsonArray_widget = widget.getJSONArray("data");

                                for (int i = 0; i < jsonArray_widget.length(); i++) {
                                    JSONObject object = jsonArray_widget.getJSONObject(i);
                                    String tipe_tampilan = object.optString("tipe");
                                    String nama_tampilan = object.optString("nama_tampilan");
                                    if (tipe_tampilan.equals("slide")) {
                                        try {
                                            // data_setting arrives as JSON text inside a string
                                            // field, so it is parsed a second time; missing
                                            // spacing keys give 0 dp.
                                            JSONObject data_setting = new JSONObject(object.optString("data_setting"));
                                            int jarak_atas = data_setting.optInt("jarak_atas");
                                            int jarak_bawah = data_setting.optInt("jarak_bawah");
                                            ArrayList<ListSlide> data_array_slide_utama = new ArrayList<>();
                                            JSONArray jsonArray_slide = object.getJSONArray("data");
                                            for (int j = 0; j < jsonArray_slide.length(); j++) {
                                                JSONObject object_array_slide = jsonArray_slide.getJSONObject(j);
                                                ListSlide data_slide_utama = new ListSlide(object_array_slide.optString("id_slide"),
                                                        object_array_slide.optString("url_gambar_slide"),
                                                        object_array_slide.optString("tujuan"),
                                                        object_array_slide.optString("tipe"));
                                                data_array_slide_utama.add(data_slide_utama);
                                            }
                                            Dashboard_New dashboard = ((Dashboard_New) getActivity());
                                            // the first slide goes to the dashboard header when the V2 layout is active
                                            if (getActivity() != null) {
                                                if (!slideshow) {
                                                    if (BrandUtls.getTipeTampilanUtama(getActivity()) == 1) {
                                                        if (dashboard != null && dashboard.tampilanV2 != null) {
                                                            dashboard.tampilanV2.setSlideDashboard(data_array_slide_utama, HomeFragmentNew.this);
                                                            slideshow = true;
                                                        } else {
                                                            // Without a dashboard or its tampilanV2 header, the
                                                            // slide widget falls back to a normal row of type 1
                                                            // so that it still appears.
                                                            listdataArray.add(new ListTampilan(
                                                                    1, data_array_slide_utama, object.optInt("orientasi"), nama_tampilan, jarak_atas, jarak_bawah, null, null, null
                                                            ));
                                                        }
                                                    } else {
                                                        listdataArray.add(new ListTampilan(
                                                                1, data_array_slide_utama, object.optInt("orientasi"), nama_tampilan, jarak_atas, jarak_bawah, null, null, null
                                                        ));
                                                    }
                                                } else {
                                                    listdataArray.add(new ListTampilan(
                                                            1, data_array_slide_utama, object.optInt("orientasi"), nama_tampilan, jarak_atas, jarak_bawah, null, null, null
                                                    ));
                                                }
                                            } else {
                                                listdataArray.add(new ListTampilan(
                                                        1, data_array_slide_utama, object.optInt("orientasi"), nama_tampilan, jarak_atas, jarak_bawah, null, null, null
                                                ));
                                            }

                                        } catch (Exception ex) {
                                            GueUtils.logTryError(getActivity(), ex);
                                        }
                                    } else if (tipe_tampilan.equals("kategori")) {
                                        // Category widgets become rows of type 2 with their colour
                                        // and title settings.
                                        try {
                                            JSONObject data_setting = new JSONObject(object.optString("data_setting"));
                                            int jarak_atas = data_setting.optInt("jarak_atas");
                                            int jarak_bawah = data_setting.optInt("jarak_bawah");
                                            String warna_background = data_setting.optString("warna_background");
                                            String warna_judul = data_setting.optString("warna_judul");
                                            Boolean hide_judul = data_setting.optBoolean("hide_judul");
                                            ArrayList<ListKategori> data_array_kategori = new ArrayList<>();
                                            JSONArray jsonArray_kategori = object.getJSONArray("data");

                                            for (int j = 0; j < jsonArray_kategori.length(); j++) {
                                                JSONObject object_array_kategori = jsonArray_kategori.getJSONObject(j);
                                                // Only top-level categories are kept: entries with
                                                // id_parent "0", "5" and "0" give a row of two
                                                // categories.
                                                if (object_array_kategori.optString("id_parent").equals("0")) {
                                                    ListKategori data_kategori = new ListKategori(object_array_kategori.optString("id_kategori"),
                                                            object_array_kategori.optString("nama_kategori"),
                                                            object_array_kategori.optString("gambar_kategori"));
                                                    data_array_kategori.add(data_kategori);
                                                }
                                            }

                                            listdataArray.add(new ListTampilan(
                                                    2, data_array_kategori, object.optInt("orientasi"), nama_tampilan, jarak_atas, jarak_bawah, warna_background, warna_judul, hide_judul
                                            ));
                                        } catch (Exception ex) {
                                            GueUtils.logTryError(getActivity(), ex);
                                        }
                                    } else if (tipe_tampilan.equals("unggulan")) {
                                        // Featured products become rows of type 3, with every
                                        // product field copied as a string for RecyclerUmum to
                                        // format.
                                        try {
                                            JSONObject data_setting = new JSONObject(object.optString("data_setting"));
                                            int jarak_atas = data_setting.optInt("jarak_atas");
                                            int jarak_bawah = data_setting.optInt("jarak_bawah");
                                            String warna_background = data_setting.optString("warna_background");
                                            String warna_judul = data_setting.optString("warna_judul");
                                            Boolean hide_judul = data_setting.optBoolean("hide_judul");
                                            ArrayList<ListUnggulan> data_array_unggulan_utama = new ArrayList<>();
                                            JSONArray jsonArray_unggulan = object.getJSONArray("data");
                                            for (int j = 0; j < jsonArray_unggulan.length(); j++) {
                                                JSONObject object_array_unggulan_utama = jsonArray_unggulan.getJSONObject(j);
                                                ListUnggulan data_unggulan_utama = new ListUnggulan(object_array_unggulan_utama.optString("id_barang"),
                                                        object_array_unggulan_utama.optString("nama_barang"),
                                                        object_array_unggulan_utama.optString("harga_barang"),
                                                        object_array_unggulan_utama.optString("kondisi_barang"),
                                                        object_array_unggulan_utama.optString("url_gambar_barang"),
                                                        object_array_unggulan_utama.optString("harga_barang_asli"),
                                                        object_array_unggulan_utama.optString("kota"),
                                                        object_array_unggulan_utama.optString("harga_grosir"),
                                                        object_array_unggulan_utama.optString("delivery_setting"),
                                                        object_array_unggulan_utama.optString("setting_barang"));
                                                data_array_unggulan_utama.add(data_unggulan_utama);
                                            }
                                            listdataArray.add(new ListTampilan(
                                                    3, data_array_unggulan_utama, object.optInt("orientasi"), nama_tampilan, jarak_atas, jarak_bawah, warna_background, warna_judul, hide_judul
                                            ));
                                        } catch (Exception ex) {
                                            GueUtils.logTryError(getActivity(), ex);
                                        }
                                    } else if (tipe_tampilan.equals("digital")) {
                                        // Digital product widgets become rows of type 9, the only
                                        // type that uses the four-card ListDigitalRec layout.
                                        try {
                                            JSONObject data_setting = new JSONObject(object.optString("data_setting"));
                                            int jarak_atas = data_setting.optInt("jarak_atas");
                                            int jarak_bawah = data_setting.optInt("jarak_bawah");
                                            String warna_background = data_setting.optString("warna_background");
                                            String warna_judul = data_setting.optString("warna_judul");
                                            Boolean hide_judul = data_setting.optBoolean("hide_judul");
                                            ArrayList<ListDigital> data_array_digital = new ArrayList<>();
                                            JSONArray jsonArray_digital = object.getJSONArray("data");
                                            for (int j = 0; j < jsonArray_digital.length(); j++) {
                                                JSONObject object_array_digital = jsonArray_digital.getJSONObject(j);
                                                ListDigital data_digital = new ListDigital(
                                                        object_array_digital.optString("id_barang"),
                                                        object_array_digital.optString("nama_barang"),
                                                        object_array_digital.optString("harga_barang"));
                                                data_array_digital.add(data_digital);
                                            }
                                            // An empty digital widget adds no row at all, which
                                            // protects the binder's reads of element 0. The list
                                            // is sorted by ListDigital's own ordering first, and
                                            // only then are the widget-level caption, input type
                                            // and hide, contact and scan flags stored on the new
                                            // first element, where the binder and the dialogs read
                                            // them.
                                            if (!data_array_digital.isEmpty()) {
                                                Collections.sort(data_array_digital);
                                                data_array_digital.get(0).setCaption(object.optString("caption"));
                                                data_array_digital.get(0).setTipeInput(object.optInt("input"));
                                                data_array_digital.get(0).setHide(object.optBoolean("hide", false));
                                                data_array_digital.get(0).setKontak(object.optBoolean("kontak", false));
                                                data_array_digital.get(0).setScan(object.optBoolean("scan", false));
                                                listdataArray.add(new ListTampilan(
                                                        9, data_array_digital, object.optInt("orientasi"), nama_tampilan, jarak_atas, jarak_bawah, warna_background, warna_judul, hide_judul
                                                ));
                                            }
                                        } catch (Exception ex) {
                                            GueUtils.logTryError(getActivity(), ex);
                                        }
                                    } else if (tipe_tampilan.equals("flashsale")) {
                                        // Flash sale widgets reuse the featured-product item type
                                        // but become rows of type 8, which also carry a Flashsale
                                        // countdown built from tgl_flash.
                                        try {
                                            JSONObject data_setting = new JSONObject(object.optString("data_setting"));
                                            int jarak_atas = data_setting.optInt("jarak_atas");
                                            int jarak_bawah = data_setting.optInt("jarak_bawah");
                                            String warna_background = data_setting.optString("warna_background");
                                            String warna_judul = data_setting.optString("warna_judul");
                                            Boolean hide_judul = data_setting.optBoolean("hide_judul");
                                            ArrayList<ListUnggulan> data_array_flashsale = new ArrayList<>();
                                            JSONArray jsonArray_flashsale = object.getJSONArray("data");
                                            for (int j = 0; j < jsonArray_flashsale.length(); j++) {
                                                JSONObject object_array_flashsale = jsonArray_flashsale.getJSONObject(j);
                                                ListUnggulan data_flashsale = new ListUnggulan(object_array_flashsale.optString("id_barang"),
                                                        object_array_flashsale.optString("nama_barang"),
                                                        object_array_flashsale.optString("harga_barang"),
                                                        object_array_flashsale.optString("kondisi_barang"),
                                                        object_array_flashsale.optString("url_gambar_barang"),
                                                        object_array_flashsale.optString("harga_barang_asli"),
                                                        object_array_flashsale.optString("kota"),
                                                        object_array_flashsale.optString("harga_grosir"),
                                                        object_array_flashsale.optString("delivery_setting"),
                                                        object_array_flashsale.optString("setting_barang"));
                                                data_array_flashsale.add(data_flashsale);
                                            }
                                            // The countdown object is kept on the row so that the
                                            // binder can attach its tick callback and onDetach can
                                            // release it.
                                            Flashsale flashsale = new Flashsale(object.optString("tgl_flash"));
                                            ListTampilan data = new ListTampilan(
                                                    8, data_array_flashsale, object.optInt("orientasi"), nama_tampilan, jarak_atas, jarak_bawah, warna_background, warna_judul, hide_judul
                                            );
                                            data.setFlashsale(flashsale);
                                            listdataArray.add(data);
                                        } catch (Exception ex) {
                                            GueUtils.logTryError(getActivity(), ex);
                                        }
                                    } else if (tipe_tampilan.equals("kostum_menu")) {
                                        // Custom menu widgets become rows of type 4; with
                                        // orientasi 1 the binder lays them out as a four-column
                                        // grid.
                                        try {
                                            JSONObject data_setting = new JSONObject(object.optString("data_setting"));
                                            int jarak_atas = data_setting.optInt("jarak_atas");
                                            int jarak_bawah = data_setting.optInt("jarak_bawah");
                                            String warna_background = data_setting.optString("warna_background");
                                            String warna_judul = data_setting.optString("warna_judul");
                                            Boolean hide_judul = data_setting.optBoolean("hide_judul");
                                            ArrayList<ListKostum> data_array_kostum = new ArrayList<>();
                                            JSONArray jsonArray_kostum = object.getJSONArray("data");
                                            for (int j = 0; j < jsonArray_kostum.length(); j++) {
                                                JSONObject object_array_kostum = jsonArray_kostum.getJSONObject(j);
                                                ListKostum data_kostum = new ListKostum(object_array_kostum.optString("icon_page"),
                                                        object_array_kostum.optString("nama_page"), object_array_kostum.optString("id_page"));
                                                data_array_kostum.add(data_kostum);
                                            }
                                            listdataArray.add(new ListTampilan(
                                                    4, data_array_kostum, object.optInt("orientasi"), nama_tampilan, jarak_atas, jarak_bawah, warna_background, warna_judul, hide_judul
                                            ));
                                        } catch (Exception ex) {
                                            GueUtils.logTryError(getActivity(), ex);
                                        }
                                    } else if (tipe_tampilan.equals("html")) {
                                        try {
                                            // Html widgets become rows of type 5 with no margins
                                            // and no title settings, because the page supplies its
                                            // own content.
                                            ListTampilan listTampilan = new ListTampilan(5, null, object.optInt("orientasi"),
                                                    nama_tampilan, 0, 0, null, null, false);
                                            // The markup arrives HTML-escaped and is unescaped
                                            // once here; the binder then passes it through
                                            // GueUtils.getHtmlReplacer before loading it.
                                            listTampilan.setHtml(HtmlEscape.unescapeHtml(object.optString("data")));
                                            listTampilan.setSetting_html(object.optString("data_setting"));
                                            // The height type is read only after the setting
                                            // string has been stored on the item; "match" switches
                                            // the whole screen to the single-WebView layout.
                                            if (listTampilan.getTipeTinggi().equals("match")) {
                                                matchused = true;
                                            }
                                            listdataArray.add(listTampilan);
                                        } catch (Exception ex) {
                                            GueUtils.logTryError(getActivity(), ex);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The product list is parsed only when no full-height html widget is present
                    // and the product setting is on. It becomes one row of type 6 with orientasi 1
                    // and the title "Produk", and later pages are appended to that row.
                    if (!matchused) {
                        if (get_hasil.has("list_produk")) {
                            JSONObject list_produk = get_hasil.getJSONObject("list_produk");
                            if (list_produk.optString("status").equals("ok")) {
                                if (GueUtils.getShowProduk(getActivity())) {
                                    try {
                                        if (isAdded()) {
                                            ArrayList<list_data_barang_utama> data_array_list_produk = new ArrayList<>();
                                            JSONArray jsonArray_list_produk = list_produk.getJSONArray("data");
                                            for (int i = 0; i < jsonArray_list_produk.length(); i++) {
                                                JSONObject object = jsonArray_list_produk.getJSONObject(i);
                                                // Every product also gets the current
                                                // GueUtils.getSettingAksi value, read once per item
                                                // from the activity.
                                                list_data_barang_utama daftar = new list_data_barang_utama(object.optString("id_barang"),
                                                        object.optString("nama_barang"),
                                                        object.optString("harga_barang"),
                                                        object.optString("kondisi_barang"),
                                                        object.optString("url_gambar_barang"),
                                                        object.optString("harga_barang_asli"),
                                                        object.optString("kota"),
                                                        object.optString("harga_grosir"),
                                                        object.optString("delivery_setting"),
                                                        object.optString("setting_barang"), object.optString("kecamatan"), GueUtils.getSettingAksi(getActivity()));
                                                data_array_list_produk.add(daftar);
                                            }
                                            listdataArray.add(new ListTampilan(
                                                    6, data_array_list_produk, 1, "Produk", 0, 0, null, null, false
                                            ));
                                        }
                                    } catch (Exception ex) {
                                        // A failure here drops only the product row; the widgets
                                        // parsed above are still shown after the warning toast.
                                        Toasty.warning(getActivity(), "Maaf, Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
                                        GueUtils.logTryError(getActivity(), ex);
                                    }
                                }
                            }
                        }
                    }

                    // with a full-height html widget, keep only the first such widget
                    if (matchused) {
                        // Keeps only the first full-height html row. For example, [html fixed,
                        // html match A, kategori, html match B] becomes [A], because non-match
                        // rows are removed and every match row after A is removed.
                        if (listdataArray.size() > 1) {
                            ListIterator iter = listdataArray.listIterator();
                            Boolean matchtake = false;
                            // An explicit iterator is used because rows are removed while walking
                            // the list, which a for-each loop would not allow.
                            while (iter.hasNext()) {
                                ListTampilan tampilan = ((ListTampilan) iter.next());
                                if (tampilan.getTipeTinggi().equals("match") == false) {
                                    iter.remove();
                                    continue;
                                }
                                if (matchtake) {
                                    iter.remove();
                                    continue;
                                }
                                matchtake = true;
                            }
                        }
                    }

                    if (matchused) {
                        if (listdataArray.size() == 1) {
                            // The full-height page gets JavaScript, DOM storage and database
                            // support, while file-URL pages are kept from reaching other origins.
                            WebSettings webSettings = web_html_match.getSettings();
                            webSettings.setJavaScriptEnabled(true);
                            webSettings.setDomStorageEnabled(true);
                            webSettings.setAllowUniversalAccessFromFileURLs(false);
                            webSettings.setAllowFileAccessFromFileURLs(false);
                            webSettings.setDatabaseEnabled(true);
                            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                            // Only this WebView's client gets the JS interface, so contact picking
                            // from a page works only in the full-height layout.
                            MyWebClient myWebClient = new MyWebClient(getActivity());
                            if (jsInterface != null) {
                                myWebClient.setJsInterface(jsInterface);
                            }
                            web_html_match.setWebViewClient(myWebClient);
                            // The site URL from GetDomainName is the base, so relative links and
                            // scripts in the page resolve against that site.
                            String website = new GetDomainName(getActivity()).getUrlWebsite();
                            String html = GueUtils.getHtmlReplacer(listdataArray.get(0).getHtml(), getActivity());
                            web_html_match.loadDataWithBaseURL(website, html, "text/html", "UTF-8", null);
                            // The swipe container is switched to the one around the WebView, and
                            // setSwipeAction must come after that assignment because it binds to
                            // whichever container the field holds.
                            swipe_container = view.findViewById(R.id.swipe_container_match);
                            swipe_container.setVisibility(View.VISIBLE);
                            setSwipeAction();
                        } else {
                            swipe_container = view.findViewById(R.id.swipe_container);
                            swipe_container.setVisibility(View.VISIBLE);
                            setSwipeAction();
                            adapter = new Recycler_List_Barang(getActivity(), listdataArray);
                            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                            recycle_home_utama.setLayoutManager(layoutManager);
                            // The outer NestedScrollView does the scrolling, so nested scrolling
                            // is off here. The view cache is as large as the row count, so no row
                            // is recycled and its sliders, WebViews and nested lists are not
                            // rebound.
                            recycle_home_utama.setNestedScrollingEnabled(false);
                            recycle_home_utama.setItemViewCacheSize(listdataArray.size());
                            if (GueUtils.getShowProduk(getActivity())) {
                                infiniteScrollRecycle = new InfiniteScrollRecycle(layoutManager, this);
                                // Paging listens to the outer scroll view, because the
                                // RecyclerView itself is not the part that scrolls.
                                nestedScrollView.setOnScrollChangeListener(infiniteScrollRecycle);
                            }
                            recycle_home_utama.setHasFixedSize(false);
                            recycle_home_utama.setAdapter(adapter);
                        }
                    } else {
                        // Normal layout: the rows go into the RecyclerView inside the list swipe
                        // container, with paging only when products are shown.
                        swipe_container = view.findViewById(R.id.swipe_container);
                        swipe_container.setVisibility(View.VISIBLE);
                        setSwipeAction();
                        adapter = new Recycler_List_Barang(getActivity(), listdataArray);
                        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                        recycle_home_utama.setLayoutManager(layoutManager);
                        recycle_home_utama.setNestedScrollingEnabled(false);
                        // One cached view per row keeps every widget row alive while it is
                        // scrolled off screen.
                        recycle_home_utama.setItemViewCacheSize(listdataArray.size());
                        if (GueUtils.getShowProduk(getActivity())) {
                            infiniteScrollRecycle = new InfiniteScrollRecycle(layoutManager, this);
                            nestedScrollView.setOnScrollChangeListener(infiniteScrollRecycle);
                        }
                        recycle_home_utama.setHasFixedSize(false);
                        recycle_home_utama.setAdapter(adapter);
                    }


                    // Only a live reply is stored, as the raw response text, so that the next
                    // start can replay it through this same parser.
                    if (!cache) {
                        GueUtils.setTampilanCache(getActivity(), result);
                        if (get_hasil.has("list_pasca")) {
                            // The postpaid list is stored only when the field holds text other
                            // than "none", so an empty or "none" value keeps the previously stored
                            // list.
                            if (!TextUtils.isEmpty(get_hasil.optString("list_pasca")) && !get_hasil.optString("list_pasca").equals("none")) {
                                //update data pasca bayar atau bukan
                                GueUtils.setListPasca(getActivity(), get_hasil.optString("list_pasca"));

                            }
                        }
                    }
                } catch (JSONException ex) {
                    // A malformed top-level reply leaves the earlier screen in place, logs the
                    // error and shows a retry toast.
                    GueUtils.logTryError(getActivity(), ex);
                    Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    GueUtils.logTryError(getActivity(), ex);
                    Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
                }
            } else if (flag == 2) {
                // A page can only be added once a flag-1 result has built the adapter; after
                // data_sort the listener is told the load finished so the next scroll can trigger
                // another.
                if (isAdded() && adapter != null) {
                    data_sort(result);
                    infiniteScrollRecycle.setLoaded();
                }
            } else if (flag == 3) {
                // The suggestions are rebuilt from scratch for every reply, so old suggestions
                // never mix with new ones.
                List<String> list_nama = new ArrayList<String>();
                try {
                    JSONObject get_hasil = new JSONObject(result);
                    if (get_hasil.optString("status").equals("ok")) {
                        JSONArray data = get_hasil.getJSONArray("data");
                        // The server marks no matches with status "none" on the first element,
                        // which installs an empty adapter and clears the list. An empty data array
                        // makes getJSONObject(0) throw, and that lands in the catch below.
                        if (!data.getJSONObject(0).optString("status").equals("none")) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                list_nama.add(object.optString("nama_barang"));
                            }
                        }
                        // A new ArrayAdapter is set on the activity's search box for each reply.
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, list_nama);
                        cari.setAdapter(arrayAdapter);
                        arrayAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException ex) {
                    GueUtils.logTryError(getActivity(), ex);
                    Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Pull-to-refresh restarts paging at offset 0 and clears cache, so the reply counts as live:
     * the balance is shown and the stored copy is replaced. It then asks for the layout together
     * with the balance.
     */
    private void setSwipeAction() {
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sort = 0;
                cache = false;
                recycle_home_utama.removeAllViews();
                refreshDataTampilan();
            }
        });
    }

    /**
     * Used by the slides bound in this adapter and by the dashboard header slider, which receives
     * this fragment as its listener. It reads the "tipe" and "tujuan" extras put on each slide's
     * bundle, and a missing extra reaches openNotification as the text "null".
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        GueUtils.openNotification(getActivity(), String.valueOf(slider.getBundle().get("tipe")), String.valueOf(slider.getBundle().get("tujuan")), "", "");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Kotak cari milik activity, pengamatnya dilepas bersama view ini
        cari.removeTextChangedListener(pengamat_cari);
    }

    /**
     * Releases every flash sale countdown (type 8) so that ticks stop once the fragment is gone.
     * Any exception is swallowed, for example when listdataArray is still null because no flag-1
     * result ever arrived.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            for (ListTampilan item : listdataArray) {
                if (item.getTipe_tampilan() == 8) {
                    item.getFlashsale().releaseCountDown();
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Called by InfiniteScrollRecycle near the bottom. A loading row is posted to the
     * RecyclerView's queue so the insert runs after the current scroll callback, and 1.5 s later
     * the next product page is requested.
     */
    @Override
    public void onLoadMore() {
        recycle_home_utama.post(new Runnable() {
            public void run() {
                adapter.addNullData();
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delay can outlive the fragment, and getString would fail when it is
                // detached, so the request is skipped then.
                if (isAdded()) {
                    // The offset grows by 8 per page: the first load-more sends 8, the next one
                    // 16, unless a refresh has reset it to 0.
                    sort += 8;
                    HashMap<String, String> data = new HashMap<>();
                    data.put("url", getString(R.string.endpoint) + "dashboard/tampilan_home.php");
                    data.put("sort", String.valueOf(sort));
                    new HttpRequesterNew(getActivity(), data, 2, HomeFragmentNew.this);
                }
            }

        }, 1500);
    }

    /**
     * Removes the loading row first, so the last row must still be the one onLoadMore added. A
     * reply with products appends them to the product row. A reply without status "ok" or without
     * data marks paging as finished through addEndOfRequests.
     */
    private void data_sort(String result) {
        adapter.removeNull();
        try {
            JSONObject get_hasil = new JSONObject(result);
            // A reply with no list_produk throws here; the loading row has already been removed,
            // so only the warning toast shows.
            JSONObject list_produk = get_hasil.getJSONObject("list_produk");
            if (list_produk.optString("status").equals("ok") && list_produk.has("data")) {
                ArrayList<list_data_barang_utama> data_array_list_produk = new ArrayList<>();
                JSONArray jsonArray_list_produk = list_produk.getJSONArray("data");
                for (int i = 0; i < jsonArray_list_produk.length(); i++) {
                    JSONObject object = jsonArray_list_produk.getJSONObject(i);
                    list_data_barang_utama daftar = new list_data_barang_utama(object.optString("id_barang"),
                            object.optString("nama_barang"),
                            object.optString("harga_barang"),
                            object.optString("kondisi_barang"),
                            object.optString("url_gambar_barang"),
                            object.optString("harga_barang_asli"),
                            object.optString("kota"),
                            object.optString("harga_grosir"),
                            object.optString("delivery_setting"),
                            object.optString("setting_barang"), object.optString("kecamatan"), GueUtils.getSettingAksi(getActivity()));
                    data_array_list_produk.add(daftar);
                }
                adapter.addData(data_array_list_produk);
            } else {
                infiniteScrollRecycle.setLoaded();
                infiniteScrollRecycle.addEndOfRequests();
            }
        } catch (JSONException ex) {
            GueUtils.logTryError(getActivity(), ex);
            Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Delegates to the scroll listener; returns false when there is none, that is before the list
     * layout is built or when products are hidden.
     */
    public Boolean isOnTop() {
        if (infiniteScrollRecycle != null) {
            return infiniteScrollRecycle.checkCanScroolUp();
        } else
            return false;
    }

    /**
     * Reports whether the rows on screen came from the stored cache rather than a live reply.
     */
    public Boolean isUsingCache() {
        return cache;
    }

    /**
     * Maps each ListTampilan type code to a layout: 1 slide, 2, 3, 4 and 6 a titled nested list, 5
     * an html WebView, 7 a loading row, 8 a flash sale list and 9 the digital cards. rvData is the
     * fragment's own list, so the rows added and removed here change listdataArray too.
     */
    public class Recycler_List_Barang extends RecyclerView.Adapter<Recycler_List_Barang.ViewHolder> {
        private final ArrayList<ListTampilan> rvData;
        /**
         * Set when the product row (type 6) is bound; addData appends later pages to this nested
         * adapter, so they are dropped until that row has been bound once.
         */
        RecyclerUmum adapter_produk;
        /**
         * One client shared by all html rows in the list; it has no JS interface, unlike the
         * full-height WebView's client.
         */
        private final MyWebClient myWebClient;
        private final Activity activity;

        public Recycler_List_Barang(Activity activity, ArrayList<ListTampilan> listdataArray) {
            this.rvData = listdataArray;
            this.activity = activity;
            myWebClient = new MyWebClient(activity);
        }

        @NonNull
        @Override
        public Recycler_List_Barang.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder holder = null;
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.z_slide, parent, false);
                holder = new SlideViewHolder(view);
            } else if (viewType == 2 || viewType == 3 || viewType == 4 || viewType == 6) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.z_umum, parent, false);
                holder = new ListUmum(view);
            } else if (viewType == 5) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.z_html, parent, false);
                holder = new HtmlHolder(view);
            } else if (viewType == 7) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                holder = new ProgressViewHolder(view);
            } else if (viewType == 8) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.z_umum_flash, parent, false);
                holder = new ListFlash(view);
            } else if (viewType == 9) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.z_digital, parent, false);
                holder = new ListDigitalRec(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull Recycler_List_Barang.ViewHolder holder, int position) {
            // Slide margins are applied only when BrandUtls.getTipeTampilanUtama returns 0.
            // Converting dp to pixels: 8 dp at density 2.75 gives (int)(8 × 2.75 + 0.5) = 22 px.
            if (holder instanceof SlideViewHolder) {
                try {
                    if (BrandUtls.getTipeTampilanUtama(activity) == 0) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ((SlideViewHolder) holder).sliderLayout.getLayoutParams();
                        params.bottomMargin = (int) (rvData.get(position).getBawah() * scale + 0.5f);
                        params.topMargin = (int) (rvData.get(position).getAtas() * scale + 0.5f);
                        ((SlideViewHolder) holder).sliderLayout.setLayoutParams(params);
                    }
                } catch (Exception ex) {
                    GueUtils.logTryError(getActivity(), ex);
                }

                try {
                    // Existing slides are removed before adding, so a rebind does not stack
                    // duplicate images.
                    ArrayList data_array = rvData.get(position).getData_array();
                    ((SlideViewHolder) holder).sliderLayout.removeAllSliders();
                    for (int i = 0; i < data_array.size(); i++) {
                        DefaultSliderView sliderView = new DefaultSliderView(getActivity());
                        sliderView.image(((ListSlide) data_array.get(i)).getUrl_gambar())
                                .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                .setOnSliderClickListener(HomeFragmentNew.this);
                        // Each slide carries its destination and type in its bundle, which
                        // onSliderClick reads back on tap.
                        sliderView.bundle(new Bundle());
                        sliderView.getBundle()
                                .putString("tujuan", ((ListSlide) data_array.get(i)).getTujuan());
                        sliderView.getBundle()
                                .putString("tipe", ((ListSlide) data_array.get(i)).getTipe());
                        ((SlideViewHolder) holder).sliderLayout.addSlider(sliderView);
                    }
                } catch (Exception ex) {
                    GueUtils.logTryError(getActivity(), ex);
                }

            } else if (holder instanceof ListUmum) {
                try {
                    // Margins use the same dp-to-pixel rounding as slides. Color.parseColor throws
                    // on a malformed colour, and the try keeps that from stopping the title and
                    // list binding below.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ((ListUmum) holder).linier_umum.getLayoutParams();
                    params.bottomMargin = (int) (rvData.get(position).getBawah() * scale + 0.5f);
                    params.topMargin = (int) (rvData.get(position).getAtas() * scale + 0.5f);

                    if (rvData.get(position).getWarna_background() != null && !rvData.get(position).getWarna_background().equals("")) {
                        ((ListUmum) holder).linier_umum.setBackgroundColor(Color.parseColor(rvData.get(position).getWarna_background()));
                    }

                    ((ListUmum) holder).linier_umum.setLayoutParams(params);
                } catch (Exception ex) {
                    GueUtils.logTryError(getActivity(), ex);
                }

                // hide_judul removes the title entirely (GONE), so it takes no space; otherwise a
                // non-empty title colour is checked by GueUtils.checkValidColor.
                if (rvData.get(position).getHide_judul()) {
                    ((ListUmum) holder).txt_umum.setVisibility(View.GONE);
                } else {
                    if (rvData.get(position).getWarna_judul() != null && !rvData.get(position).getWarna_judul().equals("")) {
                        ((ListUmum) holder).txt_umum.setTextColor(GueUtils.checkValidColor(rvData.get(position).getWarna_judul()));
                    }
                }

                if (rvData.get(position).getWarna_background() != null && !rvData.get(position).getWarna_background().equals("")) {
                    ((ListUmum) holder).linier_umum.setBackgroundColor(GueUtils.checkValidColor(rvData.get(position).getWarna_background()));
                }

                ((ListUmum) holder).txt_umum.setText(rvData.get(position).getNama_tampilan());
                // With orientasi 1 the nested list is a grid: 4 columns for custom menus (type 4)
                // and 2 columns for products (type 6), staggered when the "stage" advanced setting
                // is on, and 2 columns for every other type. Any other orientasi gives a
                // horizontal single-row list.
                int tipe_tampilan_kecil = rvData.get(position).getTipe_tampilan();
                if (rvData.get(position).getOrientasi() == 1) {
                    if (tipe_tampilan_kecil == 4) {
                        ((ListUmum) holder).rv_umum.setLayoutManager(new GridLayoutManager(activity, 4));
                    } else if (tipe_tampilan_kecil == 6) {
                        if (GueUtils.getPengaturanLanjutanBool(getActivity(), "stage")) {
                            ((ListUmum) holder).rv_umum.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                        } else {
                            ((ListUmum) holder).rv_umum.setLayoutManager(new GridLayoutManager(activity, 2));
                        }
                    } else {
                        ((ListUmum) holder).rv_umum.setLayoutManager(new GridLayoutManager(activity, 2));
                    }
                } else {
                    ((ListUmum) holder).rv_umum.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                }
                // A new nested adapter is built on every bind, using the row's items, orientasi
                // and type code.
                ArrayList data_array = rvData.get(position).getData_array();
                RecyclerUmum adapter_umum = new RecyclerUmum(activity, data_array, rvData.get(position).getOrientasi(), tipe_tampilan_kecil);
                ((ListUmum) holder).rv_umum.setNestedScrollingEnabled(false);
                ((ListUmum) holder).rv_umum.setAdapter(adapter_umum);
                // Only the product row's adapter is remembered, because paging appends only to
                // that list.
                if (rvData.get(position).getTipe_tampilan() == 6) {
                    adapter_produk = adapter_umum;
                }

                // ListFlash extends ListUmum, so flash sale rows take the whole list binding above
                // and then attach the countdown. Each tick writes the remaining time into
                // txt_flash, and when the countdown finishes the row body is hidden and its nested
                // adapter dropped.
                if (holder instanceof ListFlash) {
                    if (rvData.get(position).getFlashsale() != null) {
                        rvData.get(position).getFlashsale().setOnTick(new onTickFlashHappend() {
                            @Override
                            public void onTick(String hasil) {
                                ((ListFlash) holder).txt_flash.setText(hasil);
                            }

                            @Override
                            public void onFinised() {
                                ((ListFlash) holder).linier_umum.setVisibility(View.GONE);
                                ((ListFlash) holder).rv_umum.setAdapter(null);
                            }
                        });
                    }
                }
            } else if (holder instanceof HtmlHolder) {
                // The html rows get the same web settings as the full-height page, except that
                // window opening is enabled further down, after the touch listener.
                WebSettings webSettings = ((HtmlHolder) holder).webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setDatabaseEnabled(true);
                ViewGroup.LayoutParams layoutParams = ((HtmlHolder) holder).webView.getLayoutParams();
                // A "fixed" height uses getNilaiTinggi directly as pixels, plus 1000 when
                // densityDpi is exactly 320. For example, 600 becomes 1600 at 320 dpi and stays
                // 600 at any other density. Any other height type wraps its content.
                if (rvData.get(position).getTipeTinggi().equals("fixed")) {
                    if (activity.getResources().getDisplayMetrics().densityDpi == 320) {
                        layoutParams.height = rvData.get(position).getNilaiTinggi() + 1000;
                    } else {
                        layoutParams.height = rvData.get(position).getNilaiTinggi();
                    }
                } else {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                ((HtmlHolder) holder).webView.setLayoutParams(layoutParams);
                ((HtmlHolder) holder).webView.requestLayout();

                ((HtmlHolder) holder).webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                            ((HtmlHolder) holder).webView.clearFocus();
                        }
                        return false;
                    }
                });

                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                ((HtmlHolder) holder).webView.setWebViewClient(myWebClient);
                // Loaded with the site URL as base, so relative references in the widget's markup
                // resolve against that site.
                String website = new GetDomainName(getActivity()).getUrlWebsite();
                String html = GueUtils.getHtmlReplacer(rvData.get(position).getHtml(), getActivity());
                ((HtmlHolder) holder).webView.loadDataWithBaseURL(website, html, "text/html", "UTF-8", null);

            } else if (holder instanceof ListDigitalRec) {
                try {
                    // Card margins use the same dp-to-pixel rounding. The title colour goes
                    // through Color.parseColor inside the try, so a bad colour only skips the
                    // styling.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ((ListDigitalRec) holder).card_margindigital.getLayoutParams();
                    params.bottomMargin = (int) (rvData.get(position).getBawah() * scale + 0.5f);
                    params.topMargin = (int) (rvData.get(position).getAtas() * scale + 0.5f);
                    ((ListDigitalRec) holder).card_margindigital.setLayoutParams(params);
                    if (rvData.get(position).getHide_judul()) {
                        ((ListDigitalRec) holder).txt_digital_judul.setVisibility(View.GONE);
                    } else {
                        if (rvData.get(position).getWarna_judul() != null && !rvData.get(position).getWarna_judul().equals("")) {
                            ((ListDigitalRec) holder).txt_digital_judul.setTextColor(Color.parseColor(rvData.get(position).getWarna_judul()));
                        }
                    }
                } catch (Exception ex) {
                    GueUtils.logTryError(getActivity(), ex);
                }
                // Caption, hint and the widget flags are read from element 0, where
                // onTaskCompleted stored them after sorting; it never adds an empty digital row,
                // so element 0 exists for the rows it builds.
                ListTampilan list_tampilan = rvData.get(position);
                ArrayList data_array = rvData.get(position).getData_array();
                ((ListDigitalRec) holder).txt_digital_judul.setText(rvData.get(position).getNama_tampilan());
                ((ListDigitalRec) holder).txt_digital_caption.setText(((ListDigital) data_array.get(0)).getCaption());
                ((ListDigitalRec) holder).txt_digital_edit.setHint(((ListDigital) data_array.get(0)).getCaption());
                // Fills up to four cards, showing card i only when there are more than i items;
                // with 2 items, cards 1 and 2 are filled and cards 3 and 4 are hidden.
                int max = data_array.size();
                if (max > 0) {
                    ((ListDigitalRec) holder).txt_digital_projudul1.setText(GueUtils.getDigitalWidget(((ListDigital) data_array.get(0)).getNama_barang(),25));
                    ((ListDigitalRec) holder).txt_digital_proharga1.setText(GueUtils.getAngkaHarga(((ListDigital) data_array.get(0)).getHarga_barang()));
                    if (!TextUtils.isEmpty(list_tampilan.getWarna_background())) {
                        ((ListDigitalRec) holder).txt_digital_procard1.setCardBackgroundColor(GueUtils.checkValidColor(list_tampilan.getWarna_background()));
                    }
                    ((ListDigitalRec) holder).txt_digital_procard1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GueUtils.showDialogDigital(getActivity(), ((ListDigital) data_array.get(0)).getId_barang(),list_tampilan);
                        }
                    });

                    ((ListDigitalRec) holder).txt_digital_edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GueUtils.showDialogDigital(getActivity(), null, list_tampilan);
                        }
                    });
                } else {
                    ((ListDigitalRec) holder).txt_digital_procard1.setVisibility(View.GONE);
                }

                if (max > 1) {
                    ((ListDigitalRec) holder).txt_digital_projudul2.setText(GueUtils.getDigitalWidget(((ListDigital) data_array.get(1)).getNama_barang(),25));
                    ((ListDigitalRec) holder).txt_digital_proharga2.setText(GueUtils.getAngkaHarga(((ListDigital) data_array.get(1)).getHarga_barang()));
                    if (!TextUtils.isEmpty(list_tampilan.getWarna_background())) {
                        ((ListDigitalRec) holder).txt_digital_procard2.setCardBackgroundColor(GueUtils.checkValidColor(list_tampilan.getWarna_background()));
                    }
                    ((ListDigitalRec) holder).txt_digital_procard2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GueUtils.showDialogDigital(getActivity(), ((ListDigital) data_array.get(1)).getId_barang(), list_tampilan);
                        }
                    });
                } else {
                    ((ListDigitalRec) holder).txt_digital_procard2.setVisibility(View.GONE);
                }

                if (max > 2) {
                    ((ListDigitalRec) holder).txt_digital_projudul3.setText(GueUtils.getDigitalWidget(((ListDigital) data_array.get(2)).getNama_barang(),25));
                    ((ListDigitalRec) holder).txt_digital_proharga3.setText(GueUtils.getAngkaHarga(((ListDigital) data_array.get(2)).getHarga_barang()));
                    if (!TextUtils.isEmpty(list_tampilan.getWarna_background())) {
                        ((ListDigitalRec) holder).txt_digital_procard3.setCardBackgroundColor(GueUtils.checkValidColor(list_tampilan.getWarna_background()));
                    }
                    ((ListDigitalRec) holder).txt_digital_procard3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GueUtils.showDialogDigital(getActivity(), ((ListDigital) data_array.get(2)).getId_barang(), list_tampilan);
                        }
                    });
                } else {
                    ((ListDigitalRec) holder).txt_digital_procard3.setVisibility(View.GONE);
                }

                if (max > 3) {
                    ((ListDigitalRec) holder).txt_digital_projudul4.setText(GueUtils.getDigitalWidget(((ListDigital) data_array.get(3)).getNama_barang(),25));
                    ((ListDigitalRec) holder).txt_digital_proharga4.setText(GueUtils.getAngkaHarga(((ListDigital) data_array.get(3)).getHarga_barang()));
                    if (!TextUtils.isEmpty(list_tampilan.getWarna_background())) {
                        ((ListDigitalRec) holder).txt_digital_procard4.setCardBackgroundColor(GueUtils.checkValidColor(list_tampilan.getWarna_background()));
                    }
                    ((ListDigitalRec) holder).txt_digital_procard4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GueUtils.showDialogDigital(getActivity(), ((ListDigital) data_array.get(3)).getId_barang(), list_tampilan);
                        }
                    });
                } else {
                    ((ListDigitalRec) holder).txt_digital_procard4.setVisibility(View.GONE);
                }

                // A hidden widget is shrunk to a 0×0 row rather than removed, so the positions of
                // the other rows stay the same.
                if (((ListDigital) data_array.get(0)).getHide()) {
                    holder.itemView.setVisibility(View.GONE);
                    holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0,0));
                }
            }
        }

        /**
         * The stored type code is used directly as the view type, so the codes set in
         * onTaskCompleted and addNullData must match the branches in onCreateViewHolder.
         */
        @Override
        public int getItemViewType(int position) {
            return rvData.get(position).getTipe_tampilan();
        }

        @Override
        public int getItemCount() {
            return rvData.size();
        }

        /**
         * Common base so that a single adapter can return every holder kind; the binder tells them
         * apart with instanceof.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        class SlideViewHolder extends ViewHolder {
            public SliderLayout sliderLayout;

            SlideViewHolder(View view) {
                super(view);
                sliderLayout = view.findViewById(R.id.home_slider);
            }
        }

        /**
         * Has no fields; the inflated loading layout is shown as it is and never bound.
         */
        class ProgressViewHolder extends ViewHolder {
            ProgressViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        /**
         * Holder for titled widget rows that contain their own nested RecyclerView.
         */
        class ListUmum extends ViewHolder {
            TextView txt_umum;
            RecyclerView rv_umum;
            LinearLayout linier_umum;

            ListUmum(View view) {
                super(view);
                txt_umum = view.findViewById(R.id.txt_umum);
                rv_umum = view.findViewById(R.id.rv_umum);
                linier_umum = view.findViewById(R.id.linier_umum);
            }
        }

        /**
         * Adds the countdown text view to the general list holder, so the general binding covers
         * flash sale rows too.
         */
        class ListFlash extends ListUmum {
            TextView txt_flash;

            ListFlash(View view) {
                super(view);
                txt_flash = view.findViewById(R.id.txt_flash);
            }
        }

        /**
         * Holder for the digital widget: a title, a caption, an input field and four fixed product
         * cards, each with a name and a price.
         */
        class ListDigitalRec extends ViewHolder {
            CardView card_margindigital;
            TextView txt_digital_judul;
            TextView txt_digital_caption;
            EditText txt_digital_edit;


            CardView txt_digital_procard1;
            CardView txt_digital_procard2;
            CardView txt_digital_procard3;
            CardView txt_digital_procard4;


            TextView txt_digital_projudul1;
            TextView txt_digital_projudul2;
            TextView txt_digital_projudul3;
            TextView txt_digital_projudul4;
            TextView txt_digital_proharga1;
            TextView txt_digital_proharga2;
            TextView txt_digital_proharga3;
            TextView txt_digital_proharga4;


            ListDigitalRec(View view) {
                super(view);
                card_margindigital = view.findViewById(R.id.card_margindigital);
                txt_digital_judul = view.findViewById(R.id.txt_digital_judul);
                txt_digital_caption = view.findViewById(R.id.txt_digital_caption);
                txt_digital_edit = view.findViewById(R.id.txt_digital_edit);


                txt_digital_procard1 = view.findViewById(R.id.txt_digital_procard1);
                txt_digital_procard2 = view.findViewById(R.id.txt_digital_procard2);
                txt_digital_procard3 = view.findViewById(R.id.txt_digital_procard3);
                txt_digital_procard4 = view.findViewById(R.id.txt_digital_procard4);

                txt_digital_projudul1 = view.findViewById(R.id.txt_digital_projudul1);
                txt_digital_projudul2 = view.findViewById(R.id.txt_digital_projudul2);
                txt_digital_projudul3 = view.findViewById(R.id.txt_digital_projudul3);
                txt_digital_projudul4 = view.findViewById(R.id.txt_digital_projudul4);
                txt_digital_proharga1 = view.findViewById(R.id.txt_digital_proharga1);
                txt_digital_proharga2 = view.findViewById(R.id.txt_digital_proharga2);
                txt_digital_proharga3 = view.findViewById(R.id.txt_digital_proharga3);
                txt_digital_proharga4 = view.findViewById(R.id.txt_digital_proharga4);
            }
        }

        /**
         * Holder for an html row; its WebView is configured and loaded on every bind.
         */
        class HtmlHolder extends ViewHolder {
            WebView webView;

            HtmlHolder(View view) {
                super(view);
                webView = view.findViewById(R.id.web_html);
            }
        }

        /**
         * Appends a type-7 row, which onCreateViewHolder inflates as the loading indicator at the
         * bottom of the list.
         */
        public void addNullData() {
            rvData.add(new ListTampilan(
                    7, null, 1, null, 0, 0, null, null, false
            ));
            notifyItemInserted(rvData.size() - 1);
        }

        /**
         * Removes whatever row is last, so it must only follow addNullData. The notify index is
         * the new size, which equals the old last position: with 5 rows, index 4 is removed, the
         * size becomes 4, and position 4 is reported as removed.
         */
        public void removeNull() {
            rvData.remove(rvData.size() - 1);
            rvData.trimToSize();
            notifyItemRemoved(rvData.size());
        }

        /**
         * Appends a page to the bound product row and reports only the new range. With 8 products
         * already present and 8 new ones, it inserts at position 8 with count 8. It does nothing
         * while no product row has been bound.
         */
        public void addData(ArrayList<list_data_barang_utama> list_produk) {
            if (adapter_produk != null) {
                int posisi_terakhir = adapter_produk.getRvData().size();
                adapter_produk.getRvData().addAll(list_produk);
                adapter_produk.notifyItemRangeInserted(posisi_terakhir, list_produk.size());
            }
        }
    }
}
