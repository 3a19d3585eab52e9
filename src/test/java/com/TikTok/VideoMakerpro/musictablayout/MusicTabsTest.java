/*
 * Builds the music picker directly over KeepingMediaStore with the sample tone folder indexed, so
 * each tab lists the tone. The tests check that both tabs close their cursors, and that a picker
 * recreated by the system still returns the tapped track with RESULT_OK.
 */
package com.TikTok.VideoMakerpro.musictablayout;

import static com.LanroRio.VideoMaker.musictablayout.MusicSelactionTest.list;
import static com.LanroRio.VideoMaker.musictablayout.MusicSelactionTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;

import com.LanroRio.VideoMaker.musictablayout.MusicSelactionTest.KeepingMediaStore;
import com.LanroRio.VideoMaker.util.PreferenceManager;
import com.TikTok.VideoMakerpro.R;

import device.MediaStoreProvider;

import java.io.File;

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
    @Before
    public void device() {
        Robolectric.setupContentProvider(KeepingMediaStore.class, "media");
        // Indexing the sample folder gives both tabs a first row to tap.
        MediaStoreProvider.addFiles(RuntimeEnvironment.getApplication().getContentResolver(),
                new File("stubs/sample/VideoMakerMusic").getAbsoluteFile());
        // given is static and is cleared after the files are added, so it holds only cursors
        // handed out afterwards.
        KeepingMediaStore.given.clear();
        PreferenceManager.setisMusic(false);
    }

    @Test
    public void bothTabsCloseTheirAudioQuery() throws Exception {
        loaded(Robolectric.buildActivity(MusicSelaction.class).setup().get());
        // Each of the two tabs makes one query.
        assertEquals(2, KeepingMediaStore.given.size());
        for (Cursor c : KeepingMediaStore.given) {
            assertTrue(c.isClosed());
        }
    }

    @Test
    public void aPickerRestoredByTheSystemReturnsTheTappedTrackItself() throws Exception {
        // Runs once for tab 0 and once for tab 1, each time on a fresh picker.
        for (int page = 0; page < 2; page++) {
            ActivityController<MusicSelaction> ctl = Robolectric.buildActivity(MusicSelaction.class).setup();
            loaded(ctl.get());
            // recreate() destroys the activity and builds a new one, and the tap goes to that new
            // instance.
            MusicSelaction restored = loaded(ctl.recreate().get());
            list(restored, page).getChildAt(0).findViewById(R.id.llmusic).performClick();
            assertTrue(restored.isFinishing());
            // The picker must finish with RESULT_OK and a MusicFile path ending in tone.mp3.
            assertEquals(Activity.RESULT_OK, shadowOf(restored).getResultCode());
            assertTrue(shadowOf(restored).getResultIntent().getStringExtra("MusicFile").endsWith("tone.mp3"));
        }
    }
}
