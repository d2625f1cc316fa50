/*
 * Shows one shared logo with its view, like and download counts, plus a horizontal strip of other
 * logos by the same uploader; picking one from the strip swaps the shown logo through setData.
 * onCreateView binds the views, takes the current share from AppManager, shows it, and asks
 * FirebaseUtil for the uploader's logos, which arrive in onComplete. Tapping like flips the state,
 * records it in a static cache and runs a stepped progress animation on the handler. Tapping
 * download may open a premium dialog, or fetch a zip and then open EditActivity. A host dialog
 * given through setDialog is dismissed by the close button, or after a download on non-phone
 * devices.
 */
package com.soltador.logomaker.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mopub.volley.toolbox.ImageLoader;
import com.soltador.common.util.CommonUtils;
import com.soltador.logomaker.AppConstants;
import com.soltador.logomaker.AppManager;
import com.soltador.logomaker.EditActivity;
import com.soltador.logomaker.R;
import com.soltador.logomaker.adapters.UserLogoAdapter;
import com.soltador.logomaker.dialogs.PremiumDialog;
import com.soltador.logomaker.images.ImageCacheManager;
import com.soltador.logomaker.util.FirebaseActionListener;
import com.soltador.logomaker.util.FirebaseUtil;
import com.soltador.logomaker.util.GALog;
import com.soltador.logomaker.util.LogoShare;
import com.soltador.logomaker.widget.DonutProgress;

import java.util.ArrayList;

