/*
 * Builds the account screen. onCreateView inflates the layout, fills a one-column ListView from a
 * string adapter, loads the branding image and calls recreatedMenu to fill the name line and the
 * menu. Menu labels are both display text and routing keys: bukaMenu matches the tapped label to
 * pick an activity, a login redirect or a logout dialog. For a logged-in user, SaveAkunSetting is
 * saved and its PIN callback rebuilds the menu again. The view fields are only set in
 * onCreateView, which is why the public methods return early while those fields are null.
 */
package co.gartevel.FRAGMENT_UTAMA;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import co.gartevel.AKUN.AlamatSaya;
import co.gartevel.AKUN.CHAT.SemuaChatActivity;
import co.gartevel.AKUN.FavoriteActivity;
import co.gartevel.AKUN.InformasiUser;
import co.gartevel.BrandUtls;
import co.gartevel.DASHBOARD.SaveAkunSetting;
import co.gartevel.FRAGMENT_UTAMA.SALDO.SaldoHistoryActivity;
import co.gartevel.GueUtils;
import co.gartevel.NOTIFIKASI.NotifikasiActivity;
import co.gartevel.OnPinChecked;
import co.gartevel.R;
import co.gartevel.RIWAYAT_TRANSAKSI.ListTransaksiActivity;
import co.gartevel.SettingsActivity;

/**
 * Halaman akun: gambar akun dari branding, nama dan email pelanggan, dan menu ke layar-layar akun.
 * Belum login: hanya menu Masuk.
 */
public class AkunFragment extends Fragment {
    private ImageView img_akun;
    private TextView txt_nama_akun;
    private TextView txt_verifikasi;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_akun, container, false);
        img_akun = view.findViewById(R.id.img_akun);
        txt_nama_akun = view.findViewById(R.id.txt_nama_akun);
        txt_verifikasi = view.findViewById(R.id.txt_verifikasi);
        ListView list_menu_akun = view.findViewById(R.id.list_menu_akun);
        // Starts empty. recreatedMenu owns its contents and clears it on every rebuild, so item
        // positions always match the current label list.
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list_menu_akun.setAdapter(adapter);
        list_menu_akun.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Passes the label, not the position, so routing keeps working when the optional
                // balance entry shifts the later items down by one.
                bukaMenu(adapter.getItem(position));
            }
        });

        loadImage(BrandUtls.getAkunUrl(requireContext()));
        recreatedMenu();
        // A user id of "none" is treated as logged out, here and in recreatedMenu, so no settings
        // save or PIN listener is set up in that case.
        if (!GueUtils.id_user(requireContext()).equals("none")) {
            SaveAkunSetting saveAkunSetting = new SaveAkunSetting(requireActivity());
            saveAkunSetting.saveSetting();
            saveAkunSetting.setOnPinChecked(new OnPinChecked() {
                @Override
                public void isPinValid(boolean valid) {
                    // The callback can arrive after the fragment is detached, and requireContext
                    // inside recreatedMenu would throw then, so the rebuild is skipped.
                    if (isAdded()) {
                        recreatedMenu();
                    }
                }
            });
        }
        return view;
    }

    // gambar akun dari branding, "none" jika tidak ada
    public void loadImage(String url) {
        if (img_akun == null) {
            return;
        }
        // Only the literal "none" hides the image. Any other string goes to Picasso, with a
        // progress placeholder shown while it loads. A null url throws NullPointerException.
        if (url.equals("none")) {
            img_akun.setVisibility(View.GONE);
        } else {
            img_akun.setVisibility(View.VISIBLE);
            Picasso.with(getActivity()).load(url).placeholder(R.drawable.progress_image).into(img_akun);
        }
    }

    // menyusun ulang nama dan menu dari data tersimpan; status verifikasi 3 dan 4 meminta upload KTP
    public void recreatedMenu() {
        // Called from onCreateView and from the PIN callback, and it may be called from outside
        // before the view exists. The adapter null check covers that last case.
        if (adapter == null) {
            return;
        }
        SharedPreferences setting = requireContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // When no status is stored, GueUtils is given 0 as the default, which keeps the
        // verification notice hidden.
        int verified = GueUtils.getStatusVerified(requireContext(), 0);
        txt_verifikasi.setVisibility(verified == 3 || verified == 4 ? View.VISIBLE : View.GONE);
        adapter.clear();
        if (GueUtils.id_user(requireContext()).equals("none")) {
            txt_nama_akun.setText("Belum masuk");
            adapter.add("Masuk");
            return;
        }
        // Name and email share one TextView on two lines. A missing stored name gives an empty
        // first line.
        txt_nama_akun.setText(setting.getString("nama_user", "") + "\n" + GueUtils.getEmail(requireContext()));
        adapter.add("Profil");
        adapter.add("Alamat Saya");
        adapter.add("Favorit");
        adapter.add("Transaksi");
        if (GueUtils.getStatusSaldo(requireContext())) {
            // The label is built from the store's balance name. For example, the name "Poin" gives
            // "Riwayat Poin", which bukaMenu matches by its "Riwayat " prefix.
            adapter.add("Riwayat " + GueUtils.getNamaSaldo(requireContext()));
        }
        adapter.add("Chat");
        adapter.add("Notifikasi");
        adapter.add("Pengaturan");
        adapter.add("Keluar");
    }

    private void bukaMenu(String menu) {
        // Stays null for Masuk, Keluar and any unknown label, so only the screen-opening branches
        // reach startActivity below.
        Class<?> layar = null;
        if (menu.equals("Masuk")) {
            GueUtils.redirectToLogin(requireActivity(), false);
        } else if (menu.equals("Profil")) {
            layar = InformasiUser.class;
        } else if (menu.equals("Alamat Saya")) {
            layar = AlamatSaya.class;
        } else if (menu.equals("Favorit")) {
            layar = FavoriteActivity.class;
        } else if (menu.equals("Transaksi")) {
            layar = ListTransaksiActivity.class;
        } else if (menu.startsWith("Riwayat ")) {
            layar = SaldoHistoryActivity.class;
        } else if (menu.equals("Chat")) {
            layar = SemuaChatActivity.class;
        } else if (menu.equals("Notifikasi")) {
            layar = NotifikasiActivity.class;
        } else if (menu.equals("Pengaturan")) {
            layar = SettingsActivity.class;
        } else if (menu.equals("Keluar")) {
            new AlertDialog.Builder(requireContext())
                    .setTitle("Logout")
                    .setMessage("Apa anda yakin ingin keluar dari akun ini?")
                    .setPositiveButton("Keluar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logout runs only after the user confirms. Batal just dismisses the
                            // dialog.
                            GueUtils.logout(requireActivity());
                        }
                    })
                    .setNegativeButton("Batal", null)
                    .show();
        }
        if (layar != null) {
            startActivity(new Intent(getActivity(), layar));
        }
    }
}
