/*
 * Shows the signed-in user's own logos in a grid split into a Free section and a Premium section
 * with sticky headers. onActivityCreated reads the cache for the fragment's type through
 * CacheUtil.LoadData and shows it, then runs the inner LoadData task when the cache read fails or
 * the type is not marked as loaded. That task queries Firebase for the current user's logos only
 * for the SHARED type and only when someone is signed in. Results with data end in prepareList,
 * which rebuilds the adapter and reports the count to the listener.
 */
package com.soltador.logomaker.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.soltador.common.util.Logger;
import com.soltador.logomaker.AppManager;
import com.soltador.logomaker.LogoViewActivity;
import com.soltador.logomaker.LogoViewShareActivity;
import com.soltador.logomaker.R;
import com.soltador.logomaker.adapters.PublicLogoAdapter;
import com.soltador.logomaker.dialogs.LogoViewDialog;
import com.soltador.logomaker.dialogs.SharedLogoViewDialog;
import com.soltador.logomaker.enums.FragmentType;
import com.soltador.logomaker.util.CacheUtil;
import com.soltador.logomaker.util.FirebaseUtil;
import com.soltador.logomaker.util.GALog;
import com.soltador.logomaker.util.LogoShare;
import com.soltador.logomaker.util.LogoUtils;
import com.soltador.logomaker.widget.recyclerview.decoration.StickyHeaderDecoration;

import java.util.ArrayList;

public class SharedGalleryFragment extends Fragment implements PublicLogoAdapter.OnItemSelectionListener {
    PublicLogoAdapter adapter;
    View mLoadingContainer;
    private FragmentType type;
    /**
     * Told the new item count after each rebuild or removal; may be null, so every use checks it.
     */
    private FragmentsListener mListener;

