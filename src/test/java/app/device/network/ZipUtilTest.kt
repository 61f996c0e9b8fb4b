/*
 * Zips two log files with a password, uses zip4j to check that the archive is encrypted and opens
 * with that password, and compares Md5Utils.fileMd5 with an MD5 computed here over the archive
 * bytes.
 */
package app.device.network

import net.lingala.zip4j.core.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.security.MessageDigest

class ZipUtilTest {
    @get:Rule
    val dir = TemporaryFolder()

    @Test
    fun filesAreZippedWithAPasswordAndHashed() {
        val logs = arrayListOf(dir.newFile("a.log").apply { writeText("first") }, dir.newFile("b.log").apply { writeText("second") })
        val zip = File(dir.root, "logs.zip")
        assertTrue(ZipUtil.zipFiles(logs, zip.path, "secret"))

        val read = ZipFile(zip)
        assertTrue(read.isEncrypted)
        read.setPassword("secret")
        read.extractAll(dir.newFolder("out").path)
        assertEquals("second", File(dir.root, "out/b.log").readText())

        // Two lowercase hex digits per byte, 32 characters in all; %02x on a Byte prints a
        // negative byte as its unsigned value, so -1 becomes ff.
        val md5 = MessageDigest.getInstance("MD5").digest(zip.readBytes()).joinToString("") { "%02x".format(it) }
        assertEquals(md5, Md5Utils.fileMd5(zip))
    }
}
