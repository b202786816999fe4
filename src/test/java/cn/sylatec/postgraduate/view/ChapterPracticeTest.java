/*
 * Walks the practice screens as a user would: home page, subject, chapter, question number and
 * question pager, then back again, checking that one answer updates every count on the way. A
 * second test opens QuestionActivity directly on chapter 002010101 and checks how single, B-type
 * and multiple choices are judged, and the rate each one shows. Where the unactivated account is
 * stopped, pastTheGate checks the gate dialog and then builds the next activity itself.
 */
package cn.sylatec.postgraduate.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import cn.sylatec.postgraduate.AppRun;
import cn.sylatec.postgraduate.AppTest;
import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.SampleDatabase;
import cn.sylatec.postgraduate.databinding.QuestionInfoBinding;
import cn.sylatec.postgraduate.view.activity.CategoryActivity;
import cn.sylatec.postgraduate.view.activity.MainActivity;
import cn.sylatec.postgraduate.view.activity.QuestionListActivity;
import cn.sylatec.postgraduate.view.question.QuestionActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;


/** Home page and chapter practice, through the screens: chapter 002010101 holds q4 (B), q3 (C), q6 (X: ABD), ... */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ChapterPracticeTest extends AppTest {

    @Test
    public void aQuestionAnsweredFromTheHomePageCountsOnEveryScreenBack() throws Exception {
        MainActivity main = AppRun.openMain();
        // Tapping a subject while not activated shows the gate, and pastTheGate opens the chapter
        // list with the extras the app would pass.
        AppRun.tap(main.currentFragment.getView(), "生理学");
        CategoryActivity chapters = pastTheGate(main, CategoryActivity.class, "cateNo", "0020101", "title", "生理学");
        View chapterList = chapters.getWindow().getDecorView();
        // Chapter rows show answered over total, so 0/8 means the list has loaded with nothing
        // answered yet.
        AppRun.await(() -> AppRun.find(chapterList, "0/8") != null);
        AppRun.tap(chapterList, "第一章 细胞的基本功能");
        QuestionListActivity numbers = pastTheGate(chapters, QuestionListActivity.class, "title", "第一章", "cateNo", "002010101");
        View grid = numbers.getWindow().getDecorView();
        // Seeing 6 means the number grid has filled at least that far.
        AppRun.await(() -> AppRun.find(grid, "6") != null);
        AppRun.tap(grid, "1");
        QuestionActivity question = AppRun.openNext(numbers, QuestionActivity.class);
        AppRun.await(() -> AppRun.page(question) != null);

        // The first question of the chapter is q4; tapping this option answers it and reveals the
        // answer layout and the explanation.
        AppRun.tap(AppRun.page(question), "B．胆碱酯酶活性被抑制");
        QuestionInfoBinding page = DataBindingUtil.bind(AppRun.page(question));
        assertEquals(View.VISIBLE, page.answerLayout.getVisibility());
        assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("有机磷抑制胆碱酯酶"));
        // The records cache now holds an entry with id 4.
        assertTrue(MyApplication.recordsCache.read(main).contains("\"id\":4"));

        AppRun.back(question, numbers);
        View firstNumber = grid.findViewById(R.id.question_list_item_switchView);
        // Back on the grid, the first number's switch view becomes visible once the answer is
        // counted.
        AppRun.await(() -> firstNumber.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, firstNumber.getVisibility());
        AppRun.back(numbers, chapters);
        // The chapter row moves to 1/8.
        AppRun.await(() -> AppRun.find(chapterList, "1/8") != null);
        assertNotNull(AppRun.find(chapterList, "1/8"));
        AppRun.back(chapters, main);
        // The home page counts bodies: 1 of the bank's 79, 100% right, and 1 of the 15 under
        // 0020101.
        AppRun.await(() -> AppRun.find(main.currentFragment.getView(), "1/79") != null);
        for (String count : new String[]{"1/79", "100%", "1/15"}) {
            assertNotNull(count, AppRun.find(main.currentFragment.getView(), count));
        }
    }

    @Test
    public void aSingleChoiceIsRightByItsLetterAndAMultipleChoiceOnlyByTheExactSet() throws Exception {
        // Installs a fresh bank so that no earlier record feeds the rates below.
        SampleDatabase.install();
        // With this on, a right answer moves the pager on by itself, while a wrong one stays, as
        // the positions below show.
        MyApplication.appConfigCache.setShowAnswerNext(true);
        Intent practice = new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class)
                .putExtra("type", 6).putExtra("cateNo", "002010101").putExtra("position", 0);
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, practice).setup().get();
        AppRun.await(() -> AppRun.page(question) != null);

        // A is wrong for q4, so the picked row shows its mark image.
        AppRun.tap(AppRun.page(question), "A．接头前膜ACh释放减少");
        View picked = (View) AppRun.find(AppRun.page(question), "A．接头前膜ACh释放减少").getParent();
        ImageView wrongMark = picked.findViewById(R.id.question_options_item_answer);
        assertTrue(wrongMark.isShown() && wrongMark.getDrawable() != null);
        // A second passes and the pager is still on question 0, because the answer was wrong.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, question.presenter.currentPosition);
        // Swipes to q3, whose right answer is C; after one wrong answer and one right one, a 50%
        // appears on screen and the pager moves to position 2.
        AppRun.swipe(question.findViewById(R.id.question_viewpager), true);
        AppRun.tap(AppRun.page(question), "C．经载体的易化扩散");
        assertNotNull(AppRun.find(question.getWindow().getDecorView(), "50%"));
        AppRun.await(() -> question.presenter.currentPosition == 2);
        assertEquals(2, question.presenter.currentPosition);

        String[] options = {"A．每分解1分子ATP泵出3个Na⁺", "B．每分解1分子ATP泵入2个K⁺", "C．属于继发性主动转运", "D．可被哇巴因抑制"};
        // Three tries at q6, whose answer is ABD: AB is short, ABCD has one too many, and ABD is
        // exact. Only the exact set counts, so the rate reads 0%, then 0%, then 1 of 3 as 33%.
        int[][] ticked = {{0, 1}, {0, 1, 2, 3}, {0, 1, 3}};
        String[] rates = {"0%", "0%", "33%"};
        for (int i = 0; i < ticked.length; i++) {
            // Going back one question and forward again gives a fresh page for the next attempt.
            if (i > 0) {
                AppRun.tap(AppRun.page(question), "上一题");
                AppRun.tap(AppRun.page(question), "下一题");
            }
            View page = AppRun.page(question);
            for (int option : ticked[i]) {
                AppRun.tap(page, options[option]);
            }
            // A multiple choice is judged only after submit is tapped.
            AppRun.tap(page, "提交答案");
            assertNotNull(rates[i], AppRun.find(page, "本题正确率 " + rates[i]));
        }
    }

    /** The activation gate holds (a dialog, nothing opens); then the screen the app opens past it. */
    private static <T extends Activity> T pastTheGate(Activity at, Class<T> next, String... extras) {
        // The gate is the latest AlertDialog; it must show active_message_do, and no activity may
        // have started behind it.
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(at.getString(R.string.active_message_do), shadowOf(gate).getMessage().toString());
        assertNull(shadowOf(at).getNextStartedActivity());
        gate.dismiss();
        Intent intent = new Intent(at, next);
        // Extras come as name and value pairs, so the array must have an even length.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // The next screen is built directly, as if the gate had been passed, and pending work runs
        // before it is returned.
        T activity = Robolectric.buildActivity(next, intent).setup().get();
        AppRun.idle();
        return activity;
    }
}
