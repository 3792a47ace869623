/*
 * Holds the AppViewModel class name used as KeyModule's lazy map key, plus a static field typed
 * AppViewModel.
 */
package id.alsavan.app.feature;

public final class AppViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AppViewModel keepFieldType;

  public static String lazyClassKeyName = "id.alsavan.app.feature.AppViewModel";
}
