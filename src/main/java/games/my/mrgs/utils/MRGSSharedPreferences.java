/*
 * Wraps a platform SharedPreferences file opened in private mode and hands out editors that
 * forward every change to the platform editor. Reads go straight to the wrapped instance.
 * Instances come from the static newInstance overloads; the overload without a context uses the
 * service's application context.
 */
package games.my.mrgs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGService;

import java.util.Map;
import java.util.Set;

public final class MRGSSharedPreferences implements SharedPreferences
{

    /**
     * The platform preferences that all reads and edits delegate to.
     */
    private final SharedPreferences prefs;

    @NonNull
    public static SharedPreferences newInstance(String name)
    {

      return newInstance(MRGService.getAppContext(), name);

    }

    /**
     * Holds one platform editor created at construction. Calls chain by returning this wrapper, so
     * later calls on the returned Editor still reach the same underlying editor.
     */
    private static class MRGSEditor implements SharedPreferences.Editor
    {

        private final SharedPreferences.Editor editor;

        public MRGSEditor(SharedPreferences prefs)
        {

            this.editor = prefs.edit();

        }

        public void apply()
        {

            this.editor.apply();

        }

        public Editor clear()
        {

            this.editor.clear();

            return this;

        }

        /**
         * Delegates to apply, so the write is queued asynchronously and true is returned without
         * waiting for the disk result.
         */
        public boolean commit()
        {

            this.editor.apply();

            return true;

        }

        public Editor putBoolean(String key, boolean value)
        {

            this.editor.putBoolean(key, value);

            return this;

        }

        public Editor putFloat(String key, float value)
        {

            this.editor.putFloat(key, value);

            return this;

        }

        public Editor putInt(String key, int value)
        {

            this.editor.putInt(key, value);

            return this;

        }

        public Editor putLong(String key, long value)
        {

            this.editor.putLong(key, value);

            return this;

        }

        public Editor putString(String key, String value)
        {

            this.editor.putString(key, value);

            return this;

        }

        public Editor putStringSet(String key, Set<String> values)
        {

            this.editor.putStringSet(key, values);

            return this;

        }

        public Editor remove(String key)
        {

            this.editor.remove(key);

            return this;

        }

    }

    @VisibleForTesting
    MRGSSharedPreferences(@NonNull Context context, String prefName)
    {

        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        this.prefs = context.getSharedPreferences(prefName, 0);

    }

    public boolean contains(String key)
    {

        return this.prefs.contains(key);

    }

    /**
     * Each call creates a fresh wrapper around a new platform editor, so changes made through
     * different editors are applied separately.
     */
    public Editor edit()
    {

        return new MRGSEditor(this.prefs);

    }

    public Map<String, ?> getAll()
    {

        return this.prefs.getAll();

    }

    public boolean getBoolean(String key, boolean defValue)
    {

        return this.prefs.getBoolean(key, defValue);

    }

    public float getFloat(String key, float defValue)
    {

        return this.prefs.getFloat(key, defValue);

    }

    public int getInt(String key, int defValue)
    {

        return this.prefs.getInt(key, defValue);

    }

    public long getLong(String key, long defValue)
    {

        return this.prefs.getLong(key, defValue);

    }

    public String getString(String key, String defValue)
    {

        return this.prefs.getString(key, defValue);

    }

    public Set<String> getStringSet(String key, Set<String> defValues)
    {

        return this.prefs.getStringSet(key, defValues);

    }

    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {

    }

    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {

    }

    @NonNull
    public static SharedPreferences newInstance(@NonNull Context context, String prefName)
    {

        return new MRGSSharedPreferences(context, prefName);

    }

}
