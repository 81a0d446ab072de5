/*
 * Opens a mail app with a prefilled feedback message for the signed-in user, or shows a dialog
 * with the recipient address when no app handles the mail intent. sendWith builds a mailto URI
 * whose body ends with the text from deviceDetails. Nothing happens when there is no user info or
 * no signed-in user.
 */
package com.welvavex.buildings.sketchup.common

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.appcompat.app.AlertDialog

import com.welvavex.buildings.sketchup.R
import com.welvavex.buildings.sketchup.entity.User
import com.welvavex.buildings.sketchup.ui.SideMenuView
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager

class EMailSender {
    /**
     * A non-null npsRating is appended after the encoded body, and it falls inside the body value
     * because body is the last query parameter.
     */
    fun sendWith(context: Context, npsRating: String?) {
        val nullableUser = UserInfoManager.getInstance()

        if (nullableUser != null) {
            val nullableSignedInUser = nullableUser.signedInUser

            if (nullableSignedInUser != null) {
                val user: User = nullableSignedInUser
                // Each piece is encoded separately, so spaces, line breaks and reserved characters
                // cannot split the mailto query.
                var mailURIString = "mailto:${Uri.encode(SideMenuView.kRecipient)}"
                mailURIString += "?subject=${Uri.encode(context.getString(R.string.User_Feedback))}"
                // The blank CR/LF pairs place the device details below several empty lines.
                mailURIString += "&body=${Uri.encode("\n\r\n\r\n\r\n\r\n\r" + deviceDetails(context, user))}"

                if (npsRating != null) {
                    mailURIString += Uri.encode("\n\rNPS: $npsRating")
                }

                // ACTION_SENDTO with a mailto URI targets only apps that handle that scheme.
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse(mailURIString)

                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // No mail app available: show the recipient address instead
                    val msg = context.getString(R.string.Drop_Us_A_Line)
                    // The string resource is used as a format pattern, with the recipient as its
                    // argument.
                    val formattedMsg = String.format(msg, SideMenuView.kRecipient)
                    val builder = AlertDialog.Builder(context)
                    builder.setMessage(formattedMsg).show()
                }
            }
        }
    }

    private fun deviceDetails(androidActivity: Context, user: User): String {
        val applicationInfo = androidActivity.applicationInfo
        // labelRes is 0 when the label is not a resource, so nonLocalizedLabel is used. Otherwise
        // the resource string is looked up.
        val appName = if (applicationInfo.labelRes == 0) applicationInfo.nonLocalizedLabel.toString() else androidActivity.getString(applicationInfo.labelRes)

        return "Android ${Build.VERSION.RELEASE}\n\r${appName} 5.5.2\n\rTID: ${user.uidstr}"
    }
}
