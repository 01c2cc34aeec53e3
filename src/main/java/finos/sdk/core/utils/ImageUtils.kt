package finos.sdk.core.utils

import android.content.Context
import android.util.Base64
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import org.koin.core.context.GlobalContext

object ImageUtils {
    /**
     * Converts a Base64 string to a temporary file in the app's cache directory and returns the file path
     * @param context The application context
     * @param base64Image The base64 encoded image string (can be with or without data:image/jpeg;base64, prefix)
     * @return The file path as a string, or empty string if conversion fails
     */
    fun saveBase64ImageToTempFile(base64Image: String?, context: Context? = null): String {
        if (base64Image.isNullOrBlank()) return ""
        return try {
            // Remove possible data URL prefix
            val base64 = base64Image.let {
                // For "data:image/jpeg;base64,AAAA" only the text after the first comma is kept;
                // anything after a second comma is dropped.
                if (it.contains(",")) it.split(",")[1] else it
            }
            // DEFAULT accepts line breaks. Malformed input throws IllegalArgumentException, which
            // is caught below and turned into "".
            val imageBytes = Base64.decode(base64, Base64.DEFAULT)
            // Try to get Android context from Koin if not provided
            val androidContext = context ?: GlobalContext.getOrNull()?.getOrNull<Context>()
            // Use app cache directory if context is available, otherwise use a temp directory
            val cacheDir = if (androidContext != null) {
                androidContext.cacheDir
            } else {
                // Use a generic temp directory that works across platforms
                val tempDir = System.getProperty("java.io.tmpdir") ?: "/data/local/tmp"
                File(tempDir)
            }
            
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
            // FileUtils cleanup matches the "ekyc_img_" prefix, so the two must stay in sync.
            val fileName = "ekyc_img_${Date().time}.jpg"
            val outFile = File(cacheDir, fileName)
            FileOutputStream(outFile).use { it.write(imageBytes) }
            outFile.absolutePath
        } catch (e: Exception) {
            // Every failure ends here, so the caller gets "" and never an exception.
            EKLog.e("ImageUtils", "Failed to save base64 image: ${e.message}", e)
            ""
        }
    }
}
