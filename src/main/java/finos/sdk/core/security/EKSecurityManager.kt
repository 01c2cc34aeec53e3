/*
 * Detects risky runtime environments (root, hooking frameworks, app tampering, emulators,
 * debuggers and virtual cameras) and turns what it finds into blocking error results.
 * startAsyncScan runs each check once on Dispatchers.IO, caches the verdicts in the object's
 * public flags, registers the object as the shared risk-signals provider and starts a one-second
 * watchdog for debuggers attached later. performSynchronousEnforcement and
 * severeViolationFromCache only read those cached flags, so a call made before the scan finishes
 * sees just what has been set so far. configure should run before the scan, because checkTampering
 * reads the allowlists and the enforcement switch that it sets.
 */
package finos.sdk.core.security

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Debug
import finos.sdk.core.constant.GeneratedDevConfig
import finos.sdk.core.constant.GeneratedSecurityPolicy
import finos.sdk.core.constant.SDKEnv
import finos.sdk.core.constant.SDKFinOS
import finos.sdk.core.define.EKYCErrorResult
import finos.sdk.core.utils.EKLog
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.net.Socket
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * A process-wide singleton, so every caller and both background coroutines read and write the same
 * flags; as EKRiskSignalsProvider it exposes them through currentRiskSignals.
 */
object EKSecurityManager: EKRiskSignalsProvider {

    private const val TAG = "EKSecurityManager"

    // region Variables cache
    var isJailbroken: Boolean = false
    /**
     * These flags are plain vars written from the IO coroutine in startAsyncScan; the scan only
     * ever sets them to true, except isSimulator and isDebugging, which take each check's result
     * directly.
     */
    var isHooked: Boolean = false
    var isTampered: Boolean = false
    var isSimulator: Boolean = false
    var isDebugging: Boolean = false
    var isVirtualCamera: Boolean = false

    /** Cached result of the micro-tremor scan (true = suspicious). */
    @Volatile var isSuspiciousMicroTremor: Boolean = false
        /**
         * Only code in this module may write it; this object only reads it, in currentRiskSignals.
         */
        internal set

    /** True once the startup async scan has finished all checks. */
    @Volatile var scanCompleted: Boolean = false

    /**
     * Optional callback fired when a critical violation is detected on the background thread.
     */
    @Volatile var onSevereViolation: ((EKYCErrorResult) -> Unit)? = null

    // endregion LoadVar

    // Enforces the cached scan verdicts plus the live debugger state
    fun performSynchronousEnforcement(context: Context): EKYCErrorResult? {
        // Sandbox mode is tested first, so it wins even over isEnforcementEnabled and also skips
        // the live debugger refresh below.
        if (GeneratedDevConfig.enableSandboxMode) {
            EKLog.d(TAG, "Sandbox mode active — bypassing security enforcement.")
            return null
        }

        // With enforcement off the method returns before any check, leaving isDebugging at its
        // last cached value.
        if (!isEnforcementEnabled) {
            EKLog.w(TAG, "Security enforcement is disabled (bypass mode).")
            return null
        }

        // Immediately check debug state (can change at runtime)
        isDebugging = checkDebugging(context)

        // Flags the coroutine has not reached yet still read false, so a violation found later
        // reaches the host only through onSevereViolation.
        if (!scanCompleted) {
            EKLog.d(TAG, "Startup scan still running — enforcing on cached verdicts")
        }

        // Simulators are logged, not blocked here.
        if (isSimulator || checkSimulator(context)) {
            // checkSimulator runs again here only when the cached flag is false, because ||
            // short-circuits; its result is not stored back into isSimulator.
            EKLog.w(TAG, "SECURITY WARNING: Running on emulator/simulator!")
        }

        // Debugging is logged, not blocked here.
        if (isDebugging) {
            EKLog.w(TAG, "SECURITY WARNING: Debugger is attached!")
        }

        // Only the cached severe flags decide the return value; simulator and debugger state never
        // make this method fail.
        return severeViolationFromCache()
    }

