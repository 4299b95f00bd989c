/*
 * Shows a web page whose address and screen title come from the starting intent's "url" and
 * "title" extras. onCreate sets up the WebView with JavaScript, DOM storage and a wide viewport,
 * shows a progress dialog, then loads the page. The WebViewClient closes the dialog when a page
 * finishes, reports load errors as a toast and sends tapped links to other apps.
 */
package com.elronix.policies;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elronix.R;

public class Policy extends AppCompatActivity {
    private WebView webView;
    private String postUrl;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poli);

        postUrl = getIntent().getStringExtra("url");
        setTitle(getIntent().getStringExtra("title"));

        webView = findViewById(R.id.web_policy);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The dialog is shown before loadUrl and is closed only by onPageFinished.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        // This static switch enables remote debugging for every WebView in the app process, not
        // just this one.
        WebView.setWebContentsDebuggingEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            // Links followed from the page are handed to an external app via ACTION_VIEW instead
            // of opening here. Returning true stops the WebView from loading them itself. A
            // redirect of the page's own load comes with no link under a tap and loads here.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (view.getHitTestResult().getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // With no app able to open the link, only a toast shows; the page stays and
                    // the link still counts as handled.
                    Toast.makeText(Policy.this, "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                // The check keeps later page finishes, such as after a redirect, from dismissing a
                // dialog that is already gone.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(Policy.this, "Error:" + description, Toast.LENGTH_SHORT).show();
            }
        });

        webView.loadUrl(postUrl);
        webView.setHorizontalScrollBarEnabled(false);
    }
}
