/*
 * Provides the Room database by passing the context from its provider to AppModule.database. Each
 * get() builds a new database, so a single shared instance depends on the scoping that the
 * component applies around this factory.
 */
package id.alsavan.app.core;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Builds a new database on every get(); the singleton scope of the component keeps one.
 */
public final class AppModule_DatabaseFactory implements Factory<LocalDatabase> {
  private final Provider<Context> contextProvider;

  private AppModule_DatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocalDatabase get() {
    return database(contextProvider.get());
  }

  public static AppModule_DatabaseFactory create(Provider<Context> contextProvider) {
    return new AppModule_DatabaseFactory(contextProvider);
  }

  public static LocalDatabase database(Context context) {
    // checkNotNullFromProvides throws if the module returns null, so callers never receive a null
    // database.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.database(context));
  }
}
