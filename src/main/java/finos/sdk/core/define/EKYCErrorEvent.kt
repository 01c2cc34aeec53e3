package finos.sdk.core.define

/** Where an eKYC error comes from. */
enum class EKYCErrorEvent {
    SDK_DETAIL
}
