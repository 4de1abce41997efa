/*
 * Shows guests a dialog listing login, register and cancel, sized from the screen dimensions.
 * newInstance sets the title and a flag on the new instance before it is shown. onCreate works out
 * the window size, onViewCreated fills sortName with the three labels and hands it to SortAdapter,
 * and onResume applies the size. Each row's click compares its label against the login and
 * register strings to decide what to launch, and every branch ends by dismissing the dialog.
 */
package com.lanvitix.android.dld.common.dialog

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.ScreenUtils
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseDialogFragment
import com.lanvitix.android.dld.ui.user.login.LoginActivity
import com.lanvitix.android.dld.ui.user.register.RegisterActivity
import org.koin.android.ext.android.inject

//游客显示弹窗
class GuestDialogFragment : BaseDialogFragment() {

    /**
     * Window width and height in pixels, computed in onCreate and applied in onResume; both stay 0
     * until onCreate runs.
     */
    private var w: Int = 0
    private var h: Int = 0
    private var isTypeFour: Boolean = false
    private val screenUtils: ScreenUtils by inject()
    private val commonRepository: CommonRepository by inject()
    /**
     * Row labels in display order; the adapter takes its row count and each row's text from this
     * list, and the click handler matches against these same strings.
     */
    private val sortName = ArrayList<String>()
    /**
     * Shown in txt_title; stays empty unless newInstance sets it.
     */
    private var title = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置dialog宽高
        w = (screenUtils.screenWidth / 1) - (resources.getDimension(R.dimen.field_margin_m).toInt() * 2)
        // Width is the full screen width less the margin on both sides, and height is the screen
        // height divided by 1.8 and truncated: for a 1080 x 1920 screen with a 32 px margin, w =
        // 1080 - 64 = 1016 and h = 1066.
        h = (screenUtils.screenHeight / 1.8).toInt()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // FEATURE_NO_TITLE must be requested before the dialog's content is set, so it is done
        // here, before the view from onCreateView is attached.
        val dialog = super.onCreateDialog(savedInstanceState)
        //去掉标题栏并设置透明背景
        dialog.window!!.requestFeature(android.view.Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_guest, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order of these calls fixes the row order: login first, then register, then cancel.
        sortName.add(resources.getString(R.string.login))
        sortName.add(resources.getString(R.string.register))
        sortName.add(resources.getString(R.string.cancel))
        initView()
    }

    override fun onResume() {
        // The window is sized here rather than in onCreate, because the dialog and its window are
        // only created afterwards by onCreateDialog.
        super.onResume()
        //设置dialog宽高
        dialog!!.window!!.setLayout(w, h)
    }

    private fun initView() {
        requireView().findViewById<MyNoHLTextView>(R.id.txt_title).text = title

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = SortAdapter()
    }

    inner class SortAdapter : RecyclerView.Adapter<SortAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_list, parent, false)
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun getItemCount() = sortName.size

        override fun getItemId(position: Int) = position.toLong()

        /**
         * Using the position as the view type gives each row its own type, so RecyclerView never
         * reuses one row's holder for another.
         */
        override fun getItemViewType(position: Int) = position

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bind(position: Int) {
                itemView.findViewById<MyNoHLTextView>(R.id.txt_cate).text = sortName[position]

                itemView.findViewById<LinearLayout>(R.id.btn_desc).setOnClickListener {
                    // The branch is chosen by comparing the row's label text, so a row counts as
                    // login or register only if its string equals that resource; the cancel row
                    // falls through to the last branch.
                    if (sortName[position] == getString(R.string.login)) {
                        // Stored user data is cleared before login opens. finishAffinity then
                        // closes the host activity and the activities below it in the task that
                        // share its affinity, so login starts without the old screens behind it.
                        commonRepository.clearUserData()
                        val intent = Intent(activity, LoginActivity::class.java)
                        intent.putExtra("skipLogin", false)
                        startActivity(intent)
                        activity!!.finishAffinity()
                        dismiss()
                    } else if (sortName[position] == getString(R.string.register)) {
                        // Register opens on top of the current screen, without clearing data or
                        // finishing the host.
                        startActivity(Intent(activity, RegisterActivity::class.java))
                        dismiss()
                    } else {
                        dismiss()
                    }

                }
            }
        }
    }

    companion object {

        //用于创建dialog
        fun newInstance(title: String, isTypeFour: Boolean): GuestDialogFragment {
            val myDialogFragment = GuestDialogFragment()
            myDialogFragment.title = title
            myDialogFragment.isTypeFour = isTypeFour
            return myDialogFragment
        }
    }

}
