/*
 * Tests the music picker MusicSelaction against the MediaStoreProvider registered under the
 * "media" authority, filled with 3 s tones that ffmpeg writes into a temporary folder. Tab 0 lists
 * only tracks under VideoMakerMusic, and tab 1 lists every device track, newest first. A row tap
 * sets the music flag and finishes with the MusicFile and audioname extras that the editor reads.
 * The public helpers loaded and list let other tests wait for and inspect a picker's two tab
 * lists. One test holds back the AsyncTask loads across a recreate to check that every cursor
 * handed out gets closed.
 */
package com.LanroRio.VideoMaker.musictablayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.LanroRio.VideoMaker.R;
import com.LanroRio.VideoMaker.util.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import device.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class MusicSelactionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registered before each test, so resolver queries on MediaStore URIs reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        PreferenceManager.setisMusic(false);
    }

    /** A 3 s tone made with the machine's ffmpeg, its file time set to the given age. */
    private File audio(String path, long ageMs) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        // lavfi's sine source with d=3 writes a 3-second tone; -y overwrites any existing file.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "sine=d=3", f.getAbsolutePath()).inheritIO().start();
        // A non-zero ffmpeg exit fails the test right away.
        assertEquals(0, p.waitFor());
        // Backdating the file time lets tests decide the newest-first order (86400000 ms is one
        // day).
        f.setLastModified(System.currentTimeMillis() - ageMs);
        return f;
    }

    /** Opens the picker as the editor does and runs it until both tabs have their lists. */
    private MusicSelaction open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicSelaction.class);
        return loaded(Robolectric.buildActivity(MusicSelaction.class, intent).setup().get());
    }

    /** Runs a picker (of any copy) until both tabs have their lists. */
    public static <T extends FragmentActivity> T loaded(T activity) throws InterruptedException {
        // A 20 s wall-clock deadline. If it passes, the loop just stops and the caller's later
        // assertions fail.
        long end = System.currentTimeMillis() + 20000;
        while ((list(activity, 0).getAdapter() == null || list(activity, 1).getAdapter() == null)
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra 100 ms lets the rows lay out after the adapters arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /** The list on the page of tab `page` (0 "Love", 1 "Device Music"). */
    public static ListView list(FragmentActivity activity, int page) {
        View v = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
        return v.findViewById(R.id.listview);
    }

    /** "name | Length : mm:ss" of each row the list shows. */
    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        // Only rows laid out as child views are read, not every adapter item.
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.row_title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.row_Duration)).getText());
        }
        return out;
    }

    @Test
    public void tabsListTheTracksAndATapReturnsTheChosenOne() throws Exception {
        // love is a day old and song is new, which fixes their order on the device tab.
        File love = audio("VideoMakerMusic/love.mp3", 86400000L);
        File song = audio("Download/song.mp3", 0);
        MediaStoreProvider.addFiles(resolver, tmp.getRoot());

        MusicSelaction activity = open();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Love", tabs.getTabAt(0).getText().toString());
        assertEquals("Device Music", tabs.getTabAt(1).getText().toString());
        // The Love tab shows only the file under VideoMakerMusic.
        assertEquals(List.of("love.mp3 | Length : 00:03"), rows(list(activity, 0)));

        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        ListView device = list(activity, 1);
        // Newest first: song (age 0) comes before love (one day old).
        assertEquals(List.of("song.mp3 | Length : 00:03", "love.mp3 | Length : 00:03"),
                rows(device));

        // Row 1 is love, so the result must name love and not song.
        device.getChildAt(1).findViewById(R.id.llmusic).performClick();
        assertTrue(PreferenceManager.getisMusic());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(love.getAbsolutePath(), result.getStringExtra("MusicFile"));
        assertEquals("love.mp3", result.getStringExtra("audioname"));
        assertFalse(song.getAbsolutePath().equals(result.getStringExtra("MusicFile")));
    }

    @Test
    public void lengthIsWholeMinutesAndSecondsWithoutWrappingIntoHours() throws Exception {
        audio("VideoMakerMusic/a.mp3", 0);
        audio("VideoMakerMusic/b.mp3", 1000);
        MediaStoreProvider.addFiles(resolver, tmp.getRoot());
        ContentValues v = new ContentValues();
        // 125000 ms shows as 02:05, and 3725999 ms as 62:05: 62 minutes and 5.999 s, with the
        // seconds cut and the minutes not wrapped into hours.
        v.put(MediaStore.Audio.Media.DURATION, 125000L);
        resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v, "_display_name = ?",
                new String[]{"a.mp3"});
        v.put(MediaStore.Audio.Media.DURATION, 3725999L);
        resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v, "_display_name = ?",
                new String[]{"b.mp3"});

        MusicSelaction activity = open();
        assertEquals(List.of("a.mp3 | Length : 02:05", "b.mp3 | Length : 62:05"),
                rows(list(activity, 0)));
    }

    @Test
    public void byteCountsUseTheUnitsOfTheirSystem() {
        // true means base 1000 with kB/MB, false means base 1024 with KiB/GiB. Values below the
        // base stay in bytes, and larger ones get one decimal: 1500 gives 1.5 kB, 2048 gives 2.0
        // KiB, 1<<30 gives 1.0 GiB.
        assertEquals("999 B", FragmentMusic.humanReadableByteCount(999, true));
        assertEquals("1.5 kB", FragmentMusic.humanReadableByteCount(1500, true));
        assertEquals("2.0 KiB", FragmentMusic.humanReadableByteCount(2048, false));
        assertEquals("1023 B", FragementChristmasMusic.humanReadableByteCount(1023, false));
        assertEquals("3.2 MB", FragementChristmasMusic.humanReadableByteCount(3200000, true));
        assertEquals("1.0 GiB", FragementChristmasMusic.humanReadableByteCount(1L << 30, false));
    }

    /** The device's MediaStore, keeping each cursor it hands out. */
    public static class KeepingMediaStore extends MediaStoreProvider {
        /**
         * Static and shared across tests, so the test that reads it clears it first.
         */
        public static final List<Cursor> given = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Cursor c = super.query(uri, projection, selection, args, order);
            given.add(c);
            return c;
        }
    }

    @Test
    public void turnedWhileLoadingThePickerListsClosesItsCursorsAndReturnsTheTap() throws Exception {
        Robolectric.setupContentProvider(KeepingMediaStore.class, "media");
        KeepingMediaStore.given.clear();
        File love = audio("VideoMakerMusic/love.mp3", 0);
        MediaStoreProvider.addFiles(resolver, tmp.getRoot());
        List<Runnable> loads = new ArrayList<>();
        // AsyncTasks are queued into loads and not run, so the recreate happens before any query.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<MusicSelaction> ctl = Robolectric.buildActivity(MusicSelaction.class).setup();
        ctl.recreate(); // the screen turns before the tabs' loads run
        // Runs the queued loads of both the destroyed and the new activity.
        for (Runnable load : loads) {
            load.run();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MusicSelaction activity = ctl.get();
        ListView lv = list(activity, 0);
        assertEquals(List.of("love.mp3 | Length : 00:03"), rows(lv));
        // Four cursors, two tabs for each of the two activity copies, and every one must end up
        // closed.
        assertEquals(4, KeepingMediaStore.given.size());
        for (Cursor c : KeepingMediaStore.given) {
            assertTrue(c.isClosed());
        }

        // A tap on the recreated copy's list still returns the chosen track.
        lv.getChildAt(0).findViewById(R.id.llmusic).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(love.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("MusicFile"));
    }

    @Test
    public void emptyDeviceShowsEmptyListsAndBackCloses() throws Exception {
        MusicSelaction activity = open();
        assertNotNull(list(activity, 0).getAdapter());
        // With no files both adapters still exist, just empty, and no dialog is left showing.
        assertEquals(0, list(activity, 0).getAdapter().getCount());
        assertEquals(0, list(activity, 1).getAdapter().getCount());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }

        // Back finishes with RESULT_CANCELED and leaves the music flag unset.
        activity.findViewById(R.id.btnCreateBack).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(PreferenceManager.getisMusic());
    }
}
