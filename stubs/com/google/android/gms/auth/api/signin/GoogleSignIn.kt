// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), which no registry serves:
// the called members only. The account chooser is the host's part: the result intent it returns
// carries the chosen account's id token (resultIntent builds one), an unsigned JWT whose payload
// names the account's e-mail and name. With no id token in the result, sign-in fails with
// ApiException, status 12501 (cancelled). Task, Tasks and ApiException are the served libraries'.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import android.util.Base64
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject

class GoogleSignInAccount(val idToken: String?)

class GoogleSignInOptions private constructor(val serverClientId: String?, val email: Boolean) {
    /**
     * The base options are ignored here, so the builder starts empty, whereas the real builder
     * starts from a copy of base.
     */
    class Builder(@Suppress("UNUSED_PARAMETER") base: GoogleSignInOptions) {
        private var serverClientId: String? = null
        private var email = false
        fun requestIdToken(serverClientId: String) = apply { this.serverClientId = serverClientId }
        fun requestEmail() = apply { email = true }
        fun build() = GoogleSignInOptions(serverClientId, email)
    }

    companion object {
        @JvmField val DEFAULT_SIGN_IN = GoogleSignInOptions(null, false)
    }
}

class GoogleSignInClient internal constructor(val options: GoogleSignInOptions) {
    val signInIntent: Intent get() = Intent(ACTION_SIGN_IN)
    /**
     * This task is already complete and no account is cleared, whereas the real client signs the
     * cached account out of the device.
     */
    fun signOut(): Task<Void?> = Tasks.forResult(null)
}

object GoogleSignIn {
    const val EXTRA_ID_TOKEN = "com.google.android.gms.auth.ID_TOKEN"

    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient(options)

    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val token = data?.getStringExtra(EXTRA_ID_TOKEN)
            ?: return Tasks.forException(ApiException(Status(12501)))
        return Tasks.forResult(GoogleSignInAccount(token))
    }

    /** The chooser's result for one Google account: its id token names the e-mail and name. */
    fun resultIntent(email: String, name: String): Intent {
        val payload = JSONObject().put("email", email).put("name", name).toString()
        val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        val jwt = "e30." + Base64.encodeToString(payload.toByteArray(), flags) + "."
        return Intent().putExtra(EXTRA_ID_TOKEN, jwt)
    }
}

private const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
