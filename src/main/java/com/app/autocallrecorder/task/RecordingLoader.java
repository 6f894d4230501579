/*
 * Process-wide singleton that fills in a Recording's display details. startLoad checks the
 * callback's current RecordTask: it skips the load if that task is already working on the same
 * file, and cancels a task working on a different file. It then runs a new RecordTask on
 * AsyncTask's thread pool. fillDetails fills the file-name fields and duration through AppUtils,
 * sets the date and time text, and builds an avatar from a letter and a color.
 */
package com.app.autocallrecorder.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.a.a.a_2;
import com.app.autocallrecorder.listener.LoadTaskCallback;
import com.app.autocallrecorder.model.Recording;

import java.io.File;
import java.lang.ref.WeakReference;

public class RecordingLoader {
    private final Context appContext;
    private a_2.b avatarGenerator;
    private final com.a.a.a.a colorPalette = com.a.a.a.a.b;
    private RecordingLoader(Context context) {
        appContext = context;
    }

    private static RecordingLoader instance;

    /**
     * Creates the instance lazily and without synchronization. The first caller's context is kept
     * for good; contexts passed later are ignored.
     */
    public static RecordingLoader getInstance(Context context) {
        if (instance == null) {
            instance = new RecordingLoader(context);
        }
        return instance;
    }

    public void startLoad(LoadTaskCallback callback, Recording item) {
        if (shouldStartLoad(item.file, callback)) {
            RecordTask task = new RecordTask(callback, this, item.file);
            // The weak reference is stored before execution, so a later startLoad for the same
            // callback can find this task and either keep it or cancel it.
            callback.setTask(new WeakReference<>(task));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
        }
    }

    public Bitmap getContactPhoto(String phoneNumber) {
        return ContactPhotos.loadContactPhoto(appContext, phoneNumber);
    }

    public Recording fillDetails(Recording recording) {
        // Built once, on the first call.
        if (avatarGenerator == null) {
            avatarGenerator = a_2.a().a();
        }
        if (recording.file != null) {
            recording = AppUtils.enrichRecording(appContext, recording);
            // Duration is read from the file's metadata only when no duration text is already set.
            if (TextUtils.isEmpty(recording.durationText)) {
                recording.durationText = extractDuration(recording.file);
            }
        }
        recording.dateText = AppUtils.formatDate(recording.timestamp);
        recording.timeText = AppUtils.formatTime(recording.timestamp);
        String avatarName;
        int color;
        // Without a contact name, the avatar gets a blank text and a color from the number alone.
        // Otherwise it gets the name's first character and a color from the name plus the number.
        if (TextUtils.isEmpty(recording.contactName)) {
            avatarName = " ";
            color = colorPalette.a(recording.phoneNumber);
        } else {
            avatarName = String.valueOf(recording.contactName.charAt(0));
            color = colorPalette.a(recording.contactName + recording.phoneNumber);
        }
        recording.avatar = avatarGenerator.a(avatarName, color);
        recording.loaded = true;
        return recording;
    }

    /**
     * Returns false only when the callback's live task already holds this same File object; File
     * references are compared with ==, not paths. A live task for another file is cancelled with
     * interruption. An absent or collected task allows a start.
     */
    public static boolean shouldStartLoad(File file, LoadTaskCallback callback) {
        boolean start = true;

        if (callback.getTask() != null) {
            RecordTask task = callback.getTask().get();
            if (task != null) {
                if (task.getFile() == file) {
                    start = false;
                } else {
                    task.cancel(true);
                }
            }
        }
        return start;
    }

    /**
     * Reads METADATA_KEY_DURATION in milliseconds and formats it as HH:MM:SS. Any failure,
     * including a missing value, gives "00:00:00", and the retriever is released in every case.
     */
    private static String extractDuration(File file) {
        String duration;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
            String durationStr = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = AppUtils.formatDuration(Long.parseLong(durationStr));

        } catch (Exception e) {
            duration = AppUtils.formatDuration(0);
            e.printStackTrace();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }
}
