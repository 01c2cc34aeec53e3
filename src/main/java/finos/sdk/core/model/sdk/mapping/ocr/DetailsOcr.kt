/*
 * Holds one flat record of identity-document fields as nullable strings, which
 * kotlinx.serialization reads from and writes to JSON under keys that match the property names
 * exactly. It has no behaviour beyond the generated data-class equality, copy and serializer.
 */
package finos.sdk.core.model.sdk.mapping.ocr

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class DetailsOcr(

    @SerialName("additionalInfo")
    val additionalInfo: String? = "",

    @SerialName("address")
    val address: String? = "",

    @SerialName("backImage")
    val backImage: String? = "",

    @SerialName("backRequestId")
    val backRequestId: String? = "",

    @SerialName("dateOfBirth")
    val dateOfBirth: String? = "",

    @SerialName("dateOfExpiry")
    val dateOfExpiry: String? = "",

    @SerialName("dateOfIssue")
    val dateOfIssue: String? = "",

    @SerialName("district")
    val district: String? = "",

    @SerialName("frontImage")
    val frontImage: String? = "",

    @SerialName("frontRequestId")
    val frontRequestId: String? = "",

    @SerialName("gender")
    val gender: String? = "",

    @SerialName("homeTown")
    val homeTown: String? = "",

    @SerialName("houseNumber")
    val houseNumber: String? = "",

    @SerialName("idBackMrzDOB")
    val idBackMrzDOB: String? = "",

    @SerialName("idBackMrzDOE")
    val idBackMrzDOE: String? = "",

    @SerialName("idBackMrzFullName")
    val idBackMrzFullName: String? = "",

    @SerialName("idBackMrzGender")
    val idBackMrzGender: String? = "",

    @SerialName("idBackMrzIdNumber")
    val idBackMrzIdNumber: String? = "",

    @SerialName("idBackMrzNationality")
    val idBackMrzNationality: String? = "",

    @SerialName("idBackMrzValue")
    val idBackMrzValue: String? = "",

    @SerialName("idNumber")
    val idNumber: String? = "",

    @SerialName("idType")
    val idType: String? = "",

    @SerialName("name")
    val name: String? = "",

    @SerialName("nationality")
    val nationality: String? = "",

    @SerialName("placeOfIssue")
    val placeOfIssue: String? = "",

    @SerialName("province")
    val province: String? = "",

    @SerialName("street")
    val street: String? = "",

    @SerialName("yearOfBirth")
    val yearOfBirth: String? = "",

    @SerialName("zipCode")
    val zipCode: String? = ""
)
