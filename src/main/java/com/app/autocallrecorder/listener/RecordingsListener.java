/*
 * Receives a new list of recordings and whether a filter produced it.
 */
package com.app.autocallrecorder.listener;

import com.app.autocallrecorder.model.Recording;

import java.util.List;

public interface RecordingsListener {

    void onListUpdated(List<Recording> recording, boolean filtered);

}
