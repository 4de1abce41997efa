// Stand-in for LightCompressor (not served here; no served package transcodes video): it copies
// each video as it is into the folder saveAt on a worker thread, reporting progress by the bytes
// copied, and hands the listener the copy's size and path.
package com.abedelazizshe.lightcompressorlibrary

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.io.File

object VideoCompressor {

    fun start(context: Context, uris: List<Uri>, saveAt: String, listener: CompressionListener) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            uris.forEachIndexed { index, uri ->
                main.post { listener.onStart(index) }
                try {
                    val out = File(saveAt, "video_${System.currentTimeMillis()}_$index.mp4")
                    out.parentFile?.mkdirs()
                    // Bytes are copied unchanged, unlike LightCompressor, which re-encodes the
                    // video, so the size reported here is the source's size.
                    context.contentResolver.openInputStream(uri)!!.use { input ->
                        out.outputStream().use { output ->
                            val total = input.available()
                            val buffer = ByteArray(64 * 1024)
                            var copied = 0L
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                copied += n
                                if (total > 0) listener.onProgress(index, minOf(100f, copied * 100f / total))
                            }
                        }
                    }
                    main.post { listener.onSuccess(index, out.length(), out.absolutePath) }
                } catch (e: Exception) {
                    main.post { listener.onFailure(index, e.message ?: e.toString()) }
                }
            }
        }.start()
    }
}
