/*
 * Pairs a code string with an optional video file, both set by the constructor.
 */
package com.lanvitix.android.dld.data.model.observer

import java.io.File

class AddVideo {
    var code = ""
    var videoFile : File? = null
    constructor(code: String, videoFile: File?) {
        this.code = code
        this.videoFile = videoFile
    }
}
