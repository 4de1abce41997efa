package com.lanvitix.android.dld.data.model.response.list;

import java.util.ArrayList;

/**
 * One page of a list: {"content":[..],"totalElements":..,"numberOfElements":..}. Java, because
 * callers read it both as properties and through getters.
 */
public class BaseList<T> {
    /**
     * content starts as an empty list, so an unset page iterates as empty. Both counts start at 0.
     */
    private ArrayList<T> content = new ArrayList<>();
    private int totalElements;
    private int numberOfElements;

    public ArrayList<T> getContent() { return content; }
    /**
     * A null given here replaces the empty default, so getContent can then return null.
     */
    public void setContent(ArrayList<T> content) { this.content = content; }
    public int getTotalElements() { return totalElements; }
    public void setTotalElements(int totalElements) { this.totalElements = totalElements; }
    public int getNumberOfElements() { return numberOfElements; }
    public void setNumberOfElements(int numberOfElements) { this.numberOfElements = numberOfElements; }
}
