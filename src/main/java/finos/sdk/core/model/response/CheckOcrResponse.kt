/*
 * Answer of an OCR check on a document image, as nested serializable classes that mirror the JSON.
 * result holds a list of details, one per document side read, each with its extracted fields.
 * Every property defaults to null, so missing keys still decode and callers must null-check each
 * level.
 */
package finos.sdk.core.model.response

import kotlinx.serialization.Serializable

@Serializable
data class CheckOcrResponse(
    val status: String? = null,
    val requestId: String? = null,
    val result: OcrCheckResult? = null
) {
    @Serializable
    data class OcrCheckResult(
        val details: List<Detail>? = null
    ) {
        @Serializable
        data class Detail(
            /** The document side that was read. */
            val type: String? = null,
            val fieldsExtracted: FieldsExtracted? = null
        ) {
            /**
             * Most fields wrap their text in a Field with one value, while the address and MRZ
             * entries use their own shapes with more parts.
             */
            @Serializable
            data class FieldsExtracted(
                val name: Field? = null,
                val idNumber: Field? = null,
                val dob: Field? = null,
                val doe: Field? = null,
                val doi: Field? = null,
                val gender: Field? = null,
                val nationality: Field? = null,
                val homeTown: Field? = null,
                val placeOfIssue: Field? = null,
                val permanentAddress: Address? = null,
                val mrzString: MrzString? = null
            ) {
                @Serializable
                data class Field(val value: String? = null)

                /**
                 * The address text plus its district and province as separate strings.
                 */
                @Serializable
                data class Address(
                    val value: String? = null,
                    val district: String? = null,
                    val province: String? = null
                )

                /** The machine-readable zone: its raw [value] and the fields read from it. */
                @Serializable
                data class MrzString(
                    val value: String? = null,
                    val idNumber: String? = null,
                    val fullName: String? = null,
                    val dateOfBirth: String? = null,
                    val dateOfExpiry: String? = null,
                    val nationality: String? = null
                )
            }
        }
    }
}
