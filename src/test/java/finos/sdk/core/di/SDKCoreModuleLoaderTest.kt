/*
 * Checks the load lifecycle of SDKCoreModuleLoader against the global Koin context: a load before
 * Koin starts, a normal load, a repeated load and an unload. tearDown unloads and stops Koin so
 * later tests start clean.
 */
package finos.sdk.core.di

import finos.sdk.core.service.android.SDKBackOfficeKyc
import finos.sdk.core.service.android.SDKEkycService
import finos.sdk.core.service.android.SDKSmsOtpService
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SDKCoreModuleLoaderTest {
    @After
    fun tearDown() {
        SDKCoreModuleLoader.unload()
        stopKoin()
    }

    @Test
    fun loadsOnceUnloadsAndRetriesAfterAFailedLoad() {
        // Koin not started: the load fails and leaves the loader unloaded.
        SDKCoreModuleLoader.load()
        startKoin { }
        SDKCoreModuleLoader.load()
        val koin = GlobalContext.get()
        assertNotNull(koin.get<SDKEkycService>())
        assertNotNull(koin.get<SDKSmsOtpService>())
        assertNotNull(koin.get<SDKBackOfficeKyc>())

        // A second load while loaded is ignored, so the extra module's String is never registered.
        SDKCoreModuleLoader.load(listOf(module { single { "extra" } }))
        assertNull(koin.getOrNull<String>())

        // After unload the services resolve to null again.
        SDKCoreModuleLoader.unload()
        assertNull(koin.getOrNull<SDKEkycService>())
    }
}
