/*
 * Holds typed references to the views of the exam info layout without binding any data. Five views
 * are found by id and the root by its binding tag. executeBindings() only clears the flag that
 * invalidateAll() sets, so callers fill the views themselves through the public fields. bind()
 * checks the root's layout tag before building the object.
 */
package cn.sylatec.postgraduate.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sylatec.postgraduate.R;

public class ExamInfoBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Each id maps to a fixed slot of the bindings array that the constructor reads back; slot
        // 0 is the root.
        sViewsWithIds.put(R.id.exam_info_timeView, 1);
        sViewsWithIds.put(R.id.exam_info_progressView, 2);
        sViewsWithIds.put(R.id.exam_info_scoreView, 3);
        sViewsWithIds.put(R.id.exam_info_startView, 4);
        sViewsWithIds.put(R.id.exam_info_gridView, 5);
    }
    // views
    public final GridView examGridView;
    public final TextView progressView;
    public final TextView scoreView;
    public final TextView startView;
    public final TextView timeView;
    private final LinearLayout rootLayout;

    private long dirtyFlags = -1L;
    
    public ExamInfoBinding(DataBindingComponent bindingComponent, View root) {
        // 0 observables, which is why onFieldChange() below always returns false.
        super(bindingComponent, root, 0);

        // There are 6 slots. The five views found by id keep their tags, and only the root's tag
        // is cleared.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.examGridView = (GridView)bindings[5];
        this.progressView = (TextView)bindings[2];
        this.scoreView = (TextView)bindings[3];
        this.startView = (TextView)bindings[4];
        this.timeView = (TextView)bindings[1];
        this.rootLayout = (LinearLayout)bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough, because executeBindings() has no views to write.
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

    public static ExamInfoBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws a RuntimeException that names the tag found unless the view's tag marks the
        // exam_info layout.
        if (!"layout/exam_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ExamInfoBinding(bindingComponent, view);
    }
		
}
