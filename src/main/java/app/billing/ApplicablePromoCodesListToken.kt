/*
 * Captures the generic type List<ApplicablePromoCodesItem> so Gson can deserialize a JSON array
 * into it.
 */
package app.billing

import com.google.gson.reflect.TypeToken
import com.galridex.reader.models.ApplicablePromoCodesItem

class ApplicablePromoCodesListToken internal constructor() : TypeToken<List<ApplicablePromoCodesItem>>()
