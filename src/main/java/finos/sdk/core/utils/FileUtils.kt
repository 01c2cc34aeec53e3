package finos.sdk.core.utils

import android.content.Context
import java.io.File

object FileUtils {

    /**
     * Recursively deletes a file or directory and all its contents
     * @param file File or directory to delete
     * @return true if deletion was successful
     */
    private fun deleteRecursively(file: File): Boolean {
        return try {
            if (file.isDirectory) {
                // Children are deleted first because File.delete() fails on a non-empty directory.
                // A null listing (unreadable directory or I/O error) goes straight to the delete
                // attempt. Child results are ignored, so only the final delete decides the return
                // value.
                file.listFiles()?.forEach { child ->
                    deleteRecursively(child)
                }
            }
            // This is false when any child survived, because the directory is then still
            // non-empty.
            file.delete()
        } catch (e: Exception) {
            false
        }
    }
    
        /**
     * Recursively deletes files with given prefixes inside a directory
     */
    private fun deleteFilesWithPrefixRecursively(file: File, prefixes: List<String>) {
        try {
            if (file.isDirectory) {
                // Directories themselves are never removed here, only matching files inside them.
                file.listFiles()?.forEach { child ->
                    deleteFilesWithPrefixRecursively(child, prefixes)
                }
            } else if (file.isFile) {
                val name = file.name.lowercase()
                // The match ignores case on both sides, so "FD_" also matches "fd_1.jpg". Matching
                // is by name only, so any file under the scanned tree starting with a listed
                // prefix such as "id_" or "image_" is removed.
                if (prefixes.any { name.startsWith(it.lowercase()) }) {
                    file.delete()
                }
            }
        } catch (_: Exception) {
            // Best-effort cleanup; ignore errors
        }
    }

        /**
         * This returns the byte total of all files below. On an access error it returns the
         * partial total gathered so far. A plain file yields its own length, and a missing path
         * yields 0.
         */
        private fun getFolderSize(directory: File): Long {
        var size: Long = 0
        try {
            if (directory.isDirectory) {
                directory.listFiles()?.forEach { file ->
                    size += if (file.isDirectory) {
                        getFolderSize(file)
                    } else {
                        file.length()
                    }
                }
            } else {
                size = directory.length()
            }
        } catch (e: Exception) {
            // Handle security exception or file access issues
        }
        return size
    }

    /**
     * Creates an output file for OCR camera capture
     * @param context Android context
     * @return File object for the OCR capture
     */
    fun createOcrOutputFile(context: Context): File {
        // Only the parent folder is made; the file itself is not created. The result of mkdirs()
        // is ignored, so a failure shows only when the caller writes.
        val folder = File(context.cacheDir, "Ocr")
        
        // Create the folder if it doesn't exist
        folder.mkdirs()
        
        // Create the file with unique name
        return File(folder, "ocr_${System.currentTimeMillis()}.jpg")
    }

    /**
     * Creates an output file for Face camera capture
     * @param context Android context
     * @return File object for the Face capture
     */
    fun createFaceOutputFile(context: Context): File {
        val folder = File(context.cacheDir, "Face")
        
        // Create the folder if it doesn't exist
        folder.mkdirs()
        
        // Create the file with unique name
        return File(folder, "face_${System.currentTimeMillis()}.jpg")
    }

    /**
     * Creates an output file for Liveness camera capture
     * @param context Android context
     * @return File object for the Liveness capture
     */
    fun createLivenessOutputFile(context: Context): File {
        val folder = File(context.cacheDir, "Liveness")
        
        // Create the folder if it doesn't exist
        folder.mkdirs()
        
        // Create the file with unique name
        return File(folder, "liveness_${System.currentTimeMillis()}.jpg")
    }

    /**
     * Creates an output file for QR Code scanner
     * @param context Android context
     * @return File object for the QR Code capture
     */
    fun createQrCodeOutputFile(context: Context): File {
        val folder = File(context.cacheDir, "QRCode")
        
        // Create the folder if it doesn't exist
        folder.mkdirs()
        
        // Create the file with unique name
        return File(folder, "qrcode_${System.currentTimeMillis()}.jpg")
    }

    /**
     * Creates an output file for NFC operations
     * @param context Android context
     * @return File object for the NFC capture
     */
    fun createNfcOutputFile(context: Context): File {
        val folder = File(context.cacheDir, "NFC")
        
        // Create the folder if it doesn't exist
        folder.mkdirs()
        
        // Create the file with unique name
        return File(folder, "nfc_${System.currentTimeMillis()}.jpg")
    }

