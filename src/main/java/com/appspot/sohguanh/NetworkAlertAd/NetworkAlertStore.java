/*
 * Keeps the app's settings as integer flags and a ringtone URI string in a SharedPreferences
 * instance passed to the constructor, and keeps a password byte array in a private app file. Each
 * put method stages its value on the single editor made in the constructor and commits it at once,
 * so callers need no separate save step. Getters read straight from the preferences and return 0,
 * or an empty string for the URI, when the key is absent. The static password methods work on the
 * file and need no instance. Listener registration is passed through to the preferences so callers
 * can react to changes.
 */
package com.appspot.sohguanh.NetworkAlertAd;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NetworkAlertStore
{
   public static String TAG = "NetworkAlertStore";

   /**
    * Preference keys for the integer settings; the ringtone URI is stored under a literal key in
    * its own methods instead.
    */
   public static String MONITOR_TAG = "monitor";
   public static String NOTFN_TAG = "notification";
   public static String POPUP_TAG = "popup";
   public static String WIFI_LOCK_TAG = "wifiLock";
   public static String RINGTONE_TAG = "ringtone";
   public static String CHECK_PASSWORD_TAG = "checkPassword";
   /**
    * Name of the private app file that holds the raw password bytes, separate from the
    * preferences.
    */
   public static String PASSWORD_FILENAME = "pw";

   private SharedPreferences m_appInfo;
   /**
    * One editor is reused by every put method, so values staged by one call are committed together
    * with the next.
    */
   private SharedPreferences.Editor m_appInfoEditor;
   private Map<String, ?> m_mapAppInfo;  

   public NetworkAlertStore(final SharedPreferences appInfo) 
   { 
      this.m_appInfo = appInfo;
      this.m_appInfoEditor = appInfo.edit();
   }

   public void writeToDisk()
   {
      // commit writes the staged changes synchronously, blocking the calling thread, and its
      // boolean result is not returned to callers.
      m_appInfoEditor.commit();
   }

   public void putMonitor(int i) 
   {
      m_appInfoEditor.putInt(MONITOR_TAG, i);
      writeToDisk();
   }

   public int getMonitor()
   {
      return m_appInfo.getInt(MONITOR_TAG, 0);
   }

   public void putNotification(int i)
   {
      m_appInfoEditor.putInt(NOTFN_TAG, i);
      writeToDisk();
   }

   public int getNotification()
   {
      return m_appInfo.getInt(NOTFN_TAG, 0);
   }

   public void putPopup(int i)
   {
      m_appInfoEditor.putInt(POPUP_TAG, i);
      writeToDisk();
   }

   public int getPopup()
   {
      return m_appInfo.getInt(POPUP_TAG, 0);
   }

   public void putWifiLock(int i)
   {
      m_appInfoEditor.putInt(WIFI_LOCK_TAG, i);
      writeToDisk();
   }

   public int getWifiLock()
   {
      return m_appInfo.getInt(WIFI_LOCK_TAG, 0);
   }

   public void putRingtone(int i)
   {
      m_appInfoEditor.putInt(RINGTONE_TAG, i);
      writeToDisk();
   }

   public int getRingtone()
   {
      return m_appInfo.getInt(RINGTONE_TAG, 0);
   }

   public void putRingtoneUri(String s)
   {
      m_appInfoEditor.putString("selectedRingtone", s);
      writeToDisk();
   }

   public String getRingtoneUri()
   {
      return m_appInfo.getString("selectedRingtone", "");
   }

   public void putChkPassword(int i)
   {
      m_appInfoEditor.putInt(CHECK_PASSWORD_TAG, i);
      writeToDisk();
   }

   public int getChkPassword()
   {
      return m_appInfo.getInt(CHECK_PASSWORD_TAG, 0);
   }

   /**
    * MODE_PRIVATE replaces any earlier contents of the file. Every exception is caught with no
    * action, so callers cannot tell whether the write succeeded.
    */
   public static void putPassword(Context context, byte[] password)
   {
      try
      {
         FileOutputStream fos = context.openFileOutput(PASSWORD_FILENAME, Context.MODE_PRIVATE);
         fos.write(password);
         fos.close();
      }
      catch (FileNotFoundException fnfe)
      {
      }
      catch (IOException ioe)
      {
      }
      catch (Exception e)
      {
      }
   }

   /**
    * Reads the whole file in 1024-byte chunks into a list, then copies it into an exact-size
    * array; a 1500-byte file is read as 1024 then 476 bytes.
    */
   public static byte[] getPassword(Context context)
   {
      byte[] password ; 

      try 
      {
         FileInputStream fis = context.openFileInput(PASSWORD_FILENAME);
         int noOfBytesRead,i;
         byte[] buffer = new byte[1024];
         List<Byte> aryBytes = new ArrayList<Byte>();
         while( ( noOfBytesRead = fis.read( buffer, 0, buffer.length ) ) != -1 )
         {
            for( i=0; i<noOfBytesRead;i++) aryBytes.add(buffer[i]);
         }
         fis.close();

         // An empty file gives the same one-byte zero array as a missing or unreadable file, so
         // callers cannot tell these cases apart.
         if (aryBytes.isEmpty()) return new byte[1];

         password = new byte[aryBytes.size()];

         for (i=0; i<password.length; i++)
         {
            password[i] = aryBytes.get(i).byteValue();
         }
      }
      catch (FileNotFoundException fnfe)
      {
         password = new byte[1]; 
         System.out.println(fnfe.getMessage());
      }
      catch (IOException ioe)
      {
         password = new byte[1];
         System.out.println(ioe.getMessage());
      }
      catch (Exception e)
      {
         password = new byte[1];
         System.out.println(e.getMessage());
      }

      return password;
   }

   /**
    * Registration goes to the underlying preferences, so the listener is called for changes made
    * through this store's editor as well.
    */
   public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
   {
      m_appInfo.registerOnSharedPreferenceChangeListener(listener);
   }

   public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
   {
      m_appInfo.unregisterOnSharedPreferenceChangeListener(listener);
   }

}
