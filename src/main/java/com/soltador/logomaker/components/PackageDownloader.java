/*
 * Downloads one zip per category name from a base server, retrying once on an alternate server,
 * and extracts each into the app's "images" files folder, while a progress dialog shows 0–80 for
 * the download and 80–100 for the extraction. downloadPackage starts the task without a ShapeVO,
 * so its completion goes to the FireBaseListener; a task built with a ShapeVO also sets that
 * category's status to 1 in masterJsonState.json and reports to the PackageDownloadListener.
 * Inside the task, downloadFile and unZipDownloadedFile share the target file, streams and
 * connection through fields, so each category must be downloaded before it is unzipped. A null
 * result string means success; any other string stops the loop and is shown as a toast.
 */
package com.soltador.logomaker.components;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltador.common.util.CommonUtils;
import com.soltador.common.util.Logger;
import com.soltador.logomaker.AppManager;
import com.soltador.logomaker.R;
import com.soltador.logomaker.model.MasterStateVo;
import com.soltador.logomaker.model.StateData;
import com.soltador.logomaker.util.FabricLog;
import com.soltador.logomaker.util.FireBaseListener;
import com.soltador.logomaker.vo.ShapeVO;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PackageDownloader {

    /**
     * Told "CategoryDownloadComplete" when a task without a ShapeVO finishes with a null result.
     */
    private FireBaseListener listener;
    private String[] mCategory;
    /**
     * Read by the inner task only in onPostExecute, so it can be set any time before the task
     * finishes.
     */
    private PackageDownloadListener fileDownloadListener;

    /**
     * Must be called on the main thread, as AsyncTask.execute requires; the null ShapeVO means the
     * master JSON is left unchanged.
     */
    public void downloadPackage(Context context, String[] categories, FireBaseListener fireBaseListener) {
        this.listener = fireBaseListener;
        mCategory = categories;
        PackageDownload packageDownload = new PackageDownload(context, null);
        packageDownload.execute(mCategory);
    }

    public void setOnDownloadListener(PackageDownloadListener listener) {
        this.fileDownloadListener = listener;
    }

    public interface PackageDownloadListener {
        void onDownloadCompleted(ShapeVO shapeVO);
    }

    /**
     * Non-static so onPostExecute can reach the outer listeners; the String result is null on
     * success or a user-facing message otherwise.
     */
    public class PackageDownload extends AsyncTask<String, Integer, String> {
        private HttpURLConnection httpURLConnection;
        private InputStream inputStream;
        private OutputStream outputStream;
        private File downloadFilePath;
        /**
         * Set only by the timeout handler in downloadFile, so a second timeout in the same
         * category returns TIME_OUT_EXCEPTION instead of another retry.
         */
        boolean checkAlternateServer = false;

        // Returned by downloadFile when the download should be retried on the alternate server.
        private String CHK_ALTERNATE_SERVER = "Check Alternate Server";

        private ProgressDialog mProgressDialog;
        ShapeVO mShapeVo;
        private String filePathDownload;
        private String filePathUnzip;
        private ZipInputStream zipInputStream;
        private String progressMsg;
        private String fileName;
        private int categoryId;
        private int progressValue = 0;
        private Context mContext;
        private String TIME_OUT_EXCEPTION;

        /**
         * Creating the images folder here gives the first download a place to write its zip.
         */
        public PackageDownload(Context context, ShapeVO shapeVO) {
            try {
                TIME_OUT_EXCEPTION = context.getString(R.string.try_after_sometime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mContext = context;
            mShapeVo = shapeVO;
            File imageFile = new File(mContext.getFilesDir(), "images");
            if (!imageFile.exists()) {
                imageFile.mkdir();
            }
        }

        /**
         * The dialog stays indeterminate until the first progress update and cannot be dismissed
         * by the user; any failure here is only printed, so the task still runs.
         */
        @SuppressLint("StringFormatInvalid")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setIndeterminate(true);
                if (mShapeVo != null) {
                    mProgressDialog.setMessage(getDownloadingCategoryString(mShapeVo.getCategory()));
                } else {
                    mProgressDialog.setMessage(mContext.getResources().getString(R.string.pro_downloading));
                }
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                ((TextView) mProgressDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... categories) {
            try {
                String downloadUrl;
                filePathDownload = mContext.getFilesDir().getPath() + File.separator + "images";
                String filePathOfMasterJson = mContext.getFilesDir().getPath() + File.separator + "masterJsonState.json";
                // The master state is read once and the same object is updated and rewritten for
                // each category; any parse or read failure ends in the catch below, which returns
                // the exception text as the message.
                String initialJsonString = CommonUtils.readJsonFromPath(filePathOfMasterJson);
                Log.d("BeforeJsonString ", initialJsonString);
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                MasterStateVo masterStateVo = gson.fromJson(initialJsonString, MasterStateVo.class);
                ArrayList<StateData> data = (ArrayList<StateData>) masterStateVo.getData();

                for (int i = 0; i < categories.length; i++) {
                    progressMsg = getDownloadingCategoryString(categories[i]);
                    // Reset per category so each category gets its own single retry after a
                    // timeout.
                    checkAlternateServer = false;
                    // For category "shapes" this gives BASE_URL + "assets/shapes.zip", since
                    // File.separator is "/" on Android.
                    downloadUrl = AppManager.BASE_URL + "assets" + File.separator + categories[i] + ".zip";
                    String status = downloadFile(downloadUrl);
                    Log.d("DownloadUrl", downloadUrl);
                    if (!TextUtils.isEmpty(status)) {
                        // The alternate server is tried only when the first attempt asked for it,
                        // after a non-200 response or a first timeout.
                        if (status.equals(CHK_ALTERNATE_SERVER)) {
                            downloadUrl = AppManager.ALTERNATE_BASE_URL + "assets" + File.separator + categories[i] + ".zip";
                            status = downloadFile(downloadUrl);
                            Log.d("DownloadUrlAlternate", downloadUrl);
                        }
                    }

                    // Any non-null status stops the whole loop, including the retry string if the
                    // alternate also fails; categories extracted earlier stay on disk.
                    if (status != null) {
                        return status;
                    }
                    // Shown by the next publishProgress call, which comes from
                    // unZipDownloadedFile.
                    progressMsg = mContext.getResources().getString(R.string.pro_unzipping);
                    boolean isUnZipComplete = unZipDownloadedFile();
                    Log.d("Unzip Status", isUnZipComplete + " Status");
                    if (!isUnZipComplete) {
                        // Deletes the direct children of images/<category> and then that folder.
                        File file = new File(mContext.getFilesDir() + File.separator + "images" + File.separator + categories[i]);
                        if (file.exists()) {
                            for (File chkFile : file.listFiles()) {
                                if (chkFile.exists())
                                    chkFile.delete();
                            }
                            file.delete();
                        }
                        return "Download Failed at Intermediate, Please check your Internet Connection and try again!";
                    }
                    //when its unzipping success
                    if (isUnZipComplete && mShapeVo != null) {
                        for (int j = 0; j < data.size(); j++) {
                            if (data.get(j).getCategoryName().equalsIgnoreCase(mShapeVo.getCategory())) {
                                data.get(j).setStatus(1);
                                //here we write the data to jsonfile with update
                                String afterJsonString = gson.toJson(masterStateVo);
                                Log.d("AfterJsonString ", afterJsonString);
                                CommonUtils.writeJsonToPath(mContext.getFilesDir().getPath() + File.separator + "masterJsonState.json", afterJsonString);

                                break;
                            }
                        }
                    }
                }
                // Null tells onPostExecute that all categories finished.
                return null;
            } catch (Exception e) {
                // The exception text becomes the toast message.
                return e.toString();
            } finally {
                // Streams are fields shared by downloadFile and unZipDownloadedFile, which close
                // them once a category is done; here the ones a failure left open are closed.
                try {
                    if (outputStream != null)
                        outputStream.close();
                    if (inputStream != null)
                        inputStream.close();
                    if (zipInputStream != null) {
                        // The current entry is closed before the zip stream itself.
                        zipInputStream.closeEntry();
                        zipInputStream.close();
                    }
                } catch (IOException ignored) {
                }
                if (httpURLConnection != null)
                    httpURLConnection.disconnect();
            }
        }

        /**
         * Returns null on success, CHK_ALTERNATE_SERVER to ask for the alternate server, or a
         * message. It also sets fileName and downloadFilePath from the last URL segment, e.g.
         * ".../assets/shapes.zip" gives images/shapes.zip, which unZipDownloadedFile then reads.
         */
        private String downloadFile(String sUrl) {
            try {
                String[] splitUrl = sUrl.split("/");
                fileName = splitUrl[splitUrl.length - 1];
                downloadFilePath = new File(filePathDownload + File.separator + fileName);
                // Spaces are encoded only after the file name is taken, so the local file keeps
                // its spaces.
                sUrl = sUrl.replaceAll(" ", "%20");
                URL url = new URL(sUrl);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                // No read timeout is set and HttpURLConnection's default of 0 waits without limit,
                // so timeouts here come from connecting.
                httpURLConnection.setConnectTimeout(30 * 1000);
                httpURLConnection.connect();
                // expect HTTP 200 OK, so we dont mistakenly save error report instead of the file
                if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // On the alternate server a non-200 returns this same string, which the caller
                    // then treats as a failure message.
                    return CHK_ALTERNATE_SERVER;
                }
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = httpURLConnection.getContentLength();
                // download the file
                inputStream = httpURLConnection.getInputStream();
                outputStream = new FileOutputStream(downloadFilePath);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    // Checked once per 1024-byte chunk.
                    if (isCancelled()) {
                        inputStream.close();
                        return mContext.getResources().getString(R.string.please_check_your_internet_connection);
                    }
                    total += count;
                    // publishing the progress...
                    if (fileLength > 0) { // only if total length is known
                        mProgressDialog.setProgressNumberFormat(CommonUtils.bytes2String(total) + "/" + CommonUtils.bytes2String(fileLength));
                        // Download fills 0–80 of the bar: 512000 of 1024000 bytes gives 512000 *
                        // 80 / 1024000 = 40.
                        progressValue = (int) (total * 80 / fileLength);
                        publishProgress(progressValue);
                    }
                    outputStream.write(data, 0, count);
                }
                outputStream.close();
                inputStream.close();
                // Catches a body shorter than the announced length; with an unknown length of -1
                // this never triggers.
                if (fileLength > total) {
                    return "Download Failed, Please check your internet connection and try again!";
                }
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                Log.d("TimeOutException", "TimeOutException");
                // The first timeout in a category asks for the alternate server; a second one logs
                // a custom event and returns the timeout message.
                if (!checkAlternateServer) {
                    checkAlternateServer = true;
                    return CHK_ALTERNATE_SERVER;
                } else {
                    FabricLog.logFabricCustomEvent("TimeOutException");
                    return TIME_OUT_EXCEPTION;
                }
            } catch (UnknownHostException e) {
                return mContext.getResources().getString(R.string.please_check_your_internet_connection);
            } catch (IOException e) {
                e.printStackTrace();
                return "Download Failed, Please check your internet connection and try again!";
            }
            // Null means success.
            return null;
        }

        @SuppressWarnings("ResultOfMethodCallIgnored")
        private boolean unZipDownloadedFile() {
            boolean isComplete = true;
            try {
                int totalDownloadedSize = 0;
                File unzipDirectory = new File(filePathDownload);
                if (!unzipDirectory.exists())
                    unzipDirectory.mkdirs();
                inputStream = new FileInputStream(downloadFilePath);
                zipInputStream = new ZipInputStream(inputStream);
                ZipEntry zipEntry;
                zipEntry = zipInputStream.getNextEntry();
                // Bytes still unread in the file after the first entry header, used as the
                // denominator for the extraction share of the bar.
                int availableLength = inputStream.available();

                while (zipEntry != null) {
                    totalDownloadedSize += zipEntry.getCompressedSize();
                    String tempPath = resolveZipEntry(unzipDirectory, zipEntry.getName()).getPath();
                    // Example: 50000 cumulative compressed bytes out of 100000 available gives 0.5
                    // * 20 = 10, so progress 90.
                    float totalSize = ((float) totalDownloadedSize / availableLength) * 20;
                    int percentDownloaded = (int) Math.ceil(totalSize);
                    publishProgress(80 + percentDownloaded);
                    if (!zipEntry.isDirectory()) {
                        // Parent folders are not created for files, so a directory entry must come
                        // before its files; otherwise FileOutputStream throws and the unzip counts
                        // as failed.
                        File targetFile = new File(tempPath);
                        if (targetFile.exists())
                            targetFile.delete();
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                                new FileOutputStream(targetFile));
                        byte[] buffer = new byte[4096];
                        int count;
                        // Write the contents
                        while ((count = zipInputStream.read(buffer)) != -1) {
                            bufferedOutputStream.write(buffer, 0, count);
                        }
                        bufferedOutputStream.close();
                    } else {
                        File f = new File(tempPath);
                        if (f.exists())
                            f.delete();
                        f.mkdirs();
                    }
                    zipInputStream.closeEntry();
                    zipEntry = zipInputStream.getNextEntry();
                }
                zipInputStream.close();
                if (downloadFilePath.exists())
                    downloadFilePath.delete();
            } catch (Exception e) {
                // Any failure, including an entry rejected by resolveZipEntry, deletes the zip and
                // returns false.
                Logger.print(e);
                if (downloadFilePath.exists())
                    downloadFilePath.delete();
                isComplete = false;
            }
            return isComplete;
        }

        /**
         * Canonical paths resolve ".." and symbolic links: entry "../x" resolves outside the
         * images folder and is rejected. Appending the separator keeps a sibling such as "images2"
         * from passing the prefix test.
         */
        private File resolveZipEntry(File baseDir, String entryName) throws IOException {
            File target = new File(baseDir, entryName);
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
                throw new IOException("Zip entry outside target directory: " + entryName);
            }
            return target;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // progressMsg is written by the background thread and read here on the main thread.
            mProgressDialog.setMessage(progressMsg);
            // The first update switches the dialog from indeterminate to a 0–100 bar.
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Routing order: an error becomes a toast; otherwise a task with a ShapeVO and a set
            // listener reports the shape; otherwise, including a ShapeVO without that listener,
            // the FireBaseListener is told.
            mProgressDialog.dismiss();
            if (result != null) {
                Log.e("FileDownloader", "onPostExecute: " + result, null);
                CommonUtils.showToast(mContext, result);
            } else if (mShapeVo != null && fileDownloadListener != null) {
                fileDownloadListener.onDownloadCompleted(mShapeVo);
            } else if (listener != null) {
                listener.onComplete("CategoryDownloadComplete");
            }
        }

        /**
         * Falls back to the plain downloading text when the formatted category string is missing
         * from the resources.
         */
        private String getDownloadingCategoryString(String category) {
            String msg = "";
            try {
                msg = mContext.getResources().getString(R.string.pro_downloading_category, CommonUtils.CapsFirst(category));
            } catch (Resources.NotFoundException e) {
                msg = mContext.getResources().getString(R.string.pro_downloading);
                e.printStackTrace();
            }
            return msg;
        }
    }

}
