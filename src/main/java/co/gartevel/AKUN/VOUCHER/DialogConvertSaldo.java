/*
 * Lets a member turn their points into balance at a fixed rate of so many points for so much
 * balance. After construction, callers must call initializeAndShow. It inflates the layout and
 * runs initValue, which reads the member's points, the rate and the display names from GueUtils.
 * Only when all three numbers are positive does initView wire the views and show the dialog. A
 * text watcher checks each input and previews the balance, the button asks for confirmation, and
 * KonfirmasiPenukaran posts the amount to the server, notifies the listener and dismisses on
 * success.
 */
package co.gartevel.AKUN.VOUCHER;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.R;
import co.gartevel.ULASAN.UlasanListener;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONObject;

public class DialogConvertSaldo extends Dialog {

    TextView txt_convert_title, txt_info_poin_convert, penjelasan_convert,
            txt_saldo_akhir_poin, txt_poin_convert_jumlahpoin, txt_poin_convert_hasilsaldo;
    Button btn_convert_poin;
    EditText edit_convert_poin;

    View view;
    /**
     * These three stay null until initValue runs, and initValue treats a null as conversion not
     * being available.
     */
    Integer jumlah_poin_member = null;
    Integer jumlah_saldo_convert = null;
    Integer jumlah_poin_convert = null;
    /**
     * Optional; it is called only after the server confirms a conversion.
     */
    UlasanListener ulasanListener;
    /**
     * Placeholder labels that initValue replaces with the names from GueUtils.
     */
    String nama_poin = "Poin";
    String nama_saldo = "Saldo";
    LinearLayout linier_saran_convert;
    ChipGroup grup_nominal_convert;


    /**
     * The constructor builds no UI, so nothing appears until initializeAndShow is called.
     */
    public DialogConvertSaldo(Context context) {
        super(context);
    }

    public void setUlasanListener(UlasanListener ulasanListener) {
        this.ulasanListener = ulasanListener;
    }

