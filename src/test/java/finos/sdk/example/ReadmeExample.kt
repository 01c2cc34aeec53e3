/*
 * Walks the host-side integration path end to end. It starts a StubBackend, starts Koin with the
 * application context, loads the SDK's core module, points SDKFinOS.baseUrl at the backend and
 * launches the background security scan. It then makes an OCR check, a face comparison, and an OTP
 * send and verify, printing each SDKResult instead of asserting on it.
 */
package finos.sdk.example

import android.content.Context
import finos.sdk.core.constant.SDKFinOS
import finos.sdk.core.di.SDKCoreModuleLoader
import finos.sdk.core.model.request.SendOtpRequest
import finos.sdk.core.model.request.VerifyOtpRequest
import finos.sdk.core.security.EKSecurityManager
import finos.sdk.core.service.android.SDKEkycService
import finos.sdk.core.service.android.SDKSmsOtpService
import finos.sdk.stub.StubBackend
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The README's example: the host's part, against the stand-in backend. Not in the default test run. */
@RunWith(RobolectricTestRunner::class)
class ReadmeExample {
    @Test
    fun run() = StubBackend().start().use { backend ->
        val app: Context = RuntimeEnvironment.getApplication()
        // Koin is started first, since the module is loaded into the running container.
        startKoin { modules(module { single<Context> { app } }) }
        SDKCoreModuleLoader.load()
        SDKFinOS.baseUrl = backend.baseUrl
        // The scan is started but not waited for.
        EKSecurityManager.startAsyncScan(app)

        val ekyc = GlobalContext.get().get<SDKEkycService>()
        val otp = GlobalContext.get().get<SDKSmsOtpService>()
        runBlocking {
            // The backend reads the card's fields from these text lines, so plain text serves as
            // the image.
            val card = "name: NGUYEN VAN A\nidNumber: 001090000001\ndob: 05-03-1990".encodeToByteArray()
            val image = MultipartBody.Part.createFormData("image", "card.txt", card.toRequestBody())
            println("OCR check: " + ekyc.ocrCheck("tx-example", image, "cc_front".toRequestBody()))

            // The same bytes go in as both id and selfie, which the backend reports as a match.
            val face = byteArrayOf(1, 2, 3)
            val id = MultipartBody.Part.createFormData("id", "id.jpg", face.toRequestBody())
            val selfie = MultipartBody.Part.createFormData("selfie", "selfie.jpg", face.toRequestBody())
            println("Face compare: " + ekyc.compareCheck("tx-example", "face-1", id, selfie))

            val phone = "0900000001"
            println("OTP send: " + otp.sendOtp("example-api-key", SendOtpRequest(phone)))
            // The backend exposes the code it issued, which is what lets the verify step pass.
            val code = backend.otpFor(phone)!!
            println("OTP verify: " + otp.verifyOtp("example-api-key", VerifyOtpRequest(phone, code)))
        }
    }
}
