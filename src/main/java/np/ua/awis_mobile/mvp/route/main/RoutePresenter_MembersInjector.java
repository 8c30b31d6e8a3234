/*
 * Fills a RoutePresenter's fields from seven providers. injectMembers first sets the fields
 * declared in RouteBasePresenter through that class's static injector helpers, then sets the
 * presenter's own fields through the static helpers below. The database, common repository,
 * preferences and problem-sync providers each feed one field in each layer, so get() is called on
 * them twice per injection. Whether the two layers then share one instance depends on how those
 * providers are scoped.
 */
package np.ua.awis_mobile.mvp.route.main;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.mvp.route.helper.EReceiptHelper;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.db.ProblemSyncDataSource;
import np.ua.awis_mobile.storage.db.TaskRequestForTransportationRepository;
import np.ua.awis_mobile.util.RxBus;

public final class RoutePresenter_MembersInjector implements MembersInjector<RoutePresenter> {
    /**
     * Feeds both the base class's database field and this presenter's mDataBaseRepository.
     */
    private final Provider<DataBaseRepository> mDataBaseRepositoryAndMDbProvider;

    private final Provider<CommonRepository> mCommonRepositoryAndMDataProvider;

    private final Provider<ProblemSyncDataSource> mProblemSyncDataSourceAndProblemSyncDataSourceProvider;

    /**
     * Used only for the base class field; the presenter declares no field of its own for it.
     */
    private final Provider<TaskRequestForTransportationRepository> requestForTransportationDataSourceProvider;

    private final Provider<SharedPreferences> mPreferencesAndMSharedPreferencesProvider;

    /**
     * Also used only for a base class field.
     */
    private final Provider<EReceiptHelper> mEReceiptHelperProvider;

    /**
     * Used only for this presenter's mBus; the base class receives no bus here.
     */
    private final Provider<RxBus> mBusProvider;

    public RoutePresenter_MembersInjector(Provider<DataBaseRepository> mDataBaseRepositoryAndMDbProvider, Provider<CommonRepository> mCommonRepositoryAndMDataProvider, Provider<ProblemSyncDataSource> mProblemSyncDataSourceAndProblemSyncDataSourceProvider, Provider<TaskRequestForTransportationRepository> requestForTransportationDataSourceProvider, Provider<SharedPreferences> mPreferencesAndMSharedPreferencesProvider, Provider<EReceiptHelper> mEReceiptHelperProvider, Provider<RxBus> mBusProvider) {
        this.mDataBaseRepositoryAndMDbProvider = mDataBaseRepositoryAndMDbProvider;
        this.mCommonRepositoryAndMDataProvider = mCommonRepositoryAndMDataProvider;
        this.mProblemSyncDataSourceAndProblemSyncDataSourceProvider = mProblemSyncDataSourceAndProblemSyncDataSourceProvider;
        this.requestForTransportationDataSourceProvider = requestForTransportationDataSourceProvider;
        this.mPreferencesAndMSharedPreferencesProvider = mPreferencesAndMSharedPreferencesProvider;
        this.mEReceiptHelperProvider = mEReceiptHelperProvider;
        this.mBusProvider = mBusProvider;
    }

    /**
     * Static factory that takes the same providers in the same order as the constructor.
     */
    public static MembersInjector<RoutePresenter> create(Provider<DataBaseRepository> mDataBaseRepositoryAndMDbProvider, Provider<CommonRepository> mCommonRepositoryAndMDataProvider, Provider<ProblemSyncDataSource> mProblemSyncDataSourceAndProblemSyncDataSourceProvider, Provider<TaskRequestForTransportationRepository> requestForTransportationDataSourceProvider, Provider<SharedPreferences> mPreferencesAndMSharedPreferencesProvider, Provider<EReceiptHelper> mEReceiptHelperProvider, Provider<RxBus> mBusProvider) {
        return new RoutePresenter_MembersInjector(mDataBaseRepositoryAndMDbProvider, mCommonRepositoryAndMDataProvider, mProblemSyncDataSourceAndProblemSyncDataSourceProvider, requestForTransportationDataSourceProvider, mPreferencesAndMSharedPreferencesProvider, mEReceiptHelperProvider, mBusProvider);
    }

    @Override
    public void injectMembers(RoutePresenter instance) {
        // Base class fields are written first, through the base injector's helpers, because those
        // fields are declared on RouteBasePresenter rather than on RoutePresenter.
        np.ua.awis_mobile.mvp.route.base.RouteBasePresenter_MembersInjector.injectMDbProvider(instance, mDataBaseRepositoryAndMDbProvider.get());
        np.ua.awis_mobile.mvp.route.base.RouteBasePresenter_MembersInjector.injectMDataProvider(instance, mCommonRepositoryAndMDataProvider.get());
        np.ua.awis_mobile.mvp.route.base.RouteBasePresenter_MembersInjector.injectProblemSyncDataSource(instance, mProblemSyncDataSourceAndProblemSyncDataSourceProvider.get());
        np.ua.awis_mobile.mvp.route.base.RouteBasePresenter_MembersInjector.injectRequestForTransportationDataSource(instance, requestForTransportationDataSourceProvider.get());
        np.ua.awis_mobile.mvp.route.base.RouteBasePresenter_MembersInjector.injectMSharedPreferences(instance, mPreferencesAndMSharedPreferencesProvider.get());
        np.ua.awis_mobile.mvp.route.base.RouteBasePresenter_MembersInjector.injectMEReceiptHelper(instance, mEReceiptHelperProvider.get());
        // A second get() call for the same provider, so this field holds the same object as the
        // base field only if the provider returns a shared instance.
        injectMDataBaseRepository(instance, mDataBaseRepositoryAndMDbProvider.get());
        injectMCommonRepository(instance, mCommonRepositoryAndMDataProvider.get());
        injectMPreferences(instance, mPreferencesAndMSharedPreferencesProvider.get());
        injectMBus(instance, mBusProvider.get());
        injectMProblemSyncDataSource(instance, mProblemSyncDataSourceAndProblemSyncDataSourceProvider.get());
    }

    /**
     * The static setters write fields directly, so those fields must be visible from this package
     * and instance must be non-null.
     */
    public static void injectMDataBaseRepository(RoutePresenter instance, DataBaseRepository mDataBaseRepository) {
        instance.mDataBaseRepository = mDataBaseRepository;
    }

    public static void injectMCommonRepository(RoutePresenter instance, CommonRepository mCommonRepository) {
        instance.mCommonRepository = mCommonRepository;
    }

    public static void injectMPreferences(RoutePresenter instance, SharedPreferences mPreferences) {
        instance.mPreferences = mPreferences;
    }

    public static void injectMBus(RoutePresenter instance, RxBus mBus) {
        instance.mBus = mBus;
    }

    public static void injectMProblemSyncDataSource(RoutePresenter instance,
            ProblemSyncDataSource mProblemSyncDataSource) {
        instance.mProblemSyncDataSource = mProblemSyncDataSource;
    }
}
