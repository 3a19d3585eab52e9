/*
 * Drives the editor activity under Robolectric with native graphics, using slide files written by
 * writeSlides. There is no network, and the music and online-frame flags are reset before each
 * test. Each test builds a fresh editor through open and checks timing text, the play timer, frame
 * choice across the music picker, closing music, or the rendered video. The slideshow timer is a
 * java.util.Timer, so its posts reach the main looper only after real sleeping followed by an
 * idle.
 */
package com.TikTok.VideoMaker.activity;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.LanroRio.VideoMaker.util.PreferenceManager;
import com.LanroRio.VideoMaker.util.Utils;
import com.TikTok.VideoMaker.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The TikTok copy's editor, opened offline on slides in the temp folder (red, green, blue). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoMakerMainTest {
    /**
     * ctx comes from device(), but c and a are set only by open, so a test that skips open must
     * not use them.
     */
    Context ctx;
    ActivityController<VideoMakerMain> c;
    VideoMakerMain a;

    @Before
    public void device() {
        ctx = editorDevice();
        // The shadow media player reports the tone as 4049 ms long and ready with no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TONE), new ShadowMediaPlayer.MediaInfo(4049, 0));
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // These flags are static and outlive each test, so they are reset before every one.
        PreferenceManager.setisMusic(false);
        Utils.isFromOnlineFrame = false;
    }

    /** n slides (red, green, blue) in the temp folder, then the editor. */
    void open(int n) throws IOException {
        writeSlides(ctx, n);
        // setup() runs create, start and resume, so the editor has already read the slides when
        // the test continues.
        c = Robolectric.buildActivity(VideoMakerMain.class).setup();
        a = c.get();
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs what the slideshow timer posts, without moving the clock, until cond holds. */
    void ticksUntil(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // Polls at most 200 times, 20 ms apart, which is about four seconds of wall time, and then
        // fails with "timed out". The sleep lets the Timer thread post, and idle runs those posts.
        for (int t = 0; !cond.getAsBoolean(); t++) {
            assertTrue("timed out", t < 200);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    View frameTile(int i) {
        return ((LinearLayout) a.findViewById(R.id.llFrameList)).getChildAt(i).findViewById(R.id.llThumb);
    }

    @Test
    public void typedZeroSecondsTakesTwoAndPlays() throws Exception {
        open(3);
        typeSeconds(a, "0");
        // A typed 0 is taken as 2 seconds per slide, so three slides give 3 × 2 = 6 s, shown as
        // 00:06.
        assertEquals("2", a.usersec);
        assertEquals("00:06", text(R.id.tvEndVideo));
        a.findViewById(R.id.btnPlay).performClick();
        assertTrue(a.isPlay);
        // Cancels the timer so its thread stops posting into later tests.
        a.mTimer.cancel();
    }

    @Test
    public void playAfterATabSwitchCancelsTheOldTimer() throws Exception {
        open(3);
        View play = a.findViewById(R.id.btnPlay);
        play.performClick();
        Timer first = a.mTimer;
        // Timer.schedule throws IllegalStateException on a cancelled Timer, so the assertion
        // proves that the second play, after a tab switch, cancelled the first timer.
        a.findViewById(R.id.btnSecond).performClick();
        play.performClick();
        a.mTimer.cancel();
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60000));
    }

    @Test
    public void barStopsAfterTheSlideLengthIsShortened() throws Exception {
        open(1);
        View play = a.findViewById(R.id.btnPlay);
        play.performClick(); // 2 s
        // Waits until the index passes 1000 in the single 2 s slide, then shortens the slide to 1
        // s from the seconds tab.
        ticksUntil(() -> a.seekindex > 1000);
        a.findViewById(R.id.btnSecond).performClick();
        typeSeconds(a, "1");
        play.performClick();
        // After the replay, the index and the bar must come back to 0 instead of running past the
        // new length.
        ticksUntil(() -> a.seekindex == 0);
        assertEquals(0, ((SeekBar) a.findViewById(R.id.sbVideo)).getProgress());
        a.mTimer.cancel();
    }

    @Test
    public void frameStaysChosenAfterTheMusicPicker() throws Exception {
        open(3);
        a.findViewById(R.id.btnFrame).performClick();
        // The frame list fills asynchronously, so until waits for all four tiles before tile 1 is
        // tapped.
        until(() -> ((LinearLayout) a.findViewById(R.id.llFrameList)).getChildCount() == 4);
        frameTile(1).performClick();
        a.findViewById(R.id.select_music_btn).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The picker result arrives while the editor is stopped, and only then is the editor
        // restarted and resumed.
        c.pause().stop();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("MusicFile", TONE).putExtra("audioname", "tone.mp3"));
        c.restart().resume();
        assertEquals("tone.mp3", text(R.id.tvMusicTrackName));
        assertEquals(1, Utils.framePostion);
    }

    @Test
    public void preselectedDownloadedFrameIsTheOneChosen() throws Exception {
        // Builds a downloaded frame folder in the app's files, holding the gold sample image and
        // its own dimen.txt, and sets the flags saying the editor came from that frame.
        File own = new File(ctx.getFilesDir(), "VideoFrame/own");
        own.mkdirs();
        Files.copy(new File("stubs/frames/gold/frame.png").toPath(), new File(own, "frame.png").toPath());
        Files.write(new File(own, "dimen.txt").toPath(), "5 10 5 20\n".getBytes());
        Utils.isFromOnlineFrame = true;
        Utils.onlineFramePath = own.getAbsolutePath();
        open(3);
        a.findViewById(R.id.btnFrame).performClick();
        // Five tiles appear, one more than without the downloaded frame.
        until(() -> ((LinearLayout) a.findViewById(R.id.llFrameList)).getChildCount() == 5);
        // The index framePostion holds must point at the downloaded frame's file URI.
        assertEquals("file://" + own.getAbsolutePath() + "/frame.png", a.list.get(Utils.framePostion).path);
    }

    @Test
    public void closeMusicTwiceLeavesNoMusic() throws Exception {
        open(3);
        View close = a.findViewById(R.id.close_music_btn);
        // The second tap comes when no track is set, yet mp must stay null and the select-music
        // row must stay visible.
        close.performClick();
        close.performClick();
        assertNull(a.mp);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llSelectMusic).getVisibility());
    }

    @Test
    public void slidesKeepTheirOrderAndTheMusicStartsWhereTheUserLetGo() throws Exception {
        open(3);
        int[] preview = new int[a.slideBitmaps.size()];
        for (int i = 0; i < preview.length; i++) {
            // Samples pixel (40, 40) of each preview slide, and channel maps red, green and blue
            // to 0, 1 and 2.
            int px = a.slideBitmaps.get(i).getPixel(40, 40);
            preview[i] = channel(Color.red(px), Color.green(px), Color.blue(px));
        }
        assertArrayEquals(new int[]{0, 1, 2}, preview);

        a.findViewById(R.id.select_music_btn).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("MusicFile", TONE).putExtra("audioname", "tone.mp3"));
        SeekBar bar = a.findViewById(R.id.sbMusic);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // The drag ends at progress 2000, so the command, whose arguments are joined by '&', must
        // start the music at 2.0 s.
        bar.setProgress(2000);
        drag.onStopTrackingTouch(bar);

        String video = create(a).getStringExtra("videourl");
        assertTrue(a.cmd, a.cmd.contains("&-ss&2.0&"));
        int[] colours = new int[3];
        // Samples the made video at 0.5, 2.5 and 4.5 s, one point inside each 2 s slide.
        probe(video, new double[]{0.5, 2.5, 4.5}, colours);
        assertArrayEquals(new int[]{0, 1, 2}, colours);
    }

    @Test
    public void aSlideDeletedOnTheArrangeScreenIsLeftOutOfTheVideo() throws Exception {
        writeSlides(ctx, 3);
        // Drops the second slide from createImageList and myUri and deletes its file before the
        // editor is built.
        new File(Utils.createImageList.remove(1)).delete(); // as the arrange screen deletes it
        Utils.myUri.remove(1);
        assertRedThenBlueOnly(Robolectric.buildActivity(VideoMakerMain.class).setup().get());
    }
}
