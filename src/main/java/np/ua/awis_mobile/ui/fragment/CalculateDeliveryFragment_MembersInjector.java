/*
 * Puts a CommonRepository into a CalculateDeliveryFragment for Dagger. The provider passed to
 * create is kept, and each injectMembers call asks it for an instance and writes that instance
 * straight into the fragment's field.
 */
package np.ua.awis_mobile.ui.fragment;

import dagger.MembersInjector;
import javax.inject.Provider;
import np.ua.awis_mobile.network.api.CommonRepository;

@SuppressWarnings("all")
public final class CalculateDeliveryFragment_MembersInjector implements MembersInjector<CalculateDeliveryFragment> {
  private final Provider<CommonRepository> mCommonRepositoryProvider;

  public CalculateDeliveryFragment_MembersInjector(Provider<CommonRepository> mCommonRepositoryProvider) {
    this.mCommonRepositoryProvider = mCommonRepositoryProvider;
  }

  public static MembersInjector<CalculateDeliveryFragment> create(Provider<CommonRepository> mCommonRepositoryProvider) {
    return new CalculateDeliveryFragment_MembersInjector(mCommonRepositoryProvider);
  }

  @Override
  public void injectMembers(CalculateDeliveryFragment instance) {
    // Each call asks the provider again, so whether fragments share one repository depends on how
    // the provider is scoped.
    injectMCommonRepository(instance, mCommonRepositoryProvider.get());
  }

  public static void injectMCommonRepository(CalculateDeliveryFragment instance, CommonRepository mCommonRepository) {
    // This is a direct field write, so the fragment's field must stay non-private.
    instance.mCommonRepository = mCommonRepository;
  }
}
