/*
 * Sets the api field of a TestMainActivity from a provider. injectMembers reads the provider once
 * per call and delegates to the static injectApi, which DaggerDiComponent also calls directly.
 * Because injectApi assigns the field directly, api must be non-private and visible in this
 * package.
 */
package ua.np.createewmodule.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import ua.np.createewmodule.network.CreateEwApi;

public final class TestMainActivity_MembersInjector implements MembersInjector<TestMainActivity> {
  private final Provider<CreateEwApi> apiProvider;

  public TestMainActivity_MembersInjector(Provider<CreateEwApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<TestMainActivity> create(Provider<CreateEwApi> apiProvider) {
    return new TestMainActivity_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(TestMainActivity instance) {
    injectApi(instance, apiProvider.get());
  }

  public static void injectApi(TestMainActivity instance, CreateEwApi api) {
    instance.api = api;
  }
}
