/*
 * Full-screen dialog that lists the PIN settings and acts on the option the user taps. initialize
 * builds the options from the stored PIN and fingerprint flags in GueUtils and runs from onStart,
 * so the labels match the current settings each time the dialog starts. Clicks are mapped by
 * position. With a PIN set, positions 0 to 3 are change PIN, toggle fingerprint lock, send a reset
 * link by email, and delete PIN. Without a PIN, position 0 is the only option and creates a PIN.
 * Creating, changing and deleting a PIN go through DialogPIN with different PinType values, and
 * the reset link is requested from the server with HttpRequesterNew.
 */
package co.gartevel.AKUN;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.fragment.app.DialogFragment;

import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.DialogPIN;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.OnPinChecked;
import co.gartevel.R;

import es.dmoral.toasty.Toasty;

import id.CircleIndicator.PinType;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogSettingPin extends DialogFragment {
    ListView list_setting_pin;
    /**
     * Only ever set to true in this class, in initialize. The click handler uses it to tell "Buat
     * PIN" apart from "Ubah PIN", since both sit at position 0.
     */
    boolean ispinset = false;

    public DialogSettingPin() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_setting_pin, container, false);
        ImageButton btn_close = rootView.findViewById(R.id.button_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The list is only looked up here. Its adapter and click listener are attached in
        // initialize, which runs from onStart after the view exists.
        list_setting_pin = rootView.findViewById(R.id.list_setting_pin);

        return  rootView;
    }

    private void initialize() {
        final ArrayList<String> data_pilihan = new ArrayList<>();
        // The order in which items are added must match the position branches in the click
        // listener. For example, "Hapus PIN" must stay at index 3.
        boolean statuspin = GueUtils.getPinStatus(getActivity());

        if (statuspin) {
            ispinset = true;
            data_pilihan.add("Ubah PIN");

            if (GueUtils.getFingerprintLock(getActivity())) {
                data_pilihan.add("Matikan Fingerprint lock");
            } else {
                data_pilihan.add("Aktifkan Fingerprint lock");
            }

            data_pilihan.add("Lupa PIN / Reset PIN");
            data_pilihan.add("Hapus PIN");
        } else {
            data_pilihan.add("Buat PIN");
        }

        // The rows use the setting_rows layout and show each label in rowTextView.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.setting_rows, R.id.rowTextView, data_pilihan);
        list_setting_pin.setAdapter(arrayAdapter);
        list_setting_pin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 creates a new PIN when none is stored. Otherwise the next branch
                // treats it as changing the existing PIN.
                if(position == 0 && !ispinset) {
                    DialogPIN fragmentPIN = new DialogPIN();
                    fragmentPIN.setPinType(PinType.SET_NEW);
                    fragmentPIN.setOnPinChecked(new OnPinChecked() {
                        @Override
                        public void isPinValid(boolean status) {
                            // The callback does nothing if the fragment is no longer attached to
                            // an activity. When attached, it marks the PIN as set and closes this
                            // dialog.
                            if(getActivity() != null) {
                                GueUtils.setPinStatus(getActivity(), true);
                                dismiss();
                            }
                        }
                    });
                    fragmentPIN.show(getActivity().getSupportFragmentManager(), "pin");
                } else if(position == 0) {
                    DialogPIN fragmentPIN = new DialogPIN();
                    // No callback is set for this branch, so changing the PIN leaves the stored
                    // flags and this dialog as they are.
                    fragmentPIN.setPinType(PinType.RESET_PIN);
                    fragmentPIN.show(getActivity().getSupportFragmentManager(), "pin");
                } else if(position == 1) {
                    AlertDialog.Builder singlebtn = new AlertDialog.Builder(getActivity());
                    singlebtn.setIcon(R.drawable.fingerprint_dialog_fp_icon);
                    // When no strong or weak biometric is available, the fingerprint flag is
                    // cleared and the user gets a message with only close and cancel buttons.
                    if(isBiometricAvailable()) {
                        // The dialog content depends on the fingerprint flag stored at click time,
                        // not on the label shown in the row.
                        if(GueUtils.getFingerprintLock(getActivity())) {
                            singlebtn.setTitle("Matikan Fingerprint");
                            singlebtn.setMessage("Apa anda yakin ingin mematikan fingerprint lock?");
                            singlebtn.setPositiveButton("Matikan Fingerprint", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The row label is not rebuilt here, so it keeps its old text
                                    // until initialize runs again on the next onStart.
                                    GueUtils.setFingerprintLock(getActivity(), false);
                                    Toasty.success(getActivity(), "Fingerprint telah dimatikan", Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            singlebtn.setTitle("Aktifkan Fingerprint");
                            singlebtn.setMessage("Aktifkan fingerprint lock pada saat membuka aplikasi "+getString(R.string.app_name)+"?");
                            singlebtn.setPositiveButton("Aktifkan Fingerprint", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    GueUtils.setFingerprintLock(getActivity(), true);
                                    Toasty.success(getActivity(), "Fingerprint telah diaktifkan", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } else {
                        // The flag is forced off so a fingerprint lock cannot stay on for a device
                        // that cannot authenticate.
                        GueUtils.setFingerprintLock(getActivity(), false);
                        singlebtn.setMessage("Perangkat anda tidak memiliki fingerprint, fitur ini tidak dapat diaktifkan.");
                        singlebtn.setPositiveButton("tutup", null);
                    }
                    // The cancel button is added in all three cases, next to whichever positive
                    // button was chosen.
                    singlebtn.setNegativeButton("Batal", null);
                    singlebtn.show();
                } else if(position == 2) {
                    // getActivity is checked before it is used to build the dialog and read the
                    // stored email address.
                    if(getActivity() != null) {
                        final AlertDialog.Builder singlebtn = new AlertDialog.Builder(getActivity());
                        singlebtn.setTitle("Reset PIN");
                        singlebtn.setMessage("Kami akan mengirim link reset PIN ke alamat email "+GueUtils.getEmail(getActivity()))
                                .setNegativeButton("Batal", null)
                                .setPositiveButton("Kirim link reset", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The progress dialog opens before the request starts. The
                                        // request sends only the endpoint URL.
                                        GueUtils.showSimpleProgressDialog(getActivity());
                                        final HashMap<String, String> params = new HashMap<>();
                                        params.put("url", getString(R.string.endpoint)+"akun/pin/reset_pin.php");

                                        // Flag 1 here is local to this anonymous listener. Only an
                                        // "ok" reply shows the success dialog; any other shows an
                                        // error toast.
                                        new HttpRequesterNew(getActivity(), params, 1, new AsyncTaskCompleteListener() {
                                            @Override
                                            public void onTaskCompleted(String response, int flagrequest) {
                                                if (!GueUtils.cekStatusRespon(response)) {
                                                    Toasty.error(getActivity(), "Link reset gagal dikirim, silahkan coba kembali", Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                                // This confirmation cannot be cancelled, so the user
                                                // must press Tutup. That also closes the settings
                                                // dialog if it is still attached.
                                                new AlertDialog.Builder(getActivity())
                                                        .setTitle("Reset PIN")
                                                        .setMessage("Link reset berhasil dikirim ke Email Anda.\nPastikan anda memeriksa folder Primary, social dan promotion pada kotak masuk email anda.\nJika tidak ditemukan, periksa folder spam anda.")
                                                        .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                if(getActivity() != null) {
                                                                    dismiss();
                                                                }
                                                            }
                                                        })
                                                        .setIcon(R.drawable.ic_check_circle_48px)
                                                        .setCancelable(false)
                                                        .show();
                                            }

                                            @Override
                                            public void onTimeOut() {

                                            }
                                        });
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                } else if(position == 3) {
                    DialogPIN fragmentPIN = new DialogPIN();
                    // Deleting the PIN uses the CONFIRM_PAYMENT type with the extra "delete", so
                    // the PIN is entered through that flow before anything is cleared.
                    fragmentPIN.setPinType(PinType.CONFIRM_PAYMENT, "delete");
                    fragmentPIN.setOnPinChecked(new OnPinChecked() {
                        @Override
                        public void isPinValid(boolean status) {
                            if(getActivity() != null) {
                                // The fingerprint lock is cleared along with the PIN flag. Without
                                // this, a fingerprint lock could remain switched on with no PIN
                                // behind it.
                                GueUtils.setPinStatus(getActivity(), false);
                                GueUtils.setFingerprintLock(getActivity(), false);
                                Toasty.success(getActivity(), "PIN berhasil dihapus", Toast.LENGTH_LONG).show();
                                dismiss();
                            }
                        }
                    });
                    fragmentPIN.show(getActivity().getSupportFragmentManager(), "pin");
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applying the app theme with STYLE_NORMAL, together with the layout set in onStart, makes
        // the dialog cover the whole screen.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
    }

    private boolean isBiometricAvailable() {
        // Strong and weak authenticators are accepted together. Any result other than
        // BIOMETRIC_SUCCESS, such as no hardware or nothing enrolled, counts as unavailable.
        return BiometricManager.from(getActivity()).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            // The window is stretched to full width and height and uses the slide animation style.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            // initialize runs on every start, not only the first, so the option list and click
            // listener are rebuilt from the current stored flags each time.
            initialize();
        }
    }
}