    /**
     * Checks cached scan results and returns a critical violation if one exists.
     */
    fun severeViolationFromCache(): EKYCErrorResult? {
        // The checks run in a fixed priority order and the first true flag wins: with both
        // isHooked and isTampered set, for example, the result is DEVICE_HOOKED.
        if (isJailbroken) {
            EKLog.e(TAG, "SECURITY BLOCK: Root/Jailbreak detected!")
            return EKYCErrorResult.DEVICE_JAILBROKEN
        }

        if (isHooked) {
            EKLog.e(TAG, "SECURITY BLOCK: Hooking framework detected!")
            return EKYCErrorResult.DEVICE_HOOKED
        }

        // dynamicAnalysisDetected is set only by the watchdog, so this branch covers debuggers or
        // tracers attached after startup.
        if (dynamicAnalysisDetected) {
            EKLog.e(TAG, "SECURITY BLOCK: Dynamic analysis tool detected mid-session!")
            return EKYCErrorResult.DEVICE_DYNAMIC_ANALYSIS
        }

        if (isTampered) {
            EKLog.e(TAG, "SECURITY BLOCK: App tampering detected!")
            return EKYCErrorResult.SDK_TAMPERED
        }

        if (isVirtualCamera) {
            EKLog.e(
                TAG,
                "SECURITY BLOCK: Virtual camera application or environment detected!"
            )
            return EKYCErrorResult.DEVICE_VIRTUAL_CAMERA
        }

        return null
    }

    /**
     * Returns true at the first positive signal, in this order: su paths, test-keys build tags, a
     * 'which su' process, then installed root packages. An exception inside a step is swallowed
     * and counts as a negative for that step; a null Build.TAGS is skipped.
     */
    fun checkRoot(context: Context): Boolean {
        // Check common su binary paths
        try {
            for (suPath in GeneratedSecurityPolicy.SU_BINARY_PATHS) {
                if (File(suPath).exists()) return true
            }
        } catch (_: Exception) { }

        // Check build tags
        if (Build.TAGS?.contains("test-keys") == true) {
            return true
        }

        // Check if 'su' command exists (with hard timeout protection)
        var suExists = false
        // The shell lookup runs on its own thread so that a hung process cannot hold the caller
        // past the join timeout; any output line at all counts as su found.
        val suCheckThread = Thread {
            var process: Process? = null
            try {
                process = Runtime.getRuntime().exec(arrayOf("which", "su"))
                val result = BufferedReader(InputStreamReader(process.inputStream)).readLine()
                suExists = result != null
            } catch (_: Exception) {
            } finally {
                process?.destroy()
            }
        }
        try {
            suCheckThread.start()
            // After at most 100 ms the check moves on with suExists at whatever value it holds
            // then, while the thread may keep running in the background.
            suCheckThread.join(100) // 100ms max wait
        } catch (_: Exception) { }
        if (suExists) return true

        // Check root packages
        val rootPackages = GeneratedSecurityPolicy.ROOT_PACKAGES
        val pm = context.packageManager
        for (pkg in rootPackages) {
            try {
                // getPackageInfo throws NameNotFoundException for an absent package, so reaching
                // the next line means the package is installed.
                pm.getPackageInfo(pkg, 0)
                return true
            } catch (_: Exception) { }
        }

        return false
    }

