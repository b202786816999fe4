/*
 * Binds a question page layout to a QuestionPresenter. The constructor captures eighteen view
 * slots, setQuestion stores the presenter, and executeBindings copies the presenter's observable
 * flags, visibilities, title, comment, colour, drawables and click handlers onto those views. A
 * long bit set, mDirtyFlags, records what must be redrawn: bits 0x1 to 0x80 stand for the
 * presenter's eight observable fields, 0x100 for the presenter itself and 0x200 for a full
 * invalidation. Observable changes arrive through onFieldChange, which sets the matching bit, and
 * a later rebind runs executeBindings, which updates only the views whose masks meet the pending
 * bits. Seven small listener classes forward clicks to the presenter.
 */
package cn.sylatec.postgraduate.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.component.ObservableScrollView;
import cn.sylatec.postgraduate.presenter.questionpage.QuestionPresenter;

public class QuestionInfoBinding extends ViewDataBinding {
    
    /**
     * A null value means mapBindings is given no included layouts to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps view ids to binding slots for the views found by id rather than by tag. The static
     * block below fills it.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    
    /**
     * These listeners start null. The first pass with a non-null question creates them, and later
     * passes reuse them and point them at the current presenter.
     */
    private OnShareClickListener shareClickListener;
    private OnSubmitClickListener submitClickListener;
    private OnErrorCorrectClickListener errorCorrectClickListener;
    private OnShowAnswerClickListener showAnswerClickListener;
    private OnFavoriteClickListener favoriteClickListener;
    private OnNextClickListener nextClickListener;
    private OnPreviousClickListener previousClickListener;
    public final TextView shareText;
    public final LinearLayout answerLayout;
    public final TextView titleText;
    public final LinearLayout multiChoiceTipLayout;
    public final LinearLayout titleLayout;
    public final TextView answerText;
    public final LinearLayout submitLayout;
    public final LinearLayout commentLayout;
    public final RecyclerView questionList;
    public final ImageView nextView;
    public final TextView favoriteText;
    public final TextView submitText;
    public final TextView noteText;
    public final TextView previousText;
    public final WebView webView;
    public final LinearLayout askListLayout;
    public final ObservableScrollView scrollView;
    private final RelativeLayout rootLayout;
    /**
     * May be null, and then executeBindings leaves every value at its default of false, 0 or null.
     */
    private QuestionPresenter question;
    
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x200. Every
     * read and write here happens inside synchronized(this), so observable callbacks and the
     * binding pass can run on different threads.
     */
    private long mDirtyFlags = -1L;
    
    static {
        // Slots 15 to 17 belong to views located by id. Unlike the lower slots, the constructor
        // does not clear their tags.
        sViewsWithIds.put(R.id.question_info_scroll, 15);
        sViewsWithIds.put(R.id.question_info_question_center, 16);
        sViewsWithIds.put(R.id.question_info_ask_list, 17);
    }

