/*
 * Shows a horizontal row of recent community logos with their owners' avatars. On non-Amazon
 * platforms onActivityCreated first loads cached recent shots through CacheUtil.LoadData; when the
 * cache is empty or fails, it asks FirebaseUtil for the latest logos with this fragment as
 * listener, whose onComplete and onError fill the row or hide the loader. The row holds four items
 * on a smartphone and seven otherwise, each sized to an equal share of the screen width.
 */
package com.soltador.logomaker.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.soltador.common.Platform;
import com.soltador.common.util.Logger;
import com.soltador.logomaker.AppConstants;
import com.soltador.logomaker.R;
import com.soltador.logomaker.components.CircleTransform;
import com.soltador.logomaker.images.ImageCacheManager;
import com.soltador.logomaker.util.CacheUtil;
import com.soltador.logomaker.util.FirebaseUtil;
import com.soltador.logomaker.util.GALog;
import com.soltador.logomaker.util.LogoShare;

import java.util.ArrayList;

public class CommunityWidgetFragment extends Fragment implements View.OnClickListener, FirebaseListener<LogoShare> {

  @BindView (R.id.community_loader) ProgressBar progressBar;
  @BindView (R.id.community_logo_container) LinearLayout logoContainer;

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View inflate = inflater.inflate(R.layout.community_widget_layout, null);
    ButterKnife.bind(this, inflate);
    try {
      // Falls back to a direct lookup if the bound container field is null.
      if (logoContainer == null) {
        logoContainer = (LinearLayout) inflate.findViewById(R.id.community_logo_container);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return inflate;
  }

  @Override public void onClick(View v) {

  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Amazon builds skip loading entirely, so the progress bar stays as the layout defines it.
    if (AppConstants.PLATFORM == Platform.AMAZON)
      return;
    new CacheUtil.LoadData(CacheUtil.Type.RECENT_SHOT, new CacheUtil.CompleteListener() {
      @Override public void onComplete(ArrayList<LogoShare> shareArrayList) {
        // An empty cached list still clears the row and hides the loader before the network
        // request starts.
        populateViews(shareArrayList);
        if (shareArrayList.size() == 0) {
          int size = GALog.IS_SMART_PHONE ? 4 : 7;
          FirebaseUtil.getLatestLogos(CommunityWidgetFragment.this, size);
        }
      }

      @Override public void onError() {
        // Requests the same count that populateViews displays, four on a smartphone and seven
        // otherwise.
        int size = GALog.IS_SMART_PHONE ? 4 : 7;
        FirebaseUtil.getLatestLogos(CommunityWidgetFragment.this, size);
      }
    }).execute();
  }

  @Override public void onComplete(ArrayList<LogoShare> logoShareArrayList) {
    populateViews(logoShareArrayList);
  }

  private void populateViews(ArrayList<LogoShare> logoShareArrayList) {
    ((LinearLayout.LayoutParams) logoContainer.getLayoutParams()).gravity = Gravity.START;
    logoContainer.setOrientation(LinearLayout.HORIZONTAL);
    logoContainer.removeAllViews();
    progressBar.setVisibility(View.GONE);
    ImageCacheManager.getInstance().getImageLoader();
    final int loopLimit = GALog.IS_SMART_PHONE ? 4 : 7;
    int i;
    int scale = 0;
    try {

      DisplayMetrics dm = new DisplayMetrics();
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
      // Each cell gets an equal share of the screen width: 1080 pixels on a smartphone gives 1080
      // / 4 = 270 per logo. If reading the metrics throws, scale stays 0.
      scale = dm.widthPixels / loopLimit;
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Stops at the shorter of the list and loopLimit; ten logos on a smartphone show only the
    // first four.
    for (i = 0; i < logoShareArrayList.size() && i < loopLimit; i++) {
      LogoShare share = logoShareArrayList.get(i);
      View inflatedView = null;
      try {
        // If the activity inflater throws, the system inflater service is tried; if both fail, the
        // lookup below throws, is logged, and the item is not added.
        inflatedView = getActivity().getLayoutInflater().inflate(R.layout.community_layout_item, null);
      } catch (Exception e) {
        e.printStackTrace();
        try {
          inflatedView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.community_layout_item, null);
        } catch (Exception iee) {
          iee.printStackTrace();
        }
      }
      try {
        ImageView view = (ImageView) inflatedView.findViewById(R.id.logo_image_view);
        view.getLayoutParams().width = scale;
        view.getLayoutParams().height = scale;
        Glide.with(getContext())
            .load(share.imageUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()
            .placeholder(R.drawable.place_holder)
            .crossFade()
            .into(view);
        view = (ImageView) inflatedView.findViewById(R.id.logo_owner);
        // The avatar badge is a quarter of the logo size, 270 / 4 = 67 pixels in the example
        // above.
        view.getLayoutParams().width = scale / 4;
        view.getLayoutParams().height = scale / 4;
        // Without a user or an avatar URL the default avatar drawable is set directly instead of
        // loading an image.
        if (share.user != null && !TextUtils.isEmpty(share.user.avatarUrl)) {
          Glide.with(getContext())
              .load(share.user.avatarUrl)
              .diskCacheStrategy(DiskCacheStrategy.ALL)
              .centerCrop()
              .placeholder(R.drawable.color_avatar_default)
              .crossFade()
              .transform(new CircleTransform(getContext()))
              .into(view);
        } else {
          view.setImageResource(R.drawable.color_avatar_default);
        }
      } catch (Exception e) {
        Logger.print(e);
      }
      if (inflatedView != null) {
        logoContainer.addView(inflatedView);
      }
    }
  }

  @Override public void onError() {
    progressBar.setVisibility(View.GONE);
  }
}
