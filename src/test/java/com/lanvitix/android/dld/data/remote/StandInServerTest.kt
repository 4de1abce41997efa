/*
 * Runs the app's Api, built by connectionModule through Koin, against a StubServer started fresh
 * for each test. The server's URL is put in the dld.server system property before Koin starts and
 * the Api is fetched; tearDown stops Koin and the server and clears the property. login returns a
 * session token, and error expects a call to fail with a given HTTP status and returns its JSON
 * body. part builds JPEG upload parts, and download fetches URLs outside the Api. The tests cover
 * sign-in, guest reads, paging, complaints, notifications and uploads.
 */
package com.lanvitix.android.dld.data.remote

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lanvitix.android.dld.di.module.connectionModule
import com.lanvitix.android.dld.di.module.repositoryModule
import com.lanvitix.android.dld.stubserver.StubServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException

/** The app's own Api, as connectionModule builds it, against the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class StandInServerTest {

    private lateinit var server: StubServer
    private lateinit var api: Api
    /**
     * Sent as the token for reads that need no account; guestReadsAndLostSessions shows the server
     * refusing it on member-only calls.
     */
    private val guest = "examplecorp"

    @Before
    fun setUp() {
        server = StubServer.start()
        System.setProperty("dld.server", server.url)
        stopKoin()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(listOf(repositoryModule, connectionModule))
        }
        api = GlobalContext.get().get()
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
        System.clearProperty("dld.server")
    }

    /**
     * Returns only the profile's token; an HTTP failure propagates out of blockingGet and fails
     * the test.
     */
    private fun login(username: String, password: String) = api.login(username, password, null, null, null).blockingGet().data!!.profile.token

    /**
     * Any exception other than HttpException propagates and fails the test. If the call returns
     * normally, fail stops the test; the throw after it only gives the function an end that
     * returns no value.
     */
    private fun error(status: Int, call: () -> Any?): JsonObject {
        try {
            call()
        } catch (e: HttpException) {
            assertEquals(status, e.code())
            return JsonParser().parse(e.response()!!.errorBody()!!.string()).asJsonObject
        }
        fail("no HTTP error")
        throw AssertionError()
    }

    private fun JsonObject.code() = get("code").asString

    /**
     * One multipart form field named name, carrying bytes as a file called file with type
     * image/jpeg.
     */
    private fun part(name: String, file: String, bytes: ByteArray) =
        MultipartBody.Part.createFormData(name, file, bytes.toRequestBody("image/jpeg".toMediaType()))

    /**
     * Goes through a new OkHttpClient rather than the Api and returns the raw Response, so tests
     * can read its status, headers and body.
     */
    private fun download(url: String) = OkHttpClient().newCall(Request.Builder().url(url).build()).execute()

    @Test
    fun signInWithPasswordSocialIdsAndRegistration() {
        val response = api.login("member", "member1234", null, null, null).blockingGet()
        assertEquals("OK", response.code)
        assertEquals("user-1", response.data!!.profile.id)
        assertTrue(response.data!!.profile.token.isNotEmpty())

        // A wrong password gives 400 with code "Failed" and a message. An unknown social id gives
        // 400 with a code naming its provider, while known ids sign in as fixed seeded users.
        val wrong = error(400) { api.login("member", "nope", null, null, null).blockingGet() }
        assertEquals("Failed", wrong.code())
        assertTrue(wrong.get("message").asString.isNotEmpty())
        assertEquals("new_facebook_account", error(400) { api.login("", "", "fb-x", null, null).blockingGet() }.code())
        assertEquals("new_google_account", error(400) { api.login("", "", null, "gg-x", null).blockingGet() }.code())
        assertEquals("new_line_account", error(400) { api.login("", "", null, null, "line-x").blockingGet() }.code())
        assertEquals("user-1", api.login("", "", "fb-1001", null, null).blockingGet().data!!.profile.id)
        assertEquals("user-3", api.login("", "", null, "gg-2001", null).blockingGet().data!!.profile.id)
        assertEquals("user-2", api.login("", "", null, null, "line-3001").blockingGet().data!!.profile.id)

        // the auto-registration LoginViewModel.registerId makes, then the social login again
        val social = api.register("", "", "fb-x", null, "Ann", "B", null, "0800000000", "", null, null, null, null, true, "img", null).blockingGet()
        assertEquals("สมัครสมาชิกสำเร็จ", social.message)
        // Once fb-x is registered, the same social login that failed above now returns the new
        // account's id.
        assertEquals(social.data!!.id, api.login("", "", "fb-x", null, null).blockingGet().data!!.profile.id)

        // Registering with address codes 10, 1037, 103701 and 10400 comes back with the district
        // and sub-district names filled in by the server.
        val created = api.register("newbie", "pass1", null, null, "N", "B", "1", "0811111111", "5", "10", "1037", "103701", "10400", true, null, null)
            .blockingGet().data!!
        assertEquals("ราชเทวี", created.districtName)
        assertEquals("ทุ่งพญาไท", created.addressProfile.subDistrict_th)
        // Registering a username that already exists fails with 400 and code "Failed".
        assertEquals("Failed", error(400) {
            api.register("newbie", "x", null, null, "N", "B", null, null, null, null, null, null, null, true, null, null).blockingGet()
        }.code())

        api.register("new@example.com", "pass1", null, null, "M", "B", null, null, null, null, null, null, null, true, null, null).blockingGet()
        assertEquals("OK", api.forgetPassword("new@example.com").blockingGet().code)
        val token = login("newbie", "pass1")
        // A wrong old password is refused; with the right one the change goes through, and the new
        // password signs in.
        assertEquals("Failed", error(400) { api.editPassword(token, "bad", "pass2", "pass2").blockingGet() }.code())
        api.editPassword(token, "pass1", "pass2", "pass2").blockingGet()
        assertTrue(login("newbie", "pass2").isNotEmpty())
    }

    @Test
    fun guestReadsAndLostSessions() {
        // The guest token reads news, an unknown token gets 401 with "no_user_found", and the
        // guest token gets the same on complaint history.
        assertEquals("OK", api.getNews(guest, null, "3", 1, null, 0, 20).blockingGet().code)
        val unknown = error(401) { api.getNews("nope", null, null, 1, null, 0, 20).blockingGet() }
        assertEquals("no_user_found", unknown.code())
        assertEquals("no_user_found", error(401) { api.getHistoryComplain(guest, 0, 20).blockingGet() }.code())

        val token = login("member", "member1234")
        assertEquals("OK", api.getHistoryComplain(token, 0, 20).blockingGet().code)
        // A negative lifetime makes every issued token count as expired, so the member token that
        // worked a line earlier now gets 401.
        server.store.tokenLifetimeMillis = -1
        assertEquals("หมดอายุการใช้งาน", error(401) { api.getHistoryComplain(token, 0, 20).blockingGet() }.get("message").asString)
    }

    @Test
    fun pagingAndFilters() {
        // With 2 items per page, page 0 holds the two newest of 3 and page 1 holds the last one.
        // Page 5 has no items but still reports totalElements 3, the case
        // FarmListViewModel.getFarm sends to "update".
        val first = api.getNews(guest, null, "3", 1, null, 0, 2).blockingGet().data!!
        assertEquals(3, first.totalElements)
        assertEquals(listOf("news-3", "news-2"), first.content.map { it.id })
        assertEquals(1, api.getNews(guest, null, "3", 1, null, 1, 2).blockingGet().data!!.numberOfElements)
        val beyond = api.getNews(guest, null, "3", 1, null, 5, 2).blockingGet().data!!
        assertEquals(3, beyond.totalElements)
        assertEquals(0, beyond.numberOfElements)
        assertEquals("news-1", api.getNews(guest, null, "1", 1, null, 0, 20).blockingGet().data!!.content[0].id)
        // Passing null as the fourth argument instead of 1 raises the total from 3 to 4.
        assertEquals(4, api.getNews(guest, null, "3", null, null, 0, 20).blockingGet().data!!.totalElements)
        assertEquals(listOf("news-2"), api.getNews(guest, "ลัมปี", "3", 1, null, 0, 20).blockingGet().data!!.content.map { it.id })
        assertEquals(listOf("news-3", "news-1"), api.getNews(guest, null, "3", 1, "N1", 0, 20).blockingGet().data!!.content.map { it.id })
        assertEquals(13, api.getNewsById(guest, "news-1", 2).blockingGet().data!!.content[0].cntView)

        assertEquals(listOf("svc-1"), api.getService(guest, null, "3", 1, "1", null, 0, 20).blockingGet().data!!.content.map { it.id })
        assertEquals(listOf("svc-3"), api.getService(guest, null, "3", 1, null, "S2", 0, 20).blockingGet().data!!.content.map { it.id })
        assertEquals(listOf("svc-2"), api.getServiceLocation(guest, 1, null, "18.0", "98.0", "19.0", "99.5").blockingGet().data!!.content.map { it.id })
        assertEquals(listOf("web-2", "web-1"), api.getWebLink(guest, null, "1", 1, null, 0, 25).blockingGet().data!!.content.map { it.id })
        assertEquals(listOf("popup-1"), api.getPopUp(guest, null, null).blockingGet().data!!.map { it.id })
        assertEquals(listOf("0", "1", "2", "3", "4"), api.getKnowledge(guest, null, "1", 1, null, 0, 20).blockingGet().data!!.content.map { it.mediaType })
        assertEquals(2, api.getCategory(guest, "knowledge").blockingGet().data!!.size)
        assertEquals(listOf("103701", "103702"), api.getSubDistrict("1037", "10").blockingGet().data!!.map { it.subDistrict_code })

        val volunteer = login("volunteer", "volunteer1234")
        // The volunteer's survey history filtered by survey id returns that survey alone, with its
        // farm profile attached.
        val surveys = api.getSurveyHistory(volunteer, null, null, null, null, null, null, "SV-0002", 0, null, 2, 3, 25).blockingGet().data!!
        assertEquals(listOf("SV-0002"), surveys.content.map { it.surveyId })
        assertEquals("บุญมี", surveys.content[0].farmProfile!!.ownerFirstName)
    }

    @Test
    fun complaintFromFilingToStaffStatusAndComment() {
        val member = login("member", "member1234")
        val staff = login("staff", "staff1234")
        val photo = byteArrayOf(1, 2, 3, 4, 5)
        val description = hashMapOf("description" to "วัวป่วยหลายตัว".toRequestBody("text/plain".toMediaType()))
        // The description goes as a text/plain body in a map, with one picture part; the new
        // complaint's last status code is 0.
        val filed = api.addComplain(member, "2", description, "ฟาร์มริมทาง", "10", "1037", "103701", "10400", "13.75", "100.53",
            arrayListOf("201"), false, listOf(part("picturesPath", "cow.jpg", photo)), emptyList(), emptyList()).blockingGet().data!!
        assertEquals("วัวป่วยหลายตัว", filed.description)
        assertEquals(listOf("โรคลัมปี สกิน"), filed.categoryProfile)
        assertEquals(0, filed.statusComplains!!.last().statusCode)
        // The stored picture comes back through the download URL with file and token query
        // parameters, byte for byte.
        val picture = download(System.getProperty("dld.server") + "mobileApp/download?file=${filed.picturesPath!![0]}&token=$member")
        assertArrayEquals(photo, picture.body!!.bytes())
        api.addComplainNoPart(member, "1", "elsewhere", "x", "50", "5001", "500101", "50200", null, null, arrayListOf("101"), true).blockingGet()

        // A member gets 403 on the inbox, while staff see only the first complaint under these
        // filters and none when the fifth argument is "1" instead of null.
        assertEquals("Failed", error(403) { api.getInboxComplain(member, null, null, null, null, 0, null, "3", 0, 10).blockingGet() }.code())
        val inbox = api.getInboxComplain(staff, null, null, null, null, 0, null, "3", 0, 10).blockingGet().data!!
        assertEquals(listOf(filed.id), inbox.content.map { it.id })
        assertEquals(1, api.getInboxComplain(staff, "2", "0", null, null, 7, "ริมทาง", "3", 0, 10).blockingGet().data!!.totalElements)
        assertEquals(0, api.getInboxComplain(staff, null, "1", null, null, 0, null, "3", 0, 10).blockingGet().data!!.totalElements)

        // Staff set status 3 with a remark and a picture; the member then sees the new status, the
        // remark and the editor's first name, and cancelling is refused with 400.
        api.adminManageStatusComplain(staff, filed.id, "3", "ฉีดวัคซีนแล้ว", true, listOf(part("picturePath", "done.jpg", photo))).blockingGet()
        val seen = api.getHistoryComplainById(member, filed.id).blockingGet().data!!.content[0]
        assertEquals(3, seen.currentStatus)
        assertEquals("ฉีดวัคซีนแล้ว", seen.statusComplains!!.last().remark)
        assertEquals("สมหญิง", seen.statusComplains!!.last().editByProfile!!.firstName)
        assertEquals("Failed", error(400) { api.cancelComplain(member, filed.id, "no longer").blockingGet() }.code())

        // A comment by staff is listed for the member with its author's first name and raises the
        // complaint's comment count to 1.
        api.addCommentNoPart(staff, filed.complainId, "จะเข้าไปตรวจอีกครั้ง").blockingGet()
        val comments = api.getComment(member, null, filed.complainId, null, "1", null, 0, 10).blockingGet().data!!
        assertEquals("จะเข้าไปตรวจอีกครั้ง", comments.content[0].description)
        assertEquals("สมหญิง", comments.content[0].authorProfile!!.firstName)
        assertEquals(1, api.getHistoryComplainById(member, filed.id).blockingGet().data!!.content[0].comment)

        // The complaint is offered for rating until it is rated; afterwards the list is empty.
        assertEquals(listOf(filed.id), api.checkComplainRate(member).blockingGet().data!!.map { it.id })
        assertEquals("5", api.addComplainRate(member, filed.id, "5", "ขอบคุณ").blockingGet().data!!.rate!!.rate)
        assertEquals(0, api.checkComplainRate(member).blockingGet().data!!.size)
    }

    @Test
    fun notificationsReadDeleteAndCount() {
        val member = login("member", "member1234")
        fun count() = api.countNotification(member).blockingGet().data
        fun list() = api.getNotifications(member, "", "2024-01-05T09:00:00.000+0700", "3", 1, null, null, 0, 20).blockingGet().data!!
        // Three unread at first. Reading noti-1 returns 1 and leaves 2, and deleting noti-2 leaves
        // 1. Opening noti-3 by id leaves 0. deleteAllNotification returns 2, the number of
        // notifications still listed.
        assertEquals(3, count())
        assertEquals(1, api.readNotification(member, 2, arrayListOf("noti-1")).blockingGet().data)
        assertEquals(2, count())
        assertTrue(list().content.first { it.id == "noti-1" }.open)
        assertEquals(listOf("ประกาศ"), list().content.first { it.id == "noti-1" }.categoryProfile)
        assertEquals(1, api.deleteNotification(member, arrayListOf("noti-2")).blockingGet().data)
        assertEquals(listOf("noti-3", "noti-1"), list().content.map { it.id })
        assertEquals(1, count())
        api.getNotificationsById(member, "noti-3", 2).blockingGet()
        assertEquals(0, count())
        assertEquals(2, api.deleteAllNotification(member, 2).blockingGet().data)
        assertEquals(0, list().totalElements)
    }

    @Test
    fun uploadsComeBackThroughTheDownloadUrl() {
        val member = login("member", "member1234")
        val bytes = "not really a jpeg".toByteArray()
        // The upload returns a file name that downloads the same bytes with or without a token;
        // editProfile turns it into a full URL in imageProfile.
        val name = api.uploadImageProfile(member, part("file", "me.jpg", bytes)).blockingGet().data!!
        val base = System.getProperty("dld.server") + "mobileApp/download?file="
        assertArrayEquals(bytes, download("$base$name&token=$member").body!!.bytes())
        assertArrayEquals(bytes, download("$base$name").body!!.bytes())
        val photo = api.editProfile(member, null, null, null, null, null, null, null, null, null, null, name, null, null, null).blockingGet().data!!.imageProfile!!
        assertArrayEquals(bytes, download(photo).body!!.bytes())
        // An unknown file gives 404; a seeded .png starts with the PNG signature byte 0x89, and
        // .mp4 files are served as video/mp4.
        assertEquals(404, download("${base}missing.png").code)
        val seeded = download("${base}news1.png&token=$guest").body!!.bytes()
        assertEquals(0x89.toByte(), seeded[0])
        assertEquals("video/mp4", download("${base}kn2.mp4").header("Content-Type"))

        val volunteer = login("volunteer", "volunteer1234")
        // A member gets 403 on the ID card lookup. The volunteer creates a farm with a null id, as
        // FarmAddEditViewModel.saveFarm does for a new farm, then adds its address with one
        // picture part. The farm is then found by its ID card.
        error(403) { api.getFarmIdCard(member, "3500100000099").blockingGet() }
        val farm = api.addEditFarm(volunteer, null, "3500100000088", "มานะ", "ขยัน", "0800000001", "18.8", "98.9", "ฟาร์มมานะ", "50", "5001", "500101", "50200")
            .blockingGet().data!!
        assertEquals("เมืองเชียงใหม่", farm.districtName)
        val address = api.addAddressFarm(volunteer, farm.id, "18.8", "98.9", "โรงเรือน", "50", null, null, null, listOf(part("picturesPath", "barn.jpg", bytes)))
            .blockingGet().data!!
        assertArrayEquals(bytes, download("$base${address.picturesPath!![0]}").body!!.bytes())
        assertEquals(listOf(farm.id), api.getFarmIdCard(volunteer, "3500100000088").blockingGet().data!!.content.map { it.id })
        assertEquals(2, api.getFarm(volunteer, null, "user-3", null, null, null, null, 3, null, 0, 20, null, null, null, null).blockingGet().data!!.totalElements)
    }
}
