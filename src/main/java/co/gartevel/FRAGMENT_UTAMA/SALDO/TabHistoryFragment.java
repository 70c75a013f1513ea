/*
 * A tab page that inflates the same layout as the single history screen and shows its action
 * button only when a label was given. It receives a ready SaldoHistoryActivity.Recycler_Saldo
 * adapter through one of three setters. setSaldoTopUp and setSaldoDraw also hide the no-data view
 * and give the button its topup or withdrawal click handler, while setCatatanSaldo only attaches
 * the list. Each setter does nothing unless the fragment is added.
 */
package co.gartevel.FRAGMENT_UTAMA.SALDO;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.gartevel.DialogKonfirmasiTopup;
import co.gartevel.DialogTopup;
import co.gartevel.GueUtils;
import co.gartevel.R;

import es.dmoral.toasty.Toasty;

public class TabHistoryFragment extends Fragment {
    private RecyclerView rv_history;
    String text_btn;
    private Button btn_top;
    ProgressBar progress_topup;
    public LinearLayout topup_belum_nodata;
    TextView text_info_withdraw;
    public TabHistoryFragment() {
    }

    /**
     * Passing null as the text hides the button. The default constructor does the same. The text
     * is kept in the arguments, so a tab recreated after a restore keeps its button.
     */
    public TabHistoryFragment(String btn_text) {
        text_btn = btn_text;
        Bundle args = new Bundle();
        args.putString("text_btn", btn_text);
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topup, container, false);

        progress_topup = view.findViewById(R.id.progress_topup);
        btn_top = view.findViewById(R.id.btn_top);
        rv_history = view.findViewById(R.id.rv_topup);
        text_info_withdraw = view.findViewById(R.id.text_info_withdraw);
        topup_belum_nodata = view.findViewById(R.id.topup_belum_nodata);

        // The arguments win over the field. A null label, or the default constructor with no
        // arguments, hides the button.
        if (getArguments() != null) {
            text_btn = getArguments().getString("text_btn");
        }
        if (text_btn == null) {
            btn_top.setVisibility(View.GONE);
        } else {
            btn_top.setText(text_btn);
        }
        return view;
    }

    public void setSaldoTopUp(SaldoHistoryActivity.Recycler_Saldo adapter_saldo) {
        if (isAdded()) {
            topup_belum_nodata.setVisibility(View.GONE);
            initializeBtnTopup();
            rv_history.setLayoutManager(new LinearLayoutManager(getActivity()));
            // setHasFixedSize tells the RecyclerView that item changes do not alter its own size.
            // notifyDataSetChanged then redraws the rows the adapter already holds.
            rv_history.setHasFixedSize(true);
            rv_history.setAdapter(adapter_saldo);
            adapter_saldo.notifyDataSetChanged();
        }

    }

    public void initializeBtnTopup() {
        btn_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is made on each click. When getStatusTopup is true the confirmation
                // dialog opens; otherwise DialogTopup opens with the formatted current total and a
                // title.
                if (GueUtils.getStatusTopup(getActivity())) {
                    /** Menampilkan Dialog Status Topup **/
                    new DialogKonfirmasiTopup().display(getActivity().getSupportFragmentManager(), "Topup " + GueUtils.getNamaSaldo(getActivity()));
                } else {
                    /** Menampilkan halaman Topup **/
                    new DialogTopup().display(getActivity().getSupportFragmentManager(), GueUtils.getJumlah(GueUtils.getTotalSaldo(getActivity())), "Topup " + GueUtils.getNamaSaldo(getActivity()));
                }
            }
        });
    }

    public void initializeBtnWithdrawl() {
        btn_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The formatted total is compared as text with "0". Zero shows an info toast
                // instead of the withdrawal dialog.
                if (!GueUtils.getJumlah(GueUtils.getTotalSaldo(getActivity())).equals("0")) {
                    DialogWithDrawl drawl = new DialogWithDrawl();
                    drawl.setInfo(GueUtils.getJumlah(GueUtils.getTotalSaldo(getActivity())), "Tarik Dana " + GueUtils.getNamaSaldo(getActivity()));
                    drawl.show(getActivity().getSupportFragmentManager(), "withdraw");
                } else {
                    Toasty.info(getActivity(), GueUtils.getNamaSaldo(getActivity()) + " saat ini adalah 0", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void setSaldoDraw(SaldoHistoryActivity.Recycler_Saldo adapter_drawl) {
        if (isAdded()) {
            // This is the only setter that shows the extra withdrawal info text.
            text_info_withdraw.setVisibility(View.VISIBLE);
            topup_belum_nodata.setVisibility(View.GONE);
            initializeBtnWithdrawl();
            rv_history.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv_history.setHasFixedSize(true);
            rv_history.setAdapter(adapter_drawl);
            adapter_drawl.notifyDataSetChanged();
        }
    }

    /**
     * Unlike the other two setters, this leaves the button and the no-data view untouched.
     */
    public void setCatatanSaldo(SaldoHistoryActivity.Recycler_Saldo adapter_saldo) {
        if (isAdded()) {
            rv_history.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv_history.setHasFixedSize(true);
            rv_history.setAdapter(adapter_saldo);
            adapter_saldo.notifyDataSetChanged();
        }
    }
}
