// Stand-in server state (not the real service): accounts, tokens, content, complaints, farms and
// files, all in memory, seeded from seed.json.
package com.lanvitix.android.dld.stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lanvitix.android.dld.data.model.AddressProfile
import com.lanvitix.android.dld.data.model.AuthorProfile
import com.lanvitix.android.dld.data.model.CenterDepartment
import com.lanvitix.android.dld.data.model.Comment
import com.lanvitix.android.dld.data.model.Complain
import com.lanvitix.android.dld.data.model.Contact
import com.lanvitix.android.dld.data.model.Farm
import com.lanvitix.android.dld.data.model.FarmAddress
import com.lanvitix.android.dld.data.model.FormHistory
import com.lanvitix.android.dld.data.model.Institute
import com.lanvitix.android.dld.data.model.ProfileH.Profile
import com.lanvitix.android.dld.data.model.PublicService
import com.lanvitix.android.dld.data.model.content.Banner
import com.lanvitix.android.dld.data.model.content.Event
import com.lanvitix.android.dld.data.model.content.Knowledge
import com.lanvitix.android.dld.data.model.content.News
import com.lanvitix.android.dld.data.model.content.Notification
import com.lanvitix.android.dld.data.model.content.PopUp
import com.lanvitix.android.dld.data.model.content.ServiceLocation
import com.lanvitix.android.dld.data.model.response.list.BaseList
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import javax.imageio.ImageIO

const val GUEST_TOKEN = "examplecorp"
const val USER_NOT_FOUND = "ไม่พบผู้ใช้งานนี้"
const val SESSION_EXPIRED = "หมดอายุการใช้งาน"
const val DAY = 24L * 3600 * 1000

class Account(val profile: Profile, var password: String)
class StoredFile(val type: String, val bytes: ByteArray)
class FarmRec(val farm: Farm, val author: String, val createDate: String, val addresses: ArrayList<FarmAddress> = ArrayList())
class Survey(val history: FormHistory, val author: String, val status: String?)

class Routes {
    val map = HashMap<String, Pair<String, (Req) -> Any?>>()
    fun get(path: String, fn: (Req) -> Any?) { map[path] = "GET" to fn }
    fun post(path: String, fn: (Req) -> Any?) { map[path] = "POST" to fn }
}

fun fail(message: String) = ApiError(400, "Failed", message)

class Store(seedText: String) {
    /** Content classes are made through their constructors, so fields missing from JSON keep their defaults. */
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(News::class.java, InstanceCreator { News("") })
        .registerTypeAdapter(Event::class.java, InstanceCreator { Event("") })
        .registerTypeAdapter(Knowledge::class.java, InstanceCreator { Knowledge("") })
        .registerTypeAdapter(Notification::class.java, InstanceCreator { Notification("") })
        .registerTypeAdapter(Banner::class.java, InstanceCreator { Banner("") })
        .registerTypeAdapter(ServiceLocation::class.java, InstanceCreator { ServiceLocation("") })
        .registerTypeAdapter(Complain::class.java, InstanceCreator { Complain("") })
        .disableHtmlEscaping()
        .create()
    private val seed = JsonParser().parse(seedText).asJsonObject
    private var seq = 1000

    /** Content id -> its category codes (News, Event... carry none themselves). */
    val cats = HashMap<String, List<String>>()
    val provinces = objs("provinces")
    val districts = objs("districts")
    val subDistricts = objs("subDistricts")
    val categories: Map<String, List<JsonObject>> =
        seed.getAsJsonObject("categories").entrySet().associate { (k, v) -> k to v.asJsonArray.map { it.asJsonObject } }
    val news = content<News>("news")
    val events = content<Event>("events")
    val knowledge = content<Knowledge>("knowledge")
    val services = content<ServiceLocation>("services")
    val banners = content<Banner>("banners")
    val notifications = content<Notification>("notifications")
    val popups = list<PopUp>("popups")
    val webLinks = list<PublicService>("webLinks")
    val institutes = list<Institute>("institutions")
    val centerDepartments = list<CenterDepartment>("centerDepartments")
    val contact: Contact = gson.fromJson(seed["contact"], Contact::class.java)

    val accounts = ArrayList<Account>()
    private val tokens = HashMap<String, Pair<Account, Long>>()
    var tokenLifetimeMillis = 30 * DAY
    val complains = ArrayList<Complain>()
    var complainNo = 0
    val comments = ArrayList<Comment>()
    val read = HashMap<String, MutableSet<String>>()
    val deleted = HashMap<String, MutableSet<String>>()
    val stats = HashMap<String, MutableSet<String>>()
    val farms = ArrayList<FarmRec>()
    val surveys = ArrayList<Survey>()
    private val files = HashMap<String, StoredFile>()
    /** This server's own address, for the full addresses of its files. */
    var url = ""

