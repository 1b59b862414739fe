/*
 * Hosts a BrowserController over the lilith_sdk_browser layout and loads its URL and title from
 * the intent extras on first start, or from saved state after recreation. Both sources use the
 * EXTRA_URL and EXTRA_TITLE keys, so onSaveInstanceState writes the controller's current values
 * where restoreBrowserState will look for them. The system back key first walks the browser
 * history, the back button in the layout closes the screen outright, and onDestroy tears down the
 * web view.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.BrowserController;

/**
 * Wrapper for running a browser.
 * 
 * This activity can be started using an intent. The Intent should contain the
 * string url in Extra {@link #EXTRA_URL}.
 */
public class SDKBrowserActivity extends BaseActivity implements View.OnClickListener{

    public static final String EXTRA_URL = "extra_url";

    public static final String EXTRA_TITLE = "extra_title";
    
    /**
     * Int orientation constant passed straight to setRequestedOrientation.
     */
    public static final String EXTRA_ORIENTATION = "extra_orientation";

    private BrowserController mBrowserController;

    private ImageButton backButton;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        if (intent != null) {
            // The orientation is only changed when the extra is present, so the -1 fallback is
            // never applied.
            if (intent.hasExtra(EXTRA_ORIENTATION)) {
                setRequestedOrientation(intent.getIntExtra(EXTRA_ORIENTATION,
                        -1));
            }
            // Must run before restoreBrowserState and findViewById, because it creates the
            // controller and sets the content view they rely on.
            updateSystemUi();
            // A fresh start reads the intent extras; after recreation the saved bundle holds the
            // last URL and title instead.
            restoreBrowserState(savedInstanceState == null ? intent.getExtras() : savedInstanceState);

            backButton = (ImageButton) findViewById(R.id.ib_back);
            backButton.setOnClickListener(this);
        }
    }
    
    
    /**
     * Create Browser.
     */
    private void updateSystemUi() {
        View view = getLayoutInflater().inflate(R.layout.lilith_sdk_browser, null);
        mBrowserController = new BrowserController(view);
        setContentView(view);
    }
    
    private void restoreBrowserState(Bundle savedInstanceState) {
        // A null bundle loads nothing and leaves the title unset.
        if (savedInstanceState != null) {
            mBrowserController
                    .setTitle(savedInstanceState.getString(EXTRA_TITLE));
            mBrowserController
            .loadUrl(savedInstanceState.getString(EXTRA_URL));
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Saves the page currently shown, not the one originally requested, so recreation resumes
        // where the user was.
        if (mBrowserController != null) {
            outState.putString(EXTRA_URL, mBrowserController.getUrl());
            outState.putString(EXTRA_TITLE, mBrowserController.getTitle());
        }
    }

    @Override
    public void onBackPressed() {
        // Go back in the browser first; leave the activity only if that is not possible
        if (!mBrowserController.goBackIfPossible()) {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onClick(View v) {
        // Closes the screen immediately, unlike the system back key, which first steps back
        // through the page history.
        if (v == backButton) {
            finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the controller's web view when the activity goes away.
        mBrowserController.destroyWebView();
    }
}
