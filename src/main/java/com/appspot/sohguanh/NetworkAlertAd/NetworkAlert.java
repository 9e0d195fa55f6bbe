/*
 * Runs the main settings screen for a network-monitoring service. It also rotates banner ads and
 * shows occasional interstitial ads. onCreate sets the layout and then calls init, which finds
 * every view, reads saved flags from the NetworkAlertStore preferences and wires listeners that
 * write those flags back and start or stop NetworkAlertService. The info and help panels slide
 * over the main layout and send control back to it when closed. Four banner views are swapped in
 * pairs every 15 seconds by a Handler loop. Static counters that outlive each activity instance
 * limit how often an interstitial is requested.
 */
package com.appspot.sohguanh.NetworkAlertAd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.adcash.mobileads.AdcashBannerView;
import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.smaato.soma.BannerView;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;

/*************************************************************************
 * Main entry point.<br>
 * This is main activity class
 * <p>
 ************************************************************************/
public class NetworkAlert extends Activity {

	/**
	 * Public static log tag; nothing in this class reads it.
	 */
	public static String TAG = "NetworkAlert";
	
	/** module constant for ringtone picker*/
	private static final int PICK_RINGTONE_REQUEST = 1;
	
	/** holds number of times ads is loaded, interstitial ad only.
	 *  Load 1st time or when start wanting to show ad. */
	public static int loadAdCnt = 0;
	
	/** holds the value of when interstitial ad is initially shown 
	 *  (loadAdTime) or when time span exceeded preset MAX time span
	 *  to show the interstitial ad. */
	private static long loadAdTime;
	
	/**
	 * Upper bound on interstitial requests per process: showInterstitialAd stops returning true
	 * once loadAdCnt reaches this value, so at most five are requested.
	 */
	private static int INTERSTITIAL_AD_MAX = 5;
	
	/** In minutes. The time span for enabling interstitial ads to run multiples of 1 min. */
	private static int INTERSTITIAL_AD_SPAN = 15;
	
	/** <code>AdView</code> handler*/ 
	private AdView adView;

	/** <code>smaato BannerView</code> handler*/
	private BannerView adView2;
	
	/** <code>AppBrain Banner</code> handler*/
	private AppBrainBanner adView3;
	
	/** <code>AdcashBannerView</code> handler*/
	private AdcashBannerView adView5;
	
	/** <code>smaato Interstitial Ad</code> handler*/
	private Interstitial smaatoInterstitial;
	
	/** <code>AdMob Interstitial Ad</code> handler*/
	private InterstitialAd interstitial;
	
	/** activity handler*/
	private Handler m_handler;
	
	/** activity handler for <code>runnable</code>*/
	private Runnable m_runnable;
	
	/** the preference store handler for this application*/
	private NetworkAlertStore m_prefs;

	/** the resource handler for this application to locate reskit and layouts*/
	private Resources m_resources = null;

	/** the main display *<code>LinearLayout</code>* */
	private LinearLayout m_llMain = null;
	
	/** the information *<code>LinearLayout</code>* for this application*/
	private LinearLayout m_llInfo = null;

	/** the help *<code>LinearLayout</code>* for this application*/
	private LinearLayout m_llHelp = null;
	
	/** the start monitor *<code>Button</code>* */
	private Button m_btnStartMon = null;
	
	/** the stop monitor *<code>Button</code>* */
	private Button m_btnStopMon = null;	
	
	/** the *<code>TextView</code>*  to show the status of monitor. */
	private TextView m_txtMonStatus = null;
	
	/** the information *<code>ImageView</code>* for this application*/
	private ImageView m_imgInfo = null; 

	/** the help *<code>ImageView</code>**/
	private ImageView m_imgHelp = null; 
	
	/** the *<code>Button</code>* save */
	private Button m_btnSave = null;
	
	/** the *<code>Button</code>* exit */
	private Button m_btnExit = null;

	/** the *<code>CheckBox</code>* Notification */
	private CheckBox m_chkNotification = null;
	
	/** the *<code>CheckBox</code>* Popup */
	private CheckBox m_chkPopup = null;

	/** the *<code>CheckBox</code>* WifiLock */
	private CheckBox m_chkWifiLock = null;

	/** the *<code>CheckBox</code>* Ringtone */
	private CheckBox m_chkRingtone = null;

	/** the *<code>CheckBox</code>* Password */
	private CheckBox m_chkPassword = null;

