/*
 * Binds an ActionbarQuestionModel to the question action bar. Seven observables on the model feed
 * three text views and four visibility settings, and a click on contentLayout is forwarded to the
 * model's onBackClick(). A change to one observable sets its bit through onFieldChange(), while
 * setModel() and invalidateAll() set bits that every mask covers. requestRebind() later runs
 * executeBindings(), which takes and clears the bits under the lock, re-reads only the matching
 * observables and writes only the matching views. bind() builds the object from an inflated view
 * whose tag names this layout.
 */
package cn.sylatec.postgraduate.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.presenter.questionpage.ActionbarQuestionModel;

/**
 * Binds the question action bar. Each value has one bit in dirtyFlags, fixed by the index it is
 * registered under in executeBindings(): 0x1 hint, 0x2 title text, 0x4 title visibility, 0x8
 * subtitle, 0x10 divider, 0x20 score, 0x40 count. 0x80 marks a new model and 0x100 a full refresh.
 */
public class ActionbarQuestionBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the one view found by its id, rightLayout, to slot 8 of the bindings array; the other
     * slots are filled from the binding tags in the layout, with slot 0 as the root.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.actionbar_question_right, 8);
    }
    // views
    public final TextView countView;
    public final TextView scoreView;
    public final LinearLayout contentLayout;
    public final View divider;
    public final LinearLayout rightLayout;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView hintView;
    private final RelativeLayout rootLayout;
    // variables
    private ActionbarQuestionModel model;
    /**
     * Created on the first rebind that has a model and reused afterwards; later rebinds only
     * re-point it at the current model.
     */
    private ActionbarQuestionClickListener listener;

    // bit set of pending changes; -1 marks everything as changed
    private long dirtyFlags = -1L;
    
    public ActionbarQuestionBinding(DataBindingComponent bindingComponent, View root) {
        // 7 matches the local field ids 0 to 6 that onFieldChange() dispatches and
        // executeBindings() registers. Keep both in step.
        super(bindingComponent, root, 7);

        // The views whose tags are cleared below were located by their binding tags; rightLayout,
        // found by id, keeps its tag.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.countView = (TextView)bindings[6];
        this.countView.setTag(null);
        this.scoreView = (TextView)bindings[3];
        this.scoreView.setTag(null);
        this.contentLayout = (LinearLayout)bindings[1];
        this.contentLayout.setTag(null);
        this.divider = (View)bindings[5];
        this.divider.setTag(null);
        this.rightLayout = (LinearLayout)bindings[8];
        this.titleView = (TextView)bindings[7];
        this.titleView.setTag(null);
        this.subtitleView = (TextView)bindings[4];
        this.subtitleView.setTag(null);
        this.hintView = (TextView)bindings[2];
        this.hintView.setTag(null);
        this.rootLayout = (RelativeLayout)bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Makes the first executeBindings() pass write every bound view.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x100 alone is enough, since every mask tested in executeBindings() contains it.
                // The constructor's call replaces the initial -1 with this value.
                dirtyFlags = 0x100L;
        }
        // Schedules executeBindings() instead of running it on the spot.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any change bit is still waiting for executeBindings().
            return dirtyFlags != 0;
        }
    }

    /**
     * Sets the bound model and requests a rebind.
     */
    public void setModel(ActionbarQuestionModel model) {
        this.model = model;
        synchronized(this) {
            // 0x80 is in every mask of executeBindings(), so a new model re-reads all seven
            // observables and rebuilds the click listener.
            dirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(2);
        // The model field is read only when the pass runs, so if setModel() is called twice before
        // the next pass, only the last model is bound.
        super.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        // localFieldId is the index passed with each observable in executeBindings(): 0 hint, 1
        // title, 2 title visibility, 3 subtitle, 4 divider, 5 score, 6 count.
        switch (localFieldId) {
            case 0 :
                return onChangeModelPageTitle((ObservableField<String>) observable, fieldId);
            case 1 :
                return onChangeModelProgressText((ObservableField<String>) observable, fieldId);
            case 2 :
                return onChangeModelProgressVisibility((ObservableInt) observable, fieldId);
            case 3 :
                return onChangeModelPageCounter((ObservableField<String>) observable, fieldId);
            case 4 :
                return onChangeModelTimerVisibility((ObservableInt) observable, fieldId);
            case 5 :
                return onChangeModelStatsVisibility((ObservableInt) observable, fieldId);
            case 6 :
                return onChangeModelActionsVisibility((ObservableInt) observable, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 is the whole-object change an ObservableField reports from set(). Returning true
     * makes the base class schedule a rebind; any other id is ignored and returns false.
     */
    private boolean onChangeModelPageTitle(ObservableField<String> model, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Sets 0x2. In executeBindings() only the 0x182 mask contains that bit, so only the text of
     * titleView is re-read and rewritten.
     */
    private boolean onChangeModelProgressText(ObservableField<String> model, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Sets 0x4. Only the 0x184 mask contains it, so a change here touches just the visibility of
     * titleView.
     */
    private boolean onChangeModelProgressVisibility(ObservableInt model, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Sets 0x8. Only the 0x188 mask contains it, so just the text of subtitleView is rewritten.
     */
    private boolean onChangeModelPageCounter(ObservableField<String> model, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Sets 0x10. Only the 0x190 mask contains it, so just the visibility of divider is rewritten.
     */
    private boolean onChangeModelTimerVisibility(ObservableInt model, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Sets 0x20. Only the 0x1a0 mask contains it, so just the visibility of scoreView is
     * rewritten.
     */
    private boolean onChangeModelStatsVisibility(ObservableInt model, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Sets 0x40. Only the 0x1c0 mask contains it, so just the visibility of countView is
     * rewritten.
     */
    private boolean onChangeModelActionsVisibility(ObservableInt model, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }

    // applies the pending model values to the views
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared in one locked step. A change that arrives while this
            // pass runs then sets a fresh bit for the next pass instead of being wiped.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // model variables
        ObservableField<String> hintModel = null;
        String hint = null;
        String title = null;
        String subtitle = null;
        // These ints start at 0 (View.VISIBLE), so a null model or null observable leaves the view
        // shown.
        int titleVisibility = 0;
        int dividerVisibility = 0;
        int scoreVisibility = 0;
        int countVisibility = 0;
        ActionbarQuestionClickListener backClickListener = null;
        ActionbarQuestionModel model = this.model;

        // 0x1ff is the union of all nine bits, so this test passes whenever anything at all is
        // pending.
        if ((dirtyFlags & 0x1ffL) != 0) {
                // Example: dirtyFlags of 0x1 (pageTitle changed) gives 0x181 & 0x1 = 1 and enters
                // this block, whereas 0x2 alone does not.
                if ((dirtyFlags & 0x181L) != 0) {
                        if (model != null) {
                                hintModel = model.pageTitle;
                        }
                        // Registers pageTitle under local id 0, so its later set() calls reach
                        // onFieldChange() as case 0. The id here and that case must stay equal.
                        updateRegistration(0, hintModel);

                        if (hintModel != null) {
                                hint = hintModel.get();
                        }
                }
                // The listener depends only on the model, so it is rebuilt on a new model or a
                // full refresh and never on an observable change. With a null model,
                // backClickListener stays null and the click handler of contentLayout is cleared
                // below.
                if ((dirtyFlags & 0x180L) != 0 && model != null) {
                        ActionbarQuestionClickListener clickListener;
                        if (listener == null) {
                                clickListener = new ActionbarQuestionClickListener();
                                listener = clickListener;
                        } else {
                                clickListener = listener;
                        }
                        // Returns the listener itself for a non-null model.
                        backClickListener = clickListener.setModel(model);
                }
                if ((dirtyFlags & 0x182L) != 0) {
                        ObservableField<String> titleModel = null;
                        if (model != null) {
                                titleModel = model.progressText;
                        }
                        updateRegistration(1, titleModel);

                        if (titleModel != null) {
                                title = titleModel.get();
                        }
                }
                if ((dirtyFlags & 0x184L) != 0) {
                        ObservableInt progressModel = null;
                        if (model != null) {
                                progressModel = model.progressVisibility;
                        }
                        updateRegistration(2, progressModel);

                        if (progressModel != null) {
                                titleVisibility = progressModel.get();
                        }
                }
                if ((dirtyFlags & 0x188L) != 0) {
                        ObservableField<String> subtitleModel = null;
                        if (model != null) {
                                subtitleModel = model.pageCounter;
                        }
                        updateRegistration(3, subtitleModel);

                        if (subtitleModel != null) {
                                subtitle = subtitleModel.get();
                        }
                }
                if ((dirtyFlags & 0x190L) != 0) {
                        ObservableInt timerVisibility = null;
                        if (model != null) {
                                timerVisibility = model.timerVisibility;
                        }
                        updateRegistration(4, timerVisibility);

                        if (timerVisibility != null) {
                                dividerVisibility = timerVisibility.get();
                        }
                }
                if ((dirtyFlags & 0x1a0L) != 0) {
                        ObservableInt statsVisibility = null;
                        if (model != null) {
                                statsVisibility = model.statsVisibility;
                        }
                        updateRegistration(5, statsVisibility);

                        if (statsVisibility != null) {
                                scoreVisibility = statsVisibility.get();
                        }
                }
                if ((dirtyFlags & 0x1c0L) != 0) {
                        ObservableInt actionsVisibility = null;
                        if (model != null) {
                                actionsVisibility = model.actionsVisibility;
                        }
                        updateRegistration(6, actionsVisibility);

                        if (actionsVisibility != null) {
                                countVisibility = actionsVisibility.get();
                        }
                }
        }

                // Each view is written only when its own bit, 0x80 or 0x100 was pending, so views
                // whose values did not change keep what they already show.
                if ((dirtyFlags & 0x1c0L) != 0) {
                    this.countView.setVisibility(countVisibility);
                }
                if ((dirtyFlags & 0x1a0L) != 0) {
                    this.scoreView.setVisibility(scoreVisibility);
                }
                if ((dirtyFlags & 0x180L) != 0) {
                    this.contentLayout.setOnClickListener(backClickListener);
                }
                if ((dirtyFlags & 0x190L) != 0) {
                    this.divider.setVisibility(dividerVisibility);
                }
                if ((dirtyFlags & 0x182L) != 0) {
                    // TextViewBindingAdapter.setText skips the write when the new text equals what
                    // the view already holds.
                    android.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, title);
                }
                if ((dirtyFlags & 0x184L) != 0) {
                    this.titleView.setVisibility(titleVisibility);
                }
                if ((dirtyFlags & 0x188L) != 0) {
                    android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleView, subtitle);
                }
                if ((dirtyFlags & 0x181L) != 0) {
                    android.databinding.adapters.TextViewBindingAdapter.setText(this.hintView, hint);
                }
    }
    // Listener Stub Implementations

    public static class ActionbarQuestionClickListener implements View.OnClickListener {
        /**
         * Replaced on each rebind that has 0x80 or 0x100 pending.
         */
        private ActionbarQuestionModel model;
        
        public ActionbarQuestionClickListener setModel(ActionbarQuestionModel model) {
            this.model = model;
            // A null return leaves contentLayout without a click listener.
            return (model == null) ? null: this;
        }

        
        @Override
        public void onClick(View view) {
            // Forwards the click, with the clicked view, to the model's onBackClick().
            this.model.onBackClick(view);
        }
    }
        
    
    public static ActionbarQuestionBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root's tag must equal the tag of this layout; otherwise a RuntimeException reports
        // the tag that was found.
        if (!"layout/actionbar_question_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActionbarQuestionBinding(bindingComponent, view);
    }
		
}
