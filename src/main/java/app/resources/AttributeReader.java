/*
 * Reads attribute values from a TypedArray only when the raw XML element declares that attribute
 * in the android namespace, and otherwise returns a fixed fallback. Each getter takes the parsed
 * TypedArray and the XmlPullParser of the same element. hasAttribute checks presence on the
 * parser, and only then is the value at index read from the array. obtainAttributes builds that
 * array, resolving through the theme when one is given.
 */
package app.resources;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;

public final class AttributeReader {
    /**
     * An absent attribute gives 0, which as an ARGB int is fully transparent.
     */
    public static int getNamedColor(TypedArray typedArray, XmlPullParser xmlPullParser, String name, int index) {
        if (!AttributeReader.hasAttribute(xmlPullParser, name)) {
            return 0;
        }
        return typedArray.getColor(index, 0);
    }

    /**
     * Direct color values are wrapped as they are, and anything else is treated as a resource
     * reference and inflated with the theme. An absent attribute, a failed inflation or a null
     * result all fall back to a ComplexColor built with color 0.
     */
    public static ComplexColor getNamedComplexColor(TypedArray typedArray, XmlPullParser xmlPullParser, Resources.Theme theme, String name, int index) {
        if (AttributeReader.hasAttribute(xmlPullParser, name)) {
            TypedValue typedValue = new TypedValue();
            typedArray.getValue(index, typedValue);
            int type = typedValue.type;
            // Plain color values (types 28..31) need no inflation
            if (type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return new ComplexColor(null, null, typedValue.data);
            }
            Resources resources = typedArray.getResources();
            // With no resource at index the id is 0 and inflation is still tried with it. Any
            // exception is logged and replaced by the fallback below.
            int resourceId = typedArray.getResourceId(index, 0);
            ComplexColor complexColor;
            try {
                complexColor = ComplexColor.inflate(resources, resourceId, theme);
            }
            catch (Exception exception) {
                Log.e("ComplexColorCompat", "Failed to inflate ComplexColor.", exception);
                complexColor = null;
            }
            if (complexColor != null) {
                return complexColor;
            }
        }
        return new ComplexColor(null, null, 0);
    }

    public static float getNamedFloat(TypedArray typedArray, XmlPullParser xmlPullParser, String name, int index, float defaultValue) {
        if (!AttributeReader.hasAttribute(xmlPullParser, name)) {
            return defaultValue;
        }
        return typedArray.getFloat(index, defaultValue);
    }

    public static int getNamedInt(TypedArray typedArray, XmlPullParser xmlPullParser, String name, int index, int defaultValue) {
        if (!AttributeReader.hasAttribute(xmlPullParser, name)) {
            return defaultValue;
        }
        return typedArray.getInt(index, defaultValue);
    }

    /**
     * Returns null rather than an empty string when the attribute is absent.
     */
    public static String getNamedString(TypedArray typedArray, XmlPullParser xmlPullParser, String name, int index) {
        if (!AttributeReader.hasAttribute(xmlPullParser, name)) {
            return null;
        }
        return typedArray.getString(index);
    }

    /**
     * Without a theme, theme attribute references are not resolved. With a theme, no default style
     * attribute or style resource is applied, since both are 0.
     */
    public static TypedArray obtainAttributes(Resources resources, Resources.Theme theme, AttributeSet attributeSet, int[] attrs) {
        if (theme == null) {
            return resources.obtainAttributes(attributeSet, attrs);
        }
        return theme.obtainStyledAttributes(attributeSet, attrs, 0, 0);
    }

    public static boolean hasAttribute(XmlPullParser xmlPullParser, String name) {
        // Only presence matters here, so an attribute with an empty value still counts as present.
        return xmlPullParser.getAttributeValue("http://schemas.android.com/apk/res/android", name) != null;
    }
}
