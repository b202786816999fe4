/*
 * Runs a paged question screen whose mode comes from the type extra: types 1, 2, 3, 6 and 9 start
 * asynchronous loads through list, category, exam, chapter and detail tasks, while the timed exams
 * 4 and 7 take their groups from MyApplication.examQuestions. loadArguments picks the source and
 * start position, setupAdapter binds the groups to a QuestionViewPager, and each move changes
 * position and calls showCurrentGroup, which refreshes currentGroup, favorite state and buttons.
 * updateCounters rewrites the action-bar progress and, for an open exam, closes it once all
 * questions are answered or examFinished is set. finish returns exam and position to the caller
 * and saves the answer record and per-type progress.
 */
package cn.sylatec.postgraduate.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.adapter.QuestionPagerAdapter;
import cn.sylatec.postgraduate.data.model.ExamInfo;
import cn.sylatec.postgraduate.data.model.Question;
import cn.sylatec.postgraduate.data.model.QuestionGroup;
import cn.sylatec.postgraduate.data.task.CategoryQuestionTask;
import cn.sylatec.postgraduate.data.task.ChapterQuestionTask;
import cn.sylatec.postgraduate.data.task.ExamQuestionTask;
import cn.sylatec.postgraduate.data.task.QuestionDetailTask;
import cn.sylatec.postgraduate.data.task.QuestionListTask;
import cn.sylatec.postgraduate.component.QuestionViewPager;
import cn.sylatec.postgraduate.db.AppDataManager;
import cn.sylatec.postgraduate.db.SqliteManager;
import cn.sylatec.postgraduate.fragment.QuestionFragment;
import cn.sylatec.postgraduate.util.StringUtils;
import cn.sylatec.postgraduate.util.TaskCallback;
import cn.sylatec.postgraduate.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QuestionInfoActivity extends BaseActivity {
    String cateNo;
    ExamInfo exam;
    QuestionViewPager viewPager;
    QuestionPagerAdapter pagerAdapter;
    /**
     * Groups bound to the pager; for type 4 with a negative answerShowType, setupAdapter replaces
     * it with unansweredGroups.
     */
    List questionGroups;
    List savedGroups;
    /**
     * Index of the current group in the list the pager shows; -1 until loadArguments sets it.
     */
    int position = -1;
    int totalCount;
    int questionType;
    int pendingIndex;
    QuestionFragment fragment;
    /**
     * Read by updateCounters: true while an exam is still open and some questions are unanswered
     * closes the exam with the timeout message.
     */
    boolean examFinished;
    TextView progressView;
    Handler handler;
    /**
     * Set by refreshCurrentGroup to true only for a finished exam of type 4 or 7; picks the note
     * button's icon.
     */
    boolean showAnswer = false;
    boolean isCollected = false;
    /**
     * Copies of groups holding only unanswered questions, built by filterUnfinished.
     */
    private List unansweredGroups;
    /**
     * Comma-terminated list of positions appended by recordAnswer; reset to empty for types 3 and
     * 6 and saved per type in finish.
     */
    private String answerRecord;
    private QuestionGroup currentGroup;
    private LinearLayout questionContainer;
    private TextView prevButton;
    private TextView nextButton;
    private TextView favButton;
    private TextView noteButton;
    private TextView answerSheetButton;
    private TextView positionView;
    private TextView timeView;
    private TextView favCountView;
    private View divider;
    /**
     * Stays 0 unless an exam of type 4 or 7 already has status 2, when it comes from
     * examShowAnswerType; a negative value switches to unansweredGroups.
     */
    private int answerShowType;
    private boolean isSpecial;
    private int answeredCount;
    private int answeredNum;
    private TaskCallback requestListener;
    private View.OnClickListener clickListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TaskCallback taskListener;
    private TimerTask timerTask;

    /**
     * Listeners and the timer task are built here around this activity, so they exist before
     * loadArguments wires them; the one timerTask is scheduled at most once, for types 4 and 7.
     */
    public QuestionInfoActivity() {
        this.answerShowType = 0;
        this.isSpecial = false;
        this.answeredCount = 0;
        this.answeredNum = 0;
        this.requestListener = new QuestionRequestCallback(this);
        this.clickListener = new QuestionButtonClickListener(this);
        this.pageChangeListener = new QuestionPageChangeListener(this);
        this.taskListener = new QuestionTaskCallback(this);
        this.timerTask = new ExamTimerTask(this);
        this.handler = new QuestionHandler(this);
    }

    /**
     * Makes a copy of each group that has at least one unanswered question, keeping only those
     * questions; null groups, groups without questions and fully answered groups are dropped. E.g.
     * group A (answered, open, open) and group B (answered) yield one copy of A holding its two
     * open questions. Copies hold the same Question objects and field values as the originals, so
     * a change to a question shows in both lists.
     */
    private List filterUnfinished() {
        int size = this.questionGroups.size();
        List filterQuestions = new ArrayList();
        for (int i = 0; i < size; i++) {
            QuestionGroup group = (QuestionGroup) this.questionGroups.get(i);
            if ((group != null) && (group.questions != null) && (group.questions.size() > 0)) {
                QuestionGroup clone = new QuestionGroup();
                clone.questions = new ArrayList();
                int questionSize = group.questions.size();
                for (int j = 0; j < questionSize; j++) {
                    Question question = (Question) group.questions.get(j);
                    if (!question.answered) {
                        clone.questions.add(question);
                    }
                }
                if (clone.questions.size() > 0) {
                    clone.id = group.id;
                    clone.title = group.title;
                    clone.type = group.type;
                    clone.content = group.content;
                    clone.options = group.options;
                    clone.answer = group.answer;
                    clone.analysis = group.analysis;
                    clone.source = group.source;
                    clone.cateNo = group.cateNo;
                    clone.finished = group.finished;
                    filterQuestions.add(clone);
                }
            }
        }
        return filterQuestions;
    }

    /**
     * Must run after setContentView: it reads the extras, builds the action bar and bottom
     * buttons, then starts the type's data load. Types 1, 2, 3, 6 and 9 hand their results to
     * requestListener or taskListener; types 4 and 7 read cached groups and build the adapter at
     * once. A missing extras bundle throws here, which onCreate catches.
     */
    private void loadArguments() {
        Bundle args = getIntent().getExtras();
        this.questionType = args.getInt("type");
        this.isSpecial = args.getBoolean("special");
        initActionBar();
        initViews();

        this.viewPager = ((QuestionViewPager) findViewById(R.id.pager));
        this.questionGroups = new ArrayList();
        this.questionGroups = new ArrayList();
        switch (this.questionType) {
            case 1:
                this.savedGroups = null;
                // Type 1 counts its total over all questions for the answered/total header.
                this.totalCount = AppDataManager.getInstance(this.context).getQuestionCount();
                this.position = args.getInt("position");
                String cateNo = args.getString("cateNo");
                new QuestionListTask(requestListener, context).execute(new String[]{cateNo});
                break;
            case 9:
                String questionNo = args.getString("questionid");
                this.position = args.getInt("position");
                new QuestionDetailTask(requestListener, this.context).execute(new String[]{questionNo});
                break;
            case 2:
                String cate = args.getString("cateNo");
                this.position = args.getInt("position");
                new CategoryQuestionTask(requestListener, context).execute(new String[]{cate});
                break;
            case 6:
                this.cateNo = args.getString("cateNo");
                if (StringUtils.isNotEmpty(this.cateNo)) {
                    this.totalCount = AppDataManager.getInstance(this.context).getCategoryQuestionCount(this.cateNo);
                    this.answerRecord = "";
                    // An empty cateNo starts no load, so the pager gets no adapter.
                    new ChapterQuestionTask(taskListener, this.context).execute(new String[]{this.cateNo});
                }
                break;
            case 3:
                this.totalCount = AppDataManager.getInstance(this.context).getQuestionCount();
                this.answerRecord = "";
                // Requests a batch of 50 questions; moveNext asks for the next batch after the
                // last loaded group.
                new ExamQuestionTask(taskListener, this.context).execute(new Integer[]{this.questionType, Integer.valueOf(50)});
                break;
            case 4:
                this.exam = ((ExamInfo) args.getSerializable("exam"));
                // Only an unfinished exam runs the timer, ticking every second from now; a
                // finished one reads how answers should be shown.
                if (this.exam.status != 2) {
                    Timer timer = new Timer();
                    timer.schedule(this.timerTask, 0L, 1000L);
                } else {
                    this.answerShowType = args.getInt("examShowAnswerType");
                }
                this.questionGroups = ((List) MyApplication.examQuestions.get(this.exam.id));
                // Since answerShowType stays 0 for an unfinished exam, filtering only happens for
                // a finished exam whose examShowAnswerType is negative and whose cached list is
                // non-empty; it then starts at the first remaining group.
                if ((this.answerShowType >= 0) || (this.questionGroups == null) ||
                        (this.questionGroups.size() <= 0)) {
                    this.position = args.getInt("position");
                } else {
                    this.unansweredGroups = filterUnfinished();
                    this.position = 0;
                }
                // A negative stored position moves to the first unfinished group, e.g. -1 with
                // groups 0 and 1 finished becomes 2.
                if (this.position < 0) {
                    this.position = findValidIndex(this.position);
                }
                setupAdapter();
                this.savedGroups = null;
                break;
            case 7:
                this.exam = ((ExamInfo) args.getSerializable("exam"));
                // Same setup as type 4, but setupAdapter keeps the full list for type 7, so the
                // filtered copy only bounds moveNext.
                if (this.exam.status != 2) {
                    Timer timer = new Timer();
                    timer.schedule(this.timerTask, 0L, 1000L);
                } else {
                    this.answerShowType = args.getInt("examShowAnswerType");
                }
                this.questionGroups = ((List) MyApplication.examQuestions.get(this.exam.id));
                if ((this.answerShowType >= 0) || (this.questionGroups == null) ||
                        (this.questionGroups.size() <= 0)) {
                    this.position = args.getInt("position");
                } else {
                    this.unansweredGroups = filterUnfinished();
                    this.position = 0;
                }
                if (this.position < 0) {
                    this.position = findValidIndex(this.position);
                }
                this.savedGroups = null;
                setupAdapter();
                break;
            default:
                break;
        }
        // Runs after the switch so the exam status read above decides whether the bottom bar
        // shows.
        updateBottomVisibility();
    }

    private void initViews() {
        this.questionContainer = ((LinearLayout) findViewById(R.id.qustion_container));
        this.prevButton = ((TextView) findViewById(R.id.prev));
        this.nextButton = ((TextView) findViewById(R.id.next));
        this.favButton = ((TextView) findViewById(R.id.fav));
        this.noteButton = ((TextView) findViewById(R.id.note));
        this.answerSheetButton = ((TextView) findViewById(R.id.answerSheet));
        updateFavoriteButton();
        updateButtons();
        this.prevButton.setOnClickListener(this.clickListener);
        this.nextButton.setOnClickListener(this.clickListener);
        this.favButton.setOnClickListener(this.clickListener);
        this.noteButton.setOnClickListener(this.clickListener);
        // The answer-sheet button is hidden, and gets no listener, for types 4 and 7.
        if ((this.questionType == 4) || (this.questionType == 7)) {
            this.answerSheetButton.setVisibility(View.GONE);
        } else {
            this.answerSheetButton.setVisibility(View.VISIBLE);
            this.answerSheetButton.setOnClickListener(this.clickListener);
        }
        // True only for type 4, so type 7 keeps the note button enabled.
        if ((this.questionType == 4) && (this.questionType != 7)) {
            this.noteButton.setEnabled(false);
        } else {
            this.noteButton.setEnabled(true);
        }
    }

    private void updateBottomVisibility() {
        // The question container stays hidden during an unfinished exam and shows again once its
        // status is 2.
        if (((this.questionType == 4) || (this.questionType == 7)) &&
                (this.exam != null) && (this.exam.status != 2)) {
            this.questionContainer.setVisibility(View.GONE);
        } else {
            this.questionContainer.setVisibility(View.VISIBLE);
        }
    }

    final void updateFavoriteButton() {
        if (this.isCollected) {
            this.favButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.fav_selected, 0, 0);
            this.favButton.setText(R.string.question_fav_selected);
        } else {
            this.favButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.given_like_button, 0, 0);
            this.favButton.setText(R.string.question_fav);
        }
    }

    /**
     * At the pager's last item, when the pager's i() check also holds, an exam with unanswered
     * questions opens the unfinished dialog and otherwise a toast says there is no next item; at
     * position 0 a toast says there is no previous item.
     */
    final void checkLastQuestion() {
        int lastitem = this.viewPager.b().getCount() - 1;
        if ((this.position == lastitem) && (this.viewPager.i())) {
            if (this.exam != null) {
                if (this.exam.answeredCount < this.exam.questionCount) {
                    showUnfinishedDialog();
                } else {
                    StringUtils.showToast(this.context, getResources().getString(R.string.questions_answersheet_noitems));
                }
            } else {
                StringUtils.showToast(this.context, getResources().getString(R.string.questions_answersheet_noitems));
            }
        } else if (this.position == 0) {
            StringUtils.showToast(this.context, getResources().getString(R.string.questions_answersheet_nopreviousitems));
        }
    }

    /**
     * Reloads the favorite state from the database for the group at position and redraws the
     * favorite and note buttons.
     */
    final void refreshCurrentGroup() {
        this.currentGroup = ((QuestionGroup) this.questionGroups.get(this.position));
        this.isCollected = SqliteManager.getInstance(this.appContext).isFavorite(this.currentGroup.id);
        if (((this.questionType == 4) || (this.questionType == 7)) && (this.exam != null) &&
                (this.exam.status == 2)) {
            this.showAnswer = true;
        } else {
            this.showAnswer = false;
        }
        updateFavoriteButton();
        updateButtons();
    }

    /**
     * Swapping questionGroups before building the adapter keeps pager, position and currentGroup
     * on the same filtered list. A NullPointerException, such as from a null group list in
     * refreshCurrentGroup, stops setup quietly with the pager left as it was.
     */
    final void setupAdapter() {
        try {
            if ((this.questionType == 4) && (this.answerShowType < 0)) {
                this.questionGroups = this.unansweredGroups;
            }
            this.pagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager(), this.questionGroups, this.questionType, this.exam);
            this.viewPager.a(this.pagerAdapter);
            this.viewPager.c(this.pageChangeListener);
            this.viewPager.b(this.pageChangeListener);
            this.viewPager.a(this.position);
            refreshCurrentGroup();
        } catch (NullPointerException e) {
        }
    }

    /**
     * Inflates the custom action-bar view and keeps its progress, position, time and
     * favorite-count labels for updateCounters; type 2 changes the logo text.
     */
    private void initActionBar() {
        this.actionBar = b();
        this.actionBar.b(true);
        this.actionBar.c(false);
        this.actionBar.d(true);
        this.actionBar.a(true);
        View actionBarView = this.layoutInflater.inflate(R.layout.ab_view, null);
        TextView logo = (TextView) actionBarView.findViewById(R.id.logo);
        this.progressView = ((TextView) actionBarView.findViewById(R.id.progress));
        this.positionView = ((TextView) actionBarView.findViewById(R.id.position));
        this.timeView = ((TextView) actionBarView.findViewById(R.id.time));
        this.favCountView = ((TextView) actionBarView.findViewById(R.id.fav_count));
        this.divider = actionBarView.findViewById(R.id.divider);
        LinearLayout logoView = (LinearLayout) actionBarView.findViewById(R.id.logoview);
        if (this.questionType == 2) {
            logo.setText(getString(R.string.title_myfolioquestion));
        }
        logoView.setOnClickListener(new QuestionLogoClickListener(this));
        this.actionBar.a(actionBarView);
    }

    private void invalidateActionBar() {
        this.actionBar.a().invalidate();
    }

    /**
     * For types 4 and 7 with a negative answerShowType, type 4 reads the filtered list and type 7
     * the full one; refreshCurrentGroup then reads questionGroups at the same position again
     * before the pager moves. An index past the end is printed and otherwise ignored.
     */
    private void showCurrentGroup() {
        try {
            if (((this.questionType == 4) || (this.questionType == 7)) && (this.answerShowType < 0)) {
                if (this.questionType == 7) {
                    this.currentGroup = ((QuestionGroup) this.questionGroups.get(this.position));
                } else {
                    this.currentGroup = ((QuestionGroup) this.unansweredGroups.get(this.position));
                }
            } else {
                this.currentGroup = ((QuestionGroup) this.questionGroups.get(this.position));
            }
            refreshCurrentGroup();
            this.viewPager.a(this.position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the position and a comma, e.g. "" then 3 then 7 gives "3,7,".
     */
    public void recordAnswer(int position) {
        this.answerRecord = (this.answerRecord + position + ",");
    }

    /**
     * userScore is always formatted as seconds by TimeUtils.formatSeconds; type 7 and normal exams
     * put that text in the message, while special exams put the raw number. Type 7 also adds one
     * to the user's special exam count, and the dialog can only be closed with its button.
     */
    public void showCompleteDialog(int fullScore, int userScore) {
        String timeUsed = TimeUtils.formatSeconds(userScore);
        String s;
        if (this.questionType == 7) {
            MyApplication.userData.setSpecialExamCount(MyApplication.userData.getSpecialExamCount() + 1);
            s = String
                    .format(getResources().getString(R.string.answersheet_submit_now_special), new Object[]{Integer.valueOf(fullScore), timeUsed});
        } else if (this.isSpecial) {
            s = String
                    .format(getResources().getString(R.string.answersheet_submit_now), new Object[]{Integer.valueOf(fullScore), Integer.valueOf(userScore)});
        } else {
            s = String
                    .format(getResources().getString(R.string.answersheet_submit_now_normal), new Object[]{Integer.valueOf(fullScore), timeUsed});
        }
        AlertDialog.Builder dialog;

        if (MyApplication.settings.isNightMode()) {
            // In night mode the builder is created with the dark theme, THEME_HOLO_DARK.
            dialog = new AlertDialog.Builder(this.context, AlertDialog.THEME_HOLO_DARK);
        } else {
            dialog = new AlertDialog.Builder(this.context);
        }

        dialog.setCancelable(false);
        dialog.setTitle("提示").setMessage(s);
        dialog.setPositiveButton("确定", new CompleteDialogClickListener(this)).show();
    }

    /**
     * Clamps index into 0..size-1, then steps forward past finished groups but never beyond the
     * last one. E.g. size 5 and index 9 give 4; index 1 with groups 1 and 2 finished gives 3; if
     * all are finished it returns 4. An empty list gives -1.
     */
    protected int findValidIndex(int index) {
        if (index < 0) {
            index = 0;
        }
        if (index >= this.questionGroups.size()) {
            index = this.questionGroups.size() - 1;
        }
        while ((index < this.questionGroups.size() - 1) && (((QuestionGroup) this.questionGroups.get(index)).finished)) {
            index++;
        }
        return index;
    }

    public void showConfirmDialog(String message) {
        AlertDialog.Builder dialog;
        if (MyApplication.settings.isNightMode()) {
            dialog = new AlertDialog.Builder(this.context, AlertDialog.THEME_HOLO_DARK);
        } else {
            dialog = new AlertDialog.Builder(this.context);
        }
        dialog.setTitle("提示").setMessage(message).setPositiveButton("确定", new ConfirmPositiveClickListener(this))
                .setNegativeButton(getString(R.string.cancel), new ConfirmNegativeClickListener(this)).show();
    }

    /**
     * The note icon follows showAnswer; its text colour differs between exam types 4 and 7 and the
     * other types.
     */
    public void updateButtons() {
        if (this.showAnswer) {
            this.noteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_open_answer_down, 0, 0);
        } else {
            this.noteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_open_answer_dark_down, 0, 0);
        }
        if ((this.questionType == 4) || (this.questionType == 7)) {
            this.noteButton.setTextColor(-3420207);
        } else {
            this.noteButton.setTextColor(-7171438);
        }
    }

    /**
     * Result code 1000 with exam and position is set before super.finish so the caller receives
     * it. Afterwards type 5 has already saved its position, the answer record is saved under the
     * type, type 7 saves the exam row, and type 6 stores the chapter position only when
     * answeredCount, as last set by updateCounters, equals the chapter total.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("exam", this.exam);
        data.putExtra("position", this.position);
        if (this.questionType == 5) {
            MyApplication.settings.saveLastPosition(this.position);
        }
        setResult(1000, data);
        super.finish();
        MyApplication.settings.saveAnswerRecord(this.questionType, this.answerRecord);
        if (this.questionType == 7) {
            SqliteManager.getInstance(this.context).getExamDao().saveExam(this.exam);
        }
        if ((this.questionType == 6) && (this.totalCount == this.answeredCount)) {
            MyApplication.userData.saveChapterPosition(this.cateNo, this.position);
        }
    }

    /**
     * Syncs the favorite with flag 1 and stores it locally; only isCollected changes here, and
     * updateFavoriteButton redraws from it.
     */
    public void collectQuestion() {
        MyApplication.favoriteSync.syncFavorite(this.currentGroup.id + "", 1);
        SqliteManager.getInstance(this.appContext).addFavorite(this.currentGroup.id, this.currentGroup.title);
        StringUtils.showToast(this.appContext, getString(R.string.question_collected));
        this.isCollected = true;
    }

    /**
     * Same as collectQuestion with flag 0, removing the local row.
     */
    public void uncollectQuestion() {
        MyApplication.favoriteSync.syncFavorite(this.currentGroup.id + "", 0);
        SqliteManager.getInstance(this.appContext).removeFavorite(this.currentGroup.id);
        StringUtils.showToast(this.appContext, getString(R.string.question_uncollected));
        this.isCollected = false;
    }

    /**
     * Recomputes the header progress and position text for the type and, for an open exam, decides
     * whether to close it. Types 1 and 3 count answers over all questions and type 6 over its
     * chapter, giving text such as "12/300"; type 2 hides the counters, and other types leave both
     * labels empty.
     */
    public void updateCounters() {
        String progressValue = "";
        String position = "";
        int totalCount = this.totalCount;
        switch (this.questionType) {
            case 1:
                progressValue = SqliteManager.getInstance(this.context).getProgress(null);
                this.answeredCount = SqliteManager.getInstance(this.context).getAnsweredCount((String) null);
                position = this.answeredCount + "/" + totalCount;
                break;
            case 3:
                this.answeredCount = SqliteManager.getInstance(this.context).getAnsweredCount((String) null);
                progressValue = SqliteManager.getInstance(this.context).getProgress(null);
                position = this.answeredCount + "/" + totalCount;
                break;
            case 6:
                totalCount = AppDataManager.getInstance(this.context).getCategoryQuestionCount(this.cateNo);
                this.answeredCount = SqliteManager.getInstance(this.context).getAnsweredCount(this.cateNo);
                progressValue = SqliteManager.getInstance(this.context).getProgress(this.cateNo);
                position = this.answeredCount + "/" + totalCount;
                break;
            case 2:
                this.timeView.setVisibility(View.GONE);
                this.favCountView.setVisibility(View.GONE);
                this.progressView.setVisibility(View.GONE);
                this.positionView.setVisibility(View.GONE);
                this.divider.setVisibility(View.GONE);
                break;
            case 4:
                // A new exam becomes in progress here; unlike type 7, that status is not saved at
                // once.
                if (this.exam.status == 0) {
                    this.exam.status = 1;
                }
                int myexamsize = this.exam.questionCount;
                this.exam.answeredCount = SqliteManager.getInstance(this.context).getExamDao().getAnsweredCount(this.exam.id);
                this.answeredCount = this.exam.answeredCount;
                int fullscore = 0;
                // Special exams are scored by correct count out of questionCount, others by score
                // out of fullScore.
                if (this.isSpecial) {
                    fullscore = this.exam.questionCount;
                } else {
                    fullscore = this.exam.fullScore;
                }
                if (this.exam.status != 2) {
                    // The two closing branches exclude each other: this one needs examFinished
                    // with unanswered questions, the next needs all answered. Each stores right
                    // count and score, shows the result, stops the timer and saves status 2, so
                    // later calls skip both.
                    if ((this.examFinished) && (this.answeredCount < myexamsize)) {
                        this.exam.rightCount = SqliteManager.getInstance(this.context).getExamDao().getRightCount(this.exam.id);
                        this.exam.score = SqliteManager.getInstance(this.context).getExamDao().getScore(this.exam.id);
                        StringUtils.showToast(this.context, getResources().getString(R.string.answersheet_submit_timeout));
                        if (this.isSpecial) {
                            showCompleteDialog(fullscore, this.exam.rightCount);
                        } else {
                            showCompleteDialog(fullscore, this.exam.score);
                        }
                        this.timerTask.cancel();
                        this.exam.status = 2;
                        SqliteManager.getInstance(this.context).getExamDao().saveExam(this.exam);
                    }
                    if (this.answeredCount >= myexamsize) {
                        this.exam.rightCount = SqliteManager.getInstance(this.context).getExamDao().getRightCount(this.exam.id);
                        this.exam.score = SqliteManager.getInstance(this.context).getExamDao().getScore(this.exam.id);
                        if (this.isSpecial) {
                            showCompleteDialog(fullscore, this.exam.rightCount);
                        } else {
                            showCompleteDialog(fullscore, this.exam.score);
                        }
                        this.timerTask.cancel();
                        this.exam.status = 2;
                        SqliteManager.getInstance(this.context).getExamDao().saveExam(this.exam);
                    }
                }
                this.timeView.setText("");
                // exam.time must parse as a long, otherwise this throws NumberFormatException;
                // position reads answered over questionCount, e.g. 12/50.
                progressValue = TimeUtils.formatTime(Long.parseLong(this.exam.time));
                position = this.answeredCount + "/" + myexamsize;
                break;
            case 7:
                if (this.exam.status == 0) {
                    this.exam.status = 1;
                    SqliteManager.getInstance(this.context).getExamDao().saveExam(this.exam);
                }
                int current = this.position;
                int totalsize = this.exam.questionCount;
                this.exam.answeredCount = SqliteManager.getInstance(this.context).getExamDao().getAnsweredCount(this.exam.id);
                this.answeredCount = this.exam.answeredCount;
                if (this.exam.status != 2) {
                    if ((this.examFinished) && (this.answeredCount < totalsize)) {
                        this.exam.rightCount = SqliteManager.getInstance(this.context).getExamDao().getRightCount(this.exam.id);
                        this.exam.score = SqliteManager.getInstance(this.context).getExamDao().getSpecialScore(this.exam.id);
                        StringUtils.showToast(this.context, getResources().getString(R.string.answersheet_submit_timeout));
                        // The special score is multiplied by ten before display, e.g. 7 becomes
                        // 70.
                        showCompleteDialog(this.exam.fullScore, this.exam.score * 10);
                        this.timerTask.cancel();
                        this.exam.status = 2;
                        SqliteManager.getInstance(this.context).getExamDao().saveExam(this.exam);
                    }
                    if (this.answeredCount >= totalsize) {
                        this.exam.rightCount = SqliteManager.getInstance(this.context).getExamDao().getRightCount(this.exam.id);
                        this.exam.score = SqliteManager.getInstance(this.context).getExamDao().getSpecialScore(this.exam.id);
                        showCompleteDialog(this.exam.fullScore, this.exam.score * 10);
                        this.timerTask.cancel();
                        this.exam.status = 2;
                        SqliteManager.getInstance(this.context).getExamDao().saveExam(this.exam);
                    }
                }
                this.timeView.setText("");
                this.favCountView.setText("");
                this.favCountView.setVisibility(View.GONE);
                progressValue = TimeUtils.formatTime(Long.parseLong(this.exam.time));
                // Type 7 shows the page number instead: position 2 with questionIds "11,12,13,14"
                // gives "3/4".
                String[] examquestions = this.exam.questionIds.toString().split(",");
                totalsize = examquestions.length;
                int currentpage = current + 1;
                position = currentpage + "/" + totalsize;
                break;
        }
        this.progressView.setText(progressValue);
        this.positionView.setText(position);
        invalidateActionBar();
    }

    /**
     * Shown when the last question is reached with some unanswered; it can only be dismissed with
     * its button.
     */
    public void showUnfinishedDialog() {
        AlertDialog.Builder dialog;
        if (MyApplication.settings.isNightMode()) {
            dialog = new AlertDialog.Builder(this.context, AlertDialog.THEME_HOLO_DARK);
        } else {
            dialog = new AlertDialog.Builder(this.context);
        }
        dialog.setCancelable(false);
        dialog.setTitle("提示").setMessage("已是最后一题，但有漏答题，立即进入答题卡页面？");
        dialog.setPositiveButton("确定", new UnfinishedDialogClickListener(this));
        dialog.show();
    }

    /**
     * Each type bounds forward moves by its own list and shows a toast at the end; only a changed
     * position calls showCurrentGroup.
     */
    public void moveNext() {
        switch (this.questionType) {

            case 1:
                if (this.position < this.questionGroups.size() - 1) {
                    this.position += 1;
                    showCurrentGroup();
                } else {
                    StringUtils.showToast(this.context, getResources().getString(R.string.questions_answersheet_noitems));
                }
                break;
            case 3:
                // Type 3 is bounded by the overall total; when the loaded batch ends first, the
                // record is saved and cleared and another batch of 50 is requested instead of
                // moving.
                if (this.position < this.totalCount - 1) {
                    if (this.position < this.questionGroups.size() - 1) {
                        this.position += 1;
                        showCurrentGroup();
                    } else {
                        MyApplication.settings.saveAnswerRecord(this.questionType, this.answerRecord);
                        this.answerRecord = "";
                        new ExamQuestionTask(this.taskListener, this.context).execute(new Integer[]{Integer.valueOf(this.questionType), Integer.valueOf(50), null});
                    }
                } else {
                    StringUtils.showToast(this.context, getResources().getString(R.string.questions_answersheet_noitems));
                }
                break;
            case 2:
                if (this.position < this.questionGroups.size() - 1) {
                    this.position += 1;
                    showCurrentGroup();
                } else {
                    StringUtils.showToast(this.context, getResources().getString(R.string.questions_answersheet_noitems));
                }
                break;
            case 5:
                if (this.position < this.questionGroups.size() - 1) {
                    // Type 5 stops once answeredNum reaches totalCount and asks for confirmation,
                    // as it also does at the list end.
                    if (this.answeredNum < this.totalCount) {
                        this.position += 1;
                        showCurrentGroup();
                    } else {
                        StringUtils.showToast(this.context, "题目已经全部答完！");
                        showConfirmDialog(getString(R.string.questions_finished));
                    }
                } else {
                    StringUtils.showToast(this.context, getResources().getString(R.string.questions_answersheet_noitems));
                    showConfirmDialog(getString(R.string.questions_finished));
                }
                break;
            case 4:
                if (this.position < (this.answerShowType < 0 ? this.unansweredGroups.size() - 1 : this.questionGroups.size() - 1)) {
                    this.position += 1;
                    showCurrentGroup();
                } else {
                    StringUtils.showToast(this.context, getResources().getString(R.string.questions_answersheet_noitems));
                }
                break;
            case 7:
                // Types 4 and 7 use the filtered list's length when answerShowType is negative.
                if (this.position < (this.answerShowType < 0 ? this.unansweredGroups.size() - 1 : this.questionGroups.size() - 1)) {
                    this.position += 1;
                    showCurrentGroup();
                } else if (this.exam.answeredCount < this.exam.questionCount) {
                    showUnfinishedDialog();
                } else if (this.position == this.viewPager.b().getCount() - 1) {
                    StringUtils.showToast(this.context, getResources().getString(R.string.questions_answersheet_noitems));
                }
                break;
            case 6:
                if (this.position < this.questionGroups.size() - 1) {
                    this.position += 1;
                    showCurrentGroup();
                } else {
                    StringUtils.showToast(this.context, getResources().getString(R.string.questions_answersheet_noitems));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout uses it.
        if (MyApplication.settings.isNightMode()) {
            setTheme(R.style.AppTheme_ReadMode);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_question_info);
        // Any exception while loading, such as missing extras, is dropped, leaving the screen as
        // inflated.
        try {
            loadArguments();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only these types scheduled the timer; cancelling stops its ticks once the screen is
        // gone.
        if ((this.questionType == 4) || (this.questionType == 7)) {
            this.timerTask.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back finishes with a left-to-right slide and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish sets the result again with exam and position extras, replacing this plain
            // code.
            setResult(1000);
            finish();
            overridePendingTransition(R.anim.activity_left_to_right_enter,
                    R.anim.activity_left_to_right_exit);
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Works the same for every type and stops at position 0.
     */
    public void movePrevious() {
        if (this.position > 0) {
            this.position -= 1;
            showCurrentGroup();
        } else {
            StringUtils.showToast(this.context, getResources().getString(R.string.questions_answersheet_nopreviousitems));
        }
    }
}
