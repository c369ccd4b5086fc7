/*
 * Supplies WebViewCookieStore from AppModule.INSTANCE.provideWebViewCookieStore, throwing through
 * checkNotNullFromProvides on null. The method has no inputs, so create returns one shared,
 * stateless factory kept in InstanceHolder.
 */
package radio.mobile.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import radio.mobile.web.WebViewCookieStore;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppModule_ProvideWebViewCookieStoreFactory implements Factory<WebViewCookieStore> {
  @Override
  public WebViewCookieStore get() {
    return provideWebViewCookieStore();
  }

  public static AppModule_ProvideWebViewCookieStoreFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static WebViewCookieStore provideWebViewCookieStore() {
    // The factory instance is shared, but this call still runs on every get.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideWebViewCookieStore());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideWebViewCookieStoreFactory INSTANCE = new AppModule_ProvideWebViewCookieStoreFactory();
  }
}
