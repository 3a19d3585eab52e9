/*
 * Drives the slideshow editor end to end under Robolectric. Each test writes three coloured JPEG
 * slides, opens the arrange screen and presses Next to reach VideoMakerMain, then works the
 * preview, the duration buttons, frames, filters, music and Create. The static helpers
 * (editorDevice, writeSlides, until, typeSeconds, create, probe, assertRedThenBlueOnly) are public
 * so other tests can drive their own editor copy. Video checks run the machine's ffmpeg and
 * ffprobe on the produced file and read one averaged pixel per timestamp to tell which slide
 * colour shows. Most assertions need the main looper idled after a click, because playback,
 * downloads and ffmpeg results are posted to it.
 */
package com.LanroRio.VideoMaker.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.LanroRio.VideoMaker.R;
import com.LanroRio.VideoMaker.model.FramePointSet;
import com.LanroRio.VideoMaker.musictablayout.MusicSelaction;
import com.LanroRio.VideoMaker.util.PreferenceManager;
import com.LanroRio.VideoMaker.util.Utils;

import frameserver.FrameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The editor opened from the arrange screen on three slides (red, green, blue). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    /**
     * Resolved against the working directory when the class loads; the tests that use it tell the
     * shadow player the track is 4049 ms long.
     */
    public static final String TONE = new File("stubs/sample/VideoMakerMusic/tone.mp3").getAbsolutePath();
    Context ctx;
    ActivityController<VideoMakerMain> ctl;
    VideoMakerMain a;

    @Before
    public void device() {
        // Runs before every test, so each one starts on a GL-capable device with no music chosen.
        ctx = editorDevice();
        PreferenceManager.setisMusic(false);
    }

    /** The device the editor needs: GL ES 2, and players that, given no track, ignore pause and seek. */
    public static Context editorDevice() {
        Context ctx = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower,
        // so this value reads as 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // Applies to every MediaPlayer created from now on, the editor's music player included.
        ShadowMediaPlayer.setCreateListener((p, s) -> s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        return ctx;
    }

    /** n slides (red, green, blue) as the album screen leaves them: in the temp folder and the lists. */
    public static void writeSlides(Context ctx, int n) throws IOException {
        // The lists are cleared before refilling, so slides from an earlier call or test never
        // pile up behind the new ones.
        File temp = new File(Utils.getPath(ctx), "temp");
        temp.mkdirs();
        Utils.createImageList.clear();
        Utils.myUri.clear();
        // Only three colours exist, so n above 3 throws ArrayIndexOutOfBoundsException on the
        // colour lookup.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < n; i++) {
            Bitmap b = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
            b.eraseColor(colors[i]);
            // The names are 1-based and zero-padded to five digits (slide_00001.jpg,
            // slide_00002.jpg, …), so sorting by name keeps the slide order.
            File f = new File(temp, String.format("slide_%05d.jpg", i + 1));
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Both lists receive the same file path, in the same order.
            Utils.createImageList.add(f.getPath());
            Utils.myUri.add(f.getPath());
        }
    }

    void open() throws IOException {
        open(-1);
    }

    /** Three slides, the one at `deleted` (-1: none) deleted on the arrange screen, whose Next opens the editor. */
    void open(int deleted) throws IOException {
        writeSlides(ctx, 3);
        Activity list = Robolectric.setupActivity(SelectionListActivity.class);
        // A delete needs the tile's delete button and then Yes in the dialog that follows. The
        // arrange screen then starts itself again, so its restarted copy is built from that
        // intent, and that copy's Next is the one pressed.
        if (deleted >= 0) {
            ((GridView) list.findViewById(R.id.gvSelection)).getChildAt(deleted).findViewById(R.id.btnDelete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.llYes).performClick();
            list = Robolectric.buildActivity(SelectionListActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        }
        list.findViewById(R.id.btnNext).performClick();
        // The editor is built from the intent that Next started, so it gets whatever the arrange
        // screen put in it.
        ctl = Robolectric.buildActivity(VideoMakerMain.class, shadowOf(list).getNextStartedActivity()).setup();
        a = ctl.get();
    }

    void offline() {
        // With no active network the frame tab lists only its four built-in tiles, against six
        // when the frame server is reachable.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper (background tasks and ffmpeg report to it) until cond holds. */
    public static void until(BooleanSupplier cond) throws InterruptedException {
        // Each round moves the looper clock 100 ms and sleeps 50 ms of real time so background
        // threads can post. Giving up after 600 rounds means at least 30 s of real time before
        // "timed out".
        for (int t = 0; !cond.getAsBoolean(); t++) {
            assertTrue("timed out", t < 600);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int res(ImageView v) {
        // Gives the drawable resource the image was inflated from, which is how the play and pause
        // icons are told apart.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** 0, 1, 2: red, green or blue is the strongest channel. */
    public static int channel(int r, int g, int b) {
        // Ties go to the earlier channel. For example (200, 200, 10) gives 0, and (10, 200, 200)
        // gives 1.
        return r >= g && r >= b ? 0 : g >= b ? 1 : 2;
    }

    static int shown(ImageView v) {
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        // Only the centre pixel is read, which lies inside any frame border drawn around the
        // slide.
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return channel(Color.red(c), Color.green(c), Color.blue(c));
    }

    public static byte[] run(String... cmd) throws IOException {
        // Stderr is merged into the output and read to the end. The exit code is never checked, so
        // a failing tool returns its error text and does not throw.
        return new ProcessBuilder(cmd).redirectErrorStream(true).start().getInputStream().readAllBytes();
    }

    View tile(int listId, int i) {
        // The tile's llThumb child is the part that takes the click.
        return ((LinearLayout) a.findViewById(listId)).getChildAt(i).findViewById(R.id.llThumb);
    }

    FrameLayout.LayoutParams slideBox() {
        // A frame's insets show up as this view's margins, width and height.
        return (FrameLayout.LayoutParams) a.findViewById(R.id.slide_1).getLayoutParams();
    }

    /** The picker's answer as MusicSelaction gives it; the device's player knows the file. */
    void chooseMusic(String path, int ms) {
        // Registers the path with a duration, so the shadow player can prepare the file the picker
        // hands back.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        a.findViewById(R.id.select_music_btn).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MusicSelaction.class.getName(), pick.getComponent().getClassName());
        // Pausing and stopping before the result, then restarting and resuming, gives
        // onActivityResult the same lifecycle position it has on a device.
        ctl.pause().stop(); // the picker covers the editor
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("MusicFile", path).putExtra("audioname", new File(path).getName()));
        ctl.restart().resume();
        // The short idle lets the UI updates posted by the result handling run before the caller
        // makes its checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A tap on the music seek bar at the given track time, as the user picks a start point. */
    void tapMusicBar(int ms) {
        SeekBar bar = a.findViewById(R.id.sbMusic);
        // Maps ms linearly onto the track between the paddings, taking the bar's max as
        // milliseconds. Example: width 1000, padding 20 on each side, max 4049, ms 2000 gives x =
        // 20 + 960 × 2000 / 4049 ≈ 494.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (float) ms / bar.getMax();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN then UP at the same point is a tap, not a drag.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
        }
    }

    /** The "?" duration: the typed number of seconds a slide, confirmed. */
    public static void typeSeconds(Activity editor, String typed) {
        // sec_five is the "?" button. It opens the dialog with the number field.
        editor.findViewById(R.id.sec_five).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.alert_editslide)).setText(typed);
        dialog.findViewById(R.id.btn_dialog).performClick();
        // The dialog has to close on confirm whatever was typed, including empty or zero input.
        assertFalse(dialog.isShowing());
    }

    Intent create() throws InterruptedException {
        return create(a);
    }

    /** Create: the intent that opens MainActivity once ffmpeg is done. */
    public static Intent create(Activity editor) throws InterruptedException {
        editor.findViewById(R.id.RecordButton).performClick();
        // A one-slot array, because the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        // Other started activities are skipped; polling goes on until one of them targets
        // MainActivity.
        until(() -> (next[0] = shadowOf(editor).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(MainActivity.class.getName()));
        return next[0];
    }

    /** The length of a video in seconds, and the slide colour (0, 1, 2: red, green, blue) at each time. */
    public static double probe(String video, double[] at, int[] colours) throws IOException {
        for (int k = 0; k < at.length; k++) {
            // -ss before -i seeks the input. One frame is decoded and scaled to 1×1, so the three
            // rgb24 bytes written are the frame's average colour.
            byte[] px = run("ffmpeg", "-v", "error", "-ss", at[k] + "", "-i", video, "-frames:v", "1",
                    "-vf", "scale=1:1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
            // Java bytes are signed; masking with 255 brings each one back to 0..255 (for example
            // -1 becomes 255).
            colours[k] = channel(px[0] & 255, px[1] & 255, px[2] & 255);
        }
        // csv=p=0 prints just the duration number, which is trimmed and parsed.
        return Double.parseDouble(new String(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", video)).trim());
    }

    @Test
    public void previewPlaysTheSlidesAndDurationsSetTheLength() throws Exception {
        open();
        ImageView slide = a.findViewById(R.id.slide_1), play = a.findViewById(R.id.btnPlay);
        SeekBar bar = a.findViewById(R.id.sbVideo);
        // At the start the first slide, red, is shown. Three slides at the default 2 s each give
        // the 00:06 length.
        assertEquals(0, shown(slide));
        assertEquals("00:06", text(R.id.tvEndVideo));
        play.performClick();
        assertEquals(R.drawable.pause, res(play));
        // The sleeps are real time, because the slide timer runs on its own thread. Idling
        // afterwards applies the progress it posted.
        Thread.sleep(300);
        play.performClick();
        assertEquals(R.drawable.paly, res(play));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        int paused = bar.getProgress();
        assertTrue(paused > 0);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // While paused, real time passing must leave the bar where it stopped.
        assertEquals(paused, bar.getProgress());

        play.performClick();
        List<Integer> seen = new ArrayList<>(Arrays.asList(shown(slide)));
        // Runs one main-looper task at a time while playback lasts (at most 5000), noting each
        // change of the shown colour. A full run goes red, green, blue and back to red.
        for (int t = 0; t < 5000 && a.isPlay; t++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (shown(slide) != seen.get(seen.size() - 1)) {
                seen.add(shown(slide));
            }
        }
        // The timer is cancelled so it does not keep running after the test.
        a.mTimer.cancel();
        assertEquals(Arrays.asList(0, 1, 2, 0), seen);

        // The buttons set 2, 4, 6 and 8 s a slide, scaled below by three slides: sec_two 12 s,
        // sec_three 18 s, sec_four 24 s, sec_one 6 s.
        int[] buttons = {R.id.sec_two, R.id.sec_three, R.id.sec_four, R.id.sec_one};
        String[] ends = {"00:12", "00:18", "00:24", "00:06"};
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            assertEquals(ends[i], text(R.id.tvEndVideo));
        }
        // The button last chosen, sec_one, shows the two_presed drawable.
        assertEquals(R.drawable.two_presed, res(a.findViewById(R.id.sec_one)));
        typeSeconds(a, "5");
        // Five typed seconds × three slides give 00:15. The typed text is also kept as the string
        // usersec.
        assertEquals("00:15", text(R.id.tvEndVideo));
        assertEquals("5", a.usersec);
    }

    @Test
    public void typedDurationEmptyOrZeroMeansTwoSeconds() throws Exception {
        open();
        for (String typed : new String[]{"", "0"}) {
            // Another length is chosen first, so the check proves the typed value resets to 2 s
            // and does not just leave the old length.
            a.findViewById(R.id.sec_four).performClick();
            typeSeconds(a, typed);
            assertEquals("00:06", text(R.id.tvEndVideo));
            assertEquals("2", a.usersec);
        }
        // Play must still start with the corrected length.
        a.findViewById(R.id.btnPlay).performClick();
        assertTrue(a.isPlay);
        a.mTimer.cancel();
    }

    @Test
    public void slideshowTimerStopsAfterATabSwitchAndEndsPastAShorterLength() throws Exception {
        open();
        ImageView play = a.findViewById(R.id.btnPlay);
        SeekBar bar = a.findViewById(R.id.sbVideo);
        play.performClick();
        a.findViewById(R.id.selectmusic).performClick(); // the music tab stops the show
        // The first tap starts the show again after the tab switch and the second pauses it. The
        // bar must then stay still.
        play.performClick();
        play.performClick();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        int paused = bar.getProgress();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(paused, bar.getProgress());

        // Paused at about 3.3 s of 24 s, then 1 s a slide (3 s in all): the next play ends at once.
        a.findViewById(R.id.sec_four).performClick();
        // At 8 s a slide (24 s in all), about 3.3 s of real play runs before the pause.
        play.performClick();
        Thread.sleep(3300);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        typeSeconds(a, "1");
        play.performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // With the shorter length already passed, play ends straight away: the start label goes
        // back to 00:00 and the icon back to play.
        assertEquals("00:00", text(R.id.tvStartVideo));
        assertEquals(R.drawable.paly, res(play));
    }

    @Test
    public void frameTabListsTheBuiltInFramesAndFramesThePreview() throws Exception {
        offline();
        open();
        a.findViewById(R.id.btnFrame).performClick();
        // Four tiles, the first of which clears any frame (see the tile 0 click below).
        until(() -> ((LinearLayout) a.findViewById(R.id.llFrameList)).getChildCount() == 4);
        FrameLayout preview = a.findViewById(R.id.flPreview);
        int w = preview.getWidth(), h = preview.getHeight();
        tile(R.id.llFrameList, 1).performClick();
        FrameLayout.LayoutParams box = slideBox();
        // Tile 1 insets the slide by 4% of the width left and right and 3% of the height top and
        // bottom, using integer division. Example: w 1000, h 800 gives left 40, top 24, width 920,
        // height 752.
        assertArrayEquals(new int[]{w * 4 / 100, h * 3 / 100, w - 2 * (w * 4 / 100), h - 2 * (h * 3 / 100)},
                new int[]{box.leftMargin, box.topMargin, box.width, box.height});
        ImageView frame = a.findViewById(R.id.slide_frame);
        assertNotNull(((BitmapDrawable) frame.getDrawable()).getBitmap());
        assertEquals(1, Utils.framePostion);
        // Choosing music takes the editor through pause, stop, restart and resume, and the frame
        // choice must outlast that.
        chooseMusic(TONE, 4049); // the frame stays chosen for the video
        assertEquals(1, Utils.framePostion);

        // Tile 0 removes the frame: the slide fills the preview, the overlay has no bitmap and the
        // position goes back to -1.
        tile(R.id.llFrameList, 0).performClick();
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, slideBox().width);
        assertNull(((BitmapDrawable) frame.getDrawable()).getBitmap());
        assertEquals(-1, Utils.framePostion);
    }

    @Test
    public void onlineFramesAreListedDownloadedAndApplied() throws Exception {
        FrameServer server = FrameServer.start(new File("stubs/frames").getAbsoluteFile());
        // Routes the app's plain HTTP through the local server, so the frames.example host never
        // has to resolve.
        server.useAsHttpProxy();
        try {
            open();
            a.findViewById(R.id.btnFrame).performClick();
            // Six tiles once the online list has loaded; the last one is the gold frame's
            // thumbnail URL.
            until(() -> ((LinearLayout) a.findViewById(R.id.llFrameList)).getChildCount() == 6);
            assertEquals("http://frames.example/frames/gold/thumb.png", a.list.get(5).path);
            FrameLayout preview = a.findViewById(R.id.flPreview);
            int w = preview.getWidth(), h = preview.getHeight();
            tile(R.id.llFrameList, 5).performClick();
            // The frame is applied only after its files download, so the test waits for the left
            // margin to reach 5% of the width.
            until(() -> slideBox().leftMargin == w * 5 / 100);
            // gold/dimen.txt: "5 10 5 20", percentages of the preview
            FrameLayout.LayoutParams box = slideBox();
            // Example: w = h = 1000 gives top 100, width 900 (1000 − 2 × 50) and height 700 (1000
            // − 100 − 200).
            assertArrayEquals(new int[]{h * 10 / 100, w - 2 * (w * 5 / 100), h - (h * 10 / 100 + h * 20 / 100)},
                    new int[]{box.topMargin, box.width, box.height});
            // The download lands in the app's files folder under VideoFrame/<name>, as
            // byte-identical copies.
            File gold = new File(ctx.getFilesDir(), "VideoFrame/gold");
            assertArrayEquals(Files.readAllBytes(new File("stubs/frames/gold/frame.png").toPath()),
                    Files.readAllBytes(new File(gold, "frame.png").toPath()));
            assertTrue(new File(gold, "dimen.txt").isFile());
            assertNotNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.slide_frame)).getDrawable()).getBitmap());
        } finally {
            // The server is stopped and the proxy properties cleared even on failure, so later
            // tests do not send HTTP through a dead proxy.
            server.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void frameInsetsComeFromMapFrameOrFromDimenTxt() throws Exception {
        // Puts a frame already on the device before the editor opens: the gold image with the same
        // dimen.txt insets.
        File own = new File(ctx.getFilesDir(), "VideoFrame/own");
        own.mkdirs();
        Files.copy(new File("stubs/frames/gold/frame.png").toPath(), new File(own, "frame.png").toPath());
        Files.write(new File(own, "dimen.txt").toPath(), "5 10 5 20\n".getBytes());
        offline();
        Utils.isFromOnlineFrame = true; // opened with this downloaded frame chosen
        Utils.onlineFramePath = own.getAbsolutePath();
        open();
        // mapFrame is private, so it is reached through reflection.
        Method mapFrame = VideoMakerMain.class.getDeclaredMethod("mapFrame", int.class, int.class);
        mapFrame.setAccessible(true);
        Utils.framePostion = 3;
        FramePointSet p = (FramePointSet) mapFrame.invoke(a, 1000, 500);
        // For a 1000×500 preview, position 3 gives left 0, top 0, full width and height 470, while
        // position 20 gives left 130, top 100, 740×315.
        assertArrayEquals(new int[]{0, 0, 1000, 470}, new int[]{p.left, p.top, p.width, p.height});
        Utils.framePostion = 20;
        p = (FramePointSet) mapFrame.invoke(a, 1000, 500);
        assertArrayEquals(new int[]{130, 100, 740, 315}, new int[]{p.left, p.top, p.width, p.height});
        // Positions 0 and 21 map to no frame at all, so mapFrame returns null.
        for (int none : new int[]{0, 21}) {
            Utils.framePostion = none;
            assertNull(mapFrame.invoke(a, 1000, 500));
        }
        // The double space gives an empty field between 5 and 10, and that field comes out as -1.
        assertArrayEquals(new int[]{5, -1, 10}, a.toIntArray("5  10"));

        // A frame downloaded before: its dimen.txt in percent of the preview square.
        a.findViewById(R.id.btnFrame).performClick();
        // Offline, the list is the four built-in tiles plus the frame found on the device.
        until(() -> ((LinearLayout) a.findViewById(R.id.llFrameList)).getChildCount() == 5);
        // Opening with a downloaded frame chosen moves framePostion to that frame's entry, a file:
        // URL to its image.
        assertEquals("file://" + new File(own, "frame.png"), a.list.get(Utils.framePostion).path);
        tile(R.id.llFrameList, 4).performClick();
        // Here the insets are percentages of a square side derived from Utils.width. Example:
        // width 480 gives side 465, so left 23, top 46, width 419, height 326.
        int side = Utils.width - Utils.width * 15 / 480;
        FrameLayout.LayoutParams box = slideBox();
        assertArrayEquals(new int[]{side * 5 / 100, side * 10 / 100, side - 2 * (side * 5 / 100), side - side * 10 / 100 - side * 20 / 100},
                new int[]{box.leftMargin, box.topMargin, box.width, box.height});
    }

    @Test
    public void filterTilesAndChoiceGoThroughGpuImage() throws Exception {
        open();
        a.findViewById(R.id.btnFilter).performClick();
        LinearLayout tiles = a.findViewById(R.id.llhsList);
        assertEquals(1, tiles.getChildCount()); // Default; GPUImage renders the rest, without GL here
        Bitmap thumb = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Each handed-back bitmap adds one tile: 1 Default + 14 = 15.
        for (int i = 0; i < 14; i++) {
            a.response(thumb); // what GPUImage hands back for each filter
        }
        // The tiles are added through the main looper, so it is idled before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, tiles.getChildCount());
        assertEquals("Lomo", ((TextView) tiles.getChildAt(6).findViewById(R.id.tvEffectName)).getText());
        try {
            // With no GL the click may throw, but the chosen index is already set by then. Tile 6
            // ("Lomo") is filter index 5.
            tile(R.id.llhsList, 6).performClick();
        } catch (Throwable noGl) {
            // the filtered preview needs EGL
        }
        assertEquals(5, Utils.filterIndex);

        a.findViewById(R.id.btnSticker).performClick();
        // The sticker button only shows a toast with this text here.
        assertEquals("StickerListActivity", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void musicIsShownPlayedSeekedAndClosed() throws Exception {
        open();
        // 4049 ms shows as 00:04: the length is cut to whole seconds.
        chooseMusic(TONE, 4049);
        assertEquals("tone.mp3", text(R.id.tvMusicTrackName));
        assertEquals("00:04", text(R.id.tvEndVideo2));
        assertEquals(View.VISIBLE, a.findViewById(R.id.llSelctedMusic).getVisibility());
        ImageView play = a.findViewById(R.id.btnPlayAudio);
        int[] seeks = {0};
        // Counts the seeks, so the test can check that only the tap below seeks.
        a.mp.setOnSeekCompleteListener(p -> seeks[0]++);
        play.performClick();
        assertTrue(a.mp.isPlaying());
        assertEquals(R.drawable.pause, res(play));
        // Moving the looper clock 1600 ms also moves the shadow track and the bar's label that
        // follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals("00:01", text(R.id.tvStartVideo2)); // the bar follows the track, which plays on unseeked
        assertEquals(0, seeks[0]);
        // The tap at 2000 ms sets the label, seeks the player once and lets it carry on from
        // there.
        tapMusicBar(2000);
        assertEquals("00:02", text(R.id.tvStartVideo2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.mp.getCurrentPosition() >= 2000);
        assertEquals(1, seeks[0]);
        play.performClick();
        assertFalse(a.mp.isPlaying());
        assertEquals(R.drawable.paly, res(play));
        // Closing the music releases the player (mp becomes null), clears the music flag and
        // brings back the add-music row.
        a.findViewById(R.id.btnCloseMusic).performClick();
        assertNull(a.mp);
        assertFalse(PreferenceManager.getisMusic());
        assertEquals(View.VISIBLE, a.findViewById(R.id.llSelectMusic).getVisibility());
        a.findViewById(R.id.close_music_btn).performClick(); // the add row's close, with no track
        assertEquals(View.VISIBLE, a.findViewById(R.id.llSelectMusic).getVisibility());
    }

    @Test
    public void createMakesTheVideoWithAndWithoutMusic() throws Exception {
        // Each pass opens a fresh editor; open rewrites the slides, so both videos come from the
        // same three.
        for (boolean music : new boolean[]{false, true}) {
            open();
            if (music) {
                chooseMusic(TONE, 4049);
                tapMusicBar(2000); // the track from 2 s of its 4 s
            }
            a.findViewById(R.id.sec_two).performClick(); // 4 s a slide
            Intent made = create();
            String video = made.getStringExtra("videourl");
            String[] probe = new String(run("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:stream=codec_type", "-of", "csv=p=0", video)).trim().split("\\s+");
            assertEquals(music ? "[video, audio]" : "[video]",
                    Arrays.toString(Arrays.copyOf(probe, probe.length - 1)));
            // Three slides × 4 s = 12 s, within half a second.
            assertEquals(12, Double.parseDouble(probe[probe.length - 1]), 0.5);
            if (music) {
                // Starting the track at 2 s leaves about 2 s of audio, checked within 0.3 s.
                assertEquals(2.05, Double.parseDouble(new String(run("ffprobe", "-v", "error", "-select_streams", "a",
                        "-show_entries", "stream=duration", "-of", "csv=p=0", video)).trim()), 0.3);
            }
            int[] colours = new int[3];
            // 0.5, 4.5 and 8.5 s fall inside the first, second and third 4-s slides.
            probe(video, new double[]{0.5, 4.5, 8.5}, colours);
            assertArrayEquals(new int[]{0, 1, 2}, colours);
            Activity shown = Robolectric.buildActivity(MainActivity.class, made).setup().get();
            // MainActivity plays the path it gets as videourl.
            assertEquals(video, shadowOf((VideoView) shown.findViewById(R.id.videoView)).getVideoPath());
        }
    }

    @Test
    public void aSlideDeletedOnTheArrangeScreenIsLeftOutOfTheVideo() throws Exception {
        // Deletes the green slide, at index 1.
        open(1);
        assertRedThenBlueOnly(a);
    }

    /** The editor, on red and blue left after green was deleted, makes a video of 4 s slides. */
    public static void assertRedThenBlueOnly(Activity editor) throws Exception {
        editor.findViewById(R.id.sec_two).performClick();
        int[] colours = new int[2];
        // Samples at 0.5 and 4.0 s land in the first and second 4-s slides, and a length under 8 s
        // means only two slides were joined.
        assertTrue(probe(create(editor).getStringExtra("videourl"), new double[]{0.5, 4.0}, colours) < 8); // no third slide
        assertArrayEquals(new int[]{0, 2}, colours);
    }

    @Test
    public void failingFfmpegRunOpensMainActivityWithoutVideo() throws Exception {
        File bad = new File(ctx.getFilesDir(), "bad.mp3");
        // The file holds text, not audio, so the ffmpeg run fails. The shadow player still accepts
        // it, because chooseMusic registers it with 4000 ms.
        Files.write(bad.toPath(), "not audio".getBytes());
        open();
        chooseMusic(bad.getPath(), 4000);
        Intent made = create();
        // A failed run starts MainActivity with no extras, and that screen then shows its no-video
        // message in place of the player.
        assertNull(made.getExtras());
        Activity shown = Robolectric.buildActivity(MainActivity.class, made).setup().get();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.tvNoVideo).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.videoView).getVisibility());
    }

    @Test
    public void fileExtIsTheTextAfterTheLastDot() {
        // Only the part after the last dot is kept, so "v1" is skipped.
        assertEquals("mp4", VideoMakerMain.getFileExt("/a/clip.v1.mp4"));
        // With no dot the whole input comes back.
        assertEquals("/sdcard/clip", VideoMakerMain.getFileExt("/sdcard/clip"));
        assertEquals("a.b", VideoMakerMain.getFileExt("a.b"));
    }
}
