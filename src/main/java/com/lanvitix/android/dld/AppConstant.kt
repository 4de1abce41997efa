/*
 * Collects the app's shared constants in one object: request codes, default coordinates, content
 * provider authorities, menu and login keys, expected server reply texts, and staff, zone, status
 * and media labels. Every member is a const val, so its value is inlined wherever it is read, and
 * callers must be rebuilt after a change. The object holds no state and needs no calls in any
 * order.
 */
package com.lanvitix.android.dld

object AppConstant {
    // Application
    const val TOKEN = "YOUR_GUEST_TOKEN"
    const val GUEST = "Guest"

    /**
     * The request codes in this object are all distinct and below 65536, so a result handler can
     * tell each request apart by its code alone.
     */
    const val RC_CODE_PICKER = 2000
    const val RC_CAMERA = 3000
    const val RC_WRITE_STORAGE = 4000
    const val RC_LOCATION = 5000

    const val RC_GOOGLE_LOGIN = 9001
    const val RC_LINE_LOGIN = 9002
    const val RC_SIGN_IN = 9000

    // Default Location
    const val DEF_DLD_LAT = "13.7555"
    const val DEF_DLD_LNG = "100.5317"

    // Topic.
    const val DEV_TOPIC = "1"

    // Provider
    const val URI_AUTH_DOC_STORAGE = "com.android.externalstorage.documents"
    const val URI_AUTH_DOC_DOWNLOAD = "com.android.providers.downloads.documents"
    const val URI_AUTH_DOC_MEDIA = "com.android.providers.media.documents"
    const val URI_AUTH_DOC_GOOGLE = "com.google.android.apps.photos.content"

    // Function
    const val INIT = "init"
    const val UPDATE = "update"
    const val ON_DUMMY = "ONDUM"
    const val ON_SESSION_TIME_OUT = "ONSTO"
    const val GET_RESOURCE = "Resource:"

    // Menu
    const val BANNER_POS = 1
    const val NEWS = "news"
    const val BANNER = "banner"
    const val NOTIFICATION = "notifications"
    const val SERVICE = "service"
    const val KNOWLEDGE = "knowledge"
    const val EVENT = "event"
    const val COMPLAIN_TYPE1 = "complain1"
    const val COMPLAIN_TYPE2 = "complain2"
    const val COMPLAIN_TYPE3 = "complain3"
    const val COMPLAIN_TYPE4 = "complain4"
    const val COMPLAIN_TYPE5 = "complain5"
    const val COMPLAIN_USER = "complainuser"
    const val COMPLAIN_COMMENT = "complaincomment"
    const val COMPLAIN_STAFF = "complainstaff"
    const val NONE = "none"

    // Contact links
    const val LINK_DLD_WEB = "http://www.agency.example"
    const val LINK_DLD_FACEBOOK = "https://www.facebook.com/examplepage/"
    const val LINK_DLD_LINE = "https://liff.line.me/YOUR_LIFF_ID?accountId=exampleaccount&openerPlatform=native&openerKey=talkroom%3Amessage"
    const val LINK_DLD_YOUTUBE = "https://www.youtube.com/channel/YOUR_CHANNEL_ID/playlists"

    // Login types
    const val LOGIN_LINE = "login_line"
    const val LOGIN_FACEBOOK = "login_facebook"
    const val LOGIN_GOOGLE = "login_google"
    const val LOGIN_NORMAL = "login_normal"
    const val LOGIN_GUEST = "login_guest"
    const val EN = "en"
    const val TH = "th"
    const val ERROR = "error"

    // API
    const val API_NEW_LINE = "new_line_account"
    const val API_NEW_FACEBOOK = "new_facebook_account"
    const val API_NEW_GOOGLE = "new_google_account"
    const val API_LOGIN_FAILED = "login_failed"
    const val API_REGISTER_SUCCESS = "สมัครสมาชิกสำเร็จ"
    const val API_USER_NOT_FOUND1 = "no_user_found"
    const val API_USER_NOT_FOUND2 = "ไม่พบผู้ใช้งานนี้"
    const val API_SESSION_TIME_OUT = "หมดอายุการใช้งาน"
    const val API_UPDATE_SUCCESS = "อัปเดตข้อมูลสำเร็จ"
    const val API_FAILED = "Failed"
    const val API_SUCCESS = "OK"
    const val API_COMPLAIN_DELETE = "ลบ"

    // Staff Type
    const val STAFF_TYPE1 = "Super Admin"
    const val STAFF_TYPE2 = "เจ้าหน้าที่อาสา"
    const val STAFF_TYPE3 = "แอดมินส่วนกลาง"
    const val STAFF_TYPE4 = "เขต"
    const val STAFF_TYPE5 = "จังหวัด"
    const val STAFF_TYPE6 = "หน่วยงาน"

    // Zone
    const val STAFF_ZONE1 = "สำนักงานปศุสัตว์เขต 1"
    const val STAFF_ZONE2 = "สำนักงานปศุสัตว์เขต 2"
    const val STAFF_ZONE3 = "สำนักงานปศุสัตว์เขต 3"
    const val STAFF_ZONE4 = "สำนักงานปศุสัตว์เขต 4"
    const val STAFF_ZONE5 = "สำนักงานปศุสัตว์เขต 5"
    const val STAFF_ZONE6 = "สำนักงานปศุสัตว์เขต 6"
    const val STAFF_ZONE7 = "สำนักงานปศุสัตว์เขต 7"
    const val STAFF_ZONE8 = "สำนักงานปศุสัตว์เขต 8"
    const val STAFF_ZONE9 = "สำนักงานปศุสัตว์เขต 9"

    // Status
    const val STAFF_COMPLAIN1 = "ขอความช่วยเหลือ"
    const val STAFF_COMPLAIN2 = "แจ้งโรคระบาด"
    const val STAFF_COMPLAIN3 = "แจ้งเบาะแส"
    const val STAFF_COMPLAIN4 = "ร้องเรียนเจ้าหน้าที่"

    // Media Type
    const val MEDIA_TYPE1 = "pdf"
    const val MEDIA_TYPE2 = "video"
    const val MEDIA_TYPE3 = "image"
    const val MEDIA_TYPE4 = "web"

    // Media Code
    const val MEDIA_CODE0 = "0"
    const val MEDIA_CODE1 = "1"
    const val MEDIA_CODE2 = "2"
    const val MEDIA_CODE3 = "3"
    const val MEDIA_CODE4 = "4"

    // Activity Resource Code
    const val RC_PICK_VIDEO = 6000
    const val RC_CAPTURE_VIDEO = 6500
    const val RC_PDF = 7000
    const val RC_CALL = 8000
    const val RC_ADD_PID = 10000
    const val RC_RECORD_AUDIO = 11000

    const val RECOMMEND = "แนะนำ"
    const val ALL = "ทั้งหมด"

    const val OS_ANDROID = 2

    // Facebook ID.
    const val FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID"
}
