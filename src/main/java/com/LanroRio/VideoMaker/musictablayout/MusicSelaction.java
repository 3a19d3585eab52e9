/*
 * Hosts the two-tab music picker: a ViewPager with a TabLayout whose pages are
 * FragementChristmasMusic and FragmentMusic, plus a back button, a banner ad and an interstitial
 * ad. onCreate builds the pager and stores it and its adapter in UniversalMusic's static fields,
 * and onResume creates and loads a new interstitial and loads the banner. callIntent and
 * CallGalleryAudioIntent send the chosen track back to the calling activity as RESULT_OK extras
 * and finish. They and back navigation then show the interstitial if it has loaded.
 */
package com.LanroRio.VideoMaker.musictablayout;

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

import com.LanroRio.VideoMaker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MusicSelaction extends FragmentActivity {

    /**
     * Tab titles indexed by page position; their number must match PAGE_COUNT, or getPageTitle
     * goes out of bounds.
     */
    CharSequence Titles[] = {"Love", "Device Music"};
    /**
     * Set to this activity in onCreate; being static, it holds the most recently created instance.
     */
    public static Context cntx;
    ViewPager viewPager;
    ImageLoader imageLoader;
    LinearLayout llayout;
    ImageView btnNext;
    ImageView btnBack;
    private InterstitialAd iad;
    String imgpath;
    private TabLayout tabLayout;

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
        this.finish();
        // The interstitial shows only if the load started in onResume has finished; otherwise the
        // screen closes without it.
        if (iad.isLoaded()) {
            iad.show();
        }
    }

    /**
     * The caller reads these keys as written: "SeekTime" carries seekTime, "Duration" carries
     * duration, and "MusicName" carries musicName.
     */
    public void callIntent(String audio, int seekTime, int duration, String musicName) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("MusicFile", audio);
        returnIntent.putExtra("SeekTime", seekTime);
        returnIntent.putExtra("Duration", duration);
        returnIntent.putExtra("MusicName", musicName);
        // setResult comes before finish so the result reaches the calling activity.
        setResult(RESULT_OK, returnIntent);
        finish();
        if (iad.isLoaded()) {
            iad.show();
        }
    }

    @Override
    protected void onResume() {

        // A new interstitial is made on every resume and replaces the previous one, so each return
        // to this screen requests a fresh ad.
        iad = new InterstitialAd(this);
        iad.setAdUnitId(getString(R.string.intertial));
        AdRequest adRequest = new AdRequest.Builder().build();
        iad.loadAd(adRequest);
        AdView adView = (AdView) findViewById(R.id.adView);
        // The banner reuses the same request object.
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

        // The adapter and pager go into UniversalMusic's static fields so code outside this
        // activity can reach them; they point to the latest ones created.
        UniversalMusic.fadt = new TabPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(UniversalMusic.fadt);
        // setupWithViewPager takes the tab labels from getPageTitle, so Titles supplies them.
        tabLayout.setupWithViewPager(viewPager);
        UniversalMusic.vobj = viewPager;
        btnBack = (ImageView) findViewById(R.id.btnCreateBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the back button shows the interstitial in the same
                // way as the system back key.
                onBackPressed();
            }
        });

    }

    /**
     * Like callIntent, but returns only the file and its name, under "MusicFile" and "audioname".
     */
    public void CallGalleryAudioIntent(String audio, String audioname) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("MusicFile", audio);
        returnIntent.putExtra("audioname", audioname);
        setResult(RESULT_OK, returnIntent);
        finish();
        if (iad.isLoaded()) {
            iad.show();
        }
    }

    /**
     * FragmentPagerAdapter keeps page fragments in the fragment manager and calls getItem only
     * when a page is not found there; both pages receive this activity as their context.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        final int PAGE_COUNT = 2;
        Context context;

        public TabPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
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
            // With PAGE_COUNT at 2, only positions 0 and 1 reach here, and any other position
            // returns null.
            switch (position) {
                case 0:
                    return FragementChristmasMusic.newInstance(position, MusicSelaction.this);
                case 1:
                    return FragmentMusic.newInstance(position, MusicSelaction.this);
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat each page as changed on notifyDataSetChanged, so
            // it removes and re-adds every page and rebuilds their views.
            return POSITION_NONE;
        }
    }
}
