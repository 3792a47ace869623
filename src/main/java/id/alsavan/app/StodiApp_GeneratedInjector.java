/*
 * Declares one method that takes a StodiApp instance; no implementation here.
 */
package id.alsavan.app;

public interface StodiApp_GeneratedInjector {
  void injectStodiApp(StodiApp stodiApp);
}
