/*
 * Shows the images of one album bucket, Utils.imageUri.get(bucketPos), in square cells a third of
 * the screen wide, loaded with Picasso. Selection state is shared through the static list
 * Utils.myUri, which holds file paths resolved from content URIs, and through each image's imgPos.
 * Tapping an unselected image adds its path to myUri and gives it the next number from the
 * PreferenceManager counter. Tapping a selected image removes its path and sets imgPos back to -1.
 */
package com.TikTok.VideoMakerpro.adapter;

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

import com.TikTok.VideoMakerpro.R;
import com.LanroRio.VideoMaker.util.PreferenceManager;
import com.LanroRio.VideoMaker.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

public class RecyclerAlbumGridAdapter extends RecyclerView.Adapter<RecyclerAlbumGridAdapter.ViewHolder> {

    private LayoutInflater infalter;
    /**
     * Shared by all instances and reset to 0 by each constructor. The bind and click handlers then
     * raise or lower it.
     */
    public static int count;
    String id;
    String bucket;
    int bucketPos = 0;
    int imgWidth;
    ImageLoader imageLoader;
    Context context;

    public RecyclerAlbumGridAdapter(Context context, int position, ImageLoader loader) {
        infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        count = 0;
        bucketPos = position;
        imageLoader = loader;
        this.context = context;
        // For example, a screen width of 1080 gives 360 px thumbnails.
        imgWidth = Utils.width / 3;
    }

    @Override
    public int getItemCount() {
        // Any failure, such as a bucket index with no entry, makes the grid show zero items
        // instead of throwing.
        try {
            return Utils.imageUri.get(bucketPos).imgUri.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The plain frame is set first because holders are recycled and may still show another
        // image's selection mark.
        holder.ivImgSelection.setImageResource(R.drawable.album_gridimage_frame);
        String imgUri = Utils.imageUri.get(bucketPos).imgUri.get(position).imgUri.toString();

        int myUriSize = Utils.myUri.size();
        // Each path in myUri that equals this image's resolved path sets the selected mark and
        // raises count. Binding the same cell again counts it again.
        for (int i = 0; i < myUriSize; i++) {
            if (Utils.myUri.get(i).equals(getRealPathFromURI(Utils.imageUri.get(bucketPos).imgUri.get(position).imgUri))) {
                count++;
                holder.ivImgSelection.setImageResource(R.drawable.select_image);
            }
        }
        // Crops each image to an imgWidth square. For example, 360 x 360 px on a 1080 px screen.
        Picasso.get().load(imgUri).resize(imgWidth, imgWidth).centerCrop().into(holder.ivThumb);
        holder.ivThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An imgPos of 0 or more means the image was selected through this adapter, so
                // this tap deselects it.
                if (Utils.imageUri.get(bucketPos).imgUri.get(position).imgPos >= 0) {                   // position Remove
                    holder.ivImgSelection.setImageResource(R.drawable.album_gridimage_frame);
                    int myUriSize = Utils.myUri.size();
                    for (int i = 0; i < myUriSize; i++) {
                        if (Utils.myUri.get(i).equals(getRealPathFromURI(Utils.imageUri.get(bucketPos).imgUri.get(position).imgUri))) {
                            Utils.myUri.remove(i);
                            myUriSize--;
                        }
                    }
                    Utils.imageUri.get(bucketPos).imgUri.get(position).imgPos = -1;
                    count--;
                } else {
                    int myUriSize = Utils.myUri.size();
                    boolean isFound = false;
                    for (int i = 0; i < myUriSize; i++) {
                        if (Utils.myUri.get(i).equals(getRealPathFromURI(Utils.imageUri.get(bucketPos).imgUri.get(position).imgUri))) {
                            Utils.myUri.remove(i);
                            holder.ivImgSelection.setImageResource(R.drawable.album_gridimage_frame);
                            isFound = true;
                            myUriSize--;
                        }
                    }
                    // New selection: count is set to 0 and then raised, so it ends at 1. If the
                    // counter holds 4, the image gets imgPos 4 and the counter is saved as 5.
                    if (!isFound) {
                        count = 0;
                        Utils.myUri.add(getRealPathFromURI(Utils.imageUri.get(bucketPos).imgUri.get(position).imgUri));
                        holder.ivImgSelection.setImageResource(R.drawable.select_image);
                        int pos = PreferenceManager.getCounter();
                        Utils.imageUri.get(bucketPos).imgUri.get(position).imgPos = pos;
                        PreferenceManager.setCounter(pos + 1);
                        count++;
                    }
                }
            }
        });
    }

    /**
     * Runs one content-resolver query per call, and the bind and click loops call it once per
     * element of myUri. It returns null when the query yields no rows.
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
        public ImageView ivThumb, ivImgSelection;

        public ViewHolder(View view) {
            super(view);
            ivThumb = (ImageView) view.findViewById(R.id.ivThumbImg);
            ivImgSelection = (ImageView) view.findViewById(R.id.ivImgSelection);

            // Cells span the column width and are a third of the screen width tall, matching the
            // thumbnails Picasso produces.
            int size = Utils.width / 3;
            ivThumb.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            ivImgSelection.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        }
    }
}
