/*
 * Collects a withdrawal amount, bank name and account number, and submits them. The host calls
 * setInfo with the balance text and a title before showing the dialog. tarikDana checks the amount
 * against that balance and posts the request. onTaskCompleted passes an ok reply's token to
 * GueUtils.konfirmasiPin. After that, selesai lowers the stored balance, refreshes
 * SaldoHistoryActivity when it is the host, and dismisses the dialog.
 */
package co.gartevel.FRAGMENT_UTAMA.SALDO;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.R;

import es.dmoral.toasty.Toasty;

import id.costum.EditTextCurrency;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog penarikan saldo: jumlah dan rekening tujuan, dikirim ke server lalu dikonfirmasi dengan PIN.
 */
public class DialogWithDrawl extends DialogFragment implements AsyncTaskCompleteListener {
    /**
     * jumlah is read only through GueUtils helpers, so a null or digit-free value counts as 0.
     */
    private String jumlah, title;
    EditTextCurrency jumlah_withdraw;
    EditText nama_bank_withdraw, nomor_rekening_withdraw;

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
        jumlah_withdraw = view.findViewById(R.id.jumlah_withdraw);
        nama_bank_withdraw = view.findViewById(R.id.nama_bank_withdraw);
        nomor_rekening_withdraw = view.findViewById(R.id.nomor_rekening_withdraw);
        view.findViewById(R.id.button_close).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_lakukan_withdraw).setOnClickListener(v -> tarikDana());
        return view;
    }

    /**
     * onCreateView reads both fields, so this call must come before the dialog is shown. Without
     * it, the balance shows as "Rp0".
     */
    public void setInfo(String jumlah, String title) {
        this.jumlah = jumlah;
        this.title = title;
    }

    private void tarikDana() {
        // jumlah kosong/0 atau melebihi saldo ditolak
        if (jumlah_withdraw.getCleanIntValue() <= 0) {
            jumlah_withdraw.setError("Masukkan jumlah penarikan");
            jumlah_withdraw.requestFocus();
        } else if (jumlah_withdraw.getCleanIntValue() > Long.parseLong(GueUtils.getJumlah(jumlah))) {
            jumlah_withdraw.setError("Maksimal penarikan yaitu " + GueUtils.getAngkaHarga(jumlah));
            jumlah_withdraw.requestFocus();
        } else {
            GueUtils.showSimpleProgressDialog(getActivity());
            HashMap<String, String> data = new HashMap<>();
            data.put("url", getString(R.string.endpoint) + "akun/saldo/withdraw.php");
            data.put("jumlah", jumlah_withdraw.getCleanIntValueString());
            data.put("nama_bank", nama_bank_withdraw.getText().toString());
            data.put("nomor_rekening", nomor_rekening_withdraw.getText().toString());
            // This dialog is passed as the listener for the reply, with request code 1.
            new HttpRequesterNew(getActivity(), data, 1, this);
        }
    }

    /**
     * getActivity is null once the fragment is detached, and in that case nothing is written or
     * shown.
     */
    private void selesai() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // saldo tersimpan ikut berkurang
        long sisa = Long.parseLong(GueUtils.getJumlah(GueUtils.getTotalSaldo(activity))) - jumlah_withdraw.getCleanIntValue();
        // commit writes the new total synchronously, before the host refresh below.
        activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("total_saldo", String.valueOf(sisa)).commit();
        Toasty.success(activity, "Permintaan penarikan dana berhasil dikirim", Toast.LENGTH_LONG).show();
        if (activity instanceof SaldoHistoryActivity) {
            ((SaldoHistoryActivity) activity).getData();
        }
        dismiss();
    }

    @Override
    public void onTaskCompleted(String response, int code) {
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.optString("status").equals("ok")) {
                // If no PIN is set yet, konfirmasiPin first has the user create one and then asks
                // for confirmation. selesai runs from that callback.
                GueUtils.konfirmasiPin(getActivity(), obj.getString("token"), valid -> selesai());
            } else {
                Toasty.error(getActivity(), "Penarikan dana gagal, silahkan coba kembali", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // This branch is reached when the reply is not a JSON object, or when an ok reply
            // lacks "token".
            Toasty.warning(getActivity(), "Silahkan coba kembali", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTimeOut() {
    }
}
