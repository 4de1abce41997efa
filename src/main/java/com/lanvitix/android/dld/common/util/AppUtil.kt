package com.lanvitix.android.dld.common.util

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Bitmap
import android.location.LocationManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

import androidx.core.app.ActivityCompat
import androidx.core.location.LocationManagerCompat

import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerFragment
import com.lanvitix.android.dld.AppConstant
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.local.MyPreferenceManager
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.complain.detail.comment.CommentActivity
import com.lanvitix.android.dld.ui.complain.detail.staff.ComplainDetailStaffActivity
import com.lanvitix.android.dld.ui.complain.detail.user.ComplainDetailActivity
import com.lanvitix.android.dld.ui.content.event.detail.EventDetailActivity
import com.lanvitix.android.dld.ui.content.news.detail.NewsDetailActivity
import com.lanvitix.android.dld.ui.content.noti.detail.NotificationDetailActivity
import com.lanvitix.android.dld.ui.main.MainActivity
import com.lanvitix.android.dld.ui.user.login.LoginActivity

import java.io.File

class AppUtil(private val context: Context, private val myPreferenceManager: MyPreferenceManager, private val commonRepository: CommonRepository) {
    /**
     * The token is read from commonRepository on each call, so the URL carries whatever token is
     * stored at that moment. For example, "a.mp4" becomes base +
     * "mobileApp/download?file=a.mp4&token=" + token, with the file name inserted as it stands.
     */
    fun getDownloadUrl(file: String): String {
        if (!file.startsWith("https://") && !file.startsWith("http://"))
            return System.getProperty("dld.server", "https://files.example/") + "mobileApp/download?file=$file&token=${commonRepository.getToken()}"
        else
            return file
    }

    /**
     * Same rule as getDownloadUrl but without a token parameter; getPreviewPdfUrl builds on this
     * form.
     */
    fun getPDFUrl(file: String): String {
        if (!file.startsWith("https://") && !file.startsWith("http://"))
            return System.getProperty("dld.server", "https://files.example/") + "mobileApp/download?file=$file"
        else
            return file
    }

    fun getPreviewPdfUrl(file: String): String {
        // The PDF link is appended after url= as it stands, and the Google Docs viewer loads it in
        // embedded mode.
        val downloadUrl = getPDFUrl(file)
        return ("https://docs.google.com/gview?embedded=true&url=$downloadUrl")
    }

    /**
     * Maps a content type key to the Activity that shows it; null and any other key fall back to
     * MainActivity, and matching is case-sensitive.
     */
    fun getDetailIntent(contentType: String?): Intent {
        when (contentType) {
            "news" -> {
                return Intent(context, NewsDetailActivity::class.java)
            }
            "event" -> {
                return Intent(context, EventDetailActivity::class.java)
            }
            "complaincomment" -> {
                return Intent(context, CommentActivity::class.java)
            }
            "complainuser" -> {
                return Intent(context, ComplainDetailActivity::class.java)
            }
            "complainstaff" -> {
                return Intent(context, ComplainDetailStaffActivity::class.java)
            }
            "notifications" -> {
                return Intent(context, NotificationDetailActivity::class.java)
            }
            else -> {
                return Intent(context, MainActivity::class.java)
            }
        }
    }

    //session timeout
    fun sessionTimeOut(activity: Activity?, messages: String) {
        // activity must be non-null, since the !! throws before any dialog appears. Only tapping
        // OK clears the session, so dismissing the dialog leaves stored data unchanged.
        AlertDialog.Builder(activity!!).setTitle(activity.resources.getString(R.string.alert)).setMessage(activity.getString(R.string.alert_timeout)).setPositiveButton(activity.resources.getString(R.string.ok)) { _, _ ->
            myPreferenceManager.setUserProfile("0")
            // Profile, token and remember-me are overwritten with "0" instead of being removed.
            // LoginActivity then starts, and finishAffinity closes this activity and those below
            // it with the same affinity, so back does not return to them.
            myPreferenceManager.setToken("0")
            myPreferenceManager.setRememberMe("0")
            activity.startActivity(Intent(activity, LoginActivity::class.java))
            activity.finishAffinity()
        }.setIcon(android.R.drawable.ic_dialog_alert).show()
    }

    fun isGuest(): Boolean {
        // A null profile yields false, so having no stored profile does not count as being a
        // guest.
        return commonRepository.getUserProfile()?.id == "Guest"
    }

