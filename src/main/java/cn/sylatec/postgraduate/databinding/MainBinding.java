/*
 * Gives typed access to the views of the main drawer layout: a DrawerLayout root, a center frame,
 * and the drawer menu's rows, icons and labels, all as public fields for the caller to wire up.
 * Nothing is bound from data. executeBindings() only clears the flag that invalidateAll() sets,
 * and onFieldChange() never asks for a rebind. bind() checks the root's layout tag before building
 * the object.
 */
package cn.sylatec.postgraduate.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sylatec.postgraduate.R;

public class MainBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Nineteen ids map to slots 1 to 19 of the bindings array. Slot 0 is the root, found by
        // its binding tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_center, 1);
        sViewsWithIds.put(R.id.main_menu_loginLayout, 2);
        sViewsWithIds.put(R.id.main_menu_login, 3);
        sViewsWithIds.put(R.id.main_menu_message, 4);
        sViewsWithIds.put(R.id.main_menu_home, 5);
        sViewsWithIds.put(R.id.main_menu_exam, 6);
        sViewsWithIds.put(R.id.main_menu_incorrect, 7);
        sViewsWithIds.put(R.id.main_menu_active, 8);
        sViewsWithIds.put(R.id.main_menu_new_manage_ico_view, 9);
        sViewsWithIds.put(R.id.main_menu_news, 10);
        sViewsWithIds.put(R.id.main_menu_new_news_ico_view, 11);
        sViewsWithIds.put(R.id.main_menu_sprint, 12);
        sViewsWithIds.put(R.id.main_menu_new_view, 13);
        sViewsWithIds.put(R.id.main_menu_new_sprint_ico_view, 14);
        sViewsWithIds.put(R.id.main_menu_favorite, 15);
        sViewsWithIds.put(R.id.main_menu_speed_records, 16);
        sViewsWithIds.put(R.id.main_menu_new_speed_records_ico_view, 17);
        sViewsWithIds.put(R.id.main_menu_setting, 18);
        sViewsWithIds.put(R.id.main_menu_new_setting_ico_view, 19);
    }
    // views
    public final FrameLayout mainCenter;
    /**
     * The root of the layout, stored in slot 0.
     */
    public final DrawerLayout drawerLayout;
    public final LinearLayout activeMenu;
    public final LinearLayout examMenu;
    public final LinearLayout favoriteMenu;
    public final LinearLayout homeMenu;
    public final LinearLayout incorrectMenu;
    public final TextView loginMenuText;
    public final LinearLayout loginMenu;
    public final TextView messageMenuText;
    public final ImageView manageIcon;
    public final ImageView newsIcon;
    public final ImageView settingIcon;
    public final ImageView speedRecordsIcon;
    public final ImageView sprintIcon;
    public final TextView newView;
    public final LinearLayout newsMenu;
    public final LinearLayout settingMenu;
    public final LinearLayout speedRecordsMenu;
    public final LinearLayout sprintMenu;

    /**
     * Stays at -1 only until the constructor's invalidateAll() sets it to 0x1.
     */
    private long dirtyFlags = -1L;
    
    public MainBinding(DataBindingComponent bindingComponent, View root) {
        // 0 observables, which is why onFieldChange() always returns false.
        super(bindingComponent, root, 0);

        // There are 20 slots: the root plus the 19 views found by id, whose tags are left as they
        // are.
        final Object[] bindings = mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds);
        this.mainCenter = (FrameLayout)bindings[1];
        // Only the root's tag is cleared, because it is the one view found by its tag.
        this.drawerLayout = (DrawerLayout)bindings[0];
        this.drawerLayout.setTag(null);
        this.activeMenu = (LinearLayout)bindings[8];
        this.examMenu = (LinearLayout)bindings[6];
        this.favoriteMenu = (LinearLayout)bindings[15];
        this.homeMenu = (LinearLayout)bindings[5];
        this.incorrectMenu = (LinearLayout)bindings[7];
        this.loginMenuText = (TextView)bindings[3];
        this.loginMenu = (LinearLayout)bindings[2];
        this.messageMenuText = (TextView)bindings[4];
        this.manageIcon = (ImageView)bindings[9];
        this.newsIcon = (ImageView)bindings[11];
        this.settingIcon = (ImageView)bindings[19];
        this.speedRecordsIcon = (ImageView)bindings[17];
        this.sprintIcon = (ImageView)bindings[14];
        this.newView = (TextView)bindings[13];
        this.newsMenu = (LinearLayout)bindings[10];
        this.settingMenu = (LinearLayout)bindings[18];
        this.speedRecordsMenu = (LinearLayout)bindings[16];
        this.sprintMenu = (LinearLayout)bindings[12];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough, since executeBindings() writes nothing.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True only between invalidateAll() and the next executeBindings().
            return dirtyFlags != 0;
        }
    }

    
    @Override
    protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        return false;
    }
    

    // nothing is bound in this layout; only the pending flags are cleared
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    public static MainBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws a RuntimeException that names the tag found unless the root's tag marks the main
        // layout.
        if (!"layout/main_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MainBinding(bindingComponent, view);
    }
		
}
