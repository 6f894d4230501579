package com.app.autocallrecorder.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.app.autocallrecorder.lite.R;
import com.app.autocallrecorder.task.AppUtils;

import java.io.File;

/**
 * Edits the note of one recording, whose path comes in the "PARAM_FILE_PATH" extra.
 */
public class AddNoteActivity extends BaseActivity {
    private EditText noteInput;
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        // Notes are keyed by the file name alone; the folder of the path plays no part.
        fileName = new File(getIntent().getStringExtra("PARAM_FILE_PATH")).getName();
        noteInput = findViewById(R.id.et_note);
        Button saveButton = findViewById(R.id.btn_save_note);
        String note = AppUtils.readNote(fileName);
        if (note != null) {
            noteInput.setText(note);
            // Puts the cursor after the existing text, ready to add to it.
            noteInput.setSelection(noteInput.length());
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNote();
            }
        });
    }

    private void saveNote() {
        String note = noteInput.getText().toString();
        // An emptied note removes the saved one
        if (note.trim().isEmpty()) {
            AppUtils.deleteNote(fileName);
        } else {
            // Saved as typed. Only the emptiness test trims, so leading and trailing spaces stay.
            AppUtils.saveNote(fileName, note);
        }
        // The keyboard is hidden before finish so it does not stay over the previous screen.
        hideKeyBoard(noteInput);
        finish();
    }
}
