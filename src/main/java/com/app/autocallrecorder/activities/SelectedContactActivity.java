package com.app.autocallrecorder.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.app.autocallrecorder.lite.R;
import com.app.autocallrecorder.model.ContactEntry;
import com.app.autocallrecorder.pages.SettingsScreen;
import com.app.autocallrecorder.task.Prefs;

import java.util.ArrayList;

public class SelectedContactActivity extends BaseActivity {

    private ListView contactList;
    private final ArrayList<ContactEntry> contacts = new ArrayList<>();
    private String listKey;
    private String textKey;
    private int msgResId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_contact);
        boolean isIgnored = getIntent().getBooleanExtra("isIgnored", false);
        if (isIgnored) {
            listKey = "PREF_LIST_IGNORED";
            textKey = "PREF_IGNORED_CONTACT_TXT";
            msgResId = R.string.ignore_contacts_msg;
            setActionBarTitle(getString(R.string.ignored_contacts));
        } else {
            listKey = "PREF_LIST_SELECTED";
            textKey = "PREF_SELECTED_CONTACT_TXT";
            msgResId = R.string.selected_contacts_msg;
            setActionBarTitle(getString(R.string.selected_contacts));
        }
        contactList = findViewById(R.id.lv_contacts);
        Button doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveContacts();
            }
        });
        loadContacts();
    }

    private void loadContacts() {
        ArrayList<String> labels = new ArrayList<>();
        Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            int nameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
            int numberIndex = cursor.getColumnIndex(Phone.NUMBER);
            while (cursor.moveToNext()) {
                ContactEntry contact = new ContactEntry();
                contact.name = cursor.getString(nameIndex);
                contact.number = cursor.getString(numberIndex);
                // One row a number: the same number twice (linked raw contacts) is listed once
                if (TextUtils.isEmpty(contact.number) || contacts.contains(contact)) {
                    continue;
                }
                contacts.add(contact);
                labels.add(contact.name + "\n" + contact.number);
            }
            cursor.close();
        }
        contactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        contactList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));

        ArrayList<ContactEntry> saved = Prefs.loadContacts(this, listKey);
        for (int i = 0; i < contacts.size(); i++) {
            contactList.setItemChecked(i, saved.contains(contacts.get(i)));
        }
    }

    private void saveContacts() {
        ArrayList<ContactEntry> picked = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            if (contactList.isItemChecked(i)) {
                picked.add(contacts.get(i));
            }
        }
        Prefs.saveContacts(this, listKey, picked);
        Prefs.putString(this, textKey, picked.size() + " " + getString(msgResId));
        SettingsScreen.reloadContacts = true;
        finish();
    }
}
