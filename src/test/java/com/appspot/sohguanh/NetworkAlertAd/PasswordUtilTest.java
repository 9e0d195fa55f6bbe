/*
 * Checks that encrypt changes the bytes and decrypt restores them, and that compareBytes returns
 * false for null, empty, different-length or differently cased input.
 */
package com.appspot.sohguanh.NetworkAlertAd;

import static org.junit.Assert.*;

import org.junit.Test;

public class PasswordUtilTest {
    @Test
    public void encryptDecryptRoundTripsAndCompareRefusesBadInput() {
        byte[] secret = "secret".getBytes();
        byte[] encrypted = PasswordUtil.encrypt(secret);
        assertFalse(PasswordUtil.compareBytes(secret, encrypted));
        assertTrue(PasswordUtil.compareBytes(secret, PasswordUtil.decrypt(encrypted)));

        assertFalse(PasswordUtil.compareBytes(null, secret));
        assertFalse(PasswordUtil.compareBytes(secret, null));
        // Two empty arrays count as not matching.
        assertFalse(PasswordUtil.compareBytes(new byte[0], new byte[0]));
        assertFalse(PasswordUtil.compareBytes(secret, "secrets".getBytes()));
        assertFalse(PasswordUtil.compareBytes(secret, "secreT".getBytes()));
    }
}
