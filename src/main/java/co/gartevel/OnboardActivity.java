/*
 * Runs a swipeable onboarding sequence from the string list in the "path_url" extra, whose last
 * entry is a JSON settings object rather than a page. onCreate splits off that entry and attaches
 * the pager and indicator. invalidateViewEx then updates the skip link and button label after each
 * button press or scroll state change. Reaching the end or pressing skip records onboarding as
 * done and opens the dashboard as a fresh task.
 */
package co.gartevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import co.gartevel.DASHBOARD.Dashboard_New;

import id.CircleIndicator.CircleIndicator;
import id.CircleIndicator.ViewPageAdapterOnboard;

import java.util.ArrayList;

import org.json.JSONObject;

public class OnboardActivity extends AppCompatActivity{
    CircleIndicator circleIndicator;
    ViewPager onboard_viewpage_img;
    Button onboard_btn;
    TextView onboard_skip;
    ViewPageAdapterOnboard mViewPagerAdapter;
    private ArrayList<String> path_string;
    JSONObject setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);

        circleIndicator = findViewById(R.id.onboard_indicator);
        onboard_viewpage_img = findViewById(R.id.onboard_viewpage_img);
        mViewPagerAdapter = new ViewPageAdapterOnboard(this);

        onboard_skip = findViewById(R.id.onboard_skip);
        onboard_btn = findViewById(R.id.onboard_btn);

        // Without the extra, the screen closes without recording onboarding as done.
        if(getIntent().hasExtra("path_url") && getIntent().getExtras().getStringArrayList("path_url") != null) {
            path_string = getIntent().getExtras().getStringArrayList("path_url");
            // Zero or one entry leaves no page beyond the settings entry, so onboarding is
            // recorded as done and the screen closes.
            if(path_string.size() == 0 || path_string.size() == 1){
                // Error tidak ada image
                BrandUtls.setOnboardLoaded(this, true);
                finish();
                return;
            }else {
                // the last entry holds the onboarding settings as JSON
                try {
                    // For example, four entries with valid JSON last leave three pages. If parsing
                    // fails, the removal is skipped, so every entry stays a page and the defaults
                    // from an empty settings object apply.
                    setting = new JSONObject(path_string.get(path_string.size()-1));
                    path_string.remove(path_string.size()-1);
                } catch(Exception e){
                    setting = new JSONObject();
                }
            }
        }else{
            // Error tidak ada image
            finish();
            return;
        }
        onboard_viewpage_img.setAdapter(mViewPagerAdapter);
        circleIndicator.setViewPager(onboard_viewpage_img);

        onboard_viewpage_img.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Refreshing on every scroll state change keeps the label correct after swipes,
                // not only after button presses.
                invalidateViewEx();
            }
        });
        onboard_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(path_string.size() > 0 && onboard_viewpage_img.getAdapter() != null && onboard_viewpage_img.getAdapter().getCount() > 0) {
                    // On the last page the button finishes onboarding; otherwise it advances one
                    // page with animation.
                    if (onboard_viewpage_img.getCurrentItem() + 1 == onboard_viewpage_img.getAdapter().getCount()) {
                        finishOnboard();
                    } else {
                        onboard_viewpage_img.setCurrentItem(onboard_viewpage_img.getCurrentItem() + 1, true);
                    }
                }
                invalidateViewEx();
            }
        });
        onboard_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishOnboard();
            }
        });
        invalidateViewEx();
    }

    private void finishOnboard(){
        BrandUtls.setOnboardLoaded(this, true);
        Intent intent = new Intent(this, Dashboard_New.class);
        // Clearing the task removes this screen and anything beneath it, so back from the
        // dashboard does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void invalidateViewEx(){
        // The skip link shows unless settings set "skip" to false. The button reads the settings
        // "text" (default "Mulai Aplikasi") on the last page and "Lanjut" elsewhere.
        if(setting.optBoolean("skip", true)){
            onboard_skip.setVisibility(View.VISIBLE);
        }else{
            onboard_skip.setVisibility(View.INVISIBLE);
        }
        if(onboard_viewpage_img.getCurrentItem() == path_string.size() - 1){
            onboard_btn.setText(setting.optString("text","Mulai Aplikasi"));
        }else{
            onboard_btn.setText("Lanjut");
        }
    }

    /**
     * Returns the page list as left by onCreate.
     */
    public ArrayList<String> getPath_string(){
        return path_string;
    }

    @Override
    public void onBackPressed() {
        // Back acts like the main button, advancing a page or finishing onboarding instead of
        // leaving.
        onboard_btn.performClick();
    }
}
