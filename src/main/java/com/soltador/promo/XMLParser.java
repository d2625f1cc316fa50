/*
 * Fetches the cross-promotion XML feed in the background, stores it in a cache file, then parses
 * that cache into a CrossPromoVO and reports the outcome on the main thread. The parse always
 * reads the cache, not the live response, so when the download fails or the device is offline, the
 * last cached copy is used. A SAX handler fills one CrossPromoVO as elements stream past, using
 * flags to remember which section is open. Any step's failure is recorded in errorMessage, which
 * reaches the listener only when no result was built.
 */
package com.soltador.promo;

import android.content.Context;
import android.os.AsyncTask;

import com.soltador.common.util.CommonUtil;
import com.soltador.common.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

class XMLParser extends AsyncTask<Void, Void, CrossPromoVO> {
    public static final String CACHE_FILE = "promo";
    /**
     * Read once at class load: a system property of this name overrides the default feed address.
     */
    public static final String PROMO_BASE_URL = System.getProperty("logomaker.promo.url", "https://promo.example/app/CrossPromotionV2/promo_android.xml");
    private OnComplete complete;
    private Context context;
    private String errorMessage;
    private String packageName;

    /**
     * Stores the listener before starting the task, so onPostExecute can see it. AsyncTask allows
     * execute only once per instance, so each fetch needs a new XMLParser.
     */
    public void getData(OnComplete completeListener) {
        complete = completeListener;
        execute();
    }

    public XMLParser(Context context) {
        this.context = context;
        packageName = context.getPackageName();
    }

    /**
     * Network errors are only recorded, not returned, so control always falls through to the cache
     * read below; a failed download can still produce a result from an earlier cache.
     */
    @Override
    protected CrossPromoVO doInBackground(Void... params) {
        try {
            if (CommonUtil.isNetworkAvailable(context)) {
                URL url = new URL(XMLParser.PROMO_BASE_URL);
                HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                httpCon.setConnectTimeout(5000); // 5 seconds timeout
                httpCon.setReadTimeout(30000); // 30 seconds data gathering timeout
                httpCon.setInstanceFollowRedirects(true);
                InputStream is = httpCon.getInputStream();
                // The connection's stream is handed over whole; cacheTheResponse reads it to the
                // end and closes it.
                cacheTheResponse(is);
            }
        } catch (IOException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
        }

        // The stream is null when no cache file exists, which makes parseXML return null and the
        // listener get onFailed.
        InputStream is = getFromCache();

        return parseXML(is);
    }

