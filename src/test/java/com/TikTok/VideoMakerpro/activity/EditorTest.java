/*
 * Builds the editor activity directly on three slides, with native graphics and no network, and
 * drives it as a user would. It covers tab switching, frame choice across the music picker, typed
 * slide lengths, the play timer, closing music, music time at track end, and the rendered video's
 * order and music offset. open must run before a or ctl is used, and pickMusic registers the
 * tone's length before it opens the picker.
 */
package com.TikTok.VideoMakerpro.activity;

import static com.LanroRio.VideoMaker.activity.EditorTest.TONE;
import static com.LanroRio.VideoMaker.activity.EditorTest.assertRedThenBlueOnly;
import static com.LanroRio.VideoMaker.activity.EditorTest.channel;
import static com.LanroRio.VideoMaker.activity.EditorTest.create;
import static com.LanroRio.VideoMaker.activity.EditorTest.editorDevice;
import static com.LanroRio.VideoMaker.activity.EditorTest.probe;
import static com.LanroRio.VideoMaker.activity.EditorTest.typeSeconds;
import static com.LanroRio.VideoMaker.activity.EditorTest.until;
import static com.LanroRio.VideoMaker.activity.EditorTest.writeSlides;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.LanroRio.VideoMaker.util.PreferenceManager;
import com.LanroRio.VideoMaker.util.Utils;
import com.TikTok.VideoMakerpro.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** This copy's editor, built directly on three slides (red, green, blue). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    Context ctx;
    ActivityController<VideoMakerMain> ctl;
    VideoMakerMain a;

    @Before
    public void device() {
        // Settings and Utils flags are static, so they are reset before each test.
        ctx = editorDevice();
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PreferenceManager.setisMusic(false);
        Utils.isFromOnlineFrame = false;
    }

    void open() throws Exception {
        writeSlides(ctx, 3);
        ctl = Robolectric.buildActivity(VideoMakerMain.class).setup();
        a = ctl.get();
    }

    /**
     * Sleeps in real time so the slideshow Timer thread can post, then runs everything queued on
     * the main looper.
     */
    void idle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent pickMusic() {
        // The tone is reported as 4049 ms long and ready with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TONE), new ShadowMediaPlayer.MediaInfo(4049, 0));
        a.findViewById(R.id.select_music_btn).performClick();
        // The picker itself never runs; its intent is returned so that musicChosen can answer it.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    void musicChosen(Intent pick) {
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("MusicFile", TONE).putExtra("audioname", "tone.mp3"));
    }

    @Test
    public void filterTabOpensBeforeTheFrameTabWasEverShown() throws Exception {
        open();
        a.findViewById(R.id.btnFilter).performClick();
        // The filter list must show even though the frame tab was never opened.
        assertEquals(View.VISIBLE, a.findViewById(R.id.hsFilterList).getVisibility());
    }

    @Test
    public void frameChosenBeforeTheMusicPickerStaysChosen() throws Exception {
        open();
        a.findViewById(R.id.btnFrame).performClick();
        until(() -> ((LinearLayout) a.findViewById(R.id.llFrameList)).getChildCount() == 4);
        ((LinearLayout) a.findViewById(R.id.llFrameList)).getChildAt(1).findViewById(R.id.llThumb).performClick();
        Intent pick = pickMusic();
        // The editor is only paused, not stopped, while the result comes in.
        ctl.pause();
        musicChosen(pick);
        ctl.resume();
        assertEquals(1, Utils.framePostion);
    }

    @Test
    public void onlineFrameTheEditorOpensWithIsTheOneTheVideoTakes() throws Exception {
        File own = new File(ctx.getFilesDir(), "VideoFrame/own");
        own.mkdirs();
        Files.copy(new File("stubs/frames/gold/frame.png").toPath(), new File(own, "frame.png").toPath());
        Files.write(new File(own, "dimen.txt").toPath(), "5 10 5 20\n".getBytes());
        Utils.isFromOnlineFrame = true;
        Utils.onlineFramePath = own.getAbsolutePath();
        open();
        a.findViewById(R.id.btnFrame).performClick();
        // Five tiles appear: the usual four plus the downloaded frame.
        until(() -> ((LinearLayout) a.findViewById(R.id.llFrameList)).getChildCount() == 5);
        assertEquals("file://" + own.getAbsolutePath() + "/frame.png", a.list.get(Utils.framePostion).path);
    }

    @Test
    public void typedSecondsThatAreNotAWholeNumberFromOneAreTwo() throws Exception {
        open();
        // sec_four is chosen first, so each typed length below must replace it.
        a.findViewById(R.id.sec_four).performClick();
        for (String typed : new String[]{"0", "1.5"}) {
            typeSeconds(a, typed);
            // Both 0 and 1.5 become 2 s, and three slides give 6 s, shown as 00:06.
            assertEquals("2", a.usersec);
            assertEquals("00:06", ((TextView) a.findViewById(R.id.tvEndVideo)).getText().toString());
            a.findViewById(R.id.btnPlay).performClick(); // plays: a 0 s length would divide by zero
            a.findViewById(R.id.btnPlay).performClick();
        }
    }

    @Test
    public void playAfterAShorterTypedLengthStopsAtItsEndAndTheTimerEndsWithTheScreen() throws Exception {
        open();
        ImageView play = a.findViewById(R.id.btnPlay);
        SeekBar bar = a.findViewById(R.id.sbVideo);
        play.performClick();
        // Plays for about 3.4 s and then pauses, which leaves the index past 3000.
        idle(3400);
        play.performClick();
        idle(200);
        assertTrue(a.seekindex > 3000);
        // At 1 s a slide the show lasts 3 s, so the index already lies past the end, and play must
        // return to the start and stop.
        typeSeconds(a, "1");
        play.performClick();
        idle(400);
        assertTrue(bar.getProgress() < 1000); // back at the start; ticks queued before the stop may follow
        // The button must again show the R.drawable.paly image.
        assertEquals(R.drawable.paly, shadowOf(play.getDrawable()).getCreatedFromResId());

        play.performClick(); // a tap pauses: the stop leaves the show marked as playing
        play.performClick();
        // After destroy, the index read 200 ms later must not change over the next 300 ms, which
        // shows that no timer tick still moves it.
        ctl.pause().stop().destroy();
        idle(200);
        int left = a.seekindex;
        idle(300);
        assertEquals(left, a.seekindex);
    }

    @Test
    public void closingTheMusicRowTwiceWithNoTrackKeepsTheScreen() throws Exception {
        open();
        a.findViewById(R.id.close_music_btn).performClick();
        a.findViewById(R.id.close_music_btn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.llSelectMusic).getVisibility());
    }

    @Test
    public void musicTimeGoesBackToZeroAtTheTrackEnd() throws Exception {
        open();
        musicChosen(pickMusic());
        a.findViewById(R.id.btnPlayAudio).performClick();
        // Twelve 500 ms steps move the looper clock by 6000 ms, past the 4049 ms track, so the
        // music time must read 00:00.
        for (int t = 0; t < 12; t++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals("00:00", ((TextView) a.findViewById(R.id.tvStartVideo2)).getText().toString());
    }

    @Test
    public void videoWithMusicHasEachSlideOnceInOrderAndTheMusicFromWhereTheUserLetGo() throws Exception {
        open();
        List<Integer> preview = new ArrayList<>();
        for (Bitmap b : a.slideBitmaps) {
            // Samples the centre pixel of each preview slide, and channel maps red, green and blue
            // to 0, 1 and 2.
            int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            preview.add(channel(Color.red(c), Color.green(c), Color.blue(c)));
        }
        assertEquals(Arrays.asList(0, 1, 2), preview);
        musicChosen(pickMusic());
        SeekBar music = a.findViewById(R.id.sbMusic);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(music).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(music);
        music.setProgress(2000);
        drag.onStopTrackingTouch(music);

        String video = create(a).getStringExtra("videourl");
        // The drag released at 2000 must start the tone at 2.0 s, with the arguments joined by
        // '&'.
        assertTrue(a.cmd.contains("&-ss&2.0&-i&" + TONE));
        int[] colours = new int[3];
        // probe returns the video's length, which must be 6 s within 0.5 s. It fills colours from
        // frames at 0.5, 2.5 and 4.5 s, one inside each 2 s slide.
        assertEquals(6, probe(video, new double[]{0.5, 2.5, 4.5}, colours), 0.5);
        assertArrayEquals(new int[]{0, 1, 2}, colours);
    }

    @Test
    public void aSlideDeletedOnTheArrangeScreenIsLeftOutOfTheVideo() throws Exception {
        writeSlides(ctx, 3);
        // Drops the second slide from createImageList and myUri and deletes its file before the
        // editor is built, so only red then blue may remain.
        new File(Utils.createImageList.remove(1)).delete(); // as the arrange screen deletes it
        Utils.myUri.remove(1);
        assertRedThenBlueOnly(Robolectric.buildActivity(VideoMakerMain.class).setup().get());
    }
}
