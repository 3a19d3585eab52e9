/*
 * Shows the images of one album bucket from Utils.imageUri as square-cropped cells a third of the
 * screen high, and lets a tap toggle each image's selection. Selection state is kept in two
 * places: the shared Utils.myUri list of real file paths, and each image's imgPos. imgPos holds a
 * running counter from PreferenceManager while selected and -1 once deselected. Binding marks a
 * cell selected when its resolved path appears in Utils.myUri.
 */
package com.LanroRio.VideoMaker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.LanroRio.VideoMaker.R;
import com.LanroRio.VideoMaker.util.PreferenceManager;
import com.LanroRio.VideoMaker.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

public class RecyclerAlbumGridAdapter  extends RecyclerView.Adapter<RecyclerAlbumGridAdapter.ViewHolder> {
	private LayoutInflater infalter;
	int imgWidth;
	ImageLoader imageLoader;
	/**
	 * Static, so it is shared by every instance and reset whenever a new adapter is built. It is
	 * incremented for every bound cell whose path matches, so rebinding the same cell adds to it
	 * again.
	 */
	public static int count;
	String id;
	String bucket;
	int bucketPos =0;
	Context context;
	public RecyclerAlbumGridAdapter(Context context,int bucketPos,ImageLoader imageLoader) {
		
		infalter =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		count =0;
		this.bucketPos = bucketPos;
		this.imageLoader = imageLoader;
		this.context = context;
		imgWidth = Utils.width/3;
		
	}
	
	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		// Resets the overlay to the unselected frame first, because the holder may come from a
		// selected cell.
		holder.ivImgSelection.setImageResource(R.drawable.album_gridimage_frame);
		String imageUri = Utils.imageUri.get(bucketPos).imgUri.get(position).imgUri.toString();
		int sizeofUri = Utils.myUri.size();
		// Compares the image against every entry of myUri. Its real path is resolved by a content
		// query on each iteration.
		for(int i =0;i < sizeofUri; i++){
			if(Utils.myUri.get(i).equals(getRealPathFromURI(Utils.imageUri.get(bucketPos).imgUri.get(position).imgUri)))
			{
				count++;
				holder.ivImgSelection.setImageResource(R.drawable.select_image);
			}
		}
		
		// Loads the content URI, resizes it to a square a third of the screen wide and crops the
		// centre.
		Picasso.get()
		.load(imageUri)
		.resize(imgWidth, imgWidth)
		.centerCrop()
		.into(holder.ivThumb);

		holder.ivThumb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// A non-negative imgPos means the image was selected by a tap and holds its
				// selection order.
				int status = Utils.imageUri.get(bucketPos).imgUri.get(position).imgPos;

				if(status >= 0){
					holder.ivImgSelection.setImageResource(R.drawable.album_gridimage_frame);
					int sizeofUri = Utils.myUri.size();
					// Lowering sizeofUri after each removal keeps the loop within the shortened
					// list.
					for(int i =0;i < sizeofUri; i++){
						if(Utils.myUri.get(i).equals(getRealPathFromURI(Utils.imageUri.get(bucketPos).imgUri.get(position).imgUri)))
						{
							Utils.myUri.remove(i);
							sizeofUri--;
						}
					}
					Utils.imageUri.get(bucketPos).imgUri.get(position).imgPos = -1;
					count--;
				}
				else{
					// A negative imgPos can still have its path in myUri, for example when it was
					// added elsewhere. In that case the tap removes the path instead of adding a
					// duplicate.
					int sizeofUri = Utils.myUri.size();
					boolean same = false;
					for(int i =0;i < sizeofUri; i++){
						if(Utils.myUri.get(i).equals(getRealPathFromURI(Utils.imageUri.get(bucketPos).imgUri.get(position).imgUri)))
						{
							Utils.myUri.remove(i);
							holder.ivImgSelection.setImageResource(R.drawable.album_gridimage_frame);
							sizeofUri--;
							same = true;
						}

					}
					// A new selection stores the current counter as imgPos and saves counter+1.
					// For example, counter 4 gives imgPos 4, and the next selection gets 5. count
					// goes to 0 and then 1.
					if( !same){
						count =0;
						Utils.myUri.add(getRealPathFromURI(Utils.imageUri.get(bucketPos).imgUri.get(position).imgUri));
						holder.ivImgSelection.setImageResource(R.drawable.select_image);
						int counter =PreferenceManager.getCounter();
						
						Utils.imageUri.get(bucketPos).imgUri.get(position).imgPos = counter;
						PreferenceManager.setCounter(counter+1);
						count++;

					}

				}
			}
		});
	}
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor =  context.getContentResolver().query(contentUri, proj, null, null, null);
		String result = null;

		if (cursor.moveToFirst()) {

			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

			result = cursor.getString(columnIndex);

		}
		cursor.close();
		return result;
	}
	
	@Override
	public int getItemCount() {
		// Returns 0 when bucketPos is out of range or the bucket list is missing, so the grid
		// shows empty instead of throwing.
		try
		{
			return Utils.imageUri.get(bucketPos).imgUri.size();
		}catch(Exception e)
		{
			return 0;
		}
	}

	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		return new ViewHolder(infalter.inflate(R.layout.row_gvalbum_list, null));
	}
	
	class ViewHolder extends RecyclerView.ViewHolder{

		ImageView ivThumb,ivImgSelection;
		
		public ViewHolder(View itemView) {
			super(itemView);
			ivThumb = (ImageView) itemView.findViewById(R.id.ivThumbImg);
			ivImgSelection = (ImageView) itemView.findViewById(R.id.ivImgSelection);
			// The thumbnail and the overlay both match the parent's width and are a third of the
			// screen high. For example, width 1080 gives 360 px.
			ivThumb.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.width / 3));
			ivImgSelection.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.width / 3));
		}

		
		
	}
	

}
