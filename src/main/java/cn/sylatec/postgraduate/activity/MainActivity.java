/*
 * Main screen: a left drawer of navigation items, a single fragment slot filled through
 * MainPagerAdapter, and an options menu that depends on the fragment shown. onCreate sets up
 * feedback and update checks, then initLayout binds the drawer, picks the start page from the
 * intent's "type" extra and may start a news-list request whose callbacks chain into favorite and
 * read-history sync requests. The static currentPage and the currentNavView/currentFragment pair
 * record what is shown; selectPage, the drawer click listener and the menu handlers keep them
 * updated, and onRestart reselects currentPage. Launch-intent links can open a news detail or the
 * manager page.
 */
package cn.sylatec.postgraduate.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.library.share.ShareManager;
import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.adapter.MainPagerAdapter;
import cn.sylatec.postgraduate.db.AppDataManager;
import cn.sylatec.postgraduate.db.SqliteManager;
import cn.sylatec.postgraduate.fragment.MenuFragment;
import cn.sylatec.postgraduate.fragment.RefreshableFragment;
import cn.sylatec.postgraduate.request.FavoriteSyncRequest;
import cn.sylatec.postgraduate.request.NewsListRequest;
import cn.sylatec.postgraduate.request.ReadStatusRequest;
import cn.sylatec.postgraduate.service.CloudServiceManager;
import cn.sylatec.postgraduate.util.ApiException;
import cn.sylatec.postgraduate.util.ResultCallback;
import cn.sylatec.postgraduate.util.StringUtils;
import cn.sylatec.postgraduate.util.TimeUtils;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;
import com.umeng.update.UmengUpdateAgent;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 界面主类，实现程序主要界面及导航。
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseActivity
{
    ActionBarDrawerToggle drawerToggle;
    DrawerLayout drawerLayout;
    private ViewGroup fragmentContainer;
    /**
     * Static, so it is shared by every instance in the process; initLayout overwrites it from the
     * "type" extra (default 1), and values 1 to 9 map to drawer items in selectPage.
     */
    public static int currentPage = 1;
    public Fragment currentFragment;
    private MainPagerAdapter pagerAdapter;
    public FeedbackAgent feedbackAgent;
    /**
     * Flipped by the action_detail menu item and read by onPrepareOptionsMenu to choose the show
     * or hide detail title.
     */
    private boolean menuChecked = false;
    /**
     * Static, so it refers to the view bound by the most recent bindViews call.
     */
    private static TextView subtitleView;
    private TextView userNameView;
    private View navItemOne;
    private View navItemTwo;
    private View navItemThree;
    private View navItemFour;
    private View navItemSix;
    private View navItemSeven;
    private View navItemEight;
    private View navItemNine;
    private View navItemFive;

    /**
     * Assigned in initBadges; setBadgeVisibility maps badge ids 6, 8, 9, 10 and 11 onto these
     * views.
     */
    private ImageView badgeViewSix;
    private ImageView badgeViewEight;
    private ImageView badgeViewNine;
    private ImageView badgeViewTen;
    private ImageView badgeViewEleven;
    private View loginView;
    View currentNavView;
    /**
     * Set once the read history has been uploaded so syncReadHistory does not send it again;
     * cleared when the user center is opened from the menu.
     */
    boolean newsLoaded = false;
    public static int sdkVersion = android.os.Build.VERSION.SDK_INT;
    /**
     * Set before the user center opens so the next updateLoginState reloads user data once;
     * openLoginForResult and onActivityResult clear it.
     */
    boolean needRefreshAfterLogin = false;

    /**
     * Rebuilds a push message from the bundle and opens NewsDetailActivity with its "ID" extra as
     * the int "id". A missing or non-numeric ID becomes 0 because parseInt throws
     * NumberFormatException for both; any other exception is swallowed and nothing is opened.
     */
    public static void openFromPushMessage(Context context, Bundle bundle)
    {
        try
        {
            MiPushMessage message = MiPushMessage.fromBundle(bundle);
            if (message != null)
            {
                Intent intent = new Intent(context, NewsDetailActivity.class);
                String idString = (String) message.getExtra().get("ID");
                int newsId = 0;
                try
                {
                    newsId = Integer.parseInt(idString);
                } catch (NumberFormatException e)
                {
                }
                intent.putExtra("id", newsId);
                context.startActivity(intent);
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Swaps the single fragment slot by hand through the adapter: the old fragment is destroyed,
     * the new one is instantiated with the clicked view's id passed as the position, made primary,
     * and committed by finishUpdate. currentFragment and currentNavView are updated last so the
     * menu and click checks see the new page.
     */
    private void switchFragment(View navItem)
    {
        if (currentFragment != null)
            pagerAdapter.destroyItem(fragmentContainer, 0, currentFragment);
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(fragmentContainer, navItem.getId());
        pagerAdapter.setPrimaryItem(fragmentContainer, 0, fragment);
        pagerAdapter.finishUpdate(fragmentContainer);
        currentFragment = fragment;
        currentNavView = navItem;
    }

    /**
     * Opens the detail screen for one news id; both deep-link forms in handleDeepLink end here.
     */
    private void openNewsDetail(int newsId)
    {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("id", newsId);
        context.startActivity(intent);
    }

    /**
     * Marks a badge as seen under the key badgeId followed by the time_format_date string, e.g.
     * badge 9 with string "x" gives "9x"; updateBadge reads the same key with a default of true.
     */
    private void saveBadgeState(int badgeId)
    {
        String dateKey = getString(R.string.time_format_date);
        MyApplication.prefs.putBoolean(badgeId + dateKey, false);
    }

    /**
     * Repeats the steps of the item_activity menu case: toggles the drawer (opening it if it was
     * closed), shows the manager fragment, retitles, rebuilds the menu and sets currentPage to 4.
     */
    private void openActiveManagerPage()
    {
        toggleDrawer();
        switchFragment(navItemFour);
        setPageTitle(getString(R.string.title_manager_page));
        invalidateOptionsMenu();
        currentPage = 4;
    }

    /**
     * Order matters: currentPage is read from the intent and the adapter and container are
     * assigned before bindViews, because bindViews ends in selectPage(currentPage), which switches
     * fragments through them.
     */
    private void initLayout()
    {
        currentPage = getIntent().getIntExtra("type", 1);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        fragmentContainer = (ViewGroup) findViewById(R.id.fragment_container);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        setMainTitle(getString(R.string.title_default));
        bindViews();
        refreshUserData();
        drawerToggle = new MainDrawerToggle(this, activity, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        // Outside edit mode, the drawer is opened only when it is not open already.
        if (!MyApplication.prefs.isEditMode() && !drawerLayout.isDrawerOpen(Gravity.LEFT))
        {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
        // Posted to the drawer's message queue, so it runs on the UI thread after this setup has
        // returned.
        drawerLayout.post(new DrawerInitRunnable(this));
        drawerLayout.addDrawerListener(drawerToggle);

    }

    /**
     * Copies the member level into MyApplication, then, when shouldLoadNews allows, requests the
     * news list for the member id; newsListListener then starts the favorite and read-history
     * syncs on success or failure alike.
     */
    private void refreshUserData()
    {
        MyApplication.memberLevel = MyApplication.memberInfo.getLevel();
        if (MyApplication.shouldLoadNews())
        {
            try
            {
                new NewsListRequest(newsListListener, context, String.valueOf(MyApplication.memberInfo.getId())).execute();
            } catch (ApiException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nine drawer items are bound here, and each id has a matching case in navClickListener, which
     * tells them apart by view id.
     */
    private void bindViews()
    {

        //bind sliding views
        loginView = findViewById(R.id.login_section);
        userNameView = (TextView) findViewById(R.id.user_name);
        subtitleView = (TextView) findViewById(R.id.user_title);
        navItemOne = findViewById(R.id.item_news);
        navItemTwo = findViewById(R.id.item_membership);
        navItemThree = findViewById(R.id.item_prepare);
        navItemFour = findViewById(R.id.item_activity);
        navItemSeven = findViewById(R.id.item_major);
        navItemNine = findViewById(R.id.item_town);
        navItemFive = findViewById(R.id.item_paper);
        navItemSix = findViewById(R.id.item_game);
        navItemEight = findViewById(R.id.item_forum);


        navItemOne.setOnClickListener(navClickListener);
        navItemTwo.setOnClickListener(navClickListener);
        navItemThree.setOnClickListener(navClickListener);
        navItemFour.setOnClickListener(navClickListener);
        navItemSeven.setOnClickListener(navClickListener);
        navItemNine.setOnClickListener(navClickListener);
        navItemFive.setOnClickListener(navClickListener);
        navItemSix.setOnClickListener(navClickListener);
        navItemEight.setOnClickListener(navClickListener);

        initBadges();
        updateLoginState();
        selectPage(currentPage);
    }

    /**
     * A 2014 member gets "2014" prefixed to the session title, other members the session title
     * alone, and non-members a separate string; the 2014 check comes first, so it wins when both
     * flags hold.
     */
    final void updateSubtitle()
    {
        if (MyApplication.memberInfo.isMember2014())
        {
            subtitleView.setText(2014 + getString(R.string.session_title));
        } else if (MyApplication.memberInfo.isMember())
        {
            subtitleView.setText(getString(R.string.session_title));
        } else
        {
            subtitleView.setText(getString(R.string.session_title_non_member));
        }
    }

    /**
     * Runs from bindViews and from every onResume, so coming back from login or the user center
     * refreshes the drawer header. The login section stays enabled in both states and gets a new
     * click listener on each call.
     */
    private void updateLoginState()
    {
        if (TimeUtils.isLoggedIn())
        {
            userNameView.setText(MyApplication.userManager.getUser().getUserName());
            updateSubtitle();
            userNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            loginView.setEnabled(true);
            // Reloads only when a refresh was requested and the member info is valid, then clears
            // the flag so the reload happens once per request.
            if (MyApplication.memberInfo.isValid()&&needRefreshAfterLogin)
            {
                refreshUserData();
                needRefreshAfterLogin = false;
            }
        } else
        {
            loginView.setEnabled(true);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_visitor);
            userNameView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            userNameView.setText(R.string.title_visitor);
            subtitleView.setText(R.string.subtitle_login_hint);
        }
        loginView.setOnClickListener(new LoginClickListener(this));

    }

    /**
     * Splits the favorite status map into two comma-joined key lists: status 1 goes to favorites,
     * 0 to removed, other values are skipped. Example: {a=1, b=0, c=1} gives "a,c" (in the map's
     * iteration order) and "b". The trailing comma is cut; an empty map sends two empty strings.
     */
    final void syncFavoriteStatus()
    {
        String favoriteStr = "";
        String removedStr = "";
        Map<String, Integer> statusMap = MyApplication.favoriteManager.getStatusMap();
        for (String key : statusMap.keySet())
        {
            int status = statusMap.get(key);
            if (status == 1)
                favoriteStr = favoriteStr + key + ",";
            else if (status == 0)
                removedStr = removedStr + key + ",";
        }
        if (favoriteStr.endsWith(","))
            favoriteStr = favoriteStr.substring(0, favoriteStr.length() - 1);
        if (removedStr.endsWith(","))
            removedStr = removedStr.substring(0, removedStr.length() - 1);
        try
        {
            new FavoriteSyncRequest(favoriteListener, context, favoriteStr, removedStr).execute();
        } catch (ApiException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Non-empty local history other than "[]" is uploaded with mode "1", and newsLoaded then
     * blocks repeats; otherwise mode "2" is sent with an empty history and newsLoaded stays false,
     * so the next call asks again.
     */
    final void syncReadHistory()
    {
        if (!newsLoaded)
        {
            String readHistory = MyApplication.readHistoryManager.getReadHistory(context);
            if (StringUtils.isNotEmpty(readHistory)&&!readHistory.equals("[]"))
            {
                newsLoaded = true;

                try
                {
                    new ReadStatusRequest(readStatusListener, context, "1", readHistory).execute();
                } catch (ApiException e)
                {
                    e.printStackTrace();
                }
            } else
            {
                try
                {
                    new ReadStatusRequest(readStatusListener, context, "2", "").execute();
                } catch (ApiException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses the same numbering that navClickListener writes into currentPage, so onRestart restores
     * the last selected page. An unknown id shows the news item's fragment, since navItemOne is
     * preset, but leaves the title unchanged while currentPage keeps the given id.
     */
    public void selectPage(int pageId)
    {
        currentNavView = navItemOne;
        currentPage = pageId;
        switch (currentPage)
        {
            case 1:
                currentNavView = navItemOne;
                setPageTitle(getString(R.string.menu_item_title_news));
                break;
            case 2:
                currentNavView = navItemTwo;
                setPageTitle(getString(R.string.menu_item_title_member));
                break;
            case 3:
                currentNavView = navItemThree;
                setPageTitle(getString(R.string.menu_item_title_prepare));
                break;
            case 4:
                currentNavView = navItemFour;
                setPageTitle(getString(R.string.title_manager_page));
                break;
            case 5:
                currentNavView = navItemFive;
                setPageTitle(getString(R.string.title_journals));
                break;
            case 6:
                currentNavView = navItemSix;
                setPageTitle(getString(R.string.title_games));
                break;
            case 7:
                currentNavView = navItemSeven;
                setPageTitle(getString(R.string.menu_item_title_profile));
                break;
            case 8:
                currentNavView = navItemEight;
                setPageTitle(getString(R.string.menu_item_title_discuss));
                break;
            case 9:
                currentNavView = navItemNine;
                setPageTitle(getString(R.string.menu_item_title_fun));
                break;
            default:
                break;
        }
        switchFragment(currentNavView);
        invalidateOptionsMenu();
    }

    /**
     * Swaps the fragment only when a different item is clicked, but always retitles, sets
     * currentPage, rebuilds the menu and toggles the drawer. Clicks on the prepare, town, paper
     * and forum items also re-evaluate their badges through updateBadge.
     */
    private View.OnClickListener navClickListener = new View.OnClickListener()
    {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View view)
        {
            //if the items not marked selected, assign selection status to it
            if (view.getId() != currentNavView.getId())
            {
                switchFragment(view);
            }
            //select item
            view.setSelected(true);
            switch (view.getId())
            {
                case R.id.item_news:
                    setPageTitle(getString(R.string.menu_item_title_news));
                    currentPage = 1;
                    break;
                case R.id.item_membership:
                    setPageTitle(getString(R.string.menu_item_title_member));
                    currentPage = 2;
                    break;
                case R.id.item_prepare:
                    setPageTitle(getString(R.string.menu_item_title_prepare));
                    updateBadge(badgeViewTen, "", 10);
                    currentPage = 3;
                    break;
                case R.id.item_activity:
                    setPageTitle(getString(R.string.title_manager_page));
                    currentPage = 4;
                    break;
                case R.id.item_major:
                    setPageTitle(getString(R.string.menu_item_title_profile));
                    currentPage = 7;
                    break;
                case R.id.item_town:
                    setPageTitle(getString(R.string.menu_item_title_fun));
                    updateBadge(badgeViewNine, getString(R.string.time_format_date), 9);
                    currentPage = 9;
                    break;
                case R.id.item_paper:
                    setPageTitle(getString(R.string.title_journals));
                    updateBadge(badgeViewEleven, "", 11);
                    currentPage = 5;
                    break;
                case R.id.item_game:
                    setPageTitle(getString(R.string.title_games));
                    currentPage = 6;
                    break;
                case R.id.item_forum:
                    updateBadge(badgeViewEight, getString(R.string.time_format_date), 8);
                    setPageTitle(getString(R.string.menu_item_title_discuss));
                    currentPage = 8;
                    break;

            }
            invalidateOptionsMenu();
            toggleDrawer();
        }
    };

    /**
     * Sets the badge's visibility and then records it as seen through saveBadgeState, whichever
     * visibility was passed; ids other than 6, 8, 9, 10 and 11 do nothing.
     */
    public void setBadgeVisibility(int badgeId, int visibility)
    {
        switch (badgeId)
        {
            case 6:
                badgeViewSix.setVisibility(visibility);
                saveBadgeState(badgeId);
                break;
            case 8:
                badgeViewEight.setVisibility(visibility);
                saveBadgeState(badgeId);
                break;
            case 9:
                badgeViewNine.setVisibility(visibility);
                saveBadgeState(badgeId);
                break;
            case 10:
                badgeViewTen.setVisibility(visibility);
                saveBadgeState(badgeId);
                break;
            case 11:
                badgeViewEleven.setVisibility(visibility);
                saveBadgeState(badgeId);
                break;
        }
    }

    /**
     * Acts only when MyApplication.currentDate sorts at or after dateKey in string comparison; the
     * badge is then visible unless saveBadgeState stored false under badgeId + dateKey, since the
     * stored default is true. Otherwise the visibility is left as it was.
     */
    public void updateBadge(ImageView badgeView, String dateKey, int badgeId)
    {
        if (MyApplication.currentDate.compareTo(dateKey) >= 0)
        {
            if (MyApplication.prefs.getBoolean(badgeId + dateKey, true))
            {
                badgeView.setVisibility(View.VISIBLE);
            } else
            {
                badgeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Invalidating makes onPrepareOptionsMenu run again and retitle the detail item to match.
     */
    public void setMenuChecked(boolean checked)
    {
        this.menuChecked = checked;
        invalidateOptionsMenu();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent evt)
    {
        // Every other event, and every event outside edit mode, goes through normal dispatch.
        boolean result;
        // in edit mode a touch down is handed to the refreshable fragment and consumed
        if (currentFragment instanceof RefreshableFragment && MyApplication.prefs.isEditMode() && evt.getAction() == MotionEvent.ACTION_DOWN)
        {
            ((RefreshableFragment) currentFragment).handleTouch();
            result = true;
        } else
        {
            result = super.dispatchTouchEvent(evt);
        }
        return result;
    }

    /**
     * Handles two link forms for the same targets: http URLs whose path starts with
     * /postgraduate/news/ or /postgraduate/activeManager, and the custom scheme with host news or
     * activeManager. For news links the last path segment is parsed as the id, e.g. a path ending
     * in /news/123 opens news 123, while a non-numeric segment is ignored without notice. The
     * index forms are matched but do nothing.
     */
    public void handleDeepLink()
    {
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()))
        {
            Uri uri = getIntent().getData();
            String scheme = uri.getScheme();
            if ("http".equals(scheme))
            {
                String path = uri.getPath();
                if (path.startsWith("/postgraduate/news/"))
                {
                    try
                    {
                        String idString = uri.getLastPathSegment();
                        int newsId = Integer.parseInt(idString);
                        openNewsDetail(newsId);
                    } catch (Exception e)
                    {
                    }
                }
                if (path.startsWith("/postgraduate/index"))
                {
                }
                if (path.startsWith("/postgraduate/activeManager"))
                {
                    openActiveManagerPage();
                }
            }
            if ("dxy-postgraduate".equals(scheme))
            {
                String host = uri.getHost();
                if ("news".equals(host))
                {
                    try
                    {
                        String idString = uri.getLastPathSegment();
                        int newsId = Integer.parseInt(idString);
                        openNewsDetail(newsId);
                    } catch (Exception e)
                    {
                    }
                }
                if ("index".equals(host))
                {
                }
                if ("activeManager".equals(host))
                {
                    openActiveManagerPage();
                }
            }
        }
    }

    /**
     * Creates feedbackAgent before syncUserContact and the feedback menu action use it, then
     * starts an update check that is allowed on any network, not only Wi-Fi.
     */
    public void initFeedback()
    {
        feedbackAgent = new FeedbackAgent(activity);
        feedbackAgent.sync();
        syncUserContact();
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);

    }

    /**
     * Keeps any existing contact info and map and stores the logged-in user name under the "plain"
     * key; visitors and empty names store and sync nothing. The sync itself runs on a new thread
     * through FeedbackSyncRunnable.
     */
    public void syncUserContact()
    {
        UserInfo userInfo = feedbackAgent.getUserInfo();
        if (userInfo == null)
            userInfo = new UserInfo();
        Map<String, String> contacts = userInfo.getContact();
        if (contacts == null)
            contacts = new HashMap<String, String>();
        String userId = "";
        if (MyApplication.userManager.isLoggedIn())
        {
            userId = MyApplication.userManager.getUser().getUserName();
        }
        if (!TextUtils.isEmpty(userId))
        {
            contacts.put("plain", userId);
            userInfo.setContact(contacts);
            feedbackAgent.setUserInfo(userInfo);
            new Thread(new FeedbackSyncRunnable(this)).start();
        }
    }

    public void toggleDrawer()
    {
        if (!drawerLayout.isDrawerOpen(Gravity.LEFT))
        {
            drawerLayout.openDrawer(Gravity.LEFT);
        } else
        {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }

    }

    /**
     * Returns true only when the left drawer was open and a close was started.
     */
    public boolean closeDrawerIfOpen()
    {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT))
        {
            drawerLayout.closeDrawer(Gravity.LEFT);
            return true;
        }
        return false;
    }

    /**
     * Passes request code 1000, the code onActivityResult matches; the flag is cleared because the
     * login result is handled there.
     */
    public void openLoginForResult()
    {
        needRefreshAfterLogin = false;
        startLogin(null, 1000);
    }

    /**
     * Only request 1000 with result code 20000 refreshes: the current refreshable fragment is told
     * of the login change and reloads, user data is fetched again and the menu is rebuilt so the
     * login item's title updates. needRefreshAfterLogin is cleared for every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1000 && resultCode == 20000)
        {
            if (currentFragment instanceof RefreshableFragment)
            {
                ((RefreshableFragment) currentFragment).onLoginChanged();
                ((RefreshableFragment) currentFragment).reloadData();
            }
            if (MyApplication.userManager.isLoggedIn())
            {
            }
            refreshUserData();
            invalidateOptionsMenu();
        }
        needRefreshAfterLogin = false;
    }

    /**
     * handleDeepLink runs after initLayout because openActiveManagerPage needs the drawer, adapter
     * and nav views assigned there; initFeedback runs first so feedbackAgent exists before the
     * menu can use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initFeedback();
        initLayout();
        handleDeepLink();
        CloudServiceManager.getInstance(context).start();
        ShareManager.getInstance().init(this);
    }

    /**
     * Closes both database singletons before the activity itself is torn down.
     */
    @Override
    protected void onDestroy()
    {
        AppDataManager.getInstance(context).close();
        SqliteManager.getInstance(context).close();
        super.onDestroy();
    }

    /**
     * The drawer toggle gets the first chance at every item; handled items other than home still
     * fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (drawerToggle.onOptionsItemSelected(item))
        {
            return true;
        } else
        {
            switch (item.getItemId())
            {
                case android.R.id.home:
                    return false;
                case R.id.action_recommend:
                    Intent intent = new Intent(context, RecommendActivity.class);
                    intent.putExtra("productType", 30);
                    startActivity(intent);
                    break;
                case R.id.item_activity:
                    MainActivity.this.toggleDrawer();
                    switchFragment(navItemFour);
                    setPageTitle(getString(R.string.title_manager_page));
                    invalidateOptionsMenu();
                    currentPage = 4;
                    break;
                case R.id.action_feedback:
                    feedbackAgent.startFeedbackActivity();
                    applyTransition(context);
                    break;
                case R.id.user_name:
                    // When logged in, opening the user center clears newsLoaded and sets
                    // needRefreshAfterLogin, so the next onResume reloads user data and the read
                    // history can be uploaded again; visitors are sent to login instead.
                    if (TimeUtils.isLoggedIn())
                    {
                        openUserCenter();
                        newsLoaded = false;
                        needRefreshAfterLogin = true;
                    } else
                    {
                        openLoginForResult();
                    }
                    break;
                case R.id.action_detail:
                    // The cast is unchecked; onPrepareOptionsMenu inflates menu_main, which holds
                    // action_detail, only when the current fragment is a MenuFragment. While the
                    // fragment is loading the toggle is ignored.
                    MenuFragment menuFragment = (MenuFragment) currentFragment;
                    if (!menuFragment.isLoading())
                    {
                        menuChecked = !menuChecked;
                        menuFragment.showDetail(menuChecked);
                        invalidateOptionsMenu();
                    }
                    break;
                default:
                    break;
            }
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Rebuilds the menu from scratch each time: menu_main with the detail action always shown for
     * a MenuFragment, menu_text_view otherwise. Both menus need a user_name item, whose title
     * shows the favorite label when logged in and the visitor label otherwise.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        menu.clear();
        if (currentFragment instanceof MenuFragment)
        {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            MenuItem detailItem = menu.findItem(R.id.action_detail);
            detailItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (menuChecked)
            {
                detailItem.setTitle(getResources().getString(R.string.action_hide_detail));
            } else
            {
                detailItem.setTitle(getResources().getString(R.string.action_show_detail));
            }
        } else
        {
            getMenuInflater().inflate(R.menu.menu_text_view, menu);
        }
        MenuItem loginItem = menu.findItem(R.id.user_name);
        if (TimeUtils.isLoggedIn())
        {
            loginItem.setTitle(getString(R.string.menu_item_title_favorite));
        } else
        {
            loginItem.setTitle(getString(R.string.title_visitor));
        }
        return true;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Recreates the fragment for the last selected page when the activity returns from the
        // stopped state.
        selectPage(currentPage);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        updateLoginState();
    }

    /**
     * Only the town (9) and paper (11) badges are evaluated here, both with the time_format_date
     * string; the other badges keep their layout visibility until a click or setBadgeVisibility
     * changes them.
     */
    public void initBadges()
    {
        badgeViewSix = (ImageView) findViewById(R.id.badge_six);
        badgeViewEight = (ImageView) findViewById(R.id.badge_eight);
        badgeViewNine = (ImageView) findViewById(R.id.badge_nine);
        badgeViewEleven = (ImageView) findViewById(R.id.badge_eleven);
        badgeViewTen = (ImageView) findViewById(R.id.badge_ten);
        String dateKey = getString(R.string.time_format_date);
        updateBadge(badgeViewNine, dateKey, 9);
        updateBadge(badgeViewEleven, dateKey, 11);
    }

    /**
     * Success and failure take the same path, so favorite sync (members with valid info only) and
     * read-history sync run even when the news list request fails.
     */
    private ResultCallback newsListListener = new ResultCallback()
    {
        @Override
        public void onCompleted(Object returnObject, String cacheKey, boolean isCache)
        {
            if (MyApplication.memberInfo.isValid())
            {
                syncFavoriteStatus();
            }
            syncReadHistory();
        }

        @Override
        public void onFailure(ApiException e)
        {
            if (MyApplication.memberInfo.isValid())
            {
                syncFavoriteStatus();
            }
            syncReadHistory();
        }
    };
    private ResultCallback favoriteListener = new ResultCallback()
    {
        @Override
        public void onCompleted(Object returnObject, String cacheKey, boolean isCache)
        {
        }
    };
    /**
     * Results are ignored; failures are only logged.
     */
    ResultCallback readStatusListener = new ResultCallback()
    {
        @Override
        public void onCompleted(Object returnObject, String cacheKey, boolean isCache)
        {
        }

        @Override
        public void onFailure(ApiException e)
        {
            e.printStackTrace();
        }
    };

}
