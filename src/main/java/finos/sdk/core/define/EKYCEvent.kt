package finos.sdk.core.define

/** The eKYC step whose result a success callback carries. */
enum class EKYCEvent {
    OCR,
    NFC,
    C06,
    LIVENESS,
    FACE_COMPARE
}
