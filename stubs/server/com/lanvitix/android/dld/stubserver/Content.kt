// Stand-in server (not the real service): public content, notifications per user and statistics.
package com.lanvitix.android.dld.stubserver

import com.lanvitix.android.dld.data.model.Category
import com.lanvitix.android.dld.data.model.content.Banner
import com.lanvitix.android.dld.data.model.content.BaseContent
import com.lanvitix.android.dld.data.model.content.Event
import com.lanvitix.android.dld.data.model.content.Knowledge
import com.lanvitix.android.dld.data.model.content.News
import com.lanvitix.android.dld.data.model.content.Notification
import com.lanvitix.android.dld.data.model.content.ServiceLocation
import com.lanvitix.android.dld.data.model.response.list.BaseList

private fun title(c: BaseContent): String? = when (c) {
    is News -> c.title
    is Event -> c.title
    is Knowledge -> c.title
    is Notification -> c.title
    is Banner -> c.title
    is ServiceLocation -> c.name1
    else -> null
}

private fun words(c: BaseContent) = "${title(c)} " + when (c) {
    is News -> c.description
    is Event -> "${c.description} ${c.placeOfEvent}"
    is Knowledge -> c.description
    is Notification -> c.description
    is Banner -> c.description
    is ServiceLocation -> "${c.name2} ${c.address}"
    else -> ""
}

/** id (+ os: one more view), or the keyWord, qc, category, pin and sort filters, then one page. */
fun <T : BaseContent> Store.contentPage(items: List<T>, q: Req, extra: (T) -> Boolean = { true }): BaseList<T> {
    q.str("id")?.let { id ->
        val hit = items.filter { it.id == id }
        if (q.str("os") != null) hit.forEach { it.cntView = (it.cntView ?: 0) + 1 }
        return page(hit, q)
    }
    val category = q.str("category")
    val list = items.filter {
        (q.int("qc") != 1 || it.isQC || it.isQc) && (category == null || category in cats[it.id].orEmpty()) &&
            (q.int("pin")?.let { pin -> it.pin == pin } ?: true) && has(words(it), q.str("keyWord")) && extra(it)
    }
    return page(sort(list, q.str("sort"), { it.createDate }, ::title, { it.cntView ?: 0 }), q)
}

private fun Store.readOf(a: Account) = read.getOrPut(a.profile.id) { HashSet() }
private fun Store.deletedOf(a: Account) = deleted.getOrPut(a.profile.id) { HashSet() }

/** Notifications an account sees: checked ones since it joined, less those it deleted. */
private fun Store.inbox(a: Account?) = notifications.filter {
    (it.isQC || it.isQc) && (a == null || ms(it.createDate) >= ms(a.profile.createDate) && it.id !in deletedOf(a))
}

fun Store.contentRoutes(r: Routes) {
    r.get("getNews") { q -> viewer(q.token); contentPage(news, q) }
    r.get("getEvent") { q -> viewer(q.token); contentPage(events, q) }
    r.get("getKnowledge") { q -> viewer(q.token); contentPage(knowledge, q) }
    r.get("getBanner") { q -> viewer(q.token); contentPage(banners, q) }
    r.get("getService") { q ->
        viewer(q.token)
        val box = listOf("a1", "a2", "b1", "b2").map { q.str(it)?.toDoubleOrNull() }
        contentPage(services, q) { s ->
            val lat = s.latitude?.toDoubleOrNull()
            val lng = s.longitude?.toDoubleOrNull()
            box.any { it == null } || lat != null && lng != null && lat in box[0]!!..box[2]!! && lng in box[1]!!..box[3]!!
        }
    }
    r.get("category") { q ->
        viewer(q.token)
        categories[q.str("categoryType")].orEmpty().map { gson.fromJson(it, Category::class.java) }
    }
    r.get("getContact") { q -> viewer(q.token); contact }
    r.get("getMainPopUp") { q ->
        viewer(q.token)
        val id = q.str("id")
        val enabled = q.bool("enable") ?: true
        popups.filter { if (id != null) it.id == id else (it.enable == true) == enabled }
    }
    r.get("getWebLink") { q ->
        viewer(q.token)
        val list = webLinks.filter {
            (q.str("id") ?: it.id) == it.id && (q.str("enable") != "1" || it.enable == true) && has(it.title, q.str("keyWord"))
        }
        page(if (q.str("sort") == "1") list.sortedBy { it.sequence ?: Int.MAX_VALUE } else sort(list, q.str("sort"), { it.createDate }, { it.title }), q)
    }
    r.post("updateStatistic") { q ->
        viewer(q.token)
        val day = now().take(10)
        val devices = stats.getOrPut(day) { HashSet() }
        q.str("deviceId")?.let { devices.add(it) }
        arrayListOf(day, devices.size.toString())
    }

    r.get("getNotifications") { q ->
        val a = viewer(q.token)
        val since = ms(q.str("createDate"))
        val visible = inbox(a)
        val result = contentPage(if (q.str("id") != null) notifications else visible, q) { ms(it.createDate) >= since }
        if (a != null && q.str("id") != null) result.content.forEach { readOf(a).add(it.id) }
        result.content = ArrayList(result.content.map { n ->
            copy(n).apply {
                open = a != null && n.id in readOf(a)
                categoryProfile = category.mapNotNull { categoryOf(it)?.s("categoryName") }
            }
        })
        result
    }
    r.get("countNotification") { q ->
        val a = viewer(q.token)
        inbox(a).count { a == null || it.id !in readOf(a) }
    }
    r.post("readAllNotification") { q ->
        val a = member(q.token)
        inbox(a).count { readOf(a).add(it.id) }
    }
    r.post("readNotification") { q ->
        val a = member(q.token)
        inbox(a).filter { it.id in q.list("id") }.count { readOf(a).add(it.id) }
    }
    r.post("deleteAllNotification") { q ->
        val a = member(q.token)
        inbox(a).count { deletedOf(a).add(it.id) }
    }
    r.post("deleteNotification") { q ->
        val a = member(q.token)
        inbox(a).filter { it.id in q.list("id") }.count { deletedOf(a).add(it.id) }
    }
}
