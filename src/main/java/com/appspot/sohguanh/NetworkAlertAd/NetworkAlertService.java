/*
 * Background service that watches connectivity and reports changes as a notification, a
 * full-screen alert, or both, according to settings in NetworkAlertStore. onCreate caches the
 * settings and registers a receiver that re-sends each system connectivity or Wi-Fi state
 * broadcast back to this service under its own action. As a result all handling runs in
 * onStartCommand. There, CONNECTIVITY_ACTION and NETWORK_STATE_CHANGED_ACTION are processed only
 * while monitoring is 1, and CUSTOM_ACTION reloads the settings and takes or drops a Wi-Fi lock.
 * onDestroy clears the stored monitor flag, releases the lock and unregisters the receiver.
 */
package com.appspot.sohguanh.NetworkAlertAd;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.widget.RemoteViews;

import java.util.Calendar;

public class NetworkAlertService extends Service {
    

    /**
     * Used as the notification tag and as the Wi-Fi lock name.
     */
    public static String TAG = "NetworkAlertService";
    
    /**
     * Private action names that wrap the system broadcasts. onStartCommand tells them apart from
     * CUSTOM_ACTION, which carries no network data and only signals that settings changed.
     */
    public static String CONNECTIVITY_ACTION = "com.example.netalert.NetworkAlertService.CONNECTIVITY_ACTION";
    public static String CUSTOM_ACTION = "com.example.netalert.NetworkAlertService.CUSTOM_ACTION";
    public static String NETWORK_STATE_CHANGED_ACTION = "com.example.netalert.NetworkAlertService.NETWORK_STATE_CHANGED_ACTION";
    
    private NotificationManager m_notificationManager;
    private AlarmManager m_alarmManager;

    private BroadcastReceiver m_broadcastReceiver;
    private ConnectivityManager m_connectivityManager;
    private WifiManager m_wifiManager;
    private WifiLock m_wifiLock;
    /**
     * Cached settings where 1 means on. They change only in onCreate and on CUSTOM_ACTION, so
     * edits to the store take effect only after one of those.
     */
    private int m_needToMonitor;
    private int m_checkNotification;
    private int m_checkPopup;
    private int m_checkWifiLock;
    private NetworkAlertStore m_prefs;
    private Resources m_resources;
    
    @Override
    public IBinder onBind(Intent intent) {
            return null;
    }
    
    /**
     * Lazily opens the private preferences named NetworkAlertStore.TAG; showPopup reads the
     * ringtone settings through it.
     */
    private NetworkAlertStore getStore() {
    	if (m_prefs == null) m_prefs = new NetworkAlertStore(getSharedPreferences(NetworkAlertStore.TAG, 
                									MODE_PRIVATE));
    	return m_prefs;
    }

    @Override
    public void onCreate() {
            //Called when the service is first created
    	m_resources = getResources();
        m_prefs = getStore();
        m_notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        m_alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        m_connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        m_wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // One lock is kept for the service's lifetime; CUSTOM_ACTION acquires or releases it by
        // the stored setting, and onDestroy releases it.
        m_wifiLock = m_wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);

        m_needToMonitor = m_prefs.getMonitor();
        m_checkNotification = m_prefs.getNotification();
        m_checkPopup = m_prefs.getPopup();
        m_checkWifiLock = m_prefs.getWifiLock();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        
        // Copies the system intent so its extras (network info, no-connectivity and failover
        // flags) reach process unchanged; only the action and target class are replaced. Actions
        // are matched ignoring case.
        m_broadcastReceiver = new BroadcastReceiver () {

			@Override
			public void onReceive(Context context, Intent intent) {
        	    String action;
        	    if (intent != null) {
        	    	action = intent.getAction();
        	    } else {
        	    	action = null;
        	    }

        	    if (action != null) {
            	    if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
            	        Intent newIntent = new Intent(intent);
            	        newIntent.setAction(NetworkAlertService.CONNECTIVITY_ACTION);
            	        newIntent.setClass(context, NetworkAlertService.class);
            	        context.startService(newIntent);
        	    	} else if (action.equalsIgnoreCase(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            	        Intent newIntent = new Intent(intent);
            	        newIntent.setAction(NetworkAlertService.NETWORK_STATE_CHANGED_ACTION);
            	        newIntent.setClass(context, NetworkAlertService.class);
            	        context.startService(newIntent);
        	    	}        	    	
        	    }
			}        	
        };
        
