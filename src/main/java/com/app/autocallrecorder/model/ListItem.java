package com.app.autocallrecorder.model;

/**
 * Base type for list rows; view type 1 marks the extra rows that AppUtils.insertAdEntries adds.
 */
public class ListItem {

    private int viewType;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
