package com.TikTok.VideoMaker.musictablayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.LanroRio.VideoMaker.util.PreferenceManager;
import com.TikTok.VideoMaker.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import device.MediaStoreProvider;

/** The TikTok copy's music picker: "Love" (the music folder) and "Device Music" tabs. */
@RunWith(RobolectricTestRunner.class)
public class MusicTabsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The device's media store, keeping each cursor it hands out. */
    public static class Store extends MediaStoreProvider {
        static final List<Cursor> given = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
            given.add(c);
            return c;
        }
    }

    @Before
    public void setUp() {
        Store.given.clear();
        Robolectric.setupContentProvider(Store.class, "media");
        PreferenceManager.setisMusic(false);
    }

    static ListView list(MusicSelaction activity, int page) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView().findViewById(R.id.listview);
    }

    /** Runs the picker until both tabs have their lists. */
    static MusicSelaction loaded(MusicSelaction activity) throws InterruptedException {
        for (int t = 0; list(activity, 0).getAdapter() == null || list(activity, 1).getAdapter() == null; t++) {
            assertTrue("timed out", t < 2000);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void bothTabsCloseTheirCursor() throws Exception {
        loaded(Robolectric.buildActivity(MusicSelaction.class).setup().get());
        assertEquals(2, Store.given.size());
        for (Cursor c : Store.given) {
            assertTrue(c.isClosed());
        }
    }

    @Test
    public void aTapAfterTheScreenIsRecreatedAnswersTheNewScreen() throws Exception {
        File tone = new File("stubs/sample/VideoMakerMusic/tone.mp3");
        File love = new File(tmp.newFolder("VideoMakerMusic"), "love.mp3"), song = new File(tmp.newFolder("Download"), "song.mp3");
        Files.copy(tone.toPath(), love.toPath());
        Files.copy(tone.toPath(), song.toPath());
        love.setLastModified(System.currentTimeMillis() - 86400000L);
        MediaStoreProvider.addFiles(RuntimeEnvironment.getApplication().getContentResolver(), tmp.getRoot());

        ActivityController<MusicSelaction> c = Robolectric.buildActivity(MusicSelaction.class).setup();
        loaded(c.get());
        MusicSelaction again = loaded(c.recreate().get());
        list(again, 1).getChildAt(0).findViewById(R.id.llmusic).performClick();
        assertTrue(again.isFinishing());
        assertEquals(song.getAbsolutePath(), shadowOf(again).getResultIntent().getStringExtra("MusicFile"));
        list(again, 0).getChildAt(0).findViewById(R.id.llmusic).performClick();
        assertEquals(love.getAbsolutePath(), shadowOf(again).getResultIntent().getStringExtra("MusicFile"));
    }
}
