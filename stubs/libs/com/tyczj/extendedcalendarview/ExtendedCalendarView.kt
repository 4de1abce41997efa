// Stand-in for the ExtendedCalendarView fork the app was written against (not served here): a
// month grid of days built in code that marks the days holding events and reports taps on a day.
package com.tyczj.extendedcalendarview

import android.content.Context
import android.graphics.Color
import android.text.format.Time
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class ExtendedCalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    fun interface OnDayClickListener {
        fun onDayClicked(adapter: AdapterView<*>, view: View, position: Int, id: Long, day: Day)
    }

    private val adapter = CalendarAdapter(context)
    private val title = TextView(context).apply { gravity = Gravity.CENTER }
    private var onDayClickListener: OnDayClickListener? = null

    init {
        orientation = VERTICAL
        val header = LinearLayout(context)
        header.addView(Button(context).apply { text = "<"; setOnClickListener { showMonth(-1) } })
        header.addView(title, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        header.addView(Button(context).apply { text = ">"; setOnClickListener { showMonth(1) } })
        addView(header)
        val weekdays = LinearLayout(context)
        for (name in DateFormatSymbols.getInstance().shortWeekdays.drop(1)) {
            weekdays.addView(TextView(context).apply { text = name; gravity = Gravity.CENTER }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        addView(weekdays)
        // measured at full height so that every week shows, also inside a ScrollView
        val grid = object : GridView(context) {
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
        }
        grid.numColumns = 7
        grid.adapter = adapter
        grid.setOnItemClickListener { parent, view, position, id ->
            adapter.getItem(position)?.let { onDayClickListener?.onDayClicked(parent, view, position, id, it) }
        }
        addView(grid, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        showMonth(0)
    }

    private fun showMonth(step: Int) {
        adapter.month.add(Calendar.MONTH, step)
        adapter.refreshDays()
        title.text = SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(adapter.month.time)
    }

    fun getmAdapter() = adapter

    fun setOnDayClickListener(listener: OnDayClickListener) {
        onDayClickListener = listener
    }
}

/** One day of the month shown; month starts at 0 as in java.util.Calendar. */
class Day(val day: Int, val year: Int, val month: Int) {
    val eventCalendars = ArrayList<EventCalendar>()

    fun addEvent(event: EventCalendar) {
        eventCalendars.add(event)
    }
}

/**
 * The days of the month shown (dayList, the 1st first) and the events to lay on them: refreshDays
 * rebuilds dayList, giving each day the events whose Julian start..end span holds it.
 */
class CalendarAdapter(private val context: Context) : BaseAdapter() {
    val dayList = ArrayList<Day>()
    val eventCalendars = ArrayList<EventCalendar>()
    internal val month: Calendar = Calendar.getInstance().apply {
        set(Calendar.DAY_OF_MONTH, 1)
        set(Calendar.HOUR_OF_DAY, 12)
    }
    private var leadingBlanks = 0

    fun refreshDays() {
        dayList.clear()
        leadingBlanks = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
        val date = month.clone() as Calendar
        for (d in 1..month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            date.set(Calendar.DAY_OF_MONTH, d)
            val day = Day(d, date.get(Calendar.YEAR), date.get(Calendar.MONTH))
            val millis = date.timeInMillis
            val julianDay = Time.getJulianDay(millis, TimeUnit.MILLISECONDS.toSeconds(date.timeZone.getOffset(millis).toLong()))
            eventCalendars.filter { julianDay in it.start..it.end }.forEach { day.addEvent(it) }
            dayList.add(day)
        }
        notifyDataSetChanged()
    }

    override fun getCount() = leadingBlanks + dayList.size

    override fun getItem(position: Int): Day? = dayList.getOrNull(position - leadingBlanks)

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView as? TextView ?: TextView(context).apply {
            gravity = Gravity.CENTER
            setPadding(0, 24, 0, 24)
        }
        val day = getItem(position)
        view.text = day?.day?.toString() ?: ""
        view.setBackgroundColor(if (day?.eventCalendars.isNullOrEmpty()) Color.TRANSPARENT else Color.rgb(165, 214, 167))
        return view
    }
}
