// Stand-in for the layernet Thai date picker (not served here): a DialogFragment over Android's
// DatePickerDialog that hands the picked date (month from 0) to an OnDateSetListener.
package com.layernet.thaidatetimepicker.date

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

class DatePickerDialog : DialogFragment() {

    fun interface OnDateSetListener {
        fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int)
    }

    private var listener: OnDateSetListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        return android.app.DatePickerDialog(
            requireContext(),
            { _, year, month, day -> listener?.onDateSet(this, year, month, day) },
            args.getInt("year"), args.getInt("month"), args.getInt("day")
        )
    }

    companion object {
        @JvmStatic
        fun newInstance(listener: OnDateSetListener, year: Int, monthOfYear: Int, dayOfMonth: Int) =
            DatePickerDialog().apply {
                this.listener = listener
                arguments = Bundle().apply {
                    putInt("year", year)
                    putInt("month", monthOfYear)
                    putInt("day", dayOfMonth)
                }
            }
    }
}
