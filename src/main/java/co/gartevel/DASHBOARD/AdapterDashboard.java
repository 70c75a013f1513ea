/*
 * Feeds the dashboard ViewPager one fragment per bottom-navigation entry, in the order entries are
 * added with addFragment. Each NavigasiClass holds its fragment, so getItem just returns it, and
 * instantiateItem overwrites it with the instance the FragmentManager actually attaches. The typed
 * getters find pages by their tujuan value and cast the stored fragment. Only the visible page is
 * resumed.
 */
package co.gartevel.DASHBOARD;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import co.gartevel.FRAGMENT_UTAMA.AkunFragment;
import co.gartevel.FRAGMENT_UTAMA.HomeFragmentNew;
import co.gartevel.FRAGMENT_UTAMA.JelajahFragmentNew;
import co.gartevel.FRAGMENT_UTAMA.KostumFragment;

/**
 * Halaman-halaman dashboard, satu per menu navigasi bawah (posisi halaman = id menu). Fragment
 * dipilih dari tujuan menu: 1 home, 2 jelajah, 3 akun, lainnya halaman kostum (id_page = nilai).
 */
public class AdapterDashboard extends FragmentPagerAdapter {
    private final ArrayList<NavigasiClass> navigasiClassArrayList = new ArrayList<>();

    public AdapterDashboard(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(NavigasiClass nc) {
        // A new fragment is always built so its class can be compared, even when a restored one is
        // kept and the new one is discarded.
        Fragment baru;
        if (nc.getTujuan() == 1) {
            baru = new HomeFragmentNew();
        } else if (nc.getTujuan() == 2) {
            baru = new JelajahFragmentNew();
        } else if (nc.getTujuan() == 3) {
            baru = new AkunFragment();
        } else {
            // Any tujuan other than 1, 2 or 3 lands here, not only 4 and 12; the flag is true only
            // for 12.
            baru = KostumFragment.newInstance(nc.getNilai(), nc.getTujuan() == 12);
        }
        // fragment hasil restore dipakai lagi hanya jika jenisnya masih sama
        if (nc.getFragment() == null || nc.getFragment().getClass() != baru.getClass()) {
            nc.setFragment(baru);
        }
        navigasiClassArrayList.add(nc);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return navigasiClassArrayList.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return navigasiClassArrayList.size();
    }

    // id halaman ikut jenis halamannya, agar menu baru tidak memakai fragment lama yang jenisnya lain
    @Override
    public long getItemId(int position) {
        NavigasiClass nc = navigasiClassArrayList.get(position);
        // Example: position 2 with tujuan 4 and nilai "7" hashes "2:4:7"; changing the page type
        // or its value changes the id, so the pager stops matching the old fragment.
        return (position + ":" + nc.getTujuan() + ":" + nc.getNilai()).hashCode();
    }

    // fragment yang benar-benar tampil (bisa fragment lama dari FragmentManager) dicatat ke menunya
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Without this, getItem and the typed getters could return a fragment other than the one
        // attached after a restore.
        navigasiClassArrayList.get(position).setFragment(fragment);
        return fragment;
    }

    public ArrayList<NavigasiClass> getNavigasiClassArrayList() {
        return navigasiClassArrayList;
    }

    public HomeFragmentNew getHomeFragment() {
        Integer posisi = getFragmentById(1);
        // addFragment pairs tujuan 1 with HomeFragmentNew, which this cast relies on; the same
        // holds for tujuan 2 and 3 below.
        return posisi == null ? null : (HomeFragmentNew) getItem(posisi);
    }

    public JelajahFragmentNew getJelajahFragment() {
        Integer posisi = getFragmentById(2);
        return posisi == null ? null : (JelajahFragmentNew) getItem(posisi);
    }

    public AkunFragment getAkunFragment() {
        Integer posisi = getFragmentById(3);
        return posisi == null ? null : (AkunFragment) getItem(posisi);
    }

    public KostumFragment getKostumFragmentByPosisi(Integer posisi) {
        Fragment fragment = getItem(posisi);
        return fragment instanceof KostumFragment ? (KostumFragment) fragment : null;
    }

    // halaman kostum yang sedang membuka pemilih file (request 100)
    public KostumFragment getKostumFragmentWhoRequestFileChooser() {
        // Scans pages in order and returns the first KostumFragment reporting a pending chooser
        // request.
        for (int i = 0; i < getCount(); i++) {
            KostumFragment fragment = getKostumFragmentByPosisi(i);
            if (fragment != null && fragment.isiRequestFileChoser()) {
                return fragment;
            }
        }
        return null;
    }

    // posisi halaman pertama dengan tujuan ini, null jika tidak ada
    public Integer getFragmentById(int tujuan) {
        for (int i = 0; i < getCount(); i++) {
            if (navigasiClassArrayList.get(i).getTujuan() == tujuan) {
                return i;
            }
        }
        return null;
    }

    public boolean isHomeisOnFirst() {
        Integer posisi = getFragmentById(1);
        // An absent home page yields false instead of unboxing null.
        return posisi != null && posisi == 0;
    }

    public void refreshAllKostum() {
        for (int i = 0; i < getCount(); i++) {
            KostumFragment fragment = getKostumFragmentByPosisi(i);
            // Skips fragments not attached to the activity, such as pages the pager has not
            // instantiated yet.
            if (fragment != null && fragment.isAdded()) {
                fragment.initializeContentFragment();
            }
        }
    }
}
