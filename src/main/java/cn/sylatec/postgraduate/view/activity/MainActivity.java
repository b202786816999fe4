package cn.sylatec.postgraduate.view.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.library.feedback.FeedbackStore;
import cn.sylatec.library.feedback.model.FBLoginProof;
import cn.sylatec.library.invite.task.InviteCompleter;
import cn.sylatec.library.share.ShareManager;
import cn.sylatec.library.update.UpdateConfig;
import cn.sylatec.postgraduate.Constants;
import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Init;
import cn.sylatec.postgraduate.databinding.MainBinding;
import cn.sylatec.postgraduate.database.DatabaseManager;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.service.UpdateTool;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.InviteCache;
import cn.sylatec.postgraduate.util.MiscUtils;
import cn.sylatec.postgraduate.util.UserSession;
import cn.sylatec.postgraduate.util.network.ErrorToastSubscriber;
import cn.sylatec.postgraduate.view.adapter.MainPagerAdapter;
import cn.sylatec.postgraduate.view.fragment.ActiveFragment;
import cn.sylatec.postgraduate.view.fragment.ExamListFragment;
import cn.sylatec.postgraduate.view.fragment.HomeFragment;
import cn.sylatec.sso.v2.event.SSOEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * app主界面，
 *
 * <ol>
 * <li>侧拉导航菜单</li>
 * <li>主界面fragment</li>
 * </ol>
 * fragment 例如
 * <ul>
 * <li>{@link HomeFragment}
 * <li>{@link ActiveFragment}
 * </ul>
 *
 * @see HomeFragment
 * @see ActiveFragment
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseActivity {

    /**
     * 记录当前路由
     */
    public static int currentPage = 1;

    /**
     * fragment适配器
     */
    private MainPagerAdapter fragmentAdapter;
    /**
     * 记录当前点击的菜单栏，分界面加载
     */
    private View currentMenuView;
    /**
     * 侧拉导航动画
     */
    private ActionBarDrawerToggle drawerToggle;
    private MainBinding binding;
    /**
     * Edit mode of the exam list. onPrepareOptionsMenu uses it to pick the edit or finish title.
     * The menu button flips it only when the list has items.
     */
    private boolean examEditing = false;

    /**
     * Fragment shown in the main area, and null until the first switchFragment. Its type decides
     * the options menu, touch interception and what is refreshed after init data loads.
     */
    public Fragment currentFragment;

    /** The init requests still running; onDestroy cancels them, so none reaches a closed screen. */
    private CompositeSubscription initSubscriptions = new CompositeSubscription();

    /**
     * Order matters. The drawer and first page are set up before loadInitData, so currentFragment
     * exists when the init response refreshes HomeFragment or ActiveFragment. handleIntent runs
     * after initDrawer, so a deep link to the activation page replaces the page chosen from the
     * "type" extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must be set first, because initDrawer and showPage read their views from it.
        binding = DataBindingUtil.setContentView(this, R.layout.main);

        initServices();

        initDrawer();
        // 初始化抽屉效果

        InviteCompleter.create(context).checkAndComplete();

        loadInitData();

        handleIntent();

        UpdateTool.getInstance(context).checkUpdate();

        ShareManager.getInstance().init(this);

        checkInviteVersion();
    }

    /**
     * 初始化侧拉抽屉，判断当前支持向那个页面跳转，
     */
    private void initDrawer() {
        // The "type" extra picks the first page, using the same 1 to 9 numbering as showPage. When
        // it is absent, page 1 is used.
        currentPage = getIntent().getIntExtra("type", 1);
        fragmentAdapter = new MainPagerAdapter(getSupportFragmentManager());
        setActionBarTitle(getString(R.string.part_1));
        // Must run after fragmentAdapter is created, because showPage calls switchFragment.
        initViews();

        drawerToggle = new ActionBarDrawerToggle(this, binding.drawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };

        // The drawer opens on launch only once the home guide has been shown. While the guide is
        // pending, the drawer stays closed so the first touch can hide the guide (see
        // dispatchTouchEvent).
        if (!MyApplication.appConfigCache.isHomeGuidePending()
                && !binding.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            binding.drawerLayout.openDrawer(Gravity.LEFT);
        }
        // syncState is posted so it runs after layout, and the toggle icon then matches the drawer
        // state, including the openDrawer call above.
        binding.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle
                        .syncState();
            }
        });
        binding.drawerLayout
                .addDrawerListener(drawerToggle);

    }

    /**
     * Handles VIEW intents in two forms: http links with paths under /postgraduate/, and the
     * dxy-postgraduate scheme, where the host names the target. News links open NewsDetailActivity
     * with the last path segment as a numeric id, and a non-numeric segment is dropped silently.
     * activeManager opens the activation page. index needs no action because the main page is
     * already shown.
     */
    public void handleIntent() {
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            String scheme = uri.getScheme();

            if ("http".equals(scheme)) {
                String path = uri.getPath();
                if (path.startsWith("/postgraduate/news/")) {
                    try {
                        int newsId = Integer.parseInt(uri.getLastPathSegment());
                        openNewsDetail(newsId);
                    } catch (Exception ignore) {
                    }

                } else if (path.startsWith("/postgraduate/index")) {

                } else if (path.startsWith("/postgraduate/activeManager")) {
                    openActiveManager();
                } else {
                    // Any other http path is dispatched again as a plain VIEW intent so another
                    // app can handle it.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }

            }

            if ("dxy-postgraduate".equals(scheme)) {
                String host = uri.getHost();

                if ("news".equals(host)) {
                    try {
                        int newsId = Integer.parseInt(uri.getLastPathSegment());
                        openNewsDetail(newsId);
                    } catch (Exception ignore) {
                    }
                }
                if ("index".equals(host)) {
                }
                if ("activeManager".equals(host)) {
                    openActiveManager();
                }
            }
        }
    }

    /** singleTask: a link opened while this screen runs arrives here. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent();
    }

    /**
     * "id" is put as an int, and NewsDetailActivity reads it with getIntExtra and a default of 0.
     */
    private void openNewsDetail(int newsId) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("id", newsId);
        context.startActivity(intent);
    }

    /**
     * Same steps as the main_menu_active option. toggleDrawer flips the drawer, so the result
     * depends on whether initDrawer left it open. Page 4 is recorded so onRestart returns to it.
     */
    private void openActiveManager() {
        toggleDrawer();
        switchFragment(binding.activeMenu);
        updateTitle(getString(R.string.main_menu_buy));
        this.invalidateOptionsMenu();
        currentPage = 4;
    }

    public void initServices() {
        // 初始化建议反馈
        syncFeedbackLogin();

        FeedbackStore.markFinished();
        FeedbackStore.markDirty();

        AppUtils.logTestError(com.meituan.android.walle.WalleChannelReader.getChannel(context, "Develop"));
        UpdateConfig.init(this, com.meituan.android.walle.WalleChannelReader.getChannel(context, "Develop"));
    }

    /**
     * 同步用户反馈用户信息
     */
    public void syncFeedbackLogin() {
        // Logged in, the user id and contact both take the user name, the device token takes the
        // email, and the login proof wraps the user token. Logged out, every field is cleared to
        // empty and the proof to null, so an earlier user's identity does not stay in the feedback
        // store. This runs again on each SSO login event.
        if (UserSession.isLoggedIn()) {
            String s = UserSession.getUserName();

            FeedbackStore.setUserId(s);

            FeedbackStore.setContact(s);
            FeedbackStore.setDeviceToken(UserSession.getUserEmail());

            FBLoginProof proof = new FBLoginProof();
            proof.setToken(UserSession.getUserToken());
            FeedbackStore.setLoginProof(proof);
        } else {

            FeedbackStore.setUserId("");
            FeedbackStore.setContact("");
            FeedbackStore.setDeviceToken("");
            FeedbackStore.setLoginProof(null);
        }

    }

    /**
     * Fetches init data, dismisses the progress dialog, stores the offsets and, with a session,
     * applies activation. It then syncs user state, user data and records in sequence, and
     * ErrorToastSubscriber turns errors into toasts. This runs at startup and again after each SSO
     * login event.
     */
    private void loadInitData() {
        final ProgressDialog progressDialog = AppUtils
                .showProgressDialog(this);
        initSubscriptions.add(apiClient
                .fetchInit()
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                })
                .filter(new Func1<Init, Boolean>() {
                    @Override
                    public Boolean call(Init init) {
                        AppUtils.logTestError(init.toString());
                        // The offsets are written on every response, whether or not a session
                        // exists.
                        Constants.maxOffset = init.active_pay_price;
                        Constants.minOffset = init.active_update_price;
                        // Activation state and the last init time are written only with a session.
                        // The return value reports the same check.
                        if (MiscUtils.hasSession()) {

                            applyActivation(init);
                            updateActiveText();
                            MyApplication.userConfig.setLastInitTime(System.currentTimeMillis());

                        }
                        return MiscUtils.hasSession();
                    }
                }).flatMap(new Func1<Init, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(Init init) {
                return apiClient.uploadCachedData();
            }
        }).flatMap(new Func1<Boolean, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(Boolean bool) {
                return apiClient.pullRecords();
            }
        }).flatMap(new Func1<Boolean, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(Boolean bool) {
                // The home list is cleared and reloaded once user state and data are synced,
                // before the records sync starts.
                if (currentFragment instanceof HomeFragment) {
                    ((HomeFragment)currentFragment).homeModel.refresh();
                    ((HomeFragment)currentFragment).refreshList();
                }
                return apiClient.syncCollects();
            }
        }).subscribe(new ErrorToastSubscriber(context)));
    }

    /**
     * 终端激活设备
     */
    private void applyActivation(Init init) {

        // Activation is stored only when the server reports active and sends a non-blank code.
        // Otherwise a non-blank active_message leads to a dialog offering activation or trial.
        if (init.active && AppUtils.isNotBlank(init.active_code)) {
            // 更新激活码状态
            MyApplication.userConfig
                    .setActiveCode(init.active_code);
            MyApplication.userConfig
                    .setExpireDate(init.code_expiration_date);
            MyApplication.userConfig
                    .setUpdatePay(init.update_pay);
            MyApplication.userConfig
                    .setCanUpdate(init.is_update);

            // With at most one device on the code, the active message is toasted every time. With
            // more devices, the device message shows only while shouldShowDeviceMessage is true,
            // and is marked shown right after.
            if (init.code_device_size <= 1) {
                AppUtils.showLongToast(context, init.active_message);
            } else if (MyApplication.userConfig
                    .shouldShowDeviceMessage()) {
                // Concatenating with "" turns a null message into the text "null" instead of
                // throwing.
                showMessage("" + init.code_device_message);
                MyApplication.userConfig
                        .markDeviceMessageShown();
            }
            // An open ActiveFragment is refreshed so it shows the newly stored code.
            if (currentFragment instanceof ActiveFragment) {
                ((ActiveFragment) currentFragment).refresh();
            }
        } else if (AppUtils.isNotBlank(init.active_message)) {
            new MaterialDialog.Builder(context)
                    .title(getString(R.string.dialog_title_tips))
                    .content(R.string.activie_message)
                    .positiveText("去激活")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog,
                                             DialogAction which) {
                            // The positive button goes to page 4. Both buttons close the drawer.
                            showPage(4);
                            binding.drawerLayout.closeDrawers();
                        }
                    }).negativeText("去试用")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog,
                                             DialogAction which) {
                            binding.drawerLayout.closeDrawers();
                        }
                    }).show();
        }
    }

    /**
     * 邀请有礼版本检察
     */
    private void checkInviteVersion() {
        // Failures are swallowed, so the invite cache cannot stop onCreate.
        try {
            InviteCache inviteCache = InviteCache
                    .getInstance(context);
            inviteCache.checkVersion(AppUtils.getVersionName(context));
            inviteCache.recordOpen();
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Shows the page held in the static currentPage, so returning to the activity lands on the
        // last page chosen.
        showPage(currentPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the drawer header reflects a login or logout done in another
        // activity.
        refreshLoginState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 展示/关闭侧拉菜单
     */
    public void toggleDrawer() {
        if (!binding.drawerLayout
                .isDrawerOpen(Gravity.LEFT)) {
            binding.drawerLayout
                    .openDrawer(Gravity.LEFT);
        } else {
            binding.drawerLayout
                    .closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * 用户点击弹出菜单后，再次点击界面，关闭弹出菜单
     */
    public boolean closeDrawerIfOpen() {
        // Returns true only when it closed an open drawer, which lets the caller consume the
        // touch.
        if (binding.drawerLayout
                .isDrawerOpen(Gravity.LEFT)) {
            binding.drawerLayout
                    .closeDrawer(Gravity.LEFT);
            return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch on each invalidateOptionsMenu. Callers invalidate after
        // changing the fragment, the edit mode or the login state. Both exam_menu and main_menu
        // must define main_menu_login, because the found item is used directly.
        menu.clear();
        if (currentFragment instanceof ExamListFragment) {
            getMenuInflater().inflate(R.menu.exam_menu, menu);
            MenuItem editItem = menu.findItem(R.id.exam_menu_edit);
            editItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (examEditing) {
                editItem.setTitle(getResources().getString(
                        R.string.exam_menu_finish));
            } else {
                editItem.setTitle(getResources().getString(
                        R.string.exam_menu_edit));
            }
        } else {
            getMenuInflater().inflate(R.menu.main_menu, menu);
        }

        MenuItem item = menu.findItem(R.id.main_menu_login);
        if (MiscUtils.hasSession()) {
            item.setTitle(getString(R.string.logout));
        } else {
            item.setTitle(getString(R.string.main_menu_login));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Handle your other action bar items...
        switch (item.getItemId()) {
            // Home returns false without reaching super.
            case android.R.id.home:
                return false;

            case R.id.main_menu_login:
                if (MiscUtils.hasSession()) {
                    showLogoutDialog();
                } else {
                    startLogin();
                }
                break;

            case R.id.main_menu_active:

                toggleDrawer();
                switchFragment(binding.activeMenu);
                updateTitle(getString(R.string.main_menu_buy));
                this.invalidateOptionsMenu();
                currentPage = 4;
                break;

            case R.id.exam_menu_edit: {
                // The cast holds because exam_menu_edit exists only in exam_menu, which is
                // inflated only while currentFragment is an ExamListFragment.
                ExamListFragment fragment = (ExamListFragment) currentFragment;
                // With an empty list, the button does nothing and edit mode stays as it is.
                if (!fragment.isEmpty()) {
                    examEditing = !examEditing;
                    fragment.setEditMode(examEditing);
                    this.invalidateOptionsMenu();
                }
                break;
            }

            case R.id.main_menu_feedback:
                openFeedback(context);
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets the fragment set edit mode from outside and update the menu title to match.
     */
    public void setExamEditMode(boolean flag) {
        this.examEditing = flag;
        this.invalidateOptionsMenu();
    }

    /**
     * 侧拉菜单中显示激活状态的文本
     */
    public static TextView activeMessageView;

    /**
     * 初始化主界面
     */
    private void initViews() {
        // Must be assigned before updateActiveText or refreshLoginState runs, since both write to
        // this view.
        activeMessageView = binding.messageMenuText;
        updateNewIconBadges();
        showPage(currentPage);
    }

    /**
     * Pages: 1 home, 2 exam, 3 incorrect, 4 activation, 5 favorite, 6 setting, 7 news, 8 speed
     * records, 9 sprint. The parameter shadows the static field, which is written explicitly
     * below.
     */
    public void showPage(int currentPage) {
        // Used for numbers outside 1 to 9. In that case the home fragment is shown and the title
        // is left unchanged.
        currentMenuView = binding.homeMenu;
        MainActivity.currentPage = currentPage;
        switch (currentPage) {
            case 1:
                currentMenuView = binding.homeMenu;
                updateTitle(getString(R.string.main_menu_test));
                break;

            case 2:
                currentMenuView = binding.examMenu;
                updateTitle(getString(R.string.main_menu_exam));
                break;

            case 3:
                currentMenuView = binding.incorrectMenu;
                updateTitle(getString(R.string.main_menu_wrong));
                break;

            case 4:
                currentMenuView = binding.activeMenu;
                updateTitle(getString(R.string.main_menu_buy));
                break;

            case 5:
                currentMenuView = binding.favoriteMenu;
                updateTitle(getString(R.string.main_menu_favorite));
                break;

            case 6:
                currentMenuView = binding.settingMenu;
                updateTitle(getString(R.string.setting));
                break;

            case 7:
                currentMenuView = binding.newsMenu;
                updateTitle(getString(R.string.main_menu_news));
                break;
            case 8:
                currentMenuView = binding.speedRecordsMenu;
                updateTitle(getString(R.string.main_menu_speed_exam_records));
                break;

            case 9:
                currentMenuView = binding.sprintMenu;
                updateTitle(getString(R.string.main_menu_sprint));
                break;
        }

        switchFragment(currentMenuView);
        this.invalidateOptionsMenu();
    }

    /**
     * 跳转登陆界面
     */
    public void startLogin() {
        openLogin();
    }

    private void updateActiveText() {
        if (MyApplication.userConfig
                .isActivated()) {
            activeMessageView.setText(getString(R.string.active_message_pro));
        } else {
            activeMessageView
                    .setText(getString(R.string.active_message_normal));
        }
    }

    /**
     * 初始化登陆框
     */
    private void refreshLoginState() {
        MiscUtils.logTest("initLogin");
        if (MiscUtils.hasSession()) {
            // Logged in, the header shows the user name without the user icon. Logged out, it
            // shows the icon and the login prompt.
            binding.loginMenuText.setText(UserSession.getUserName());
            updateActiveText();
            binding.loginMenuText.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, null, null);
            binding.loginMenu.setEnabled(true);
        } else {
            binding.loginMenu.setEnabled(true);
            binding.loginMenuText
                    .setCompoundDrawablesWithIntrinsicBounds(getResources()
                                    .getDrawable(R.drawable.home_navuser),
                            null, null, null);
            binding.loginMenuText.setText(R.string.main_menu_login);
            activeMessageView.setText(R.string.main_menu_login_hint);
        }
        // Set again on each resume. The click rechecks the session at click time instead of
        // relying on the state seen here.
        binding.loginMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binding.drawerLayout
                        .isDrawerOpen(Gravity.LEFT)) {
                    binding.drawerLayout
                            .closeDrawer(Gravity.LEFT);
                }

                if (MiscUtils.hasSession()) {
                    showLogoutDialog();
                } else {
                    startLogin();
                }

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so events arrive only while the
        // activity is visible. A sticky event posted meanwhile is delivered on the next register.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * For type 1, the login-dependent setup from onCreate runs again. The sticky event is removed
     * after handling so the next onStart does not deliver it again.
     */
    @Subscribe(sticky = true)
    public void onEvent(SSOEvent event) {
        if (event != null) {
            switch (event.type) {
                case 1:
                    if (currentFragment instanceof HomeFragment) {
                        ((HomeFragment)currentFragment).homeModel.refresh();
                        ((HomeFragment)currentFragment).refreshList();
                    }
                    syncFeedbackLogin();
                    InviteCompleter.create(context).checkAndComplete();
                    loadInitData();
                    invalidateOptionsMenu();
                    break;

                default:
                    break;
            }
            EventBus.getDefault().removeStickyEvent(event);
        }
    }


    /**
     * 切换到菜单对应的fragment
     */
    private void switchFragment(View menuView) {
        // Drives the pager adapter by hand. The old fragment is destroyed at position 0, and the
        // new one is instantiated with the menu view's id as its position. It is then made primary
        // and committed by finishUpdate. currentMenuView is set last, and mainMenuClick compares
        // against it.
        if (currentFragment != null)
            fragmentAdapter.destroyItem(binding.mainCenter,
                    0, currentFragment);
        currentFragment = (Fragment) fragmentAdapter.instantiateItem(
                binding.mainCenter, menuView.getId());
        fragmentAdapter.setPrimaryItem(binding.mainCenter, 0,
                currentFragment);
        fragmentAdapter.finishUpdate(binding.mainCenter);

        this.currentMenuView = menuView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the home guide is pending, the first ACTION_DOWN anywhere hides the guide,
        // marks it shown and is consumed, so that touch reaches nothing else.
        if (currentFragment instanceof HomeFragment && MyApplication.appConfigCache
                .isHomeGuidePending()
                && event.getAction() == MotionEvent.ACTION_DOWN) {
            ((HomeFragment) currentFragment).homeModel.visibility.set(View.GONE);
            MyApplication.appConfigCache
                    .markHomeGuideShown();
            return true;
        }


        return super.dispatchTouchEvent(event);
    }

    /**
     * Badge keys join the menu number with new_icon_version, so a new version string makes every
     * badge unseen again. Only sprint (9) and activation (11) are checked here.
     */
    public void updateNewIconBadges() {
        String targetVersion = getString(R.string.new_icon_version);
        updateNewIconVisibility(binding.sprintIcon, targetVersion,
                9);
        updateNewIconVisibility(binding.manageIcon, targetVersion,
                11);
    }

    public void updateNewIconVisibility(ImageView v, String targetVersion,
                                        int menuId) {
        // Version names are compared as strings, so "1.10" sorts before "1.9". Below the target
        // version, the icon keeps its layout visibility.
        if (AppUtils.getVersionName(this).compareTo(targetVersion) >= 0) {
            if (MyApplication.appConfigCache
                    .getBoolean(menuId + targetVersion,
                            true)) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    // Badge keys: 6 news, 8 speed records, 9 sprint, 10 setting, 11 active
    public void setMenuBadgeVisibility(int menuId, int visibility) {
        // Any visibility passed, including VISIBLE, also marks the badge as seen. Unknown ids do
        // nothing.
        switch (menuId) {
            case 11:
                binding.manageIcon.setVisibility(visibility);
                markNewIconSeen(menuId);
                break;
            case 10:
                binding.settingIcon.setVisibility(visibility);
                markNewIconSeen(menuId);
                break;
            case 6:
                binding.newsIcon.setVisibility(visibility);
                markNewIconSeen(menuId);
                break;
            case 9:
                binding.sprintIcon.setVisibility(visibility);
                markNewIconSeen(menuId);
                break;
            case 8:
                binding.speedRecordsIcon.setVisibility(visibility);
                markNewIconSeen(menuId);
                break;
        }
    }

    private void markNewIconSeen(int menuId) {
        String targetVersion = getString(R.string.new_icon_version);
        // For menu 9 and version "3.0", the key is "93.0".
        MyApplication.appConfigCache.putBoolean(menuId
                + targetVersion, false);
    }

    @Override
    protected void onDestroy() {
        initSubscriptions.unsubscribe();
        // Both database instances are closed before super.onDestroy.
        DatabaseManager.getInstance(context).close();
        RecordDao.getInstance(context).close();
        super.onDestroy();
    }

    /**
     * Click handler for the drawer items. Clicking the page already shown only closes the drawer.
     * Page numbers here must match showPage so onRestart restores the same page.
     */
    public void mainMenuClick(View v) {
        if (binding.drawerLayout
                .isDrawerOpen(Gravity.LEFT)) {
            binding.drawerLayout
                    .closeDrawer(Gravity.LEFT);
        }

        if (!currentMenuView.equals(v)) {
            switchFragment(v);
            switch (v.getId()) {
                case R.id.main_menu_home:
                    updateTitle(getString(R.string.main_menu_test));
                    currentPage = 1;
                    break;

                case R.id.main_menu_exam:
                    updateTitle(getString(R.string.main_menu_exam));
                    currentPage = 2;
                    break;

                case R.id.main_menu_incorrect:
                    updateTitle(getString(R.string.main_menu_wrong));
                    currentPage = 3;
                    // Only the incorrect-questions page reports an analytics event.
                    MobclickAgent.onEvent(context,
                            "event_wrong_question");
                    break;

                case R.id.main_menu_active:
                    updateTitle(getString(R.string.main_menu_buy));
                    currentPage = 4;
                    setMenuBadgeVisibility(11, View.GONE);
                    break;

                case R.id.main_menu_news:
                    updateTitle(getString(R.string.main_menu_news));
                    setMenuBadgeVisibility(6, View.GONE);
                    currentPage = 7;
                    break;

                case R.id.main_menu_sprint:
                    setMenuBadgeVisibility(9, View.GONE);
                    updateTitle(getString(R.string.main_menu_sprint));
                    currentPage = 9;
                    break;

                case R.id.main_menu_favorite:
                    updateTitle(getString(R.string.main_menu_favorite));
                    currentPage = 5;
                    break;

                case R.id.main_menu_speed_records:
                    updateTitle(getString(R.string.main_menu_speed_exam_records_title));
                    setMenuBadgeVisibility(8,
                            View.GONE);
                    currentPage = 8;
                    break;
                case R.id.main_menu_setting:
                    updateTitle(getString(R.string.setting));
                    setMenuBadgeVisibility(10, View.GONE);
                    currentPage = 6;
                    break;
            }

            this.invalidateOptionsMenu();
        }

    }
}
