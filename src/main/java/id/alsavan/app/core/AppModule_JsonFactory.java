package id.alsavan.app.core;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.serialization.json.Json;

/**
 * Has no inputs, so one shared instance of the factory serves every component.
 */
public final class AppModule_JsonFactory implements Factory<Json> {
  @Override
  public Json get() {
    return json();
  }

  public static AppModule_JsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Json json() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.json());
  }

  private static final class InstanceHolder {
    static final AppModule_JsonFactory INSTANCE = new AppModule_JsonFactory();
  }
}
