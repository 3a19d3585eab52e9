package com.TikTok.VideoMakerpro.musictablayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.LanroRio.VideoMaker.util.PreferenceManager;
import com.TikTok.VideoMakerpro.R;

import device.MediaStoreProvider;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** This copy's music picker, built directly, over the sample tone (listed in both tabs). */
@RunWith(RobolectricTestRunner.class)
public class MusicTabsTest {
    /** The device's MediaStore, keeping each cursor it hands out. */
    public static class KeptCursors extends MediaStoreProvider {
        static List<Cursor> given = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
            given.add(c);
            return c;
        }
    }

    @Before
    public void device() {
        Robolectric.setupContentProvider(KeptCursors.class, "media");
        MediaStoreProvider.addFiles(RuntimeEnvironment.getApplication().getContentResolver(),
                new File("stubs/sample/VideoMakerMusic").getAbsoluteFile());
        KeptCursors.given.clear();
        PreferenceManager.setisMusic(false);
    }

    static ListView list(MusicSelaction activity, int page) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page)
                .getView().findViewById(R.id.listview);
    }

    /** Runs the picker until both tabs show their lists. */
    static MusicSelaction loaded(MusicSelaction activity) throws InterruptedException {
        for (int t = 0; t < 2000 && (list(activity, 0).getAdapter() == null || list(activity, 1).getAdapter() == null); t++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    @Test
    public void bothTabsCloseTheirAudioQuery() throws Exception {
        loaded(Robolectric.buildActivity(MusicSelaction.class).setup().get());
        assertEquals(2, KeptCursors.given.size());
        for (Cursor c : KeptCursors.given) {
            assertTrue(c.isClosed());
        }
    }

    @Test
    public void aPickerRestoredByTheSystemReturnsTheTappedTrackItself() throws Exception {
        for (int page = 0; page < 2; page++) {
            ActivityController<MusicSelaction> ctl = Robolectric.buildActivity(MusicSelaction.class).setup();
            loaded(ctl.get());
            MusicSelaction restored = loaded(ctl.recreate().get());
            list(restored, page).getChildAt(0).findViewById(R.id.llmusic).performClick();
            assertTrue(restored.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(restored).getResultCode());
            assertTrue(shadowOf(restored).getResultIntent().getStringExtra("MusicFile").endsWith("tone.mp3"));
        }
    }
}
