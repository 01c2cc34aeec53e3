/*
 * Periodically checks whether the app is being debugged or hooked, for as long as the given scope
 * stays active, and records any positive result in shared flags on EKSecurityManager.
 */
package finos.sdk.obfuscated.core

import finos.sdk.core.constant.GeneratedSecurityPolicy
import finos.sdk.core.security.EKSecurityManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class DynamicAnalysisMonitor {

    suspend operator fun invoke(scope: CoroutineScope) {
        val interval = GeneratedSecurityPolicy.DYNAMIC_ANALYSIS_SAMPLING_INTERVAL_MS

        while (scope.isActive) {
            // The wait comes before each check, so nothing is sampled until one interval has
            // passed; delay sits outside the try, so cancellation ends the loop instead of being
            // swallowed.
            delay(interval)
            try {
                // Re-runs the debugging and hooking checks on each tick
                val ctx = EKSecurityManager.appContext
                if (ctx != null) {
                    // These flags are only ever raised here, never cleared, so a positive result
                    // stays set.
                    if (EKSecurityManager.checkDebugging(ctx)) {
                        EKSecurityManager.isDebugging = true
                    }
                    if (EKSecurityManager.checkHooking(ctx)) {
                        EKSecurityManager.isHooked = true
                        EKSecurityManager.dynamicAnalysisDetected = true
                    }
                }
            } catch (_: Exception) {
                // Ignore monitor errors
            }
        }
    }
}
