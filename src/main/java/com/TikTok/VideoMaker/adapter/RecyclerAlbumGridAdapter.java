/*
 * Shows the images of one album bucket from the static Utils.imageUri as a RecyclerView grid and
 * lets the user toggle their selection. Selection state lives in two places that the click code
 * updates together. One is the shared Utils.myUri list of resolved file paths. The other is each
 * item's imgPos, which a deselect sets to -1 and a select sets to a number taken from
 * PreferenceManager's counter. onBindViewHolder shows the selected overlay for an item whose
 * resolved path is in Utils.myUri.
 */
package com.TikTok.VideoMaker.adapter;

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

import com.TikTok.VideoMaker.R;
import com.LanroRio.VideoMaker.util.PreferenceManager;
import com.LanroRio.VideoMaker.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

public class RecyclerAlbumGridAdapter extends RecyclerView.Adapter<RecyclerAlbumGridAdapter.ViewHolder> {
    /**
     * Static, so all instances share it, and each constructor call resets it to 0.
     */
    public static int count;
    int bucketPos = 0;
    int imgWidth;
    private LayoutInflater infalter;
    ImageLoader imageLoader;
    Context context;

    String id, bucket;

    public RecyclerAlbumGridAdapter(Context ctx, int pos, ImageLoader imageLoader) {
        this.infalter = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        count = 0;
        bucketPos = pos;
        this.imageLoader = imageLoader;
        this.context = ctx;
        // Thumbnails are loaded at a third of the screen width, the same height ViewHolder gives
        // each row.
        imgWidth = Utils.width / 3;
    }

    @Override
    public int getItemCount() {
        // Any exception while reaching the bucket, such as bucketPos out of range or a null list,
        // is swallowed and the grid shows no items.
        try {
            return Utils.imageUri.get(bucketPos).imgUri.size();
        } catch (Exception e) { }
        return 0;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The frame overlay is set first so a recycled holder does not keep a previous item's
        // selected mark.
        holder.ivImgSelection.setImageResource(R.drawable.album_gridimage_frame);

        final String imageUri = Utils.imageUri.get(bucketPos).imgUri.get(position).imgUri.toString();
        final int size = Utils.myUri.size();

        // The item's path is looked up through the content resolver again for each entry of
        // Utils.myUri.
        for (int i = 0; i < size; i++) {
            if (Utils.myUri.get(i).equals(getRealPathFromURI(Utils.imageUri.get(bucketPos).imgUri.get(position).imgUri))) {
                    count++;
                    holder.ivImgSelection.setImageResource(R.drawable.select_image);
            }
        }

        Picasso.get().load(imageUri).resize(imgWidth, imgWidth).centerCrop().into(holder.ivThumb);

        holder.ivThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-negative imgPos marks the item as selected, so the tap deselects it:
                // matching paths are dropped from Utils.myUri and imgPos goes back to -1.
                if (Utils.imageUri.get(bucketPos).imgUri.get(position).imgPos >= 0) {
                    holder.ivImgSelection.setImageResource(R.drawable.album_gridimage_frame);
                    int size = Utils.myUri.size();
                    for (int i = 0; i < size; i++) {
                        if (Utils.myUri.get(i).equals(getRealPathFromURI(Utils.imageUri.get(bucketPos).imgUri.get(position).imgUri))) {
                            Utils.myUri.remove(i);
                            // Shrinking size with each removal keeps the loop bound within the
                            // list.
                            size--;
                        }
                    }
                    Utils.imageUri.get(bucketPos).imgUri.get(position).imgPos = -1;
                    count--;
                } else {
                    // If the path is already in Utils.myUri while imgPos is negative, the tap
                    // removes it and clears the mark instead of adding it.
                    int size = Utils.myUri.size();
                    boolean isFound = false;
                    for (int i = 0; i < size; i++) {
                        if (Utils.myUri.get(i).equals(getRealPathFromURI(Utils.imageUri.get(bucketPos).imgUri.get(position).imgUri))) {
                            Utils.myUri.remove(i);
                            holder.ivImgSelection.setImageResource(R.drawable.album_gridimage_frame);
                            size--;
                            isFound = true;
                        }
                    }
                    // A path not yet in Utils.myUri is added. For example, with a stored counter
                    // of 4 the item gets imgPos 4 and the counter becomes 5, so imgPos records the
                    // order of selection.
                    if (!isFound) {
                        count = 0;
                        Utils.myUri.add(getRealPathFromURI(Utils.imageUri.get(bucketPos).imgUri.get(position).imgUri));
                        holder.ivImgSelection.setImageResource(R.drawable.select_image);
                        int counter = PreferenceManager.getCounter();
                        Utils.imageUri.get(bucketPos).imgUri.get(position).imgPos = counter;
                        PreferenceManager.setCounter(counter + 1);
                        count++;
                    }
                }
            }
        });
    }

    /**
     * Returns the MediaStore DATA column of the first row, or null when the query finds no row.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        String path = null;
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(column_index);
        }
        cursor.close();
        return path;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(infalter.inflate(R.layout.row_gvalbum_list, null));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumb, ivImgSelection;

        public ViewHolder(View itemView) {
            super(itemView);

            ivThumb = (ImageView) itemView.findViewById(R.id.ivThumbImg);
            ivImgSelection = (ImageView) itemView.findViewById(R.id.ivImgSelection);

            ivThumb.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.width / 3));
            ivImgSelection.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.width / 3));
        }
    }
}
