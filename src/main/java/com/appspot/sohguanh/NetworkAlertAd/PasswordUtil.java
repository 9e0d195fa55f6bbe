/*
 * Holds static byte-array helpers for password handling: an equality check and AES encrypt and
 * decrypt routines that share the same key bytes and cipher name, so decrypt only reverses data
 * produced by encrypt. Failures come back as fixed one-byte arrays rather than exceptions.
 */
package com.appspot.sohguanh.NetworkAlertAd;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

class PasswordUtil
{
   /**
    * Returns false if either array is null or empty or the lengths differ; otherwise compares byte
    * by byte and stops at the first mismatch.
    */
   public static boolean compareBytes(final byte[] src1, final byte[] src2)
   {
      boolean equal = false;
      if (src1 == null || src1.length ==0 || src2 == null || src2.length == 0 || src1.length != src2.length) return equal;
      equal = true;
      for (int i=0;i<src1.length;i++)
      {
         if (src1[i] != src2[i]) return false;
      }
      return equal;
   }

   /**
    * Any exception gives the one-byte array {1} instead of ciphertext.
    */
   public static byte[] encrypt(final byte[] toEncrypt)
   {
      byte[] encrypted ;
      try 
      {
         byte[] keyStart = new byte[] {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
         SecretKey seckey = new SecretKeySpec(keyStart, "AES");
         byte[] raw = seckey.getEncoded();
         SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
         Cipher cipher = Cipher.getInstance("AES");
         cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
         encrypted = cipher.doFinal(toEncrypt);
      }
      catch(Exception e)
      {
         System.out.println(e.getMessage());
         encrypted = new byte[]{1};
      }
      return encrypted;
   }

   /**
    * Any exception, including input that was not produced by encrypt, gives the one-byte array
    * {2}.
    */
   public static byte[] decrypt(final byte[] toDecrypt)
   {
      byte[] decrypted;
      try
      {
         byte[] keyStart = new byte[] {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
         SecretKey seckey = new SecretKeySpec(keyStart, "AES");
         byte[] raw = seckey.getEncoded();
         SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
         Cipher cipher = Cipher.getInstance("AES");
         cipher.init(Cipher.DECRYPT_MODE, skeySpec);
         decrypted = cipher.doFinal(toDecrypt);
      }
      catch(Exception e)
      {
         System.out.println(e.getMessage());
         decrypted = new byte[]{2};
      }
      return decrypted;
   }

}
