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
class ActionMenuItem implements MenuItem {
    /**
     * These values are fixed at construction: itemId is returned by getItemId, groupId by
     * getGroupId and order by getOrder.
     */
    private final int groupId;
    private final int itemId;
    private final int categoryOrder;
    private final int order;
    /**
     * titleCondensed is optional, and the intent is started by invoke().
     */
    private CharSequence title;
    private CharSequence titleCondensed;
    private Intent intent;
    private char numericShortcut;
    private char alphabeticShortcut;
    private int iconResId = 0;
    private Drawable icon;
    private MenuItem.OnMenuItemClickListener clickListener;
    /**
     * context loads icon drawables, resolves title resources and starts the intent.
     */
    private Context context;

    // Bit flags: 0x1 checkable, 0x2 checked, 0x4 set by setKeepOpen(), 0x8 invisible, 0x10 enabled
    private int flags = 0x10;

    public ActionMenuItem(Context context, int groupId, int itemId, int categoryOrder, int order,
                          CharSequence title) {
        this.context = context;
        this.itemId = itemId;
        this.groupId = groupId;
        this.categoryOrder = categoryOrder;
        this.order = order;
        this.title = title;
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
        return alphabeticShortcut;
    }

    @Override
    public CharSequence getContentDescription() {
        return null;
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public Drawable getIcon() {
        return icon;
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
        return intent;
    }

    @Override
    public int getItemId() {
        return itemId;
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
        return numericShortcut;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public SubMenu getSubMenu() {
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public CharSequence getTitleCondensed() {
        // Falls back to the full title when no condensed title was set.
        return (titleCondensed != null) ? titleCondensed : title;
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
        return (flags & 0x1) != 0;
    }

    @Override
    public boolean isChecked() {
        return (flags & 0x2) != 0;
    }

    @Override
    public boolean isEnabled() {
        return (flags & 0x10) != 0;
    }

    @Override
    public boolean isVisible() {
        // Bit 0x8 is stored inverted and means hidden, so the default flags of 0x10 is enabled and
        // visible.
        return (flags & 0x8) == 0;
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
        this.alphabeticShortcut = alphaChar;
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
        flags = (flags & ~0x1) | (checkable ? 0x1 : 0);
        return this;
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        flags = (flags & ~0x2) | (checked ? 0x2 : 0);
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
        flags = (flags & ~0x10) | (enabled ? 0x10 : 0);
        return this;
    }

    @Override
    public MenuItem setIcon(int iconResId) {
        this.iconResId = iconResId;
        // A resource id of 0 or below is still recorded in iconResId, but the previous drawable
        // stays in icon, so getIcon still returns the old icon.
        if (iconResId > 0) {
            this.icon = ContextCompat.getDrawable(context, iconResId);
        }
        return this;
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        this.icon = icon;
        this.iconResId = 0;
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
        this.intent = intent;
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        this.numericShortcut = numericChar;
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
        this.clickListener = menuItemClickListener;
        return this;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        this.numericShortcut = numericChar;
        this.alphabeticShortcut = alphaChar;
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
        this.title = context.getResources().getString(title);
        return this;
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        this.titleCondensed = title;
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
        flags = (flags & ~0x8) | (visible ? 0 : 0x8);
        return this;
    }

    /**
     * Sets or clears flag bit 0x4.
     */
    public ActionMenuItem setKeepOpen(boolean keepOpen) {
        // On the default 0x10, setKeepOpen(true) gives 0x14 and setKeepOpen(false) gives 0x10.
        flags = (flags & ~0x4) | (keepOpen ? 0x4 : 0);
        return this;
    }

    /**
     * Runs the click listener, or else starts the item's intent.
     *
     * @return true if the click was handled.
     */
    public boolean invoke() {
        // The listener gets the first chance. The intent is started through context only if there
        // is no listener or it returns false. Returns false when neither a listener nor an intent is
        // set.
        if (clickListener != null && clickListener.onMenuItemClick(this)) {
            return true;
        }
        if (this.intent != null) {
            this.context.startActivity(this.intent);
            return true;
        }
        return false;
    }

}
