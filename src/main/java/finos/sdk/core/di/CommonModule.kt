package finos.sdk.core.di

import finos.sdk.core.constant.SDKFinOS
import finos.sdk.core.service.SDKBackOfficeService
import finos.sdk.core.service.SDKEkycService
import finos.sdk.core.service.SDKSmsOtpService
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.koin.dsl.module

/**
 * The HTTP client and the core services. 4xx and 5xx answers throw (expectSuccess), which
 * safeApiCall turns into SDKResult.Error; the base URL is read from [SDKFinOS] on every request.
 */
val commonModule = module {
    single {
        HttpClient(OkHttp) {
            expectSuccess = true
            install(ContentNegotiation) {
                json(Json { ignoreUnknownKeys = true })
            }
            defaultRequest { url(SDKFinOS.baseUrl) }
        }
    }
    single { SDKEkycService(get()) }
    single { SDKSmsOtpService(get()) }
    single { SDKBackOfficeService(get()) }
}
