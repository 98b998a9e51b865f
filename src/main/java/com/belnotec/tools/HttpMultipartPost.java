/*
 * Runs as an AsyncTask. onPreExecute may show the shared dialog, and doInBackground builds the
 * whole multipart body in memory and sends it through Datalib.post. onPostExecute closes the
 * dialog and hands the MsgTip to the Handler through Datalib.deliver. The reply is read by
 * Datalib.tip, so no usable reply gives code 0.
 */
package com.belnotec.tools;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Uploads one file (and the username, which makes it that user's avatar) to the server's
 * "Upload" as multipart/form-data. The Handler gets a MsgTip whose msg, on flag 1, is the
 * absolute URL of the stored file.
 */
public class HttpMultipartPost extends AsyncTask<Void, Void, MsgTip> {
    private final Context context;
    private final String filePath;
    private final boolean showProgress;
    private final String username;
    private final Handler handler;

    /** showProgress shows the shared progress dialog while the file is sent. */
    public HttpMultipartPost(Context context, String filePath, boolean showProgress, String username,
            Handler handler) {
        this.context = context;
        this.filePath = filePath;
        this.showProgress = showProgress;
        this.username = username;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        // The dialog needs an Activity; with any other Context no dialog is shown.
        if (showProgress && context instanceof Activity) CustomProgressDialog.startProgressDialog((Activity) context);
    }

    @Override
    protected MsgTip doInBackground(Void... params) {
        // The boundary comes from the current time. Each part starts with "--" and the boundary,
        // and the body ends with the boundary followed by "--".
        String boundary = "----belnotec" + System.currentTimeMillis();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            String name = new File(filePath).getName();
            // The username part comes first, then the file part's headers. The filename is the
            // last path segment, so "/sdcard/DCIM/a.jpg" gives "a.jpg".
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"username\"\r\n\r\n"
                    + (username == null ? "" : username) + "\r\n--" + boundary
                    + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // The whole file is read into memory so Datalib.post can send a fixed Content-Length.
            try (InputStream in = new FileInputStream(filePath)) {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
            }
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            return Datalib.tip(Datalib.post(System.getProperty("belnotec.server", Datalib.HOST) + "Upload",
                    "multipart/form-data; boundary=" + boundary, body.toByteArray()));
        } catch (Exception e) {
            // A missing or unreadable file gives a fresh MsgTip, which is delivered as if no reply
            // came.
            return new MsgTip();
        }
    }

    @Override
    protected void onPostExecute(MsgTip result) {
        if (showProgress) CustomProgressDialog.stopProgressDialog();
        Datalib.deliver(handler, result);
    }
}
