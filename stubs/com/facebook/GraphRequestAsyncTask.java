// Stands in for GraphRequestAsyncTask of the Facebook Android SDK: runs its requests off the main
// thread and hands each response to the request's callback on the main thread.
package com.facebook;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class GraphRequestAsyncTask extends AsyncTask<Void, Void, List<GraphResponse>> {
    private final GraphRequest[] requests;

    public GraphRequestAsyncTask(GraphRequest... requests) {
        this.requests = requests;
    }

    @Override
    protected List<GraphResponse> doInBackground(Void... params) {
        List<GraphResponse> responses = new ArrayList<GraphResponse>();
        for (GraphRequest request : requests) {
            responses.add(request.execute());
        }
        return responses;
    }

    @Override
    protected void onPostExecute(List<GraphResponse> responses) {
        for (int i = 0; i < requests.length; i++) {
            GraphRequest.Callback callback = requests[i].getCallback();
            if (callback != null) {
                callback.onCompleted(responses.get(i));
            }
        }
    }
}
