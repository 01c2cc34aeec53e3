/*
 * Tests the EKSecurityManager singleton and the pieces around it. It covers the full background
 * scan, the scan body (SecurityScanLambda) run directly, the priority order in which cached
 * verdicts are enforced, the individual root, hooking, tampering and virtual-camera checks, the
 * risk-signal registry, and the periodic dynamic-analysis monitor under virtual time. Every test
 * changes the same global object and registry, so the @After method restores flags, callback,
 * configuration, signing secret, provider and context. Device state is set through Robolectric
 * shadows: installed packages, signing certificates and camera characteristics.
 */
package finos.sdk.core.security

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import finos.sdk.core.constant.GeneratedSecurityPolicy
import finos.sdk.core.define.EKYCErrorResult
import finos.sdk.obfuscated.core.DynamicAnalysisMonitor
import finos.sdk.obfuscated.core.SecurityScanLambda
import java.security.MessageDigest
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class EKSecurityManagerTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * This is an object, not an instance, so state set in one test survives into the next unless
     * reset.
     */
    private val sm = EKSecurityManager

    @After
    fun reset() {
        sm.isJailbroken = false; sm.isHooked = false; sm.isTampered = false
        sm.isSimulator = false; sm.isDebugging = false; sm.isVirtualCamera = false
        sm.dynamicAnalysisDetected = false; sm.scanCompleted = false; sm.onSevereViolation = null
        // Puts back empty package and signature allow lists with true as the third setting,
        // because configure changes persist on the object.
        sm.configure(emptyList(), emptyList(), true)
        EKRiskSignalsRegistry.signingSecret = null
        EKRiskSignalsRegistry.setProvider(null)
        sm.appContext = null
    }

    private fun installPackage(name: String) =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = name })

    private fun addCamera(id: String, facing: Int, focalLengths: FloatArray?) {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        val shadow = shadowOf(characteristics)
        shadow.set(CameraCharacteristics.LENS_FACING, facing)
        if (focalLengths != null) shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, focalLengths)
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera(id, characteristics)
    }

    private fun withThreadNamed(name: String, block: () -> Unit) {
        // The thread sleeps a minute so it is surely alive while block runs, and it is a daemon so
        // it never keeps the JVM up. Interrupt plus join ends it before the next test looks at
        // live threads.
        val thread = Thread({ Thread.sleep(60_000) }, name).apply { isDaemon = true; start() }
        try { block() } finally { thread.interrupt(); thread.join() }
    }

    @Test
    fun startAsyncScanRegistersScansAndReportsOnce() {
        val reported = mutableListOf<EKYCErrorResult>()
        sm.onSevereViolation = { reported += it }
        sm.startAsyncScan(app)
        // The scan runs off the test thread, so completion is polled every 20 ms for up to 20
        // seconds.
        val deadline = System.currentTimeMillis() + 20_000
        while (!sm.scanCompleted && System.currentTimeMillis() < deadline) Thread.sleep(20)

        assertTrue(sm.scanCompleted)
        // Starting the scan registers the manager itself as the registry's provider.
        assertSame(sm, EKRiskSignalsRegistry.provider)
        // No camera under Robolectric: the virtual-camera verdict is always set.
        assertTrue(sm.isVirtualCamera)
        // Exactly one report arrives, and it equals what severeViolationFromCache gives for the
        // flags the scan left.
        assertEquals(listOf(sm.severeViolationFromCache()), reported)
        // Jailbreak outranks the virtual-camera verdict, so the report is DEVICE_JAILBROKEN only
        // if the Robolectric host was flagged as rooted.
        assertEquals(if (sm.isJailbroken) EKYCErrorResult.DEVICE_JAILBROKEN else EKYCErrorResult.DEVICE_VIRTUAL_CAMERA, reported[0])

        // With scanCompleted cleared by hand, a second start runs no new scan: after 300 ms the
        // flag is still false and no second report has arrived.
        sm.scanCompleted = false
        sm.startAsyncScan(app)
        Thread.sleep(300)
        assertFalse(sm.scanCompleted)
        assertEquals(1, reported.size)
    }

    @Test
    fun securityScanLambdaAssignsVerdictsAndCallsBackOnlyWhenEnforcing() = runBlocking {
        val reported = mutableListOf<EKYCErrorResult>()
        sm.onSevereViolation = { reported += it }
        sm.isHooked = true
        sm.configure(isEnforcementEnabled = false)
        // Running the scan body directly on this coroutine scope recomputes every verdict. The
        // hooked flag set above is cleared, and with enforcement off nothing is reported.
        SecurityScanLambda(app)(this)
        assertFalse(sm.isHooked)
        assertTrue(sm.isVirtualCamera)
        assertTrue(sm.scanCompleted)
        assertTrue(reported.isEmpty())

        // With enforcement on, the same scan reports its top verdict once through
        // onSevereViolation.
        sm.configure(isEnforcementEnabled = true)
        SecurityScanLambda(app)(this)
        assertEquals(listOf(sm.severeViolationFromCache()), reported)
    }

    @Test
    fun enforcementReportsTheCachedVerdictInPriorityOrder() {
        sm.isJailbroken = true; sm.isHooked = true; sm.dynamicAnalysisDetected = true
        sm.isTampered = true; sm.isVirtualCamera = true
        sm.configure(isEnforcementEnabled = false)
        // With enforcement off the result is null, even though every flag is set.
        assertNull(sm.performSynchronousEnforcement(app))
        sm.configure(isEnforcementEnabled = true)

        // Clearing the top flag each time walks the order: jailbroken, hooked, dynamic analysis,
        // tampered, virtual camera, then null when none is left.
        assertEquals(EKYCErrorResult.DEVICE_JAILBROKEN, sm.performSynchronousEnforcement(app))
        sm.isJailbroken = false
        assertEquals(EKYCErrorResult.DEVICE_HOOKED, sm.performSynchronousEnforcement(app))
        sm.isHooked = false
        assertEquals(EKYCErrorResult.DEVICE_DYNAMIC_ANALYSIS, sm.performSynchronousEnforcement(app))
        sm.dynamicAnalysisDetected = false
        assertEquals(EKYCErrorResult.SDK_TAMPERED, sm.performSynchronousEnforcement(app))
        sm.isTampered = false
        assertEquals(EKYCErrorResult.DEVICE_VIRTUAL_CAMERA, sm.performSynchronousEnforcement(app))
        sm.isVirtualCamera = false
        assertNull(sm.performSynchronousEnforcement(app))
    }

    @Test
    fun configureNormalisesAndTamperingChecksPackageAndSignature() {
        val certificate = byteArrayOf(1, 2, 3, 4)
        // The expected pin is the SHA-256 of the certificate bytes, written as upper-case hex
        // pairs joined by colons.
        val digest = MessageDigest.getInstance("SHA-256").digest(certificate).joinToString(":") { "%02X".format(it) }

        // Entries are trimmed, blanks are dropped and signatures are upper-cased, so the padded
        // lower-case digest matches the colon hex form.
        sm.configure(allowedPackageNames = listOf(" ", ""), allowedSignatures = listOf("  ${digest.lowercase()} ", " "))
        assertEquals(emptyList<String>(), sm.allowedPackageNames)
        assertEquals(listOf(digest), sm.allowedSignatures)
        // No readable signing certificate counts as tampered.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = null
        assertTrue(sm.checkTampering(app))

        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(certificate))
        // With the certificate in place its digest matches the pin, and the empty package list
        // imposes no package restriction.
        assertFalse(sm.checkTampering(app))
        // A pin that matches nothing makes the same certificate count as tampered.
        sm.configure(allowedSignatures = listOf("AA:BB"))
        assertTrue(sm.checkTampering(app))

        // The app's package name is not in the list, which alone marks it tampered.
        sm.configure(allowedPackageNames = listOf("other.app"), allowedSignatures = emptyList())
        assertTrue(sm.checkTampering(app))
        sm.configure(allowedPackageNames = listOf(app.packageName))
        assertFalse(sm.checkTampering(app))
    }

    @Test
    fun virtualCameraNeedsALensWithFocalLengths() {
        // Robolectric has no camera by default, and no camera means a virtual-camera verdict.
        assertTrue(sm.checkVirtualCamera(app))
        // A lens that reports no focal lengths does not count as a real camera.
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, null)
        assertTrue(sm.checkVirtualCamera(app))
        // One lens with a focal length clears the verdict, even a front-facing one.
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, floatArrayOf(3.5f))
        assertFalse(sm.checkVirtualCamera(app))
        // A package from the policy list brings the verdict back even with a real lens present.
        installPackage(GeneratedSecurityPolicy.VIRTUAL_CAMERA_PACKAGES.first())
        assertTrue(sm.checkVirtualCamera(app))
    }

    @Test
    fun rootAndHookingPackagesAndHookThreadsAreDetected() {
        installPackage(GeneratedSecurityPolicy.ROOT_PACKAGES.first())
        assertTrue(sm.checkRoot(app))

        // The root package installed above does not on its own make checkHooking true.
        assertFalse(sm.checkHooking(app))
        // A live thread with this name is enough for the hooking check.
        withThreadNamed("gum-js-loop") { assertTrue(sm.checkHooking(app)) }
        installPackage(GeneratedSecurityPolicy.XPOSED_PACKAGES.first())
        assertTrue(sm.checkHooking(app))
    }

    @Test
    fun riskSignalsAndSigningSecretGoThroughTheRegistry() {
        EKRiskSignalsRegistry.setProvider(sm)
        sm.isHooked = true
        sm.dynamicAnalysisDetected = true
        // Signals read through the registry reflect the flags as they are set on the manager.
        val signals = EKRiskSignalsRegistry.provider!!.currentRiskSignals()
        assertTrue(signals.isHooked)
        assertTrue(signals.isDynamicAnalysisDetected)
        assertFalse(signals.isJailbroken)

        // Setting a secret through configure also publishes it to the registry.
        sm.configure(requestSigningSecret = "secret-1")
        assertEquals("secret-1", EKRiskSignalsRegistry.signingSecret)
        // A null secret leaves the stored secret as it was.
        sm.configure(requestSigningSecret = null)
        assertEquals("secret-1", sm.requestSigningSecret)
    }

    @Test
    fun dynamicAnalysisMonitorTicksAfterOneIntervalAndSetsFlagsOnlyOnDetection() = runTest {
        // Set before launch, because the monitor takes no context argument and its checks need
        // one.
        sm.appContext = app
        val interval = GeneratedSecurityPolicy.DYNAMIC_ANALYSIS_SAMPLING_INTERVAL_MS
        withThreadNamed("frida-agent") {
            // The monitor runs as a child of the test scope on virtual time and loops, so it must
            // be cancelled or runTest would wait for it.
            val monitor = launch { DynamicAnalysisMonitor()(this) }
            // One millisecond before the interval nothing has run yet. Two more ms reach interval
            // + 1, the first check fires, and it sees the named thread.
            advanceTimeBy(interval - 1)
            runCurrent()
            assertFalse(sm.isHooked)
            advanceTimeBy(2)
            runCurrent()
            assertTrue(sm.isHooked)
            assertTrue(sm.dynamicAnalysisDetected)
            monitor.cancel()
        }
    }

    @Test
    fun dynamicAnalysisMonitorLeavesFlagsWhenNothingIsFound() = runTest {
        sm.appContext = app
        val monitor = launch { DynamicAnalysisMonitor()(this) }
        // One full interval plus one ms ensures a check has run, and with no such thread alive it
        // raises nothing.
        advanceTimeBy(GeneratedSecurityPolicy.DYNAMIC_ANALYSIS_SAMPLING_INTERVAL_MS + 1)
        runCurrent()
        assertFalse(sm.isHooked)
        assertFalse(sm.dynamicAnalysisDetected)
        monitor.cancel()
    }
}
