/*
 * Turns a transaction record into a printed receipt, either as a JPEG image opened in a viewer or
 * as ESC/POS markup sent to a Bluetooth printer. The image path is a chain of callbacks:
 * startPrinting fetches an icon URL (request 1), then default templates (request 2), then store
 * templates (request 3). Each reply arrives in onTaskCompleted, which starts the next request. It
 * then picks a template per product type, downloads the template's images and QR codes in the
 * background, and draws the receipt. list_setting, position_selected, list_of_bitmaps and
 * tipe_print are shared between these steps. The Bluetooth path enters through
 * startPrinterBluetooth with one ready template and skips the network template fetch.
 */
package co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.URLUtil;
import android.widget.Toast;

import co.gartevel.AKUN.CHAT.ImageViewerActivity;
import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.R;
import co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DRAWRECEIPT.ReceiptBuilder;
import co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.async.AsyncBluetoothEscPosPrint;
import co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.async.AsyncEscPosPrint;
import co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.async.AsyncEscPosPrinter;
import co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.textparser.PrinterTextParserImg;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A progress dialog that stays on screen while the chain runs, showing a message for each stage,
 * and dismisses itself once the receipt is shown, printed or fails at a handled point.
 */
public class DialogPrintStruk extends ProgressDialog implements AsyncTaskCompleteListener {

    /**
     * Host activity, used for resources, requests, toasts and starting the viewer; setDataPrinting
     * must set it before startPrinting, since startPrinting reads it at once.
     */
    Activity activity;
    DataPrinting dataPrinting;
    String url_icon = null;
    /**
     * All selectable templates; index 0 is always the "Auto detect" placeholder in the image flow,
     * followed by the defaults and then the store's own templates.
     */
    ArrayList<StrukTemplateFinal> list_setting;
    /**
     * Downloaded images in the same order as the GAMBAR and QR_CODE entries of the selected
     * template, so the build steps can consume them with a running index.
     */
    ArrayList<Bitmap> list_of_bitmaps;

    /**
     * Index into list_setting of the template used to draw or print.
     */
    int position_selected; //0 default

    /**
     * Maps a product type key such as "pln" to either a small default index or a template id; see
     * posisiSelectedAutoDetect.
     */
    JSONObject data_config_auto_detect = null;

    public DialogPrintStruk(Context context) {
        super(context);
    }

    /**
     * Chooses the output after download: 0 draws an image, 1 sends ESC/POS text.
     * startPrinterBluetooth sets it to 1 and nothing sets it back.
     */
    private int tipe_print = 0; //0 img, 1 blutut

