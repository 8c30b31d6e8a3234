/*
 * Supplies a ScanWithCostPresenter with its CommonRepository. The field belongs to the
 * ScanPresenter base class, so the work is passed to ScanPresenter_MembersInjector's static setter
 * rather than a setter of its own.
 */
package np.ua.awis_mobile.mvp.scan_ew_cost;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.ui.scan_ew.ScanPresenter_MembersInjector;

public final class ScanWithCostPresenter_MembersInjector
    implements MembersInjector<ScanWithCostPresenter> {
  private final Provider<CommonRepository> mProvider;

  public ScanWithCostPresenter_MembersInjector(Provider<CommonRepository> mProvider) {
    this.mProvider = mProvider;
  }

  public static MembersInjector<ScanWithCostPresenter> create(Provider<CommonRepository> mProvider) {
    return new ScanWithCostPresenter_MembersInjector(mProvider);
  }

  @Override
  public void injectMembers(ScanWithCostPresenter instance) {
    // The provider is read again on every injectMembers call.
    ScanPresenter_MembersInjector.injectMProvider(instance, mProvider.get());
  }
}
