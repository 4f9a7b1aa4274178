package com.example.expansion.downloader;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.V14CustomNotification;
import com.google.android.vending.expansion.downloader.impl.V3CustomNotification;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SampleDownloaderActivity extends Activity implements IDownloaderClient {
	private ProgressBar mPB=null;
    private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;
    private View mDashboard;
    private View mCellMessage;
    private Button mPauseButton;
    private Button mWiFiSettingsButton;
    private Button mResumeOverCellular;

    private IDownloaderService mRemoteService;
    private IStub mDownloaderClientStub;
    private boolean mCancelValidation;
    
    /**
     * Static, so it starts as false again whenever the process restarts.
     */
    public static boolean mDownloadFinished = false;

    private static final float SMOOTHING_FACTOR = 0.005f;

    /**
     * Used by the sample application for debugging
     */
    private static final String LOG_TAG = "TeApkDownloader";

    /**
     * One expected expansion file: whether it is main or patch, the app version it was uploaded
     * against, and its exact size in bytes.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;
        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * Go through each of the APK Expansion files defined in the structure above
     * and determine if the files are present and match the required size.
     *
     * @return true if they are present.
     */
    boolean expansionFilesDelivered() {
        // Fails on the first file that is missing or has the wrong size; with no entries it would
        // return true.
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false)) {return false;}
        }
        return true;
    }

    private int mState;
    private boolean mStatePaused;
    private DownloadProgressInfo mLastProgress;
    /**
     * Zero until the first progress update arrives.
     */
    private long mOverallTotal = 0;

    /**
     * The status text is rewritten only when the state actually changes.
     */
    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
            mStatusText.setText(Helpers.getDownloaderStringFromState(newState));
        }
    }

    /**
     * mStatePaused drives the pause button's click handler, so it and the label must change
     * together.
     */
    private void setButtonPausedState(boolean paused) {
        mStatePaused = paused;
        String buttonText = paused ?
                "Resume Download" :
                "Pause Download";
        mPauseButton.setText(buttonText);
    }

    /**
     * Expansion files expected by this application, with the versions and
     * sizes hard-coded.
     */
    private static final XAPKFile[] xAPKS = {
		new XAPKFile(
				true,   // true signifies a main file
				3,      // the version of the APK that the file was uploaded against
				687801613L // the length of the file in bytes
				),
    	new XAPKFile(
				false,  // false signifies a patch file
				4,      // the version of the APK that the file was uploaded against
				512860L // the length of the file in bytes
				)
    };

    private void initializeDownloadUI() {
        // The layout is built only on the first call; later calls only rebind the button
        // listeners.
        if (mPB == null) {
        // The stub must exist before onStart, which connects it only when it is non-null.
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, SampleDownloaderService.class);
        mPB = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // The id must be set before the rules below read it through getId(). RelativeLayout places
        // siblings by these ids, so each must be unique within the layout.
        mPB.setId(53063);
        mStatusText = new TextView(this);//создание поля статуса загрузки
        mProgressFraction = new TextView(this);//создание поля с размером файла
        mProgressPercent = new TextView(this);//создание поля с процентами загрузки
        mAverageSpeed = new TextView(this);//создание поля со скоростью загрузки
        mTimeRemaining = new TextView(this);//создание поля с временем, оставшимся до конца загрузки
        mDashboard = new LinearLayout(this);//создание поля с кнопками паузы. отмены и т.п.
        mPauseButton = new Button(this);//создание кнопки паузы

        LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			LinearLayout ll_2 = new LinearLayout(this);
    		ll_2.setOrientation(LinearLayout.VERTICAL);
    		ll_2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0));
				LinearLayout.LayoutParams lp_sT = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				lp_sT.setMargins(5, 10, 5, 10);
				mStatusText.setTypeface(null, Typeface.BOLD);
				mStatusText.setLayoutParams(lp_sT);
				mStatusText.setId(654321);
				ll_2.addView(mStatusText);
    			LinearLayout ll_3 = new LinearLayout(this);
        		ll_3.setOrientation(LinearLayout.VERTICAL);
        		RelativeLayout.LayoutParams ll_3_lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					ll_3_lp.addRule(RelativeLayout.BELOW, 574785);
				ll_3.setLayoutParams(ll_3_lp);
    				RelativeLayout rl_1 = new RelativeLayout(this);
    				rl_1.setId(746087);
    				rl_1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
    					RelativeLayout.LayoutParams rl_1_tV_pF = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    					mProgressFraction.setText("0MB/0MB");
    					// Must be set before the progress bar's BELOW rule reads it. The same
    					// number appears in the BELOW rule on ll_3's layout params.
    					mProgressFraction.setId(574785);
    					mProgressFraction.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Small);
    					rl_1_tV_pF.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    					mProgressFraction.setLayoutParams(rl_1_tV_pF);
    				rl_1.addView(mProgressFraction);
    				RelativeLayout.LayoutParams rl_1_tV_pP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					mProgressPercent.setText("0%");
					mProgressPercent.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Small);
					rl_1_tV_pP.addRule(RelativeLayout.ALIGN_RIGHT, mPB.getId());
					mProgressPercent.setLayoutParams(rl_1_tV_pP);
				rl_1.addView(mProgressPercent);
				RelativeLayout.LayoutParams rl_1_pB = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					rl_1_pB.setMargins(10, 10, 10, 10);
					rl_1_pB.addRule(RelativeLayout.BELOW, mProgressFraction.getId());
					mPB.setLayoutParams(rl_1_pB);
				rl_1.addView(mPB);
				RelativeLayout.LayoutParams rl_1_AS = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					mAverageSpeed.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Small);
					rl_1_AS.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					rl_1_AS.addRule(RelativeLayout.BELOW, mPB.getId());
					mAverageSpeed.setLayoutParams(rl_1_AS);
				rl_1.addView(mAverageSpeed);
				RelativeLayout.LayoutParams rl_1_TR = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					mTimeRemaining.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Small);
					rl_1_TR.addRule(RelativeLayout.ALIGN_RIGHT, mPB.getId());
					rl_1_TR.addRule(RelativeLayout.BELOW, mPB.getId());
					mTimeRemaining.setLayoutParams(rl_1_TR);
				rl_1.addView(mTimeRemaining);
			ll_3.addView(rl_1);
				// The cast holds because mDashboard is created as a LinearLayout above.
				LinearLayout tmpDashboard = (LinearLayout) mDashboard;
				tmpDashboard.setOrientation(LinearLayout.HORIZONTAL);
				tmpDashboard.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					LinearLayout.LayoutParams lld_lp_pauseButton = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT,
							0);
					mPauseButton.setMinimumWidth(94);//установка ширины кнопки паузы в пикселах
					mPauseButton.setMinimumHeight(40);//установка высоты кнопки паузы в пикселах
					lld_lp_pauseButton.setMargins(10, 10, 5, 10);
					mPauseButton.setLayoutParams(lld_lp_pauseButton);
				tmpDashboard.addView(mPauseButton);
					Button cancelButton = new Button(this);//кнопка отмены
					LinearLayout.LayoutParams lld_lp_cB = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT,
							0);
					// This button is a local and stays hidden; nothing else refers to it.
					cancelButton.setVisibility(View.GONE);
					cancelButton.setLayoutParams(lld_lp_cB);
				tmpDashboard.addView(cancelButton);
			ll_3.addView(mDashboard);
		    ll_2.addView(ll_3);
		    	LinearLayout ll_4 = new LinearLayout(this);//блок запроса загрузки через мобильную сеть
				ll_4.setOrientation(LinearLayout.VERTICAL);
				ll_4.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					TextView tv1 = new TextView(this);//сообщение 1
					LinearLayout.LayoutParams tv1_lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					tv1.setText("Would you like to enable downloading over cellular connections? Depending on your data plan, this may cost you money.");
					tv1.setLayoutParams(tv1_lp);
				ll_4.addView(tv1);
					TextView tv2 = new TextView(this);//сообщение 2
					LinearLayout.LayoutParams tv2_lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					tv2.setText("If you choose not to enable downloading over cellular connections, the download will automatically resume when wi-fi is available.");
					tv2.setLayoutParams(tv2_lp);
				ll_4.addView(tv2);
					LinearLayout ll_4_1 = new LinearLayout(this);//ряд кнопок
					LinearLayout.LayoutParams ll_4_1_lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					ll_4_1.setLayoutParams(ll_4_1_lp);
						mResumeOverCellular = new Button(this);//кнопка "Resume download"
						LinearLayout.LayoutParams mROC_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						mResumeOverCellular.setText("Resume download");
						mResumeOverCellular.setLayoutParams(mROC_lp);
					ll_4_1.addView(mResumeOverCellular);
						mWiFiSettingsButton = new Button(this);//кнопка "WiFi Settings"
						LinearLayout.LayoutParams wSB_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						mWiFiSettingsButton.setText("Wi-Fi settings");
						mWiFiSettingsButton.setLayoutParams(wSB_lp);
					ll_4_1.addView(mWiFiSettingsButton);
				ll_4.addView(ll_4_1);
    		mCellMessage = ll_4;
    		// Hidden until a cellular-permission state arrives in onDownloadStateChanged.
    		mCellMessage.setVisibility(View.GONE);
    	ll_2.addView(mCellMessage);
    ll.addView(ll_2);
    setContentView(ll);
        }
        
        // When the state is already completed, the pause button becomes an OK button that ends the
        // app; otherwise it toggles pause and resume.
        if (mState == IDownloaderClient.STATE_COMPLETED) {
			onDownloadProgress(mLastProgress);//обновление
			mProgressPercent.setText(Long.toString(mOverallTotal * 100 / mOverallTotal) + "%");
			mProgressFraction.setText(Helpers.getDownloadProgressString(mOverallTotal, mOverallTotal));
			mPB.setMax((int) (mOverallTotal >> 8));
			mPB.setProgress((int) (mOverallTotal >> 8));
			mPauseButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					mDownloadFinished = true;
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancelAll();
					finish();
		            // finish alone would leave the process running; killing it ends the whole
		            // process.
		            android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			mPauseButton.setText("OK");
        } else {
			mPauseButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	                // mRemoteService is set only in onServiceConnected; a tap before that does
	                // nothing.
	                if (null == mRemoteService) {
	                    return;
	                }
	                if (mStatePaused) {
	                    mRemoteService.requestContinueDownload();
	                } else {
	                    mRemoteService.requestPauseDownload();
	                }
	                // The label flips right away; later state callbacks set it again through
	                // setButtonPausedState.
	                setButtonPausedState(!mStatePaused);
	            }
           });
        }

        mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() {//действие при нажатии на кнопку "WiFi Settings"
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        mResumeOverCellular.setOnClickListener(new View.OnClickListener() {//действие при нажатии на кнопку "Resume over cellular"
            public void onClick(View view) {
                    // The cellular flag is set before continuing so the resumed download is
                    // allowed to use mobile data.
                    mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                    mRemoteService.requestContinueDownload();
                    mCellMessage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called when the activity is first created; builds the layout and starts
     * the download service if the expansion files are missing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeDownloadUI();
        // Before we do anything, are the files we expect already here and
        // delivered (presumably by Market) for this
        // app?
        if (!expansionFilesDelivered()) {
            // startDownloadServiceIfRequired can throw NameNotFoundException while looking up this
            // package. The error is only logged and the activity stays open.
            try {
                // Build an intent that we can use to return to this activity
                Intent launchIntent = getIntent();
                Intent intentToLaunchThisActivityFromNotification =
                        new Intent(this, this.getClass());
                // CLEAR_TOP with NEW_TASK brings back a running instance of this activity instead
                // of stacking a new one on top.
                intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Copying the launch action and categories makes the notification intent match the
                // one that started this activity. getCategories returns null when there are none,
                // hence the check below.
                intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

                if (launchIntent.getCategories() != null) {
                    for (String category : launchIntent.getCategories()) {
                        intentToLaunchThisActivityFromNotification.addCategory(category);
                    }
                }

                // Build PendingIntent used to open this activity from Notification
                PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
                // Request to start the download
                DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent,
        		SampleDownloaderService.class);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
                e.printStackTrace();
            }
        }
	}

    /**
     * Connect the stub to our service on start.
     */
    @Override
    protected void onStart() {
    	// If either notification class reports the download finished, the process ends before the
    	// stub connects.
    	if (V14CustomNotification.downloadFinished || V3CustomNotification.downloadFinished) {finish(); android.os.Process.killProcess(android.os.Process.myPid()); return;}//check if download complete, if so - die
        // Connected here and disconnected in onStop, so service callbacks arrive only between
        // start and stop.
        if (null != mDownloaderClientStub) {mDownloaderClientStub.connect(this);}
        super.onStart();
    }

    /**
     * Disconnect the stub from our service on stop
     */
    @Override
    protected void onStop() {
        if (null != mDownloaderClientStub) {mDownloaderClientStub.disconnect(this);}
        super.onStop();
    }

    /**
     * Critical implementation detail. In onServiceConnected we create the
     * remote 'proxy' which is able to contact the IDownloaderService via a
     * Messenger. We pass that Messenger 'wrapped' in our Stub to
     * DownloaderService to register for notifications. The proxy itself is an
     * instance of the IDownloaderService interface that is a convenience
     * wrapper over the IDownloaderService interface.
     */
    @Override
    public void onServiceConnected(Messenger m) {
        // Obtain a proxy, that will multiplex between the interfaces provided into the two Factory calls for our client
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        // Hands our messenger to the service, which then sends state and progress back to this
        // client.
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    /**
     * The download state should trigger changes in the UI --- it may be useful
     * to show the state as being indeterminate at times. This sample can be
     * considered a guideline.
     */
    @Override
    public void onDownloadStateChanged(int newState) {
        // Runs before the switch so the status text is updated even for the completed state, which
        // returns early.
        setState(newState);
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;
        switch (newState) {
        case IDownloaderClient.STATE_IDLE:
            // STATE_IDLE means the service is listening, so it's
            // safe to start making calls via mRemoteService.
            paused = false;
            indeterminate = true;
            break;
        case IDownloaderClient.STATE_CONNECTING:
        case IDownloaderClient.STATE_FETCHING_URL:
            showDashboard = true;
            paused = false;
            indeterminate = true;
            break;
        case IDownloaderClient.STATE_DOWNLOADING:
            paused = false;
            showDashboard = true;
            indeterminate = false;
            break;
        case IDownloaderClient.STATE_COMPLETED:
        {
            // The guard keeps a zero total from dividing by zero; any nonzero total gives 100%.
            if (mOverallTotal != 0) {
                mProgressPercent.setText(Long.toString(mOverallTotal * 100 / mOverallTotal) + "%");
            }
            mProgressFraction.setText(Helpers.getDownloadProgressString(mOverallTotal, mOverallTotal));
            mPB.setMax((int) (mOverallTotal >> 8));
            mPB.setProgress((int) (mOverallTotal >> 8));
            mPauseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancelAll();
                    mDownloadFinished = true;
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            mPauseButton.setText("OK");
            // Completion ends everything at once: notifications are cleared, the flag is set and
            // the process is killed. The visibility and button updates after the switch never run
            // for this state.
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();//отмена уведомления в status bar
            mDownloadFinished = true;//флаг готовности коллекции
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }

        case IDownloaderClient.STATE_FAILED_CANCELED:
        case IDownloaderClient.STATE_FAILED:
        case IDownloaderClient.STATE_FAILED_FETCHING_URL:
        case IDownloaderClient.STATE_FAILED_UNLICENSED:
            paused = true;
            showDashboard = false;
            indeterminate = false;
            break;
        // Cellular-permission states hide the dashboard and show the panel that offers to resume
        // over cellular.
        case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
        case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            showDashboard = false;
            paused = true;
            indeterminate = false;
            showCellMessage = true;
            break;

        case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
            paused = true;
            indeterminate = false;
            break;
        case IDownloaderClient.STATE_PAUSED_ROAMING:
        case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
            paused = true;
            indeterminate = false;
            break;

        // Unknown states are shown as paused with an indeterminate bar.
        default:
            paused = true;
            indeterminate = true;
            showDashboard = true;
            break;
        }
        	int newDashboardVisibility, newCellMessageVisibility;
        	newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        	newCellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        	if (mDashboard.getVisibility() != newDashboardVisibility) {
        		mDashboard.setVisibility(newDashboardVisibility);
        	}
        	if (mCellMessage.getVisibility() != newCellMessageVisibility) {
        		mCellMessage.setVisibility(newCellMessageVisibility);
        	}
        mPB.setIndeterminate(indeterminate);
        setButtonPausedState(paused);
    }

    /**
     * Sets the state of the various controls based on the progressinfo object
     * sent from the downloader service.
     */
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // mCurrentSpeed is scaled by 1000 and divided by 1024, turning a per-millisecond rate into
        // KB per second; 2.048 becomes "2.00 KB/s".
        mAverageSpeed.setText(String.format("%.2f", progress.mCurrentSpeed * 1000F / 1024.0F) + " KB/s");
        SimpleDateFormat dateFormat;
        // Over one hour (3600000 ms) the time shows as hours and minutes, otherwise as minutes and
        // seconds; 90000 ms shows "01:30". Durations of 24 hours or more wrap around, since only
        // the time of day is printed.
        if (progress.mTimeRemaining > 3600000) dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        else dateFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // the remaining time is shown as a clock time, so the zone offset is taken out
        mTimeRemaining.setText("Time remaining: " +
                dateFormat.format(new Date(progress.mTimeRemaining - TimeZone.getDefault().getRawOffset())));

        // ProgressBar takes int, so both max and progress are shifted right by 8 (divided by 256)
        // to keep byte counts in range while keeping their ratio. The 687801613-byte main file
        // gives a max of 2686725.
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        // Integer division truncates: 343900806 of 687801613 bytes shows 49%, not 50%.
        mProgressPercent.setText(Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%");
        mProgressFraction.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
        // Kept so the completed state can fill the bar and fraction without a progress object.
        mOverallTotal = progress.mOverallTotal;
        mLastProgress = progress;
    }

    /**
     * Marks validation as cancelled before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        this.mCancelValidation = true;
        super.onDestroy();
    }

	public static void initiateDownloadUI(Activity activity) {
        Intent intent = new Intent(activity, SampleDownloaderActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	public static void initiateDownload(final Activity activity) {
		// Posted to the UI thread so it can be called from any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initiateDownloadUI(activity);
			}
		});
    }

	// Back sends the user to the home screen instead of closing the activity
	@Override
	public void onBackPressed() {
			Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
	}
}
