package finos.sdk.core.constant

/** Build-time developer settings. */
object GeneratedDevConfig {
    /** Sandbox builds skip security enforcement; release builds keep it off. */
    const val enableSandboxMode: Boolean = false
}
