/*
 * Supplies OkHttpClient by fetching the SessionStore on each get() and passing it to
 * AppModule.client. No instance is kept between calls.
 */
package id.alsavan.app.core;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ClientFactory implements Factory<OkHttpClient> {
  private final Provider<SessionStore> sessionProvider;

  private AppModule_ClientFactory(Provider<SessionStore> sessionProvider) {
    this.sessionProvider = sessionProvider;
  }

  @Override
  public OkHttpClient get() {
    return client(sessionProvider.get());
  }

  public static AppModule_ClientFactory create(Provider<SessionStore> sessionProvider) {
    return new AppModule_ClientFactory(sessionProvider);
  }

  public static OkHttpClient client(SessionStore session) {
    // A null client from AppModule.client makes checkNotNullFromProvides throw here.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.client(session));
  }
}
