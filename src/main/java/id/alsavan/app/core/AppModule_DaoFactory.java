/*
 * Provides the local DAO by taking a database from its provider and passing it to AppModule.dao.
 * The binding has no scope, so every get() repeats both steps. If the module returns null,
 * checkNotNullFromProvides throws instead of passing the null on.
 */
package id.alsavan.app.core;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Unscoped: each get() asks the database for its DAO.
 */
public final class AppModule_DaoFactory implements Factory<LocalDao> {
  private final Provider<LocalDatabase> databaseProvider;

  private AppModule_DaoFactory(Provider<LocalDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public LocalDao get() {
    return dao(databaseProvider.get());
  }

  public static AppModule_DaoFactory create(Provider<LocalDatabase> databaseProvider) {
    return new AppModule_DaoFactory(databaseProvider);
  }

  public static LocalDao dao(LocalDatabase database) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.dao(database));
  }
}