    public void initializeAndShow() {
        // Window features have to be requested before setContentView, so this call must stay
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = getLayoutInflater().inflate(R.layout.dialog_convert_poin, null);
        setContentView(view);
        //make transparent background dialog
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // When the values are missing, the views are never bound and only a warning toast appears.
        if (initValue()) {
            initView();
            show();
        } else {
            Toasty.warning(getContext(), "Belum bisa melakukan convert saldo", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only if the member's points, the balance per unit and the points per unit are
     * all above zero. A missing key leaves its field null. A present but non-numeric value becomes
     * 0 through optInt, and either case makes this return false. For example, jumlah_poin 100 and
     * jumlah_saldo 5000 mean every 100 points buy 5000 balance.
     */
    private boolean initValue() {
        jumlah_poin_member = GueUtils.getTotalPoin(getContext());
        if (GueUtils.getConvertSaldo(getContext()) != null) {
            JSONObject jsonObject = GueUtils.getConvertSaldo(getContext());
            if (jsonObject.has("jumlah_saldo")) {
                jumlah_saldo_convert = jsonObject.optInt("jumlah_saldo", 0);

            }
            if (jsonObject.has("jumlah_poin")) {
                jumlah_poin_convert = jsonObject.optInt("jumlah_poin", 0);
            }

        }
        nama_poin = GueUtils.getNamaPoin(getContext());
        nama_saldo = GueUtils.getNamaSaldo(getContext());
        return jumlah_poin_member != null && jumlah_poin_member > 0
                && jumlah_saldo_convert != null && jumlah_saldo_convert > 0
                && jumlah_poin_convert != null && jumlah_poin_convert > 0;
    }

    private void initView() {
        txt_convert_title = view.findViewById(R.id.txt_convert_title);
        edit_convert_poin = view.findViewById(R.id.edit_convert_poin);
        txt_saldo_akhir_poin = view.findViewById(R.id.txt_saldo_akhir_poin);
        btn_convert_poin = view.findViewById(R.id.btn_convert_poin);
        txt_info_poin_convert = view.findViewById(R.id.txt_info_poin_convert);
        penjelasan_convert = view.findViewById(R.id.penjelasan_convert);
        grup_nominal_convert = view.findViewById(R.id.grup_nominal_convert);
        linier_saran_convert = view.findViewById(R.id.linier_saran_convert);
        txt_poin_convert_jumlahpoin = view.findViewById(R.id.txt_poin_convert_jumlahpoin);
        txt_poin_convert_hasilsaldo = view.findViewById(R.id.txt_poin_convert_hasilsaldo);

        txt_info_poin_convert.setText(nama_poin + " anda : " + jumlah_poin_member + " " + nama_poin);
        penjelasan_convert.setText(jumlah_poin_convert + " " + nama_poin
                + " setara " + GueUtils.getAngkaHarga(String.valueOf(jumlah_saldo_convert)) + ", berlaku kelipatan");
        txt_convert_title.setText("Convert " + nama_poin + " ke " + nama_saldo);
        btn_convert_poin.setText("Convert " + nama_poin + " ke " + nama_saldo);
        txt_poin_convert_hasilsaldo.setText(nama_saldo + " yang akan didapatkan:");
        edit_convert_poin.setHint("Input jumlah " + nama_poin + ":");
        txt_poin_convert_jumlahpoin.setText("Jumlah " + nama_poin);
        edit_convert_poin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit resets the preview and disables the button. Only hasilHitung turns the
                // button back on, so it is enabled only while the current text passes every check
                // below.
                txt_saldo_akhir_poin.setText("Rp0");
                btn_convert_poin.setEnabled(false);
                if (!TextUtils.isEmpty(edit_convert_poin.getText().toString())) {
                    // Double reads any number of digits; an amount too long for an int is simply
                    // more than the member's points.
                    Double curent_poin = Double.parseDouble(edit_convert_poin.getText().toString());
                    // The checks run in order, and the first failure wins. First comes whether the
                    // member can afford even one unit, then the minimum, then the upper bound,
                    // then whether the amount is a multiple.
                    if (jumlah_poin_member < jumlah_poin_convert) {
                        edit_convert_poin.setError(nama_poin + " Anda belum cukup untuk di ubah ke " + nama_saldo);
                    } else if (curent_poin < jumlah_poin_convert) {
                        edit_convert_poin.setError("Jumlah minimal harus " + jumlah_poin_convert + " " + nama_poin);
                    } else if (curent_poin > jumlah_poin_member) {
                        edit_convert_poin.setError("Nilai melebihi jumlah " + nama_poin + " yang anda miliki");
                    } else if (curent_poin % jumlah_poin_convert != 0) {
                        edit_convert_poin.setError("Inputkan nilai kelipatan " + jumlah_poin_convert);
                    } else {
                        hasilHitung();
                    }
                    edit_convert_poin.requestFocus();
                }
            }
        });
        btn_convert_poin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the upper-bound and multiple checks before asking for confirmation. If
                // they fail, the click does nothing; only an empty field gets an error.
                if (!TextUtils.isEmpty(edit_convert_poin.getText().toString())) {
                    Integer curent_poin = Integer.parseInt(edit_convert_poin.getText().toString());
                    if (curent_poin <= jumlah_poin_member && curent_poin % jumlah_poin_convert == 0) {
                        // Worked case: 300 points at 100 points per 5000 gives 300 / 100 = 3, then
                        // 3 * 5000 = 15000.
                        Integer jumlah_saldo = ((curent_poin / jumlah_poin_convert)) * jumlah_saldo_convert;
                        new AlertDialog.Builder(getContext())
                                .setMessage("Apa anda yakin ingin menukarkan " + curent_poin + " " + nama_poin + " menjadi " + nama_saldo + " senilai " + GueUtils.getAngkaHarga(String.valueOf(jumlah_saldo)) + "?")
                                .setPositiveButton("Tukarkan", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the confirming button sends the request; "Kembali"
                                        // just closes the alert.
                                        KonfirmasiPenukaran();
                                    }
                                })
                                .setTitle("Konfirmasi Penukaran ke " + nama_saldo)
                                .setIcon(R.drawable.voucher)
                                .setNegativeButton("Kembali", null)
                                .show();
                    }
                } else {
                    edit_convert_poin.setError("Inputkan nilai kelipatan " + jumlah_poin_convert);
                    edit_convert_poin.requestFocus();
                }

            }
        });

        // With a rate of 1 point, any amount up to the total is valid, so suggestion chips appear
        // only for other rates.
        if (jumlah_poin_convert != 1) {
            linier_saran_convert.setVisibility(View.VISIBLE);
            setChipSaran();
        }

    }

    /**
     * Hides the keyboard, then sends the field's text as n_poin with request code 555. If no
     * Activity can be found behind the context, no request is made.
     */
    private void KonfirmasiPenukaran() {
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_convert_poin.getWindowToken(), 0);
        HashMap<String, String> mapString = new HashMap<>();
        mapString.put("url", getContext().getString(R.string.endpoint) + "akun/voucher/convert_poin.php");
        mapString.put("n_poin", edit_convert_poin.getText().toString());
        if (scanForActivity(getContext()) != null) {
            GueUtils.showSimpleProgressDialog(scanForActivity(getContext()));
            new HttpRequesterNew(scanForActivity(getContext()), mapString, 555, new AsyncTaskCompleteListener() {
                @Override
                public void onTaskCompleted(String respon, int request) {
                    // Matching the code 555 ties this response to the request made above.
                    if (request == 555) {
                        if (GueUtils.cekStatusRespon(respon)) {
                            Toasty.success(scanForActivity(getContext()), nama_poin + " berhasil diubah ke " + nama_saldo, Toast.LENGTH_LONG).show();
                            if (ulasanListener != null) {
                                ulasanListener.onUlasanCreated();
                            }
                            // The dialog closes only on success. On failure it stays open, so the
                            // member can try again.
                            dismiss();
                        } else {
                            Toasty.error(scanForActivity(getContext()), nama_poin + " gagal diconvert, silahkan coba kembali nanti, atau hubungi admin.", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                // A timeout has no handling here; the dialog stays as it is.
                @Override
                public void onTimeOut() {

                }
            });
        }
    }


    /**
     * A Dialog's context can be a wrapper around the Activity. This peels ContextWrapper layers
     * recursively until it reaches an Activity, and returns null when the chain ends without one.
     */
    public static Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }

    private void setChipSaran() {

        // count how many multiples of jumlah_poin_convert fit into the member's points
        Integer hasil = 0;
        Integer jumlah_loop = 0;
        // The loop runs once for each point the member holds and adds the rate on each pass. It
        // counts the passes whose running sum still fits, which gives floor(points / rate). For
        // 750 points at rate 100, the sums 100 through 700 fit, so the count is 7.
        for (int i = 0; i < jumlah_poin_member; i++) {
            hasil = hasil + jumlah_poin_convert;
            if (hasil <= jumlah_poin_member) {
                jumlah_loop = jumlah_loop + 1;
            }
        }

        // Each tier subtracts no more than it can afford, so every chip count stays at least 2 in
        // the upper tiers. Above 200 the smallest count is 201 - 190 = 11. For a count of 7, the
        // chips are 7, 5 and 3 units, shown as 700, 500 and 300 points.
        if (jumlah_loop > 200) {
            addGroup(jumlah_loop);
            addGroup(jumlah_loop - 10);
            addGroup(jumlah_loop - 20);
            addGroup(jumlah_loop - 50);
            addGroup(jumlah_loop - 100);
            addGroup(jumlah_loop - 150);
            addGroup(jumlah_loop - 190);
        } else if (jumlah_loop > 15) {
            addGroup(jumlah_loop);
            addGroup(jumlah_loop - 3);
            addGroup(jumlah_loop - 6);
            addGroup(jumlah_loop - 9);
            addGroup(jumlah_loop - 12);
            addGroup(jumlah_loop - 14);
        } else if (jumlah_loop > 5) {
            addGroup(jumlah_loop);
            addGroup(jumlah_loop - 2);
            addGroup(jumlah_loop - 4);
        } else if (jumlah_loop > 2) {
            addGroup(jumlah_loop);
            addGroup(jumlah_loop - 1);
        } else if (jumlah_loop > 0) {
            addGroup(jumlah_loop);
        }
    }

    /**
     * jumlahnya is a number of units, and the chip shows it multiplied by the points per unit. The
     * chip is inflated against the group for its layout params but not attached until addView.
     */
    private void addGroup(Integer jumlahnya) {
        final Chip chipa = (Chip) getLayoutInflater().inflate(R.layout.chip_layout, grup_nominal_convert, false);
        chipa.setText(String.valueOf(jumlahnya * jumlah_poin_convert));
        chipa.setCheckable(false);
        chipa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Putting the digits into the field fires the text watcher, which validates the
                // amount and updates the preview just as typing would.
                edit_convert_poin.setText(chipa.getText().toString().replaceAll("\\D+", ""));
            }
        });
        grup_nominal_convert.addView(chipa);
    }

    private void hasilHitung() {
        // Integer division is exact here, because the watcher calls this only for multiples of the
        // rate. For 500 points at 100 per 5000, the preview is 5 * 5000 = 25000.
        Integer hasil = (Integer.valueOf(edit_convert_poin.getText().toString()) / jumlah_poin_convert) * jumlah_saldo_convert;
        txt_saldo_akhir_poin.setText(GueUtils.getAngkaHarga(String.valueOf(hasil)));
        btn_convert_poin.setEnabled(true);
    }
}
