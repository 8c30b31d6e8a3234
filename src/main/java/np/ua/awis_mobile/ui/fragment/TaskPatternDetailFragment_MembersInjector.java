/*
 * Dagger injector for TaskPatternDetailFragment: it keeps the CommonRepository provider it was
 * created with and, on injectMembers, takes a repository from it and writes it into the fragment's
 * package-visible mClientProvider field.
 */
package np.ua.awis_mobile.ui.fragment;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;

public final class TaskPatternDetailFragment_MembersInjector
    implements MembersInjector<TaskPatternDetailFragment> {
  private final Provider<CommonRepository> mClientProvider;

  public TaskPatternDetailFragment_MembersInjector(Provider<CommonRepository> mClientProvider) {
    this.mClientProvider = mClientProvider;
  }

  public static MembersInjector<TaskPatternDetailFragment> create(
      Provider<CommonRepository> mClientProvider) {
    return new TaskPatternDetailFragment_MembersInjector(mClientProvider);
  }

  @Override
  public void injectMembers(TaskPatternDetailFragment instance) {
    // get() is called on every injection, so whether fragments share one repository depends on how
    // the provider is scoped.
    injectMClientProvider(instance, mClientProvider.get());
  }

  /**
   * Static, so the same assignment can also be made without an injector instance.
   */
  public static void injectMClientProvider(
      TaskPatternDetailFragment instance, CommonRepository mClientProvider) {
    instance.mClientProvider = mClientProvider;
  }
}