    fun isStaff(): Boolean {
        return try {
            // A missing profile makes !! throw, and the catch turns that into false. Staff means
            // any admin flag is set or any admin list is non-empty; for example, a profile whose
            // only non-empty list is adminZone with one entry counts as staff.
            val userProfile = commonRepository.getUserProfile()!!
            userProfile.superAdmin ||
                    userProfile.adminVolunteer ||
                    userProfile.adminProvince.size != 0 ||
                    userProfile.adminZone.size != 0 ||
                    userProfile.adminComplain.size != 0 ||
                    userProfile.adminInstitution.size != 0 ||
                    userProfile.adminIct
        } catch (e: Exception) {
            false
        }
    }

    fun isPermitted(permission: String): Boolean {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    //call Phone
    fun callPhone(activity: Activity?, phoneNumber: String) {
        if (!isPermitted(Manifest.permission.CALL_PHONE)) {
            // Without permission this only asks for it with request code RC_CALL; the call is not
            // retried afterward, so the user has to trigger it again.
            ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.CALL_PHONE), AppConstant.RC_CALL)
        } else {
            // With the permission granted, a dialog shows the number, and ACTION_CALL dials only
            // after the user taps Call; activity must be non-null in both branches.
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(activity!!.resources.getString(R.string.alert))
                    .setMessage(phoneNumber)
                    .setPositiveButton(activity.resources.getString(R.string.call)) { _, _ ->
                        val intent = Intent(Intent.ACTION_CALL)
                        intent.data = Uri.parse("tel:$phoneNumber")
                        activity.startActivity(intent)
                    }
                    .setNegativeButton(activity.resources.getString(R.string.cancel)) { dialog, _ -> dialog.cancel() }
                    .setIcon(android.R.drawable.ic_dialog_alert).show()
        }
    }

    fun isTablet(): Boolean {
        // Masks out the size bits of screenLayout and compares them against LARGE, so LARGE and
        // XLARGE screens count as tablets while SMALL and NORMAL do not.
        return ((context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
    }

    /**
     * Prepends a style block that loads the font from app assets and sets the body font size to
     * R.dimen.txt_ms as returned by getDimension, in pixels. Body tags are added only when
     * missing, and the checks ignore case. The closing check looks for "</body" without ">". The
     * context argument is used here rather than the stored one.
     */
    fun getStyledFontWebview(context: Context, html: String): String {
        return ("<style type=\"text/css\">"
                + "@font-face {"
                + "font-family: SukhumvitSet-Light;"
                + "src: url(\"file:///android_asset/"
                + "font/SukhumvitSet-Light" + ".ttf\")"
                + "}"
                + "body {"
                + "font-family: SukhumvitSet-Light;"
                + "font-size:" + context.resources.getDimension(R.dimen.txt_ms) + "!important;"
                + "}"
                + "</style>"
                + (if (!html.toLowerCase().contains("<body>".toLowerCase())) "<body>" else "")
                + html
                + (if (!html.toLowerCase().contains("</body".toLowerCase())) "</body>" else ""))
    }

    fun createFilePath(fileName: String): String {
        // Builds the absolute path of fileName inside a cgd folder in the app-specific external
        // files directory, creating the folder if needed; the file itself is not created.
        val directory = File(context.getExternalFilesDir(null).toString() + "/cgd/")
        if (!directory.exists()) directory.mkdirs()
        return File(directory, fileName).absolutePath
    }

    fun initYoutube(activity: Activity, url: String, isFullscreen: Boolean) {
        val youtubeId = FunctionUtil.getYoutubeId(url)
        // The activity must host a YouTubePlayerFragment with id youtubeView in its framework
        // fragment manager, otherwise the cast throws.
        val youtubeFragment = activity.fragmentManager.findFragmentById(R.id.youtubeView) as YouTubePlayerFragment
        youtubeFragment.initialize(activity.resources.getString(R.string.google_api_key_app), object : YouTubePlayer.OnInitializedListener {
            // Initialization failures are ignored, so the player view stays empty.
            override fun onInitializationFailure(provider: YouTubePlayer.Provider, youTubeInitializationResult: YouTubeInitializationResult) {}
            override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer, wasRestored: Boolean) {
                if (isFullscreen) player.fullscreen = true
                // cueVideo loads the video without starting playback; fullscreen is applied first
                // when requested.
                player.cueVideo(youtubeId)
            }
        })
    }

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     * @param uri The Uri to query.
     * @param selection (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @return The value of the _data column, which is typically a file path.
     */
    private fun getDataColumn(uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
        // Queries only the _data column and returns it from the first row. An empty result or a
        // null cursor gives null, and a null uri throws through the !!. The finally block closes
        // the cursor on both the return path and the exception path.
        var cursor: Cursor? = null
        val column = "_data"
        val projection = arrayOf(column)
        try {
            cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(columnIndex)
            }
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * Get a file path from a Uri. This will get the the path for Storage Access
     * Framework Documents, as well as the _data field for the MediaStore and
     * other file-based ContentProviders.
     * @param uri The Uri to query.
     * @return The path in Storage
     */
    fun getVideoPath(uri: Uri): String? {
        try {
            // DocumentProvider
            if (DocumentsContract.isDocumentUri(context, uri)) {
                // Each branch handles one documents provider authority; an unmatched authority
                // leaves the when, and the method returns null at the end.
                when (uri.authority) {
                    "com.android.externalstorage.documents" -> {
                        val docId = DocumentsContract.getDocumentId(uri)
                        // Document ids have the form type:rest; for example,
                        // "primary:Movies/a.mp4" splits into "primary" and "Movies/a.mp4".
                        val split = docId.split(":").toTypedArray()
                        val mType = split[0]
                        if ("primary".equals(mType, ignoreCase = true)) {
                            // Only the primary volume is resolved, and the path is joined onto
                            // the root of primary shared storage; other volumes fall through to
                            // the final null.
                            return (Environment.getExternalStorageDirectory().absolutePath + "/" + split[1])
                        }
                    }
                    "com.android.providers.downloads.documents" -> {
                        val id = DocumentsContract.getDocumentId(uri)
                        // The id is parsed as a Long and appended to the public downloads Uri; a
                        // non-numeric id throws NumberFormatException, which the catch below turns
                        // into null.
                        val contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id))
                        return getDataColumn(contentUri, null, null)
                    }
                    "com.android.providers.media.documents" -> {
                        val mDocId = DocumentsContract.getDocumentId(uri)
                        val mSplit = mDocId.split(":").toTypedArray()
                        val mType = mSplit[0]
                        var mContentUri: Uri? = null
                        val selection = "_id=?"
                        val selectionArgs = arrayOf(mSplit[1])
                        // An id such as "video:42" picks the video table and queries _id=42. Any
                        // type other than image, video or audio leaves mContentUri null, so
                        // getDataColumn throws and the method returns null.
                        when (mType) {
                            "image" -> mContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            "video" -> mContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            "audio" -> mContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        }
                        return getDataColumn(mContentUri, selection, selectionArgs)
                    }
                }
            } else {
                if ("content".equals(uri.scheme, ignoreCase = true)) {
                    // Photos content Uris return their last path segment directly, other content
                    // Uris go through getDataColumn, and file Uris return their path.
                    return if ("com.google.android.apps.photos.content" == uri.authority) uri.lastPathSegment else getDataColumn(uri, null, null)
                } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                    return uri.path
                }
            }

        } catch (e: Exception) {
            // Every exception is printed and swallowed, so callers only ever see null on failure.
            e.printStackTrace()
        }

        return null
    }

    @Throws(Throwable::class)
    fun retrieveVideoFrameFromVideo(videoPath: String?): Bitmap? {
        // videoPath must be non-null. It passes through getDownloadUrl, so a bare file name
        // becomes a server URL with the token, and a full URL is used unchanged; the empty map
        // sends no extra headers.
        val downloadUrl = getDownloadUrl(videoPath!!)
        var mediaMetadataRetriever: MediaMetadataRetriever? = null
        try {
            mediaMetadataRetriever = MediaMetadataRetriever()
            mediaMetadataRetriever.setDataSource(downloadUrl, HashMap<String, String>())
            // The time is in microseconds, so this asks for the frame closest to the very start.
            return mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure is rethrown as a plain Throwable with the original message appended,
            // which is why the method declares Throwable. The retriever is released in finally on
            // both paths.
            throw Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.message)
        } finally {
            mediaMetadataRetriever?.release()
        }
    }

    fun isLocationEnabled(context: Context): Boolean {
       return try {
            // Uses the context argument rather than the stored one; any exception, such as a
            // failed cast, reports location as disabled.
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            LocationManagerCompat.isLocationEnabled(locationManager)
        } catch (e: Exception) {
            false
        }
    }
}
