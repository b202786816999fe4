/*
 * Checks, by driving the app's screens under Robolectric, that a wrongly answered practice
 * question shows up in the wrong-answer review and that a starred question stays in the favourites
 * until it is unstarred. The first two tests open a chapter's practice page through practice(),
 * act on it with AppRun taps and swipes, return to the main screen, reach the list through
 * openDrawerPage, and open the chapter's question page from it. The third test seeds two
 * favourites in an installed sample database, builds the favourites page directly, and uses
 * shownPage to see which page survives a recreation. State passes between screens only through
 * RecordDao and MyApplication's caches, which the tests read back.
 */
package cn.sylatec.postgraduate.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.sylatec.postgraduate.AppRun;
import cn.sylatec.postgraduate.AppTest;
import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.SampleDatabase;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.view.activity.MainActivity;
import cn.sylatec.postgraduate.view.question.QuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


/** Wrong-answer review and favourites (issue 9), run through the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ReviewAndFavoritesTest extends AppTest {

    @Test
    public void aWronglyAnsweredQuestionIsTheOneToReview() throws Exception {
        MainActivity main = AppRun.openMain();
        QuestionActivity practice = practice(main);
        // Two questions are answered, the second after a swipe to the next page; the review below
        // must then hold exactly one question, so only one of these picks may count as wrong.
        AppRun.tap(AppRun.page(practice), "A．接头前膜ACh释放减少");
        AppRun.swipe(practice.findViewById(R.id.question_viewpager), true);
        AppRun.tap(AppRun.page(practice), "C．经载体的易化扩散");
        // Returning to the main screen is needed before the drawer can be used, since the review
        // list lives on the main screen's fragment.
        AppRun.back(practice, main);

        // openDrawerPage returns only once the chapter's entry is listed, so the asserts below do
        // not race the list loading.
        View review = openDrawerPage(main, main.getString(R.string.main_menu_wrong));
        assertNotNull(AppRun.find(review, "基础医学"));
        // The "1" is found as separate text in the list, the count of questions to review.
        assertNotNull(AppRun.find(review, "1"));
        AppRun.tap(review, "生理学");
        // Tapping the chapter starts a QuestionActivity from the main screen; openNext picks up
        // that started activity.
        QuestionActivity wrong = AppRun.openNext(main, QuestionActivity.class);
        // The page is built after the questions load, so the test waits for it before reading the
        // presenter.
        AppRun.await(() -> AppRun.page(wrong) != null);
        assertEquals(1, wrong.presenter.questions.size());
        assertNotNull(AppRun.find(AppRun.page(wrong), "男性，30岁，误服有机磷农药后出现肌肉震颤。"));
    }

    @Test
    public void aFavouriteIsListedUntilItIsRemoved() throws Exception {
        MainActivity main = AppRun.openMain();
        QuestionActivity practice = practice(main);
        // The favourite action is found by its label; once tapped, the same action must show the
        // delete label instead.
        AppRun.tap(AppRun.page(practice), main.getString(R.string.toolbar_favorite));
        assertNotNull(AppRun.find(AppRun.page(practice), main.getString(R.string.toolbar_favorite_delete)));
        AppRun.back(practice, main);

        View favourites = openDrawerPage(main, main.getString(R.string.main_menu_favorite));
        AppRun.tap(favourites, "生理学");
        QuestionActivity favourite = AppRun.openNext(main, QuestionActivity.class);
        AppRun.await(() -> AppRun.page(favourite) != null);
        assertEquals(1, favourite.presenter.questions.size());
        assertNotNull(AppRun.find(AppRun.page(favourite), "男性，30岁，误服有机磷农药后出现肌肉震颤。"));
        // Unstarring from the favourites page itself, so the list on the main screen must drop the
        // chapter when it comes back.
        AppRun.tap(AppRun.page(favourite), main.getString(R.string.toolbar_favorite_delete));
        AppRun.back(favourite, main);

        // The list refreshes after the main screen is back in front, so the test waits until the
        // chapter entry is gone.
        AppRun.await(() -> AppRun.find(main.currentFragment.getView(), "生理学") == null);
        assertNull(AppRun.find(main.currentFragment.getView(), "生理学"));
        // The cache keeps an entry for question "4" holding 0 rather than dropping the key.
        assertEquals(0, MyApplication.favoriteCache.getAll().get("4"));

        // A screen that leaves the list in sight (a system dialog) comes and goes twice: one tip shows.
        for (int i = 0; i < 2; i++) {
            // Pause then resume without a stop, as a system dialog would do; idle runs the work
            // posted by each resume.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
            AppRun.idle();
        }
        ViewGroup page = (ViewGroup) main.currentFragment.getView();
        int tips = 0;
        // Only visible ImageView children directly under the page are counted; two resumes must
        // not leave two tips on screen.
        for (int i = 0; i < page.getChildCount(); i++) {
            tips += page.getChildAt(i) instanceof ImageView && page.getChildAt(i).isShown() ? 1 : 0;
        }
        assertEquals(1, tips);
    }

    @Test
    public void aFavouriteRemovedBeforeTheScreenTurnsGivesItsPageToTheNextOne() throws Exception {
        // install() puts the sample database in place and returns the application context the DAO
        // and intent use.
        Context app = SampleDatabase.install();
        // Two favourites in the same chapter, question 4 added before question 3.
        RecordDao.getInstance(app).addFavorite(4, "002010101");
        RecordDao.getInstance(app).addFavorite(3, "002010101");
        // Type 1 with a five-level chapter number opens that chapter's favourites; setup() runs
        // the activity up to resumed.
        ActivityController<QuestionActivity> favourites = Robolectric.buildActivity(QuestionActivity.class,
                new Intent(app, QuestionActivity.class).putExtra("type", 1).putExtra("cateNo", "0020101")).setup();
        AppRun.await(() -> AppRun.page(favourites.get()) != null);
        // Unstars the question on the page shown first.
        AppRun.tap(AppRun.page(favourites.get()), app.getString(R.string.toolbar_favorite_delete));

        // recreate() rebuilds the activity as a rotation would, so the pager must be rebuilt from
        // the remaining favourites.
        favourites.recreate(); // the user turns the screen
        AppRun.await(() -> shownPage(favourites.get()) != null);
        // After recreation the removed question's stem must be absent and the other favourite's
        // option shown in its place.
        assertNull(AppRun.find(shownPage(favourites.get()), "男性，30岁，误服有机磷农药后出现肌肉震颤。"));
        assertNotNull(AppRun.find(shownPage(favourites.get()), "C．经载体的易化扩散"));
    }

    /** The page the pager lays out at its current item; a page it no longer holds is not laid out. */
    private static View shownPage(QuestionActivity screen) {
        // A ViewPager keeps neighbouring pages as children, so the child list alone does not tell
        // which page is current.
        ViewPager pager = screen.findViewById(R.id.question_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The current page is the laid-out child whose left edge equals the pager's scroll
            // offset; with pages w pixels wide and item 1 current, scrollX is w and the child at
            // left w is returned, while a child not laid out has width 0 and is skipped.
            if (page.getWidth() > 0 && page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        // Null until layout has happened, which is why callers wait on this rather than reading it
        // once.
        return null;
    }

    /** The first chapter's practice page, opened with the intent the app sends past the activation gates. */
    private static QuestionActivity practice(MainActivity main) throws Exception {
        // Type 6 with a chapter number and position 0 opens practice at that chapter's first
        // question.
        Intent intent = new Intent(main, QuestionActivity.class)
                .putExtra("type", 6).putExtra("cateNo", "002010101").putExtra("position", 0);
        // Built directly with Robolectric rather than through the main screen's menu.
        QuestionActivity practice = Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
        // The page appears only after the questions load, so the caller gets an activity that
        // already shows one.
        AppRun.await(() -> AppRun.page(practice) != null);
        return practice;
    }

    /**
     * Opens the drawer, taps the named menu entry and returns the view of the fragment it shows.
     */
    private static View openDrawerPage(MainActivity main, String item) throws Exception {
        // Text is searched in the whole window, since the drawer's menu is not inside the main
        // screen's fragment.
        View screen = main.getWindow().getDecorView();
        ((DrawerLayout) main.findViewById(R.id.main_center).getParent()).openDrawer(Gravity.START, false);
        // The drawer is opened without animation; the wait still covers its menu being laid out.
        AppRun.await(() -> AppRun.find(screen, item) != null);
        AppRun.tap(screen, item);
        // Both menu pages are expected to list the chapter the tests used, so its name marks the
        // page as loaded.
        AppRun.await(() -> AppRun.find(main.currentFragment.getView(), "生理学") != null);
        return main.currentFragment.getView();
    }
}
