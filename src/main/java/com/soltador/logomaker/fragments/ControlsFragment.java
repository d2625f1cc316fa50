/*
 * Drives the bottom control panel of a logo editor, switching between panels for adding an icon or
 * text, browsing and searching shapes, picking fonts, editing text and adjusting values with
 * sliders. setScreenState is the hub: it hides every panel, shows the ones for the new state,
 * wires the matching adapter and then reports the state to the ControlsListener. Clicks, back
 * presses, search input and finished downloads all end in a setScreenState call, and
 * backToPreviousState maps each state to its parent. The fields currentState, selectedTool and
 * mLogoItem are shared by these paths and by the seek bar callbacks, which turn slider positions
 * into listener calls for the selected tool on the current logo item.
 */
package com.soltador.logomaker.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.soltador.common.util.Logger;
import com.soltador.logomaker.AppConstants;
import com.soltador.logomaker.R;
import com.soltador.logomaker.adapters.CommonListAdapter;
import com.soltador.logomaker.adapters.DividerItemDecoration;
import com.soltador.logomaker.adapters.FontAdapter;
import com.soltador.logomaker.adapters.ToolsAdapter;
import com.soltador.logomaker.components.CustomSeekBar;
import com.soltador.logomaker.components.ILogoView;
import com.soltador.logomaker.components.LogoShape;
import com.soltador.logomaker.components.LogoTextView;
import com.soltador.logomaker.db.LogoDAO;
import com.soltador.logomaker.dialogs.IapDialog;
import com.soltador.logomaker.enums.Action;
import com.soltador.logomaker.enums.ScreenState;
import com.soltador.logomaker.enums.Tools;
import com.soltador.logomaker.model.LoadDeviceFonts;
import com.soltador.logomaker.util.LogoUtils;
import com.soltador.logomaker.vo.FontVO;
import com.soltador.logomaker.vo.ShapeVO;

import java.io.File;
import java.util.ArrayList;

/**
 * Besides its declared listeners, the class is used as a View click listener through
 * setOnClickListener(this), so its onClick handles both the panel buttons and the action bar
 * buttons.
 */
