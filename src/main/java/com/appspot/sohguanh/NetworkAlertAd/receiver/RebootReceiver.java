/*
 * Starts NetworkAlertService with its custom action when this broadcast receiver is called, which
 * its log line ties to the device finishing its boot.
 */
package com.appspot.sohguanh.NetworkAlertAd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appspot.sohguanh.NetworkAlertAd.NetworkAlertService;

public class RebootReceiver extends BroadcastReceiver
{

   /**
    * startService is called from onReceive, which runs on the main thread.
    */
   @Override
      public void onReceive(Context context, Intent intent)
      {
         System.out.println("receive BOOT_COMPLETED from Android");
         Intent start_service_Intent = new Intent(context, NetworkAlertService.class);
         start_service_Intent.setAction(NetworkAlertService.CUSTOM_ACTION);
         context.startService(start_service_Intent);
      }

}
