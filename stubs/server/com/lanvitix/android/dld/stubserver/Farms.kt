// Stand-in server (not the real service): the volunteers' farm registry and survey history.
package com.lanvitix.android.dld.stubserver

import com.lanvitix.android.dld.data.model.Farm
import com.lanvitix.android.dld.data.model.FarmAddress

fun Store.farmRoutes(r: Routes) {
    fun volunteer(q: Req): Account = member(q.token).also {
        if (!it.profile.isVolunteer && !isStaff(it.profile)) throw ApiError(403, "Failed", "เฉพาะอาสาสมัคร")
    }
    fun farm(id: String?) = farms.firstOrNull { it.farm.id == id } ?: throw ApiError(404, "Failed", "ไม่พบฟาร์ม")

    r.get("getFarm") { q ->
        volunteer(q)
        fun match(key: String, value: String?) = (q.str(key) ?: value) == value
        val list = farms.filter {
            val f = it.farm
            match("id", f.id) && match("author", it.author) && match("idCard", f.idCard) && match("provinceCode", f.provinceCode) &&
                match("districtCode", f.districtCode) && match("subDistrictCode", f.subDistrictCode) && inRange(it.createDate, q) &&
                has("${f.farmCode} ${f.ownerFirstName} ${f.ownerLastName} ${f.idCard} ${f.placeName}", q.str("keyWord"))
        }
        page(sort(list, q.str("sort"), { it.createDate }, { it.farm.ownerFirstName }).map { it.farm }, q)
    }

    r.post("addEditFarm") { q ->
        val a = volunteer(q)
        val rec = q.str("id")?.let { farm(it) } ?: FarmRec(Farm().apply {
            id = nextId("farm")
            farmCode = "F%05d".format(farms.size + 1)
            idCard = q.str("idCard") ?: throw fail("กรุณากรอกเลขบัตรประชาชนเจ้าของฟาร์ม")
        }, a.profile.id, now()).also { farms.add(it) }
        rec.farm.apply {
            q.str("idCard")?.let { idCard = it }
            q.str("ownerFirstName")?.let { ownerFirstName = it }
            q.str("ownerLastName")?.let { ownerLastName = it }
            q.str("ownerPhone")?.let { ownerPhone = it }
        }
        place(rec.farm, q)
        rec.farm
    }

    r.post("addAddressFarm") { q ->
        volunteer(q)
        val rec = farm(q.str("farmId"))
        val address = FarmAddress().apply {
            farmId = rec.farm.id
            farmCode = rec.farm.farmCode
            picturesPath = ArrayList(q.files("picturesPath").map { keep(it) })
        }
        place(address, q)
        rec.addresses.add(address)
        rec.farm.picturesPath = address.picturesPath
        address
    }

    r.post("editAddressFarm") { q ->
        volunteer(q)
        val rec = farm(q.str("farmId"))
        val address = rec.addresses.firstOrNull { it.farmCode == q.str("farmCode") } ?: throw fail("ไม่พบที่ตั้งฟาร์ม")
        place(address, q)
        val dropped = q.list("deletePictures")
        address.picturesPath = ArrayList(address.picturesPath.orEmpty().filter { it !in dropped } + q.files("picturesPath").map { keep(it) })
        rec.farm.picturesPath = address.picturesPath
        address
    }

    r.get("historySurvey") { q ->
        val a = member(q.token)
        val list = surveys.filter {
            val h = it.history
            (it.author == a.profile.id || isStaff(a.profile)) && (q.str("id") ?: h.id) == h.id && (q.str("currentStatus") ?: it.status) == it.status &&
                (q.int("questionSurveyType") ?: h.answerSurvey?.questionSurveyType) == h.answerSurvey?.questionSurveyType &&
                (q.str("farmId") ?: h.farmProfile?.id) == h.farmProfile?.id && inRange(h.createDate, q) &&
                has("${h.surveyId} ${h.farmProfile?.ownerFirstName} ${h.farmProfile?.ownerLastName} ${h.farmProfile?.placeName}", q.str("keyWord"))
        }
        page(sort(list.map { it.history }, q.str("sort"), { it.createDate }, { it.surveyId }), q)
    }
}
