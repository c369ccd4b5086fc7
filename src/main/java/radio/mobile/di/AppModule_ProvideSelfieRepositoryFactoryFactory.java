/*
 * Supplies the SelfieRepositoryFactory binding by passing an AndroidSelfieRepositoryFactory into
 * AppModule.INSTANCE.provideSelfieRepositoryFactory. Each get call takes that value from the
 * stored provider. A null return throws through checkNotNullFromProvides. The value this class
 * produces is itself a factory, which explains the doubled word in the class name.
 */
package radio.mobile.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import radio.mobile.selfie.AndroidSelfieRepositoryFactory;
import radio.mobile.selfie.SelfieRepositoryFactory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppModule_ProvideSelfieRepositoryFactoryFactory implements Factory<SelfieRepositoryFactory> {
  private final Provider<AndroidSelfieRepositoryFactory> factoryProvider;

  private AppModule_ProvideSelfieRepositoryFactoryFactory(
      Provider<AndroidSelfieRepositoryFactory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  @Override
  public SelfieRepositoryFactory get() {
    // There is no caching: every get asks the provider again and reruns the module method.
    return provideSelfieRepositoryFactory(factoryProvider.get());
  }

  public static AppModule_ProvideSelfieRepositoryFactoryFactory create(
      Provider<AndroidSelfieRepositoryFactory> factoryProvider) {
    return new AppModule_ProvideSelfieRepositoryFactoryFactory(factoryProvider);
  }

  public static SelfieRepositoryFactory provideSelfieRepositoryFactory(
      AndroidSelfieRepositoryFactory factory) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSelfieRepositoryFactory(factory));
  }
}
