/*
 * Shows one logo, either from the local gallery or from the public shared feed, and lets the user
 * edit, delete, close, share it to Firebase or remove its shared copy, passing those actions to a
 * host through LogoViewListener. Both setData and onCreateView go through updateView, which picks
 * the gallery or shared layout from the FragmentType. The logo data comes from AppManager, not
 * from fragment arguments. When no user is signed in, sharing opens a LoginDialog whose auth
 * listener calls shareOnFirebase again after sign-in. Delete and unshare each ask for confirmation
 * in a dialog built from the same custom alert layout.
 */
package com.soltador.logomaker.fragments;

import android.animation.Animator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuth.AuthStateListener;
import com.google.firebase.auth.FirebaseUser;
import com.mopub.volley.toolbox.ImageLoader;
import com.soltador.common.Platform;
import com.soltador.common.util.Logger;
import com.soltador.logomaker.AppConstants;
import com.soltador.logomaker.AppManager;
import com.soltador.logomaker.R;
import com.soltador.logomaker.dialogs.LoginDialog;
import com.soltador.logomaker.enums.FragmentType;
import com.soltador.logomaker.util.FirebaseActionListener;
import com.soltador.logomaker.util.FirebaseUtil;
import com.soltador.logomaker.util.GALog;
import com.soltador.logomaker.util.ImageUtils;
import com.soltador.logomaker.util.LogoShare;
import com.soltador.logomaker.util.LogoUtils;
import com.soltador.logomaker.vo.LogoVO;

/**
 * The host must call setListener before any button works: onClick returns at once while mListener
 * is null, so even close does nothing until then.
 */
public class LogoViewFragment extends Fragment implements OnClickListener {

    /**
     * Null until onCreateView runs, so a setData call made earlier only stores the type and the
     * layout is filled in later by onCreateView.
     */
    protected View view;
    /**
     * Assigned only in prepareViewForGallery; the share click and the share callback both rely on
     * that branch having run.
     */
    ProgressBar progressBar;
    ImageButton statusBtn;
    /**
     * Kept so the auth listener can dismiss the login dialog once sign-in succeeds.
     */
    private LoginDialog loginDialog;
    private LogoViewListener mListener;
    /**
     * Defaults to GALLERY, so a fragment shown without setData gets the gallery layout.
     */
    private FragmentType type = FragmentType.GALLERY;

    public void setListener(LogoViewListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Safe to call before or after the view exists; it may also reapply a layout to a view that is
     * already filled in.
     */
    public void setData(FragmentType type) {
        this.type = type;
        updateView();
    }

    /**
     * Handed to LoginDialog. On sign-in it closes the dialog, registers the user and retries
     * shareOnFirebase, which now finds a current user and shares. A signed-out event is only
     * logged.
     */
    private AuthStateListener mAuthListener = new AuthStateListener() {

        @Override
        public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
            FirebaseUser user = firebaseAuth.getCurrentUser();
            if (user != null) {
                // User is signed in
                Logger.print("onAuthStateChanged:signed_in:" + user.getUid());
                if (loginDialog != null)
                    loginDialog.dismiss();
                FirebaseUtil.addFirebaseUser(user);
                shareOnFirebase();
            } else {
                // User is signed out
                Logger.print("onAuthStateChanged:signed_out");
            }
        }
    };

