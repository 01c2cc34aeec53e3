package finos.sdk.core.utils

import androidx.annotation.Keep
import finos.sdk.core.model.response.CheckOcrResponse.OcrCheckResult.Detail.FieldsExtracted.MrzString
import finos.sdk.core.model.sdk.config.NfcConfig
import java.text.SimpleDateFormat
import java.util.Locale

@Keep
object NfcHelper {
    private const val DOCUMENT_ID_PREFIX_LENGTH = 3
    private val dateInputFormat = SimpleDateFormat("dd-MM-yyyy", Locale.US).apply {
        // Non-lenient parsing rejects impossible dates such as "31-02-2020" instead of rolling
        // them into March.
        isLenient = false
    }
    private val dateOutputFormat = SimpleDateFormat("yyMMdd", Locale.US)

    /**
     * Converts a document ID with prefix to MRZ format
     * @param documentId The original document ID (e.g., "ID1234567890")
     * @return The MRZ formatted string
     * @throws IllegalArgumentException if the document ID format is invalid
     */
    private fun convertDocumentIdToMrz(documentId: String?): String {
        // A length of 3 or less is rejected so the result is never empty.
        if (documentId == null || documentId.length <= DOCUMENT_ID_PREFIX_LENGTH) {
            throw IllegalArgumentException("Invalid document ID format")
        }
        // Example: "ABC123456789" becomes "123456789".
        return documentId.substring(DOCUMENT_ID_PREFIX_LENGTH)
    }

    /**
     * Converts date from dd-MM-yyyy to yyMMdd format
     * @param inputDate The date string in dd-MM-yyyy format
     * @return The date in yyMMdd format
     * @throws IllegalArgumentException if the date format is invalid
     */
    private fun convertDateFormat(inputDate: String?): String {
        if (inputDate == null) {
            throw IllegalArgumentException("Date cannot be null")
        }

        return try {
            // parse(String) stops at the first character it cannot use, so trailing text after a
            // valid date is accepted.
            val parsedDate = dateInputFormat.parse(inputDate)
                ?: throw IllegalArgumentException("Invalid date format. Expected dd-MM-yyyy")
            // Example: "05-03-1990" becomes "900305"; the century is dropped.
            dateOutputFormat.format(parsedDate)
        } catch (e: Exception) {
            // Every parse failure, including the null result above, surfaces as
            // IllegalArgumentException.
            throw IllegalArgumentException("Invalid date format. Expected dd-MM-yyyy", e)
        }
    }

    /**
     * Creates an NfcConfig from an MrzString object
     * @param mrz The MrzString containing the data
     * @param transactionId The transaction identifier
     * @param documentNumberOld Optional old document number
     * @return NfcConfig object with the formatted data, or null if any of the input data is invalid
     */
    fun createNfcConfig(
        mrz: MrzString, 
        transactionId: String,
        documentNumberOld: String? = null
    ): NfcConfig? {
        return try {
            // Any invalid field makes the whole config null, and the cause is discarded.
            NfcConfig(
                documentId = convertDocumentIdToMrz(mrz.idNumber),
                dateOfBirth = convertDateFormat(mrz.dateOfBirth),
                dateOfExpiry = convertDateFormat(mrz.dateOfExpiry),
                documentNumberOld = documentNumberOld,
                refId = transactionId,
                isShowResult = false,
            )
        } catch (e: Exception) {
            null
        }
       
    }
}