    /**
     * The type goes into the arguments as its int code, which the framework keeps when it
     * recreates the fragment, so onCreate can read it back.
     */
    public static SharedGalleryFragment newInstance(FragmentType fragmentType) {
        SharedGalleryFragment fragment = new SharedGalleryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", fragmentType.getCode());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the type stays null.
            type = FragmentType.gerFromCode(getArguments().getInt("TYPE"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_shared_logo, container, false);
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        // The adapter gets the same span as the grid.
        adapter = new PublicLogoAdapter(getActivity(), new ArrayList<LogoShare>(), AppManager.getSpan());
        adapter.setOnItemClickListener(this);
        final StickyHeaderDecoration decorator = new StickyHeaderDecoration(adapter);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(decorator);
        int span = AppManager.getSpan();
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), span, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        mLoadingContainer = root.findViewById(R.id.loading_container);
        // Stays visible until prepareList or a failed fetch hides it.
        mLoadingContainer.setVisibility(View.VISIBLE);
        // Only warns; the load started in onActivityCreated still runs without a connection.
        if (!LogoUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.unable_to_connect_internet, Toast.LENGTH_SHORT).show();
        }
        return root;
    }

    public void setListener(FragmentsListener listener) {
        this.mListener = listener;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // There is no request flag here, so every call of onActivityCreated starts the cache and
        // network load again; it runs after onCreateView, which prepareList depends on for the
        // adapter and loading view.
        final CacheUtil.LoadData loaderTask = new CacheUtil.LoadData(type, new CacheUtil.CompleteListener() {
            @Override
            public void onComplete(ArrayList<LogoShare> cachedLogos) {
                prepareList(cachedLogos);
                // Cached logos are shown first; the network task follows only when the cache isn't
                // marked as loaded, and always when the cache read fails.
                if (!CacheUtil.isLoaded(type))
                    new LoadData().execute();
            }

            @Override
            public void onError() {
                new LoadData().execute();
            }
        });
        loaderTask.execute();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset before the removal so one deletion is applied once, removing the logo
        // held in AppManager's shared data.
        if (AppManager.isLogoDeleted) {
            AppManager.isLogoDeleted = false;
            adapter.remove(AppManager.getSharedData());
            if (mListener != null) {
                mListener.onItemCountChanged(type, adapter.getItemCount());
            }
        }
        // On phones a logo opens in a separate activity, so the grid is redrawn when this fragment
        // resumes.
        if (GALog.IS_SMART_PHONE) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only defers to the superclass; a change in visibility doesn't start a load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    /**
     * Splits the list by isPremium, keeping order: four logos with one premium give Free three and
     * Premium one, and the listener is told four.
     */
    private void prepareList(ArrayList<LogoShare> arrayList) {
        if (mLoadingContainer != null)
            mLoadingContainer.setVisibility(View.GONE);
        ArrayList<LogoShare> free = new ArrayList<>();
        ArrayList<LogoShare> premium = new ArrayList<>();
        for (LogoShare logoShare : arrayList) {
            if (logoShare.isPremium) {
                premium.add(logoShare);
            } else {
                free.add(logoShare);
            }
        }
        // Clearing first makes every call a full rebuild, so cache and network results don't
        // stack.
        adapter.clear();
        adapter.addList(free, "Free");
        adapter.addList(premium, "Premium");
        if (adapter != null)
            adapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.onItemCountChanged(type, arrayList.size());
        }
    }

    @Override
    public void onItemSelection(int position, LogoShare logoShare) {
        // Stored in AppManager so the opened screen and the delete callback below read the same
        // logo.
        AppManager.setSharedData(logoShare);
        if (GALog.IS_SMART_PHONE) {
            Intent i;
            // SHARED opens LogoViewActivity, other types LogoViewShareActivity; the type code
            // travels as the TYPE extra.
            if (this.type == FragmentType.SHARED) {
                i = new Intent(getActivity(), LogoViewActivity.class);
            } else
                i = new Intent(getActivity(), LogoViewShareActivity.class);
            i.putExtra("TYPE", this.type.getCode());
            startActivity(i);
        } else {
            if (this.type == FragmentType.SHARED) {
                LogoViewDialog dialog = new LogoViewDialog();
                dialog.setData(this.type);
                dialog.setLogoViewListener(new LogoViewFragment.LogoViewListener() {
                    @Override
                    public void onCloseClicked() {

                    }

                    @Override
                    public void onEditClicked() {

                    }

                    @Override
                    public void onDeleteClicked() {
                        // Removes the logo and reports the adapter's new count; an exception here
                        // is logged rather than thrown out of the dialog callback.
                        try {
                            LogoShare data = AppManager.getSharedData();
                            adapter.remove(data);
                            if (mListener != null) {
                                mListener.onItemCountChanged(type, adapter.getItemCount());
                            }
                        } catch (Exception e) {
                            Logger.print(e);
                        }
                    }
                });
                dialog.show(getActivity().getSupportFragmentManager(), "ViewLogo");
            } else {
                SharedLogoViewDialog dialog = new SharedLogoViewDialog();
                dialog.setLogoViewListener(new LogoViewFragment.LogoViewListener() {
                    @Override
                    public void onCloseClicked() {
                        // Redraws the grid when the dialog closes.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onEditClicked() {

                    }

                    @Override
                    public void onDeleteClicked() {

                    }
                });
                dialog.show(getActivity().getSupportFragmentManager(), "ViewLogo");
            }
        }
    }

    /**
     * Network stage for the user's own logos: doInBackground starts the query, onComplete shows
     * its result, and onPostExecute handles the cases where no query was made.
     */
    private class LoadData extends AsyncTask<Void, Void, Void> implements FirebaseListener<LogoShare> {
        @Override
        protected Void doInBackground(Void... params) {
            switch (type) {
                // Fetches only for SHARED and only with a signed-in user, whose uid selects the
                // logos; otherwise nothing is requested.
                case SHARED: {
                    if (FirebaseAuth.getInstance().getCurrentUser() != null)
                        FirebaseUtil.getUserLogos(type, FirebaseAuth.getInstance().getCurrentUser().getUid(), this);
                }
                break;
            }
            return null;
        }

        @Override
        public void onComplete(ArrayList<LogoShare> logos) {
            // For a SHARED fragment neither branch matches, so the user's logos are shown but not
            // kept in AppManager.
            if (type == FragmentType.NEW) {
                AppManager.tempLatestLogoList = logos;
            } else if (type == FragmentType.POPULAR) {
                AppManager.tempPopularLogoList = logos;
            }
            prepareList(logos);
        }

        @Override
        public void onError() {
            // On failure only the spinner is hidden; the adapter keeps whatever the cache stage
            // put in.
            if (mLoadingContainer != null)
                mLoadingContainer.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The NEW and POPULAR branches show lists already kept in AppManager; for a SHARED
            // fragment with a signed-in user no branch runs, and the list arrives through
            // onComplete instead.
            if (type == FragmentType.NEW && AppManager.tempLatestLogoList != null) {
                prepareList(AppManager.tempLatestLogoList);
            } else if (type == FragmentType.POPULAR && AppManager.tempPopularLogoList != null) {
                prepareList(AppManager.tempPopularLogoList);
            } else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                // No signed-in user: show an empty list instead of the loading state
                prepareList(new ArrayList<LogoShare>());
            }
        }
    }
}
