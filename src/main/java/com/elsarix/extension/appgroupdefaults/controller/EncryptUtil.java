/*
 * Turns a string into bytes laid out as IV, then cipher text and tag, and back again. Both
 * directions must get the key from the same salt, because generateKey uses nothing but that salt's
 * SHA-256 hash.
 */
package com.elsarix.extension.appgroupdefaults.controller;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with a key derived from the salt. The random IV is stored in front of the cipher text,
 * and the GCM tag makes decrypt throw when the key is another one.
 */
public class EncryptUtil
{
    private static final String CIPHER = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public static SecretKey generateKey( String salt ) throws Exception
    {
        // A 32-byte hash gives an AES-256 key, and the same salt always gives the same key, so no
        // key has to be stored.
        byte[] hash = MessageDigest.getInstance( "SHA-256" ).digest( salt.getBytes( StandardCharsets.UTF_8 ) );
        return new SecretKeySpec( hash, "AES" );
    }

    public static byte[] encrypt( String s, SecretKey key ) throws Exception
    {
        // A fresh random IV on each call makes the same string encrypt differently each time, and
        // GCM needs an IV that is never reused with a key.
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes( iv );
        Cipher cipher = Cipher.getInstance( CIPHER );
        cipher.init( Cipher.ENCRYPT_MODE, key, new GCMParameterSpec( TAG_BITS, iv ) );
        byte[] body = cipher.doFinal( s.getBytes( StandardCharsets.UTF_8 ) );
        // Worked size: "Ada" is 3 bytes, so the body is 3 + 16 tag bytes = 19 and r is 12 + 19 =
        // 31 bytes.
        byte[] r = Arrays.copyOf( iv, IV_LENGTH + body.length );
        System.arraycopy( body, 0, r, IV_LENGTH, body.length );
        return r;
    }

    public static String decrypt( byte[] bytes, SecretKey key ) throws Exception
    {
        Cipher cipher = Cipher.getInstance( CIPHER );
        // The IV is read back from the first 12 bytes; input shorter than that makes
        // GCMParameterSpec throw.
        cipher.init( Cipher.DECRYPT_MODE, key, new GCMParameterSpec( TAG_BITS, bytes, 0, IV_LENGTH ) );
        // doFinal checks the tag and throws AEADBadTagException when the key differs or the bytes
        // were altered.
        return new String( cipher.doFinal( bytes, IV_LENGTH, bytes.length - IV_LENGTH ), StandardCharsets.UTF_8 );
    }
}
