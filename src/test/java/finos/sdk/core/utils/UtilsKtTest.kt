/*
 * Tests small helpers in the utils package: reading a typed parcelable extra, the isNull and
 * isNotNull checks, and EkycStateModel's generated transaction id and toString layout. Each value
 * in the lists goes through both checks to show they always disagree.
 */
package finos.sdk.core.utils

import android.content.Intent
import android.graphics.Point
import finos.sdk.core.model.sdk.EkycStateModel
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilsKtTest {
    @Test
    fun parcelableExtraIsReadBackTyped() {
        val intent = Intent().putExtra("point", Point(1, 2))
        // Returns the stored object typed, or null for a key that is absent.
        assertEquals(Point(1, 2), intent.parcelable<Point>("point"))
        assertNull(intent.parcelable<Point>("missing"))
    }

    @Test
    fun isNullCountsBlankEmptyAndZeroValues() {
        // Null, blank strings, empty lists and maps, and integer, long or double zero all count as
        // null.
        val empty = listOf(null, "", " ", emptyList<Int>(), emptyMap<Int, Int>(), 0, 0L, 0.0)
        // Float zero, an empty array and a char do not, so the check goes type by type.
        val present = listOf("a", listOf(1), mapOf(1 to 1), 1, 0f, emptyArray<Int>(), 'c')
        assertTrue(empty.all { it.isNull() && !it.isNotNull() })
        assertTrue(present.all { !it.isNull() && it.isNotNull() })
    }

    @Test
    fun stateModelGetsAFreshTransactionIdAndQuotesStrings() {
        val first = EkycStateModel()
        // Throws if the generated id is not a UUID.
        UUID.fromString(first.transactionId)
        assertNotEquals(first.transactionId, EkycStateModel().transactionId)
        // copy keeps the id; only construction generates a new one.
        assertEquals(first.transactionId, first.copy(documentNumberOld = "1").transactionId)
        // Strings print in single quotes, and documentNumberOld defaults to empty.
        assertTrue(EkycStateModel("tx").toString().startsWith(
            "EkycStateModel(transactionId='tx', frontResult=null, backResult=null, documentNumberOld='', "
        ))
    }
}
