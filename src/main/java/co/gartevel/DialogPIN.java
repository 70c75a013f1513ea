/*
 * Shows a full-screen six-digit PIN pad as a dialog and runs a flow chosen by PinType: unlocking,
 * confirming a payment, setting a new PIN, or resetting one after the old PIN is checked. Digit
 * and backspace taps build the PIN in integer stacks. A complete PIN is posted through
 * HttpRequesterNew with a request code, and the reply comes back to onTaskCompleted, which
 * branches on that code and the pin type. While a request is out, the hold_for_network flag blocks
 * all input. setPinType must be called before the dialog starts, because onStart and onResume read
 * the type to lock the dialog, create the new-PIN stacks and offer fingerprint unlock.
 */
package co.gartevel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import co.gartevel.DASHBOARD.Dashboard_New;
import co.gartevel.FRAGMENT_UTAMA.SALDO.DialogWithDrawl;
import co.gartevel.KONFIRMASI.KonfirmasiTransaksi;
import co.gartevel.KONFIRMASI.KonfirmasiTranskasiSingle;

import es.dmoral.toasty.Toasty;

import id.CircleIndicator.PinCircleIndicator;
import id.CircleIndicator.PinType;

import java.util.HashMap;
import java.util.Stack;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Each HttpRequesterNew started here is given this instance as its listener, so every server reply
 * of the dialog is handled in this class.
 */
public class DialogPIN extends DialogFragment implements AsyncTaskCompleteListener{

    /**
     * These three are built only in setLockscreen. The executor is the main-thread one, so the
     * biometric callbacks can change the views directly.
     */
    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    /**
     * Gets isPinValid(true) after a PIN is accepted or saved. It may stay null, and in the payment
     * flow the dialog then stays open after a successful check.
     */
    private OnPinChecked onPinChecked;

    /**
     * Null until setPinType is called. While it is null, every mode-specific branch is skipped and
     * only the generic six-digit validation runs.
     */
    private PinType pinType;
    PinCircleIndicator circleIndicator;
    ImageButton pin_backspace;

    /**
     * Holds the digits to be checked against the server. It is created in onCreateView. In
     * RESET_PIN it keeps the old PIN after that PIN is accepted, so saveNewPin can still send it.
     */
    Stack<Integer> pin_stack;
    /**
     * Hold the first entry and the confirmation of a new PIN. They are null until onStart for
     * SET_NEW, or until the server accepts the old PIN in RESET_PIN. A non-null pin_stack_2 is how
     * backspace tells the two reset phases apart.
     */
    Stack<Integer> pin_stack_1, pin_stack_2;

    private TextView pin_txt_0, pin_txt_1, pin_txt_2, pin_txt_3, pin_txt_4, pin_txt_5,
            pin_txt_6, pin_txt_7, pin_txt_8, pin_txt_9;
    TextView txt_pin_title, txt_pin_info;
    private TextView pin_optional;
    LinearLayout linier_lockinfo;
    ProgressBar progressBar_pin;

    Switch switch_fingerprint;

