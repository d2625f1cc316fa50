package com.soltador.logomaker.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.soltador.logomaker.AppManager;
import com.soltador.logomaker.R;
import com.soltador.logomaker.vo.LogoVO;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the logos saved or downloaded on this device: each cell shows the logo image (on the
 * transparency pattern when the logo has no background) and its title. Clicks go to an
 * AdapterView.OnItemClickListener with a null parent and the position as id.
 */
public class GalleryGridAdapter extends RecyclerView.Adapter<GalleryGridAdapter.ViewHolder>
        implements View.OnClickListener {

    private final Context mContext;
    private final LayoutInflater inflater;
    private final ArrayList<LogoVO> list;
    private final int itemSize;
    private AdapterView.OnItemClickListener listener;

    public GalleryGridAdapter(Context context, ArrayList<LogoVO> list) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.itemSize = AppManager.getItemSize(context);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the contents of the list given to the constructor; the caller notifies the view.
     */
    public void update(ArrayList<LogoVO> logos) {
        list.clear();
        list.addAll(logos);
    }

    /** The logo at the position, or null when the position is outside the list. */
    public LogoVO getItem(int position) {
        if (position < 0 || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_gallery_logo, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.imageView.getLayoutParams().height = itemSize;
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LogoVO vo = list.get(position);
        holder.itemView.setTag(position);
        holder.titleText.setText(vo.title);
        if (vo.isTransparent) {
            holder.imageView.setBackgroundResource(R.drawable.transparent_bg);
        } else {
            holder.imageView.setBackgroundColor(Color.TRANSPARENT);
        }
        File file = vo.getThumbnailFile();
        // A logo saved again under the same name keeps its path, so the file time tells Glide the
        // image changed.
        Glide.with(mContext).load(file)
                .signature(new StringSignature(String.valueOf(file.lastModified())))
                .placeholder(R.drawable.place_holder)
                .into(holder.imageView);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            int position = (Integer) v.getTag();
            listener.onItemClick(null, v, position, position);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView titleText;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.gallery_logo_image);
            titleText = (TextView) itemView.findViewById(R.id.gallery_logo_title);
        }
    }
}
