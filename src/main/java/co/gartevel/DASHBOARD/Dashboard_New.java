/*
 * Runs the main screen: a pager of tab fragments that cannot be swiped, driven by a bottom
 * navigation bar, with a header holding cart, chat, notification and info icons. The tabs, their
 * colours and an optional floating action slot come from a stored navigation JSON. Startup builds
 * the views from cached branding and then asks the server for app settings. Every server reply
 * comes back through onTaskCompleted with a request code: 1 for settings, 2 for badge counts, 3
 * for popups and branding, 4 for a single notification. Each branch updates stored settings, the
 * header, the shop-closed banner and the fragments. Menu item ids equal pager positions, and that
 * rule ties together tab selection, popup display and saved state; the class also queues popups
 * per tab, registers push notification handlers and probes the Play Store listing for updates.
 */
package co.gartevel.DASHBOARD;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import co.gartevel.AKUN.CHAT.ChatActivity;
import co.gartevel.AKUN.CHAT.SemuaChatActivity;
import co.gartevel.AKUN.FavoriteActivity;
import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.BrandUtls;
import co.gartevel.CheckUpdateAPK;
import co.gartevel.DialogKonfirmasiTopup;
import co.gartevel.DialogPIN;
import co.gartevel.DialogTopup;
import co.gartevel.FRAGMENT_UTAMA.AkunFragment;
import co.gartevel.FRAGMENT_UTAMA.HomeFragmentNew;
import co.gartevel.FRAGMENT_UTAMA.JelajahFragmentNew;
import co.gartevel.FRAGMENT_UTAMA.KostumFragment;
import co.gartevel.FRAGMENT_UTAMA.VIEW_TAMPILAN.TampilanV2;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.KONFIRMASI.KeranjangBelanja;
import co.gartevel.KostumPage;
import co.gartevel.ModerasiActivity;
import co.gartevel.NOTIFIKASI.NotifikasiActivity;
import co.gartevel.OnPinChecked;
import co.gartevel.OnboardActivity;
import co.gartevel.PopUpUtils;
import co.gartevel.R;
import co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import es.dmoral.toasty.Toasty;

import id.CircleIndicator.PinType;
import id.costum.kostumViewPager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import ru.nikartm.support.ImageBadgeView;

/**
 * The activity is its own listener for HTTP replies, bottom-navigation taps, OneSignal
 * subscription changes and notification opens, so all of these callbacks run on this one instance
 * and share its fields.
 */
