/*
 * A one-screen in-app browser: a WebView with an address bar, title row, favicon, progress bars, a
 * spinning refresh icon and a popup menu for forward, back, reload and stop. The address is kept
 * in preferences under a decoded key; onCreate stores the incoming extra there, and setupWebView
 * later reads it back, turns non-matching text into an encoded search address and loads it.
 * ChromeClient and PageClient feed page events back into the bars, title, favicon and address
 * field, and hand certain addresses to outside activities. A one-second scheduled task resets the
 * back-press counter, so two back presses before the next reset close the screen.
 */
package app.pridevex.vpncore.rj5gxv2ray.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.DeviceHelper;
import unnamed.R;
import unnamed.StringDecoder;

/**
 * Views are looked up in initViews, and every WebView callback and listener writes to them, so
 * initViews has to run before setupWebView or any page event.
 */
public class webActivity extends OpenVPNClientBase {
    public ImageView backButton;
    /**
     * Starts at -1, but the scheduled reset runs with no delay and sets it to 0 almost at once, so
     * in practice presses count up from 0.
     */
    public int backPressCount = -1;
    public ImageView clearButton;
    public Context context;
    public ImageView faviconView;
    public ImageView goButton;
    /**
     * Static, so the flag is shared by every instance of this screen. reloadPage reads it to
     * choose between a full setupWebView and a plain WebView reload, and clears it afterwards.
     */
    public static boolean isSpecialUrl;
    public ProgressBar loadingBar;
    public ImageView menuButton;
    public ProgressBar progressBar;
    public ImageView refreshIcon;
    /**
     * Single-thread scheduler that only posts counter resets. It is shut down in onDestroy.
     */
    public ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Recreated by every loading() call and cancelled in loaded(). It stays null until the first
     * load starts.
     */
    public RotateAnimation rotateAnimation = null;
    public TextView titleView;
    public EditText urlField;
    public WebView webView;

