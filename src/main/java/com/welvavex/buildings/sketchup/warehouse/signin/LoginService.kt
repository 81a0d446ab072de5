/*
 * Builds the login API URLs for signing in, signing out and fetching a connect token. The host is
 * chosen once per instance (staging when Utils.useStageUrls() is true, otherwise production), and
 * the language code is also read once at construction, so later language changes need a new
 * instance.
 */
package com.welvavex.buildings.sketchup.warehouse.signin

import com.welvavex.buildings.sketchup.common.Utils
import com.welvavex.buildings.sketchup.util.LanguageHelper

class LoginService {
    companion object {
        const val signInPath = "/signin"
        const val signOutPath = "/signout"
        const val destination = "skpaction.sketchup.com"
    }

    private val loginServer: String
    private val languageCode: String = LanguageHelper.getLanguageCode()

    init {
        loginServer = if (Utils.useStageUrls()) {
            "https://stg-api.sketchup.com/login/v2"
        } else {
            "https://api.sketchup.com/login/v2"
        }
    }

    fun getSigninUrl(signingIn: Boolean): String {
        // false returns the logout URL; true joins the login parameters with "&", so a language
        // code of "en" ends the query with "&hl=en".
        if (!signingIn) {
            return loginServer + "/logout/trimbleid?destination=skp://skpaction.sketchup.com/signout"
        } else {
            val queryParam = arrayOf<String>(
                "destination=skp://skpaction.sketchup.com/signin",
                "urlToken=true",
                "urlTokenFormat=jwt",
                "consumerId=sketchup-mobile",
                "hl=$languageCode"
            ).joinToString("&")

            return loginServer + "/login/trimbleid?$queryParam"
        }
    }

    fun getConnectTokenUrl(): String {
        return "$loginServer/users/connecttoken"
    }
}
