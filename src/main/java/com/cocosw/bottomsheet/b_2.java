package com.cocosw.bottomsheet;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Implementation of a simple menu item.
 */
class b_2 implements MenuItem {
    /**
     * These values are fixed at construction: a is returned by getItemId, b by getGroupId and d by
     * getOrder.
     */
    private final int b;
    private final int a;
    private final int c;
    private final int d;
    /**
     * e is the title, f the optional condensed title, g the intent started by c(), h and i the
     * numeric and alphabetic shortcuts, j the icon and m the click listener.
     */
    private CharSequence e;
    private CharSequence f;
    private Intent g;
    private char h;
    private char i;
    private int k = 0;
    private Drawable j;
    private MenuItem.OnMenuItemClickListener m;
    /**
     * l loads icon drawables, resolves title resources and starts the intent.
     */
    private Context l;

    // Bit flags: 0x1 checkable, 0x2 checked, 0x4 set by d(), 0x8 invisible, 0x10 enabled
    private int n = 0x10;

    public b_2(Context context, int groupId, int itemId, int categoryOrder, int order,
               CharSequence title) {
        this.l = context;
        this.a = itemId;
        this.b = groupId;
        this.c = categoryOrder;
        this.d = order;
        this.e = title;
    }

    @Override
    public boolean collapseActionView() {
        return false;
    }

    @Override
    public boolean expandActionView() {
        return false;
    }

    /**
     * Action providers and action views are not supported. Their getters return null or throw, and
     * the setters for provider, action view and expand listener throw
     * UnsupportedOperationException.
     */
    @Override
    public ActionProvider getActionProvider() {
        throw new UnsupportedOperationException();
    }

    @Override
    public View getActionView() {
        return null;
    }

    @Override
    public int getAlphabeticModifiers() {
        return 0;
    }

    @Override
    public char getAlphabeticShortcut() {
        return i;
    }

    @Override
    public CharSequence getContentDescription() {
        return null;
    }

    @Override
    public int getGroupId() {
        return b;
    }

    @Override
    public Drawable getIcon() {
        return j;
    }

    @Override
    public ColorStateList getIconTintList() {
        return null;
    }

    @Override
    public PorterDuff.Mode getIconTintMode() {
        return null;
    }

    @Override
    public Intent getIntent() {
        return g;
    }

    @Override
    public int getItemId() {
        return a;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public int getNumericModifiers() {
        return 0;
    }

    @Override
    public char getNumericShortcut() {
        return h;
    }

    @Override
    public int getOrder() {
        return d;
    }

    @Override
    public SubMenu getSubMenu() {
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return e;
    }

    @Override
    public CharSequence getTitleCondensed() {
        // Falls back to the full title when no condensed title was set.
        return (f != null) ? f : e;
    }

    @Override
    public CharSequence getTooltipText() {
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return false;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public boolean isCheckable() {
        return (n & 0x1) != 0;
    }

    @Override
    public boolean isChecked() {
        return (n & 0x2) != 0;
    }

    @Override
    public boolean isEnabled() {
        return (n & 0x10) != 0;
    }

    @Override
    public boolean isVisible() {
        // Bit 0x8 is stored inverted and means hidden, so the default n of 0x10 is enabled and
        // visible.
        return (n & 0x8) == 0;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        throw new UnsupportedOperationException();
    }

    @Override
    public MenuItem setActionView(int resId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public MenuItem setActionView(View view) {
        throw new UnsupportedOperationException();
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        this.i = alphaChar;
        return this;
    }

    /**
     * Only the one-argument overload stores the shortcut. This overload, like the other modifier
     * variants, keeps the previous value.
     */
    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar, int alphaModifiers) {
        return this;
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        // Clear the bit, then OR in the new value, leaving the other flags as they are: from 0x10,
        // setCheckable(true) gives 0x11.
        n = (n & ~0x1) | (checkable ? 0x1 : 0);
        return this;
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        n = (n & ~0x2) | (checked ? 0x2 : 0);
        return this;
    }

    @Override
    public MenuItem setContentDescription(CharSequence contentDescription) {
        return this;
    }

    /**
     * Enabled by default.
     */
    @Override
    public MenuItem setEnabled(boolean enabled) {
        n = (n & ~0x10) | (enabled ? 0x10 : 0);
        return this;
    }

    @Override
    public MenuItem setIcon(int iconResId) {
        this.k = iconResId;
        // A resource id of 0 or below is still recorded in k, but the previous drawable stays in
        // j, so getIcon still returns the old icon.
        if (iconResId > 0) {
            this.j = ContextCompat.getDrawable(l, iconResId);
        }
        return this;
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        this.j = icon;
        this.k = 0;
        return this;
    }

    @Override
    public MenuItem setIconTintList(ColorStateList list) {
        return this;
    }

    @Override
    public MenuItem setIconTintMode(PorterDuff.Mode tintMode) {
        return this;
    }

    /**
     * Set the intent that starts the {@link android.app.Activity} associated with this item.
     *
     * @param intent The intent used to start the {@link android.app.Activity} for this item.
     * @return this item.
     */
    @Override
    public MenuItem setIntent(Intent intent) {
        this.g = intent;
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        this.h = numericChar;
        return this;

    }

    @Override
    public MenuItem setNumericShortcut(char numericChar, int numericModifiers) {
        return this;
    }

    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Set menu item click listener to listen for clicks on this item.
     *
     * @param menuItemClickListener listener for the interface {@link MenuItem.OnMenuItemClickListener}
     * @return this item.
     */
    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        this.m = menuItemClickListener;
        return this;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        this.h = numericChar;
        this.i = alphaChar;
        return this;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar, int numericModifiers,
                                int alphaModifiers) {
        return this;
    }

    @Override
    public void setShowAsAction(int actionEnum) {
        // No-op
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        // Delegates to setShowAsAction, which ignores the value.
        this.setShowAsAction(actionEnum);
        return this;
    }

    @Override
    public MenuItem setTitle(int title) {
        // The string is resolved once, at this point. An unknown id throws
        // Resources.NotFoundException.
        this.e = l.getResources().getString(title);
        return this;
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        this.e = title;
        return this;
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        this.f = title;
        return this;
    }

    @Override
    public MenuItem setTooltipText(CharSequence tooltipText) {
        return this;
    }

    /**
     * Set the menu item visibility. By default it is visible.
     */
    @Override
    public MenuItem setVisible(boolean visible) {
        // The set bit means hidden: setVisible(false) on 0x10 gives 0x18.
        n = (n & ~0x8) | (visible ? 0 : 0x8);
        return this;
    }

    /**
     * Sets or clears flag bit 0x4.
     */
    public b_2 d(boolean keepOpen) {
        // On the default 0x10, d(true) gives 0x14 and d(false) gives 0x10.
        n = (n & ~0x4) | (keepOpen ? 0x4 : 0);
        return this;
    }

    /**
     * Runs the click listener, or else starts the item's intent.
     *
     * @return true if the click was handled.
     */
    public boolean c() {
        // The listener gets the first chance. The intent is started through l only if there is no
        // listener or it returns false. Returns false when neither a listener nor an intent is
        // set.
        if (m != null && m.onMenuItemClick(this)) {
            return true;
        }
        if (this.g != null) {
            this.l.startActivity(this.g);
            return true;
        }
        return false;
    }

}
