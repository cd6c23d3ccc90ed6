/*
 * Displays ImageItem paths as images in a RecyclerView, one row per item, each loaded by Glide
 * from urlPrefix plus the item's path with a RotateTransformation built from cornerRadius. The
 * three setters only store values that onBindViewHolder reads later, and none of them calls a
 * notify method. So a change reaches only rows bound after it, and rows already on screen keep
 * their old look until they are rebound.
 */
package com.app.huibo.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.huibo.R;
import com.app.huibo.bean.ImageItem;
import com.app.huibo.utils.RotateTransformation;
import com.bumptech.glide.Glide;

import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder>{

    private Context context;
    private List<ImageItem> items;
    /**
     * Empty by default, so each item path is loaded unchanged; with prefix "img/" and path "a.jpg"
     * the load string is "img/a.jpg".
     */
    private String urlPrefix = "";
    /**
     * The default of -1, and any value up to 0, leaves the inflated layout width alone; a positive
     * value is written into each row's layout params on bind.
     */
    private int imageWidth = -1;
    private float cornerRadius = 0;

    public ImageListAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
    }

    public List<ImageItem> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        if(imageWidth > 0){
            ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
            layoutParams.width = imageWidth;
            holder.imageView.setLayoutParams(layoutParams);
        }
        // Each bind starts a new Glide load into the same ImageView, so a recycled row is
        // redirected to the image of the item it now shows.
        Glide.with(context).load(urlPrefix + items.get(position).getPath())
                .transform(new RotateTransformation(context, cornerRadius))
                .into(holder.imageView);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_per_image, parent, false);
        return new ImageViewHolder(view);
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never asked for a position in
        // it.
        return items == null ? 0 : items.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;
        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.img);
        }
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
}
