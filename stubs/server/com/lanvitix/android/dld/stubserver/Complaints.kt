// Stand-in server (not the real service): complaints with their status history, rates and comments.
package com.lanvitix.android.dld.stubserver

import com.lanvitix.android.dld.data.model.Comment
import com.lanvitix.android.dld.data.model.Complain
import com.lanvitix.android.dld.data.model.EditRole
import com.lanvitix.android.dld.data.model.ProfileH.Profile
import com.lanvitix.android.dld.data.model.Rate
import com.lanvitix.android.dld.data.model.StatusComplain

private fun <T> List<T>?.meets(others: List<T>?) = orEmpty().any { it in others.orEmpty() }

/** The app's own rule (ComplainDetailStaffActivity.checkAdminComplainEdit) for who may change a status. */
fun mayEdit(p: Profile, c: Complain): Boolean {
    val role = c.editRole ?: return p.adminIct
    return when {
        p.adminIct -> true
        p.superAdmin -> role.superAdminRole
        p.adminZone.isNotEmpty() -> p.adminZone.meets(role.adminZoneRole)
        p.adminProvince.isNotEmpty() -> p.adminProvince.meets(role.adminProvinceRole)
        else -> p.adminInstitution.meets(role.institutionRole)
    }
}

fun maySee(p: Profile, c: Complain) = mayEdit(p, c) || p.adminVolunteer && c.editRole?.adminVolunteer == true || p.adminComplain.contains(c.title ?: "")

