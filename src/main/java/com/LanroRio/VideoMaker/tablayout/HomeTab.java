/*
 * Queries every external image once in onCreate and groups the results by bucket id into two lists
 * kept in the same order. Utils.imageUri holds each album's photo URIs for later screens; the
 * local albums list holds the name, cover and count shown in the rows. Both grow only together in
 * loadAlbums, so a row position is also the album's index in Utils.imageUri. onCreate also stores
 * the screen size that slide scaling reads later.
 */
package com.LanroRio.VideoMaker.tablayout;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.LanroRio.VideoMaker.R;
import com.LanroRio.VideoMaker.activity.DisplayAlbumActivity;
import com.LanroRio.VideoMaker.model.AlbumImages;
import com.LanroRio.VideoMaker.model.GallaryAlbum;
import com.LanroRio.VideoMaker.model.SelectBucketImage;
import com.LanroRio.VideoMaker.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Home screen: the device's photo albums, one row each. A tap opens the album; the album screen
 * gets the album's index in Utils.imageUri as "bucketid".
 */
public class HomeTab extends Activity {

	ListView lvAlbum;
	ArrayList<GallaryAlbum> albums = new ArrayList<GallaryAlbum>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_home_tab);

		// BitmapCompression.getResizedBitmap fits slides to Utils.width, so this screen must run
		// before any slide is made.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Utils.width = metrics.widthPixels;
		Utils.height = metrics.heightPixels;

		// Must run before the adapter is built, since the adapter wraps the albums list it fills.
		loadAlbums();

		lvAlbum = (ListView) findViewById(R.id.lvAlbum);
		lvAlbum.setAdapter(new AlbumAdapter());
		lvAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is passed straight through because it equals the album's index
				// in Utils.imageUri.
				startActivity(new Intent(HomeTab.this, DisplayAlbumActivity.class).putExtra("bucketid", position));
			}
		});
	}

	/** Fills Utils.imageUri with one entry per album, its photos not picked (imgPos -1). */
	private void loadAlbums() {
		String[] proj = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
		// Cleared so that opening home again does not append a second copy of every album; albums
		// is a fresh field on each new activity.
		Utils.imageUri.clear();
		while (cursor.moveToNext()) {
			// Column indices follow proj's order: 0 is _ID, 2 is BUCKET_ID, 3 is
			// BUCKET_DISPLAY_NAME.
			int id = cursor.getInt(0);
			Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			String bucketId = cursor.getString(2);
			int pos = 0;
			// A linear search over the albums seen so far; pos ends at size() when the bucket is
			// new.
			while (pos < Utils.imageUri.size() && !Utils.imageUri.get(pos).bucketid.equals(bucketId)) {
				pos++;
			}
			// The first photo met in a new bucket becomes that album's cover, and its bucket name
			// becomes the row title.
			if (pos == Utils.imageUri.size()) {
				SelectBucketImage bucket = new SelectBucketImage();
				bucket.bucketid = bucketId;
				bucket.imgUri = new ArrayList<AlbumImages>();
				Utils.imageUri.add(bucket);
				GallaryAlbum album = new GallaryAlbum();
				album.bucketId = bucketId;
				album.bucketName = cursor.getString(3);
				album.imgId = id;
				album.imgUri = uri;
				albums.add(album);
			}
			// imgPos -1 marks the photo as not picked; the album screen later sets it to the pick
			// order.
			Utils.imageUri.get(pos).imgUri.add(new AlbumImages(uri, id, -1));
			// pos indexes both lists, which only works while they grow in lockstep.
			albums.get(pos).count++;
		}
		cursor.close();
	}

	class AlbumAdapter extends ArrayAdapter<GallaryAlbum> {

		AlbumAdapter() {
			super(HomeTab.this, 0, albums);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is; only its text and image are replaced below.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.row_home_album, parent, false);
			}
			GallaryAlbum album = getItem(position);
			((TextView) convertView.findViewById(R.id.tvAlbumName)).setText(album.bucketName);
			((TextView) convertView.findViewById(R.id.tvAlbumCount)).setText(String.valueOf(album.count));
			int size = getResources().getDimensionPixelSize(R.dimen.album_cover_size);
			// Picasso loads off the main thread and centre-crops to the square cover size, so odd
			// aspect ratios do not stretch the row.
			Picasso.get().load(album.imgUri).resize(size, size).centerCrop()
					.into((ImageView) convertView.findViewById(R.id.ivAlbumCover));
			return convertView;
		}
	}
}
