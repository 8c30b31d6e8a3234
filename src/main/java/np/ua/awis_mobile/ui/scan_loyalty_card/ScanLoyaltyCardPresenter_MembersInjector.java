/*
 * Injects a ScanLoyaltyCardPresenter by filling its inherited mProvider field through
 * ScanPresenter's injector helper. Each injectMembers call asks the Provider for a
 * CommonRepository instance.
 */
package np.ua.awis_mobile.ui.scan_loyalty_card;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.ui.scan_ew.ScanPresenter_MembersInjector;

public final class ScanLoyaltyCardPresenter_MembersInjector implements MembersInjector<ScanLoyaltyCardPresenter> {
  private final Provider<CommonRepository> mProvider;

  public ScanLoyaltyCardPresenter_MembersInjector(Provider<CommonRepository> mProvider) {
    this.mProvider = mProvider;
  }

  public static MembersInjector<ScanLoyaltyCardPresenter> create(Provider<CommonRepository> mProvider) {
    return new ScanLoyaltyCardPresenter_MembersInjector(mProvider);
  }

  @Override
  public void injectMembers(ScanLoyaltyCardPresenter instance) {
    ScanPresenter_MembersInjector.injectMProvider(instance, mProvider.get());
  }
}
