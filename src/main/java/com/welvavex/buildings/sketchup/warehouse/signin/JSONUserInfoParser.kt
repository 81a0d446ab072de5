package com.welvavex.buildings.sketchup.warehouse.signin

import kotlin.jvm.JvmStatic

import org.json.JSONException
import org.json.JSONObject

/**
 * <p>Class to parse the JSON object returned from SketchUp Warehouse and
 * SketchUp Profile</p>
 * The variables can be retrieved with the corresponding getter methods
 *
 * <p>Parses a JSON object returned from SketchUp Warehouse and a JSON object
 * returned from the SketchUp Publish service</p>
 *
 * @param whInfo        SketchUp Warehouse user information
 * @param profileInfo   SketchUp Publish profile information
 */
class JSONUserInfoParser(whInfo: String?, profileInfo: String?) {

    /**
     * @return SketchUp Welvavex unique user id
     */
    val tid: String?

    /**
     * @return User email address
     */
    val emailId: String?

    /**
     * @return SketchUp user display name
     */
    val displayName: String?

    // 3D Warehouse user avatar Url
    val whAvatorUrl: String?

    // SketchUp Publish user first name
    val firstName: String?

    // SketchUp Publish user last name
    val lastName: String?

    init {
        var tTid: String? = null
        var tEmailId: String? = null
        var tFirstName: String? = null
        var tLastName: String? = null
        var tDisplayName: String? = null
        var tWhAvatarUrl: String? = null

        // One try covers both objects, so a JSONException from whInfo (malformed, or missing
        // welvavexId or emailAddress) skips profile parsing and leaves firstName and lastName null.
        try {
            if (whInfo != null) {
                val json = JSONObject(whInfo)
                // getString throws when the key is absent; tTid is already set if only
                // emailAddress is missing.
                tTid = json.getString("welvavexId")
                tEmailId = json.getString("emailAddress")
                // optString yields "" rather than null for a missing key.
                tDisplayName = json.optString("displayName")
                tWhAvatarUrl = json.optString("picture")
            }

            if (profileInfo != null) {
                val json = JSONObject(profileInfo)
                tFirstName = json.optString("firstName")
                tLastName = json.optString("lastName")
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        tid = tTid
        emailId = tEmailId
        firstName = tFirstName
        lastName = tLastName
        displayName = tDisplayName
        whAvatorUrl = tWhAvatarUrl
    }

    companion object {
        /**
         * <p>Retrieves the SketchUp Warehouse unique Id from the SketchUp Warehouse JSON object</p>
         *
         * @param jsonString    SketchUp Warehouse user information
         * @return SketchUp Warehouse unique Id
         */
        @JvmStatic
        fun parseWarehouseId(jsonString: String?): String? {
            // Null input gives null; malformed JSON throws JSONException to the caller; a missing
            // 3dw_id gives "".
            return jsonString?.run {
                val json = JSONObject(jsonString)
                json.optString("3dw_id")
            }
        }

        /**
         * <p>Parses JSON objects returned from SketchUp Warehouse and
         * SketchUp Profile</p>
         * Returns null if the Welvavex id or the email address is missing
         *
         * @param whInfo        SketchUp Warehouse user information
         * @param profileInfo   SketchUp Publish profile information
         */
        @JvmStatic
        fun parseUserInfo(whInfo: String?, profileInfo: String?): JSONUserInfoParser? {
            val jsonUserInfoParser = JSONUserInfoParser(whInfo, profileInfo)
            // Both are checked because tid can be set while emailId stays null.
            return if (jsonUserInfoParser.tid != null && jsonUserInfoParser.emailId != null) {
                jsonUserInfoParser
            } else {
                null
            }
        }
    }

}
