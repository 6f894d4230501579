package com.app.autocallrecorder.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.inapp.BillingHelper;

import com.app.autocallrecorder.listener.LoadTaskCallback;
import com.app.autocallrecorder.listener.RecordingChangeListener;
import com.app.autocallrecorder.lite.R;
import com.app.autocallrecorder.model.Recording;
import com.app.autocallrecorder.pages.BasePage;
import com.app.autocallrecorder.pages.SettingsScreen;
import com.app.autocallrecorder.task.AppUtils;
import com.app.autocallrecorder.task.Prefs;
import com.app.autocallrecorder.task.RecordTask;
import com.app.autocallrecorder.task.RecordingLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, RecordingChangeListener {
    /**
     * Read and cleared in onResume, which then reloads the list once.
     */
    public static boolean newRecordingAdded;
    private static final int PERMISSION_REQUEST_CODE = 1;

    private View listContent;
    private TextView emptyText;
    private RecordingAdapter adapter;
    private final ArrayList<Recording> recordings = new ArrayList<>();
    /**
     * recordings holds only real files. rows is what the list shows, with ad rows when ads are on,
     * and adapter positions index rows.
     */
    private final ArrayList<Recording> rows = new ArrayList<>();
    private BasePage page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated and kept so onBackPressed can put the list back after a page.
        listContent = getLayoutInflater().inflate(R.layout.activity_main, null);
        setContentView(listContent);
        ListView listView = listContent.findViewById(R.id.lv_recordings);
        emptyText = listContent.findViewById(R.id.tv_empty);
        adapter = new RecordingAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // Asked before loading: on a first run the list may stay empty until storage is granted.
        requestMissingPermissions();
        // The store is asked once, at the start, what the user owns
        new BillingHelper(this);
        loadRecordings();
        if (shouldShowAds()) {
            showInterstitialAd();
        }
    }

    private void requestMissingPermissions() {
        // Below Android 6, permissions are granted at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        ArrayList<String> wanted = new ArrayList<>();
        wanted.add(Manifest.permission.RECORD_AUDIO);
        wanted.add(Manifest.permission.READ_PHONE_STATE);
        wanted.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
        wanted.add(Manifest.permission.READ_CONTACTS);
        wanted.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        wanted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The notification permission exists only from Android 13.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            wanted.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : wanted) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Asks only for what is missing; nothing is requested when all are held.
        if (!missing.isEmpty()) {
            requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reloads whatever the user chose; a denial just leaves the list as it was.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Storage may have just been granted
            loadRecordings();
        }
    }

    private void loadRecordings() {
        recordings.clear();
        // The stored value is an index into call_delete_days, default 4, and that array gives the
        // number of days kept.
        int deleteChoice = Prefs.getInt(this, "PREF_RECORD_DELETE", 4);
        int keepDays = getResources().getIntArray(R.array.call_delete_days)[deleteChoice];
        File[] files = AppUtils.listRecordings(this);
        if (files != null) {
            for (File file : files) {
                Date date = AppUtils.parseRecordingDate(file.getName());
                // Old recordings are deleted with their notes here, on every load.
                if (AppUtils.isOlderThanDays(date, keepDays)) {
                    AppUtils.deleteNote(file.getName());
                    file.delete();
                    continue;
                }
                Recording recording = new Recording();
                recording.file = file;
                recording.timestamp = date;
                recording.phoneNumber = AppUtils.parseNumber(file.getName());
                recordings.add(recording);
            }
        }
        // Newest first
        Collections.sort(recordings, new Comparator<Recording>() {
            @Override
            public int compare(Recording a, Recording b) {
                // A missing date counts as 0, so such recordings sort last.
                long timeA = a.timestamp == null ? 0 : a.timestamp.getTime();
                long timeB = b.timestamp == null ? 0 : b.timestamp.getTime();
                // The arguments are swapped for descending order. Long.compare avoids the overflow
                // a subtraction could give.
                return Long.compare(timeB, timeA);
            }
        });
        rows.clear();
        if (shouldShowAds()) {
            AppUtils.insertAdEntries(recordings, rows, Recording.class);
        } else {
            rows.addAll(recordings);
        }
        // Tested on recordings, so ad rows alone still show the empty text.
        emptyText.setVisibility(recordings.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (page != null) {
            page.onPageHidden();
        }
        if (newRecordingAdded) {
            newRecordingAdded = false;
            loadRecordings();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (page != null) {
            page.inflateMenu(menu, getMenuInflater());
        } else {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An open page gets the first chance at the menu item.
        if (page != null && page.onMenuItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.action_settings) {
            showPage(new SettingsScreen(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showPage(BasePage newPage) {
        page = newPage;
        setContentView(page.createView());
        // Shown with what other screens changed (the lock's state), as on resume
        page.onPageHidden();
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        if (page != null) {
            page.onPageDestroyed();
            page = null;
            setContentView(listContent);
            invalidateOptionsMenu();
            // Settings may have moved the folder or changed the auto-delete choice
            loadRecordings();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only recording rows arrive here, because isEnabled turns ad rows off.
        Recording recording = rows.get(position);
        startActivity(new Intent(this, CallPlayerActivity.class)
                .putExtra("PARAM_FILE_PATH", recording.file.getAbsolutePath()));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showUpdateNumberDialog(rows.get(position), this);
        return true;
    }

    @Override
    public void onRecordingChanged(Recording recording) {
        loadRecordings();
    }

    private class RecordingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Recording getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id. Rows are rebuilt on every load, so ids do not stay
            // stable.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two types: 0 is a recording and 1 is an ad. getViewType must return only these.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).getViewType();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Ad rows take no list clicks
            return getItemViewType(position) == 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 1) {
                // The ListView recycles by view type, so any convertView here is already an ad
                // view.
                return convertView != null ? convertView : getNativeAdView();
            }
            RowHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.row_recording, parent, false);
                holder = new RowHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            holder.bind(rows.get(position));
            return convertView;
        }
    }

    private class RowHolder implements LoadTaskCallback {
        private final ImageView avatarView;
        private final TextView nameText, dateText, durationText, directionText;
        /**
         * Weak, so the holder does not keep the task alive.
         */
        private WeakReference<RecordTask> task;

        RowHolder(View row) {
            avatarView = row.findViewById(R.id.iv_avatar);
            nameText = row.findViewById(R.id.tv_name);
            dateText = row.findViewById(R.id.tv_date);
            durationText = row.findViewById(R.id.tv_duration);
            directionText = row.findViewById(R.id.tv_direction);
        }

        void bind(Recording recording) {
            // Loaded details stay in the Recording, so a rebound row shows them at once.
            if (recording.loaded) {
                show(recording);
                return;
            }
            // Placeholders clear what a recycled row showed before, until the load finishes.
            nameText.setText(recording.phoneNumber);
            dateText.setText("");
            durationText.setText("");
            directionText.setText("");
            avatarView.setImageDrawable(null);
            // The application context keeps the loader from holding this activity.
            RecordingLoader.getInstance(getApplicationContext()).startLoad(this, recording);
        }

        private void show(Recording recording) {
            nameText.setText(TextUtils.isEmpty(recording.contactName) ? recording.phoneNumber : recording.contactName);
            dateText.setText(recording.dateText + " " + recording.timeText);
            durationText.setText(recording.durationText);
            directionText.setText(recording.incoming ? R.string.incoming : R.string.outgoing);
            avatarView.setImageDrawable(recording.avatar);
        }

        @Override
        public WeakReference<RecordTask> getTask() {
            return task;
        }

        @Override
        public void setTask(WeakReference<RecordTask> task) {
            this.task = task;
        }

        @Override
        public void onRecordLoaded(Recording recording) {
            show(recording);
        }
    }
}
