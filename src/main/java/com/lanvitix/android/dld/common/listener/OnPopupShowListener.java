/*
 * Declares one callback method, which passes the listener a Banner for showing as a popup.
 */
package com.lanvitix.android.dld.common.listener;

import com.lanvitix.android.dld.data.model.content.Banner;

public interface OnPopupShowListener {
    void onPopupshow(Banner banner);
}
