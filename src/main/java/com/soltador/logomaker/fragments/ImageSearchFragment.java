/*
 * Searches Pixabay images with the typed text, shows the hits in a grid whose footer loads further
 * pages, and opens an image editor over the grid when a hit is clicked. init starts a new search
 * at page 1 and builds a fresh adapter, while loadNextPage reuses the same query map with the next
 * page number and appends to that adapter. Both share mCall, so a request started later cancels
 * the earlier one. Both also feed checkShowMore, which hides the footer once every result the
 * server counts is shown. The editor reports back through onChangeImageClick, which removes it.
 */
package com.soltador.logomaker.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.soltador.common.util.FontManager;
import com.soltador.logomaker.AppManager;
import com.soltador.logomaker.R;
import com.soltador.logomaker.pixabay.PixabayAdapter;
import com.soltador.logomaker.pixabay.PixabayService;
import com.soltador.logomaker.pixabay.RequestImage;
import com.soltador.logomaker.pixabay.ResponseImage;
import com.soltador.logomaker.pixabay.RetrofitServices;
import com.soltador.logomaker.util.LogoUtils;
import com.soltador.logomaker.vo.BgImageVO;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class ImageSearchFragment extends Fragment implements ImageEditFragment.ImageEditListener {

    /**
     * Delay in milliseconds before progressBar hides the bar again.
     */
    private static final int SPLASH_TIME = 1200;

    RetrofitServices mRetrofit;
    @BindView(R.id.pixabay_text_search)
    EditText mEditText;
    String query;

    @BindView(R.id.grid_view_image_search_result)
    GridViewWithHeaderAndFooter mGridView;

    @BindView(R.id.no_results)
    TextView mNoResults;

    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    @BindView(R.id.fragment_container)
    FrameLayout mFragmentContainer;

    Call<ResponseImage> mCall;
    ResponseImage mResponseImage;
    List<RequestImage> mImagesList;
    Unbinder mUnbinder;
    PixabayAdapter mAdapter;
    /**
     * Created by the first search that has results and reused afterward; null until then.
     */
    TextView mNext;
    /**
     * Count of pages already in the grid: set to 1 by a search with results and raised by one per
     * appended page.
     */
    int currentPage = 0;
    /**
     * Query parameters shared by init and loadNextPage; init fills all of them and loadNextPage
     * changes only "page", so a next page repeats the last search.
     */
    HashMap<String, String> mMap = new HashMap<>();
    ImageEditFragment mFragmentImageEditing;
    Bitmap mBitmap;
    RequestImage mRequestImage;
    int mProgress = 0;
    /**
     * Bound to the thread that creates the fragment, so posted runnables touch the views on that
     * thread.
     */
    Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bg_image_search_layout, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        mEditText.setTypeface(FontManager.PROXIMA_NOVA_REGULAR);
        mNoResults.setTypeface(FontManager.PROXIMA_NOVA_REGULAR);
        mGridView.setNumColumns(AppManager.getSpan());
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action starts a search; returning false lets other actions fall
                // through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    LogoUtils.hideKeyPad(getActivity(), mEditText);
                    init();
                    return true;
                }
                return false;
            }
        });

        mRetrofit = new RetrofitServices();
        mFragmentContainer.setVisibility(View.GONE);
        return view;
    }

    public void loadNextPage() {
        // Evaluated left to right, so with currentPage 1 the int sum 2 is built first and stored
        // as "2".
        mMap.put("page", currentPage + 1 + "");
        // The bar is hidden by a timer in progressBar, not by the answer.
        progressBar();
        // A page or search still pending is cancelled, so only this answer is added to the grid.
        if (mCall != null) {
            mCall.cancel();
        }
        mCall = mRetrofit.getService(PixabayService.class).getImages(mMap);
        mCall.enqueue(new Callback<ResponseImage>() {
            @Override
            public void onResponse(Call<ResponseImage> call, Response<ResponseImage> response) {
                try {
                    // An error status is reported as a failure, leaving the grid and page count
                    // unchanged.
                    if (!response.isSuccessful()) {
                        onFailure(call, new HttpException(response));
                        return;
                    }

                    mResponseImage = response.body();
                    mImagesList = mResponseImage.getImages();
                    mAdapter.addItems(mImagesList);
                    mAdapter.notifyDataSetChanged();
                    // Raised only after the items are added, so a failed or cancelled page leaves
                    // the next click asking for the same page.
                    currentPage++;
                    checkShowMore(mResponseImage.getTotal(), mAdapter.getCount());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseImage> call, Throwable t) {
                // A call cancelled by a newer request or by leaving the screen reports nothing.
                if (call.isCanceled()) {
                    return;
                }
                String message = t.getMessage();
                // An unresolved-host message gets the localized no-internet text; any other
                // failure shows its raw message.
                if (!TextUtils.isEmpty(message) && message.contains("Unable to resolve host \"pixabay.com\"")) {
                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Starts a fresh search with the typed text; pressing Go calls it.
     */
    void init() {
        mProgressBar.setVisibility(View.VISIBLE);
        query = mEditText.getText().toString();
        mMap.put("key", "YOUR_PIXABAY_API_KEY");
        mMap.put("q", query);
        mMap.put("image_type", "photo");
        mMap.put("page", "1");
        mMap.put("per_page", "20");
        // Same cancel rule as loadNextPage, so a page still loading for the old query cannot
        // append to the new results.
        if (mCall != null) {
            mCall.cancel();
        }
        mCall = mRetrofit.getService(PixabayService.class).getImages(mMap);
        mCall.enqueue(new Callback<ResponseImage>() {
            @Override
            public void onResponse(Call<ResponseImage> call, Response<ResponseImage> response) {
                try {
                    if (!response.isSuccessful()) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    mResponseImage = response.body();
                    mImagesList = mResponseImage.getImages();
                    mProgressBar.setVisibility(View.GONE);
                    // With no hits, the grid is hidden and the no-results text is shown in its
                    // place.
                    if (mImagesList.size() == 0) {
                        mNoResults.setVisibility(View.VISIBLE);
                        mGridView.setVisibility(View.GONE);
                    } else {
                        mNoResults.setVisibility(View.GONE);
                        // The footer is added once only; a second addFooterView would stack
                        // another button.
                        if (mNext == null) {
                            setGridViewHeaderAndFooter();
                        }
                        mGridView.setVisibility(View.VISIBLE);
                        // A new adapter replaces the old one, dropping every earlier result.
                        mAdapter = new PixabayAdapter(getActivity(), R.layout.item_pixabay_image, mImagesList);
                        mGridView.setAdapter(mAdapter);
                        mAdapter.setOnItemDownloadListener(new PixabayAdapter.OnImageClickListener() {
                            @Override
                            public void onItemClick(View view, int position, Bitmap bitmap) {
                                RequestImage requestImage = mAdapter.getItem(position);
                                if (requestImage != null) {
                                    showImageEditingFragment(bitmap, requestImage);
                                }
                            }
                        });
                        // One page is now showing, so the next footer click asks for page 2.
                        currentPage = 1;
                    }
                    // With a total of 45 and 20 items shown, the footer stays; once pages 2 and 3
                    // bring the count to 45, it hides.
                    checkShowMore(mResponseImage.getTotal(), mAdapter.getCount());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseImage> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
                String message = t.getMessage();
                if (!TextUtils.isEmpty(message) && message.contains("Unable to resolve host \"pixabay.com\"")) {
                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Runs right after enqueue, before any answer, so currentPage here still holds the value
        // left by the previous search.
        if (currentPage == 1) {
            mNext.setEnabled(true);
        }
    }

    private void setGridViewHeaderAndFooter() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.show_more_footer, null);
        mNext = (TextView) v.findViewById(R.id.next);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextPage();
            }
        });
        mGridView.addFooterView(v);
    }


    /**
     * Shows the bar, then hides it after SPLASH_TIME on the handler's thread, whether or not the
     * request has finished.
     */
    public void progressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        handler.postDelayed(
                new Runnable() {
                    public void run() {
                        // Steps the progress through 0, 13, 26 and on up to 91 in one pass, just
                        // before hiding the bar.
                        for (int i = 0; i < 100; i += 13) {
                            mProgressBar.setProgress(i);
                        }
                        mProgressBar.setVisibility(View.GONE);
                    }
                }, SPLASH_TIME);

    }

    /**
     * Keeps the bitmap and item, then puts a new ImageEditFragment in the container over the grid
     * and registers this fragment for its callback.
     */
    private void showImageEditingFragment(Bitmap bitmap, RequestImage item) {
        this.mBitmap = bitmap;
        this.mRequestImage = item;
        mFragmentContainer.setVisibility(View.VISIBLE);
        mFragmentImageEditing = new ImageEditFragment();
        mFragmentImageEditing.setData(bitmap, item.getId());
        mFragmentImageEditing.setEditImageListener(this);
        getFragmentManager().beginTransaction().replace(mFragmentContainer.getId(), mFragmentImageEditing).commit();
    }

    /**
     * Shows the footer while the server's total exceeds the items in the adapter.
     */
    private void checkShowMore(int total, int count) {
        if (total > count) {
            mNext.setVisibility(View.VISIBLE);
        } else {
            mNext.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nothing pending may reach the views unbound below.
        handler.removeCallbacksAndMessages(null);
        // A cancelled call's onFailure returns early, so no toast appears after the screen is
        // gone.
        if (mCall != null) {
            mCall.cancel();
        }
        // Unbinding a second time throws IllegalStateException from the binding; it is caught
        // here.
        try {
            mUnbinder.unbind();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChangeImageClick() {
        if (mFragmentImageEditing != null) {
            getFragmentManager().beginTransaction().remove(mFragmentImageEditing).commit();
            mFragmentImageEditing = null;
        }
        mFragmentContainer.setVisibility(View.GONE);
    }

    /**
     * True from showImageEditingFragment until onChangeImageClick removes the editor.
     */
    public boolean isImageEditIsActive() {
        return mFragmentImageEditing != null;
    }

    /**
     * Returns the editor's data, or null when no editor is showing.
     */
    public BgImageVO getImageData() {
        if (mFragmentImageEditing != null) {
            return mFragmentImageEditing.getImageData();
        }
        return null;
    }
}