    /**
     * Creates an output file for any camera operation
     * @param context Android context
     * @param prefix Custom file name prefix
     * @param subDirectory Optional subfolder name
     * @return File object for the capture
     */
    fun createOutputFile(context: Context, prefix: String, subDirectory: String? = null): File {
        // With no subDirectory the file sits directly in cacheDir, outside the folders
        // deleteAllCameraFolders removes. Only the prefix scan in clearImageCache can then reach
        // it.
        val folder = if (subDirectory != null) {
            File(context.cacheDir, subDirectory).apply { mkdirs() }
        } else {
            context.cacheDir
        }
        
        // Create the file with unique name
        return File(folder, "${prefix}_${System.currentTimeMillis()}.jpg")
    }

    /**
     * Comprehensive cleanup method that deletes all files from all camera folders
     * This method removes files from the cache, files and external files directories
     * @param context Android context
     * @return true if all folders were successfully deleted, false otherwise
     */
    fun deleteAllCameraFolders(context: Context): Boolean {
        return try {
            // These names must match the folders used by the create*OutputFile methods.
            val folders = listOf("Ocr", "Face", "Liveness", "QRCode", "NFC")
            var allDeleted = true
            
            // Every root is tried even after an earlier failure. allDeleted records any failure
            // instead of stopping.
            folders.forEach { folderName ->
                // Delete from cache directory
                val cacheFolder = File(context.cacheDir, folderName)
                if (cacheFolder.exists()) {
                    if (!deleteRecursively(cacheFolder)) {
                        allDeleted = false
                    }
                }
                
                // Delete from internal files directory
                val externalFolder = File(context.filesDir, folderName)
                if (externalFolder.exists()) {
                    if (!deleteRecursively(externalFolder)) {
                        allDeleted = false
                    }
                }
                
                // Also try external files directory (if available)
                val externalFilesFolder = context.getExternalFilesDir(folderName)
                if (externalFilesFolder != null && externalFilesFolder.exists()) {
                    if (!deleteRecursively(externalFilesFolder)) {
                        allDeleted = false
                    }
                }
            }
            
            // Folders that were absent count as success.
            allDeleted
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Deletes a specific camera folder completely
     * @param context Android context
     * @param folderName Name of the folder to delete (Ocr, Face, Liveness, QRCode, NFC)
     * @return true if folder was successfully deleted, false otherwise
     */
    fun deleteCameraFolder(context: Context, folderName: String): Boolean {
        return try {
            var success = true
            
            // Delete from cache directory
            val cacheFolder = File(context.cacheDir, folderName)
            if (cacheFolder.exists()) {
                if (!deleteRecursively(cacheFolder)) {
                    success = false
                }
            }
            
            // Delete from internal files directory
            val externalFolder = File(context.filesDir, folderName)
            if (externalFolder.exists()) {
                if (!deleteRecursively(externalFolder)) {
                    success = false
                }
            }
            
            // Also try external files directory (if available)
            val externalFilesFolder = context.getExternalFilesDir(folderName)
            if (externalFilesFolder != null && externalFilesFolder.exists()) {
                if (!deleteRecursively(externalFilesFolder)) {
                    success = false
                }
            }
            
            // This is true when the folder is absent from all three roots.
            success
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Gets the total size of all camera folders in bytes
     * @param context Android context
     * @return Total size in bytes, 0 if folders don't exist
     */
    fun getTotalCameraFoldersSize(context: Context): Long {
        // The per-folder sizes cover the cacheDir, filesDir and getExternalFilesDir copies, as
        // deleteCameraFolder clears all three.
        return getCameraFoldersInfo(context).values.sum()
    }

    /**
     * Gets folder information for all camera folders
     * @param context Android context
     * @return Map of folder names to their sizes in bytes
     */
    fun getCameraFoldersInfo(context: Context): Map<String, Long> {
        val folders = listOf("Ocr", "Face", "Liveness", "QRCode", "NFC")
        val folderInfo = mutableMapOf<String, Long>()
        
        folders.forEach { folderName ->
            // The cacheDir and filesDir copies count too; a missing folder adds 0.
            val localSize = getFolderSize(File(context.cacheDir, folderName)) +
                getFolderSize(File(context.filesDir, folderName))
            val externalFilesFolder = context.getExternalFilesDir(folderName)
            if (externalFilesFolder != null && externalFilesFolder.exists()) {
                // Every known name appears in the map, with 0 for an absent folder.
                folderInfo[folderName] = localSize + getFolderSize(externalFilesFolder)
            } else {
                folderInfo[folderName] = localSize
            }
        }
        
        return folderInfo
    }
    
        /**
     * Clears SDK-related image cache in the cache directories and known folders
     */
    fun clearImageCache(context: Context) {
        // Delete known camera folders
        deleteAllCameraFolders(context)

        // Also delete top-level SDK temp files (prefix-based)
        val prefixes = listOf(
            // SDK / library prefixes
            "ocr_", "face_", "liveness_", "qrcode_", "nfc_",
            "ekyc_img_",             // our ImageUtils temp files
            "capture_", "empty_", "error_", "temp_", "captured_", "processed_",
            // KYC capture/processing common prefixes
            "ek_preview_", "ek_capture_", "FD_", "id_", "selfie_",
            // Generic fallbacks
            "image_", "front_", "back_"
        )
        // The files directories hold the host app's own data and are left to it; the camera
        // folders there are removed above. listOfNotNull drops the external cache when shared
        // storage is unavailable.
        // "/data/local/tmp" is used only when java.io.tmpdir is unset.
        val directoriesToScan = listOfNotNull(
            context.cacheDir,
            context.externalCacheDir,
            File((System.getProperty("java.io.tmpdir") ?: "/data/local/tmp"))
        )
        // Each root has its own try, so a failure in one root does not stop the scan of the
        // others.
        directoriesToScan.forEach { dir ->
            try {
                if (dir.exists()) {
                    deleteFilesWithPrefixRecursively(dir, prefixes)
                }
            } catch (_: Exception) {
                // ignore per-folder errors
            }
        }
    }
    
        /**
     * Deletes temporary image files in cache/external cache/tmp directories that are older than [maxAgeMs].
     */
    fun purgeStaleFiles(context: Context, maxAgeMs: Long = 5 * 60 * 1000L) {
        val prefixes = listOf(
            "ocr_", "face_", "liveness_", "qrcode_", "nfc_",
            "ekyc_img_", "capture_", "empty_", "error_", "temp_",
            "captured_", "processed_",
            "ek_preview_", "ek_capture_", "FD_", "id_", "selfie_",
            "image_", "front_", "back_"
        )
        val directoriesToScan = listOfNotNull(
            context.cacheDir,
            context.externalCacheDir,
            File((System.getProperty("java.io.tmpdir") ?: "/data/local/tmp"))
        )
        // The default maxAgeMs is 5 * 60 * 1000 = 300000 ms. Example: now = 1000000 gives cutoff
        // 700000, and a file is stale only if its time is strictly below that.
        val cutoff = System.currentTimeMillis() - maxAgeMs
        directoriesToScan.forEach { dir ->
            try {
                if (dir.exists()) deleteStaleFilesRecursively(dir, prefixes, cutoff)
            } catch (_: Exception) {
                // ignore
            }
        }
    }

    /** Recursively deletes files that start with given prefixes and are older than [cutoffMs]. */
    private fun deleteStaleFilesRecursively(file: File, prefixes: List<String>, cutoffMs: Long) {
        try {
            if (file.isDirectory) {
                file.listFiles()?.forEach { child -> deleteStaleFilesRecursively(child, prefixes, cutoffMs) }
            } else if (file.isFile) {
                val name = file.name.lowercase()
                val isMatch = prefixes.any { name.startsWith(it.lowercase()) }
                // Age is judged by lastModified(), which is 0 when unknown, so such matching files
                // always count as stale.
                if (isMatch && file.lastModified() < cutoffMs) {
                    file.delete()
                }
            }
        } catch (_: Exception) {
            // ignore
        }
    }

    /** Safely deletes a file if it exists. Returns true only if the file was deleted. */
    fun deleteSafely(file: File?): Boolean {
        // A missing file returns false, the same as a failed delete.
        if (file == null || !file.exists()) return false
        return try {
            file.delete()
        } catch (_: Exception) {
            false
        }
    }

    /** Safely deletes a file by path. */
    fun deleteSafely(path: String?): Boolean {
        // A null or blank path returns false without touching the filesystem.
        if (path.isNullOrBlank()) return false
        return deleteSafely(File(path))
    }
}
