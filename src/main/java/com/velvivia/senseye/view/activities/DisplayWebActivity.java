/*
 * Shows a web page in a WebView, taking the URL from an intent extra. from() builds the launch
 * intent for the subclass, which binds toolbar and webView and then calls initialize().
 * initialize() checks for an active connection before loading; with none, it shows an info dialog
 * whose confirmation navigates back. A progress dialog stays up while progress is below 100, and
 * the back key walks the web history before leaving.
 */
package com.velvivia.senseye.view.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.webkit.WebViewClientCompat;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.dialogs.GenericInfoDialog;

public class DisplayWebActivity extends BaseNavigationUpActivity
        implements GenericInfoDialog.OnDismissGenericInfoDialogClickListener {

    private static final String TAG = "DisplayWebActivity";

    /**
     * Intent key written by from() and read back in initialize().
     */
    private static final String EXTRA_URL = "url";

    /**
     * Toolbar and webView are assigned by the subclass after the layout is set and are null before
     * that.
     */
    Toolbar toolbar;

    WebView webView;

    /**
     * Created on the first progress report below 100 and reused afterwards.
     */
    private ProgressDialog dialog;

    // -------------------------------
    // Class methods
    // -------------------------------
    public static Intent from(Context context, String webUrl) {
        // Targets the subclass, which binds the views and calls initialize(); the URL travels as
        // an extra.
        Intent intent = new Intent(context, DisplayWebActivity_.class);
        intent.putExtra(EXTRA_URL, webUrl);
        return intent;
    }

    // -------------------------------
    // Lifecycle
    // -------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy() keeps the progress dialog from outliving the
        // activity's window.
        dismissDialog();
        super.onDestroy();
    }

    protected void showDialog() {
        // Repeated progress callbacks never stack dialogs: the first creates one, and later ones
        // only reshow a hidden one.
        if (dialog == null) {
            dialog = ProgressDialog.show(DisplayWebActivity.this, null,
                    getString(R.string.loading));
        } else if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    void initialize() {
        Log.v(TAG, "initialize");

        setDisplayHomeAsUpEnabled(toolbar);
        setTitle(R.string.help_item_legal);

        // May be null when the extra is absent; TextUtils.isEmpty below treats null and empty
        // alike, and then nothing is loaded.
        String webUrl = getIntent().getStringExtra(EXTRA_URL);

        // With a client set, links open inside this WebView rather than in another app.
        webView.setWebViewClient(new WebViewClientCompat());
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                Log.v(TAG, "Progress = " + progress);
                // Example: reports of 10 and 60 keep the dialog up and 100 dismisses it; a later
                // load that drops below 100 shows it again.
                if (progress != 100) {
                    showDialog();
                }
                if (progress == 100) {

                    dismissDialog();
                    Log.v(TAG, "loading finished");
                }
            }

        });

        if (!TextUtils.isEmpty(webUrl)) {

            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);

            // A null result, meaning no default network, and a disconnected one both lead to the
            // error dialog instead of a load.
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {

                webView.loadUrl(webUrl);

            } else {

                // Confirming this dialog calls onConfirmationClicked, which goes back; with no
                // page loaded there is no history, so it falls through to the base back handling.
                GenericInfoDialog.newInstance(
                        getString(R.string.connectivity_error)).show(
                        getSupportFragmentManager(),
                        "GenericInfoDialog");
            }

        }
    }

    @Override
    public void onBackPressed() {

        // Back steps through the WebView history first and leaves the activity only when none is
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    // -------------------------------
    // OnDismissGenericInfoDialogClickListener
    // -------------------------------

    @Override
    public void onConfirmationClicked() {
        onBackPressed();
    }

}
