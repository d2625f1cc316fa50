/*
 * Runs the logo editor: a LogoPlane canvas holds shape and text layers, ControlsFragment edits the
 * selected layer, NavigationFragment lists the layers in a drawer, and a swatch row recolors the
 * selection. Each edit is stored as an ActionVO through LogoUtils.addAction under the view's tag.
 * undo and redo read those records back, find the view with findViewWithTag and replay its old or
 * new value. Logos load from AppManager.getData(): local JSON through createLayers, shared JSON
 * through createSharedLayers, which can rescale a foreign layout to fit this plane. Saving, sharing,
 * auto-save and permission retries are coordinated through the isSaved, isDataChanged and
 * permissionCallback flags.
 */
package com.soltador.logomaker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.answers.ContentViewEvent;
import com.github.clans.fab.FloatingActionMenu;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.soltador.common.ads.AdMobRewardVideo;
import com.soltador.common.util.CommonUtil;
import com.soltador.common.util.Logger;
import com.soltador.common.util.SharedPreference;
import com.soltador.iap.sku.IAPItem;
import com.soltador.logomaker.adapters.LayersAdapter;
import com.soltador.logomaker.colorpicker.LineColorPicker;
import com.soltador.logomaker.colorpicker.OnColorChangedListener;
import com.soltador.logomaker.components.ILogoView;
import com.soltador.logomaker.components.LogoPlane;
import com.soltador.logomaker.components.LogoShape;
import com.soltador.logomaker.components.LogoTextView;
import com.soltador.logomaker.components.PackageDownloader;
import com.soltador.logomaker.db.LogoDAO;
import com.soltador.logomaker.dialogs.ColorPickerDialog;
import com.soltador.logomaker.dialogs.CustomAlertDialog;
import com.soltador.logomaker.dialogs.LoginDialog;
import com.soltador.logomaker.dialogs.OnSaveDialogListener;
import com.soltador.logomaker.dialogs.SaveAndShareDialog;
import com.soltador.logomaker.enums.Action;
import com.soltador.logomaker.enums.ScreenState;
import com.soltador.logomaker.fragments.ActionBarFragment;
import com.soltador.logomaker.fragments.ControlsFragment;
import com.soltador.logomaker.fragments.ControlsListener;
import com.soltador.logomaker.fragments.ImageListFragment;
import com.soltador.logomaker.fragments.NavigationFragment;
import com.soltador.logomaker.util.FabricLog;
import com.soltador.logomaker.util.FirebaseActionListener;
import com.soltador.logomaker.util.FirebaseUtil;
import com.soltador.logomaker.util.LogoUtils;
import com.soltador.logomaker.util.PermissionUtils;
import com.soltador.logomaker.vo.ActionVO;
import com.soltador.logomaker.vo.BgImageVO;
import com.soltador.logomaker.vo.LayerVO;
import com.soltador.logomaker.vo.LogoVO;
import com.soltador.logomaker.vo.ShapeVO;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditActivity extends AppBaseActivity
        implements AdMobRewardVideo.AdMobRewardVideoListener,
        LogoPlane.LogoPlaneListener, PackageDownloader.PackageDownloadListener, ColorPickerDialog.OnColorChangeListener,
        ControlsListener,
        NavigationFragment.NavigationListener, LogoUtils.UndoRedoUpdateListener {
    /**
     * Font given to a new text layer when neither the last added text nor the new view supplies
     * one.
     */
    private static final String DEFAULT_FONT = "Arial.ttf";
    /**
     * Static, so the count outlives this activity. onCreate merges it with the stored "ad_count"
     * by keeping the larger value, and showAad resets it to zero once it reaches
     * AppConstants.FULL_SCREEN_AD_SHOW_COUNT.
     */
    public static int adCount = 0;
    /**
     * One request code serves both ColorPickerActivity and BackgroundActivity; onActivityResult
     * tells their results apart by the "type" extra, not by this code.
     */
    private static final int COLOR_PICKER = 1001;
    /**
     * Milliseconds between auto-save passes after the first one, which onResume schedules 5000 ms
     * after resuming.
     */
    private static final int AUTO_SAVE_TIME = 30000;
    @BindView(R.id.color_picker)
    LineColorPicker colorPicker;
    @BindView(R.id.edit_board)
    LogoPlane logoPlane;
    @BindView(R.id.image_list_container)
    FrameLayout mImageListContainer;
    @BindView(R.id.fab_menu)
    FloatingActionMenu fabMenu;
    @BindView(R.id.redo_btn)
    ImageButton redoBtn;
    @BindView(R.id.undo_btn)
    ImageButton undoBtn;
    /**
     * Layer that property edits refer to. Its tag becomes the ActionVO name, and undo and redo use
     * that name to find the view again with findViewWithTag.
     */
    protected ILogoView selectedLogoView;
    /**
     * Shape remembered by onWatchVideo so that onRewarded can add it once the rewarded video
     * completes.
     */
    ShapeVO mShapeForReward;
    /**
     * Copy of a shape's category, name, color and isColor, filled by setOldShapeObject just before
     * a color change so the prior state can be stored as the undo value.
     */
    ShapeVO oldTempShapeVo;
    /**
     * Drives autoSaveRunnable; onResume posts it and onPause removes it, so no periodic save runs
     * while the activity is paused.
     */
    private final Handler autoSaveHandler = new Handler();
    /**
     * Supplies the old value of the TEXT_CHANGE action recorded by onActionFinished(String).
     */
    String selectedText;
    /**
     * Gathers the layers removed one at a time by onRemoveLayer until removeCount of them have
     * arrived; they are then recorded as one action and the list is cleared for the next batch.
     */
    private ArrayList<ILogoView> deleteList;
    private DrawerLayout drawerLayout;
    private ControlsFragment controlsFragment;
    private NavigationFragment navigationFragment;
    /**
     * Cleared while a new text layer waits for its delayed placement and set again once that
     * placement has run.
     */
    boolean addText = false;
    /**
     * Half of the unused space on each axis after a shared layout is scaled to fit. It is added to
     * every rescaled position so that the layout sits centered on the plane.
     */
    private float Xoffset, Yoffset;
    /**
     * Width and height read from the shared JSON; they are the reference size the scale is
     * computed against.
     */
    private float sharedHeight, sharedWidth;
    /**
     * The smaller of the plane-to-shared ratios, so the whole layout fits. For example a 1080x1080
     * plane and a 540x720 layout give ratios 2.0 and 1.5, so the scale is 1.5.
     */
    private float scale;
    /**
     * Pending slider action: onActionStarts opens it with the old value and onActionFinished(int)
     * completes it with the new value and records it.
     */
    private ActionVO action;
    /**
     * Text of the layer being mirrored or duplicated, passed to the navigation fragment so that
     * the new list entry shows the same text.
     */
    private String duplicateText;
    /**
     * Most recent text layer added from the menu. New texts copy its zoom and font, and its text
     * is offered as the default name in the save dialog.
     */
    private LogoTextView lastAddedTextview;
    AdMobRewardVideo mAdMobRewardVideo;
    /**
     * Static flag set by edits and cleared by loading or saving. Together with isSaved it decides
     * whether onPause auto-saves and whether back asks for confirmation.
     */
    public static boolean isDataChanged = false;
    private boolean isSaved = false;
    /**
     * Keeps the isNew argument while the storage permission is requested, so the save dialog can
     * reopen with the same choice afterwards.
     */
    private boolean mIsNew;
    /**
     * Read from the IS_FIREBASE extra; when true, loading is delayed and goes through
     * createSharedLayers.
     */
    private boolean isFirebase;
    /**
     * Set when loaded JSON has a platform other than "Android". undo and redo then use the
     * alternate builders and value formats for CREATE, DELETE and BG_COLOR.
     */
    private boolean isFromIOS = false;
    /**
     * Names the action waiting on the storage permission, 1000 for saving and 1001 for sharing, so
     * onRequestPermissionsResult can resume or explain the matching one.
     */
    private int permissionCallback = 0;

    /**
     * Handed to LoginDialog. On sign-in it closes the dialog, registers the user and calls
     * onShareClicked again, so a share that needed a login carries on without the user doing it
     * again.
     */
    private FirebaseAuth.AuthStateListener mAuthListener = new FirebaseAuth.AuthStateListener() {
        @Override
        public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
            FirebaseUser user = firebaseAuth.getCurrentUser();
            if (user != null) {
                Logger.print("onAuthStateChanged:signed_in:" + user.getUid());
                if (loginDialog != null)
                    loginDialog.dismiss();
                FirebaseUtil.addFirebaseUser(user);
                // Retries with the logo that onShareClicked stored in AppManager; a user is signed
                // in now, so the retry takes the upload branch.
                onShareClicked(AppManager.getData());
            } else {
                Logger.print("onAuthStateChanged:signed_out");
            }
        }
    };


    /**
     * Binds the views, wires the fragments and listeners, resets the save flags and the undo
     * history, then loads the logo held by AppManager. A local logo is built at once and its
     * stored undo/redo history restored. A Firebase logo is built 500 ms later through
     * createSharedLayers, which divides by the plane's width and height. The intent must carry extras,
     * since getExtras() is read directly for IS_FIREBASE.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_activity);
        ButterKnife.bind(this);
        isFirebase = getIntent().getExtras().getBoolean("IS_FIREBASE");
        // Copies a stored flag into the shared AppConstants.repainted, defaulting to false when it
        // was never stored.
        AppConstants.repainted = SharedPreference.getBoolean(this, "REPAINT_FINISHED_FROM_V_24", false);
        setupDrawer();
        ActionBarFragment actionBarFragment = (ActionBarFragment) getFragmentManager().findFragmentById(R.id.actionbar_layout);
        controlsFragment = (ControlsFragment) getFragmentManager().findFragmentById(R.id.controls_fragment);
        // The controls fragment gets the action bar fragment before its first screen state is set.
        controlsFragment.setActionbar(actionBarFragment);
        controlsFragment.setScreenState(ScreenState.ADD_ICON_OR_TEXT);
        controlsFragment.setControlListener(this);

        logoPlane.setOnClickListener(this);
        logoPlane.setOnLogoPlaneListener(this);
        undoBtn.setOnClickListener(this);
        redoBtn.setOnClickListener(this);
        setupNavigationView();
        setupColorPicker();
        isSaved = false;
        isBackPresed = false;
        isDataChanged = false;
        AppManager.showInterstitialAd = false;
        // LogoUtils keeps the action history statically, so history left from an earlier logo is
        // cleared before this one loads.
        LogoUtils.clearAllActions();
        if (AppManager.getData() != null) {
            if (isFirebase) {
                // A view reports zero width and height before its first layout; the delay gives
                // the plane time to be measured before createSharedLayers computes a scale from it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createSharedLayers(AppManager.getData().getData(), true);
                    }
                }, 500);
            } else {
                isFromIOS = false;
                createLayers(AppManager.getData().getData(), true);
                LogoUtils.loadUndoRedo(AppManager.getData());

            }
        }
        // Sets the button states to match whatever history loadUndoRedo restored, or disables both
        // for an empty history.
        updateUndoRedoState();
        fabMenu.setClosedOnTouchOutside(true);
        findViewById(R.id.fab_add_shape).setOnClickListener(this);
        findViewById(R.id.fab_add_text).setOnClickListener(this);
        LogoUtils.setUndoRedoUpdateListener(this);
        // Keeping the larger of the stored and in-memory counts means neither a fresh process nor
        // stale storage lowers the count; the result is written back at once.
        adCount = Math.max(SharedPreference.getInt(this, "ad_count", adCount), adCount);
        SharedPreference.putInt(this, "ad_count", adCount);

        // Starts with the image list container empty and hidden; onCategoryClick shows it again.
        if (mImageListContainer != null) {
            mImageListContainer.removeAllViews();
            mImageListContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the LogoUtils history state into the two buttons; it runs after loading, after every
     * undo and redo, and from onUndoRedoUpdated.
     */
    private void updateUndoRedoState() {
        undoBtn.setEnabled(LogoUtils.hasUndoAction());
        redoBtn.setEnabled(LogoUtils.hasRedoAction());
    }


    //region Logo Plane Listener Callbacks
    @Override
    public void onLogoViewSelected(ILogoView childView) {
        // Keeps the selection in step across the activity, the controls and the layer list, then
        // resets the swatch highlight to the same default color used everywhere in this class.
        this.selectedLogoView = childView;
        this.selectedText = childView.getText();
        controlsFragment.setLogoItem(childView);
        navigationFragment.refreshList();
        // Undo is enabled here without asking LogoUtils.hasUndoAction(), unlike in
        // updateUndoRedoState.
        undoBtn.setEnabled(true);

        colorPicker.setSelectedColor(0xFF118FFF);
    }

    @Override
    public void onLogoViewDoubleTap(ILogoView childView) {
        this.selectedLogoView = childView;
        controlsFragment.setLogoItem(childView);
        controlsFragment.showEditText();
    }

    @Override
    public void onBackgroundChanged(int bgColor) {
        // The drawer's background swatch follows the plane's background color.
        navigationFragment.setSwatchColor(bgColor);
    }

    @Override
    public void onZoomChanged(int scaleX, int scaleY) {
        // Pinch zoom on the plane is reflected in the controls' zoom values.
        controlsFragment.setZoomValue(scaleX, scaleY);
    }

    @Override
    public void onMove(int oldX, int oldY, int newX, int newY) {
        // Records a MOVE with old and new margins as {"x","y"} JSON; undo and redo write the
        // matching pair back into leftMargin and topMargin of the view with this tag. If building
        // the values fails the error is only printed and the action is still added.
        ActionVO vo = new ActionVO(Action.MOVE);
        try {
            JSONObject oldJson = new JSONObject();
            oldJson.put("x", oldX);
            oldJson.put("y", oldY);
            vo.oldValue = oldJson;

            JSONObject newJson = new JSONObject();
            newJson.put("x", newX);
            newJson.put("y", newY);
            vo.newValue = newJson;
            vo.name = selectedLogoView.getTag().toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Cleared before each freshly recorded edit, as in every other place here that records a
        // new action.
        LogoUtils.didUndo = false;
        LogoUtils.addAction(vo);
    }


    //endregion
    //region Actionbar Button Callbacks

    @Override
    public void onUnselectHandler() {
        ((CheckBox) findViewById(R.id.select_all_btn)).setChecked(false);
    }

    /**
     * Records a boolean toggle for the selected layer. undo passes oldVal and redo passes newVal
     * to updateProperty, whose flip cases cast the value back to Boolean. A layer must be
     * selected.
     */
    private void doAction(Action action, boolean oldVal, boolean newVal) {
        ActionVO vo = new ActionVO(action);
        vo.oldValue = oldVal;
        vo.newValue = newVal;
        vo.name = selectedLogoView.getTag().toString();
        LogoUtils.addAction(vo);
    }


    /**
     * Stops the rewarded video first, then auto-saves only if there are changes not yet saved, and
     * removes the periodic runnable that onResume posts again.
     */
    @Override
    protected void onPause() {
        if (mAdMobRewardVideo != null)
            mAdMobRewardVideo.onPause(this);
        super.onPause();
        if (!isSaved && isDataChanged) {
            LogoUtils.autoSave(this, logoPlane);
        }
        autoSaveHandler.removeCallbacks(autoSaveRunnable);
    }

    /**
     * Runs on every screen state change; it only reads and resets adCount, showing an interstitial
     * once the threshold is reached.
     */
    private void showAad() {

        Logger.print("AD COUNT: " + adCount);
        // For example with a threshold of 5, counts 0 to 4 show nothing, and a count of 5 shows
        // the ad and starts again from 0.
        if (adCount >= AppConstants.FULL_SCREEN_AD_SHOW_COUNT) {
            adCount = 0;
            showInterstitialAd();
        }
    }

    /**
     * Both buttons go to this activity's onClick; the navigation fragment reports layer list
     * events back through NavigationListener.
     */
    private void setupNavigationView() {
        findViewById(R.id.edit_layer_btn).setOnClickListener(this);
        findViewById(R.id.select_all_btn).setOnClickListener(this);
        navigationFragment = (NavigationFragment) getFragmentManager().findFragmentById(R.id.navigation_fragment);
        navigationFragment.setNavigationListener(this);
    }

    /**
     * Index 0 of the swatch row opens the full color picker; any other swatch recolors the
     * selection and records a TEXT_COLOR action.
     */
    private void setupColorPicker() {
        colorPicker.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color, int index) {
                // For shapes the stored values are ShapeVO.toString() strings that
                // changeShapeColor parses back; for texts they are "#RRGGBB" strings, for example
                // 0xFF336699 becomes "#336699" because the mask drops alpha.
                if (index == 0) {
                    showColorPicker(ColorPickerDialog.Type.NORMAL);
                } else {
                    if (selectedLogoView != null) {
                        ActionVO vo = new ActionVO(Action.TEXT_COLOR);
                        vo.name = selectedLogoView.getTag().toString();
                        if (selectedLogoView instanceof LogoShape) {
                            // The snapshot must be taken before the live shape's color is
                            // overwritten a few lines below, or the old and new values would
                            // match.
                            setOldShapeObject();
                            LogoShape shape = (LogoShape) selectedLogoView;
                            vo.setOldValue(oldTempShapeVo.toString());
                            ShapeVO newShapeVo = new ShapeVO();
                            newShapeVo.setCategory(shape.getShape().getCategory());
                            newShapeVo.name = shape.getShape().name;
                            newShapeVo.color = color;
                            newShapeVo.isColor = false;
                            vo.setNewValue(newShapeVo.toString());

                            // The live ShapeVO changes only after both action values are built, so
                            // oldTempShapeVo still holds the prior color.
                            shape.getShape().color = color;
                            shape.getShape().isColor = false;
                        } else {
                            vo.oldValue = String.format("#%06X", 0xFFFFFF & selectedLogoView.getTextColor());
                            vo.newValue = String.format("#%06X", 0xFFFFFF & color);
                        }
                        LogoUtils.addAction(vo);
                    }
                    // Called whether or not a layer is selected.
                    logoPlane.setTextColor(color);
                    // Updates the drawer thumbnail of a recolored shape layer to the new color.
                    if (selectedLogoView instanceof LogoShape)
                        navigationFragment.changeLayerBitmap(color, logoPlane.getIndex(selectedLogoView));
                }
            }
        });
    }

    /**
     * Requires selectedLogoView to be a LogoShape because of the cast. The fields are copied one
     * by one rather than keeping the reference, since the live ShapeVO is changed right after.
     */
    public void setOldShapeObject() {
        LogoShape shape = (LogoShape) selectedLogoView;
        oldTempShapeVo = new ShapeVO();
        oldTempShapeVo.setCategory(shape.getShape().getCategory());
        oldTempShapeVo.name = shape.getShape().name;
        oldTempShapeVo.color = shape.getShape().color;
        oldTempShapeVo.isColor = shape.getShape().isColor;
    }

    /**
     * NORMAL opens ColorPickerActivity and every other type opens BackgroundActivity. The type's
     * name travels as the "type" extra so that the result can be routed when it returns.
     */
    private void showColorPicker(ColorPickerDialog.Type type) {
        Intent intent;
        if (type == ColorPickerDialog.Type.NORMAL) {
            intent = new Intent(this, ColorPickerActivity.class);
        } else {
            intent = new Intent(this, BackgroundActivity.class);
        }
        intent.putExtra("type", type.getName());
        startActivityForResult(intent, COLOR_PICKER);
    }

    /**
     * Only handles RESULT_OK for COLOR_PICKER. A BACKGROUND_IMAGE result carries a BgImageVO
     * parcelable; any other type carries "color" and "isTransperant", which go through
     * onColorChanged. Failures such as missing data are logged and ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == COLOR_PICKER) {
            if (resultCode == RESULT_OK) {
                try {
                    Bundle extras = data.getExtras();
                    // Empty extras mean nothing was picked, so the plane is left as it is.
                    if (extras.isEmpty())
                        return;
                    if (ColorPickerDialog.Type.getFromString(extras.getString("type")) == ColorPickerDialog.Type.BACKGROUND_IMAGE) {
                        setBackgroundImage((BgImageVO) extras.getParcelable("com.soltador.logomaker.vo.BgImageVO"));
                        FabricLog.logContentView(new ContentViewEvent()
                                .putContentId("Bg-Image")
                                .putContentType("Bg Image"));
                    } else {
                        onColorChanged(ColorPickerDialog.Type.getFromString(extras.getString("type")), extras.getInt("color"),
                                extras.getBoolean("isTransperant"));
                        FabricLog.logContentView(new ContentViewEvent()
                                .putContentId("Bg-Color")
                                .putContentType("Bg Color"));
                    }
                } catch (Exception ex) {
                    Logger.print(ex);
                }
            }
        }
    }

    //endregion
    //region Color Picker Callbacks
    @Override
    public void onColorChanged(ColorPickerDialog.Type type, int color, boolean isTransperant) {
        // Any color change marks the logo unsaved. The background branch records BG_COLOR; the
        // other branch recolors the selection just like the swatch row.
        isSaved = false;
        isDataChanged = true;

        if (type == ColorPickerDialog.Type.BACKGROUND) {
            ActionVO vo = new ActionVO(Action.BG_COLOR);
            // The old background is stored in one of three forms, in this order: the image file
            // name, "transparent", or the plane's getBgColor() as "#RRGGBB". setBgColorOrImage
            // later tells them apart by ".jpg" and "#".
            String filename = logoPlane.getBgFileName();
            if (!TextUtils.isEmpty(filename)) {
                vo.oldValue = filename;
            } else {
                if (logoPlane.isTransparent())
                    vo.oldValue = "transparent";
                else
                    vo.oldValue = String.format("#%06X", 0xFFFFFF & logoPlane.getBgColor());
            }
            // A transparent pick is stored as the word "transparent" so that replaying it sets the
            // transparent flag instead of parsing a color.
            if (isTransperant) {
                vo.newValue = "transparent";
            } else {
                vo.newValue = String.format("#%06X", 0xFFFFFF & color);
            }
            // Recorded before the plane changes, while the old values above still describe the
            // plane.
            LogoUtils.addAction(vo);

            setBgColor(color, isTransperant);
        } else {
            // With no layer selected no action is recorded, yet the color is still passed to the
            // plane below.
            if (selectedLogoView != null) {
                ActionVO vo = new ActionVO(Action.TEXT_COLOR);
                vo.name = selectedLogoView.getTag().toString();
                if (selectedLogoView instanceof LogoShape) {
                    setOldShapeObject();
                    LogoShape shape = (LogoShape) selectedLogoView;
                    vo.setOldValue(oldTempShapeVo.toString());

                    ShapeVO newShapeVo = new ShapeVO();
                    newShapeVo.setCategory(shape.getShape().getCategory());
                    newShapeVo.name = shape.getShape().name;
                    newShapeVo.color = color;
                    newShapeVo.isColor = false;

                    vo.setNewValue(newShapeVo.toString());
                    shape.getShape().color = color;
                    shape.getShape().isColor = false;
                } else {
                    vo.oldValue = String.format("#%06X", 0xFFFFFF & selectedLogoView.getTextColor());

                    vo.newValue = String.format("#%06X", (0xFFFFFF & color));
                }
                LogoUtils.addAction(vo);
            }
            // Same final step as the swatch path: apply through the plane and refresh the shape
            // thumbnail in the drawer.
            logoPlane.setTextColor(color);
            if (selectedLogoView instanceof LogoShape)
                navigationFragment.changeLayerBitmap(color, logoPlane.getIndex(selectedLogoView));
        }
    }

    /**
     * Thin wrapper used by undo, redo and setBgColorOrImage so every background color change goes
     * through one call.
     */
    private void setBgColor(int color, boolean isTransperant) {
        logoPlane.setBgColor(color, isTransperant);
    }

    /**
     * Ignores a null result or one without a file name. Otherwise it records BG_IMAGE with the old
     * background in the same three forms as onColorChanged and the new file name, then loads the
     * image into the plane.
     */
    public void setBackgroundImage(BgImageVO vo) {
        if (vo == null || TextUtils.isEmpty(vo.getFileName())) return;
        ActionVO action = new ActionVO(Action.BG_IMAGE);
        action.name = "bgImage";

        try {
            String filename = logoPlane.getBgFileName();
            if (!TextUtils.isEmpty(filename)) {
                action.oldValue = filename;
            } else {
                if (logoPlane.isTransparent())
                    action.oldValue = "transparent";
                else
                    action.oldValue = String.format("#%06X", 0xFFFFFF & logoPlane.getBgColor());
            }
            action.newValue = vo.getFileName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The action is added even if building the old value failed, in which case it only holds
        // the new value.
        LogoUtils.addAction(action);

        logoPlane.setBackgroundImage(this, vo.getFileName());
    }
    //endregion

    //region Controls Fragment Callbacks
    private void setupDrawer() {
        // The toggle has no toolbar; it is used only as a drawer listener and to sync state, and
        // its overridden callbacks only call super.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                null,
                R.string.openDrawer,
                R.string.closeDrawer
        ) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    /**
     * Central click dispatcher for the plane, the menu buttons, undo/redo and the select-all
     * checkbox; ids not listed here are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_home:
                LogoUtils.btnClicked(this);
                onBackPressed();
                break;
            case R.id.fab_add_shape:
                LogoUtils.btnClicked(this);
                controlsFragment.setScreenState(ScreenState.CHOOSE_ICON_CATEGORY);
                fabMenu.close(true);
                break;
            // A tap on empty plane area clears all selection and returns the controls to their
            // start state.
            case R.id.edit_board:
                logoPlane.setUnSelectAll();
                controlsFragment.setScreenState(ScreenState.ADD_ICON_OR_TEXT);
                colorPicker.setSelectedColor(0xFF118FFF);
                break;
            // The navigation fragment closes its own open panel before the drawer opens.
            case R.id.edit_layer_btn:
                LogoUtils.btnClicked(this);
                navigationFragment.closeDrawer();
                drawerLayout.openDrawer(GravityCompat.START);
                LogoUtils.trackEvent("Layers");
                break;
            case R.id.action_save:
                LogoUtils.btnClicked(this);
                checkAndShowSaveDialog(false);
                break;
            // Sharing needs the storage permission. Without it, 1001 is remembered so that
            // onRequestPermissionsResult can resume sharing once permission is granted.
            case R.id.action_share:
                LogoUtils.btnClicked(this);
                if (PermissionUtils.isReadWritePermissionEnabled(EditActivity.this, true))
                    shareLogo();
                else
                    permissionCallback = 1001;
                break;
            case R.id.fab_add_text:
                LogoUtils.textSymbolClicked(this);
                onAddTextClicked();
                controlsFragment.setScreenState(ScreenState.TEXT_EDIT_CONTROLS);
                fabMenu.close(true);
                break;
            // Replay errors are logged so that a bad history entry does not crash the editor; the
            // button states then stay as they were.
            case R.id.undo_btn:
                LogoUtils.btnClicked(this);
                try {
                    undo(LogoUtils.undoAction());
                } catch (Exception e) {
                    Logger.print(e);
                }
                break;
            case R.id.redo_btn:
                LogoUtils.btnClicked(this);
                try {
                    redo(LogoUtils.redoAction());
                } catch (Exception e) {
                    Logger.print(e);
                }
                break;
            case R.id.select_all_btn:
                LogoUtils.btnClicked(this);
                // A CheckBox has already toggled its checked state when the click listener runs,
                // so isChecked() gives the new state.
                CheckBox cb = (CheckBox) findViewById(R.id.select_all_btn);
                if (cb.isChecked())
                    onSelectAllClicked();
                else
                    logoPlane.setUnSelectAll();
                break;
        }
    }

    /**
     * Writes a temporary PNG named with the current millis through tempSaveData, then offers it
     * through FileProvider with read permission granted to the receiver. It expects the image at
     * getShareFileLocation with the name temp + ".png".
     */
    private void shareLogo() {
        String temp = System.currentTimeMillis() + "";
        LogoUtils.tempSaveData(EditActivity.this, logoPlane, temp);
        try {
            File fileWithinMyDir = new File(AppManager.getShareFileLocation(this), temp + ".png");
            Uri uri = FileProvider.getUriForFile(EditActivity.this, getResources().getString(R.string.file_provider_authority), fileWithinMyDir);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, LogoUtils.getShareText(EditActivity.this));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // On API 21 and older the URI is also placed in ClipData, so that the grant flags
            // reach the chosen app through the chooser intent.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                shareIntent.setClipData(ClipData.newRawUri("", uri));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            startActivity(Intent.createChooser(shareIntent, "Share Using"));

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        LogoUtils.trackEvent("Share");
    }

    /**
     * Ends editing: these flags ask the next screen to show the logo promo and an interstitial,
     * then the activity finishes.
     */
    private void closeSaveDialog() {
        AppManager.showLogoPromo = true;
        AppManager.showInterstitialAd = true;
        finish();
    }

    /**
     * Kept so the auth listener can dismiss it once sign-in succeeds.
     */
    private LoginDialog loginDialog;

    /**
     * Stores vo in AppManager first so that the auth listener can retry after a login. A signed-in
     * user uploads straight away; when done a toast shows the result and the activity closes
     * whether or not the upload succeeded.
     */
    public void onShareClicked(final LogoVO vo) {
        AppManager.setData(vo);
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            loginDialog = new LoginDialog();
            loginDialog.setFirebaseAuthListener(mAuthListener);
            loginDialog.show(getSupportFragmentManager(), "dialog");
        } else {
            FirebaseUtil.shareLogoToPublic(vo, this, new FirebaseActionListener() {
                @Override
                public void onShared(boolean success, boolean uploadFailed, String message) {
                    String msg;
                    if (success) {
                        msg = "Logo shared successfully!";
                    } else {
                        msg = "Sorry, Unable to share your logo.";
                    }
                    Toast.makeText(EditActivity.this, msg, Toast.LENGTH_LONG).show();
                    closeSaveDialog();

                }
            });

        }
    }

    /**
     * Three paths. Without permission, 1000 and isNew are remembered for a retry. A logo with no
     * data or file name, an "auto_save" logo, or isNew opens the name-and-format dialog; any other
     * logo asks whether to overwrite. Exceptions are swallowed.
     */
    private void checkAndShowSaveDialog(final boolean isNew) {
        try {
            boolean isBgImageUsed = LogoUtils.checkBgImageUsedInLogo(logoPlane);
            if (PermissionUtils.isReadWritePermissionEnabled(EditActivity.this, true)) {
                disableScreenPan();
                LogoVO logoData = AppManager.getData();
                // For example a logo opened from auto-save always asks for a new name, while a
                // logo saved earlier as a real file goes to the overwrite prompt.
                if (logoData == null || TextUtils.isEmpty(logoData.fileName) || logoData.fileName.equals("auto_save") || isNew) {
                    final SaveAndShareDialog dialog = new SaveAndShareDialog();
                    dialog.setFlagBgImageUsed(isBgImageUsed);
                    // The save name defaults to the text of the last text layer added, or is empty
                    // if none was added.
                    dialog.setName(lastAddedTextview != null ? lastAddedTextview.getText() : "");
                    dialog.setListener(new OnSaveDialogListener() {
                        // Set once a real save happens, so that the later onDismiss callback
                        // cannot overwrite isSaved with the dialog's own value.
                        private boolean saveBtnPressed = false;

                        @Override
                        public void onSave(String name, String format, final boolean shouldSharePublic) {
                            LogoUtils.btnClicked(EditActivity.this);
                            isSaved = true;
                            saveBtnPressed = true;
                            isDataChanged = false;
                            // A new save gets the current millis as its file name; name and format
                            // come from the dialog.
                            final LogoVO vo = LogoUtils.saveData(EditActivity.this, logoPlane, System.currentTimeMillis() + "", name, format, isBgImageUsed);
                            // The auto-save copy is removed once a real save exists.
                            LogoUtils.deleteAutoSaveFile(EditActivity.this);
                            if (!shouldSharePublic) {
                                closeSaveDialog();
                            } else {
                                // Public sharing needs a network. Without one only an alert is
                                // shown, the logo stays saved and the activity stays open.
                                if (!CommonUtil.isNetworkAvailable(EditActivity.this)) {
                                    AlertDialog alertDialog = new AlertDialog.Builder(EditActivity.this)
                                            .setMessage("You need a working Internet Connection to share logos with the community. Please check your internet connection and try again.")
                                            .setPositiveButton("OK", null)
                                            .create();
                                    alertDialog.show();
                                } else {
                                    // The public share starts 500 ms later with the freshly saved
                                    // vo, after this callback has returned.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            onShareClicked(vo);
                                        }
                                    }, 500);
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                            LogoUtils.btnClicked(EditActivity.this);
                            isSaved = false;
                            AppManager.showLogoPromo = true;
                            // Cancelling a save that was started by the back-press prompt leaves
                            // the editor without saving.
                            if (isBackPresed) {
                                finish();
                            }
                        }

                        @Override
                        public void onDismiss(boolean isSaved) {
                            if (!saveBtnPressed)
                                EditActivity.this.isSaved = isSaved;
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "Save");
                } else {
                    // Marked saved before the choice; both buttons set isSaved again to match what
                    // the user picks.
                    isSaved = true;
                    CustomAlertDialog dialog = new CustomAlertDialog();
                    dialog.setContext(EditActivity.this);
                    dialog.setCancelable(true);
                    dialog.setTitle(R.string.overwrite_file_title);
                    dialog.setMessage(R.string.overwrite_file_message);
                    dialog.setCancelButton(R.string.create_new);
                    dialog.setOkButton(R.string.btn_overwrite);
                    dialog.setListener(new CustomAlertDialog.AlertDialogListener() {
                        @Override
                        public void onOKClicked() {
                            LogoUtils.btnClicked(EditActivity.this);
                            isSaved = true;
                            isDataChanged = false;
                            String name = AppManager.getData().title;
                            String fileName = AppManager.getData().fileName;
                            // Keeps the file's existing format: ".png" if its iconPath contains
                            // ".png", otherwise ".jpg".
                            boolean ispng = AppManager.getData().iconPath.contains(".png");
                            LogoUtils.saveData(EditActivity.this, logoPlane, fileName, name, ispng ? ".png" : ".jpg", isBgImageUsed);
                            LogoUtils.deleteAutoSaveFile(EditActivity.this);
                            closeSaveDialog();
                        }

                        @Override
                        public void onCancelClicked() {
                            LogoUtils.btnClicked(EditActivity.this);
                            isSaved = false;
                            // "Create new" reopens the flow with isNew true, which skips this
                            // prompt and asks for a new name.
                            checkAndShowSaveDialog(true);
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "AlertDialog");
                }
            } else {
                // The permission request is expected to come from isReadWritePermissionEnabled;
                // this only remembers what to do when it returns.
                permissionCallback = 1000;
                this.mIsNew = isNew;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles only request code 10002. A grant resumes the pending save or share; a denial shows
     * the matching explanation through a snackbar that requests 10002 again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PermissionUtils.REQUEST_READ_WRITE: {// If request is cancelled, the result arrays are empty.
                // An empty result array counts as a denial here.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (permissionCallback == 1000)
                        checkAndShowSaveDialog(mIsNew);
                    else if (permissionCallback == 1001) {
                        shareLogo();
                    }
                } else {
                    if (permissionCallback == 1000)
                        showSnackBarPermissionMessage(R.string.rational_write_external_storage_save, PermissionUtils.REQUEST_READ_WRITE);
                    else if (permissionCallback == 1001) {
                        showSnackBarPermissionMessage(R.string.rational_write_external_storage_share, PermissionUtils.REQUEST_READ_WRITE);

                    }
                }
                return;
            }
        }
    }

    /**
     * Adds a layer list entry and a new text view with a fresh tag, zoom 20, or the last text's
     * zoom and font. The view starts invisible at scale 0. After 200 ms it is placed, animated in,
     * and recorded as a CREATE action.
     */
    private LogoTextView createTextLayer(boolean resetTexts) {
        colorPicker.setSelectedColor(0xFF118FFF);
        if (resetTexts)
            navigationFragment.createTextLayer(false, duplicateText, true);
        else
            navigationFragment.createTextLayer();
        LogoTextView text = new LogoTextView(this);
        text.setTag(AppManager.getViewName());
        logoPlane.addView(text);
        // Default zoom, replaced just below by the last added text's zoom when there is one.
        text.setZoom(20f);

        if (lastAddedTextview != null) {
            text.setZoom(lastAddedTextview.getZoom());
            text.setFont(lastAddedTextview.getFontPath() != null ? lastAddedTextview.getFontPath() : DEFAULT_FONT);
        } else {
            text.setFont(text.getFont() != null ? text.getFont() : DEFAULT_FONT);
        }
        addText = false;
        // Placement waits 200 ms so that getWidth returns a measured width rather than zero.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) text.getLayoutParams();
                // Example on a 1080x1920 screen with a 300 px wide text: leftMargin is 540 - 150 =
                // 390, and topMargin is 710.4 - 150 = 560, since the vertical step also subtracts
                // half the width.
                params.leftMargin = (int) (metrics.widthPixels * 0.5 - text.getWidth() * 0.5);
                params.topMargin = (int) (metrics.heightPixels * 0.37 - text.getWidth() * 0.5);
                text.setLayoutParams(params);
                text.animate()
                        .alpha(1f)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(200)
                        .start();
                LogoUtils.didUndo = false;
                // The CREATE action is recorded only after placement, so it is not in the history
                // during the first 200 ms.
                LogoUtils.addAction(text, logoPlane);
                addText = true;
            }
        }, 200);
        navigationFragment.checkDeleteContainer();
        // Hidden and shrunk until the delayed animation brings alpha and scale to 1.
        text.setAlpha(0);
        text.setScaleX(0);
        text.setScaleY(0);
        return text;
    }

    /**
     * Adds a layer list entry and a LogoShape with a fresh tag and zoom 25, hidden at scale 0.
     * After 200 ms the margins are recomputed, the shape animates in and the CREATE action is
     * recorded.
     */
    private LogoShape createShapeLayer(ShapeVO shap) {
        colorPicker.setSelectedColor(0xFF118FFF);
        navigationFragment.createShapeLayer(shap);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.topMargin = 100;
        params.leftMargin = 100;
        LogoShape shape = new LogoShape(this);
        shape.setShape(shap);
        shape.setTag(AppManager.getViewName());
        logoPlane.addView(shape);
        shape.setZoom(25f);
        // The index is taken from the current selection before the delay, and the runnable reads
        // layout params from the plane child at that index.
        final int index = logoPlane.getIndex(selectedLogoView);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) logoPlane.getChildAt(index).getLayoutParams();
                // Example on a 1080x1920 screen with margins of 100: left becomes 540 - 30 = 510
                // and top becomes 710.4 - 50 = 660.
                params.leftMargin = (int) (metrics.widthPixels * 0.5 - params.leftMargin * 0.3);
                params.topMargin = (int) (metrics.heightPixels * 0.37 - params.topMargin * 0.5);
                shape.setLayoutParams(params);
                shape.animate()
                        .alpha(1f)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(200)
                        .start();

                LogoUtils.didUndo = false;
                LogoUtils.addAction(shape, logoPlane);
            }
        }, 200);
        navigationFragment.checkDeleteContainer();
        shape.setAlpha(0);
        shape.setScaleX(0);
        shape.setScaleY(0);
        return shape;
    }

    /**
     * Loads a shared logo. Non-Android JSON is rebuilt here, layer by layer, then rescaled to fit
     * 100 ms later. Android JSON is fetched again through FirebaseUtil.downloadSharedLogo with the
     * plane size, and its onEdit result loads through createLayers together with its stored
     * history.
     */
    private void createSharedLayers(String data, boolean isSetOptions) {
        colorPicker.setSelectedColor(0xFF118FFF);
        JSONObject json;
        try {
            json = new JSONObject(data);
            // A missing platform counts as non-Android, so it takes the rescaling path.
            if (!json.optString("platform", "").equals("Android")) {
                isFromIOS = true;
                LogoUtils.clearAllActions();
                updateUndoRedoState();

                if (isSetOptions) {
                    // The view counter starts one past the stored lo_id; it would be 0 only for an
                    // lo_id of -1, and 0 is then raised to 1.
                    AppManager.viewCount = json.optInt("lo_id") + 1;
                    if (AppManager.viewCount == 0)
                        AppManager.viewCount = 1;

                }

                if (json.has("data")) {
                    sharedHeight = json.getInt("height");
                    sharedWidth = json.getInt("width");

                    // This first scale is provisional; the delayed runnable below computes it
                    // again from the plane's size at that time.
                    float plateWidth = logoPlane.getWidth();
                    float plateHeight = logoPlane.getHeight();

                    float scX = plateWidth / sharedWidth;
                    float scY = plateHeight / sharedHeight;
                    scale = Math.min(scX, scY);

                    JSONArray jsonArray = json.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        createSharedLayer(jsonArray.getJSONObject(i));
                    }
                }

                logoPlane.invalidate();
                isDataChanged = false;
                LayersAdapter.selectedIndex = -1;
                controlsFragment.setScreenState(ScreenState.ADD_ICON_OR_TEXT);
                navigationFragment.checkDeleteContainer();
                // The background defaults to opaque white when bgColor is missing; isTransperant
                // defaults to false.
                int color = Color.parseColor(json.optString("bgColor", "#FFFFFF"));

                Logger.print(color);
                logoPlane.setBgColor(color, json.optBoolean("isTransperant", false));


                // rescale the shared layout to this plane once it has been laid out
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a 1080x1200 plane and a 540x720 layout give ratios 2.0 and
                        // 1.667, so the scale is 1.667. Xoffset is |1080 - 900| / 2 = 90, and
                        // Yoffset is |1200 - 1200| / 2 = 0.
                        float scX = logoPlane.getWidth() / sharedWidth;
                        float scY = logoPlane.getHeight() / sharedHeight;
                        scale = Math.min(scX, scY);
                        Xoffset = logoPlane.getWidth() - (sharedWidth * scale);
                        Xoffset = Math.abs(Xoffset / 2);
                        Yoffset = logoPlane.getHeight() - (sharedHeight * scale);
                        Yoffset = Math.abs(Yoffset / 2);
                        for (int i = 0; i < logoPlane.getLogoViewCount(); i++) {
                            View v = (View) logoPlane.getLogoViewAt(i);
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
                            int x = params.leftMargin;
                            int y = params.topMargin;

                            // Shapes and texts are positioned differently: shapes are offset by
                            // half their shape height on both axes, texts by half their own
                            // measured size.
                            if (v instanceof LogoShape) {
                                LogoShape shape = ((LogoShape) v);
                                // The zoom is multiplied by the scale and by the fixed factor
                                // 1.818.
                                shape.setZoom(shape.getZoom() * scale * 1.818f);

                                // Example with x = 100, scale 1.5, shape height 60 and Xoffset 90:
                                // leftMargin becomes 150 - 30 + 90 = 210.
                                params.leftMargin = (int) (x * scale - shape.getShapeHeight() / 2 + Xoffset);
                                params.topMargin = (int) (y * scale - shape.getShapeHeight() / 2 + Yoffset);
                            } else {
                                // Example with leftMargin 200, scale 1.5, width 120, Xoffset 90
                                // and zoom 20: the result is 300 - 60 + 90, plus 20, so 350.
                                LogoTextView text = ((LogoTextView) v);
                                float ofX = v.getWidth() / (float) 2;
                                float ofY = v.getHeight() / (float) 2;
                                float tmpX = (params.leftMargin * scale) - ofX;
                                float tmpY = params.topMargin * scale - ofY;
                                params.leftMargin = (int) (tmpX + Xoffset);
                                params.topMargin = (int) (tmpY + Yoffset);

                                params.leftMargin += text.getZoom();
                            }
                            v.setLayoutParams(params);
                        }
                        logoPlane.invalidate();
                        // The history was cleared before loading, so this leaves both buttons
                        // disabled unless something was recorded meanwhile.
                        updateUndoRedoState();

                    }
                }, 100);

            } else {
                isFromIOS = false;
                // The plane's size is passed along with the logo; only the onEdit callback is
                // overridden here.
                FirebaseUtil.downloadSharedLogo(
                        AppManager.getData(),
                        logoPlane.getWidth(),
                        logoPlane.getHeight(),
                        new FirebaseActionListener() {
                            @Override
                            public void onEdit(LogoVO vo) {
                                createLayers(vo.getData(), true);
                                LogoUtils.loadUndoRedo(vo);
                            }
                        }
                );
            }
        } catch (Exception ex) {
            Logger.print(ex);
        }
    }

    /**
     * Builds one layer from a shared item and returns it so the caller can rescale it. It returns
     * null for a type other than "shape" or "text", or when building fails.
     */
    private ILogoView createSharedLayer(JSONObject data) {
        try {
            // A new tag from AppManager.getViewName() is assigned only when setJSONData leaves the
            // tag empty.
            if (data.optString("type", "").equals("shape")) {
                ShapeVO shap = new ShapeVO();
                shap.setJSONData(data.getJSONObject("shape"));
                LogoShape shape = new LogoShape(this);
                shape.setShape(shap);
                logoPlane.addView(shape);
                shape.setJSONData(data);
                logoPlane.setViewLocked(shape, shape.isLocked());
                Logger.print("Id: " + shape.getTag());
                if (shape.getTag() == null || TextUtils.isEmpty(shape.getTag().toString()))
                    shape.setTag(AppManager.getViewName());
                Logger.print("Id: " + shape.getTag());
                // An unparsable color falls back to 0 instead of aborting the layer.
                String hex = data.optString("color", "#000000");
                int col = 0x000000;
                try {
                    col = Color.parseColor(hex);
                } catch (Exception e) {
                }
                navigationFragment.createShapeLayer(shap, shape.isLocked(), col, true);
                return shape;
            } else if (data.optString("type", "").equals("text")) {
                LogoTextView text = new LogoTextView(this);
                text.setTag(data.optString("id"));
                logoPlane.addView(text);
                text.setJSONData(data);
                logoPlane.setViewLocked(text, text.isLocked());
                Logger.print("Id: " + text.getTag());
                if (text.getTag() == null || TextUtils.isEmpty(text.getTag().toString()))
                    text.setTag(AppManager.getViewName());
                Logger.print("Id: " + text.getTag());
                navigationFragment.createTextLayer(text.isLocked(), data.optString("text", null), true);
                return text;
            }
        } catch (Exception ex) {
            Logger.print(ex);
        }
        // Reached for unknown types and after a logged failure.
        return null;
    }

    /**
     * Loads local logo JSON: either a wrapper with a "data" array of layers or a single layer
     * object. With isSetOptions false the view counter and the background are left alone, which is
     * how redo of CREATE adds one layer back.
     */
    private void createLayers(String data, boolean isSetOptions) {
        colorPicker.setSelectedColor(0xFF118FFF);
        JSONObject json;
        try {
            json = new JSONObject(data);
            if (isSetOptions) {
                // Unlike createSharedLayers there is no +1 here; lo_id is used as it is, and 0 is
                // raised to 1.
                AppManager.viewCount = json.optInt("lo_id");
                if (AppManager.viewCount == 0)
                    AppManager.viewCount = 1;

            }

            if (json.has("data")) {
                JSONArray jsonArray = json.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    createLayer(jsonArray.getJSONObject(i));
                }
            } else {
                // A JSON without "data" is treated as a single layer.
                createLayer(json);
            }
            logoPlane.invalidate();
            // A loaded logo starts unchanged; a layer added back by redo stays a change.
            isDataChanged = !isSetOptions;
            LayersAdapter.selectedIndex = -1;
            controlsFragment.setScreenState(ScreenState.ADD_ICON_OR_TEXT);
            navigationFragment.checkDeleteContainer();
            if (isSetOptions) {
                // A stored background image takes priority over bgColor.
                String bgImage = json.optString("bgImage");
                if (!TextUtils.isEmpty(bgImage)) {
                    setBgColorOrImage(bgImage);
                } else {
                    int color = Color.parseColor(json.optString("bgColor", "#FFFFFF"));
                    Logger.print(color);
                    logoPlane.setBgColor(color, json.optBoolean("isTransperant", false));
                }
            }
        } catch (Exception ex) {
            Logger.print(ex);
        }
    }

    /**
     * Rebuilds layers from a DELETE record, last item first, moving each new child to its saved
     * zOrder and updating the layer list. The background is always reset from the record's
     * bgColor, or white when it is missing.
     */
    private void createDeletedLayer(String data) {
        colorPicker.setSelectedColor(0xFF118FFF);
        JSONObject json;
        try {
            json = new JSONObject(data);
            if (json.has("data")) {
                JSONArray jsonArray = json.getJSONArray("data");
                for (int i = jsonArray.length() - 1; i >= 0; i--) {
                    createLayer(jsonArray.getJSONObject(i));
                    // Example with 3 children after adding and a zOrder of 0: changeZOrder(2, 0)
                    // moves the new child to the bottom, and list entry 0 moves to 3 - 0 - 1 = 2.
                    logoPlane.changeZOrder(logoPlane.getChildCount() - 1, jsonArray.getJSONObject(i).optInt("zOrder", 0));
                    navigationFragment.onLayerPositionChanged(0, logoPlane.getChildCount() - jsonArray.getJSONObject(i).optInt("zOrder", 0) - 1);
                }
            } else {
                createLayer(json);
            }
            logoPlane.invalidate();
            // Bringing deleted layers back is an edit, so the logo stays changed.
            isDataChanged = true;
            LayersAdapter.selectedIndex = -1;
            controlsFragment.setScreenState(ScreenState.ADD_ICON_OR_TEXT);
            navigationFragment.checkDeleteContainer();
            int color = Color.parseColor(json.optString("bgColor", "#FFFFFF"));
            logoPlane.setBgColor(color, json.optBoolean("isTransperant", false));
        } catch (Exception ex) {
            Logger.print(ex);
        }
    }

    /**
     * Variant for shared-origin logos: the DELETE value is a bare JSON array. Each rebuilt layer
     * is rescaled with the scale and offsets left by the last createSharedLayers run.
     */
    private void createSharedDeletedLayer(String data) {
        colorPicker.setSelectedColor(0xFF118FFF);
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(data);
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                // A null result means the item was skipped; the z-order calls still run for it.
                ILogoView v = createSharedLayer(jsonArray.getJSONObject(i));
                logoPlane.changeZOrder(logoPlane.getChildCount() - 1, jsonArray.getJSONObject(i).optInt("zOrder", 0));
                navigationFragment.onLayerPositionChanged(0, logoPlane.getChildCount() - jsonArray.getJSONObject(i).optInt("zOrder", 0) - 1);
                if (v != null) {
                    try {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((View) v).getLayoutParams();
                        int x = params.leftMargin;
                        int y = params.topMargin;
                        if (v instanceof LogoShape) {
                            LogoShape shape = ((LogoShape) v);
                            shape.setZoom(shape.getZoom() * scale * 1.818f);

                            params.leftMargin = (int) (x * scale - shape.getShapeHeight() / 2 + Xoffset);
                            params.topMargin = (int) (y * scale - shape.getShapeHeight() / 2 + Yoffset);
                        } else {
                            LogoTextView text = ((LogoTextView) v);
                            float ofX = text.getWidth() / (float) 2;
                            float ofY = text.getHeight() / (float) 2;
                            float tmpX = (params.leftMargin * scale) - ofX;
                            float tmpY = params.topMargin * scale - ofY;
                            params.leftMargin = (int) (tmpX + Xoffset);
                            params.topMargin = (int) (tmpY + Yoffset);

                            params.leftMargin += text.getZoom();
                        }
                    } catch (Exception ex) {
                        Logger.print(ex);
                    }

                }
            }
        } catch (Exception ex) {
            Logger.print(ex);
        }
    }

    /**
     * Local counterpart of createSharedLayer without a return value; item types other than "shape" or
     * "text" are ignored and failures are logged.
     */
    private void createLayer(JSONObject data) {
        try {
            if (data.optString("type", "").equals("shape")) {
                ShapeVO shap = new ShapeVO();
                shap.setJSONData(data.getJSONObject("shape"));
                LogoShape shape = new LogoShape(this);
                shape.setShape(shap);
                logoPlane.addView(shape);
                shape.setJSONData(data);
                logoPlane.setViewLocked(shape, shape.isLocked());
                Logger.print("Id: " + shape.getTag());
                if (shape.getTag() == null || TextUtils.isEmpty(shape.getTag().toString()))
                    shape.setTag(AppManager.getViewName());
                Logger.print("Id: " + shape.getTag());
                // The color is read from the item itself; the nested "shape" object is read
                // separately into ShapeVO.
                String hex = data.optString("color", "#" + Integer.toHexString(Color.BLACK));
                int col = Color.parseColor(hex);


                navigationFragment.createShapeLayer(shap, shape.isLocked(), col, true);
            } else if (data.optString("type", "").equals("text")) {
                LogoTextView text = new LogoTextView(this);
                text.setTag(data.optString("id"));
                logoPlane.addView(text);
                text.setJSONData(data);
                logoPlane.setViewLocked(text, text.isLocked());
                Logger.print("Id: " + text.getTag());
                if (text.getTag() == null || TextUtils.isEmpty(text.getTag().toString()))
                    text.setTag(AppManager.getViewName());
                Logger.print("Id: " + text.getTag());
                navigationFragment.createTextLayer(text.isLocked(), data.optString("text", null), true);
            }
        } catch (Exception ex) {
            Logger.print(ex);
        }
    }

    /**
     * Closes the image list before the chosen shape is added, so the canvas is visible when it
     * appears.
     */
    @Override
    public void onAddIconClicked(ShapeVO shap) {
        removeImageListFragment();
        createShapeLayer(shap);
    }


    /**
     * The new layer becomes lastAddedTextview, so the next text inherits its zoom and font.
     */
    @Override
    public void onAddTextClicked() {
        lastAddedTextview = createTextLayer(false);
    }

    /**
     * Reads the font before and after the plane applies fontPath, so the record holds what the
     * view reports. A layer must be selected.
     */
    @Override
    public void onTypeFaceChanged(String fontPath) {
        ActionVO vo = new ActionVO(Action.FONT_STYLE);
        vo.oldValue = selectedLogoView.getFont();
        logoPlane.setFont(fontPath);
        vo.newValue = selectedLogoView.getFont();

        vo.name = selectedLogoView.getTag().toString();
        LogoUtils.addAction(vo);
    }

    /**
     * With a selection the old text is read before the plane's text is set, the layer list entry
     * is renamed and a TEXT_CHANGE is recorded; any exception is swallowed.
     */
    @Override
    public void onTextChanged(String text) {
        String oldText = selectedLogoView != null ? selectedLogoView.getText() : null;
        logoPlane.setText(text);

        try {
            if (selectedLogoView != null) {
                ActionVO vo = new ActionVO(Action.TEXT_CHANGE);

                vo.oldValue = oldText;
                vo.newValue = text;
                vo.name = selectedLogoView.getTag().toString();

                navigationFragment.changeLayerName(text, logoPlane.getIndex(selectedLogoView));

                LogoUtils.addAction(vo);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onArcAngleChanged(int angle) {
        logoPlane.setArcAngle(angle);
    }

    /**
     * These slider callbacks only forward to the plane; their undo records come from the
     * onActionStarts and onActionFinished(int) pair around each drag.
     */
    @Override
    public void onSizeChanged(int size) {
        logoPlane.setZoom(size);
    }

    @Override
    public void onRotateAngleChanged(int angle) {
        logoPlane.setRotationAngle(angle);
    }

    @Override
    public void onWaveChanged(int value) {
        logoPlane.setWave(value);
    }

    @Override
    public void onHueChanged(int hue) {
        logoPlane.setHUE(hue);
    }

    @Override
    public void onOpacityChanged(int opacity) {
        logoPlane.setOpacity(opacity);
    }

    @Override
    public void onTextSpaceChanged(int hspace, int vspace) {
        logoPlane.setHSpace(hspace);
    }

    /**
     * Opens a pending action with the value before the drag; a layer must be selected because its
     * tag is read.
     */
    @Override
    public void onActionStarts(Action action, int oldValue) {
        this.action = new ActionVO(action);
        this.action.name = selectedLogoView.getTag().toString();
        this.action.oldValue = oldValue;
    }

    /**
     * Completes and records the pending action only if a start was seen; the field keeps pointing
     * at it until the next start replaces it.
     */
    @Override
    public void onActionFinished(int newValue) {
        if (action != null) {
            action.newValue = newValue;
            LogoUtils.addAction(action);
        }
    }

    @Override
    public void onMirrorClicked() {
        if (selectedLogoView != null)
            mirrorView();
    }

    /**
     * The state is read before toggling so the record holds the value before and after.
     */
    @Override
    public void onVerticalFlipClicked() {
        if (selectedLogoView != null) {
            boolean doFlip = selectedLogoView.getFlipVertical();
            selectedLogoView.setFlipVertical(!selectedLogoView.getFlipVertical());
            doAction(Action.FLIP_VERTICAL, doFlip, selectedLogoView.getFlipVertical());
        }
    }

    @Override
    public void onHorizontalFlipClicked() {
        if (selectedLogoView != null) {
            boolean doFlip = selectedLogoView.getFlipHorizontal();
            selectedLogoView.setFlipHorizontal(!selectedLogoView.getFlipHorizontal());
            doAction(Action.FLIP_HORIZONTAL, doFlip, selectedLogoView.getFlipHorizontal());
        }
    }

    /**
     * Switches the controls panel between its normal and expanded heights from resources.
     */
    @Override
    public void onExpandFontView(boolean expand) {
        View v = controlsFragment.getView();
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(expand ? R.dimen.controls_height_expand : R.dimen.controls_height);
        v.setLayoutParams(params);
    }

    /**
     * Remembers the shape for onRewarded. It does nothing while mAdMobRewardVideo is null, and
     * shows a toast when no video is ready.
     */
    @Override
    public void onWatchVideo(ShapeVO shap) {
        this.mShapeForReward = shap;
        if (mAdMobRewardVideo != null) {
            if (mAdMobRewardVideo.isVideoAvailable())
                mAdMobRewardVideo.showRewardedAd();
            else {
                Toast.makeText(this, R.string.video_not_available, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts the downloader for the shape's category; completion returns through
     * onDownloadCompleted.
     */
    @Override
    public void downloadPackage(ShapeVO shap) {
        PackageDownloader downloader = new PackageDownloader();
        downloader.setOnDownloadListener(this);
        downloader.new PackageDownload(this, shap).execute(shap.getCategory());
    }

    /**
     * Replaces any open image list with a new fragment tagged "ImageList", the tag that
     * removeImageListFragment and removeAdContainer look up. The shape argument is not used.
     */
    @Override
    public void onCategoryClick(ShapeVO shape, int position) {
        try {
            removeImageListFragment();
            mImageListContainer.setVisibility(View.VISIBLE);
            ImageListFragment imageFragment = new ImageListFragment();
            imageFragment.setData(LogoDAO.allCategoryList, position);
            imageFragment.setListener(this);
            getSupportFragmentManager().beginTransaction().replace(mImageListContainer.getId(), imageFragment, "ImageList").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion
    @Override
    public void onBackClicked() {
        removeImageListFragment();
    }

    /**
     * Search opens the image list at category position 0.
     */
    @Override
    public void onSearchClicked() {
        onCategoryClick(null, 0);
    }

    /**
     * Records a text edit whose old value is selectedText, the text when the layer was selected or
     * last recorded; a layer must be selected.
     */
    @Override
    public void onActionFinished(String newValue) {
        ActionVO vo = new ActionVO(Action.TEXT_CHANGE);
        vo.name = selectedLogoView.getTag().toString();
        vo.oldValue = selectedText;
        vo.newValue = newValue;
        LogoUtils.addAction(vo);
        selectedText = newValue;
    }

    //region Navigation Fragment Callbacks
    @Override
    public void onBackPressed() {
        // Back closes things in order: the drawer, the image list, then whatever the controls
        // fragment handles. Only then does it ask about unsaved changes, if layers exist, or
        // leave.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else if (removeImageListFragment()) {
            return;
        } else if (controlsFragment.onBackPressed()) {
        } else {
            if (navigationFragment.getLayerList().size() > 0 && !isSaved && isDataChanged) {
                isBackPresed = true;
                showConfirmationDialogMainScreen();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Returns false only when no image list is open; once one was found it returns true even if
     * removing it threw.
     */
    private boolean removeImageListFragment() {
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("ImageList");
            if (fragment == null) return false;
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            mImageListContainer.removeAllViews();
            mImageListContainer.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Set when back triggered the save prompt, so that cancelling the save dialog finishes the
     * activity.
     */
    private boolean isBackPresed = false;

    /**
     * Save or discard prompt on leaving. Discard finishes at once; save goes through
     * checkAndShowSaveDialog.
     */
    private void showConfirmationDialogMainScreen() {
        CustomAlertDialog dialog = new CustomAlertDialog();
        dialog.setContext(this);
        dialog.setCancelable(true);
        dialog.setTitle(R.string.main_screen_confirm_msg);
        dialog.setCancelButton(R.string.discard);
        dialog.setOkButton(R.string.btn_save);
        dialog.setListener(new CustomAlertDialog.AlertDialogListener() {
            @Override
            public void onOKClicked() {
                LogoUtils.btnClicked(EditActivity.this);
                // Firebase logos, logos with no data and "auto_save" logos always ask for a new
                // name; other logos may offer to overwrite.
                if (AppManager.getData() != null && !isFirebase) {
                    if (AppManager.getData().fileName != null && AppManager.getData().fileName.equals("auto_save"))
                        checkAndShowSaveDialog(true);
                    else
                        checkAndShowSaveDialog(false);
                } else {
                    checkAndShowSaveDialog(true);
                }
            }

            @Override
            public void onCancelClicked() {
                AppManager.showLogoPromo = true;
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "ConformationDialog");
    }
    //endregion

    @Override
    public void onScreenStateChanged(ScreenState state) {
        // Every state change is a chance to show an ad; the switch then shows or hides the swatch
        // row and resets its highlight.
        showAad();
        switch (state) {
            case ADD_ICON_OR_TEXT:
                colorPicker.setVisibility(View.GONE);
                logoPlane.setSelectedView(null);
                break;
            case CHOOSE_ICON_CATEGORY:
                colorPicker.setSelectedColor(0xFF118FFF);
                colorPicker.setVisibility(View.VISIBLE);
                break;
            case SELECT_SHAPE:
                colorPicker.setSelectedColor(0xFF118FFF);
                colorPicker.setVisibility(View.VISIBLE);
                break;
            case SHAPE_TOOLS_LIST:
            case TEXT_TOOLS_LIST:
                colorPicker.setVisibility(View.VISIBLE);

                break;
            // No break: TEXT_EDIT_CONTROLS falls through into SELECT_FONT, so it also resets and
            // shows the swatch row after marking the logo changed.
            case TEXT_EDIT_CONTROLS:
                enableScreenPan();
                isDataChanged = true;
                isSaved = false;
            case SELECT_FONT:
                colorPicker.setSelectedColor(0xFF118FFF);
                colorPicker.setVisibility(View.VISIBLE);

                break;
            case SHAPE_ADJUST_VALUE:
            case TEXT_ADJUST_VALUE:
                colorPicker.setVisibility(View.VISIBLE);
                break;
            case SEARCH_SHAPE:
                colorPicker.setSelectedColor(0xFF118FFF);
                colorPicker.setVisibility(View.VISIBLE);

                break;
        }
    }

    private void disableScreenPan() {
    }

    private void enableScreenPan() {
    }

    /**
     * Closes the drawer and opens BackgroundActivity; the result returns through onActivityResult.
     */
    @Override
    public void onChangeBackgroundColor() {
        drawerLayout.closeDrawers();
        showColorPicker(ColorPickerDialog.Type.BACKGROUND);
    }

    /**
     * The index is a plane child index. A bad index or a cast failure is ignored and only the
     * drawer closes.
     */
    @Override
    public void onLogoViewSelected(int selectedIndex) {
        drawerLayout.closeDrawers();
        try {
            ILogoView v = (ILogoView) logoPlane.getChildAt(selectedIndex);
            logoPlane.setSelectedView(v);
            controlsFragment.setLogoItem(v);
        } catch (Exception e) {
        }
    }

    /**
     * Moves only the plane's child order; the list has already been reordered by the fragment.
     */
    @Override
    public void onZOrderChanged(int oldPosition, int newPosition) {
        logoPlane.changeZOrder(oldPosition, newPosition);
    }

    /**
     * Records list positions; undo swaps them, and both map a list position p to plane child count
     * - (p + 1). For example with 4 layers, list position 0 is child 3.
     */
    @Override
    public void onLayerPosition(int oldPosition, int newPosition, int oldZOrder, int newZOrder) {
        ActionVO vo = new ActionVO(Action.LAYER_POSITION);
        try {
            vo.oldValue = oldPosition;
            vo.newValue = newPosition;
            vo.name = selectedLogoView.getTag().toString();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        LogoUtils.addAction(vo);
    }

    /**
     * Called once per layer of a batch of removeCount removals. Each removed view keeps its former
     * index as its z order, and the batch is recorded as one DELETE once all have arrived.
     */
    @Override
    public void onRemoveLayer(int index, int removeCount) {
        ILogoView v = logoPlane.getLogoViewAt(index);
        logoPlane.removeLogoView(index);
        controlsFragment.setScreenState(ScreenState.ADD_ICON_OR_TEXT);
        if (deleteList == null)
            deleteList = new ArrayList<>();
        // The stored index lets a restore put the layer back at its old depth.
        v.setZorder(index);
        deleteList.add(v);
        LogoUtils.didUndo = false;
        // Example removing 2 layers: after the first call the size is 1, so nothing is recorded;
        // the second call records both and clears the list.
        if (deleteList.size() == removeCount) {
            LogoUtils.addAction(deleteList);
            deleteList.clear();
        }
    }

    /**
     * Copies the selected layer's JSON into a new layer with a fresh tag and the vertical flip
     * inverted, placed one shape height below the original. Text copies are positioned and
     * recorded after a 200 ms delay.
     */
    private void mirrorView() {
        if (selectedLogoView instanceof LogoShape) {
            JSONObject data = selectedLogoView.getJSONData();
            final LogoShape shape = createMirrorShape(((LogoShape) selectedLogoView).getShape());
            shape.setJSONData(data);
            shape.setFlipVertical(!selectedLogoView.getFlipVertical());
            shape.setTag(AppManager.getViewName());

            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            FrameLayout.LayoutParams selectedParams = (FrameLayout.LayoutParams) ((LogoShape) selectedLogoView).getLayoutParams();
            params.leftMargin = selectedParams.leftMargin;
            // Example: an original with topMargin 300 and shape height 80 gives the copy topMargin
            // 380, with the same leftMargin.
            params.topMargin = selectedParams.topMargin + ((LogoShape) selectedLogoView).getShapeHeight();
            shape.setLayoutParams(params);

            LogoUtils.addAction(shape, logoPlane);
            navigationFragment.changeLayerBitmap(selectedLogoView.getTextColor(), logoPlane.getIndex(selectedLogoView));
        } else {
            duplicateText = selectedLogoView.getJSONData().optString("text", null);
            JSONObject data = selectedLogoView.getJSONData();
            final LogoTextView text = createMirrorText(true);
            text.setJSONData(data);
            text.setFlipVertical(!selectedLogoView.getFlipVertical());
            text.setTag(AppManager.getViewName());

            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            FrameLayout.LayoutParams selectedParams = (FrameLayout.LayoutParams) ((LogoTextView) selectedLogoView).getLayoutParams();
            params.leftMargin = selectedParams.leftMargin;
            params.topMargin = selectedParams.topMargin + ((LogoTextView) selectedLogoView).getShapeHeight();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    text.setLayoutParams(params);
                    LogoUtils.addAction(text, logoPlane);
                }
            }, 200);
        }

    }

    /**
     * Adds the list entry and the view only; the caller sets data, tag, position and records the
     * action.
     */
    private LogoShape createMirrorShape(ShapeVO shap) {
        colorPicker.setSelectedColor(0xFF118FFF);

        navigationFragment.createShapeLayer(shap);
        LogoShape shape = new LogoShape(this);
        shape.setShape(shap);
        logoPlane.addView(shape);
        navigationFragment.checkDeleteContainer();
        return shape;
    }

    /**
     * Builds the text copy's list entry and view; selectedLogoView must be set, since its opacity
     * is copied.
     */
    private LogoTextView createMirrorText(boolean resetTexts) {
        colorPicker.setSelectedColor(0xFF118FFF);

        LayerVO vo;
        if (resetTexts)
            vo = navigationFragment.createTextLayer(false, duplicateText, true);
        else
            vo = navigationFragment.createTextLayer();

        LogoTextView text = new LogoTextView(this);
        text.setText(vo.getName());
        text.setOpacity(selectedLogoView.getOpacity());
        logoPlane.addView(text);

        if (lastAddedTextview != null) {
            text.setZoom(lastAddedTextview.getZoom());
            text.setFont(lastAddedTextview.getFontPath() != null ? lastAddedTextview.getFontPath() : DEFAULT_FONT);
        } else {
            text.setFont(text.getFont() != null ? text.getFont() : DEFAULT_FONT);
        }

        navigationFragment.checkDeleteContainer();
        return text;
    }

    /**
     * Like mirrorView, but the copy keeps the same position and flip, and the source is chosen by
     * list position rather than by the current selection.
     */
    @Override
    public void onDuplicateLayer(int position) {
        this.isSaved = false;
        ILogoView v = logoPlane.getLogoViewAt(position);
        if (v instanceof LogoShape) {
            JSONObject data = v.getJSONData();
            final LogoShape shape = createMirrorShape(((LogoShape) v).getShape());
            shape.setJSONData(data);
            shape.setTag(AppManager.getViewName());
            navigationFragment.changeLayerBitmap(v.getTextColor(), logoPlane.getIndex(selectedLogoView));
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            FrameLayout.LayoutParams selectedParams = (FrameLayout.LayoutParams) ((LogoShape) v).getLayoutParams();
            params.leftMargin = selectedParams.leftMargin;
            params.topMargin = selectedParams.topMargin;
            shape.setLayoutParams(params);

            LogoUtils.addAction(shape, logoPlane);
        } else {
            duplicateText = v.getJSONData().optString("text", null);
            final LogoTextView text = createMirrorText(true);
            text.setJSONData(v.getJSONData());
            text.setTag(AppManager.getViewName());

            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            FrameLayout.LayoutParams selectedParams = (FrameLayout.LayoutParams) ((LogoTextView) v).getLayoutParams();
            params.leftMargin = selectedParams.leftMargin;
            params.topMargin = selectedParams.topMargin;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    text.setLayoutParams(params);
                    LogoUtils.addAction(text, logoPlane);
                }
            }, 200);
        }
    }

    /**
     * Returns the controls to their start state when the plane reports true for the lock change.
     */
    @Override
    public void onLogoViewLocked(int index, boolean shouldLock) {
        if (logoPlane.setViewLocked(index, shouldLock))
            controlsFragment.setScreenState(ScreenState.ADD_ICON_OR_TEXT);
    }
    //endregion

    @Override
    public void doPurchase(IAPItem iapItem) {
        super.doPurchase(iapItem);
    }

    /**
     * The first auto-save pass runs 5 s after resuming, then every AUTO_SAVE_TIME.
     */
    @Override
    protected void onResume() {
        if (mAdMobRewardVideo != null)
            mAdMobRewardVideo.onResume(this);
        super.onResume();
        autoSaveHandler.postDelayed(autoSaveRunnable, 5000);
        setupIAP();
    }

    /**
     * The ad counter is stored so the next editor session continues from it.
     */
    @Override
    protected void onDestroy() {
        if (mAdMobRewardVideo != null)
            mAdMobRewardVideo.onDestroy(this);
        SharedPreference.putInt(this, "ad_count", adCount);
        super.onDestroy();
    }

    /**
     * With no locked layers everything is selected at once. Otherwise a dialog asks whether to
     * move locked layers too: "No" calls setSelectedAll(false, false) and "Move" calls
     * setSelectedAll(true, false).
     */
    private void onSelectAllClicked() {
        if (!logoPlane.isLayerLocked()) {
            logoPlane.setSelectedAll(true, true);
        } else {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.custom_alert_dialog);
            dialog.setCanceledOnTouchOutside(true);
            TextView message = (TextView) dialog.findViewById(R.id.alert_title);
            message.setText(getResources().getString(R.string.move_locked_layers));
            TextView noButton = (TextView) dialog.findViewById(R.id.alert_btn_cancel);
            noButton.setText(R.string.text_no);
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    logoPlane.setSelectedAll(false, false);
                }
            });
            TextView yesButton = (TextView) dialog.findViewById(R.id.alert_btn_ok);
            yesButton.setText(R.string.move_btn_move);
            yesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    logoPlane.setSelectedAll(true, false);
                }
            });
            dialog.show();
        }
    }

    //region Auto Save Runnable

    /**
     * Auto save runnable
     */
    private final Runnable autoSaveRunnable = new Runnable() {
        @Override
        public void run() {
            // Saves whenever isDataChanged is set, without checking isSaved as onPause does, then
            // posts itself again until onPause removes it.
            if (isDataChanged) {
                LogoUtils.autoSave(EditActivity.this, logoPlane);
            }
            autoSaveHandler.postDelayed(this, AUTO_SAVE_TIME);
        }
    };
    //endregion

    @Override
    public void onRewardVideoFailedToLoad() {

    }

    /**
     * Reverses one action. CREATE removes the view and DELETE rebuilds from the stored newValue;
     * every other case applies oldValue. The logo is marked changed first and the buttons are
     * refreshed at the end.
     */
    public void undo(ActionVO action) throws Exception {
        // A null record or action type does nothing, and the buttons are not refreshed.
        if (action == null || action.action == null) return;
        isDataChanged = true;
        switch (action.action) {

            case CREATE:
                // The view is found by the tag stored when it was created; its list entry is
                // removed before the view itself.
                ILogoView view = (ILogoView) logoPlane.findViewWithTag(action.name);
                int index = logoPlane.getIndex(view);
                navigationFragment.removeLayerList(index);
                logoPlane.removeLogoView(view);
                break;

            case DELETE:
                // The layout of a DELETE value depends on where the logo came from: a bare array
                // for shared logos, a wrapper object otherwise.
                if (isFromIOS)
                    createSharedDeletedLayer(action.newValue.toString());
                else
                    createDeletedLayer(action.newValue.toString());
                break;

            case MOVE:
                try {
                    // The value is the {"x","y"} object written by onMove.
                    JSONObject json = ((JSONObject) action.oldValue);
                    View v = logoPlane.findViewWithTag(action.name);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
                    params.leftMargin = json.getInt("x");
                    params.topMargin = json.getInt("y");
                    v.setLayoutParams(params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            // The value is an array of {"id","x","y"} objects; an entry whose view is missing is
            // skipped silently.
            case MOVE_ALL_OBJECT:
                try {

                    JSONArray jsonArray = ((JSONArray) action.oldValue);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        try {
                            View ve = logoPlane.findViewWithTag(json.optString("id"));
                            FrameLayout.LayoutParams par = (FrameLayout.LayoutParams) ve.getLayoutParams();
                            par.leftMargin = json.getInt("x");
                            par.topMargin = json.getInt("y");
                            ve.setLayoutParams(par);
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case LAYER_POSITION:
                try {

                    // Undo swaps the roles: the entry goes from the new position back to the old.
                    // Example, old 1 and new 3 with 5 layers: the list moves 3 to 1 and plane
                    // child 5 - 4 = 1 moves to 5 - 2 = 3.
                    int oldIndex = Integer.parseInt(action.newValue + "");
                    int newIndex = Integer.parseInt(action.oldValue + "");
                    navigationFragment.onLayerPositionChanged(oldIndex, newIndex);
                    logoPlane.changeZOrder(navigationFragment.mLayerAdapter.getCount() - (oldIndex + 1),
                            navigationFragment.mLayerAdapter.getCount() - (newIndex + 1));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case BG_COLOR:
                try {
                    // For shared logos a BG_COLOR with an empty name is the background; a named
                    // one belongs to a layer and is replayed as TEXT_COLOR.
                    if (isFromIOS) {
                        if (TextUtils.isEmpty(action.name)) {
                            // The value has the same three forms as a local record; one without
                            // "#" or ".jpg" counts as transparent.
                            setBgColorOrImage(action.oldValue);
                        } else {
                            // The record's type is changed to TEXT_COLOR in place, so a later redo
                            // of it takes the default path.
                            action.action = Action.TEXT_COLOR;
                            updateProperty(action.action, (ILogoView) logoPlane.findViewWithTag(action.name), action.oldValue);
                        }
                    } else {
                        // Local records use the three forms that setBgColorOrImage tells apart.
                        setBgColorOrImage(action.oldValue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case BG_IMAGE:
                // Restores whatever preceded the image: another file, "transparent" or a "#RRGGBB"
                // color.
                setBgColorOrImage(action.oldValue);
                break;
            default:
                updateProperty(action.action, (ILogoView) logoPlane.findViewWithTag(action.name), action.oldValue);
                break;
        }
        updateUndoRedoState();

    }

    /**
     * Casts the stored value to what each action writes: Integer for slider values, Boolean for
     * flips, String for text, font and colors. A null action or view does nothing; otherwise the
     * controls are refreshed for the view.
     */
    private void updateProperty(Action action, ILogoView view, Object object) {
        if (action == null || view == null)
            return;
        switch (action) {

            case ROTATION_ANGLE:
                view.setRotationAngle((Integer) object);

                break;
            case ZOOM:
                view.setZoom((Integer) object);

                break;
            case OPACITY:
                view.setOpacity((Integer) object);
                break;
            case TEXT_COLOR:
                // Shape colors go through changeShapeColor; text colors are "#RRGGBB" strings.
                if (view instanceof LogoShape)
                    changeShapeColor(view, object);

                else
                    view.setTextColor(Color.parseColor((String) object));
                break;
            case ARC_ANGLE:
                view.setArcAngle((Integer) object);

                break;
            case WAVE:
                view.setWave((Integer) object);

                break;
            case H_SPACING:
                view.setHSpace((Integer) object);

                break;
            // Text layers also rename their list entry so the drawer matches the restored text.
            case TEXT_CHANGE:
                if (view instanceof LogoTextView)
                    navigationFragment.changeLayerName((String) object, logoPlane.getIndex(view));
                view.setText((String) object);

                break;
            case FLIP_HORIZONTAL:
                view.setFlipHorizontal((Boolean) object);

                break;
            case FLIP_VERTICAL:
                view.setFlipVertical((Boolean) object);

                break;
            case FONT_STYLE:
                view.setFont((String) object);
                break;
            case HUE:

                view.setHUE((int) object);
                break;
        }
        controlsFragment.setLogoItem(view);
    }

    /**
     * Reapplies a shape from a ShapeVO or from its string form, then updates the layer's drawer
     * thumbnail. Failures are logged and leave the shape as it was.
     */
    private void changeShapeColor(ILogoView v, Object object) {
        try {

            LogoShape shape = ((LogoShape) v);
            ShapeVO vo = null;
            Bitmap bmp;
            // A null value reapplies the shape's current data.
            if (object != null) {
                try {
                    vo = (ShapeVO) object;
                    shape.setShape(vo);
                } catch (Exception ex) {
                    // fall back to parsing the "key: value" list produced by ShapeVO.toString()
                    String[] items = ((String) object).split(",");

                    vo = new ShapeVO();

                    // The parser expects at least five comma-separated "key: value" items in the
                    // order category, name, isFree, isColor, color, so values must not contain
                    // commas or colons. Example: "category: a, name: star, isFree: true, isColor:
                    // false, color: -16776961".
                    vo.setCategory(items[0].trim().split(":")[1].trim());

                    vo.name = items[1].trim().split(":")[1].trim();

                    vo.isFree = Boolean.valueOf(items[2].trim().split(":")[1].trim());

                    String val = items[3].trim().split(":")[1].trim();

                    if (val.equalsIgnoreCase("false"))
                        vo.isColor = false;
                    else
                        vo.isColor = true;

                    vo.color = Integer.valueOf(items[4].trim().split(":")[1].trim());
                    shape.setShape(vo);
                }
            } else {
                // The current ShapeVO is set again, which still refreshes the thumbnail below.
                vo = shape.getShape();
                shape.setShape(vo);
            }
            bmp = vo.getBitmap(this);

            navigationFragment.changeLayerBitmap(bmp, logoPlane.getIndex(v));

        } catch (Exception ex) {
            Logger.print("Error", ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Reapplies one action with its newValue. CREATE rebuilds the layer and DELETE removes every
     * layer listed in the record by id. The logo is marked changed first and the buttons are
     * refreshed at the end.
     */
    public void redo(ActionVO action) throws Exception {
        if (action == null || action.action == null)
            return;
        isDataChanged = true;
        switch (action.action) {
            // Shared logos store one layer JSONObject; local ones store JSON text rebuilt with
            // isSetOptions false, so the background and the view counter stay unchanged.
            case CREATE:
                if (isFromIOS)
                    try {
                        createSharedLayer((JSONObject) action.newValue);
                    } catch (Exception e) {
                        Logger.print(e);
                    }
                else
                    createLayers(action.newValue.toString(), false);
                break;

            case DELETE:
                try {
                    if (isFromIOS) {
                        // Shared logos store a bare array of layers; each is found by its "id" and
                        // removed from the list and the plane.
                        JSONArray jsonArray = ((JSONArray) action.newValue);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            ILogoView view = (ILogoView) logoPlane.findViewWithTag(obj.optString("id"));
                            int index = logoPlane.getIndex(view);
                            navigationFragment.removeLayerList(index);
                            logoPlane.removeLogoView(view);
                        }
                    } else {
                        // Local logos wrap the layers in a "data" array inside the stored object.
                        JSONObject parent = (JSONObject) action.newValue;
                        JSONArray jsonArray = parent.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            ILogoView view = (ILogoView) logoPlane.findViewWithTag(obj.optString("id"));
                            int index = logoPlane.getIndex(view);
                            navigationFragment.removeLayerList(index);
                            logoPlane.removeLogoView(view);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case MOVE:
                try {
                    JSONObject json = ((JSONObject) action.newValue);
                    View moved = logoPlane.findViewWithTag(action.name);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) moved.getLayoutParams();
                    layoutParams.leftMargin = json.getInt("x");
                    layoutParams.topMargin = json.getInt("y");
                    moved.setLayoutParams(layoutParams);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case MOVE_ALL_OBJECT:
                try {
                    JSONArray jsonArray = ((JSONArray) action.newValue);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        try {
                            View ve = logoPlane.findViewWithTag(json.optString("id"));
                            FrameLayout.LayoutParams par = (FrameLayout.LayoutParams) ve.getLayoutParams();
                            par.leftMargin = json.getInt("x");
                            par.topMargin = json.getInt("y");
                            ve.setLayoutParams(par);
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case LAYER_POSITION:
                try {
                    // Redo moves from the old position to the new, the reverse of undo, with the
                    // same count - (p + 1) mapping to plane children.
                    int oldIndex = Integer.parseInt(action.oldValue + "");
                    int newIndex = Integer.parseInt(action.newValue + "");
                    navigationFragment.onLayerPositionChanged(oldIndex, newIndex);
                    logoPlane.changeZOrder(navigationFragment.mLayerAdapter.getCount() - (oldIndex + 1),
                            navigationFragment.mLayerAdapter.getCount() - (newIndex + 1));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;
            case BG_COLOR:
                try {
                    // Same split as in undo: an empty name means the background, a named record is
                    // replayed as TEXT_COLOR.
                    if (isFromIOS) {
                        if (TextUtils.isEmpty(action.name)) {
                            setBgColorOrImage(action.newValue);
                        } else {
                            action.action = Action.TEXT_COLOR;
                            updateProperty(action.action, (ILogoView) logoPlane.findViewWithTag(action.name), action.newValue);
                        }
                    } else {
                        setBgColorOrImage(action.newValue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case BG_IMAGE:
                setBgColorOrImage(action.newValue);
                break;
            default:
                updateProperty(action.action, (ILogoView) logoPlane.findViewWithTag(action.name), action.newValue);
                break;
        }
        updateUndoRedoState();

    }

    /**
     * The value must be a String. ".jpg" means an image file; otherwise any "#" value is parsed as
     * a color, and anything else, such as "transparent", gives a transparent background.
     */
    private void setBgColorOrImage(Object object) {
        String value = (String) object;
        // Example: "#FF0000" sets opaque red, "transparent" sets Color.TRANSPARENT with the flag,
        // and "bg1.jpg" loads that image.
        if (value.contains(".jpg")) {
            logoPlane.setBackgroundImage(this, value);
        } else {
            boolean isTransperant = !value.contains("#");
            setBgColor(isTransperant ? Color.TRANSPARENT : Color.parseColor(value), isTransperant);
        }
    }

    /**
     * Called by LogoUtils whenever its history changes, so the buttons follow changes that are
     * made outside this class.
     */
    @Override
    public void onUndoRedoUpdated() {
        updateUndoRedoState();
    }

    /**
     * After a purchase, refreshes the controls and any open image list so that purchased content
     * shows up.
     */
    @Override
    protected void removeAdContainer() {
        try {
            if (controlsFragment != null) {
                controlsFragment.updateAfterPurchase();
            }
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("ImageList");
            if (fragment != null) {
                ((ImageListFragment) fragment).onPurchaseSuccess();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds the shape remembered by onWatchVideo, then stores reward status 1 for it in LogoDAO.
     */
    @Override
    public void onRewarded() {
        createShapeLayer(mShapeForReward);
        if (mShapeForReward != null) {
            LogoDAO.getInstace(this).updateRewardStatus(mShapeForReward, 1);
        }
    }

    /**
     * Passes the completion on to the controls fragment, which shows the downloaded shapes.
     */
    @Override
    public void onDownloadCompleted(ShapeVO shap) {
        controlsFragment.onDownloadCompleted(shap);
    }

    private void changeShapeHUE(ILogoView v, int object) {
    }

}