    /**
     * Copies the response into the cache file under a hashed name; the same name is rebuilt in
     * getFromCache, so both must keep using CACHE_FILE and PromoUtils.getHashCode.
     */
    private void cacheTheResponse(InputStream is) {
        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(is);
            File cacheFile = new File(PromoUtils.getCacheDirectory(), PromoUtils.getHashCode(CACHE_FILE));
            // The copy goes to a side file that replaces the cache only once complete, so a failed
            // download leaves the last cached copy whole.
            cacheFile.createNewFile();
            File partFile = new File(cacheFile.getPath() + ".part");
            FileOutputStream fileOutputStream = new FileOutputStream(partFile);
            byte[] fileData = new byte[1024];
            int readCount;
            // read returns -1 only at end of stream; only readCount bytes are written, so a short
            // final read such as 300 of the 1024 bytes adds no stale data.
            while ((readCount = bufferedInputStream.read(fileData)) > -1) {
                fileOutputStream.write(fileData, 0, readCount);
            }
            fileOutputStream.close();
            bufferedInputStream.close();
            partFile.renameTo(cacheFile);
        } catch (IOException e) {
            errorMessage = e.getMessage();
        }
    }

    /**
     * The caller owns the returned stream; parseXML closes it in its finally block.
     */
    private FileInputStream getFromCache() {
        FileInputStream fileInputStream;
        File cacheFile = new File(PromoUtils.getCacheDirectory(), PromoUtils.getHashCode(CACHE_FILE));
        try {
            if (cacheFile.exists()) {
                fileInputStream = new FileInputStream(cacheFile);
                return fileInputStream;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
        }
        return null;
    }

    /**
     * Runs on the main thread; a null listener drops the result, and any exception thrown by the
     * listener's callbacks is logged rather than allowed to propagate.
     */
    @Override
    protected void onPostExecute(CrossPromoVO result) {
        try {
            if (complete != null) {
                if (result != null) {
                    complete.onSuccess(result);
                } else {
                    // errorMessage holds the latest recorded error and may be null if none was
                    // recorded, for example when there was no network and no cache file.
                    complete.onFailed(errorMessage);
                }
            }
        } catch (Exception e) {
            Logger.print(e);
        }
    }

    /**
     * Returns the handler's object even when some sections are absent; their fields then stay as
     * CrossPromoVO left them.
     */
    private CrossPromoVO parseXML(InputStream is) {
        if (is == null) {
            return null;
        } else {
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XMLReader xr = parser.getXMLReader();
                // External entities resolve to nothing so the feed cannot pull in outside content.
                xr.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
                DefaultParser dp = new DefaultParser();
                xr.setContentHandler(dp);
                xr.parse(new InputSource(is));
                return dp.crossPromoVO;
            } catch (SAXException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            } catch (IOException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            } catch (RuntimeException e) {
                // A missing or non-numeric attribute, or props before any launch target.
                e.printStackTrace();
                errorMessage = e.getMessage();
            } finally {
                // Closes the cache stream on success and on every caught failure.
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * Exactly one of these is called per run, and only when a listener was set.
     */
    public interface OnComplete {
        void onSuccess(CrossPromoVO crossPromoVO);

        void onFailed(String errorMessage);
    }

    /**
     * Builds the result during a single parse; appsVO holds the most recent launch target so that
     * following props elements attach to it.
     */
    private class DefaultParser extends DefaultHandler {


        private final CrossPromoVO crossPromoVO;
        private AppsVO appsVO;
        private String deviceSize;
        /**
         * Each flag is set when its section opens and cleared when it closes; a target element is
         * routed by the first flag set, in the order launch, targets, badges, and a target outside
         * every section is ignored.
         */
        boolean isBadges;
        boolean isTarget;
        boolean isLaunch;

        public DefaultParser() {
            crossPromoVO = new CrossPromoVO();
            // Matched case-insensitively against each props type, so on a phone type="Small"
            // applies and type="large" is skipped.
            deviceSize = CrossPromotion.IS_SMART_PHONE ? "small" : "large";
        }

        @Override
        public void startElement(String uri, String localName,
                                 String qName, Attributes attributes) throws SAXException {
            if (qName.equalsIgnoreCase("CrossPromo")) {
                String baseUrl = attributes.getValue("baseurl");
                if (!(baseUrl.charAt(baseUrl.length() - 1) == '/')) {
                    baseUrl = baseUrl + '/';
                }
                crossPromoVO.baseURL = baseUrl;
            } else if (qName.equalsIgnoreCase("launch")) {
                isLaunch = true;
                // Only the value 1 turns randomizing on; 0 or 2 both give false.
                crossPromoVO.isLaunchAppRandomized = (Integer.valueOf(attributes.getValue("isRandomized")) == 1);
                crossPromoVO.launchAppList = new ArrayList<>();
            } else if (qName.equalsIgnoreCase("target")) {
                if (isLaunch) {
                    appsVO = new AppsVO();
                    appsVO.appName = attributes.getValue("name");
                    appsVO.packageName = attributes.getValue("package");
                    appsVO.priority = Integer.valueOf(attributes.getValue("order"));
                    crossPromoVO.launchAppList.add(appsVO);
                } else if (isTarget) {
                    TargetVO targetVO = new TargetVO();
                    targetVO.icon = attributes.getValue("icon");
                    targetVO.appName = attributes.getValue("name");
                    targetVO.priority = Integer.parseInt(attributes.getValue("order"));
                    targetVO.packageName = attributes.getValue("package");
                    targetVO.tier = Integer.parseInt(attributes.getValue("tier"));
                    targetVO.url = attributes.getValue("url");
                    crossPromoVO.targetList.add(targetVO);
                } else if (isBadges) {
                    TargetVO targetVO = new TargetVO();
                    targetVO.icon = attributes.getValue("icon");
                    targetVO.appName = attributes.getValue("name");
                    targetVO.priority = Integer.parseInt(attributes.getValue("order"));
                    targetVO.packageName = attributes.getValue("package");
                    targetVO.url = attributes.getValue("url");
                    crossPromoVO.badgeList.add(targetVO);
                }
            } else if (qName.equalsIgnoreCase("props")) {
                if (attributes.getValue("type").equalsIgnoreCase(deviceSize)) {
                    // If several props match the device size for one target, the later one
                    // overwrites the earlier values.
                    appsVO.imageMaxRange = Integer.parseInt(attributes.getValue("imageMaxRange"));
                    appsVO.imgPattern = attributes.getValue("imagePattern");
                    appsVO.marketUrl = attributes.getValue("url");
                }
            } else if (qName.equalsIgnoreCase("seed")) {
                String packageName = attributes.getValue("package");
                // Only the seed entry for this app's own package is kept; if several match, the
                // last one wins.
                if (packageName.equals(XMLParser.this.packageName)) {
                    SeedVO seedVO = new SeedVO();
                    seedVO.id = Integer.parseInt(attributes.getValue("id"));
                    seedVO.t1 = Integer.parseInt(attributes.getValue("T1"));
                    seedVO.t2 = Integer.parseInt(attributes.getValue("T2"));
                    seedVO.t3 = Integer.parseInt(attributes.getValue("T3"));
                    seedVO.unit = attributes.getValue("units");
                    seedVO.packageName = packageName;
                    crossPromoVO.seedApp = seedVO;
                }
            } else if (qName.equalsIgnoreCase("targets")) {
                isTarget = true;
                crossPromoVO.isTargetRandomized = (Integer.valueOf(attributes.getValue("isRandomized")) == 1);
                // A fresh list replaces any earlier one, so a repeated targets section discards
                // the targets read before it.
                crossPromoVO.targetList = new ArrayList<>();
            } else if (qName.equalsIgnoreCase("badges")) {
                isBadges = true;
                crossPromoVO.badgeList = new ArrayList<>();
                crossPromoVO.isBadgeRandomized = (Integer.valueOf(attributes.getValue("isRandomized")) == 1);
            }
        }

        /**
         * Logs every closing tag name, then clears the section flag that matches it.
         */
        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            Logger.print(qName);
            if (qName.equalsIgnoreCase("launch")) {
                isLaunch = false;
            } else if (qName.equalsIgnoreCase("targets")) {
                isTarget = false;
            } else if (qName.equalsIgnoreCase("badges")) {
                isBadges = false;
            }
        }

    }
}