    /**
     * Turns WebView progress, title and icon events into updates of the bars, title row and
     * favicon.
     */
    public class ChromeClient extends WebChromeClient {
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            webActivity.this.setFavicon(icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            webActivity.this.setFavicon(view.getFavicon());
            webActivity.this.titleView.setText(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Each tint comes from progressColor, so the bars change colour only at multiples of
            // ten and use the accent colour in between.
            webActivity.this.loadingBar.setIndeterminateTintList(ColorStateList.valueOf(webActivity.this.progressColor(newProgress)));
            webActivity.this.loadingBar.setProgressTintList(ColorStateList.valueOf(webActivity.this.progressColor(newProgress)));
            webActivity.this.progressBar.setIndeterminateTintList(ColorStateList.valueOf(webActivity.this.progressColor(newProgress)));
            webActivity.this.progressBar.setProgressTintList(ColorStateList.valueOf(webActivity.this.progressColor(newProgress)));
            webActivity.this.progressBar.setSecondaryProgressTintList(ColorStateList.valueOf(webActivity.this.progressColor(newProgress)));
            webActivity.this.progressBar.setProgress(newProgress);
            // The secondary bar runs five points ahead of the main one, e.g. progress 40 shows a
            // secondary fill of 45.
            webActivity.this.progressBar.setSecondaryProgress(newProgress + 5);
            // The title row collapses while the title text is empty and reappears once
            // onReceivedTitle or onPageFinished fills it.
            webActivity.this.titleView.setVisibility(Objects.equals(webActivity.this.titleView.getText().toString(), "") ? View.GONE : View.VISIBLE);
            // Progress 1 to 99 counts as loading and locks the address field. Only 0 and 100
            // unlock it and restore the idle controls.
            if (newProgress != 100 && newProgress != 0) {
                webActivity.this.urlField.setEnabled(false);
                webActivity.this.loading();
            } else {
                webActivity.this.urlField.setEnabled(true);
                webActivity.this.loaded();
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Mirrors navigation into the address field and favicon, sends failed loads to a decoded
     * address, and hands some addresses to other apps instead of loading them.
     */
    public class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webActivity.this.setFavicon(view.getFavicon());
            // onPageFinished writes the final address back into the field, which also fires the
            // field's TextWatcher and may save the address to preferences.
            webActivity.this.urlField.setText(url);
            webActivity.this.titleView.setText(view.getTitle());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            webActivity.this.urlField.setText(url);
            webActivity.this.setFavicon(view.getFavicon());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Setting the flag makes the next reloadPage rebuild through setupWebView instead of
            // reloading the error page itself.
            isSpecialUrl = true;
            if (DeviceHelper.isNetworkAvailable(webActivity.this)) {
                webActivity.this.webView.loadUrl(StringDecoder.decode("", ""));
            } else {
                webActivity.this.webView.loadUrl(StringDecoder.decode("", ""));
            }
        }

        /**
         * Returns true only when an outside activity was started for the address. Returning false,
         * including when startActivity throws, lets the WebView load the address itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            webActivity.this.urlField.setText(url);
            webActivity.this.setFavicon(view.getFavicon());
            if (url.contains(StringDecoder.decode("", ""))) {
                try {
                    // Parses the address as an intent URI; the result is then narrowed by
                    // limitToBrowsable before it is started.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        limitToBrowsable(intent);
                        webActivity.this.context.startActivity(intent);
                        return true;
                    }
                } catch (Exception ignored) {  }
            } else if (url.contains(StringDecoder.decode("", ""))) {
                Intent intent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                try {
                    webActivity.this.context.startActivity(intent);
                    return true;
                } catch (Exception ignored) {  }
            } else if (url.contains(StringDecoder.decode("", ""))) {
                Intent intent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                try {
                    webActivity.this.context.startActivity(intent);
                    return true;
                } catch (Exception ignored) {  }
            } else {
                // Addresses that contain neither of these two decoded markers go through the finer
                // checks below. Addresses that contain either one go to the final else branch,
                // which always tries an outside view intent.
                if (!url.contains(StringDecoder.decode("", "")) && !url.startsWith(StringDecoder.decode("", ""))) {
                    if (url.contains(StringDecoder.decode("", "")) || url.startsWith(StringDecoder.decode("", ""))) {
                        if (url.contains(StringDecoder.decode("", ""))) {
                            // Removes one decoded piece, then keeps only the text before a decoded
                            // terminator. If the terminator is absent, indexOf returns -1 and
                            // substring throws; that exception is not inside the try and is not
                            // caught here.
                            String strippedUrl = url.replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                            url = strippedUrl.substring(0, strippedUrl.indexOf(StringDecoder.decode("", "")));
                        }
                        Intent intent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                        try {
                            webActivity.this.context.startActivity(intent);
                            return true;
                        } catch (Exception ignored) {  }
                    } else if (url.contains(StringDecoder.decode("", ""))) {
                        Intent intent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                        try {
                            webActivity.this.context.startActivity(intent);
                            return true;
                        } catch (Exception ignored) {  }
                    } else if (!url.startsWith(StringDecoder.decode("", "")) && !url.startsWith(StringDecoder.decode("", ""))) {
                        Intent intent = null;
                        try {
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        } catch (URISyntaxException ignored) {  }
                        if (intent != null) {
                            limitToBrowsable(intent);
                            try {
                                webActivity.this.context.startActivity(intent);
                                return true;
                            } catch (Exception ignored) {  }
                        }
                    }
                } else {
                    try {
                        Intent intent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                        webActivity.this.context.startActivity(intent);
                        System.out.println(StringDecoder.decode("", ""));
                        return true;
                    } catch (Exception ignored) {  }
                }
            }
            // Reached when no branch started an activity, so the WebView handles the navigation
            // itself.
            return false;
        }
    }

    /**
     * With the BROWSABLE category added and the explicit component and selector cleared, the
     * intent can only resolve to activities that declare themselves browsable.
     */
    private static void limitToBrowsable(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
    }

    private void loading() {
        // The pivot is at 37 percent of the parent on both axes, with one full turn every two
        // seconds, repeated until loaded() clears it.
        this.rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_PARENT, 0.37f, Animation.RELATIVE_TO_PARENT, 0.37f);
        this.rotateAnimation.setDuration(2000L);
        this.rotateAnimation.setRepeatCount(Animation.INFINITE);
        this.rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
        this.clearButton.setVisibility(View.GONE);
        this.goButton.setVisibility(View.GONE);
        this.loadingBar.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.refreshIcon.setVisibility(View.VISIBLE);
        this.refreshIcon.startAnimation(this.rotateAnimation);
        // The flag is true when the address field contains either of two decoded substrings. The
        // same test runs in loaded() and in stop handling, so the flag follows whatever address is
        // showing.
        isSpecialUrl = this.urlField.getText().toString().contains(StringDecoder.decode("", "")) || this.urlField.getText().toString().contains(StringDecoder.decode("", ""));
    }

    private void loaded() {
        hideKeyboard(this.urlField);
        // The clear and go buttons appear only when the address field holds text, as the
        // TextWatcher also does.
        this.clearButton.setVisibility(this.urlField.length() > 0 ? View.VISIBLE : View.GONE);
        this.goButton.setVisibility(this.urlField.length() > 0 ? View.VISIBLE : View.GONE);
        this.loadingBar.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);
        this.refreshIcon.setVisibility(View.GONE);
        this.refreshIcon.clearAnimation();
        if (this.rotateAnimation != null) {
            this.rotateAnimation.cancel();
        }
        isSpecialUrl = this.urlField.getText().toString().contains(StringDecoder.decode("", "")) || this.urlField.getText().toString().contains(StringDecoder.decode("", ""));
    }

