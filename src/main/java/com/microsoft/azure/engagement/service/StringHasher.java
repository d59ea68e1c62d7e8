/*
 * Turns any text, null included, into a fixed 32-character id: MD5 over the UTF-8 bytes, then
 * hex-encoded.
 */
package com.microsoft.azure.engagement.service;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.nio.charset.StandardCharsets;

/**
 * Hashes a text into an id: the MD5 of its UTF-8 bytes as 32 lowercase hex characters.
 */
public class StringHasher
{
    public static String hash(String text)
    {
        try
        {
            // String.valueOf makes null hash as the text "null" rather than throw. The digest is
            // always 16 bytes.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            return HexEncoder.encode(digest, digest.length);
        }
        catch (NoSuchAlgorithmException e)
        {
            // The platform is expected to provide MD5, so a missing algorithm is turned into an
            // unchecked error.
            throw new IllegalStateException(e);
        }
    }
}