fun Store.complainRoutes(r: Routes) {
    fun find(id: String?) = complains.firstOrNull { id != null && (it.id == id || it.complainId == id) }
        ?: throw ApiError(404, "Failed", "ไม่พบเรื่องร้องเรียน")
    fun own(q: Req): Pair<Account, Complain> {
        val a = member(q.token)
        val c = find(q.str("id"))
        if (c.authorId != a.profile.id) throw ApiError(403, "Failed", "ไม่ใช่เรื่องของท่าน")
        return a to c
    }
    fun reader(q: Req, c: Complain): Account = member(q.token).also {
        if (c.authorId != it.profile.id && !(isStaff(it.profile) && it.profile.approve && maySee(it.profile, c)))
            throw ApiError(403, "Failed", "ไม่มีสิทธิ์ดูเรื่องนี้")
    }
    fun addStatus(c: Complain, code: Int, remark: String?, by: Profile?, pictures: List<String> = emptyList()) {
        c.statusComplains!!.add(StatusComplain().apply {
            statusCode = code
            this.remark = remark ?: ""
            updateDate = now()
            picturesPath = ArrayList(pictures)
            editByProfile = by?.let { pub(it) }
        })
        c.currentStatus = code
        c.updateDate = now()
    }

    r.post("addComplain") { q ->
        val a = member(q.token)
        val c = Complain(nextId("cp")).apply {
            complainId = "C%06d".format(++complainNo)
            title = q.str("title") ?: throw fail("กรุณาเลือกประเภทเรื่อง")
            description = q.raw("description") ?: ""
            category = ArrayList(q.list("category"))
            categoryProfile = ArrayList(category!!.mapNotNull { categoryOf(it)?.s("categoryName") })
            flgPrivate = q.bool("flgPrivate") ?: false
            author = a.profile.id
            authorId = a.profile.id
            authorProfile = pub(a.profile)
            createDate = now()
            picturesPath = ArrayList(q.files("picturesPath").map { keep(it) })
            videoPath = q.files("videoPath").firstOrNull()?.let { keep(it) } ?: ""
            audioPath = q.files("audioPath").firstOrNull()?.let { keep(it) } ?: ""
        }
        place(c, q)
        c.editRole = EditRole(arrayListOf(c.provinceCode ?: ""), true,
            ArrayList(c.category!!.mapNotNull { categoryOf(it)?.s("institutionCode") }.distinct()), true,
            ArrayList(listOfNotNull(geo(provinces, "province_code", c.provinceCode)?.s("zone"))))
        addStatus(c, 0, "", null)
        complains.add(c)
        Reply(c, "ส่งเรื่องสำเร็จ")
    }

    r.get("historyComplain") { q ->
        val a = member(q.token)
        val mine = complains.filter { it.authorId == a.profile.id && (q.str("id") ?: it.id) == it.id }
        page(mine.sortedByDescending { ms(it.createDate) }, q)
    }

    r.get("inboxComplain") { q ->
        val p = staff(q.token)
        val lastDays = q.int("lastDays")?.takeIf { it > 0 }
        val list = complains.filter { c ->
            maySee(p, c) && (q.str("id")?.let { it == c.id || it == c.complainId } ?: true) &&
                (q.str("title") ?: c.title) == c.title && (q.str("currentStatus")?.toIntOrNull() ?: c.currentStatus) == c.currentStatus &&
                inRange(c.createDate, q) && (lastDays == null || ms(c.createDate) >= System.currentTimeMillis() - lastDays * DAY) &&
                has("${c.complainId} ${c.description} ${c.placeName} ${c.authorProfile?.firstName} ${c.authorProfile?.lastName}", q.str("keyWord"))
        }
        page(sort(list, q.str("sort"), { it.createDate }, { it.complainId }), q)
    }

    r.post("adminManageStatusComplain") { q ->
        val p = staff(q.token)
        val c = find(q.str("id"))
        if (!mayEdit(p, c)) throw ApiError(403, "Failed", "ไม่มีสิทธิ์แก้ไขเรื่องนี้")
        val code = q.int("statusCode")?.takeIf { it in 0..3 } ?: throw fail("สถานะไม่ถูกต้อง")
        addStatus(c, code, q.raw("remark"), p, q.files("picturePath").map { keep(it) })
        c.pushnotification = q.bool("pushnotification") ?: false
        if (c.pushnotification) {
            c.sendNotiDate = now()
            c.pushAlready = true
        }
        c
    }

    r.post("cancelComplain") { q ->
        val (a, c) = own(q)
        if (c.currentStatus != 0) throw fail("ยกเลิกได้เฉพาะเรื่องที่ยังไม่ดำเนินการ")
        addStatus(c, 2, q.str("remark") ?: throw fail("กรุณาระบุเหตุผล"), a.profile)
        c
    }

    r.post("deleteComplainForMobile") { q ->
        val (_, c) = own(q)
        complains.remove(c)
        comments.removeAll { it.complainId == c.complainId }
        Reply(null, "ลบเรื่องสำเร็จ")
    }

    r.get("checkComplainRate") { q ->
        val a = member(q.token)
        complains.filter { it.authorId == a.profile.id && it.currentStatus == 3 && it.rate?.rate == null }
    }

    r.post("addComplainRate") { q ->
        val (_, c) = own(q)
        if (c.currentStatus != 3) throw fail("ให้คะแนนได้เมื่อดำเนินการเสร็จแล้ว")
        val rate = q.str("rate")?.takeIf { it.toIntOrNull() in 1..5 } ?: throw fail("กรุณาให้คะแนน 1-5")
        c.rate = Rate().apply { this.rate = rate; comment = q.raw("comment") ?: "" }
        c
    }

    r.get("getCommentComplain") { q ->
        val c = find(q.str("complainId"))
        reader(q, c)
        page(comments.filter {
            it.complainId == c.complainId && (q.str("id") ?: it.id) == it.id && (q.str("enable") != "1" || it.enable == true) && inRange(it.createDate, q)
        }.sortedBy { ms(it.createDate) }, q)
    }

    r.post("commentComplain") { q ->
        val c = find(q.str("complainId"))
        val a = reader(q, c)
        val pictures = ArrayList(q.files("picturesPath").map { keep(it) })
        val text = q.raw("description") ?: ""
        if (text.isBlank() && pictures.isEmpty()) throw fail("กรุณาพิมพ์ข้อความหรือแนบรูปภาพ")
        val now = now()
        val comment = Comment(now, c.complainId, true, pictures, text, nextId("cm"), a.profile.id, a.profile.id, now, author(a.profile))
        comments.add(comment)
        c.comment = (c.comment ?: 0) + 1
        comment
    }
}
