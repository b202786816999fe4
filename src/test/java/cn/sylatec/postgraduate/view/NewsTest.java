/*
 * Exercises the news feature end to end against the test server. It covers the drawer list and its
 * paging, the article page with its picture viewer and sharing, pushes delivered as broadcasts,
 * and links resolved to MainActivity. Every path ends in NewsDetailActivity, whose loaded HTML the
 * article helper waits for and returns, so each test checks the article's text in that page.
 * openNewsList, title and thumb read the drawer list's rows. push feeds a message to the app's
 * receiver the way the push client would, then runs the main looper so it is handled.
 */
package cn.sylatec.postgraduate.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.sylatec.android.browsepicture.activity.ViewPictureActivity;
import cn.sylatec.postgraduate.AppRun;
import cn.sylatec.postgraduate.AppTest;
import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.SampleDatabase;
import cn.sylatec.postgraduate.api.model.NewsItem;
import cn.sylatec.postgraduate.util.ArticleLoader;
import cn.sylatec.postgraduate.view.activity.MainActivity;
import cn.sylatec.postgraduate.view.activity.NewsDetailActivity;
import cn.sylatec.postgraduate.view.activity.ShareActivity;
import cn.sylatec.postgraduate.view.fragment.dialog.ShareDialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;


/** News from the drawer, a push and a link, each ending in its article. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTest {

    @Test
    public void listOpensTheArticleItsPictureAndKeepsItRead() throws Exception {
        MainActivity main = AppRun.openMain();
        ListView list = openNewsList(main);
        assertEquals("2027年考研报名时间公布", title(list, 0).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        NewsDetailActivity detail = AppRun.openNext(main, NewsDetailActivity.class);
        String page = article(detail);
        assertTrue(page, page.contains("<p>2027年考研报名时间公布</p>"));
        // the article's picture, tapped: its script hands it to the page's bridge
        ((ArticleLoader.JavascriptBridge) shadowOf((WebView) detail.findViewById(R.id.news_detail_content))
                .getJavascriptInterface("Android")).viewBigPicture("http://www.study-app.example/postgraduate/startup.png");
        // The bridge call opens the picture viewer as the next activity.
        ViewPictureActivity viewer = AppRun.openNext(detail, ViewPictureActivity.class);
        // saved before it has loaded: nothing is saved, and the save once it shows works
        savePicture(viewer);
        ViewSwitcher switcher = (ViewSwitcher) viewer.findViewById(R.id.logoViewSwitcher);
        // The viewer's switcher moves to child 1 once the picture has loaded.
        AppRun.await(() -> switcher.getDisplayedChild() == 1);
        assertEquals(1, switcher.getDisplayedChild());
        savePicture(viewer);
        // The saved path varies, so only the toast's fixed start is checked.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("已保存文件到"));

        main.findViewById(R.id.main_menu_home).performClick();
        list = openNewsList(main);
        // Going home and back rebuilds the list. The opened article's title is now drawn in the
        // lighter read colour, and the unopened one in the darker default.
        assertEquals(0xffa5a5a5, title(list, 0).getCurrentTextColor());
        assertEquals(0xff333333, title(list, 1).getCurrentTextColor());
    }

    @Test
    public void articleSharedToWeiboAndQqCarriesTheSharePicture() throws Exception {
        MainActivity main = AppRun.openMain();
        ListView list = openNewsList(main);
        list.performItemClick(list.getChildAt(0), 0, 0);
        NewsDetailActivity detail = AppRun.openNext(main, NewsDetailActivity.class);
        // The article must have loaded before sharing, so its page is awaited first.
        article(detail);
        for (int target : new int[] {R.id.dialog_share_sina, R.id.dialog_share_qq}) {
            shadowOf(detail).clickMenuItem(R.id.news_menu_share);
            AppRun.idle();
            ((ShareDialogFragment) detail.getSupportFragmentManager().findFragmentByTag("ShareDialog"))
                    .getDialog().findViewById(target).performClick();
            // Each target opens ShareActivity, and its send menu hands the post to the target app.
            ShareActivity share = AppRun.openNext(detail, ShareActivity.class);
            shadowOf(share).clickMenuItem(R.id.share_menu_send);
            AppRun.idle();

            Intent sent = shadowOf(main).getNextStartedActivity();
            // The outgoing intent is aimed at the package of the chosen target.
            assertEquals(target == R.id.dialog_share_qq ? "com.tencent.mobileqq" : "com.sina.weibo", sent.getPackage());
            try (InputStream picture = main.getContentResolver().openInputStream(sent.getParcelableExtra(Intent.EXTRA_STREAM))) {
                // The attached stream must hold the same bytes as the share picture in the image
                // dir, which is named after the drawable id with a .PNG suffix.
                assertArrayEquals(Files.readAllBytes(new File(MyApplication.getImageDir(), R.drawable.icon_share + ".PNG").toPath()),
                        QuestionReportAndShareTest.readAll(picture));
            }
        }
    }

    @Test
    public void theLastPageEndsTheLoading() throws Exception {
        ListView list = openNewsList(AppRun.openMain());
        for (int i = 0; i < 10; i++) {
            // Ten half-page scrolls reach the list's end and ask for each following page.
            list.scrollListBy(list.getHeight() / 2);
        }
        AppRun.await(() -> list.getAdapter().getCount() == 12);
        // Running the looper once more gives any further page request a chance to add items; the
        // count staying at 12 shows that loading stopped at the last page.
        AppRun.idle();

        assertEquals(12, list.getAdapter().getCount());
        assertEquals("调剂信息查询指南", ((NewsItem) list.getAdapter().getItem(11)).title);
    }

    @Test
    public void aRowScrolledOntoNewsWithoutAPictureShowsNone() throws Exception {
        // Serves the usual news data with a thumbnail added to the first item only. The items go
        // back as a JSON string in data, together with their count.
        server.route("GET", "/postgraduate/info", call -> {
            JsonArray items = new JsonParser().parse(new String(Files.readAllBytes(new File("stubs/server/data/news.json").toPath()),
                    StandardCharsets.UTF_8)).getAsJsonArray();
            items.get(0).getAsJsonObject().addProperty("thumb", "http://www.study-app.example/postgraduate/startup.png");
            JsonObject reply = new JsonObject();
            reply.addProperty("success", true);
            reply.addProperty("count", items.size());
            reply.addProperty("data", items.toString());
            return StandInServer.json(reply);
        });
        ListView list = openNewsList(AppRun.openMain());
        // The first row's thumbnail is set once its image has loaded.
        AppRun.await(() -> thumb(list, 0).getDrawable() != null);
        assertNotNull(thumb(list, 0).getDrawable());

        for (int i = 0; i < 4; i++) {
            list.scrollListBy(list.getHeight() / 2);
            // Idling after each scroll lets recycled rows be bound to their new items.
            AppRun.idle();
        }
        assertTrue(list.getFirstVisiblePosition() > 0);
        for (int row = 0; row < list.getChildCount(); row++) {
            // The rows now on screen are news with no thumbnail, so none may keep the first row's
            // picture when its view is reused.
            assertNull(thumb(list, row).getDrawable());
        }
    }

    @Test
    public void pushRaisesANotificationThatOpensTheLatestArticle() throws Exception {
        // The app registers a device token with the server at start, and this test waits for it.
        AppRun.await(() -> !server.app.deviceTokens.isEmpty());
        assertFalse(server.app.deviceTokens.get(0).isEmpty());

        Context app = RuntimeEnvironment.getApplication();
        // Two article pushes arrive; the notification checked is the first one the manager lists.
        for (String id : new String[]{"2", "3"}) {
            Map<String, String> extra = new HashMap<>();
            extra.put("MESSAGE_TYPE", "1");
            extra.put("ID", id);
            push(PushMessageReceiver.KIND_PASS_THROUGH, extra);
        }
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        // Sending it starts the detail screen from the application, which is why the started
        // intent is read from the application's shadow.
        notification.contentIntent.send();

        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertTrue(article(detail).contains("<p>生理学复习要点：细胞的基本功能</p>"));
    }

    @Test
    public void pushWithoutTypeOrIdStillNotifiesAndOpens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, String> extra = new HashMap<>();
        push(PushMessageReceiver.KIND_PASS_THROUGH, extra); // no type: nothing to show
        assertTrue(shadowOf(notices).getAllNotifications().isEmpty());
        extra.put("MESSAGE_TYPE", "1");
        push(PushMessageReceiver.KIND_PASS_THROUGH, extra); // an article without its id
        assertEquals(1, shadowOf(notices).getAllNotifications().size());

        // A clicked message, even one without an id, opens the detail screen titled with the
        // message's title.
        push(PushMessageReceiver.KIND_CLICKED, extra);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("考研资讯", opened.getStringExtra("title"));
    }

    /** A message from the push service, as its client hands it to the app's receiver. */
    private static void push(String kind, Map<String, String> extra) {
        Context app = RuntimeEnvironment.getApplication();
        // The broadcast is limited to the app's own package, so only the app's receivers get it.
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_KIND, kind)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage("考研资讯", "资讯", "", extra)));
        // Receivers run on the main looper, so idling delivers the broadcast before the caller
        // checks notifications.
        AppRun.idle();
    }

    @Test
    public void newsLinksOpenTheArticleFromAStartOrTheRunningApp() throws Exception {
        SampleDatabase.install();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.study-app.example/postgraduate/news/2"));
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("dxy-postgraduate://news/4"));
        for (Intent link : new Intent[]{web, app}) {
            // Both the web link and the app's own scheme, marked browsable, must resolve to
            // MainActivity, which routes them to the article.
            assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(link.addCategory(Intent.CATEGORY_BROWSABLE), 0).activityInfo.name);
        }

        // Started cold with the web link, MainActivity opens the linked article once the looper
        // runs.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, web).setup();
        AppRun.idle();
        assertTrue(article(AppRun.openNext(main.get(), NewsDetailActivity.class)).contains("<p>医学考研复试常见问题汇总</p>"));
        // A link arriving while the app runs comes through onNewIntent and opens its article too.
        main.newIntent(app);
        assertTrue(article(AppRun.openNext(main.get(), NewsDetailActivity.class)).contains("<p>生物化学高频考点：糖代谢</p>"));
    }

    private static ListView openNewsList(MainActivity main) throws Exception {
        main.findViewById(R.id.main_menu_news).performClick();
        AppRun.idle();
        ListView list = (ListView) main.findViewById(R.id.fragment_news_list_listview);
        // The list is ready when its adapter is set and at least one row is laid out.
        AppRun.await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static ImageView thumb(ListView list, int row) {
        return (ImageView) list.getChildAt(row).findViewById(R.id.news_list_item_thumb);
    }

    private static TextView title(ListView list, int row) {
        return (TextView) list.getChildAt(row).findViewById(R.id.news_list_item_title);
    }

    /** The page the detail screen gave its WebView, once the article has come. */
    private static String article(Activity detail) throws Exception {
        WebView web = (WebView) detail.findViewById(R.id.news_detail_content);
        // Waits until the detail screen has loaded HTML into its WebView, then returns that HTML.
        AppRun.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** A long press on the picture shown, then its menu's "保存到手机". */
    private static void savePicture(Activity viewer) {
        viewer.findViewById(R.id.image).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }
}
