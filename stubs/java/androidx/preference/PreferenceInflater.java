/*
 * Stand-in for androidx.preference.PreferenceInflater: builds the Preference tree of a preferences
 * XML file. An element name is a class of androidx.preference (or a full class name); key, title,
 * summary and defaultValue come from its android: attributes.
 */
package androidx.preference;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.InflateException;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayDeque;
import java.util.Deque;

public class PreferenceInflater {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    public final Context context;
    public final PreferenceManager preferenceManager;

    public PreferenceInflater(Context context, PreferenceManager preferenceManager) {
        this.context = context;
        this.preferenceManager = preferenceManager;
    }

    public Preference inflate(XmlResourceParser parser) {
        Deque<Preference> open = new ArrayDeque<>();
        Preference root = null;
        try {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    Preference preference = (Preference) Class.forName(name.contains(".") ? name : "androidx.preference." + name)
                            .getConstructor(Context.class).newInstance(context);
                    preference.manager = preferenceManager;
                    preference.key = parser.getAttributeValue(ANDROID, "key");
                    preference.title = parser.getAttributeValue(ANDROID, "title");
                    preference.summary = parser.getAttributeValue(ANDROID, "summary");
                    preference.defaultValue = parser.getAttributeValue(ANDROID, "defaultValue");
                    if (open.isEmpty()) {
                        root = preference;
                    } else {
                        ((PreferenceGroup) open.peek()).children.add(preference);
                    }
                    open.push(preference);
                } else if (event == XmlPullParser.END_TAG) {
                    open.pop();
                }
            }
        } catch (Exception e) {
            throw new InflateException("Cannot inflate preferences: " + e, e);
        }
        return root;
    }
}
