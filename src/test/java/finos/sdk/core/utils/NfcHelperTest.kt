/*
 * Tests NfcHelper.createNfcConfig, which turns the MRZ fields read by OCR into an NfcConfig for
 * the chip read. The id number comes from the MRZ id field and both dates are reformatted. Any
 * field that cannot become a valid value makes the result null.
 */
package finos.sdk.core.utils

import finos.sdk.core.model.response.CheckOcrResponse.OcrCheckResult.Detail.FieldsExtracted.MrzString
import finos.sdk.core.model.sdk.config.NfcConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class NfcHelperTest {
    /**
     * Dates are given as day-month-year with dashes.
     */
    private fun mrz(id: String, dob: String = "05-03-1990", doe: String = "05-03-2030") =
        MrzString(idNumber = id, dateOfBirth = dob, dateOfExpiry = doe)

    @Test
    fun createsTheChipKeysFromTheMrz() {
        // "IDV001090000001" gives "001090000001", and 05-03-1990 becomes 900305, two digits each
        // for year, month and day.
        assertEquals(
            NfcConfig("001090000001", "900305", "300305", "123", "tx", false),
            NfcHelper.createNfcConfig(mrz("IDV001090000001"), "tx", "123")
        )
    }

    @Test
    fun invalidIdOrDateGivesNull() {
        // Nothing left after IDV means no id. 31-02 is rejected as an impossible date, and slashes
        // do not parse.
        assertNull(NfcHelper.createNfcConfig(mrz("IDV"), "tx"))
        assertNull(NfcHelper.createNfcConfig(mrz("IDV001", dob = "31-02-1990"), "tx"))
        assertNull(NfcHelper.createNfcConfig(mrz("IDV001", doe = "2030/03/05"), "tx"))
    }
}
