package android.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the data-binding runtime's DataBindingUtil. The binding class of a layout is found
 * by the generated naming: the root tagged "layout/question_info_0" is bound by
 * &lt;package&gt;.databinding.QuestionInfoBinding.
 */
public class DataBindingUtil {

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return bind(content.getChildAt(0));
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static <T extends ViewDataBinding> T bind(View root) {
        // Passes a null component, where the real class passes the default set through
        // setDefaultComponent.
        return bind(root, null);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(View root, DataBindingComponent bindingComponent) {
        ViewDataBinding bound = ViewDataBinding.getBinding(root);
        if (bound != null) {
            return (T) bound;
        }
        Object tag = root.getTag();
        if (!(tag instanceof String) || !((String) tag).startsWith("layout/")) {
            throw new IllegalArgumentException("View is not a binding layout: " + tag);
        }
        String layout = ((String) tag).substring("layout/".length(), ((String) tag).lastIndexOf('_'));
        StringBuilder name = new StringBuilder(root.getContext().getPackageName()).append(".databinding.");
        for (String word : layout.split("_")) {
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        try {
            // The binding class is found by name through reflection, where the real class asks the
            // generated DataBinderMapper by layout id.
            return (T) Class.forName(name.append("Binding").toString())
                    .getConstructor(DataBindingComponent.class, View.class)
                    .newInstance(bindingComponent, root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No binding class for layout " + layout, e);
        }
    }
}
