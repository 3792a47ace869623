/*
 * Supplies StodiApi by fetching an OkHttpClient and a Json instance from their providers on each
 * get() and passing them to AppModule.api. The factory keeps no instance, so every get() calls
 * AppModule.api again.
 */
package id.alsavan.app.core;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import id.alsavan.app.data.StodiApi;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

public final class AppModule_ApiFactory implements Factory<StodiApi> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  private AppModule_ApiFactory(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public StodiApi get() {
    return api(clientProvider.get(), jsonProvider.get());
  }

  public static AppModule_ApiFactory create(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    return new AppModule_ApiFactory(clientProvider, jsonProvider);
  }

  public static StodiApi api(OkHttpClient client, Json json) {
    // checkNotNullFromProvides throws if AppModule.api returns null, so a null API fails here
    // rather than at later use.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.api(client, json));
  }
}
