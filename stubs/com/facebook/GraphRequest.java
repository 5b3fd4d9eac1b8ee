// Stands in for GraphRequest of the Facebook Android SDK. Nobody is signed in and nothing is sent
// to Facebook: every request is answered with an error response through its callback.
package com.facebook;

import android.os.Bundle;

import java.io.File;
import java.io.FileNotFoundException;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface OnProgressCallback extends Callback {
        void onProgress(long current, long max);
    }

    GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    /**
     * Unlike the Facebook SDK, which uploads the file with its caption and params, this stub only
     * checks that the file exists and ignores caption and params.
     */
    public static GraphRequest newUploadPhotoRequest(AccessToken accessToken, String graphPath, File file,
            String caption, Bundle params, Callback callback) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public static GraphRequest newDeleteObjectRequest(AccessToken accessToken, String id, Callback callback) {
        return new GraphRequest(accessToken, id, callback);
    }

    public final Callback getCallback() {
        return callback;
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    public GraphRequestAsyncTask executeAsync() {
        GraphRequestAsyncTask task = new GraphRequestAsyncTask(this);
        task.execute();
        return task;
    }

    /**
     * No request reaches the Graph API here: the error text depends only on whether a token was
     * given, and an OnProgressCallback never hears onProgress.
     */
    GraphResponse execute() {
        String reason = accessToken == null ? "No user is signed in to Facebook"
                : "Facebook cannot be reached from this build";
        return new GraphResponse(null, new FacebookRequestError(reason + " (" + graphPath + ")"));
    }
}
