/*
 * Shows the images of one media album in a three-column grid and turns selected images into square
 * slide files. onCreate reads the album index from the "bucketid" extra and configures the shared
 * ImageLoader, and findByID passes both to the grid adapter. The back button saves how many of the
 * album's images have a selection position before closing, while the next button just closes. Two
 * tasks hand off to each other for each index of Utils.selectImageList: prepareImageForSave
 * decodes and letterboxes the image at cnt into the shared Utils.bitmap, then SaveScaleBitmap
 * writes it as a JPEG, records the path, and either starts the next round or opens
 * SelectionListActivity.
 */
package com.TikTok.VideoMakerpro.activity;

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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanroRio.VideoMaker.BitmapCompression;
import com.TikTok.VideoMakerpro.R;
import com.LanroRio.VideoMaker.activity.SelectionListActivity;
import com.TikTok.VideoMakerpro.adapter.RecyclerAlbumGridAdapter;
import com.LanroRio.VideoMaker.dbhelper.AssetsDataBaseHelper;
import com.TikTok.VideoMakerpro.model.AlbumImages;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class DisplayAlbumActivity extends Activity {

	Context mContext;
	RecyclerView recycView;
	RecyclerView.LayoutManager gridmanager;

	RecyclerAlbumGridAdapter adapter;
	ImageView btnBack, btnNext;
	/**
	 * cnt is the index in Utils.selectImageList that the save chain is working on, and the chain
	 * stops after index length - 1; bucketPos is the album index that onResume checks.
	 */
	int bucketPos = 0, cnt = 0, length, bucketid;
	ArrayList<AlbumImages> data = new ArrayList<AlbumImages>();
	AssetsDataBaseHelper db = null;

	int screenwidth, screenheight;
	ProgressDialog pd;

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

		mContext = this;
		// The slides are squares of the screen width; each saved one gets its database row.
		screenwidth = Utils.width;
		screenheight = Utils.height;
		db = new AssetsDataBaseHelper(mContext);

		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);

		TextView textHeader = (TextView) findViewById(R.id.tvHeader);
		textHeader.setTypeface(Utils.tf);
		recycView = (RecyclerView) findViewById(R.id.recycler_view);

		gridmanager = new GridLayoutManager(mContext, 3);

		recycView.setLayoutManager(gridmanager);

		bucketid = getIntent().getIntExtra("bucketid", 0);
		// initImageLoader must run before findByID, because the adapter is built with the
		// configured imageLoader.
		initImageLoader();
		findByID();
	}

	private void findByID() {
		// bucketPos becomes bucketid only when it is a valid index; for example, bucketid 2 with
		// five albums gives 2, but bucketid 7 with five albums leaves bucketPos at 0.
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

	View.OnClickListener onclickback = new BackClickListener();

	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Count the images of this album that are currently selected
			int count = 0;
			int size = Utils.imageUri.get(bucketid).imgUri.size();
			for (int j = 0; j < size; j++) {
				if (Utils.imageUri.get(bucketid).imgUri.get(j).imgPos >= 0) {
					count++;
				}
			}
			// The count goes on the shared album entry in Utils.imageUri, so it outlasts this
			// activity.
			Utils.imageUri.get(bucketid).count = count;

			DisplayAlbumActivity.this.finish();
		}
	}

	View.OnClickListener onclicknext = new NextClickListener();

	class NextClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Unlike the back button, this finishes without recomputing the album's selection
			// count.
			DisplayAlbumActivity.this.onBackPressed();
		}
	}

	/**
	 * Looks up the file-system path in the MediaStore DATA column of the first row;
	 * loadInBackground runs synchronously on the calling thread.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		CursorLoader loader = new CursorLoader(mContext, contentUri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		Cursor cursor = loader.loadInBackground();
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	class prepareImageForSave extends AsyncTask<Void, Void, Boolean> {
		int newwidth, newheight, offsetX, offsetY;
		String path;

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the main thread, so the path is resolved before doInBackground
			// reads it.
			path = getRealPathFromURI(Uri
					.parse(Utils.selectImageList.get(cnt).imgUri));
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			File imageFile = new File(path);
			try {
				BitmapFactory.Options bfo = new BitmapFactory.Options();
				// The first decode only fills in the image bounds, so the sample size can be
				// chosen against the screen size before any pixels are allocated.
				bfo.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(
						new FileInputStream(imageFile.getPath()), null, bfo);
				bfo.inSampleSize = BitmapCompression.calculateInSampleSize(bfo,
						screenwidth, screenheight);

				bfo.inJustDecodeBounds = false;

				// The previous slide's bitmap is recycled before being replaced, so only one
				// full-size decode is held at a time.
				if (Utils.bitmap != null) {
					Utils.bitmap.recycle();
					Utils.bitmap = null;
				}
				Utils.bitmap = BitmapFactory.decodeStream(
						new FileInputStream(imageFile.getPath()), null, bfo);
				BitmapCompression.adjustImageOrientationUri(mContext, Uri.parse(Utils.selectImageList.get(cnt).imgUri));
				// If the decode returned null, it is tried once more with the same options; a
				// second null makes getWidth below throw, and the catch returns false.
				if (Utils.bitmap == null) {
					Utils.bitmap = BitmapFactory.decodeStream(
							new FileInputStream(imageFile.getPath()), null, bfo);
				}
				// Fit the image into a square of screen width, keeping its aspect ratio
				int width = Utils.bitmap.getWidth();
				int height = Utils.bitmap.getHeight();
				// Example with screenwidth 1080: a 2000x1000 image becomes 1080x540 with offsetY
				// (1080-540)/2 = 270, and a 1000x2000 image becomes 540x1080 with offsetX 270.
				if (width > height) {
					newwidth = screenwidth;
					newheight = (newwidth * height) / width;
					offsetX = 0;
					offsetY = (screenwidth - newheight) / 2;
				} else {
					newheight = screenwidth;
					newwidth = (newheight * width) / height;
					offsetY = 0;
					offsetX = (screenwidth - newwidth) / 2;
				}
				if (Utils.bitmap != null) {
					Utils.bitmap = Bitmap.createScaledBitmap(Utils.bitmap,
							newwidth, newheight, false);
					Utils.bitmap = createScaledImage(offsetX, offsetY);

					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Only a successful preparation starts the save step, which then decides whether
				// another image follows.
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
				// The path is added before the database row for index cnt is written.
				Utils.createImageList.add(saveImage());
				db.addImageDetail(Utils.createImageList.get(cnt));
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Progress uses cnt before it is incremented; with length 4 it shows 0, 25 and 50
			// percent, and the round at cnt 3 ends the chain.
			if (cnt < length - 1) {
				pd.setProgress((cnt * 100) / length);
				cnt++;
				new prepareImageForSave().execute();
			} else {
				// cnt is reset and the selection list cleared, so a later run starts again at
				// index 0.
				cnt = 0;
				if (pd != null) {
					if (pd.isShowing()) {
						pd.dismiss();
					}
				}
				if (Utils.bitmap != null) {
					Utils.bitmap.recycle();
				}
				if (Utils.selectImageList.size() > 0) {
					Utils.selectImageList.clear();
				}
				DisplayAlbumActivity.this.startActivity(new Intent(
						DisplayAlbumActivity.this, SelectionListActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK));
			}

		}
	}

	// Draws the scaled image centered on a square canvas filled with the background color
	private Bitmap createScaledImage(int offsetX, int offsetY) {
		Paint paint = new Paint();
		// Any background colour other than black falls back to white.
		if (PreferenceManager.getBackColor() == Color.BLACK) {
			paint.setColor(Color.BLACK);
		} else {
			paint.setColor(Color.WHITE);
		}
		// The canvas is screenwidth square, matching the offsets computed in prepareImageForSave.
		Bitmap output = Bitmap.createBitmap(screenwidth, screenwidth,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(output);
		c.drawRect(0, 0, screenwidth, screenwidth, paint);
		c.drawBitmap(Utils.bitmap, offsetX, offsetY, null);
		return output;
	}

	private String saveImage() {

		File folder = new File(Utils.getPath(mContext) + "/temp");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// Utils.imgCount numbers the files with five digits, so a count of 7 gives
		// slide_00007.jpg; it is incremented even when the write fails.
		File image = new File(folder, "slide_"
				+ String.format(Locale.US, "%05d", Utils.imgCount) + ".jpg");
		Utils.imgCount++;
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(image);
			try {
				// JPEG quality 70; write errors are only printed, and the path is returned either
				// way.
				Utils.bitmap.compress(Bitmap.CompressFormat.JPEG, 70,
						outputStream);
				outputStream.flush();
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image.getAbsolutePath();

	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			// Fails when the album list has been cleared; restart from home then
			String bucketID = Utils.imageUri.get(bucketPos).bucketid;
		} catch (Exception e) {

			Intent i = new Intent(DisplayAlbumActivity.this, HomeTab.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}

	@Override
	public void onBackPressed() {
		DisplayAlbumActivity.this.finish();
	}

	@Override
	protected void onDestroy() {
		// Clears the keep-screen-on flag set in onCreate.
		getWindow()
				.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
		if (imageLoader != null) {
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
		}
	}

	/**
	 * The field initializer runs before onCreate, so imageLoader is not null in onStop or
	 * onDestroy even before initImageLoader.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();

	private void initImageLoader() {

		// A weak memory cache lets the garbage collector reclaim thumbnails, and RGB_565 uses 2
		// bytes per pixel instead of 4; images fade in over 400 ms.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCache(new WeakMemoryCache())
				.defaultDisplayImageOptions(
						new DisplayImageOptions.Builder().cacheInMemory(true)
								.cacheOnDisk(true)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.displayer(new FadeInBitmapDisplayer(400))
								.build()).build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}
}
