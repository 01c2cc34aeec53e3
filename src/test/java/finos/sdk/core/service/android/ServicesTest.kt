/*
 * Runs the three network services (eKYC checks, SMS OTP and back-office history) end to end
 * through Koin against a local StubBackend HTTP server. Each test gets a fresh backend and Koin
 * container: the backend starts, SDKFinOS.baseUrl is pointed at it, then the core module is
 * loaded. Teardown unloads the module, stops Koin and closes the server, in that order. Results
 * come back as SDKResult, and the Success, Error (HTTP code plus body) and Exception cases are
 * each covered, as is a cancelled call yielding no result at all.
 */
package finos.sdk.core.service.android

import finos.sdk.core.constant.SDKFinOS
import finos.sdk.core.di.SDKCoreModuleLoader
import finos.sdk.core.model.request.AuditNfcRequest
import finos.sdk.core.model.request.CheckC06Request
import finos.sdk.core.model.request.ResendOtpRequest
import finos.sdk.core.model.request.SendOtpRequest
import finos.sdk.core.model.request.VerifyOtpRequest
import finos.sdk.core.model.response.nfc.NFCData
import finos.sdk.core.result.SDKResult
import finos.sdk.obfuscated.core.safeApiCall
import finos.sdk.stub.StubBackend
import io.ktor.http.HttpStatusCode
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respondText
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    private lateinit var backend: StubBackend
    private val tx = "tx-1"
    private val key = "app-key"

    @Before
    fun setUp() {
        backend = StubBackend().start()
        SDKFinOS.baseUrl = backend.baseUrl
        startKoin { }
        SDKCoreModuleLoader.load()
    }

    @After
    fun tearDown() {
        SDKCoreModuleLoader.unload()
        stopKoin()
        backend.close()
    }

    /**
     * Resolved from Koin on each access, so they always come from the container set up for the
     * current test.
     */
    private val ekyc get() = GlobalContext.get().get<SDKEkycService>()
    private val otp get() = GlobalContext.get().get<SDKSmsOtpService>()
    private val backOffice get() = GlobalContext.get().get<SDKBackOfficeKyc>()

    private fun part(name: String, bytes: ByteArray) =
        MultipartBody.Part.createFormData(name, "$name.jpg", bytes.toRequestBody())

    /**
     * Fails the test with a cast error if the call did not succeed.
     */
    private fun <T> success(result: SDKResult<T>): T = (result as SDKResult.Success<T>).result

    /**
     * Blocks so tests outside a coroutine can call it; the card text is sent as the image bytes.
     */
    private fun ocr(card: String) = runBlocking {
        ekyc.ocrCheck(tx, part("image", card.encodeToByteArray()), "cc_front".toRequestBody())
    }

    @Test
    fun ocrCheckReadsTheCardFields() {
        // The backend reads key: value lines from the image body. A dotted key such as
        // mrzString.fullName lands in the nested MRZ object.
        val detail = success(ocr("name: NGUYEN VAN A\nidNumber: 001090000001\nmrzString.fullName: NGUYEN<VAN<A"))
            .result!!.details!!.single()
        assertEquals("cc_front", detail.type)
        assertEquals("NGUYEN VAN A", detail.fieldsExtracted!!.name!!.value)
        assertEquals("NGUYEN<VAN<A", detail.fieldsExtracted?.mrzString?.fullName)
    }

    @Test
    fun clientErrorGivesErrorWithTheServerBody() {
        // Text with no recognised field is rejected with 422, and the server's message survives in
        // errorBody.
        val error = ocr("no fields here") as SDKResult.Error
        assertEquals(422, error.code)
        assertTrue(error.errorBody!!.contains("no fields on the card"))
    }

    @Test
    fun nfcCheckIsRecordedAgainstTheTransaction() = runBlocking {
        // The NFC step is then the only step the back office holds for this transaction.
        assertEquals("success", success(ekyc.nfcCheck(tx, AuditNfcRequest(NFCData(dg13 = "AQID")))).status)
        val steps = success(backOffice.getTransactionHistoryDetail(key, tx)).data!!.jsonArray
        assertEquals("nfc", steps.single().jsonObject["step"]!!.jsonPrimitive.content)
    }

    @Test
    fun c06CheckMatchesTheIdentityReadByOcr() = runBlocking {
        // OCR stores the id number against tx, and c06 is valid only for that number under that
        // same transaction.
        ocr("idNumber: 001090000001")
        assertTrue(success(ekyc.c06Check(tx, CheckC06Request("001090000001"))).valid!!)
        assertEquals(false, success(ekyc.c06Check(tx, CheckC06Request("999"))).valid)
        assertEquals(false, success(ekyc.c06Check("other-tx", CheckC06Request("001090000001"))).valid)
    }

    @Test
    fun livenessActiveCheckIsAcceptedUnderItsRequestId() = runBlocking {
        val result = ekyc.livenessActiveCheck(tx, "challenge-7", "{\"blink\":true}".toRequestBody(), part("selfie", byteArrayOf(1)))
        assertEquals("challenge-7", success(result).requestId)
    }

    @Test
    fun livenessPassiveCheckNeedsAnImage() = runBlocking {
        // Any non-empty image counts as a live face; zero bytes do not.
        val live = success(ekyc.livenessPassiveCheck(tx, part("image", byteArrayOf(1, 2))))
        val empty = success(ekyc.livenessPassiveCheck(tx, part("image", ByteArray(0))))
        assertEquals("yes", live.result!!.details!!.liveFace!!.value)
        assertEquals("no", empty.result!!.details!!.liveFace!!.value)
    }

    @Test
    fun compareCheckMatchesIdenticalImages() = runBlocking {
        // Only byte-identical images match, so changing the last byte from 8 to 9 gives "no".
        val same = ekyc.compareCheck(tx, "f-1", part("id", byteArrayOf(7, 8)), part("selfie", byteArrayOf(7, 8)))
        val other = ekyc.compareCheck(tx, "f-2", part("id", byteArrayOf(7, 8)), part("selfie", byteArrayOf(7, 9)))
        assertEquals("yes", success(same).result!!.match)
        assertEquals("no", success(other).result!!.match)
    }

    @Test
    fun otpSendVerifyAndResend() = runBlocking {
        val phone = "0900000001"
        // A blank API key is refused with 401 before any OTP is sent.
        assertEquals(401, (otp.sendOtp(" ", SendOtpRequest(phone)) as SDKResult.Error).code)
        success(otp.sendOtp(key, SendOtpRequest(phone)))
        success(otp.resendOtp(key, ResendOtpRequest(phone)))
        // The code is read after the resend, so it is the current one.
        val second = backend.otpFor(phone)!!
        // Adding one modulo a million always gives a different six-digit code; for example, 999999
        // becomes 000000.
        val wrong = "%06d".format((second.toInt() + 1) % 1_000_000)
        val rejected = otp.verifyOtp(key, VerifyOtpRequest(phone, wrong)) as SDKResult.Error
        assertEquals(400, rejected.code)
        assertTrue(rejected.errorBody!!.contains("wrong or expired OTP"))
        assertTrue(success(otp.verifyOtp(key, VerifyOtpRequest(phone, second))).verified)
    }

    @Test
    fun transactionHistoriesListTheAskedRequests() = runBlocking {
        // Only the OCR request is asked for by id. The unknown id is skipped, and the liveness
        // request, which was not asked for, is absent.
        val ocrId = success(ocr("name: A")).requestId!!
        success(ekyc.livenessPassiveCheck(tx, part("image", byteArrayOf(1))))
        val listed = success(backOffice.fetchTransactionHistories(key, "$ocrId,unknown")).data
        assertEquals(listOf("ocr"), listed.map { it.step })
    }

    @Test
    fun transactionDetailOfUnknownIdIsNotFound() = runBlocking {
        assertEquals(404, (backOffice.getTransactionHistoryDetail(key, "nope") as SDKResult.Error).code)
    }

    @Test
    fun serverErrorGivesError() = runBlocking {
        // Port 0 lets the system pick a free port, which is read back from the started engine.
        val failing = embeddedServer(CIO, host = "127.0.0.1", port = 0) {
            routing { post("/otp/send") { call.respondText("down", status = HttpStatusCode.InternalServerError) } }
        }.start(wait = false)
        try {
            SDKFinOS.baseUrl = "http://127.0.0.1:${failing.engine.resolvedConnectors().first().port}/"
            // A 500 maps to Error carrying the code and the raw body text.
            assertEquals(SDKResult.Error(500, "down"), otp.sendOtp(key, SendOtpRequest("1")))
        } finally {
            // Allows 100 ms of grace and at most one second for the server to shut down.
            failing.stop(100, 1_000)
        }
    }

    @Test
    fun cancelledCallGivesNoResult() = runBlocking {
        val results = mutableListOf<SDKResult<Unit>>()
        // yield lets the call start and suspend before it is cancelled. Cancellation must end the
        // coroutine rather than become a result, so the list stays empty.
        val call = launch { results += safeApiCall { awaitCancellation() } }
        yield()
        call.cancelAndJoin()
        assertTrue(results.isEmpty())
    }

    @Test
    fun noServerGivesException() = runBlocking {
        // With the server closed the request cannot connect, which surfaces as Exception rather
        // than Error.
        backend.close()
        assertTrue(otp.sendOtp(key, SendOtpRequest("1")) is SDKResult.Exception)
    }
}
