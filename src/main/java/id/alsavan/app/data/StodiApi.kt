/*
 * Declares the app's backend calls as Retrofit suspend functions, with relative paths resolved
 * against the Retrofit base URL. Calls typed as a body are decoded from JSON, and a non-2xx status
 * makes them throw HttpException. Calls typed as Response<Unit> return the status without
 * throwing, so callers must check isSuccessful.
 */
package id.alsavan.app.data

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface StodiApi {
    @POST("auth/register") suspend fun register(@Body request: AuthRequest): AuthResponse
    @POST("auth/login") suspend fun login(@Body request: AuthRequest): AuthResponse
    @POST("auth/logout") suspend fun logout(): Response<Unit>
    /**
     * The body is a raw map, so the caller chooses the JSON field names.
     */
    @POST("auth/forgot-password") suspend fun forgot(@Body body: Map<String, String>): Response<Unit>
    @POST("auth/email/verification-notification") suspend fun verify(): Response<Unit>

    // Measurements
    @GET("measurements") suspend fun measurements(): Envelope<List<Measurement>>
    @POST("measurements") suspend fun logMeasurement(@Body request: MeasurementRequest): Envelope<Measurement>
    /**
     * The id fills the {id} path segment, so deleting measurement 5 sends DELETE measurements/5.
     */
    @DELETE("measurements/{id}") suspend fun deleteMeasurement(@Path("id") id: Long): Response<Unit>

    @GET("me") suspend fun me(): Envelope<User>
    @PATCH("me") suspend fun update(@Body body: Map<String, String>): Envelope<User>
    // Hapus akun via body JSON
    @HTTP(method = "DELETE", path = "me", hasBody = true) suspend fun delete(@Body body: Map<String, String>): Response<Unit>

    @POST("analyses") suspend fun analyze(@Body profile: HealthProfile): Envelope<Analysis>
    /**
     * Omitting page fetches page 1, and the result is an AnalysisPage rather than an Envelope.
     */
    @GET("analyses") suspend fun history(@Query("page") page: Int = 1): AnalysisPage
    @GET("analyses/{id}") suspend fun analysis(@Path("id") id: Long): Envelope<Analysis>

    @GET("analyses/{id}/chat") suspend fun chat(@Path("id") id: Long): Envelope<List<Message>>
    /**
     * Returns a list of messages rather than only the one just sent.
     */
    @POST("analyses/{id}/chat") suspend fun send(@Path("id") id: Long, @Body request: ChatRequest): Envelope<List<Message>>
    @POST("chat-messages/{id}/report") suspend fun report(@Path("id") id: Long, @Body request: ReportRequest): Envelope<Message>

    // Health plan
    @GET("plan") suspend fun plan(): OptionalEnvelope<HealthPlan>
    @POST("plan") suspend fun createPlan(@Body request: PlanRequest): Envelope<HealthPlan>
    /**
     * Returns the whole HealthPlan after the check-in rather than only the check-in.
     */
    @POST("plan/checkins") suspend fun checkin(@Body request: CheckinRequest): Envelope<HealthPlan>
}
