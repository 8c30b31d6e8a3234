/*
 * Singleton Dagger component built from AppModule and ApiModule. It exposes the context, shared
 * preferences, executor and event bus, plus what ApiComponent declares, to the components that
 * depend on it.
 */
package np.ua.awis_mobile.di.component;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.Component;

import java.util.concurrent.Executor;

import javax.inject.Singleton;

import np.ua.awis_mobile.di.module.AppModule;
import np.ua.awis_mobile.network.ApiComponent;
import np.ua.awis_mobile.network.ApiModule;
import np.ua.awis_mobile.util.RxBus;

@Singleton
@Component(modules = {
        AppModule.class,
        ApiModule.class,
})
public interface AppComponent extends ApiComponent {
    Context context();

    SharedPreferences preferences();

    Executor executor();

    RxBus bus();
}
