// Stand-in for the Facebook SDK's Graph API request (Facebook's servers aren't reached here): the
// /me request answers, on the main thread, with the profile fields the access token carries,
// limited to the "fields" parameter; "picture" comes as {"data":{"url":...}} like the Graph API.
package com.facebook

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class GraphRequest private constructor(private val accessToken: AccessToken?, private val callback: GraphJSONObjectCallback) {

    fun interface GraphJSONObjectCallback {
        fun onCompleted(obj: JSONObject?, response: GraphResponse?)
    }

    var parameters = Bundle()

    fun executeAsync() {
        val answer = accessToken?.profile?.let { profile ->
            val fields = parameters.getString("fields")?.split(",")?.map { it.trim() } ?: profile.keySet()
            JSONObject().apply {
                for (field in fields.filter { profile.containsKey(it) }) {
                    val value = profile.getString(field)
                    put(field, if (field == "picture") JSONObject().put("data", JSONObject().put("url", value)) else value)
                }
            }
        }
        Handler(Looper.getMainLooper()).post { callback.onCompleted(answer, GraphResponse(answer)) }
    }

    companion object {
        @JvmStatic
        fun newMeRequest(accessToken: AccessToken?, callback: GraphJSONObjectCallback) = GraphRequest(accessToken, callback)
    }
}

/**
 * Carries no error, unlike the SDK's GraphResponse, which reports a failed request through
 * getError.
 */
class GraphResponse(private val jsonObject: JSONObject?) {
    fun getJSONObject() = jsonObject
}
