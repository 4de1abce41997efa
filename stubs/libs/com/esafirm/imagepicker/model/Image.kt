// Stand-in for the esafirm image picker's result item: one picked image, by its Uri.
package com.esafirm.imagepicker.model

import android.net.Uri

class Image(val uri: Uri)
