/*
 * Shows one user's logos as square thumbnails loaded by Glide, sizing every thumbnail from the
 * screen width. Clicks on any item come to this adapter, which uses the position stored in the
 * item's tag to pass the logo to the OnItemSelectionListener. update and remove change the stored
 * list in place and then refresh the whole view.
 */
package com.soltador.logomaker.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mopub.volley.toolbox.ImageLoader;
import com.soltador.logomaker.R;
import com.soltador.logomaker.images.ImageCacheManager;
import com.soltador.logomaker.util.GALog;
import com.soltador.logomaker.util.LogoShare;

import java.util.ArrayList;

public class UserLogoAdapter extends RecyclerView.Adapter<UserLogoAdapter.ViewHolder> implements View.OnClickListener {


	Context mContext;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private ArrayList<LogoShare> list;
	private int itemSize;
	
	public UserLogoAdapter(final Context context, final ArrayList<LogoShare> list) {
		super();
inflater = LayoutInflater.from(context);
	this.mContext = context;
		this.list = list;
		imageLoader = ImageCacheManager.getInstance().getImageLoader();
		// This is the number of thumbnails across the screen: 4 on phones and 7 otherwise. For
		// example, a screen 1080 pixels wide gives 270 on a phone and 154 otherwise, because
		// integer division drops the remainder.
		final int size = GALog.IS_SMART_PHONE ? 4 : 7;
		this.itemSize = context.getResources().getDisplayMetrics().widthPixels/size;
		
	}
	
	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final LogoShare logo = getItem(position);
		// Every item is shown, with the placeholder in place until Glide finishes loading the
		// image.
		Glide.with(mContext).load(logo.imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.place_holder).crossFade().into(holder.imageView);
		// Set on every bind so a recycled view reports its current position when onClick reads it.
		holder.itemView.setTag(position);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		final View inflatedView = inflater.inflate(R.layout.shared_user_logo_item, parent, false);
		final ViewHolder viewHolder = new ViewHolder(inflatedView);
		// The cast requires the image view's parent in shared_user_logo_item to be a FrameLayout.
		final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)viewHolder.imageView.getLayoutParams();
		layoutParams.height = itemSize;
		layoutParams.width = itemSize;
		viewHolder.imageView.setLayoutParams(layoutParams);
		
		return viewHolder;
	}

	@Override
	public void onClick(final View v) {
		final Integer position = (Integer) v.getTag();
		listener.onItemSelection(position, list.get(position));
	}
	
	public void setOnItemClickListener(OnItemSelectionListener listener){
		this.listener = listener;
	}
	
	
	public LogoShare getItem(final int position) {
		// A position at or past the end returns null; onBindViewHolder only asks for positions
		// below getItemCount.
		if(position >= list.size())
			return null;
		return list.get(position);
	}

	/**
	 * The list is the caller's own instance, so clearing it here also empties the caller's list.
	 */
	public void update(ArrayList<LogoShare> logos) {
		list.clear();
		list.addAll(logos);
		notifyDataSetChanged();
	}

	public void remove(final LogoShare logo) {
		list.remove(logo);
		notifyDataSetChanged();
	}
	
	private OnItemSelectionListener listener;
	class ViewHolder extends RecyclerView.ViewHolder {
		protected ImageView imageView;
		
		public ViewHolder(final View view) {
			super(view);
			imageView = (ImageView)view.findViewById(R.id.logo_image_view);
			itemView.setOnClickListener(UserLogoAdapter.this);
		}
	}
	
	public interface OnItemSelectionListener{
		public void onItemSelection(final int position, final LogoShare item);
	}

}
