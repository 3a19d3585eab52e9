/*
 * Builds the music picker over KeepingMediaStore, which is registered as the media provider and
 * keeps each cursor it returns in given. The tests check that both tabs close what they query, and
 * that after recreation a tap on each tab returns that tab's file. The loaded and list helpers
 * come from the other package's MusicSelactionTest.
 */
package com.TikTok.VideoMaker.musictablayout;

import static com.LanroRio.VideoMaker.musictablayout.MusicSelactionTest.list;
import static com.LanroRio.VideoMaker.musictablayout.MusicSelactionTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import com.LanroRio.VideoMaker.musictablayout.MusicSelactionTest.KeepingMediaStore;
import com.LanroRio.VideoMaker.util.PreferenceManager;
import com.TikTok.VideoMaker.R;

import java.io.File;
import java.nio.file.Files;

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

    @Before
    public void setUp() {
        // given is static, so cursors from earlier tests are dropped before counting.
        KeepingMediaStore.given.clear();
        Robolectric.setupContentProvider(KeepingMediaStore.class, "media");
        PreferenceManager.setisMusic(false);
    }

    @Test
    public void bothTabsCloseTheirCursor() throws Exception {
        loaded(Robolectric.buildActivity(MusicSelaction.class).setup().get());
        // Each of the two tabs queries once, so exactly two cursors are expected.
        assertEquals(2, KeepingMediaStore.given.size());
        for (Cursor c : KeepingMediaStore.given) {
            assertTrue(c.isClosed());
        }
    }

    @Test
    public void aTapAfterTheScreenIsRecreatedAnswersTheNewScreen() throws Exception {
        File tone = new File("stubs/sample/VideoMakerMusic/tone.mp3");
        // Both files are copies of the sample tone, with love.mp3 in VideoMakerMusic and song.mp3
        // in Download.
        File love = new File(tmp.newFolder("VideoMakerMusic"), "love.mp3"), song = new File(tmp.newFolder("Download"), "song.mp3");
        Files.copy(tone.toPath(), love.toPath());
        Files.copy(tone.toPath(), song.toPath());
        // 86400000 ms is one day, so love.mp3 is dated a day before song.mp3.
        love.setLastModified(System.currentTimeMillis() - 86400000L);
        // Indexes every file under the temp root into the media provider so that the tabs can list
        // them.
        MediaStoreProvider.addFiles(RuntimeEnvironment.getApplication().getContentResolver(), tmp.getRoot());

        ActivityController<MusicSelaction> c = Robolectric.buildActivity(MusicSelaction.class).setup();
        loaded(c.get());
        // The taps go to the recreated screen, where tab 1 must return song.mp3 and tab 0
        // love.mp3, each by its absolute path.
        MusicSelaction again = loaded(c.recreate().get());
        list(again, 1).getChildAt(0).findViewById(R.id.llmusic).performClick();
        assertTrue(again.isFinishing());
        assertEquals(song.getAbsolutePath(), shadowOf(again).getResultIntent().getStringExtra("MusicFile"));
        list(again, 0).getChildAt(0).findViewById(R.id.llmusic).performClick();
        assertEquals(love.getAbsolutePath(), shadowOf(again).getResultIntent().getStringExtra("MusicFile"));
    }
}
