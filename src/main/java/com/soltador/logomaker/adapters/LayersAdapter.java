/*
 * Shows the logo's layers as list rows and reports row actions to a LayerListener. Each getView
 * binds one of two modes chosen by isShowCheckBox: a selection mode with a drag handle and a
 * checkbox, or an edit mode with a lock toggle, a tappable name and a duplicate button. The static
 * selectedIndex marks the highlighted row and is cleared when that row's lock changes. Rows are
 * recycled through a ViewHolder in the view's tag, so every bind resets visibility and listeners
 * for the current position.
 */
package com.soltador.logomaker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltador.logomaker.R;
import com.soltador.logomaker.enums.LayerType;
import com.soltador.logomaker.util.LogoUtils;
import com.soltador.logomaker.vo.LayerVO;

import java.util.List;

public class LayersAdapter extends ArrayAdapter<LayerVO> {

	/**
	 * Callbacks receive positions in the adapter's list; onLockStatus gets the position through
	 * its id parameter.
	 */
	public static interface LayerListener {

		/**
		 * Notify on Checkbox Status changed
		 * 
		 * @param index
		 *            changed index
		 */
		void onCheckStatus(int index);

		/***
		 * Notify on layer lock/unlock
		 */
		void onLockStatus(int id, boolean isLock);

		/**
		 * Notify on layer edit
		 * 
		 * @param postion
		 *            position to edit
		 */
		void onEditLayer(int postion);

		void onDuplicateLayer(int postion);
	}

	 Context context;
	private LayoutInflater mLayoutInflater;
	/**
	 * Read on every getView, so setting it takes effect once the list is refreshed.
	 */
	public boolean isShowCheckBox;

	private LayerListener mListener;

	public void setListener(LayerListener listener) {
		mListener = listener;
	}

	public LayersAdapter(Context context, int textViewResourceId,
			List<LayerVO> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.layer_list_item,
					parent, false);

			holder = new ViewHolder();

			holder.dragIcon = (ImageView) convertView
					.findViewById(R.id.drag_handle);
			holder.imgIcon = (ImageView) convertView
					.findViewById(R.id.drag_preview);
			holder.lockCheckBox = (CheckBox) convertView
					.findViewById(R.id.layer_img_edit);
			holder.txtName = (TextView) convertView
					.findViewById(R.id.layer_txt_name);
			holder.duplicateBtn = (ImageView) convertView
					.findViewById(R.id.layer_duplicate);

			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.check_box);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final  LayerVO layervo = getItem(position);
		
		holder.txtName.setText(layervo.getName());

		 // Only TEXT and SHAPES set the icon; for any other type a recycled row keeps the icon of
		 // its previous item.
		 if (layervo.layerType == LayerType.TEXT) {
			holder.imgIcon.setImageResource(R.drawable.layers_icon_textlayer);
		} else if(layervo.layerType == LayerType.SHAPES){
			holder.imgIcon.setImageBitmap(layervo.shapeBitmap);
		}

		if(isShowCheckBox){
			
			holder.dragIcon.setVisibility(View.VISIBLE);
			holder.duplicateBtn.setVisibility(View.GONE);
			holder.lockCheckBox.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.VISIBLE);
			
			
			// The position is stored on the checkbox and read back at click time, so the callback
			// reports the row the box belongs to now.
			holder.checkBox.setTag(position);
			holder.checkBox.setChecked(layervo.isSelected);

			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					
					LogoUtils.btnClicked(context);
					int idx = (Integer) v.getTag();
					if (mListener != null) {
						mListener.onCheckStatus(idx);
					}
				}
			});
		}else{
			
			holder.dragIcon.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.GONE);
			
			holder.lockCheckBox.setVisibility(View.VISIBLE);
			
			// The old listener is cleared first, so binding a recycled row does not write this
			// lock state into the item it was last bound to.
			holder.lockCheckBox.setOnCheckedChangeListener(null);
			holder.lockCheckBox.setChecked(layervo.isLocked);
			holder.lockCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							try {
								// The lock flag is written into the item itself before the
								// refresh, so the rebind shows the new state.
								getItem(position).isLocked = isChecked;
								
								// A row whose lock changes loses its highlight. For example, with
								// selectedIndex 2, toggling row 2 sets it to -1, while toggling
								// row 3 leaves it at 2.
								if (selectedIndex == position)
									selectedIndex = -1;
								
								notifyDataSetChanged();
								mListener.onLockStatus(position, isChecked);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
					});

			holder.txtName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The lock flag is read when the name is tapped, not when the row is bound, so
					// a lock set after binding still blocks editing.
					if (getItem(position).isLocked) {
						Toast.makeText(getContext(), "Layer Locked!",
								Toast.LENGTH_SHORT).show();
					} else {
						if (mListener != null) {
							mListener.onEditLayer(position);
						}
					}

				}
			});
			
			holder.duplicateBtn.setVisibility(View.VISIBLE);
			
			holder.duplicateBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LogoUtils.btnClicked(context);
					if (mListener != null) {
						mListener.onDuplicateLayer(position);
					}
				}
			});


		}

		

		// The selected row gets the darker grey and the others the lighter grey; this is set on
		// every bind because a recycled row keeps its last color.
		if (position == selectedIndex) {
			convertView.setBackgroundColor(0xffe0e0e0);
		} else {
			convertView.setBackgroundColor(0xfff2f2f2);
		}

		return convertView;

	}

	static class ViewHolder {
		ImageView dragIcon;
		ImageView imgIcon;
		TextView txtName;
		CheckBox checkBox;
		CheckBox lockCheckBox;
		ImageView duplicateBtn;
	}
	
/**
 * Static, so every LayersAdapter instance shares the same highlighted index; -1 means no row is
 * highlighted.
 */
public static int selectedIndex = -1;

}
