/*
 * Shows a horizontal strip of recent community logos and opens the full community screen on tap.
 * Once the activity exists, cached recent logos are loaded first and drawn at once. If the cache
 * is empty or fails to load, the fragment asks FirebaseUtil for the latest 10 logos, passing
 * itself as the listener, whose onComplete and onError end in the same drawing or hiding path. The
 * views that onCreateView looks up are shared state that populateViews and onError rely on, so
 * those callbacks assume onCreateView has already run.
 */
package com.soltador.logomaker.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.mopub.volley.toolbox.ImageLoader;
import com.mopub.volley.toolbox.NetworkImageView;
import com.soltador.common.util.Logger;
import com.soltador.logomaker.PublicLogoActivity;
import com.soltador.logomaker.R;
import com.soltador.logomaker.images.ImageCacheManager;
import com.soltador.logomaker.util.CacheUtil;
import com.soltador.logomaker.util.FirebaseUtil;
import com.soltador.logomaker.util.GALog;
import com.soltador.logomaker.util.LogoShare;
import com.soltador.logomaker.widget.RoundedImageView;

import java.util.ArrayList;

public class CommunityLogoFragment extends Fragment implements View.OnClickListener,FirebaseListener<LogoShare> {
    /**
     * Row that populateViews clears and refills with one item per logo.
     */
    LinearLayout logoContainer;
    /**
     * Loading indicator, hidden once any result or error arrives.
     */
    ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.community_logo_layout,null);
        // The whole community group acts as the tap target handled by onClick.
        View more = root.findViewById(R.id.community_group);
        more.setOnClickListener(this);
        progressBar = (ProgressBar) root.findViewById(R.id.community_loader);
        logoContainer = (LinearLayout) root.findViewById(R.id.community_logo_container);
        return root;
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cache result is drawn even when empty, which clears the row and hides the loader
        // before the Firebase fallback starts.
        new CacheUtil.LoadData(CacheUtil.Type.RECENT_SHOT, new CacheUtil.CompleteListener() {

            @Override
            public void onComplete(ArrayList<LogoShare> data) {
                populateViews(data);
                if (data.size() == 0) {
                    FirebaseUtil.getLatestLogos(CommunityLogoFragment.this, 10);
                }
            }

            @Override
            public void onError() {
                FirebaseUtil.getLatestLogos(CommunityLogoFragment.this, 10);
            }
        }).execute();
    }

    @Override
    public void onClick(View v) {
        // The screen is opened before the analytics call, so a logging failure cannot block
        // navigation.
        Intent intent = new Intent(getActivity(), PublicLogoActivity.class);
        startActivity(intent);

        // Analytics errors are swallowed because tracking is not required for the tap to work.
        try {
            ContentViewEvent contentViewEvent = new ContentViewEvent()
                    .putContentId("Tap-Community")
                    .putContentType("Community");
            Answers.getInstance().logContentView(contentViewEvent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Firebase result callback, reached only when the cache was empty or failed.
     */
    @Override
    public void onComplete(ArrayList<LogoShare> data) {
        populateViews(data);
    }

    private void populateViews(ArrayList<LogoShare> data) {
        // The container is forced to a start-aligned horizontal row on every call, so repeated
        // fills stay consistent.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) logoContainer.getLayoutParams();
        layoutParams.gravity = Gravity.START;
        logoContainer.setOrientation(LinearLayout.HORIZONTAL);
        logoContainer.removeAllViews();
        progressBar.setVisibility(View.GONE);
        ImageLoader loader = ImageCacheManager.getInstance().getImageLoader();
        // Number of slots in the row, for example 4 on phones and 7 otherwise.
        int count = GALog.IS_SMART_PHONE ? 4 : 7;
        int imageSize = 0;

        try {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Each slot gets an equal share of the screen width, for example 1080 / 4 = 270 px; if
            // metrics cannot be read, imageSize stays 0.
            imageSize = (dm.widthPixels) / count;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Draws at most count items, so a list of 10 on a phone shows only the first 4.
        for (int j = 0; j < data.size() && j < count; j++) {
            LogoShare lData = data.get(j);
            View child = LayoutInflater.from(logoContainer.getContext()).inflate(R.layout.community_layout_item, null);
            try {
                NetworkImageView logoImgView = (NetworkImageView) child.findViewById(R.id.logo_image_view);
                logoImgView.getLayoutParams().width = logoImgView.getLayoutParams().height = imageSize;
                logoImgView.setImageUrl(lData.imageUrl, loader);

                RoundedImageView ownerImgView = (RoundedImageView) child.findViewById(R.id.logo_owner);
                // The owner avatar is a quarter of the logo size, for example 270 / 4 = 67 px with
                // integer division.
                ownerImgView.getLayoutParams().width = ownerImgView.getLayoutParams().height = imageSize / 4;

                // Uses the default avatar when there is no user or the avatar URL is null or
                // empty; the same drawable also covers loading and failure.
                if (lData.user != null && !TextUtils.isEmpty(lData.user.avatarUrl)) {
                    loader.get(lData.user.avatarUrl, ImageLoader.getImageListener(ownerImgView, R.drawable.color_avatar_default, R.drawable.color_avatar_default));
                } else {
                    ownerImgView.setImageResource(R.drawable.color_avatar_default);
                }

            } catch (Exception e) {
                // A failure while binding one item is logged, and that child is still added to the
                // row.
                Logger.print(e);
            }
            logoContainer.addView(child);
       }
    }

    @Override
    public void onError() {
        // On failure the loader is hidden and the row keeps whatever it already shows.
        progressBar.setVisibility(View.GONE);
    }
}
