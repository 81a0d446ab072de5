package com.welvavex.buildings.sketchup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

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
 * Alert_FullScreen 7. PlaceHolder (Entry placeholders)
 * 
 * Resultcode 200 is returned if positive button is clicked Resultcode 201 is
 * returned if negative button is clicked Resultcode 202 is returned if neutral
 * button is clicked
 * 
 ******************************************************************************/
public class AlertDialogActivity extends SketchUpBaseActivity {
	// region fields

	private static final String LOG_TAG = "MMV_AlertDialog";
	private TextView titleView;
	private TextView messageView;
	private Button positiveButton;
	private Button negativeButton;
	private Button neutralButton;
	private Intent intent;
	private boolean isBackHandled = false;

	// endregion fields

	// region life cycle

	public void onBackPressed() {
		// Reports 203 only when the caller passed "Back" as true, then clears the flag.
		if (isBackHandled) {
			setResult(203, intent);
			isBackHandled = false;
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// the intent for applying theme to be set
		intent = getIntent();
		if (intent != null) {
			// Only the presence of the extra matters, not its value.
			boolean fullScreen = intent.hasExtra("Alert_FullScreen");
			if (fullScreen) {
				super.setTheme(R.style.ModelViewerAlert);
			}
		}

		// super needs to be called after setting theme to be set
		super.onCreate(savedInstanceState);

		// initialize contentview and views
		setupContentView();

		setupViews();

		// apply extras from the intent
		Bundle extras = intent.getExtras();
		if (extras != null) {

			if (extras.containsKey("Back")) {
				this.isBackHandled = extras.getBoolean("Back", false);
			}
			applyParameters(extras);
		}
		// Reset home pressed, if back is pressed on alertdialog activty
		Utils.homePressed = false;
	}

	// endregion //life-cycle

	protected void applyTextResource(Bundle parameters, Button button,
			String key) {
		// Shows the button only when its key is present. A value of 0 or below, which is also
		// getInt's default, keeps the current text.
		if (button != null && parameters.containsKey(key)) {
			button.setVisibility(View.VISIBLE);
			int buttonTextResourceValue = parameters.getInt(key);
			if (buttonTextResourceValue > 0) {
				button.setText(buttonTextResourceValue);
			}
		}
	}

	/**
	 * Takes a plain string, not a resource id.
	 */
	protected void applyText(final Bundle parameters, final TextView textview,
			final String key) {
		if (textview != null && parameters.containsKey(key)) {
			textview.setVisibility(View.VISIBLE);
			textview.setText(parameters.getString(key));
		}
	}

	/**
	 * The resource string is a format pattern, and placeholder values fill its slots in order. A
	 * missing key hides the view.
	 */
	protected void applyTextResource(final Bundle parameters,
			final TextView textview, final String key,
			final String[] placeHolderValues) {
		if (textview != null) {
			if (parameters.containsKey(key)) {
				int buttonTextResourceValue = parameters.getInt(key);
				if (buttonTextResourceValue > 0) {
					String checkAlert = String.format(
							getResources().getString(buttonTextResourceValue),
							(Object[]) placeHolderValues);
					textview.setText(checkAlert);
				}
			} else {
				textview.setVisibility(View.GONE);
			}
		}
	}

	protected void applyTextResource(Bundle parameters, TextView textView,
			String key) {
		// Unlike the Button overload, a missing key hides the view.
		if (textView != null) {
			if (parameters.containsKey(key)) {
				int titleTextResourceValue = parameters.getInt(key);
				if (titleTextResourceValue > 0) {
					textView.setText(titleTextResourceValue);
				}
			} else {
				textView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Set the title and button text if any set in the extras and further
	 * specialize them if necessary
	 * 
	 * @param parameters
	 *            extras attached to the intent
	 */
	protected void applyParameters(Bundle parameters) {
		applyTextResource(parameters, titleView, "Title");
		// Button extends TextView, so the positive button goes through the placeholder overload
		// and is hidden when "Positive" is absent.
		if (parameters.containsKey("PlaceHolder")) {
			String[] placeholderValues = parameters
					.getStringArray("PlaceHolder");
			applyTextResource(parameters, positiveButton, "Positive",
					placeholderValues);
		} else {
			// Overload resolution picks the Button version here, which leaves the button as it is
			// when the key is absent.
			applyTextResource(parameters, positiveButton, "Positive");
		}

		applyText(parameters, messageView, "AlertMessageText");

		applyTextResource(parameters, negativeButton, "Negative");
		applyTextResource(parameters, neutralButton, "Neutral");
	}

	protected void setupContentView() {
		setContentView(R.layout.alert_dialog);
	}

	/**
	 * Subclasses override this to bind views from their own layout. Every id looked up here must
	 * exist in it.
	 */
	protected void setupViews() {
		// set some of the UI elements
		titleView = (TextView) findViewById(R.id.title_view);
		titleView.setTypeface(Constants.fontbold);

		messageView = (TextView) findViewById(R.id.message_view);
		messageView.setTypeface(Constants.fontRegular);

		positiveButton = (Button) findViewById(R.id.positive_button);
		positiveButton.setTypeface(Constants.fontRegular);

		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the positive button returns the starting intent as data. Negative and
				// neutral return no data.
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
				setResult(201);
				finish();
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
	 * Detaches background callbacks depth first, then empties each group. AdapterView throws
	 * UnsupportedOperationException from removeAllViews, which is logged and ignored.
	 */
	protected void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			try {
				((ViewGroup) view).removeAllViews();
			} catch (UnsupportedOperationException exception) {
				Log.d(LOG_TAG, "unBindDrawables - caught exception", exception);
			}
		}
	}

	/**
	 * Returns the id of the view whose drawables onDestroy unbinds. Subclasses may return a view
	 * id from their own layout.
	 */
	protected int getRootViewId() {
		return android.R.id.content;
	}
}
