// Stand-in server (not the real service): sign-in, registration, profiles, staff roles and places.
package com.lanvitix.android.dld.stubserver

import com.lanvitix.android.dld.data.model.AddressProfile
import com.lanvitix.android.dld.data.model.District
import com.lanvitix.android.dld.data.model.ProfileH
import com.lanvitix.android.dld.data.model.ProfileH.Profile
import com.lanvitix.android.dld.data.model.Province

private val SOCIAL = listOf("facebookId" to "new_facebook_account", "googleId" to "new_google_account", "lineId" to "new_line_account")

private fun socialId(p: Profile, key: String) = when (key) {
    "facebookId" -> p.facebookId
    "googleId" -> p.googleId
    else -> p.lineId
}

fun Store.accountRoutes(r: Routes) {
    r.post("login") { q ->
        val social = SOCIAL.firstOrNull { q.str(it.first) != null }
        val account = if (social != null) {
            accounts.firstOrNull { socialId(it.profile, social.first) == q.str(social.first) }
                ?: throw ApiError(400, social.second, "ยังไม่มีสมาชิกที่เชื่อมกับบัญชีนี้")
        } else {
            accounts.firstOrNull { it.profile.userName.isNotEmpty() && it.profile.userName == q.str("username") && it.password == q.raw("password") }
                ?: throw fail("ชื่อผู้ใช้หรือรหัสผ่านไม่ถูกต้อง")
        }
        ProfileH().apply { profile = pub(account.profile).also { it.token = issue(account) }; isPoll = account.profile.isPoll }
    }

    r.post("register") { q ->
        val username = q.str("username")
        val socials = SOCIAL.map { it.first }.filter { q.str(it) != null }
        if (socials.isEmpty() && (username == null || q.str("password") == null)) throw fail("กรุณากรอกชื่อผู้ใช้และรหัสผ่าน")
        if (username != null && accounts.any { it.profile.userName == username }) throw fail("ชื่อผู้ใช้นี้ถูกใช้งานแล้ว")
        if (socials.any { k -> accounts.any { socialId(it.profile, k) == q.str(k) } }) throw fail("บัญชีนี้สมัครสมาชิกไว้แล้ว")
        val p = Profile().apply {
            id = nextId("user")
            userName = username ?: ""
            email = username?.takeIf { it.contains('@') } ?: ""
            facebookId = q.str("facebookId") ?: ""
            googleId = q.str("googleId") ?: ""
            lineId = q.str("lineId") ?: ""
            firstName = q.str("firstName") ?: ""
            lastName = q.str("lastName") ?: ""
            idCard = q.str("idCard") ?: ""
            phoneNumber = q.str("phoneNumber") ?: ""
            imageProfile = q.str("imageProfile") ?: ""
            status = "active"
            createDate = now()
            updateDate = createDate!!
        }
        place(p, q)
        accounts.add(Account(p, q.str("password") ?: ""))
        Reply(pub(p), "สมัครสมาชิกสำเร็จ")
    }

    r.post("forgetPassword") { q ->
        val email = q.str("email") ?: throw fail("กรุณากรอกอีเมล")
        accounts.firstOrNull { it.profile.email.equals(email, true) } ?: throw fail("ไม่พบอีเมลนี้ในระบบ")
        Reply(null, "ระบบได้ส่งวิธีตั้งรหัสผ่านใหม่ไปที่ $email แล้ว")
    }

    r.get("getProvince") { provinces.map { gson.fromJson(it, Province::class.java) } }
    r.get("getDistrict") { q ->
        districts.filter { it.s("province_code") == q.str("provinceCode") }.map { gson.fromJson(it, District::class.java) }
    }
    r.get("getSubDistrict") { q ->
        subDistricts.filter { it.s("district_code") == q.str("districtCode") && (q.str("provinceCode") ?: it.s("province_code")) == it.s("province_code") }
            .map { gson.fromJson(it, AddressProfile::class.java) }
    }
    r.get("getCenterDepartment") { centerDepartments }
    r.get("institution") { q ->
        viewer(q.token)
        institutes.filter { it.enable != false && (q.str("institutionCode") ?: it.institutionCode) == it.institutionCode }
    }

    r.post("updateGcmToken") { q ->
        val p = member(q.token).profile
        p.gcmToken = q.str("gcmToken") ?: ""
        pub(p)
    }

    r.post("editPassword") { q ->
        val a = member(q.token)
        if (a.password.isEmpty() || a.password != q.raw("oldPassword")) throw fail("รหัสผ่านเดิมไม่ถูกต้อง")
        val newPassword = q.str("newPassword") ?: throw fail("กรุณากรอกรหัสผ่านใหม่")
        if (newPassword != q.raw("newPasswordConfirm")) throw fail("รหัสผ่านใหม่ไม่ตรงกัน")
        a.password = newPassword
        Reply(pub(a.profile), "เปลี่ยนรหัสผ่านสำเร็จ")
    }

    // null keeps a login, "" unlinks it, a value links it
    r.post("setLinkedAccounts") { q ->
        val a = member(q.token)
        val p = a.profile
        val username = q.raw("username") ?: p.userName
        val facebookId = q.raw("facebookId") ?: p.facebookId ?: ""
        val googleId = q.raw("googleId") ?: p.googleId ?: ""
        if (username.isEmpty() && facebookId.isEmpty() && googleId.isEmpty() && p.lineId.isNullOrEmpty()) throw fail("ต้องมีช่องทางเข้าสู่ระบบอย่างน้อยหนึ่งช่องทาง")
        val taken = accounts.any {
            it !== a && (username.isNotEmpty() && it.profile.userName == username ||
                facebookId.isNotEmpty() && it.profile.facebookId == facebookId || googleId.isNotEmpty() && it.profile.googleId == googleId)
        }
        if (taken) throw fail("บัญชีนี้เชื่อมกับสมาชิกอื่นแล้ว")
        val password = q.str("password")
        if (username.isNotEmpty() && username != p.userName && password == null) throw fail("กรุณากรอกรหัสผ่าน")
        if (username.isEmpty()) a.password = "" else if (password != null) a.password = password
        p.userName = username
        p.facebookId = facebookId
        p.googleId = googleId
        Reply(pub(p), "เชื่อมต่อบัญชีสำเร็จ")
    }

    // a change by a super admin or ICT admin is approved at once; any other waits for approval
    r.post("manageAdmin") { q ->
        val me = member(q.token)
        if (!isStaff(me.profile)) throw ApiError(403, "Failed", "เฉพาะเจ้าหน้าที่")
        val chief = me.profile.superAdmin || me.profile.adminIct
        val target = accounts.firstOrNull { it.profile.id == (q.str("id") ?: me.profile.id) } ?: throw fail("ไม่พบข้อมูลสมาชิก")
        if (target !== me && !chief) throw ApiError(403, "Failed", "ไม่มีสิทธิ์แก้ไขสมาชิกอื่น")
        target.profile.apply {
            adminInstitution = ArrayList(q.list("adminInstitution"))
            adminInstitutionName = ArrayList(adminInstitution.mapNotNull { c -> institutes.firstOrNull { it.institutionCode == c }?.institutionName })
            adminZone = ArrayList(q.list("adminZone"))
            adminProvince = ArrayList(q.list("adminProvince"))
            adminProvinceName = ArrayList(adminProvince.mapNotNull { geo(provinces, "province_code", it)?.s("province_th") })
            superAdmin = q.bool("isSuperAdmin") ?: false
            adminVolunteer = q.bool("isAdminVolunteer") ?: false
            approve = chief
            updateDate = now()
        }
        Reply(pub(target.profile), "บันทึกข้อมูลสำเร็จ")
    }

    r.post("editProfile") { q ->
        val me = member(q.token)
        val target = if ((q.str("id") ?: me.profile.id) == me.profile.id) me
        else if (me.profile.superAdmin || me.profile.adminIct) accounts.firstOrNull { it.profile.id == q.str("id") } ?: throw fail("ไม่พบข้อมูลสมาชิก")
        else throw ApiError(403, "Failed", "ไม่มีสิทธิ์แก้ไขสมาชิกอื่น")
        target.profile.apply {
            q.str("firstName")?.let { firstName = it }
            q.str("lastName")?.let { lastName = it }
            q.str("idCard")?.let { idCard = it }
            q.str("phoneNumber")?.let { phoneNumber = it }
            // an uploaded photo is kept as its full address on this file host, which loads as it is
            q.str("imageProfile")?.let { imageProfile = if (file(it) != null) "${url}mobileApp/download?file=$it" else it }
            q.bool("isVolunteer")?.let { isVolunteer = it }
            q.str("permissionMenu")?.let { permissionMenu = it }
            q.str("permissionButton")?.let { permissionButton = it }
            updateDate = now()
        }
        place(target.profile, q)
        Reply(pub(target.profile), "อัปเดตข้อมูลสำเร็จ")
    }

    r.post("uploadImageProfile") { q ->
        member(q.token)
        keep(q.files("file").firstOrNull() ?: throw fail("ไม่พบไฟล์รูปภาพ"))
    }
}
