/*
 * Downloads one shape image from BASE_URL/images/<category>/<name> and decodes it to a Bitmap on
 * AsyncTask's thread pool. Back on the main thread it stores the image as a PNG under the files
 * directory, in images or images_temp depending on AppConstants.repainted, inside a category
 * subfolder, and then calls listener.onComplete(""). getShape keeps the shape, context and
 * listener in fields that saveBitmap reads later, so each instance tracks one download at a time.
 */
package com.soltador.logomaker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.soltador.common.util.Logger;
import com.soltador.logomaker.AppConstants;
import com.soltador.logomaker.AppManager;
import com.soltador.logomaker.vo.ShapeVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadOlderImages{

	private FireBaseListener listener;
	private Context context;
	private ShapeVO shape;
	
	public void getShape(Context context,ShapeVO shape,FireBaseListener listener){
		// A null shape returns without any callback.
		if(shape==null){
			return;
		}
		this.shape = shape;
		this.context = context;
		this.listener = listener;
		String category = shape.getCategory();
		String name = shape.name;
		// Only spaces in the category are encoded as %20; the name is appended unchanged.
		String bitmapUrl = AppManager.BASE_URL + "images/" + category.replace(" ", "%20") + "/" + name;
		new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmapUrl);
	}
	
	
	 class DownloadTask extends AsyncTask<String, Void, Bitmap> {

	        @Override
	        protected Bitmap doInBackground(String... urls) {
	        	
	            // The bitmap stays null on IOException, and decodeStream also returns null for
	            // data it cannot decode.
	            Bitmap bitmap = null;
	            try {
		            // Download Image from URL
		            String url = urls[0];
		            URL imageurl = new URL(url);
		            HttpURLConnection conn = (HttpURLConnection) imageurl.openConnection();
		            conn.setDoInput(true);
		            conn.connect();
		            InputStream is = conn.getInputStream();
		            // Decode Bitmap
		            bitmap = BitmapFactory.decodeStream(is);
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            return bitmap;
	        }

	        @Override
	        protected void onPostExecute(Bitmap bitmap) {
	            saveBitmap(bitmap);
	        }
	 }

	    private void saveBitmap(Bitmap bitmap) {
	        try {
		        String category = shape.getCategory();
		        String name = shape.name;
	        	File directory;
	        	if(AppConstants.repainted){
	        		directory = new File(context.getFilesDir(), "images");	
	        	}else{
	        		directory = new File(context.getFilesDir(), "images_temp");
	        	}
				if (!directory.exists()) {
					directory.mkdir();
				}
				directory = new File(directory, category);
				if (!directory.exists()) {
					directory.mkdir();
				}
				
				FileOutputStream os = null;
				try {
					os = new FileOutputStream(new File(directory, name));
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
					if (os != null) {
						os.close();
					}
				}
	        } catch (Exception e) {
				Logger.print(e);
			}
	        // This runs after success and after swallowed failures alike, so onComplete does not
	        // mean a file was written.
	        listener.onComplete("");
	    }
}
