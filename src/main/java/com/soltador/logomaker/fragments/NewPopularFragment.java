/*
 * Shows a grid of public logos for the NEW or POPULAR tab, split into a Free section and a Premium
 * section with sticky headers. Loading runs in two stages: doRequest first reads the cache for the
 * fragment's type through CacheUtil.LoadData, and if that read fails or the cache is not marked as
 * loaded, the inner LoadData task asks Firebase for up to FETCH_COUNT logos. Fetched lists are
 * kept in static fields on AppManager, so a later task for the same type reuses them instead of
 * fetching again. Every path that has data ends in prepareList, which rebuilds the adapter and
 * reports the count to the listener.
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

public class NewPopularFragment extends Fragment implements PublicLogoAdapter.OnItemSelectionListener {
    /**
     * Upper bound on logos asked for in one Firebase query, passed to both the popular and the
     * latest query.
     */
    private static final int FETCH_COUNT = 100;
    PublicLogoAdapter adapter;
    View mLoadingContainer;
    /**
     * Decoded from the arguments in onCreate; stays null if the fragment was built without
     * arguments.
     */
    private FragmentType type;
    private FragmentsListener mListener;
    /**
     * Guards doRequest so the cache and network load start at most once until setRequested(false)
     * clears it.
     */
    private boolean isRequested;

    /**
     * The type goes into the arguments as its int code, which the framework keeps when it
     * recreates the fragment, so onCreate can read it back.
     */
    public static NewPopularFragment newInstance(FragmentType fragmentType) {
        NewPopularFragment fragment = new NewPopularFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", fragmentType.getCode());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = FragmentType.gerFromCode(getArguments().getInt("TYPE"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_shared_logo, container, false);
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        // The adapter pads its sections to the grid's span, as in SharedGalleryFragment.
        adapter = new PublicLogoAdapter(getActivity(), new ArrayList<LogoShare>(), AppManager.getSpan());
        adapter.setOnItemClickListener(this);
        final StickyHeaderDecoration decorator = new StickyHeaderDecoration(adapter);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(decorator);
        // Same AppManager span the adapter was built with, so the adapter and the grid work with
        // one column count.
        int span = AppManager.getSpan();
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), span, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        mLoadingContainer = root.findViewById(R.id.loading_container);
        // Stays visible until prepareList or a failed network fetch hides it.
        mLoadingContainer.setVisibility(View.VISIBLE);
        // Only warns; the load started from onActivityCreated still runs without a connection.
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
        // Started here, after onCreateView, because prepareList needs the adapter and
        // mLoadingContainer that onCreateView sets.
        doRequest();
    }

    /**
     * Passing false lets the next doRequest load again; passing true makes doRequest return at
     * once.
     */
    public void setRequested(boolean requested) {
        isRequested = requested;
    }

    public void doRequest() {
        if (isRequested)
            return;

        // Set before the task starts so a second call while loading returns early.
        isRequested = true;
        Logger.printD("Public Logo API Request");
        final CacheUtil.LoadData loaderTask = new CacheUtil.LoadData(type, new CacheUtil.CompleteListener() {
            @Override
            public void onComplete(ArrayList<LogoShare> cachedLogos) {
                prepareList(cachedLogos);
                // Cached logos are shown right away; the network fetch follows only when the cache
                // for this type isn't marked as loaded, and always when the cache read fails.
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
        // The flag is reset before the removal so one deletion is applied once; the logo removed
        // is the one held in AppManager's shared data, which onItemSelection sets when a logo is
        // opened.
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
     * Splits the list by isPremium, keeping each logo's order: five logos with two premium give a
     * Free section of three and a Premium section of two, and the listener is told five.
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
        // Clearing first makes every call a full rebuild, so a cache result followed by a network
        // result doesn't stack the two.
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
            // Not a phone: a dialog is shown over this fragment instead of a new activity.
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
     * Network stage: doInBackground starts a Firebase query only when AppManager holds no list for
     * this type, and results reach the grid either through onComplete or through onPostExecute.
     */
    private class LoadData extends AsyncTask<Void, Void, Void> implements FirebaseListener<LogoShare> {
        @Override
        protected Void doInBackground(Void... params) {
            // Only POPULAR and NEW are handled; for any other type nothing is fetched.
            switch (type) {
                case POPULAR: {
                    if (AppManager.tempPopularLogoList == null)
                        FirebaseUtil.getPopularLogos(type, this, FETCH_COUNT);
                }
                break;
                case NEW: {
                    if (AppManager.tempLatestLogoList == null)
                        FirebaseUtil.getLatestLogos(type, this, FETCH_COUNT);
                }
                break;
            }
            return null;
        }

        @Override
        public void onComplete(ArrayList<LogoShare> logos) {
            // The result is kept in AppManager so later tasks of the same type skip the fetch.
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
            // Covers the case where doInBackground skipped the fetch because AppManager already
            // held a list for this type: that list is shown here.
            if (type == FragmentType.NEW && AppManager.tempLatestLogoList != null) {
                prepareList(AppManager.tempLatestLogoList);
            } else if (type == FragmentType.POPULAR && AppManager.tempPopularLogoList != null) {
                prepareList(AppManager.tempPopularLogoList);
            }
        }
    }
}
