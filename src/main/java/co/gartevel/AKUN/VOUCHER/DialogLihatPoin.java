/*
 * Shows a full-screen dialog with the user's point balance, a paged history of point transactions
 * and three shortcut cards for converting points, opening saved vouchers and redeeming.
 * onCreateView wires the views and the RecyclerView, then getDataPoin sends request code 1.
 * onTaskCompleted fills list_all_points, stores the balance and attaches the card click handlers.
 * Scrolling calls onLoadMore, which appends a null marker and, after a delay, sends request code 2
 * with an offset that data_sort consumes. The adapter receives this dialog, and getListdataArray
 * hands out the same list, in which a null entry marks a load that has not returned yet.
 */
package co.gartevel.AKUN.VOUCHER;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.FRAGMENT_UTAMA.InfiniteScrollRecycle;
import co.gartevel.KostumPage;
import co.gartevel.R;
import co.gartevel.ULASAN.UlasanListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogLihatPoin extends DialogFragment implements AsyncTaskCompleteListener , InfiniteScrollRecycle.OnLoadMoreListener {
    RecyclerView rv_history_poin ;
    ImageView img_akun;
    TextView info_poin_titpe,txt_info_jumlah_poin,txt_info_ket_nama,txt_info_ket_card_1,txt_info_ket_card_2;
    CardView card_info_convert_poin,card_info_myvoucher,card_info_redeem;
    JSONObject convert_poin;
    /**
     * History rows. A null element marks a load still in flight and is taken out when its response
     * arrives.
     */
    ArrayList<list_all_point> list_all_points;
    String nama_poin="Poin",nama_saldo="Saldo";
    Recycler_lihat_poin adapter;
    InfiniteScrollRecycle infiniteScrollRecycle;
    /**
     * Offset sent with each follow-up page request. The first request sends none; each page adds
     * 15, so the first scroll sends 15 and the next 30.
     */
    int sort=0;
    /**
     * When true and the host is a KostumPage, closing the dialog also finishes that activity.
     */
    Boolean finish_on_dismiss = false ;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.dialog_lihat_poin, container, false);

        ImageButton button_close = v.findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dismiss();
               // The activity is finished only when finish_on_dismiss is set and the host is a
               // KostumPage; other hosts stay open.
               if (finish_on_dismiss && getActivity() instanceof KostumPage){
                   getActivity().finish();
               }
            }
        });
        img_akun=v.findViewById(R.id.img_akun);
        info_poin_titpe = v.findViewById(R.id.info_poin_titpe);
        txt_info_jumlah_poin = v.findViewById(R.id.txt_info_jumlah_poin);
        txt_info_ket_nama = v.findViewById(R.id.txt_info_ket_nama);


        card_info_convert_poin = v.findViewById(R.id.card_info_convert_poin);
        // The convert card is shown only when GueUtils returns a conversion setting; a null result
        // hides it.
        convert_poin = GueUtils.getConvertSaldo(getActivity());
        if (convert_poin!=null){
             card_info_convert_poin.setVisibility(View.VISIBLE);
        }else {
            card_info_convert_poin.setVisibility(View.GONE);
        }

        card_info_myvoucher = v.findViewById(R.id.card_info_myvoucher);
        card_info_redeem = v.findViewById(R.id.card_info_redeem);
        txt_info_ket_card_1 = v.findViewById(R.id.txt_info_ket_card_1);
        txt_info_ket_card_2 = v.findViewById(R.id.txt_info_ket_card_2);



        img_akun.setImageResource(R.drawable.curve_layout);

        rv_history_poin=v.findViewById(R.id.rv_akun);
        // The point and balance names come from GueUtils and replace the field defaults before any
        // heading below is set.
        nama_poin = GueUtils.getNamaPoin(getActivity());
        nama_saldo = GueUtils.getNamaSaldo(getActivity());

         // Seed the list with one null so the first page starts with a pending-load marker;
         // onTaskCompleted removes it when the list holds only that null.
         list_all_points = new ArrayList<>();
         list_all_points.add(null) ;

         info_poin_titpe.setText("Informasi "+nama_poin);
         txt_info_ket_card_1.setText("Convert " +nama_poin);
         txt_info_ket_card_2.setText("Redeem " +nama_poin);
         txt_info_ket_nama.setText(nama_poin);

        adapter = new Recycler_lihat_poin(DialogLihatPoin.this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rv_history_poin.setLayoutManager(linearLayoutManager);
        rv_history_poin.setHasFixedSize(true);
        rv_history_poin.setAdapter(adapter);
        // The scroll listener calls onLoadMore on this dialog; data_sort later calls setLoaded or
        // addEndOfRequests on it.
        infiniteScrollRecycle   = new InfiniteScrollRecycle(linearLayoutManager, DialogLihatPoin.this);
        rv_history_poin.setOnScrollListener(infiniteScrollRecycle);
        adapter.notifyDataSetChanged();

        // The first page request uses code 1 and carries no sort field.
        getDataPoin();

        return v;

    }

     @Override
     public void onDismiss(DialogInterface dialog) {
          super.onDismiss(dialog);
          if (finish_on_dismiss && getActivity() instanceof KostumPage){
               getActivity().finish();
          }
     }

     /**
      * Requests the first page of history; the reply arrives in onTaskCompleted with request code
      * 1.
      */
     public void getDataPoin (){
        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", getString(R.string.endpoint)+"akun/voucher/get_history_poin.php");

        new HttpRequesterNew(getActivity(),
                postData, 1, DialogLihatPoin.this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style has to be set here, before the dialog itself is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretch the window to fill the screen and apply the slide animation; getDialog is
            // null when the fragment is not shown as a dialog.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }


    }

    /**
     * Returns the field itself rather than a copy, so anyone holding it sees every add, clear and
     * remove made here.
     */
    public ArrayList<list_all_point> getListdataArray() {
        return list_all_points;
    }


    @Override
    public void onTimeOut() {

    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        // Code 1 is the first page, from getDataPoin or a post-convert reload; code 2 is a
        // follow-up page from onLoadMore.
        if (requestCode == 1) {
            JSONObject json ;
            try {
                json = new JSONObject(response);

                if (json.optString("status") != null && json.optString("status").equals("ok")) {
                    // Only the lone null seeded at start or after a convert is cleared. A list
                    // that already has real rows is left alone, and new rows are appended after
                    // them.
                    if (!list_all_points.isEmpty() && list_all_points.size() == 1 && list_all_points.get(0) == null) {
                        list_all_points.clear();
                    }
                    JSONArray jsonArray = json.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i) ;
                        list_all_point dataAllPoint = new list_all_point(item.optString("id_user"),
                                item.optString("tipe_jumlah"),
                                item.optString("tipe_aksi")  ,
                                item.optString("jumlah_poin"),
                                item.optString("tanggal_poin"),
                                item.optString("informasi_tambahan"),
                                item.optString("total_poin_terakhir"));
                        list_all_points.add(dataAllPoint) ;
                     }
                     adapter.notifyDataSetChanged(); // memperbarui data
                }else {
                    // A non-ok first load still removes the marker, so the list does not keep a
                    // pending row.
                    if (!list_all_points.isEmpty() && list_all_points.size() == 1 && list_all_points.get(0) == null) {
                        list_all_points.clear();
                    }
                        adapter.notifyDataSetChanged();
                }

                // Whatever the status, a reply carrying the balance is stored under "jumlah_poin"
                // in the "settings" preferences and shown. A non-numeric value stores 0, but the
                // text shows the raw string.
                if (json.has("jumlah_poin")) {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                    editor.putInt("jumlah_poin", json.optInt("jumlah_poin",0));
                    editor.apply();
                    txt_info_jumlah_poin.setText(json.optString("jumlah_poin","0"));
                }

                // Card handlers are attached only once a reply parses, so before that, or after a
                // parse error, tapping the cards does nothing.
                card_info_convert_poin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogConvertSaldo dialogConvertSaldo = new DialogConvertSaldo(getActivity());
                        dialogConvertSaldo.initializeAndShow()  ;
                        dialogConvertSaldo.setUlasanListener(new UlasanListener() {
                            @Override
                            public void onUlasanCreated() {
                                // After a conversion, reset to the seeded state with one null
                                // marker and offset 0, then request the first page again.
                                list_all_points.clear() ;
                                list_all_points.trimToSize();
                                list_all_points.add(null) ;
                                adapter.notifyDataSetChanged();
                                sort = 0 ;
                                getDataPoin();
                            }
                        });
                     }
                });

                card_info_myvoucher.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Inside PromoActivity, switch to its page 2 and close. From any other
                        // host, open PromoActivity with "halaman" set to "myvoucher" and leave
                        // this dialog open.
                        if (getActivity() instanceof PromoActivity){
                            ((PromoActivity)getActivity()).changePage(2);
                            dismiss();
                        }else if (getActivity() != null) {
                            Intent intent = new Intent(getActivity(), PromoActivity.class);
                            intent.putExtra("halaman", "myvoucher");
                            getActivity().startActivity(intent);
                        }

                    }
                });

                card_info_redeem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same pattern as the voucher card, but with page 1 and the "redeem"
                        // extra.
                        if (getActivity() instanceof PromoActivity){
                            ((PromoActivity)getActivity()).changePage(1);
                            dismiss();
                        }else if (getActivity() != null) {
                            Intent intent = new Intent(getActivity(), PromoActivity.class);
                            intent.putExtra("halaman", "redeem");
                            getActivity().startActivity(intent);
                        }

                    }
                });



            } catch (JSONException e) {
                e.printStackTrace();
            }



        } else if (requestCode == 2) {
            data_sort(response);
        }
    }


    @Override
    public void onLoadMore() {
        // The marker is added through post, so the insert runs after the scroll callback that
        // triggered this method has returned.
        rv_history_poin.post(new Runnable() {
            @Override
            public void run() {
                list_all_points.add(null);
                adapter.notifyItemInserted(list_all_points.size() -1 ) ;
            }
        });

        // The page request waits 1200 ms, and the offset advances only when the request is
        // actually sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // the dialog may have been closed during the wait
                if (!isAdded()) return;
                sort = sort+15 ;
                HashMap<String, String> postData = new HashMap<>();
                postData.put("url", getString(R.string.endpoint)+"akun/voucher/get_history_poin.php");
                postData.put("sort",String.valueOf(sort));

                new HttpRequesterNew(getActivity(),
                        postData, 2, DialogLihatPoin.this);
            }
        },1200);

    }


    /**
     * Handles a follow-up page. It expects the last list element to be the null marker added by
     * onLoadMore and removes it before parsing, so the marker is gone even if parsing fails.
     */
    private void data_sort (String response){
        try {
           infiniteScrollRecycle.setLoaded();
            list_all_points.remove(list_all_points.size()-1) ;
            // After the removal the size equals the removed index: [a, b, null] becomes [a, b],
            // and position 2 is reported removed.
            adapter.notifyItemRemoved(list_all_points.size());

            JSONObject json = new JSONObject(response);
            if (json.optString("status") != null && json.optString("status").equals("ok")) {
                JSONArray jsonArray = json.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i) ;
                    // Follow-up rows get null for the last-total value, unlike first-page rows.
                    list_all_points.add(new list_all_point(item.optString("id_user"),
                            item.optString("tipe_jumlah"),
                            item.optString("tipe_aksi")  ,
                            item.optString("jumlah_poin"),
                            item.optString("tanggal_poin"),
                            item.optString("informasi_tambahan"),null));

                }
                adapter.notifyDataSetChanged(); // memperbarui data
            }else {
                // A non-ok reply is passed to the scroll listener as the end of the history
                // through addEndOfRequests.
                infiniteScrollRecycle.addEndOfRequests();
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public Boolean getFinish_on_dismiss() {
        return finish_on_dismiss;
    }

    /**
     * Set this before the dialog is dismissed; it is read only at close time.
     */
    public void setFinish_on_dismiss(Boolean finish_on_dismiss) {
        this.finish_on_dismiss = finish_on_dismiss;
    }
}
