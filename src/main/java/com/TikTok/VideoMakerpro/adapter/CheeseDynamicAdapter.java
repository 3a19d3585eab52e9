/*
 * Feeds a draggable dynamic grid in which each item's toString is treated as an image file path
 * and shown as a square thumbnail through Universal Image Loader. Each cell has an edit button
 * that only shows a toast, and a delete button that opens a confirmation dialog. Confirming
 * deletes the file and removes the entry at the same index from Utils.createImageList, the
 * adapter's own items and Utils.myUri. It then restarts SelectionListActivity. Those three lists
 * must therefore stay aligned by index with the grid's positions.
 */
package com.TikTok.VideoMakerpro.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.TikTok.VideoMakerpro.R;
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
     * This field initializer runs after the superclass constructor returns, so it relies on
     * mContext having been set there.
     */
    int imgWidth = dp2px((int) mContext.getResources().getDimension(R.dimen.row_select_imgsize));
    /**
     * Caches decoded images in memory and on disk and stretches them exactly to the view size.
     * RGB_565 uses 2 bytes per pixel instead of 4, and the EXIF orientation is applied.
     */
    DisplayImageOptions option = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .build();

    /**
     * Applied to every thumbnail in build, so a value set through setScaleType takes effect on
     * cells bound after the change.
     */
    ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
    Context ctx;

    public CheeseDynamicAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);
        this.ctx = context;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Standard view recycling: the holder is created once per inflated cell, and build then
     * rebinds it to the item at this position.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        CheeseViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_lvselect_list, null);
            holder = new CheeseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CheeseViewHolder) convertView.getTag();
        }
        holder.build(getItem(position).toString(), position);
        return convertView;
    }

    public void refreshlist() {
        notifyDataSetChanged();
    }

    private class CheeseViewHolder {
        public ImageView ivThumb, btnDelete, btnEdit;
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
            try {
                // The thumbnail is half the screen width on each side. For example, a width of
                // 1080 gives 540 x 540 px.
                int width = Utils.width;
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width / 2, width / 2);
                ivThumb.setLayoutParams(param);
                imageLoader.displayImage(uri.toString(), ivThumb, option);
            } catch (Exception e) {
                e.printStackTrace();
            }

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(ctx,"ImageEditorActivity", Toast.LENGTH_SHORT).show();
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(mContext);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.setContentView(R.layout.lay_delete_dialog);

                    LinearLayout llYes = ((LinearLayout) dialog.findViewById(R.id.llYes));
                    LinearLayout llNo = ((LinearLayout) dialog.findViewById(R.id.llNo));

                    // The index is the position at bind time. Entries removed elsewhere before the
                    // tap can shift which item it refers to.
                    final int index = position;
                    llYes.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The file is deleted using the path from createImageList before that
                            // entry is removed. createImageList, the grid items and myUri must
                            // each hold an entry at index, or a remove call throws
                            // IndexOutOfBoundsException.
                            deleteImage(Utils.createImageList.get(index));
                            Utils.createImageList.remove(index);
                            getItems().remove(index);
                            Utils.myUri.remove(index);

                            notifyDataSetChanged();
                            Toast.makeText(mContext,
                                    "Delete Successfully", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an
                            // Activity. FLAG_ACTIVITY_CLEAR_TOP reuses an existing
                            // SelectionListActivity and finishes any activities above it.
                            Intent intent = new Intent(mContext,
                                    SelectionListActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
     * Multiplies by the display density. For example, 48 dp at density 2.0 gives 96 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    /**
     * Deletion is tried only for a file that exists. The log line runs whatever delete returns.
     */
    protected void deleteImage(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
            Log.i("DELETE", "Deleted :" + file);
        }
    }

    /**
     * Asks the content resolver for the MediaStore DATA column of the URI. It returns null when
     * the query yields no rows.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = mContext.getContentResolver().query(contentUri, proj, null, null, null);
        String path = null;
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(column_index);
        }
        cursor.close();
        return path;
    }
}
