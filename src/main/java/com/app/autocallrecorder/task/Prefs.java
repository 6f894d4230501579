/*
 * Reads and writes settings in one private SharedPreferences file, prefs_call_recorder, and keeps
 * each contact list in its own file named after the list key. The writers use apply, so changes
 * reach memory at once and disk in the background. getBoolean, putBoolean and getRecordingPath
 * accept a null context; the int and string helpers need a non-null one.
 */
package com.app.autocallrecorder.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.autocallrecorder.model.ContactEntry;

import java.util.ArrayList;
import java.util.Map;

public class Prefs {
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context == null) {
            // A null context gives false, not defaultValue.
            return false;
        }
        SharedPreferences settings = context.getSharedPreferences("prefs_call_recorder", Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context c, String key, boolean value) {
        if (c == null) {
            return;
        }
        SharedPreferences settings = c.getSharedPreferences("prefs_call_recorder", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences("prefs_call_recorder", Context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences("prefs_call_recorder", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences("prefs_call_recorder", Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences("prefs_call_recorder", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getRecordingPath(Context context, String key) {
        if (context == null) {
            // A null context gives an empty string. AppUtils.getRecordingsDir then builds "/.Auto
            // Call Recorder Lite Recordings", since the flag lookup also returns false.
            return "";
        }
        SharedPreferences settings = context.getSharedPreferences("prefs_call_recorder", Context.MODE_PRIVATE);
        if (settings == null) {
            return AppUtils.recordingsRoot;
        }
        // recordingsRoot is used when the key has never been set.
        return settings.getString(key, AppUtils.recordingsRoot);
    }

    /**
     * Stores each entry's name;number text under key_index, such as k_0 and k_1 for key "k", in a
     * file named after the key.
     */
    public static void saveContacts(Context context, String key, ArrayList<ContactEntry> contacts) {
        SharedPreferences settings = context.getSharedPreferences("prefs_call_recorder" + key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Clearing first removes entries beyond the new size, so a shorter list leaves no old
        // indexes behind for loadContacts to count.
        editor.clear();
        for (int i = 0; i < contacts.size(); i++) {
            editor.putString(key + "_" + i, contacts.get(i).toString());
        }
        editor.apply();
    }

    public static ArrayList<ContactEntry> loadContacts(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("prefs_call_recorder" + key, Context.MODE_PRIVATE);
        // The number of entries in the file decides how many key_i values are read, so the indexes
        // must run from 0 without gaps, as saveContacts writes them.
        Map<String, ?> entries = settings.getAll();
        ArrayList<ContactEntry> list = new ArrayList<>();
        // Entries are read back in the index order saveContacts gave them
        for (int i = 0; i < entries.size(); i++) {
            String data = entries.get(key + "_" + i).toString();
            // tokens[0] is the name and tokens[1] is the number, in the order
            // ContactEntry.toString wrote them.
            String tokens[] = data.split(";");
            ContactEntry contact = new ContactEntry();
            contact.name = tokens[0];
            contact.number = tokens[1];
            list.add(contact);
        }
        return list;
    }
}
