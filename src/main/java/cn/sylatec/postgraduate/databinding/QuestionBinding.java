/*
 * Binds the question screen, whose toolbar includes the action bar layout as a nested
 * ActionbarQuestionBinding. setModel() stores an ActionbarQuestionModel, and the next
 * executeBindings() hands it to the nested binding. The same pass then runs that binding's own
 * pending work through executeBindingsOn(). invalidateAll() and hasPendingBindings() also reach
 * into the nested binding, so the pair refreshes and reports as one unit.
 */
package cn.sylatec.postgraduate.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.component.QuestionViewPager;
import cn.sylatec.postgraduate.presenter.questionpage.ActionbarQuestionModel;

public class QuestionBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    static {
        // There are 4 slots. Slot 1, the toolbar, includes the actionbar_question layout, whose
        // binding object lands in slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(1, new String [] {"actionbar_question"}, new int [] {2}, new int []{cn.sylatec.postgraduate.R.layout.actionbar_question});
    }
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The view pager is found by its id and stored in slot 3.
        sViewsWithIds.put(R.id.question_viewpager, 3);
    }
    // views
    public final ActionbarQuestionBinding actionbarQuestion;
    public final RelativeLayout rootLayout;
    public final QuestionViewPager questionViewPager;
    public final Toolbar toolbar;
    // variables
    private ActionbarQuestionModel model;

    private long dirtyFlags = -1L;
    
    public QuestionBinding(DataBindingComponent bindingComponent, View root) {
        // 1 matches the single local field id 0 handled in onFieldChange().
        super(bindingComponent, root, 1);

        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.actionbarQuestion = (ActionbarQuestionBinding)bindings[2];
        // Registers actionbarQuestion as a child binding of this one.
        setContainedBinding(this.actionbarQuestion);
        this.rootLayout = (RelativeLayout)bindings[0];
        this.rootLayout.setTag(null);
        this.questionViewPager = (QuestionViewPager)bindings[3];
        this.toolbar = (Toolbar)bindings[1];
        this.toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-refresh bit; together with 0x2 it forms the 0x6 mask that
                // re-passes the model.
                dirtyFlags = 0x4L;
        }
        // A full refresh here also redraws every view of the action bar.
        actionbarQuestion.invalidateAll();
        requestRebind();
    }

    // also pending while the included action bar still has changes
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Checked outside the lock because the nested binding guards its own flags.
        if (actionbarQuestion.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Sets the bound model and requests a rebind.
     */
    public void setModel(ActionbarQuestionModel model) {
        this.model = model;
        synchronized(this) {
            // 0x2 makes the next pass hand the new model to actionbarQuestion.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeActionbar((ActionbarQuestionBinding) observable, fieldId);
        }
        return false;
    }
    private boolean onChangeActionbar(ActionbarQuestionBinding model, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // 0x1 lies outside the 0x6 mask, so this change does not re-pass the
                        // model. Returning true still schedules a pass, and that pass runs
                        // executeBindingsOn().
                        dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    // passes the model on to the included action bar and binds it
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ActionbarQuestionModel model = this.model;
        if ((dirtyFlags & 0x6L) != 0) {
                this.actionbarQuestion.setModel(model);
        }
        // Runs on every pass, so changes pending inside the nested binding are applied in the same
        // pass as this one.
        executeBindingsOn(this.actionbarQuestion);
    }

    public static QuestionBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws a RuntimeException that names the tag found unless the root's tag marks the
        // question layout.
        if (!"layout/question_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new QuestionBinding(bindingComponent, view);
    }
		
}
