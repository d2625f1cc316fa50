/*
 * Drives a top bar: onCreateView binds the views, the two listener setters attach click, search
 * and checkbox handlers, and setState hides every control and then shows only those belonging to
 * the given screen state. Clicks go to the control listener, the internal listener or, for cancel,
 * both, and search text reaches the internal listener after a short delay. Both setters must run
 * after onCreateView, because assignListener uses the bound views.
 */
package com.soltador.logomaker.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.soltador.common.util.FontManager;
import com.soltador.logomaker.R;
import com.soltador.logomaker.enums.ScreenState;
import com.soltador.logomaker.enums.Tools;
import com.soltador.logomaker.util.GALog;

public class ActionBarFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.action_save)
    Button btnSave;
    @BindView(R.id.action_home)
    Button btnHome;
    @BindView(R.id.action_share)
    Button btnShare;
    @BindView(R.id.action_cancel)
    ImageButton btnCancel;
    @BindView(R.id.action_cancel2)
    ImageButton btnCancel2;
    @BindView(R.id.title_text)
    TextView titleText;
    @BindView(R.id.action_done)
    ImageButton btnDone;
    @BindView(R.id.action_done2)
    ImageButton btnDone2;
    @BindView(R.id.action_back)
    ImageButton btnBack;
    @BindView(R.id.action_search)
    ImageButton btnSearch;
    @BindView(R.id.search_edittext)
    EditText searchText;
    @BindView(R.id.action_edit)
    ImageButton btnEdit;
    @BindView(R.id.new_view_group)
    ViewGroup newViewGroup;
    @BindView(R.id.title_text_tools)
    TextView titleTextTools;
    @BindView(R.id.action_up)
    CheckBox mFontExpand;


    /**
     * Receives the second cancel, done, edit, back and search clicks plus the delayed search text.
     */
    private InternalListener internalListener;
    /**
     * Receives save, home, share and cancel clicks, the search-state notice and font-expand
     * checkbox changes.
     */
    private ControlsListener listener;

    @Override
    @SuppressLint("InflateParams")
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Inflated without a parent, so container layout params are not applied; the fragment
        // framework attaches the returned view.
        View v = inflater.inflate(R.layout.action_bar_layout, null, false);
        ButterKnife.bind(this, v);


        btnSave.setTypeface(FontManager.YET_BUMBLER);
        btnHome.setTypeface(FontManager.YET_BUMBLER);
        btnShare.setTypeface(FontManager.YET_BUMBLER);
        // Phones get the medium text appearance and other devices the large one.
        if (GALog.IS_SMART_PHONE) {
            titleText.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);

        } else {
            titleText.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
        }

        return v;
    }

    public void setControlListener(ControlsListener listener) {
        this.listener = listener;
        assignListener();
    }

    public void setInternalListener(InternalListener internalListener) {
        this.internalListener = internalListener;
        assignListener();
    }

    /**
     * Runs on each setter call and wires every control with whichever listeners are present then;
     * calling both setters replaces the click listeners but adds the same text watcher twice,
     * which the watcher's removeCallbacks still collapses to one delayed call.
     */
    private void assignListener() {
        btnSave.setOnClickListener(listener);
        btnHome.setOnClickListener(listener);
        btnShare.setOnClickListener(listener);

        // Cancel notifies the internal listener first and then the control listener.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                internalListener.onClick(v);
                listener.onClick(v);
            }
        });
        btnCancel2.setOnClickListener(internalListener);
        btnDone.setOnClickListener(internalListener);
        btnDone2.setOnClickListener(internalListener);
        btnEdit.setOnClickListener(internalListener);
        btnBack.setOnClickListener(internalListener);
        btnSearch.setOnClickListener(internalListener);
        searchText.addTextChangedListener(textWatcher);
        mFontExpand.setOnCheckedChangeListener(this);
    }

    /**
     * btnCancel2, btnDone2 and titleTextTools are not touched here, so their visibility stays as
     * the layout or earlier code left it.
     */
    private void hideAll() {
        btnSave.setVisibility(View.GONE);
        btnHome.setVisibility(View.GONE);
        btnShare.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        btnDone.setVisibility(View.GONE);
        btnBack.setVisibility(View.GONE);
        btnEdit.setVisibility(View.GONE);
        btnSearch.setVisibility(View.GONE);
        searchText.setVisibility(View.GONE);
        newViewGroup.setVisibility(View.GONE);
        mFontExpand.setVisibility(View.GONE);

    }

    /**
     * Hiding everything first means switching states never leaves the previous state's controls
     * visible; the title is set even while hidden and may be null. tools is read only for the two
     * adjust-value states, so other states accept null.
     */
    public void setState(ScreenState state, Tools tools) {
        hideAll();
        titleText.setText(state.getTitle());
        switch (state) {
            case ADD_ICON_OR_TEXT:
                btnSave.setVisibility(View.VISIBLE);
                btnHome.setVisibility(View.VISIBLE);
                btnShare.setVisibility(View.VISIBLE);
                break;
            case TEXT_EDIT_CONTROLS:
            case SHAPE_TOOLS_LIST:
                titleText.setVisibility(View.VISIBLE);
                btnBack.setVisibility(View.VISIBLE);
                break;
            case TEXT_TOOLS_LIST:
                titleText.setVisibility(View.VISIBLE);
                btnBack.setVisibility(View.VISIBLE);
                btnEdit.setVisibility(View.VISIBLE);
                break;
            case SELECT_SHAPE:
                titleText.setVisibility(View.VISIBLE);
                btnBack.setVisibility(View.VISIBLE);
                btnSearch.setVisibility(View.VISIBLE);
                break;
            case SELECT_FONT:
                titleText.setVisibility(View.VISIBLE);
                btnBack.setVisibility(View.VISIBLE);
                mFontExpand.setVisibility(View.VISIBLE);
                break;
            // Shows no control; it only tells the control listener, if one is set, that search was
            // entered.
            case SEARCH_SHAPE:
                if (null != listener)
                    listener.onSearchClicked();
                break;
            case CHOOSE_ICON_CATEGORY:
                btnSave.setVisibility(View.VISIBLE);
                btnHome.setVisibility(View.VISIBLE);
                btnShare.setVisibility(View.VISIBLE);
                break;
            // getToolName returns a string resource id, so setText(int) loads that string, e.g.
            // R.string.tools_rotate for ROTATE.
            case SHAPE_ADJUST_VALUE:
            case TEXT_ADJUST_VALUE:
                newViewGroup.setVisibility(View.VISIBLE);
                titleTextTools.setText(tools.getToolName());
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        listener.onExpandFontView(checked);
    }

    // Debounces search input: the listener is notified 200 ms after the last change
    private TextWatcher textWatcher = new TextWatcher() {
        // Reads the field's current text when it runs, not the text of the change that scheduled
        // it.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                internalListener.onSearchTextChanged(searchText.getText().toString());
            }
        };
        // Created with the fragment, so it posts to the looper of the thread that constructed the
        // fragment.
        final Handler handler = new Handler();

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Removing the pending run before posting means only the last change in a burst is
            // reported; three letters typed 100 ms apart give one call, 200 ms after the third.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 200);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    public void setExpandFont(boolean expand) {
        mFontExpand.setChecked(expand);

    }

    /**
     * Custom fonts show their own name; otherwise the title falls back to the FONT tool's string
     * resource.
     */
    public void setFontName(String name, boolean isCustom) {
        if (isCustom) {
            titleText.setText(name);
            return;
        }
        titleText.setText(Tools.FONT.getToolName());

    }
}
