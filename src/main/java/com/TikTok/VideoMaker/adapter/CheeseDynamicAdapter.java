/*
 * Backs a grid of image thumbnails built on BaseDynamicGridAdapter, where each item's toString()
 * is a file path. getView reuses rows through a CheeseViewHolder, whose build method sizes the
 * thumbnail to half of Utils.width, loads it with Universal Image Loader, and wires the edit and
 * delete buttons. Deleting removes the file, removes the same index from Utils.createImageList,
 * the adapter's items and Utils.myUri, and then restarts SelectionListActivity. These shared lists
 * must stay index-aligned with the adapter's items for a deletion to remove the right entry from
 * each.
 */
package com.TikTok.VideoMaker.adapter;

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

import com.TikTok.VideoMaker.R;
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
    Context ctx;

    int imgWidth = dp2px((int) mContext.getResources().getDimension(R.dimen.row_select_imgsize));

    /**
     * Images are cached in memory and on disk and stretched to fill the target exactly. They are
     * decoded as RGB_565, which takes two bytes per pixel instead of four for ARGB_8888, and
     * rotated per their EXIF orientation.
     */
    DisplayImageOptions option = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true).build();

    public CheeseDynamicAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);
        this.ctx=context ;
    }

    /**
     * Applied in build to each bound row. A change through setScaleType affects only rows bound
     * afterwards, so call refreshlist to redraw rows already shown.
     */
    ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        CheeseViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_lvselect_list, null);
            viewHolder = new CheeseViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CheeseViewHolder) convertView.getTag();
        }
        // The row is rebuilt on each bind, including fresh click listeners, so a recycled row does
        // not keep listeners tied to its former position.
        viewHolder.build(getItem(position).toString(), position);
        return convertView;
    }

    public void refreshlist() {
        notifyDataSetChanged();
    }

    private class CheeseViewHolder {
        ImageView ivThumb, btnEdit, btnDelete;
        RelativeLayout relative;

        private CheeseViewHolder(View convertView) {

            ivThumb = (ImageView) convertView.findViewById(R.id.ivThumbImg);
            relative = (RelativeLayout) convertView.findViewById(R.id.relative);

            btnEdit = (ImageView) convertView.findViewById(R.id.btnEdit);
            btnDelete = (ImageView) convertView.findViewById(R.id.btnDelete);
        }

        void build(final String imgPath, final int position) {
            Uri imgUri = Uri.parse("file://" + imgPath);

            ivThumb.setScaleType(scaleType);
            // A failure while sizing or loading is only printed, so the button listeners below are
            // still attached.
            try {
                int width = Utils.width;
                ivThumb.setLayoutParams(new RelativeLayout.LayoutParams(width / 2, width / 2));

                imageLoader.displayImage(imgUri.toString(), ivThumb, option);

            } catch (Exception e) {
                e.printStackTrace();
            }

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit button only shows a toast; it opens no editor.
                    Toast.makeText(ctx,"ImageEditorActivity",Toast.LENGTH_SHORT).show();

                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A confirm dialog with no title bar and a transparent window background, so
                    // only lay_delete_dialog's own drawing shows.
                    final Dialog dialog = new Dialog(mContext);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.setContentView(R.layout.lay_delete_dialog);
                    LinearLayout btnYes = (LinearLayout) dialog.findViewById(R.id.llYes);
                    LinearLayout btnNo = (LinearLayout) dialog.findViewById(R.id.llNo);

                    btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // position is the index captured when this row was bound. The file is
                            // deleted first, then that same index is removed from each of the
                            // three lists, and notifyDataSetChanged redraws the grid.
                            deleteImage(Utils.createImageList.get(position));
                            Utils.createImageList.remove(position);
                            getItems().remove(position);
                            Utils.myUri.remove(position);
                            notifyDataSetChanged();
                            Toast.makeText(mContext, "Delete Successfully", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();

                            // CLEAR_TOP removes activities above an existing SelectionListActivity
                            // in the task, and NEW_TASK lets the start work from a non-activity
                            // context.
                            Intent intent = new Intent(mContext, SelectionListActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(intent);
                        }
                    });

                    btnNo.setOnClickListener(new View.OnClickListener() {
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
     * Converts a dp count to pixels using the screen density; for example, at density 2.0, 50 dp
     * gives 100 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources()
                .getDisplayMetrics());
    }

    protected void deleteImage(String phototoDelete) {
        // A missing file is skipped without notice; only an existing file is deleted and logged.
        File file = new File(phototoDelete);
        if (file.exists()) {
            file.delete();
            Log.i("DELETE", "Deleted :" + file);
        }
    }

    /**
     * Looks up the file path stored in the MediaStore DATA column. Returns null when the query
     * finds no row or gives no cursor.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = mContext.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = null;
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(column_index);
        }
        cursor.close();
        return path;
    }
}
