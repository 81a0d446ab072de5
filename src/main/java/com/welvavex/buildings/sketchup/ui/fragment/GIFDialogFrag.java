/*
 * Shows a loading dialog with a WaitingView, an optional title and progress text, and an optional
 * model background image. Callers configure it through the setters before it is shown, because
 * onCreateView reads the fields only once, when it builds the layout. After that, only setProgress
 * and setGIFProgressText change what is visible. onDetach can finish the hosting viewer activity
 * when back-key handling is enabled.
 */
package com.welvavex.buildings.sketchup.ui.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.Constants;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.ui.ModelViewerActivity;
import com.welvavex.buildings.sketchup.ui.WaitingView;
import com.welvavex.buildings.sketchup.ui.helpers.GlideModelDataLoader;
import com.welvavex.buildings.sketchup.warehouse.search.ModelData;

import java.util.Locale;

/**
 * Dialog that shows loading progress
 */
public class GIFDialogFrag extends DialogFragment {

    private static final String LOG_TAG = "MMV_GIFDialogFrag";
    /**
     * This flag is only stored and returned; the dialog never changes it itself.
     */
    private boolean isGifShown;
    private int mGIFThemeColor;
    /**
     * -1 means no logo drawable was set, and onCreateView then uses the default loading drawable.
     */
    private int gifLogoBackgroundResID = -1;
    private String gifText = "";
    private TextView gifProgTextView = null;
    private boolean bShowGIFText = false;
    private Model mGIFModelEntity = null;
    private ModelData mGIFModelData = null;
    private boolean mFinishOnBackKey = false;
    private boolean isBGWhite = false;
    private boolean bShowGIFProgText = false;
    private String gifProgText = "";

    /**
     * The theme and the isViewer flag go in the arguments bundle, which onCreate reads, so they
     * are restored when the fragment is recreated.
     */
    public static GIFDialogFrag newInstance(int theme, boolean isViewer) {
        Bundle args = new Bundle();
        args.putInt("theme", theme);
        args.putBoolean("isViewer", isViewer);
        GIFDialogFrag gifDialog = new GIFDialogFrag();
        gifDialog.setArguments(args);

        return gifDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        setStyle(DialogFragment.STYLE_NO_TITLE, bundle.getInt("theme"));
        // isViewer picks the white layout and the plain placeholder background.
        isBGWhite = bundle.getBoolean("isViewer");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout pbLayout = null;

        if (isBGWhite) {
            pbLayout = (RelativeLayout) inflater.inflate(R.layout.progress_bar_white, container, false);
        } else {
            pbLayout = (RelativeLayout) inflater.inflate(R.layout.progress_bar, container, false);
        }

        if (gifLogoBackgroundResID != -1) {
            ImageView bgLogo = (ImageView) pbLayout.findViewById(R.id.iv_prog_bg);
            bgLogo.setImageResource(gifLogoBackgroundResID);
        }

        ImageView pbWindowBg = (ImageView) pbLayout.findViewById(R.id.iv_prog_window_bg);
        // Model data wins over a Model. With neither, only the white layout shows the placeholder,
        // scaled to fit.
        if (mGIFModelData != null) {

            Glide.with(this).using(new GlideModelDataLoader(getActivity())).load(mGIFModelData).dontAnimate().centerCrop().placeholder(R.drawable.model_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pbWindowBg);
        } else if (mGIFModelEntity != null) {
            Glide.with(this).load(mGIFModelEntity.getBaseEntity()).dontAnimate().centerCrop().placeholder(R.drawable.model_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pbWindowBg);
        } else if (isBGWhite) {
            pbWindowBg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            pbWindowBg.setImageResource(R.drawable.model_placeholder);
        }

        TextView pbTitle = (TextView) pbLayout.findViewById(R.id.tv_pb_title);
        pbTitle.setTypeface(Constants.fontRegular);
        // setGIFText ignores null, so once a title is set it stays shown for this fragment.
        if (bShowGIFText && gifText != null) {
            pbTitle.setText(gifText);
            pbTitle.setVisibility(View.VISIBLE);
        } else {
            pbTitle.setVisibility(View.GONE);
        }

        gifProgTextView = (TextView) pbLayout.findViewById(R.id.tv_prog_text);
        gifProgTextView.setTypeface(Constants.fontRegular);
        
        if (bShowGIFProgText) {
            gifProgTextView.setVisibility(View.VISIBLE);
            gifProgTextView.setText(gifProgText);
        } else {
            gifProgTextView.setVisibility(View.GONE);
        }

        Drawable temp;
        // The logo drawable's minimum size sets the WaitingView bounds.
        if (gifLogoBackgroundResID == -1) {
            temp = getResources().getDrawable(R.drawable.model_viewer_loading);
        } else {
            temp = getResources().getDrawable(gifLogoBackgroundResID);
        }

        WaitingView cv_loading = (WaitingView) pbLayout.findViewById(R.id.cv_waitingview);
        cv_loading.setBounds(temp.getMinimumWidth(), temp.getMinimumHeight());
        // The colour is 0 if setGIFThemeColor was never called.
        cv_loading.setColor(mGIFThemeColor);

        return pbLayout;
    }

