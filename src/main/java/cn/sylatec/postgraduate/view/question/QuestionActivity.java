/*
 * Hosts the swipeable question pages and relays their events. onCreate applies the day or night
 * theme, binds the layout and picks an ActionbarQuestionModel from the "type" extra; the presenter
 * hands back a pager adapter through setPagerAdapter. While the activity is started it listens on
 * EventBus. BooleanHolder moves one page back or forward, ListSource reloads presenter data,
 * CacheSource opens the answer sheet, and IntHolder appends a question id to presenter.cacheIds.
 * Leaving through finish saves cacheIds for the type and, for speed types 4 and 7, returns the
 * exam and current position to the caller.
 */
package cn.sylatec.postgraduate.view.question;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.databinding.QuestionBinding;
import cn.sylatec.postgraduate.presenter.questionpage.ActionbarQuestionModel;
import cn.sylatec.postgraduate.presenter.questionpage.ListPresenter;
import cn.sylatec.postgraduate.presenter.questionpage.PracticePresenter;
import cn.sylatec.postgraduate.presenter.questionpage.ReviewPresenter;
import cn.sylatec.postgraduate.presenter.questionpage.SingleQuestionPresenter;
import cn.sylatec.postgraduate.presenter.questionpage.SpeedPresenter;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.model.BooleanHolder;
import cn.sylatec.postgraduate.util.model.CacheSource;
import cn.sylatec.postgraduate.util.model.IntHolder;
import cn.sylatec.postgraduate.util.model.ListSource;
import cn.sylatec.postgraduate.view.activity.BaseActivity;
import cn.sylatec.postgraduate.view.questionlist.SpeedInfoListActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuestionActivity extends BaseActivity implements ActionbarQuestionModel.Callback {
    protected QuestionBinding binding;
    public ActionbarQuestionModel presenter;

    /**
     * Types 4 and 7 share SpeedPresenter; type 6 and any unlisted type get ListPresenter. Every
     * presenter reads the same intent extras.
     */
    private ActionbarQuestionModel createPresenter(int type) {
        ActionbarQuestionModel presenter;
        switch (type) {
            case 1:
                presenter = new PracticePresenter(this, getIntent().getExtras(), this);
                break;
            case 2:
                presenter = new ReviewPresenter(this, getIntent().getExtras(), this);
                break;
            case 4:
            case 7:
                presenter = new SpeedPresenter(this, getIntent().getExtras(), this);
                break;
            case 6:
                presenter = new ListPresenter(this, getIntent().getExtras(), this);
                break;
            case 9:
                presenter = new SingleQuestionPresenter(this, getIntent().getExtras(), this);
                break;
            default: presenter = new ListPresenter(this, getIntent().getExtras(), this);
                break;
        }
        return presenter;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated layout picks it up.
        if (MyApplication.appConfigCache.isNightMode()) {
            setTheme(R.style.theme_questionactivity_night);
        } else {
            setTheme(R.style.theme_questionactivity_day);
        }

        binding = android.databinding.DataBindingUtil.setContentView(this, R.layout.question);
        // Intent extras must be present; a missing "type" reads as 0 and falls through to
        // ListPresenter.
        presenter = createPresenter(getIntent().getExtras().getInt("type"));
        binding.setModel(presenter);

        initActionBar();
    }

    private void initActionBar() {
        setSupportActionBar(binding.toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * The listener is added before setCurrentItem so it sees the jump to scrollPosition when that
     * differs from the current page.
     */
    @Override public void setPagerAdapter(FragmentPagerAdapter adapter, ViewPager.OnPageChangeListener pageChangeListener, int scrollPosition) {
        binding.questionViewPager.addOnPageChangeListener(pageChangeListener);
        binding.questionViewPager.setAdapter(adapter);
        binding.questionViewPager.setCurrentItem(scrollPosition);
    }

    /**
     * Shows a hint at the first or last page. For speed sessions (types 4 and 7), reaching the
     * last page also calls goAnswerSheet, which always finishes the activity.
     */
    @Override public void onPageIdle() {
        // With 10 pages lastPos is 9, and the last-page branch runs only while currentPosition is
        // 9.
        int lastPos = binding.questionViewPager.getAdapter().getCount() - 1;
        if (presenter.currentPosition == 0 && binding.questionViewPager.isPagingEnabled()) {
            AppUtils.showShortToast(this, getString(R.string.first_question));
        } else if (presenter.currentPosition == lastPos && !binding.questionViewPager.isPagingEnabled()) {
            AppUtils.showShortToast(this, getString(R.string.last_question));
            if (presenter.type == 7 || presenter.type == 4) {
                goAnswerSheet();
            }
        }
    }

    /**
     * enabled true steps back and false steps forward, each clamped to the list. For example, at
     * position 4 of 5 questions, false keeps 4, shows the last-question toast and sets the same
     * page again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onQuestionEvent(BooleanHolder q) {
        if (q.enabled) {
            if (presenter.currentPosition > 0) presenter.currentPosition--;
            else AppUtils.showShortToast(this, getString(R.string.first_question));
        } else {
            if (presenter.currentPosition < presenter.questions.size() - 1) presenter.currentPosition++;
            else AppUtils.showShortToast(this, getString(R.string.last_question));
        }
        binding.questionViewPager.setCurrentItem(presenter.currentPosition);
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onUpdateActionBar(ListSource l) {
        presenter.loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onGoAnswerSheet(CacheSource c) {
        goAnswerSheet();
    }

    /**
     * cacheIds grows as a comma-terminated list, for example "12," then "12,15,"; posting the same
     * id twice stores it twice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onAddQuestionCache(IntHolder ih) {
        presenter.cacheIds += (ih.value + ",");
    }

    /**
     * Registration spans onStart to onStop, so events posted while the activity is stopped are not
     * delivered here.
     */
    @Override protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * refresh runs on every return to the foreground, including the first one after onCreate.
     */
    @Override protected void onResume() {
        super.onResume();
        if (presenter != null) presenter.refresh();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) presenter.release();
    }

    /**
     * Type 7 passes its type and exam on; other types just finish.
     */
    public void goAnswerSheet() {
        if (presenter.type == 7) {
            Bundle argument = new Bundle();
            Intent intent = new Intent();
            argument.putInt("type", presenter.type);
            argument.putSerializable("exam", presenter.exam);
            // getCallingActivity is non-null only when this activity was started for a result, so
            // the result path needs startActivityForResult from SpeedInfoListActivity.
            ComponentName callingActivity = getCallingActivity();
            String name = null;
            if (callingActivity != null) name = callingActivity.getClassName();
            if (name != null && SpeedInfoListActivity.class.getCanonicalName().equals(name)) {
                // 由 SpeedInfoListActivity 启动时直接返回结果
                intent.putExtras(argument);
                setResult(Activity.RESULT_OK, intent);
            } else {
                // 否则打开 SpeedInfoListActivity
                ((BaseActivity) context).openActivity(SpeedInfoListActivity.class, argument);
            }
        }
        // The overridden finish runs next, so the cache and the exam are saved on this path too.
        finish();
    }

    /**
     * 关闭前返回考试进度并保存题目缓存
     */
    @Override public void finish() {
        if (presenter.type == 7 || presenter.type == 4) {
            Intent intent = new Intent();
            intent.putExtra("exam", presenter.exam);
            intent.putExtra("position", presenter.currentPosition);
            // The caller receives the exam and the page index under result code 1000.
            setResult(1000, intent);
        }
        // Runs for every type, keyed by presenter.type.
        MyApplication.appConfigCache.saveQuestionCache(presenter.type, presenter.cacheIds);
        if (presenter.type == 7) {
            // Only type 7 writes the exam back to the database, after the result is set.
            RecordDao.getInstance(context).getQuestionDao().updateExam(presenter.exam);
        }
        super.finish();
    }

}
