/*
 * Shows a list of complaints as RecyclerView rows, each with its number, latest status, HTML
 * description, responsible editor and update date. The last entry of statusComplains decides the
 * status label, colours and which of the delete, rating and rating-finished buttons are visible.
 * Deleting and rating are handed back to the owner through the two constructor lambdas, while
 * tapping a row opens ComplainDetailActivity directly. updateData swaps in a whole new list and
 * redraws every row.
 */
package com.lanvitix.android.dld.ui.complain.history

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.text.Html
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.data.model.Complain
import com.lanvitix.android.dld.ui.complain.detail.user.ComplainDetailActivity

import kotlinx.android.synthetic.main.item_complain_history.view.*

class ComplainHistoryAdapter(
    var complain: ArrayList<Complain>,
    val appUtil: AppUtil,
    var onDeleteComplain: (complainId: String, remark: String) -> Unit,
    var onClickRating: (complain: Complain) -> Unit
) :
    RecyclerView.Adapter<ComplainHistoryAdapter.ViewHolder>() {

    // Replaces the list reference rather than copying into it, then redraws every row without
    // diffing, so later changes to the passed list show up on the next bind.
    fun updateData(complain: ArrayList<Complain>) {
        this.complain = complain
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = complain.size

    // The item id is simply the row index, so it changes when rows shift.
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Returning the position gives every row its own view type, so a holder is only ever reused
    // for the same index and never for a different row.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_complain_history,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(complain[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bind(complain: Complain) = with(itemView) {
            txt_no.text = complain.complainId

            // Null when statusComplains is null or empty, which falls through to the else branch
            // below and renders like code 0.
            val status = complain.statusComplains?.lastOrNull()
            when (status?.statusCode) {
                0 -> {
                    txt_status.text = resources.getString(R.string.comp_st_status1)
                    txt_status.setTextColor(resources.getColor(R.color.status1))
                    dot.background = resources.getDrawable(R.drawable.circle_status1)
                }
                1 -> {
                    txt_status.text = resources.getString(R.string.comp_st_status2)
                    txt_status.setTextColor(resources.getColor(R.color.status2))
                    dot.background = resources.getDrawable(R.drawable.circle_status2)
                }
                2 -> {
                    txt_status.text = resources.getString(R.string.comp_st_status3)
                    txt_status.setTextColor(resources.getColor(R.color.status3))
                    dot.background = resources.getDrawable(R.drawable.circle_status3)
                }
                // Code 3 pairs the comp_st_status5 text with the status4 colour and dot.
                3 -> {
                    txt_status.text = resources.getString(R.string.comp_st_status5)
                    txt_status.setTextColor(resources.getColor(R.color.status4))
                    dot.background = resources.getDrawable(R.drawable.circle_status4)
                }
                else -> {
                    txt_status.text = resources.getString(R.string.comp_st_status1)
                    txt_status.setTextColor(resources.getColor(R.color.status1))
                    dot.background = resources.getDrawable(R.drawable.circle_status1)
                }
            }
            // Html.fromHtml runs first and Linkify.addLinks runs after it on the rendered text, so
            // plain web addresses in the description also become links. The two-argument overload
            // exists only from API 24 (N), so older devices use the one-argument form.
            complain.description?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    txt_desc.text = Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    txt_desc.text = Html.fromHtml(it)
                }
                Linkify.addLinks(txt_desc,Linkify.WEB_URLS)
            }

            // Shows "-" when there is no status history. Otherwise the name comes from the editor
            // profile on the last status.
            if (complain.statusComplains.isNullOrEmpty()) {
                txt_responsible.text = "-"
            } else {
                status?.let {
                    val name = "${it.editByProfile?.firstName} ${it.editByProfile?.lastName}"

                    // A missing profile or name part shows up as "null" in the built string
                    if (name.contains("null")) {
                        txt_responsible.text = resources.getString(R.string.undefined)
                    } else {
                        txt_responsible.text = name
                    }
                }

            }
            // The pattern expects ISO 8601 text with milliseconds and an offset without a colon,
            // for example 2020-01-31T10:15:30.000+0700 or a trailing Z.
            complain.updateDate?.let {
                txt_date.text =
                    FunctionUtil.getDateThaiFromFormat(it, "yyyy-MM-dd'T'HH:mm:ss.SSSXX")
            }
            btn_complain.setOnClickListener {
                val intent = Intent(itemView.context, ComplainDetailActivity::class.java)
                // The detail screen is keyed by complain.id, not by the complainId shown in
                // txt_no.
                intent.putExtra("id", complain.id)
                itemView.context.startActivity(intent)
            }
            // Deleting is offered only while the latest status code is 0.
            if (status?.statusCode == 0) {
                btn_delete.visibility = View.VISIBLE
            } else {
                btn_delete.visibility = View.GONE
            }

            // For code 3, the rating button shows until a rate value exists, and after that the
            // finished button replaces it. For any other code both are hidden.
            if (status?.statusCode == 3) {
                if (complain.rate?.rate == null) {
                    btn_rating.visibility = View.VISIBLE
                } else {
                    if (complain.rate?.rate != null) {
                        btn_rating.visibility = View.GONE
                        btn_ratingFinished.visibility = View.VISIBLE
                    }
                }
            } else {
                btn_rating.visibility = View.GONE
                btn_ratingFinished.visibility = View.GONE
            }

            btn_delete.setOnClickListener {
                // Reads the latest status again when the button is clicked, using the same
                // complain object that was bound.
                if (complain.statusComplains?.lastOrNull()?.statusCode == 0) {
                    val alert = AlertDialog.Builder(itemView.context)
                    val edittext = EditText(itemView.context)
                    alert.setView(edittext)
                        .setTitle(resources.getString(R.string.remark))
                        .setPositiveButton(
                            resources.getString(R.string.confirm)
                        ) { _, _ ->

                            if (edittext.text.isNotBlank()) {
                                // The callback fires only for a non-blank remark. A blank remark
                                // gets a toast instead, and the dialog closes in both cases.
                                onDeleteComplain.invoke(
                                    complain.id,
                                    edittext.text.toString()
                                )
                            } else {
                                Toast.makeText(
                                    itemView.context,
                                    resources.getString(R.string.warning_remark),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                        .setNegativeButton(resources.getString(R.string.cancel), null).show()

                }
            }

            // Opens an informational dialog saying the rating is already done.
            // setCancelable(false) means back and outside taps do not close it, so only the
            // confirm button dismisses it.
            btn_ratingFinished.setOnClickListener {
                val dialog = Dialog(itemView.context)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.dialog_success)
                val des = dialog.findViewById<TextView>(R.id.txt_desc_popup)
                val remark = dialog.findViewById<TextView>(R.id.txt_remark)
                val confirm = dialog.findViewById<TextView>(R.id.btn_confirm)
                // The shared dialog_success layout has a remark field that this popup does not
                // use.
                remark.visibility = View.GONE
                des.text = resources.getString(R.string.comp_rating_success_popup)
                dialog.show()

                confirm.setOnClickListener {
                    dialog.dismiss()
                }
            }

            btn_rating.setOnClickListener {
                // Passes the whole complaint to the owner, which decides how to collect the
                // rating.
                onClickRating.invoke(complain)
            }
        }
    }


}
