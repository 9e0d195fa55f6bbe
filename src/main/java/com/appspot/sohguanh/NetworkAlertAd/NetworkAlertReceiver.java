/*
 * Full-screen alert activity that shows a network-change message with the time it opened, can loop
 * a ringtone, and rotates ad banners while open. onCreate sets window flags so it appears over the
 * lock screen, then calls init. init reads the message and ringtone URI from saved state or the
 * launching intent, builds the layout, starts audio and ads, and schedules a 10-second banner
 * swap. Closing goes through closeAlert, which first asks for the stored password when one is
 * enabled. onDestroy stops the swap timer, destroys the banner and releases the MediaPlayer.
 */
package com.appspot.sohguanh.NetworkAlertAd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.Ringtone;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NetworkAlertReceiver extends Activity {
	
	private static String TAG = "NetworkAlertReceiver";
	/**
	 * Ringtone URI string from the "ringtone" extra; null or empty means no sound is played.
	 */
	private String m_selectedRingtone;
	/**
	 * Message text shown in txtName, kept across recreation through onSaveInstanceState.
	 */
	private String m_display;
	private Button m_btnClose;
	/**
	 * Banners work in pairs that take turns: adView with adView5, and adView2 with adView3. After
	 * init exactly one of each pair is visible.
	 */
	private AdView adView;
	private BannerView adView2;
	private AppBrainBanner adView3;  
	private AdcashBannerView adView5;

	/**
	 * Created lazily by getMediaPlayer; every playback, stop and release call goes through that
	 * getter.
	 */
	private MediaPlayer m_player;
	private Ringtone m_ringtone;
	/**
	 * Cancelled, interrupting if running, in closeAlert and onSaveInstanceState whenever it is
	 * non-null.
	 */
	private AsyncTask<Void, Void, Void> m_task;
	private Resources m_resources;
	/**
	 * m_handler and m_runnable drive the banner swap; the runnable reposts itself, so onDestroy
	 * must remove it to end the cycle.
	 */
	private Handler m_handler;
	private Runnable m_runnable;
	private InterstitialAd interstitial;
    private Interstitial smaatoInterstitial;

    /**
     * Loads one full-screen ad when showAd is true and shows it only once its listener reports it
     * ready, so nothing appears if loading fails. NetworkAlert.loadAdCnt picks the source: an even
     * value (0, 2, ...) uses InterstitialAd, and any other value uses Interstitial. That includes
     * negatives, since -1 % 2 is -1.
     */
    private  void showAd(boolean showAd) {
    	if (showAd) {
    		if (NetworkAlert.loadAdCnt % 2 == 0) {
   	        	//Create the AdMob interstitial (full screen) ads.
    			interstitial = new InterstitialAd(this);
    			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    			AdRequest adRequest = new AdRequest.Builder().build();
    			interstitial.loadAd(adRequest);
    			// The listener is attached after loadAd starts, and onAdLoaded still checks
    			// isLoaded before calling show.
    			interstitial.setAdListener(new AdListener() {
    			    @Override
    			    public void onAdLoaded() {
    			    	// Display interstitial ad when it is loaded.
                        if (interstitial.isLoaded()) {   	 
                        	interstitial.show();
                        }    			        
    			    }
    			    @Override
    			    public void onAdFailedToLoad(int errorCode) {
    			        // When the InterstitialAd fails to load, the AppBrain interstitial is
    			        // shown instead; the Interstitial branch has no such fallback.
    			        AppBrain.getAds().showInterstitial(NetworkAlertReceiver.this);
    			    }
    			    @Override
    			    public void onAdOpened() {
    			        // Code to be executed when the ad is displayed.
    			    }
    			    @Override
    			    public void onAdClosed() {
    			        // Code to be executed when the ad is closed.
    			    }
    			    @Override
    			    public void onAdLeftApplication() {
    			        // Code to be executed when the user has left the app.
    			    }
    			});
    		} else {
    			smaatoInterstitial = new Interstitial(this); 
    	        smaatoInterstitial.getAdSettings().setPublisherId(0);
    	        smaatoInterstitial.getAdSettings().setAdspaceId(0);        
    	        smaatoInterstitial.asyncLoadNewBanner();
    	        
    	        smaatoInterstitial.setInterstitialAdListener(new InterstitialAdListener() {
                    @Override
                    public void onWillOpenLandingPage() {
                    	
                    }

                    @Override
                    public void onWillShow() {
                    	
                    }

                    @Override
                    public void onWillClose() {
                    	
                    }

                    @Override
                    public void onFailedToLoadAd() {
                    	
                    }

                    @Override
                    public void onReadyToShow() {
                    	// Display interstitial ad when it is loaded.
                        if (smaatoInterstitial.isInterstitialReady()) {   	 
                        	smaatoInterstitial.show();
                        }                        
                    }
    			});
    		}
    	}    	
    }
    
    /**
     * Returns the single player, creating it on first use. The prepared listener starts playback
     * once prepareAsync finishes, and the completion listener restarts it, so the ringtone loops
     * until stop, reset or release.
     */
    private MediaPlayer getMediaPlayer() {
		if (m_player == null) {
			m_player = new MediaPlayer()	;
			m_player.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					m_player.start();
				}				
			});
			m_player.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					m_player.start();
				}				
			});
		}
		return m_player;
    }
    
    /**
     * Stream type is set before the data source and before prepareAsync, since MediaPlayer needs
     * it before preparing; playback then begins in onPrepared. Any failure, such as a bad URI or a
     * player not in the idle state, is printed and the alert stays silent.
     */
    private void playRingtone() {
    	try {
    		getMediaPlayer().setAudioStreamType(AudioManager.STREAM_RING);
			getMediaPlayer().setDataSource(getApplicationContext(), Uri.parse(m_selectedRingtone));
    		getMediaPlayer().prepareAsync();    		
		} catch (IllegalArgumentException e) {
			System.out.println("IllegalArgumentException:" + e.getMessage());
		} catch (IllegalStateException e) {
			System.out.println("IllegalStateException:" + e.getMessage());
		} catch (IOException e) {
			System.out.println("IOException:" + e.getMessage());
		} catch (Exception ee) {
			System.out.println("Exception:" + ee.getMessage());
		}

    }
    
    /**
     * Stops playback if running and resets the player to idle, so a later playRingtone can set a
     * new data source on the same instance. State errors are swallowed.
     */
    private void stopMediaPlayer() {
    	try {
    		if (getMediaPlayer() != null) {
    			if (getMediaPlayer().isPlaying()) getMediaPlayer().stop();
   				getMediaPlayer().reset();
    		}
    	} catch (Exception skip) {
    		/** NO-OP need to catch possible illegal state exception**/
    	}
    }
    
    /**
     * Frees the player's native resources; it is called at the end of onDestroy, after which the
     * instance must not be used again.
     */
    private void releaseMediaPlayer() {
    	try {
    		if (getMediaPlayer() != null) {
    			if (getMediaPlayer().isPlaying()) getMediaPlayer().stop();
    			getMediaPlayer().release();
    		}
    	} catch (Exception skip) {
    		/** NO-OP need to catch possible illegal state exception**/
    	}
    }

	/**
	 * Shared exit for the Close button and a correct password: it cancels the task, silences the
	 * ringtone, then finishes, which leads to onDestroy.
	 */
	private void closeAlert() {
		if (m_task != null) m_task.cancel(true);
		stopMediaPlayer();
		finish();
	}
	
	/**
	 * Reads state and builds the whole screen. A saved bundle wins over the intent, so a recreated
	 * activity keeps its message and ringtone; on first launch the intent must carry extras.
	 */
	private void init(Bundle savedInstanceState) {		
		if (savedInstanceState != null) {
			m_display = savedInstanceState.getString("display");
			m_selectedRingtone = savedInstanceState.getString("ringtone");
		} else {
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			m_display = extras.getString("display");
			m_selectedRingtone = extras.getString("ringtone");
		}
		
		m_resources = getResources();
		
		RelativeLayout rl =  (RelativeLayout) getLayoutInflater().inflate(R.layout.receiver, null);
		TextView txtView = (TextView) rl.findViewById(R.id.txtName);
		txtView.setTypeface(Typeface.DEFAULT_BOLD);
		txtView.setText(m_display);
		
		txtView = (TextView) rl.findViewById(R.id.txtTime);
		txtView.setTypeface(Typeface.DEFAULT_BOLD);
		// Shows the moment the alert opened in 12-hour form, e.g. 14:05 becomes 02:05 PM.
		txtView.setText(new SimpleDateFormat("hh:mm a").format(Calendar.getInstance().getTime()));
		
		m_btnClose = (Button) rl.findViewById(R.id.btnClose);
		m_btnClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NetworkAlertStore prefs = new NetworkAlertStore(getSharedPreferences(NetworkAlertStore.TAG, MODE_PRIVATE));
				// 0 means no password is required; any other value prompts for one before closing.
				int setPassword = prefs.getChkPassword();
				
				if (setPassword == 0) {
					closeAlert();
				} else {
					final EditText txtPassword = new EditText(NetworkAlertReceiver.this);
					txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					new AlertDialog.Builder(NetworkAlertReceiver.this)
						.setTitle(m_resources.getString(R.string.app_name))
						.setMessage(m_resources.getString(R.string.enterPassword))
						.setView(txtPassword)
						.setPositiveButton(m_resources.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								String password = txtPassword.getText().toString();
		            			// An empty entry only shows the error_1 dialog; the alert stays
		            			// open and the user must tap Close again.
		            			if (password == null || "".equalsIgnoreCase(password)) {
		                            AlertDialog.Builder builder = new AlertDialog.Builder(NetworkAlertReceiver.this);
		                            builder.setTitle(m_resources.getString(R.string.app_name));
		                            builder.setMessage(m_resources.getString(R.string.error_1));
		                            builder.setCancelable(false);
		                            builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
		                        		@Override
		                                public void onClick(DialogInterface dialog, int which) 
		                                {
		                                    dialog.dismiss();
		                                }                        		
		                            });                            
		                            builder.show();		                            		                            
		            			} else {	                            	
			                            // The stored bytes are decrypted and compared with the
			                            // typed text's bytes in the platform default charset. Only
			                            // a match closes the alert; otherwise the error_2 dialog
			                            // is shown.
			                            byte[] encPassword = NetworkAlertStore.getPassword(NetworkAlertReceiver.this);
			                          	byte[] decPassword = PasswordUtil.decrypt(encPassword);
				                            boolean res = PasswordUtil.compareBytes(password.getBytes(), decPassword);
				                            if (res) {
				                                //If correct, close the alert
												closeAlert();
				                            } else {
					                            AlertDialog.Builder builder = new AlertDialog.Builder(NetworkAlertReceiver.this);
					                            builder.setTitle(m_resources.getString(R.string.app_name));
					                            builder.setMessage(m_resources.getString(R.string.error_2));
					                            builder.setCancelable(false);
					                            builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
					                        		@Override
					                                public void onClick(DialogInterface dialog, int which) 
					                                {
					                                    dialog.dismiss();
					                                }                        		
					                            });                            
					                            builder.show(); 	                            																
				                            }		                            	
		            			}	                        	
								
							}
					}).show();
				}
			}});

		adView =  (AdView) rl.findViewById(R.id.adView);
    	adView2 =  (BannerView) rl.findViewById(R.id.adView2);	    	
    	// adView and adView2 come from the layout, while AppBrainBanner and AdcashBannerView are
    	// built in code. adView5 is centred in rlTop and adView3 in rlBottom.
    	adView3 = new AppBrainBanner(this);

    	adView5 = (AdcashBannerView) getLayoutInflater().inflate(R.layout.adcash, null);
    	adView5.setAdUnitId("000000"); 
    	RelativeLayout rlTop =  (RelativeLayout) rl.findViewById(R.id.rlTop);
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	params.addRule(RelativeLayout.CENTER_IN_PARENT);
    	rlTop.addView(adView5, params);

    	RelativeLayout rlBottom =  (RelativeLayout) rl.findViewById(R.id.rlBottom);
    	RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	params1.addRule(RelativeLayout.CENTER_IN_PARENT);
    	rlBottom.addView(adView3, params1);

		// Starting state for the swap: adView and adView2 are shown and their partners adView5 and
		// adView3 hidden. All four load now, so each has content when swapped in.
		adView.setVisibility(View.VISIBLE);
		adView5.setVisibility(View.GONE);

		adView2.setVisibility(View.VISIBLE);
		adView3.setVisibility(View.GONE);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	    adView2.asyncLoadNewBanner();
	    adView5.loadAd();

	    setContentView(rl);
		
		// Alerts opened without a ringtone extra, such as those launched from the service's
		// notification, stay silent.
		if (m_selectedRingtone != null && !"".equalsIgnoreCase(m_selectedRingtone)) {
			playRingtone();
		}

		// Swap the top and bottom banners every 10 seconds
		m_handler = new Handler();
		// Toggles each pair and then reposts itself. For example, after 10 s adView hides and
		// adView5 shows, and after 20 s they switch back. The repost sits inside the try, so a
		// NullPointerException ends the cycle.
		m_runnable = new Runnable() {
			public void run() {
				try {
	    			if (adView.getVisibility() == View.VISIBLE) {
	    				adView.setVisibility(View.GONE);
	    				adView5.setVisibility(View.VISIBLE);
	    			} else if (adView5.getVisibility() == View.VISIBLE) {
	    				adView5.setVisibility(View.GONE);
	    				adView.setVisibility(View.VISIBLE);
	    			}

	    			if (adView2.getVisibility() == View.VISIBLE) {
	    				adView2.setVisibility(View.GONE);
	    				adView3.setVisibility(View.VISIBLE);
	    			} else if (adView3.getVisibility() == View.VISIBLE) {
	    				adView3.setVisibility(View.GONE);
	    				adView2.setVisibility(View.VISIBLE);
	    			}
	    			m_handler.postDelayed(m_runnable, 10000L);
				} catch (NullPointerException skip) {
					//NO-OP ....simply a workaround to avoid nullpointerexception when the view is not yet completed loaded and it is already executed.
				}
			}
		};
		m_handler.postDelayed(m_runnable, 10000L);

		AppBrain.init(this);

		// AppBrain.init comes before showAd, whose failure path calls AppBrain.getAds().
		showAd(true);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These flags let the alert appear over the lock screen, dismiss a non-secure keyguard,
		// wake the display and keep it on while open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD 
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				);

    	init(savedInstanceState);
		
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // These two keys are the ones init reads back from savedInstanceState.
      outState.putString("display", m_display);
      outState.putString("ringtone", m_selectedRingtone);
      if (m_task != null) m_task.cancel(true);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      //NO-OP
    }		
    
    @Override
    public void onStart() {
          super.onStart();
    }

    @Override
    public void onStop() {
          super.onStop();
    }
    
    @Override
    public void onPause() {
      // The banner is paused before super.onPause and resumed after super.onResume.
      adView.pause();
      super.onPause();       // Always call the superclass method	  
    }
    
	@Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }
    
    @Override
    public void onDestroy() {
		  // Removing callbacks first keeps the swap from touching views after they are destroyed.
		  if (m_handler != null) {
			  m_handler.removeCallbacks(m_runnable);
		  }
    	adView.destroy();
        super.onDestroy();  
        
        releaseMediaPlayer();
    }    
}