    @Override
    public void onTaskCompleted(String response, int request_code) {
        // Request 1 returns the icon URL; the template download only starts when the reply has a
        // "url" key, and any parse error stops the chain here.
        if (request_code == 1) {
            try {

                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("url")) {
                    url_icon = jsonObject.optString("url");
                    getTemplate();
                }

            } catch (Exception ignored) {

            }
        } else if (request_code == 2) {
            try {

                // Resetting the config to an empty object means a missing "config" in the reply
                // leaves every type lookup at its default of 0.
                data_config_auto_detect = new JSONObject();

                list_setting = new ArrayList<>();
                // The placeholder takes index 0 so that the parsed templates start at index 1,
                // which is why step1Detect shifts small indices by one.
                list_setting.add(new StrukTemplateFinal("Auto detect"));

                if (olahData(response)) {
                    getTemplateToko();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (request_code == 3) {
            // Request 3 appends the store's templates to the list built by request 2.
            if (olahData(response)) {

                if (dataPrinting == null) {
                    //Data belum siap
                    Toasty.error(activity, "Gagal mengolah data, silahkan coba kembali", Toast.LENGTH_LONG).show();
                    dismiss();
                } else {

                    // Needs more than the placeholder plus a few defaults before auto detection
                    // can pick a template.
                    if (list_setting.size() > 3) {

                        //Cek auto detect
                        for (int i = 0; i < dataPrinting.getObjectDataTransaksis().size(); i++) {
                            // Product names are upper-cased before matching because
                            // getTipeAutoDetect compares against upper-case keywords only.
                            dataPrinting.getObjectDataTransaksis().get(i).setAutoDetectPrint(getTipeAutoDetect(dataPrinting.getObjectDataTransaksis().get(i).getNama_produk().toUpperCase()));
                        }

                        step1Detect();

                    } else {
                        Toasty.error(activity, "Gagal mengolah data struk", Toast.LENGTH_LONG).show();
                    }

                }


            }
        }
    }

    /**
     * Chooses position_selected from the product type, then starts the image download. Only a
     * single-item transaction uses the detected type; with several items every item is treated as
     * STANDART and the first real template (index 1) is used.
     */
    private void step1Detect() {
        //Tentukan posisionya apa struk nya

        int position_update = 0;

        // Each case maps the detected type to its config key. If the key is missing, or an id is
        // not found, the lookup returns 0, which becomes index 1.
        if (dataPrinting.getObjectDataTransaksis().size() == 1) {
            //Sinkronkan posisi penyimpanan
            switch (dataPrinting.getObjectDataTransaksis().get(0).getAutoDetectPrint()) {
                case STANDART:
                    position_update = posisiSelectedAutoDetect(list_setting, "other");
                    break;
                case VOUCHER:
                    position_update = posisiSelectedAutoDetect(list_setting, "voucher");
                    break;
                case PLN:
                    position_update = posisiSelectedAutoDetect(list_setting, "pln");
                    break;
                case PULSA:
                    position_update = posisiSelectedAutoDetect(list_setting, "pulsa");
                    break;
                case PASCABAYAR:
                    position_update = posisiSelectedAutoDetect(list_setting, "pascabayar");
                    break;
            }

            //Nilai di bawah 5 digeser 1, posisi 0 dipakai Auto detect
            position_selected = position_update < 5 ? position_update + 1 : position_update;
        } else {
            // Forcing STANDART here also makes the transaction block show each item's SN, since
            // that check accepts STANDART.
            for (int i = 0; i < dataPrinting.getObjectDataTransaksis().size(); i++) {
                dataPrinting.getObjectDataTransaksis().get(i).setAutoDetectPrint(AutoDetectPrint.STANDART);
            }
            position_selected = 1;
        }

        step2DownloadImage();
    }

    /**
     * Cuts a string into pieces of at most l characters, the last one holding the remainder.
     * Example: "abcdefg" with l = 3 gives an array of 7/3 + 1 = 3 slots: "abc", "def", "g". A null
     * input or a non-positive l yields one empty string, and an empty input yields an empty array.
     */
    public static String[] splitAfterNChars(String input, int l) {
        if (input == null || l <= 0) return new String[]{""};
        String[] arr = new String[input.length() / l + (input.length() % l > 0 ? 1 : 0)];
        for (int start = 0, i = 0; start < input.length(); start += l, i++)
            arr[i] = input.substring(start, Math.min(input.length(), start + l));
        return arr;
    }


    /**
     * Draws the selected template onto a 1080-pixel-wide canvas, one template entry after another,
     * writes it as a JPEG to the external cache and opens it in ImageViewerActivity.
     * list_of_bitmaps must already be filled by DownloadFilesTask. Any exception during drawing is
     * printed and the dialog is left open.
     */
    private void step3BuildImage() {
        setMessage("Memproses gambar...");
        ReceiptBuilder builder = new ReceiptBuilder(1080);
        builder.setMargin(60, 50);
        try {

            // Counts the image entries already drawn, pointing at the next bitmap in
            // list_of_bitmaps.
            int posisi_image = 0;

            builder.setColor(Color.BLACK);

            for (TemplateStruk data : list_setting.get(position_selected).getTemplateStruks()) {

                // Each entry starts from the base text size, so a "big" or smaller size set by the
                // previous entry does not carry over.
                builder.setTextSize(50f);

                // Set by the branches whose output must end with a paragraph break, applied once
                // after the branch.
                Boolean paragraf_baru = false;

                if (data.getTipe_struk() == TemplateTipe.GAMBAR || data.getTipe_struk() == TemplateTipe.QR_CODE) {
                    builder.setAlign(Paint.Align.CENTER);
                    builder.addImage(list_of_bitmaps.get(posisi_image));
                    builder.setAlign(Paint.Align.LEFT);
                    builder.addBlankSpace(10);
                    paragraf_baru = true;
                    posisi_image++;
                } else if (data.getTipe_struk() == TemplateTipe.TEKS_BEBAS) {

                    // The template's alignment string maps to left, right or, for anything else,
                    // center.
                    builder.setAlign(getAligmentImage(data.getAlignments()));
                    if (data.getFont_size().equals("big")) {
                        builder.setTextSize(80f);
                    }
                    builder.addText(data.getText());
                    paragraf_baru = true;

                    builder.setAlign(Paint.Align.LEFT);

                } else if (data.getTipe_struk() == TemplateTipe.BARIS_BARU) {
                    paragraf_baru = true;
                } else if (data.getTipe_struk() == TemplateTipe.TRANSAKSI) {
                    builder.addBlankSpace(5);
                    builder.addLine();
                    builder.addParagraph();

                    //LOOP
                    for (ObjectDataTransaksi data_transaksi : dataPrinting.getObjectDataTransaksis()) {

                        // Names longer than 35 characters are cut to 35 and given "..." so the
                        // quantity line fits the width.
                        String nama_produk = data_transaksi.getNama_produk().length() > 35 ? (data_transaksi.getNama_produk().substring(0, 35) + "...") : data_transaksi.getNama_produk();

                        builder.setAlign(Paint.Align.LEFT);
                        builder.addText(data_transaksi.getJumlah_produk() + " x " + nama_produk, true);

                        // A note is printed only for a single-item transaction whose selected
                        // template reports no note field of its own, so the note does not appear
                        // twice.
                        if (!data_transaksi.getNote().equals("") && !data_transaksi.getNote().equals("-")) {
                            if (dataPrinting.getObjectDataTransaksis().size() == 1) {
                                //Cek, apakah auto detect memiliki catatan atau tidak
                                if (list_setting.get(position_selected).tidakPunyaCatatan()) {
                                    // Notes of 32 characters or more drop to 35-point text for
                                    // that line, then the size returns to 50.
                                    if (data_transaksi.getNote().length() < 32) {
                                        builder.addText("  + Note : " + data_transaksi.getNote(), true);
                                    } else {
                                        builder.setTextSize(35f);
                                        builder.addText("  + Note : " + data_transaksi.getNote(), true);
                                        builder.setTextSize(50f);
                                    }
                                }
                            }
                        }

                        // Short variants stay on one line. A long variant is split at newlines and
                        // printed one part per indented 38-point line; a long variant without
                        // newlines stays on one line at the normal size.
                        if (!data_transaksi.getVarian().equals("") && !data_transaksi.getVarian().equals("-")) {
                            if (data_transaksi.getVarian().length() < 32) {
                                builder.addText("  + Varian : " + data_transaksi.getVarian(), true);
                            } else {

                                //Split per baris
                                try {
                                    String[] array = data_transaksi.getVarian().split("\n");

                                    if (array.length > 1) {
                                        builder.addText("  + Varian : ", true);
                                        builder.setTextSize(38f);
                                        for (String text : array) {
                                            builder.addText("       " + text, true);
                                        }
                                    } else {
                                        builder.addText("  + Varian : " + data_transaksi.getVarian(), true);
                                    }

                                } catch (PatternSyntaxException ignored) {
                                }

                                builder.setTextSize(50f);
                            }
                        }

                        //Cek apakah auto detect punya SN?
                        if (dataPrinting.getObjectDataTransaksis().size() > 1 || data_transaksi.getAutoDetectPrint() == AutoDetectPrint.STANDART) {
                            if (!data_transaksi.getResi().equals("") && !data_transaksi.getResi().equals("-")) {
                                builder.addText("  + SN : " + data_transaksi.getResi(), true);
                            }
                        }

                        // The price is placed right-aligned below the item details, with a gap
                        // before the next item.
                        builder.addBlankSpace(40);
                        builder.setAlign(Paint.Align.RIGHT);

                        builder.addText(GueUtils.getAngkaHarga(String.valueOf(data_transaksi.getHarga_produk())), true);
                        builder.setAlign(Paint.Align.LEFT);
                        builder.addBlankSpace(80);

                    }


                    builder.addLine();
                    builder.addParagraph();
                    builder.addBlankSpace(10);

                    builder.setAlign(Paint.Align.CENTER);
                    builder.addText("    Sub total : ", false);
                    builder.setAlign(Paint.Align.RIGHT);
                    builder.addText(dataPrinting.getTotal_produk());
                    builder.setAlign(Paint.Align.LEFT);

                    // Shipping is hidden only when the formatted value is exactly "Rp0".
                    if (!dataPrinting.getTotal_ongkir().equals("Rp0")) {
                        builder.addParagraph();

                        builder.setAlign(Paint.Align.CENTER);
                        builder.addText("    Total Ongkir : ", false);
                        builder.setAlign(Paint.Align.RIGHT);
                        builder.addText(dataPrinting.getTotal_ongkir());
                        builder.setAlign(Paint.Align.LEFT);
                    }

                    if (!dataPrinting.getKode_unik().equals("") && !dataPrinting.getKode_unik().equals("Rp0")) {
                        builder.addParagraph();

                        builder.setAlign(Paint.Align.CENTER);
                        builder.addText("    Kode Unik : ", false);
                        builder.setAlign(Paint.Align.RIGHT);
                        builder.addText(dataPrinting.getKode_unik());
                        builder.setAlign(Paint.Align.LEFT);
                    }

                    if (!dataPrinting.getText_membership().equals("")) {
                        builder.addParagraph();

                        builder.setAlign(Paint.Align.LEFT);
                        builder.addText("Membership : ", false);
                        builder.setAlign(Paint.Align.RIGHT);

                        try {
                            // Each membership line is printed right-aligned, with a paragraph
                            // break after each one.
                            String[] array = dataPrinting.getText_membership().split("\n");

                            for (String text : array) {

                                builder.addText(text);
                                builder.setAlign(Paint.Align.RIGHT);
                                builder.addParagraph();
                            }

                        } catch (PatternSyntaxException ignored) {
                        }
                    }

                    // The voucher is formatted with a leading minus, so the zero case to hide is
                    // "-Rp0".
                    if (!dataPrinting.getVoucher().equals("") && !dataPrinting.getVoucher().equals("-Rp0")) {
                        builder.addParagraph();

                        builder.setAlign(Paint.Align.CENTER);
                        builder.addText("    Voucher : ", false);
                        builder.setAlign(Paint.Align.RIGHT);
                        builder.addText(dataPrinting.getVoucher());
                        builder.setAlign(Paint.Align.LEFT);
                    }

                    builder.addParagraph();
                    builder.addBlankSpace(5);
                    builder.addLine();

                    builder.addParagraph();
                    builder.setAlign(Paint.Align.CENTER);
                    builder.addText("Total : ", false);
                    builder.setAlign(Paint.Align.RIGHT);
                    builder.addText(dataPrinting.getTotal_bayar());

                    builder.addParagraph();
                    builder.addBlankSpace(5);
                    builder.addLine();

                    builder.setAlign(Paint.Align.LEFT);

                    paragraf_baru = true;
                } else if (data.getTipe_struk() == TemplateTipe.JUDUL_DAN_TEKS && getOpsiText(data.getText(), data.getPilihan_opsi()) != null) {
                    //Judul dan teks

                    builder.setAlign(Paint.Align.LEFT);

                    String teks_opsi = getOpsiText(data.getText(), data.getPilihan_opsi());

                    // Long receipt numbers (option 3, over 23 characters, not a URL) are laid out
                    // across lines; everything else is title left and value right on one line.
                    if (data.getPilihan_opsi() == 3 && teks_opsi.length() > 23 && !URLUtil.isNetworkUrl(teks_opsi)) {

                        if (teks_opsi.length() > 32) {
                            //Split -> maks 28 saja kalo bisa
                            String[] array = getTeksSplit(teks_opsi);

                            // A clean two-part split with a first part of 11 to 28 characters puts
                            // each part on its own line. Example: a 40-character number
                            // "ABCDEFGHIJKLMNOP/QRSTUVWXYZ0123456789ABC" splits into a
                            // 16-character part and the rest. Otherwise the text is cut into
                            // 28-character pieces, so 40 characters give 28 + 12.
                            if (array != null && array.length == 2 && array[0].length() < 29 && array[0].length() > 10) {
                                builder.addText(data.getJudul(), false);
                                builder.setAlign(Paint.Align.RIGHT);
                                builder.addText(array[0], true);
                                builder.addText(array[1]);
                            } else {
                                builder.addText(data.getJudul(), false);

                                builder.setAlign(Paint.Align.RIGHT);
                                for (String potongan : splitAfterNChars(teks_opsi, 28)) {
                                    builder.addText(potongan, true);
                                }
                            }
                        } else {
                            //Default
                            builder.addText(data.getJudul(), true);
                            builder.addText(teks_opsi);
                        }
                    } else {
                        builder.addText(data.getJudul(), false);
                        builder.setAlign(Paint.Align.RIGHT);
                        builder.addText(teks_opsi);
                    }

                    builder.setAlign(Paint.Align.LEFT);
                    paragraf_baru = true;
                } else if (data.getTipe_struk() == TemplateTipe.JUDUL_DAN_TEKS && data.getPilihan_opsi() == 7) {
                    //Nama toko

                    builder.addParagraph();
                    builder.setAlign(Paint.Align.CENTER);
                    builder.addText(dataPrinting.getNama_toko(), true);
                    builder.setAlign(Paint.Align.LEFT);

                } else if (data.getTipe_struk() == TemplateTipe.JUDUL_DAN_TEKS && data.getPilihan_opsi() == 6 && dataPrinting.getObjectDataTransaksis().size() == 1
                        && dataPrinting.getObjectDataTransaksis().get(0).getList_inquery() != null) {

                    //Pascabayar
                    JSONObject parser_data = new JSONObject(dataPrinting.getObjectDataTransaksis().get(0).getList_inquery());

                    // At most 7 fields are printed, taken in the JSONObject's key order.
                    int jumlah_dicetak = 0;
                    Iterator<String> key_iterator = parser_data.keys();
                    while (key_iterator.hasNext()) {
                        String key = key_iterator.next();

                        if ((parser_data.get(key) instanceof String || parser_data.get(key) instanceof Integer) && jumlah_dicetak < 7) {
                            builder.setAlign(Paint.Align.LEFT);

                            // Keys become titles: first letter capitalized, "Name" replaced by
                            // "Nama" and underscores turned into spaces. Example: "name" becomes
                            // "Name" and then "Nama"; "customer_id" becomes "Customer id". The
                            // replace is case-sensitive, so "customer_name" becomes "Customer
                            // name".
                            String judul = (key.substring(0, 1).toUpperCase() + key.substring(1))
                                    .replace("Name", "Nama")
                                    .replace("_", " ");

                            builder.addText(judul, false);
                            builder.setAlign(Paint.Align.RIGHT);
                            builder.addText(parser_data.optString(key), true);

                            jumlah_dicetak++;
                            builder.addParagraph();
                        } else if (parser_data.get(key) instanceof JSONArray && jumlah_dicetak < 7) {
                            builder.setAlign(Paint.Align.LEFT);

                            String judul = (key.substring(0, 1).toUpperCase() + key.substring(1));

                            builder.addText(judul, false);
                            builder.setAlign(Paint.Align.RIGHT);

                            // Array values are flattened by stripping brackets and quotes, so
                            // ["a","b"] prints as a,b.
                            builder.addText(parser_data.optString(key).replace("[", "").replace("]", "").replace("\"", ""), true);

                            jumlah_dicetak++;
                            builder.addParagraph();
                        }
                    }
                } else if (data.getTipe_struk() == TemplateTipe.GARIS_DATAR) {
                    builder.addBlankSpace(5);
                    builder.addLine();
                    builder.addBlankSpace(5);
                }

                if (paragraf_baru) {
                    builder.addParagraph();
                }

            }


            //Save to directory

            try {
                // The image is written to the app's external cache under a random numeric name,
                // and its path is passed to the viewer.
                File myDir = activity.getExternalCacheDir();

                if (!myDir.exists()) {
                    myDir.mkdir();
                }

                String name = GueUtils.randomNumber() + ".jpg";
                File file = new File(myDir, name);
                FileOutputStream out = new FileOutputStream(file);
                builder.build().compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();

                // Clearing the bitmaps releases them once the receipt image is written.
                list_of_bitmaps.clear();

                // The viewer also receives the template, the data and the icon URL.
                Intent intent = new Intent(activity, ImageViewerActivity.class);
                intent.putExtra("url", file.getPath());
                intent.putExtra("title", "INV#" + dataPrinting.getNomor_pembayaran());
                intent.putExtra("isstruk", true);
                intent.putExtra("template_data", list_setting.get(position_selected));
                intent.putExtra("data_printing", dataPrinting);
                intent.putExtra("url_icon", url_icon);
                activity.startActivity(intent);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits at the first "/" (preferred) or else the first "=", removing that separator. Example:
     * "AB/CD/EF" gives "AB" and "CD/EF". Returns null when neither character occurs.
     */
    private String[] getTeksSplit(String s) {

        //Split
        String[] array = null;

        if (s.contains("/")) {
            array = s.split("/", 2);
        } else if (s.contains("=")) {
            array = s.split("=", 2);
        }
        return array;
    }

    private Paint.Align getAligmentImage(String alignments) {
        if (alignments.equals("left")) {
            return Paint.Align.LEFT;
        } else if (alignments.equals("right")) {
            return Paint.Align.RIGHT;
        }
        return Paint.Align.CENTER;
    }

    /**
     * Builds the ordered source list for the selected template's image and QR entries, then
     * downloads them in the background. Its order must match the order in which the build steps
     * consume list_of_bitmaps.
     */
    private void step2DownloadImage() {
        list_of_bitmaps = new ArrayList<>();

        //Reset dan cek jumlah list gambarnya
        list_of_bitmaps.clear();
        ArrayList<String> list_pencarian = new ArrayList<>();

        for (TemplateStruk data : list_setting.get(position_selected).getTemplateStruks()) {
            if (activity != null && data.getTipe_struk() == TemplateTipe.GAMBAR) {

                //Gambar
                list_pencarian.add(data.getText().equals("icon") ? (dataPrinting.getUrl_gambar_local() != null ? dataPrinting.getUrl_gambar_local() : url_icon) : data.getJudul());

            } else if (activity != null && data.getTipe_struk() == TemplateTipe.QR_CODE && getOpsiText(data.getText(), data.getPilihan_opsi()) != null) {

                // QR codes come from the API named in resources, with the option text URI-encoded
                // as data; the Bluetooth path asks for 150x150 and the image path for 210x210.
                if (tipe_print == 1) {
                    list_pencarian.add(activity.getString(R.string.qr_api) + "?size=150x150&data=" + Uri.encode(getOpsiText(data.getText(), data.getPilihan_opsi())));
                } else {
                    list_pencarian.add(activity.getString(R.string.qr_api) + "?size=210x210&data=" + Uri.encode(getOpsiText(data.getText(), data.getPilihan_opsi())));
                }
            }

        }

        new DownloadFilesTask().execute(list_pencarian);
    }


    /**
     * Must be called before startPrinting or startPrinterBluetooth, because both paths read
     * activity and dataPrinting.
     */
    public void setDataPrinting(Activity activity, DataPrinting dataPrinting) {
        this.activity = activity;
        this.dataPrinting = dataPrinting;
    }

    public void setUrl_icon(String url_icon) {
        this.url_icon = url_icon;
    }

    /**
     * Entry point of the image flow; request code 1 routes the reply to the icon branch of
     * onTaskCompleted.
     */
    public void startPrinting() {
        setMessage("Mendownload icon...");
        HashMap<String, String> params = new HashMap<>();
        params.put("url", activity.getString(R.string.endpoint) + "riwayat_transaksi/get_icon.php");
        new HttpRequesterNew(activity, params, 1, this);
    }

    /**
     * Request code 2 fetches the default templates, whose reply rebuilds list_setting from
     * scratch.
     */
    public void getTemplate() {
        setMessage("Mendownload template struk...");
        HashMap<String, String> params = new HashMap<>();
        params.put("url", activity.getString(R.string.template_struk_url));
        new HttpRequesterNew(activity, params, 2, this);
    }

    /**
     * Request code 3 fetches the store's own templates, which are appended after the defaults.
     */
    private void getTemplateToko() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", activity.getString(R.string.endpoint) + "riwayat_transaksi/get_template_struk.php");
        new HttpRequesterNew(activity, params, 3, this);
    }

    /**
     * Reads a template reply: an optional "config.data_template" JSON string replaces the
     * auto-detect config, and each element of "data" becomes a template with its name, entries and
     * optional id. Returns false when the reply cannot be parsed, or when status is "ok" but
     * "data" is absent. Any other status leaves the list unchanged and returns true.
     */
    private boolean olahData(String response) {

        boolean status_ok = true;

        try {

            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.has("config")) {
                if (jsonObject.optJSONObject("config") != null) {
                    data_config_auto_detect = new JSONObject(jsonObject.optJSONObject("config").optString("data_template"));
                }
            }

            if (jsonObject.optString("status").equals("ok")) {
                if (jsonObject.has("data")) {

                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        list_setting.add(new StrukTemplateFinal(object.optString("nama_template"), parseObject(object.optString("data_template")), object.optString("id_template", null)));

                    }
                } else {
                    status_ok = false;
                }
            }

        } catch (Exception ignored) {
            status_ok = false;
        }

        return status_ok;
    }

    /**
     * Turns a JSON array string into template entries, copying each optional field only when
     * present. Style is read only when it is an object; bold and underline default to false.
     * Returns null if any part of the array fails to parse.
     */
    private ArrayList<TemplateStruk> parseObject(String json_object) {

        try {
            ArrayList<TemplateStruk> arrayList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(json_object);
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject object = jsonArray.getJSONObject(i);

                TemplateStruk templateStruk = new TemplateStruk(getTemplateTipebyString(object.optString("tipe")));
                if (object.has("text")) {
                    templateStruk.setText(object.optString("text"));
                }
                if (object.has("judul")) {
                    templateStruk.setJudul(object.optString("judul"));
                }
                if (object.has("opsi")) {
                    templateStruk.setPilihan_opsi(object.optInt("opsi"));
                }
                if (object.has("style") && object.get("style") instanceof JSONObject) {
                    JSONObject style = object.getJSONObject("style");
                    templateStruk.setBold(style.optBoolean("bold", false));
                    templateStruk.setUnderline(style.optBoolean("underline", false));
                    if (style.has("alignment")) {
                        templateStruk.setAlignments(style.optString("alignment"));
                    }
                    if (style.has("font_size")) {
                        templateStruk.setFont_size(style.optString("font_size"));
                    }
                }
                arrayList.add(templateStruk);
            }
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unknown or missing type names fall back to TEKS_BEBAS, so an unrecognized entry is drawn as
     * free text.
     */
    private TemplateTipe getTemplateTipebyString(String string) {
        switch (string) {
            case "TRANSAKSI":
                return TemplateTipe.TRANSAKSI;
            case "BARIS_BARU":
                return TemplateTipe.BARIS_BARU;
            case "TEKS_BEBAS":
                return TemplateTipe.TEKS_BEBAS;
            case "JUDUL_DAN_TEKS":
                return TemplateTipe.JUDUL_DAN_TEKS;
            case "GAMBAR":
                return TemplateTipe.GAMBAR;
            case "GARIS_DATAR":
                return TemplateTipe.GARIS_DATAR;
            case "QR_CODE":
                return TemplateTipe.QR_CODE;
        }

        return TemplateTipe.TEKS_BEBAS;
    }

    /**
     * Produces the value text for an option number. 5 is the template's own text (null if absent),
     * 0 a payment link built from the payment number, 1 "#" plus that number, 2 the notes, 3 the
     * receipt numbers and 4 the transaction date. Any other option, including 6 and 7, returns
     * null; callers use that to choose a branch.
     */
    private String getOpsiText(String teks, Integer opsi) {

        String hasil = "";
        switch (opsi) {
            case 5:
                if (teks != null) {
                    hasil = teks;
                } else {
                    return null;
                }
                break;
            case 0:
                hasil = "https://link.store.example/b/" + dataPrinting.getNomor_pembayaran();
                break;
            case 1:
                hasil = "#" + dataPrinting.getNomor_pembayaran();
                break;
            case 2:
                //CATATAN
                if (dataPrinting.getObjectDataTransaksis().size() > 1) {
                    // Multiple items are numbered in order. Example: notes "A" and "B" give "(1)A.
                    // (2)B. ".
                    int counter = 1;
                    for (ObjectDataTransaksi data : dataPrinting.getObjectDataTransaksis()) {
                        hasil += "(" + counter + ")" + data.getNote() + ". ";
                        counter++;
                    }
                } else {
                    hasil = dataPrinting.getObjectDataTransaksis().get(0).getNote();
                }
                break;
            case 3:
                //RESI
                if (dataPrinting.getObjectDataTransaksis().size() > 1) {
                    int counter = 1;
                    for (ObjectDataTransaksi data : dataPrinting.getObjectDataTransaksis()) {
                        hasil += "(" + counter + ")" + data.getResi() + ". ";
                        counter++;
                    }
                } else {
                    hasil = dataPrinting.getObjectDataTransaksis().get(0).getResi();
                }
                break;
            case 4:
                hasil = dataPrinting.getTanggal_transaksi();
                break;
            default:
                return null;
        }
        return hasil;
    }


    /**
     * Fetches each source in the background: plain paths are decoded from disk, network URLs over
     * HttpURLConnection. On success it hands off to the image or Bluetooth step according to
     * tipe_print.
     */
    private class DownloadFilesTask extends AsyncTask<ArrayList<String>, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            setMessage("Mendownload gambar...");
        }

        protected Boolean doInBackground(ArrayList<String>... urls) {
            boolean hasilDownload = false;

            for (int i = 0; i < urls[0].size(); i++) {

                Bitmap bitmap = null;

                // Anything not recognised as an http or https URL is treated as a local file path.
                if (!URLUtil.isNetworkUrl(urls[0].get(i))) {
                    //dari galeri
                    File photoFile = new File(urls[0].get(i));
                    bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                } else {
                    HttpURLConnection connection = null;
                    InputStream input = null;
                    try {
                        URL url = new URL(urls[0].get(i));
                        connection = (HttpURLConnection) url.openConnection();
                        input = connection.getInputStream();
                        bitmap = BitmapFactory.decodeStream(input);
                    } catch (Throwable throwable) {
                        if (!this.isCancelled()) {
                            this.cancel(true);
                        }
                    } finally {
                        try {
                            if (connection != null) {
                                connection.disconnect();
                            }
                            if (input != null) {
                                input.close();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }


                // A failed decode adds null, keeping each bitmap at the same position as its
                // queued source.
                list_of_bitmaps.add(bitmap);
            }

            if (list_of_bitmaps.size() == urls[0].size()) {
                hasilDownload = true;
            }

            return hasilDownload;
        }

        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);

            if (result) {
                try {

                    // Runs on the main thread, where the dialog and the viewer launch are allowed.
                    if (tipe_print == 0) {
                        step3BuildImage();
                    } else {
                        getAsyncEscPosPrinter();
                    }

                } catch (Exception ignored) {
                    dismiss();
                }
            }

        }
    }

    /**
     * Entry point of the Bluetooth flow. It uses the given template as the only entry in
     * list_setting, so index 0 is that template, and goes straight to the image download.
     */
    public void startPrinterBluetooth(StrukTemplateFinal value) {
        tipe_print = 1;

        list_setting = new ArrayList<>();
        list_setting.add(value);

        step2DownloadImage();
    }

    @Override
    public void onTimeOut() {

    }

    /**
     * Converts the single template into ESC/POS tagged text: alignment prefixes, styling tags and
     * images as hex inside img tags. It then sends the text through the async Bluetooth printer,
     * which dismisses the dialog on success or error. If building fails partway, the text gathered
     * so far is still sent.
     */
    public void getAsyncEscPosPrinter() {
        AsyncEscPosPrinter printer = new AsyncEscPosPrinter(null, 203, 48f, 32);

        StringBuilder textToPrint = new StringBuilder();

        try {
            int posisi_image = 0;

            for (TemplateStruk data : list_setting.get(0).getTemplateStruks()) {

                if (data.getTipe_struk() == TemplateTipe.GAMBAR || data.getTipe_struk() == TemplateTipe.QR_CODE) {
                    // Images and QR codes are always centered and consumed from list_of_bitmaps in
                    // download order.
                    textToPrint.append("[C]" + "<img>")
                            .append(PrinterTextParserImg.bitmapToHexadecimalString(printer, list_of_bitmaps.get(posisi_image)))
                            .append("</img>\n");
                    posisi_image++;
                } else if (data.getTipe_struk() == TemplateTipe.TEKS_BEBAS) {

                    textToPrint.append(getAlignment(data.getAlignments())).append(getStyle(data, false)).append(data.getText()).append(getStyle(data, true));

                } else if (data.getTipe_struk() == TemplateTipe.BARIS_BARU) {
                    textToPrint.append("[L]\n");
                } else if (data.getTipe_struk() == TemplateTipe.TRANSAKSI) {
                    textToPrint.append(getTransaksiStringBuilder());
                } else if (data.getTipe_struk() == TemplateTipe.JUDUL_DAN_TEKS && data.getPilihan_opsi() == 7) {
                    //Nama toko
                    textToPrint.append("[C]" + dataPrinting.getNama_toko() + "\n\n");
                } else if (data.getTipe_struk() == TemplateTipe.JUDUL_DAN_TEKS && getOpsiText(data.getText(), data.getPilihan_opsi()) != null) {
                    //Judul dan teks
                    textToPrint.append(getJudulTeksBuilder(data));
                } else if (data.getTipe_struk() == TemplateTipe.JUDUL_DAN_TEKS && data.getPilihan_opsi() == 6 && dataPrinting.getObjectDataTransaksis().size() == 1
                        && dataPrinting.getObjectDataTransaksis().get(0).getList_inquery() != null) {
                    //Pascabayar
                    JSONObject parser_data = new JSONObject(dataPrinting.getObjectDataTransaksis().get(0).getList_inquery());

                    int jumlah_dicetak = 0;
                    Iterator<String> key_iterator = parser_data.keys();
                    while (key_iterator.hasNext()) {
                        String key = key_iterator.next();

                        // The counter is shared by both kinds of value; string and integer fields
                        // stop once 5 have been printed, and array fields stop at 7.
                        if ((parser_data.get(key) instanceof String || parser_data.get(key) instanceof Integer) && jumlah_dicetak < 5) {

                            String judul = (key.substring(0, 1).toUpperCase() + key.substring(1))
                                    .replace("Name", "Nama")
                                    .replace("_", " ");

                            textToPrint.append(getPascabayarText(judul, parser_data.optString(key)));

                            jumlah_dicetak++;
                        } else if (parser_data.get(key) instanceof JSONArray && jumlah_dicetak < 7) {

                            textToPrint.append(getPascabayarText(key, parser_data.optString(key).replace("[", "").replace("]", "").replace("\"", "")));

                            jumlah_dicetak++;
                        }
                    }
                } else if (data.getTipe_struk() == TemplateTipe.GARIS_DATAR) {
                    // The centered dashed line is the text form of GARIS_DATAR.
                    textToPrint.append("[C]-------------------------------\n");
                }

            }

        } catch (Exception ignored) {
        }

        new AsyncBluetoothEscPosPrint(activity, new AsyncEscPosPrint.OnPrintFinished() {
            @Override
            public void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter) {
                dismiss();
            }

            @Override
            public void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException) {
                dismiss();
            }
        }).execute(printer.addTextToPrint(textToPrint.toString()));
    }

