/*
 * Hosts the two-tab music picker and sends the chosen track back to the activity that started it.
 * onCreate builds a TabPagerAdapter and attaches it to the ViewPager and TabLayout; the first page
 * lists audio from a named folder and the second lists all device audio. The adapter and pager are
 * published through UniversalMusic while cntx points at this activity, and onDestroy clears all
 * three. Each return path sets RESULT_OK with extras, finishes, and shows an interstitial ad if
 * one has loaded. Ads are requested in onResume, so the return paths rely on it having run.
 */
package com.TikTok.VideoMakerpro.musictablayout;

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

import com.TikTok.VideoMakerpro.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MusicSelaction extends FragmentActivity {
    /**
     * Set in onCreate and nulled in onDestroy.
     */
    public static Context cntx;
    ImageView btnBack, btnNext;
    LinearLayout llayout;
    private TabLayout tabLayout;
    String imgpath;
    /**
     * Created afresh in each onResume and null before the first one.
     */
    private InterstitialAd iad;
    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Indexed by getPageTitle, so its length must match PAGE_COUNT.
     */
    CharSequence Titles[] = {"Love", "Device Music"};
    ImageLoader imageLoader;
    ViewPager viewPager;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        if (iad.isLoaded()) {
            iad.show();
        }
    }
    /**
     * Returns the picked track: the path under "MusicFile", the int time and duration under
     * "SeekTime" and "Duration", and the name under "MusicName", then closes the picker.
     */
    public void callIntent(String path, int time, int duration, String audioname) {

        Intent intent = new Intent();
        intent.putExtra("MusicFile", path);
        intent.putExtra("SeekTime", time);
        intent.putExtra("Duration", duration);
        intent.putExtra("MusicName", audioname);
        setResult(RESULT_OK, intent);
        finish();
        if (iad.isLoaded()) {
            iad.show();
        }
    }
    @Override
    protected void onResume() {
        // A new ad object each resume, so the ad shown on close is the one from the latest resume.
        iad = new InterstitialAd(MusicSelaction.this);
        iad.setAdUnitId(getString(R.string.intertial));
        AdRequest adRequest = new AdRequest.Builder().build();
        iad.loadAd(adRequest);

        // The banner reuses the same request, and the layout must contain R.id.adView.
        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(adRequest);

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_list2);
        cntx = this;
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        imageLoader = ImageLoader.getInstance();
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Stored in UniversalMusic so code outside this activity can reach the adapter and pager.
        UniversalMusic.fadt = new TabPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(UniversalMusic.fadt);
        tabLayout.setupWithViewPager(viewPager);
        UniversalMusic.vobj = viewPager;
        btnBack = (ImageView) findViewById(R.id.btnCreateBack);
        btnBack.setOnClickListener(new ButtonBackClickListener());
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static references, so the closed picker and its pages can be freed.
        cntx = null;
        UniversalMusic.fadt = null;
        UniversalMusic.vobj = null;
    }

    class ButtonBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();

        }

    }

    /**
     * Unlike callIntent, sends only the path and the name, and the name key is lowercase
     * "audioname", so the receiver must read that key.
     */
    public void CallGalleryAudioIntent(String path, String filename) {

        Intent intent = new Intent();
        intent.putExtra("MusicFile", path);
        intent.putExtra("audioname", filename);
        setResult(RESULT_OK, intent);
        finish();
        if (iad.isLoaded()) {
            iad.show();
        }
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Must match the two cases in getItem; any other position makes getItem return null.
         */
        final int PAGE_COUNT = 2;
        Context context;

        public TabPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        public CharSequence getPageTitle(int position) {
            return MusicSelaction.this.Titles[position];
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);

        }

        @Override
        public Fragment getItem(int position) {
            // Each call makes a new fragment and also resets that fragment class's static context
            // to this activity.
            switch (position) {
                case 0:
                    return FragementChristmasMusic.newInstance(position, MusicSelaction.this);
                case 1:
                    return FragmentMusic.newInstance(position, MusicSelaction.this);
            }
            return null;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        /**
         * POSITION_NONE marks every page stale, so notifyDataSetChanged rebuilds both tabs.
         */
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
