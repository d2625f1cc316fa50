package com.soltador.logomaker.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.soltador.logomaker.AppConstants;
import com.soltador.logomaker.R;
import com.soltador.logomaker.vo.ShapeVO;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of square shape cells for the shape library (the Free/Premium pages and the search sheet).
 * A cell shows the shape's file from the images folder, painted in its colour unless it is a
 * colour shape, or, before the file is downloaded, its thumbnail from the content server. Tapping
 * a cell hands the shape to onImageClick, which checks whether it may be used; locked premium
 * shapes (shapes neither unlocked nor subscribed) carry a lock that opens the purchase dialog
 * through showIapDialog.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ViewHolder> {

    public interface OnImageClickListener {
        void onImageClick(ShapeVO shapeVO);

        void showIapDialog();
    }

    private final Context mContext;
    private final LayoutInflater inflater;
    private final ArrayList<ShapeVO> list;
    private final OnImageClickListener listener;

    public ImageGridAdapter(Context context, ArrayList<ShapeVO> list, OnImageClickListener listener) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_image_grid, parent, false);
        // Square cells: the grid's width shared by its columns.
        int span = 1;
        RecyclerView.LayoutManager manager = ((RecyclerView) parent).getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            span = ((GridLayoutManager) manager).getSpanCount();
        }
        int width = parent.getMeasuredWidth() > 0 ? parent.getMeasuredWidth()
                : mContext.getResources().getDisplayMetrics().widthPixels;
        view.getLayoutParams().height = width / span;
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onImageClick(list.get(position));
                }
            }
        });
        holder.lockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showIapDialog();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ShapeVO vo = list.get(position);
        boolean locked = !(AppConstants.isShapesUnlocked || AppConstants.isSubscribed || vo.isFree);
        holder.lockImage.setVisibility(locked ? View.VISIBLE : View.GONE);
        // The same painting as ShapeVO.getBitmap: the colour over the shape's own alpha.
        if (vo.isColor) {
            holder.shapeImage.clearColorFilter();
        } else {
            holder.shapeImage.setColorFilter(vo.color, PorterDuff.Mode.SRC_ATOP);
        }
        File file = vo.getFile(mContext);
        if (file != null && file.exists()) {
            Glide.with(mContext).load(file).placeholder(R.drawable.place_holder).into(holder.shapeImage);
        } else {
            // The alternate server is asked when the main one fails.
            Glide.with(mContext).load(vo.getThumbnailBaseUrl()).placeholder(R.drawable.place_holder)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                boolean isFirstResource) {
                            Glide.with(mContext).load(vo.getThumbnailAlternateUrl())
                                    .placeholder(R.drawable.place_holder).into(holder.shapeImage);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(holder.shapeImage);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView shapeImage;
        final ImageView lockImage;

        ViewHolder(View itemView) {
            super(itemView);
            shapeImage = (ImageView) itemView.findViewById(R.id.image_grid_shape);
            lockImage = (ImageView) itemView.findViewById(R.id.image_grid_lock);
        }
    }
}
