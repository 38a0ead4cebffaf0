/*
 * Full-screen photo viewer: an activity that pages through the RSPhoto list from the intent extra
 * "photos", starting at "index", with one RSScreenPageFragment per page. onCreate blackens the
 * status bar and sets the recents entry on Lollipop and later, and sets up a black toolbar whose
 * navigation button goes back. It then attaches the inner FragmentStatePagerAdapter, whose page
 * count and pages both read the photos field. A page-change listener keeps the "n of total"
 * counter in step with the current page.
 */
package com.gartefen.view;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gartefen.R;
import com.gartefen.api.model.RSPhoto;
import com.gartefen.fragments.RSScreenPageFragment;
import com.gartefen.util.ZoomOutPageTransformer;

import java.util.ArrayList;

public class RSFullScreenImageAdapter extends RSAppCompatActivity {

    private ViewPager mPager;

    private TextView currentCount;
    // Adapter
    private PagerAdapter mPagerAdapter;

    // Images Model
    private ArrayList<RSPhoto> photos;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Color the status bar
        final Window mainWindow = getWindow();

        // setStatusBarColor exists from API 21. It takes effect only with the
        // system-bar-background flag added and the translucent-status flag cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // draw system bar backgrounds and clear FLAG_TRANSLUCENT_STATUS flag:
            mainWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            mainWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            mainWindow.setStatusBarColor(0xff000000);

            // Set the task description
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            // The recents entry uses the app title, the launcher icon and the dark primary color.
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(RSApplication.getApplicationTitle(), bm, RSApplication.getPrimaryColorDarkStd());
            setTaskDescription(taskDesc);


        }

        // Set View
        this.setContentView(R.layout.rs_activity_fullscreen_slider);

        // Setup the Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Any exception here is ignored, so a failure part-way leaves the toolbar only partly
            // set up.
            try {
                toolbar.setBackgroundColor(getResources().getColor(R.color.black_cover));
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                setSupportActionBar(toolbar);
                getSupportActionBar().setTitle("Photos");
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });


            } catch (Exception e) {}
        }

        // On API 26 and later, when the application reports light-navigation support, the
        // navigation bar turns black. Setting system UI visibility to 0 clears any light-bar
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (RSApplication.getInstance().supportsLigthNavigation()) {
                this.getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
                View decor = this.getWindow().getDecorView();
                decor.setSystemUiVisibility(0);
            }
        }



        // Get the data from the Bundle
        Intent i = getIntent();
        // The adapter and the counter both read this list directly.
        photos = i.getParcelableArrayListExtra("photos");
        // Without an index the viewer opens on the first photo.
        int index = i.getIntExtra("index", 0);

        currentCount = (TextView) findViewById(R.id.current_count);

        // Init ViewPager
        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // true reverses the pages' drawing order while the transformer animates swipes.
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mPager.setBackgroundColor(0xff000000);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so page 0 of a five-photo list reads "1 of 5".
                currentCount.setText(Integer.toString(position + 1) + " of " + photos.size());
            }

        });
        mPager.setCurrentItem(index);
        // Opening on the first photo selects no new page, so the counter is set here too.
        currentCount.setText(Integer.toString(mPager.getCurrentItem() + 1) + " of " + photos.size());

    }

    /**
     * Keeps fragments only for pages near the current one and saves the others' state, so long
     * photo lists do not hold every page in memory.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives its photo and its zero-based position.
            return RSScreenPageFragment.Companion.newInstance(photos.get(position), position);
        }

        @Override
        public int getCount() {
            return photos.size();
        }
    }

    @Override
    public void onBackPressed() {
        // The animation is applied after the back handling finishes the activity, replacing the
        // default exit transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.push_out_right, R.anim.pull_in_right);
    }
}
