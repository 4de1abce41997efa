/*
 * Binds each survey-history record to a row showing form type, number, owner, province and
 * creation date, and opens the record in a web view when the row is tapped. It reads straight from
 * the list it was given, which is the view model's own list, so rows appended there appear once
 * updateData calls notifyDataSetChanged.
 */
package com.lanvitix.android.dld.ui.form.history

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.data.model.FormHistory
import com.lanvitix.android.dld.ui.WebViewActivity
import java.util.ArrayList
import kotlinx.android.synthetic.main.item_form_history.view.*

class FormHistoryAdapter(var formHistories: ArrayList<FormHistory>) :
    RecyclerView.Adapter<FormHistoryAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_form_history,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val formHistory = formHistories[position]
        holder.bind(formHistory)
    }

    override fun getItemCount(): Int {
        return formHistories.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            formHistory: FormHistory
        ) {
            with(itemView) {
                // getSurveyName yields 0 for a null or unknown type, so the row falls back to the
                // bare label; for type 3 the text is the form_name label, a space, then
                // survey_name3.
                if (getSurveyName(formHistory.answerSurvey?.questionSurveyType) != 0) {
                    txt_formName.text =
                        resources.getString(R.string.form_name) + " " + resources.getString(
                            getSurveyName(formHistory.answerSurvey?.questionSurveyType)
                        )
                } else {
                    txt_formName.text = resources.getString(R.string.form_name)
                }
                txt_formNo.text = formHistory.surveyId
                txt_ownerName.text = resources.getString(R.string.form_owner)
                    .plus(" ").plus(formHistory.farmProfile?.ownerFirstName)
                    .plus(" ").plus(formHistory.farmProfile?.ownerLastName)
                txt_province.text = resources.getString(R.string.form_province)
                    .plus(" ").plus(formHistory.farmProfile?.provinceName)
                // A null createDate skips formatting; otherwise the timestamp goes to FunctionUtil
                // along with the pattern it is written in, an ISO form with milliseconds and a
                // numeric zone offset.
                txt_createDate.text = resources.getString(R.string.form_create_date).plus(" ")
                    .plus(
                        formHistory.createDate?.let {
                            FunctionUtil.getDateThaiAndTimeFromFormat(
                                it,
                                "yyyy-MM-dd'T'HH:mm:ss.SSSXX"
                            )
                        }
                    )
                // The web view learns which record to show from the mode, id and surveyId extras.
                linear_adapter.setOnClickListener {
                    val intent = Intent(context, WebViewActivity::class.java)
                    intent.putExtra("mode","surveyHistory")
                    intent.putExtra("id",formHistory.id)
                    intent.putExtra("surveyId",formHistory.surveyId)
                    context.startActivity(intent)
                }
            }
        }
    }

    // Maps survey types 1 to 5 onto name resources; 0 means no name and is never handed to
    // getString by bind.
    fun getSurveyName(surveyType: Int?):Int {
        return when (surveyType) {
            1 -> R.string.survey_name1
            2 -> R.string.survey_name2
            3 -> R.string.survey_name3
            4 -> R.string.survey_name4
            5 -> R.string.survey_name5
            else -> 0
        }
    }

    // Replaces the list reference and redraws every row; the view model passes the same list it
    // already holds.
    fun updateData(formHistories: ArrayList<FormHistory>) {
        this.formHistories = formHistories
        notifyDataSetChanged()
    }
}
