/*
 * Represents one recorded call in a list: its file plus details parsed from the file name or
 * filled in by RecordingLoader, with its identity taken from the file.
 */
package com.app.autocallrecorder.model;

import android.graphics.Bitmap;

import com.a.a.a_2;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

public class Recording extends ListItem implements Serializable {
    /**
     * The transient avatar and photo are lost on serialization and must be built again afterwards.
     */
    public transient a_2 avatar;
    public File file;
    public Date timestamp;
    public String phoneNumber;
    public String contactName;
    public boolean incoming;
    public String dateText;
    public String durationText;
    public String timeText;
    public String notes;
    public boolean selected;
    /**
     * RecordingLoader.fillDetails sets this once the date, time, duration and avatar fields are
     * filled.
     */
    public boolean loaded;
    public transient Bitmap photo;

    @Override
    public int hashCode() {
        return file == null ? super.hashCode() : file.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // When file is null, equality falls back to object identity from Object.
        return file == null ? super.equals(obj) : file.equals(((Recording) obj).file);
    }
}
