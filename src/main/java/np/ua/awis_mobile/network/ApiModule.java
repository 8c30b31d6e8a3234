package np.ua.awis_mobile.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import np.ua.awis_mobile.network.converters.ItemTypeAdapterFactory;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The REST client of the courier API: every request carries the AWIS session and the OAuth token
 * of the signed-in courier; JSON is read through Gson, which unwraps a top-level "data" object.
 */
@Module
public class ApiModule {

    private final String mBaseUrl;
    private final SessionManager mSessionManager;

    public ApiModule(String baseUrl, SessionManager sessionManager) {
        mBaseUrl = baseUrl;
        mSessionManager = sessionManager;
    }

    /**
     * The headers are read from SessionManager on every request, so a session or token saved after
     * the client is built applies at once. An empty value sends no header.
     */
    @Provides
    @Singleton
    Interceptor provideInterceptor() {
        return chain -> {
            Request.Builder builder = chain.request().newBuilder();
            if (!mSessionManager.isSessionEmpty()) {
                builder.header("X-Awis-Session-Token", mSessionManager.getAwisSession());
            }
            if (!mSessionManager.isOAuthTokenEmpty()) {
                builder.header("Authorization", mSessionManager.getOAuthToken());
            }
            return chain.proceed(builder.build());
        };
    }

    @Provides
    @Singleton
    OkHttpClient provideHttpClient(Context context, Interceptor interceptor) {
        return new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();
    }

    @Provides
    @Singleton
    Gson provideGson() {
        return new GsonBuilder()
                .registerTypeAdapterFactory(new ItemTypeAdapterFactory())
                .registerTypeAdapter(Date.class, utcDateAdapter())
                .setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'")
                .create();
    }

    private static TypeAdapter<Date> utcDateAdapter() {
        final SimpleDateFormat format =
                new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new TypeAdapter<Date>() {
            @Override
            public void write(JsonWriter out, Date value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                synchronized (format) {
                    out.value(format.format(value));
                }
            }

            @Override
            public Date read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                String text = in.nextString();
                synchronized (format) {
                    try {
                        return format.parse(text);
                    } catch (ParseException e) {
                        throw new JsonSyntaxException(text, e);
                    }
                }
            }
        };
    }

    /**
     * Observables run the request on the thread that subscribes (callers pick it with
     * subscribeOn); Call callbacks come back on the executor.
     */
    @Provides
    @Singleton
    Retrofit provideRetrofit(OkHttpClient httpClient, Gson gson, Executor executor) {
        return new Retrofit.Builder()
                .baseUrl(mBaseUrl)
                .client(httpClient)
                .callbackExecutor(executor)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}
