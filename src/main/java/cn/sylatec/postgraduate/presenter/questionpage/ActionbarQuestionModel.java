/*
 * Shared presenter base for the question pager screens. It reads the type, exam and start position
 * from the bundle, exposes observable fields for the action bar, and acts as the pager's
 * page-change listener to keep pageCounter and currentPosition in step. Subclasses load the
 * questions, fill the shared questions list and hand an adapter to Callback.setPagerAdapter. The
 * Callback is also told when the pager goes idle without settling.
 */
package cn.sylatec.postgraduate.presenter.questionpage;

import android.app.Activity;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Exam;
import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public abstract class ActionbarQuestionModel extends BasePresenter implements ViewPager.OnPageChangeListener {

  /**
   * currentPosition is a zero-based page index.
   */
  public int currentPosition;
  /** Ids of the questions answered on this page, each followed by a comma. */
  public String cacheIds = "";
  public ObservableInt statsVisibility = new ObservableInt(View.VISIBLE);
  public ObservableInt timerVisibility = new ObservableInt(View.VISIBLE);
  public ObservableInt progressVisibility = new ObservableInt(View.VISIBLE);
  public ObservableInt actionsVisibility = new ObservableInt(View.GONE);
  public ObservableField<String> pageTitle = new ObservableField<>();
  public ObservableField<String> progressText = new ObservableField<>();
  public ObservableField<String> pageCounter = new ObservableField<>();
  public int type;
  public List<Question> questions;
  Callback callback;
  public Exam exam;
  public String cateName;
  private int lastScrollState;

  public ActionbarQuestionModel(FragmentActivity activity, Bundle savedInstance,
      Callback callback) {
    super(activity);
    this.questions = new ArrayList<>();
    this.cateName = "";
    this.currentPosition = -1;
    this.callback = callback;
    // savedInstance must not be null, and getSerializable returns null when the "exam" key is
    // absent.
    type = savedInstance.getInt("type");
    exam = (Exam) savedInstance.getSerializable("exam");
    // Bundle.getInt returns 0 when "position" is missing, so the -1 set above never survives
    // construction.
    currentPosition = savedInstance.getInt("position");
  }

  public void onBackClick(View viewBtn) {
    activity.setResult(Activity.RESULT_OK);
    activity.finish();
    // The transition is overridden right after finish so the closing screen slides out to the
    // right.
    activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
  }

  @Override public void onPageScrolled(int i, float v, int i1) {

  }

  @Override public void onPageSelected(int i) {
    currentPosition = i;
    int total = questions.size();
    // For example, selecting page index 4 out of 20 questions sets the counter to "5/20".
    pageCounter.set((i + 1) + "/" + total);
  }

  @Override public void onPageScrollStateChanged(int i) {
    // onPageIdle fires only when the pager returns to idle without passing through settling, that
    // is, a drag that ends without the pager animating to a page.
    if (i == ViewPager.SCROLL_STATE_IDLE
        && lastScrollState != ViewPager.SCROLL_STATE_SETTLING && callback != null) {
      callback.onPageIdle();
    }
    // The state is stored after the check so that the next call compares against the previous
    // state.
    lastScrollState = i;
  }

  protected abstract void showQuestions(List<Question> questions, int type);

  public abstract void loadData();

  public interface Callback {

    void setPagerAdapter(android.support.v4.app.FragmentPagerAdapter pagerAdapter,
        ViewPager.OnPageChangeListener listener, int currentPosition);

    void onPageIdle();
  }
}
