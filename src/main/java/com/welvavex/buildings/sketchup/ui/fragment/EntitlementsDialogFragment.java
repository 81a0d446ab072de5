package com.welvavex.buildings.sketchup.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.MMVAnalytics;
import com.welvavex.buildings.sketchup.jni.EntitlementsManager;
import com.welvavex.buildings.sketchup.jni.EntitlementsManager.EEntitlementsFailure;

/**
 * Dialog for displaying entitlements failures
 */
public class EntitlementsDialogFragment extends DialogFragment {

    /**
     * Must be set through setFailure before the dialog is created; onCreateDialog and onDismiss
     * both dereference it.
     */
    EntitlementsManager.EEntitlementsFailure failure;
    private Listener mListener;
    boolean didRetry;
    private AlertDialog dialog;
    private ProgressBar progressBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the Listener so we can send events to the host
            mListener = (Listener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(getActivity().toString() + " must implement EntitlementsDialogFragment.Listener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
        // Get the layout inflater
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.entitlements_dialog_fragment, null);
        progressBar = view.findViewById(R.id.progressBar);
        // Hidden until a retry starts.
        progressBar.setVisibility(View.GONE);

        // Inflate and set the layout for the dialog
        builder.setView(view)
            .setMessage(failure.getMessage());


        if (failure == EEntitlementsFailure.eInvalidAuthToken) {
            builder.setPositiveButton(failure.getButtonTitle(), new DialogInterface.OnClickListener() {
                 @Override
                public void onClick(DialogInterface dialog, int id) {
                     mListener.onSignInButtonClick(EntitlementsDialogFragment.this);

                }
            });
        } else if (failure == EEntitlementsFailure.eDeviceDeauthorized) {
            builder.setPositiveButton(failure.getButtonTitle(), new DialogInterface.OnClickListener() {
                 @Override
                public void onClick(DialogInterface dialog, int id) {
                     mListener.onSignOutButtonClick(EntitlementsDialogFragment.this);
                }
            });
        } else {
            // positive button clicked (TRY_AGAIN)
            builder.setPositiveButton(failure.getButtonTitle(), null);
        }

        // check whether negative button is needed or not
        if (failure.getDismissButtonTitle() != null) {
            // negative button clicked (DISMISS)
            builder.setNegativeButton(failure.getDismissButtonTitle(), null);
        }

        // An invalid auth token can only be left through the sign-in button.
        this.setCancelable(failure != EEntitlementsFailure.eInvalidAuthToken);

        dialog = builder.create();
        return dialog;
    }

    /**
     * The button is looked up here rather than in onCreateDialog, once the dialog exists. Putting
     * the listener on the Button itself replaces AlertDialog's handler, which would otherwise
     * dismiss on click. The button is matched by its text.
     */
    @Override
    public void onResume() {
        super.onResume();

        // override the positive button OnClick so we can keep showing the dialog until entitlements finishes
        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (btn != null && btn.getText().equals(getString(R.string.Try_Again))) {
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The first tap starts the retry and turns the button into Cancel. A
                        // second tap clears didRetry and dismisses.
                        if (!didRetry) {
                            didRetry = true;
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.Cancel);
                            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            dialog.setMessage(getResources().getString(R.string.please_wait));

                            // Each retry registers a new listener, and the result comes back
                            // through onInitFinished.
                            EntitlementsManager.getInstance().initHeartBeat(new EntitlementsInitListener());
                        } else {
                            didRetry = false;
                            dismiss();
                        }
                    }
                });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, including after a retry or a cancel.
        MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kEntitlements.getString(), failure.getAnalyticsLabel(), "", failure.getNativeValue());

        super.onDismiss(dialog);
    }

    /**
     * The activity that creates an instance of this DialogFragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it.
     */
    public interface Listener {
        public void onRetryFinished(EntitlementsDialogFragment dialog);
        public void onSignInButtonClick(EntitlementsDialogFragment dialog);
        public void onSignOutButtonClick(EntitlementsDialogFragment dialog);
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public EntitlementsDialogFragment setFailure(EEntitlementsFailure failure) {
        this.failure = failure;
        return this;
    }

    private class EntitlementsInitListener implements EntitlementsManager.InitListener {
        @Override
        public void onInitFinished() {
            // A finished init is ignored if the user cancelled (didRetry cleared) or the fragment
            // is already being removed.
            if (didRetry && !isRemoving()) {
                EntitlementsManager manager = EntitlementsManager.getInstance();
                manager.getEntitlementsFailure();
                // notify the host of the retry result and dismiss this dialog
                mListener.onRetryFinished(EntitlementsDialogFragment.this);
                dismiss();
            }
        }
    }
}
