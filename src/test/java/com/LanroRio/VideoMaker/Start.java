/*
 * Runs one launch under Robolectric with native graphics. It registers the providers and media
 * files, gives ShadowMediaPlayer each track's duration, reports GL ES 2, and starts FrameServer on
 * stubs/frames. It then builds the manifest's launcher activity. Images load on background threads
 * and post to the main looper, so the test alternates sleeps and looper idles before drawing the
 * decor view into target/start.png. Nothing is asserted.
 */
package com.LanroRio.VideoMaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import device.MediaStoreProvider;
import frameserver.FrameServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app as a user opens it, on the files under -Dmedia (default: stubs/sample): the
 * host's part is to declare the device (its MediaStore, media player and GL ES 2), to start the
 * frame server stand-in, and to open the launcher activity; then it saves the screen as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        // the system starts the manifest's providers; Robolectric does not
        Robolectric.setupContentProvider(PicassoProvider.class);
        // "media" is the authority MediaStore's content URIs use, so the queries below reach this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaStoreProvider.addFiles(resolver, new File(System.getProperty("media", "stubs/sample")).getAbsoluteFile());
        Cursor audio = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null);
        while (audio.moveToNext()) {
            // Each track path becomes a DataSource with its duration and no preparation delay, so
            // a player prepared on that file reports that length.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getString(0)),
                    new ShadowMediaPlayer.MediaInfo((int) audio.getLong(1), 0));
        }
        audio.close();
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower,
        // so this reads as 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        FrameServer.start(new File("stubs/frames")).useAsHttpProxy();

        // as the device's runtime does at its start, set up the native JNI class references on
        // this thread before the app's image threads use them
        try (FileInputStream none = new FileInputStream("/dev/null")) {
            BitmapFactory.decodeFileDescriptor(none.getFD());
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the manifest's launch intent, so the test follows whichever
        // activity that names.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and makes the window visible, so the layout is done
        // before the capture.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Twenty rounds of a 100 ms sleep plus a 100 ms looper advance give the loaders about two
        // seconds.
        for (int i = 0; i < 20; i++) { // the images load on their own threads, then post here
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        View root = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; a zero size would make createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 changes nothing.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + launcher.getSimpleName() + " saved as " + png);
    }
}
