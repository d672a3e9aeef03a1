package di

import android.os.Handler
import android.os.Looper
import com.galridex.applicationlevel.ApplicationLevel
import ei.AppConstants
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Retrofit client for ApiService, on the same server and with the same session headers as
 * network.HttpClient; answers come on the main thread. Made again when AppConstants.BASE_URL changes.
 */
object ApiClientHolder {
    private var client: Retrofit? = null

    @JvmStatic
    @Synchronized
    fun getClient(): Retrofit {
        val base = if (AppConstants.BASE_URL.endsWith("/")) AppConstants.BASE_URL else AppConstants.BASE_URL + "/"
        client?.takeIf { it.baseUrl().toString() == base }?.let { return it }
        val http = OkHttpClient.Builder().addInterceptor { chain ->
            val app = ApplicationLevel.getInstance()
            chain.proceed(chain.request().newBuilder()
                .header("authToken", app.getAuthToken())
                .header("userId", app.getUserId())
                .header("orgId", app.getOrgId())
                .build())
        }.build()
        val main = Handler(Looper.getMainLooper())
        return Retrofit.Builder().baseUrl(base).client(http).callbackExecutor { main.post(it) }
            .addConverterFactory(GsonConverterFactory.create()).build().also { client = it }
    }
}
