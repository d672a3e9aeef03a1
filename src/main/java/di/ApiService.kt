/*
 * Declares the endpoints as Retrofit Call factories. The implementation comes from
 * ApiClientHolder's Retrofit, which adds the session headers and resolves each relative path
 * against the base URL. Nothing is sent until a caller executes or enqueues the returned Call.
 */
package di

import app.search.SearchRequest
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.entities.StoreHomeEntity
import com.galridex.reader.models.LiveSessionsListResponse
import com.galridex.reader.models.SubFilterResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import th.CourseSearchResponse

/** The platform's REST calls made through Retrofit (ApiClientHolder.getClient()). */
interface ApiService {
    @GET("store/search")
    fun searchCourses(@Query("query") query: String, @Query("itemType") itemType: String): Call<CourseSearchResponse>

    /**
     * Each entry of params is sent as its own query parameter.
     */
    @GET("bs/organizations/{org}/subFilters/v3")
    fun fetchSubFilter(@Path("org") org: String, @QueryMap params: Map<String, String>): Call<SubFilterResponse>

    /**
     * Retrofit omits a null query value, so a null parent sends no parent parameter.
     */
    @GET("bs/organizations/{org}/categories")
    fun fetchCategories(@Path("org") org: String, @Query("parent") parent: String?): Call<List<StoreCategoryEntity>>

    @GET("bs/organizations/{org}/home")
    fun fetchHomeSections(@Path("org") org: String): Call<List<StoreHomeEntity>>

    /**
     * The request object is sent as the JSON body through the Gson converter.
     */
    @POST("liveSessions/search")
    fun searchLiveSessions(@Body request: SearchRequest): Call<LiveSessionsListResponse>

    /**
     * The answer is kept as a raw ResponseBody, not converted.
     */
    @POST("liveSessions/{id}/register")
    fun registerLiveSession(@Path("id") id: String): Call<ResponseBody>

    @GET("organizations/{org}/membership")
    fun fetchMembership(@Path("org") org: String): Call<MembershipModel>
    /** The user's consent, {"provideMarketingConsent": true|false}, kept with their profile. */
    @FormUrlEncoded
    @POST("users/{userId}/profile")
    fun updateMarketingConsent(@Path("userId") userId: String?, @Field("userData") body: String): Call<Void>
}
