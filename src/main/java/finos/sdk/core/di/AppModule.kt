package finos.sdk.core.di

import finos.sdk.core.service.SDKBackOfficeService
import finos.sdk.core.service.android.SDKBackOfficeKyc
import finos.sdk.core.service.android.SDKEkycService
import finos.sdk.core.service.android.SDKSmsOtpService
import org.koin.dsl.module

/**
 * Koin dependency injection module for the Core SDK layer.
 *
 * Includes [commonModule] and registers Android-specific
 * service wrappers as singletons.
 */
val sdkCoreModule = module {
    includes(commonModule)

    // Android wrappers share names with core services, so the core ones are fetched by full
    // package path and each wraps that single instance.
    single { SDKEkycService(get<finos.sdk.core.service.SDKEkycService>()) }

    single { SDKBackOfficeKyc(get<SDKBackOfficeService>()) }

    single { SDKSmsOtpService(get<finos.sdk.core.service.SDKSmsOtpService>()) }
}
