/*
 * Static helpers shared by the recorder, many of which read details back out of recording file
 * names. Each name carries its details between text markers: start time in milliseconds between
 * TP1 and TP2, the phone number between TP3 and TP4, and the call direction between TP4 and TP5.
 * enrichRecording combines these parsers with a contacts lookup and a note read from a .Notes
 * folder, keyed by the file name without its extension. The other helpers format dates and
 * durations, move, rename and share files, build the recordings folder from preferences, and pad
 * list data with view-type-1 rows.
 */
package com.app.autocallrecorder.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Contacts;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.app.autocallrecorder.activities.SplashScreenActivity;
import com.app.autocallrecorder.listener.RecordingChangeListener;
import com.app.autocallrecorder.model.ListItem;
import com.app.autocallrecorder.model.Recording;
import com.app.autocallrecorder.lite.R;
import com.app.autocallrecorder.receiver.OutgoingReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtils {
    /**
     * Default place for recordings on external storage; it is also the parent of the notes folder
     * and the fallback used by Prefs.getRecordingPath.
     */
    public static final String recordingsRoot = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "Auto Call Recorder Lite";
    /**
     * Each recording's note is stored here as its file name without extension plus ".txt".
     */
    private static final File notesDirectory = new File(recordingsRoot + File.separator + ".Notes");
    public static String notificationChannel = "call-channel";
    public static final String FILE_PREFIX = "Rec";
    private static final DecimalFormat decimalFormat = new DecimalFormat("#.##");

    /**
     * Returns the matching contact's name for the number, or an empty string when no contact
     * matches or any step throws; a null cursor also ends in the catch.
     */
    public static String lookupContactName(Context context, String phoneNumber) {
        String callerName = "";
        try {
            // Starts with the older Contacts.Phones filter URI and its "name" column; both are
            // replaced when the PhoneLookup class below is found.
            Uri adapterUri = Contacts.Phones.CONTENT_FILTER_URL;
            String[] projection = {"name"};
            // Use the newer ContactsContract provider through reflection when it is available.
            try {
                Class<?> uriClass = Class.forName("android.provider.ContactsContract$PhoneLookup");
                Field contentFilterUriField = uriClass.getField("CONTENT_FILTER_URI");
                // CONTENT_FILTER_URI is a static field, so the argument passed to get is ignored.
                adapterUri = (Uri) contentFilterUriField.get(adapterUri);
                projection = new String[]{"display_name"};
            } catch (Exception e) {
            }
            // The number is URL-encoded and appended, so the provider filters rows by it.
            Uri personUri = Uri.withAppendedPath(adapterUri, Uri.encode(phoneNumber));
            ContentResolver cr = context.getContentResolver();
            Cursor c = cr.query(personUri, projection, null, null, null);
            // Only the first matching row's name is used.
            if (c.moveToFirst()) {
                callerName = c.getString(0);
            }
            c.close();
        } catch (Exception e) {

        }
        return callerName;
    }

    /**
     * Takes the text between the TP3 and TP4 markers. For example, "xTP3555TP4y" gives indexes 4
     * to 7, which is "555". The result is null when substring throws because of missing or
     * misplaced markers.
     */
    public static String parseNumber(String recFileName) {
        try {
            return recFileName.substring(recFileName.indexOf("TP3") + 3, recFileName.indexOf("TP4"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param recFileName file name to retrieve call direction from
     * @return true if the call was incoming, see {@link OutgoingReceiver#incomingType}
     */
    public static boolean isIncomingCall(String recFileName) {
        try {
            // The text between TP4 and TP5 is compared with OutgoingReceiver.incomingType. Any
            // parse failure counts as an outgoing call.
            String incoming = recFileName.substring(recFileName.indexOf("TP4") + 3, recFileName.indexOf("TP5"));
            return incoming.equals(OutgoingReceiver.incomingType);
        } catch (Exception e) {
            System.out.println("AppUtils.getIsInComing " + e.getMessage());
            return false;
        }
    }

    /**
     * Compares local calendar day numbers in either order and is true only when they differ by
     * more than days. A null date or a negative days value gives false.
     */
    public static boolean isOlderThanDays(Date date, int days) {
        if (date == null) {
            return false;
        }
        if (days < 0) {
            return false;
        }
        Calendar calenderA = Calendar.getInstance();
        Calendar calenderB = Calendar.getInstance();
        calenderA.setTime(date);
        calenderB.setTimeInMillis(System.currentTimeMillis());
        // Adding the zone and DST offsets before dividing by a day turns UTC milliseconds into a
        // local day number. For example, 23:30 one day and 00:10 the next are 40 minutes apart but
        // differ by one day, so days = 0 yields true.
        long dayA = (calenderA.getTimeInMillis() + calenderA.get(Calendar.ZONE_OFFSET) + calenderA.get(Calendar.DST_OFFSET)) / DateUtils.DAY_IN_MILLIS;
        long dayB = (calenderB.getTimeInMillis() + calenderB.get(Calendar.ZONE_OFFSET) + calenderB.get(Calendar.DST_OFFSET)) / DateUtils.DAY_IN_MILLIS;

        return Math.abs(dayB - dayA) > days;

    }

    /**
     * Reads the text between TP1 and TP2 as epoch milliseconds. The result is null when either
     * marker is absent or the text is not a long.
     */
    public static Date parseRecordingDate(String fileName) {
        try {
            int startIndex = fileName.indexOf("TP1");
            int endIndex = fileName.indexOf("TP2");
            if (startIndex < 0 || endIndex < 0) {
                return null;
            }
            String dateStr = fileName.substring(startIndex + 3, endIndex);
            return new Date(Long.parseLong(dateStr));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null date or a formatting failure gives a single space. Otherwise the result is a month
     * abbreviation, a two-digit day and a four-digit year in the default locale.
     */
    public static String formatDate(Date d) {
        if (d == null) {
            return " ";
        }
        String dateOfRecording = " ";
        try {
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy");
            dateOfRecording = simpleDateFormat.format(d);
        } catch (Exception err) {

        }
        return dateOfRecording;
    }

    /**
     * Uses a 12-hour clock with an AM/PM marker in the default locale.
     */
    public static String formatTime(Date d) {

        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");
        return simpleDateFormat.format(d);
    }

    /** Moves oldLocation to newLocation; false when nothing or only part was copied. */
    public static boolean copyFile(File oldLocation, File newLocation) {
        try {
            // Both paths must be files, and the target must be absent or writable. Otherwise
            // nothing is copied and false is returned.
            if (!oldLocation.isDirectory() && !newLocation.isDirectory()) {
                if (!newLocation.exists() || newLocation.canWrite()) {
                    // The target's parent folders are created first so the output stream can open.
                    File newFile = new File(newLocation.getParent());
                    if (!newFile.exists()) {
                        newFile.mkdirs();
                    }

                    try (InputStream in = new FileInputStream(oldLocation);
                         OutputStream out = new FileOutputStream(newLocation)) {
                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        int len;
                        // Copies in chunks of up to 1024 bytes until read returns -1 at the end of
                        // the file.
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                        out.flush();
                    }
                    // Deletion comes only after try-with-resources has closed both streams without
                    // an exception, so a failed copy leaves the source in place.
                    oldLocation.delete();
                    return true;
                }
            }
        } catch (FileNotFoundException ex) {
            Log.e("tag", ex.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        return false;
    }

    public static void showToast(View v, int resourceId) {
        // Resolves the string resource through the view's context before handing it on.
        String message = v.getContext().getResources().getString(resourceId);
        showToastMessage(v, message);
    }

    public static void showToastMessage(View v, String message) {
        // A null view or an empty message shows nothing.
        if (v == null || TextUtils.isEmpty(message)) {
            return;
        }
        Context context = v.getContext();
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * True when the network's ISO country code is anything other than "in", compared ignoring
     * case.
     */
    public static boolean isNetworkOutsideIndia(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierNetwork = manager.getNetworkCountryIso();
        String country = "in"; //Code for India
        return !carrierNetwork.equalsIgnoreCase(country);
    }

    private static String stripExtension(String fileName) {
        // Cuts the name at the last dot, so "a.b.c" becomes "a.b"; the name must contain a dot for
        // substring to succeed.
        return (fileName.substring(0, fileName.lastIndexOf(".")));
    }

    /**
     * Returns false both when no note exists and when the delete fails.
     */
    public static boolean deleteNote(String fileName) {
        File noteFile = new File(notesDirectory + File.separator + stripExtension(fileName) + ".txt");
        if (noteFile.exists()) {
            return noteFile.delete();
        }
        return false;
    }

    /**
     * Replaces any existing note by deleting and recreating its file, then writes the text in the
     * default charset. Failures are only printed.
     */
    public static void saveNote(String fileName, String note) {
        if (!notesDirectory.exists()) {
            notesDirectory.mkdirs();
        }
        File noteFile = new File(notesDirectory.getPath(), stripExtension(fileName) + ".txt");
        if (noteFile.exists()) {
            noteFile.delete();
        }
        try {
            noteFile.createNewFile();
            try (FileOutputStream writer = new FileOutputStream(noteFile)) {
                writer.write(note.getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no note file exists or reading throws. The buffer is sized to the file
     * length and decoded with the default charset, as saveNote wrote it.
     */
    public static String readNote(String fileName) {
        File noteFile = new File(notesDirectory.getPath(), stripExtension(fileName) + ".txt");
        if (!noteFile.exists()) {
            return null;
        }
        byte[] contents = null;
        String contentText = null;
        try {
            contents = new byte[(int) noteFile.length()];
            try (FileInputStream fis = new FileInputStream(noteFile)) {
                fis.read(contents);
                contentText = new String(contents);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentText;
    }

    /**
     * Starts the splash activity as a launcher entry in a new task and clears the existing task,
     * so the app opens from its first screen.
     */
    public static void restartApp(Context context) {
        ComponentName componentName = new Intent(context, SplashScreenActivity.class).getComponent();
        Intent restartIntent = new Intent(Intent.ACTION_MAIN);
        restartIntent.setComponent(componentName);
        restartIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(restartIntent);
    }

    public static void shareFiles(Activity context, ArrayList<Uri> uris) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // On Android N and later, calls StrictMode.disableDeathOnFileUriExposure through
                // reflection so the file URIs built by shareFile can be put in the intent. A
                // failed lookup is only printed.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // Gives receivers read access to the URIs and opens a chooser titled from
            // share_recording_via. When no app can handle the intent, the exception is printed.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("audio/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            context.startActivity(Intent.createChooser(shareIntent,
                    context.getResources().getString(R.string.share_recording_via)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static File getRecordingsDir(Context context) {
        // The folder name gets a leading dot unless PREF_SHOW_SOUND_FILE is true. Its parent is
        // PREF_RECORDING_PATH, or recordingsRoot when that is unset.
        boolean hide = !Prefs.getBoolean(context, "PREF_SHOW_SOUND_FILE", false);
        String directoryName = (hide ? "." : "") + "Auto Call Recorder Lite Recordings";
        String path = Prefs.getRecordingPath(context, "PREF_RECORDING_PATH") + File.separator +
                directoryName;
        return new File(path);
    }

    public static File[] listRecordings(Context context) {
        // File.listFiles returns null when the folder does not exist or cannot be listed.
        return getRecordingsDir(context).listFiles();
    }

    public static void shareFile(Activity context, File file) {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(file));
        shareFiles(context, uris);
    }

    public static String formatDuration(long durationInMillis) {
        // Splits milliseconds into whole hours, minutes and seconds and drops the leftover
        // milliseconds. For example, 3725500 gives 1 hour with 125500 left, then 2 minutes with
        // 5500 left, then 5 seconds: "01:02:05".
        int hours = (int) (durationInMillis / (60 * 60 * 1000));
        int remaining = (int) (durationInMillis % (60 * 60 * 1000));
        int minutes = remaining / (60 * 1000);
        remaining = remaining % (60 * 1000);
        int seconds = remaining / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    // Adds an item of view type 1 after the second entry and then after every tenth entry
    public static <T extends ListItem>  void insertAdEntries(List<T> src, List<T> dest, Class<T> cls) {
        // dest is always cleared first. A null or empty src yields one new row, unless cls cannot
        // be instantiated.
        dest.clear();
        if (src == null || src.size() == 0) {
            T item = newItem(cls);
            if (item != null) {
                dest.add(item);
            }
            return;
        }
        int count = 0;
        int limit = 1;
        // With 13 entries, dest gets src 0 and 1, a new row, src 2 to 11, a new row, then src 12,
        // for 15 rows in total.
        while (count < src.size()) {
            dest.add(src.get(count));
            if (count == limit) {
                T item = newItem(cls);
                if (item != null) {
                    dest.add(item);
                }
                limit += 10;
            }
            count += 1;
        }
    }

    public static Recording enrichRecording(Context context, Recording recording) {
        // Fills number, contact name, direction and notes in place and returns the same object;
        // recording.file must be set.
        String fileName = recording.file.getName();
        recording.phoneNumber = parseNumber(fileName);
        recording.contactName = lookupContactName(context, recording.phoneNumber);
        recording.incoming = isIncomingCall(fileName);
        recording.notes = readNote(recording.file.getName());
        return recording;
    }

    /**
     * cls needs an accessible no-argument constructor. A reflection failure is printed and returns
     * null; otherwise the new row is tagged as view type 1.
     */
    private static <T extends ListItem>  T newItem(Class<T> cls) {
        T item = null;
        try {
            item = cls.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (item != null) {
            item.setViewType(1);
        }
        return item;
    }

    public static void scanMediaFiles(Context context, String[] filePaths) {
        // Asks the media scanner to index the paths with no MIME types and no completion callback.
        // Null or empty arrays are skipped.
        if (filePaths == null || filePaths.length == 0) {
            return;
        }
        MediaScannerConnection.scanFile(context, filePaths,  null, null);
    }

    public static int getColorCompat(Context context, int resourceId) {
        // Context.getColor exists only from API 23; older versions use the Resources method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(resourceId);
        } else {
            return context.getResources().getColor(resourceId);
        }

    }

    public static boolean shouldShowPermissionRationale(Activity activity, String permission) {
        // Before API 23 there is no runtime permission rationale, so the answer is always false
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.shouldShowRequestPermissionRationale(permission);
        } else {
            return false;
        }
    }

    public static void renameRecording(Context context, Recording recording, String phoneNumber,
                                       RecordingChangeListener listener) {
        // Rewrites the number between TP3 and TP4 in the full path and renames the file. Only a
        // successful rename updates the recording and notifies the listener.
        if (context == null) {
            return;
        }
        String path = recording.file.getAbsolutePath();
        String newPath;
        // Fast path for when the stored number still matches the file name. For example,
        // "/d/xTP3111TP4y" with 222 becomes "/d/xTP3222TP4y".
        if (path.contains("TP3" + recording.phoneNumber + "TP4")) {
            newPath = path.replace("TP3" + recording.phoneNumber + "TP4", "TP3" + phoneNumber + "TP4");
        } else {
            // Reached when the stored number differs from the file name, including when it is null
            // (the search text is then "TP3nullTP4"). The text between the markers is replaced by
            // position, so the path must contain both markers.
            String startPath = path.substring(0, path.indexOf("TP3"));
            newPath = startPath + "TP3" + phoneNumber + path.substring(path.indexOf("TP4"));
        }
        File renamed = new File(newPath);
        boolean ok = recording.file.renameTo(renamed);
        if (ok) {
            recording.file = renamed;
            recording.phoneNumber = phoneNumber;
            if (listener != null) {
                listener.onRecordingChanged(recording);
            }
        }
    }

    /**
     * True on Android 9 (API 28) and newer.
     */
    public static boolean isAndroidPOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
