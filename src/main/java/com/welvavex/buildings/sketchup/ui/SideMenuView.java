package com.welvavex.buildings.sketchup.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.MMVAnalytics;
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

/**
 * The home screen's side menu: a panel of SideMenuItemView rows over a dimmed backdrop. A tap on
 * a row closes the menu and calls the row's method on HomeScreenActivity; a tap on the backdrop
 * only closes it.
 */
public class SideMenuView extends FrameLayout implements View.OnClickListener {

    /**
     * Recipient of the feedback mail.
     */
    public static final String kRecipient = "feedback@example.com";

    public SideMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.side_menu, this);
        setOnClickListener(this);
        ViewGroup panel = (ViewGroup) findViewById(R.id.ll_side_menu);
        for (int i = 0; i < panel.getChildCount(); i++) {
            panel.getChildAt(i).setOnClickListener(this);
        }
    }

    public boolean isOpen() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Only one of the sign-in and sign-out rows shows, as nobody or a user is signed in.
     */
    public void open() {
        boolean signedIn = UserInfoManager.getInstance().getSignedInUser() != null;
        findViewById(R.id.menu_sign_in).setVisibility(signedIn ? GONE : VISIBLE);
        findViewById(R.id.menu_sign_out).setVisibility(signedIn ? VISIBLE : GONE);
        setVisibility(VISIBLE);
        MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kUIOperations, MMVAnalytics.GAEventAction.kOpenSideMenu);
    }

    public void close() {
        if (isOpen()) {
            setVisibility(GONE);
            MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kUIOperations, MMVAnalytics.GAEventAction.kCloseSideMenu);
        }
    }

    @Override
    public void onClick(View view) {
        close();
        HomeScreenActivity activity = (HomeScreenActivity) getContext();
        int id = view.getId();
        if (id == R.id.menu_sign_in) {
            activity.signInWarehouse();
        } else if (id == R.id.menu_sign_out) {
            activity.signOutFromWarehouse();
        } else if (id == R.id.menu_tour) {
            activity.tourApp();
        } else if (id == R.id.menu_help) {
            activity.onHelpClicked();
        } else if (id == R.id.menu_forums) {
            activity.onUserForumsClicked();
        } else if (id == R.id.menu_feedback) {
            activity.onFeedbackClicked();
        } else if (id == R.id.menu_rate) {
            activity.onRateAppClicked();
        }
    }
}
