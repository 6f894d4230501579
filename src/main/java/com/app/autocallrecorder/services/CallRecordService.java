/*
 * Records a phone call to an AMR file from a started service. onStartCommand passes the number and
 * call type from its intent to startRecording, which reads preferences, filters the number against
 * contact lists, creates the output file, raises the call volume and starts a MediaRecorder on the
 * voice-call source. If that start throws, the call goes to a Processor, and its RecordingListener
 * callback onRecordingStopped restarts the recorder on the microphone, with one more delayed try.
 * Once recording starts, a one-second timer refreshes an ongoing notification that has a stop
 * button, and cleanUp is the common exit that posts the finished-call notification, releases the
 * recorder, restores the volume and stops the service.
 */
package com.app.autocallrecorder.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.app.autocallrecorder.activities.AddNoteActivity;
import com.app.autocallrecorder.activities.CallPlayerActivity;
import com.app.autocallrecorder.activities.MainActivity;
import com.app.autocallrecorder.activities.SplashScreenActivity;
import com.app.autocallrecorder.model.ContactEntry;
import com.app.autocallrecorder.task.AppUtils;
import com.app.autocallrecorder.task.DebugLog;
import com.app.autocallrecorder.task.Prefs;
import com.app.autocallrecorder.task.RecordManager;
import com.app.autocallrecorder.lite.R;
import com.app.autocallrecorder.receiver.OutgoingReceiver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.callrec.app.ProcessingBase;
import net.callrec.app.Processor;
import net.callrec.app.RecordingListener;

