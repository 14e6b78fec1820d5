// Stand-in for the servers the app calls, in one local HTTP server on the JDK's own
// com.sun.net.httpserver (the app reaches it through the farol.origin setting, path and query kept):
// - its data host: the feed files of a folder, at the primary (/data/...) and fallback
//   (/example-bucket/data/...) paths, every yyyy-MM-dd date moved by one number of days so that the
//   file's first day is today;
// - Firestore's REST API (/v1/projects/*/databases/(default)/documents/...): documents in memory;
//   POST to a collection creates one with a new id, PATCH writes one (with updateMask.fieldPaths
//   only the masked fields, a masked field missing from the body is removed), GET, DELETE; users/{uid}
//   needs a bearer id token of that uid (else 401), and any invalid bearer token gets 401. The
//   project id in the path is not checked: the app names its one project in two ways;
// - Firebase Auth's Identity Toolkit (/v1/accounts:*) and Secure Token (/v1/token): e-mail and
//   password accounts, Google IdP sign-in with the Google Sign-In stand-in's unsigned id token, id
//   tokens that expire after idTokenLifetimeSeconds, refresh tokens exchanged for new id tokens.
package com.cydezo.stub

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.concurrent.Executors

class FarolStubServer {

    private class Account(val uid: String, var email: String, var password: String?, var displayName: String?)
    private class IdToken(val uid: String, var expiresAt: Long)

    private var server: HttpServer? = null
    private lateinit var dataDir: File
    private val accounts = LinkedHashMap<String, Account>()      // by uid
    private val idTokens = HashMap<String, IdToken>()
    private val refreshTokens = HashMap<String, String>()        // refresh token -> uid
    private val docs = LinkedHashMap<String, JsonObject>()       // "collection/id" -> document
    private val random = SecureRandom()

    /** "http://127.0.0.1:PORT" while started. */
    var origin: String? = null
        private set

    /** Lifetime of id tokens issued from now on (Firebase's is 3600 s); 0 or less issues expired ones. */
    @Volatile var idTokenLifetimeSeconds: Long = 3600

    /** Either data-host path can be turned off: it then answers 503. */
    @Volatile var primaryFeedUp = true
    @Volatile var fallbackFeedUp = true

