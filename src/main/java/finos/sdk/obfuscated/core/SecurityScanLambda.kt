/*
 * Runs a one-off device security scan that stores each check's result in EKSecurityManager's
 * shared flags and marks the scan complete. If a severe violation is then cached and enforcement
 * applies outside sandbox mode, it invokes the registered violation callback.
 */
package finos.sdk.obfuscated.core

import android.content.Context
import finos.sdk.core.constant.GeneratedDevConfig
import finos.sdk.core.security.EKSecurityManager
import finos.sdk.core.utils.EKLog
import kotlinx.coroutines.CoroutineScope

/**
 * Helper lambda class for run security scan.
 */
class SecurityScanLambda(
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Each check overwrites its flag, unlike the periodic monitor, which only raises
            // flags; if one check throws, the later ones are skipped and keep their earlier
            // values.
            EKSecurityManager.isJailbroken = EKSecurityManager.checkRoot(context)
            EKSecurityManager.isHooked = EKSecurityManager.checkHooking(context)
            EKSecurityManager.isTampered = EKSecurityManager.checkTampering(context)
            EKSecurityManager.isSimulator = EKSecurityManager.checkSimulator(context)
            EKSecurityManager.isDebugging = EKSecurityManager.checkDebugging(context)
            EKSecurityManager.isVirtualCamera = EKSecurityManager.checkVirtualCamera(context)

            EKLog.d("EKSecurityManager", "Scan completed: Jailbreak=${EKSecurityManager.isJailbroken}, Hooked=${EKSecurityManager.isHooked}, Tampered=${EKSecurityManager.isTampered}, Simulator=${EKSecurityManager.isSimulator}, Debugging=${EKSecurityManager.isDebugging}, VirtualCamera=${EKSecurityManager.isVirtualCamera}")
        } catch (e: Exception) {
            EKLog.e("EKSecurityManager", "Error during security scan", e)
        }
        // Set outside the try, so the scan counts as complete even when a check failed.
        EKSecurityManager.scanCompleted = true

        val violation = EKSecurityManager.severeViolationFromCache()
        if (violation != null && EKSecurityManager.isEnforcementEnabled &&
            !GeneratedDevConfig.enableSandboxMode
        ) {
            // Read once into a local, so the null check and the call use the same callback.
            val callback = EKSecurityManager.onSevereViolation
            if (callback != null) {
                callback(violation)
            }
        }
    }
}
