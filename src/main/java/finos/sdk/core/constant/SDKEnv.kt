package finos.sdk.core.constant

/** The backend environment the SDK talks to. */
enum class SDKEnv {
    PROD,
    SANDBOX
}