    init {
        for (o in objs("accounts")) {
            val account = Account(gson.fromJson(o["profile"], Profile::class.java), o.s("password") ?: "")
            geo(subDistricts, "subDistrict_code", account.profile.subDistrictCode)?.let { account.profile.addressProfile = gson.fromJson(it, AddressProfile::class.java) }
            accounts.add(account)
            o.s("token")?.let { tokens[it] = account to System.currentTimeMillis() }
        }
        for (o in objs("farms")) {
            farms.add(FarmRec(gson.fromJson(o, Farm::class.java), o.s("author")!!, o.s("createDate")!!,
                ArrayList(o.getAsJsonArray("addresses")?.map { gson.fromJson(it, FarmAddress::class.java) } ?: emptyList())))
        }
        for (o in objs("surveys")) {
            val history = gson.fromJson(o, FormHistory::class.java)
            history.farmProfile = farms.firstOrNull { it.farm.id == o.s("farmId") }?.farm
            surveys.add(Survey(history, o.s("author")!!, o.s("currentStatus")))
        }
        seed.getAsJsonArray("files")?.forEach { placeholder(it.asString)?.let { f -> files[it.asString] = f } }
    }

    private fun objs(key: String): List<JsonObject> = seed.getAsJsonArray(key)?.map { it.asJsonObject } ?: emptyList()
    private inline fun <reified T> list(key: String): ArrayList<T> = ArrayList(objs(key).map { gson.fromJson(it, T::class.java) })
    private inline fun <reified T : com.lanvitix.android.dld.data.model.content.BaseContent> content(key: String) =
        ArrayList(objs(key).map { o -> gson.fromJson(o, T::class.java).also { cats[it.id] = o.getAsJsonArray("category")?.map { c -> c.asString } ?: emptyList() } })

    fun JsonObject.s(k: String): String? = get(k)?.takeIf { !it.isJsonNull }?.asString
    fun geo(list: List<JsonObject>, key: String, code: String?) = list.firstOrNull { code != null && it.s(key) == code }
    fun categoryOf(code: String) = categories.values.flatten().firstOrNull { it.s("categoryCode") == code }
    fun nextId(prefix: String) = "$prefix${++seq}"