public class Dashboard_New extends AppCompatActivity implements AsyncTaskCompleteListener,
        BottomNavigationView.OnNavigationItemSelectedListener,
        OSSubscriptionObserver,
        OneSignal.OSNotificationOpenedHandler {

    /**
     * Set only when the main layout type is 1 and the header is visible. Every use checks it for
     * null; in the classic layout the search field is shown or hidden directly instead.
     */
    public TampilanV2 tampilanV2;
    private AutoCompleteTextView cari;
    private TextView tutup;
    private TextView txt_tokoname;
    /**
     * Holds the onboarding image URLs plus one final JSON settings entry, built by ShowOnboard and
     * handed to OnboardActivity as a string list.
     */
    ArrayList<String> path_url_onboard;
    private kostumViewPager viewPager;

    // HEADER
    private Toolbar toolbar;
    /**
     * Header icons. For pro or bisnis accounts, setTitleIcon may replace their images, click
     * targets and badge kinds from branding data.
     */
    private ImageBadgeView cart, chat_dashboard, info_dashboard;
    private ImageBadgeView notif;

    /**
     * When true, the next onResume of a logged-in user requests badge counts and clears the flag.
     * Opening cart, chat or notifications sets it again, so counts are refetched on return.
     */
    private Boolean update = true;
    /**
     * Holds the bottom tab position restored from saved state, and stays null on a fresh start.
     * After branding is applied, hideSlider uses it to reselect that tab.
     */
    private Integer updatedata = null;
    /**
     * Holds the server's date key, which picks today's opening hours and filters popups by date.
     * It keeps its initial value until the settings reply sets it.
     */
    private String tanggal_sekarang = "0";
    private AdapterDashboard adapterDashboard;
    FloatingActionButton action_button_navigasi;
    /**
     * Popups waiting to be shown, in server order. showPopUp takes at most one from the head each
     * time the home or explore tab is the current one.
     */
    Queue<PopUpUtils> antrianPop;
    /**
     * True once the popup and branding branch is fed the cached reply instead of a live one. In
     * that mode several branding kinds are skipped and the reply is not cached again.
     */
    private Boolean CachePop = false;

    /**
     * Maps each header badge view to the code whose count it shows: 5 for the cart, 8 for chat, 21
     * for notifications. It is created only for pro or bisnis accounts in setTitleIcon. Once it
     * exists, the badge-count reply fills the views it lists instead of the three fixed icons.
     */
    Map<ImageBadgeView, Integer> mapBadgeView = null;

    //SALDO
    private TextView saldo_info;
    private LinearLayout linier_saldo;
    /**
     * Guards the using_default_list switch so the built-in default menu is applied only once. A
     * later menu asking for it again makes setMenuAdapter return early without rebuilding
     * anything.
     */
    private boolean hasUsingDefaultView = false;

    // navigasi
    private BottomNavigationView navigation_bawah;



    // protectSwipe
    final Set<Target> protectSwipe = new HashSet<>();


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            if (navigation_bawah != null) {
                outState.putInt("selected", navigation_bawah.getSelectedItemId());
            }
            if (adapterDashboard != null) {
                if (adapterDashboard.getCount() > 0) {
                    for (int i = 0; i < adapterDashboard.getCount(); i++) {
                        if (adapterDashboard.getItem(i).isAdded())
                            getSupportFragmentManager().putFragment(outState, String.valueOf(i), adapterDashboard.getItem(i));
                    }
                }
            }
        } catch (Exception e) {
            GueUtils.logTryError(null, e, "Gagal menyimpan state");
        }
        super.onSaveInstanceState(outState);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout type 1 with a visible header uses the v2 layout and its TampilanV2 helper. Any
        // other combination uses the classic layout, where a hidden header collapses the whole app
        // bar.
        if (BrandUtls.getTipeTampilanUtama(this) == 1 && !BrandUtls.getHideHeader(this)) {
            setTheme(R.style.home_theme);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_dashboard_v2);


            tampilanV2 = new TampilanV2(this);

        } else {
            setTheme(R.style.AppTheme_NoActionBar);


            super.onCreate(savedInstanceState);

            //Kalo hide header
            setContentView(R.layout.activity_dashboard);
            AppBarLayout appBarLayout = findViewById(R.id.main_app_bar);
            if (BrandUtls.getHideHeader(this)) {
                // Menyembunyikan header
                appBarLayout.setVisibility(View.GONE);
            }
        }

        // Load data initial header untuk mengeset header
        info_dashboard = findViewById(R.id.info_dashboard);
        saldo_info = findViewById(R.id.saldo_info);
        toolbar = findViewById(R.id.toolbar);
        tutup = findViewById(R.id.tutup);
        txt_tokoname = findViewById(R.id.txt_tokoname);
        cari = findViewById(R.id.cari);
        linier_saldo = findViewById(R.id.linier_saldo);
        // Runs only after info_dashboard has been found, because it sets that view's image and
        // click action.
        setPremiumWatermark();
        // A restored tab position is kept for hideSlider; 0 is used only if the key is missing.
        if (savedInstanceState != null) {
            updatedata = savedInstanceState.getInt("selected", 0);
        }

        // Validasi wajib login
        if (GueUtils.id_user(Dashboard_New.this).equals("none") || GueUtils.token(this).equals("none")) {
            if (GueUtils.getWajibLogin(this)) {
                // Beralih ke loginactivity
                GueUtils.redirectToLogin(this, true);
                return;
            } else {
                // Mengnisialisasi view
                intitalize_view(savedInstanceState);

                // Mengeset default sembunyikan saldo
                if (tampilanV2 != null) {
                    tampilanV2.hideCardSaldo();
                }
            }
        } else {
            // A logged-in user with balance enabled sees the cached balance at once; the settings
            // reply refreshes it later.
            if (GueUtils.getStatusSaldo(this)) {
                linier_saldo.setVisibility(View.VISIBLE);
                saldo_info.setText(GueUtils.getAngkaHarga(GueUtils.getTotalSaldo(this)));
            } else {
                if (tampilanV2 != null) {
                    tampilanV2.hideCardSaldo();
                }
            }
            // Mengnisialisasi view
            intitalize_view(savedInstanceState);
        }

        // Cek libur toko sebelum melanjutkan activity
        if (GueUtils.getLibur(this)) {
            // The banner here comes from the cached holiday flag. The settings reply later shows
            // or hides it from the live opening schedule.
            tutup.setVisibility(View.VISIBLE);
            tutup.setText("Maaf, toko " + getString(R.string.toko_name) + " saat ini sedang tutup.");
        }

        // Mengecek apakah pin atau sidik jari diperlukan untuk membuka aplikasi
        showDialogPIN();
    }

    /**
     * Builds the pager and bottom menu from the stored navigation JSON, then the header. The
     * header step ends by requesting app settings, so that request follows every view build.
     */
    private void intitalize_view(Bundle savedInstanceState) {
        //ViewPager dan navigasi bawah
        viewPager = findViewById(R.id.viewpager);
        // Pages change only through the bottom bar or the action button, never by swiping.
        viewPager.setSwipeLocked(true);

        //navigasi bawah
        navigation_bawah = findViewById(R.id.bottom_navigation);

        // Mengeset menu
        setMenuAdapter(BrandUtls.getNavigasiBawah(this), savedInstanceState);

        // Mengeset title atau header dari adapter
        initializeHeader();
    }

    /**
     * Rebuilds the whole tab set from a navigation JSON. It applies the optional background and
     * icon colours, then creates one NavigasiClass per list_menu entry, each paired with its
     * restored fragment when a saved state is given. A new adapter replaces the old one each time,
     * and the bottom menu is recreated to match. Any parse or view error is logged, leaving
     * whatever had been built up to that point.
     */
    private void setMenuAdapter(JSONObject data_br, Bundle savedInstanceState) {
        try {
            if (data_br.has("background")) {
                navigation_bawah.setBackgroundColor(Color.parseColor(data_br.optString("background")));
            }
            // Validasi jika mengunakan icon
            if (data_br.has("icon_off") || data_br.has("icon_on")) {
                // A ColorStateList uses the first state that matches, so unchecked is listed
                // before checked. icon_off and icon_on map to those two states, and each colour
                // goes through checkValidColor.
                ColorStateList navigationColor = new ColorStateList(new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked}  // checked
                },
                        new int[]{
                                GueUtils.checkValidColor(data_br.optString("icon_off")),
                                GueUtils.checkValidColor(data_br.optString("icon_on"))
                        });
                // use_color clears the icon tint so icons keep their own colours; the item text
                // still follows the state colours.
                if (data_br.optBoolean("use_color", false)) {
                    navigation_bawah.setItemIconTintList(null);
                } else {
                    navigation_bawah.setItemIconTintList(navigationColor);
                }
                navigation_bawah.setItemTextColor(navigationColor);
            } else if (data_br.optBoolean("use_color", false)) {
                // Validasi jika tidak menggunakan icon
                navigation_bawah.setItemIconTintList(null);
            }

            // A menu flagged using_default_list is swapped for the default menu string resource.
            // The second time this happens, the method returns before touching the adapter and the
            // current tabs stay.
            if (data_br.optBoolean("using_default_list", false)) {
                if (hasUsingDefaultView) return;
                data_br = new JSONObject(getString(R.string.default_menu));
                hasUsingDefaultView = true;
            }

            // Mereset semua fragment
            adapterDashboard = new AdapterDashboard(getSupportFragmentManager());
            // Old pages are dropped before the new adapter is attached.
            viewPager.removeAllViews();

            if (data_br.has("list_menu")) {
                // Membaca data dari adapter
                JSONArray jsonArray = data_br.getJSONArray("list_menu");

                // Proses masing-masing menu
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Saved fragments are looked up by list index, matching the keys written in
                    // onSaveInstanceState. With no saved state, each entry starts without a
                    // fragment.
                    NavigasiClass nc = new NavigasiClass(jsonObject.optString("judul"), jsonObject.optString("icon"), jsonObject.optInt("tujuan"), jsonObject.optString("nilai"),
                            savedInstanceState != null ? getSupportFragmentManager().getFragment(savedInstanceState, String.valueOf(i)) : null);
                    // The two colours default to null so setActionButton can tell when to keep the
                    // theme colours.
                    nc.setAction(jsonObject.optBoolean("action", false), jsonObject.optString("warna_aktif", null), jsonObject.optString("warna_nonaktif", null));
                    adapterDashboard.addFragment(nc);
                }
            }

            adapterDashboard.notifyDataSetChanged();
            viewPager.setAdapter(adapterDashboard);
            // The offscreen limit equals the page count, so every tab fragment is kept alive once
            // created. Lookups such as getHomeFragment can then reach tabs that are not on screen.
            viewPager.setOffscreenPageLimit(adapterDashboard.getCount());
            if (tampilanV2 != null) {
                // If home is not the first tab, the v2 header starts collapsed.
                if (!adapterDashboard.isHomeisOnFirst()) {
                    tampilanV2.setOpen(false, false);
                }
            }

            // The bottom menu is rebuilt after the adapter because its items are read from the
            // adapter's list.
            setNavigasiBawahNewList();
            navigation_bawah.setOnNavigationItemSelectedListener(this);

        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
    }

    /**
     * Clears the bottom menu and adds one item per adapter entry, using the list index as both
     * item id and order. Every other method relies on an item's id being its pager position. An
     * icon comes from a built-in resource when checkIconDefault returns a non-zero id; otherwise
     * it loads asynchronously through BitmapTarget.
     */
    private void setNavigasiBawahNewList() {
        Integer posisi_action = null;
        navigation_bawah.getMenu().clear();

        // Proses masing-masing menu
        for (int i = 0; i < adapterDashboard.getNavigasiClassArrayList().size(); i++) {
            // Ceking apakah list menerapkan action
            if (adapterDashboard.getNavigasiClassArrayList().get(i).isAction()) {
                // If several entries set action, the last one wins, because each match overwrites
                // the index.
                posisi_action = i;
            }

            // Mengeset text
            navigation_bawah.getMenu().add(
                    Menu.NONE,
                    i,
                    i,
                    adapterDashboard.getNavigasiClassArrayList().get(i).getJudul()
            );

            // Cek iconDefault
            if (GueUtils.checkIconDefault(adapterDashboard.getNavigasiClassArrayList().get(i).getUrl_icon()) != 0) {
                navigation_bawah.getMenu().getItem(i).setIcon(GueUtils.checkIconDefault(adapterDashboard.getNavigasiClassArrayList().get(i).getUrl_icon()));
            } else {
                loadBitmap(adapterDashboard.getNavigasiClassArrayList().get(i).getUrl_icon(), i);
            }
        }

        // Validasi menerapkan action
        if (posisi_action != null) {
            setActionButton(posisi_action);
        } else {
            // Without an action entry, the floating button is hidden if an earlier call found it.
            if (action_button_navigasi != null) {
                action_button_navigasi.setVisibility(View.GONE);
            }
        }

        // Mengeset akun
        if (!GueUtils.id_user(this).equals("none")) {
            // A logged-in user whose menu has no account tab gets the account settings saved here.
            // When SaveAkunSetting reports back, home, explore and custom pages reload from cache,
            // unless the activity is finishing.
            if (adapterDashboard.getAkunFragment() == null) {
                SaveAkunSetting saveAkunSetting = new SaveAkunSetting(Dashboard_New.this);
                saveAkunSetting.saveSetting();
                saveAkunSetting.setOnPinChecked(new OnPinChecked() {
                    @Override
                    public void isPinValid(boolean isValid) {
                        if (!isFinishing()) {
                            initializeHome(false);
                            initializeJelajah(false);
                            adapterDashboard.refreshAllKostum();
                        }
                    }
                });
            }
        }
    }

    // Mengeset tombol action (FAB) pada posisi menu navigasi bawah.
    // warna_aktif dan warna_nonaktif dipakai sebagai warna background FAB
    // saat aktif dan tidak aktif.
    private void setActionButton(final Integer posisi_action) {
        // Inisialisasi tambah
        action_button_navigasi = findViewById(R.id.action_button_navigasi);
        // Only layouts that contain the floating button support an action slot. Without it the
        // method returns, and the slot stays an ordinary menu item.
        if (action_button_navigasi == null) {
            return;
        }
        action_button_navigasi.setVisibility(View.VISIBLE);

        // Menjalankan action
        action_button_navigasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A custom page at this slot that asks for a new-page action opens KostumPage with
                // its page id. Any other case switches the pager to the slot.
                KostumFragment fr = adapterDashboard.getKostumFragmentByPosisi(posisi_action);
                if (fr == null || !fr.isActionNewKostum()) {
                    viewPager.setCurrentItem(posisi_action, true);

                    // Reset class active
                    for (int i = 0; i < navigation_bawah.getMenu().size(); i++) {
                        navigation_bawah.getMenu().getItem(i).setCheckable(false);
                    }

                    // Animasi header
                    HomeFragmentNew homeFragment = adapterDashboard.getHomeFragment();
                    if (homeFragment != null) {
                        // Type id 1 is looked up as the home fragment's position. The v2 header
                        // opens, or the search field shows, only when the slot is that position.
                        Integer posisi_home = adapterDashboard.getFragmentById(1);

                        if (tampilanV2 != null) {
                            tampilanV2.setOpen(posisi_action == posisi_home, homeFragment.isOnTop());
                        } else {
                            if (posisi_action == posisi_home) {
                                cari.setVisibility(View.VISIBLE);
                            } else {
                                cari.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (tampilanV2 != null) {
                            tampilanV2.setOpen(false, false);
                        }
                    }
                    // The activated state picks the active colour from the background tint list
                    // built below.
                    action_button_navigasi.setActivated(true);
                } else {
                    Intent intent = new Intent(Dashboard_New.this, KostumPage.class);
                    intent.putExtra("id_page", fr.getId_page());
                    startActivity(intent);
                }

            }
        });

        // Membuat warna primer
        int warna_aktif = getResources().getColor(R.color.colorPrimary);
        // Theme primary and accent are the fallbacks; warna_aktif and warna_nonaktif override them
        // when present.
        int warna_nonaktif = getResources().getColor(R.color.colorAccent);

        // Cek jika warna dikostum
        if (adapterDashboard.getNavigasiClassArrayList().get(posisi_action).getWarna_aktif() != null) {
            warna_aktif = GueUtils.checkValidColor(adapterDashboard.getNavigasiClassArrayList().get(posisi_action).getWarna_aktif());
        }

        // Cek jika warna dikostum
        if (adapterDashboard.getNavigasiClassArrayList().get(posisi_action).getWarna_nonaktif() != null) {
            warna_nonaktif = GueUtils.checkValidColor(adapterDashboard.getNavigasiClassArrayList().get(posisi_action).getWarna_nonaktif());
        }
        // Mengeset warna non aktif
        ColorStateList stateList = new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_activated},
                new int[]{android.R.attr.state_activated}
        }, new int[]{
                warna_nonaktif,
                warna_aktif
        });
        // The tint follows the activated state: the inactive colour is listed first, the active
        // one second.
        action_button_navigasi.setBackgroundTintList(stateList);


        // Set posisi Horizontal
        ConstraintLayout constraintLayout = findViewById(R.id.navigasi_bawah_constrait);
        // The current constraints are cloned, given a new horizontal bias for the button and
        // applied back, so only the button's horizontal place changes. Afterwards the slot's menu
        // item is disabled and emptied, so only the button shows and reacts there.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);

        // Hanya menerima banyaknya fragment 2 sampai 5
        constraintSet.setHorizontalBias(R.id.action_button_navigasi, getPosisionAction(posisi_action));
        constraintSet.applyTo(constraintLayout);

        // MengnonAktifkan Menu
        navigation_bawah.getMenu().getItem(posisi_action).setEnabled(false);
        // Menghilangkan icon
        navigation_bawah.getMenu().getItem(posisi_action).setIcon(null);
        // Mengganti title
        navigation_bawah.getMenu().getItem(posisi_action).setTitle("");

        // Cek icon default
        if (GueUtils.checkIconDefault(adapterDashboard.getNavigasiClassArrayList().get(posisi_action).getUrl_icon()) != 0) {
            // Built-in icon names use a drawable resource. Otherwise only an https URL is loaded,
            // and any other value leaves the button without a new image.
            action_button_navigasi.setImageResource(GueUtils.checkIconDefault(adapterDashboard.getNavigasiClassArrayList().get(posisi_action).getUrl_icon()));
        } else {
            // Validasi url https
            if (URLUtil.isHttpsUrl(adapterDashboard.getNavigasiClassArrayList().get(posisi_action).getUrl_icon())) {
                loadFabIcon(adapterDashboard.getNavigasiClassArrayList().get(posisi_action).getUrl_icon());
            }
        }
    }


    /**
     * Returns the horizontal bias that places the button over a slot, read from a fixed table for
     * each tab count. For example, 4 tabs and slot 2 give 0.64, and 5 tabs and slot 4 give 0.96.
     */
    private float getPosisionAction(Integer posisi_action) {
        int count = adapterDashboard.getNavigasiClassArrayList().size();

        // Menggecek bias dari view action
        if (count == 2) {
            // With two tabs, slot 0 gives 0.23 and any other slot gives 0.79.
            if (posisi_action == 0) {
                return 0.23f;
            } else {
                return 0.79f;
            }
        } else if (count == 3) {
            if (posisi_action == 0) {
                return 0.11f;
            } else if (posisi_action == 1) {
                return 0.5f;
            } else if (posisi_action == 2) {
                return 0.88f;
            }
        } else if (count == 4) {
            if (posisi_action == 0) {
                return 0.08f;
            } else if (posisi_action == 1) {
                return 0.36f;
            } else if (posisi_action == 2) {
                return 0.64f;
            } else if (posisi_action == 3) {
                return 0.94f;
            }
        } else if (count == 5) {
            if (posisi_action == 0) {
                return 0.05f;
            } else if (posisi_action == 1) {
                return 0.26f;
            } else if (posisi_action == 2) {
                return 0.5f;
            } else if (posisi_action == 3) {
                return 0.74f;
            } else if (posisi_action == 4) {
                return 0.96f;
            }
        }

        // Counts other than 2 to 5, and slots outside the table, fall back to the centre, 0.5.
        return 0.5f;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Reset action button view
        if (action_button_navigasi != null) {
            // Leaving the action slot deactivates the floating button, which switches its tint to
            // the inactive colour.
            action_button_navigasi.setActivated(false);
        }

        // Memfokuskan
        item.setCheckable(true);

        // Update header
        HomeFragmentNew homeFragment = adapterDashboard.getHomeFragment();
        if (homeFragment != null) {
            // Same header rule as the action button: the header opens, or search shows, only on
            // the home position. Without a home tab, the v2 header stays closed.
            Integer posisi_home = adapterDashboard.getFragmentById(1);

            if (tampilanV2 != null) {
                tampilanV2.setOpen(item.getItemId() == posisi_home, homeFragment.isOnTop());
            } else {
                if (item.getItemId() == posisi_home) {
                    cari.setVisibility(View.VISIBLE);
                } else {
                    cari.setVisibility(View.GONE);
                }
            }
        } else {
            if (tampilanV2 != null) {
                tampilanV2.setOpen(false, false);
            }
        }


        viewPager.setCurrentItem(item.getItemId());
        // The item is checked explicitly because this listener returns false.
        navigation_bawah.getMenu().getItem(item.getItemId()).setChecked(true);
        // Popups are offered on each tab change; see showPopUp.
        showPopUp(item.getItemId());
        return false;
    }

    /**
     * Sets the toolbar as the action bar and wires the cart, chat and notification icons. Each
     * opens its screen only when onStatusAkunCheck passes, then raises update so onResume reloads
     * badge counts. It finishes by applying cached branding.
     */
    private void initializeHeader() {
        // Mendeklarasikan header
        setSupportActionBar(toolbar);

        // Mengeset badge icon header
        cart = findViewById(R.id.cart);
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GueUtils.onStatusAkunCheck(Dashboard_New.this)) {
                    Intent intent = new Intent(Dashboard_New.this, KeranjangBelanja.class);
                    startActivity(intent);
                    update = true;
                }
            }
        });

        chat_dashboard = findViewById(R.id.chat_dashboard);
        chat_dashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GueUtils.onStatusAkunCheck(Dashboard_New.this)) {
                    Intent intent = new Intent(Dashboard_New.this, SemuaChatActivity.class);
                    startActivity(intent);
                    update = true;
                }
            }
        });

        notif = findViewById(R.id.notif_dashboard);
        notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GueUtils.onStatusAkunCheck(Dashboard_New.this)) {
                    Intent intent = new Intent(Dashboard_New.this, NotifikasiActivity.class);
                    startActivity(intent);
                    update = true;
                }
            }
        });


        brandingInitialize();
    }

    /**
     * Applies cached header branding: first any custom text and icons. Then it shows the
     * store-name text when the stored header URL is none, or the header image otherwise. The image
     * uses an offline network policy, so only a copy already in Picasso's cache shows here; the
     * branding reply later loads it from the network. Finally it requests app settings.
     */
    private void brandingInitialize() {
        // Mengeset initial tampilan header dari accent
        // Mengeset title icon biasa
        if (BrandUtls.getTeksnIcon(this) != null) {
            setTitleIcon(BrandUtls.getTeksnIcon(this));
        }

        // Mengeset image dari header atau title
        // Validasi header atau title
        if (BrandUtls.getHeaderUrl(this).equals("none")) {
            txt_tokoname.setVisibility(View.VISIBLE);
            // Mengeset title textview
            if (BrandUtls.getTipeTampilanUtama(this) == 1) {
                if (tampilanV2 != null) {
                    if (adapterDashboard.isHomeisOnFirst()) {
                        tampilanV2.setOpen(true, true);
                    }
                }
            }
        } else {
            // Mengeset image header

            ImageView imageView = findViewById(R.id.img_header);
            Picasso.with(this)
                    .load(BrandUtls.getHeaderUrl(this))
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(imageView);

            // Only the v2 layout with home as the first tab hands the image to TampilanV2 and
            // opens the header. Other cases show the plain image view in place of the store-name
            // text.
            if (BrandUtls.getTipeTampilanUtama(this) == 1 && tampilanV2 != null && adapterDashboard.isHomeisOnFirst()) {
                tampilanV2.setImageViewHeader(imageView);

                // Mengeset title textview
                tampilanV2.setOpen(true, true);
            } else {
                imageView.setVisibility(View.VISIBLE);
                txt_tokoname.setVisibility(View.GONE);
            }

        }

        // Update data untuk approve data
        getDataSettingAplikasi();
    }

    /**
     * Applies branding text and header icons. txt_1 becomes the search hint for every tier. The
     * custom header icons img_10 to img_13 apply only to pro and bisnis accounts. An error is
     * logged and stops processing of the remaining icons.
     */
    private void setTitleIcon(JSONObject data_teks) {
        try {
            if (data_teks.has("txt_1"))
                cari.setHint(data_teks.optString("txt_1"));

            if (GueUtils.getTipePremium(this).equals("pro") || GueUtils.getTipePremium(this).equals("bisnis")) {
                ImageBadgeView[] array_view = new ImageBadgeView[]{cart, notif, chat_dashboard, info_dashboard};
                if (mapBadgeView == null) {
                    mapBadgeView = new HashMap<>();
                }
                // Keys map to views by 13 minus the index: img_10 is the info icon, img_11 chat,
                // img_12 notifications and img_13 the cart.
                for (int i = 10; i < 14; i++) {
                    if (data_teks.has("img_" + i) && data_teks.optJSONObject("img_" + i) != null) {
                        final JSONObject img_obj = data_teks.getJSONObject("img_" + i);
                        final ImageBadgeView view = array_view[13 - i];

                        // getCallbackNavAtas picks the tint once the image has loaded.
                        Picasso.with(this)
                                .load(img_obj.optString("url"))
                                .into(view, getCallbackNavAtas(img_obj.optString("url"), view));


                        // Cek jika dalam jenis non action dan mengunakan badges
                        if (img_obj.optInt("tujuan") == 8 || img_obj.optInt("tujuan") == 21 || img_obj.optInt("tujuan") == 5) {
                            view.visibleBadge(true);
                            mapBadgeView.put(view, img_obj.optInt("tujuan"));
                        } else {
                            // Menghilangkan badgeview
                            view.visibleBadge(false);
                        }

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap runs the configured target through GueUtils.aksiKlik with
                                // the entry's id.
                                GueUtils.aksiKlik(img_obj.optInt("tujuan"), img_obj.optString("id"), Dashboard_New.this);
                            }
                        });

                    } else {
                        // Validasi jika map tidak null
                        if (mapBadgeView != null) {
                            // Memakai badge bawaan untuk icon yang tidak dikostum
                            if (i == 11) {
                                mapBadgeView.put(array_view[2], 8);
                            } else if (i == 12) {
                                mapBadgeView.put(array_view[1], 21);
                            } else if (i == 13) {
                                mapBadgeView.put(array_view[0], 5);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
    }

    /**
     * Posts to the settings endpoint with request code 1; the reply is handled in onTaskCompleted.
     */
    private void getDataSettingAplikasi() {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", getString(R.string.endpoint) + "dashboard/get_setting.php");
        new HttpRequesterNew(Dashboard_New.this, postData, 1, Dashboard_New.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!GueUtils.id_user(this).equals("none")) {
            if (update) {
                HashMap<String, String> postData = new HashMap<>();
                postData.put("url", getString(R.string.endpoint) + "dashboard/get_notif.php");
                new HttpRequesterNew(this, postData, 2, this);
                update = false;
            }
        }

        try {
            if (navigation_bawah != null) {
                showPopUp(navigation_bawah.getSelectedItemId());
            }
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
    }

    /**
     * Requests popups and branding with code 3.
     */
    private void getPopUp() {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", getString(R.string.endpoint) + "dashboard/get_pop_branding.php");
        new HttpRequesterNew(Dashboard_New.this, postData, 3, this);
    }


    @Override
    public void onTaskCompleted(String response, int code) {
        if (code == 1) {
            //Bagian get_setting.php
            try {

                //Mülai memproses
                JSONObject result = new JSONObject(response);
                if (result.has("data")) {
                    final JSONObject data = result.optJSONObject("data");
                    SettingAplikasiClass sac = new SettingAplikasiClass();

                    if (data != null) {
                        // Melakukan membaca setting text dan mereturn status
                        boolean status_setting = sac.setTextSetting(data);

                        if (status_setting) {
                            // Validasi wajib login
                            if (sac.getStatusWajibLogin() && (GueUtils.id_user(this).equals("none") || GueUtils.token(this).equals("none"))) {
                                // If the store now requires login, a guest is sent to login once
                                // saveAllSetting succeeds, and handling stops there.
                                boolean status = sac.saveAllSetting(this, false, true);
                                if (status) {
                                    // Beralih ke LoginActivity
                                    GueUtils.redirectToLogin(this, sac.getStatusKostumLogin(), true);
                                    return;
                                }
                            } else {
                                // Validasi jika user sudah login
                                if (!(GueUtils.id_user(this).equals("none") || GueUtils.token(this).equals("none"))) {
                                    // Validasi jika status saldo aktif
                                    if (sac.getStatusSaldo()) {
                                        // With balance enabled, the balance row shows the name and
                                        // formatted amount from the reply. The v2 balance card
                                        // appears only when home is the first tab.
                                        linier_saldo.setVisibility(View.VISIBLE);

                                        // Validasi jika home berada di posisi pertama
                                        if (tampilanV2 != null) {
                                            if (adapterDashboard.isHomeisOnFirst()) {
                                                tampilanV2.showCardSaldo();
                                            }
                                        }

                                        // Set text jumlah saldo
                                        saldo_info.setText(sac.getNamaSaldo() + "\n" + GueUtils.getAngkaHarga(GueUtils.getJumlah(sac.getJumlahSaldo())));

                                        // Initialisasi topup saldo
                                        initializeTopupButton();

                                        // Validasi jika pin dulu berbeda dengan sekarang
                                        if (GueUtils.getPinStatus(this) != sac.getBool("pin_status", false)) {
                                            // Syncs the lock with the server's pin_status when it
                                            // differs from the stored value. Turning it off
                                            // dismisses an open unlock dialog. Turning it on
                                            // stores the new status and shows the lock, but only
                                            // when no pin dialog exists and the fingerprint lock
                                            // setting is on.
                                            DialogPIN dialogPIN = (DialogPIN) getSupportFragmentManager().findFragmentByTag("pin");

                                            // Validasi status pinnya
                                            if (!sac.getBool("pin_status", false)) {
                                                // Ketika pin di hiraukan maka langsung menghilangkan dialog
                                                if (dialogPIN != null && dialogPIN.isVisible() && dialogPIN.getPinType() == PinType.UNLOCK) {
                                                    dialogPIN.dismiss();
                                                }
                                            } else {
                                                if (dialogPIN == null) {
                                                    if (GueUtils.getFingerprintLock(this)) {
                                                        // Meminta pemilik memasukkan passwordnya
                                                        GueUtils.setPinStatus(this, true);
                                                        showDialogPIN();
                                                    }
                                                }
                                            }
                                        }

                                        // Cek jika setting ini aktif maka paksa pemilik buat password baru
                                        if (sac.getBool("wajib_pin")) {
                                            // With wajib_pin set and pin_status false, a SET_NEW
                                            // dialog makes the user create a PIN. A missing
                                            // pin_status counts as true here, so no dialog
                                            // appears.
                                            if (!sac.getBool("pin_status", true)) {
                                                DialogPIN dialogPIN = new DialogPIN();
                                                dialogPIN.setPinType(PinType.SET_NEW);
                                                dialogPIN.show(getSupportFragmentManager(), "pin");
                                            }
                                        }


                                    } else {
                                        linier_saldo.setVisibility(View.GONE);
                                        if (tampilanV2 != null) {
                                            tampilanV2.hideCardSaldo();
                                        }
                                    }
                                }
                            }

                            // Membuka moderasi aktif
                            if (sac.has("stop") && sac.getString("stop", "").equals("1")) {
                                // Mengecek stop akun id
                                if (sac.has("stop_id")) {
                                    // Sebelum mengeluarkan akun check terlebih dahulu stop_id nya. Bisa jadi sedang login ke akun yang lain yang tidak dalam status ter stop
                                    if (sac.getString("stop_id").equals("all") || !sac.getString("stop_id").equals(GueUtils.id_user(this))) {
                                        // A stop flag of 1 turns on maintenance mode and opens
                                        // ModerasiActivity with tipe 3 when stop_id is all or any
                                        // id other than the current user's. A stop with no stop_id
                                        // changes nothing. Without the flag, maintenance mode is
                                        // switched off.
                                        GueUtils.setMaintenanceMode(this, true);

                                        // Keluarkan user
                                        Intent intent = new Intent(this, ModerasiActivity.class);
                                        // NEW_TASK with CLEAR_TASK replaces every activity in the
                                        // task. finish plus return stop any further handling of
                                        // this reply.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra("tipe", 3);
                                        startActivity(intent);
                                        finish();
                                        return;
                                    }
                                }
                            } else {
                                GueUtils.setMaintenanceMode(this, false);
                            }

                            // Stored before the hours check and the popup step, both of which key
                            // on it.
                            tanggal_sekarang = result.optString("tanggal_sekarang");

                            // AKSI PERUBAHAN SETIAP WAKTU
                            boolean hide_payment = false;

                            // Mengeset membuka toko
                            if (!sac.getString("toko_buka").equals("")) {
                                // An empty toko_buka skips the check and keeps the shop open. A
                                // value of 2 always closes it. Any other value consults
                                // hari_buka_new, if present, where a missing entry for today also
                                // closes it.
                                if (!sac.getString("toko_buka").equals("2")) {
                                    if (sac.has("hari_buka_new")) {
                                        // Cek jika dalam keadaan libur
                                        JSONObject date_order = sac.getJsonObject("hari_buka_new");
                                        if (date_order.has(tanggal_sekarang)) {
                                            try {
                                                JSONObject obj_jadwal = date_order.getJSONObject(tanggal_sekarang);
                                                // An open time of all means open all day. Otherwise
                                                // times are parsed as HH:mm, and the shop counts as
                                                // closed unless now is strictly after opening and
                                                // strictly before closing. For example, with 08:00
                                                // to 17:00, 17:00 is closed and 12:30 is open. A
                                                // parse failure is logged and keeps the shop open.
                                                if (!obj_jadwal.optString("o").equals("all")) {
                                                    Date dateBuka = new SimpleDateFormat("HH:mm").parse(obj_jadwal.optString("o"));
                                                    Date dateTutup = new SimpleDateFormat("HH:mm").parse(obj_jadwal.optString("c"));
                                                    Date date = new SimpleDateFormat("HH:mm").parse(result.optString("jam_skrng"));

                                                    if (date != null) {

                                                        if (!date.before(dateTutup) || !date.after(dateBuka)) {
                                                            // Di luar jam buka
                                                            hide_payment = true;
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                GueUtils.logTryError(this, e);
                                            }
                                        } else {
                                            // A schedule with no entry for today's date key closes
                                            // the shop.
                                            hide_payment = true;
                                        }
                                    }
                                } else {
                                    hide_payment = true;
                                }
                            }

                            // Mengecek apakah hide payment
                            if (hide_payment) {
                                // Closed shows the banner plus the pesan_libur dialog. Open hides
                                // the banner that onCreate may have shown from the cached flag.
                                setLiburText(sac.getString("pesan_libur"));
                            } else {
                                tutup.setVisibility(View.GONE);
                            }

                            // Free accounts load a fixed info image into the info icon. Paid
                            // accounts switch to the favourites icon only if the cached status was
                            // not yet premium.
                            if (sac.getStatusPremium().equals("free")) {
                                Picasso.with(Dashboard_New.this)
                                        .load("https://res.cloudinary.com/shopbuilder/image/upload/v1580874188/ic_info_48px_kgsibb.png")
                                        .into(info_dashboard);
                            } else {
                                if (!GueUtils.getStatusPremium(Dashboard_New.this)) {
                                    setPremium();
                                }
                            }

                            // Melihat apakah cache data tampilan sama dengan baru
                            if (!GueUtils.getVersiTampilan(this).equals(sac.getVersiTampilan())) {
                                // Refresh total data
                                initializeHome(true);
                                initializeJelajah(true);

                            } else {
                                // With an unchanged layout version, home is refetched only if it
                                // is not currently showing cached data. A changed version
                                // refetches both home and explore.
                                if (checkIfNotUsingCache()) {
                                    initializeHome(true);
                                }
                            }

                            // Ckeking settingan
                            checkOtherSetting(sac.getJenkins());

                            // The balance is read before saveAllSetting stores the new settings,
                            // so the check below compares old with new. For example, a cached
                            // 50000 against a reply of 75000 reloads home, explore and custom
                            // pages from cache.
                            String totalSaldoSekarang = GueUtils.getJumlah(GueUtils.getTotalSaldo(this));
                            if (!isFinishing()) {
                                // Saves all settings, including the computed closed flag, then
                                // rebuilds the account menu from them if that tab exists and is
                                // attached.
                                sac.saveAllSetting(this, hide_payment, false);
                                // Menu akun disusun ulang dari setting yang baru disimpan
                                if (adapterDashboard.getAkunFragment() != null && adapterDashboard.getAkunFragment().isAdded()) {
                                    adapterDashboard.getAkunFragment().recreatedMenu();
                                }
                            }
                            // Validasi versi popup sama untuk Branding dan popup (Tidak menggunakan notif data pop up)
                            try {
                                // A changed versi_popup fetches fresh popup data and stores the
                                // new version. An unchanged version feeds the cached reply back
                                // through the code 3 branch with CachePop set. If the cache does
                                // not parse to a JSON object, it fetches fresh data instead.
                                String result_cache = GueUtils.getPopUpCache(this);
                                // Cek apakah JSON tersedia
                                Object json = new JSONTokener(result_cache).nextValue();

                                if (!GueUtils.getVersiPopup(this).equals(data.optString("versi_popup"))) {
                                    // Mensingkronan data popup baru
                                    getPopUp();
                                    GueUtils.setVersiPopup(this, data.optString("versi_popup"));
                                } else {
                                    if (json instanceof JSONObject) {
                                        CachePop = true;
                                        // Mengeset brand
                                        // Ini menggunakan proses yang sama pada get_pop_branding.php
                                        onTaskCompleted(result_cache, 3);
                                    } else {
                                        // Mensingkronan data popup baru
                                        getPopUp();
                                        GueUtils.setVersiPopup(this, data.optString("versi_popup"));
                                    }
                                }
                            } catch (JSONException e) {
                                // Only JSON errors from this popup step are caught here, and the
                                // user is told to clear app data.
                                GueUtils.logTryError(this, e);
                                Toasty.error(Dashboard_New.this, "Gagal mengolah data, coba clear data aplikasi", Toast.LENGTH_LONG).show();
                            }

                            if (!isFinishing()) {
                                if (!totalSaldoSekarang.equals(sac.getJumlahSaldo())) {
                                    // Update fragment saldo dan history
                                    // Cek fragment home dulu ada atau tidak
                                    if (adapterDashboard.getHomeFragment() != null) {
                                        initializeHome(false);
                                    }

                                    initializeJelajah(false);

                                    // Refresh semua fragment
                                    adapterDashboard.refreshAllKostum();
                                }
                            }


                            // Meminta akun menyelesaikan verifikasi
                            initializeVerifikasiOwner(sac.getVerifiedStatus());


                            // Init OneSignal notification
                            initializeOneSignal();
                        }
                    }
                }

            } catch (Exception e) {
                GueUtils.logTryError(Dashboard_New.this, e);

            }
        } else if (code == 2) {
            // Mengambil data notif
            try {

                // Badge counts. When mapBadgeView exists, each recorded view gets the count for
                // its code: 5 cart, 8 chat, 21 notif. Otherwise the three fixed icons get them.
                // optInt gives 0 for a missing key. The raw reply is stored as the notification
                // counter.
                JSONObject result = new JSONObject(response);
                if (mapBadgeView != null) {
                    for (ImageBadgeView badgeView : mapBadgeView.keySet()) {
                        if (mapBadgeView.get(badgeView) == 5) {
                            badgeView.setBadgeValue(result.optInt("cart"));
                        } else if (mapBadgeView.get(badgeView) == 8) {
                            badgeView.setBadgeValue(result.optInt("chat"));
                        } else {
                            if (mapBadgeView.get(badgeView) == 21) {
                                badgeView.setBadgeValue(result.optInt("notif"));
                            }
                        }
                    }
                } else {
                    cart.setBadgeValue(result.optInt("cart"));
                    notif.setBadgeValue(result.optInt("notif"));
                    chat_dashboard.setBadgeValue(result.optInt("chat"));
                }

                GueUtils.setNotifCounter(this, response);
            } catch (Exception e) {
                GueUtils.logTryError(this, e);

            }
        } else if (code == 3) {
            // Mengambil data popup
            try {
                // The popup list becomes a new queue. It holds only entries whose date window
                // matches tanggal_sekarang and whose membership check passes, each prepared before
                // it is queued. The current tab is then offered one. A popup status of none leaves
                // any earlier queue in place.
                JSONObject result = new JSONObject(response);
                final JSONObject data = result.getJSONObject("popup");
                if (!data.optString("status").equals("none")) {
                    JSONArray dataPopup = data.getJSONArray("data");
                    antrianPop = new LinkedList<>();

                    for (int i = 0; i < dataPopup.length(); i++) {
                        JSONObject jsonObject = dataPopup.getJSONObject(i);
                        PopUpUtils popUpUtils = new PopUpUtils(this, jsonObject.optString("id_popup"), jsonObject.optString("url_gambar_popup"), jsonObject.optString("data_popup"));

                        // Syarat waktu tampil berdasarkan tanggal sekarang
                        if (popUpUtils.setWaktuTampil(tanggal_sekarang)) {
                            // Syarat utama popup premium
                            if (popUpUtils.checkMembership()) {
                                popUpUtils.initialize();
                                popUpUtils.initializeTombol();
                                antrianPop.add(popUpUtils);
                            }
                        }
                    }

                    showPopUp(navigation_bawah.getSelectedItemId());
                }

                // A missing popup or brand object throws and ends branding and hideSlider for this
                // reply, though the reply is still cached below.
                JSONObject brand = result.getJSONObject("brand");
                if (!brand.optString("status").equals("none")) {
                    JSONArray brandData = brand.getJSONArray("data");

                    for (int i = 0; i < brandData.length(); i++) {
                        JSONObject jsonObject = brandData.getJSONObject(i);
                        // Each branding entry carries its settings as a JSON string in data_json
                        // and is handled according to tipe_branding.
                        final JSONObject data_br = new JSONObject(jsonObject.optString("data_json"));
                        String tipe_branding = jsonObject.optString("tipe_branding");

                        if (tipe_branding.equals("layout_utama")) {
                            // layout_utama loads and stores the header image URL, or stores none
                            // and, in layout type 0, shows the store name. It stores the frame
                            // type, 0 when absent, together with hide_header. It also stores the
                            // account image URL and reloads it in the account tab when it changed.
                            ImageView header = findViewById(R.id.img_header);
                            // Menggecek url header dulu dari link popup
                            if (data_br.has("header")) {
                                String header_url = data_br.optString("header");
                                Picasso.with(this)
                                        .load(header_url)
                                        .into(header);

                                // Validasi jika saat ini sudah banner utama
                                if (BrandUtls.getTipeTampilanUtama(this) == 1 && tampilanV2 != null) {
                                    tampilanV2.setImageViewHeader(header);
                                } else {
                                    header.setVisibility(View.VISIBLE);
                                    txt_tokoname.setVisibility(View.GONE);
                                }
                                if (!BrandUtls.getHeaderUrl(this).equals(header_url)) {
                                    BrandUtls.setHeaderUrl(this, header_url);
                                }
                            } else {
                                // Mengeset url header belum ada maka tampil
                                BrandUtls.setHeaderUrl(this, "none");

                                // Validasi jika saat ini sudah banner utama
                                if (BrandUtls.getTipeTampilanUtama(this) == 0) {
                                    header.setVisibility(View.GONE);
                                    txt_tokoname.setVisibility(View.VISIBLE);
                                }
                            }

                            if (data_br.has("tipe_kerangka")) {
                                // The frame type is read only in onCreate, so a new value takes
                                // effect the next time the activity is created.
                                BrandUtls.setTipeTampilanUtama(this, data_br.optInt("tipe_kerangka"), data_br.optBoolean("hide_header", false));
                            } else {
                                BrandUtls.setTipeTampilanUtama(this, 0, data_br.optBoolean("hide_header", false));
                            }

                            if (data_br.has("akun")) {
                                String akun_url = data_br.optString("akun");
                                // Cek apakah akun sudah menyimpan url atau belum
                                if (!BrandUtls.getAkunUrl(this).equals(akun_url)) {
                                    BrandUtls.setAkunUrl(this, akun_url);
                                    if (adapterDashboard.getAkunFragment() != null) {
                                        adapterDashboard.getAkunFragment().loadImage(akun_url);
                                    }
                                }
                            } else {
                                // Mengeset url akun belum ada maka tampil
                                BrandUtls.setAkunUrl(this, "none");
                            }
                        } else if (tipe_branding.equals("kostum_menu")) {
                            // kostum_menu stores the whole data as the custom account menu when
                            // status_aktif is set, and none otherwise.
                            if (data_br.optBoolean("status_aktif")) {
                                // Akun kustom menu aktif
                                BrandUtls.setListAkun(this, data_br.toString());
                            } else {
                                // Berhentikan akun kustom menu aktif
                                BrandUtls.setListAkun(this, "none");
                            }
                        } else if (tipe_branding.equals("teks_icon")) {
                            // Ceking data nya ada atau tidak
                            if (data_br.toString().equals("{}") || data_br.toString().equals("")) {
                                // Pake teks dan icon bawaan aplikasi
                                JSONObject teks_none = new JSONObject();
                                // teks_icon with empty data stores a status none object, so the
                                // built-in texts and icons are used. Otherwise it stores the data
                                // and, for a live reply, applies it at once.
                                teks_none.put("status", "none");
                                BrandUtls.setTeksnIcon(this, teks_none);
                            } else {
                                // Pake teks dan icon buatan brand
                                BrandUtls.setTeksnIcon(this, data_br);

                                // Cek apakah menggunakan cache
                                if (!CachePop) {
                                    setTitleIcon(BrandUtls.getTeksnIcon(this));
                                }
                            }
                        } else if (tipe_branding.equals("ulasan")) {
                            if (data_br.toString().equals("{}") || data_br.toString().equals("")) {
                                // ulasan with empty data stores none; a cached reply never
                                // overwrites a stored value.
                                BrandUtls.setUlasan(this, "none");
                            } else {
                                if (!CachePop) {
                                    BrandUtls.setUlasan(this, data_br.toString());
                                }
                            }
                        } else if (tipe_branding.equals("onboard")) {
                            // Cek data onboard dan jika sedang merestart / use cache cancel
                            if (!CachePop) {
                                // Cek jika onboard sedang aktif dan belum pernah onboard sebelumnya
                                if (data_br.optBoolean("aktif", false) && !BrandUtls.isOnboardLoaded(this)) {
                                    // Onboarding is shown only from a live reply, when it is
                                    // active and has not been loaded before.
                                    ShowOnboard(data_br);
                                }
                            }
                        } else if (tipe_branding.equals("navigasi_bawah")) {
                            // Cek jika cache tidak terpakai
                            if (!CachePop) {
                                // navigasi_bawah is stored right away, and the menu is rebuilt
                                // three seconds later without restored fragments. The isFinishing
                                // check avoids rebuilding a closed screen.
                                BrandUtls.setNavigasiBawah(this, data_br.toString());

                                // Menunda 3 detik sebelum mengeset ulang menu navigasi
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        if (!isFinishing()) {
                                            setMenuAdapter(data_br, null);
                                        }
                                    }
                                }, 3000);
                            }

                        } else if (tipe_branding.equals("poin")) {
                            // Cek jika cache tidak terpakai
                            if (!CachePop) {
                                // poin and the two override kinds are stored only from a live
                                // reply.
                                BrandUtls.setPoin(this, data_br);
                            }
                        } else if (tipe_branding.equals("override_topup") || tipe_branding.equals("override_transaksi")) {
                            // Cek jika cache tidak terpakai
                            if (!CachePop) {
                                BrandUtls.setWithdraw(this, data_br, tipe_branding);
                            }
                        }
                    }
                }

                // A restored tab is reselected after branding has been applied.
                if (updatedata != null) {
                    hideSlider();
                }
            } catch (JSONException e) {
                GueUtils.logTryError(this, e);
            }


            // Menyimpan cache data popup
            if (!CachePop) {
                // Only live replies are cached, so a cached reply never rewrites the cache it came
                // from.
                GueUtils.setPopUpCache(this, response);
            }
        } else if (code == 4) {
            // Mengambil data notif
            try {
                // Opens a notification fetched by id after a push of type notif; only status ok is
                // acted on.
                JSONObject result = new JSONObject(response);
                if (result.optString("status").equals("ok")) {
                    JSONObject data = result.optJSONObject("data");
                    GueUtils.openNotification(this, data.optString("tipe_tujuan"), data.optString("tujuan"), data.optString("judul_notif"), data.optString("isi_notif"));
                }
            } catch (JSONException e) {
                GueUtils.logTryError(this, e);
            }
        }
    }

    /**
     * Refresh mode drops the home fragment's cache flag, clears its content and fetches new data.
     * The other mode clears it and redraws from cached data. Without a home tab nothing happens.
     */
    private void initializeHome(boolean isRefresh) {
        if (adapterDashboard.getHomeFragment() != null) {
            HomeFragmentNew homeFragmentNew = adapterDashboard.getHomeFragment();
            if (isRefresh) {
                homeFragmentNew.cache = false;
                homeFragmentNew.clearTampilan();
                homeFragmentNew.getdataTampilan();
            } else {
                homeFragmentNew.clearTampilan();
                homeFragmentNew.useCacheTampilanData();
            }
        }
    }

    /**
     * Refreshes the current tab after a balance change reported by a page, using the selected item
     * id as the adapter index. On home, the new balance is shown and stored before home reloads
     * from cache. Explore reloads from cache, and a custom page reloads its content.
     */
    public void refreshSaldoFromHtml(String saldo) {

        Fragment item = adapterDashboard.getItem(navigation_bawah.getSelectedItemId());
        if (item instanceof HomeFragmentNew) {
            setJumlahSaldo(saldo);
            initializeHome(false);
        } else if (item instanceof JelajahFragmentNew) {
            initializeJelajah(false);
        } else if (item instanceof KostumFragment) {
            ((KostumFragment) item).initializeContentFragment();
        }
    }

    /**
     * True only when a home tab exists and is not showing cached data; without a home tab nothing
     * is refetched.
     */
    private boolean checkIfNotUsingCache() {
        if (adapterDashboard.getHomeFragment() != null) {
            return !adapterDashboard.getHomeFragment().isUsingCache();
        }
        return false;
    }

    /**
     * Same two modes as initializeHome, but only for an explore fragment that exists and is
     * attached.
     */
    private void initializeJelajah(boolean isRefresh) {
        if (adapterDashboard.getJelajahFragment() != null && adapterDashboard.getJelajahFragment().isAdded()) {
            JelajahFragmentNew jelajahFragmentNew = adapterDashboard.getJelajahFragment();
            if (isRefresh) {
                jelajahFragmentNew.cache = false;
                jelajahFragmentNew.clearTampilan();
                jelajahFragmentNew.getdataTampilan();
            } else {
                jelajahFragmentNew.clearTampilan();
                jelajahFragmentNew.useCacheTampilanData();
            }
        }
    }

    /**
     * Acts on the owner verification code. 3 or 4 rebuild the attached account menu. 7 or 10 show
     * a non-cancellable disabled notice whose button finishes the screen. 8 or 9 show a
     * non-cancellable notice whose button only closes it. Other values do nothing.
     */
    private void initializeVerifikasiOwner(final Integer value_verified) {
        if (value_verified == 3 || value_verified == 4) {
            // Memberitahukan untuk mengupload file ktp dan file selfie
            AkunFragment akunFragment = adapterDashboard.getAkunFragment();
            if (akunFragment != null && akunFragment.isAdded()) {
                akunFragment.recreatedMenu();
            }
        } else if (value_verified == 7 || value_verified == 10) {
            // Aplikasi telah dimati
            new AlertDialog.Builder(Dashboard_New.this)
                    .setMessage("Maaf, Aplikasi ini telah di nonaktifkan.")
                    .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else if (value_verified == 8 || value_verified == 9) {
            // Mengabarkan sedang memproses verifikasi owner
            new AlertDialog.Builder(Dashboard_New.this)
                    .setMessage("Maaf, Pemilik aplikasi ini sedang dalam proses verifikasi identitas, saat ini anda tidak bisa melakukan transaksi apapun pada aplikasi ini.")
                    .setPositiveButton("Tutup", null)
                    .setCancelable(false)
                    .show();
        }
    }


    private void setPremium() {
        // Switches the info icon to the favourites icon, which opens FavoriteActivity after the
        // account check, and makes it visible.
        info_dashboard.setImageResource(R.drawable.ic_favorite_48px);
        info_dashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GueUtils.onStatusAkunCheck(Dashboard_New.this)) {
                    Intent intent = new Intent(Dashboard_New.this, FavoriteActivity.class);
                    startActivity(intent);
                }
            }
        });
        info_dashboard.setVisibility(View.VISIBLE);
    }

    private void initializeTopupButton() {
        // Wires the top-up button. When getStatusTopup is true it opens DialogKonfirmasiTopup;
        // otherwise it opens DialogTopup with the balance name and current total. Each settings
        // reply with balance on calls this again and replaces the previous listener.
        LinearLayout btn_topup = findViewById(R.id.btn_topup);
        btn_topup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GueUtils.getStatusTopup(Dashboard_New.this)) {
                    new DialogKonfirmasiTopup().display(Dashboard_New.this.getSupportFragmentManager(), "Topup " + GueUtils.getNamaSaldo(Dashboard_New.this));
                } else {

                    DialogTopup topup_dialog = new DialogTopup();
                    topup_dialog.setTitle("Topup " + GueUtils.getNamaSaldo(Dashboard_New.this));
                    topup_dialog.setJumlah_sekarang(GueUtils.getTotalSaldo(Dashboard_New.this));
                    topup_dialog.show(Dashboard_New.this.getSupportFragmentManager(), "example_dialog");
                }
            }
        });
    }


    private void showDialogPIN() {
        // Shows the unlock PIN dialog for a logged-in user with both fingerprint lock and PIN on.
        // The dialog is tagged pin so the settings reply can find or dismiss it. An intent
        // carrying a new extra skips the lock.
        if (!GueUtils.id_user(this).equals("none")) {
            if (GueUtils.getFingerprintLock(this) && GueUtils.getPinStatus(this)) {
                // Jika menggunkan parameter new bukan 1 maka mengabaikan permintaan kunci karena masuk baru
                if (getIntent().getStringExtra("new") == null) {
                    // Memunculkan dialog meminta user memasukkan password terlebih dahulu
                    DialogPIN dialogPIN = new DialogPIN();
                    dialogPIN.setPinType(PinType.UNLOCK);
                    dialogPIN.show(getSupportFragmentManager(), "pin");
                }
            }
        }
    }


    public void setLiburText(String message) {
        // Always shows the closed banner. The message dialog appears only for a non-empty message
        // other than the literal text null, and not while finishing.
        tutup.setVisibility(View.VISIBLE);
        tutup.setText("Maaf, toko " + getString(R.string.toko_name) + " saat ini sedang tutup.");
        if (!message.equals("") && !message.equals("null")) {
            if (!isFinishing()) {
                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    }


    @Override
    public void onTimeOut() {
        // Timeout callback from the HTTP helper for any request code; it warns the user unless the
        // activity is finishing.
        if (!isFinishing()) {
            Toasty.warning(this, "Waktu tunggu habis, coba restart aplikasi untuk mendapatkan data kembali", Toast.LENGTH_LONG).show();
        }
    }

    private void checkOtherSetting(int code) {
        // Validasi aplikasi dinonaktifkan
        if (code == 156 || code == 155) {
            new AlertDialog.Builder(this)
                    .setMessage("Maaf, Aplikasi ini telah di nonaktifkan.")
                    .setPositiveButton("TUTUP", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            // Mengeset status apakah pengguna menggunakan root atau tidak
            if (GueUtils.isRootedDevice(this)) {
                Toasty.error(this, "Aplikasi tidak bisa berjalan pada Android root", Toast.LENGTH_LONG).show();
                GueUtils.logout(this);
            }
        }
    }


    // Icon bawaan diberi warna putih, icon lain tanpa filter
    private Callback getCallbackNavAtas(final String url, final ImageView imageView) {
        // After a successful load, icons from the built-in icon host are tinted white and other
        // icons lose any earlier tint. A failed load leaves the view as it was.
        return new Callback() {

            @Override
            public void onSuccess() {
                if (url.startsWith("https://storage1.shopbuilder.example/icon/")) {
                    imageView.setColorFilter(Color.parseColor("#FFFFFF"));
                } else {
                    imageView.clearColorFilter();
                }
            }

            @Override
            public void onError() {

            }
        };
    }


    // Dipanggil dari onNavigationItemSelected, onResume dan get_pop_branding
    private void showPopUp(int selectedItemId) {
        // Memunculkan popup sesuai halaman yang dipilih
        if (antrianPop != null && !antrianPop.isEmpty()) {
            // Only the queue head is examined. On the home position it is shown if flagged for
            // home, and on the explore position if flagged for explore; either way it is removed.
            // For example, a head flagged only for explore that is reached on home is dropped
            // without being shown. Other tabs leave the queue alone.
            Integer idHome = adapterDashboard.getFragmentById(1);
            Integer idJelajah = adapterDashboard.getFragmentById(2);
            // Menggunakan posisi agar mempercepat tampilan
            if (idHome != null && idHome == selectedItemId) {
                // Tampilkan poup disini
                if (antrianPop.peek().getHome()) {
                    antrianPop.poll().showDialogPop();
                } else {
                    antrianPop.poll();
                }
            }

            if (idJelajah != null) {
                if (idJelajah == selectedItemId) {
                    if (antrianPop.peek().getJelajah()) {
                        antrianPop.poll().showDialogPop();
                    } else {
                        antrianPop.poll();
                    }
                }
            }
        }
    }

    /**
     * Premium accounts get the favourites icon. Free accounts get the info icon, whose tap opens a
     * dialog without a title on a transparent window, with a button that opens an external site in
     * a browser.
     */
    private void setPremiumWatermark() {
        //PREMIUM dan PUBLIC
        //Cek Untuk premium dan FREE
        if (GueUtils.getStatusPremium(this)) {
            //Premium
            info_dashboard.setImageResource(R.drawable.ic_favorite_48px);
            info_dashboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (GueUtils.onStatusAkunCheck(Dashboard_New.this)) {
                        Intent intent = new Intent(Dashboard_New.this, FavoriteActivity.class);
                        startActivity(intent);
                    }
                }
            });

        } else {
            //Kalau Free maka ada watermark
            info_dashboard.setImageResource(R.drawable.ic_info_48px);
            info_dashboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(Dashboard_New.this);
                    // The title feature has to be removed before setContentView, which follows
                    // later.
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = getLayoutInflater();
                    View view = inflater.inflate(R.layout.dialog_sapi, null);
                    Button btn = view.findViewById(R.id.btn_olshop);

                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shopbuilder.example"));
                            startActivity(intent);
                        }
                    });

                    dialog.setContentView(view);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                }
            });

        }

        info_dashboard.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the onboarding list: each data_onboard entry as a string, then one JSON object with
     * skip (default true) and text (default Mulai Aplikasi) as the last element. For example,
     * three URLs give four entries. With at least one image, the first image is prefetched, and
     * OnboardActivity starts only after it loads. A failed prefetch shows nothing.
     */
    private void ShowOnboard(final JSONObject data_onboard) {
        path_url_onboard = new ArrayList<>();
        try {
            JSONArray data = data_onboard.getJSONArray("data_onboard");
            for (int i = 0; i < data.length(); i++) {
                path_url_onboard.add(data.optString(i));
            }

            // Menambahkan keterangan terakhir
            JSONObject obj_ubah = new JSONObject();
            obj_ubah.put("skip", data_onboard.optBoolean("skip", true));
            obj_ubah.put("text", data_onboard.optString("text", "Mulai Aplikasi"));

            path_url_onboard.add(obj_ubah.toString());
            if (path_url_onboard.size() > 1) {
                // Mengunduh gambar terlebih dahulu
                Picasso.with(Dashboard_New.this)
                        .load(path_url_onboard.get(0))
                        .fetch(new Callback() {
                            @Override
                            public void onSuccess() {
                                if (!isFinishing() && path_url_onboard != null) {
                                    // Menjalankan intent
                                    Intent intent = new Intent(Dashboard_New.this, OnboardActivity.class);
                                    intent.putStringArrayListExtra("path_url", path_url_onboard);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onError() {

                            }
                        });
            }
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
    }

    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {

    }

    /**
     * For a logged-in user, sets up OneSignal with the app id resource and keeps the subscription
     * when notifications are disabled. It registers this activity for notification opens and
     * subscription changes, adds the app tag and sets the external user id to u plus the user id,
     * for example u42. It then probes the Play Store page, unless an earlier probe stored 0.
     */
    private void initializeOneSignal() {
        try {

            if (!GueUtils.id_user(this).equals("none")) {
                if (!isFinishing()) {
                    OneSignal.initWithContext(this);
                    OneSignal.setAppId(getString(R.string.id_onesignal));
                    OneSignal.unsubscribeWhenNotificationsAreDisabled(false);
                    OneSignal.setNotificationOpenedHandler(this);
                    OneSignal.addSubscriptionObserver(this);


                    OneSignal.sendTag("id_aplikasi", getString(R.string.width_sign_title));
                    OneSignal.setExternalUserId("u" + GueUtils.id_user(this));
                }
            }

            if (!isFinishing()) {
                // Mecek apakah release di play store atau tidak
                final SharedPreferences akun = getSharedPreferences("settings", MODE_PRIVATE);
                // store_install defaults to 1, so the probe keeps running until a 404 sets it to
                // 0. A 200 keeps 1 and starts the store update check. Other codes and network
                // failures change nothing.
                if (akun.getInt("store_install", 1) == 1) {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(5, TimeUnit.SECONDS)
                            .build();
                    Request request = new Request.Builder()
                            .url("https://play.google.com/store/apps/details?id=" + getPackageName())
                            .get()
                            .build();

                    // OkHttp runs this callback off the main thread; the response is closed after
                    // it has been handled.
                    client.newCall(request).enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Mencoba berkomunikasi dengan play store
                            if (!isFinishing() && akun != null) {
                                SharedPreferences.Editor edit = akun.edit();
                                if (response.code() == 200) {
                                    edit.putInt("store_install", 1);
                                    new CheckUpdateAPK(Dashboard_New.this).CheckUpdateFromStore();
                                } else if (response.code() == 404) {
                                    edit.putInt("store_install", 0);
                                }
                                edit.apply();
                            }
                            response.close();
                        }
                    });
                }
            }
        } catch (Exception e) {
            GueUtils.logTryError(Dashboard_New.this, e);
        }
    }


    public void setUpdateData() {
        // Lets other screens ask for badge counts to be refetched on the next resume.
        update = true;
    }

    // Mengimplementasikan metode load yang memungkinkan membuat bitmap dari url
    private void loadBitmap(String url, int posisi) {
        // The target stays in protectSwipe until Picasso reports success or failure. On success it
        // sets the icon of the menu item at posisi.
        final BitmapTarget target = new BitmapTarget(posisi);
        protectSwipe.add(target);
        Picasso.with(this).load(url).into(target);
    }

    // Mengeset icon navigasi bawah
    private class BitmapTarget implements Target {
        /**
         * Index of the menu item this target fills. It is looked up again when the bitmap arrives,
         * so it refers to whatever item sits at that index then.
         */
        int posisi;

        public BitmapTarget(int posisi) {
            this.posisi = posisi;
        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            // The bitmap is wrapped with the activity's resources so the drawable matches the
            // screen density.
            navigation_bawah.getMenu().getItem(posisi).setIcon(new BitmapDrawable(getResources(), bitmap));
            protectSwipe.remove(this);
        }

        @Override
        public void onBitmapFailed(final Drawable errorDrawable) {
            protectSwipe.remove(this);
        }

        @Override
        public void onPrepareLoad(final Drawable placeHolderDrawable) {
            // Not implemented
        }
    }

    public void changeFragment(int id_fragment) {
        // Selects the tab holding the given fragment type id. setSelectedItemId fires
        // onNavigationItemSelected, so the header and popups update as on a tap. An unknown id
        // does nothing.
        if (adapterDashboard.getFragmentById(id_fragment) != null) {
            navigation_bawah.setSelectedItemId(adapterDashboard.getFragmentById(id_fragment));
        }
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        try {
            JSONObject data = result.getNotification().getAdditionalData();

            if (data.optString("tipe").equals("chat")) {
                // Menggunakan default start ke chat
                if (data.optString("id_barang").equals("admin")) {
                    Intent intent = new Intent(this, SemuaChatActivity.class);
                    intent.putExtra("admin", "admin");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("id_barang", data.optString("id_barang"));
                    intent.putExtra("nama_barang", data.optString("nama_barang"));
                    startActivity(intent);
                }
            } else if (data.optString("tipe").equals("transaksi")) {
                // Membuka preview transaksi
                Intent intent = new Intent(this, DetailTransaksi.class);
                intent.putExtra("nomor_pembayaran", data.optString("nomor_pembayaran"));
                startActivity(intent);
            } else if (data.optString("tipe").equals("notif")) {
                // Membuka isi message notifikasi
                HashMap<String, String> postData = new HashMap<>();
                postData.put("url", getString(R.string.endpoint) + "akun/notifikasi/get_notif_id.php");
                postData.put("id_notifikasi", data.optString("id_notifikasi"));
                new HttpRequesterNew(this, postData, 4, this);
            }
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request 100 goes to the custom page that started the file chooser, and 5 confirms that
        // an update started when the result is OK. Every other code is forwarded to each visible
        // fragment.
        if (requestCode == 100) {
            adapterDashboard.getKostumFragmentWhoRequestFileChooser().onWebviewActivityResult(resultCode, intent);
        } else if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                Toasty.success(this, "Update dimulai...", Toast.LENGTH_LONG).show();
            }
        } else {
            // Ini berfungsi jika ada fragment lain menggunakan request dari activity
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isVisible()) {
                    fragment.onActivityResult(requestCode, resultCode, intent);
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the base handling, permission results are forwarded to every visible fragment.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


    public void setMembersipTag(String membership) {
        // Tags the OneSignal user with the membership value under id_ship.
        OneSignal.sendTag("id_ship", membership);
    }


    public void setJumlahSaldo(String jumlahSaldo) {
        // Shows the new balance and stores it as total_saldo. Nothing happens without the balance
        // view or while finishing. commit writes synchronously, so code reading total_saldo right
        // afterwards sees the new value; refreshSaldoFromHtml calls this before reloading home
        // from cache.
        if (saldo_info == null || isFinishing()) {
            return;
        }
        saldo_info.setText(GueUtils.getNamaSaldo(this) + "\n" + GueUtils.getAngkaHarga(GueUtils.getJumlah(jumlahSaldo)));

        // Harus dirubah disini agar data lebih update
        SharedPreferences.Editor editor = getSharedPreferences("settings", MODE_PRIVATE).edit();
        editor.putString("total_saldo", GueUtils.getJumlah(jumlahSaldo));
        editor.commit();
    }


    public void hideSlider() {
        // Works only in the v2 layout. It reselects the restored tab unless that tab is home,
        // going through the normal selection listener.
        if (tampilanV2 != null && adapterDashboard != null) {
            if (navigation_bawah != null && updatedata != null) {
                if (!(adapterDashboard.getItem(updatedata) instanceof HomeFragmentNew)) {
                    navigation_bawah.setSelectedItemId(updatedata);
                }
            }
        }
    }

    private void loadFabIcon(String url) {
        // Icons from the built-in icon host get a white tint, and others have the tint cleared.
        // The bitmap then loads into the button, showing a progress drawable until it arrives. The
        // target is held in protectSwipe so Picasso's weak reference does not lose it mid-load.
        if (action_button_navigasi != null) {

            // Icon bawaan diberi warna putih
            if (url.startsWith("https://storage1")) {
                action_button_navigasi.setImageTintList(ColorStateList.valueOf(Color.WHITE));
            } else {
                action_button_navigasi.setImageTintList(null);
            }
            // Target untuk memasang bitmap ke FAB
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (action_button_navigasi != null) {
                        action_button_navigasi.setImageBitmap(bitmap);
                    }

                    if (protectSwipe.size() > 0) {
                        protectSwipe.remove(this);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            protectSwipe.add(target);
            Picasso.with(this)
                    .load(url)
                    .placeholder(R.drawable.progress_image)
                    .into(target);
        }
    }
}