	/** the *<code>ScrollView</code>* for this application*/
	private ScrollView m_scrollview = null;

	/** the slideInLeft *<code>Animation</code>* for this application*/
	private Animation m_animSlideInLeft = null;

	/** the slideOutLeft *<code>Animation</code>* for this application*/
	private Animation m_animSlideOutLeft = null;

	/** the slideInRight *<code>Animation</code>* for this application*/
	private Animation m_animSlideInRight = null;

	/** the slideOutRight *<code>Animation</code>* for this application*/
	private Animation m_animSlideOutRight = null;

	/** the slideInUp *<code>Animation</code>* for this application*/
	private Animation m_animSlideInUp = null;
	
	
    /**
     * Initialize all variables
     */			
	private void init(Bundle savedInstanceState) {

		// Every listener below reads or writes through this store, so it must be created before
		// any view is wired.
		m_prefs = new NetworkAlertStore( getSharedPreferences(NetworkAlertStore.TAG, Context.MODE_PRIVATE) );
		// Cached so that listeners and getInfo/getHelp can resolve strings without calling
		// getResources each time.
		m_resources = this.getResources();
		
		// These animation objects are shared by several views; starting one on a second view
		// reuses the same instance.
		m_animSlideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
		m_animSlideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
		m_animSlideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		m_animSlideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		m_animSlideInUp = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
		
		// Kept as a field but not read elsewhere in this class.
		m_scrollview = (ScrollView) findViewById(R.id.scrollView);
		
		m_txtMonStatus = (TextView) findViewById(R.id.txtMonStatus);
		// A stored monitor flag of 1 means Start Monitor was the last button pressed; any other
		// value shows the stopped text.
		if (m_prefs.getMonitor() == 1) {
			m_txtMonStatus.setText( m_resources.getString(R.string.monStarted) );
		}
		else {
			m_txtMonStatus.setText( m_resources.getString(R.string.monStopped) );
		}
		
		m_btnStartMon = (Button) findViewById(R.id.btnStartMon);
		m_btnStartMon.setOnClickListener( new Button.OnClickListener() {
												public void onClick(View v) {
													// The flag is written before the service starts, so
													// the stored value and the status text stay in step
													// with the button.
													m_prefs.putMonitor(1);
													startService( new Intent( NetworkAlertService.CUSTOM_ACTION, null, NetworkAlert.this, NetworkAlertService.class ) );
													m_txtMonStatus.setText( m_resources.getString(R.string.monStarted) );
												}
										});
		
		m_btnStopMon = (Button) findViewById(R.id.btnStopMon);
		m_btnStopMon.setOnClickListener( new Button.OnClickListener() {
												public void onClick(View v) {
													// Mirrors Start Monitor: it clears the flag, stops
													// the service with the same explicit intent and
													// updates the text.
													m_prefs.putMonitor(0);
													stopService( new Intent( NetworkAlertService.CUSTOM_ACTION, null, NetworkAlert.this, NetworkAlertService.class ) );
													m_txtMonStatus.setText( m_resources.getString(R.string.monStopped) );
												}
										});
		
		/**
		 *  Set some flags
		 */		
		m_chkNotification = (CheckBox) findViewById(R.id.chkNotification);
		// After recreation, the bundle written by onSaveInstanceState wins over the stored
		// preference. This keeps unsaved checkbox changes across rotation.
		if (savedInstanceState != null) {
			m_chkNotification.setChecked( savedInstanceState.getBoolean("notification") );
		}
		else {
			// Notification, popup and WiFi-lock only reach the store when Save is pressed;
			// checking them alone changes nothing persistent.
			m_chkNotification.setChecked( (m_prefs.getNotification() == 1 ? true : false) );
		}
		
		m_chkPopup = (CheckBox) findViewById(R.id.chkPopup);
		if (savedInstanceState != null) {
			m_chkPopup.setChecked( savedInstanceState.getBoolean("popup") );
		}
		else {
			m_chkPopup.setChecked( (m_prefs.getPopup() == 1 ? true : false) );
		}
		
		m_chkWifiLock = (CheckBox) findViewById(R.id.chkWifiLock);
		if (savedInstanceState != null) {
			m_chkWifiLock.setChecked( savedInstanceState.getBoolean("wifiLock") );
		}
		else {
			m_chkWifiLock.setChecked( (m_prefs.getWifiLock() == 1 ? true : false) );
		}
		
		m_chkRingtone = (CheckBox) findViewById(R.id.chkRingtone);
		m_chkRingtone.setOnClickListener( new CheckBox.OnClickListener() {
											public void onClick(View v) {
												// Unlike the first three boxes, the ringtone choice
												// is written to the store at once on each click,
												// without waiting for Save.
												boolean status = ((CheckBox) v).isChecked();
												if ( status == true ) {
													m_prefs.putRingtone(1);
													// Opens the system ringtone picker; the chosen URI
													// comes back through onActivityResult under
													// PICK_RINGTONE_REQUEST.
													Intent intent = new Intent( RingtoneManager.ACTION_RINGTONE_PICKER );
													// The silent entry is hidden, so a successful pick
													// always returns a real ringtone URI.
													intent.putExtra( RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false );
													intent.putExtra( RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE );
													intent.putExtra( RingtoneManager.EXTRA_RINGTONE_TITLE, m_resources.getString(R.string.selectRingtone) );
													startActivityForResult(intent, PICK_RINGTONE_REQUEST);
												}
												else {
													m_prefs.putRingtone(0);
												}
											}
										});
		// setChecked does not fire the click listener above, so restoring state here never reopens
		// the ringtone picker.
		if (savedInstanceState != null) {
			m_chkRingtone.setChecked( savedInstanceState.getBoolean("ringtone") );
		}
		else {
			// A stored value of 1 means checked; 0 or anything else leaves the box unchecked.
			int setRingtone = m_prefs.getRingtone();
			m_chkRingtone.setChecked( (setRingtone == 1 ? true : false) );
		}
		
		m_chkPassword = (CheckBox) findViewById(R.id.chkPassword);
		m_chkPassword.setOnClickListener( new CheckBox.OnClickListener() {
											public void onClick(View v) {
												// The password flag is only set to 1 inside the
												// dialog's OK handler after a non-empty entry;
												// ticking the box by itself stores nothing.
												boolean status = ((CheckBox) v).isChecked();
												if ( status == true ) {
													final EditText txtPassword = new EditText(NetworkAlert.this);
													// Combining the text class with the password
													// variation masks the typed characters.
													txtPassword.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
													AlertDialog.Builder builder = new AlertDialog.Builder(NetworkAlert.this);
													builder.setTitle( m_resources.getString(R.string.app_name) );
													builder.setMessage( m_resources.getString(R.string.enterPassword) );
													builder.setView(txtPassword);			
													builder.setPositiveButton( m_resources.getString(R.string.ok), 
																			  new DialogInterface.OnClickListener() {
																				public void onClick(DialogInterface dialog, int whichButton) { 
																					// The EditText is final so that this inner listener
																					// can read it after the user confirms.
																					String password = txtPassword.getText().toString();
																					// Example: an empty entry goes to the else branch,
																					// stores 0 and shows error_1. The checkbox itself is
																					// not unchecked in that branch.
																					if ( password != null && !"".equalsIgnoreCase(password) ) {
																						// The password bytes pass through
																						// PasswordUtil.encrypt, and only its result is
																						// handed to NetworkAlertStore.putPassword.
																						byte[] encPassword = PasswordUtil.encrypt( password.getBytes() );
																						NetworkAlertStore.putPassword(NetworkAlert.this, encPassword);
																						m_prefs.putChkPassword(1);
																					}
																					else {
																						m_prefs.putChkPassword(0);
																						AlertDialog.Builder builder = new AlertDialog.Builder(NetworkAlert.this);																							
																						builder.setTitle( m_resources.getString(R.string.app_name) );
																						builder.setMessage( m_resources.getString(R.string.error_1) );										 
																						builder.setCancelable(false);
																						builder.setPositiveButton( m_resources.getString(R.string.ok), 
																												   new DialogInterface.OnClickListener() {
																													    public void onClick(DialogInterface dialog, int which) {
																													    	dialog.dismiss();
																													    }
																											    		});
																						builder.show();
																					}
																			    }
																			  }); 
													builder.setNegativeButton( m_resources.getString(R.string.cancel), 
																			   new DialogInterface.OnClickListener() {
																				   // Cancel does nothing, so the stored password flag
																				   // keeps whatever value it had before the box was
																				   // ticked.
																				   public void onClick(DialogInterface dialog, int whichButton) { }
																			   }); 
													builder.show();
												}
												else {
													m_prefs.putChkPassword(0);
												}
											}
										});
		// Same restore rule as the other boxes: bundle first, then the stored flag.
		if (savedInstanceState != null) {
			m_chkPassword.setChecked( savedInstanceState.getBoolean("password") );
		}
		else {
			int setPassword = m_prefs.getChkPassword();
			m_chkPassword.setChecked( (setPassword == 1 ? true : false) );
		}

		m_btnSave = (Button) findViewById(R.id.btnSave);
		m_btnSave.setOnClickListener( new Button.OnClickListener() {
												public void onClick(View v) {
													// Converts each checkbox to 1 or 0, the integer form
													// the store uses for flags.
													m_prefs.putNotification( (m_chkNotification.isChecked() ? 1 : 0) );
													m_prefs.putPopup( (m_chkPopup.isChecked() ? 1 : 0) );
													m_prefs.putWifiLock( (m_chkWifiLock.isChecked() ? 1 : 0) );
													// Sends the same intent as Start Monitor, even if
													// the monitor flag is 0, and leaves that flag
													// unchanged.
													startService( new Intent( NetworkAlertService.CUSTOM_ACTION, null, NetworkAlert.this, NetworkAlertService.class ) );
													AlertDialog.Builder builder = new AlertDialog.Builder(NetworkAlert.this);
													builder.setTitle( m_resources.getString(R.string.app_name) );
													builder.setMessage( m_resources.getString(R.string.saveSuccess) );										 
													// The confirmation dialog can only be closed with
													// its OK button.
													builder.setCancelable(false);
													builder.setPositiveButton( m_resources.getString(R.string.ok), 
																			   new DialogInterface.OnClickListener() {
																					public void onClick(DialogInterface dialog, int which) {
																						dialog.dismiss();
																					}
																			   });
													builder.show();
												}
										});

		m_btnExit = (Button) findViewById(R.id.btnExit);
		m_btnExit.setOnClickListener( new Button.OnClickListener() {
												public void onClick(View v) {
													finish();
												}
										});

		/**
		 *  Instantiate all relevant layouts involved for this application
		 */
		m_llMain = (LinearLayout) findViewById(R.id.llMain);	

		// These reassign the four slide animations already loaded at the top of init with new
		// instances from the same resources.
		m_animSlideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
		m_animSlideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
		m_animSlideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		m_animSlideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

		m_llInfo = (LinearLayout) findViewById(R.id.llInfo);		
		// Both panels hold a child with the id btnClose, so each is looked up inside its own
		// panel, not from the activity root.
		Button btnCloseInfo = (Button) m_llInfo.findViewById( R.id.btnClose );
		btnCloseInfo.setOnClickListener( new OnClickListener() {	
												public void onClick(View v) {	
													// The slide-out plays while the panel is hidden. The
													// main layout comes back and both icons are
													// re-enabled so either panel can be opened again.
													m_llInfo.startAnimation( m_animSlideOutLeft );
													m_llInfo.setVisibility(View.INVISIBLE);
													m_llMain.setVisibility(View.VISIBLE);
													m_imgInfo.setEnabled(true);
													m_imgHelp.setEnabled(true);
												}
										});				
		TextView txtInfo = (TextView) m_llInfo.findViewById( R.id.txtInfo );
		// getInfo turns the resource strings into styled text before Linkify scans it.
		txtInfo.setText( getInfo() );
		// Linkify.ALL makes web addresses, email addresses, phone numbers and map addresses in the
		// info text clickable; the help text gets no links.
		Linkify.addLinks( txtInfo, Linkify.ALL );
		
		m_llHelp = (LinearLayout) findViewById(R.id.llHelp);		
		Button btnCloseHelp = (Button) m_llHelp.findViewById( R.id.btnClose );
		btnCloseHelp.setOnClickListener( new OnClickListener() {	
												public void onClick(View v) {	
													m_llHelp.startAnimation( m_animSlideOutRight );
													m_llHelp.setVisibility(View.INVISIBLE);
													m_llMain.setVisibility(View.VISIBLE);
													m_imgInfo.setEnabled(true);
													m_imgHelp.setEnabled(true);
												}
										});				
		TextView txtHelp = (TextView) m_llHelp.findViewById( R.id.txtHelp );
		txtHelp.setText( getHelp() );

		m_imgInfo = (ImageView) findViewById(R.id.imgInfo);
		m_imgInfo.setOnClickListener( new OnClickListener() {
												public void onClick(View v) {
													// Both icons are disabled while a panel is open, so
													// the info and help panels can never be shown at
													// once.
													m_imgInfo.setEnabled(false);
													m_imgHelp.setEnabled(false);
													// GONE removes the main layout from layout passes,
													// so the panel takes its space.
													m_llMain.setVisibility(View.GONE);
													m_llInfo.startAnimation( m_animSlideInLeft );
													m_llInfo.setVisibility(View.VISIBLE);
												}
										});
		// Both icons share one slide-up animation instance, started here and again on m_imgHelp.
		m_imgInfo.startAnimation( m_animSlideInUp );

		m_imgHelp = (ImageView) findViewById(R.id.imgHelp);
		m_imgHelp.setOnClickListener( new OnClickListener() {
												public void onClick(View v) {		
													m_imgInfo.setEnabled(false);
													m_imgHelp.setEnabled(false);
													m_llMain.setVisibility(View.GONE);
													m_llHelp.startAnimation( m_animSlideInRight );
													m_llHelp.setVisibility(View.VISIBLE);
												}
										});
		m_imgHelp.startAnimation( m_animSlideInUp );
		
		LinearLayout llAlertType = (LinearLayout) findViewById(R.id.llAlertType);
		llAlertType.startAnimation( m_animSlideInLeft );
		
		m_chkPassword.startAnimation( m_animSlideInRight );
		
		LinearLayout llWifi = (LinearLayout) findViewById(R.id.llWifi);
		llWifi.startAnimation( m_animSlideInLeft );
		
   		/** instantiate the banner banner
   		*/
	    adView = (AdView) findViewById(R.id.adView);
	    // The AdMob view and the smaato view come from the main layout; the other two banners are
	    // built in code.
	    adView2 = (BannerView) findViewById(R.id.adView2);
	    adView3 = new AppBrainBanner(this);
	    // Inflated with no parent, so the layout params come from the addView call on rlTop below.
	    adView5 = (AdcashBannerView) getLayoutInflater().inflate(R.layout.adcash, null);
	    adView5.setAdUnitId("YOUR_ADCASH_AD_UNIT_ID");
	    RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.rlTop);
	    // WRAP_CONTENT plus CENTER_IN_PARENT centres each banner inside its RelativeLayout
	    // whatever size the ad turns out to be.
	    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    params.addRule( RelativeLayout.CENTER_IN_PARENT );
	    rlTop.addView(adView5, params);
	    RelativeLayout rlBottom = (RelativeLayout) findViewById(R.id.rlBottom);
	    LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    params1.addRule( RelativeLayout.CENTER_IN_PARENT );
	    rlBottom.addView(adView3, params1);
	    
