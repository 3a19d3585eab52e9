/*
 * Fills a draggable grid (BaseDynamicGridAdapter) whose items are image file paths. Each cell is a
 * square half the screen wide, loaded through Universal Image Loader, with edit and delete
 * buttons. Delete asks for confirmation in a dialog. It then removes the file from storage and
 * drops the entry at that position from Utils.createImageList, the adapter's items and
 * Utils.myUri, and reopens SelectionListActivity. This relies on those three lists staying
 * index-aligned.
 */
package com.LanroRio.VideoMaker.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.LanroRio.VideoMaker.R;
import com.LanroRio.VideoMaker.activity.SelectionListActivity;
import com.LanroRio.VideoMaker.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class CheeseDynamicAdapter extends BaseDynamicGridAdapter {
	
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Instance initializers run after the superclass constructor returns, which is why mContext
	 * can already be read here. The pixel size from getDimension is then passed through dp2px in
	 * the block below.
	 */
	int imgWidth = (int) mContext.getResources().getDimension(R.dimen.row_select_imgsize) ;
	{imgWidth = dp2px(imgWidth);}

	/**
	 * Caches images in memory and on disk, stretches them to exactly fill the target view, decodes
	 * them as RGB_565 (2 bytes per pixel, no alpha) and applies EXIF orientation.
	 */
	DisplayImageOptions option = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.cacheInMemory(true)
    .cacheOnDisk(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.considerExifParams(true)
	.build();
	
	/**
	 * Cells bound after setScaleType use the new value. Cells already shown keep the old one until
	 * they are rebound.
	 */
	ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
	Context ctx;

	public CheeseDynamicAdapter(Context context, List<?> items, int columnCount) {
		super(context, items, columnCount);
		ctx = context;
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheeseViewHolder holder;
		if (convertView == null) {
			LayoutInflater layoutInflator = LayoutInflater.from(getContext());
			convertView = layoutInflator.inflate(R.layout.row_lvselect_list, null);
			holder = new CheeseViewHolder(convertView);
			convertView.setTag(holder);

		} else {
			holder = (CheeseViewHolder) convertView.getTag();
		}

		// Each item is turned into a path with toString, so an item must be a path string or an
		// object whose toString yields one.
		holder.build(getItem(position).toString(),position);
		return convertView;
	}

	public void refreshlist() {

		notifyDataSetChanged();
	}

	/**
	 * For example, 100 dp on a screen with density 2.0 gives 200 px. The int cast drops any
	 * fraction.
	 */
	private int dp2px(int dp) {
		Resources r = mContext.getResources();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, r.getDisplayMetrics());
		return px;
	}

	private class CheeseViewHolder {
		ImageView ivThumb,btnEdit,btnDelete;
		RelativeLayout relative;
		
		private CheeseViewHolder(View view) {
			ivThumb = (ImageView) view.findViewById(R.id.ivThumbImg);
			relative = (RelativeLayout) view.findViewById(R.id.relative);
			btnEdit = (ImageView) view.findViewById(R.id.btnEdit);
			btnDelete = (ImageView) view.findViewById(R.id.btnDelete);
		}

		void build(final String imgPath, final int position) {
			Uri uri = Uri.parse("file://" + imgPath);
			ivThumb.setScaleType(scaleType);
			try{	
				// For example, Utils.width 1080 gives a 540 by 540 cell.
				int dividerWidth = Utils.width / 2;
				ivThumb.setLayoutParams(new RelativeLayout.LayoutParams(dividerWidth, dividerWidth));
				imageLoader.displayImage(uri.toString(), ivThumb, option);
			}catch (Exception e) {
				e.printStackTrace();
			}
			btnEdit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(ctx, "ImageEditorActivity", Toast.LENGTH_SHORT).show();
				}  
			});
			btnDelete.setOnClickListener(new View.OnClickListener() {
				
				@SuppressWarnings("static-access")
				@Override
				public void onClick(View v) {
					// The dialog has no title bar and a transparent window background, so only the
					// delete layout is visible.
					final Dialog dialog = new Dialog(mContext);
					dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					dialog.setContentView(R.layout.lay_delete_dialog);
					
					final LinearLayout llYes = (LinearLayout) dialog
							.findViewById(R.id.llYes);
					final LinearLayout llNo = (LinearLayout) dialog
							.findViewById(R.id.llNo);
					
					
					llYes.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The file is deleted using the path from createImageList before that
							// entry is removed. All removals use the position captured at bind
							// time, so every list must still have the same order and length when
							// Yes is tapped.
							deleteImage(Utils.createImageList.get(position));
							Utils.createImageList.remove(position);
							getItems().remove(position);
							Utils.myUri.remove(position);
							notifyDataSetChanged();
							
							Toast.makeText(mContext, "Delete Successfully", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							// CLEAR_TOP closes the activities above SelectionListActivity on the
							// stack. NEW_TASK lets startActivity work when mContext is not an
							// activity.
							Intent intent = new Intent(mContext, SelectionListActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mContext.startActivity(intent);
						}
					});
					llNo.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
					
				}
			});
		}
	}
	/**
	 * Does nothing when the file does not exist. Otherwise it calls delete and logs the path.
	 */
	protected void deleteImage(String path) {
		File fdelete = new File(path);

		if (fdelete.exists()) {
			fdelete.delete();

			Log.i("DELETE", "Deleted :" + fdelete);
		}                

	}
   /**
    * Queries the content resolver for the DATA column of the URI. It returns that column from the
    * first row, or null when the query has no rows.
    */
   public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = mContext.getContentResolver().query(contentUri, proj, null, null, null);
		String result = null;

		if (cursor.moveToFirst()) {

			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

			result = cursor.getString(columnIndex);

		}
		cursor.close();
		return result;
	}
}