    /**
     * True from sending a request until its reply is handled. While it is set, digit and backspace
     * taps are ignored.
     */
    boolean hold_for_network = false;
    /**
     * Set only by the two-argument setPinType and sent only in CONFIRM_PAYMENT. The value "delete"
     * also adds delete_pin to the request.
     */
    private String token_transaksi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_pin, container, false);

        circleIndicator = view.findViewById(R.id.pin_indicator);
        pin_backspace = view.findViewById(R.id.pin_backspace);

        circleIndicator.setPin();
        circleIndicator.createIndicators();

        pin_txt_1 = view.findViewById(R.id.pin_txt_1);
        pin_txt_2 = view.findViewById(R.id.pin_txt_2);
        pin_txt_3 = view.findViewById(R.id.pin_txt_3);
        pin_txt_4 = view.findViewById(R.id.pin_txt_4);
        pin_txt_5 = view.findViewById(R.id.pin_txt_5);
        pin_txt_6 = view.findViewById(R.id.pin_txt_6);
        pin_txt_7 = view.findViewById(R.id.pin_txt_7);
        pin_txt_8 = view.findViewById(R.id.pin_txt_8);
        pin_txt_9 = view.findViewById(R.id.pin_txt_9);
        pin_txt_0 = view.findViewById(R.id.pin_txt_0);
        txt_pin_title = view.findViewById(R.id.txt_pin_title);
        txt_pin_info = view.findViewById(R.id.txt_pin_info);
        pin_optional = view.findViewById(R.id.pin_optional);
        progressBar_pin = view.findViewById(R.id.progressBar_pin);
        switch_fingerprint = view.findViewById(R.id.switch_fingerprint);
        linier_lockinfo = view.findViewById(R.id.linier_lockinfo);

        // Only pin_stack is created here. The new-PIN stacks are created by onStart or after the
        // old PIN passes, so they stay null in the other modes.
        pin_stack = new Stack<Integer>();

        // Each key passes its digit to addPinNumber, which applies the mode and network checks.
        pin_txt_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPinNumber(1);
            }
        });
        pin_txt_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPinNumber(2);
            }
        });
        pin_txt_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPinNumber(3);
            }
        });
        pin_txt_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPinNumber(4);
            }
        });
        pin_txt_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPinNumber(5);
            }
        });
        pin_txt_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPinNumber(6);
            }
        });
        pin_txt_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPinNumber(7);
            }
        });
        pin_txt_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPinNumber(8);
            }
        });
        pin_txt_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPinNumber(9);
            }
        });
        pin_txt_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPinNumber(0);
            }
        });

        pin_backspace.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the digits, backspace waits while a request is in flight.
                if (hold_for_network){
                    return;
                }
                // RESET_PIN runs in two phases: while pin_stack_2 is null the old PIN is being
                // typed, and after that the new one. In the new phase, a full pin_stack_1 means
                // the confirmation is being typed, so only that stack shrinks and the first entry
                // cannot be edited from here.
                if (pinType==PinType.RESET_PIN){
                    if (pin_stack_2!=null){
                        if (pin_stack_1.size()==6){
                            if (!pin_stack_2.isEmpty()){
                                pin_stack_2.pop();
                                circleIndicator.addIndicators(pin_stack_2.size());
                            }
                        }else{
                            if (!pin_stack_1.isEmpty()){
                                pin_stack_1.pop();
                                circleIndicator.addIndicators(pin_stack_1.size());
                            }
                        }
                    }else{
                        if (!pin_stack.isEmpty()){
                            pin_stack.pop();
                        }
                        // The indicator gets the count even when nothing was removed, so an empty
                        // stack just passes zero again.
                        circleIndicator.addIndicators(pin_stack.size());
                    }
                }else if (pinType==PinType.SET_NEW){
                    // onStart creates both stacks for SET_NEW, so they are not null here.
                    if (pin_stack_1.size()==6){
                        if (!pin_stack_2.isEmpty()){
                            pin_stack_2.pop();
                            circleIndicator.addIndicators(pin_stack_2.size());
                        }
                    }else{
                        if (!pin_stack_1.isEmpty()){
                            pin_stack_1.pop();
                            circleIndicator.addIndicators(pin_stack_1.size());
                        }
                    }
                }else{
                    // UNLOCK, CONFIRM_PAYMENT and any other type edit the single stack.
                    if (!pin_stack.isEmpty()){
                        pin_stack.pop();
                    }
                    circleIndicator.addIndicators(pin_stack.size());
                }
            }
        });
        return view;
    }

    public PinType getPinType(){
        return pinType;
    }

    /**
     * The listener is only ever called with true; failures are reported through the dialog's own
     * messages.
     */
    public void setOnPinChecked(OnPinChecked onPinChecked){
        this.onPinChecked = onPinChecked;
    }
    /**
     * Routes one tapped digit by mode. Nothing happens while a request is pending; otherwise any
     * message left on screen is hidden first.
     */
    private void addPinNumber(Integer number){
        if (!hold_for_network) {
            if (txt_pin_info.getVisibility() == View.VISIBLE) {
                txt_pin_info.setVisibility(View.GONE);
            }
            if (pinType == PinType.SET_NEW) {
                stackNewPin(number);
            } else if (pinType == PinType.RESET_PIN) {
                // First RESET_PIN phase, which collects the old PIN. The sixth digit sends it for
                // validation, and hold_for_network then stops a seventh.
                if (pin_stack.size() < 6) {
                    pin_stack.add(number);
                    circleIndicator.addIndicators(pin_stack.size());
                    if (pin_stack.size() == 6) {
                        validatePINtoServer();
                    }
                } else if (pin_stack_1 != null) {
                    stackNewPin(number);
                }
            } else {
                // A PIN is exactly six digits: the sixth tap validates it, and later taps are
                // ignored while the stack stays full.
                if (pin_stack.size() < 6) {
                    pin_stack.add(number);
                    circleIndicator.addIndicators(pin_stack.size());
                    if (pin_stack.size() == 6) {
                        validatePINtoServer();
                    }
                }
            }
        }
    }

    /**
     * Posts pin_stack as a six-character string with request code 2, so the requestType == 2
     * branch handles the reply. For example, taps 1,2,3,4,5,6 send the pin "123456".
     */
    private void validatePINtoServer(){
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint)+"akun/pin/validate_pin.php");
        params.put("pin", getRawPin(pin_stack));
        // Only the payment flow sends the transaction token; a null token is left out entirely.
        if (pinType == PinType.CONFIRM_PAYMENT){
            if (token_transaksi!=null){
                params.put("token_trans", token_transaksi);
                if (token_transaksi.equals("delete")){
                    params.put("delete_pin", "true");
                }
            }
        }
        // The flag is raised before the request starts, so no tap can change pin_stack while it is
        // in flight.
        hold_for_network=true;
        progressBar_pin.setVisibility(View.VISIBLE);
        txt_pin_title.setText("Silahkan tunggu...");
        new HttpRequesterNew(getActivity(), params, 2, this);
    }

    /**
     * Fills the first entry, waits for the user to approve it, then fills the confirmation and
     * saves once both are full. Callers must have created pin_stack_1 and pin_stack_2 first.
     */
    private void stackNewPin(Integer number){
        if (pin_stack_1.size()<6){
            pin_stack_1.add(number);
            circleIndicator.addIndicators(pin_stack_1.size());
            if (pin_stack_1.size()==6){
                // The alert lists the digits in the Stack's own text form, such as "[1, 2, 3, 4,
                // 5, 6]". It cannot be cancelled, so the user must either accept or start over.
                new AlertDialog.Builder(getActivity())
                        .setMessage("PIN yang anda masukkan yaitu : \n\n"+pin_stack_1.toString()+"\n\nPastikan PIN anda sudah benar. Lanjutkan?")
                        .setPositiveButton("Lanjut", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Accepting moves on to the confirmation. Later digits go to
                                // pin_stack_2 because pin_stack_1 is now full, and the indicator
                                // starts at its size, which is zero.
                                txt_pin_title.setText("Konfirmasi kembali PIN Anda");
                                circleIndicator.addIndicators(pin_stack_2.size());
                            }
                        })
                        .setNeutralButton("Ulangi", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Starting over empties the first entry, so the next six digits
                                // replace it.
                                pin_stack_1.clear();
                                circleIndicator.addIndicators(pin_stack_1.size());
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }else{
            if (pin_stack_2.size()<6){
                pin_stack_2.add(number);
                circleIndicator.addIndicators(pin_stack_2.size());
                // pin_stack_1 is full whenever this branch runs, so the sixth confirmation digit
                // triggers the save.
                if (pin_stack_1.size()==6&&pin_stack_2.size()==6){
                    saveNewPin();
                }
            }else{
                // A digit that arrives while the confirmation is already full adds nothing and
                // just retries the save.
                if (pin_stack_1.size()==6&&pin_stack_2.size()==6){
                    saveNewPin();
                }
            }
        }
    }

    /**
     * The two entries are compared by their text forms, so equal digit sequences match. A match
     * posts the new PIN with request code 1; a mismatch clears only the confirmation and keeps the
     * first entry.
     */
    private void saveNewPin(){
        if (pin_stack_1.toString().equals(pin_stack_2.toString())){
            HashMap<String, String> params = new HashMap<>();
            params.put("url", getString(R.string.endpoint)+"akun/pin/set_pin.php");
            // Six single digits join to six characters, for example [9, 0, 1, 2, 3, 4] gives
            // "901234".
            if (getRawPin(pin_stack_1).length()==6){
                params.put("pin", getRawPin(pin_stack_1));
                // on reset the old PIN is sent as the type, otherwise "new"
                params.put("type", pinType== PinType.RESET_PIN ? getRawPin(pin_stack):"new");
                hold_for_network=true;
                progressBar_pin.setVisibility(View.VISIBLE);
                txt_pin_info.setVisibility(View.GONE);
                txt_pin_title.setText("Silahkan tunggu...");
                new HttpRequesterNew(getActivity(), params, 1, this);
            }else{
                txt_pin_info.setText("PIN tidak cocok dengan yang anda masukkan sebelumnya\nSilahkan coba kembali");
                pin_stack_2.clear();
                circleIndicator.addIndicators(pin_stack_2.size());
            }
        }else{
            // On a mismatch the user retypes only the confirmation. pin_stack_1 stays full, so
            // input keeps going to pin_stack_2.
            txt_pin_info.setText("PIN tidak cocok dengan yang anda masukkan sebelumnya\nSilahkan coba kembali");
            txt_pin_info.setVisibility(View.VISIBLE);
            pin_stack_2.clear();
            circleIndicator.addIndicators(pin_stack_2.size());
        }
    }

    /**
     * Joins the digits from bottom to top, which is the order they were typed. For [4, 0, 7] it
     * returns "407", and for null it returns an empty string.
     */
    private String getRawPin(Stack<Integer> pin){
        if (pin!=null){
            StringBuilder str = new StringBuilder();
            for (Integer s : pin) {
                str.append(s);
            }
            return str.toString();
        }
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog itself is created, for the
        // full-screen theme to apply.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    /**
     * Call this before the dialog starts, because onStart sets up the screen from the type.
     */
    public void setPinType(PinType pinType){
        this.pinType=pinType;
    }

    public void setPinType(PinType pinType, String token_transaksi){
        this.pinType=pinType;
        this.token_transaksi=token_transaksi;
    }

    /**
     * How cancelling works depends on the host. On the confirmation screens the user is asked
     * first and then sent to a fresh Dashboard_New task. In SettingsActivity, or over the PIN
     * settings, the dialog just closes. Elsewhere it closes only if a "withdraw" fragment is
     * showing. This branch casts the fragment found under that tag to DialogWithDrawl.
     */
    private void batalPesan(){
        if (getActivity() instanceof KonfirmasiTranskasiSingle || getActivity() instanceof KonfirmasiTransaksi){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Apa anda yakin ingin membatalkan transaksi ini?")
                    .setPositiveButton("Batalkan Transaksi", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The host is checked again when the button is pressed; if it no
                            // longer matches, the press does nothing.
                            if (getActivity() instanceof KonfirmasiTranskasiSingle || getActivity() instanceof KonfirmasiTransaksi){
                                Intent intent = new Intent(getActivity(), Dashboard_New.class);
                                intent.putExtra("new", "new");
                                // NEW_TASK together with CLEAR_TASK makes Dashboard_New the root
                                // of a cleared task, so back cannot return to the abandoned
                                // transaction.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        }
                    })
                    .setNegativeButton("Kembali", null)
                    .show();
        }else if (getActivity() instanceof SettingsActivity || getActivity().getSupportFragmentManager().findFragmentByTag("setting_pin") != null){
            dismiss();
        }else {
            DialogWithDrawl frag_withdraw = (DialogWithDrawl) getActivity().getSupportFragmentManager().findFragmentByTag("withdraw");
            if (frag_withdraw != null && frag_withdraw.isAdded()) {
                dismiss();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so the settings below are applied again each time; for SET_NEW
        // that also recreates both new-PIN stacks.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // BACK is handled here instead of by the dialog, in every host. On
                    // Dashboard_New it ends the task, on the confirmation screens it asks whether
                    // to cancel, and elsewhere it does nothing, so the dialog stays open.
                    if (event.getAction() == KeyEvent.ACTION_DOWN ) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                if (getActivity() instanceof Dashboard_New){
                                    getActivity().finishAndRemoveTask();
                                }else if (getActivity() instanceof KonfirmasiTranskasiSingle||getActivity() instanceof KonfirmasiTransaksi){
                                    batalPesan();
                                }
                                return true;
                        }
                    }
                    return false;
                }
            });
            // Unlock and payment dialogs cannot be closed by a tap outside or by cancel. Payment
            // also shows the optional link, which leads to the cancel flow in batalPesan.
            if (pinType==PinType.UNLOCK){
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }else if (pinType==PinType.CONFIRM_PAYMENT){
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                pin_optional.setVisibility(View.VISIBLE);
                pin_optional.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        batalPesan();
                    }
                });
            }else if (pinType==PinType.SET_NEW){
                // SET_NEW needs both stacks before the first tap. The fingerprint switch is
                // offered only when a weak biometric can authenticate.
                txt_pin_title.setText("Buat PIN baru Anda");
                pin_stack_1 = new Stack<Integer>();
                pin_stack_2 = new Stack<Integer>();
                if (isBiometricAvailable()){
                    switch_fingerprint.setVisibility(View.VISIBLE);
                }
                linier_lockinfo.setVisibility(View.VISIBLE);
                pin_optional.setVisibility(View.VISIBLE);
                pin_optional.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }else if (pinType==PinType.RESET_PIN){
                // In RESET_PIN the optional link just closes the dialog. The new-PIN stacks are
                // created only after the old PIN passes.
                pin_optional.setVisibility(View.VISIBLE);
                pin_optional.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }
    }

    /**
     * Opens the system fingerprint prompt at once. Success closes the dialog only when the host is
     * Dashboard_New, and it does not call onPinChecked. Pressing "Gunakan PIN" returns an error
     * code that is not listed below, so the pad stays as it is.
     */
    private void setLockscreen(){
        executor = ContextCompat.getMainExecutor(getActivity());
        biometricPrompt = new BiometricPrompt(getActivity(), executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // The temporary and permanent lockouts get a message of their own. The other
                // listed codes show the system's own message, and any code not listed leaves the
                // pad unchanged.
                if (errorCode==BiometricPrompt.ERROR_LOCKOUT){
                    txt_pin_info.setVisibility(View.VISIBLE);
                    txt_pin_info.setText("Terlalu banyak percobaan gagal.\nFingerprint terkunci selama 30 detik.");
                }else if (errorCode==BiometricPrompt.ERROR_LOCKOUT_PERMANENT){
                    txt_pin_info.setVisibility(View.VISIBLE);
                    txt_pin_info.setText("Terlalu banyak percobaan gagal.\nFingerprint di nonaktifkan sampai anda membuka kunci layar menggunakan PIN/Pattern/Password");
                }else if (errorCode==BiometricPrompt.ERROR_UNABLE_TO_PROCESS ||
                        errorCode==BiometricPrompt.ERROR_TIMEOUT ||
                        errorCode==BiometricPrompt.ERROR_NO_SPACE ||
                        errorCode==BiometricPrompt.ERROR_VENDOR ||
                        errorCode==BiometricPrompt.ERROR_SECURITY_UPDATE_REQUIRED){
                    txt_pin_info.setVisibility(View.VISIBLE);
                    txt_pin_info.setText(errString.toString());
                }
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                if (getActivity() instanceof Dashboard_New){
                    dismiss();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // A single rejected finger is left for the prompt to show; the pad shows nothing
                // for it.
                super.onAuthenticationFailed();
            }
        });

        // Negative button text is required when only biometric authenticators are allowed; here it
        // lets the user fall back to typing the PIN.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.toko_name))
                .setSubtitle("Konfirmasi sidikjari")
                .setNegativeButtonText("Gunakan PIN")
                .build();


        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Checks BIOMETRIC_WEAK only. Any result other than BIOMETRIC_SUCCESS, including codes not
     * listed here, counts as unavailable.
     */
    private boolean isBiometricAvailable(){
        BiometricManager biometricManager = BiometricManager.from(getActivity());
        switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return true;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                return false;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                return false;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                return false;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only UNLOCK offers the fingerprint. The check is posted to run after the current
        // main-thread work, and it confirms the fragment is still attached because it may be gone
        // by then.
        if (pinType==PinType.UNLOCK){
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity()!=null && isAdded()){
                        if (isBiometricAvailable()){
                            // When GueUtils reports a past login, the prompt opens straight away.
                            // Otherwise the switch is shown, and its state is stored through
                            // setFingerprintLock after the next accepted PIN.
                            if (GueUtils.getIsLoginHasPassed(getActivity())){
                                setLockscreen();
                            }else{
                                switch_fingerprint.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onTimeOut() {

    }

    // requestType: 1 = set PIN, 2 = validate PIN, 3 = reset link sent
    @Override
    public void onTaskCompleted(String response, int requestType) {
        // The spinner is hidden for every reply, before the request code is examined.
        progressBar_pin.setVisibility(View.GONE);
        // Save reply. On "ok", the fingerprint choice (only if the switch was shown) and the
        // passed-login mark are stored, then a success alert appears; its button notifies
        // onPinChecked and closes this dialog. Any other status shows an error toast and closes
        // the dialog.
        if (requestType == 1) {
            try {
                JSONObject hasil = new JSONObject(response);
                if (hasil.optString("status").equals("ok")) {
                    // For a pin type other than SET_NEW or RESET_PIN, the success alert has an
                    // empty message.
                    String message="";
                    if (pinType==PinType.SET_NEW){
                        message="PIN anda berhasil dibuat";
                    }else if (pinType==PinType.RESET_PIN){
                        message="PIN anda berhasil diubah";
                    }
                    // getActivity() is null once the fragment is detached, so a late reply stores
                    // nothing and shows no alert.
                    if (getActivity()!=null) {
                        if (switch_fingerprint.getVisibility() == View.VISIBLE) {
                            GueUtils.setFingerprintLock(getActivity(), switch_fingerprint.isChecked());
                        }
                        GueUtils.setLoginHasPassed(getActivity());
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Berhasil")
                                .setMessage(message)
                                .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        if (getActivity() != null) {
                                            if (onPinChecked != null) {
                                                onPinChecked.isPinValid(true);
                                            }
                                            dismiss();
                                        }
                                    }
                                })
                                .setIcon(R.drawable.ic_check_circle_48px)
                                .setCancelable(false).show();
                    }
                }else {
                    Toasty.error(getActivity(), "Gagal memasang pin baru, silahkan coba kembali", Toast.LENGTH_LONG).show();
                    dismiss();
                }
            } catch (Exception e) {}
        }else if (requestType == 2) {
            try {
                JSONObject hasil = new JSONObject(response);
                // Validation reply, handled per pin type. Each branch checks the same status
                // values: "ok", "pin_salah" with try and max counts, "gagal" and "max_try".
                if (pinType==PinType.RESET_PIN) {
                    if (hasil.optString("status").equals("ok")) {
                        // The old PIN is accepted, and fresh stacks start the new-PIN phase.
                        // pin_stack stays full with the old PIN, which sends further digits to
                        // stackNewPin and supplies the type field in saveNewPin.
                        txt_pin_title.setText("Buat PIN baru Anda");
                        pin_stack_1 = new Stack<Integer>();
                        pin_stack_2 = new Stack<Integer>();
                        circleIndicator.addIndicators(pin_stack_1.size());
                        txt_pin_info.setVisibility(View.GONE);
                        linier_lockinfo.setVisibility(View.VISIBLE);
                    } else if (hasil.optString("status").equals("pin_salah")) {
                        pinSalah(hasil.optString("max"), hasil.optString("try"));
                    } else if (hasil.optString("status").equals("gagal")) {
                        gagalPin();
                    } else if (hasil.optString("status").equals("max_try")) {
                        maxTry();
                    }
                }else if (pinType==PinType.UNLOCK){
                    // Unlock: the dialog closes before the listener is told. The fingerprint
                    // choice is stored only if the switch was offered.
                    if (hasil.optString("status").equals("ok")&&getActivity()!=null) {
                        if (switch_fingerprint.getVisibility()==View.VISIBLE){
                            GueUtils.setFingerprintLock(getActivity(), switch_fingerprint.isChecked());
                        }
                        GueUtils.setLoginHasPassed(getActivity());
                        dismiss();
                        if (onPinChecked!=null){
                            onPinChecked.isPinValid(true);
                        }
                    } else if (hasil.optString("status").equals("pin_salah")) {
                        pinSalah(hasil.optString("max"), hasil.optString("try"));
                    } else if (hasil.optString("status").equals("gagal")) {
                        gagalPin();
                    } else if (hasil.optString("status").equals("max_try")) {
                        maxTry();
                    }
                }else if (pinType==PinType.CONFIRM_PAYMENT){
                    // Payment: the dialog closes only when a listener is called; with no listener
                    // it stays open.
                    if (hasil.optString("status").equals("ok")&&getActivity()!=null) {
                        if (onPinChecked!=null){
                            onPinChecked.isPinValid(true);
                            dismiss();
                        }
                    } else if (hasil.optString("status").equals("pin_salah")) {
                        pinSalah(hasil.optString("max"), hasil.optString("try"));
                    } else if (hasil.optString("status").equals("gagal")) {
                        gagalPin();
                    } else if (hasil.optString("status").equals("max_try")) {
                        // Reaching the try limit during payment ends the host activity instead of
                        // offering a reset link.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Transaksi dibatalkan")
                                .setMessage("Demi keamanan, transaksi anda tidak dapat dilanjutkan. Mohon segera lakukan reset PIN melalui Email.")
                                .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (getActivity()!=null){
                                            getActivity().finish();
                                        }
                                    }
                                })
                                .setIcon(R.drawable.ic_info_black_24dp)
                                .setCancelable(false)
                                .show();
                    }
                }
                // Input is unlocked once the reply has been handled. A reply that cannot be read
                // unlocks it too, with a message, so the PIN can be typed again.
                hold_for_network=false;
            } catch (Exception e) {
                hold_for_network=false;
                txt_pin_title.setText("Masukkan Kode PIN Anda");
                txt_pin_info.setText("Gagal mendapatkan data, silahkan coba kembali");
                txt_pin_info.setVisibility(View.VISIBLE);
                pin_stack.clear();
                circleIndicator.addIndicators(pin_stack.size());
            }
        }else if (requestType==3 && !GueUtils.cekStatusRespon(response)){
            hold_for_network=false;
            Toasty.error(getActivity(), "Gagal mengirim link reset, silahkan coba kembali", Toast.LENGTH_LONG).show();
        }else if (requestType==3){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Reset PIN")
                    .setMessage("Link reset berhasil dikirim ke Email Anda.\nPastikan anda memeriksa folder Primary, social dan promotion pada kotak masuk email anda.\nJika tidak ditemukan, periksa folder spam anda.")
                    .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (getActivity()!=null){
                                getActivity().finish();
                            }
                        }
                    })
                    .setIcon(R.drawable.ic_check_circle_48px)
                    .setCancelable(false)
                    .show();
        }
    }
    /**
     * Shown when the server reports the try limit. "Tutup" only closes the alert and leaves the
     * pad as it is, while "Reset PIN" goes on to confirm sending a link.
     */
    private void maxTry(){
        new AlertDialog.Builder(getActivity())
                .setTitle("Akun anda dikunci")
                .setMessage("Silahkan lakukan reset PIN melalui email anda.")
                .setNegativeButton("Tutup", null)
                .setPositiveButton("Reset PIN", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        resetPIN();
                    }
                })
                .setIcon(R.drawable.ic_info_black_24dp)
                .setCancelable(false)
                .show();
    }

    /**
     * Asks before sending anything. The request carries only the URL and uses code 3, and a
     * progress dialog from GueUtils is shown while it runs.
     */
    private void resetPIN(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Reset PIN")
                .setMessage("Kami akan mengirim link reset PIN ke alamat email "+ GueUtils.getEmail(getActivity()))
                .setNegativeButton("Batal", null)
                .setPositiveButton("Kirim link reset", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("url", getString(R.string.endpoint)+"akun/pin/reset_pin.php");
                        hold_for_network=true;
                        GueUtils.showSimpleProgressDialog(getActivity());
                        new HttpRequesterNew(getActivity(), params, 3, DialogPIN.this);
                    }
                }).setCancelable(false);
        dialog.show();
    }
    /**
     * Shows the server's counts as try/max, for example try "2" and max "5" give "(2/5)", and
     * empties pin_stack for a new attempt. In RESET_PIN, pin_stack_1 is still null at this point,
     * so the next digits fill the old PIN again.
     */
    private void pinSalah(String max, String _try){
        txt_pin_title.setText("Masukkan Kode PIN Anda");
        txt_pin_info.setText("PIN yang anda masukkan salah ("+ _try + "/" + max+")\nsilahkan coba kembali");
        txt_pin_info.setVisibility(View.VISIBLE);
        pin_stack.clear();
        circleIndicator.addIndicators(pin_stack.size());
    }

    /**
     * Resets the title and pin_stack in the same way as pinSalah, with a message that no PIN seems
     * to have been set.
     */
    private void gagalPin(){
        txt_pin_title.setText("Masukkan Kode PIN Anda");
        txt_pin_info.setText("Gagal mendapatkan data, sepertinya anda belum melakukan setting PIN");
        txt_pin_info.setVisibility(View.VISIBLE);
        pin_stack.clear();
        circleIndicator.addIndicators(pin_stack.size());
    }

}
