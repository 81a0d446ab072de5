/*
 * Shows the get-started screen, whose sign-in button opens SignInActivity for a result and whose
 * long press toggles stage URL mode. A sign-out reason stored statically through
 * setSignOutReasonMessage is shown once in a dialog on the next resume and then cleared. Back asks
 * whether to exit, and onActivityResult handles the results of both that dialog and sign-in.
 */
package com.welvavex.buildings.sketchup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

public class GetStartedActivity extends SketchUpBaseActivity {

    private static final int INTENT_CODE_EXIT_APP = 100;
    private static final int INTENT_CODE_SIGN_IN = 1000;
    /**
     * Static, so it can be set before this activity exists and is read by whichever instance
     * resumes next.
     */
    private static String sSignOutReasonMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_started);
        findViewById(R.id.signInButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GetStartedActivity.this, SignInActivity.class);
                // SINGLE_TOP reuses a SignInActivity already at the top of the stack instead of
                // starting a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("SignInStatus", true);
                startActivityForResult(intent, INTENT_CODE_SIGN_IN);
            }
        });
        findViewById(R.id.signInButton).setOnLongClickListener(new StageUrlLongClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (GetStartedActivity.sSignOutReasonMessage != null && GetStartedActivity.sSignOutReasonMessage.length() > 0) {
            showAlertDialog(133,
                    R.string.Try_Again, GetStartedActivity.sSignOutReasonMessage, R.string.Dismiss);
            GetStartedActivity.sSignOutReasonMessage = null;
        }
    }

    @Override
    public void onBackPressed() {
        showAlertDialog(INTENT_CODE_EXIT_APP, R.string.exit_title, R.string.exit_message, R.string.Yes, R.string.No);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case INTENT_CODE_EXIT_APP:
                // Uses the same request code passed to showAlertDialog in onBackPressed; on result
                // 200 the task is sent to the background rather than finished.
                if (resultCode == 200) {
                    moveTaskToBack(true);
                }
                break;
            case INTENT_CODE_SIGN_IN:
                // Closes only when sign-in left a signed-in user, so a cancelled sign-in returns
                // to this screen.
                if(UserInfoManager.getInstance().getSignedInUser() != null)
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    public static void setSignOutReasonMessage(String signOutReasonMessage) {
        sSignOutReasonMessage = signOutReasonMessage;
    }
}