	    /**
	     * To show/hide at startup
	     */
	    adView.setVisibility( View.VISIBLE );
	    // Start state: adView and adView2 are visible, adView5 and adView3 are hidden. The
	    // rotation loop swaps within each pair.
	    adView5.setVisibility( View.GONE );
	    adView2.setVisibility( View.VISIBLE );
	    adView3.setVisibility( View.GONE );
	    
	    // All three visible-capable banners start loading now, so a hidden one already has content
	    // when the loop reveals it.
	    AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView2.asyncLoadNewBanner();
		adView5.loadAd();
	    
	    // Alternate the visible banners every 15 seconds
	    m_handler = new Handler();
	    // Each run swaps adView with adView5 and adView2 with adView3, then reposts itself.
	    // Example: at 15 s the second view of each pair shows, and at 30 s the first view shows
	    // again.
	    m_runnable = new Runnable() { 
									public void run() {
											try {
												// If neither view of a pair is VISIBLE, neither
												// branch runs and that pair stays as it is from then
												// on.
												if ( adView.getVisibility() == View.VISIBLE ) {
														adView.setVisibility( View.GONE );
														adView5.setVisibility( View.VISIBLE );
												}
												else if ( adView5.getVisibility() == View.VISIBLE ){
														adView5.setVisibility( View.GONE );
														adView.setVisibility(View.VISIBLE);
												}			
												if ( adView2.getVisibility() == View.VISIBLE ) {
														adView2.setVisibility( View.GONE );
														adView3.setVisibility( View.VISIBLE );
												}
												else if ( adView3.getVisibility() == View.VISIBLE ){
														adView3.setVisibility( View.GONE );
														adView2.setVisibility(View.VISIBLE);
												}
												// The repost is inside the try, so a
												// NullPointerException thrown before it ends the
												// rotation for good.
												m_handler.postDelayed( m_runnable, 15000 );
											}
											catch(NullPointerException e) {
												/** do nothing */
											}
									}
	                           };
	    // First run is 15000 ms after init; onDestroy removes pending runs through m_handler.
	    m_handler.postDelayed( m_runnable, 15000 ); 
	    