public class ControlsFragment extends Fragment implements SeekBar.OnSeekBarChangeListener,
		CustomSeekBar.OnSeekBarChangeListener, InternalListener, LoadDeviceFonts.LoadDeviceFontListener {

	@BindView(R.id.category_listview)
	RecyclerView mCategoryRecyclerView;
	@BindView(R.id.horizontal_listview)
    RecyclerView mHorizontalRecyclerView;
    @BindView(R.id.shape_tool_listview)
    RecyclerView mShapeToolsRecyclerView;
    @BindView(R.id.text_tool_listview)
    RecyclerView mTextToolsRecyclerView;
    @BindView( R.id.font_listView)
    RecyclerView mFontRecyclerView;
    @BindView(R.id.seekbar)
	SeekBar commonSeekBar;
	@BindView(R.id.seekbar_custom)
    CustomSeekBar customSeekBar;
	@BindView(R.id.seek_tool_name)
	TextView seekBarTitle;
	@BindView(R.id.seek_tool_value)
	TextView seekBarValue;
	@BindView(R.id.seekbar_container)
	View seekContainer;
	@BindView(R.id.text_done_btn)
	ImageButton btnTextEditDone;
	@BindView(R.id.logo_text)
	EditText logoEditText;
	@BindView(R.id.add_icon_text_layout)
	ViewGroup addIconTextGroup;
	@BindView(R.id.font_progress_bar)
	ProgressBar progressBarFont;
	@BindView(R.id.edit_txt_container)
	ViewGroup textEditLayoutGroup;
	//Current screen / state
	private ScreenState currentState;
	/**
	 * Tool whose slider is open; it picks which listener call a slider move makes, and when it is
	 * FONT, back from the font list returns to the text tools.
	 */
	private Tools selectedTool;
	
	/**
	 * Obtained in onCreateView, so updateResourceUI relies on the view having been created first.
	 */
	private LogoDAO logoDAO;
	
	//UI Listeners
	private ControlsListener listener;
	private ActionBarFragment actionBarFragment;
	//Local Data
	private CommonListAdapter categoryListAdapter;
	private CommonListAdapter shapesListAdapter;
	private CommonListAdapter searchListAdapter;
	private ToolsAdapter shapeToolsListAdapter;
	private ToolsAdapter textToolsListAdapter;
	private FontAdapter fontListAdapter;
	/**
	 * Logo element being edited; the slider defaults, formatted values and font preview text are
	 * read from it.
	 */
	private ILogoView mLogoItem;
	/**
	 * Last text committed with the done button or the keyboard's done action.
	 */
	String logoText;
	/**
	 * Search results; onSearchTextChanged refills it and the search adapter is built over it.
	 */
	private ArrayList<ShapeVO> searchList = new ArrayList<>();
    private View view;
    Unbinder unbinder;

    @SuppressLint("InflateParams")
	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Done starts disabled and is enabled by the text watcher below only while the field holds
		// at least one character.
		View view = inflater.inflate(R.layout.control_layout, null, false);
        unbinder = ButterKnife.bind(this, view);
		logoEditText.requestFocus();
		btnTextEditDone.setEnabled(false);

		view.findViewById(R.id.btn_font).setOnClickListener(this);
		btnTextEditDone.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LogoUtils.btnClicked(getActivity());

						// The done button and the keyboard's done action run the same steps: read
						// the text, push it to the listener, hide the keypad and go to the text
						// tools.
						logoText = logoEditText.getText().toString();

						listener.onTextChanged(logoText);

						LogoUtils.hideKeyPad(getActivity(), logoEditText);
						
						setScreenState(ScreenState.TEXT_TOOLS_LIST);
					}
				});

		logoEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_DONE) {
					LogoUtils.btnClicked(getActivity());

					logoText = logoEditText.getText().toString();

					listener.onTextChanged(logoText);

					LogoUtils.hideKeyPad(getActivity(), logoEditText);

					setScreenState(ScreenState.TEXT_TOOLS_LIST);
				}
				// Returning false leaves the editor's default handling of the action in place as
				// well.
				return false;
			}
		});

		logoEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {

				if (text.length() > 0) {
					btnTextEditDone.setEnabled(true);
				} else {
					btnTextEditDone.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		//Initiate SeekBars
		commonSeekBar.setOnSeekBarChangeListener(this);
		// Both sliders and their container stay hidden until showSeekBarContainer picks one for a
		// tool.
		commonSeekBar.setVisibility(View.GONE);
		
		customSeekBar.setOnSeekBarChangeListener(this);
		customSeekBar.setVisibility(View.GONE);
		seekContainer.setVisibility(View.GONE);

		//Initiate Categories List
        mCategoryRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.list_seperator, 0));
        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(getActivity());
        categoryLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mCategoryRecyclerView.setLayoutManager(categoryLayoutManager);
        mCategoryRecyclerView.setItemAnimator(new DefaultItemAnimator());

		//Initiate Shape List
        mHorizontalRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.list_seperator, 0));
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity());
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHorizontalRecyclerView.setLayoutManager(horizontalLayoutManager);
        mHorizontalRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mShapeToolsRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.list_seperator_alpha, 0));
        LinearLayoutManager shapeToolLayoutManager = new LinearLayoutManager(getActivity());
        shapeToolLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mShapeToolsRecyclerView.setLayoutManager(shapeToolLayoutManager);
        mShapeToolsRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mTextToolsRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.list_seperator_alpha, 0));
        LinearLayoutManager textToolLayoutManager = new LinearLayoutManager(getActivity());
        textToolLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mTextToolsRecyclerView.setLayoutManager(textToolLayoutManager);
        mTextToolsRecyclerView.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager fontLayoutManager = new LinearLayoutManager(getActivity());
        fontLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mFontRecyclerView.setLayoutManager(fontLayoutManager);
        mFontRecyclerView.setItemAnimator(new DefaultItemAnimator());

		// Fonts load in the background from the start, so the list is usually ready when the font
		// panel opens; onFontLoadComplete receives the result.
		new LoadDeviceFonts(getActivity(), this)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		logoDAO = LogoDAO.getInstace(getActivity());

		view.findViewById(R.id.ctrl_add_icon).setOnClickListener(this);
		view.findViewById(R.id.ctrl_add_text).setOnClickListener(this);

        // The activity is held in portrait while this panel is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		return view;
	}

	//UI Listeners
	public void setControlListener(ControlsListener controlsListener){
		this.listener = controlsListener;
		if(actionBarFragment != null){
			actionBarFragment.setControlListener(controlsListener);
			actionBarFragment.setInternalListener(this);
		}
	}
	
	public void setActionbar(ActionBarFragment actionbar){
		actionBarFragment = actionbar;
		actionbar.setControlListener(listener);
		actionbar.setInternalListener(this);
	}

	/**
	 * Each call first hides every panel and slider and resets the font expansion, so a state only
	 * has to show its own views; the action bar gets the new state together with selectedTool, so
	 * callers that change the tool must set it before calling.
	 */
	public void setScreenState(ScreenState state) {

        try {
            // Hiding the keypad can throw when the fragment is not attached; the error is printed
            // and the state change goes on.
            LogoUtils.hideKeyPad(getActivity(), logoEditText);
        } catch (Exception e) {
            e.printStackTrace();
        }

		currentState = state;

		//Update actionbar UI
		if (actionBarFragment != null) {
			actionBarFragment.setState(state, selectedTool);
		}

		addIconTextGroup.setVisibility(View.GONE);
		textEditLayoutGroup.setVisibility(View.GONE);
		
		progressBarFont.setVisibility(View.GONE);
		mFontRecyclerView.setVisibility(View.GONE);
		mCategoryRecyclerView.setVisibility(View.GONE);
		mHorizontalRecyclerView.setVisibility(View.GONE);
		mShapeToolsRecyclerView.setVisibility(View.GONE);
		mTextToolsRecyclerView.setVisibility(View.GONE);
		seekContainer.setVisibility(View.GONE);
		actionBarFragment.setExpandFont(false);
		
		switch (state) {
		case ADD_ICON_OR_TEXT:
			addIconTextGroup.setVisibility(View.VISIBLE);

			break;

		case CHOOSE_ICON_CATEGORY:
			
			addIconTextGroup.setVisibility(View.VISIBLE);
			// The category list itself is driven by the listener; null and 0 are passed as the
			// click arguments.
			listener.onCategoryClick(null, 0);

			break;
		
		// Needs shapesListAdapter to exist already; updateResourceUI creates it before switching
		// to this state.
		case SELECT_SHAPE:

			mHorizontalRecyclerView.setVisibility(View.VISIBLE);
			
			shapesListAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					
					LogoUtils.textSymbolClicked(getActivity());

					ShapeVO vo = shapesListAdapter.getItem(position);

					// A shape is added only when all shapes are unlocked, the user is subscribed
					// or the shape is free; otherwise the premium dialog opens and the state stays
					// the same.
					if(AppConstants.isShapesUnlocked || AppConstants.isSubscribed || vo.isFree){
					
						listener.onAddIconClicked(vo);
	
						setScreenState(ScreenState.SHAPE_TOOLS_LIST);
	
						LogoUtils.trackEvent("Icon" + "/" + vo.getCategory());

					}else {
						showPremiumDialog(vo);
					}

				}
			});
			
			mHorizontalRecyclerView.setAdapter(shapesListAdapter);

			break;

		case SEARCH_SHAPE:
			mHorizontalRecyclerView.setVisibility(View.VISIBLE);
			
			// The search adapter is built once per search; onSearchTextChanged sets it to null so
			// the next entry here builds a fresh one over the current searchList.
			if(searchListAdapter == null){
				searchListAdapter = new CommonListAdapter(getActivity(), searchList, CommonListAdapter.Type.SEARCH);
				searchListAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	                @Override
	                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

						LogoUtils.btnClicked(getActivity());

	                    Logger.print("Position: " + position);

	                    ShapeVO vo = searchListAdapter.getItem(position);

	                    if (AppConstants.isShapesUnlocked || AppConstants.isSubscribed || vo.isFree) {
	                        listener.onAddIconClicked(vo);

	                        setScreenState(ScreenState.SHAPE_TOOLS_LIST);

	                        LogoUtils.trackEvent("Icon" + "/" + vo.getCategory());

	                    } else {

	                        showPremiumDialog(vo);
	                    }
	                }
	            });
	        }

			mHorizontalRecyclerView.setAdapter(searchListAdapter);
			break;

		case SHAPE_TOOLS_LIST:
			mShapeToolsRecyclerView.setVisibility(View.VISIBLE);
			// isColor stays false when the current item is not a LogoShape, because the cast throws
			// and the exception is caught.
			boolean isColor = false;
			try {
				// The color flag picks which shape tools are offered.
				isColor = ((LogoShape) mLogoItem).getShape().isColor;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The adapter is created once, and later entries only swap in the tool list for the
			// current color flag and refresh it; the text tools adapter below is never refreshed
			// after creation.
			if(shapeToolsListAdapter ==null){
				shapeToolsListAdapter = new ToolsAdapter(getActivity(), Tools.getShapesList(isColor));

				shapeToolsListAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	                @Override
	                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

						LogoUtils.btnClicked(getActivity());

	                    // A tool tap goes through showSeekBarContainer, which either opens a
	                    // slider, the font list or runs a one-shot flip or mirror action.
	                    showSeekBarContainer(shapeToolsListAdapter.getItem(position), ScreenState.SHAPE_ADJUST_VALUE);
	                }
	            });
				mShapeToolsRecyclerView.setAdapter(shapeToolsListAdapter);

			}else {
				shapeToolsListAdapter.setToolsList(Tools.getShapesList(isColor));
				shapeToolsListAdapter.notifyDataSetChanged();
			}

			break;

		case TEXT_TOOLS_LIST:
			mTextToolsRecyclerView.setVisibility(View.VISIBLE);

			if(textToolsListAdapter == null){
				textToolsListAdapter = new ToolsAdapter(getActivity(), Tools.getTextList());

				textToolsListAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	                @Override
	                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						LogoUtils.btnClicked(getActivity());

	                    showSeekBarContainer(textToolsListAdapter.getItem(position), ScreenState.TEXT_ADJUST_VALUE);
	                }
	            });
				mTextToolsRecyclerView.setAdapter(textToolsListAdapter);
			}
			break;

		case SELECT_FONT:
			// The progress bar stays visible until createFontAdapter hides it; when no adapter
			// exists yet a new background load is started and its completion fills the list.
			progressBarFont.setVisibility(View.VISIBLE);
			mFontRecyclerView.setVisibility(View.VISIBLE);

			if(fontListAdapter == null){
                new LoadDeviceFonts(getActivity(), this)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				createFontAdapter();
			}
			break;

		case TEXT_EDIT_CONTROLS:
			textEditLayoutGroup.setVisibility(View.VISIBLE);
			// Clearing focus here keeps the keypad from appearing when the edit panel opens;
			// showEditText requests focus and the keypad afterwards.
			logoEditText.clearFocus();
			break;
		default:
			break;
		}

		// The listener hears about the state only after all views are switched.
		if(listener!=null)
			listener.onScreenStateChanged(state);
	}

	/**
	 * Tapping OK closes this message and opens the purchase dialog; the chosen shape is not used
	 * here.
	 */
	protected void showPremiumDialog(final ShapeVO vo){

		LogoUtils.trackEvent("TapOnPremium");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.premium_dialog_msg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

                new IapDialog(getActivity()).show();

				dialog.dismiss();
			}
		});
		builder.create().show();
		
		
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		//Can be multiple
		case R.id.action_back:
		case R.id.action_cancel:
		case R.id.action_cancel2:
		case R.id.action_done:
		case R.id.action_done2:{
			LogoUtils.btnClicked(getActivity());
			view = v;
			backToPreviousState();
			
			break;
		}
		
		case R.id.btn_font: {
			LogoUtils.btnClicked(getActivity());
			// Back from this font list returns to the edit controls, not to the text tools.
			selectedTool = null;
			setScreenState(ScreenState.SELECT_FONT);
			
			break;
		}

		case R.id.ctrl_add_icon:{
			LogoUtils.btnClicked(getActivity());
			setScreenState(ScreenState.CHOOSE_ICON_CATEGORY);
			LogoUtils.trackEvent("Add Icon");
			break;
		}

		case R.id.ctrl_add_text:{
			LogoUtils.textSymbolClicked(getActivity());
			listener.onAddTextClicked();
			setScreenState(ScreenState.TEXT_EDIT_CONTROLS);
			LogoUtils.trackEvent("Add Text");
			break;
		}
		case R.id.action_edit: {
			LogoUtils.btnClicked(getActivity());
			setScreenState(ScreenState.TEXT_EDIT_CONTROLS);
			break;
		}
		case R.id.action_search: {
			LogoUtils.btnClicked(getActivity());
			setScreenState(ScreenState.SEARCH_SHAPE);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onSearchTextChanged(String value) {
		
		searchList.clear();
		
		if(!TextUtils.isEmpty(value))
		{
			LogoUtils.trackEvent("Search" + "/" +value);
			// Results come from the DAO and searchList now refers to the returned list; with empty
			// input the cleared list stays, so the search panel shows nothing.
			searchList = LogoDAO.getInstace(getActivity()).getSearch(getActivity(), value);
			
			AppConstants.repainted = true;
			
			// Drop results whose files are missing
			for (int i = 0; i < searchList.size(); i++) {
				
				File file = searchList.get(i).getFile(getActivity());
				
				if(!file.exists()){
					searchList.remove(i);
					i--;					
				}
			}
		}
		
		searchListAdapter = null;
		setScreenState(ScreenState.SEARCH_SHAPE);
		
		Logger.print(value);
	}

	/**
	 * Returns true when the back press moved the panel to a parent state and false when the caller
	 * should handle it, as in ADD_ICON_OR_TEXT.
	 */
	public boolean onBackPressed() {
		return backToPreviousState();
	}
	
	private boolean backToPreviousState(){
		switch (currentState) {
		
		case CHOOSE_ICON_CATEGORY:
		case SHAPE_TOOLS_LIST:
		case TEXT_TOOLS_LIST:{
			setScreenState(ScreenState.ADD_ICON_OR_TEXT);
			return true;
		}
		case SELECT_SHAPE: {
			setScreenState(ScreenState.CHOOSE_ICON_CATEGORY);
			return true;
		}
		case SEARCH_SHAPE:{
			setScreenState(ScreenState.CHOOSE_ICON_CATEGORY);
			return true;
		}
		// The font list returns to the text tools when it was opened as a text tool, and to the
		// edit controls when it was opened with the font button, which clears selectedTool.
		case SELECT_FONT: {
			
			if(selectedTool == Tools.FONT){
				setScreenState(ScreenState.TEXT_TOOLS_LIST);
			}else {
				setScreenState(ScreenState.TEXT_EDIT_CONTROLS);
			}
			return true;
		}
		case TEXT_EDIT_CONTROLS: {
			setScreenState(ScreenState.ADD_ICON_OR_TEXT);
			return true;
		}
		case SHAPE_ADJUST_VALUE: {
			setScreenState(ScreenState.SHAPE_TOOLS_LIST);
			return true;
		}
		case TEXT_ADJUST_VALUE: {
			setScreenState(ScreenState.TEXT_TOOLS_LIST);
			return true;
		}
		default:
			return false;
		}
	}

	@Override
	public void onFontLoadComplete(ArrayList<FontVO> fontList) {
		// Any failure while building the adapter is swallowed, so fontListAdapter may stay null
		// and the next font panel entry starts another load.
		try {
			fontListAdapter = new FontAdapter(getActivity(), fontList);
			createFontAdapter();
		} catch (Exception e) {
			// Font list is left unset on failure
		}
	}

	/**
	 * Binds the loaded font adapter to the list, previews each font with the current item's text
	 * or an empty string when no item is set, and hides the progress bar.
	 */
	private void createFontAdapter() {

		String text = "";

		if (mLogoItem != null) {
			text = mLogoItem.getText();
		}

    	mFontRecyclerView.setAdapter(fontListAdapter);

    	fontListAdapter.setmDisplayText(text);
    	fontListAdapter.notifyDataSetChanged();

        fontListAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				LogoUtils.btnClicked(getActivity());

                // The selected index is a static field on FontAdapter, so the highlight is shared
                // by every font adapter instance.
                FontAdapter.mSelectedIndex = position;
                fontListAdapter.notifyDataSetChanged();

                FontVO fontVO = fontListAdapter.getItem(position);

                // The font file path goes to the listener and the action bar shows the font's
                // display name.
                listener.onTypeFaceChanged(fontVO.path);

                if (actionBarFragment != null) {

                    actionBarFragment.setFontName(fontVO.getDisplayName(), fontVO.isDisplayName());
                }

                LogoUtils.trackEvent("Font Family"+"/"+fontListAdapter.getItem(position).name);
            }
        });

        progressBarFont.setVisibility(View.GONE);
    }

	//Adjust seek bar progress
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		try {
			// Any exception while formatting, including selectedTool being null, ends the call
			// here, so the listener is not told about the move.
			seekBarValue.setText(selectedTool.getFormattedText(progress, mLogoItem));
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}

		switch (selectedTool) {
    	case RESIZE:

			listener.onSizeChanged(progress);

			break;
    	case ROTATE:

			listener.onRotateAngleChanged(progress);

			break;
		case OPACITY:
			
			listener.onOpacityChanged(progress);
			
			break;
		// The angle is kept strictly between 0 and 720: 0 becomes 1 and 720 becomes 719.
		case ARC:
			
			if(progress == 0){
				progress = 1;
			}
			
			if(progress == 720){
				progress = 719;
			}
			
			listener.onArcAngleChanged(progress);
			
			break;
		case HUE:
			
			listener.onHueChanged(progress);
			
		    break;
			
		case FLAG:
			
			listener.onWaveChanged(progress);
			
			break;
		case LETTER_SPACE: {
				
			listener.onTextSpaceChanged(progress, 0);
			
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Tools with no mapping, such as the flip tools, report a null action; the starting progress
	 * is sent so the listener can record the value before the change.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
		Action action = null;
		
		switch (selectedTool) {
			
		case OPACITY:
			action = Action.OPACITY;
			break;
		case RESIZE:
			action = Action.ZOOM;
			break;
		case ROTATE:
			action = Action.ROTATION_ANGLE;
			break;
		case ARC:{
			action = Action.ARC_ANGLE;
			break;
		}
		case HUE:
			action = Action.HUE;
			break;
		case FLAG:
			action = Action.WAVE;
			break;
			
		case LETTER_SPACE:
			action = Action.H_SPACING;
			break;
			
		default:
			break;
		}
		
		if(listener != null){
			listener.onActionStarts(action, seekBar.getProgress());
		}
	}

	/**
	 * The final progress is sent so the listener can close the action opened in
	 * onStartTrackingTouch.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (listener != null) {
			listener.onActionFinished(seekBar.getProgress());
		}
	}

	/**
	 * The custom slider works in shifted values, so the same offsets used in onSeekBarValueChange
	 * are added here: 360 for the arc and 8 for the wave, while hue is only cut to a whole number.
	 */
	@Override
	public void onSeekBarStartTracking(CustomSeekBar seekBar, double value) {
		
		Action action = null;
		
		switch (selectedTool) {
			case ARC:{
				action = Action.ARC_ANGLE;
				value += 360;
				break;
			}
			case HUE:
				action = Action.HUE;
				value = (int)value;
				break;
			case FLAG:
				action = Action.WAVE;
				value += 8;
				break;
			
			default:
				break;
		}
		
		if(listener != null){
			listener.onActionStarts(action, (int)value);
		}
	}

	@Override
	public void onSeekBarValueChange(CustomSeekBar seekBar, double value) {
		
			seekBarValue.setText(selectedTool.getFormattedText((int)value, mLogoItem));
			
			switch (selectedTool) {
				
				case ARC:
					// A slider value of -180 sends an arc of 180; a value of -360 gives 0, which
					// is raised to 1 so the angle stays strictly inside 0 to 720.
					int val = (int) (value + 360);
					
					if(val == 0){
						val = 1;
					}
					
					if(val == 720){
						val = 719;
					}
					
					listener.onArcAngleChanged(val);
					
					break;
					
				case HUE:
					
					listener.onHueChanged((int) value);
					
				    break;
					
				case FLAG:
					
					// The wave value is the slider value plus 8; for example -3 sends 5.
					listener.onWaveChanged((int)(value +8));
					
					break;
				
				default:
					break;
			}
	}

	@Override
	public void onSeekBarStopTracking(CustomSeekBar seekBar, double value) {
		
		// Adds the same offsets as onSeekBarStartTracking, so the start and finish values of one
		// drag are in the same units.
		switch (selectedTool) {
			case ARC:
				value += 360;
				break;
			case FLAG:
				value += 8;
				break;
			case HUE:
			default:
				break;
		}
		
		if(listener != null){
			listener.onActionFinished((int)value);
		}
	}

	/**
	 * Text items open the text tools and load their text into the edit field; shape items open the
	 * shape tools; any other item is only stored.
	 */
	public void setLogoItem(ILogoView logoItem) {
		
		this.mLogoItem = logoItem;
		
		if(logoItem instanceof LogoTextView){
			setScreenState(ScreenState.TEXT_TOOLS_LIST);
			logoEditText.setText(logoItem.getText());
		}else
			if(logoItem instanceof LogoShape){
				setScreenState(ScreenState.SHAPE_TOOLS_LIST);
		}

	}

	/**
	 * The progress is applied only while an adjust-value state is shown; in other states the call
	 * does nothing.
	 */
	public void setZoomValue(int zoom, int progress) {
		
		switch (currentState) {
		case SHAPE_ADJUST_VALUE:
		case TEXT_ADJUST_VALUE:
			commonSeekBar.setProgress(progress);
			break;

		default:
			break;
		}
	}
	
	/**
	 * selectedTool is stored first because setScreenState passes it to the action bar and the
	 * slider callbacks read it.
	 */
	private void showSeekBarContainer(Tools tools, ScreenState nextState){
		
		selectedTool  = tools;

		// The font tool opens the font list instead of a slider.
		if(tools == Tools.FONT){
			setScreenState(ScreenState.SELECT_FONT);
			return;
		}
		
		int defaultProgress = 0;
		customSeekBar.setVisibility(View.GONE);
		commonSeekBar.setVisibility(View.VISIBLE);
		
		switch (selectedTool) {
			case RESIZE:
				defaultProgress = (int) (mLogoItem.getZoom());
				break;
			case ROTATE:
				defaultProgress = mLogoItem.getRotationAngle();
				break;
			case OPACITY:
				defaultProgress =  mLogoItem.getOpacity();
				break;
			case ARC:
				
				commonSeekBar.setVisibility(View.GONE);
				customSeekBar.setVisibility(View.VISIBLE);
				
				// The arc and wave sliders show the stored value minus the tool's maximum,
				// matching the offsets added back in the custom slider callbacks.
				defaultProgress = mLogoItem.getArcAngle() - Tools.ARC.getProgressMax(null);
				break;
			case HUE:
				defaultProgress = mLogoItem.getHUE();
				commonSeekBar.setVisibility(View.GONE);
				customSeekBar.setVisibility(View.VISIBLE);
				customSeekBar.setAbsoluteMinMaxValue(selectedTool.getProgressMin(), selectedTool.getProgressMax(null));
                customSeekBar.setProgress(defaultProgress);
				break;	
			case FLAG:
				commonSeekBar.setVisibility(View.GONE);
				customSeekBar.setVisibility(View.VISIBLE);
				defaultProgress = mLogoItem.getWave()-Tools.FLAG.getProgressMax(null);
				break;
			case LETTER_SPACE:
				defaultProgress = mLogoItem.getHSpace();
				break;
			// Flip and mirror act at once through the listener and leave the panel in the tool
			// list.
			case FLIP_HORIZONTAL:
				listener.onHorizontalFlipClicked();
				break;
			case FLIP_VERTICAL:
				listener.onVerticalFlipClicked();
				break;
			case MIRROR:
				listener.onMirrorClicked();
			default:
				break;
		}

		if(selectedTool != Tools.FLIP_HORIZONTAL && selectedTool != Tools.FLIP_VERTICAL && selectedTool != Tools.MIRROR){
			// setScreenState hides the slider container, so it is shown again afterwards and both
			// tool lists are hidden for the adjust state.
			setScreenState(nextState);
			mShapeToolsRecyclerView.setVisibility(View.GONE);
			mTextToolsRecyclerView.setVisibility(View.GONE);

			seekContainer.setVisibility(View.VISIBLE);

			// Whichever slider was made visible above gets the tool's range, sized from the
			// current item, and the starting value.
			if(commonSeekBar.getVisibility() == View.VISIBLE){
				commonSeekBar.setMax(selectedTool.getProgressMax(mLogoItem));
				commonSeekBar.setProgress(defaultProgress);
			}else {
				customSeekBar.setAbsoluteMinMaxValue(selectedTool.getProgressMin(), selectedTool.getProgressMax(mLogoItem));
                customSeekBar.setProgress(defaultProgress);
			}

			seekBarTitle.setText(selectedTool.getToolName());
			seekBarValue.setText(selectedTool.getFormattedText(defaultProgress, mLogoItem));
		}

		LogoUtils.trackEvent("Icon"+"/"+getString(selectedTool.getToolName()));
	}
	
	/**
	 * Refreshes the shape list so rows unlocked by a purchase are redrawn; any error is printed
	 * and ignored.
	 */
	public void updateAfterPurchase(){
		
		try {
			if(shapesListAdapter != null){
				shapesListAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbinding can fail when no view was bound, for example if unbinder is still null; the
        // error is printed so destroy still completes.
        try {
            unbinder.unbind();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDownloadCompleted(ShapeVO vo) {

            updateResourceUI(vo);
    }

    /**
     * Loads the shapes of the given category, creates the shape adapter on first use or updates
     * it, then sets the category name as the title of the shape state before showing it.
     */
    private void updateResourceUI(ShapeVO category){

        ArrayList<ShapeVO> list = logoDAO.getShapes(category.getCategory());

        if(shapesListAdapter == null){
            shapesListAdapter = new CommonListAdapter(getActivity(), list, CommonListAdapter.Type.SHAPE);

        }
        else {
            shapesListAdapter.update(list);
        }
        // The title is stored on the shared enum constant, so it holds for every later
        // SELECT_SHAPE display until it is set again.
        ScreenState.SELECT_SHAPE.setTitle(category.name);
        setScreenState(ScreenState.SELECT_SHAPE);
    }


    public void showEditText() {
        // The state change hides the keypad, so focus and the keypad are requested after it.
        setScreenState(ScreenState.TEXT_EDIT_CONTROLS);
		logoEditText.requestFocus();
        LogoUtils.showKeyPad(getActivity(), logoEditText);
    }
}
