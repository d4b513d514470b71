/*
 * Constants and checks for MIME type strings. Every is-check returns false for null. isAudio,
 * isImage and isVideo test only the prefix, without a slash. isGif accepts exactly two spellings.
 */
package com.ixlalor.optvassistant.common;

/**
 * Mime types constants.
 */

public final class MimeTypes
{
    public static String bmpMimeType()
    {
        return "image/bmp";
    }

    public static boolean isAudio(String mimeType)
    {
        // The prefix test has no slash, so "audio/mpeg" matches and so would any string that
        // merely begins with "audio".
        return mimeType != null && mimeType.startsWith("audio");
    }

    public static boolean isGif(String mimeType)
    {
        // Only "image/gif" and "image/GIF" match; a mixed-case value such as "image/Gif" returns
        // false.
        boolean isGif = mimeType != null &&
            (mimeType.equals("image/gif") || mimeType.equals("image/GIF"));
        return isGif;
    }

    public static boolean isImage(String mimeType)
    {
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isVideo(String mimeType)
    {
        return mimeType != null && mimeType.startsWith("video");
    }

    public static String jpegMimeType()
    {
        return "image/jpeg";
    }

    public static String webpMimeType()
    {
        return "image/webp";
    }
}