    /**
     * Formats one postpaid field as a left-aligned "title: value" line.
     */
    private String getPascabayarText(String title, String value) {
        return "[L]" + title + ": " + value + "\n";
    }

    /**
     * Left-aligned "title: value" with the entry's styling around the value only.
     */
    private String getJudulTeksBuilder(TemplateStruk data) {
        return "[L]" + data.getJudul() + ": " + getStyle(data, false) + getOpsiText(data.getText(), data.getPilihan_opsi()) + getStyle(data, true);
    }

    /**
     * Builds either the opening or the closing styling tags. Example: size "big" with bold and no
     * underline opens with "<font size='big'><b>" and closes with "</font>\n</b>\n".
     */
    private String getStyle(TemplateStruk data, boolean close) {
        String data_result = "";
        data_result += close ? "</font>\n" : "<font size='" + data.getFont_size() + "'>";
        if (data.getBold()) {
            data_result += close ? "</b>\n" : "<b>";
        }
        if (data.getUnderline()) {
            data_result += close ? "</u>\n" : "<u>";
        }
        return data_result;
    }

    /**
     * Takes the first letter of the alignment name as the printer prefix. Example: "left" gives
     * "[L]" and "center" gives "[C]". An empty string would throw.
     */
    private String getAlignment(String alignments) {
        return "[" + alignments.toUpperCase().charAt(0) + "]";
    }

