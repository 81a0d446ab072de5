package com.welvavex.buildings.sketchup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.Constants;
import com.welvavex.buildings.sketchup.common.Utils;

/*******************************************************************************
 * Alert dialog with buttons. Supports three buttons positive, negative and
 * neutral. Text for these buttons can be set by extras in the intent.
 * 
 * Following extras are accepted by the Alert dialog activity.
 * 
 * 1. Title 2. Positive 3. Negative 4. Neutral 5. AlertMessageText 6.
 * Alert_TextEntry_Passwd
 * 
 * Resultcode 200 is returned if positive button is clicked Resultcode 201 is
 * returned if negative button is clicked Resultcode 202 is returned if neutral
 * button is clicked
 * 
 ******************************************************************************/
public class AlertDialogTextEntryActivity extends AlertDialogActivity {
	// region fields

	private final String LOG_TAG = "AlertDialogTextEntry";

	/**
	 * These fields shadow the parent's. The parent's calls to setupViews and applyParameters
	 * dispatch to the overrides here, so only these copies are bound.
	 */
	private TextView titleView;
	private TextView messageView;
	private EditText editTextView;
	private Button positiveButton;
	private Button negativeButton;
	private Button neutralButton;
	private Intent intent;
	private boolean isPasswdEntry = false;

	// endregion fields

	// region life cycle
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// the intent for applying theme to be set
		intent = getIntent();
		if (intent != null) {
			boolean fullScreen = intent.hasExtra("Alert_FullScreen");
			if (fullScreen) {
				super.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			}

		}

		// initialize contentview and views
		setupContentView();

		setupViews();

		// apply extras from the intent
		Bundle extras = intent.getExtras();
		if (extras != null) {
			applyParameters(extras);
		}
		// Reset home pressed, if back is pressed on alertdialog activty
		Utils.homePressed = false;

	}

	/**
	 * Set the title,text and button text if any set in the extras and further
	 * specialize them if necessary
	 * 
	 * @param parameters
	 *            extras attached to the intent
	 */
	protected void applyParameters(Bundle parameters) {
		applyTextResource(parameters, titleView, "Title");
		applyText(parameters, messageView, "AlertMessageText");
		applyTextResource(parameters, positiveButton, "Positive");
		applyTextResource(parameters, negativeButton, "Negative");
		applyTextResource(parameters, neutralButton, "Neutral");
		// A missing key means plain text entry.
		isPasswdEntry = parameters.getBoolean("Alert_TextEntry_Passwd", false);
		if (isPasswdEntry == true) {
			// mask password input
			editTextView.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			editTextView.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}

	@Override
	protected void setupContentView() {
		setContentView(R.layout.alert_dialog_text_entry);
	}

	@Override
	protected void setupViews() {
		// set some of the UI elements
		titleView = (TextView) findViewById(R.id.title_view);
		titleView.setTypeface(Constants.fontbold);

		messageView = (TextView) findViewById(R.id.message_view);
		messageView.setTypeface(Constants.fontRegular);

		editTextView = (EditText) findViewById(R.id.et_text_entry);
		editTextView.setTypeface(Constants.fontRegular);

		editTextView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						Log.d(LOG_TAG, "onEditorAction called");
						// Returning false leaves the editor's default handling of the action in
						// place.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							sendActivityResult();
						}
						return false;
					}
				});

		positiveButton = (Button) findViewById(R.id.positive_button);
		positiveButton.setTypeface(Constants.fontRegular);

		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(200, intent);
				finish();
				return;
			}
		});

		negativeButton = (Button) findViewById(R.id.negative_button);
		negativeButton.setTypeface(Constants.fontRegular);

		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The negative button submits the entry instead of cancelling.
				sendActivityResult();
				return;
			}
		});

		neutralButton = (Button) findViewById(R.id.neutral_button);
		neutralButton.setTypeface(Constants.fontRegular);

		neutralButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(202);
				finish();
				return;
			}
		});
	}

	/**
	 * Exact, case-sensitive comparison with a fixed string.
	 */
	private boolean validateText() {
		String inputText = editTextView.getText().toString();

		if (inputText.compareTo("<DEV_PASSWORD>") == 0) {
			return true;
		}
		return false;
	}

	private void sendActivityResult() {
		// On a match, "dev_passwd_status" is set to true. A mismatch shows a toast and keeps the
		// dialog open.
		if (isPasswdEntry == true) {
			if (validateText()) {
				intent.putExtra("dev_passwd_status", true);
			} else {
				Toast.makeText(this, "Wrong Password", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		} else {
			String text = editTextView.getText().toString();
			// Empty text keeps the dialog open without feedback.
			if (TextUtils.isEmpty(text)) {
				return;
			} else {
				intent.putExtra("dev_passwd_text", text);
			}

		}
		// Both modes report 201, the same code the parent's negative button uses. Callers tell the
		// two modes apart by the extras.
		setResult(201, intent);
		finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.getRootViewId() > 0) {
			View rootVw = findViewById(this.getRootViewId());
			if (rootVw != null) {
				unbindDrawables(rootVw);
			}
			System.gc();
		}
		System.gc();
		System.runFinalization();
		System.gc();
	}

	/**
	 * Overridden so onDestroy unbinds the drawables of this screen's content view.
	 */
	@Override
	protected int getRootViewId() {
		return android.R.id.content;
	}

}
