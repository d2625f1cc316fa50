/*
 * Shows shared logos in a grid with sticky section headers, loading each logo and its owner's
 * avatar through Glide. Sections are appended by addList, which pads the list with unapproved
 * placeholder entries so every section begins on a new grid row, and records the section's title
 * under its starting position in headerMap. getHeaderArray turns those keys into a sorted array
 * that getHeaderId uses to put each item in a header group. Clicks go from each item view to this
 * adapter, which finds the item by the position stored in the view's tag.
 */
package com.soltador.logomaker.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mopub.volley.toolbox.ImageLoader;
import com.soltador.logomaker.AppManager;
import com.soltador.logomaker.R;
import com.soltador.logomaker.components.CircleTransform;
import com.soltador.logomaker.images.ImageCacheManager;
import com.soltador.logomaker.util.LogoShare;
import com.soltador.logomaker.widget.recyclerview.decoration.StickyHeaderAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

public class PublicLogoAdapter extends RecyclerView.Adapter<PublicLogoAdapter.ViewHolder>
		implements StickyHeaderAdapter<PublicLogoAdapter.HeaderHolder>,
		View.OnClickListener {

	/**
	 * The header view is the inflated layout itself cast to a TextView, so the root of
	 * shared_logo_header must be a TextView.
	 */
	static class HeaderHolder extends RecyclerView.ViewHolder {
		public TextView header;

		public HeaderHolder(final View itemView) {
			super(itemView);
			header = (TextView) itemView;
		}

	}

	 Context mContext;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private final ArrayList<LogoShare> list;
	/**
	 * Side length in pixels of each square logo image, read once in the constructor.
	 */
	private int itemSize;
	private int spanSize;

	public PublicLogoAdapter(final Context context,
			final ArrayList<LogoShare> list) {
		// With spanSize 1 every list size is a multiple of the span, so addList never adds
		// spacers.
		this(context, list, 1);
	}

	public PublicLogoAdapter(final Context context,
			final ArrayList<LogoShare> list, final int spanSize) {
		super();
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		
		imageLoader = ImageCacheManager.getInstance().getImageLoader();
		this.itemSize = AppManager.getItemSize(context);
		this.spanSize = spanSize;
	}

	@Override
	public long getHeaderId(final int position) {

		// header stays null until getHeaderArray is called after the last addList, because addList
		// resets it; until then every item is in group 0.
		if ((header == null) || (header.length == 0)) {
			return 0;
		}

		// Only two header groups exist: items at or after the second section start get id 1.
		// Example: sections starting at 0 and 6 give id 0 for 0 to 5 and id 1 from 6 on. With a
		// single section every item gets id 0.
		if (header.length > 1 && position >= header[1]) {
			return 1;
		}

		return 0;
	}

	@Override
	public HeaderHolder onCreateHeaderViewHolder(final ViewGroup parent) {
		final View inflation = inflater.inflate(R.layout.shared_logo_header,
				parent, false);

		return new HeaderHolder(inflation);
	}

	@Override
	public void onBindHeaderViewHolder(final HeaderHolder viewholder,
			final int position) {
		// The text comes from headerMap keyed by position, so only positions where a section
		// starts have a title.
		viewholder.header.setText(headerMap.get(position));
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		final LogoShare logo = getItem(position);
		// Unapproved entries, including the spacers made by addList, are made INVISIBLE rather
		// than GONE, so they still fill their grid cell and the next section stays aligned.
		if (logo.approved) {
			holder.itemView.setVisibility(View.VISIBLE);
			Glide.with(mContext).load(logo.imageUrl)
					.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
					.placeholder(R.drawable.place_holder).crossFade()
					.into(holder.imageView);

			// With no user, or an empty avatar URL, the default avatar is set directly, replacing
			// any image left from a recycled row.
			if (logo.user != null
					&& !TextUtils.isEmpty(logo.user.avatarUrl)) {
				Glide.with(mContext).load(logo.user.avatarUrl)
						.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
						.placeholder(R.drawable.color_avatar_default)
						.crossFade()
						.transform(new CircleTransform(mContext))
						.into(holder.avatarImage);
			} else {
				holder.avatarImage.setImageResource(R.drawable.color_avatar_default);
			}
			holder.likesCountText.setText("" + logo.likes);
			holder.downloadCountText.setText("" + logo.downloadCount);
			// onClick reads this tag back to find which item was tapped.
			holder.itemView.setTag(position);
		} else {
			holder.itemView.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent, final int type) {
		final View inflatedView = inflater.inflate(R.layout.shared_logo_item,
				parent, false);
		final ViewHolder viewHolder = new ViewHolder(inflatedView);
		// The cast requires the image view's parent in shared_logo_item to be a FrameLayout.
		final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.imageView
				.getLayoutParams();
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

	public void setOnItemClickListener(OnItemSelectionListener listener) {
		this.listener = listener;
	}

	public LogoShare getItem(final int position) {
		// A position past the end gives null instead of throwing; a negative position still
		// reaches list.get.
		if (position >= list.size()) {
			return null;
		}
		return list.get(position);
	}

	/**
	 * The stored list is the one passed to the constructor, not a copy, so update and remove also
	 * change the caller's list.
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
	private final HashMap<Integer, String> headerMap = new HashMap<Integer, String>();
	private Integer[] header;

	public Integer[] getHeaderArray() {

		// Built once from headerMap's keys and then cached; sorting puts section starts in
		// ascending order, which getHeaderId relies on when it reads header[1].
		if (header == null) {
			final Set<Integer> keySet = headerMap.keySet();
			header = keySet.toArray(new Integer[keySet.size()]);
			Arrays.sort(header);
		}

		return header;
	}

	/**
	 * Empties the items and section titles without calling notifyDataSetChanged.
	 */
	public void clear() {
		list.clear();
		headerMap.clear();
	}

	public void addList(final ArrayList<LogoShare> shares,
			final String headerTxt) {
		// The header is keyed by where the new section starts, after the padding. Example: 5
		// items, spanSize 3: one spacer added, header at 6, new items start at 6.
		while (list.size() % spanSize != 0) {
			final LogoShare shareImage = new LogoShare();
			shareImage.approved = false;
			list.add(shareImage);
		}
		headerMap.put(list.size(), headerTxt);
		list.addAll(shares);
		// Clearing the cached array makes the next getHeaderArray call rebuild it with the new
		// section.
		header = null;
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		protected ImageView imageView, avatarImage;
		protected TextView likesCountText, downloadCountText;

		public ViewHolder(final View view) {
			super(view);

			imageView = (ImageView) view.findViewById(R.id.logo_image_view);
			avatarImage = (ImageView) view.findViewById(R.id.logo_owner_image);
			likesCountText = (TextView) view.findViewById(R.id.logo_like_count);
			downloadCountText = (TextView) view
					.findViewById(R.id.logo_download_count);

			itemView.setOnClickListener(PublicLogoAdapter.this);
		}
	}

	public interface OnItemSelectionListener {
		void onItemSelection(final int position, final LogoShare item);
	}
}
