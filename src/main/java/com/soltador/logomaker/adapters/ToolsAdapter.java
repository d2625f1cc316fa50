/*
 * Shows the editor tools as a list of tiles with a name and an icon, and gives each tile a fixed
 * width derived from the screen height. Taps on any tile come to this adapter, which passes them
 * on to an AdapterView.OnItemClickListener with the tile's position taken from its tag.
 */
package com.soltador.logomaker.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltador.common.util.FontManager;
import com.soltador.logomaker.R;
import com.soltador.logomaker.enums.Tools;
import com.soltador.logomaker.util.GALog;

import java.util.ArrayList;

public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.ViewHolder> implements
		android.view.View.OnClickListener {

	private AdapterView.OnItemClickListener listener;
	private LayoutInflater inflater;
	int width;
	private ArrayList<Tools> mList;

	static class ViewHolder extends RecyclerView.ViewHolder {

		protected ImageView toolImage;
		protected TextView toolName;
		protected View view;

		public ViewHolder(final View itemView) {
			super(itemView);
			view = itemView;
			toolName = (TextView) itemView.findViewById(R.id.tools_name);
			// Every tool name uses the same FontManager typeface, set once per holder.
			toolName.setTypeface(FontManager.PROXIMA_NOVA_REGULAR);
			toolImage = (ImageView) itemView.findViewById(R.id.tools_image);

		}
		
		private void setOnClickListener(final View.OnClickListener listener) {
			view.setOnClickListener(listener);
		}

		public void setData(final Tools tool, final int position) {
			toolName.setText(tool.getToolName());
			toolImage.setImageResource(tool.getResourceId());
			// onClick reads this position tag to report which tool was tapped.
			view.setTag(position);
		}
	}

	public ToolsAdapter(final Context context, final ArrayList<Tools> items) {
		super();
		inflater = LayoutInflater.from(context);
		mList = items;
		
		// For example, a screen 1920 pixels high gives 384, so a phone tile is 364 pixels wide and
		// any other device gets 192.
		final float width = (context.getResources().getDisplayMetrics().heightPixels*0.2f);
		this.width = GALog.IS_SMART_PHONE ? ((int)width - 20)
				:  (int)(width*0.5f);
	}
	
	/**
	 * Only the reference changes; rows already on screen show the new tools once the RecyclerView
	 * is told of a change.
	 */
	public void setToolsList(final ArrayList<Tools> items){
		mList = items;
	}

	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent, final int type) {
		final View view = inflater.inflate(R.layout.tools_list_item, parent, false);
		final ViewHolder holder = new ViewHolder(view);
		holder.view.getLayoutParams().width = width; 
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		holder.setData(mList.get(position), position);
		holder.setOnClickListener(this);
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	@Override
	public void onClick(View v) {
		// The parent argument is null and the id is always 0, so the listener can rely only on the
		// view and the position.
		listener.onItemClick(null, v,
				(Integer) v.getTag(), 0);
	}

	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener){
		this.listener = listener;
	}

	public Tools getItem(final int position) {
		return mList.get(position);
	}
}