    public LogoViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_view_logo, container, false);

        updateView();
        return view;
    }

    private void updateView() {
        if (view == null)
            return;
        // GALLERY and DOWNLOADED share the gallery layout; every other type, SHARED included, gets
        // the shared layout.
        if (this.type == FragmentType.GALLERY || this.type == FragmentType.DOWNLOADED) {
            prepareViewForGallery();
        } else {
            prepareViewForShared();
        }
    }

    private void prepareViewForShared() {
        LogoShare shareObject = AppManager.getSharedData();
        // Without shared data the inflated layout is left as it is and no click listeners are
        // attached.
        if (shareObject == null)
            return;

        ImageView logoView = (ImageView) view.findViewById(R.id.logo);

        // An empty URL skips loading; the placeholder shows both while the image loads and if
        // loading fails.
        if (!TextUtils.isEmpty(shareObject.imageUrl))
            ImageUtils.getInstance(getActivity())
                    .getImageLoader()
                    .get(shareObject.imageUrl, ImageLoader.getImageListener(logoView, R.drawable.place_holder, R.drawable.place_holder));

        view.findViewById(R.id.logo_btn_edit).setVisibility(View.GONE);
        view.findViewById(R.id.logo_btn_delete).setVisibility(View.GONE);
        view.findViewById(R.id.logo_btn_share).setVisibility(View.GONE);
        view.findViewById(R.id.share_loader).setVisibility(View.GONE);
        view.findViewById(R.id.logo_btn_status).setVisibility(View.GONE);
        // Only SHARED shows the unshare button; other non-gallery types get a view-only layout
        // where just close responds.
        view.findViewById(R.id.logo_unshare_btn).setVisibility(type == FragmentType.SHARED ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.logo_btn_close).setOnClickListener(this);
        view.findViewById(R.id.logo_unshare_btn).setOnClickListener(this);
    }

    private void prepareViewForGallery() {
        TextView logoName = (TextView) view.findViewById(R.id.logo_name);
        TextView layerCount = (TextView) view.findViewById(R.id.logo_layer_count);
        ImageView logoView = (ImageView) view.findViewById(R.id.logo);

        ImageButton editBtn = (ImageButton) view.findViewById(R.id.logo_btn_edit);
        ImageButton deleteBtn = (ImageButton) view.findViewById(R.id.logo_btn_delete);
        ImageButton shareBtn = (ImageButton) view.findViewById(R.id.logo_btn_share);
        progressBar = (ProgressBar) view.findViewById(R.id.share_loader);
        statusBtn = (ImageButton) view.findViewById(R.id.logo_btn_status);

        // If no current logo is set, the views keep their inflated state, no listeners are
        // attached and only the platform check below runs.
        LogoVO currentLogo = AppManager.getData();
        if (currentLogo != null) {
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            Bitmap bitmap = currentLogo.getThumbnailImage();
            logoView.setImageBitmap(bitmap);

            // Only logos taller than the screen get a fixed height; shorter ones keep the layout's
            // height.
            if (bitmap.getHeight() > screenHeight) {
                TypedValue tv = new TypedValue();
                getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
                ViewGroup.LayoutParams layoutParams = logoView.getLayoutParams();
                // Reserves twice the action bar height from the screen height. With a 1920 px
                // screen and a 112 px action bar, the logo height becomes 1696.
                layoutParams.height = screenHeight - TypedValue.complexToDimensionPixelSize(tv.data,
                        getResources().getDisplayMetrics()) * 2;
            }

            // Transparent logos get the transparent_bg drawable behind them; all others get a
            // fully transparent background.
            if (currentLogo.isTransparent)
                logoView.setBackgroundResource(R.drawable.transparent_bg);
            else
                logoView.setBackgroundColor(Color.TRANSPARENT);


            // Downloaded and auto-saved logos are not shared; the isBgImageSet check further
            // down can only hide the button too.
            shareBtn.setVisibility(type == FragmentType.DOWNLOADED ? View.GONE : View.VISIBLE);
            if (currentLogo.fileName.equals("auto_save"))
                shareBtn.setVisibility(View.GONE);

            logoName.setText(currentLogo.title);
            // The layer count both picks the plural form and fills the format argument, so a count
            // of 1 selects the singular string.
            String layers = getResources().getQuantityString(R.plurals.layers_string, currentLogo.layers, currentLogo.layers);
            layerCount.setText(layers);

            // These are set explicitly because setData can reapply the gallery layout to a view
            // that the shared branch had changed.
            editBtn.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.VISIBLE);
            view.findViewById(R.id.logo_unshare_btn).setVisibility(View.GONE);

            editBtn.setOnClickListener(this);
            deleteBtn.setOnClickListener(this);
            shareBtn.setOnClickListener(this);
            view.findViewById(R.id.logo_btn_close).setOnClickListener(this);
            // A logo with a background image is not shared either, whatever the rules above
            // decided. The Amazon check after the block still hides the button regardless.
            if (currentLogo.isBgImageSet)
                shareBtn.setVisibility(View.GONE);
        }

        if (AppConstants.PLATFORM == Platform.AMAZON) {
            shareBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener == null)
            return;
        LogoUtils.btnClicked(getActivity());
        switch (v.getId()) {
            case R.id.logo_btn_edit:
                mListener.onEditClicked();
                break;

            case R.id.logo_btn_delete:
                showConfirmDeleteGalleryDialog();
                break;

            case R.id.logo_unshare_btn:
                showConfirmUnShareGalleryDialog();
                break;

            case R.id.logo_btn_close:
                mListener.onCloseClicked();
                break;

            case R.id.logo_btn_share:
                // The share button fades and shrinks to nothing over 500 ms and is set GONE at the
                // end. The progress bar and the share request start at once, without waiting for
                // the animation.
                v.animate().alpha(0f)
                        .scaleY(0)
                        .scaleX(0)
                        .setDuration(500)
                        .setInterpolator(new LinearInterpolator())
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                v.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        })
                        .start();

                progressBar.setVisibility(View.VISIBLE);
                shareOnFirebase();

                break;
            default:
                break;
        }

    }

    /**
     * Signed-out users are sent to the login dialog, and signed-in users share the current logo
     * straight away.
     */
    private void shareOnFirebase() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {

            loginDialog = new LoginDialog();
            loginDialog.setFirebaseAuthListener(mAuthListener);
            // After sign-in, the dialog's auth listener calls back into this method.
            loginDialog.show(getActivity().getSupportFragmentManager(), "dialog");
        } else
            FirebaseUtil.shareLogoToPublic(AppManager.getData(), getActivity(), new FirebaseActionListener() {
                @Override
                public void onShared(boolean isSuccess, boolean isSilently, String message) {
                    // Exceptions raised while updating the views or showing the toast are logged
                    // and not rethrown.
                    try {
                        statusBtn.setImageResource(isSuccess ? R.drawable.btn_done : R.drawable.btn_error);
                        statusBtn.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        // The incoming message is replaced by fixed text chosen from isSuccess,
                        // and isSilently is not read.
                        message = isSuccess ? "Logo shared successfully!" : "Sorry, Unable to share your logo.";
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Logger.print(e);
                    }
                }
            });
    }

    /**
     * Tapping cancel or touching outside the dialog only closes it. Only OK hands the delete to
     * the listener.
     */
    private void showConfirmDeleteGalleryDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.custom_alert_dialog);
        // set the custom dialog components - text and buttons
        TextView text = (TextView) dialog.findViewById(R.id.alert_title);
        text.setText(getResources().getString(R.string.gallery_confirmation_dialog));
        View cancelButton = dialog.findViewById(R.id.alert_btn_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoUtils.btnClicked(getActivity());
                dialog.dismiss();
            }
        });
        View okButton = dialog.findViewById(R.id.alert_btn_ok);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoUtils.btnClicked(getActivity());
                // The host performs the delete. On phones the activity is then finished before the
                // dialog is dismissed.
                mListener.onDeleteClicked();
                if (GALog.IS_SMART_PHONE)
                    getActivity().finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * This uses the same dialog layout as the delete confirmation; only the title text and the OK
     * action differ.
     */
    private void showConfirmUnShareGalleryDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.custom_alert_dialog);
        // set the custom dialog components - text and buttons
        TextView text = (TextView) dialog.findViewById(R.id.alert_title);
        text.setText(getResources().getString(R.string.unshare_confirmation_dialog));
        View cancelButton = dialog.findViewById(R.id.alert_btn_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoUtils.btnClicked(getActivity());
                dialog.dismiss();
            }
        });
        View okButton = dialog.findViewById(R.id.alert_btn_ok);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoUtils.btnClicked(getActivity());
                // Unsharing removes only the shared record, never the local logo's files. On
                // phones the activity is finished twice, once in unShareLogo and once below.
                unShareLogo();
                if (GALog.IS_SMART_PHONE)
                    getActivity().finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Removes the shared record given by AppManager.getSharedData and sets
     * AppManager.isLogoDeleted so other code can see a deletion happened. On phones it shows a
     * toast and finishes the activity. On other devices it calls onDeleteClicked, so the host gets
     * the same callback for an unshare as for a local delete.
     */
    private void unShareLogo() {
        FirebaseUtil.deleteLogo(AppManager.getSharedData());
        AppManager.isLogoDeleted = true;
        if (GALog.IS_SMART_PHONE) {
            Toast.makeText(getActivity(), "Logo Deleted!", Toast.LENGTH_LONG).show();
            getActivity().finish();

        } else {
            mListener.onDeleteClicked();
        }
    }

    /**
     * Callbacks the host implements: edit and close are sent straight from onClick, while delete
     * is sent only after a confirmation dialog.
     */
    public interface LogoViewListener {
        void onEditClicked();

        void onDeleteClicked();

        void onCloseClicked();
    }
}
