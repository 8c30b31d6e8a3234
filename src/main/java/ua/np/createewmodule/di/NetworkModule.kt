/*
 * Dagger module that assembles the networking stack: an OkHttp client with timeouts and a header
 * interceptor, a Gson with a custom adapter factory and date format, a Retrofit built on both, and
 * the API and helper made from that Retrofit. The provider methods call one another directly, so
 * one call to provideCreateEwApiHelper builds a fresh chain all the way down to the preferences;
 * @Reusable only affects objects that Dagger hands out itself. The base URL and the session token
 * both come from the private preferences file.
 */
package ua.np.createewmodule.di

import android.content.Context
import android.content.SharedPreferences
import android.content.res.AssetManager
import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import dagger.Module
import dagger.Provides
import dagger.Reusable

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import ua.np.createewmodule.network.CreateEwApi
import ua.np.createewmodule.network.CreateEwApiHelper
import ua.np.createewmodule.network.ItemTypeAdapterFactory

@Module
class NetworkModule(private val context: Context) {

    /**
     * Timeouts are in seconds: 20 to connect, and 45 each for reads and writes.
     */
    private val connectTimeout: Long = 20
    private val readWriteTimeout: Long = 45

    @Provides
    @Reusable
    fun provideCreateEwApiHelper() = CreateEwApiHelper(provideCreateEwApi())

    @Provides
    @Reusable
    fun provideCreateEwApi(): CreateEwApi = provideRetrofit().create(CreateEwApi::class.java)

    @Provides
    @Reusable
    fun provideRetrofit(): Retrofit =
        Retrofit.Builder()
            .baseUrl((provideSharedPreferences().getString("BASE_URL", "") ?: "") + "/")
            .addConverterFactory(GsonConverterFactory.create(provideGson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(provideHttpClient())
            .build()

    @Provides
    @Reusable
    fun provideHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        with(builder) {
            connectTimeout(connectTimeout, TimeUnit.SECONDS)
            readTimeout(readWriteTimeout, TimeUnit.SECONDS)
            writeTimeout(readWriteTimeout, TimeUnit.SECONDS)
            // As a network interceptor it rewrites each request it sees and reads the token again
            // each time, so a newly saved token applies without rebuilding the client.
            networkInterceptors().add(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val request = chain.request()
                    val builder = request.newBuilder()
                    // Requests whose URL contains AttachDocument keep their own content type.
                    if (!request.url.toString()
                            .contains("AttachDocument")
                    ) {
                        builder.header("Content-type", "application/json")
                    }

                    // The header is set only when the stored token is neither null nor empty.
                    val token = provideSharedPreferences().getString("AWIS_TOKEN", "")
                    if (!token.isNullOrEmpty()) {
                        Log.e(
                            "SESSION",
                            "x-awis-session-token set"
                        )
                        builder.header(
                            "x-awis-session-token",
                            token
                        )
                    }
                    builder.method(request.method, request.body)
                    return chain.proceed(builder.build())
                }
            })
        }
        return builder.build()
    }

    @Provides
    @Reusable
    fun provideGson(): Gson =
        GsonBuilder()
            .registerTypeAdapterFactory(ItemTypeAdapterFactory())
            .setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'")
            .create()

    @Provides
    @Reusable
    fun provideSharedPreferences(): SharedPreferences =
        context.getSharedPreferences("create-ew-sp", Context.MODE_PRIVATE)

    @Provides
    @Reusable
    fun provideAssetManager(): AssetManager = context.assets
}
