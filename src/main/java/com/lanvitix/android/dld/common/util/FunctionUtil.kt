package com.lanvitix.android.dld.common.util

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.media.ExifInterface
import android.util.Base64
import android.util.Patterns
import android.view.View
import android.widget.ImageView
import com.tyczj.extendedcalendarview.Day
import com.lanvitix.android.dld.common.widget.MyEditNoHTextView
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import java.io.File
import java.io.IOException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FunctionUtil {

    /**
     * Function getResourceIdFromViewModel
     * convert value array at ViewModel to ResourceId
     */
    fun getResourceIdFromViewModel(input: String): Int {
        // Takes the text after "Resource:" and parses it as an int. Input without the prefix is
        // parsed whole, and non-numeric text throws.
        val resourceValue = input.substringAfter("Resource:")
        return resourceValue.toInt()
    }

    /**
     * Function getDateFromUnix
     * convert time unix to date string thai
     * @param unixDate [unixDate] unix time
     */
    @SuppressLint("SimpleDateFormat")
    fun getDateFromUnix(unixDate: String): String {
        return try {
            // The input is read as epoch milliseconds, not seconds, and is formatted in the
            // default time zone.
            val netDate = Date(unixDate.toLong())
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(netDate)
            val year = date.split("-")[0]
            // The Buddhist year is the Gregorian year plus 543, so 2023 becomes 2566.
            val buddhistYear = year.toInt() + 543
            val day = getDate(date.split("-")[2])
            val month = getMonthThai(date.split("-")[1])
            day + " " + month + " " + buddhistYear
        } catch (e: java.lang.Exception) {
            ""
        }
    }

    /**
     * Function getUnixFromDate
     * get date unix
     * @param date [date] date to convert unix
     * @param lang [lang] language of the date, only "th" is converted
     */
    @SuppressLint("SimpleDateFormat")
    fun getUnixFromDate(date: String, lang: String): Long? {
        return try {
            // Any lang other than "th" returns null. A malformed date or an unknown month name
            // ends in the catch and also returns null.
            if (lang == "th") {
                val day = getDateReverse(date.split(" ")[0])
                val month = getMonthThaiReverse(date.split(" ")[1])
                val year = date.split(" ")[2]
                // Subtracts 543 to turn a Buddhist year back into Gregorian. "5 มกราคม 2566"
                // becomes "05-01-2023", which is parsed in the default time zone.
                val buddhistYear = year.toInt() - 543
                val datemodel = "$day-$month-$buddhistYear"
                val format = SimpleDateFormat("dd-MM-yyyy")
                val dateUnix = format.parse(datemodel)
                dateUnix.time
            } else {
                null
            }
        } catch (e: java.lang.Exception) {
            null
        }
    }

    /**
     * Function getDateThaiFromFormat
     * get date thai format "d MMMM yyyy"
     * @param date [date] date string
     * @param format [format] String format to convert
     */
    @SuppressLint("SimpleDateFormat")
    fun getDateThaiFromFormat(date: String, format: String): String {
        return try {
            val d = SimpleDateFormat(format, Locale.ENGLISH).parse(date)
            val dateV = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(d!!)
            val year = dateV.split("-")[0]
            val buddhistYear = year.toInt() + 543
            val day = getDate(dateV.split("-")[2])
            val month = getMonthThai(dateV.split("-")[1])
            return day + " " + month + " " + buddhistYear
        } catch (e: java.lang.Exception) {
            ""
        }
    }

    /**
     * Function getDateThaiAndTimeFromFormat
     * get date thai and time format "d MMMM yyyy HH.mm น."
     * @param date [date] date string
     * @param format [format] String format to convert
     */
    @SuppressLint("SimpleDateFormat")
    fun getDateThaiAndTimeFromFormat(date: String, format: String): String {
        return try {
            val d = SimpleDateFormat(format, Locale.ENGLISH).parse(date)
            val dateV = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(d!!)
            val timeV = SimpleDateFormat("HH:mm", Locale.ENGLISH).format(d)
            val year = dateV.split("-")[0]
            val buddhistYear = year.toInt() + 543
            val day = getDate(dateV.split("-")[2])
            val month = getMonthThai(dateV.split("-")[1])
            day + " " + month + " " + buddhistYear + " " + timeV.split(":")[0] + "." + timeV.split(":")[1] + " น."
        } catch (e: java.lang.Exception) {
            ""
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun getUnixFromDateFormat(date: String, format: String): Long? {
        return try {
            val d = SimpleDateFormat(format, Locale.ENGLISH).parse(date)
            d.time
        } catch (e: java.lang.Exception) {
            null
        }
    }

    private fun getDate(dd: String): String {
        return when (dd) {
            "01" -> "1"
            "02" -> "2"
            "03" -> "3"
            "04" -> "4"
            "05" -> "5"
            "06" -> "6"
            "07" -> "7"
            "08" -> "8"
            "09" -> "9"
            else -> dd
        }
    }

    /**
     * Function getDateFromDayCalendar
     * get date from day calendar
     * @param day [day] Day calendar object
     */
    fun getDateFromDayCalendar(day: Day): String {
        return try {
            // Day.month is used as zero-based here, hence the +1 before the Thai month lookup.
            day.day.toString() + " " + getMonthThai((day.month + 1).toString()) + " " + (day.year + 543)
        } catch (e: java.lang.Exception) {
            ""
        }
    }

    /**
     * Function getMonthThai
     * get month thai
     * @param mm [mm] number string of month
     */
    fun getMonthThai(mm: String): String {
        return when (mm) {
            "1", "01" -> "มกราคม"
            "2", "02" -> "กุมภาพันธ์"
            "3", "03" -> "มีนาคม"
            "4", "04" -> "เมษายน"
            "5", "05" -> "พฤษภาคม"
            "6", "06" -> "มิถุนายน"
            "7", "07" -> "กรกฎาคม"
            "8", "08" -> "สิงหาคม"
            "9", "09" -> "กันยายน"
            "10" -> "ตุลาคม"
            "11" -> "พฤศจิกายน"
            "12" -> "ธันวาคม"
            else -> ""
        }
    }

    private fun getDateReverse(dd: String): String {
        return when (dd) {
            "1" -> "01"
            "2" -> "02"
            "3" -> "03"
            "4" -> "04"
            "5" -> "05"
            "6" -> "06"
            "7" -> "07"
            "8" -> "08"
            "9" -> "09"
            else -> dd
        }
    }

    /**
     * Function getMonthThaiReverse
     * get number string of month
     * @param mm [mm] month thai
     */
    private fun getMonthThaiReverse(mm: String): String {
        return when (mm) {
            "มกราคม" -> "01"
            "กุมภาพันธ์" -> "02"
            "มีนาคม" -> "03"
            "เมษายน" -> "04"
            "พฤษภาคม" -> "05"
            "มิถุนายน" -> "06"
            "กรกฎาคม" -> "07"
            "สิงหาคม" -> "08"
            "กันยายน" -> "09"
            "ตุลาคม" -> "10"
            "พฤศจิกายน" -> "11"
            "ธันวาคม" -> "12"
            else -> ""
        }
    }

    /**
     * Function convertDateThaiFromPicker
     * format date thai from date picker
     * @param date [date] String date format (dd/MM/yyyy)
     * @return String date thai format
     */
    fun convertDateThaiFromPicker(date: String): String {
        val day = date.split("/")[0]
        val month = date.split("/")[1]
        val year = date.split("/")[2]

        // The result of replace is discarded, so month keeps its leading zero. getMonthThai
        // accepts both "05" and "5", so the output is the same either way.
        if (month.substring(1) == "0") month.replace("0", "")
        // Adds 543 to turn a Gregorian year into a Buddhist year, so "15/05/2023" becomes "15
        // พฤษภาคม 2566".
        return "$day ${getMonthThai(month)} ${year.toInt() + 543}"
    }

    /**
     * Function getDateForPid
     * convert date thai (day month year) to year, month number and day joined together
     * @param date [date] String date thai separated by spaces
     * @return String date for personal id, or empty on failure
     */
    fun getDateForPid(date: String): String {
        return try {
            val day = date.split(" ")[0]
            val month = date.split(" ")[1]
            val year = date.split(" ")[2]

            "${year}${getMonthThaiReverse(month)}${day.padStart(2, '0')}"
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Function getYoutubeId
     * get id of youtube video from link
     * @param link [link] String url of youtube
     * @return String id of youtube
     */
    fun getYoutubeId(link: String): String {
        return try {
            // Short links take everything after ".be/". Other links take everything after "?v=".
            // If "?v=" is missing, indexOf returns -1, so the whole link is returned from index 2.
            if (link.contains(".be/")) {
                val size = link.indexOf(".be/") + 4
                link.substring(size)
            } else {
                val size = link.indexOf("?v=") + 3
                link.substring(size)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    }

    fun checkValidPersonalId(userPid: String?): Boolean {
        if (userPid == null || userPid.length != 13) {
            return false
        }
        var sum = 0f
        // Weights run from 13 down to 2 over the first twelve digits. A character that is not a
        // digit makes toFloat throw, so the caller gets an exception rather than false.
        for (i in 0..11) {
            sum += userPid[i].toString().toFloat() * (13 - i)
        }

        // Check digit: (11 - sum mod 11) mod 10. For example, a sum of 352 gives 352 mod 11 = 0,
        // then 11 - 0 = 11, then 11 mod 10 = 1. With a remainder of 1 the result is 10 mod 10 = 0.
        val calculateId = (11 - sum % 11) % 10
        return calculateId == userPid[12].toString().toFloat()
    }

    fun loadBitmapFromView(v: View): Bitmap {
        var b: Bitmap
        // An unmeasured view is measured with no constraints and then laid out at its natural
        // size. A size of zero makes createBitmap throw.
        if (v.measuredHeight <= 0) {
            val measureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            v.measure(measureSpec, measureSpec)
            val h = v.measuredHeight
            val w = v.measuredWidth
            b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            v.layout(0, 0, w, h)
            v.draw(c)
        } else {
            // Uses the measured size, which a measured view has whatever its layoutParams say.
            val bitmap = Bitmap.createBitmap(
                v.measuredWidth,
                v.measuredHeight,
                Bitmap.Config.ARGB_8888
            )
            val c = Canvas(bitmap)
            v.layout(v.left, v.top, v.right, v.bottom)
            v.draw(c)
            b = bitmap
        }
        return b
    }

    fun decodeStringToBitMap(
        encodedString: String,
        imageView: ImageView,
        reqWidth: Int,
        reqHeight: Int
    ): Bitmap? {
        return try {
            val imageAsBytes = Base64.decode(encodedString, Base64.DEFAULT)

            val opts = BitmapFactory.Options()
            // The first pass reads only outWidth and outHeight without allocating pixels. Those
            // values feed the sample size used by the real decode below.
            opts.inJustDecodeBounds = true
            BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.size, opts)
            opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight)

            // Decode bitmap with inSampleSize set
            opts.inJustDecodeBounds = false
            val bitmapPic =
                BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.size, opts)
            // The decoded bitmap is also set on the view. A null decode result clears the image.
            imageView.setImageBitmap(bitmapPic)
            bitmapPic
        } catch (e: Exception) {
            null
        }
    }

    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        // Images already within the request keep inSampleSize 1, so they decode at full size.
        if (height > reqHeight || width > reqWidth) {

            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    fun getImageOrientation(imagePath: String): Int {
        var rotate = 0
        try {
            val imageFile = File(imagePath)
            val exif =
                ExifInterface(imageFile.absolutePath)
            val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            // Orientations other than the three rotations give 0. An IOException also leaves the
            // result at 0.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_270 -> rotate = 270
                ExifInterface.ORIENTATION_ROTATE_180 -> rotate = 180
                ExifInterface.ORIENTATION_ROTATE_90 -> rotate = 90
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return rotate
    }

    fun scaleBitmap(bitmap: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        // Bitmaps that already fit are returned as the same instance, not copied.
        if (width <= maxWidth && height <= maxHeight) { // if image already smaller than the required height
            return bitmap
        }
        var newWidth = maxWidth
        var newHeight = maxHeight

        val widthRatio = width.toFloat() / maxWidth
        val heightRatio = height.toFloat() / maxHeight

        // donwscaling - getting the correct WxH for scaling
        if (heightRatio > widthRatio) {
            newWidth = (width / heightRatio).toInt()
        } else if (widthRatio > heightRatio) {
            newHeight = (height / widthRatio).toInt()
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
    }

    /**
     * Returns false if any listed view of the two checked text types has empty text. Arguments of
     * any other type are ignored, and an empty list returns true.
     */
    fun isFilled(vararg textViews: Any): Boolean {
        var check = true
        for (ele in textViews) {
            if (ele is MyEditNoHTextView)
                if (ele.text.isNullOrEmpty())
                    check = false
            if (ele is MyNoHLTextView)
                if (ele.text.isNullOrEmpty())
                    check = false
        }
        return check
    }

    fun containThai(word: String): Boolean {
        // The set includes the space character, so any word containing a space counts as Thai.
        val chars = "ๆไำพะัีรนยบลฟหกดเ้่าสวงผปแอิืทมใฝ๐ฎฑธํ๊ณฯญฐฤฆฏโฌ็๋ษศซฉฮ์ฒฬฦๅภถุึคตจขช๑๒๓๔ู๕๖๗๘๙ฅฃ "
        return word.toCharArray().any { chars.indexOf(it) >= 0 }
    }

    /**
     * Function getDistanceTwoPointForShow
     * คำนวนจากสองจุดไป อีกจุดเพื่อหาระยะ ใช้ตอนแสดงผล
     * @param lat1 ==> ละติจูดจุดที่หนี่ง
     * @param lon1 ==> ลองจิจูดจุดที่หนี่ง
     * @param lat2 ==> ละติจูดจุดที่สอง
     * @param lon2 ==> ลองจิจูดจุดที่สอง
     * @return ระยะห่าง
     */
    fun getDistanceTwoPointForShow(lat1: Double, lon1: Double, lat2: Double, lon2: Double): String {
        val dLat = Math.toRadians(lat2 - lat1)

        val dLon = Math.toRadians(lon2 - lon1)

        val a =
            Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                    Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                    Math.sin(dLon / 2) * Math.sin(dLon / 2)
        val c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
        // c is an angle in radians, so c * 6.371 is in units of 1000 km. Multiplying by 1000 below
        // gives kilometres. One radian gives 6371.
        val thousandKmDistance = c * 6.371
        val kmDistance = thousandKmDistance * 1000
        // Groups thousands and keeps at most two decimals, so 1234.567 becomes "1,234.57" (the
        // separators depend on the default locale).
        val dec = DecimalFormat("###,###.##")
        // Taking the square root of the square returns the absolute value. The haversine result is
        // already non-negative.
        val distanceReal = Math.sqrt(Math.pow(kmDistance, 2.0))

        return "" + dec.format(distanceReal)
    }

    fun checkPermissionGrant(
        permissionName: String,
        permissions: Array<String>,
        grantResults: IntArray
    ): Boolean {
        var grant = false
        // grantResults is indexed in step with permissions, so a shorter results array throws. A
        // permission name that is absent returns false.
        for (i in permissions.indices) {
            val permission = permissions[i]
            val grantResult = grantResults[i]
            if (permission == permissionName) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    grant = true
                }
            }
        }
        return grant
    }

    /**
     * An empty results array returns true.
     */
    fun checkAllRequestPermissionGrant(grantResults: IntArray): Boolean {
        var checkGrant = true
        for (grantResult in grantResults)
            if (grantResult != PackageManager.PERMISSION_GRANTED)
                checkGrant = false

        return checkGrant
    }

    fun isEmailValid(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