    // ---- sessions
    fun issue(account: Account): String = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = account to System.currentTimeMillis() }

    /** The signed-in account of a token, null for the guest token; a lost session otherwise. */
    fun viewer(token: String?): Account? {
        if (token == GUEST_TOKEN) return null
        val (account, issued) = tokens[token ?: ""] ?: throw ApiError(401, "no_user_found", USER_NOT_FOUND)
        if (System.currentTimeMillis() - issued > tokenLifetimeMillis) throw ApiError(401, "Failed", SESSION_EXPIRED).also { tokens.remove(token) }
        return account
    }

    fun member(token: String?): Account = viewer(token) ?: throw ApiError(401, "no_user_found", USER_NOT_FOUND)

    fun isStaff(p: Profile) = p.superAdmin || p.adminVolunteer || p.adminIct || p.adminProvince.isNotEmpty() ||
        p.adminZone.isNotEmpty() || p.adminComplain.isNotEmpty() || p.adminInstitution.isNotEmpty()

    /** An approved staff member (the inbox and status changes need approval). */
    fun staff(token: String?): Profile = member(token).profile.also {
        if (!isStaff(it) || !it.approve) throw ApiError(403, "Failed", "เฉพาะเจ้าหน้าที่ที่ได้รับการอนุมัติแล้ว")
    }

    /** A profile as others see it: a copy without the session token. */
    fun pub(p: Profile): Profile = gson.fromJson(gson.toJson(p), Profile::class.java).also { it.token = "" }
    fun author(p: Profile): AuthorProfile = gson.fromJson(gson.toJson(p), AuthorProfile::class.java)
    fun <T : Any> copy(x: T): T = gson.fromJson(gson.toJson(x), x.javaClass)

    /** Writes the place fields a request gives (codes, postal code, lat/lng...) and the names of its codes. */
    fun place(target: Any, q: Req) {
        fun field(name: String) = runCatching { target.javaClass.getDeclaredField(name).apply { isAccessible = true } }.getOrNull()
        fun set(name: String, value: Any?) { if (value != null) field(name)?.set(target, value) }
        fun get(name: String) = field(name)?.get(target) as String?
        listOf("addressNo", "placeName", "latitude", "longitude", "provinceCode", "districtCode", "subDistrictCode", "postalCode")
            .forEach { set(it, q.str(it)) }
        set("provinceName", geo(provinces, "province_code", get("provinceCode"))?.s("province_th"))
        set("districtName", geo(districts, "district_code", get("districtCode"))?.s("district_th"))
        val sub = geo(subDistricts, "subDistrict_code", get("subDistrictCode"))
        set("subDistrictName", sub?.s("subDistrict_th"))
        if (target is Profile && sub != null) target.addressProfile = gson.fromJson(sub, AddressProfile::class.java)
    }

    // ---- time, filters, paging
    private val format get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXX", Locale.US).apply { timeZone = TimeZone.getTimeZone("Asia/Bangkok") }
    fun now(): String = format.format(Date())

    /** Milliseconds of a date given as millis, in the app's date format, or as yyyy-MM-dd. */
    fun ms(s: String?): Long = s?.let { v ->
        v.toLongOrNull() ?: runCatching { format.parse(v).time }.getOrNull()
            ?: runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(v).time }.getOrNull()
    } ?: 0L

    /** startDate/endDate filters; the end day is included whole. */
    fun inRange(date: String?, q: Req): Boolean {
        val t = ms(date)
        return (q.str("startDate")?.let { t >= ms(it) } ?: true) && (q.str("endDate")?.let { t < ms(it) + DAY } ?: true)
    }

    fun has(text: String?, keyWord: String?) = keyWord == null || text?.contains(keyWord, true) == true

    /** Sort codes: "1" oldest first, "2" by title, "4" most viewed, else ("3", the app's default) newest first. */
    fun <T> sort(list: List<T>, code: String?, date: (T) -> String?, title: (T) -> String? = { null }, views: (T) -> Int = { 0 }): List<T> =
        when (code) {
            "1" -> list.sortedBy { ms(date(it)) }
            "2" -> list.sortedBy { title(it) ?: "" }
            "4" -> list.sortedByDescending { views(it) }
            else -> list.sortedByDescending { ms(date(it)) }
        }

    /** One page: page from 0, sizeContents items (all when not given). */
    fun <T> page(all: List<T>, q: Req): BaseList<T> {
        val size = q.int("sizeContents")?.takeIf { it > 0 } ?: Int.MAX_VALUE
        val from = minOf((q.int("page") ?: 0).coerceAtLeast(0).toLong() * size, all.size.toLong()).toInt()
        val part = all.subList(from, minOf(from.toLong() + size, all.size.toLong()).toInt())
        return BaseList<T>().apply { content = ArrayList(part); totalElements = all.size; numberOfElements = part.size }
    }

    // ---- files
    fun file(name: String): StoredFile? = files[name]

    fun keep(part: Part): String {
        val name = nextId("f") + "_" + (part.fileName ?: "file").replace(Regex("[^A-Za-z0-9._-]"), "_")
        files[name] = StoredFile(part.type ?: "application/octet-stream", part.bytes)
        return name
    }

    /** Seeded media: a solid-colour image, a one-page PDF naming the file, or a short solid-colour video (placeholder.mp4). */
    private fun placeholder(name: String): StoredFile? = when (name.substringAfterLast('.').lowercase()) {
        "png", "jpg", "jpeg" -> {
            val colours = intArrayOf(0x2E7D32, 0x1565C0, 0xEF6C00, 0x6A1B9A, 0xC62828, 0x00838F)
            val image = BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB)
            image.setRGB(0, 0, 320, 180, IntArray(320 * 180) { colours[Math.floorMod(name.hashCode(), colours.size)] }, 0, 320)
            StoredFile("image/png", ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray())
        }
        "pdf" -> {
            val text = "BT /F1 14 Tf 20 100 Td ($name) Tj ET"
            val objects = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length ${text.length} >>\nstream\n$text\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
            val pdf = StringBuilder("%PDF-1.4\n")
            val offsets = objects.mapIndexed { i, o -> pdf.length.also { pdf.append("${i + 1} 0 obj\n$o\nendobj\n") } }
            val xref = pdf.length
            pdf.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
            offsets.forEach { pdf.append(String.format("%010d 00000 n \n", it)) }
            pdf.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
            StoredFile("application/pdf", pdf.toString().toByteArray(Charsets.ISO_8859_1))
        }
        "mp4" -> StoredFile("video/mp4", File(StubServer.DEFAULT_SEED.parentFile, "placeholder.mp4").readBytes())
        else -> null
    }

    fun routes() = Routes().also { accountRoutes(it); contentRoutes(it); complainRoutes(it); farmRoutes(it) }.map
}