public class SharedLogoViewFragment extends Fragment implements
        View.OnClickListener, UserLogoAdapter.OnItemSelectionListener, FirebaseListener<LogoShare> {

    private UserLogoAdapter adapter;

    /**
     * Like states keyed by share key; static, so they outlive this fragment and are read by later
     * instances before FirebaseUtil.isLiked is asked.
     */
    private static final LogoHashMap<String, Boolean> likeCache = new LogoHashMap<>(
            100);
    @BindView(R.id.donut_progress)
    DonutProgress downloadProgress;
    @BindView(R.id.like_progress)
    DonutProgress likeProgress;
    @BindView(R.id.shared_like_btn)
    ImageButton likeBtn;
    @BindView(R.id.view_count)
    TextView viewText;
    @BindView(R.id.text_likes)
    TextView likeText;
    @BindView(R.id.text_downloads)
    TextView downloadText;
    @BindView(R.id.shared_imageview)
    ImageView logoImageView;
    @BindView(R.id.loading_container)
    View mLoadingContainer;


    private LogoShare data;
    Unbinder unbinder;

    /**
     * Created with the fragment and posts both like runnables; onDestroy clears its queue.
     */
    Handler handler = new Handler();

    public SharedLogoViewFragment() {
    }

    /**
     * Last step of the like animation: resets the ring and syncs the button and likes text with
     * data, whose like state and count onClick has already changed.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                likeProgress.setProgress(0);
                likeBtn.setSelected(data.isLiked);
                likeText.setText(getResources().getQuantityString(R.plurals.likes_count, (int) data.likes, data.likes));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Adds 10 to the ring every 100 ms; from 0 that is ten steps, about one second, to reach 100,
     * after which hideRunnable runs 300 ms later.
     */
    Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
            if (likeProgress.getProgress() == 100) {
                handler.postDelayed(hideRunnable, 300);
            } else {
                likeProgress.setProgress(likeProgress.getProgress() + 10);
                handler.postDelayed(updateRunnable, 100);
            }
        }
    };

    /**
     * Makes the given share the shown one and refreshes every count. Each call counts as a new
     * view both locally and through FirebaseUtil. The like state comes from likeCache if present,
     * otherwise from FirebaseUtil.isLiked, and is then cached.
     */
    private void setData(LogoShare data) {
        this.data = data;
        Glide.with(getContext()).load(data.imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.place_holder).crossFade().into(logoImageView);
        // The local increment makes the shown count include this view without waiting for the
        // server.
        data.viewCount++;
        FirebaseUtil.updateViewCount(data.key);
        // The int cast picks the plural form and the raw count is the format argument, so a
        // viewCount of 1 selects the singular text.
        viewText.setText(getResources().getQuantityString(R.plurals.view_counts,(int)data.viewCount,data.viewCount));
        downloadText.setText(getResources().getQuantityString(R.plurals.download_counts,(int)data.downloadCount,data.downloadCount));
        likeText.setText(getResources().getQuantityString(R.plurals.likes_count,(int)data.likes,data.likes));
        // Resets both rings so a previous logo's progress does not carry over.
        likeProgress.setProgress(0);
        downloadProgress.setProgress(0);
        boolean isLiked;
        // A cache hit skips FirebaseUtil.isLiked; on a miss the result is stored, so reselecting
        // the same key later reads the cache.
        if (likeCache.containsKey(data.key)) {
            isLiked = likeCache.get(data.key);
        } else {
            isLiked = FirebaseUtil.isLiked(getActivity(), data.key);
            likeCache.put(data.key, isLiked);
        }
        data.isLiked = isLiked;
        likeBtn.setSelected(isLiked);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shared_view_fragment, container,
                false);
        unbinder = ButterKnife.bind(this, rootView);


        // May be null; the profile branch below falls back to the default avatar in that case.
        data = AppManager.getSharedData();
        ImageView profileImage = (ImageView) rootView.findViewById(R.id.shared_profile_image);
        if (data != null && data.user != null) {
            TextView authorName = (TextView) rootView.findViewById(R.id.author_name);
            authorName.setText(data.user.username);
            try {
                ImageLoader loader = ImageCacheManager.getInstance().getImageLoader();
                // Volley's listener shows the default avatar both while loading and on error; an
                // exception here also falls back to it.
                loader.get(data.user.avatarUrl, ImageLoader.getImageListener(profileImage, R.drawable.color_avatar_default, R.drawable.color_avatar_default));
            } catch (Exception ignored) {
                profileImage.setImageResource(R.drawable.color_avatar_default);
            }

        } else {
            profileImage.setImageResource(R.drawable.color_avatar_default);
        }
        View likeBtnContainer = rootView.findViewById(R.id.shared_like_btn_cnt);
        likeBtnContainer.setOnClickListener(this);
        rootView.findViewById(R.id.shared_download_btn).setOnClickListener(this);
        View closeBtn = rootView.findViewById(R.id.logo_btn_close);
        // The close button is shown and wired only when not on a phone; on phones it keeps its
        // layout visibility and has no listener.
        if (!GALog.IS_SMART_PHONE) {
            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.setOnClickListener(this);
        }
        // Starts empty; onComplete fills it with the uploader's logos.
        adapter = new UserLogoAdapter(getActivity(), new ArrayList<LogoShare>());
        adapter.setOnItemClickListener(this);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mLoadingContainer.setVisibility(View.VISIBLE);
        // Any exception from setData or the logo request is printed and the view is still
        // returned; the loading container then stays visible, since only onComplete hides it.
        try {
            setData(data);
            FirebaseUtil.getUserLogos(data.uuid, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shared_like_btn_cnt:
                // Flips the like state before the Firebase call and updates the cache and count
                // now, so hideRunnable shows the new number when the animation ends. Example: 5
                // likes, not liked; a tap sets isLiked true and likes to 6.
                boolean like = !data.isLiked;
                data.isLiked = like;
                FirebaseUtil.like(getActivity(), like, data.key);
                handler.postDelayed(updateRunnable, 100);
                likeCache.put(data.key, like);
                if (like) {
                    data.likes++;
                } else {
                    data.likes--;
                }
                break;
            case R.id.shared_download_btn:
                // A premium logo downloads only if shapes are unlocked or the user is subscribed;
                // otherwise the dialog opens and no count changes.
                if (data.isPremium && !AppConstants.isShapesUnlocked && !AppConstants.isSubscribed) {
                    PremiumDialog premiumDialog = new PremiumDialog();
                    premiumDialog.show(getFragmentManager(), "PremiumDialog");
                    return;
                }
                // The count is raised remotely and locally before the download starts, so a failed
                // download still counts.
                if (CommonUtils.isNetworkAvailable(getActivity())) {
                    FirebaseUtil.downloadCount(getActivity(), data.key);
                    data.downloadCount++;
                    downloadText.setText(getResources().getQuantityString(R.plurals.download_counts,(int)data.downloadCount,data.downloadCount));
                    FirebaseUtil.downloadZipFromFirebase(getActivity(), data, new FirebaseActionListener() {
                        @Override
                        public void onProgress(int progress) {
                            try {
                                // Callbacks can arrive after the views are unbound; the resulting
                                // exception is printed instead of thrown.
                                downloadProgress.setProgress(progress);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete(String message) {
                            // Opens the editor 250 ms after completion on a new Handler, which
                            // onDestroy does not clear; startEditActivity ignores its own
                            // exceptions.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startEditActivity();
                                }
                            }, 250);
                        }

                        @Override
                        public void onError(String message) {
                            try {
                                downloadProgress.setProgress(0);
                                Toast.makeText(getActivity(), "Error: " + message, Toast.LENGTH_LONG).show();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                } else {
                    CommonUtils.showToast(getActivity(), getString(R.string.no_internet));
                }
                break;
            case R.id.logo_btn_close:
                // With no dialog set, the close button does nothing.
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
        }
    }


    /**
     * Host dialog; null unless the container calls setDialog.
     */
    DialogFragment dialog;

    public void setDialog(DialogFragment dialog) {
        this.dialog = dialog;
    }

    /**
     * Opens EditActivity with IS_FIREBASE set to true. Phones then finish the host activity, other
     * devices dismiss the host dialog; any exception, such as a null activity after detach, is
     * ignored.
     */
    private void startEditActivity() {
        try {
            Intent intent = new Intent(getActivity(), EditActivity.class);
            intent.putExtra("IS_FIREBASE", true);
            getActivity().startActivity(intent);
            if (GALog.IS_SMART_PHONE) {
                getActivity().finish();
            } else if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Receives the uploader's logos; the null check covers a reply arriving after the views are
     * unbound.
     */
    @Override
    public void onComplete(ArrayList<LogoShare> list) {
        if (mLoadingContainer != null) {
            mLoadingContainer.setVisibility(View.GONE);
        }
        adapter.update(list);
    }

    /**
     * Nothing is done on failure, so the loading container stays visible and the strip stays
     * empty.
     */
    @Override
    public void onError() {
    }

    @Override
    public void onItemSelection(int position, LogoShare share) {
        // Compares references: reselecting the shown object does nothing and adds no view, while a
        // different object with the same key is shown again.
        if (data != share) {
            setData(share);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The like animation's steps would touch the views unbound below.
        handler.removeCallbacksAndMessages(null);
        // unbind throws IllegalStateException if bindings were already cleared; the catch prints
        // it.
        try {
            unbinder.unbind();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
