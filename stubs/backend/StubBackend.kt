// Stand-in for the shop's backend: a small HTTP server on 127.0.0.1 that answers the app's requests
// from stubs/backend/catalog.json. Compiled with the tests; runs and tests point ApiService at it.
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import kotlin.random.Random

class StubBackend(catalogFile: File = File("stubs/backend/catalog.json")) {
    private val mGson = Gson()
    /** The chain with the shops of every city (each shop's cityId), and the items of every shop. */
    val catalog: JsonObject = mGson.fromJson(catalogFile.readText(), JsonObject::class.java)
    /** The paths asked for, in order. */
    val requests = mutableListOf<String>()
    /** The last OTP sent to each phone: the SMS, kept for a run to read. */
    val sentOtps = mutableMapOf<String, String>()
    private val mUsers = mutableMapOf<String, Map<String, Any?>>()
    private val mServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String get() = "http://127.0.0.1:${mServer.address.port}/"

    init {
        mServer.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            requests.add(path)
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val query = params(exchange.requestURI.rawQuery)
            val answer = when (path) {
                "/chain" -> chain(query["city_id"]?.toInt())
                "/products" -> products(query["category_id"]?.toInt(), query["shop_id"]?.toInt())
                "/otp" -> otp(mGson.fromJson(body, JsonObject::class.java))
                "/otp/verify" -> verify(params(body))
                else -> error("Unknown request")
            }
            val bytes = answer.toString().toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun start() = apply { mServer.start() }

    fun stop() = mServer.stop(0)

    private fun params(text: String?) = (text ?: "").split("&").filter { it.contains("=") }.associate {
        val (key, value) = it.split("=", limit = 2)
        key to URLDecoder.decode(value, "UTF-8")
    }

    private fun ok(data: Map<String, Any?> = mapOf()) = mGson.toJsonTree(mapOf("status" to "ok") + data)

    private fun error(message: String) = mGson.toJsonTree(mapOf("status" to "err", "message" to message))

    /** Without a city, the shops of every city. */
    private fun chain(cityId: Int?): Any {
        val chain = catalog["chain"].asJsonObject.deepCopy()
        val shops = chain["shops"].asJsonArray.filter { cityId == null || it.asJsonObject["cityId"].asInt == cityId }
        chain.add("shops", JsonArray().apply { shops.forEach(::add) })
        return ok(mapOf("data" to chain))
    }

    private fun products(categoryId: Int?, shopId: Int?) = ok(mapOf("data" to catalog["items"].asJsonArray.filter {
        it.asJsonObject["categoryId"].asInt == categoryId && it.asJsonObject["shopId"].asInt == shopId
    }))

    /** Makes a code for the phone, keeps the user that the request describes and "sends" the code. */
    private fun otp(request: JsonObject): Any {
        val phone = request["phone"]?.asString ?: ""
        if (phone.isEmpty()) return error("Phone number is required")
        val code = Random.nextInt(1000, 10000).toString()
        sentOtps[phone] = code
        mUsers.getOrPut(phone) {
            mapOf("id" to mUsers.size + 1, "phone" to phone, "firstName" to request["first_name"]?.asString,
                "lastName" to "", "email" to request["email"]?.asString)
        }
        println("SMS to $phone: your OTP is $code")
        return ok()
    }

    private fun verify(form: Map<String, String>): Any {
        val phone = form["phone"] ?: ""
        // An empty phone has no code.
        if (sentOtps[phone] == null || sentOtps[phone] != form["otp"]) return error("Wrong OTP")
        sentOtps.remove(phone)
        return ok(mapOf("user" to mUsers[phone], "token" to mapOf("accessToken" to UUID.randomUUID().toString())))
    }
}
