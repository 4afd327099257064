/*
 * Wraps one private shared-preferences file, asking_data, with typed put and get, removal and
 * object storage. put and get each choose the SharedPreferences type from the runtime class of the
 * value. A key must therefore be read with a default of the same class it was written with;
 * reading an Integer key with a String default makes SharedPreferences throw ClassCastException.
 * saveObject and readObject store whole objects as Base64 text of Java serialization, which
 * BaseFragment uses to read the stored UserModel.
 */
package com.telrazo.asking.utils;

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
 * Stores values in the app's shared preferences. get and put pick the type from the value: a
 * String, Integer, Boolean, Float or Long is kept as that type, anything else as its text, so a
 * Double put is read back as a String.
 */
public class SPUtils {

    private static final String FILE_NAME = "asking_data";

    /**
     * Fetched on each call; the system caches SharedPreferences instances by file name.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Strings land here, and a null object is stored as the text "null".
            editor.putString(key, String.valueOf(object));
        }
        // apply returns at once and writes to disk in the background. A get made right after still
        // sees the value, because the in-memory copy is updated first.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // With a null default, a missing key returns null. A non-String default such as the Double
        // 2.5 is turned into "2.5".
        return sp.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    /**
     * Keeps a Serializable object as Base64 text under key.
     */
    public static void saveObject(Context context, String key, Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // The stream is closed before toByteArray so that its buffered data is flushed into
            // bytes.
            out.close();
            // Base64.DEFAULT wraps lines, and decoding with the same flag reads them back.
            sp(context).edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
        } catch (IOException e) {
            // If writing fails, for example because a field is not Serializable, nothing is stored
            // and the old value under key remains.
            e.printStackTrace();
        }
    }

    /**
     * The object saved under key, or null when there is none or it can't be read back.
     */
    public static Object readObject(Context context, String key) {
        String text = sp(context).getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
            try {
                return in.readObject();
            } finally {
                // finally closes the stream on both a return and an exception.
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
