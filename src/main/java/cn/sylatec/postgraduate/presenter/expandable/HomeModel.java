/*
 * Backs the home screen through data binding. It exposes observable fields for the guide overlay
 * visibility, the answered/total count text and the correct rate, and it flips a view with a 3D
 * rotation. refresh re-reads the counts from RecordDao and DatabaseManager on the calling thread.
 * Clicks on the expandable list are consumed without any action.
 */
package cn.sylatec.postgraduate.presenter.expandable;

import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ExpandableListView;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.database.DatabaseManager;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.presenter.BasePresenter;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.Rotate3dAnimation;

public class HomeModel extends BasePresenter implements ExpandableListView.OnChildClickListener,
                                                        ExpandableListView.OnGroupClickListener {

  public ObservableInt visibility = new ObservableInt(View.GONE);
  public ObservableField<String> countText = new ObservableField<>();
  public ObservableField<String> correctRate = new ObservableField<>();

  /**
   * rotation holds the cumulative angle in degrees reached by the last flip, so each new animation
   * starts where the previous one stopped. clickCount counts the flips started since the last hint
   * toast.
   */
  private int rotation;
  private int clickCount;

  public HomeModel(FragmentActivity activity) {
    super(activity);
    rotation = 0;
    clickCount = 0;
    if (MyApplication.appConfigCache.isHomeGuidePending()) {
      visibility.set(View.VISIBLE);
    }
  }

  @Override public void refresh() {
    super.refresh();
    refreshCounts();
  }

  public void refreshCounts() {
    int completeCount = RecordDao.getInstance(activity).countRecords(null);
    int totalCount = DatabaseManager.getInstance(activity).countQuestionBodies();
    // For example, 12 records out of 300 question bodies show as "12/300".
    countText.set(completeCount + "/" + totalCount);
    correctRate.set(RecordDao.getInstance(activity).getCorrectRate(null));
  }

  @Override public boolean onGroupClick(ExpandableListView expandableListView, View view, int i,
      long l) {
    // Returning true marks the click as handled, so the list does not expand or collapse the group
    // on its own.
    return true;
  }

  @Override
  public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1,
      long l) {
    return true;
  }

  public void rotate(View view) {
    rotate(view, 0);
  }

  public void rotate(View view, int mode) {
    Animation animation = view.getAnimation();
    // A flip is ignored while a previous animation is still running, so the stored angle changes
    // only for flips that actually start.
    if ((animation == null) || (animation.hasEnded())) {
      final float centerX = view.getWidth() / 2.0f;
      final float centerY = view.getHeight() / 2.0f;
      Rotate3dAnimation rotation;
      // Mode 0 turns backwards by 180 degrees and any other mode turns forwards. Starting from 0,
      // two mode-0 flips animate from 0 to -180 and then from -180 to -360.
      if (mode == 0) {
        rotation = new Rotate3dAnimation(this.rotation, this.rotation - 180, centerX, centerY,
            0.0f, false);
        this.rotation -= 180;
      } else {
        rotation = new Rotate3dAnimation(this.rotation, this.rotation + 180, centerX, centerY,
            0.0f, false);
        this.rotation += 180;
      }

      clickCount++;
      // The hint toast appears on the sixth started flip and the counter then restarts, so it
      // repeats every six flips.
      if (clickCount > 5) {
        AppUtils.showShortToast(activity, activity.getString(R.string.msg_turn_noti));
        clickCount = 0;
      }

      rotation.setDuration(1000L);
      rotation.setRepeatCount(0);
      // fillAfter keeps the end angle once the animation is done, so the view stays flipped until
      // the next animation starts from that angle.
      rotation.setFillAfter(true);
      rotation.setInterpolator(new AccelerateInterpolator());
      rotation.setFillBefore(true);
      rotation.setAnimationListener(null);
      view.startAnimation(rotation);
    }
  }
}
