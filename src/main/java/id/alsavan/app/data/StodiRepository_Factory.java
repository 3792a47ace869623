/*
 * Builds StodiRepository by constructor injection from six providers: API, session, database, DAO,
 * Json and Context. create stores the providers, get() resolves them and newInstance passes the
 * results to the constructor.
 */
package id.alsavan.app.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import id.alsavan.app.core.LocalDao;
import id.alsavan.app.core.LocalDatabase;
import id.alsavan.app.core.SessionStore;

import kotlinx.serialization.json.Json;

public final class StodiRepository_Factory implements Factory<StodiRepository> {
  private final Provider<StodiApi> apiProvider;

  private final Provider<SessionStore> sessionProvider;

  private final Provider<LocalDatabase> databaseProvider;

  private final Provider<LocalDao> daoProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<Context> contextProvider;

  /**
   * Private so instances come only from create; the providers are stored without being called, so
   * no dependency is built until get().
   */
  private StodiRepository_Factory(Provider<StodiApi> apiProvider,
      Provider<SessionStore> sessionProvider, Provider<LocalDatabase> databaseProvider,
      Provider<LocalDao> daoProvider, Provider<Json> jsonProvider,
      Provider<Context> contextProvider) {
    this.apiProvider = apiProvider;
    this.sessionProvider = sessionProvider;
    this.databaseProvider = databaseProvider;
    this.daoProvider = daoProvider;
    this.jsonProvider = jsonProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public StodiRepository get() {
    // Providers are resolved left to right in the order the constructor takes them; reordering
    // either side would pass mismatched types or fail to compile. Each call builds a new
    // repository.
    return newInstance(apiProvider.get(), sessionProvider.get(), databaseProvider.get(), daoProvider.get(), jsonProvider.get(), contextProvider.get());
  }

  public static StodiRepository_Factory create(Provider<StodiApi> apiProvider,
      Provider<SessionStore> sessionProvider, Provider<LocalDatabase> databaseProvider,
      Provider<LocalDao> daoProvider, Provider<Json> jsonProvider,
      Provider<Context> contextProvider) {
    return new StodiRepository_Factory(apiProvider, sessionProvider, databaseProvider, daoProvider, jsonProvider, contextProvider);
  }

  /**
   * Lets callers that already hold the six objects skip the providers. It does no null check,
   * unlike the AppModule factories, because a constructor cannot return null.
   */
  public static StodiRepository newInstance(StodiApi api, SessionStore session,
      LocalDatabase database, LocalDao dao, Json json, Context context) {
    return new StodiRepository(api, session, database, dao, json, context);
  }
}
