/*
 * Fills a grid of square Pixabay image cells. Glide loads a preview into each cell, and its
 * download button fetches the larger web-format image as a bitmap and passes it to the
 * OnImageClickListener. Before that load, registerProgressLoader points Glide's URL loader at an
 * OkHttp client that wraps each response body in ProgressResponseBody, so every read updates the
 * cell's ProgressBar; the plain loader is registered again right after. getCount and getView read
 * the image list given to the constructor, and addItem and addItems extend it and then notify the
 * view.
 */
package com.soltador.logomaker.pixabay;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.soltador.logomaker.AppManager;
import com.soltador.logomaker.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class PixabayAdapter extends ArrayAdapter<RequestImage> {

    private int mResourceId;
    Context mContext;
    private OnImageClickListener onItemClickListener;
    private List<RequestImage> mImages;
    LayoutInflater mInflater;
    int mItemSize;
    public PixabayAdapter(Context context, int resource, List<RequestImage> images) {
        super(context, resource, images);
       mContext = context;
        mImages =images;
        mResourceId=resource;
        mInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cell size is worked out by AppManager from the left and right text margins, counted
        // twice, and the grid gap.
        int extraSpace= mContext.getResources().getDimensionPixelSize(R.dimen.pixa_bay_text_control_margin_left_right)*2;
        int padding= mContext.getResources().getDimensionPixelSize(R.dimen.pixa_pay_grid_gap);
        mItemSize = AppManager.getItemSize(mContext,extraSpace,padding);


    }

    public void setOnItemDownloadListener(OnImageClickListener listener){

        this.onItemClickListener=listener;
    }
    @Override
    public int getCount() {
        
        return mImages.size();
    }


    /**
     * Appends one image and asks the view to refresh, so a new page of results can be added
     * without building a new adapter.
     */
    public void addItem(RequestImage imageItem){
        mImages.add(imageItem);
        notifyDataSetChanged();
    }
    public void addItems(List<RequestImage> images){
        mImages.addAll(images);
        notifyDataSetChanged();
    }
    @Override
    public long getItemId(int position) {

        // Every position reports the same id, 0.
        return 0;
    }

    int mProgress=0;
    OkHttpClient mOkHttpClient;
    private int index;
    /**
     * Uses the holder pattern: a new cell is inflated and its views are looked up only when
     * convertView is null, and a recycled cell reuses the Holder kept in its tag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

       index = position;
        final Holder holder;
         View view=convertView;
        if(view==null){
            holder =new Holder();
            view=mInflater.inflate(mResourceId,parent,false);


            // Forces each newly inflated cell into a square of mItemSize by mItemSize pixels.
            ViewGroup.LayoutParams params=view.getLayoutParams();
            params.width=mItemSize;
            params.height=mItemSize;
            holder.previewImage=(ImageView)view.findViewById(R.id.image_preview);

            holder.downloadBtn=(ImageButton)view.findViewById(R.id.download_image);
            holder.mCircularProgressBar=(ProgressBar)
                    view.findViewById(R.id.circular_progress);
            view.setTag(holder);

        }else{

            holder=(Holder)view.getTag();
        }

        final RequestImage image = mImages.get(position);

        Glide.with(mContext).load(image.getPreviewURL())
                .centerCrop()

                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.previewImage);

        // The position goes into the button's tag, and the click handler reads it back from the
        // clicked view.
        holder.downloadBtn.setTag(position);
        holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final int position= (int) view.getTag();

                holder.mCircularProgressBar.setVisibility(View.VISIBLE);
                // Shows the bar at 0 before the progress loader is registered, so the download
                // built next starts from an empty bar.
                holder.mCircularProgressBar.setProgress(0);
                registerProgressLoader(holder);

                Glide.with(mContext).load(image.getWebformatURL())
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // The bar is hidden only if the progress listener has already seen
                                // the end of the stream; otherwise it stays visible.
                                if(holder.isDownloadComplete) {
                                    holder.mCircularProgressBar.setVisibility(View.GONE);
                                }
                                onItemClickListener.onItemClick(view,position,resource);
                            }
                        });
                // The load above keeps the loader it was built with; later loads, such as the
                // previews, get a plain one that reports to no bar.
                Glide.get(mContext)
                        .register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
            }
        });

        return view;
    }


    /**
     * Builds a new OkHttp client on every call and registers it as Glide's URL loader, so the
     * Glide load built next reports progress to this holder's bar.
     */
    public  void registerProgressLoader(final Holder holder){
        // The client is kept in mOkHttpClient and replaced on each download click.
        mOkHttpClient= new OkHttpClient();
         final ProgressListener progressListener = new ProgressListener() {
            @Override public void update(long bytesRead, long contentLength, boolean done) {
                // Percent of the body read so far, in integer arithmetic: 512 of 2048 bytes gives
                // 100*512/2048 = 25.
                mProgress = (int)(100*bytesRead/contentLength);
                holder.mCircularProgressBar.setProgress(mProgress);

                holder.isDownloadComplete=done;
                // At the end of the stream the shared mProgress and the bar both go back to 0,
                // ready for the next download.
                if (done) {
                   mProgress=0;
                   holder.mCircularProgressBar.setProgress(mProgress);
                }

            }
        };

        // A network interceptor wraps each response body, so the listener sees the bytes as they
        // arrive from the network.
        mOkHttpClient.networkInterceptors().add(new Interceptor() {
            @Override public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                        .build();
            }
        });
        Glide.get(mContext)
                .register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(mOkHttpClient));

    }

    /**
     * Caches a cell's views. isDownloadComplete holds the latest done flag from the progress
     * listener.
     */
    private class Holder{
        ImageButton downloadBtn;
        ImageView previewImage;
        ProgressBar mCircularProgressBar;
        boolean isDownloadComplete;
    }


    public interface OnImageClickListener {
        void onItemClick(View view, int position, Bitmap resource);
    }
    interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }

    /**
     * Passes the media type and length through unchanged and counts bytes as the body is read.
     */
    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override public long contentLength() throws IOException {
            return responseBody.contentLength();
        }

        @Override public BufferedSource source() throws IOException {
            // The wrapped source is built once and then reused, so repeated source() calls share
            // one running byte count.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                // A running total for this body, starting from 0.
                long totalBytesRead = 0L;

                @Override public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // Reports the total on every read, with done true only once the read hits the
                    // end of the stream.
                    progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }
}
