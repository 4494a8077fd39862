package me.obnolio.uuchat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Key-value settings kept in one SharedPreferences file. Strings and ints are stored as they are;
 * objects go through Java serialization and are kept as Base64 text, so a key must be read back
 * with the getter matching the setter that wrote it.
 */
public class Setting {

    private static final String PREFS_NAME = "uuchat_setting";

    private SharedPreferences mPrefs;

    private Setting(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Setting newInstance(Context context) {
        return new Setting(context);
    }

    /**
     * A null value removes the key, so getString then returns null.
     */
    public void setString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return mPrefs.getString(key, null);
    }

    public void setInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    /**
     * Zero when the key was never stored.
     */
    public int getInt(String key) {
        return mPrefs.getInt(key, 0);
    }

    /**
     * The object must be Serializable; null removes the key.
     */
    public void setObject(String key, Object value) {
        if (value == null) {
            clear(key);
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject((Serializable) value);
            oos.close();
            String encoded = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
            mPrefs.edit().putString(key, encoded).apply();
        } catch (IOException e) {
            LogUtil.e("Setting", "cannot store " + key + ": " + e);
        }
    }

    /**
     * Null when the key was never stored or its value cannot be read back.
     */
    public Object getObject(String key) {
        String encoded = mPrefs.getString(key, null);
        if (encoded == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(encoded, Base64.NO_WRAP);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                return ois.readObject();
            } finally {
                ois.close();
            }
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            LogUtil.e("Setting", "cannot read " + key + ": " + e);
            return null;
        }
    }

    public void clear(String key) {
        mPrefs.edit().remove(key).apply();
    }
}