        // Registered in code for the service's lifetime and paired with unregisterReceiver in
        // onDestroy.
        registerReceiver(m_broadcastReceiver, filter);            
    }
    
    @Override
    public void onDestroy() {
    	// The stored monitor flag is set to 0, so a stopped service is recorded as not monitoring.
    	m_prefs.putMonitor(0);
        if (m_wifiLock.isHeld()) m_wifiLock.release();
        unregisterReceiver(m_broadcastReceiver);            
    }
    
    /**
     * Posts a notification that blinks a red LED (3 s on, 1 s off) and shows the short message in
     * a custom view. Tapping it opens NetworkAlertReceiver with msgToReceiver as the display text
     * and no ringtone. The fixed tag and id 0 mean each notification replaces the previous one.
     */
    private void showNotification(String msg, String msgToReceiver) {
        Notification notification = new Notification();

        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.ledOnMS = 3000; // 3 seconds
        notification.ledOffMS = 1000; // 1 second
        notification.ledARGB = Color.RED;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Set "running" icon
        notification.icon = R.drawable.logo_networkalert;
        
        //The view you've created
        RemoteViews contentView = new RemoteViews(getPackageName(),
                                      R.layout.custom_notification_layout);

        // Set the icon
        contentView.setImageViewResource(R.id.image, R.drawable.logo_networkalert);

        //set the text
        contentView.setTextViewText(R.id.text, msg);
        notification.contentView = contentView;
        
        //The intent to launch when the user clicks the expanded notification
        Intent notificationIntent = new Intent(this, NetworkAlertReceiver.class);
        notificationIntent.setAction("NetworkAlertReceiver");
        Bundle extras = new Bundle();
        extras.putString("display", msgToReceiver);
        notificationIntent.putExtras(extras);

        // FLAG_CANCEL_CURRENT with request code 0 replaces the earlier pending intent, so the
        // newest extras are delivered.
        PendingIntent pendIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                                         PendingIntent.FLAG_CANCEL_CURRENT);
        notification.contentIntent = pendIntent;
        
        m_notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        //Finally deliver the notification
        m_notificationManager.notify(TAG, 0, notification);    	
    }

    
    /**
     * Opens the alert through a wake-up alarm rather than starting the activity directly. The
     * calendar keeps the current time, so the alarm is due now and fires at once, waking the
     * device if needed. The ringtone URI is added only when the ringtone setting is 1.
     */
    private void showPopup(String msg) {
        Calendar cal = Calendar.getInstance();           
        cal.set(Calendar.SECOND, + cal.get(Calendar.SECOND));
 
        Intent intentRcvr = new Intent(this, NetworkAlertReceiver.class);
        intentRcvr.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentRcvr.setAction("NetworkAlertReceiver");
        Bundle extras = new Bundle();
        extras.putString("display", msg);

        //If the ringtone option is set, pass the selected ringtone
        //as extra to the receiver
        if (this.getStore().getRingtone() == 1) {
        	String selectedRingtone = this.getStore().getRingtoneUri();
        	extras.putString("ringtone", selectedRingtone);        	
        }

        intentRcvr.putExtras(extras);           
        // A fixed request code with FLAG_CANCEL_CURRENT means a newer popup cancels one still
        // pending, so only the latest message is shown.
        PendingIntent sender = PendingIntent.getActivity(this, 192837, 
        		intentRcvr, PendingIntent.FLAG_CANCEL_CURRENT);
        m_alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);

    	
    }
    
    /**
     * Builds an HTML report for a Wi-Fi state change in any state and sends it to whichever
     * outputs are enabled. Html.fromHtml turns each <br> into a line break and drops the font tag,
     * leaving lines for heading, type, subtype, extra info and state. A null extra info appears as
     * the text "null".
     */
    private void processWifiNetwork(Intent intent) {
    	NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
    	if (netInfo != null) {
    		StringBuffer buffer = new StringBuffer("<font color=\"red\">" + m_resources.getString(R.string.newConnection) + "</font>");
    		buffer.append("<br>" + netInfo.getTypeName());
    		buffer.append("<br>" + netInfo.getSubtypeName());
    		buffer.append("<br>" + netInfo.getExtraInfo());
    		
    		State state = netInfo.getState();
    		if (state == State.CONNECTED) {
	    		buffer.append("<br>connected");
    		} else if (state == State.CONNECTING) {
	    		buffer.append("<br>connecting");
    		} else if (state == State.DISCONNECTED) {
	    		buffer.append("<br>disconnected");
    		} else if (state == State.DISCONNECTING) {
	    		buffer.append("<br>disconnecting");
    		} else if (state == State.SUSPENDED) {
	    		buffer.append("<br>suspended");
    		} else if (state == State.UNKNOWN) {
	    		buffer.append("<br>unknown");
    		} 
            if (m_checkNotification == 1) {
            	showNotification(m_resources.getString(R.string.newConnection), Html.fromHtml(buffer.toString()).toString());
            }
            
            if (m_checkPopup == 1) {
            	showPopup(Html.fromHtml(buffer.toString()).toString());
            }    		
    	}
    }
    
    private void processMobileNetwork(Intent intent) {
		// A no-connectivity broadcast is reported with only the noConnection text.
		boolean isNoConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		if (isNoConnection) {
			if (m_checkNotification == 1) {
				showNotification(m_resources.getString(R.string.noConnection), m_resources.getString(R.string.noConnection));
			}
   			
   			if (m_checkPopup == 1) {
   				showPopup(m_resources.getString(R.string.noConnection));
   			}
		} else {
			boolean isFailOver = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
			// Failover broadcasts produce no notification or popup.
			if (isFailOver) {
				//NO-OP
			} else {
				
				NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				// Only a network that is both connected and available is reported, unlike the
				// Wi-Fi path, which reports every state.
				if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
		    		StringBuffer buffer = new StringBuffer("<font color=\"red\">" + m_resources.getString(R.string.newConnection) + "</font>");
		    		buffer.append("<br>" + netInfo.getTypeName());
		    		buffer.append("<br>" + netInfo.getSubtypeName());
		    		buffer.append("<br>" + netInfo.getExtraInfo());
		    		
		    		State state = netInfo.getState();
		    		if (state == State.CONNECTED) {
			    		buffer.append("<br>connected");
		    		} else if (state == State.CONNECTING) {
			    		buffer.append("<br>connecting");
		    		} else if (state == State.DISCONNECTED) {
			    		buffer.append("<br>disconnected");
		    		} else if (state == State.DISCONNECTING) {
			    		buffer.append("<br>disconnecting");
		    		} else if (state == State.SUSPENDED) {
			    		buffer.append("<br>suspended");
		    		} else if (state == State.UNKNOWN) {
			    		buffer.append("<br>unknown");
		    		} 
                    if (m_checkNotification == 1) {
                    	showNotification(m_resources.getString(R.string.newConnection), Html.fromHtml(buffer.toString()).toString());
                    }
                    
                    if (m_checkPopup == 1) {
                    	showPopup(Html.fromHtml(buffer.toString()).toString());
                    }
				}
			}
		}    	
    }
    
    /**
     * Dispatches on the private action; other actions or a null intent are ignored.
     */
    private void process(Intent intent) {
    	if (intent != null) {
        	String action = intent.getAction();
        	if (CONNECTIVITY_ACTION.equalsIgnoreCase(action)) {
        		processMobileNetwork(intent);
        	} else if (NETWORK_STATE_CHANGED_ACTION.equalsIgnoreCase(action)) {
        		processWifiNetwork(intent);
        	}
    	}
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// START_STICKY restarts may deliver a null intent, which falls through with nothing done.
    	String action = null;
    	if (intent != null) action = intent.getAction();
    	if (action != null) {
	    	if (action.equalsIgnoreCase(CONNECTIVITY_ACTION) || action.equalsIgnoreCase(NETWORK_STATE_CHANGED_ACTION)) {
		    	if (m_needToMonitor == 1) process(intent);
	    	} else if (action.equalsIgnoreCase(CUSTOM_ACTION)) {
	        	m_needToMonitor = m_prefs.getMonitor();
	            m_checkNotification = m_prefs.getNotification();
	            m_checkPopup = m_prefs.getPopup();
	            m_checkWifiLock = m_prefs.getWifiLock();
	            // 1 acquires and 0 releases, each only when needed, so the lock is never taken
	            // twice; any other value leaves it as it is.
	            if (m_checkWifiLock == 1) {
	            	if (! m_wifiLock.isHeld()) m_wifiLock.acquire();
	            } else if (m_checkWifiLock == 0) {
	            	if (m_wifiLock.isHeld()) m_wifiLock.release();
	            }
	    	}    	
    	}
    	
        return Service.START_STICKY;
    }    

}
