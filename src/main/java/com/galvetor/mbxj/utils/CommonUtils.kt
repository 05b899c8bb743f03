/*
 * Opens a group-join link, built by appending the key to a fixed URI, in a new task. It returns
 * true once startActivity returns, and false if it throws, for example when no app handles the
 * link.
 */
package com.galvetor.mbxj.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object CommonUtils {
    fun joinQQGroup(key: String, context: Context): Boolean {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D$key")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            false
        }
    }
}
