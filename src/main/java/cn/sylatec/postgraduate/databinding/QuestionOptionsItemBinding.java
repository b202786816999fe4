/*
 * Binds one option row to a single Spanned value, answer, shown in answerText. setAnswer records
 * the value and marks bit 0x1, invalidateAll marks bit 0x2, and executeBindings sets the text when
 * either bit is pending. The check box, both icons and the divider are found by id and exposed for
 * other code to drive.
 */
package cn.sylatec.postgraduate.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sylatec.postgraduate.R;

public class QuestionOptionsItemBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    
    public final ImageView optionIcon;
    public final CheckBox checkBox;
    public final ImageView answerIcon;
    public final View divider;
    public final TextView answerText;
    private final LinearLayout rootLayout;
    private Spanned answer;
    
    private long mDirtyFlags = -1L;
    
    static {
        sViewsWithIds.put(R.id.question_options_item_checkBox, 2);
        sViewsWithIds.put(R.id.question_options_item_answer, 3);
        sViewsWithIds.put(R.id.question_options_item_iconView, 4);
        sViewsWithIds.put(R.id.question_options_item_line, 5);
    }

    public QuestionOptionsItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots: slot 0 is the root and slot 1 is answerText, both found by tag and both
        // cleared of it. Slots 2 to 5 come from the ids in sViewsWithIds. The casts must match the
        // view types at those slots.
        Object[] bindings = mapBindings(bindingComponent, root, 6, includes, sViewsWithIds);
        this.optionIcon = (ImageView) bindings[3];
        this.checkBox = (CheckBox) bindings[2];
        this.answerIcon = (ImageView) bindings[4];
        this.divider = (View) bindings[5];
        this.answerText = (TextView) bindings[1];
        this.answerText.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // 0x2 is the full-invalidation bit, and the mask 0x3 in executeBindings includes it,
            // so the first pass sets the text even before setAnswer is called.
            mDirtyFlags = 0x2;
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

    public void setAnswer(Spanned answer) {
        this.answer = answer;
        synchronized(this) {
            // 0x1 marks that the answer changed. Any later call, even one with the same value,
            // schedules another setText.
            mDirtyFlags |= 0x1;
        }
        // This notifies observers of this binding with property id 1, then asks for a rebind.
        notifyPropertyChanged(1);
        super.requestRebind();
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
            mDirtyFlags = 0;
        }
        // The field is read once into a local, so one pass uses a single value even if setAnswer
        // runs meanwhile.
        Spanned answer = this.answer;

        // Either bit triggers the update. A null answer passes null to the adapter.
        if ((dirtyFlags & 0x3) != 0) {
                android.databinding.adapters.TextViewBindingAdapter.setText(this.answerText, answer);
        }
    }
    public static QuestionOptionsItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Any root tag other than this marker string throws a RuntimeException.
        if ("layout/question_options_item_0".equals(view.getTag())) {
            return new QuestionOptionsItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