public class CallRecordService extends Service implements MediaRecorder.OnErrorListener,
		MediaRecorder.OnInfoListener, RecordingListener {

	private static final String LOG_TAG = "CallRecordService";

	/**
	 * Both flags are reloaded from preferences on each startRecording; showRecordingNotification
	 * posts nothing when either is false.
	 */
	boolean showNotification = true;
	boolean recordCalls = true;
	private MediaRecorder recorder = null;
	private boolean recording = false;
	private File outputFile = null;
	private String phoneNumber = null;
	private String callType = null;
	/**
	 * Read on each start, but applied as a recorder limit only when PREF_NO_CALL_LIMIT is false.
	 */
	private int durationMinutes;
	private boolean showSoundFile = false;
	private Handler handler;
	private Timer timer;
	private Notification.Builder notificationBuilder;
	private RemoteViews remoteViews;
	private StopRecordingReceiver stopReceiver;
	/**
	 * Voice-call volume saved before it was raised to maximum; -1 means nothing was saved, so
	 * cleanUp leaves the volume as it is.
	 */
	int savedVolume = -1;
	/**
	 * Counted up from zero by the timer thread, once per tick.
	 */
	private int elapsedSeconds = 0;
	private Processor processor;
	 AudioManager audioManager;

	@Override
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
			// The foreground notification uses id 2, the same id the elapsed timer reposts, so the
			// timer replaces it instead of adding a second one; building it also registers the
			// stop receiver through getNotificationBuilder.
			super.startForeground(2, createForegroundNotification());
		}
		recorder = new MediaRecorder();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		String callType = intent.getStringExtra(OutgoingReceiver.EXTRA_CALL_TYPE);
		startRecording(intent.getStringExtra(OutgoingReceiver.EXTRA_PHONE_NUMBER), callType);
		// The system does not recreate the service with a null intent after killing it.
		return START_NOT_STICKY;
	}

	public void startRecording(String number, String callType) {
		// Ignored only once onRecordingStarted has set recording; a command arriving before a
		// start succeeds goes through again.
		if(recording)return;
		Context context = getApplicationContext();
		recordCalls = Prefs.getBoolean(context, "PREF_RECORD_CALLS", true);
		showNotification = Prefs.getBoolean(context, "PREF_NOTIFICATION", true);
		if(!recordCalls)
		{
			cleanUp();
			return;
		}
		this.phoneNumber = number;
		this.callType = callType;
		// Mode 1 records only numbers in the selected list, mode 2 skips numbers in the ignored
		// list, and any other value records every call; each rejection goes through cleanUp, which
		// also stops the service.
		int prefContactId = Prefs.getInt(context, "PREF_CONTACT_RECORD_ID", 0);
		if(prefContactId == 1)
		{
			if(!isNumberInList(context, number, "PREF_LIST_SELECTED")) {
				cleanUp();
				return;
			}
		}
		else if(prefContactId == 2)
		{
			if(isNumberInList(context, number, "PREF_LIST_IGNORED"))
			{
				cleanUp();
				return;
			}
		}
		
		durationMinutes = Prefs.getInt(context, "PREF_RECORD_DURATION", 30);
		showSoundFile = Prefs.getBoolean(context, "PREF_SHOW_SOUND_FILE", false);
		// createRecordingFile reads showSoundFile to choose the folder, so the preference must be
		// loaded before this call.
		outputFile = createRecordingFile(context, number, callType);
		if(outputFile == null) {
			cleanUp();
			return;
		}
		try {
			if(Prefs.getBoolean(context, "PREF_INCREASE_CALL_VOLUME", true))
			{
				audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				if(audioManager != null) {
					// The current level is saved before it is raised so that cleanUp can put it
					// back.
					savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
					int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
					audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0);
				}
			}
			// Exceptions from the volume change or from recorder setup end in cleanUp; prepare and
			// start failures are handled inside startMediaRecorder.
			startMediaRecorder(context, false);
		}catch(Exception ee)
		{
			cleanUp();
		}
	}

	/**
	 * With retry false the source is VOICE_CALL, with true it is MIC; source, format, encoder and
	 * output file are set in the order MediaRecorder requires before prepare.
	 */
	private void startMediaRecorder(Context context, boolean retry)
	{
		if(recorder == null)recorder = new MediaRecorder();
		// reset returns a recorder left over from the first attempt to its idle state so it can be
		// configured again.
		recorder.reset();
		recorder.setAudioSource(retry ? MediaRecorder.AudioSource.MIC : MediaRecorder.AudioSource.VOICE_CALL);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(outputFile.getAbsolutePath());
		
		if(!Prefs.getBoolean(context, "PREF_NO_CALL_LIMIT", true)) {
			// With the default 30 minutes this is 30 * 60 * 1000 = 1,800,000 ms; reaching it calls
			// onInfo with MAX_DURATION_REACHED, which ends the recording.
			recorder.setMaxDuration(durationMinutes * 60 * 1000);
		}
		
		recorder.setOnInfoListener(this);
		recorder.setOnErrorListener(this);
		
		try{
			recorder.prepare();
		}
		catch(IOException ex)
		{
			// A failed prepare gets no retry: the recorder is released and the service stops.
			cleanUp();
			return;
		}
		try
		{
			recorder.start();
			onRecordingStarted();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// A failed MIC start gets one delayed second try; a failed VOICE_CALL start hands the
			// call to the Processor, whose callback comes back here with retry true.
			if(retry)retryStartRecording();
			else
			{
				startProcessing(context);
			}
		}
	}

	/**
	 * The last attempt reuses the already prepared recorder after two seconds; if start throws
	 * again, the empty output file is deleted, a toast tells the user, and the service cleans up.
	 */
	private void retryStartRecording()
	{
		if(handler == null)handler = new Handler();
		handler.postDelayed(new Runnable()
			{
				@Override
				public void run() {
					try
					{
						recorder.start();
						onRecordingStarted();
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						outputFile.delete();
						Toast.makeText(getApplicationContext(), getString(R.string.not_recording), Toast.LENGTH_LONG).show();
						cleanUp();	
					}
				}
			}
			, 2000);
	}

	/**
	 * Ticks run on the Timer's own thread starting at once, so the first update shows 00:00; at
	 * elapsedSeconds 125 the text is 02:05.
	 */
	private void startElapsedTimer()
	{
		timer = new Timer();
		elapsedSeconds = 0;
		timer.scheduleAtFixedRate(new TimerTask(){
			@Override
			public void run() {
				int sec = elapsedSeconds % 60;
				int min = elapsedSeconds / 60;
				String duration = String.format(Locale.US, "%02d:%02d", min, sec);
				updateStatusNotification(true, duration);
				elapsedSeconds ++;
			}
		}, 0, 1000);
	}
	
	private void stopElapsedTimer()
	{
			if(timer != null)
			{
				timer.cancel();
				// A null timer is what tells updateStatusNotification to drop a tick that arrives
				// after teardown.
				timer = null;
			}
	} 
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanUp();
	}

	/**
	 * Shared exit for every rejection, failure, stop-button tap, duration limit and onDestroy. The
	 * finished-call notification must be posted before phoneNumber is cleared, because it reads
	 * phoneNumber and outputFile.
	 */
	private void cleanUp()
	{
		Prefs.putString(this, "PREF_CURRENT_RECORDING_NUMBER", "");
		if(recording) {
			showRecordingNotification();
		}
		// With false this stops the timer, cancels notification 2 and unregisters the stop
		// receiver, so it must run before stopReceiver is nulled.
		updateStatusNotification(false, "");
		stopReceiver = null;
		recording = false;
		handler = null;
		phoneNumber = null;
		// reset and release sit in separate try blocks so that a failing reset still lets release
		// run.
		if(recorder != null)
		{
			try
			{
				recorder.reset();
			}catch(Exception ex){ex.printStackTrace();}
			try
			{
				recorder.release();
			}catch(Exception ex){ex.printStackTrace();}
		}
		recorder =  null;
		try{
			if (audioManager != null && savedVolume != -1) {
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
			}
			
		}catch(Exception ex){ex.printStackTrace();}
		if(processor != null)
		{
			processor.stop();
		}
		processor = null;
		remoteViews = null;
		notificationBuilder = null;
		audioManager = null;
		RecordManager.getInstance().removeListener(this);
		// Stopping leads to onDestroy, which runs cleanUp again; that pass finds recording false
		// and posts no second finished-call notification.
		stopService(new Intent(this, getClass()));
		DebugLog.logDebug(LOG_TAG, "Hello stopRecordingTask ");
	}

	/**
	 * Uses notification id 1, so each finished call replaces the previous notification while
	 * PREF_NOTICICATION_COUNT keeps a running total.
	 */
	private void showRecordingNotification()
	{
		if(!showNotification || !recordCalls)return;
		Context context = getApplicationContext();
		NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		if(notificationManager == null)return;
		
		int notificationCount = Prefs.getInt(context, "PREF_NOTICICATION_COUNT", 0);
		
		notificationCount ++;
		
		String contactName = AppUtils.lookupContactName(this, phoneNumber);
		// A contact named "Home" with number 555 gives "Home 555"; with no contact name the label
		// is just the number.
		String callerLabel = TextUtils.isEmpty(contactName) ? phoneNumber : (contactName + " " + phoneNumber);

		Intent intent = new Intent(this, SplashScreenActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// The three PendingIntents share request code 0 but target different activities, so they
		// stay distinct, and FLAG_UPDATE_CURRENT refreshes the file-path extras for each new
		// recording.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Intent noteIntent = new Intent(this, AddNoteActivity.class);
		noteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		noteIntent.putExtra("PARAM_FILE_PATH", outputFile.getPath());
		noteIntent.putExtra("PARAM_FROM_NOTI", true);

		PendingIntent noteContentIntent = PendingIntent.getActivity(this,0, noteIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		
		Intent playIntent = new Intent(this, CallPlayerActivity.class);
		playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		playIntent.putExtra("PARAM_FILE_PATH",outputFile.getPath());
		playIntent.putExtra("PARAM_FROM_NOTI", true);

		PendingIntent playContentIntent = PendingIntent.getActivity(this, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
		Notification.Builder builder ;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			builder = new Notification.Builder(this, "default");
		}else{
			builder = new Notification.Builder(this);
		}
		builder.setContentTitle(getResources().getString(R.string.new_record_call))
				.setContentText(callerLabel)
				.setSmallIcon(R.drawable.ic_stat_action_settings_phone)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.setOnlyAlertOnce(true)
				.addAction(android.R.drawable.ic_menu_edit,
						getResources().getString(R.string.add_note_notification), noteContentIntent)
				.addAction(android.R.drawable.ic_media_play,
						getResources().getString(R.string.listen_notification), playContentIntent);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setColor(AppUtils.getColorCompat(this, R.color.colorAccent));
		}
		notificationManager.notify(1, builder.build());
		Prefs.putInt(context, "PREF_NOTICICATION_COUNT", notificationCount);
		MainActivity.newRecordingAdded = true;

		// Files in the dot-prefixed folder are scanned into the media library only when the user
		// chose to show sound files.
		if(showSoundFile)
		{
			AppUtils.scanMediaFiles(context, new String[]{outputFile.getAbsolutePath()});
		}
	}

	/**
	 * Synchronized because timer ticks on the Timer thread and cleanUp on the main thread both
	 * call it; true reposts the running notification, false tears it down.
	 */
	private synchronized void updateStatusNotification(boolean running, String duration) {
		NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		if(notificationManager == null)return;
		if(running){
			// A tick that waited for the teardown finds the timer gone and posts nothing.
			if(timer != null)showElapsedNotification(notificationManager, duration);
		}
		else
		{
			stopElapsedTimer();
			// Removes the running notification posted by startForeground or
			// showElapsedNotification.
			notificationManager.cancel(2);
			try{
				if(stopReceiver != null)unregisterReceiver(stopReceiver);
			}catch(Exception ex){ex.printStackTrace();}
			stopReceiver = null;
		}		
	}

	@Override
	public void onInfo(MediaRecorder mediaRecorder, int infoType, int extra) {
		// Other info types are ignored; only reaching the duration limit ends the recording.
		if(infoType == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED )
		{
			cleanUp();
		}
	}

	@Override
	public void onError(MediaRecorder mediaRecorder, int what, int extra) {
		mediaRecorder.release();
		cleanUp();
	}

	/**
	 * Returns null when the folder exists but is not writable, when mkdirs throws, or when the
	 * file cannot be created; the caller then cleans up without recording.
	 */
	private File createRecordingFile(Context context, String number, String callType)
	{
		// A leading dot hides the folder from media scanners
		String directoryName = (showSoundFile ? "" : ".") + "Auto Call Recorder Lite Recordings";	

		File sampleDir = new File(Prefs.getRecordingPath(context, "PREF_RECORDING_PATH") + File.separator + directoryName);

		if(!sampleDir.exists())
		{
			try{
				sampleDir.mkdirs();
			}catch(Exception ex)
			{
				return null;
			}
		}
		else
		{
			if(!sampleDir.canWrite())
				return null;
		}

		// The name joins the app prefix, "1-", the current time in milliseconds, the number and
		// the call type between fixed markers; createTempFile adds random digits before ".amr", so
		// two names made in the same millisecond still differ.
		String sampleFileName = AppUtils.FILE_PREFIX + "1-"+ "TP1" + System.currentTimeMillis()
				+ "TP2TP3" +  number + "TP4" + callType+ "TP5";

		try {
			return File.createTempFile(sampleFileName, ".amr", sampleDir);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Compares only the last ten characters after trimming and removing spaces, so "+91 98765
	 * 43210" becomes "+919876543210" and then "9876543210", which matches a stored "98765 43210";
	 * characters other than spaces are compared as they are. A missing or empty list returns
	 * false, so in mode 1 every call is then rejected.
	 */
	private boolean isNumberInList(Context context, String number, String key)
	{
		ArrayList<ContactEntry> pickedList = Prefs.loadContacts(context, key);
		if(pickedList == null || pickedList.size() == 0)return false;
		number = number.trim().replace(" ", "");
		if(number.length() > 10)
		{
			number = number.substring(number.length()- 10);
		}
		for (ContactEntry contact : pickedList) {
			String entryNumber = contact.number;
			// Entries without a number can never match and are skipped.
			if (TextUtils.isEmpty(entryNumber))
				continue;
			entryNumber = entryNumber.trim().replace(" ", "");
			if (entryNumber.length() > 10) {
				entryNumber = entryNumber.substring(entryNumber.length() - 10);
			}
			if (number.equals(entryNumber)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}

    /**
     * On Android O and later notifications need a channel; both builders use the "default" channel
     * created here.
     */
    private void ensureNotificationChannel(NotificationManager mNotificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "default", getResources().getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * RemoteViews and the stop receiver are created once per recording; cleanUp nulls remoteViews
     * and notificationBuilder, so the next call builds and registers them again. The stop button
     * sends STOP_RECORDING_ACTION, which stopReceiver turns into cleanUp.
     */
    private Notification.Builder getNotificationBuilder() {
        if(remoteViews == null) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.custom_running_notification);

            Intent stopIntent = new Intent(STOP_RECORDING_ACTION);
            PendingIntent stopPendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.btn_stop_recording, stopPendingIntent);

            stopReceiver = new StopRecordingReceiver(this);
            registerReceiver(stopReceiver, new IntentFilter(STOP_RECORDING_ACTION));
        }
        if (notificationBuilder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder = new Notification.Builder(this, "default");
            } else {
                notificationBuilder = new Notification.Builder(this);
            }
            Intent intent = new Intent();
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_action_settings_phone).setAutoCancel(true).setContentIntent(pendingIntent).setOnlyAlertOnce(true).setContent(remoteViews);
        }
        return notificationBuilder;
	}

    private Notification createForegroundNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        ensureNotificationChannel(mNotificationManager);
        Notification.Builder builder = getNotificationBuilder();
		return builder.build();
    }
	/**
	 * Writes the duration into the shared RemoteViews and reposts id 2, so the ongoing
	 * notification is updated in place.
	 */
	private void showElapsedNotification(NotificationManager notificationManager, String duration) {
		Notification.Builder builder = getNotificationBuilder();
		remoteViews.setTextViewText(R.id.number, duration);
		notificationManager.notify(2, builder.build());
	}

	@Override
	public void onRecordingStarted()
	{
		recording = true;
		startElapsedTimer();
	}
	
	@Override
	public void onRecordingStopped()
	{
		// Fall back to the microphone source
		startMediaRecorder(this, true);
	}

	/**
	 * Matches only the broadcast sent by the notification's stop button.
	 */
	private static final String STOP_RECORDING_ACTION = "ACTION_STOP_RECORDING_INTERNAL";

	@Override
	public void onRebind(Intent intent){}

	/**
	 * Static nested class that holds the service in a field; a stop-button tap runs the full
	 * cleanUp.
	 */
	private static class StopRecordingReceiver extends BroadcastReceiver {
		private final CallRecordService service;

		private StopRecordingReceiver(CallRecordService service) {
			super();
			this.service = service;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			DebugLog.logDebug(LOG_TAG, "Hello CallRecordService.onReceive");
			service.cleanUp();
		}
	}
	
	/**
	 * Passes the output path, number and call type to a Processor, with this service as its
	 * listener; any call type other than CALL_TYPE_OUTGOING is sent as incoming, and cleanUp stops
	 * the processor.
	 */
	private void startProcessing(Context context)
	{
		if(context == null)return;
		processor = new Processor();
		processor.init(context, this);
		Bundle params = new Bundle();
        params.putString(ProcessingBase.IntentKey.INSTANCE.getFilePath(), outputFile.getAbsolutePath());
        params.putString(ProcessingBase.IntentKey.INSTANCE.getPhoneNumber(), phoneNumber);
        params.putInt(ProcessingBase.IntentKey.INSTANCE.getCallType(), OutgoingReceiver.CALL_TYPE_OUTGOING.equals(callType)
				? ProcessingBase.CallType.INSTANCE.getOutgoing() : ProcessingBase.CallType.INSTANCE.getIncoming());
        processor.start(params);
	}

}
