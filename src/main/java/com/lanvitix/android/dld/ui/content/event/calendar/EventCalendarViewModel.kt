/*
 * Fetches every event from the API, turns each one into calendar entries and publishes them
 * through LiveData for a calendar screen. loadEvent sets the loading flag, runs the request on the
 * io scheduler and, on an "OK" code, hands the list to setCalendar on the main thread. setCalendar
 * pushes one EventCalendar for each day an event covers into addEventCalendar, one value at a
 * time. It then emits a Day for the current date holding the events that start today.
 * getTodayFromCalendar is a separate lookup that finds a Day in a list by day, month and year.
 */
package com.lanvitix.android.dld.ui.content.event.calendar

import android.text.format.Time
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tyczj.extendedcalendarview.Day
import com.tyczj.extendedcalendarview.EventCalendar
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.data.model.content.Event
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class EventCalendarViewModel(
        private val api: Api,
        private val commonRepository: CommonRepository) : BaseViewModel() {

    /**
     * Emitted once per successful load, after every entry for the list has been pushed to
     * addEventCalendar.
     */
    private val _showToday = MutableLiveData<Day>()
    val showToday: LiveData<Day>
        get() = _showToday

    /**
     * Set once for each covered day of each event. LiveData keeps only the latest value, so an
     * observer has to handle each one as it arrives.
     */
    private val _addEventCalendar = MutableLiveData<EventCalendar>()
    val addEventCalendar: LiveData<EventCalendar>
        get() = _addEventCalendar

    fun loadEvent() {
        _loading.value = true
        disposeBag.add(
                api.getEvent(commonRepository.getToken(),null,null,1,null,0,9999)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // Only an "OK" code counts as success. Any other code goes to
                            // onApiError with the failure message.
                            if (it.code == "OK") {
                                _loading.value = false
                                val event = ArrayList<Event>()
                                // When content is empty the list stays empty, and setCalendar
                                // still emits today's Day with no events.
                                if (it.data?.content?.size == 0) {

                                } else {
                                    event.addAll(it.data!!.content!!)
                                }
                                setCalendar(event)
                            } else {
                                onApiError(R.string.msg_calling_api_fail)
                            }
                        }, {
                            handleGeneralApiError(it)
                        })
        )
    }

    /**
     * Walks the events in order, emitting calendar entries for each one, then publishes today's
     * Day.
     */
    private fun setCalendar(event: ArrayList<Event>) {
        val dayToday = getDayToday()

        for (i in 0 until event.size) {
            // Colour 10 is passed for every event.
            addEventToCalendar(event[i], 10)

            // Only the start date is checked. A multi-day event that began on an earlier day is
            // not added to today's Day, even though addEventToCalendar still covers today.
            if(isToday(event[i].startDate)){
                dayToday.addEvent(getEventCalendarObject(event[i]))
            }
        }

        _showToday.value = dayToday
    }

    private fun addEventToCalendar(event:Event ,color: Int) {
        try {
            val cal = Calendar.getInstance()
            val tz = TimeZone.getDefault()
            val dates = ArrayList<Date>()
            if (!event.startDate.isNullOrEmpty()) {//event contains start date
                // If parsing fails or getUnixFromDateFormat gives null, an exception is thrown and
                // the catch skips this event.
                val beginTime = Date(FunctionUtil.getUnixFromDateFormat(event.startDate!!,"yyyy-MM-dd'T'HH:mm:ss.SSSXX")!!)

                if (!event.endDate.isNullOrEmpty()) { //event contains end date
                    val endTime = Date(FunctionUtil.getUnixFromDateFormat(event.endDate!!,"yyyy-MM-dd'T'HH:mm:ss.SSSXX")!!)
                    dates.addAll(getDaysBetweenDates(beginTime, endTime))
                } else { // event doesn't contain end date
                    dates.add(beginTime)
                }
            }

            // With no start date, dates is empty and nothing is emitted. Each day gets its own new
            // EventCalendar because each one is posted separately.
            for (i in 0 until dates.size) { // set event to every day in period
                //create event
                val eventCal = getEventCalendarObject(event)

                eventCal.setColor(color)

                // The formatter uses the device's default time zone, so the day taken here is the
                // local day.
                val date = SimpleDateFormat("yyyy-MM-dd").format(dates[i]).split("-")
                val year = date[0].toInt()
                val month = date[1].toInt() - 1// in the calendar library the month start from 0 so to get the correct month -1
                val day = date[2].toInt()

                // set leaves the seconds and milliseconds from getInstance in place, which does
                // not change the julian day.
                cal.set(year, month, day, 0, 0)

                //set start calendar
                var time = cal.timeInMillis
                // getJulianDay expects the UTC offset in seconds. For example, an offset of
                // 25200000 ms becomes 25200. The offset is read for this instant, so daylight
                // saving time is taken into account.
                var julianDay = Time.getJulianDay(time, TimeUnit.MILLISECONDS.toSeconds(tz.getOffset(cal.timeInMillis).toLong()))
                eventCal.setStart(julianDay)

                // The end is 23:59 on the same date, so start and end get the same julian day and
                // each entry spans exactly one day.
                cal.set(year, month, day, 23, 59)
                //set end calendar
                time = cal.timeInMillis
                julianDay = Time.getJulianDay(time, TimeUnit.MILLISECONDS.toSeconds(tz.getOffset(cal.timeInMillis).toLong()))

                eventCal.setEnd(julianDay)

                //add event to the dates
                _addEventCalendar.value = eventCal

            }
        } catch (e: Exception) {
            // A failure stops the rest of this event's days, but setCalendar goes on with the next
            // event.
            e.printStackTrace()
        }
    }

    private fun getEventCalendarObject(event: Event): EventCalendar {
        val eventCal = EventCalendar()
        eventCal.setEventDate(event.startDate)
        eventCal.setPublishDate(event.createDate)
        eventCal.setStartDate(event.startDate)
        eventCal.setEndDate(event.endDate)
        eventCal.setId(event.id)
        if (event.thumbnailsPath != null)
            eventCal.setImgPath(event.thumbnailsPath!!)
        eventCal.setLocation(event.placeOfEvent)
        eventCal.setName(event.title)
        return eventCal
    }

    /**
     * Builds a Day for the current local date with a zero-based month. Note that the constructor
     * takes day, year, month in that order.
     */
    private fun getDayToday(): Day {
        val date = Calendar.getInstance().time
        val dateString = SimpleDateFormat("dd-MM-yyyy").format(date).split("-")

        val day = dateString[0].toInt()
        val month = dateString[1].toInt() - 1// in the calendar library the month start from 0 so to get the correct month -1
        val year = dateString[2].toInt()

        return Day(day, year, month)
    }

    /**
     * The event string is parsed with its own offset and then formatted as a local day. Both sides
     * use one-based months, so no adjustment is needed. A null or unparseable value returns false
     * through the catch.
     */
    private fun isToday(eventDay:String?):Boolean{
        return try {
            val sdfInput = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXX",Locale.ENGLISH)

            val eventDate = sdfInput.parse(eventDay!!)!!

            val sdfOutput = SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH)

            val date = sdfOutput.format(eventDate).split("-")

            //event day stuff
            val eDay = date[0].toInt()
            val eMonth =  date[1].toInt()
            val eYear = date[2].toInt()



            //today stuff
            val todayDate = Calendar.getInstance().time
            val todayDateString = SimpleDateFormat("dd-MM-yyyy").format(todayDate).split("-")

            val tDay = todayDateString[0].toInt()
            val tMonth = todayDateString[1].toInt()
            val tYear = todayDateString[2].toInt()

            //check if today equal the events day
            tDay == eDay && eMonth == tMonth && tYear == eYear
        } catch (e: Exception) {
            false
        }
    }


    /**
     * Scans the whole list and returns the last match, or null if nothing matches. Months are
     * compared as they are, so today must use the same month base as the list.
     */
    fun getTodayFromCalendar(dayArrayList: ArrayList<Day>,today:Day):Day?{
        var dayToday:Day? = null

        for(i in 0 until dayArrayList.size){
            if(dayArrayList[i].day == today.day && dayArrayList[i].month == today.month && dayArrayList[i].year == today.year)
                dayToday  = dayArrayList[i]
        }

        return dayToday
    }

    //region helper methods
    private fun getDaysBetweenDates(startDate: Date, endDate: Date): ArrayList<Date> {
        val dates = ArrayList<Date>()
        val calendar = GregorianCalendar()
        calendar.time = startDate
        // Only the start is cleared to midnight. The end keeps its time, so an end at exactly
        // midnight still includes that day.
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        // Steps one day at a time from the start's day at midnight while the stepped instant is at
        // or before the end, so a start at 18:00 on the 1st and an end at 10:00 on the 3rd gives
        // the 1st, 2nd and 3rd.
        while (calendar.time.time <= endDate.time) {
            dates.add(calendar.time)
            calendar.add(Calendar.DATE, 1)
        }
        return dates
    }
}
