/*
 * Fills the @Inject field mProvider of a ScanPresenter from a Dagger Provider, calling get once
 * for each injectMembers call; injectMProvider sets the field directly from a given repository.
 */
package np.ua.awis_mobile.ui.scan_ew;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;

public final class ScanPresenter_MembersInjector<V extends ScanView> implements MembersInjector<ScanPresenter<V>> {
    private final Provider<CommonRepository> mProvider;

    public ScanPresenter_MembersInjector(Provider<CommonRepository> provider) {
        this.mProvider = provider;
    }

    public static <V extends ScanView> MembersInjector<ScanPresenter<V>> create(Provider<CommonRepository> provider) {
        return new ScanPresenter_MembersInjector<>(provider);
    }

    @Override
    public void injectMembers(ScanPresenter<V> instance) {
        ScanPresenter_MembersInjector.injectMProvider(instance, mProvider.get());
    }

    public static <V extends ScanView> void injectMProvider(ScanPresenter<V> instance, CommonRepository mProvider) {
        instance.mProvider = mProvider;
    }
}
