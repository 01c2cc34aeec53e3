/*
 * Parses an ASN.1-encoded data group into nullable string properties, and can write the parsed
 * sequence back out. The jmrtd base class reads the outer tag in readObject and then hands the
 * rest of the stream to readContent. readContent decodes one object, keeps the whole sequence in
 * data, and walks the set at its third position. It routes each entry by its leading integer tag
 * to one property. Any unexpected shape leaves the affected properties null instead of throwing,
 * because both per-entry and outer failures are swallowed. writeContent relies on data, so an
 * instance built from a tag alone writes nothing.
 */
package finos.sdk.core.model.response.nfc

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.math.BigInteger

import org.bouncycastle.asn1.ASN1InputStream
import org.bouncycastle.asn1.ASN1Integer
import org.bouncycastle.asn1.ASN1Sequence
import org.bouncycastle.asn1.ASN1Set
import org.bouncycastle.asn1.DERPrintableString
import org.bouncycastle.asn1.DERUTF8String
import org.jmrtd.lds.DataGroup
import org.jmrtd.lds.LDSFile

class DG13File : DataGroup {
    /**
     * Set as soon as the top-level object is a sequence, before the element count is checked, so a
     * rejected layout is still kept here and re-emitted by writeContent.
     */
    var data : ASN1Sequence? = null
    constructor(dataGroupTag: Int) : super(dataGroupTag)
    /**
     * Fixes the tag to LDSFile.EF_DG13_TAG and parses at once, so the properties are filled when
     * construction returns.
     */
    constructor(inputStream: InputStream) : this(LDSFile.EF_DG13_TAG) {
        readObject(inputStream)
    }

    var cardNumber      : String? = null
    var name            : String? = null
    var dateOfBirth     : String? = null
    var sex             : String? = null
    var nationality     : String? = null
    var nation          : String? = null
    var religion        : String? = null
    var hometown        : String? = null
    var address         : String? = null
    var character       : String? = null
    var issueDate       : String? = null
    var expiredDate     : String? = null
    var motherName      : String? = null
    var fatherName      : String? = null
    var partnerName     : String? = null
    var previousNumber  : String? = null

    public override fun readContent(inputStream: InputStream?) {
        try {
            // readObject returns null at the end of the stream, so empty content leaves every
            // property null.
            val primitive = ASN1InputStream(inputStream).readObject() ?: return
            val sequence = (primitive as? ASN1Sequence ?: return).also { data = it }
            // Exactly three elements are required; only the third is read and the first two are
            // ignored.
            if (sequence.size() != 3) return
            val listSet = sequence.getObjectAt(2).toASN1Primitive() as? ASN1Set ?: return

            // Each entry is a sequence whose first element is the field tag, followed by its value(s)
            for (i in 0 until listSet.size()) {
                try {
                    val asn1Sequence = listSet.getObjectAt(i).toASN1Primitive() as? ASN1Sequence ?: continue
                    val tagNumber = asn1Sequence.getObjectAt(0).toASN1Primitive() as? ASN1Integer ?: continue
                    // An entry holding only a tag has no value, so it is skipped before any
                    // element after the tag is read.
                    if (asn1Sequence.size() <= 1) continue

                    // The tag is a BigInteger, so it is compared with equals. A tag outside 1 to
                    // 15 matches no branch and is ignored, and a repeated tag overwrites the
                    // earlier value.
                    val tag = tagNumber.value
                    when {
                        // A value with the wrong string type yields null. For example, a UTF8
                        // string under tag 1 sets cardNumber to null.
                        BigInteger.valueOf(1).equals(tag) -> cardNumber =
                            (asn1Sequence.getObjectAt(1).toASN1Primitive() as? DERPrintableString)?.string

                        BigInteger.valueOf(2).equals(tag) -> name =
                            (asn1Sequence.getObjectAt(1).toASN1Primitive() as? DERUTF8String)?.string

                        BigInteger.valueOf(3).equals(tag) -> dateOfBirth =
                            (asn1Sequence.getObjectAt(1).toASN1Primitive() as? DERPrintableString)?.string

                        BigInteger.valueOf(4).equals(tag) -> sex =
                            (asn1Sequence.getObjectAt(1).toASN1Primitive() as? DERUTF8String)?.string

                        BigInteger.valueOf(5).equals(tag) -> nationality =
                            (asn1Sequence.getObjectAt(1).toASN1Primitive() as? DERUTF8String)?.string

                        BigInteger.valueOf(6).equals(tag) -> nation =
                            (asn1Sequence.getObjectAt(1).toASN1Primitive() as? DERUTF8String)?.string

                        BigInteger.valueOf(7).equals(tag) -> religion =
                            (asn1Sequence.getObjectAt(1).toASN1Primitive() as? DERUTF8String)?.string

                        BigInteger.valueOf(8).equals(tag) -> hometown =
                            (asn1Sequence.getObjectAt(1).toASN1Primitive() as? DERUTF8String)?.string

                        BigInteger.valueOf(9).equals(tag) -> address =
                            (asn1Sequence.getObjectAt(1).toASN1Primitive() as? DERUTF8String)?.string

                        BigInteger.valueOf(10).equals(tag) -> character =
                            (asn1Sequence.getObjectAt(1).toASN1Primitive() as? DERUTF8String)?.string

                        BigInteger.valueOf(11).equals(tag) -> issueDate =
                            (asn1Sequence.getObjectAt(1).toASN1Primitive() as? DERPrintableString)?.string

                        BigInteger.valueOf(12).equals(tag) -> expiredDate =
                            (asn1Sequence.getObjectAt(1).toASN1Primitive() as? DERUTF8String)?.string

                        // Tag 13 expects nested sequences at positions 1 and 2, for father and
                        // mother. If an entry has only two elements, getObjectAt(2) throws before
                        // either assignment, so both names keep their previous values.
                        BigInteger.valueOf(13).equals(tag) -> {
                            val father = (asn1Sequence.getObjectAt(1).toASN1Primitive() as? ASN1Sequence)
                            val mother = (asn1Sequence.getObjectAt(2).toASN1Primitive() as? ASN1Sequence)
                            fatherName = (father?.getObjectAt(0) as? DERUTF8String)?.string
                            motherName = (mother?.getObjectAt(0) as? DERUTF8String)?.string
                        }

                        // Only the first element of the nested sequence is read.
                        BigInteger.valueOf(14).equals(tag) -> {
                            val partner = (asn1Sequence.getObjectAt(1).toASN1Primitive() as? ASN1Sequence)
                            partnerName = (partner?.getObjectAt(0) as? DERUTF8String)?.string
                        }

                        BigInteger.valueOf(15).equals(tag) -> previousNumber =
                            (asn1Sequence.getObjectAt(1).toASN1Primitive() as? DERPrintableString)?.string
                    }
                } catch (e: Exception) { }
            }
        } catch (e: Exception) { }
    }

    /**
     * If data is null, nothing is written, and IOException is swallowed, so a failed write is not
     * reported to the caller.
     */
    public override fun writeContent(outputStream: OutputStream?) {
        try {
            // The content is the parsed sequence's encoding; writeObject would write the tag and
            // call back into this method.
            data?.let { outputStream?.write(it.encoded) }
            outputStream?.flush()
        } catch (e: IOException) { }
    }
}
