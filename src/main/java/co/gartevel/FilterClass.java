/*
 * Keeps the chosen condition, offer type and courier in fields. The view recolors its buttons from
 * those fields each time it is built, so a reopened instance shows its last choices, with yellow
 * marking the selected option and white the others. The host activity must be a CariActivity,
 * because the apply button casts to it.
 */
package co.gartevel;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

/**
 * Full-screen filter dialog for item condition, offer type, courier and price range; "Gunakan
 * Filter" hands them to CariActivity and closes.
 */
public class FilterClass extends DialogFragment  {
    public static final String TAG = "FullScreenDialog";
    int posisi_klik = 0;
    int sort = 0;
    /**
     * Stays "acak" until a condition button is tapped; no button sets it back to "acak".
     */
    private String kondisi = "acak";
    private String penawaran = "acak";
    /**
     * Empty until the spinner reports a selection, after which it holds the label shown, such as
     * "Semua" or "JNE".
     */
    private String jasa = "";
    private final String[] list_ekspedisi = { "Semua", "JNE", "TIKI", "POS"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the platform full-screen theme, while onStart still sets the window size
        // explicitly.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_filter, container, false);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item, list_ekspedisi);

        EditText minimal, maksimal;
        minimal = v.findViewById(R.id.minimal);
        maksimal = v.findViewById(R.id.maksimal);

        Button btn_kondisi_baru, btn_kondisi_bekas, btn_diskon, btn_promo, btn_ongkir, gunakan_filter;
        btn_kondisi_baru = v.findViewById(R.id.btn_kondisi_baru);
        btn_kondisi_bekas = v.findViewById(R.id.btn_kondisi_bekas);
        btn_diskon = v.findViewById(R.id.btn_diskon);
        btn_promo = v.findViewById(R.id.btn_promo);
        btn_ongkir = v.findViewById(R.id.btn_ongkir);
        gunakan_filter = v.findViewById(R.id.gunakan_filter);

        Spinner jasa_spinner = v.findViewById(R.id.jasa_spinner);
        jasa_spinner.setAdapter(adapter);

        // For "acak", neither branch runs and both buttons keep the colors from the layout.
        if(kondisi.equals("baru")){
            btn_kondisi_bekas.setTextColor(Color.WHITE);
            btn_kondisi_baru.setTextColor(Color.YELLOW);
        }else if(kondisi.equals("bekas")){
            btn_kondisi_baru.setTextColor(Color.WHITE);
            btn_kondisi_bekas.setTextColor(Color.YELLOW);
        }

        // There is no default case, so "acak" leaves all three offer buttons in their layout
        // colors.
        switch (penawaran) {
            case "diskon":
                btn_diskon.setTextColor(Color.YELLOW);
                btn_promo.setTextColor(Color.WHITE);
                btn_ongkir.setTextColor(Color.WHITE);
                break;
            case "promo":
                btn_diskon.setTextColor(Color.WHITE);
                btn_promo.setTextColor(Color.YELLOW);
                btn_ongkir.setTextColor(Color.WHITE);
                break;
            case "ongkir":
                btn_diskon.setTextColor(Color.WHITE);
                btn_promo.setTextColor(Color.WHITE);
                btn_ongkir.setTextColor(Color.YELLOW);
                break;
        }

        btn_kondisi_baru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_kondisi_bekas.setTextColor(Color.WHITE);
                btn_kondisi_baru.setTextColor(Color.YELLOW);

                kondisi = "baru";
            }
        });

        btn_kondisi_bekas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_kondisi_baru.setTextColor(Color.WHITE);
                btn_kondisi_bekas.setTextColor(Color.YELLOW);

                kondisi = "bekas";
            }
        });

        btn_diskon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_diskon.setTextColor(Color.YELLOW);
                btn_promo.setTextColor(Color.WHITE);
                btn_ongkir.setTextColor(Color.WHITE);

                penawaran = "diskon";
            }
        });

        btn_promo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_diskon.setTextColor(Color.WHITE);
                btn_promo.setTextColor(Color.YELLOW);
                btn_ongkir.setTextColor(Color.WHITE);

                penawaran = "promo";
            }
        });

        btn_ongkir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_diskon.setTextColor(Color.WHITE);
                btn_promo.setTextColor(Color.WHITE);
                btn_ongkir.setTextColor(Color.YELLOW);

                penawaran = "ongkir";
            }
        });

        jasa_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                jasa = jasa_spinner.getSelectedItem().toString();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // When the field loses focus, its text is reformatted as a price with getAngkaHarga.
        minimal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    minimal.setText(GueUtils.getAngkaHarga(minimal.getText().toString()));
                }
            }
        });

        // Passes the raw text of both price fields, so the minimum may already carry
        // getAngkaHarga's formatting while the maximum is passed as typed.
        gunakan_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CariActivity) getActivity()).setFilter(kondisi, penawaran, jasa, minimal.getText().toString(), maksimal.getText().toString());
                dismiss();
            }
        });

        return v;
    }
}