    /** E-mails of the accepted password-reset requests, in order. */
    val passwordResets: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    /** Serves dataDir's feed files on a free local port; returns the origin. */
    fun start(dataDir: File): String {
        this.dataDir = dataDir
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "farol-stub").apply { isDaemon = true } }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}".also { origin = it }
    }

    fun stop() {
        server?.stop(0)
        (server?.executor as? java.util.concurrent.ExecutorService)?.shutdown()
        server = null
        origin = null
    }

    /** Makes every id token issued so far expired (refresh tokens stay valid). */
    @Synchronized fun expireIdTokens() {
        idTokens.values.forEach { it.expiresAt = 0 }
    }

    /** The stored document at "collection/id" (for example "users/UID"): its fields, or null. */
    @Synchronized fun document(path: String): JsonObject? =
        docs[path.trim('/')]?.getAsJsonObject("fields")?.deepCopy()

    /** The stored documents of a collection ("feedbacks", "event_submissions", ...): id -> fields. */
    @Synchronized fun documents(collection: String): Map<String, JsonObject> =
        docs.filterKeys { it.substringBeforeLast('/') == collection.trim('/') }
            .map { (k, v) -> k.substringAfterLast('/') to v.getAsJsonObject("fields").deepCopy() }.toMap()

    private class Reply(val code: Int, val body: String, val type: String = "application/json; charset=UTF-8")

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val path = ex.requestURI.rawPath
            val query = parseFormAll(ex.requestURI.rawQuery)
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            synchronized(this) {
                when {
                    path.startsWith("/data/") -> feed(path.removePrefix("/data/"), primaryFeedUp)
                    path.startsWith("/example-bucket/data/") -> feed(path.removePrefix("/example-bucket/data/"), fallbackFeedUp)
                    path.startsWith("/v1/accounts:") && ex.requestMethod == "POST" ->
                        identityToolkit(path.removePrefix("/v1/accounts:"), JsonParser.parseString(body.ifBlank { "{}" }).asJsonObject)
                    path == "/v1/token" && ex.requestMethod == "POST" -> secureToken(parseForm(body))
                    path.startsWith("/v1/projects/") && path.contains("/documents/") ->
                        firestore(ex.requestMethod, path.substringAfter("/documents/").split('/').map { URLDecoder.decode(it, "UTF-8") },
                            query, body, ex.requestHeaders.getFirst("Authorization"))
                    else -> googleError(404, "Not found: ${ex.requestMethod} $path", "NOT_FOUND")
                }
            }
        } catch (e: Exception) {
            googleError(400, "Invalid request: ${e.message}", "INVALID_ARGUMENT")
        }
        val bytes = reply.body.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    // ---- data host ----

    private fun feed(name: String, up: Boolean): Reply {
        if (!up) return Reply(503, "Service Unavailable", "text/plain")
        val file = File(dataDir, name)
        if (name.contains('/') || !file.isFile) return Reply(404, "Not Found", "text/plain")
        val text = file.readText()
        val dateRegex = Regex("""(?<!\d)\d{4}-\d{2}-\d{2}(?!\d)""")
        val first = dateRegex.findAll(text).mapNotNull { runCatching { LocalDate.parse(it.value) }.getOrNull() }.minOrNull()
            ?: return Reply(200, text)
        val shift = ChronoUnit.DAYS.between(first, LocalDate.now())
        return Reply(200, dateRegex.replace(text) { m ->
            runCatching { LocalDate.parse(m.value).plusDays(shift).toString() }.getOrDefault(m.value)
        })
    }

    // ---- Identity Toolkit and Secure Token ----

    private fun identityToolkit(method: String, req: JsonObject): Reply {
        fun str(name: String) = req.get(name)?.takeIf { it.isJsonPrimitive }?.asString
        return when (method) {
            "signUp" -> {
                val email = str("email")?.trim()?.lowercase()
                val password = str("password")
                when {
                    email.isNullOrEmpty() -> authError("MISSING_EMAIL")
                    !EMAIL.matches(email) -> authError("INVALID_EMAIL")
                    password.isNullOrEmpty() -> authError("MISSING_PASSWORD")
                    password.length < 6 -> authError("WEAK_PASSWORD : Password should be at least 6 characters")
                    byEmail(email) != null -> authError("EMAIL_EXISTS")
                    else -> {
                        val account = Account(newId(28), email, password, str("displayName"))
                        accounts[account.uid] = account
                        Reply(200, session(account, "identitytoolkit#SignupNewUserResponse").toString())
                    }
                }
            }
            "signInWithPassword" -> {
                val email = str("email")?.trim()?.lowercase()
                val account = email?.let { byEmail(it) }
                when {
                    email.isNullOrEmpty() -> authError("INVALID_EMAIL")
                    !EMAIL.matches(email) -> authError("INVALID_EMAIL")
                    str("password").isNullOrEmpty() -> authError("MISSING_PASSWORD")
                    account == null || account.password != str("password") -> authError("INVALID_LOGIN_CREDENTIALS")
                    else -> Reply(200, session(account, "identitytoolkit#VerifyPasswordResponse").apply {
                        addProperty("displayName", account.displayName ?: "")
                        addProperty("registered", true)
                    }.toString())
                }
            }
            "signInWithIdp" -> {
                val form = parseForm(str("postBody"))
                val claims = runCatching {
                    // The token's payload is decoded without checking its signature, audience or
                    // expiry, whereas Identity Toolkit verifies a Google id token before accepting
                    // it.
                    JsonParser.parseString(String(Base64.getUrlDecoder().decode(form["id_token"]!!.split('.')[1]))).asJsonObject
                }.getOrNull()
                val email = claims?.get("email")?.asString?.trim()?.lowercase()
                when {
                    form["providerId"] != "google.com" -> authError("INVALID_PROVIDER_ID : Provider Id is not supported.")
                    email.isNullOrEmpty() -> authError("INVALID_IDP_RESPONSE : Unable to parse Google id_token")
                    else -> {
                        val name = claims.get("name")?.asString
                        var account = byEmail(email)
                        val isNew = account == null
                        if (account == null) {
                            account = Account(newId(28), email, null, name).also { accounts[it.uid] = it }
                        } else if (account.displayName.isNullOrEmpty()) {
                            account.displayName = name
                        }
                        Reply(200, session(account, "identitytoolkit#VerifyAssertionResponse").apply {
                            addProperty("providerId", "google.com")
                            addProperty("federatedId", "https://accounts.google.com/$email")
                            addProperty("emailVerified", true)
                            name?.let { addProperty("fullName", it) }
                            account.displayName?.let { addProperty("displayName", it) }
                            addProperty("oauthIdToken", form["id_token"])
                            if (isNew) addProperty("isNewUser", true)
                        }.toString())
                    }
                }
            }
            "update" -> {
                val account = tokenAccount(str("idToken")) ?: return idTokenError(str("idToken"))
                str("displayName")?.let { account.displayName = it }
                val resp = JsonObject().apply {
                    addProperty("kind", "identitytoolkit#SetAccountInfoResponse")
                    addProperty("localId", account.uid)
                    addProperty("email", account.email)
                    account.displayName?.let { addProperty("displayName", it) }
                }
                if (req.get("returnSecureToken")?.asBoolean == true) session(account, "").entrySet().forEach { (k, v) -> if (k != "kind") resp.add(k, v) }
                Reply(200, resp.toString())
            }
            "sendOobCode" -> {
                val email = str("email")?.trim()?.lowercase()
                when {
                    str("requestType") != "PASSWORD_RESET" -> authError("INVALID_REQ_TYPE : Unsupported request type")
                    email.isNullOrEmpty() -> authError("MISSING_EMAIL")
                    !EMAIL.matches(email) -> authError("INVALID_EMAIL")
                    byEmail(email) == null -> authError("EMAIL_NOT_FOUND")
                    else -> {
                        // No e-mail is sent: the address is only appended to passwordResets,
                        // whereas Identity Toolkit mails a reset link.
                        passwordResets.add(email)
                        Reply(200, JsonObject().apply {
                            addProperty("kind", "identitytoolkit#GetOobConfirmationCodeResponse")
                            addProperty("email", email)
                        }.toString())
                    }
                }
            }
            "delete" -> {
                val account = tokenAccount(str("idToken")) ?: return idTokenError(str("idToken"))
                accounts.remove(account.uid)
                idTokens.values.removeIf { it.uid == account.uid }
                refreshTokens.values.removeIf { it == account.uid }
                Reply(200, """{"kind":"identitytoolkit#DeleteAccountResponse"}""")
            }
            else -> googleError(404, "Method not found: accounts:$method", "NOT_FOUND")
        }
    }

    private fun secureToken(form: Map<String, String>): Reply {
        val refresh = form["refresh_token"]
        val uid = refresh?.let { refreshTokens[it] }
        return when {
            form["grant_type"] != "refresh_token" -> authError("INVALID_GRANT_TYPE")
            refresh.isNullOrEmpty() -> authError("MISSING_REFRESH_TOKEN")
            uid == null -> authError("INVALID_REFRESH_TOKEN")
            accounts[uid] == null -> authError("USER_NOT_FOUND")
            else -> {
                val idToken = issueIdToken(uid)
                Reply(200, JsonObject().apply {
                    addProperty("access_token", idToken)
                    addProperty("expires_in", idTokenLifetimeSeconds.toString())
                    addProperty("token_type", "Bearer")
                    addProperty("refresh_token", refresh)
                    addProperty("id_token", idToken)
                    addProperty("user_id", uid)
                    // project_id is always "stub", whereas Secure Token returns the real project's
                    // identifier.
                    addProperty("project_id", "stub")
                }.toString())
            }
        }
    }

    /** A signed-in response: new id and refresh tokens for the account. */
    private fun session(account: Account, kind: String) = JsonObject().apply {
        val refresh = newId(64).also { refreshTokens[it] = account.uid }
        addProperty("kind", kind)
        addProperty("localId", account.uid)
        addProperty("email", account.email)
        addProperty("idToken", issueIdToken(account.uid))
        addProperty("refreshToken", refresh)
        addProperty("expiresIn", idTokenLifetimeSeconds.toString())
    }

    /**
     * Id tokens here are random 96-character strings looked up in idTokens, unlike Firebase's id
     * tokens, which are signed JWTs carrying the uid and expiry as claims.
     */
    private fun issueIdToken(uid: String): String = newId(96).also {
        idTokens[it] = IdToken(uid, System.currentTimeMillis() + idTokenLifetimeSeconds * 1000)
    }

    /** The account of a valid, unexpired id token, or null. */
    private fun tokenAccount(token: String?): Account? {
        val t = token?.let { idTokens[it] } ?: return null
        return if (System.currentTimeMillis() < t.expiresAt) accounts[t.uid] else null
    }

    private fun idTokenError(token: String?): Reply = when {
        token.isNullOrEmpty() -> authError("MISSING_ID_TOKEN")
        idTokens[token]?.let { System.currentTimeMillis() >= it.expiresAt } == true -> authError("TOKEN_EXPIRED")
        idTokens[token] != null -> authError("USER_NOT_FOUND")
        else -> authError("INVALID_ID_TOKEN")
    }

    private fun byEmail(email: String) = accounts.values.firstOrNull { it.email == email }

    // ---- Firestore ----

    private fun firestore(method: String, segments: List<String>, query: Map<String, List<String>>, body: String, authorization: String?): Reply {
        if (segments.any { it.isEmpty() }) return googleError(400, "Invalid document path", "INVALID_ARGUMENT")
        val bearer = authorization?.removePrefix("Bearer ")?.trim()
        val caller = bearer?.let { tokenAccount(it) }
        // Outside users/{uid}, any caller, with or without a token, may read and write every path,
        // whereas Firestore applies the project's security rules.
        if (bearer != null && caller == null || segments[0] == "users" && segments.size >= 2 && caller?.uid != segments[1])
            return googleError(401, "Request had invalid authentication credentials. Expected OAuth 2 access token, login cookie or other valid authentication credential.", "UNAUTHENTICATED")
        val isCollection = segments.size % 2 == 1
        val key = segments.joinToString("/")
        return when {
            method == "POST" && isCollection -> {
                val id = query["documentId"]?.firstOrNull() ?: newId(20)
                if (docs.containsKey("$key/$id")) return googleError(409, "Document already exists: $key/$id", "ALREADY_EXISTS")
                val fields = JsonParser.parseString(body.ifBlank { "{}" }).asJsonObject.getAsJsonObject("fields") ?: JsonObject()
                Reply(200, store("$key/$id", fields, null).toString())
            }
            // Every document of the collection is returned in one reply, and pageSize and
            // pageToken are ignored, whereas Firestore's list call pages its results.
            method == "GET" && isCollection ->
                Reply(200, JsonObject().apply {
                    add("documents", com.google.gson.JsonArray().also { arr ->
                        docs.filterKeys { it.substringBeforeLast('/') == key }.values.forEach { arr.add(it) }
                    })
                }.toString())
            isCollection -> googleError(400, "Unsupported method $method on a collection", "INVALID_ARGUMENT")
            // A mask.fieldPaths query is ignored and the whole document is returned, whereas
            // Firestore returns only the masked fields.
            method == "GET" -> docs[key]?.let { Reply(200, it.toString()) }
                ?: googleError(404, "Document \"${docName(key)}\" not found.", "NOT_FOUND")
            method == "PATCH" -> {
                val fields = JsonParser.parseString(body.ifBlank { "{}" }).asJsonObject.getAsJsonObject("fields") ?: JsonObject()
                // currentDocument preconditions are ignored, so a PATCH always writes, whereas
                // Firestore rejects the write when the precondition fails.
                val mask = query["updateMask.fieldPaths"]
                Reply(200, store(key, fields, mask).toString())
            }
            method == "DELETE" -> {
                docs.remove(key)
                Reply(200, "{}")
            }
            else -> googleError(400, "Unsupported method $method", "INVALID_ARGUMENT")
        }
    }

    /** Writes a document: all fields, or with a mask only the masked paths (absent in body = removed). */
    private fun store(key: String, body: JsonObject, mask: List<String>?): JsonObject {
        val now = Instant.now().toString()
        val old = docs[key]
        val fields = if (mask == null) body.deepCopy() else (old?.getAsJsonObject("fields")?.deepCopy() ?: JsonObject())
        mask?.forEach { path ->
            val parts = path.split('.').map { it.removeSurrounding("`") }
            val value = lookup(body, parts)
            var target = fields
            for (part in parts.dropLast(1)) {
                var child = target.getAsJsonObject(part)?.getAsJsonObject("mapValue")
                if (child == null) {
                    if (value == null) return@forEach
                    child = JsonObject()
                    target.add(part, JsonObject().apply { add("mapValue", child) })
                }
                target = child.getAsJsonObject("fields") ?: JsonObject().also { child.add("fields", it) }
            }
            if (value == null) target.remove(parts.last()) else target.add(parts.last(), value.deepCopy())
        }
        val doc = JsonObject().apply {
            addProperty("name", docName(key))
            add("fields", fields)
            addProperty("createTime", old?.get("createTime")?.asString ?: now)
            addProperty("updateTime", now)
        }
        docs[key] = doc
        return doc
    }

    private fun lookup(fields: JsonObject, parts: List<String>): JsonObject? {
        var cur: JsonObject? = fields
        for ((i, part) in parts.withIndex()) {
            val v = cur?.getAsJsonObject(part) ?: return null
            if (i == parts.lastIndex) return v
            cur = v.getAsJsonObject("mapValue")?.getAsJsonObject("fields")
        }
        return null
    }

    /**
     * Document names always use the project "stub", whereas Firestore names them with the project
     * id given in the request path.
     */
    private fun docName(key: String) = "projects/stub/databases/(default)/documents/$key"

    // ---- helpers ----

    private fun authError(message: String) = Reply(400, JsonObject().apply {
        add("error", JsonObject().apply {
            addProperty("code", 400)
            addProperty("message", message)
            add("errors", com.google.gson.JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("message", message)
                    addProperty("domain", "global")
                    addProperty("reason", "invalid")
                })
            })
        })
    }.toString())

    private fun googleError(code: Int, message: String, status: String) = Reply(code, JsonObject().apply {
        add("error", JsonObject().apply {
            addProperty("code", code)
            addProperty("message", message)
            addProperty("status", status)
        })
    }.toString())

    private fun parseForm(text: String?): Map<String, String> = parseFormAll(text).mapValues { it.value.first() }

    private fun parseFormAll(text: String?): Map<String, List<String>> =
        text.orEmpty().split('&').filter { it.isNotEmpty() }.map {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }.groupBy({ it.first }, { it.second })

    private fun newId(length: Int): String =
        (1..length).map { ID_CHARS[random.nextInt(ID_CHARS.length)] }.joinToString("")

    private companion object {
        const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        val EMAIL = Regex("""[^@\s]+@[^@\s]+\.[^@\s]+""")
    }
}
