/*
 * Runs the app's home screen: a four-tab layout that swaps a Saved, Shared, Community or
 * Downloaded fragment into one holder, a floating button that expands a sheet and then opens the
 * logo editor, and shop and web shortcuts. onCreate first loads the purchase flags from shared
 * preferences into static AppConstants fields. Those flags later decide what the cross promotion
 * is told, whether exit ads are set up, and whether back shows an interstitial. Fragments report
 * their item counts through the FragmentsListener callback, which writes them into the tab views
 * built by getTabView. Back returns to the first tab; from there a second press, a closed ad or a
 * failed ad load leads to exiting the process.
 */
package com.soltador.logomaker;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.applovin.sdk.AppLovinSdk;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.soltador.ads.AdManager;
import com.soltador.ads.admob.AdMobKey;
import com.soltador.common.Platform;
import com.soltador.common.ads.AdMob;
import com.soltador.common.util.FontManager;
import com.soltador.common.util.Logger;
import com.soltador.common.util.SharedPreference;
import com.soltador.common.util.validator.PurchaseValidatorUtil;
import com.soltador.logomaker.components.SheetLayout;
import com.soltador.logomaker.dialogs.IapDialog;
import com.soltador.logomaker.enums.FragmentType;
import com.soltador.logomaker.fragments.CommunityTabFragment;
import com.soltador.logomaker.fragments.FragmentsListener;
import com.soltador.logomaker.fragments.GalleryFragment;
import com.soltador.logomaker.fragments.SharedGalleryFragment;
import com.soltador.logomaker.util.FabricLog;
import com.soltador.logomaker.util.FirebaseUtil;
import com.soltador.logomaker.util.LogoUtils;
import com.soltador.logomaker.util.PermissionUtils;
import com.soltador.logomaker.vo.LogoVO;
import com.soltador.promo.CrossPromotion;

import java.io.File;

