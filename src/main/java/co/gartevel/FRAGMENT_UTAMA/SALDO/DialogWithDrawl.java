package co.gartevel.FRAGMENT_UTAMA.SALDO;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import co.gartevel.GueUtils;
import co.gartevel.R;

/**
 * Dialog penarikan saldo: menampilkan judul dan saldo yang bisa ditarik.
 */
public class DialogWithDrawl extends DialogFragment {
    private String jumlah, title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_withdraw, container, false);
        ((TextView) view.findViewById(R.id.saldo_title)).setText(title);
        ((TextView) view.findViewById(R.id.saldo_sekarang)).setText(GueUtils.getAngkaHarga(jumlah));
        view.findViewById(R.id.button_close).setOnClickListener(v -> dismiss());
        return view;
    }

    public void setInfo(String jumlah, String title) {
        this.jumlah = jumlah;
        this.title = title;
    }
}
