/*
 * Runs a sign-in or sign-out flow in a browser and reports the outcome. onCreate opens the
 * LoginService URL in a Custom Tab when supported, otherwise in an external browser through a
 * chooser. A return URI reaching onNewIntent is routed by its path to token decoding or to
 * sign-out handling. Tokens go to UserInfoManager, whose SigningInListener callbacks either close
 * the activity or show an error with a retry button. setActivityResult is the shared exit: it
 * updates the home screen, logs analytics on success and finishes.
 */
package com.welvavex.buildings.sketchup.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.welvavex.android.utils.Connectivity;
import com.welvavex.android.utils.CustomTabsServiceHelper;
import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.ConnectionFailureListener;
import com.welvavex.buildings.sketchup.common.Constants;
import com.welvavex.buildings.sketchup.common.MMVAnalytics;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.firebase.FirebaseRCCommunicator;
import com.welvavex.buildings.sketchup.jni.EntitlementsManager;
import com.welvavex.buildings.sketchup.warehouse.signin.LoginService;
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SignInActivity extends SketchUpBaseActivity implements ConnectionFailureListener, CustomTabsServiceHelper.CustomTabsServiceHelperCallback{

    private static String gSkpAccountsAccessKey = "AccountsAccessKey@";
    private static String gSkpLogoutSuccessKey = "LogoutSuccess@";
    private final String LOG_TAG = "MMV_SignInActivity";
    private WebView signInView = null;
    private RelativeLayout signInlayout = null;
    private ProgressBar loader;
    private Button retryButton;
    /**
     * True for sign-in and false for sign-out, taken from the SignInStatus extra (false when
     * missing). It picks the URL, the title, the analytics event and how MyWebViewClient treats
     * the warehouse page.
     */
    private boolean signInStatus;
    /**
     * Only the first SSL error per instance prompts the user; any later one is cancelled at once.
     */
    private boolean isSSLErrorCaughtBefore = false;
    /**
     * Static handler that waits for the prompt's answer in onActivityResult; it is cleared there
     * and in onDestroy.
     */
    private static SslErrorHandler handler;

    private CustomTabsServiceHelper mCustomTabsServiceHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView inflate the views.
        if (Utils.isTablet(this)) {
            setTheme(R.style.tabTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_view);

        isNetworkCheckNeeded = true;
        isNetworkFailureToBeHandled = true;
        signInStatus = false;

        Bundle extras = getIntent().getExtras();
        if (extras != null)
            signInStatus = extras.getBoolean("SignInStatus", false);

        signInlayout = (RelativeLayout) findViewById(R.id.rl_signInLayout);
        loader = (ProgressBar) findViewById(R.id.signin_progress);
        signInView = (WebView) findViewById(R.id.wv_signin);
        signInView.setWebViewClient(new MyWebViewClient());
        retryButton = (Button) findViewById(R.id.login_logout_retry_button);

        loader.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.INVISIBLE);

        TextView tv_signInTitle = (TextView) findViewById(R.id.tv_signInTitle);
        tv_signInTitle.setTypeface(Constants.fontbold);

        registerConnectionFailureListener(this);

        if (Connectivity.isConnected()) {
            if(signInStatus){
                tv_signInTitle.setText(getResources().getString(R.string.Signing_in));
            }
            else{
                tv_signInTitle.setText(getResources().getString(R.string.Signing_out));
                // Sign-out clears the local user before the sign-out page opens; completion then
                // arrives through the signOutPath return URI.
                UserInfoManager.getInstance().userSignOut();
            }

            LoginService service = new LoginService();
            String url = service.getSigninUrl(signInStatus);

            if (CustomTabsServiceHelper.supportsChromeCustomTabs()) {
                mCustomTabsServiceHelper = new CustomTabsServiceHelper(SignInActivity.this, SignInActivity.this, url);
                mCustomTabsServiceHelper.startCustomTabsActivity();
            } else {
                // The URL goes to any browser through a chooser whose title asks to pick a browser
                // or to install one, depending on whether a handler resolves. Any failure is
                // logged and shown as a toast, and the activity stays open.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    Intent fallbackIntent = null;
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        fallbackIntent = Intent.createChooser(intent, getResources().getString(R.string.Select_Browser));
                    } else {
                        fallbackIntent = Intent.createChooser(intent, getResources().getString(R.string.Install_Browser));
                    }
                    if (fallbackIntent != null) {
                        startActivity(fallbackIntent);
                    }

                }catch (Exception e){
                    Log.e(LOG_TAG, e.getMessage());
                    Toast.makeText(this, getResources().getString(R.string.Failed_Show_Browser), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            showConnectionErrorDialog(R.string.connection_error_msg, R.string.Dismiss, R.string.connection_error_title);
            // An offline start ends at once, because setActivityResult reports the cancel and
            // finishes.
            setActivityResult(RESULT_CANCELED);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The browser's return URI reaches this already running activity here rather than through
        // onCreate.
        handleSkpActionWithIntent(intent);
    }

    private void handleSkpActionWithIntent(Intent intent) {
        Uri uri = intent.getData();
        // URIs with another host, or with a path matching neither sign-in nor sign-out, are
        // ignored and the activity stays open.
        if (uri != null && LoginService.destination.equals(uri.getHost())) {
            String path = uri.getPath();
            String token = uri.getQueryParameter("token");
            if (LoginService.signInPath.equals(path)) {
                handleLoginSkpAction(token);
            } else if (LoginService.signOutPath.equals(path)) {
                handleLogoutSkpAction();
            }
        }
    }

    /**
     * Malformed tokens return silently: an empty token, or one that does not split into exactly
     * three dot-separated parts.
     */
    private void handleLoginSkpAction(String token) {
        if (TextUtils.isEmpty(token))
            return;

        String[] tokenParts = token.split("\\.");
        if (tokenParts.length != 3)
            return;

        // The payload is the middle part of the token, in URL-safe Base64.
        StringBuilder sb = new StringBuilder(tokenParts[1].replace("-", "+").replace("_", "/"));
        // Bad Base64 raises IllegalArgumentException and JSON that is not a flat string map raises
        // JsonSyntaxException. Both are swallowed, so the user sees no error.
        try{
            byte[] ar = Base64.decode(sb.toString(), Base64.DEFAULT);
            String str = new String(ar);

            Gson gson = new Gson();
            Type stringStringMap = new TypeToken<HashMap<String, String>>(){}.getType();
            HashMap<String,String> map = gson.fromJson(str, stringStringMap);
            // fromJson yields null for empty input.
            if (map == null)
                return;

            final String oauthAccessToken = map.get("token");
            final String expires = map.get("exp");

            // Both fields are required. exp is read as seconds and scaled to milliseconds, so "60"
            // becomes Date(60000); a non-numeric exp leaves the date null, but sign-in still goes
            // ahead.
            if (!TextUtils.isEmpty(oauthAccessToken) && !TextUtils.isEmpty(expires)) {
                Date tempExpiredDat = null;
                try {
                    tempExpiredDat = new Date(Long.parseLong(expires) * 1000);
                } catch (NumberFormatException ignore) {}
                UserInfoManager.getInstance().userSignIn(oauthAccessToken, tempExpiredDat, new SignInActivity.SigningInListener());
            }

        } catch(JsonSyntaxException ignore) {
        } catch(IllegalArgumentException ignore) {
        }
    }

    private void handleLogoutSkpAction() {
        // Sign-out completion restarts the entitlement heartbeat, then closes with RESULT_OK.
        EntitlementsManager.getInstance().initHeartBeat();
        setActivityResult(RESULT_OK);
    }

    public void onRetryPressed(View view) {
        // The empty message first clears any earlier error text. With a Custom Tab helper the tab
        // is reopened; otherwise the URL loads in the embedded WebView, which MyWebViewClient then
        // watches.
        signInView.loadData(makeWebViewMessage(""), "text/html; charset=utf-8", "UTF-8");
        retryButton.setVisibility(View.INVISIBLE);

        if (mCustomTabsServiceHelper != null){
            mCustomTabsServiceHelper.startCustomTabsActivity();
        } else {
            String url;
            LoginService service = new LoginService();
            url = service.getSigninUrl(signInStatus);
            signInView.loadUrl(url);
        }
    }

    private String makeWebViewMessage(String str) {
        return "<html><body><center><p><br /><br />" + str + "</p></center></body></html>";
    }

    private void updateWebViewMessage(final String msg) {
        // post runs the load on the view's UI thread, whichever thread calls this.
        signInView.post(new Runnable() {
            @Override
            public void run() {
                signInView.loadData(makeWebViewMessage(msg), "text/html; charset=utf-8", "UTF-8");
            }
        });
    }

    public void onClosePressed(View view){
        setActivityResult(RESULT_CANCELED);
    }

    /**
     * Every call ends the activity. The home screen, if alive, gets the mode and the result;
     * analytics fire only for RESULT_OK.
     */
    private void setActivityResult(int resultStatus) {
        HomeScreenActivity home = HomeScreenActivity.getInstance();
        if (home != null) {
            home.refresh3DWSignInStatus(signInStatus, resultStatus);
        }

        // We send GA event only if the signin/signout is success.
        if(resultStatus == RESULT_OK){
            if(signInStatus){
                MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kUserAuthorization, MMVAnalytics.GAEventAction.kUserSignIn);
            }
            else{
                MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kUserAuthorization, MMVAnalytics.GAEventAction.kUserSignOut);
            }
        }

        finish();
    }

    @Override
    public void handleUINetworkFailure() {
        Log.d(LOG_TAG, "handleUINetworkFailure called");
        // A network loss cancels only while the sign-in layout is not visible, then clears the
        // flag and unregisters this listener.
        if(signInlayout.getVisibility() != View.VISIBLE){
            setActivityResult(RESULT_CANCELED);
            isNetworkFailureToBeHandled = false;
            unregisterConnectionFailureListener();
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(LOG_TAG, "shouldOverrideUrlLoading called with url : " + url);
            // Returning false lets the WebView follow every redirect itself, so onPageStarted sees
            // each URL.
            return false;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            Log.d(LOG_TAG, "Page started with current URL"+ url);
            loader.setVisibility(View.VISIBLE);

            String warehouseURL = FirebaseRCCommunicator.getInstance().getWarehouseUrl();
            // The URL is normalised before the comparison: every '#' is removed, then one trailing
            // '/'. A URL ending in "/#/" thus ends in a single '/' and matches only if the
            // warehouse URL does too.
            if (url.contains("#"))
                url = url.replace("#", "");
            if (url.endsWith("/"))
                url = url.substring(0, url.length() - 1);

            // Reaching the warehouse page ends the web flow, so the load stops. Sign-out succeeds
            // straight away; sign-in still needs the session cookie.
            if (url.equals(warehouseURL)) {
                webView.stopLoading();
                cancelGIFProgressDialog();

                if (!signInStatus) {
                    setActivityResult(RESULT_OK);
                } else {
                    String accessToken = null;
                    Date tempExpiredDat = null;

                    final String skpCookieKey;
                    // The cookie name differs between stage and production URLs.
                    if (Utils.useStageUrls())
                        skpCookieKey = "SSID=";
                    else
                        skpCookieKey = "SID=";
                    final int keylength = skpCookieKey.length();

                    String name, value;
                    String domain = warehouseURL;

                    String rawCookie = CookieManager.getInstance().getCookie(domain);
                    if (rawCookie != null) {
                        // Pairs are split on "; ", falling back to ";" when that gives fewer than
                        // two parts.
                        String[] splitCookie = rawCookie.split("; ");
                        if (splitCookie.length < 2)
                            splitCookie = rawCookie.split(";");
                        int splitCount = splitCookie.length;
                        for (int i = 0; i < splitCount; i++) {
                            String split = splitCookie[i];
                            // A pair longer than the key has a non-empty value. Quotes are
                            // stripped only when more than two characters remain, so SID="abc"
                            // gives abc while SID="" keeps its two quotes.
                            if (split.length() > keylength) {
                                if (split.startsWith(skpCookieKey)) {
                                    name = skpCookieKey;
                                    value = split.substring(keylength);
                                    if ((value.length() > 2) && value.startsWith("\"") && value.endsWith("\"")) {
                                        value = value.substring(1, value.length() - 1);
                                    }

                                    if (name.equals(skpCookieKey)) {
                                        accessToken = value;
                                        // The first matching pair wins.
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // No expiry is known on this path, so a null date goes with the token; when no
                    // cookie is found, the retry button is shown instead.
                    if (!TextUtils.isEmpty(accessToken)) {
                        UserInfoManager.getInstance().userSignIn(accessToken, tempExpiredDat, new SignInActivity.SigningInListener());
                    } else {
                        retryButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(LOG_TAG, "PageFinished URL" + url);
            loader.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm,
                                           String account, String args) {
            Log.d(LOG_TAG, "LoginRequest URL");
            loader.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslHandler, SslError error) {
            Log.d(LOG_TAG, "SSL Error recieved : "+error.getPrimaryError()+" : "+error.toString());
            if(!isSSLErrorCaughtBefore) {
                // The handler is kept in the static field until onActivityResult answers the
                // prompt.
                handler = sslHandler;
                isSSLErrorCaughtBefore = true;
                // The user's choice in the prompt comes back through onActivityResult(),
                // which then proceeds or cancels with the stored handler.
                showAlertDialog(124, -1, R.string.ssl_cert_invalid_alert_message, R.string.Continue, R.string.Cancel);
            } else {
                sslHandler.cancel();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Log.d(LOG_TAG, "onReceivedError : Errorcode - "+errorCode+" : Descriptin - "+description+" : URL - "+failingUrl);
            // Any load error hides the sign-in layout and closes the activity with
            // RESULT_CANCELED.
            if(signInlayout.getVisibility() == View.VISIBLE){
                signInlayout.setVisibility(View.GONE);
            }
            cancelGIFProgressDialog();
            setActivityResult(RESULT_CANCELED);
        }
    }

    class SigningInListener implements UserInfoManager.SignInListener{

        @Override
        public void onSignInSuccess() {
            // finish() only schedules the close, so the heartbeat still starts.
            setActivityResult(RESULT_OK);

            EntitlementsManager.getInstance().initHeartBeat();
        }

        @Override
        public void onSignInFailed(int responseCode, String message) {
            // A null message falls back to the server error text; code 401 with message "x" shows
            // "(401) x" and offers a retry.
            if(message == null){
                message = getResources().getString(R.string.serverError);
            }
            updateWebViewMessage(String.format(Locale.getDefault(), "(%d) %s", responseCode, message));
            retryButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgressUpdate(String message) {
            // Progress toasts appear only in dev mode.
            if(Utils.isInDevMode()) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The Custom Tab helper is stopped before teardown. The static handler and the SSL flag
        // are reset so that a later instance starts without a pending prompt.
        if (mCustomTabsServiceHelper != null) mCustomTabsServiceHelper.stopCustomTabsActivity();
        super.onDestroy();
        isSSLErrorCaughtBefore = false;
        handler = null;
    }

    // Request code 124 is the SSL certificate prompt: 200 proceeds, 201 cancels.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 124){
            if(resultCode == 200) {
                // handler can be null if onDestroy already cleared it. Result 201 also closes the
                // activity, and any result for this request drops the stored handler.
                if (handler != null) handler.proceed();
            } else if(resultCode == 201){
                if (handler != null) handler.cancel();
                finish();
            }
            handler = null;
        }
    }

    @Override
    public void onCustomTabsNavigationEvent(int code) {
        // 3: navigation failed, 6: tab hidden.
        if (code == 3) {
            updateWebViewMessage(getResources().getString(R.string.serverError));
        } else if (code == 6) {
            // When signing out, close the activity once the tab is hidden.
            if (!signInStatus && !isFinishing()){
                finish();
            }
        }
    }

    @Override
    public void onCustomTabsServiceDisconnected() {
        // A lost Custom Tabs service is shown as a server error in the WebView.
        updateWebViewMessage(getResources().getString(R.string.serverError));
    }
}
