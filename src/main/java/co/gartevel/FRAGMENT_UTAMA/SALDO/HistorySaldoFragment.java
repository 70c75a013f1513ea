/*
 * Shows saldo history rows in a RecyclerView, reusing the topup tab layout. After the view is
 * created, the host may use getProgress_topup to show loading. It then passes the loaded list to
 * setList_historysaldomember.
 */
package co.gartevel.FRAGMENT_UTAMA.SALDO;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.gartevel.R;

/**
 * Tab "Mutasi" di SaldoHistoryActivity: daftar catatan saldo yang diisi oleh activity.
 */
public class HistorySaldoFragment extends Fragment {
    private ProgressBar progress_topup;
    private RecyclerView rv_history;
    private View topup_belum_nodata;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topup, container, false);
        progress_topup = view.findViewById(R.id.progress_topup);
        rv_history = view.findViewById(R.id.rv_topup);
        topup_belum_nodata = view.findViewById(R.id.topup_belum_nodata);
        // tab mutasi tidak punya tombol
        view.findViewById(R.id.btn_top).setVisibility(View.GONE);
        return view;
    }

    public ProgressBar getProgress_topup() {
        return progress_topup;
    }

    /**
     * This is only valid after onCreateView, because it touches the inflated views. An empty list
     * shows the no-data view above an empty RecyclerView. Each call replaces the layout manager
     * and adapter instead of updating the old ones.
     */
    public void setList_historysaldomember(ArrayList<list_historysaldomember> list_historysaldomember) {
        if (list_historysaldomember.isEmpty()) {
            topup_belum_nodata.setVisibility(View.VISIBLE);
        } else {
            topup_belum_nodata.setVisibility(View.GONE);
        }
        rv_history.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_history.setAdapter(new Recycler_HistorySaldoMember(getActivity(), list_historysaldomember));
    }
}
