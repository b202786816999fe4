/*
 * Binds a HomeModel to the home screen. Three observables drive the subtitle text, the title text
 * and the visibility of both icons. The model itself serves as the group and child click listener
 * of the expandable list, and a click on arrowView goes to the model's rotate(). An observable
 * change sets its bit in onFieldChange(), while setModel() and invalidateAll() set bits found in
 * every mask. executeBindings() takes the bits under the lock and rewrites only the views whose
 * masks match.
 */
package cn.sylatec.postgraduate.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.postgraduate.presenter.expandable.HomeModel;

public class HomeBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // No view is looked up by id; all seven views are located by their binding tags, which the
        // constructor clears.
        sViewsWithIds = null;
    }
    // views
    public final ExpandableListView expandableList;
    public final ImageView iconLeft;
    public final ImageView iconRight;
    public final TextView titleView;
    public final ImageView arrowView;
    public final TextView subtitleView;
    private final FrameLayout rootLayout;
    // variables
    private HomeModel model;
    /**
     * Created on the first rebind that has a model, then reused with its model replaced.
     */
    private HomeClickListener listener;

    // bit set of pending changes; -1 marks everything as changed
    private long dirtyFlags = -1L;
    
    public HomeBinding(DataBindingComponent bindingComponent, View root) {
        // 3 matches the local field ids 0 to 2 dispatched by onFieldChange() and registered in
        // executeBindings().
        super(bindingComponent, root, 3);

        // There are 7 slots, with the root at index 0.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.expandableList = (ExpandableListView)bindings[4];
        this.expandableList.setTag(null);
        this.iconLeft = (ImageView)bindings[5];
        this.iconLeft.setTag(null);
        this.iconRight = (ImageView)bindings[6];
        this.iconRight.setTag(null);
        this.titleView = (TextView)bindings[3];
        this.titleView.setTag(null);
        this.arrowView = (ImageView)bindings[1];
        this.arrowView.setTag(null);
        this.subtitleView = (TextView)bindings[2];
        this.subtitleView.setTag(null);
        this.rootLayout = (FrameLayout)bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is in every mask of executeBindings(), so all three observables are re-read
                // and all listeners rebound.
                dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any change bit awaits executeBindings().
            return dirtyFlags != 0;
        }
    }

    /**
     * Sets the bound model and requests a rebind.
     */
    public void setModel(HomeModel model) {
        this.model = model;
        synchronized(this) {
            // 0x8 is in every mask of executeBindings(), so a new model re-reads all three
            // observables and rebinds every listener.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        // The index order is set in executeBindings(): 0 is model.correctRate, 1 is
        // model.visibility, 2 is model.countText.
        switch (localFieldId) {
            case 0 :
                return onChangeModelCorrectRate((ObservableField) observable, fieldId);
            case 1 :
                return onChangeModelVisibility((ObservableInt) observable, fieldId);
            case 2 :
                return onChangeModelCountText((ObservableField) observable, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 is the whole-object change reported by set(). It sets 0x1, which only the 0x19
     * mask contains, so only subtitleView is rewritten; other ids return false.
     */
    private boolean onChangeModelCorrectRate(ObservableField<String> model, int fieldId) {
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
     * Sets 0x2. Only the 0x1a mask contains it, so just the two icon visibilities are rewritten.
     */
    private boolean onChangeModelVisibility(ObservableInt model, int fieldId) {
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
     * Sets 0x4. Only the 0x1c mask contains it, so just the text of titleView is rewritten.
     */
    private boolean onChangeModelCountText(ObservableField<String> model, int fieldId) {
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

    // applies the pending model values to the views
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared in one locked step, so a change that lands during
            // the pass sets a bit for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // model variables
        ObservableField<String> correctRate = null;
        String correctRateValue = null;
        String countTextValue = null;
        // 0 equals View.VISIBLE and is used when the model or its visibility is null.
        int visibilityValue = 0;
        HomeClickListener rotateClickListener = null;
        HomeModel model = this.model;

        // 0x1f covers the three observable bits plus 0x8 and 0x10.
        if ((dirtyFlags & 0x1fL) != 0) {
                if ((dirtyFlags & 0x19L) != 0) {
                        if (model != null) {
                                correctRate = model.correctRate;
                        }
                        // Local id 0 must match case 0 in onFieldChange().
                        updateRegistration(0, correctRate);

                        if (correctRate != null) {
                                correctRateValue = correctRate.get();
                        }
                }
                // Listeners depend only on the model, so they are rebuilt on a new model or a full
                // refresh, not on observable changes.
                if ((dirtyFlags & 0x18L) != 0 && model != null) {
                        HomeClickListener clickListener;
                        if (listener == null) {
                                clickListener = new HomeClickListener();
                                listener = clickListener;
                        } else {
                                clickListener = listener;
                        }
                        rotateClickListener = clickListener.setModel(model);
                }
                if ((dirtyFlags & 0x1aL) != 0) {
                        ObservableInt visibility = null;
                        if (model != null) {
                                visibility = model.visibility;
                        }
                        // Local id 1 must match case 1 in onFieldChange().
                        updateRegistration(1, visibility);

                        if (visibility != null) {
                                visibilityValue = visibility.get();
                        }
                }
                if ((dirtyFlags & 0x1cL) != 0) {
                        ObservableField<String> countText = null;
                        if (model != null) {
                                countText = model.countText;
                        }
                        // Local id 2 must match case 2 in onFieldChange().
                        updateRegistration(2, countText);

                        if (countText != null) {
                                countTextValue = countText.get();
                        }
                }
        }

                if ((dirtyFlags & 0x18L) != 0) {
                        // The model is passed directly, so HomeModel must implement both
                        // ExpandableListView click listener interfaces. A null model clears them.
                        this.expandableList.setOnGroupClickListener(model);
                        this.expandableList.setOnChildClickListener(model);
                        this.arrowView.setOnClickListener(rotateClickListener);
                }
                if ((dirtyFlags & 0x1aL) != 0) {
                    // Both icons share one value. Example: setting visibility to View.GONE sets
                    // 0x2, only the 0x1a mask matches, and just these two calls run.
                    this.iconLeft.setVisibility(visibilityValue);
                    this.iconRight.setVisibility(visibilityValue);
                }
                if ((dirtyFlags & 0x1cL) != 0) {
                        // titleView gets model.countText through the local countTextValue.
                        // subtitleView gets model.correctRate through correctRateValue.
                        android.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, countTextValue);
                }
                if ((dirtyFlags & 0x19L) != 0) {
                        android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleView, correctRateValue);
                }
    }
    // Listener Stub Implementations

    public static class HomeClickListener implements View.OnClickListener {
        private HomeModel model;
        
        public HomeClickListener setModel(HomeModel model) {
            this.model = model;
            return (model == null) ? null: this;
        }

        
        @Override
        public void onClick(View view) {
            // Forwards a click on arrowView, with that view, to the model's rotate().
            this.model.rotate(view);
        }
    }
        
    
    public static HomeBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws a RuntimeException that names the tag found unless the root's tag marks the home
        // layout.
        if (!"layout/home_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new HomeBinding(bindingComponent, view);
    }
		
}
