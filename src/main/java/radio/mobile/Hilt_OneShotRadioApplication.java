/*
 * Attaches Hilt to OneShotRadioApplication. The component manager holds a supplier for the
 * singleton component, which is built from an ApplicationContextModule wrapping this application.
 * onCreate injects the application's fields before the base Application.onCreate runs.
 */
package radio.mobile;

import android.app.Application;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * What Hilt's Gradle plugin would generate for OneShotRadioApplication: builds the singleton
 * component and injects the application before its onCreate runs.
 */
public abstract class Hilt_OneShotRadioApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    // Runs when generatedComponent is first asked for, not at construction, so the component is
    // built on the first injection.
    @Override
    public Object get() {
      return DaggerOneShotRadioApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_OneShotRadioApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injecting first means the fields are already set by the time a subclass's onCreate continues
    // past super.onCreate.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    // Guards against a second injection.
    if (!injected) {
      injected = true;
      ((OneShotRadioApplication_GeneratedInjector) generatedComponent())
          .injectOneShotRadioApplication(UnsafeCasts.<OneShotRadioApplication>unsafeCast(this));
    }
  }
}