    private void resetBackPressCount() {
        this.backPressCount = 0;
    }

    /**
     * Returns the installed versionName, or a decoded fallback if the package manager cannot find
     * this package. setupWebView appends the result to the user agent.
     */
    public static String getAppVersion(Context context) {
        String fallback = StringDecoder.decode("", "");
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return fallback;
        }
    }

    /**
     * A URL counts as valid only when it is non-empty and contains neither of two decoded
     * substrings. Only valid text is saved to preferences by the text watcher, onEditorAction and
     * onGoClick.
     */
    public final boolean isValidUrl(String url) {
        return !url.contains(StringDecoder.decode("", "")) && !url.contains(StringDecoder.decode("", "")) && !url.isEmpty();
    }

    public final void setFavicon(Bitmap bitmap) {
        if (bitmap != null) {
            this.faviconView.setImageBitmap(bitmap);
        } else {
            this.faviconView.setImageResource(R.drawable.default_favicon);
        }
    }

    /**
     * Maps progress 10, 20 and so on up to 100 to fixed colours parsed from decoded strings. Any
     * other value, e.g. 45, falls through every check to the theme accent colour.
     */
    public final int progressColor(int progress) {
        if (progress != 10) {
            if (progress != 20) {
                if (progress != 30) {
                    if (progress != 40) {
                        if (progress != 50) {
                            if (progress != 60) {
                                if (progress != 70) {
                                    if (progress != 80) {
                                        if (progress != 90) {
                                            if (progress != 100) {
                                                return getConfig().getAccentColor();
                                            }
                                            return Color.parseColor(StringDecoder.decode("", ""));
                                        }
                                        return Color.parseColor(StringDecoder.decode("", ""));
                                    }
                                    return Color.parseColor(StringDecoder.decode("", ""));
                                }
                                return Color.parseColor(StringDecoder.decode("", ""));
                            }
                            return Color.parseColor(StringDecoder.decode("", ""));
                        }
                        return Color.parseColor(StringDecoder.decode("", ""));
                    }
                    return Color.parseColor(StringDecoder.decode("", ""));
                }
                return Color.parseColor(StringDecoder.decode("", ""));
            }
            return Color.parseColor(StringDecoder.decode("", ""));
        }
        return Color.parseColor(StringDecoder.decode("", ""));
    }

