/*
 * Shows one album's images in a three-column grid, and on Next turns each photo listed in
 * Utils.myUri into a square JPEG slide before opening SelectionListActivity. Next resolves each
 * file path to a MediaStore content URI in Utils.selectImageList. Then prepareImageForSave and
 * SaveScaleBitmap run in turn for each image, one image at a time, sharing the index cnt, the
 * total length and the static Utils.bitmap. Back stores how many of the bucket's images have a
 * non-negative imgPos before closing. The shared image loader's caches are cleared on stop and on
 * destroy.
 */
package com.LanroRio.VideoMaker.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanroRio.VideoMaker.BitmapCompression;
import com.LanroRio.VideoMaker.R;
import com.LanroRio.VideoMaker.adapter.RecyclerAlbumGridAdapter;
import com.LanroRio.VideoMaker.dbhelper.AssetsDataBaseHelper;
import com.LanroRio.VideoMaker.model.AlbumImages;
import com.LanroRio.VideoMaker.model.ImageSelect;
import com.LanroRio.VideoMaker.tablayout.HomeTab;
import com.LanroRio.VideoMaker.util.PreferenceManager;
import com.LanroRio.VideoMaker.util.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class DisplayAlbumActivity extends Activity {

	ImageView btnBack, btnNext;
	RecyclerAlbumGridAdapter adapter;
	Context mContext;
	/**
	 * Album index read from the launching intent, defaulting to 0.
	 */
	int bucketid;
	/**
	 * cnt is the index into Utils.selectImageList of the image in progress, read by both tasks and
	 * advanced only in SaveScaleBitmap.onPostExecute.
	 */
	int bucketPos = 0, cnt = 0;

	ProgressDialog pd;
	int screenwidth, screenheight;
	RecyclerView recycView;
	RecyclerView.LayoutManager gridmanager;

	/**
	 * Number of queued images, set in NextClickListener before the first task starts.
	 */
	int length;
	ArrayList<AlbumImages> data = new ArrayList<AlbumImages>();
	/**
	 * Created only when Next is pressed, so it is null until then.
	 */
	AssetsDataBaseHelper db = null;

	ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onStop() {
		super.onStop();
		if (imageLoader != null) {
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.lay_grid_album);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		mContext = this;

		TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
		tvHeader.setTypeface(Utils.tf);

		recycView = (RecyclerView) findViewById(R.id.recycler_view);
		gridmanager = new GridLayoutManager(mContext, 3);
		recycView.setLayoutManager(gridmanager);

		Intent intent = getIntent();
		bucketid = intent.getIntExtra("bucketid", 0);

		// initImageLoader must run before findByID, which hands the imageLoader instance to the
		// grid adapter.
		initImageLoader();
		findByID();
	}

	private void findByID() {

		// Leaves bucketPos equal to bucketid when bucketid is below the list size, otherwise 0:
		// bucketid 2 with 5 albums gives 2, bucketid 7 gives 0.
		for (int i = 0; i < Utils.imageUri.size(); i++) {
			if (i == bucketid) {
				bucketPos = i;
				break;
			}
		}

		adapter = new RecyclerAlbumGridAdapter(mContext, bucketid, imageLoader);

		recycView.setAdapter(adapter);

		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(onclickback);

		btnNext = (ImageView) findViewById(R.id.btnAlbumNext);
		btnNext.setOnClickListener(onclicknext);
	}

	/**
	 * Looks up the file path in the DATA column of the first row returned for the URI; it expects
	 * at least one row.
	 */
	private String getRealPathFromURI(Uri contentUri) {

		String[] proj = {MediaStore.Images.Media.DATA};
		CursorLoader loader = new CursorLoader(mContext, contentUri, proj, null,
				null, null);
		Cursor cursor = loader.loadInBackground();
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	/**
	 * Uses screenwidth for both sides, so the canvas is square. It is filled black when the saved
	 * background colour is black and white for any other colour, and the scaled Utils.bitmap is
	 * drawn at the given offset to letterbox it.
	 */
	private Bitmap createScaledImage(int offsetX, int offsetY) {

		Bitmap bm = null;

		Paint paint = new Paint();
		if (PreferenceManager.getBackColor() == Color.BLACK) {
			paint.setColor(Color.BLACK);
		} else {
			paint.setColor(Color.WHITE);
		}

		bm = Bitmap.createBitmap(screenwidth, screenwidth, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		canvas.drawRect(0, 0, screenwidth, screenwidth, paint);
		canvas.drawBitmap(Utils.bitmap, offsetX, offsetY, null);

		return bm;
	}

	private String saveImage() {

		// Names run slide_00001.jpg, slide_00002.jpg and so on from Utils.imgCount, which advances
		// even if writing fails; the path is returned either way.
		File sdDir = new File(Utils.getPath(mContext) + "/temp");

		if (!sdDir.exists()) {
			sdDir.mkdirs();
		}

		// create image filename
		File file = new File(sdDir, "slide_"
				+ String.format(Locale.US, "%05d", Utils.imgCount) + ".jpg");
		Utils.imgCount++;
		try {
			FileOutputStream out = new FileOutputStream(file);

			try {
				// Writes the current Utils.bitmap as JPEG at quality 70.
				Utils.bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
				out.flush();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return file.getAbsolutePath();

	}

	class prepareImageForSave extends AsyncTask<Void, Void, Boolean> {

		String path;

		int newwidth = 0;
		int newheight = 0, offsetX, offsetY;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground and resolves the file path of image cnt.
			path = getRealPathFromURI(Uri.parse(Utils.selectImageList
					.get(cnt).imgUri));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			File f = new File(path);

			try {

				// A bounds-only first decode reads the dimensions without allocating pixels, so
				// inSampleSize can be computed before the real decode.
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(f.getPath(), o);

				o.inSampleSize = BitmapCompression.calculateInSampleSize(o,
						screenwidth, screenheight);
				o.inJustDecodeBounds = false;

				// Recycles the previous image's bitmap before the next one replaces it.
				if (Utils.bitmap != null) {
					Utils.bitmap.recycle();
					Utils.bitmap = null;
				}
				Utils.bitmap = BitmapFactory.decodeFile(f.getPath(), o);
				BitmapCompression.adjustImageOrientationUri(mContext,
						Uri.parse(Utils.selectImageList.get(cnt).imgUri));
				if (Utils.bitmap == null)
					Utils.bitmap = BitmapFactory.decodeFile(f.getPath(), o);

				int width = Utils.bitmap.getWidth();
				int height = Utils.bitmap.getHeight();
				// Fits the longer side to screenwidth and centres the shorter one. With
				// screenwidth 1080, a 2000x1500 image becomes 1080x810 with offsetY (1080-810)/2 =
				// 135. A 1500x2000 image becomes 810x1080 with offsetX 135. A square image takes
				// the else branch with no offset.
				if (width > height) {
					newwidth = screenwidth;
					newheight = (screenwidth * height) / width;
					offsetX = 0;
					offsetY = (screenwidth - newheight) / 2;
				} else {
					newheight = screenwidth;
					newwidth = (screenwidth * width) / height;
					offsetY = 0;
					offsetX = (screenwidth - newwidth) / 2;
				}

				if (Utils.bitmap == null) {
					return false;
				} else {
					Utils.bitmap = Bitmap.createScaledBitmap(Utils.bitmap,
							newwidth, newheight, false);
				}

				Utils.bitmap = createScaledImage(offsetX, offsetY);

			} catch (Exception e) {
				return false;
			}

			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success the save task runs next. On failure the dialog closes, a toast is shown
			// and no further images are processed.
			if (result) {

				new SaveScaleBitmap().execute();

			} else {

				if (pd != null) {

					pd.dismiss();
				}

				Toast.makeText(DisplayAlbumActivity.this,
						"Error in Creating Image ", Toast.LENGTH_SHORT).show();
			}

		}

	}

	class SaveScaleBitmap extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			try {

				// The new path is appended and then read back at index cnt, which matches only
				// because NextClickListener cleared createImageList and each pass adds exactly one
				// entry.
				Utils.createImageList.add(saveImage());

				db.addImageDetail(Utils.createImageList.get(cnt));

			} catch (Exception e) {
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Progress is measured before cnt advances: with length 4 it shows 0, 25 and 50
			// percent, and the pass with cnt 3 takes the else branch.
			if (cnt < length - 1) {

				pd.setProgress(cnt * 100 / length);
				cnt++;
				new prepareImageForSave().execute();

			} else {
				// cnt is reset, the last bitmap is recycled and the selection is cleared, so a
				// later Next starts fresh. CLEAR_TOP brings SelectionListActivity forward.
				cnt = 0;
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				if (Utils.bitmap != null) {
					Utils.bitmap.recycle();
				}

				// clear selected list
				if (Utils.selectImageList.size() > 0) {
					Utils.selectImageList.clear();
				}

				Intent intent = new Intent(DisplayAlbumActivity.this,
						SelectionListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

		}

	}

	OnClickListener onclickback = new BackClickListener();

	class BackClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {

			// Counts the images in this bucket whose imgPos is 0 or more and stores that count on
			// the bucket entry before closing.
			int totalSize = Utils.imageUri.get(bucketPos).imgUri.size();
			int count = 0;
			for (int i = 0; i < totalSize; i++) {

				if (Utils.imageUri.get(bucketPos).imgUri.get(i).imgPos >= 0) {
					count++;
				}
			}
			Utils.imageUri.get(bucketPos).count = count;

			finish();
		}

	}

	OnClickListener onclicknext = new NextClickListener();

	class NextClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Queues the picked photos in pick order and makes one slide of each, from the first.
			Utils.selectImageList.clear();
			for (String path : Utils.myUri) {
				// Finds the MediaStore row whose DATA equals the path and builds its content URI
				// from the _ID; the code assumes a row exists.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " = ?", new String[]{path}, null);
				cursor.moveToFirst();
				ImageSelect select = new ImageSelect();
				select.imgUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0)).toString();
				cursor.close();
				Utils.selectImageList.add(select);
			}
			length = Utils.selectImageList.size();
			// With nothing picked, no dialog is shown and no task starts.
			if (length == 0) {
				return;
			}
			screenwidth = Utils.width;
			screenheight = Utils.height;
			db = new AssetsDataBaseHelper(mContext);
			Utils.createImageList.clear();
			// imgCount starts at 1, so the first file is slide_00001.jpg.
			Utils.imgCount = 1;
			cnt = 0;
			pd = new ProgressDialog(mContext);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.show();
			new prepareImageForSave().execute();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		// go back to the home screen if the album list is no longer available
		try {

			// The lookup only probes whether bucketPos is still a valid index; any exception sends
			// the user to HomeTab instead.
			String bname = Utils.imageUri.get(bucketPos).bucketid;

		} catch (Exception e) {

			Intent intent = new Intent(this, HomeTab.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {

		// Removes the keep-screen-on flag that onCreate added.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
		if (imageLoader != null) {
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
		}
	}

	private void initImageLoader() {

		// For Image Loader
		ImageLoaderConfiguration config = null;
		{
			// Sets up a weak-reference memory cache, disk caching, RGB_565 bitmaps and a 400 ms
			// fade-in, and initialises the shared loader with them.
			config = new ImageLoaderConfiguration.Builder(
					getApplicationContext())
					.memoryCache(new WeakMemoryCache())
					.defaultDisplayImageOptions(
							new DisplayImageOptions.Builder()
									.cacheInMemory(true).cacheOnDisk(true)
									.bitmapConfig(Bitmap.Config.RGB_565)
									.displayer(new FadeInBitmapDisplayer(400))
									.build()).build();
		}

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}
}
