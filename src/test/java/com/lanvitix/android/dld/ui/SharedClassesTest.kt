/*
 * Tests code that many screens share: the endless-scroll listener's paging, how an error resource
 * id travels through a view model's alert message back to text, and resolving every concrete view
 * model class from the Koin graph. Each test uses helpers it inherits from AppTest, such as koin()
 * and signIn().
 */
package com.lanvitix.android.dld.ui

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvitix.android.dld.AppTest
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.EndlessRecyclerOnScrollListener
import com.lanvitix.android.dld.ui.splash.SplashViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import java.io.File

class SharedClassesTest : AppTest() {

    @Test
    fun endlessScrollAsksForEachNextPageOnceTheListHasGrown() {
        val context = RuntimeEnvironment.getApplication()
        // getItemCount reads this on every call, so raising it and notifying the adapter grows the
        // list without a new adapter.
        var count = 10
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(context).apply { minimumHeight = 20 }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = count
        }
        val pages = arrayListOf<Int>()
        list.addOnScrollListener(object : EndlessRecyclerOnScrollListener(list.layoutManager as LinearLayoutManager) {
            override fun onLoadMore(current_page: Int) { pages.add(current_page) }
        })
        // The list is never attached to a window, so each scroll first measures and lays it out at
        // 100 by 100 px. Scrolling 1000 px then reaches the last row.
        fun scroll() {
            list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 100, 100)
            list.scrollBy(0, 1000)
        }
        scroll()
        // A second scroll at the end, with the item count unchanged, must not ask for a page
        // again, so pages stays [1].
        scroll()
        assertEquals(listOf(1), pages)
        // Ten more rows make room below, so the next scroll to the end asks for page 2.
        count = 20
        list.adapter!!.notifyDataSetChanged()
        scroll()
        assertEquals(listOf(1, 2), pages)
    }

    @Test
    fun anErrorIdTravelsToTheScreenAsItsText() {
        val viewModel = koin<SplashViewModel>()
        // onApiError keeps the id as a string in alertMessage, and getResourceIdFromViewModel
        // turns that string back into an id for getString.
        viewModel.onApiError(R.string.incomplete_form)
        val context = RuntimeEnvironment.getApplication()
        assertEquals(context.getString(R.string.incomplete_form),
            context.getString(FunctionUtil.getResourceIdFromViewModel(viewModel.alertMessage.value!!)))
        assertEquals(context.getString(R.string.msg_calling_api_fail),
            context.getString(FunctionUtil.getResourceIdFromViewModel("Resource:2131820606")))
    }

    @Test
    fun everyViewModelOfTheAppResolvesFromItsModules() {
        // Scans the compiled classes under target/classes, so a build must have run. Each path
        // becomes a class name by dropping .class and turning separators into dots, and abstract
        // classes are left out, which leaves 38.
        val classes = File("target/classes")
        val names = File(classes, "com/lanvitix").walk().filter { it.name.endsWith("ViewModel.class") }
            .map { it.relativeTo(classes).path.removeSuffix(".class").replace(File.separatorChar, '.') }
            .map { Class.forName(it) }.filter { !java.lang.reflect.Modifier.isAbstract(it.modifiers) }.toList()
        assertEquals(38, names.size)
        signIn("member", "member1234")
        // Each class is resolved after signIn, from the global Koin context by its KClass. Its
        // name is the assertion message, so a failure names the view model.
        names.forEach { assertTrue(it.name, GlobalContext.get().get<Any>(it.kotlin) is BaseViewModel) }
    }
}
