/*
 * Keeps the signed-in 3D Warehouse user, auth key, Welvavex Connect token and avatar in one
 * process-wide instance. These values are mirrored to shared preferences and the user database. A
 * sign-in task on a background thread fetches the account ID, profile, connect token and avatar,
 * then stores them on the main thread. A second task later refreshes the profile of the stored
 * user. init must run before getInstance returns anything but null. Tasks and token refreshes
 * write their results back into this instance.
 */
package com.welvavex.buildings.sketchup.warehouse.signin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvavex.buildings.sketchup.common.Analytics;
import com.welvavex.buildings.sketchup.common.HTTPClient;
import com.welvavex.buildings.sketchup.common.SPManager;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.entity.User;
import com.welvavex.buildings.sketchup.warehouse.search.UrlBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

//Singleton class, Singleton objects are effectively global access objects
public class UserInfoManager {
    private static final String LOG_TAG = "MMV_UserInfoMgr";
    /**
     * Record with warehouse ID "0", read from or added to the database in the constructor; it is
     * kept apart from the signed-in user.
     */
    private final User defaultUser;
    private User user;
    private Bitmap avatar;

    /**
     * Empty when nobody is signed in; storeUserInfo writes it through to the "userId" preference.
     */
    private String warehouseId;
    private String authKey;
    private String tcToken;
    /**
     * Set only by setSessionExpired and cleared by storeUserInfo whenever a different auth key is
     * stored.
     */
    private boolean sessionExpired;
    /**
     * Milliseconds since the epoch, or 0 when unknown; 0 also makes sessionWillExpireSoon return
     * false.
     */
    private long authKeyExpiry;

    /**
     * Called by RefreshUserInfoTask on the main thread after a profile refresh, whether or not it
     * succeeded.
     */
    public interface RefreshListener {
        void onUserInfoRefreshed();
    }

    /**
     * Notified only when refreshTCToken gets no token back; success is not reported through this
     * interface.
     */
    public interface RefreshTCTockenListener {
        void onErrorResponse(int responseCode, String errorMsg);
    }

    /**
     * All three callbacks run on the main thread, because AsyncTask delivers progress and results
     * there.
     */
    public interface SignInListener {
        void onSignInSuccess();
        void onSignInFailed(int responseCode, String errorMsg);
        void onProgressUpdate(String msg);
    }

    /**
     * Runs the network steps of a sign-in in the background and keeps the results in its fields.
     * It hands them to the manager in onPostExecute, which runs on the main thread.
     */
    private static class QueryUserInfoTask extends AsyncTask<Void, String, Boolean> {
        /**
         * Its responseCode and errorMsg from the last request are what onSignInFailed reports.
         */
        HTTPClient client = new HTTPClient();
        private SignInListener listener;
        private User user;
        private String token;
        private Date expireDate;
        private String tcToken;
        private Bitmap avatar;

        QueryUserInfoTask(String warehouseToken, Date expireTime, SignInListener listener) {
            this.listener = listener;
            this.token = warehouseToken;
            this.expireDate = expireTime;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Staging and production use different cookie names; getWarehouseCookie and
            // RefreshUserInfoTask build the cookie the same way.
            String cookie = (Utils.useStageUrls() ? "SSID=" : "SID=") + token;
            publishProgress("Signing in with AuthKey: "
                    + cookie
                    + " Expiry: "
                    + (expireDate == null ? "Unknown" : new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.US).format(expireDate)));

