/*
 * Hosts a tabbed balance history: a mutation tab, a top-up tab and, when the "allow_wd" setting is
 * on, a withdrawal tab. Each onStart sends one request to the history endpoint with service code
 * 1. onTaskCompleted parses the JSON, splits top-up records from withdrawal ones, and pushes the
 * results straight into the fragments the pager adapter holds by index (0 mutation, 1 top-up, 2
 * withdrawal). The is_allow_wd flag, set while the pager is built, decides whether index 2 exists.
 * Recycler_Saldo renders top-up and withdrawal records and opens a card's photo when it is tapped.
 */
package co.gartevel.FRAGMENT_UTAMA.SALDO;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.gartevel.AKUN.CHAT.ImageViewerActivity;
import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.R;

import com.google.android.material.tabs.TabLayout;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaldoHistoryActivity extends AppCompatActivity implements AsyncTaskCompleteListener {

    /**
     * Each response replaces these with fresh lists, so repeated onStart calls never pile up
     * duplicate records.
     */
    private ArrayList<list_riwayat_saldo> list_data_cair;
    private ArrayList<list_riwayat_saldo> list_data_topup;
    private ArrayList<list_historysaldomember> list_data_catatan;
    private Adapter adapter;
    /**
     * This is true only when the withdrawal tab was added, and it guards the index-2 lookup in
     * onTaskCompleted.
     */
    private boolean is_allow_wd=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saldo_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = findViewById(R.id.saldo_viewpager);
        setupViewPager(viewPager);

        TabLayout tabLayout = findViewById(R.id.saldo_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // A "cairkan" extra equal to 1 opens the pager on its second page (index 1) instead of the
        // first.
        if (getIntent().getIntExtra("cairkan",0)==1){
            viewPager.setCurrentItem(1,true);
        }

    }

    /**
     * The 1 passed here is the service code, and the response comes back through onTaskCompleted
     * with that same code.
     */
    void getData(){
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "akun/saldo/get_riwayat_saldo.php");
        new HttpRequesterNew(SaldoHistoryActivity.this, params,1,SaldoHistoryActivity.this);
    }

    /**
     * Runs every time the activity becomes visible again, so the tabs refresh on each return and
     * not only on creation.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getData();
    }

    /**
     * The page order fixes the indices that onTaskCompleted relies on. The offscreen limit is at
     * least the page count minus one, so every tab's fragment stays created and its views can be
     * reached when the response arrives.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new Adapter(getSupportFragmentManager());
        adapter.addFragment(new HistorySaldoFragment(), "Mutasi");
        adapter.addFragment(new TabHistoryFragment("TopUp "+ GueUtils.getNamaSaldo(this)), "TopUp");
        boolean allow_wd=getSharedPreferences("settings",MODE_PRIVATE).getBoolean("allow_wd",false);
        if (allow_wd){
            is_allow_wd=true;
            adapter.addFragment(new TabHistoryFragment("Withdrawal / Tarik Dana "+GueUtils.getNamaSaldo(this)), "Penarikan");
            viewPager.setOffscreenPageLimit(3);
        }else {
            viewPager.setOffscreenPageLimit(2);
        }

        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Passes the result on to each visible fragment, so a fragment that started an activity
     * through this host still receives its result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Keeps fragments and their titles in two parallel lists that addFragment extends together, so
     * index i in one list matches index i in the other.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        Adapter(FragmentManager fm) {
            super(fm);
        }

        void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        // Setelah activity dibuat ulang pager memakai fragment yang dipulihkan, daftar ikut memakainya
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }


    /**
     * The parse order matters here. The top-up tabs are filled before the mutation list is read,
     * so a JSONException at that later stage leaves those tabs updated while the warning toast is
     * shown. If "status_topup" is not "ok", both lists stay empty and both tabs show their no-data
     * view.
     */
    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        if (serviceCode==1){
            try {
                list_data_topup=new ArrayList<>();
                list_data_cair=new ArrayList<>();
                list_data_catatan=new ArrayList<>();
                JSONObject jsonObject=new JSONObject(response);
                if (jsonObject.optString("status_topup").equals("ok")){
                    JSONArray jsonArray=jsonObject.getJSONArray("list_topup");
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject object=jsonArray.getJSONObject(i);
                        // Any tipe_saldo other than "topup" is filed as a withdrawal. informasi is
                        // passed as null, so Recycler_Saldo hides the note text for these records.
                        if (object.optString("tipe_saldo").equals("topup")){
                            list_data_topup.add(new list_riwayat_saldo(object.optString("tanggal_topup"),object.optString("jumlah_topup"),object.optString("status"),null,object.optString("foto_topup")));
                        }else {
                            list_data_cair.add(new list_riwayat_saldo(object.optString("tanggal_topup"),object.optString("jumlah_topup"),object.optString("status"),null,object.optString("foto_topup")));
                        }
                    }
                }
                TabHistoryFragment topupFragment=((TabHistoryFragment)adapter.mFragments.get(1));
                topupFragment.progress_topup.setVisibility(View.GONE);
                if (!list_data_topup.isEmpty()){
                    topupFragment.setSaldoTopUp(new Recycler_Saldo(this, list_data_topup));
                }else {
                    topupFragment.topup_belum_nodata.setVisibility(View.VISIBLE);
                    topupFragment.initializeBtnTopup();
                }
                if (is_allow_wd){
                    TabHistoryFragment drawFragment=((TabHistoryFragment)adapter.mFragments.get(2));
                    drawFragment.progress_topup.setVisibility(View.GONE);
                    if (!list_data_cair.isEmpty()){
                        drawFragment.setSaldoDraw(new Recycler_Saldo(SaldoHistoryActivity.this, list_data_cair));
                    }else {
                        drawFragment.topup_belum_nodata.setVisibility(View.VISIBLE);
                        drawFragment.initializeBtnWithdrawl();
                    }
                }

                if (jsonObject.optString("status_catatan").equals("ok")){
                    JSONArray jsonArray=jsonObject.getJSONArray("list_catatan");
                    for (int i=0;i<jsonArray.length();i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        list_data_catatan.add(new list_historysaldomember(object.optString("informasi_catatan"),object.optInt("jumlah_dana"),object.optString("tanggal"),object.optString("catatan_saldo"),object.optInt("saldo_terakhir"),object.optString("tipe_jumlah"),object.optString("tipe_mutasi"),object.optString("tanggal_full"),object.optString("url_gambar")));
                    }
                }
                // With no entries the mutation tab shows its no-data view, like the other tabs.
                HistorySaldoFragment historyFragment=((HistorySaldoFragment)adapter.mFragments.get(0));
                historyFragment.getProgress_topup().setVisibility(View.GONE);
                historyFragment.setList_historysaldomember(list_data_catatan);

                // The root check runs only after the tabs are filled. A rooted device then gets an
                // error toast and is logged out.
                if (GueUtils.isRootedDevice(this)){
                    Toasty.error(this, "Aplikasi tidak bisa berjalan pada Android root",Toast.LENGTH_LONG).show();
                    GueUtils.logout(this);
                }

            }catch (JSONException e){
                Toasty.warning(SaldoHistoryActivity.this, "Silahkan coba kembali",Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onTimeOut() {

    }

    /**
     * Binds one card per record from a list fixed at construction, so each response builds a new
     * adapter instead of updating an existing one.
     */
    public class Recycler_Saldo extends RecyclerView.Adapter<Recycler_Saldo.ViewHolder> {
        private final ArrayList<list_riwayat_saldo> rvData;
        private final Activity activity;

        Recycler_Saldo(Activity activity, ArrayList<list_riwayat_saldo> rvData) {
            this.rvData = rvData;
            this.activity=activity;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_saldo, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final @NonNull ViewHolder holder, int position) {
            holder.status_topup.setText(rvData.get(position).getStatus());
            holder.tanggal_topup.setText(rvData.get(position).getTanggal_topup());
            holder.jumlah_topup.setText(GueUtils.getAngkaHarga(rvData.get(position).getJumlah_topup()));
            // Reads the record at the holder's current adapter position when the card is clicked.
            // A photo value of "null" or an empty string shows an info toast. Any other value is
            // passed as the "url" extra to ImageViewerActivity.
            holder.card_saldo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rvData.get(holder.getAdapterPosition()).getFoto().equals("null")
                            ||rvData.get(holder.getAdapterPosition()).getFoto().equals("")){
                        Toasty.info(activity,"Belum ada foto yang diupload",Toast.LENGTH_LONG).show();
                    }else {
                        Intent intent = new Intent(activity, ImageViewerActivity.class);
                        intent.putExtra("url", rvData.get(holder.getAdapterPosition()).getFoto());
                        activity.startActivity(intent);
                    }
                }
            });

            if (rvData.get(position).getInformasi()!=null){
                holder.linier_informasi_saldo.setVisibility(View.VISIBLE);
                holder.informasi_catatan_saldo.setText(rvData.get(position).getInformasi());
                holder.informasi_catatan_saldo.setVisibility(View.VISIBLE);
            }else {
                holder.informasi_catatan_saldo.setVisibility(View.GONE);
            }

            // Only the status "Saldo Masuk" gets the green background. Every other status resets
            // the card to white, so a recycled card never keeps the green.
            if (rvData.get(position).getStatus().equals("Saldo Masuk")){
                holder.card_saldo.setCardBackgroundColor(Color.parseColor("#EFFAEF"));
            }else {
                holder.card_saldo.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        }

        @Override
        public int getItemCount() {
            return rvData.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tanggal_topup;
            TextView jumlah_topup;
            TextView status_topup;
            TextView informasi_catatan_saldo;
            CardView card_saldo;
            LinearLayout linier_informasi_saldo;

            ViewHolder(View itemView) {
                super(itemView);
                linier_informasi_saldo=itemView.findViewById(R.id.linier_informasi_saldo);
                tanggal_topup = itemView.findViewById(R.id.tanggal_topup);
                jumlah_topup = itemView.findViewById(R.id.jumlah_topup);
                status_topup = itemView.findViewById(R.id.status_topup);
                card_saldo = itemView.findViewById(R.id.cardview_saldo);
                informasi_catatan_saldo = itemView.findViewById(R.id.informasi_catatan_saldo);
            }
        }
    }
}