    /**
     * Follows the same first-hit pattern as checkRoot, in this order: own stack trace, memory
     * maps, thread names, Xposed class lookup, local Frida ports, then installed hook packages.
     */
    fun checkHooking(context: Context): Boolean {
        try {
            // Throwing and catching a local exception captures the current call stack; an
            // XposedBridge or XposedHelpers frame in it means the call path runs through Xposed.
            throw Exception("Xposed check")
        } catch (e: Exception) {
            for (element in e.stackTrace) {
                val className = element.className
                if (className.contains("de.robv.android.xposed.XposedBridge") ||
                    className.contains("de.robv.android.xposed.XposedHelpers")) {
                    return true
                }
            }
        }

        try {
            val mapsFile = File("/proc/self/maps")
            if (mapsFile.exists()) {
                // useLines closes the reader after the block; each maps line is lowercased before
                // matching, so a policy substring only matches if it is itself lowercase.
                mapsFile.bufferedReader().useLines { lines ->
                    if (lines.any { line ->
                        val lower = line.lowercase()
                        GeneratedSecurityPolicy.HOOK_MAPS_SUBSTRINGS.any { it in lower }
                    }) return true
                }
            }
        } catch (_: Exception) { }

        try {
            // The keys of Thread.getAllStackTraces are all live threads in the process; a thread
            // whose lowercased name contains any policy substring is a hit.
            for (thread in Thread.getAllStackTraces().keys) {
                val lower = thread.name.lowercase()
                if (GeneratedSecurityPolicy.HOOK_THREAD_SUBSTRINGS.any { it in lower }) return true
            }
        } catch (_: Exception) { }

        // Xposed class present: try to switch its hooks off
        try {
            // Class.forName succeeds only if the bridge class can be loaded, and the method then
            // returns true whether or not setting disableHooks worked.
            val xposedBridge = Class.forName("de.robv.android.xposed.XposedBridge")
            try {
                val field = xposedBridge.getDeclaredField("disableHooks")
                field.isAccessible = true
                field.set(null, true)
            } catch (_: Exception) { }
            return true
        } catch (_: ClassNotFoundException) { }

        // Check Frida ports with hard timeout protection
        for (port in GeneratedSecurityPolicy.FRIDA_PORTS) {
            // Each port gets its own thread and a 100 ms budget, so the waits add up: two
            // unanswered ports can cost up to 200 ms.
            val portInt = port.toInt()
            var isOpen = false
            val portCheckThread = Thread {
                try {
                    // A successful TCP connect to localhost means something is listening on that
                    // port; the socket is closed right away.
                    Socket("127.0.0.1", portInt).apply { isOpen = true; close() }
                } catch (_: Exception) { }
            }
            try {
                portCheckThread.start()
                portCheckThread.join(100) // 100ms max wait per port
            } catch (_: Exception) { }
            if (isOpen) return true
        }

        // Check hooking packages
        val xposedPackages = GeneratedSecurityPolicy.XPOSED_PACKAGES
        val pm = context.packageManager
        for (pkg in xposedPackages) {
            try {
                pm.getPackageInfo(pkg, 0)
                return true
            } catch (_: Exception) { }
        }

        return false
    }

    // region App integrity

    @Volatile var allowedSignatures: List<String> = emptyList()
    @Volatile var allowedPackageNames: List<String> = emptyList()
    /**
     * Defaults to true; when false, performSynchronousEnforcement returns null and startAsyncScan
     * skips the tampering check.
     */
    @Volatile var isEnforcementEnabled: Boolean = true

    /**
     * Apply security policy from backend/session config.
     */
    fun configure(
        allowedPackageNames: List<String> = this.allowedPackageNames,
        allowedSignatures: List<String> = this.allowedSignatures,
        isEnforcementEnabled: Boolean = this.isEnforcementEnabled,
        requestSigningSecret: String? = null
    ) {
        // Blank entries are dropped; package names are otherwise compared exactly, with no
        // trimming and no case change.
        this.allowedPackageNames = allowedPackageNames.filter { it.isNotBlank() }
        // Entries are trimmed and uppercased to match the uppercase hex from getSHA256Hex, so '
        // ab:cd ' is stored as 'AB:CD'.
        this.allowedSignatures = allowedSignatures
            .map { it.trim().uppercase() }
            .filter { it.isNotBlank() }
        this.isEnforcementEnabled = isEnforcementEnabled

        // A null secret leaves the stored one unchanged, so configure cannot clear it; the other
        // arguments default to current values, letting a caller change one setting at a time.
        if (requestSigningSecret != null) {
            this.requestSigningSecret = requestSigningSecret
        }
    }

    /** Stored in the shared EKRiskSignalsRegistry. */
    var requestSigningSecret: String?
        get() = EKRiskSignalsRegistry.signingSecret
        set(value) { EKRiskSignalsRegistry.signingSecret = value }

