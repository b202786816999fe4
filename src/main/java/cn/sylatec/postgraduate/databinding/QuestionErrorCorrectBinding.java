/*
 * Gives typed access to the error-correction form: a LinearLayout root and two EditText fields,
 * inputView and emailContent, both found by id. No data is bound. executeBindings() only clears
 * the flag that invalidateAll() sets, and onFieldChange() never requests a rebind. bind() checks
 * the root's layout tag first.
 */
package cn.sylatec.postgraduate.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.sylatec.postgraduate.R;

public class QuestionErrorCorrectBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Maps each id to the slot of the bindings array that the constructor reads back.
        sViewsWithIds.put(R.id.input, 1);
        sViewsWithIds.put(R.id.email_content, 2);
    }
    // views
    public final LinearLayout rootLayout;
    public final EditText emailContent;
    public final EditText inputView;

    private long dirtyFlags = -1L;
    
    public QuestionErrorCorrectBinding(DataBindingComponent bindingComponent, View root) {
        // 0 observables, which is why onFieldChange() always returns false.
        super(bindingComponent, root, 0);

        // There are 3 slots. The two EditTexts keep their tags, and only the root's tag is
        // cleared.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout)bindings[0];
        this.rootLayout.setTag(null);
        this.emailContent = (EditText)bindings[2];
        this.inputView = (EditText)bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough, since executeBindings() writes nothing.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True only between invalidateAll() and the next executeBindings().
            return dirtyFlags != 0;
        }
    }

    
    @Override
    protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        return false;
    }
    

    // nothing is bound in this layout; only the pending flags are cleared
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    public static QuestionErrorCorrectBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws a RuntimeException that names the tag found unless the root's tag marks the
        // question_error_correct layout.
        if (!"layout/question_error_correct_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new QuestionErrorCorrectBinding(bindingComponent, view);
    }
		
}
