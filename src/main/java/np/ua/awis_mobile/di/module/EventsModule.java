/*
 * Declares a Dagger module that wires the content stack: a Retrofit instance yields the
 * ContentService, which together with SharedPreferences builds the CommonRepository, which in turn
 * backs each EReceiptHelper. It also exposes the object returned by
 * NameMiddlenameDataSource.getInstance for the injected Context.
 */
package np.ua.awis_mobile.di.module;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.Provides;

import np.ua.awis_mobile.di.Lifecycle;
import np.ua.awis_mobile.mvp.route.helper.EReceiptHelper;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.api.ContentService;
import np.ua.awis_mobile.storage.NameMiddlenameDataSource;

import retrofit2.Retrofit;

@dagger.Module
public class EventsModule {

    @Provides
    @Lifecycle("fragment")
    CommonRepository provideCommonRepository(ContentService contentService, SharedPreferences sp) {
        return new CommonRepository(contentService, sp);
    }

    /**
     * This provider has no Lifecycle annotation, and its body constructs a new EReceiptHelper each
     * time it runs.
     */
    @Provides
    EReceiptHelper provideEReceiptHelper(CommonRepository repository) {
        return new EReceiptHelper(repository);
    }

    @Provides
    @Lifecycle("fragment")
    ContentService provideContentService(Retrofit retrofit) {
        return retrofit.create(ContentService.class);
    }

    @Provides
    @Lifecycle("fragment")
    NameMiddlenameDataSource provideNameMiddlenameDataSource(Context context) {
        return NameMiddlenameDataSource.getInstance(context);
    }
}
