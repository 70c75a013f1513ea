package co.gartevel;

import org.json.JSONObject;

/**
 * Callback that receives the choices made when confirming a purchase.
 */
public interface OnBuyConfirm {
    void OnBuyConfirmed(String metodePembayaran, String catatan, String voucherCode, JSONObject kurir, String potongan);
}
