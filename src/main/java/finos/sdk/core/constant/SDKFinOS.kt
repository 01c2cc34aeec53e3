package finos.sdk.core.constant

/** Host-set SDK settings. */
object SDKFinOS {
    @Volatile var sdkEnv: SDKEnv = SDKEnv.PROD

    /** Base URL of the eKYC backend; the host sets it before calling any service. */
    @Volatile var baseUrl: String = ""
}