    /**
     * Classifies an upper-cased product name by keyword, and the order of checks decides overlaps.
     * Electricity names go to PASCABAYAR when they also mention a bill and to PLN otherwise. Then
     * come mobile credit keywords, then game and voucher keywords, then other bill keywords;
     * anything else is STANDART. Example: "PULSA VOUCHER 10K" is PULSA because that check runs
     * first. Matching is by substring, so short keywords also match inside longer words.
     */
    private AutoDetectPrint getTipeAutoDetect(String nama_produk) {
        if (nama_produk.contains("PLN") || nama_produk.contains("LISTRIK")) {
            if (nama_produk.contains("PASCABAYAR") || nama_produk.contains("TAGIHAN")) {
                return AutoDetectPrint.PASCABAYAR;
            } else {
                return AutoDetectPrint.PLN;
            }
        } else if (nama_produk.contains("PULSA") || nama_produk.contains("TELKOMSEL") || nama_produk.contains("XL") || nama_produk.contains("THREE") ||
                nama_produk.contains("INDOSAT") || nama_produk.contains("PAKET DATA") || nama_produk.contains("TSEL") || nama_produk.contains("TRI") ||
                nama_produk.contains("SMARTFREN") || nama_produk.contains("AXIS") || nama_produk.contains("ISAT") || nama_produk.contains("BYU") || nama_produk.contains("INTERNET")) {
            return AutoDetectPrint.PULSA;
        } else if (nama_produk.contains("VOUCHER") || nama_produk.contains("GAME") || nama_produk.contains("FREE FIRE") || nama_produk.contains("MOBILE LEGEND") ||
                nama_produk.contains("STEAM") || nama_produk.contains("MONEY") || nama_produk.contains("TOPUP") || nama_produk.contains("HIGGS") || nama_produk.contains("ARENA") ||
                nama_produk.contains("UNIPIN") || nama_produk.contains("PUBG")) {
            return AutoDetectPrint.VOUCHER;
        } else if (nama_produk.contains("PASCABAYAR") || nama_produk.contains("POSTPAID") || nama_produk.contains("INDIHOME") || nama_produk.contains("MYREPUBLIC") ||
                nama_produk.contains("BPJS") || nama_produk.contains("INDOVISION") || nama_produk.contains("FIRSTMEDIA") || nama_produk.contains("PDAM") || nama_produk.contains("TAGIHAN") ||
                nama_produk.contains("PPB") || nama_produk.contains("TELKOMVISION")) {
            return AutoDetectPrint.PASCABAYAR;
        } else {
            return AutoDetectPrint.STANDART;
        }
    }

