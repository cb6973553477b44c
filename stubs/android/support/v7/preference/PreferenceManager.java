/*
 * Stand-in for android.support.v7.preference.PreferenceManager of the preference-v7 28.0.0 support library (not
 * served above 23.2.1): holds a screen's root, its shared preferences and data store, inflates preference XML
 * (a tag names a preference class: short names are taken from this package) and hands taps, dialogs and nested
 * screens to the fragment that shows them.
 */
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Constructor;
import java.util.ArrayDeque;
import java.util.Deque;

public class PreferenceManager {

    public interface OnPreferenceTreeClickListener {
        boolean onPreferenceTreeClick(Preference preference);
    }

    public interface OnDisplayPreferenceDialogListener {
        void onDisplayPreferenceDialog(Preference preference);
    }

    public interface OnNavigateToScreenListener {
        void onNavigateToScreen(PreferenceScreen preferenceScreen);
    }

    private final Context context;
    private PreferenceScreen preferenceScreen;
    private PreferenceDataStore preferenceDataStore;
    private SharedPreferences sharedPreferences;
    private OnPreferenceTreeClickListener onPreferenceTreeClickListener;
    private OnDisplayPreferenceDialogListener onDisplayPreferenceDialogListener;
    private OnNavigateToScreenListener onNavigateToScreenListener;

    public PreferenceManager(Context context) {
        this.context = context;
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = getDefaultSharedPreferences(context);
        }
        return sharedPreferences;
    }

    public void setPreferenceDataStore(PreferenceDataStore dataStore) {
        this.preferenceDataStore = dataStore;
    }

    public PreferenceDataStore getPreferenceDataStore() {
        return preferenceDataStore;
    }

    public PreferenceScreen getPreferenceScreen() {
        return preferenceScreen;
    }

    public boolean setPreferences(PreferenceScreen screen) {
        if (screen != preferenceScreen) {
            if (preferenceScreen != null) {
                preferenceScreen.onDetached();
            }
            preferenceScreen = screen;
            return true;
        }
        return false;
    }

    public Preference findPreference(CharSequence key) {
        return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
    }

    public PreferenceScreen createPreferenceScreen(Context context) {
        PreferenceScreen screen = new PreferenceScreen(context, null);
        screen.onAttachedToHierarchy(this);
        return screen;
    }

    /** Inflates the XML into the given root, or into a new screen when there is none. */
    public PreferenceScreen inflateFromResource(Context context, int resId, PreferenceScreen rootPreferences) {
        XmlResourceParser parser = context.getResources().getXml(resId);
        try {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            Deque<PreferenceGroup> groups = new ArrayDeque<>();
            PreferenceScreen root = rootPreferences;
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    if (groups.isEmpty() && "PreferenceScreen".equals(parser.getName()) && root != null) {
                        groups.push(root);
                        continue;
                    }
                    Preference preference = createPreference(context, parser.getName(), attrs);
                    if (groups.isEmpty()) {
                        if (!(preference instanceof PreferenceScreen)) {
                            throw new InflateException("The root of preference XML must be a PreferenceScreen: " + parser.getName());
                        }
                        root = (PreferenceScreen) preference;
                        root.onAttachedToHierarchy(this);
                    } else {
                        groups.peek().addPreference(preference);
                    }
                    if (preference instanceof PreferenceGroup) {
                        groups.push((PreferenceGroup) preference);
                    } else {
                        groups.push(new Leaf(context));
                    }
                } else if (type == XmlPullParser.END_TAG) {
                    groups.pop();
                }
            }
            return root;
        } catch (InflateException e) {
            throw e;
        } catch (Exception e) {
            throw new InflateException("Cannot inflate preferences " + context.getResources().getResourceName(resId), e);
        } finally {
            parser.close();
        }
    }

    private static Preference createPreference(Context context, String name, AttributeSet attrs) throws Exception {
        String className = name.contains(".") ? name : "android.support.v7.preference." + name;
        Class<? extends Preference> type = context.getClassLoader().loadClass(className).asSubclass(Preference.class);
        Constructor<? extends Preference> constructor = type.getConstructor(Context.class, AttributeSet.class);
        return constructor.newInstance(context, attrs);
    }

    /** Stands on the stack for a preference that is not a group: nothing may be nested in it. */
    private static final class Leaf extends PreferenceGroup {
        Leaf(Context context) {
            super(context, null);
        }

        @Override
        public boolean addPreference(Preference preference) {
            throw new InflateException("Only preference groups can hold preferences: " + preference.getKey());
        }
    }

    public OnPreferenceTreeClickListener getOnPreferenceTreeClickListener() {
        return onPreferenceTreeClickListener;
    }

    public void setOnPreferenceTreeClickListener(OnPreferenceTreeClickListener listener) {
        this.onPreferenceTreeClickListener = listener;
    }

    public void setOnDisplayPreferenceDialogListener(OnDisplayPreferenceDialogListener listener) {
        this.onDisplayPreferenceDialogListener = listener;
    }

    public OnNavigateToScreenListener getOnNavigateToScreenListener() {
        return onNavigateToScreenListener;
    }

    public void setOnNavigateToScreenListener(OnNavigateToScreenListener listener) {
        this.onNavigateToScreenListener = listener;
    }

    public void showDialog(Preference preference) {
        if (onDisplayPreferenceDialogListener != null) {
            onDisplayPreferenceDialogListener.onDisplayPreferenceDialog(preference);
        }
    }
}
