// Stand-in for the Facebook SDK 3.x (the client of a sign-in service, which is not rebuilt here):
// only the members that the project calls.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * A request to the Graph server (GraphServer plays it here), or to its REST method.
 */
public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private String restMethod;
    private Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** A REST method is served under the path "/method/<name>". */
    public void setRestMethod(String restMethod) {
        this.restMethod = restMethod;
    }

    /** The answer comes later, on the UI thread. */
    public void executeAsync() {
        // Answered on the main thread here; the SDK sends requests from a background task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Response response = GraphServer.answer(session,
                        restMethod != null ? "/method/" + restMethod : graphPath, parameters, httpMethod);
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }
}
