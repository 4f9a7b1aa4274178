// Stand-in for the Facebook SDK 3.x (the client of a sign-in service, which is not rebuilt here):
// only the members that the project calls. The dialog's page is Facebook's; here a WebView loads
// it and the dialog completes the way the page does.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.android.Util;

/**
 * A dialog page for an action ("feed", "apprequests", ...): its redirect to fbconnect://success
 * hands the values to onComplete; cancelling the dialog reports a cancellation.
 */
public class WebDialog extends Dialog {
    static final String REDIRECT_URI = "fbconnect://success";

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final String url;
    private OnCompleteListener listener;

    public WebDialog(Context context, String action, Bundle parameters, int theme, OnCompleteListener listener) {
        super(context, theme);
        this.url = "https://m.facebook.com/dialog/" + action + "?" + Util.encodeUrl(parameters);
        this.listener = listener;
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                complete(null, new FacebookOperationCanceledException("User canceled the dialog"));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // JavaScript stays off, as in any new WebView; the real dialog turns it on.
        WebView webView = new WebView(getContext());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String redirect) {
                if (!redirect.startsWith(REDIRECT_URI)) {
                    return false;
                }
                Uri uri = Uri.parse(redirect);
                Bundle values = new Bundle();
                for (String name : uri.getQueryParameterNames()) {
                    values.putString(name, uri.getQueryParameter(name));
                }
                // Error values in the redirect still arrive as success here; the real dialog
                // reports them as an error or a cancellation.
                complete(values, null);
                dismiss();
                return true;
            }
        });
        webView.loadUrl(url);
        setContentView(webView);
    }

    /** Each dialog completes once. */
    private void complete(Bundle values, FacebookException error) {
        OnCompleteListener completed = listener;
        listener = null;
        if (completed != null) {
            completed.onComplete(values, error);
        }
    }

    /** Builds a dialog for the session's app and user. */
    public static class Builder {
        private final Context context;
        private final Session session;
        private final String action;
        private final Bundle parameters;
        private OnCompleteListener listener;

        Builder(Context context, Session session, String action, Bundle parameters) {
            this.context = context;
            this.session = session;
            this.action = action;
            this.parameters = parameters;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            parameters.putString("app_id", session.getApplicationId());
            parameters.putString("access_token", session.getAccessToken());
            parameters.putString("redirect_uri", REDIRECT_URI);
            return new WebDialog(context, action, parameters, android.R.style.Theme_Translucent_NoTitleBar, listener);
        }
    }

    public static class FeedDialogBuilder extends Builder {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, "feed", parameters);
        }
    }

    public static class RequestsDialogBuilder extends Builder {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, "apprequests", parameters);
        }
    }
}