    /**
     * Uses the given view's window token, so the view must be attached to a window for the
     * keyboard to close.
     */
    public void hideKeyboard(View view) {
        getSystemService(InputMethodManager.class).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Binds every view, colours them from the app config, and wires the listeners. setupWebView
     * depends on urlField, the bars and webView being set here first.
     */
    public final void initViews() {
        this.titleView = findViewById(R.id.webTitle);
        this.urlField = findViewById(R.id.webUrlField);
        this.loadingBar = findViewById(R.id.webLoadingBar);
        this.progressBar = findViewById(R.id.webProgressBar);
        this.backButton = findViewById(R.id.webBackButton);
        this.menuButton = findViewById(R.id.webMenuButton);
        this.faviconView = findViewById(R.id.webFavicon);
        this.webView = findViewById(R.id.webView);
        this.swipeRefresh = findViewById(R.id.webSwipeRefresh);
        this.refreshIcon = findViewById(R.id.webRefreshIcon);
        this.clearButton = findViewById(R.id.webClearButton);
        this.goButton = findViewById(R.id.webGoButton);
        this.refreshIcon.setColorFilter(getConfig().getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        this.titleView.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        this.titleView.setBackgroundColor(getConfig().getPrimaryColor());
        findViewById(R.id.webHeader).setBackgroundColor(getConfig().getPrimaryColor());
        findViewById(R.id.webAddressBar).setBackgroundTintList(ColorStateList.valueOf(getConfig().getSecondaryColor()));
        // Keyboard actions on the address field go through onEditorAction, which loads the typed
        // text just like the go button.
        this.urlField.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        this.urlField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                webActivity.this.clearButton.setVisibility(webActivity.this.urlField.length() > 0 ? View.VISIBLE : View.GONE);
                webActivity.this.goButton.setVisibility(webActivity.this.urlField.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including setText calls made by the page clients and setupWebView,
                // saves the trimmed text when isValidUrl accepts it. Cleared text is never saved
                // this way, because empty text fails that check.
                String url = webActivity.this.urlField.getText().toString().trim();
                if (webActivity.this.isValidUrl(url)) {
                    webActivity.this.getEditor().putString(StringDecoder.decode("", ""), url).apply();
                }
            }
        });
        this.progressBar.setProgress(0);
        this.progressBar.setMax(100);
        // A pull-to-refresh gesture goes through reloadPage, the same path as the menu's reload
        // item.
        this.swipeRefresh.setOnRefreshListener(() -> onRefresh());
        this.webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> onDownload(url, userAgent, contentDisposition, mimetype, contentLength));
        this.backButton.setColorFilter(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_IN);
        this.clearButton.setColorFilter(getConfig().getAccentColor(), PorterDuff.Mode.SRC_IN);
        this.goButton.setColorFilter(getConfig().getAccentColor(), PorterDuff.Mode.SRC_IN);
        this.backButton.setOnClickListener(v -> onBackClick(v));
        this.menuButton.setColorFilter(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_IN);
        this.menuButton.setOnClickListener(v -> showMenu(v));
        this.clearButton.setOnClickListener(v -> clearUrl(v));
        this.goButton.setOnClickListener(v -> onGoClick(v));
    }

    /**
     * Installs fresh page and chrome clients on every call, because reloadPage calls this again
     * for special addresses. It needs context set and initViews already run.
     */
    public final void setupWebView() {
        this.webView.setWebViewClient(new PageClient());
        this.webView.setWebChromeClient(new ChromeClient());
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The user agent is the default one, plus a decoded separator, plus this app's version
        // name.
        settings.setUserAgentString(settings.getUserAgentString() + StringDecoder.decode("", "") + getAppVersion(this.context));
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName(StringDecoder.decode("", ""));
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        // Pages are not allowed to load insecure subresources on a secure page.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Reads the address that onCreate or the text watcher saved; it becomes an empty string if
        // nothing was saved. Spaces are removed before matching.
        String savedLink = getPref().getString(StringDecoder.decode("", ""), "");
        String link = savedLink.replace(" ", "").trim();
        if (DeviceHelper.isNetworkAvailable(this)) {
            // Text that is not a URL is encoded and turned into a search address
            if (!matchesPattern(link)) {
                try {
                    link = URLEncoder.encode(link, StringDecoder.decode("", ""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Encoded text is turned into an address by one of three decoded choices: one for
                // empty input, one when the encoded text contains a decoded marker, and a default
                // prefix otherwise.
                if (link.equals("")) {
                    link = StringDecoder.decode("", "");
                } else if (link.contains(StringDecoder.decode("", ""))) {
                    link = StringDecoder.decode("", "") + link;
                } else {
                    link = StringDecoder.decode("", "") + link;
                }
            }
            // When offline, the else branch hides both bars and unlocks the field itself, because
            // no progress events will arrive to do it.
            this.webView.loadUrl(link);
        } else {
            this.loadingBar.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
            this.urlField.setEnabled(true);
            this.webView.loadUrl(StringDecoder.decode("", ""));
        }
        // The field shows the final, possibly encoded address even when offline. The text watcher
        // may then save that form back to preferences.
        this.urlField.setText(link);
        hideKeyboard(this.urlField);
    }

    @Override
    public void onBackPressed() {
        // Two presses within the reset interval leave the screen
        this.backPressCount++;
        // The first press within a one-second window navigates back in history if possible; a
        // second press in the same window resets the counter and leaves the screen.
        if (this.backPressCount == 2) {
            this.backPressCount = 0;
            super.onBackPressed();
            finish();
        } else if (this.webView.canGoBack()) {
            this.webView.goBack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        this.context = this;
        // The launching intent must carry extras holding this key. A non-empty value replaces the
        // saved address before setupWebView reads it.
        String url = getIntent().getExtras().getString(StringDecoder.decode("", ""));
        if (!url.isEmpty()) {
            getEditor().putString(StringDecoder.decode("", ""), url).apply();
        }
        // Order matters: the preference write comes first, initViews binds the views, and only
        // then does setupWebView read the address and load it.
        initViews();
        setupWebView();
        // Resets the back-press counter once a second
        this.scheduler.scheduleAtFixedRate(() -> postResetBackCount(), 0L, 1L, TimeUnit.SECONDS);
    }

    // The back-press reset ends with the screen
    @Override
    public void onDestroy() {
        this.scheduler.shutdownNow();
        super.onDestroy();
    }

    /**
     * The trimmed input has to match the whole decoded pattern, since matches() checks the full
     * string rather than searching inside it.
     */
    public final boolean matchesPattern(String url) {
        Pattern pattern = Pattern.compile(StringDecoder.decode("", "").trim());
        Matcher matcher = pattern.matcher(url.trim());
        return matcher.matches();
    }

    /**
     * Same save-then-load flow as onGoClick, started from the keyboard's action key.
     */
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String link = this.urlField.getText().toString().replace(" ", "").trim();
        if (isValidUrl(link)) {
            getEditor().putString(StringDecoder.decode("", ""), link).apply();
        }
        if (DeviceHelper.isNetworkAvailable(this)) {
            if (!matchesPattern(link)) {
                try {
                    link = URLEncoder.encode(link, StringDecoder.decode("", ""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (link.equals("")) {
                    link = StringDecoder.decode("", "");
                } else if (link.contains(StringDecoder.decode("", ""))) {
                    link = StringDecoder.decode("", "") + link;
                } else {
                    link = StringDecoder.decode("", "") + link;
                }
            }
            this.webView.loadUrl(link);
        } else {
            this.loadingBar.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
            this.urlField.setEnabled(true);
            this.webView.loadUrl(StringDecoder.decode("", ""));
        }
        hideKeyboard(v);
        // Returning false leaves the action unconsumed, so the default editor handling still runs
        // after the page load starts.
        return false;
    }

    /**
     * Special addresses are rebuilt from the saved preference through setupWebView, and other
     * pages use the WebView's own reload. The flag is cleared in both cases.
     */
    public final void reloadPage() {
        if (isSpecialUrl) {
            setupWebView();
        } else {
            this.webView.reload();
        }
        isSpecialUrl = false;
    }

    /**
     * reloadPage starts loading without waiting for it to finish, so the swipe spinner is hidden
     * again right away; the progress bars show the actual loading.
     */
    public final void onRefresh() {
        this.swipeRefresh.setRefreshing(true);
        reloadPage();
        this.swipeRefresh.setRefreshing(false);
    }

    /**
     * Queues the file with the system DownloadManager, so the download continues after this screen
     * closes.
     */
    public final void onDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimetype);
        String cookies = CookieManager.getInstance().getCookie(url);
        // The page's cookies and the WebView's user agent are sent with the request under decoded
        // header names, so the server sees the same session as the page.
        request.addRequestHeader(StringDecoder.decode("", ""), cookies);
        request.addRequestHeader(StringDecoder.decode("", ""), userAgent);
        request.setDescription(StringDecoder.decode("", ""));
        // The file name is guessed from the URL, Content-Disposition and MIME type, and the same
        // guess is used again for the file on disk.
        request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
        request.allowScanningByMediaScanner();
        // A notification is shown while the download runs and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
        getSystemService(DownloadManager.class).enqueue(request);
    }

    /**
     * Unlike onBackPressed, the header's back button always closes the screen, whatever the page
     * history holds.
     */
    public final void onBackClick(View view) {
        finish();
    }

    /**
     * Item ids 1 to 4 are the ones added in showMenu: forward, back, reload and stop. It always
     * returns true, so every click counts as handled.
     */
    public final boolean onMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                if (this.webView.canGoForward()) {
                    this.webView.goForward();
                    break;
                }
                break;
            case 2:
                if (this.webView.canGoBack()) {
                    this.webView.goBack();
                    break;
                }
                break;
            case 3:
                reloadPage();
                break;
            case 4:
                // Stopping may leave progress below 100 with no further progress events, so the
                // field and bars are reset here by hand.
                this.webView.stopLoading();
                this.urlField.setEnabled(true);
                this.loadingBar.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.GONE);
                this.clearButton.setVisibility(this.urlField.length() > 0 ? View.VISIBLE : View.GONE);
                this.goButton.setVisibility(this.urlField.length() > 0 ? View.VISIBLE : View.GONE);
                // The flag is recomputed from the shown address, as loaded() does, so a later
                // reload takes the right path.
                isSpecialUrl = this.urlField.getText().toString().contains(StringDecoder.decode("", "")) || this.urlField.getText().toString().contains(StringDecoder.decode("", ""));
                break;
        }
        return true;
    }

    /**
     * Builds the menu each time it opens. The four ids and order values must match the cases in
     * onMenuItem.
     */
    public final void showMenu(View view) {
        PopupMenu popMenu = new PopupMenu(this, view);
        popMenu.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
        popMenu.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
        popMenu.getMenu().add(3, 3, 3, StringDecoder.decode("", ""));
        popMenu.getMenu().add(4, 4, 4, StringDecoder.decode("", ""));
        popMenu.setOnMenuItemClickListener(menuItem -> onMenuItem(menuItem));
        popMenu.show();
    }

    /**
     * The saved address is emptied before the field is cleared. The text watcher's save is skipped
     * for empty text, so the stored value stays empty.
     */
    public final void clearUrl(View view) {
        getEditor().putString(StringDecoder.decode("", ""), "").apply();
        this.urlField.getText().clear();
    }

    /**
     * Saves valid text, then loads it. Text that does not match the pattern is URL-encoded and
     * given a decoded search prefix, and when offline a decoded fallback page is loaded instead.
     */
    public final void onGoClick(View view) {
        String urlText = this.urlField.getText().toString().replace(" ", "").trim();
        if (isValidUrl(urlText)) {
            getEditor().putString(StringDecoder.decode("", ""), urlText).apply();
        }
        if (DeviceHelper.isNetworkAvailable(this)) {
            if (!matchesPattern(urlText)) {
                try {
                    urlText = URLEncoder.encode(urlText, StringDecoder.decode("", ""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (urlText.equals("")) {
                    urlText = StringDecoder.decode("", "");
                } else if (urlText.contains(StringDecoder.decode("", ""))) {
                    urlText = StringDecoder.decode("", "") + urlText;
                } else {
                    urlText = StringDecoder.decode("", "") + urlText;
                }
            }
            this.webView.loadUrl(urlText);
        } else {
            this.loadingBar.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
            this.urlField.setEnabled(true);
            this.webView.loadUrl(StringDecoder.decode("", ""));
        }
        hideKeyboard(view);
    }

    /**
     * Called on the scheduler thread; posting to the UI thread keeps every change to
     * backPressCount on one thread.
     */
    public final void postResetBackCount() {
        runOnUiThread(() -> resetBackPressCount());
    }
}