public class MainActivity extends AppBaseActivity implements TabLayout.OnTabSelectedListener
        , View.OnClickListener, SheetLayout.OnFabAnimationEndListener, FragmentsListener {

    /**
     * Request code for the editor started in onFabAnimationEnd; onActivityResult collapses the
     * sheet only for results carrying this code.
     */
    private static final int REQUEST_CODE = 101;
    /**
     * Handle returned by ButterKnife.bind, released in onDestroy.
     */
    Unbinder mUnbinder;
    @BindView(R.id.bottom_sheet)
    SheetLayout mSheetLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.create_logo_fab)
    FloatingActionButton mFab;
    @BindView(R.id.shop_icon)
    View mShopBtn;
    @BindView(R.id.need_profession_logo)
    View mNeedProfessionLogo;
    /**
     * Looked up by hand in initView rather than through ButterKnife, so the unbinder does not
     * clear it.
     */
    View mCommunityWidget;
    /**
     * Count labels inside the custom tab views; each stays null until getTabView has run for its
     * position, so the platform check in onCreate and onItemCountChanged depend on the tab views
     * being installed first.
     */
    TextView savedCountTxt, sharedCountTxt, downloadCountTxt, communityCountTxt;
    /**
     * Set by the first back press on the Saved tab; a press while it is true exits. The snackbar
     * path clears it after two seconds, and the ad listener sets it when the exit ad fails to
     * load.
     */
    private boolean doubleBackToExitPressedOnce = false;
    TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Binding fills mSheetLayout, toolbar, mFab, mShopBtn and mNeedProfessionLogo, so every
        // use of them below depends on this running first.
        mUnbinder = ButterKnife.bind(this);
        initView();
        setSupportActionBar(toolbar);

        SharedPreferences sp = SharedPreference.getSharedPref(this);

        // The flags are loaded before anything reads them: the promotion call,
        // setupAdForExitInterstitial and the back-press ad check. Missing keys count as not
        // purchased.
        AppConstants.isShapesUnlocked = sp.getBoolean("unlock-shapes", false);
        AppConstants.isAdFree = sp.getBoolean("ad-free", false);
        AppConstants.isSubscribed = sp.getBoolean("monthly-subscription", false);
        AppConstants.repainted = SharedPreference.getBoolean(this, "REPAINT_FINISHED_FROM_V_24", false);


        mFab.setOnClickListener(this);
        // The sheet animates out from this button, and when the expand animation ends it calls
        // onFabAnimationEnd, which starts the editor.
        mSheetLayout.setFab(mFab);
        mSheetLayout.setColor(0xFF0CCFBF);
        mSheetLayout.setFabAnimationEndListener(this);
        mNeedProfessionLogo.setOnClickListener(this);
        // A failure to start the AppLovin SDK is only printed, so startup continues.
        try {
            AppLovinSdk.initializeSdk(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppManager.availableIAPList = getIapStaticList();

        mShopBtn.setOnClickListener(this);
        LogoUtils.trackEvent(CrossPromotion.IS_FIRST_LAUNCH ? "Install" : "Launch");

        // Cross promotion is shown once every eleven launches
        try {
            // The launch counter advances only when read/write permission is already granted, so
            // launches without it are not counted. Example: a stored 10 becomes 11, passes the
            // check, shows the promotion and 0 is stored.
            if (PermissionUtils.isReadWritePermissionEnabled(this, false)) {
                SharedPreferences versionPref = getSharedPreferences("version", MODE_PRIVATE);
                int count = versionPref.getInt("SHOW_PROMO_AD_COUNT", 0);
                count = count + 1;
                if (count > 10) {
                    // The boolean tells the promotion whether the user holds any paid unlock.
                    CrossPromotion.showPromotionApp(this, AppConstants.isAdFree || AppConstants.isShapesUnlocked || AppConstants.isSubscribed);
                    count = 0;
                }
                // commit writes synchronously, so the new count is stored before startup goes on.
                versionPref.edit().putInt("SHOW_PROMO_AD_COUNT", count).commit();
            }
        } catch (Exception e) {
            Logger.print(e);
        }


        findViewById(R.id.export_icon).setVisibility(View.GONE);
        findViewById(R.id.import_icon).setVisibility(View.GONE);

        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.main_tab_saved)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.main_tab_shared)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.main_tab_community)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.main_tab_downloaded)));
        // The listener is attached only afterwards, so this direct call is what loads the first
        // tab's fragment.
        onTabSelected(mTabLayout.getTabAt(0));
        mTabLayout.setOnTabSelectedListener(this);

        // Installing the custom views is what assigns the count TextView fields used just below
        // and in onItemCountChanged.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            mTabLayout.getTabAt(i).setCustomView(getTabView(i));
        }

        // Outside Amazon, the shared and downloaded counts start at zero until their fragments
        // report through onItemCountChanged.
        if (AppConstants.PLATFORM != Platform.AMAZON) {
            downloadCountTxt.setText("0");
            sharedCountTxt.setText("0");
        }

        AppEventsLogger.activateApp(this);

        checkFirebaseUser();

        // Registers the validator listener and starts the signature check with this activity.
        checkValidation();


        // Must run after the purchase flags are loaded, because it returns early for subscribed or
        // shapes-unlocked users.
        setupAdForExitInterstitial();

    }

    /**
     * Finds the community shortcut and routes its clicks to onClick; on Amazon it starts hidden.
     */
    private void initView() {
        mCommunityWidget = findViewById(R.id.community_logo_fragment);
        mCommunityWidget.setOnClickListener(this);
        if (AppConstants.PLATFORM == Platform.AMAZON) {
            mCommunityWidget.setVisibility(View.GONE);

        }
    }


    /**
     * Reads the signed-in user once. If there is one, the user is handed to FirebaseUtil fifteen
     * seconds later through a Handler on the calling thread. With no user nothing is scheduled,
     * and any exception is dropped.
     */
    private void checkFirebaseUser() {
        try {
            final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FirebaseUtil.checkFirebaseUser(user);
                    }
                }, 15000);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Inflates one tab view and, by position, sets its title and stores its count label in the
     * matching field. Position 2 shows a fixed 100+, and only position 0 gets the medium font. Any
     * other position returns the view untouched.
     */
    private View getTabView(int position) {
        View tabView = getLayoutInflater().inflate(R.layout.tab_view_layout, null);

        TextView title = (TextView) tabView.findViewById(R.id.saved_title);
        TextView count = (TextView) tabView.findViewById(R.id.saved_count);
        switch (position) {
            case 0:
                title.setText(R.string.main_tab_saved);
                savedCountTxt = count;
                savedCountTxt.setTypeface(FontManager.ROBOTO_MEDIUM);
                break;
            case 1:
                title.setText(R.string.main_tab_shared);
                sharedCountTxt = count;
                break;
            case 2:
                title.setText(R.string.main_tab_community);
                communityCountTxt = count;
                communityCountTxt.setText("100+");
                break;
            case 3:
                title.setText(R.string.main_tab_downloaded);
                downloadCountTxt = count;
                break;
        }

        return tabView;
    }

    /**
     * Copies each file from the saved folder into the gallery folder under the same name, one
     * LogoUtils.copyFile call per file, then reports the destination path in a dialog.
     */
    public void exportAllFiles() {
        File sourceFileLocation = AppManager.getSavedFileLocation(this);
        File destinationFileLocation = AppManager.getGalleryFileLocation(this);

        File[] savedFiles = sourceFileLocation.listFiles();
        for (File f : savedFiles) {
            File destinationFile = new File(destinationFileLocation, f.getName());
            LogoUtils.copyFile(f, destinationFile);
        }

        new AlertDialog.Builder(this)
                .setTitle("Export Finished!")
                .setMessage("Files are saved at " + destinationFileLocation.getAbsolutePath() + ")")
                .setPositiveButton("OK", null)
                .create()
                .show();
    }

    /**
     * The reverse of exportAllFiles. It returns silently when the gallery folder is missing, and
     * it creates the saved folder with mkdir, one level only, when that folder is absent.
     */
    public void importAllFiles() {
        File sourceFileLocation = AppManager.getGalleryFileLocation(this);
        if (!sourceFileLocation.exists()) {
            return;
        }

        File destinationFileLocation = AppManager.getSavedFileLocation(this);
        if (!destinationFileLocation.exists()) {
            destinationFileLocation.mkdir();
        }

        File[] sourceFiles = sourceFileLocation.listFiles();
        for (File f : sourceFiles) {
            File destinationFile = new File(destinationFileLocation, f.getName());
            LogoUtils.copyFile(f, destinationFile);
        }

        new AlertDialog.Builder(this)
                .setTitle("Import Finished!")
                .setMessage("Files are saved at " + destinationFileLocation.getAbsolutePath() + ")")
                .setPositiveButton("OK", null)
                .create()
                .show();
    }

    /**
     * Every resume refreshes purchase state, empties the share folder and may show a one-shot
     * interstitial.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setupIAP();

        deleteSharedImages();

        // The flag is cleared only when checkAdShowAfterSave agrees, so a pending ad stays pending
        // across resumes until then.
        if (AppManager.showInterstitialAd) {
            if (checkAdShowAfterSave()) {
                AppManager.showInterstitialAd = false;
                showInterstitialAd();
            }
        }
    }

    /**
     * Deletes every entry in the share folder and logs each outcome. A null listing returns early.
     * File.delete fails on non-empty subfolders, and any exception is only printed.
     */
    private void deleteSharedImages() {
        try {
            File shareFileLocation = AppManager.getShareFileLocation(this);
            if (shareFileLocation.exists()) {
                File[] sharedImages = shareFileLocation.listFiles();
                if (sharedImages == null) {
                    return;
                }
                for (File file : sharedImages) {
                    if (file.delete()) {
                        Logger.print("file Deleted :");
                    } else {
                        Logger.print("file not Deleted :");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back first returns to the Saved tab; the exit sequence starts only from there.
     */
    @Override
    public void onBackPressed() {
        // Errors while reading or switching tabs are printed and fall through to the exit logic.
        try {
            if (mTabLayout.getSelectedTabPosition() != 0) {
                mTabLayout.getTabAt(0).select();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On the second press, ad resources are released and the process is ended with
        // System.exit.
        if (doubleBackToExitPressedOnce) {
            try {
                AdManager.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.exit(0);
        } else {
            doubleBackToExitPressedOnce = true;

            // Because && short-circuits, showExitInterstitialAd and its counter advance only for
            // users without purchases whose ad is ready. On this path the flag is never reset, so
            // if the ad does not close the app, the next back press exits.
            if (!AppConstants.isSubscribed && !AppConstants.isShapesUnlocked && !AppConstants.isAdFree && AdMob.isReady() && showExitInterstitialAd()) {
                AdMob.showInterstitial();
            } else {

                // Otherwise the user gets a snackbar and two seconds to press again before the
                // flag resets.
                Snackbar.make(findViewById(android.R.id.content), R.string.press_again_to_close, Snackbar.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }


    /**
     * Fragments call this with their item count, and it is written into the matching tab label;
     * Community always shows 100+ whatever the count. The labels must already exist, so this
     * depends on getTabView having run for all four tabs.
     */
    @Override
    public void onItemCountChanged(FragmentType type, int count) {
        switch (type) {
            case GALLERY:
                savedCountTxt.setText("" + count);
                break;
            case SHARED:
                sharedCountTxt.setText("" + count);
                break;
            case COMMUNITY:
                communityCountTxt.setText("100+");
                break;
            case DOWNLOADED:
                downloadCountTxt.setText("" + count);
                break;
        }
    }

    @Override
    public void onLogoSelected(LogoVO logoVO, View sharedView) {

    }

    @Override
    public void printText(String text) {

    }

    /**
     * Dispatches clicks for the four views given this listener in onCreate and initView.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.need_profession_logo:
                LogoUtils.btnClicked(this);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://203.0.113.10/a/logos/"));
                startActivity(intent);
                break;
            case R.id.shop_icon:
                LogoUtils.btnClicked(this);
                LogoUtils.trackEvent("Store");
                new IapDialog(this).show();
                break;
            // Selecting tab 2 triggers onTabSelected, which loads the community fragment and hides
            // this widget. Failures of the analytics call are ignored.
            case R.id.community_logo_fragment:
                mTabLayout.getTabAt(2).select();
                try {
                    FabricLog.logContentView(new ContentViewEvent().putContentId("Tap-Community").putContentType("Community"));
                } catch (Exception ignore) {
                }
                break;
            case R.id.create_logo_fab:
                LogoUtils.trackEvent("Create");
                // AppManager data is cleared before the sheet expands; the editor is started only
                // after the expand animation ends, in onFabAnimationEnd.
                AppManager.setData(null);
                LogoUtils.btnClicked(this);
                mSheetLayout.expandFab();
                mSheetLayout.setColor(0xFF0CCFBF);
                break;
        }
    }

    /**
     * Each selection builds a new fragment and replaces whatever is in the holder, so nothing from
     * the previous visit is kept. The community widget shows for Saved and Shared and is hidden on
     * Community and Downloaded. The community fragment gets no listener, so its label changes only
     * through getTabView.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        mCommunityWidget.setVisibility(View.VISIBLE);
        switch (tab.getPosition()) {
            case 0:
                GalleryFragment galleryFragment = GalleryFragment.newInstance(FragmentType.GALLERY);
                galleryFragment.setListener(this);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, galleryFragment).commit();
                break;
            case 1:
                SharedGalleryFragment sharedFragment = SharedGalleryFragment.newInstance(FragmentType.SHARED);
                sharedFragment.setListener(this);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, sharedFragment).commit();

                break;
            case 2:
                CommunityTabFragment communityTabFragment = CommunityTabFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, communityTabFragment).commit();
                mCommunityWidget.setVisibility(View.GONE);
                break;
            case 3:
                // Downloaded reuses GalleryFragment and differs from Saved only by its
                // FragmentType.
                GalleryFragment downloadedFragment = GalleryFragment.newInstance(FragmentType.DOWNLOADED);
                downloadedFragment.setListener(this);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, downloadedFragment).commit();
                mCommunityWidget.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * SheetLayout calls this when its expand animation finishes; the result comes back through
     * onActivityResult with REQUEST_CODE.
     */
    @Override
    public void onFabAnimationEnd() {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("IS_FIREBASE", false);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the editor's result collapses the sheet back into the button.
        if (requestCode == REQUEST_CODE) {
            mSheetLayout.contractFab();
        }
        // showLogoPromo is a one-shot flag, reset here on any returning result.
        if (AppManager.showLogoPromo) {
            AppManager.showLogoPromo = false;
            if (AppConstants.isAdFree || AppConstants.isShapesUnlocked || AppConstants.isSubscribed) {
                return;
            }
        }

    }

    /**
     * Gets a PurchaseValidatorUtil for the application context and gives it a listener that
     * forwards custom events to FabricLog and text to printText. It then runs the signature check
     * with this activity.
     */
    private void checkValidation() {
        PurchaseValidatorUtil purchaseValidatorUtil = PurchaseValidatorUtil.getInstance(getApplicationContext());
        purchaseValidatorUtil.setPurchaseValidatorListener(new PurchaseValidatorUtil.PurchaseValidatorListener() {
            @Override
            public void logCustomEvent(String eventName) {
                FabricLog.logFabricCustomEvent(eventName);
            }

            @Override
            public void onGetUidResponse() {

            }

            @Override
            public void print(String text) {
                MainActivity.this.printText(text);
            }
        });
        purchaseValidatorUtil.doSignatureCheck(this);
    }

    /**
     * Unbinding nulls the bound view fields; a second unbind throws, and the catch only prints
     * that.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            mUnbinder.unbind();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped for subscribed or shapes-unlocked users. Ad-free users still load the ad here, but
     * onBackPressed never shows it to them.
     */
    private void setupAdForExitInterstitial() {
        if (AppConstants.isSubscribed || AppConstants.isShapesUnlocked)
            return;
        AdMobKey key = new AdMobKey();
        key.setAdMobAppId("ADMOB_APP_ID");
        key.setAdMobBannerKey("ADMOB_BANNER_UNIT_ID");
        key.setAdMobInterstitialKey("ADMOB_INTERSTITIAL_UNIT_ID");
        AdMob.init(this, key);
        // A failed load sets doubleBackToExitPressedOnce, so the next back press on the Saved tab
        // exits at once. Closing the ad ends the process.
        AdMob.setListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                MainActivity.this.doubleBackToExitPressedOnce = true;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdManager.onDestroy();
                System.exit(0);
            }
        });
        AdMob.loadInterstitialAd(this);
    }

    // The exit interstitial is shown on every second attempt
    private boolean showExitInterstitialAd() {
        // Example: a stored 0 becomes 1, is saved, and false is returned; on the next call 1
        // becomes 2, resets to 0, and true is returned.
        int count = SharedPreference.getInt(this, "exit_interstitial_ad_count", 0);
        count = count + 1;
        if (count >= 2)
            count = 0;
        SharedPreference.putInt(this, "exit_interstitial_ad_count", count);
        return count == 0;
    }
}
