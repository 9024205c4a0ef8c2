/*
 * Meant to be used in order: construct with the URL, set the listener, then execute once.
 * doInBackground turns any exception into a null result, and onPostExecute uses that null to
 * choose between the two listener calls.
 */
package com.zentetec.docbao24h.helper;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the text at a URL off the main thread and hands it to the listener. A failed request or
 * an error status calls dataDownloadFailed.
 */
public class GetStringFromUrl extends AsyncTask<Void, Void, String> {

    public interface DataDownloadListener {
        void dataDownloadedSuccessfully(Object data);

        void dataDownloadFailed();
    }

    String url;
    DataDownloadListener dataDownloadListener;

    public GetStringFromUrl(String url) {
        this.url = url;
    }

    /**
     * Required before execute, because onPostExecute calls the listener without a null check.
     */
    public void setDataDownloadListener(DataDownloadListener dataDownloadListener) {
        this.dataDownloadListener = dataDownloadListener;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // throws for an error status too
            InputStream in = new URL(url).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read blocks until at least one byte arrives or the stream ends, so the loop stops at
            // -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            // An empty body yields an empty string, not null, and still counts as a success.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            dataDownloadListener.dataDownloadFailed();
        } else {
            dataDownloadListener.dataDownloadedSuccessfully(result);
        }
    }
}
