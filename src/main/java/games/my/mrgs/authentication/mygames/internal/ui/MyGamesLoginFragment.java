/*
 * The controller is built in onCreate and writes its state back in onSaveInstanceState. The web
 * view asks the controller whether to take each navigation and loads the URL it gives. A failing
 * main page reports the error to the controller and closes the dialog, while a cancel reports a
 * plain dismiss.
 */
package games.my.mrgs.authentication.mygames.internal.ui;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RestrictTo;

import games.my.mrgs.authentication.internal.WebViewInterface;

/**
 * The MY.GAMES login page in a web view: the controller gives the page and takes the redirect
 * that ends the login; closing the dialog cancels it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MyGamesLoginFragment extends DialogFragment implements WebViewInterface {

    private MyGamesLoginController controller;
    private boolean finished;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so a recreated dialog resumes from the controller's
        // saved values.
        controller = new MyGamesLoginController(this, savedInstanceState != null ? savedInstanceState : getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The controller decides; returning true stops the web view from loading that URL
                // itself.
                return controller.shouldOverrideUrlLoading(request.getUrl().toString());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors of sub-resources are ignored; only a failing main page ends the login.
                if (request.isForMainFrame()) {
                    finished = true;
                    controller.dismissWithError(String.valueOf(error.getDescription()));
                    dismiss();
                }
            }
        });
        webView.loadUrl(controller.getUrl());
        return webView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        controller.saveStateToBundle(outState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The flag keeps a cancel that follows an error or a dismiss from reporting to the
        // controller again.
        if (!finished) {
            finished = true;
            controller.dismiss();
        }
    }

    @Override
    public void dismiss() {
        finished = true;
        // dismissAllowingStateLoss still closes the dialog after the activity has saved its state,
        // where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }
}
