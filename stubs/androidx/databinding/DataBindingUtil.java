/*
 * Stand-in for the AndroidX data binding runtime (androidx.databinding:databinding-runtime), no part
 * of the app. Instead of the generated mapper it finds the binding class of a layout by the layout's
 * resource entry name: layout "my_anim" -> class databinding.MyAnimBinding (else
 * <app package>.databinding.MyAnimBinding), made through that class's static bind(View).
 * As in the library, a layout with no binding class gives null.
 */
package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class DataBindingUtil {
    private static final Map<View, ViewDataBinding> BINDINGS =
            Collections.synchronizedMap(new WeakHashMap<View, ViewDataBinding>());

    private DataBindingUtil() {
    }

    /** Inflates the layout and binds its root (the first view added to parent when attached). */
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent) {
        boolean useChildren = parent != null && attachToParent;
        int startChildren = useChildren ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        return bind(useChildren ? parent.getChildAt(startChildren) : view, layoutId);
    }

    /** Sets the activity's content to the layout and binds it. */
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only the last child is bound; for a layout with several roots the library binds each
        // view it added, unlike this stub.
        return bind(content.getChildAt(content.getChildCount() - 1), layoutId);
    }

    /**
     * The binding of a layout root: the one already made for it, else one made for the layout
     * named by the root's tag "layout/<name>_0" (the tag the data binding compiler puts there).
     */
    public static <T extends ViewDataBinding> T bind(View root) {
        T binding = getBinding(root);
        if (binding != null) {
            return binding;
        }
        Object tag = root.getTag();
        if (!(tag instanceof String) || ((String) tag).indexOf('/') < 0) {
            throw new IllegalArgumentException("View is not a binding layout");
        }
        String name = ((String) tag).substring(((String) tag).indexOf('/') + 1).replaceFirst("_\\d+$", "");
        return create(root, name);
    }

    /** The binding made for this layout root, else null. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T getBinding(View view) {
        return view == null ? null : (T) BINDINGS.get(view);
    }

    static void remember(View root, ViewDataBinding binding) {
        if (root != null) {
            BINDINGS.put(root, binding);
        }
    }

    static <T extends ViewDataBinding> T bind(View root, int layoutId) {
        return create(root, root.getResources().getResourceEntryName(layoutId));
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T create(View root, String layoutName) {
        StringBuilder simpleName = new StringBuilder();
        for (String part : layoutName.split("_")) {
            if (!part.isEmpty()) {
                simpleName.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        simpleName.append("Binding");
        String[] packages = {"databinding", root.getContext().getPackageName() + ".databinding"};
        for (String pkg : packages) {
            Class<?> cls;
            try {
                cls = Class.forName(pkg + "." + simpleName, true, DataBindingUtil.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                Method bind = cls.getMethod("bind", View.class);
                T binding = (T) bind.invoke(null, root);
                remember(root, binding);
                return binding;
            } catch (NoSuchMethodException | IllegalAccessException e) {
                throw new IllegalStateException(cls.getName() + " has no public static bind(View)", e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException(cause);
            }
        }
        return null;
    }
}
