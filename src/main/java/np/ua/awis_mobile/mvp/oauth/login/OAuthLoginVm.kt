/*
 * Runs an OAuth authorization-code login through AppAuth and reports progress through LiveData for
 * the screen to observe. initService must return true before any other step, because it injects
 * sharedPreferences and commonRepository and sets sessionManager, context and authService.
 * loadConfiguration reads the discovery URL and scope from Firebase Remote Config, fetches the
 * discovery document and publishes an authorization Intent on authIntent. The returned activity
 * data goes to getAccessToken, which exchanges the code for tokens, stores them and ends with a
 * REST login that sets authSuccess. Failure branches set a matching oauthState value and stop the
 * chain there.
 */
package np.ua.awis_mobile.mvp.oauth.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ClientSecretPost
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse

import np.ua.awis_mobile.Application
import np.ua.awis_mobile.di.component.DaggerEventsComponent
import np.ua.awis_mobile.di.module.DbModule
import np.ua.awis_mobile.mvp.oauth.ConnectionBuilderForTesting
import np.ua.awis_mobile.mvp.oauth.data.OauthConfigData
import np.ua.awis_mobile.network.SessionManager
import np.ua.awis_mobile.network.api.CommonRepository
import np.ua.awis_mobile.network.model.DefaultResponse
import np.ua.awis_mobile.network.model.new_vision.UserData

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class OAuthLoginVm : ViewModel() {

    private val TAG = OAuthLoginVm::class.java.simpleName

    /**
     * Failure reasons published through oauthState so the screen can react to the step that
     * stopped the login.
     */
    enum class OAuthState {
        UnknownError,
        NoBrowser,
        OldBrowser,
        RemoteConfigError,
        RemoteConfigEmpty,
        NetworkError,
        GetConfigurationError,
        LoginCanceled,
        GetAuthInfoError,
        GetRequestTokenError,
        RequestTokenIsEmpty,
        RestLoginError,
        OutdatedAppError
    }

    /**
     * Set to true only after the REST login succeeds, which is the last step of the chain.
     */
    val authSuccess = MutableLiveData<Boolean>()
    val oauthState = MutableLiveData<OAuthState>()
    /**
     * Holds the authorization Intent built in startAuthIntent; the data that activity returns is
     * what getAccessToken expects.
     */
    val authIntent = MutableLiveData<Intent>()
    /**
     * Public IP text from loadIpAddress, or an empty string when the lookup fails.
     */
    val ipAddressValue = MutableLiveData<String>()

    /**
     * Assigned in initService and read with !! in startAuthIntent.
     */
    var context: Context? = null

    private var serviceConfiguration: AuthorizationServiceConfiguration? = null
    /**
     * Created fresh from the discovery configuration in each startAuthIntent, then updated with
     * the authorization and token responses, from which the tokens are read.
     */
    private var authState: AuthState? = null
    private var authService: AuthorizationService? = null
    /**
     * Built by getAccessToken from the authorization response; requestAccessToken does nothing
     * while it is null.
     */
    private var tokenRequest: TokenRequest? = null

    /**
     * Redirect URI sent with the authorization request; productionConfig picks its scheme the same
     * way it picks the package name in startAuthIntent.
     */
    private val oauthRedirect =
        if (productionConfig) "mobilecourier.oauth:/oauth2redirect" else "ua.np.testoauth:/oauth2redirect"
    /**
     * Filled from remote config in loadConfiguration; an empty scope stops the flow with
     * RemoteConfigEmpty.
     */
    private var scope: String = ""

    private lateinit var sessionManager: SessionManager

    // Dagger
    @Inject lateinit var commonRepository: CommonRepository
    @Inject lateinit var sharedPreferences: SharedPreferences

    /**
     * Returns false after posting NoBrowser or OldBrowser when the device cannot show the login
     * page. Only on true are the injected fields, sessionManager, context and authService set.
     */
    fun initService(context: Context): Boolean {
        // check default browser
        val defaultWebBrowserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://"))
        // Resolving a bare http URL with MATCH_DEFAULT_ONLY finds the default handler for web
        // links; null means no browser can open one.
        val resolveInfo = context.packageManager.resolveActivity(defaultWebBrowserIntent, PackageManager.MATCH_DEFAULT_ONLY)
        if (resolveInfo == null) {
            Log.w(TAG, "No default browser")
            oauthState.postValue(OAuthState.NoBrowser)
            return false
        }

        // check chrome browser version
        val oldBrowser = isChromeInstalledAndVersionLowerThanNeeded(context)
        // Only an installed Chrome with major version 68 or below blocks login; a device without
        // Chrome passes this check.
        if (oldBrowser) {
            Log.w(TAG, "Old browser")
            oauthState.postValue(OAuthState.OldBrowser)
            return false
        }

        sessionManager = (context.applicationContext as Application).sessionManager
        // Fills the @Inject fields; sharedPreferences and commonRepository are lateinit and throw
        // if a later step reads them before this runs.
        DaggerEventsComponent.builder()
            .appComponent((context.applicationContext as Application).appComponent)
            .dbModule(DbModule())
            .build()
            .inject(this)

        this.context = context
        // Test builds route AppAuth's HTTP calls through ConnectionBuilderForTesting; production
        // uses the library's default connection builder.
        authService = if (productionConfig) AuthorizationService(context) else AuthorizationService(
            context,
            AppAuthConfiguration.Builder().setConnectionBuilder(
                ConnectionBuilderForTesting.INSTANCE
            ).build()
        )
        return true
    }

    /**
     * Starts the chain: fetches remote config and, when both URL and scope come out non-empty,
     * saves the URL under OAUTH_CONFIG_URL and calls getConfiguration. A failed task sets
     * RemoteConfigError and a missing or empty entry sets RemoteConfigEmpty. With a 15-second
     * minimum fetch interval, repeat calls within that window reuse cached values.
     */
    fun loadConfiguration() {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setFetchTimeoutInSeconds(15)
            .setMinimumFetchIntervalInSeconds(15)
            .build()
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(object :
            OnCompleteListener<Boolean?> {
            override fun onComplete(task: Task<Boolean?>) {
                if (task.isSuccessful) {
                    firebaseRemoteConfig.fetchAndActivate()

                    var configUrl = ""
                    // Scans every key but acts only on RC_OAUTH_CONFIG_KEY and breaks after it, so
                    // configUrl and scope stay empty when that key is absent.
                    val remoteConfigKeyMap = firebaseRemoteConfig.all as HashMap
                    for (remoteConfigKey in remoteConfigKeyMap.keys) {
                        when (remoteConfigKey) {
                            RC_OAUTH_CONFIG_KEY -> {
                                val jsonData = remoteConfigKeyMap[remoteConfigKey]?.asString() ?: ""
                                if (jsonData.isNotEmpty()) {
                                    // The JSON carries a prodConfig and a testConfig block;
                                    // productionConfig chooses which one supplies oauthConfigUrl
                                    // and oauthScope, and a missing field becomes an empty string.
                                    val oauthConfigData = Gson().fromJson(jsonData, OauthConfigData::class.java)
                                    if (productionConfig) {
                                        configUrl = oauthConfigData?.prodConfig?.oauthConfigUrl ?: ""
                                        scope = oauthConfigData?.prodConfig?.oauthScope ?: ""
                                    } else {
                                        configUrl = oauthConfigData?.testConfig?.oauthConfigUrl ?: ""
                                        scope = oauthConfigData?.testConfig?.oauthScope ?: ""
                                    }
                                }
                                break
                            }
                            else -> continue
                        }
                    }

                    Log.d(TAG, "configUrl:$configUrl")
                    Log.d(TAG, "scope:$scope")

                    if (configUrl.isNotEmpty() && scope.isNotEmpty()) {
                        sharedPreferences.edit().remove("OAUTH_CONFIG_URL").putString("OAUTH_CONFIG_URL", configUrl).apply()
                        getConfiguration(configUrl)
                    } else {
                        oauthState.value = OAuthState.RemoteConfigEmpty
                    }
                } else {
                    oauthState.value = OAuthState.RemoteConfigError
                }
            }
        })?.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(e: Exception) {
                oauthState.value = OAuthState.RemoteConfigError
            }
        })
    }

    /**
     * Downloads and parses the discovery document at configUrl; the result arrives in
     * getConfigCallback.
     */
    @SuppressLint("CheckResult")
    private fun getConfiguration(configUrl: String) {
        if (productionConfig)
            AuthorizationServiceConfiguration.fetchFromUrl(Uri.parse(configUrl), getConfigCallback())
        else
            AuthorizationServiceConfiguration.fetchFromUrl(Uri.parse(configUrl), getConfigCallback(), ConnectionBuilderForTesting.INSTANCE)
    }

    /**
     * Stores a fetched configuration and moves on to the login Intent and the revocation.
     * Otherwise a NETWORK_ERROR code maps to NetworkError, and any other outcome, including a null
     * configuration with no exception, maps to GetConfigurationError.
     */
    private fun getConfigCallback() = object :
        AuthorizationServiceConfiguration.RetrieveConfigurationCallback {
        override fun onFetchConfigurationCompleted(
            configuration: AuthorizationServiceConfiguration?,
            ex: AuthorizationException?
        ) {
            if (configuration != null) {
                serviceConfiguration = configuration
                // startAuthIntent must run first, because it creates the authState from which
                // revokeOldSessionIfNeeded reads the revocation endpoint.
                startAuthIntent()
                revokeOldSessionIfNeeded()
            } else if (ex != null) {
                if (ex.code == AuthorizationException.GeneralErrors.NETWORK_ERROR.code) {
                    oauthState.value = OAuthState.NetworkError
                } else {
                    oauthState.value = OAuthState.GetConfigurationError
                }
                Log.e(TAG,"getConfigCallback|ex:$ex")
            } else {
                oauthState.value = OAuthState.GetConfigurationError
                Log.e(TAG,"getConfigCallback|serviceConfiguration == null && ex == null")
            }
        }
    }

    /**
     * Sends the access token kept from the previous login to the discovery document's
     * revocation_endpoint when both exist. The kept token is cleared before the request, so it is
     * sent at most once whatever the response, and the callbacks change no state.
     */
    private fun revokeOldSessionIfNeeded() {
        val revocationEndpoint = authState?.authorizationServiceConfiguration?.discoveryDoc?.docJson?.optString("revocation_endpoint") ?: ""
        if (revocationEndpoint.isNotEmpty()) {
            val tokenForRevoke = sessionManager.oAuthTokenForRevoke
            if (tokenForRevoke.isNotEmpty()) {
                sessionManager.clearOAuthTokenForRevoke()
                commonRepository.revokeOAuthToken(revocationEndpoint, tokenForRevoke, clientId, clientSecret).enqueue(object :
                    Callback<DefaultResponse> {
                    override fun onResponse(
                        call: Call<DefaultResponse>,
                        response: Response<DefaultResponse>
                    ) {}

                    override fun onFailure(call: Call<DefaultResponse>, t: Throwable) {}
                })
            }
        } else {
            Log.e(TAG, "revokeEndpoint is empty")
        }
    }

    @SuppressLint("CheckResult")
    fun startAuthIntent() {
        serviceConfiguration?.let {
            val redirectUri = Uri.parse(oauthRedirect)
            val authRequestBuilder = AuthorizationRequest.Builder(
                it,
                clientId,
                ResponseTypeValues.CODE,
                redirectUri
            )
            authRequestBuilder.setScope(scope)
            val authRequest = authRequestBuilder.build()
            authState = AuthState(it)
            val packageName = if (productionConfig) "mobilecourier.oauth" else "ua.np.testoauth"
            authIntent.value = OAuthWebViewActivity.getIntent(context!!, authRequest, packageName)
        }
    }

    /**
     * Reads the authorization result returned by the login activity. A present response moves on
     * to the code exchange; a missing one sets GetAuthInfoError whether or not an exception came
     * back.
     */
    fun getAccessToken(data: Intent) {
        val resp = AuthorizationResponse.fromIntent(data)
        val ex = AuthorizationException.fromIntent(data)

        if (resp != null) {
            authState?.update(resp, ex)
            // The exchange request carries the authorization code and the redirect URI of the
            // original request.
            tokenRequest = resp.createTokenExchangeRequest()
            requestAccessToken()
        } else {
            oauthState.value = OAuthState.GetAuthInfoError
            if (ex != null) {
                Log.e(TAG,"getAccessToken|ex:$ex")
            } else {
                Log.e(TAG,"getAccessToken|resp == null && ex == null")
            }
        }
    }

    private fun requestAccessToken() {
        // The client secret is sent in the POST body of the token request.
        val clientAuthentication = ClientSecretPost(clientSecret)
        tokenRequest?.let {
            authService?.performTokenRequest(
                it,
                clientAuthentication,
                object :
                    AuthorizationService.TokenResponseCallback {
                    override fun onTokenRequestCompleted(
                        resp: TokenResponse?,
                        ex: AuthorizationException?
                    ) {
                        if (resp != null) {
                            authState?.update(resp, ex)
                            // реквест успешный, получим токены
                            val accessToken = authState?.accessToken
                            val refreshToken = authState?.refreshToken
                            // время в милисикундах
                            val expired = authState?.accessTokenExpirationTime
                            Log.d(TAG,"requestAccessToken|expired:$expired")
                            // Both tokens are required, so a missing refresh token fails with
                            // RequestTokenIsEmpty even when an access token arrived.
                            if (accessToken.isNullOrEmpty() || refreshToken.isNullOrEmpty()) {
                                oauthState.value = OAuthState.RequestTokenIsEmpty
                            } else {
                                sessionManager.oAuthToken = accessToken
                                // This second copy is what revokeOldSessionIfNeeded sends on the
                                // next login before clearing it.
                                sessionManager.oAuthTokenForRevoke = accessToken
                                sessionManager.oAuthRefreshToken = refreshToken
                                // The expiry is an absolute epoch time in milliseconds; 0 is
                                // stored when the response gave none.
                                sharedPreferences.edit().remove("TOKEN_EXPIRED_TIME").putLong("TOKEN_EXPIRED_TIME", expired ?: 0).apply()
                                requestRestLogin()
                            }

                        } else {
                            oauthState.value = OAuthState.GetRequestTokenError
                            if (ex != null) {
                                Log.e(TAG,"requestAccessToken|ex:$ex")
                            } else {
                                Log.e(TAG,"requestAccessToken|resp == null && ex == null")
                            }
                        }
                    }

                })
        }
    }

    private fun requestRestLogin() {
        // Runs the backend login on the IO scheduler and handles the result on the main thread,
        // where LiveData values may be set directly. On success the session token is stored and
        // the user saved before authSuccess fires; an outdated-app error is told apart from every
        // other failure.
        commonRepository.oauthLogin()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    sessionManager.awisSession = it.token
                    saveUser(it)
                    authSuccess.value = true
                },
                {
                    if (CommonRepository.isOutdatedAppVersionError(it)) {
                        oauthState.value = OAuthState.OutdatedAppError
                    } else {
                        oauthState.value = OAuthState.RestLoginError
                    }
                }
            )
    }

    /**
     * commit writes synchronously; an exception is only printed, which leaves the previous cancel
     * time in place.
     */
    fun setLastLoginCancelTime() {
        try {
            sharedPreferences.edit().remove("LAST_LOGIN_CANCEL_TIME").putLong("LAST_LOGIN_CANCEL_TIME", System.currentTimeMillis()).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on viewModelScope, so the lookup is cancelled when the ViewModel is cleared.
     */
    fun loadIpAddress() {
        viewModelScope.launch {
            val ipAddress = getIpAddress()
            ipAddressValue.postValue(ipAddress)
        }
    }

    /**
     * Takes the first response line as the address; any exception, including an error HTTP status
     * or an empty body, leaves the result as an empty string.
     */
    private suspend fun getIpAddress() : String {
        var ipAddress = ""
        withContext(Dispatchers.IO) {
            try {
                val url = URL("https://ipinfo.io/ip")
                val connection = url.openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "GET"
                    val reader = BufferedReader(InputStreamReader(connection.inputStream))
                    reader.use { ipAddress = it.readLine() }
                } finally {
                    // Disconnects whether reading succeeded or threw.
                    connection.disconnect()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ipAddress
    }

    // User
    private fun saveUser(user: UserData) {
        // Tags crash reports with the user name, then stores the whole user as JSON under USER
        // with a synchronous commit.
        FirebaseCrashlytics.getInstance().setUserId(user.userName)
        val userJson = Gson().toJson(user)
        sharedPreferences.edit().remove("USER").putString("USER", userJson).commit()
    }

    /**
     * Returns true only when Chrome is installed and its major version is 1 to 68. For versionName
     * 68.0.3440.91 the first dot is at index 2, major is 68 and the result is true; 72.0.3626.105
     * gives false, and a name without a dot makes substring throw, which is caught and gives
     * false.
     */
    private fun isChromeInstalledAndVersionLowerThanNeeded(context: Context): Boolean {
        val packageInfo: PackageInfo?
        try {
            packageInfo = context.packageManager.getPackageInfo("com.android.chrome", 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }

        if (packageInfo == null) {
            return false
        }

        try {
            val firstIndex = packageInfo.versionName.indexOf(".")
            val major = packageInfo.versionName.substring(0, firstIndex).toInt()
            return major in 1..68
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Releases the AppAuth service's resources together with the ViewModel.
     */
    override fun onCleared() {
        authService?.dispose()
        super.onCleared()
    }

    /**
     * productionConfig drives the redirect scheme, package name, remote-config block and
     * connection builder used throughout the class.
     */
    companion object {
        // Флаг для переключения конфигурации (true - production, false - стейдж)
        val productionConfig = true

        // Данные из OAuth
        val clientSecret = "<CLIENT_SECRET>"
        val clientId = "<CLIENT_ID>"

        /**
         * Remote Config key whose JSON value holds the discovery URLs and scopes for both
         * configurations.
         */
        const val RC_OAUTH_CONFIG_KEY = "oauth_config"
    }
}