    /**
     * Text form of the transaction block, following the same rules as the image version for notes,
     * variants and SN. It does not shorten names or split long variants. Items are separated by a
     * blank line, while the last or only item ends with a single newline.
     */
    private String getTransaksiStringBuilder() {

        StringBuilder transaksi = new StringBuilder();
        transaksi.append("[C]-------------------------------\n");

        for (int i = 0; i < dataPrinting.getObjectDataTransaksis().size(); i++) {

            ObjectDataTransaksi data_transaksi = dataPrinting.getObjectDataTransaksis().get(i);

            transaksi.append("[L]" + data_transaksi.getJumlah_produk());
            transaksi.append("x");
            transaksi.append(" <b>" + data_transaksi.getNama_produk() + "</b>");

            if (!data_transaksi.getNote().equals("") && !data_transaksi.getNote().equals("-")) {
                if (dataPrinting.getObjectDataTransaksis().size() == 1) {
                    //Cek, apakah auto detect memiliki catatan atau tidak
                    if (list_setting.get(position_selected).tidakPunyaCatatan()) {
                        transaksi.append("\n");
                        transaksi.append("[L]  + Note : " + data_transaksi.getNote());
                    }
                }
            }


            if (!data_transaksi.getVarian().equals("") && !data_transaksi.getVarian().equals("-")) {
                transaksi.append("\n");
                transaksi.append("[L]  + Varian : " + data_transaksi.getVarian());
            }


            //Cek apakah auto detect punya SN?
            if (dataPrinting.getObjectDataTransaksis().size() > 1 || data_transaksi.getAutoDetectPrint() == AutoDetectPrint.STANDART) {
                if (!data_transaksi.getResi().equals("") && !data_transaksi.getResi().equals("-")) {
                    transaksi.append("\n");
                    transaksi.append("[L]  + SN : " + data_transaksi.getResi());
                }
            }

            transaksi.append("\n");
            transaksi.append("[R]" + GueUtils.getAngkaHarga(String.valueOf(data_transaksi.getHarga_produk())));

            if (dataPrinting.getObjectDataTransaksis().size() == 1 || i == dataPrinting.getObjectDataTransaksis().size() - 1) {
                transaksi.append("\n");
            } else {
                transaksi.append("\n\n");
            }
        }

        transaksi.append("[C]-------------------------------\n");

        transaksi.append("[R]Sub total : ");
        transaksi.append("[R]" + dataPrinting.getTotal_produk());

        if (!dataPrinting.getTotal_ongkir().equals("Rp0")) {
            transaksi.append("\n");
            transaksi.append("[R]Ongkir : ");
            transaksi.append("[R]" + dataPrinting.getTotal_ongkir());
        }

        if (!dataPrinting.getText_membership().equals("")) {
            transaksi.append("\n");
            // Membership text is appended raw after its label, so its own newlines become the
            // printed lines.
            transaksi.append("[L]Membership : \n" + dataPrinting.getText_membership());
        }

        if (!dataPrinting.getKode_unik().equals("") && !dataPrinting.getKode_unik().equals("Rp0")) {
            transaksi.append("\n");
            transaksi.append("[R]Kode Unik : ");
            transaksi.append("[R]" + dataPrinting.getKode_unik());
        }

        if (!dataPrinting.getVoucher().equals("") && !dataPrinting.getVoucher().equals("-Rp0")) {
            transaksi.append("\n");
            transaksi.append("[R]Voucher : ");
            transaksi.append("[R]" + dataPrinting.getVoucher());
        }

        transaksi.append("\n[C]-------------------------------\n");
        transaksi.append("[R]Total : ");

        transaksi.append("[R]<b>" + dataPrinting.getTotal_bayar() + "</b>");

        transaksi.append("\n[C]-------------------------------\n");

        return transaksi.toString();
    }

    /**
     * Maps a type key to a list index. A config value below 5 (or a missing key, read as 0) is
     * returned as is, as a default index. A larger value is treated as a template id and looked up
     * in the list, returning that template's index. An id that is not found, or a null config,
     * gives 0.
     */
    private int posisiSelectedAutoDetect(ArrayList<StrukTemplateFinal> settingStrukFinals, String key_auto) {

        if (data_config_auto_detect != null) {

            if (data_config_auto_detect.optInt(key_auto, 0) < 5) {
                //Nilai default
                return data_config_auto_detect.optInt(key_auto, 0);
            } else {
                //Cari posisi id
                for (int i = 0; i < settingStrukFinals.size(); i++) {
                    if (data_config_auto_detect.optString(key_auto, "0").equals(settingStrukFinals.get(i).getIdTemplate())) {
                        return i;
                    }
                }
            }
        }

        return 0;
    }


}
