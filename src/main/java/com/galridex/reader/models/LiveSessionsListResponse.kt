/*
 * Wraps the list of live sessions found under the answer's data key.
 */
package com.galridex.reader.models

class LiveSessionsListResponse(val data: List<LiveSessionModel>? = null)