    /**
     * Returns true (tampered) for a blank package name, for a name outside a non-empty allowlist,
     * when no signature can be read, or when no signer matches the signature allowlist.
     */
    fun checkTampering(context: Context): Boolean {
        val packageName = context.packageName
        if (packageName.isNullOrBlank()) return true

        // Package name allowlist — always checked if configured
        if (allowedPackageNames.isNotEmpty() && packageName !in allowedPackageNames) return true

        // Signature allowlist — skipped when not configured.
        if (allowedSignatures.isEmpty()) {
            // With no signature allowlist the check passes in every environment; only PROD logs a
            // warning about it.
            if (SDKFinOS.sdkEnv == SDKEnv.PROD) {
                EKLog.w(TAG, "Production signature allowlist not configured — skipping signature integrity check")
            }
            return false
        }

        val actualSigs = getAppSignatureSHA256(context)
        if (actualSigs.isEmpty()) return true

        var isAuthentic = false
        for (s in actualSigs) {
            // One matching signer is enough for the app to count as authentic.
            if (s.uppercase() in allowedSignatures) {
                isAuthentic = true
                break
            }
        }

        return !isAuthentic
    }

    /**
     * The annotation silences the lint warning about requesting GET_SIGNATURES.
     */
    @SuppressLint("PackageManagerGetSignatures")
    private fun getAppSignatureSHA256(context: Context): List<String> {
        val sigSet = mutableListOf<String>()
        try {
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNATURES
            )
            // A null signatures array or any exception yields an empty list, which checkTampering
            // treats as tampered.
            val signatures = packageInfo.signatures ?: return sigSet
            for (sig in signatures) {
                sigSet.add(getSHA256Hex(sig))
            }
        } catch (_: Exception) {
        }
        return sigSet
    }

    private fun getSHA256Hex(sig: Signature): String {
        return try {
            val md = MessageDigest.getInstance("SHA-256")
            val digest = md.digest(sig.toByteArray())
            // Each digest byte becomes two uppercase hex digits joined by colons: bytes 0x0A and
            // 0xFF give '0A:FF', and a 32-byte SHA-256 gives 95 characters.
            digest.joinToString(":") { "%02X".format(it) }
        } catch (_: Exception) {
            ""
        }
    }

    // endregion

    fun checkSimulator(context: Context): Boolean {
        // Null Build fields become empty strings and everything is lowercased, so the lowercase
        // markers below match regardless of case.
        val fingerprint = (Build.FINGERPRINT ?: "").lowercase()
        val model = (Build.MODEL ?: "").lowercase()
        val manufacturer = (Build.MANUFACTURER ?: "").lowercase()
        val hardware = (Build.HARDWARE ?: "").lowercase()
        val product = (Build.PRODUCT ?: "").lowercase()
        val board = (Build.BOARD ?: "").lowercase()
        val brand = (Build.BRAND ?: "").lowercase()
        val device = (Build.DEVICE ?: "").lowercase()
        val host = (Build.HOST ?: "").lowercase()

        // Any single marker is enough: a product containing 'sdk' or a host starting with 'build'
        // already returns true.
        var result =
            fingerprint.startsWith("generic") ||
                    fingerprint.startsWith("unknown") ||
                    model.contains("google_sdk") ||
                    model.contains("emulator") ||
                    model.contains("android sdk built for x86") ||
                    model.contains("sdk_gphone64_arm64") ||
                    model.contains("sdk_gphone_arm64") ||
                    model.contains("vbox86") ||
                    board.contains("qc_reference_phone") ||
                    manufacturer.contains("genymotion") ||
                    host.startsWith("build") ||
                    (brand.startsWith("generic") && device.startsWith("generic")) ||
                    "google_sdk" == product ||
                    product.contains("sdk") ||
                    product.contains("google_sdk") ||
                    product.contains("emulator") ||
                    product.contains("vbox86") ||
                    product.contains("nox") ||
                    hardware.contains("goldfish") ||
                    hardware.contains("ranchu") ||
                    hardware.contains("vbox86") ||
                    hardware.contains("nox") ||
                    board.contains("nox")

        if (result) return true

        // Additional emulator check: QEMU driver files exist only on emulators
        try {
            for (pipe in arrayOf("/dev/socket/qemud", "/dev/qemu_pipe")) {
                if (File(pipe).exists()) return true
            }
        } catch (_: Exception) {}

        // Sensor availability check (synchronous, fast)
        return try {
            // A missing sensor service counts as no emulator; only a device lacking both gyroscope
            // and accelerometer returns true.
            val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
                ?: return false
            val gyro = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
            val accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            // No gyro AND no accel → high emulator confidence
            gyro == null && accel == null
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Checks three signals in order: an attached Java debugger, the debuggable application flag,
     * then a native tracer listed in /proc.
     */
    fun checkDebugging(context: Context): Boolean {
        if (Debug.isDebuggerConnected()) return true
        val isDebuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        if (isDebuggable) return true
        return checkTracerPid()
    }

    private fun checkTracerPid(): Boolean {
        return try {
            val statusFile = File("/proc/self/status")
            if (!statusFile.exists()) return false
            statusFile.bufferedReader().useLines { lines ->
                for (line in lines) {
                    if (line.startsWith("TracerPid:")) {
                        // The text after the 10-character 'TracerPid:' prefix is the tracing
                        // process id; 0 or unparsable means no tracer, while 'TracerPid:\t1234'
                        // gives 1234 and returns true.
                        val pid = line.substring(10).trim().toIntOrNull() ?: 0
                        if (pid > 0) return true
                    }
                }
            }
            false
        } catch (_: Exception) {
            false
        }
    }

    // region Environment Context Provider (PLugin)

    override fun currentRiskSignals(): EKRiskSignals {
        // Builds a fresh snapshot from the cached flags on each call without running any check, so
        // values read before the scan finishes are still the defaults.
        return EKRiskSignals(
            sdkEnv = "android",
            sdkPodVersion = "2.0.7",
            isJailbroken = isJailbroken,
            isHooked = isHooked,
            isTampered = isTampered,
            isSimulator = isSimulator,
            isDebugging = isDebugging,
            isVirtualCamera = isVirtualCamera,
            isSuspiciousMicroTremor = isSuspiciousMicroTremor,
            isDynamicAnalysisDetected = dynamicAnalysisDetected,
            computedAtMs = System.currentTimeMillis()
        )
    }

    // endregion

    //region Background scan

    /**
     * Application context saved at startAsyncScan time.
     */
    internal var appContext: Context? = null

    /**
     * Start the heavy async scan on Dispatchers.IO.
     * - Registers this instance as the active EKRiskSignalsProvider in
     *   EKRiskSignalsRegistry so all modules share the same risk verdicts.
     */
    fun startAsyncScan(context: Context) {
        // hasScanned lets the scan and watchdog start once per process; later calls return at
        // once, even with a different context.
        if (hasScanned) return
        hasScanned = true
        appContext = context.applicationContext
        // Registration happens before the coroutine runs, so other modules may read signals while
        // they still hold defaults.
        EKRiskSignalsRegistry.setProvider(this)
        // The scope is not kept, so the scan cannot be cancelled from outside; the checks inside
        // run one after another.
        CoroutineScope(Dispatchers.IO).launch {
            val appContext = context.applicationContext

            // ── Root / Jailbreak ─────────────────────────────────────────
            if (checkRoot(appContext)) {
                isJailbroken = true
                EKLog.e(TAG, "SECURITY BLOCK: Root/Jailbreak detected!")
            }

            // ── Hooking (Frida / Xposed / proc/self/maps) ─────────────────
            if (checkHooking(appContext)) {
                isHooked = true
                EKLog.e(TAG, "SECURITY BLOCK: Hooking framework detected!")
            }

            // ── App integrity / tampering ─────────────────────────────────
            if (isEnforcementEnabled && checkTampering(appContext)) {
                // Tampering is evaluated only if enforcement is on when the coroutine reaches this
                // step.
                isTampered = true
                EKLog.e(TAG, "SECURITY BLOCK: Tampering detected!")
            }

            // ── Initial state (simulator / debugging) ─────────────────────
            isSimulator = checkSimulator(appContext)
            isDebugging = checkDebugging(appContext)

            // ── Virtual camera hardware check ─────────────────────────────
            if (checkVirtualCamera(appContext)) {
                isVirtualCamera = true
                EKLog.e(
                    TAG,
                    "SECURITY BLOCK: Virtual camera application or environment detected during scan!"
                )
            }

            // Mark scan done and fire callback if any severe violation was found
            scanCompleted = true
            // scanCompleted is set before the callback so that a handler calling
            // performSynchronousEnforcement sees the scan as done; the callback fires only for a
            // severe violation and only if one is registered.
            severeViolationFromCache()?.let { onSevereViolation?.invoke(it) }
        }
        // The watchdog starts right away, in parallel with the scan rather than after it.
        startWatchdog()
    }

    private var hasScanned = false

    /**
     * Checks if a virtual camera app is installed or the camera hardware looks fake.
     * Returns TRUE if so (which will trigger a block).
     */
    fun checkVirtualCamera(context: Context): Boolean {
        // Returns true for an installed virtual-camera package, an empty camera list, or no front
        // or back camera reporting focal lengths; an exception in the hardware part is logged and
        // counts as no virtual camera.
        val pm = context.packageManager

        // Scan for known virtual-camera packages
        for (pkg in GeneratedSecurityPolicy.VIRTUAL_CAMERA_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0)
                EKLog.e(TAG, "Virtual camera package found: $pkg")
                return true
            } catch (_: Exception) { }
        }

        // Hardware Sanity Check
        try {
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
            // A missing camera service gives an empty id list and so counts as a virtual camera.
            val cameraIds = cameraManager?.cameraIdList ?: emptyArray()
            if (cameraIds.isEmpty()) {
                EKLog.e(TAG, "No physical camera sensor available on device!")
                return true
            }

            // At least one front or back camera reporting focal lengths must be present
            // to confirm a genuine hardware device.
            var hasFrontCamera = false
            var hasBackCamera = false

            for (id in cameraIds) {
                val characteristics = cameraManager?.getCameraCharacteristics(id) ?: continue
                
                // Safety check: Real hardware sensors MUST report their property characteristics
                val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
                val focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)

                // The loop stops at the first front or back camera that has focal lengths;
                // external cameras and cameras without LENS_FACING are ignored.
                if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    if (focalLengths != null && focalLengths.isNotEmpty()) {
                        hasFrontCamera = true
                        break
                    }
                } else if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                    if (focalLengths != null && focalLengths.isNotEmpty()) {
                        hasBackCamera = true
                        break
                    }
                }
            }

            // No front or back lens with focal lengths was found
            if (!hasFrontCamera && !hasBackCamera) {
                EKLog.e(TAG, "No valid front/back physical lens detected!")
                return true
            }

        } catch (e: Exception) {
            EKLog.w(TAG, "Camera hardware sanity check error", e)
        }

        return false
    }

    // region Background detection module

    //region Dev watchdog
    @Volatile var dynamicAnalysisDetected: Boolean = false

    /**
     * Guards startWatchdog itself against a second launch, on top of the hasScanned check in
     * startAsyncScan.
     */
    private var watchdogStarted = false
    private var watchdogJob: Job? = null

    private fun startWatchdog() {
        if (watchdogStarted) return

        watchdogStarted = true

        // Keeps watching for a debugger or tracer attached after the startup scan
        watchdogJob = CoroutineScope(Dispatchers.IO).launch {
            // The loop ends after the first detection, so the callback fires at most once from
            // here; until then it polls every second for as long as the process lives.
            while (isActive && !dynamicAnalysisDetected) {
                if (Debug.isDebuggerConnected() || checkTracerPid()) {
                    dynamicAnalysisDetected = true
                    // The callback receives the highest-priority cached flag, which may be
                    // DEVICE_JAILBROKEN or DEVICE_HOOKED rather than the dynamic-analysis result
                    // if those are also set.
                    severeViolationFromCache()?.let { onSevereViolation?.invoke(it) }
                }
                delay(1_000L)
            }
        }
    }

    // endregion

    // endregion
}
