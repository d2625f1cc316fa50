/*
 * Keeps a top-first list of logo layers (text and shape entries) in a drag-sortable list and turns
 * user actions on that list into NavigationListener callbacks that use bottom-first z-positions.
 * onCreateView binds the views, adds a footer that asks for a background color change, and hands
 * layerList to a LayersAdapter; the create, change and remove methods then edit layerList and
 * refresh the adapter. A manage mode, entered by the manage button and left by cancel or
 * closeDrawer, turns on dragging and per-row checkboxes so checked layers can be deleted after a
 * confirm dialog. Conversion between the two orders is always size - (position + 1), and
 * setNavigationListener must be called before the list is used.
 */
package com.soltador.logomaker.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mobeta.android.dslv.DragSortListView;
import com.soltador.common.util.Logger;
import com.soltador.logomaker.R;
import com.soltador.logomaker.adapters.LayersAdapter;
import com.soltador.logomaker.enums.LayerType;
import com.soltador.logomaker.util.LogoUtils;
import com.soltador.logomaker.vo.LayerVO;
import com.soltador.logomaker.vo.ShapeVO;

import java.util.ArrayList;

public class NavigationFragment extends Fragment implements View.OnClickListener
        , DragSortListView.DropListener, AdapterView.OnItemClickListener
        , CompoundButton.OnCheckedChangeListener, LayersAdapter.LayerListener {


    /**
     * Created over layerList in onCreateView and null before it; public so callers can refresh
     * rows themselves.
     */
    public LayersAdapter mLayerAdapter;
    	/**
    	 * Needed before any footer click, drop, row tap or delete, because those paths call it
    	 * without a null check.
    	 */
    	private NavigationListener listener;

	public void setNavigationListener(NavigationListener listener) {
		this.listener = listener;
	}
    @BindView(R.id.layer_listview)
    DragSortListView mLayerListView;
   @BindView(R.id.nav_manage_layer_btn)
   Button mBtnManageLayer;

   @BindView(R.id.nav_manage_layer_delete_container)
   View mDeleteContainer;

  @BindView(R.id.nav_manage_layer_delete_btn)
   ImageButton mBtnDeleteLayer;

  @BindView(R.id.nav_manage_layer_cancel_btn)
   ImageButton mBtnCancelDelete;

   @BindView(R.id.nav_manage_layer_check_all)
   CheckBox mChkAll;
    /**
     * Returned by ButterKnife.bind and released in onDestroy.
     */
    Unbinder unbinder;
    /**
     * Index 0 is the top layer and new layers go there; final, so the adapter and getLayerList
     * callers share this one instance.
     */
    private final ArrayList<LayerVO> layerList = new ArrayList<LayerVO>();

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container,
                             Bundle savedInstanceState) {

        final View fragmentLayout = inflator.inflate(
                R.layout.navigation_layout, container, false);

        // Must come before any use of the @BindView fields, which stay null until bind fills them.
        unbinder =ButterKnife.bind(this,fragmentLayout);
        mLayerListView.setDropListener(this);
        final View footer = inflator.inflate(
                R.layout.layerlist_footer, null, false);
        // Kept as a field so setSwatchColor and the manage and cancel paths can repaint it; it
        // stays white until a swatch color arrives.
        footerBgColorView = footer.findViewById(R.id.footer_bg_view);
        footerBgColorView.setBackgroundColor(Color.WHITE);

        footer.findViewById(R.id.footer_container).setOnClickListener(this);
        // Passing false keeps the footer from being selectable as a list row; its own click
        // listener handles taps.
        mLayerListView.addFooterView(footer, null, false);

        Bitmap pickerBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.layers_bg_color_picker);
        footerBgColorView2 = footer.findViewById(R.id.footer_bg_view2);
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) footerBgColorView2.getLayoutParams();
        // Shrinks the second footer view to 80% of the picker drawable in each direction, e.g. a
        // 100x50 bitmap gives 80x40; the params object is changed in place.
        param.width = (int) (pickerBitmap.getWidth() - (pickerBitmap.getWidth()*0.2));
        param.height = (int) (pickerBitmap.getHeight() - (pickerBitmap.getHeight()*0.2));



        mLayerAdapter = new LayersAdapter(getActivity(),
                R.layout.layer_list_item, layerList);
        mLayerListView.setAdapter(mLayerAdapter);
        mLayerListView.setOnItemClickListener(this);
        // The adapter reports checkbox, edit, duplicate and lock actions back through the
        // LayerListener methods below.
        mLayerAdapter.setListener(this);

        mBtnManageLayer.setOnClickListener(this);
        // The manage button starts hidden and is shown by checkDeleteContainer; delete controls
        // appear only in manage mode.
        mBtnManageLayer.setVisibility(View.GONE);
        mDeleteContainer.setVisibility(View.GONE);
        mBtnDeleteLayer.setOnClickListener(this);
        mBtnDeleteLayer.setVisibility(View.GONE);

        mBtnCancelDelete.setOnClickListener(this);
        mChkAll.setOnCheckedChangeListener(this);


        return fragmentLayout;
    }

    // Positions passed in from outside count from the bottom layer; the list holds the top layer first.
    public void changeLayerName(String name, int position) {
        layerList.get(layerList.size() - (position + 1)).setName(name);
        mLayerAdapter.notifyDataSetChanged();

    }
    /**
     * SRC_ATOP paints color only where the source has pixels, so the shape keeps its outline and
     * transparency while taking the new color. Any failure, such as a position out of range or a
     * null bitmap, is swallowed and the layer keeps its old thumbnail.
     */
    public void changeLayerBitmap(int color, int position) {
        try {
            LayerVO vo = layerList.get(layerList.size() - (position + 1));
            Bitmap src = vo.shapeBitmap;


            // Drawing into a fresh ARGB_8888 bitmap leaves the source bitmap untouched.
            Bitmap result = Bitmap.createBitmap(src.getWidth(),
                    src.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(true);
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            canvas.drawBitmap(src, 0f, 0f, paint);
            paint.setColorFilter(null);
            vo.shapeBitmap = result;
            mLayerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Stores a bitmap the caller has already prepared, with the same bottom-first position rule as
     * the tinting overload.
     */
    public void changeLayerBitmap(Bitmap result, int position) {
        layerList.get(layerList.size() - (position + 1)).shapeBitmap = result;
        mLayerAdapter.notifyDataSetChanged();

    }

    public void refreshList() {
        mLayerAdapter.notifyDataSetChanged();

    }

    /**
     * Default name for a new text layer until the user edits it.
     */
    private static final String LAYER_TEXT = "Tap to Edit";

    public LayerVO createTextLayer() {
        return createTextLayer(false, LAYER_TEXT, false);
    }

    /**
     * vo.id is the list size before the insert, e.g. 0 for the first layer and 3 when three exist.
     * The layer goes on top and becomes the selected row; the caller gets the object back.
     */
    public LayerVO createTextLayer(boolean isLocked, String layerDesc, boolean isCustom) {
        LayerVO vo = new LayerVO();
        vo.id = layerList.size();
        vo.setName(layerDesc);
        vo.isLocked=isLocked;
        vo.layerType = LayerType.TEXT;
        layerList.add(0, vo);
        LayersAdapter.selectedIndex = 0;
        return vo;
    }

    public LayerVO createShapeLayer(ShapeVO shape) {
        return createShapeLayer(shape, false, Color.BLACK, false);
    }

    /**
     * With shouldApplyEffect the thumbnail is tinted exactly as in changeLayerBitmap(int, int);
     * otherwise color is not used and the plain thumbnail is kept.
     */
    public LayerVO createShapeLayer(ShapeVO shape, boolean isLocked, int color, boolean shouldApplyEffect) {
        LayerVO vo = new LayerVO();
        vo.id = layerList.size();
        vo.setName(shape.getReadableName());
        vo.layerType = LayerType.SHAPES;
        vo.isLocked=isLocked;
        if (shouldApplyEffect) {
            Bitmap src = shape.getThumbnail(getActivity());
            Bitmap result = Bitmap.createBitmap(src.getWidth(),
                    src.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(true);
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            canvas.drawBitmap(src, 0f, 0f, paint);
            paint.setColorFilter(null);
            vo.shapeBitmap = result;
        } else {
            vo.shapeBitmap = shape.getThumbnail(getActivity());
        }
        layerList.add(0, vo);
        LayersAdapter.selectedIndex = 0;
        return vo;
    }

    /**
     * Null until onCreateView runs, which is why setSwatchColor checks before painting.
     */
    private View footerBgColorView,footerBgColorView2;




    /**
     * Keeps dragging off and shows the manage button only when the delete controls are hidden, so
     * the two never appear together.
     */
    public void checkDeleteContainer() {
        mLayerAdapter.notifyDataSetChanged();
        mLayerListView.setDragEnabled(false);
        if (mDeleteContainer.getVisibility() == View.GONE) {
            mBtnManageLayer.setVisibility(View.VISIBLE);
        }
        mChkAll.setEnabled(true);

    }

    /**
     * DragSortListView hands in top-first list indices. With 5 layers dropped from 0 to 2, the
     * listener gets onLayerPosition(0, 2, 4, 2) then onZOrderChanged(4, 2); the count is read
     * after the reinsert, when the size is unchanged.
     */
    @Override
    public void drop(int from, int to) {
        LayerVO layer = mLayerAdapter.getItem(from);
        mLayerAdapter.remove(layer);
        mLayerAdapter.insert(layer, to);
        LayersAdapter.selectedIndex = to;
        mLayerAdapter.notifyDataSetChanged();
        listener.onLayerPosition(from,  to ,mLayerAdapter.getCount()-(from+1),mLayerAdapter.getCount()-(to+1));
        listener.onZOrderChanged(
                mLayerAdapter.getCount()-(from+1),
                mLayerAdapter.getCount()-(to+1));
    }

    /**
     * Moves a row like drop but calls no listener, so it only mirrors a change made elsewhere; bad
     * indices are logged instead of thrown.
     */
    public void onLayerPositionChanged(int from, int to) {
        try{
            LayerVO layer = mLayerAdapter.getItem(from);
            mLayerAdapter.remove(layer);
            mLayerAdapter.insert(layer, to);
            LayersAdapter.selectedIndex = to;
            mLayerAdapter.notifyDataSetChanged();
        } catch(Exception e){
            Logger.print(e);
        }

    }



    /**
     * Last color from setSwatchColor; 0 means none and selects the transparent drawable instead.
     */
    private int swatchColor;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Row positions match layerList indices because the only extra view is the footer after
        // the rows.
        if (layerList.get(position).isLocked) {
            Toast.makeText(getActivity(), getResources().getString(R.string.layer_locked), Toast.LENGTH_SHORT).show();
        } else {

            LayersAdapter.selectedIndex = position;
            mLayerAdapter.notifyDataSetChanged();
        }
        // Runs for locked layers too, so the listener still learns which view was tapped even when
        // the row is not selected.
        onEditLayer(position);
    }


    @Override
    public void onClick(View view) {
        // Every button press first goes through LogoUtils.btnClicked for click feedback.
        LogoUtils.btnClicked(getActivity());
        switch (view.getId()) {
        case R.id.footer_container:
            listener.onChangeBackgroundColor();
            break;

        case R.id.nav_manage_layer_btn:
            // Enters manage mode: dragging and row checkboxes on, manage button swapped for the
            // delete controls.
            footerBgColorView.setBackgroundResource(R.drawable.layers_bg_locked);
            mLayerListView.setDragEnabled(true);
            mBtnManageLayer.setVisibility(View.GONE);
            mDeleteContainer.setVisibility(View.VISIBLE);
            mLayerAdapter.isShowCheckBox = true;
            mLayerAdapter.notifyDataSetChanged();

            LogoUtils.trackEvent("Manage Layers");
            break;
            case R.id.nav_manage_layer_cancel_btn:
                // Leaving manage mode restores the footer to the swatch color, or to the
                // transparent drawable when none is set.
                if(swatchColor!=0){
                    footerBgColorView.setBackgroundColor(swatchColor);
                } else {
                    footerBgColorView.setBackgroundResource(R.drawable.transparent_bg);
                }
                mLayerListView.setDragEnabled(false);
                mBtnManageLayer.setVisibility(View.VISIBLE);
                mDeleteContainer.setVisibility(View.GONE);
                mLayerAdapter.isShowCheckBox = false;
                // Clears every selection so a later manage session starts with nothing checked.
                for (int i = 0; i < layerList.size(); i++) {
                    layerList.get(i).isSelected = false;
                    mLayerListView.setItemChecked(i, false);
                }
                mChkAll.setChecked(false);
                mLayerAdapter.notifyDataSetChanged();

                break;
            case R.id.nav_manage_layer_delete_btn:
                showConfirmDeleteLayerDialog();

                break;

		default:
			break;
		}

	}

    /**
     * Parameters named ZPos, and the id arguments, count from the bottom layer; from and to in
     * onLayerPosition are top-first list indices. In onRemoveLayer, size is how many layers the
     * current delete removes.
     */
    public interface NavigationListener {
        void onChangeBackgroundColor();
        void onLayerPosition(int from, int to, int fromZPos, int toZPos);
        void onZOrderChanged(int fromZPos, int toZPos);
        void onLogoViewSelected(int id);
        void onDuplicateLayer(int id);
        void onLogoViewLocked(int id, boolean isChecked);
        void onRemoveLayer(int id, int size);
    }


    /**
     * Same reset as the cancel button without the click feedback, for when the drawer closes while
     * manage mode may be on.
     */
    public void closeDrawer() {
        if (swatchColor != 0) {
            footerBgColorView.setBackgroundColor(swatchColor);
        } else {
            footerBgColorView.setBackgroundResource(R.drawable.transparent_bg);
        }
        mLayerListView.setDragEnabled(false);
        mBtnManageLayer.setVisibility(View.VISIBLE);
        mDeleteContainer.setVisibility(View.GONE);
        mLayerAdapter.isShowCheckBox = false;
        for (int i = 0; i < layerList.size(); i++) {
            layerList.get(i).isSelected = false;
            mLayerListView.setItemChecked(i, false);
        }
        mChkAll.setChecked(false);
        mLayerAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles one row and recounts. Delete shows while any row is checked, and check all is set
     * only when every row is, e.g. 3 of 3 sets it while 2 of 3 clears it.
     */
    @Override
    public void onCheckStatus(int position) {
        layerList.get(position).isSelected = !layerList.get(position).isSelected;
        int checkCount = 0;
        for (LayerVO vo : layerList) {
            if (vo.isSelected) {
                checkCount++;
            }
        }
        mLayerAdapter.notifyDataSetChanged();
        mBtnDeleteLayer.setVisibility(checkCount == 0 ? View.GONE : View.VISIBLE);
        // Detach the listener so updating "check all" does not re-apply to every layer
        mChkAll.setOnCheckedChangeListener(null);
        mChkAll.setChecked(layerList.size() == checkCount);
        mChkAll.setOnCheckedChangeListener(this);

    }

    @Override
    public void onEditLayer(int position) {
        // Turns the top-first row into a bottom-first position, e.g. row 0 of 4 becomes 3.
        listener.onLogoViewSelected(mLayerAdapter.getCount()-(position+1));
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // Only the check-all box is registered with this listener.
        if (view.getId() == R.id.nav_manage_layer_check_all) {

            for (int i = 0; i < layerList.size(); i++) {
                layerList.get(i).isSelected = isChecked;
                mLayerListView.setItemChecked(i, isChecked);
            }
            mBtnDeleteLayer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            mLayerAdapter.notifyDataSetChanged();

        }

    }

    private void showConfirmDeleteLayerDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.custom_alert_dialog);

        TextView titleText = (TextView) dialog.findViewById(R.id.alert_title);
        int checkCount = 0;
        for (LayerVO vo : layerList) {
            if (vo.isSelected) {
                checkCount++;
            }
        }
        // The count picks the plural form and fills the message, e.g. 1 versus 3 selected layers.
        titleText.setText(getResources()
                .getQuantityString(R.plurals.delete_layers_message, checkCount, checkCount));

        dialog.findViewById(R.id.alert_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoUtils.btnClicked(getActivity());
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.alert_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoUtils.btnClicked(getActivity());
                deleteSelectedItem();
                // Clearing "check all" here fires onCheckedChanged with false only when it was
                // checked, so delete is hidden here too: no remaining row is checked.
                mChkAll.setChecked(false);
                mBtnDeleteLayer.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Takes a top-first list index, unlike the other public methods, and deletes that row together
     * with any rows already checked.
     */
    public void removeLayer(int position) {
        layerList.get(position).isSelected = true;
        deleteSelectedItem();

    }

    /**
     * Each removal is reported before it happens, with the row's bottom-first position at that
     * moment and the total number being removed.
     */
    protected void deleteSelectedItem() {
        int checkCount = 0;
        for (LayerVO vo : layerList) {
            if (vo.isSelected) {
                checkCount++;
            }
        }

        for (int i = 0; i < layerList.size(); i++) {
            if (layerList.get(i).isSelected) {
                mLayerListView.setItemChecked(i, false);
                // Example: 3 rows with 0 and 1 checked reports 2, removes row 0, then reports 1
                // for the row that moved to index 0.
                listener.onRemoveLayer(layerList.size()-(i+1),checkCount);
                layerList.remove(i);
                // Stepping back keeps the row that slides into index i from being skipped.
                i--;

            }
        }
        // Once the list is empty the check-all box is disabled and the delete controls and row
        // checkboxes are hidden.
        mChkAll.setEnabled(layerList.size() != 0);
        mDeleteContainer.setVisibility(layerList.size() == 0 ? View.GONE : View.VISIBLE);
        mLayerAdapter.isShowCheckBox = layerList.size() != 0;
        // -1 clears the selected row, since indices have shifted.
        LayersAdapter.selectedIndex = -1;
        mLayerAdapter.notifyDataSetChanged();
    }

    public void removeLayerList(int position) {
        try {
            // Takes a bottom-first position and calls no listener, so it only mirrors a removal
            // made elsewhere; errors are logged.
            layerList.remove(mLayerAdapter.getCount()-(position+1));
            LayersAdapter.selectedIndex = -1;
            mLayerAdapter.notifyDataSetChanged();
        } catch (Exception e){
            Logger.print(e);
        }

    }

    public ArrayList<LayerVO> getLayerList() {

        // The live list, not a copy, so changes by the caller show after the next refresh.
        return layerList;
    }

    /**
     * Before the views exist only the value is stored, for later use by cancel and closeDrawer;
     * afterwards both footer views are repainted at once.
     */
    public void setSwatchColor(int newSwatchColor) {

        swatchColor = newSwatchColor;
        if(footerBgColorView!=null) {
            if(swatchColor!=0) {
                footerBgColorView.setBackgroundColor(swatchColor);
                footerBgColorView2.setBackgroundColor(swatchColor);
            } else {
                footerBgColorView.setBackgroundResource(R.drawable.transparent_bg);
                footerBgColorView2.setBackgroundResource(R.drawable.transparent_bg);
            }
        }
    }

    @Override
    public void onDuplicateLayer(int position) {
        // Converts the top-first row to a bottom-first position before telling the listener.
        listener.onDuplicateLayer(layerList.size()-(position+1));
    }

    @Override
    public void onLockStatus(int position, boolean isChecked) {
        // Same conversion; isChecked is passed through unchanged as the new lock state.
        listener.onLogoViewLocked(layerList.size()-(position+1),isChecked);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A failing unbind, such as one whose bindings are already cleared, is printed rather than
        // thrown.
        try {
            unbinder.unbind();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