    public QuestionInfoBinding(DataBindingComponent bindingComponent, View root) {
        // The 8 is the number of observable registration slots. It matches localFieldIds 0 to 7
        // used by updateRegistration and onFieldChange, so adding an observable needs a larger
        // count.
        super(bindingComponent, root, 8);
        // The 18 sizes the slot array, which runs from 0 to 17, with slot 0 as the root. The cast
        // that follows for each slot must match the view type at that slot in the layout.
        Object[] bindings = mapBindings(bindingComponent, root, 18, includes, sViewsWithIds);
        this.rootLayout = (RelativeLayout) bindings[0];
        // Each view taken from a slot below 15 has its tag cleared once captured.
        this.rootLayout.setTag(null);
        this.shareText = (TextView) bindings[8];
        this.shareText.setTag(null);
        this.questionList = (RecyclerView) bindings[17];
        this.answerLayout = (LinearLayout) bindings[6];
        this.answerLayout.setTag(null);
        this.webView = (WebView) bindings[7];
        this.webView.setTag(null);
        this.multiChoiceTipLayout = (LinearLayout) bindings[1];
        this.multiChoiceTipLayout.setTag(null);
        this.askListLayout = (LinearLayout) bindings[16];
        this.scrollView = (ObservableScrollView) bindings[15];
        this.nextView = (ImageView) bindings[5];
        this.nextView.setTag(null);
        this.submitLayout = (LinearLayout) bindings[4];
        this.submitLayout.setTag(null);
        this.titleLayout = (LinearLayout) bindings[2];
        this.titleLayout.setTag(null);
        this.titleText = (TextView) bindings[3];
        this.titleText.setTag(null);
        this.commentLayout = (LinearLayout) bindings[9];
        this.commentLayout.setTag(null);
        this.answerText = (TextView) bindings[13];
        this.answerText.setTag(null);
        this.favoriteText = (TextView) bindings[12];
        this.favoriteText.setTag(null);
        this.submitText = (TextView) bindings[14];
        this.submitText.setTag(null);
        this.noteText = (TextView) bindings[10];
        this.noteText.setTag(null);
        this.previousText = (TextView) bindings[11];
        this.previousText.setTag(null);
        setRootTag(root);
        // This schedules a first pass that binds every view, even before setQuestion is called.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // 512 is 0x200, a bit that is part of every mask executeBindings tests, from 0x3ff
            // down to each 0x3xx. The next pass therefore runs every block. For example, 0x308 &
            // 0x200 is non-zero, so commentLayout is refreshed.
            mDirtyFlags = 512;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a pass is still owed. Right after construction the value is 0x200,
            // so this returns true until the first pass clears it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setQuestion(QuestionPresenter question) {
        // Only the flag update is locked, so the field can be replaced while a pass that has
        // already copied it is running.
        this.question = question;
        synchronized(this) {
            // 0x100 is in every per-field mask, so a new presenter causes all eight observables to
            // be reread and re-registered. It also reinstalls the title, comment and every click
            // listener.
            mDirtyFlags |= 0x100L;
        }
        // This notifies observers of this binding with property id 2, then asks for a rebind.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that updateRegistration used for the observable, and each case
        // casts to the type registered there. A true result tells the base class that a rebind is
        // needed, and false leaves the flags untouched.
        switch (localFieldId) {
            case 0 :
                return onChangeQuestionEditable((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeQuestionIsMultipleChoice((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeQuestionToolbarTextColor((ObservableInt) object, fieldId);
            case 3 :
                return onChangeQuestionCommentVisibility((ObservableInt) object, fieldId);
            case 4 :
                return onChangeQuestionAnalysisVisibility((ObservableInt) object, fieldId);
            case 5 :
                return onChangeQuestionAnswerShown((ObservableBoolean) object, fieldId);
            case 6 :
                return onChangeQuestionTitleVisibility((ObservableInt) object, fieldId);
            case 7 :
                return onChangeQuestionFavoriteState((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * Each of the eight handlers treats only fieldId 0 as a change of the observable's value. That
     * case sets one bit and returns true, and any other fieldId returns false. Bit 0x1 drives the
     * 0x301 block, which sets whether answerText is enabled.
     */
    private boolean onChangeQuestionEditable(ObservableBoolean questionEditable, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x2 drives the 0x302 block, which sets the visibility of multiChoiceTipLayout and
     * submitLayout.
     */
    private boolean onChangeQuestionIsMultipleChoice(ObservableBoolean questionIsMultipleChoice, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x4 drives the 0x304 block, which sets the text colour of answerText.
     */
    private boolean onChangeQuestionToolbarTextColor(ObservableInt questionToolbarTextColor, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x8 drives the 0x308 block, which sets the visibility of commentLayout.
     */
    private boolean onChangeQuestionCommentVisibility(ObservableInt questionCommentVisibility, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x10 drives the 0x310 block, which sets the visibility of previousText.
     */
    private boolean onChangeQuestionAnalysisVisibility(ObservableInt questionAnalysisVisibility, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x20 drives the 0x320 block, which sets the visibility of answerLayout and nextView and
     * the top drawable of answerText.
     */
    private boolean onChangeQuestionAnswerShown(ObservableBoolean questionAnswerShown, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x40 drives the 0x340 block, which sets the visibility of titleLayout.
     */
    private boolean onChangeQuestionTitleVisibility(ObservableInt questionTitleVisibility, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x80 drives the 0x380 block, which sets favoriteText's top drawable and label.
     */
    private boolean onChangeQuestionFavoriteState(ObservableBoolean questionFavoriteState, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Works on a local copy of the flags, so the views are updated outside the lock.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing inside the same lock means a change that arrives while the views are being
            // updated sets a fresh bit and causes another pass, rather than being lost.
            mDirtyFlags = 0;
        }
        // These defaults are what reach the views when question or one of its observables is null.
        boolean questionIsMultipleChoiceGetValue = false;
        boolean questionFavoriteStateGetValue = false;
        boolean questionAnswerShownGetValue = false;
        int questionTitleVisibilityGetValue = 0;
        Drawable favoriteTextDrawable = null;
        String favoriteTextLabel = null;
        boolean questionEditableGetValue = false;
        Drawable answerTextDrawable = null;
        int questionCommentVisibilityGetValue = 0;
        int questionToolbarTextColorGetValue = 0;
        int questionAnalysisVisibilityGetValue = 0;
        int questionIsMultipleChoiceVisibility = 0;
        int answerLayoutVisibility = 0;
        int nextViewVisibility = 0;

        QuestionPresenter question = this.question;
        ObservableBoolean questionIsMultipleChoice = null;
        ObservableBoolean questionFavoriteState = null;
        ObservableInt questionAnalysisVisibility = null;
        ObservableInt questionTitleVisibility = null;
        ObservableInt questionCommentVisibility = null;
        ObservableBoolean questionAnswerShown = null;
        OnShareClickListener questionShareClickListener = null;
        OnPreviousClickListener questionPreviousClickListener = null;
        Spanned questionTitle = null;
        OnFavoriteClickListener questionFavoriteClickListener = null;
        OnNextClickListener questionNextClickListener = null;
        OnShowAnswerClickListener questionShowAnswerClickListener = null;
        ObservableBoolean questionEditable = null;
        String questionComment = null;
        OnErrorCorrectClickListener questionErrorCorrectClickListener = null;
        OnSubmitClickListener questionSubmitClickListener = null;
        ObservableInt questionToolbarTextColor = null;

        // 0x3ff covers all ten bits from 0x1 to 0x200. The listener, title and comment block
        // further down is tested on its own mask.
        if ((dirtyFlags & 0x3ff) != 0) {

            // 0x301 is the editable bit 0x1 plus the presenter bit 0x100 plus the full bit 0x200.
            // Editable is therefore reread when it changed, when the presenter was replaced, or
            // when everything was invalidated.
            if ((dirtyFlags & 0x301) != 0) {
                    if (question != null) {
                        // read question.editable
                        questionEditable = question.editable;
                    }
                    // Registering the current observable in slot 0 makes its later changes call
                    // onFieldChange(0, ...). Passing null when there is no question drops the old
                    // registration.
                    updateRegistration(0, questionEditable);

                    if (questionEditable != null) {
                        // read question.editable.get()
                        questionEditableGetValue = questionEditable.get();
                    }
            }
            if ((dirtyFlags & 0x302) != 0) {
                    if (question != null) {
                        // read question.isMultipleChoice
                        questionIsMultipleChoice = question.isMultipleChoice;
                    }
                    updateRegistration(1, questionIsMultipleChoice);

                    if (questionIsMultipleChoice != null) {
                        // read question.isMultipleChoice.get()
                        questionIsMultipleChoiceGetValue = questionIsMultipleChoice.get();
                    }
                if((dirtyFlags & 0x302) != 0) {
                    if(questionIsMultipleChoiceGetValue) {
                            dirtyFlags |= 0x80000;
                    }
                    else {
                            dirtyFlags |= 0x40000;
                    }
                }
                    // true gives 0 (View.VISIBLE) and false gives 8 (View.GONE). For a question
                    // that is not multiple choice, both the tip and the submit layouts are
                    // therefore removed from the layout.
                    if(questionIsMultipleChoiceGetValue) {
                        questionIsMultipleChoiceVisibility = 0;
                    } else {
                        questionIsMultipleChoiceVisibility = 8;
                    }
            }
            if ((dirtyFlags & 0x304) != 0) {
                    if (question != null) {
                        // read question.toolbarTextColor
                        questionToolbarTextColor = question.toolbarTextColor;
                    }
                    updateRegistration(2, questionToolbarTextColor);

                    if (questionToolbarTextColor != null) {
                        // read question.toolbarTextColor.get()
                        questionToolbarTextColorGetValue = questionToolbarTextColor.get();
                    }
            }
            if ((dirtyFlags & 0x308) != 0) {
                    if (question != null) {
                        // read question.commentVisibility
                        questionCommentVisibility = question.commentVisibility;
                    }
                    updateRegistration(3, questionCommentVisibility);

                    if (questionCommentVisibility != null) {
                        // read question.commentVisibility.get()
                        questionCommentVisibilityGetValue = questionCommentVisibility.get();
                    }
            }
            if ((dirtyFlags & 0x310) != 0) {
                    if (question != null) {
                        // read question.analysisVisibility
                        questionAnalysisVisibility = question.analysisVisibility;
                    }
                    updateRegistration(4, questionAnalysisVisibility);

                    if (questionAnalysisVisibility != null) {
                        // read question.analysisVisibility.get()
                        questionAnalysisVisibilityGetValue = questionAnalysisVisibility.get();
                    }
            }
            if ((dirtyFlags & 0x320) != 0) {
                    if (question != null) {
                        // read question.answerShown
                        questionAnswerShown = question.answerShown;
                    }
                    updateRegistration(5, questionAnswerShown);

                    if (questionAnswerShown != null) {
                        // read question.answerShown.get()
                        questionAnswerShownGetValue = questionAnswerShown.get();
                    }
                if((dirtyFlags & 0x320) != 0) {
                    if(questionAnswerShownGetValue) {
                            dirtyFlags |= 0x2000;
                                dirtyFlags |= 0x8000;
                                dirtyFlags |= 0x20000;
                    }
                    else {
                            dirtyFlags |= 0x1000;
                                dirtyFlags |= 0x4000;
                                dirtyFlags |= 0x10000;
                    }
                }
                    // answerLayout and nextView always take opposite visibilities. When the answer
                    // is shown, the layout appears and the icon is gone.
                    if(questionAnswerShownGetValue) {
                        answerLayoutVisibility = 0;
                    } else {
                        answerLayoutVisibility = 8;
                    }
                    if(questionAnswerShownGetValue) {
                        nextViewVisibility = 8;
                    } else {
                        nextViewVisibility = 0;
                    }
                    // The drawable is read through answerText, so it is resolved against that
                    // view's context.
                    if(questionAnswerShownGetValue) {
                        answerTextDrawable = getDrawableFromResource(answerText, R.drawable.answer_footicon03_hold);
                    } else {
                        answerTextDrawable = getDrawableFromResource(answerText, R.drawable.answer_footicon03);
                    }
            }
            if ((dirtyFlags & 0x340) != 0) {
                    if (question != null) {
                        // read question.titleVisibility
                        questionTitleVisibility = question.titleVisibility;
                    }
                    // A null question leaves this at 0 (View.VISIBLE), so titleLayout shows
                    // by default.
                    updateRegistration(6, questionTitleVisibility);

                    if (questionTitleVisibility != null) {
                        // read question.titleVisibility.get()
                        questionTitleVisibilityGetValue = questionTitleVisibility.get();
                    }
            }
            if ((dirtyFlags & 0x380) != 0) {
                    if (question != null) {
                        // read question.favoriteState
                        questionFavoriteState = question.favoriteState;
                    }
                    updateRegistration(7, questionFavoriteState);

                    if (questionFavoriteState != null) {
                        // read question.favoriteState.get()
                        questionFavoriteStateGetValue = questionFavoriteState.get();
                    }
                if((dirtyFlags & 0x380) != 0) {
                    if(questionFavoriteStateGetValue) {
                            dirtyFlags |= 0x800;
                                dirtyFlags |= 0x200000;
                    }
                    else {
                            dirtyFlags |= 0x400;
                                dirtyFlags |= 0x100000;
                    }
                }
                    // favoriteState picks both the icon and the label. true takes the hold icon
                    // and the toolbar_favorite_delete string, and false takes the plain icon and
                    // the toolbar_favorite string, both read through favoriteText's resources.
                    if(questionFavoriteStateGetValue) {
                        favoriteTextDrawable = getDrawableFromResource(favoriteText, R.drawable.answer_footicon02_hold);
                    } else {
                        favoriteTextDrawable = getDrawableFromResource(favoriteText, R.drawable.answer_footicon02);
                    }
                    if(questionFavoriteStateGetValue) {
                            favoriteTextLabel = favoriteText.getResources().getString(R.string.toolbar_favorite_delete);
                    }
                    else {
                            favoriteTextLabel = favoriteText.getResources().getString(R.string.toolbar_favorite);
                    }
            }
        }

        // Only the presenter bit and the full bit reach this block, and an observable change never
        // does. The title, comment and listeners therefore stay fixed until setQuestion or
        // invalidateAll. With a null question every local stays null, so the click handlers are
        // removed and null title and comment are passed on.
        if ((dirtyFlags & 0x300) != 0) {

                if (question != null) {
                    // Each listener is created on first use and reused afterwards. setPresenter
                    // returns the listener itself here because question is non-null.
                    questionPreviousClickListener = (((previousClickListener == null) ? (previousClickListener = new OnPreviousClickListener()) : previousClickListener).setPresenter(question));
                    // read question.comment
                    questionComment = question.comment;
                    // read question.title
                    questionTitle = question.title;
                    questionNextClickListener = (((nextClickListener == null) ? (nextClickListener = new OnNextClickListener()) : nextClickListener).setPresenter(question));
                    questionShareClickListener = (((shareClickListener == null) ? (shareClickListener = new OnShareClickListener()) : shareClickListener).setPresenter(question));
                    questionSubmitClickListener = (((submitClickListener == null) ? (submitClickListener = new OnSubmitClickListener()) : submitClickListener).setPresenter(question));
                    questionErrorCorrectClickListener = (((errorCorrectClickListener == null) ? (errorCorrectClickListener = new OnErrorCorrectClickListener()) : errorCorrectClickListener).setPresenter(question));
                    questionShowAnswerClickListener = (((showAnswerClickListener == null) ? (showAnswerClickListener = new OnShowAnswerClickListener()) : showAnswerClickListener).setPresenter(question));
                    questionFavoriteClickListener = (((favoriteClickListener == null) ? (favoriteClickListener = new OnFavoriteClickListener()) : favoriteClickListener).setPresenter(question));
                }
        }
        // A null question leaves the value at 0 (View.VISIBLE), so commentLayout shows.
        if ((dirtyFlags & 0x308) != 0) {
                this.commentLayout.setVisibility(questionCommentVisibilityGetValue);
        }
        if ((dirtyFlags & 0x304) != 0) {
                // A null question leaves the colour value at 0.
                this.answerText.setTextColor(questionToolbarTextColorGetValue);
        }
        if ((dirtyFlags & 0x310) != 0) {
                // previousText follows analysisVisibility. A null question leaves it at 0
                // (View.VISIBLE).
                this.previousText.setVisibility(questionAnalysisVisibilityGetValue);
        }
        if ((dirtyFlags & 0x302) != 0) {
                // The tip and submit layouts always share one visibility value.
                this.multiChoiceTipLayout.setVisibility(questionIsMultipleChoiceVisibility);
                this.submitLayout.setVisibility(questionIsMultipleChoiceVisibility);
        }
        if ((dirtyFlags & 0x320) != 0) {
                this.answerLayout.setVisibility(answerLayoutVisibility);
                this.nextView.setVisibility(nextViewVisibility);
                // The data binding library adapter sets the top compound drawable of answerText to
                // the icon chosen above.
                android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.answerText, answerTextDrawable);
        }
        if ((dirtyFlags & 0x380) != 0) {
                android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.favoriteText, favoriteTextDrawable);
                // The drawable and the label are applied together, so the icon and the text always
                // reflect the same favoriteState reading.
                android.databinding.adapters.TextViewBindingAdapter.setText(this.favoriteText, favoriteTextLabel);
        }
        if ((dirtyFlags & 0x340) != 0) {
                this.titleLayout.setVisibility(questionTitleVisibilityGetValue);
        }
        if ((dirtyFlags & 0x300) != 0) {
                this.shareText.setOnClickListener(questionShareClickListener);
                this.submitText.setOnClickListener(questionSubmitClickListener);
                // The comment goes to a static presenter method together with the WebView. It can
                // be null when there is no question.
                QuestionPresenter.loadComment(this.webView, questionComment);
                this.nextView.setOnClickListener(questionNextClickListener);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, questionTitle);
                this.answerText.setOnClickListener(questionShowAnswerClickListener);
                this.favoriteText.setOnClickListener(questionFavoriteClickListener);
                this.noteText.setOnClickListener(questionErrorCorrectClickListener);
                this.previousText.setOnClickListener(questionPreviousClickListener);
        }
        if ((dirtyFlags & 0x301) != 0) {
            // answerText is enabled only while editable is true. A null question disables it.
            this.answerText.setEnabled(questionEditableGetValue);
        }
    }
    /**
     * Accepts only a root whose tag equals the layout marker string. Any other tag, including
     * null, throws a RuntimeException that names the tag.
     */
    public static QuestionInfoBinding bind(View view, DataBindingComponent bindingComponent) {
        if ("layout/question_info_0".equals(view.getTag())) {
            return new QuestionInfoBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    /**
     * Each of the seven listener classes holds one presenter and forwards its clicks to one
     * presenter method. This one is installed on submitText.
     */
    public static class OnSubmitClickListener implements View.OnClickListener{
        private QuestionPresenter presenter;
        public OnSubmitClickListener setPresenter(QuestionPresenter presenter) {
            this.presenter = presenter;
            // Returning null for a null presenter lets the result be passed straight to
            // setOnClickListener, which then clears the handler.
            return presenter == null ? null : this;
        }
        @Override
        public void onClick(View view) {
            // The clicked view is passed through unchanged to the presenter.
            this.presenter.onSubmitClick(view);
        }
    }
    /**
     * Installed on noteText, and forwards to onErrorCorrectClick.
     */
    public static class OnErrorCorrectClickListener implements View.OnClickListener{
        private QuestionPresenter presenter;
        public OnErrorCorrectClickListener setPresenter(QuestionPresenter presenter) {
            this.presenter = presenter;
            return presenter == null ? null : this;
        }
        @Override
        public void onClick(View view) {
            this.presenter.onErrorCorrectClick(view);
        }
    }
    /**
     * Installed on answerText, whose enabled state follows editable, so clicks reach
     * onShowAnswerClick only while it is enabled.
     */
    public static class OnShowAnswerClickListener implements View.OnClickListener{
        private QuestionPresenter presenter;
        public OnShowAnswerClickListener setPresenter(QuestionPresenter presenter) {
            this.presenter = presenter;
            return presenter == null ? null : this;
        }
        @Override
        public void onClick(View view) {
            this.presenter.onShowAnswerClick(view);
        }
    }
    /**
     * Installed on previousText, whose visibility follows analysisVisibility.
     */
    public static class OnPreviousClickListener implements View.OnClickListener{
        private QuestionPresenter presenter;
        public OnPreviousClickListener setPresenter(QuestionPresenter presenter) {
            this.presenter = presenter;
            return presenter == null ? null : this;
        }
        @Override
        public void onClick(View view) {
            this.presenter.onPreviousClick(view);
        }
    }
    /**
     * Installed on nextView, which is visible only while the answer is not shown.
     */
    public static class OnNextClickListener implements View.OnClickListener{
        private QuestionPresenter presenter;
        public OnNextClickListener setPresenter(QuestionPresenter presenter) {
            this.presenter = presenter;
            return presenter == null ? null : this;
        }
        @Override
        public void onClick(View view) {
            this.presenter.onNextClick(view);
        }
    }
    /**
     * Installed on shareText, and forwards to onShareClick.
     */
    public static class OnShareClickListener implements View.OnClickListener{
        private QuestionPresenter presenter;
        public OnShareClickListener setPresenter(QuestionPresenter presenter) {
            this.presenter = presenter;
            return presenter == null ? null : this;
        }
        @Override
        public void onClick(View view) {
            this.presenter.onShareClick(view);
        }
    }
    /**
     * Installed on favoriteText, whose icon and label follow favoriteState.
     */
    public static class OnFavoriteClickListener implements View.OnClickListener{
        private QuestionPresenter presenter;
        public OnFavoriteClickListener setPresenter(QuestionPresenter presenter) {
            this.presenter = presenter;
            return presenter == null ? null : this;
        }
        @Override
        public void onClick(View view) {
            this.presenter.onFavoriteClick(view);
        }
    }
}
