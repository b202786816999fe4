/*
 * Binds the layout of one question item without any variables or observables. The constructor
 * captures the root LinearLayout and three views found by id, and exposes the title text, options
 * list and score text for other code to fill. executeBindings only clears the pending bit, because
 * nothing here is bound automatically.
 */
package cn.sylatec.postgraduate.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sylatec.postgraduate.R;

public class QuestionInfoItemBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    
    public final TextView askTitle;
    public final RecyclerView optionsList;
    public final TextView scoreText;
    private final LinearLayout rootLayout;
    
    /**
     * Starts with all bits set, and the constructor's invalidateAll replaces that with 0x1. Access
     * is guarded by synchronized(this).
     */
    private long mDirtyFlags = -1L;
    
    static {
        sViewsWithIds.put(R.id.question_info_item_askTitle, 1);
        sViewsWithIds.put(R.id.question_info_item_options_list, 2);
        sViewsWithIds.put(R.id.question_info_item_score, 3);
    }

    public QuestionInfoItemBinding(DataBindingComponent bindingComponent, View root) {
        // 0 means there are no observable registration slots, which is why onFieldChange always
        // returns false.
        super(bindingComponent, root, 0);
        // Four slots: slot 0 is the root, and slots 1 to 3 come from the ids in sViewsWithIds.
        // Only the root has its tag cleared.
        Object[] bindings = mapBindings(bindingComponent, root, 4, includes, sViewsWithIds);
        this.askTitle = (TextView) bindings[1];
        this.optionsList = (RecyclerView) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.scoreText = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking and clearing the flags is all that happens, so hasPendingBindings turns false
            // after the first pass.
            mDirtyFlags = 0;
        }
    }
    public static QuestionInfoItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Any root tag other than this marker string throws a RuntimeException.
        if ("layout/question_info_item_0".equals(view.getTag())) {
            return new QuestionInfoItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
