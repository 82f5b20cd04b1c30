/*
 * Keeps the app's settings in one private SharedPreferences file and builds the Retrofit API
 * client from them. The user and the organisation are stored as Gson JSON strings and parsed again
 * on every read, so each getter returns a fresh object, and a change to it lasts only once it is
 * passed back to a setter. getApi rebuilds the client only when the stored base URL differs from
 * the one it was built for, and its interceptor reads the access token on each request.
 */
package co.valmera.app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.login_signup_otp.User;
import co.valmera.app.data.network.ApiService;
import co.valmera.app.utils.Constants;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Settings (SharedPreferences) and the API client.
 */
public class DataManager {

    /**
     * Keys of the settings file; renaming one loses whatever was saved under the old key.
     */
    private static final String PREFS = "valmera_settings";
    private static final String KEY_API_BASE_URL = "api_base_url";
    private static final String KEY_USER = "user";
    private static final String KEY_ORG_DETAILS = "org_details";
    private static final String KEY_ADD_BATCH_FLAG = "add_batch_flag";
    private static final String KEY_OFFLINE_SESSION_DURATION = "offline_session_duration";
    private static final String KEY_LAST_SESSION_CHECK_TIME = "last_session_check_time";
    private static final String KEY_SELECTED_STATE = "selected_state";

    private final Context context;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    /**
     * Built by getApi on first use and reused while the stored base URL matches apiBaseUrl, the
     * URL it was built for.
     */
    private ApiService api;
    private String apiBaseUrl;

    public DataManager(Context context) {
        // The application context outlives any screen that creates this object, so holding it here
        // does not keep an activity alive.
        this.context = context.getApplicationContext();
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getApiBaseUrl() {
        return prefs.getString(KEY_API_BASE_URL, null);
    }

    public void setApiBaseUrl(String url) {
        // apply writes to disk in the background but updates the in-memory values at once, so the
        // next getter sees the new URL and the next getApi call builds a client for it.
        prefs.edit().putString(KEY_API_BASE_URL, url).apply();
    }

    /** The signed-in user; an empty user when nobody is signed in. */
    public User getUser() {
        // An unset key gives a null string, and Gson returns null for it, so the empty User covers
        // the signed-out case.
        User user = gson.fromJson(prefs.getString(KEY_USER, null), User.class);
        return user != null ? user : new User();
    }

    public void setUser(User user) {
        prefs.edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    public String getHash() {
        return getUser().getHash();
    }

    /** The organisation's Constants.ConfigFlag for sharing scores through the share sheet. */
    public int getGenericShareFlag() {
        OrganizationDetails.SharingSettings settings = getOrgDetails().getSharingSettings();
        return settings == null ? Constants.ConfigFlag.NO.getValue() : settings.getIsGenericShare();
    }

    public OrganizationDetails getOrgDetails() {
        return gson.fromJson(prefs.getString(KEY_ORG_DETAILS, null), OrganizationDetails.class);
    }

    public void setOrgDetails(OrganizationDetails details) {
        prefs.edit().putString(KEY_ORG_DETAILS, gson.toJson(details)).apply();
    }

    public String getOrgCode() {
        OrganizationDetails details = getOrgDetails();
        // Null when no organisation has been stored.
        return details == null ? null : details.getOrgCode();
    }

    /** Constants.ConfigFlag of the organisation's add-batch setting, as the login stored it. */
    public int getAddBatchFlag() {
        return prefs.getInt(KEY_ADD_BATCH_FLAG, Constants.ConfigFlag.NO.getValue());
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The organisation's help-and-support page: the URL its help deeplink carries. */
    public String getHelpAndSupportLink() {
        OrganizationDetails org = getOrgDetails();
        // Gives null if the organisation, its help section or its deeplink is absent.
        return org == null || org.getHelpAndSupport() == null || org.getHelpAndSupport().getDeeplink() == null
                ? null : org.getHelpAndSupport().getDeeplink().getParamOne();
    }

    /** The signed-in organisation's currency, or null when it has none. */
    public OrganizationDetails.CurrencyConfig getCurrencyConfig() {
        OrganizationDetails details = getOrgDetails();
        return details != null ? details.getCurrencyConfig() : null;
    }

    public String getCurrencySymbol() {
        OrganizationDetails.CurrencyConfig config = getCurrencyConfig();
        return config != null ? config.getSymbol() : null;
    }

    /** How long (ms) offline downloads may be used between session checks; 0 or less: no limit. */
    public long getOfflineSessionDuration() {
        return prefs.getLong(KEY_OFFLINE_SESSION_DURATION, 0);
    }

    public void setOfflineSessionDuration(long duration) {
        prefs.edit().putLong(KEY_OFFLINE_SESSION_DURATION, duration).apply();
    }

    /** When (ms) the session was last checked. */
    public long getLastSessionCheckTime() {
        return prefs.getLong(KEY_LAST_SESSION_CHECK_TIME, 0);
    }

    public void setLastSessionCheckTime(long time) {
        prefs.edit().putLong(KEY_LAST_SESSION_CHECK_TIME, time).apply();
    }

    /** The state (region) the user chose in the store. */
    public String getSelectedState() {
        return prefs.getString(KEY_SELECTED_STATE, null);
    }

    public void setSelectedState(String state) {
        prefs.edit().putString(KEY_SELECTED_STATE, state).apply();
    }

    /** The API at the base URL of the settings, sending the signed-in user's access token. */
    public synchronized ApiService getApi() {
        String url = getApiBaseUrl();
        // Rebuilds only on first use or after the base URL changed; a new user or token needs no
        // rebuild, since the interceptor reads it per request.
        if (api == null || !url.equals(apiBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        // Read from the settings at each request, so a token saved by setUser is
                        // sent from the next call on; with no token the request goes out
                        // unchanged.
                        String token = getUser().getAccessToken();
                        // The token goes into the Authorization header exactly as stored, with no
                        // scheme prefix added.
                        return chain.proceed(token == null ? chain.request()
                                : chain.request().newBuilder().header("Authorization", token).build());
                    })
                    .build();
            api = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
            // Remembered so the next call can tell whether the stored URL has changed.
            apiBaseUrl = url;
        }
        return api;
    }
}
