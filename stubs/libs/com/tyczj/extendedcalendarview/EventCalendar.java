// Stand-in for the ExtendedCalendarView fork's event record (not served here): what the app sets
// on an event, with its start and end as Julian days for the calendar to place it.
package com.tyczj.extendedcalendarview;

public class EventCalendar {
    private String eventDate, publishDate, startDate, endDate, id, location, name;
    private String imgPath = "";
    private int color, start, end;

    public void setEventDate(String eventDate) { this.eventDate = eventDate; }
    public void setPublishDate(String publishDate) { this.publishDate = publishDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public void setId(String id) { this.id = id; }
    public void setImgPath(String imgPath) { this.imgPath = imgPath; }
    public void setLocation(String location) { this.location = location; }
    public void setName(String name) { this.name = name; }
    public void setColor(int color) { this.color = color; }
    public void setStart(int start) { this.start = start; }
    public void setEnd(int end) { this.end = end; }

    public String getStartDate() { return startDate; }
    public String getEndDate() { return endDate; }
    public String getId() { return id; }
    public String getImgPath() { return imgPath; }
    public String getName() { return name; }
    public int getStart() { return start; }
    public int getEnd() { return end; }
}