    public void setGifShown(boolean isGifShown) {
        this.isGifShown = isGifShown;
    } 

    public boolean isGifShown() {
        return isGifShown;
    }

    /**
     * Each overload clears the other source, so only one background is loaded.
     */
    public void setGIFBackground(ModelData backGroundModelData) {
        mGIFModelData = backGroundModelData;
        mGIFModelEntity = null;
    }    

    public void setGIFBackground(Model backGroundModel) {
        mGIFModelEntity = backGroundModel;
        mGIFModelData = null;
    }
    
    public void setGIFLogoBackground(int resID) {
        gifLogoBackgroundResID = resID;
    }   
    
    public void setGIFThemeColor(int progressColor) {
        mGIFThemeColor = progressColor;
    }
    
    public void setGIFText(String text) {
        if (text != null) {
            bShowGIFText = true;
            gifText = text;
        }
    }
    
    /**
     * Does nothing before onCreateView. A value of 150 shows as 100% and 42 as 42%, -1 hides the
     * text, and other negative values leave it as is. It does not change bShowGIFProgText, so a
     * rebuilt view falls back to the stored progress text.
     */
    public void setProgress(int progress) {
        if (gifProgTextView == null) 
            return;
        
        if (progress >= 0) {
            if (progress >100) {
                progress = 100;
            } 
            gifProgTextView.setVisibility(View.VISIBLE);
            gifProgTextView.setText(String.format(Locale.getDefault(), "%d%%", progress));
        } else if (progress == -1) { //-1 represents don't show percentage
            gifProgTextView.setVisibility(View.GONE);
        } 
    }
    
    public void setGIFProgressText(String progressText) {
        if (progressText != null){
            // An empty string clears the stored text for the next view build but does not hide
            // text already on screen. Non-empty text is shown at once if the view exists.
            if (progressText.compareTo("") != 0) {
                bShowGIFProgText = true;
                gifProgText = progressText;
            } else {
                bShowGIFProgText = false;
                gifProgText = "";
            }
            if(bShowGIFProgText && gifProgTextView != null) {
                Log.d(LOG_TAG, "setGIFProgressText called " + progressText);
                gifProgTextView.setVisibility(View.VISIBLE);
                gifProgTextView.setText(progressText);
            }
        }
    }
    
    // When set, detaching this dialog finishes the hosting ModelViewerActivity
    public void setBackKeyHandling(boolean finishOnBackKey) {
        mFinishOnBackKey = finishOnBackKey;
    }
    
    @Override
    public void onDetach() {
        if (mFinishOnBackKey) {
            Activity curActivity = getActivity();
            // This compares exact classes, so subclasses of ModelViewerActivity are not finished.
            if (curActivity.getClass() == ModelViewerActivity.class) {
                curActivity.finish();
            }
        }
        super.onDetach();
    }
}
