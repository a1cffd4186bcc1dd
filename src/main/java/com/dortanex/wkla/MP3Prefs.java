/*
 * Static helpers read and write typed values in one private SharedPreferences file that all keys
 * share. Each setter opens an editor and commits synchronously on the calling thread. Each getter
 * returns the caller's default when the key is absent. The typed wrappers fix the key and the
 * default for quality (true), volume (50) and genre (0).
 */
package com.dortanex.wkla;

import android.content.Context;
import android.content.SharedPreferences;

public class MP3Prefs {
    public static final String TAG = MP3Prefs.class.getSimpleName();

    /**
     * Every value stored by this class lives in this one file. Renaming it would orphan values
     * already saved.
     */
    private static final String STREAM_SHARPREFS = "stream_prefs";
    private static final String KEY_SHUFFLE = "shuffle";
    private static final String KEY_REPEAT = "repeat";
    private static final String KEY_GENRE = "genre";
    private static final String KEY_QUALITY = "quality";
    private static final String KEY_VOLUME = "volume";

    public static void setBoolean(Context mContext, String mKey, boolean mValue)
    {
        SharedPreferences mSharedPreferences =
                mContext.getSharedPreferences(STREAM_SHARPREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(mKey, mValue);
        // commit writes to disk before returning and reports success as a boolean, which is
        // discarded here.
        editor.commit();
    }

    public static boolean getBoolean(
            Context mContext, String mKey, boolean mDefValue)
    {
        SharedPreferences mSharedPreferences =
                mContext.getSharedPreferences(STREAM_SHARPREFS, Context.MODE_PRIVATE);
        // Reading a key that was stored with a different type through these getters throws
        // ClassCastException, so each key must be written and read through the same typed pair.
        return mSharedPreferences.getBoolean(mKey, mDefValue);
    }

    public static void setInt(Context mContext, String mKey, int mValue)
    {
        SharedPreferences mSharedPreferences =
                mContext.getSharedPreferences(STREAM_SHARPREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(mKey, mValue);
        editor.commit();
    }

    public static int getInt(
            Context mContext, String mKey, int mDefValue)
    {
        SharedPreferences mSharedPreferences =
                mContext.getSharedPreferences(STREAM_SHARPREFS, Context.MODE_PRIVATE);
        return mSharedPreferences.getInt(mKey, mDefValue);
    }

    public static void setString(Context mContext, String mKey, String mValue)
    {
        SharedPreferences mSharedPreferences =
                mContext.getSharedPreferences(STREAM_SHARPREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(mKey, mValue);
        editor.commit();
    }

    public static String getString(
            Context mContext, String mKey, String mDefValue)
    {
        SharedPreferences mSharedPreferences =
                mContext.getSharedPreferences(STREAM_SHARPREFS, Context.MODE_PRIVATE);
        return mSharedPreferences.getString(mKey, mDefValue);
    }

    /**
     * Quality is a boolean flag, and getQuality treats a missing value as true.
     */
    public static void setQuality(Context mContext, boolean mValue) {
        setBoolean(mContext, KEY_QUALITY, mValue);
    }

    public static boolean getQuality(Context mContext) {
        return getBoolean(mContext, KEY_QUALITY, true);
    }

    public static void setVolume(Context mContext, int mValue) {
        setInt(mContext, KEY_VOLUME, mValue);
    }

    public static int getVolume(Context mContext) {
        // When volume was never set this returns 50. setVolume stores any int without a range
        // check.
        return getInt(mContext, KEY_VOLUME, 50);
    }

    public static void setGenre(Context mContext, int mValue) {
        setInt(mContext, KEY_GENRE, mValue);
    }

    public static int getGenre(Context mContext) {
        // A missing genre reads as 0.
        return getInt(mContext, KEY_GENRE, 0);
    }
}
