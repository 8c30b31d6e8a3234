/*
 * Worker that refreshes the stored OAuth tokens when the saved access-token expiry is close.
 * doWork calls initService, which compares the saved expiry with the current time. Inside the
 * limit, it creates an AuthorizationService and fetches the discovery configuration from the saved
 * URL. The fetch callback stores that configuration and calls refreshToken. refreshToken sends a
 * refresh-token request using client-secret POST and, on success, writes back the new tokens and
 * expiry. Every ending path after authService is created disposes it.
 */
package np.ua.awis_mobile.mvp.oauth.service

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ClientSecretPost
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import np.ua.awis_mobile.Application
import np.ua.awis_mobile.mvp.oauth.ConnectionBuilderForTesting
import np.ua.awis_mobile.mvp.oauth.login.OAuthLoginVm
import np.ua.awis_mobile.network.SessionManager

class RepeatedRefreshTokenService(private val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    private val TAG: String = "RepeatedRefreshTokenService"

    /**
     * These are filled in initService; authService and serviceConfiguration are set only after the
     * expiry check passes, and the callbacks depend on that order.
     */
    private lateinit var sessionManager: SessionManager
    private lateinit var sharedPreferences: SharedPreferences

    private lateinit var authService: AuthorizationService
    private lateinit var serviceConfiguration: AuthorizationServiceConfiguration

    // refresh tokens 35 minutes before the time of its expiration
    private val refreshTokenLimit: Int = 35 * 60 * 1000

    /**
     * Success is returned immediately, before the asynchronous fetch and token request finish,
     * whatever their outcome.
     */
    override fun doWork(): Result {
        initService(context)
        return Result.success()
    }

    private fun initService(context: Context) {
        sessionManager = (context.applicationContext as Application).sessionManager
        sharedPreferences = (context.applicationContext as Application).sp

        val currentTime = System.currentTimeMillis()
        // A missing expiry reads as 0, so the difference is negative and a refresh runs. With exp
        // = now + 30 min, 1,800,000 < 2,100,000 and a refresh runs; with now + 40 min it does not.
        val exp = sharedPreferences.getLong("TOKEN_EXPIRED_TIME", 0L)

        // update refresh token 35 minutes before the time of its expiration
        if (exp - currentTime < refreshTokenLimit) {
            // Outside the production config, connections go through
            // ConnectionBuilderForTesting.INSTANCE.
            authService = if (OAuthLoginVm.productionConfig) {
                AuthorizationService(context)
            } else {
                AuthorizationService(context, AppAuthConfiguration.Builder()
                    .setConnectionBuilder(ConnectionBuilderForTesting.INSTANCE)
                    .build())
            }
            loadConfiguration()
        }
    }

    private fun loadConfiguration() {
        val configUrl = sharedPreferences.getString("OAUTH_CONFIG_URL", "")
        // A null or empty saved URL ends the run without a refresh, releasing the service.
        if (configUrl.isNullOrEmpty().not()) {
            if (OAuthLoginVm.productionConfig) {
                // fetchFromUrl is asynchronous and delivers its result to getConfigCallback; the
                // non-production branch passes the same connection builder.
                AuthorizationServiceConfiguration.fetchFromUrl(
                    Uri.parse(configUrl),
                    getConfigCallback()
                )
            } else {
                AuthorizationServiceConfiguration.fetchFromUrl(
                    Uri.parse(configUrl),
                    getConfigCallback(),
                    ConnectionBuilderForTesting.INSTANCE
                )
            }
        } else {
            authService.dispose()
        }
    }

    private fun getConfigCallback(): AuthorizationServiceConfiguration.RetrieveConfigurationCallback {
        return object : AuthorizationServiceConfiguration.RetrieveConfigurationCallback {
            override fun onFetchConfigurationCompleted(
                serviceConfiguration: AuthorizationServiceConfiguration?,
                ex: AuthorizationException?
            ) {

                if (serviceConfiguration != null) {
                    // The qualified this assigns the outer field instead of the same-named
                    // parameter.
                    this@RepeatedRefreshTokenService.serviceConfiguration = serviceConfiguration
                    refreshToken()
                } else {
                    // A failed fetch is only logged; there is no retry until the next run.
                    authService.dispose()
                    if (ex != null) {
                        Log.e(TAG, "getConfigCallback|ex:$ex")
                    } else {
                        Log.e(TAG, "getConfigCallback|serviceConfiguration == null && ex == null")
                    }
                }
            }
        }
    }

    private fun refreshToken() {
        // Without a stored refresh token there is nothing to exchange, so the run stops here.
        val refreshToken = sessionManager.getOAuthRefreshToken()
        if (refreshToken.isNullOrEmpty()) {
            Log.e(TAG, "Refresh token is null or empty")
            authService.dispose()
            return
        }

        val clientId = OAuthLoginVm.clientId
        // The request reads the refresh token from sessionManager again rather than using the
        // local value.
        val request = TokenRequest.Builder(serviceConfiguration, clientId)
            .setRefreshToken(sessionManager.getOAuthRefreshToken())
            .build()

        // The client secret is sent in the POST body of the token request.
        val secretPost = ClientSecretPost(OAuthLoginVm.clientSecret)
        // A fresh AuthState built from the configuration is used only to unpack the response.
        val authState = AuthState(serviceConfiguration)
        authService.performTokenRequest(request, secretPost, object : AuthorizationService.TokenResponseCallback {
            override fun onTokenRequestCompleted(resp: TokenResponse?, ex: AuthorizationException?) {
                // Disposing first in the callback releases the service on both the success and
                // error branches.
                authService.dispose()
                if (resp != null) {
                    authState.update(resp, ex)
                    val accessToken = authState.accessToken
                    val idToken = authState.idToken
                    val refreshToken = authState.refreshToken
                    val expired = authState.accessTokenExpirationTime
                    // token values are masked so they don't end up in the log
                    Log.d(TAG, "requestAccessToken|accessToken:${if (accessToken.isNullOrEmpty()) "empty" else "***"}")
                    Log.d(TAG, "requestAccessToken|idToken:${if (idToken.isNullOrEmpty()) "empty" else "***"}")
                    Log.d(TAG, "requestAccessToken|refreshToken:${if (refreshToken.isNullOrEmpty()) "empty" else "***"}")
                    Log.d(TAG, "requestAccessToken|expired:$expired")

                    // If either token is missing, nothing is stored and the previous tokens
                    // remain.
                    if (accessToken.isNullOrEmpty() || refreshToken.isNullOrEmpty()) {
                        Log.e("refreshToken", "Error 1")
                        return
                    }

                    sessionManager!!.setOAuthToken(accessToken)
                    sessionManager!!.setOAuthRefreshToken(refreshToken)
                    // The expiry is saved in milliseconds; a null expiry is saved as 0, which the
                    // next run treats as due for refresh.
                    sharedPreferences!!.edit()
                        .remove("TOKEN_EXPIRED_TIME")
                        .putLong("TOKEN_EXPIRED_TIME", expired ?: 0)
                        .apply()

                    Log.e("refreshToken", "Success")
                } else {
                    // A null response means the request failed; the exception, if any, is logged.
                    Log.e("refreshToken", "Error 2")
                    if (ex != null) {
                        Log.e(TAG, "requestAccessToken|ex:$ex")
                    } else {
                        Log.e(TAG, "requestAccessToken|resp == null && ex == null")
                    }
                }
            }
        })
    }
}
