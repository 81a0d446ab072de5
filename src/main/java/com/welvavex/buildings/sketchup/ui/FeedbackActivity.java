/*
 * Shows a feedback form seeded with the NPS response from the launching intent. Send checks
 * connectivity, requires feedback text and accepts an empty or valid email, then mails on a
 * background thread and closes. Cancel closes at once; failed checks show a dialog and keep the
 * form open.
 */
package com.welvavex.buildings.sketchup.ui;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.Constants;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.android.utils.Connectivity;

public class FeedbackActivity extends SketchUpBaseActivity {


    final private String logTag = "MMV_FeedbackActivity";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_nps);
      // getExtras() is not null-checked, so the launching intent must carry extras; the value is
      // captured for later use by the mail thread.
      final  String npsResponse = getIntent().getExtras().getString("NPS_RESPONSE");
       final TextView sendFeedbackTextView = (TextView)findViewById(R.id.tv_sendfeedback);
        final Button sendFeedbackToSketchup = (Button)findViewById(R.id.tv_sendtoSkecthup);
        Button cancelFeedbackToSketchup = (Button)findViewById(R.id.tv_cancel);
        final EditText feedBackHint = (EditText)findViewById(R.id.et_feedback);
        final EditText emailIdHint = (EditText)findViewById(R.id.et_emailId);
        cancelFeedbackToSketchup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });
        sendFeedbackToSketchup.setTypeface(Constants.fontRegular);
        cancelFeedbackToSketchup.setTypeface(Constants.fontRegular);
        feedBackHint.setTypeface(Constants.fontRegular);
        emailIdHint.setTypeface(Constants.fontRegular);
        // The placeholder is wrapped in an italic HTML tag and parsed, so the hint shows in
        // italics.
        emailIdHint.setHint(Html.fromHtml("<i>" + getString(R.string.ContactEmailPlaceholderText) + "</i>"));
        sendFeedbackTextView.setTypeface(Constants.fontRegular);

        sendFeedbackToSketchup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Connectivity.isConnected()) {
                    // Feedback is trimmed, so whitespace-only text counts as empty; the email is
                    // not trimmed before validation.
                    final String feedBack = feedBackHint.getText().toString().trim();
                    final String emailID = emailIdHint.getText().toString();
                    // An empty email passes because the address is optional; a non-empty one must
                    // satisfy Utils.isEmailIdValid.
                    boolean isValidEmail = (emailID.isEmpty() || (!emailID.isEmpty() && Utils.isEmailIdValid(emailID)));
                    if(feedBack.equals("") || !isValidEmail) {
                        // An invalid email takes priority: with both fields bad, only the
                        // invalid_email dialog shows. invalid_fb appears only when the email is
                        // acceptable and the feedback is empty.
                        if(isValidEmail)
                            showAlertDialog(125,-1, R.string.invalid_fb, R.string.Dismiss);
                        else
                            showAlertDialog(125,-1, R.string.invalid_email, R.string.Dismiss);
                        return;
                    }
                    Thread mailThread  = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(logTag, "Mail sent ");
                            // finish is posted to the UI thread before sendEmail runs, so the
                            // screen closes without waiting for the send to complete.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                            Utils.sendEmail(npsResponse, feedBack, emailID);

                        }
                    });
                    mailThread.start();
                }else{
                    // Without connectivity, no input is read or validated, and the form stays
                    // open.
                    showConnectionErrorDialog(R.string.connection_error_msg,
                            R.string.Dismiss, R.string.connection_error_title);
                }
            }
        });
    }

}
