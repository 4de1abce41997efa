/*
 * Shows a calendar of events with a list of the chosen day's events below it. init asks the view
 * model to load events, and each event it emits through addEventCalendar is added to the calendar
 * adapter, which then redraws its days. The showToday value picks a day out of the adapter's day
 * list, and both that day and any tapped day go to initList, which rebuilds the rows. Loading
 * state and alert messages from the view model drive the progress bar, the toasts and session
 * time-out handling.
 */
package com.lanvitix.android.dld.ui.content.event.calendar

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.tyczj.extendedcalendarview.Day
import com.tyczj.extendedcalendarview.ExtendedCalendarView
import com.lanvitix.android.dld.AppConfig
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.LimitSizeTransformation
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import com.lanvitix.android.dld.ui.BaseFragment
import com.lanvitix.android.dld.ui.content.event.detail.EventDetailActivity
import kotlinx.android.synthetic.main.fragment_event_calendar.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class EventCalendarFragment : BaseFragment() {

    private val eventCalendarViewModel: EventCalendarViewModel by viewModel()
    private val appUtil: AppUtil by inject()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_event_calendar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initFragment()
    }

    override fun init() {
        eventCalendarViewModel.loadEvent()
    }

    override fun setObserver() {
        eventCalendarViewModel.loading.observe(viewLifecycleOwner, Observer {
            if (it)
                progressBar.visibility = View.VISIBLE
            else
                progressBar.visibility = View.GONE
        })
        // Messages are routed by marker: one containing "Resource:" is resolved to a string
        // resource, one containing "ONSTO" starts the session time-out with the text after the
        // marker, and anything else is shown as it is.
        eventCalendarViewModel.alertMessage.observe(viewLifecycleOwner, Observer {
            if (it.contains("Resource:")) {
                Toast.makeText(
                    activity,
                    resources.getString(FunctionUtil.getResourceIdFromViewModel(it)),
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else if (it.contains("ONSTO")) {
                appUtil.sessionTimeOut(
                    activity,
                    it.substringAfter("ONSTO")
                )
            } else {
                Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()
            }

        })

        // Today is looked up in the adapter's current day list, so that list must already hold the
        // displayed month when this fires.
        eventCalendarViewModel.showToday.observe(viewLifecycleOwner, Observer {
            initList(
                eventCalendarViewModel.getTodayFromCalendar(
                    calendar.getmAdapter().dayList,
                    it
                )
            )
        })

        // Events arrive one at a time, and refreshDays redraws after each one so the new event is
        // marked on its day.
        eventCalendarViewModel.addEventCalendar.observe(viewLifecycleOwner, Observer {
            calendar.getmAdapter().eventCalendars.add(it)
            calendar.getmAdapter().refreshDays()
        })

    }

    override fun setViewListener() {
        // A tapped day's model goes straight to initList.
        calendar.setOnDayClickListener(ExtendedCalendarView.OnDayClickListener { parent, view, position, id, model ->
            initList(model)
        })
    }

    private fun initList(model: Day?) {
        // Old rows are cleared first so that switching days replaces the list instead of stacking
        // onto it.
        lllist.removeAllViews()

        // A day whose event list is empty skips the loop and only shows its date with the no-event
        // text.
        if (model?.eventCalendars?.size != 0) {
            txt_date.text = FunctionUtil.getDateFromDayCalendar(model!!)
            txt_count.text =
                "${model.eventCalendars.size.toString()} ${resources.getString(R.string.event_count)}"
            for (i in 0 until model.eventCalendars.size) {
                val view = layoutInflater.inflate(R.layout.item_calendar, null)
                val llitem = view.findViewById<RelativeLayout>(R.id.llitem)
                val txtTitle = view.findViewById<MyNoHLTextView>(R.id.txtTitle)
                val txtDate = view.findViewById<MyNoHLTextView>(R.id.txtDate)
                val imgNews = view.findViewById<ImageView>(R.id.imgNews)
                // Events with an empty image path get the default picture; otherwise Glide loads
                // the download URL, scaled to the large-picture limit, with the same default as
                // placeholder.
                if (model.eventCalendars[i].imgPath.isNotEmpty()) {
                    Glide.with(this)
                        .load(appUtil.getDownloadUrl(model.eventCalendars[i].imgPath))
                        .transform(LimitSizeTransformation(AppConfig.PICTURE_LARGE_LIMIT, AppConfig.PICTURE_LARGE_LIMIT))
                        .placeholder(R.mipmap.defualt_news)
                        .into(imgNews)
                } else {
                    imgNews.setImageResource(R.mipmap.defualt_news)
                }
                txtTitle.text = model.eventCalendars[i].name
                // Dates arrive as ISO timestamps with milliseconds and a zone offset, and
                // FunctionUtil formats them; a null or empty end date shows only the start.
                if (!model.eventCalendars[i].endDate.isNullOrEmpty()) {
                    val startDate = FunctionUtil.getDateThaiFromFormat(
                        model.eventCalendars[i].startDate,
                        "yyyy-MM-dd'T'HH:mm:ss.SSSXX"
                    )
                    val endDate =
                        FunctionUtil.getDateThaiFromFormat(
                            model.eventCalendars[i].endDate!!,
                            "yyyy-MM-dd'T'HH:mm:ss.SSSXX"
                        )
                    // When start and end format the same, one date is shown; otherwise the first
                    // two space-separated words of the start are joined to the full end, so a
                    // start of "A B C" with end "D E F" shows "A B - D E F".
                    if (startDate == endDate)
                        txtDate.text = startDate
                    else
                        txtDate.text =
                            "${startDate.split(" ")[0]} ${startDate.split(" ")[1]} - $endDate"
                } else
                    txtDate.text =
                        FunctionUtil.getDateThaiFromFormat(
                            model.eventCalendars[i].startDate,
                            "yyyy-MM-dd'T'HH:mm:ss.SSSXX"
                        )
                // The id is captured for each row so that its click opens the detail screen for
                // that event, passed as the "id" extra.
                val id = model.eventCalendars[i].id
                llitem.setOnClickListener {
                    val intent = Intent(context, EventDetailActivity::class.java)
                    intent.putExtra("id", id)
                    startActivity(intent)
                }
                lllist.addView(view)
            }
        } else {
            txt_date.text = FunctionUtil.getDateFromDayCalendar(model!!)
            txt_count.text = resources.getString(R.string.event_no_event)
        }

    }

    companion object {
        fun newInstance(): EventCalendarFragment {
            return EventCalendarFragment()
        }
    }
}
