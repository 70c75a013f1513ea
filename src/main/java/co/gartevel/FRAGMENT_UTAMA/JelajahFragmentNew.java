/*
 * Shows store categories as a plain list. On view creation it replays the cached home-layout
 * response, and getdataTampilan requests a fresh one from the endpoint with service code 1. Both
 * paths go through onTaskCompleted, which scans the widget array for entries of type "kategori".
 * For each category it appends the name to the adapter and the id to a parallel list, so a tapped
 * position maps to the right id. Loading only appends, so clearTampilan must be called before
 * loading again to avoid duplicate rows.
 */
package co.gartevel.FRAGMENT_UTAMA;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;

import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.KategoriActivity;
import co.gartevel.R;

/**
 * Halaman jelajah: semua kategori toko dari widget kategori dashboard/tampilan_home.php; kategori
 * dibuka di KategoriActivity. Balasan terakhir disimpan sebagai cache ("jelajah_cache").
 */
public class JelajahFragmentNew extends Fragment implements AsyncTaskCompleteListener {
    /**
     * Set to true once a cached response is replayed. While it is true, onTaskCompleted does not
     * save the response.
     */
    public Boolean cache = false;
    /**
     * Parallel to the adapter: index i holds the id of the category shown at row i.
     */
    private final ArrayList<String> list_id_kategori = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is used directly as the ListView, so fragment_jelajah must have a
        // ListView as its root or this cast fails.
        ListView list_jelajah = (ListView) inflater.inflate(R.layout.fragment_jelajah, container, false);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list_jelajah.setAdapter(adapter);
        list_jelajah.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), KategoriActivity.class);
                // Relies on the id list and the adapter having the same order and size.
                intent.putExtra("id_kategori", list_id_kategori.get(position));
                startActivity(intent);
            }
        });
        return list_jelajah;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        useCacheTampilanData();
    }

    public void useCacheTampilanData() {
        if (getActivity() != null) {
            // "none" is returned when nothing is cached. It does not parse to a JSON object, so
            // the replay is skipped.
            String data_cache = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE).getString("jelajah_cache", "none");
            try {
                // Only text that parses to a JSON object is replayed. Any other text leaves cache
                // false, and nothing is shown until a fresh response arrives.
                if (new JSONTokener(data_cache).nextValue() instanceof JSONObject) {
                    cache = true;
                    // The replay uses the same service code as the network request, so one handler
                    // serves both paths.
                    onTaskCompleted(data_cache, 1);
                }
            } catch (JSONException e) {
                GueUtils.logTryError(getActivity(), e);
            }
        }
    }

    public void getdataTampilan() {
        HashMap<String, String> data = new HashMap<>();
        data.put("url", getString(R.string.endpoint) + "dashboard/tampilan_home.php");
        data.put("sort", "0");
        // The result is delivered later to onTaskCompleted through this listener.
        new HttpRequesterNew(getActivity(), data, 1, this);
    }

    public void clearTampilan() {
        // Skipped when detached, because the adapter is null until onCreateView runs.
        if (isAdded()) {
            list_id_kategori.clear();
            adapter.clear();
        }
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        // Drops late responses that arrive after the fragment is detached, since the adapter and
        // the SharedPreferences access need an attached activity.
        if (!isAdded()) {
            return;
        }
        try {
            // A missing "widget" object throws JSONException and nothing is added. A missing
            // "data" array just adds no rows.
            JSONArray widget = new JSONObject(response).getJSONObject("widget").optJSONArray("data");
            for (int i = 0; widget != null && i < widget.length(); i++) {
                if (widget.getJSONObject(i).optString("tipe").equals("kategori")) {
                    JSONArray kategori = widget.getJSONObject(i).getJSONArray("data");
                    for (int j = 0; j < kategori.length(); j++) {
                        list_id_kategori.add(kategori.getJSONObject(j).optString("id_kategori"));
                        adapter.add(kategori.getJSONObject(j).optString("nama_kategori"));
                    }
                }
            }
            if (!cache) {
                // Saves the raw response text, so the next start replays exactly this layout.
                getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("jelajah_cache", response).apply();
            }
        } catch (JSONException e) {
            GueUtils.logTryError(getActivity(), e);
        }
    }

    /**
     * Timeouts are ignored, so the list keeps whatever the cache already showed.
     */
    @Override
    public void onTimeOut() {
    }
}
