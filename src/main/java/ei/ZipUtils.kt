package ei

import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

object ZipUtils {
    /** Writes one entry of the archive under destDir, making the folders it needs. */
    @JvmStatic
    fun unzipEntry(zipFile: ZipFile, entry: ZipEntry, destDir: File, destPath: String) {
        val out = File(destDir, entry.name)
        if (entry.isDirectory) {
            out.mkdirs()
            return
        }
        out.parentFile?.mkdirs()
        zipFile.getInputStream(entry).use { input -> out.outputStream().use { input.copyTo(it) } }
    }
}
