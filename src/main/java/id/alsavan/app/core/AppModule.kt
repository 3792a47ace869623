package id.alsavan.app.core

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import id.alsavan.app.BuildConfig
import id.alsavan.app.data.StodiApi
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * The singleton bindings: one Json for the API and the cache, the authorised client, the API and
 * the local database. The system property "stodi.api" points the app at another server (a local
 * one in runs and tests); without it the build's API address is used.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    @Singleton
    fun json(): Json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    @Provides
    @Singleton
    fun client(session: SessionStore): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            // The token is read when each request is made, so a sign-in or sign-out applies at once.
            val request = chain.request().newBuilder().header("Accept", "application/json")
            session.token?.let { request.header("Authorization", "Bearer $it") }
            chain.proceed(request.build())
        }
        .build()

    @Provides
    @Singleton
    fun api(client: OkHttpClient, json: Json): StodiApi = Retrofit.Builder()
        .baseUrl(System.getProperty("stodi.api") ?: BuildConfig.API_BASE_URL)
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(StodiApi::class.java)

    @Provides
    @Singleton
    fun database(@ApplicationContext context: Context): LocalDatabase =
        Room.databaseBuilder(context, LocalDatabase::class.java, "stodi.db").build()

    @Provides
    fun dao(database: LocalDatabase): LocalDao = database.dao()
}
