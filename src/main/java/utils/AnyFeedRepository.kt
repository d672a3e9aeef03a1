/*
 * Issues the store feed's Retrofit calls for the current organisation and reports back through
 * small listener interfaces. Each fetch builds its ApiService from ApiClientHolder, enqueues the
 * call asynchronously and routes the outcome through send, which turns HTTP errors, empty bodies
 * and network failures into ApiError. The build* helpers produce the string maps the sub-filter
 * endpoint takes, so callers page with limit and skip.
 */
package utils

import app.search.SearchRequest
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.entities.StoreHomeEntity
import com.galridex.reader.models.LiveSessionsListResponse
import com.galridex.reader.models.SubFilterResponse
import di.ApiClientHolder
import di.ApiService
import feed.AnyFeedType
import network.ApiError
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The store feed's server calls: home sections, categories, course pages and live sessions. */
object AnyFeedRepository {

    interface SubFilterListener { fun onSuccess(subFilterResponse: SubFilterResponse); fun onError(error: ApiError) }
    interface CategoryListener { fun onSuccess(categoryDataResponse: List<StoreCategoryEntity>); fun onError(error: ApiError) }
    interface HomeListener { fun onSuccess(sections: List<StoreHomeEntity>); fun onError(error: ApiError) }
    /**
     * Unlike the three listeners above, these two declare a nullable error, though send always
     * passes one.
     */
    interface LiveSessionsCallback { fun onSuccess(liveSessionsListResponse: LiveSessionsListResponse); fun onError(error: ApiError?) }
    interface MembershipCallback { fun onSuccess(membership: MembershipModel); fun onError(error: ApiError?) }

    /**
     * Creates a service from the shared client on every call.
     */
    private fun api() = ApiClientHolder.getClient().create(ApiService::class.java)
    /**
     * The organisation id sent with the org-scoped calls, read at call time.
     */
    private fun org() = ApplicationLevel.getInstance().getOrganizationId()

    /** Hands a response to onOk, or an ApiError to onFail when the call fails or answers non-2xx. */
    private fun <T> Call<T>.send(onOk: (T) -> Unit, onFail: (ApiError) -> Unit) = enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // A 2xx reply with no body also goes to onFail, carrying its own status code.
            val body = response.body()
            if (response.isSuccessful && body != null) onOk(body) else onFail(ApiError(response.code(), response.message()))
        }
        // A network or conversion failure has no HTTP status, so the code is 0 with the
        // exception's message, or "" without one.
        override fun onFailure(call: Call<T>, t: Throwable) = onFail(ApiError(0, t.message ?: ""))
    })

    /**
     * Example: createHomeEntity("Popular") gives a courses section with limit 12.
     */
    fun createHomeEntity(title: String, limit: Int = 12) = StoreHomeEntity().also {
        it.title = title
        it.key = AnyFeedType.COURSES.key()
        it.limit = limit
    }

    /**
     * Package mode overrides the section's item type. Example: limit 12 and offset 24 send
     * "limit"="12" and "skip"="24"; a null entity sends "courses" and "{}".
     */
    fun buildHomeParams(entity: StoreHomeEntity?, limit: Int, offset: Int, packageMode: Boolean) = hashMapOf(
        "type" to if (packageMode) "packages" else (entity?.itemType ?: "courses"),
        "limit" to "$limit", "skip" to "$offset", "queryData" to (entity?.queryData ?: "{}")
    )

    fun buildSubFilterRequest(entity: StoreHomeEntity, limit: Int, offset: Int) = buildHomeParams(entity, limit, offset, false)

    /**
     * The category's id, else its title, becomes queryData's "category": id "c1" gives
     * {"category":"c1"}, and a null category gives "{}".
     */
    fun buildCategoryParams(category: StoreCategoryEntity?, limit: Int, offset: Int) = hashMapOf(
        "type" to "courses", "limit" to "$limit", "skip" to "$offset",
        "queryData" to JSONObject().apply { (category?.id ?: category?.title)?.let { put("category", it) } }.toString()
    )

    fun fetchSubFilter(params: HashMap<String, String>, listener: SubFilterListener) =
        api().fetchSubFilter(org(), params).send(listener::onSuccess, listener::onError)

    /** The sub-categories of [parent] (named by id, else by title), or the top-level categories when it is null. */
    fun fetchCategories(listener: CategoryListener, parent: StoreCategoryEntity?) =
        api().fetchCategories(org(), parent?.id ?: parent?.title).send(listener::onSuccess, listener::onError)

    fun fetchHomeSections(listener: HomeListener) =
        api().fetchHomeSections(org()).send(listener::onSuccess, listener::onError)

    fun fetchLiveSessions(request: SearchRequest, callback: LiveSessionsCallback) =
        api().searchLiveSessions(request).send(callback::onSuccess, callback::onError)

    /**
     * The reply body is discarded; done only says whether the call succeeded.
     */
    fun registerLiveSession(id: String, done: (Boolean) -> Unit) =
        api().registerLiveSession(id).send({ done(true) }, { done(false) })

    /** The organisation's membership and its plans. */
    fun fetchMembership(callback: MembershipCallback) =
        api().fetchMembership(org()).send(callback::onSuccess, callback::onError)
}
