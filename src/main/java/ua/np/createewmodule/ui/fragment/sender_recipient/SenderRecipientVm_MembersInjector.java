/*
 * injectMembers sets only apiHelper, taking a fresh get() from its provider on each call. Unlike
 * the dialog view models, there is no base-class api field to fill here.
 */
package ua.np.createewmodule.ui.fragment.sender_recipient;

import dagger.MembersInjector;

import javax.inject.Provider;

import ua.np.createewmodule.network.CreateEwApiHelper;

/**
 * Fills the apiHelper that address creation goes through.
 */
public final class SenderRecipientVm_MembersInjector implements MembersInjector<SenderRecipientVm> {
  private final Provider<CreateEwApiHelper> apiHelperProvider;

  public SenderRecipientVm_MembersInjector(Provider<CreateEwApiHelper> apiHelperProvider) {
    this.apiHelperProvider = apiHelperProvider;
  }

  public static MembersInjector<SenderRecipientVm> create(Provider<CreateEwApiHelper> apiHelperProvider) {
    return new SenderRecipientVm_MembersInjector(apiHelperProvider);
  }

  @Override
  public void injectMembers(SenderRecipientVm instance) {
    injectApiHelper(instance, apiHelperProvider.get());
  }

  /**
   * Direct field write, so apiHelper cannot be private.
   */
  public static void injectApiHelper(SenderRecipientVm instance, CreateEwApiHelper apiHelper) {
    instance.apiHelper = apiHelper;
  }
}
