/*
 * Shows the COPPA email flow as a full-screen dialog fragment that hosts a WebView, while a
 * presenter decides what to show and when to close. show() packs the options and a ResultReceiver
 * into arguments. onCreate combines them with the email storage from the COPPA singleton into a
 * CoppaPresenter, and dismisses the dialog if anything is missing. onViewCreated configures the
 * window and WebView and asks the presenter to load content, and onDestroyView detaches it. Back
 * presses and page events go to the presenter, which calls back into the View methods here. A
 * layout listener tracks the soft keyboard and shifts the page with JavaScript so a text or email
 * input stays above it.
 */
package games.my.mrgs.coppa.internal.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.internal.CoppaIml;
import games.my.mrgs.coppa.internal.CoppaStorage;
import games.my.mrgs.coppa.internal.utils.AlertUtils;
import games.my.mrgs.coppa.internal.utils.KeyboardUtils;
import games.my.mrgs.gdpr.R;
import games.my.mrgs.utils.MRGSStringUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CoppaDialog extends DialogFragment implements Contract.View {

    // extra
    private static final String TAG = "MRGSCoppaDialog";
    /**
     * Argument keys shared by show(), which writes them, and createPresenter, which reads them.
     */
    private static final String EXTRA_OPTIONS = "coppa_options";
    private static final String EXTRA_CALLBACK = "callback";

    // views
    private WebView webView;
    private View loaderView;
    private TextView loaderTextView;


    // presenter
    private Contract.Presenter presenter;

    /**
     * The keyboard state last seen by the layout listener. With it, each JavaScript adjustment
     * runs once per show or hide transition rather than on every layout pass.
     */
    private boolean isKeyboardShow;

    //-------------------------------------------------------------------------------------------
    // Dialog lifecycle
    //-------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // On failure the presenter stays null. The null checks in onViewCreated, onDestroyView and
        // onBackPressed depend on that.
        if (!createPresenter(getArguments())) {
            Log.d(TAG, "Couldn't extract arguments, so close the dialog");
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_coppa, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Window window = getDialog().getWindow();
        if(window != null) {
            // On API 30 and up the system bars are hidden through the insets controller and come
            // back briefly on swipe. Below 30 the status bar is only made translucent.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                // Drawing behind system windows is requested only below API 35.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    WindowCompat.setDecorFitsSystemWindows(window,false);
                }
                WindowInsetsControllerCompat windowInsetsController =
                        WindowCompat.getInsetsController(window, window.getDecorView());
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
                windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }else{
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        webView = view.findViewById(R.id.web_view);
        loaderView = view.findViewById(R.id.loader_view);
        loaderTextView = view.findViewById(R.id.loader_text);

        applyRootLayout(view);
        // Runs after the views are bound and after the presenter was created in onCreate, because
        // the WebClient is given the presenter and the keyboard listener needs the dialog window.
        applyWebViewSettings(webView);

        if (presenter != null) {
            presenter.loadContent();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The anonymous Dialog overrides back handling without calling super, so the system back
        // key never cancels the dialog by default; it goes to the presenter instead.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                CoppaDialog.this.onBackPressed();
            }
        };
    }

    @Override
    public int getTheme() {
        return R.style.CoppaDialogTheme;
    }

    /**
     * super is not called, so the fragment saves no instance state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // no-op
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onDetach();
        }
        super.onDestroyView();
    }

    //-------------------------------------------------------------------------------------------
    // Presenter initialization
    //-------------------------------------------------------------------------------------------

    private boolean createPresenter(@Nullable Bundle arguments) {
        // A Bundle with no keys at all counts as missing arguments.
        if (arguments == null || arguments.isEmpty()) {
            Log.d(TAG, "Arguments cannot be null or empty");
            return false;
        }

        CoppaOptions options;
        ResultReceiver callback;
        try {
            // Either value can be null, since show() accepts nulls, and it is passed to the
            // presenter as is.
            options = arguments.getParcelable(EXTRA_OPTIONS);
            callback = arguments.getParcelable(EXTRA_CALLBACK);
        } catch (Throwable t) {
            Log.d(TAG, "Extract arguments, failed: " + t);
            return false;
        }

        // Assumes the COPPA singleton is a CoppaIml; without email storage no presenter is built.
        CoppaStorage storage = ((CoppaIml) MRGSCOPPA.getInstance()).getEmailStorage();
        if (storage == null) {
            Log.d(TAG, "Get storage, failed: cause storage is null");
            return false;
        }

        this.presenter = new CoppaPresenter(this, options, storage, callback);
        return true;
    }

    //-------------------------------------------------------------------------------------------
    // Contract.View
    //-------------------------------------------------------------------------------------------

    @Override
    public Context getContext() {
        // Returns the application context, not the activity itself.
        return getActivity().getApplicationContext();
    }

    @Override
    public void showPage(@NonNull String urlContent) {
        // Each View method checks isDetached first, so presenter calls that arrive after detach
        // are ignored.
        if (isDetached()) {
            return;
        }
        // The string is rendered as UTF-8 HTML with no base URL rather than fetched as an address.
        webView.loadDataWithBaseURL(null, urlContent, "text/html", "utf-8", null);
    }

    @Override
    public void closeDialog() {
        if (isDetached()) {
            return;
        }
        // Page loading is stopped before dismissing. Allowing state loss lets the dismiss go
        // through even after the activity has saved its state.
        webView.stopLoading();
        dismissAllowingStateLoss();
    }

    @Override
    public void showLoader(@NonNull String status) {
        if (isDetached()) {
            return;
        }
        loaderTextView.setText(status);
        loaderView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoader() {
        if (isDetached()) {
            return;
        }
        // INVISIBLE rather than GONE, so the loader keeps its layout space.
        loaderView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showError(@NonNull String title, @NonNull String message) {
        if (isDetached()) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            AlertUtils.showAlert(activity, title, message);
        }
    }

    @Override
    public void hideKeyboard() {
        if (isDetached()) {
            return;
        }
        KeyboardUtils.hideKeyboard(getDialog());
    }

    //-------------------------------------------------------------------------------------------
    // Implementation
    //-------------------------------------------------------------------------------------------

    private void onBackPressed() {
        if (isDetached()) {
            return;
        }

        if (presenter != null) {
            presenter.onBackPressed();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void applyWebViewSettings(WebView webView) {
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        // The page gets JavaScript and DOM storage, and minimum font sizes of 1 so page-defined
        // small sizes apply. Safe Browsing is turned off where the API exists, from API 26.
        webView.setWebViewClient(new WebClient(presenter));
        webView.setWebChromeClient(new ChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMinimumFontSize(1);
        webView.getSettings().setMinimumLogicalFontSize(1);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }
        setKeyboardHeightOffset(webView);
    }

    private void applyRootLayout(@NonNull View root) {
    }

    //-------------------------------------------------------------------------------------------
    // Static
    //-------------------------------------------------------------------------------------------

    public static void show(@NonNull Activity activity, @Nullable CoppaOptions options,
                            @Nullable ResultReceiver callback) {

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_OPTIONS, options);
        args.putParcelable(EXTRA_CALLBACK, callback);

        CoppaDialog dialog = new CoppaDialog();
        dialog.setArguments(args);
        // The dialog is added by tag without a container view, and commitAllowingStateLoss lets
        // show() work after the activity saved its state.
        activity.getFragmentManager().beginTransaction().add(dialog, "MRGSCoppaDialog").commitAllowingStateLoss();
    }

    private void setKeyboardHeightOffset(final WebView webView) {
        // getDialog() must already exist, which holds because this runs from onViewCreated.
        final View decorView = getDialog().getWindow().getDecorView();

        ViewTreeObserver viewTreeObserver = webView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final Rect r = new Rect();
                // The decor height minus (visible frame bottom + top) estimates the keyboard
                // height. For example, a decor of 2000 with a frame of top 0 and bottom 1200 gives
                // 800 px, which is treated as the keyboard shown. A result of 0 or less counts as
                // hidden.
                int heightDiff = decorView.getHeight();
                decorView.getWindowVisibleDisplayFrame(r);
                int diff = heightDiff - (r.bottom + r.top);
                if (diff > 0) {
                    if (!isKeyboardShow) {
                        isKeyboardShow = true;
                        // The script runs only once the page reports full load progress.
                        if (webView.getProgress() == 100) {
                            // For the first text or email input, the script returns
                            // window.outerHeight minus that input's bottom edge, which is the
                            // space below the input. With no such input it returns undefined.
                            webView.evaluateJavascript(
                                    "javascript:(function(){var elements = document.querySelectorAll('input');for(var i = 0; i < elements.length; i++){   if(elements[i].type.toLowerCase() == 'text' || elements[i].type.toLowerCase() == 'email'){       return (window.outerHeight - elements[i].getBoundingClientRect().bottom);   }};})()",
                                    new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String inputBottomStr) {
                                            MRGSLog.d("Coppa web view visible value: " + inputBottomStr);
                                            // Skips results that carry no number, such as "null"
                                            // or an empty string.
                                            if (isJsValueExist(inputBottomStr)) {
                                                // The value may be fractional and is truncated; for
                                                // example, "345.6" becomes 345.
                                                int inputBottom = (int) Double.parseDouble(inputBottomStr);
                                                setInputKeyboardOffsetIfNeed(webView, diff, inputBottom);
                                            }
                                        }
                                    });
                        }
                    }
                } else {
                    if (isKeyboardShow) {
                        isKeyboardShow = false;
                        if (webView.getProgress() == 100) {
                            // When the keyboard hides, the root element's bottom offset is reset
                            // to 0px, but only if the page has a text or email input.
                            webView.loadUrl("javascript:(function(){var elements = document.querySelectorAll('input');for(var i = 0; i < elements.length; i++){   if(elements[i].type.toLowerCase() == 'text' || elements[i].type.toLowerCase() == 'email'){      document.firstElementChild.style.bottom = 0 + 'px';   }};})()", null);
                        }
                    }
                }
            }
        });
    }

    private boolean isJsValueExist(String js) {
        // evaluateJavascript returns values JSON-encoded, so a missing value arrives as "null" and
        // an empty string as "\"\"".
        return (MRGSStringUtils.isNotEmpty(js) && !js.equals("null") && !js.equals("\"\""));
    }

    private void setInputKeyboardOffsetIfNeed(WebView webView, int keyboardHeight, int inputBottom) {
        // Keyboard pixels are divided by display density to get dp; for example, 800 px at density
        // 2.0 gives 400 dp. That value is compared with the page-reported space below the input as
        // if both used the same unit.
        int keyboardHeightDp = (int) (keyboardHeight / (getResources().getDisplayMetrics().density));
        // A shift is needed only when the space below the input is smaller than the keyboard. For
        // example, 150 < 400 gives an offset of 400 - 150 + input.clientHeight, so a 40 px input
        // moves the root up by 290px.
        if (inputBottom < keyboardHeightDp && webView.getProgress() == 100) {
            // The root becomes relatively positioned and its bottom offset is set as each matching
            // input is visited. With several inputs, the last one's clientHeight decides the final
            // value.
            webView.evaluateJavascript("javascript:(function(){ function offsetInput(input){   var offsetHeight = parseInt(" + (keyboardHeightDp - inputBottom) + " + input.clientHeight);   document.firstElementChild.style.position = 'relative';   document.firstElementChild.style.bottom = offsetHeight + 'px';};var elements = document.querySelectorAll('input');for(var i = 0; i < elements.length; i++){   if(elements[i].type.toLowerCase() == 'text' || elements[i].type.toLowerCase() == 'email'){       elements[i].addEventListener('focus', offsetInput(elements[i]));   }};})()", null);
        }
    }
}
