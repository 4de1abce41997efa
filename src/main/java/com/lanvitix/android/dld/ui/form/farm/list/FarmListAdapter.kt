/*
 * Binds each Farm to an item_farm row, joining label resources with the farm's fields and using an
 * empty string for any null field. Edit clicks go back to the list's owner through onEditClick.
 * The survey button starts AnimalActivity with the farm's id and farmCode as extras. updateData
 * swaps in a new list and redraws every row.
 */
package com.lanvitix.android.dld.ui.form.farm.list

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.Farm
import com.lanvitix.android.dld.ui.form.AnimalActivity
import java.util.ArrayList
import kotlinx.android.synthetic.main.item_farm.view.*

/**
 * Farm rows: owner, ID card, place and province, with buttons to edit the farm and to start a
 * survey of it.
 */
class FarmListAdapter(var farms: ArrayList<Farm>, private val onEditClick: (Farm) -> Unit) :
    RecyclerView.Adapter<FarmListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_farm, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(farms[position])
    }

    override fun getItemCount(): Int {
        return farms.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(farm: Farm) {
            with(itemView) {
                // Label, space, first name, space, last name; a farm with neither name shows the
                // label followed by two spaces.
                txt_ownerName.text = resources.getString(R.string.form_owner)
                    .plus(" ").plus(farm.ownerFirstName ?: "")
                    .plus(" ").plus(farm.ownerLastName ?: "")
                txt_idCard.text = resources.getString(R.string.farm_idcard)
                    .plus(" ").plus(farm.idCard ?: "")
                txt_place.text = farm.placeName ?: ""
                txt_province.text = resources.getString(R.string.form_province)
                    .plus(" ").plus(farm.provinceName ?: "")
                // Both listeners are set again on every bind, so a recycled row acts on the farm
                // it now shows.
                btn_edit.setOnClickListener {
                    onEditClick(farm)
                }
                btn_survey.setOnClickListener {
                    val intent = Intent(context, AnimalActivity::class.java)
                    // The extras are keyed "farmId" and "farmCode"; either can be null when the
                    // farm lacks it.
                    intent.putExtra("farmId", farm.id)
                    intent.putExtra("farmCode", farm.farmCode)
                    context.startActivity(intent)
                }
            }
        }
    }

    // Keeps the passed list itself rather than a copy, then redraws every row instead of
    // signalling single changes.
    fun updateData(farms: ArrayList<Farm>) {
        this.farms = farms
        notifyDataSetChanged()
    }
}
