/*
 * Shows notifications as rows with an unread dot, a title, a formatted date and an optional
 * checkbox, and opens the detail screen when a row is tapped. The owner replaces the notification
 * list, the per-row check flags and the edit flag together through updateData, which redraws every
 * row. bind then reads all three for its position. The check list is kept by reference, so taps on
 * a checkbox write straight into the list the caller passed in.
 */
package com.lanvitix.android.dld.ui.content.noti.list

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.data.model.content.Notification
import com.lanvitix.android.dld.ui.content.noti.detail.NotificationDetailActivity

import kotlinx.android.synthetic.main.item_noti.view.*

class NotificationListAdapter(private var notifications: ArrayList<Notification>) : RecyclerView.Adapter<NotificationListAdapter.ViewHolder>() {

    private var isEdit: Boolean = false
    // Holds one flag per row, matched to notifications by index, and stays empty until updateData
    // supplies one.
    private var checkList: ArrayList<Boolean> = arrayListOf()

    fun updateData(notifications: ArrayList<Notification>, checkList: ArrayList<Boolean>, isEdit: Boolean) {
        this.notifications = notifications
        this.isEdit = isEdit
        this.checkList = checkList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = notifications.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_noti, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemId(position: Int): Long = position.toLong()
    // Returning the position gives every row its own view type, so a row's view is only reused for
    // that same position.
    override fun getItemViewType(position: Int): Int = position

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int) {
            val notification = notifications[position]
            itemView.apply {
                if(notification.open)
                    dot.visibility = View.GONE
                else
                    dot.visibility = View.VISIBLE
                txt_title.text = notification.title
                notification.createDate?.also {
                    txt_date.text = FunctionUtil.getDateThaiFromFormat(it, "yyyy-MM-dd'T'HH:mm:ss.SSSXX")
                }
                btn_desc.setOnClickListener {
                    // Hides the dot on this view only, since the notification's open flag is not
                    // changed here, so a later bind shows the dot again while open is still false.
                    dot.visibility = View.GONE
                    val intent = Intent(context, NotificationDetailActivity::class.java)
                    intent.putExtra("id", notification.id)
                    context.startActivity(intent)
                }

                if(isEdit)
                    img_check.visibility = View.VISIBLE
                else
                    img_check.visibility = View.GONE

                // An empty check list leaves the checkbox image as the layout sets it; otherwise
                // the flag at this position picks the checked or unchecked image.
                if(checkList.isNotEmpty()) {
                    if (checkList[position])
                        img_check.setImageResource(R.mipmap.checkedbox)
                    else
                        img_check.setImageResource(R.mipmap.checkbox)
                }

                img_check.setOnClickListener {

                    if (checkList[position]) {
                        img_check.setImageResource(R.mipmap.checkbox)
                        checkList[position] = false
                    } else {
                        img_check.setImageResource(R.mipmap.checkedbox)
                        checkList[position] = true
                    }
                }
            }
        }
    }
}
