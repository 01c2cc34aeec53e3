/*
 * Tests ImageUtils and FileUtils against Robolectric's app directories. It covers saving base64
 * images to the cache, creating output files in per-feature folders, and measuring and deleting
 * those folders across the cache, files and external files roots. It also covers the two cleanups
 * that remove prefixed or stale images. A small helper writes files of given sizes so sizes can be
 * summed and existence checked.
 */
package finos.sdk.core.utils

import android.content.Context
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImageAndFileUtilsTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app: Context = RuntimeEnvironment.getApplication()
    private lateinit var savedTmpDir: String

    // The cleanups also scan java.io.tmpdir: point it at a folder of this test's own.
    @Before
    fun isolateTmpDir() {
        savedTmpDir = System.getProperty("java.io.tmpdir")
        System.setProperty("java.io.tmpdir", tmp.root.path)
    }

    @After
    fun restoreTmpDir() {
        System.setProperty("java.io.tmpdir", savedTmpDir)
    }

    /**
     * Creates missing parent folders and writes the given number of zero bytes, 1 by default.
     */
    private fun file(dir: File, path: String, bytes: Int = 1) =
        File(dir, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(bytes)) }

    @Test
    fun base64ImageIsSavedToTheCacheOfTheGivenOrKoinContext() {
        // The context argument chooses the cache directory, and the file gets an ekyc_img_ name.
        val plain = File(ImageUtils.saveBase64ImageToTempFile("AQID", app))
        assertEquals(app.cacheDir, plain.parentFile)
        assertTrue(plain.name.startsWith("ekyc_img_"))
        assertArrayEquals(byteArrayOf(1, 2, 3), plain.readBytes())

        // Without a context argument the context comes from Koin, so one is registered here. The
        // data URL prefix is stripped before decoding.
        startKoin { modules(module { single<Context> { app } }) }
        try {
            val fromUrl = File(ImageUtils.saveBase64ImageToTempFile("data:image/jpeg;base64,BAU="))
            assertEquals(app.cacheDir, fromUrl.parentFile)
            assertArrayEquals(byteArrayOf(4, 5), fromUrl.readBytes())
        } finally {
            stopKoin()
        }
        // Blank or undecodable input yields an empty string rather than a path.
        assertEquals("", ImageUtils.saveBase64ImageToTempFile(" ", app))
        assertEquals("", ImageUtils.saveBase64ImageToTempFile("not*base64!", app))
    }

    @Test
    fun outputFilesGoToTheirFolders() {
        val made = listOf(
            FileUtils.createOcrOutputFile(app), FileUtils.createFaceOutputFile(app), FileUtils.createLivenessOutputFile(app),
            FileUtils.createQrCodeOutputFile(app), FileUtils.createNfcOutputFile(app)
        )
        // Each folder name differs in case from its file prefix; for example, "QRCode" holds
        // "qrcode_" files.
        assertEquals(listOf("Ocr", "Face", "Liveness", "QRCode", "NFC"), made.map { it.parentFile!!.name })
        assertEquals(listOf("ocr", "face", "liveness", "qrcode", "nfc"), made.map { it.name.substringBefore('_') })
        assertTrue(made.all { it.parentFile!!.isDirectory && it.parentFile!!.parentFile == app.cacheDir })
        // Without a folder name the file goes straight into the cache directory.
        assertEquals(File(app.cacheDir, "Sub"), FileUtils.createOutputFile(app, "id", "Sub").parentFile)
        assertEquals(app.cacheDir, FileUtils.createOutputFile(app, "id").parentFile)
    }

    @Test
    fun cameraFoldersAreMeasuredAndDeletedInEveryRoot() {
        // Ocr holds 3 bytes in external files and 5 in the cache, 8 in all. NFC holds 2 in a
        // nested folder and Face holds 1 in files, so the total is 3 + 2 + 5 + 1 = 11.
        file(app.getExternalFilesDir("Ocr")!!, "a.jpg", 3)
        file(app.getExternalFilesDir("NFC")!!, "sub/b.jpg", 2)
        file(app.cacheDir, "Ocr/c.jpg", 5)
        file(app.filesDir, "Face/d.jpg")
        assertEquals(11L, FileUtils.getTotalCameraFoldersSize(app))
        // Every known folder is listed, with 0 for those not present.
        assertEquals(mapOf("Ocr" to 8L, "Face" to 1L, "Liveness" to 0L, "QRCode" to 0L, "NFC" to 2L), FileUtils.getCameraFoldersInfo(app))

        // Deleting by name removes only that folder, so Ocr in the cache stays.
        assertTrue(FileUtils.deleteCameraFolder(app, "Face"))
        assertFalse(File(app.filesDir, "Face").exists())
        assertTrue(File(app.cacheDir, "Ocr").exists())
        // After all folders are deleted, the total size drops to 0.
        assertTrue(FileUtils.deleteAllCameraFolders(app))
        assertFalse(File(app.cacheDir, "Ocr").exists())
        assertEquals(0L, FileUtils.getTotalCameraFoldersSize(app))
    }

    @Test
    fun cleanupsRemoveOnlyPrefixedAndStaleFiles() {
        // The ekyc_img_, fd_ and selfie_ files are removed from the cache, its subfolders and the
        // temp folder; keep.jpg has no such prefix.
        val temp = file(app.cacheDir, "ekyc_img_1.jpg")
        val nested = file(app.cacheDir, "deep/fd_2.jpg")
        val inTmp = file(tmp.root, "selfie_3.jpg")
        val other = file(app.cacheDir, "keep.jpg")
        // The host's own files keep generic prefixes such as "id_" and "image_".
        val hostFile = file(app.filesDir, "id_card.jpg").apply { setLastModified(0) }
        // Both host files are dated to the epoch, so only their names protect them from the stale
        // purge below.
        val hostExternal = file(app.getExternalFilesDir(null)!!, "image_1.jpg").apply { setLastModified(0) }
        FileUtils.clearImageCache(app)
        assertFalse(temp.exists() || nested.exists() || inTmp.exists())
        assertTrue(other.exists() && hostFile.exists() && hostExternal.exists())

        // Ten minutes old with a removable prefix, so the purge deletes it; back_5.jpg has a
        // prefix too but is fresh.
        val stale = file(app.cacheDir, "front_4.jpg").apply { setLastModified(System.currentTimeMillis() - 600_000) }
        val fresh = file(app.cacheDir, "back_5.jpg")
        // Old, but named notes.txt, so it survives.
        val staleOther = file(app.cacheDir, "notes.txt").apply { setLastModified(0) }
        FileUtils.purgeStaleFiles(app)
        assertFalse(stale.exists())
        assertTrue(fresh.exists() && staleOther.exists() && hostFile.exists() && hostExternal.exists())
    }

    @Test
    fun deleteSafelyByFileAndPath() {
        val f = file(app.cacheDir, "x.jpg")
        // Returns true only when it removed something, so a second call on the same file gives
        // false.
        assertTrue(FileUtils.deleteSafely(f))
        assertFalse(FileUtils.deleteSafely(f))
        assertTrue(FileUtils.deleteSafely(file(app.cacheDir, "y.jpg").path))
        // A blank path and a null path both give false without throwing.
        assertFalse(FileUtils.deleteSafely(" "))
        assertFalse(FileUtils.deleteSafely(null as String?))
    }
}
