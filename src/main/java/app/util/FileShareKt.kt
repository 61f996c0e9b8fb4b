package app.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * 获取文件的 Uri
 * @receiver Activity 调用方的 Activity
 * @param authority String 清单中的 Provider 配置
 * @param file File 需要分享的文件
 * @return Uri 文件对应的 Uri
 */
fun Activity.getFileUri(authority: String, file: File): Uri =
    FileProvider.getUriForFile(this, authority, file)

/**
 * 分享文件 打开一个系统分享的intent
 * @receiver Activity 调用方的 Activity
 * @param authority String 清单中的 Provider 配置
 * @param file File 需要分享的文件
 * @param type String 文件的 MIME Type
 */
fun Activity.shareFile(authority: String, file: File, type: String) {
    // The authority must match a FileProvider declared in the manifest, and the file must lie
    // under one of its configured paths, or this throws IllegalArgumentException.
    val fileUri = FileProvider.getUriForFile(this, authority, file)
    val shareIntent = Intent(Intent.ACTION_SEND)
    shareIntent.type = type
    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
    // Grant read permission on the URI to the receiving app.
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    startActivity(shareIntent)
}
