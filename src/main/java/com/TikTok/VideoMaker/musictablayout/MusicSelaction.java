/*
 * Hosts the two music tabs in a ViewPager with a TabLayout and returns the chosen track to the
 * caller as an activity result. onCreate wires the pager, tabs and back button, and publishes the
 * pager and adapter through UniversalMusic's static fields. onResume requests an interstitial ad
 * and a banner ad. callIntent and CallGalleryAudioIntent set the result, finish, and show the
 * interstitial if it has loaded. That step relies on onResume having already created iad.
 */
package com.TikTok.VideoMaker.musictablayout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.TikTok.VideoMaker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MusicSelaction extends FragmentActivity {
    public static Context cntx;
    ViewPager viewPager;
    /**
     * Order must match getItem: index 0 titles the first fragment and index 1 the second, and
     * getPageTitle indexes this array directly.
     */
    CharSequence Titles[] = {"Love", "Device Music"};// Titles of the tabs
    private TabLayout tabLayout;
    ImageLoader imageLoader;
    String imgpath;
    LinearLayout llayout;
    ImageView btnBack, btnNext;

    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
        // Shown after finishing only if the request made in onResume has completed loading;
        // otherwise no ad appears.
        if (iad.isLoaded()) {
            iad.show();
        }
    }

    //back to Previous View
    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    }

    private InterstitialAd iad;

    /**
     * Returns the track path, start offset, duration and name under the keys MusicFile, SeekTime,
     * Duration and MusicName; the caller must read these exact keys.
     */
    public void callIntent(String sound_path, int seekTime, int duration, String sound_name) {
        Intent intent = new Intent();
        intent.putExtra("MusicFile", sound_path);
        intent.putExtra("SeekTime", seekTime);
        intent.putExtra("Duration", duration);
        intent.putExtra("MusicName", sound_name);
        setResult(RESULT_OK, intent);
        finish();
        if (iad.isLoaded()) {
            iad.show();
        }


    }


    @Override
    protected void onResume() {
    // Interstitial ad
        iad = new InterstitialAd(this);
        iad.setAdUnitId(getString(R.string.intertial));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        iad.loadAd(adRequest);

    // Banner ad, using the same request

        AdView mAdView = (AdView) findViewById(R.id.adView);
        // The layout set in onCreate must contain R.id.adView, because the view found here is used
        // directly.
        mAdView.loadAd(adRequest);

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_list2);
        // Stored statically so other classes can reach this activity; it holds the latest
        // instance.
        cntx = this;

        // Assiging the Sliding Tab Layout View
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        imageLoader = ImageLoader.getInstance();
        // Assiging the ViewPager View and setting the adapter
        viewPager = (ViewPager) findViewById(R.id.pager);

        // Published in UniversalMusic so code outside this activity can reach the adapter and the
        // pager.
        UniversalMusic.fadt = new TabPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(UniversalMusic.fadt);

        // Setting the ViewPager For the TabLayout
        tabLayout.setupWithViewPager(viewPager);
        UniversalMusic.vobj = viewPager;
        btnBack = (ImageView) findViewById(R.id.btnCreateBack);
        btnBack.setOnClickListener(new BackClickListener());

    }

    /**
     * Unlike callIntent, this returns only the path and name, under MusicFile and audioname, so
     * the receiver must check which keys are present.
     */
    public void CallGalleryAudioIntent(String sound_path, String sound_name) {

        Intent intent = new Intent();
        intent.putExtra("MusicFile", sound_path);
        intent.putExtra("audioname", sound_name);
        setResult(RESULT_OK, intent);
        finish();
        if (iad.isLoaded()) {
            iad.show();
        }

    }

    public class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must equal the length of Titles, because getPageTitle indexes Titles by position.
         */
        final int PAGE_COUNT = 2;
        Context context;

        public TabPagerAdapter(FragmentManager fragmentManager, Context context) {
            super(fragmentManager);
            this.context = context;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }

        @Override
        public void startUpdate(ViewGroup container) {

            super.startUpdate(container);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {

                case 0:
                    // Both tabs receive this activity as their static context.
                    return FragementChristmasMusic.newInstance(position, MusicSelaction.this);
                case 1:
                    return FragmentMusic.newInstance(position, MusicSelaction.this);
            }
            // Reached only for a position other than 0 or 1, which getCount never produces.
            return null;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as gone on notifyDataSetChanged, so the pager re-instantiates all
            // pages instead of keeping them.
            return POSITION_NONE;
        }
    }
}
