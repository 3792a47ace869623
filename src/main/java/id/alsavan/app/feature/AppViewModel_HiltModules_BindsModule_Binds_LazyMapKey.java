/*
 * Holds the AppViewModel class name used as BindsModule's lazy map key, plus a static field typed
 * AppViewModel.
 */
package id.alsavan.app.feature;

public final class AppViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AppViewModel keepFieldType;

  public static String lazyClassKeyName = "id.alsavan.app.feature.AppViewModel";
}
