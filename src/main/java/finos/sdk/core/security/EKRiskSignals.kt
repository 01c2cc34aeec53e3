package finos.sdk.core.security

import androidx.annotation.Keep

/** A snapshot of the device risk verdicts, shared with other SDK modules. */
@Keep
data class EKRiskSignals(
    val sdkEnv: String,
    val sdkPodVersion: String,
    val isJailbroken: Boolean,
    val isHooked: Boolean,
    val isTampered: Boolean,
    val isSimulator: Boolean,
    val isDebugging: Boolean,
    val isVirtualCamera: Boolean,
    val isSuspiciousMicroTremor: Boolean,
    val isDynamicAnalysisDetected: Boolean,
    val computedAtMs: Long
)

/** Supplies the current risk verdicts. */
interface EKRiskSignalsProvider {
    fun currentRiskSignals(): EKRiskSignals
}

/** Process-wide holder through which other modules read the risk verdicts and signing secret. */
object EKRiskSignalsRegistry {
    @Volatile private var current: EKRiskSignalsProvider? = null

    /** The registered provider, or null before one is set. */
    val provider: EKRiskSignalsProvider? get() = current

    @Volatile var signingSecret: String? = null

    fun setProvider(provider: EKRiskSignalsProvider?) {
        current = provider
    }
}