            // Each step needs the previous one: account ID, then user search and profile, then the
            // Welvavex Connect token. A failure at any step leaves user null, so the task reports
            // failure.
            String warehouseUserId = JSONUserInfoParser.parseWarehouseId(client.downloadUrl(new UrlBuilder().getAccountsApiUrl(), cookie));
            // Stays null when no account ID came back, so the connect token step below is skipped.
            JSONUserInfoParser userInfoParser = null;
            if (!TextUtils.isEmpty(warehouseUserId)) {
                publishProgress("Got 3DWarehouse ID: " + warehouseUserId);
                String searchUrl = new UrlBuilder()
                        .searchUser(warehouseUserId)
                        .build();
                userInfoParser = JSONUserInfoParser.parseUserInfo(client.downloadUrl(searchUrl, cookie),
                                                                  client.downloadUrl(new UrlBuilder().getProfileApiUrl(), cookie));
            }
            if (userInfoParser != null) {
                // Passing null as the old token makes the static refreshTCToken always request a
                // new one.
                tcToken = refreshTCToken(client, cookie, null);
                if (!TextUtils.isEmpty(tcToken)) {
                    publishProgress("Got Welvavex Connect Token: " + tcToken);
                    // An existing database row for this account is reused, so its id and counts
                    // survive a new sign-in; a new User is built only when none exists.
                    user = DaoWrapper.getInstance().getUserFromWarehouseId(warehouseUserId);
                    if (user == null) {
                        user = new User(null,
                                        null,
                                        null,
                                        "",
                                        "",
                                        userInfoParser.getEmailId(),
                                        "",
                                        warehouseUserId,
                                        0,
                                        userInfoParser.getTid());
                    }
                    Analytics.logLoggedIn(user);
                    avatar = downloadAvatar(userInfoParser);
                    // Changes only the in-memory object here; storeUserInfo in onPostExecute adds
                    // it to or updates it in the database.
                    updateUserInfo(user, userInfoParser);
                }
            }
            // True only when all three steps produced data, because user is assigned only inside
            // the innermost branch.
            return user != null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                UserInfoManager instance = getInstance();
                // storeUserInfo runs on the main thread, so the manager's fields and preferences
                // are changed from one thread only.
                instance.storeUserInfo(user, user.getWarehouseuserid(), token, expireDate, tcToken);
                instance.avatar = avatar;
                // Starts the five-hour lifetime of the token stored on the line above.
                setTCTokenExpireTime();
                listener.onSignInSuccess();
            } else {
                listener.onSignInFailed(client.responseCode, client.errorMsg);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            listener.onProgressUpdate(values[0]);
        }
    }

    /**
     * Null until init runs; getInstance does not create it.
     */
    private static UserInfoManager userInfoManager;

    /**
     * Restores the stored session from preferences and the database, and drops it when the auth
     * key is close to expiry.
     */
    private UserInfoManager(Context context) {
        warehouseId = SPManager.getStringFromSP(context, "userId", "");
        authKey = SPManager.getStringFromSP(context, "WAREHOUSE_ACCESS_TOKEN", "");
        tcToken = SPManager.getStringFromSP(context, "TConnect_Key", "");

        user = DaoWrapper.getInstance().getUserFromWarehouseId(warehouseId);
        authKeyExpiry = SPManager.getLongFromSP(context, "3DW_Expires", 0);
        // For example, an expiry two days from now is within the three-day margin, so the stored
        // user, keys and ID are cleared.
        if (sessionWillExpireSoon()) {
            // The warehouse auth token can not be refreshed here, so expire the session;
            // the user gets a new auth token on the next sign in.
            sessionExpired();
            storeUserInfo(null, "", "", null, "");
        }

        // Reuses the database row with warehouse ID "0" when one exists, so the default user is
        // added only once.
        if (DaoWrapper.getInstance().isUserPresent("0") ) {
            defaultUser = DaoWrapper.getInstance().getUserFromWarehouseId("0");
        } else {
            defaultUser = new User(null, null, null, "Sketchup",
                    null, null, null, "0", null, null);
            DaoWrapper.getInstance().addUserToDB(defaultUser);
        }
        // Get user detail when recreating Application
        if (!TextUtils.isEmpty(warehouseId)) {
            // Starts a background refresh of the stored user's profile; its result is applied in
            // RefreshUserInfoTask.onPostExecute.
            refreshUserInfo(null);
        }
        Analytics.setUser(this.user);
    }

    public static void init(Context context) {
        userInfoManager = new UserInfoManager(context);
    }

    /**
     * Returns null when init has not been called.
     */
    public static UserInfoManager getInstance() {
        return userInfoManager;
    }

    /**
     * Returns at once; the outcome arrives through the listener's callbacks.
     */
    public void userSignIn(String authKey, Date expires, SignInListener listener) {
        new QueryUserInfoTask(authKey, expires, listener).execute();
    }

    /**
     * Builds the display name from first and last name joined by a space, and uses the parser's
     * display name only when both are empty. For example, "Ana" and "Lee" give "Ana Lee"; a null
     * first name and an empty last name with display name "al" give "al".
     */
    private static void updateUserInfo(User user, JSONUserInfoParser userInfoParser) {
        String displayName = "";
        if (userInfoParser.getFirstName() != null) {
            displayName = userInfoParser.getFirstName();
        }
        String firstName = userInfoParser.getLastName();
        if (!TextUtils.isEmpty(firstName)) {
            if (!displayName.isEmpty()) {
                displayName += " ";
            }
            displayName += firstName;
        }
        if (displayName.isEmpty() && !TextUtils.isEmpty(userInfoParser.getDisplayName())) {
            displayName = userInfoParser.getDisplayName();
        }
        user.setEmailid(userInfoParser.getEmailId());
        user.setUidstr(userInfoParser.getTid());
        user.setDisplayimageurl(new UrlBuilder().getProfileAvatarUrl());
        user.setDisplayname(displayName);
    }

    /**
     * Writes the session to the fields, to preferences and to the database. authKey and tcToken
     * must not be null, because equals is called on them.
     */
    private void storeUserInfo(User user, String userId, String authKey, Date authKeyExpiryDate, String tcToken) {
        warehouseId = userId;
        SPManager.putString("userId", userId);

        // The expiry is replaced only when the key changes. A call with the same key and a null
        // date, as in refreshTCToken, leaves the stored expiry as it is.
        if (!authKey.equals(this.authKey)) {
            this.authKey = authKey;
            SPManager.putString("WAREHOUSE_ACCESS_TOKEN", authKey);

            sessionExpired = false;
            authKeyExpiry = (authKeyExpiryDate != null) ? authKeyExpiryDate.getTime() : 0;
            SPManager.putLong("3DW_Expires", authKeyExpiry);
        }

        // The preference is written only when the value differs from the one already held.
        if (!tcToken.equals(this.tcToken)) {
            this.tcToken = tcToken;
            SPManager.putString("TConnect_Key", tcToken);
        }

        // A different object, or a change to null on sign-out, replaces the field; a non-null new
        // user is added to the database first.
        if (this.user != user) {
            if (user != null) {
                DaoWrapper.getInstance().addUserToDB(user);
            }
            this.user = user;
        } else if (this.user != null) {
            // The same object passed again is treated as changed in place and saved with an
            // update.
            DaoWrapper.getInstance().updateUser(this.user);
        }
        DebugUserInfoDump();
    }

    public User getDefaultUser(){
        return defaultUser;
    }

    public void userSignOut() {
        Analytics.logLoggedOut();
        // Clears the ID, auth key and connect token and drops the user; the database row stays.
        storeUserInfo(null, "", "", null, "");
    }

    public User getSignedInUser() {
        return user;
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    public String getAuthKey() {
        return authKey;
    }

    /**
     * Returns null rather than a cookie holding an empty key when nobody is signed in.
     */
    public String getWarehouseCookie() {
        return !TextUtils.isEmpty(authKey) ? (Utils.useStageUrls() ? "SSID=" : "SID=") + authKey : null;
    }

    public String getWarehouseId() {
        return warehouseId;
    }

    public String getTCToken() {
        return tcToken;
    }

    public void setSessionExpired() {
        this.sessionExpired = true;
    }

    public boolean sessionExpired() {
        return sessionExpired;
    }

    /**
     * True when the key expires within three days from now; with an unknown expiry it returns
     * false.
     */
    private boolean sessionWillExpireSoon() {
        if (authKeyExpiry <= 0) {
            return false;
        }
        Date now = new Date();
        // 259,200,000 milliseconds fits in an int, so the product does not overflow before it is
        // widened to long.
        long threeDays = 3*24*60*60*1000;

        return (now.getTime() + threeDays > authKeyExpiry);
    }

    /**
     * Tries the profile avatar URL first and falls back to the parser's warehouse avatar URL. The
     * fallback runs when the first request throws or the stream does not decode to a bitmap.
     */
    private static Bitmap downloadAvatar(JSONUserInfoParser userInfoParser) {
        Bitmap avatar = null;

        try {
            String profileAvatarUrl = new UrlBuilder().getProfileAvatarUrl();
            if (!TextUtils.isEmpty(profileAvatarUrl)) {
                try (InputStream in = new URL(profileAvatarUrl).openStream()) {
                    avatar = BitmapFactory.decodeStream(in);
                }
            }
        } catch (IOException e) {
            Log.d(LOG_TAG, "Get avatar from profile api failed, fallback to 3wh.");
        }

        // The parser may be null here, so it is checked before its URL is read.
        if (avatar == null && userInfoParser != null && userInfoParser.getWhAvatorUrl() != null) {
            try {
                String whAvatarUrl = userInfoParser.getWhAvatorUrl();
                if (!TextUtils.isEmpty(whAvatarUrl)) {
                    try (InputStream in = new URL(whAvatarUrl).openStream()) {
                        avatar = BitmapFactory.decodeStream(in);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return avatar;
    }

    public void refreshUserInfo(RefreshListener listener) {
        new RefreshUserInfoTask(warehouseId, authKey, listener).execute();
    }

    /**
     * Makes the network request on the calling thread, then applies the result on the main thread.
     * The return value shows only whether a token was obtained, not whether it was stored yet.
     */
    public boolean refreshTCToken(final RefreshTCTockenListener listener) {
        if (!TextUtils.isEmpty(authKey)) {
            final HTTPClient client = new HTTPClient();
            // Reuses the held token without a request while its stored five-hour expiry has not
            // passed.
            final String newTCToken = refreshTCToken(client, getWarehouseCookie(), tcToken);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // refresh tc token successful
                    if (!TextUtils.isEmpty(newTCToken)) {
                        // A new token is stored and its expiry restarted. An unchanged token
                        // leaves the expiry as it was.
                        if (!newTCToken.equals(tcToken)) {
                            storeUserInfo(user, warehouseId, authKey, null, newTCToken);
                            setTCTokenExpireTime();
                        }
                    } else { //refresh tc token failed
                        listener.onErrorResponse(client.responseCode, client.errorMsg);
                    }
                }
            });
            return !TextUtils.isEmpty(newTCToken);
        }
        return false;
    }

    /**
     * Returns the old token untouched unless a refresh is needed. On a refresh it returns the
     * "token" value of the JSON response, or null when the response is empty or has no such key.
     */
    private static String refreshTCToken(HTTPClient client, String cookie, String oldToken) {
        // refresh tc token when there is none, its expiry is unknown or it has expired
        boolean autoRefresh =
                TextUtils.isEmpty(oldToken) ||
                !SPManager.doesContain("TConnect_Expires") ||
                new Date().getTime() > SPManager.getLong("TConnect_Expires");

        if (autoRefresh) {
            LoginService loginService = new LoginService();
            String connectTokenUrl = loginService.getConnectTokenUrl();
            String dataStr = client.sendGetRequest(connectTokenUrl, cookie);
            String token = null;
            if (!TextUtils.isEmpty(dataStr)) {
                Gson gsonParser = new Gson();
                Type type = new TypeToken<HashMap<String, String>>() {
                }.getType();
                // The response is read as a flat map of strings.
                HashMap<String, String> stringSet = gsonParser.fromJson(dataStr, type);
                token = stringSet.get("token");
            }
            return token;
        }

        return oldToken;
    }

    /**
     * The expiry is five hours from now: 5 × 3,600,000 = 18,000,000 milliseconds.
     */
    private static void setTCTokenExpireTime() {
        SPManager.putLong("TConnect_Expires", new Date().getTime() + 5*60*60*1000);
    }

    /**
     * Logs the current session at debug level and shows only whether each token is present.
     */
    private void DebugUserInfoDump() {
        StringBuilder sb = new StringBuilder("User Info:\n");
        sb.append("3DW User: ");
        sb.append(warehouseId);
        sb.append(", ");
        sb.append("Token: ");
        sb.append(TextUtils.isEmpty(authKey) ? "" : "<hidden>");
        sb.append(", ");
        sb.append("Expiry: ");
        // An unknown expiry of 0 is printed as the epoch start.
        sb.append(new SimpleDateFormat("dd MMM yyyy HH:mm:ss",
                Locale.US).format(new Date(authKeyExpiry)));
        sb.append("\n");
        sb.append("TC Token: ");
        sb.append(TextUtils.isEmpty(tcToken) ? "" : "<hidden>");
        sb.append("\n");
        sb.append("User: ");
        if (user == null) {
            sb.append("null");
        } else {
            sb.append("id: ");
            sb.append(user.getId());
            sb.append(", ");
            sb.append("collectioncount: ");
            sb.append(user.getCollectioncount());
            sb.append(", ");
            sb.append("entitycount: ");
            sb.append(user.getEntitycount());
            sb.append(", ");
            sb.append("displayname: ");
            sb.append(user.getDisplayname());
            sb.append(", ");
            sb.append("displayimageurl: ");
            sb.append(user.getDisplayimageurl());
            sb.append(", ");
            sb.append("googleid: ");
            sb.append(user.getGoogleid());
            sb.append(", ");
            sb.append("warehouseuserid: ");
            sb.append(user.getWarehouseuserid());
            sb.append(", ");
            sb.append("uid: ");
            sb.append(user.getUid());
            sb.append(", ");
            sb.append("uidstr: ");
            sb.append(user.getUidstr());
        }
        Log.d(LOG_TAG, sb.toString());
    }

    /**
     * Stores the given tokens as the current ones, keeping the present user, ID and expiry unless
     * the auth key changes.
     */
    public void DebugExpireTokens(String token, String tcToken) {
        storeUserInfo(user, warehouseId, token, null, tcToken);
    }

    /**
     * Fetches the profile of a given warehouse user in the background. On the main thread it
     * copies the profile into that user's database row and into the manager.
     */
    public static class RefreshUserInfoTask extends AsyncTask<Void, String, Void> {
        String whId;
        String cookie;
        JSONUserInfoParser parser;
        Bitmap avatar;
        /**
         * A weak reference, so the task does not keep the listener alive. A null listener gives a
         * reference whose get returns null, and the callback is skipped.
         */
        WeakReference<RefreshListener> listener;

        RefreshUserInfoTask(String warehouseUserId, String authKey, RefreshListener listener) {
            this.whId = warehouseUserId;
            // The cookie is fixed when the task is built, so a later change of auth key does not
            // affect a running task.
            cookie = (Utils.useStageUrls() ? "SSID=" : "SID=") + authKey;
            this.listener = new WeakReference<>(listener);
        }

        @Override
        protected Void doInBackground(Void... params) {
            String searchUrl = new UrlBuilder()
                    .searchUser(whId)
                    .build();
            HTTPClient client = new HTTPClient();
            parser = JSONUserInfoParser.parseUserInfo(
                    client.downloadUrl(searchUrl, cookie),
                    new HTTPClient().downloadUrl(new UrlBuilder().getProfileApiUrl(), cookie));
            if (parser != null) {
                avatar = downloadAvatar(parser);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The user is read from the database again, so the refresh applies only when a row for
            // this ID exists.
            User user = DaoWrapper.getInstance().getUserFromWarehouseId(whId);
            if (parser != null && user != null) {
                updateUserInfo(user, parser);
                DaoWrapper.getInstance().updateUser(user);

                UserInfoManager userInfoManager = UserInfoManager.getInstance();
                // Replaces the signed-in user and avatar directly, without storeUserInfo, so
                // preferences are not rewritten.
                userInfoManager.user = user;
                userInfoManager.avatar = avatar;
            }

            if(listener.get() != null) {
                // Tell the Activity the new information is available
                listener.get().onUserInfoRefreshed();
            }
        }
    }
}
