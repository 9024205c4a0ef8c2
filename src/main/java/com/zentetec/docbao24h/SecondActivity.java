/*
 * Fetches the article's URL with GetStringFromUrl on a background task. When the result comes back
 * on the main thread, it either shows the text in the WebView as HTML or shows a short toast if
 * nothing arrived.
 */
package com.zentetec.docbao24h;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.widget.Toast;

import com.zentetec.docbao24h.helper.GetStringFromUrl;

/**
 * Shows the content of one article. The intent extra "message" holds the URL of its content.
 */
public class SecondActivity extends ActionBarActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        // Assigned before the download starts because the success callback reads it.
        webView = (WebView) findViewById(R.id.webView);

        GetStringFromUrl content = new GetStringFromUrl(getIntent().getStringExtra("message"));
        content.setDataDownloadListener(new GetStringFromUrl.DataDownloadListener() {
            @Override
            public void dataDownloadedSuccessfully(Object data) {
                // With a null base URL the page's base is about:blank, so relative links and
                // images in the fetched HTML do not resolve against the article's address.
                webView.loadDataWithBaseURL(null, data.toString(), "text/html", "UTF-8", null);
            }

            @Override
            public void dataDownloadFailed() {
                Toast.makeText(SecondActivity.this, "Không load được dữ liệu !!!", Toast.LENGTH_SHORT).show();
            }
        });
        content.execute();
    }
}
