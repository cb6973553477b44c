/*
 * Stand-in for the R class of the preference-v7 28.0.0 support library (not served above 23.2.1): the style
 * attributes its preferences take as default styles. They are declared in the app's res/values/attrs_prefs.xml.
 */
package android.support.v7.preference;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int switchPreferenceCompatStyle = com.raltalor.purple.android.app.purple.R.attr.switchPreferenceCompatStyle;
        public static final int dropdownPreferenceStyle = com.raltalor.purple.android.app.purple.R.attr.dropdownPreferenceStyle;
        public static final int dialogPreferenceStyle = com.raltalor.purple.android.app.purple.R.attr.dialogPreferenceStyle;

        private attr() {
        }
    }
}
