/*
 * Drives the album flow through real activities and files. setUp writes four solid-colour JPEGs
 * into DCIM and indexes them. openAlbum taps the home row and builds the album screen from the
 * captured intent, and makeSlides taps thumbnails in order and presses Next. AsyncTasks run
 * inline, so after one looper idle each test can check the slide files, the image_detail rows and
 * the shared Utils lists directly.
 */
package com.LanroRio.VideoMaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.LanroRio.VideoMaker.R;
import com.LanroRio.VideoMaker.dbhelper.AssetsDataBaseHelper;
import com.LanroRio.VideoMaker.tablayout.HomeTab;
import com.LanroRio.VideoMaker.util.PreferenceManager;
import com.LanroRio.VideoMaker.util.Utils;
import com.squareup.picasso.PicassoProvider;

import device.MediaStoreProvider;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Home, album, making the slides, arranging them. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    File dcim;

    @Before
    public void setUp() throws Exception {
        // The Utils lists and counters are static and outlive a test, so each case starts from
        // empty lists, imgCount 1 and no bitmap.
        Utils.imageUri.clear();
        Utils.myUri.clear();
        Utils.createImageList.clear();
        Utils.selectImageList.clear();
        Utils.imgCount = 1;
        Utils.bitmap = null;
        PreferenceManager.setCounter(0);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Robolectric.setupContentProvider(PicassoProvider.class); // the manifest's provider: the device creates it
        // With inline execution the save chain has finished by the time the click and a single
        // looper idle return.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the save chain's tasks, one after the other
        dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // Holiday gets three photos (200x100 red, 100x200 green, 150x150 blue) and Pets one, which
        // the album counts, the pick order and the colour checks below depend on.
        photo("Holiday/a.jpg", 200, 100, Color.RED);
        photo("Holiday/b.jpg", 100, 200, Color.GREEN);
        photo("Holiday/c.jpg", 150, 150, Color.BLUE);
        photo("Pets/d.jpg", 120, 120, Color.YELLOW);
        // The home test expects d.jpg, the fourth file written, to be media id 4.
        MediaStoreProvider.addFiles(RuntimeEnvironment.getApplication().getContentResolver(), dcim);
    }

    private void photo(String name, int w, int h, Color color) throws Exception {
        // JPEG holds no alpha, so the image is plain RGB.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        File f = new File(dcim, name);
        // The folder name becomes the album, as the home test's "Pets" row shows.
        f.getParentFile().mkdirs();
        ImageIO.write(img, "jpg", f);
    }

    private String path(String name) {
        return new File(dcim, name).getAbsolutePath();
    }

    private static Intent nextStarted(Activity a) {
        // Returns null when nothing was started, which the error test relies on.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Home, then a tap on the album row, as the user does. */
    private DisplayAlbumActivity openAlbum(int row) {
        HomeTab home = Robolectric.buildActivity(HomeTab.class).setup().get();
        ListView lv = home.findViewById(R.id.lvAlbum);
        shadowOf(lv).performItemClick(row);
        // Robolectric does not follow the started intent itself, so the album screen is built from
        // the captured one.
        return Robolectric.buildActivity(DisplayAlbumActivity.class, nextStarted(home)).setup().get();
    }

    private static View cell(DisplayAlbumActivity album, int pos, int id) {
        RecyclerView rv = album.findViewById(R.id.recycler_view);
        // The view holder exists only for laid-out rows; setup has already laid out these small
        // grids.
        return rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    private static int shown(View iv) {
        // Reports which drawable resource the ImageView was given, so the test can tell the picked
        // overlay from the plain frame.
        return shadowOf(((ImageView) iv).getDrawable()).getCreatedFromResId();
    }

    /** Picks the photos of the first album in the given order and taps Next. */
    private Intent makeSlides(int... picks) {
        DisplayAlbumActivity album = openAlbum(0);
        for (int p : picks) {
            cell(album, p, R.id.ivThumbImg).performClick();
        }
        album.findViewById(R.id.btnAlbumNext).performClick();
        // Runs what Next posted to the main thread before the started intent is read; the result
        // is null if nothing started.
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted(album);
    }

    @Test
    public void homeListsAlbumsAndOpensTheTappedOneByIndex() {
        HomeTab home = Robolectric.buildActivity(HomeTab.class).setup().get();
        // onCreate copied the display metrics into Utils.
        assertEquals(home.getResources().getDisplayMetrics().widthPixels, Utils.width);
        assertEquals(home.getResources().getDisplayMetrics().heightPixels, Utils.height);
        // Two buckets, Holiday with three photos and Pets with one; none is picked yet, so imgPos
        // is -1.
        assertEquals(2, Utils.imageUri.size());
        assertEquals(3, Utils.imageUri.get(0).imgUri.size());
        assertEquals(-1, Utils.imageUri.get(0).imgUri.get(2).imgPos);
        assertEquals("content://media/external/images/media/4", Utils.imageUri.get(1).imgUri.get(0).imgUri.toString());

        ListView lv = home.findViewById(R.id.lvAlbum);
        assertEquals(2, lv.getAdapter().getCount());
        // Both rows fit on screen, so child 1 is the Pets row.
        View row = lv.getChildAt(1);
        assertEquals("Pets", ((TextView) row.findViewById(R.id.tvAlbumName)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tvAlbumCount)).getText().toString());

        shadowOf(lv).performItemClick(1);
        Intent intent = nextStarted(home);
        assertEquals(DisplayAlbumActivity.class.getName(), intent.getComponent().getClassName());
        // The extra is the row position, which equals the index in Utils.imageUri.
        assertEquals(1, intent.getIntExtra("bucketid", -1));
        DisplayAlbumActivity album = Robolectric.buildActivity(DisplayAlbumActivity.class, intent).setup().get();
        assertEquals(1, ((RecyclerView) album.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void albumTapPicksInOrderTapAgainUnpicksAndBackRecounts() {
        DisplayAlbumActivity album = openAlbum(0);
        assertEquals(3, ((RecyclerView) album.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // Picking c then a: myUri follows tap order, and imgPos records it as 0 for c and 1 for a.
        cell(album, 2, R.id.ivThumbImg).performClick();
        cell(album, 0, R.id.ivThumbImg).performClick();
        assertEquals(Arrays.asList(path("Holiday/c.jpg"), path("Holiday/a.jpg")), Utils.myUri);
        assertEquals(0, Utils.imageUri.get(0).imgUri.get(2).imgPos);
        assertEquals(1, Utils.imageUri.get(0).imgUri.get(0).imgPos);
        assertEquals(R.drawable.select_image, shown(cell(album, 2, R.id.ivImgSelection)));

        // Tapping c again removes it from myUri, resets its imgPos to -1 and restores the plain
        // frame.
        cell(album, 2, R.id.ivThumbImg).performClick();
        assertEquals(Arrays.asList(path("Holiday/a.jpg")), Utils.myUri);
        assertEquals(-1, Utils.imageUri.get(0).imgUri.get(2).imgPos);
        assertEquals(R.drawable.album_gridimage_frame, shown(cell(album, 2, R.id.ivImgSelection)));

        album.findViewById(R.id.btnBack).performClick();
        // Back stores the album's picked count: one photo, a, remains.
        assertEquals(1, Utils.imageUri.get(0).count);
        assertTrue(album.isFinishing());

        // An album index past the list (the list was rebuilt smaller): Back still closes.
        album = Robolectric.buildActivity(DisplayAlbumActivity.class,
                new Intent().putExtra("bucketid", Utils.imageUri.size())).setup().get();
        album.findViewById(R.id.btnBack).performClick();
        assertTrue(album.isFinishing());
        // The out-of-range Back leaves album 0's count unchanged.
        assertEquals(1, Utils.imageUri.get(0).count);
    }

    @Test
    public void nextMakesOneSquareSlidePerPickInPickOrder() throws Exception {
        // Picks b then a, so slide 1 must be green and slide 2 red. Numbering starts at 00001
        // because imgCount begins at 1.
        Intent intent = makeSlides(1, 0);
        assertEquals(SelectionListActivity.class.getName(), intent.getComponent().getClassName());
        String temp = Utils.getPath(RuntimeEnvironment.getApplication()) + "/temp/";
        assertEquals(Arrays.asList(temp + "slide_00001.jpg", temp + "slide_00002.jpg"), Utils.createImageList);
        int[] colours = {Color.GREEN.getRGB(), Color.RED.getRGB()};
        for (int i = 0; i < 2; i++) {
            BufferedImage slide = ImageIO.read(new File(Utils.createImageList.get(i)));
            // Every slide is a Utils.width square, whatever the photo's shape.
            assertEquals(Utils.width, slide.getWidth());
            assertEquals(Utils.width, slide.getHeight());
            near(colours[i], slide.getRGB(Utils.width / 2, Utils.width / 2));
            // b is portrait and a landscape, so the fitted photo leaves black bars at the sides or
            // at top and bottom; point (2,2) lies in a bar either way. The black comes from
            // PreferenceManager's default background.
            near(0, slide.getRGB(2, 2)); // the bar beside the fitted photo
        }
        // Two picks give exactly two slides.
        assertFalse(new File(temp + "slide_00003.jpg").exists());
        List<String> rows = new ArrayList<String>();
        Cursor c = new AssetsDataBaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT path FROM image_detail", null);
        while (c.moveToNext()) {
            rows.add(c.getString(0));
        }
        // Each slide path was saved to image_detail, in slide order.
        assertEquals(Utils.createImageList, rows);
        // The save chain empties its queue when done.
        assertTrue(Utils.selectImageList.isEmpty());
    }

    @Test
    public void anUnreadablePhotoStopsWithTheErrorToast() {
        DisplayAlbumActivity album = openAlbum(0);
        cell(album, 0, R.id.ivThumbImg).performClick();
        // The photo is deleted after it was picked, so its path is still in myUri but decoding it
        // fails during the save chain.
        new File(path("Holiday/a.jpg")).delete();
        album.findViewById(R.id.btnAlbumNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error in Creating Image ", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(album));
        // The failure closes the progress dialog and starts no screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void near(int rgb, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red and skip alpha; 40 per channel absorbs
        // JPEG error. Red, 0xFFFF0000, expects bytes 0, 0 and 255.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(rgb >> shift & 0xff, actual >> shift & 0xff, 40);
        }
    }

    private static View rowButton(SelectionListActivity screen, int pos, int id) {
        // All rows fit on screen, so child index equals adapter position.
        return ((GridView) screen.findViewById(R.id.gvSelection)).getChildAt(pos).findViewById(id);
    }

    @Test
    public void arrangeShowsSlidesEditToastsAndDeleteRemovesTheMiddleOne() {
        SelectionListActivity screen = Robolectric.buildActivity(SelectionListActivity.class, makeSlides(0, 1, 2)).setup().get();
        List<String> slides = new ArrayList<String>(Utils.createImageList);
        GridView grid = screen.findViewById(R.id.gvSelection);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(slides.get(2), grid.getAdapter().getItem(2));
        // Two columns, so each thumbnail is half the screen wide.
        assertEquals(Utils.width / 2, rowButton(screen, 0, R.id.ivThumbImg).getLayoutParams().width);

        rowButton(screen, 0, R.id.btnEdit).performClick();
        // Edit is expected to show a toast with this exact text.
        assertEquals("ImageEditorActivity", ShadowToast.getTextOfLatestToast());

        // Deleting the middle slide asks first; Yes removes its file, its createImageList entry
        // and the matching picked photo b, and leaves a and c.
        rowButton(screen, 1, R.id.btnDelete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.llYes).performClick();
        assertFalse(new File(slides.get(1)).exists());
        assertTrue(new File(slides.get(2)).exists());
        assertEquals(Arrays.asList(slides.get(0), slides.get(2)), Utils.createImageList);
        assertEquals(Arrays.asList(path("Holiday/a.jpg"), path("Holiday/c.jpg")), Utils.myUri);
        // After the delete the screen starts itself again, and the new instance lists the two
        // remaining slides.
        Intent again = nextStarted(screen);
        assertEquals(SelectionListActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(2, ((GridView) Robolectric.buildActivity(SelectionListActivity.class, again).setup().get()
                .findViewById(R.id.gvSelection)).getAdapter().getCount());
    }

    @Test
    public void noInTheDeleteDialogKeepsTheSlide() {
        SelectionListActivity screen = Robolectric.buildActivity(SelectionListActivity.class, makeSlides(0)).setup().get();
        rowButton(screen, 0, R.id.btnDelete).performClick();
        // No closes the dialog and leaves the file, the lists and the grid untouched.
        ShadowDialog.getLatestDialog().findViewById(R.id.llNo).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(Utils.createImageList.get(0)).exists());
        assertEquals(1, Utils.myUri.size());
        assertEquals(1, ((GridView) screen.findViewById(R.id.gvSelection)).getAdapter().getCount());
    }
}
