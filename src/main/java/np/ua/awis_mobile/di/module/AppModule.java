/*
 * Every provider in this Dagger module is a singleton, so each object is made once per component.
 * The preferences provider takes its context from provideContext, which returns the application
 * itself.
 */
package np.ua.awis_mobile.di.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.util.RxBus;

/**
 * App-wide objects: the application context, the main-thread executor (Retrofit callbacks), the
 * "mobile_awis" preferences the whole app shares and the event bus.
 */
@Module
public class AppModule {

    private final Application mApplication;

    public AppModule(Application application) {
        mApplication = application;
    }

    @Provides
    @Singleton
    Context provideContext() {
        return mApplication;
    }

    @Provides
    @Singleton
    Executor provideExecutor() {
        // Posting to a Handler on the main looper makes each task given to this executor run later
        // on the main thread, even when it is submitted from that thread.
        Handler handler = new Handler(Looper.getMainLooper());
        return handler::post;
    }

    @Provides
    @Singleton
    SharedPreferences providePreferences(Context context) {
        return context.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE);
    }

    @Provides
    @Singleton
    RxBus provideBus() {
        return new RxBus();
    }
}
