/*
 * STAND-IN BACKEND, not the real one. The eKYC, OTP and back-office servers can't be had, and
 * OCR, liveness and face matching would outgrow every caller, so this small ktor server answers
 * the SDK services' calls from their input, for the tests and the README example. It runs
 * in-process on a loopback port:
 * - OCR: the uploaded card is UTF-8 text, one `field: value` line each ("name: A" becomes
 *   fieldsExtracted.name.value, "mrzString.idNumber: 1" fieldsExtracted.mrzString.idNumber);
 *   a card with no fields is a 422.
 * - Passive liveness: liveFace "yes" for a non-empty image, else "no". Active liveness: recorded.
 * - Face compare: match "yes" when both images are byte-identical, else "no".
 * - C06: valid when the id number was read by OCR in the same transaction.
 * - OTP: needs a non-blank X-API-Key (else 401); a random 6-digit code per phone, exposed by
 *   [otpFor] (no SMS is sent); verify accepts only the current code (else 400).
 * - Back office: every call is recorded; histories list the asked request ids; detail of an
 *   unknown transaction is a 404.
 */
package finos.sdk.stub

import finos.sdk.core.model.request.AuditNfcRequest
import finos.sdk.core.model.request.CheckC06Request
import finos.sdk.core.model.request.ResendOtpRequest
import finos.sdk.core.model.request.SendOtpRequest
import finos.sdk.core.model.request.VerifyOtpRequest
import finos.sdk.core.model.response.CheckC06Response
import finos.sdk.core.model.response.CheckFaceResponse
import finos.sdk.core.model.response.CheckLivenessResponse
import finos.sdk.core.model.response.SDKBaseResponse
import finos.sdk.core.model.response.SDKListTransactionResponse
import finos.sdk.core.model.response.SDKTransactionResponse
import finos.sdk.core.model.response.SendOtpResponse
import finos.sdk.core.model.response.SubmitLivenessResponse
import finos.sdk.core.model.response.VerifyOtpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.receive
import io.ktor.server.request.receiveMultipart
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import io.ktor.utils.io.toByteArray
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class StubBackend : AutoCloseable {
    private val transactions = CopyOnWriteArrayList<SDKTransactionResponse>()
    private val identities = ConcurrentHashMap<String, MutableSet<String>>()
    private val otps = ConcurrentHashMap<String, String>()
    private val random = SecureRandom()

    private val server = embeddedServer(CIO, host = "127.0.0.1", port = 0) {
        install(ContentNegotiation) { json() }
        routing {
            post("/ekyc/{tx}/ocr") {
                val parts = receiveParts()
                val fields = parseCard(parts["image"]?.decodeToString().orEmpty())
                if (fields.isEmpty()) return@post call.error(HttpStatusCode.UnprocessableEntity, "no fields on the card")
                val tx = call.parameters["tx"]!!
                listOf(fields["idNumber"]?.jsonObject?.get("value"), fields["mrzString"]?.jsonObject?.get("idNumber"))
                    .mapNotNull { it?.jsonPrimitive?.content }
                    .forEach { identities.getOrPut(tx) { ConcurrentHashMap.newKeySet() }.add(it) }
                val requestId = record(tx, "ocr")
                call.respond(buildJsonObject {
                    put("status", "success")
                    put("requestId", requestId)
                    put("result", buildJsonObject {
                        put("details", buildJsonArray {
                            add(buildJsonObject {
                                put("type", parts["expectedDocumentSide"]?.decodeToString())
                                put("fieldsExtracted", fields)
                            })
                        })
                    })
                })
            }
            post("/ekyc/{tx}/nfc") {
                call.receive<AuditNfcRequest>()
                val requestId = record(call.parameters["tx"]!!, "nfc")
                call.respond(SDKBaseResponse("success", "NFC data recorded as $requestId"))
            }
            post("/ekyc/{tx}/c06") {
                val request = call.receive<CheckC06Request>()
                val tx = call.parameters["tx"]!!
                val valid = identities[tx]?.contains(request.idNumber) == true
                call.respond(CheckC06Response("success", record(tx, "c06"), valid))
            }
            post("/ekyc/{tx}/liveness/active/{rid}") {
                receiveParts()
                val requestId = call.parameters["rid"]!!
                record(call.parameters["tx"]!!, "liveness_active", requestId)
                call.respond(SubmitLivenessResponse("success", requestId))
            }
            post("/ekyc/{tx}/liveness/passive") {
                val live = if (receiveParts()["image"]?.isNotEmpty() == true) "yes" else "no"
                val requestId = record(call.parameters["tx"]!!, "liveness_passive")
                call.respond(
                    CheckLivenessResponse(
                        "success",
                        CheckLivenessResponse.Metadata(requestId),
                        CheckLivenessResponse.LivenessCheckResult(
                            CheckLivenessResponse.LivenessCheckResult.Details(
                                CheckLivenessResponse.LivenessCheckResult.LiveFace(live)
                            )
                        )
                    )
                )
            }
            post("/ekyc/{tx}/face/{rid}") {
                val parts = receiveParts()
                val match = parts["id"]?.contentEquals(parts["selfie"]) == true
                val requestId = call.parameters["rid"]!!
                record(call.parameters["tx"]!!, "face_compare", requestId)
                call.respond(
                    CheckFaceResponse("success", requestId, CheckFaceResponse.FaceCheckResult(if (match) "yes" else "no"))
                )
            }
            post("/otp/send") {
                if (!hasApiKey()) return@post
                val request = call.receive<SendOtpRequest>()
                newOtp(request.phoneNumber, "otp_send")
                call.respond(SendOtpResponse("success", "OTP sent"))
            }
            post("/otp/resend") {
                if (!hasApiKey()) return@post
                val request = call.receive<ResendOtpRequest>()
                newOtp(request.phoneNumber, "otp_resend")
                call.respond(SendOtpResponse("success", "OTP sent again"))
            }
            post("/otp/verify") {
                if (!hasApiKey()) return@post
                val request = call.receive<VerifyOtpRequest>()
                val ok = otps[request.phoneNumber] == request.otp
                record(request.phoneNumber, "otp_verify", status = if (ok) "success" else "failed")
                if (!ok) return@post call.error(HttpStatusCode.BadRequest, "wrong or expired OTP")
                call.respond(VerifyOtpResponse("success", verified = true))
            }
            get("/backoffice/transactions") {
                val asked = call.request.queryParameters["requestIds"].orEmpty().split(",").map { it.trim() }.toSet()
                call.respond(SDKListTransactionResponse("success", transactions.filter { it.requestId in asked }))
            }
            get("/backoffice/transactions/{id}") {
                val steps = transactions.filter { it.transactionId == call.parameters["id"] }
                if (steps.isEmpty()) return@get call.error(HttpStatusCode.NotFound, "unknown transaction")
                call.respond(SDKBaseResponse("success", data = Json.encodeToJsonElement(steps)))
            }
        }
    }

    /** Base URL to give SDKFinOS, valid once started. */
    lateinit var baseUrl: String
        private set

    fun start(): StubBackend {
        server.start(wait = false)
        val port = runBlocking { server.engine.resolvedConnectors().first().port }
        baseUrl = "http://127.0.0.1:$port/"
        return this
    }

    /** The current OTP of [phoneNumber], as an SMS would carry it. */
    fun otpFor(phoneNumber: String): String? = otps[phoneNumber]

    override fun close() = server.stop(100, 1_000)

    private fun record(transactionId: String, step: String, requestId: String = UUID.randomUUID().toString(),
                       status: String = "success"): String {
        transactions += SDKTransactionResponse(transactionId, requestId, step, status, System.currentTimeMillis())
        return requestId
    }

    private fun newOtp(phoneNumber: String, step: String) {
        otps[phoneNumber] = "%06d".format(random.nextInt(1_000_000))
        record(phoneNumber, step)
    }

    private suspend fun RoutingContext.hasApiKey(): Boolean {
        if (!call.request.headers["X-API-Key"].isNullOrBlank()) return true
        call.error(HttpStatusCode.Unauthorized, "missing API key")
        return false
    }

    private suspend fun RoutingContext.receiveParts(): Map<String, ByteArray> {
        val parts = mutableMapOf<String, ByteArray>()
        call.receiveMultipart().forEachPart { part ->
            when (part) {
                is PartData.FormItem -> parts[part.name!!] = part.value.encodeToByteArray()
                is PartData.FileItem -> parts[part.name!!] = part.provider().toByteArray()
                else -> Unit
            }
            part.release()
        }
        return parts
    }

    private suspend fun ApplicationCall.error(status: HttpStatusCode, message: String) =
        respond(status, SDKBaseResponse("error", message))

    /** `a: x` gives {"a": {"value": "x"}}; `a.b: x` gives {"a": {"b": "x"}}. */
    private fun parseCard(text: String): JsonObject {
        val fields = linkedMapOf<String, MutableMap<String, JsonPrimitive>>()
        text.lines().filter { ':' in it }.forEach { line ->
            val key = line.substringBefore(':').trim()
            val value = line.substringAfter(':').trim()
            if (key.isEmpty()) return@forEach
            val name = key.substringBefore('.')
            val member = if ('.' in key) key.substringAfter('.') else "value"
            fields.getOrPut(name) { linkedMapOf() }[member] = JsonPrimitive(value)
        }
        return JsonObject(fields.mapValues { JsonObject(it.value) })
    }
}
