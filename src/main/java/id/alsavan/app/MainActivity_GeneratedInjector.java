/*
 * Declares one method that takes a MainActivity instance; no implementation here.
 */
package id.alsavan.app;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity unused);
}
