/*
 * Describes one share target as an alias, a display name, an icon bitmap and a click handler, each
 * set and read through plain accessors.
 */
package com.dratavia.module_common_business.data;

import android.graphics.Bitmap;
import android.view.View;

import com.dratavia.commonlib.BaseEntity;

public class ShareEntity implements BaseEntity {
    private String platFormAlias;
    private String platFormName;
    /**
     * Stores the listener and the icon by reference. Both stay reachable, along with any View the
     * listener captures, for as long as this entity is held.
     */
    private View.OnClickListener listener;
    private Bitmap platFormIcon;

    public String getPlatFormAlias() {
        return platFormAlias;
    }

    public void setPlatFormAlias(String platFormAlias) {
        this.platFormAlias = platFormAlias;
    }

    public String getPlatFormName() {
        return platFormName;
    }

    public void setPlatFormName(String platFormName) {
        this.platFormName = platFormName;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public Bitmap getPlatFormIcon() {
        return platFormIcon;
    }

    public void setPlatFormIcon(Bitmap platFormIcon) {
        this.platFormIcon = platFormIcon;
    }
}