		/**
		 * Appbrain initialization
		 */
		AppBrain.init(this);

		// Evaluated on every onCreate, including recreation after rotation. The static counters
		// decide whether another interstitial is due.
		showAd( showInterstitialAd() );
	}
	
	/**
	 * Will determine AD to show
	 */
	private boolean showInterstitialAd() {
		// Example with loadAdCnt 0: the time is stamped, the count becomes 1 and true is returned.
		// A call with the count at 5 returns false at once.
		boolean showAd = false;
		// Do this only if less than MAX interstitial ad shown
		if ( (loadAdCnt < INTERSTITIAL_AD_MAX) ) {
			// Very1st time, show interstitial ad
			if ( loadAdCnt == 0) {
				// Reset timer
				loadAdTime = System.currentTimeMillis();
				// The count is raised before showAd reads it, so showAd sees the post-increment
				// value.
				loadAdCnt++;							
				showAd = true;
			}
			else {
				// Now check if time lapsed exceeds given time span
				long now = System.currentTimeMillis();						
				// Integer division rounds down to whole minutes. Example: 14 min 59 s gives 14,
				// below the 15 span, so no ad; 20 min gives 20, so an ad is due.
				long min = ((now - loadAdTime) / (1000 * 60));
				// Time span exceeded which is multiples of 1 min
				if (min >= INTERSTITIAL_AD_SPAN) {
					// Reset timer
					loadAdTime = now;
					// The timer is restarted from now, so the next ad needs another full span from
					// this one, not from the first.
					loadAdCnt++;
					showAd = true;
				}
			}
    	}
		// False whenever the cap is reached or the span has not passed; the caller then does
		// nothing.
		return showAd;
	}

	/**
	 * Loads and shows an interstitial ad, alternating between AdMob and smaato
	 */
	private void showAd(boolean showAd) {
		// The count's parity picks the network. Example: count 1, the first ad, is odd and goes to
		// smaato; count 2 goes to AdMob; 3 and 5 go to smaato.
		if (showAd == true) {	
			// load admob ad
			if ( (loadAdCnt % 2) == 0 ) {
				// A new InterstitialAd is built on each call and replaces the field, so the
				// listener below refers to the newest instance.
				interstitial = new InterstitialAd(this);			 
				interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");			 
				AdRequest adRequest = new AdRequest.Builder().build();			
				interstitial.loadAd(adRequest);			
				// The ad is shown from onAdLoaded, only after the isLoaded check passes. The other
				// callbacks are empty, so a failed load is dropped without a retry.
				interstitial.setAdListener(new AdListener() {
													public void onAdLoaded() {
														if (interstitial.isLoaded()) {
															// shown ad as appropriate
															interstitial.show();								
														}
													}
													// An AdMob load failure is ignored, and the count
													// stays raised, so that slot is used up.
													public void onAdFailedToLoad(int errorCode) {
													}
													public void onAdOpened() {
													}
													public void onAdClosed() {
													}
													public void onAdLeftApplication() {
													}
						});
			}
			else {
				// Now load smaato interstitial ads
				// Instantiate the smaato interstitial
				smaatoInterstitial = new Interstitial(this);
				// The ad settings are filled in before asyncLoadNewBanner starts the request.
				smaatoInterstitial.getAdSettings().setPublisherId(0);
				smaatoInterstitial.getAdSettings().setAdspaceId(0);
				smaatoInterstitial.asyncLoadNewBanner();			
				// smaato shows the ad from onReadyToShow after isInterstitialReady confirms it;
				// failures reach the empty onFailedToLoadAd.
				smaatoInterstitial.setInterstitialAdListener(new InterstitialAdListener() {			
																	public void onReadyToShow() {
																		// Check if Interstitial is ready to show								
																		if (smaatoInterstitial.isInterstitialReady()) {
																			// shown ad as appropriate
																			smaatoInterstitial.show();								
																		}						
																	}				
																	public void onWillShow() {
																	}
																	public void onWillOpenLandingPage() {
																	}				
																	public void onWillClose() {	
																	}				
																	public void onFailedToLoadAd() {
																	}					
						});
			}
		}
	}

	/**
	 * Will return html text for the Info layout
	 */						
	private Spanned getInfo() {
		// Joins the header and two paragraphs with <p> tags; Html.fromHtml then turns this markup
		// into styled text.
		StringBuffer bufferInfo = new StringBuffer();
		bufferInfo.append( m_resources.getString(R.string.info_sub_header) );
		bufferInfo.append( "<p>" ).append( m_resources.getString(R.string.info_1) );
		bufferInfo.append( "<p>" ).append( m_resources.getString(R.string.info_2) );
		return Html.fromHtml( bufferInfo.toString() );
	}
	
	/**
	 * Will return html text for the Help layout
	 */						
	private Spanned getHelp() {
		// Same pattern as getInfo but with four help paragraphs under the help header.
		StringBuffer bufferInfo = new StringBuffer();
		bufferInfo.append( m_resources.getString(R.string.help_sub_header) );
		bufferInfo.append( "<p>" ).append( m_resources.getString(R.string.help_1) );
		bufferInfo.append( "<p>" ).append( m_resources.getString(R.string.help_2) );
		bufferInfo.append( "<p>" ).append( m_resources.getString(R.string.help_3) );
		bufferInfo.append( "<p>" ).append( m_resources.getString(R.string.help_4) );
		return Html.fromHtml( bufferInfo.toString() );
	}

	/**
	 * result from starting picking custom ringtone
	 */						
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker returns another result code, so the stored URI is left untouched even
		// though the ringtone flag may already be 1.
		if (requestCode == PICK_RINGTONE_REQUEST && resultCode == RESULT_OK) {
			// EXTRA_RINGTONE_PICKED_URI can be null, so it is checked before being stored as a
			// string.
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				m_prefs.putRingtoneUri( uri.toString() );
			}
		}
	}

	/**
	 * The content view must be set before init, because init looks up every view by id.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);		
		init(savedInstanceState);
	}
	
    /**
     * These keys must match the ones init reads back; a renamed key would silently restore false.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putBoolean( "notification", m_chkNotification.isChecked() );
    	outState.putBoolean( "popup", m_chkPopup.isChecked() );
    	outState.putBoolean( "wifiLock", m_chkWifiLock.isChecked() );
    	outState.putBoolean( "password", m_chkPassword.isChecked() );
    	outState.putBoolean( "ringtone", m_chkRingtone.isChecked() );
    }    
    
    /**
     * Only defers to the superclass; the checkbox values are restored in init through onCreate's
     * bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    } 	
            
    @Override
    public void onStart() {
    	super.onStart();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    }
        
    /**
     * Only the AdMob banner gets pause, resume and destroy calls; the other banners get no
     * lifecycle calls here.
     */
    @Override
    public void onPause() {
        adView.pause();
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }
    
    /**
     * Removing the callbacks stops the 15-second loop from touching views of a destroyed activity.
     */
    @Override
    public void onDestroy() {
    	if (m_handler != null) { 
    		m_handler.removeCallbacks( m_runnable );
    	}
        adView.destroy();
    	super.onDestroy();
    }

	/**
	 * Will rebuild menu
	 * @param menu A Menu object.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are the same values onOptionsItemSelected tests, so changing one
		// requires changing the other.
		boolean res = super.onCreateOptionsMenu(menu);		
		menu.add(Menu.NONE, 0, Menu.NONE, m_resources.getString(R.string.about));
		menu.add(Menu.NONE, 1, Menu.NONE, m_resources.getString(R.string.exit));
		return res;
	} 

	/**
	 * Handles menu clicks
	 * @param item A MenuItem object.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The superclass result is returned unchanged, whether or not one of the two items was
		// handled.
		boolean res = super.onOptionsItemSelected(item);
		if ( item.getItemId() == 0 ) {
			AlertDialog.Builder builder = new AlertDialog.Builder(NetworkAlert.this);
			builder.setTitle( m_resources.getString(R.string.app_name) );
			builder.setMessage( m_resources.getString(R.string.aboutMsg) );										 
			builder.setCancelable(false);
			builder.setPositiveButton( m_resources.getString(R.string.ok), 
									   new DialogInterface.OnClickListener() {
										    public void onClick(DialogInterface dialog, int which) {
										    	dialog.dismiss();
										    }
							    		});
			builder.show();	
		}
		else if ( item.getItemId() == 1 ) {
			finish();
		}
		return res;
	}
		
}
