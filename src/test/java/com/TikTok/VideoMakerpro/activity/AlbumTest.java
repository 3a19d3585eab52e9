/*
 * Builds the album screen directly and runs its prepareImageForSave task on one queued photo. It
 * checks that one slide file is written, square at Utils.width, and that image_detail gets one row
 * with that file's path. Tasks run inline and the looper is idled, so the whole chain ends before
 * the assertions.
 */
package com.TikTok.VideoMakerpro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.LanroRio.VideoMaker.dbhelper.AssetsDataBaseHelper;
import com.LanroRio.VideoMaker.model.ImageSelect;
import com.LanroRio.VideoMaker.tablayout.HomeTab;
import com.LanroRio.VideoMaker.util.Utils;
import com.squareup.picasso.PicassoProvider;

import device.MediaStoreProvider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** This copy's album screen, built directly; its save chain started as a starter would. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    @Test
    public void aQueuedPhotoBecomesASquareSlideWithItsRow() {
        // Utils keeps these lists and counters statically, so entries from earlier tests are
        // cleared first.
        Utils.imageUri.clear();
        Utils.createImageList.clear();
        Utils.selectImageList.clear();
        Utils.imgCount = 1;
        Utils.bitmap = null;
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Robolectric.setupContentProvider(PicassoProvider.class);
        // AsyncTasks run on the calling thread, so execute() finishes its background work at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The sample Camera folder is indexed into the media provider, which then serves the
        // photo's content URI.
        MediaStoreProvider.addFiles(RuntimeEnvironment.getApplication().getContentResolver(), new File("stubs/sample/Camera").getAbsoluteFile());
        Robolectric.buildActivity(HomeTab.class).setup(); // the device's albums and screen size
        DisplayAlbumActivity album = Robolectric.buildActivity(DisplayAlbumActivity.class,
                new Intent().putExtra("bucketid", 0)).setup().get();
        ImageSelect photo = new ImageSelect();
        photo.imgUri = "content://media/external/images/media/1";
        Utils.selectImageList.add(photo);

        // prepareImageForSave is an inner class, so it is created on the album instance.
        album.new prepareImageForSave().execute();
        // Idling runs whatever the task posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, Utils.createImageList.size());
        Bitmap slide = BitmapFactory.decodeFile(Utils.createImageList.get(0));
        assertEquals(Utils.width, slide.getWidth());
        assertEquals(Utils.width, slide.getHeight());
        // The one stored path must equal the slide file's path.
        Cursor c = new AssetsDataBaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT path FROM image_detail", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(Utils.createImageList.get(0), c.getString(0));
    }
}
