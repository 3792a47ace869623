/*
 * Wraps the boolean returned by AppViewModel_HiltModules.KeyModule.provide as a Factory. Because
 * the factory has no inputs, create hands every caller the same holder instance.
 */
package id.alsavan.app.feature;

import dagger.internal.Factory;

/**
 * The marker value of KeyModule.provide; one shared instance serves every component.
 */
public final class AppViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AppViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AppViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder class delays building the shared instance until create first touches it.
   */
  private static final class InstanceHolder {
    static final AppViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
