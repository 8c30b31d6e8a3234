/*
 * Implements AppComponent by wiring AppModule and ApiModule factories into cached providers. A
 * Builder collects both modules and checks that they are present, then hands them to the private
 * constructor, which runs initialize once to create every provider. Each provider is wrapped in
 * DoubleCheck, so the first get() builds the object and later calls on the same component return
 * that same instance. Each accessor calls get() on its provider, so objects are created lazily on
 * first request. Dependent objects such as the HTTP client and Retrofit pull their inputs through
 * the shared providers.
 */
package np.ua.awis_mobile.di.component;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import np.ua.awis_mobile.di.module.AppModule;
import np.ua.awis_mobile.di.module.AppModule_ProvideBusFactory;
import np.ua.awis_mobile.di.module.AppModule_ProvideContextFactory;
import np.ua.awis_mobile.di.module.AppModule_ProvideExecutorFactory;
import np.ua.awis_mobile.di.module.AppModule_ProvidePreferencesFactory;
import np.ua.awis_mobile.di.module.DbModule;
import np.ua.awis_mobile.network.ApiModule;
import np.ua.awis_mobile.network.ApiModule_ProvideGsonFactory;
import np.ua.awis_mobile.network.ApiModule_ProvideHttpClientFactory;
import np.ua.awis_mobile.network.ApiModule_ProvideInterceptorFactory;
import np.ua.awis_mobile.network.ApiModule_ProvideRetrofitFactory;
import np.ua.awis_mobile.util.RxBus;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerAppComponent implements AppComponent {

    /**
     * Each provider field is assigned once in initialize and never reassigned.
     */
    private Provider<Context> provideContextProvider;
    private Provider<Interceptor> provideInterceptorProvider;
    private Provider<OkHttpClient> provideHttpClientProvider;
    private Provider<Gson> provideGsonProvider;
    private Provider<Executor> provideExecutorProvider;
    private Provider<Retrofit> provideRetrofitProvider;
    private Provider<SharedPreferences> providePreferencesProvider;
    private Provider<RxBus> provideBusProvider;

    private DaggerAppComponent(AppModule appModuleParam, ApiModule apiModuleParam) {

        initialize(appModuleParam, apiModuleParam);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final AppModule appModuleParam, final ApiModule apiModuleParam) {
        // Order matters because each factory captures provider references when it is created. The
        // context and interceptor providers must be assigned before the HTTP client, and the HTTP
        // client, Gson and executor before Retrofit; moving a dependent line above its inputs
        // would pass null.
        this.provideContextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(appModuleParam));
        this.provideInterceptorProvider =
                DoubleCheck.provider(ApiModule_ProvideInterceptorFactory.create(apiModuleParam));
        this.provideHttpClientProvider =
                DoubleCheck.provider(
                        ApiModule_ProvideHttpClientFactory.create(
                                apiModuleParam, provideContextProvider, provideInterceptorProvider));
        this.provideGsonProvider =
                DoubleCheck.provider(ApiModule_ProvideGsonFactory.create(apiModuleParam));
        this.provideExecutorProvider =
                DoubleCheck.provider(AppModule_ProvideExecutorFactory.create(appModuleParam));
        this.provideRetrofitProvider =
                DoubleCheck.provider(
                        ApiModule_ProvideRetrofitFactory.create(
                                apiModuleParam,
                                provideHttpClientProvider,
                                provideGsonProvider,
                                provideExecutorProvider));
        // Uses the same context provider as the HTTP client, so both are built from the one cached
        // Context.
        this.providePreferencesProvider =
                DoubleCheck.provider(
                        AppModule_ProvidePreferencesFactory.create(appModuleParam, provideContextProvider));
        this.provideBusProvider =
                DoubleCheck.provider(AppModule_ProvideBusFactory.create(appModuleParam));
    }

    /**
     * Declared by ApiComponent; the first call also creates the context and interceptor through
     * their providers.
     */
    @Override
    public OkHttpClient httpClient() {
        return provideHttpClientProvider.get();
    }

    /**
     * The first call builds the HTTP client, Gson and executor if they are not yet cached, then
     * builds the Retrofit instance.
     */
    @Override
    public Retrofit retrofit() {
        return provideRetrofitProvider.get();
    }

    @Override
    public Context context() {
        return provideContextProvider.get();
    }

    @Override
    public SharedPreferences preferences() {
        return providePreferencesProvider.get();
    }

    @Override
    public Executor executor() {
        return provideExecutorProvider.get();
    }

    @Override
    public RxBus bus() {
        return provideBusProvider.get();
    }

    /**
     * Setters return this for chaining and reject null through Preconditions with a
     * NullPointerException.
     */
    public static final class Builder {
        private AppModule appModule;

        private ApiModule apiModule;

        private Builder() {}

        public Builder appModule(AppModule appModuleParam) {
            this.appModule = Preconditions.checkNotNull(appModuleParam);
            return this;
        }

        /**
         * @deprecated the module is not used by this component
         */
        @Deprecated
        public Builder dbModule(DbModule dbModuleParam) {
            // Null-checks the argument and stores nothing, so passing it has no effect on the
            // built component.
            Preconditions.checkNotNull(dbModuleParam);
            return this;
        }

        public Builder apiModule(ApiModule apiModuleParam) {
            this.apiModule = Preconditions.checkNotNull(apiModuleParam);
            return this;
        }

        /**
         * Both modules are mandatory; a missing one fails here with an IllegalStateException that
         * names the module.
         */
        public AppComponent build() {
            if (appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            if (apiModule == null) {
                throw new IllegalStateException(ApiModule.class.getCanonicalName() + " must be set");
            }
            // Each build call returns a new component with its own providers, so singletons are
            // per component instance.
            return new DaggerAppComponent(appModule, apiModule);
        }
    }
}
