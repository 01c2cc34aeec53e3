/*
 * Tests how SDKEkycResult.mappingToResult turns raw OCR, face and liveness responses into mapped
 * models. The shared fixtures hold one back-side OCR detail with name, id number, birth date,
 * gender and a partial MRZ, a face match of yes and a live face of yes. The tests check copied
 * values, derived values, defaults and image paths taken from EkycStateModel.
 */
package finos.sdk.core.model.response

import finos.sdk.core.model.response.CheckOcrResponse.OcrCheckResult
import finos.sdk.core.model.response.CheckOcrResponse.OcrCheckResult.Detail
import finos.sdk.core.model.response.CheckOcrResponse.OcrCheckResult.Detail.FieldsExtracted
import finos.sdk.core.model.response.CheckOcrResponse.OcrCheckResult.Detail.FieldsExtracted.Field
import finos.sdk.core.model.response.CheckOcrResponse.OcrCheckResult.Detail.FieldsExtracted.MrzString
import finos.sdk.core.model.sdk.EkycStateModel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class SDKEkycResultTest {

    private val ocr = CheckOcrResponse(
        status = "success",
        requestId = "ocr-1",
        result = OcrCheckResult(
            listOf(
                Detail(
                    type = "cc_back",
                    fieldsExtracted = FieldsExtracted(
                        name = Field("NGUYEN VAN A"),
                        idNumber = Field("001090000001"),
                        dob = Field("05-03-1990"),
                        gender = Field("F"),
                        mrzString = MrzString(value = "IDVNM0900000011", fullName = "NGUYEN<VAN<A")
                    )
                )
            )
        )
    )
    private val face = CheckFaceResponse("success", "face-1", CheckFaceResponse.FaceCheckResult("yes"))
    private val liveness = CheckLivenessResponse(
        status = "success",
        metadata = CheckLivenessResponse.Metadata("live-1"),
        result = CheckLivenessResponse.LivenessCheckResult(
            CheckLivenessResponse.LivenessCheckResult.Details(CheckLivenessResponse.LivenessCheckResult.LiveFace("yes"))
        )
    )

    @Test
    fun mapsOcrFaceAndLivenessResponses() {
        val mapped = SDKEkycResult(
            useMapping = true,
            ocrResponse = ocr,
            checkFaceResponse = face,
            checkLivenessResponse = liveness
        ).mappingToResult()

        val details = mapped.mappedOcrHypervergeModel!!.details!!
        assertEquals("NGUYEN VAN A", details.name)
        assertEquals("001090000001", details.idNumber)
        assertEquals("05-03-1990", details.dateOfBirth)
        // yearOfBirth is derived from dob: 05-03-1990 gives 1990.
        assertEquals("1990", details.yearOfBirth)
        assertEquals("cc_back", details.idType)
        assertEquals("IDVNM0900000011", details.idBackMrzValue)
        // The OCR requestId ocr-1 becomes the mapped transactionId.
        assertEquals("ocr-1", mapped.mappedOcrHypervergeModel?.transactionId)
        val faceDetails = mapped.mappedFaceHypervergeResponse!!.details!!
        // A face match of yes and a live face of yes both map to pass, with each request id copied
        // beside it.
        assertEquals("pass", faceDetails.facematchAction)
        assertEquals("face-1", faceDetails.facematchRequestId)
        assertEquals("pass", faceDetails.selfieAction)
        assertEquals("live-1", faceDetails.selfieRequestId)
        assertEquals("success", mapped.mappedFaceHypervergeResponse?.status)
    }

    @Test
    fun mappingOffReturnsTheSameInstance() {
        val result = SDKEkycResult(ocrResponse = ocr)
        // With useMapping left at its default, mappingToResult returns the receiver itself, not a
        // copy.
        assertSame(result, result.mappingToResult())
    }

    @Test
    fun mappingPrefersMrzValuesFallsBackToDefaultsAndTakesImagePaths() {
        val files = EkycStateModel.FileEKYCModel(File("/f/front.jpg"), File("/f/back.jpg"), File("/f/face.jpg"))
        val mapped = SDKEkycResult(
            useMapping = true,
            ocrResponse = ocr,
            checkFaceResponse = face.copy(result = CheckFaceResponse.FaceCheckResult("no")),
            ekycStateModel = EkycStateModel(eKYCFileModel = files)
        ).mappingToResult()
        val details = mapped.mappedOcrHypervergeModel!!.details!!
        // fullName comes from the MRZ with its < separators kept; the MRZ has no idNumber, so the
        // OCR idNumber fills it, and nationality reads VNM.
        assertEquals("NGUYEN<VAN<A", details.idBackMrzFullName)
        assertEquals("001090000001", details.idBackMrzIdNumber)
        assertEquals("VNM", details.idBackMrzNationality)
        // Image paths come from the File objects of the EkycStateModel file model, front, back and
        // face in that order.
        assertEquals("/f/front.jpg", details.frontImage)
        assertEquals("/f/back.jpg", details.backImage)
        val faceDetails = mapped.mappedFaceHypervergeResponse!!.details!!
        // A face match of no maps both facematchAction and selfieAction to fail, although no
        // liveness response is given here.
        assertEquals("fail", faceDetails.facematchAction)
        assertEquals("fail", faceDetails.selfieAction)
        assertEquals("/f/face.jpg", faceDetails.selfieImage)

        // An empty OCR response still maps, with defaults M for both genders, VNM, cc24_front and
        // an empty front image, and with no face response the face mapping stays null.
        val bare = SDKEkycResult(useMapping = true, ocrResponse = CheckOcrResponse()).mappingToResult()
        val defaults = bare.mappedOcrHypervergeModel!!.details!!
        assertEquals(listOf("M", "M", "VNM", "cc24_front", ""), listOf(
            defaults.gender, defaults.idBackMrzGender, defaults.idBackMrzNationality, defaults.idType, defaults.frontImage
        ))
        assertEquals(null, bare.mappedFaceHypervergeResponse)
    }
}
