/*
 * Builds a DG13 chip file in DER with BouncyCastle and checks that DG13File reads each tagged
 * field, skips malformed entries and survives a round trip through its own encoding.
 */
package finos.sdk.core.model.response.nfc

import org.bouncycastle.asn1.ASN1Encodable
import org.bouncycastle.asn1.ASN1Integer
import org.bouncycastle.asn1.BERTags
import org.bouncycastle.asn1.DERPrintableString
import org.bouncycastle.asn1.DERSequence
import org.bouncycastle.asn1.DERSet
import org.bouncycastle.asn1.DERTaggedObject
import org.bouncycastle.asn1.DERUTF8String
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DG13FileTest {
    /**
     * An entry is a SEQUENCE whose first element is the INTEGER tag and whose other elements are
     * the values.
     */
    private fun entry(tag: Int, vararg values: ASN1Encodable) =
        DERSequence(arrayOf<ASN1Encodable>(ASN1Integer(tag.toLong())) + values)

    /**
     * Wraps the entries in a SEQUENCE of INTEGER 1, the string 1.0 and a SET of the entries, under
     * explicit APPLICATION tag 13.
     */
    private fun dg13(vararg entries: ASN1Encodable): ByteArray {
        val content = DERSequence(arrayOf(ASN1Integer(1), DERPrintableString("1.0"), DERSet(entries)))
        return DERTaggedObject(true, BERTags.APPLICATION, 13, content).encoded
    }

    /**
     * Includes a sequence with no tag and a PrintableString under tag 4, which the parser expects
     * as UTF8; tag 13 holds two nested names, read as father then mother.
     */
    private val card = dg13(
        entry(1, DERPrintableString("001090000001")),
        entry(2, DERUTF8String("Nguyễn Văn A")),
        entry(3, DERPrintableString("05/03/1990")),
        DERSequence(DERUTF8String("no tag")),
        entry(4, DERPrintableString("Nam")),
        entry(13, DERSequence(DERUTF8String("Nguyễn Văn B")), DERSequence(DERUTF8String("Trần Thị C"))),
        entry(14, DERSequence(DERUTF8String("Lê Thị D"))),
        entry(15, DERPrintableString("012345678"))
    )

    @Test
    fun parsesEachTagSkippingMalformedEntries() {
        val file = DG13File(card.inputStream())
        assertEquals("001090000001", file.cardNumber)
        assertEquals("Nguyễn Văn A", file.name)
        assertEquals("05/03/1990", file.dateOfBirth)
        assertNull("sex expects a UTF8String", file.sex)
        assertEquals("Nguyễn Văn B", file.fatherName)
        assertEquals("Trần Thị C", file.motherName)
        assertEquals("Lê Thị D", file.partnerName)
        assertEquals("012345678", file.previousNumber)
    }

    @Test
    fun encodingParsesBackToTheSameFields() {
        val file = DG13File(card.inputStream())
        // Parsing file.encoded again must give the same fields, so the encoder writes what the
        // parser reads.
        val again = DG13File(file.encoded.inputStream())
        assertEquals(file.cardNumber, again.cardNumber)
        assertEquals(file.name, again.name)
        assertEquals(file.partnerName, again.partnerName)
        assertTrue(file.toString().isNotEmpty())
    }
}
