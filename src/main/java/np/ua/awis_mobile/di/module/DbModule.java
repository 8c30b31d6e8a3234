/*
 * Declares a Dagger module whose one provider method builds a fresh DataBaseRepository from an
 * injected Context, marked with Lifecycle("fragment").
 */
package np.ua.awis_mobile.di.module;

import android.content.Context;

import dagger.Provides;

import np.ua.awis_mobile.di.Lifecycle;
import np.ua.awis_mobile.storage.db.DataBaseRepository;

@dagger.Module
public class DbModule {

     @Provides
     @Lifecycle("fragment")
     DataBaseRepository provideDbRepository(Context context) {
          return new DataBaseRepository(context);
     }
}
