/*
 * Declares a Dagger module whose three providers each take the injected Context, pull its
 * ContentResolver and pass it to a data source's getInstance method, and all three are marked with
 * Lifecycle("fragment"). The data sources therefore receive only the resolver, not the Context
 * itself, and each getInstance governs whether instances are reused.
 */
package np.ua.awis_mobile.di.module;

import android.content.Context;

import dagger.Provides;

import np.ua.awis_mobile.di.Lifecycle;
import np.ua.awis_mobile.storage.db.CourierCallDataSource;
import np.ua.awis_mobile.storage.db.ProblemSyncDataSource;
import np.ua.awis_mobile.storage.db.TaskRequestForTransportationRepository;

@dagger.Module
public class RepositoryModule {

    @Provides
    @Lifecycle("fragment")
    ProblemSyncDataSource provideProblemSyncDataSource(Context context) {
        return ProblemSyncDataSource.getInstance(context.getContentResolver());
    }

    @Provides
    @Lifecycle("fragment")
    CourierCallDataSource provideCourierCallDataSource(Context context) {
        return CourierCallDataSource.getInstance(context.getContentResolver());
    }

    @Provides
    @Lifecycle("fragment")
    TaskRequestForTransportationRepository provideTaskRequestForTransportationRepositoryDataSource(Context context) {
        return TaskRequestForTransportationRepository.getInstance(context.getContentResolver());
    }
}
