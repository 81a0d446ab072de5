/*
 * Feeds a home-screen GridView with cells that show either local entities (BaseEntity rows backed
 * by the database) or remote files (CloudFile rows), depending on the view type passed to
 * storeModelList. getView binds each recycled cell through a HomeCellHolder, restores which face
 * of its two-sided ViewFlipper is showing from flipController, and wires a click listener that
 * turns taps into HomeScreenListener calls by the holder's current position. Download and update
 * progress arrive later through the update methods, which find the on-screen cell by index or id
 * and patch its views directly, doing nothing for cells scrolled out of view. storeModelList must
 * run before the grid asks for views, since it creates the flip-state map that getView and
 * removeModelFromList read.
 */
package com.welvavex.buildings.sketchup.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.cloudimporter.CloudFile;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.Constants;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.Collection;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.ui.helpers.AnimationFactory;
import com.welvavex.buildings.sketchup.ui.helpers.HomeScreenListener;
import com.welvavex.buildings.sketchup.ui.helpers.ProgressBarAnimation;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Rows live in the untyped models list and are cast by currentViewType: BaseEntity when the type
 * is kLocal, CloudFile for every other type, so the list contents and the view type have to change
 * together through storeModelList.
 */
public class HomeScreenCellAdapter  extends BaseAdapter {
    private final String LOG_TAG = "MMV_HomeScreenCellAdapter";
    /**
     * Receives every user action from the cells; it must be registered through
     * registerHomeListener before the first tap, because the click handlers call it directly.
     */
    private HomeScreenListener listener;
    private final Context context;
    private LayoutInflater inflater = null;
    private List models = null;
    private final HomeCellClickListener homecellclickListener;
    private final DaoWrapper mDaoWrapper;
    /**
     * Whether each row's cell shows its back face, keyed by warehouse id in the local view or
     * CloudFile id otherwise; keying by id instead of position lets the flag follow a row when the
     * list is replaced and survive cell recycling.
     */
    private Map<String, Boolean> flipController = null;
    /**
     * Cache of id to list position, filled lazily by getModelIndex; it is cleared whenever the
     * list changes because any removal or replacement shifts positions.
     */
    private Map<String, Integer> mModelIdIndexMap = null;
    /**
     * Decides how rows are cast and which id identifies them: kLocal means BaseEntity rows,
     * anything else CloudFile rows.
     */
    private AppEnums.CloudType currentViewType;


    /**
     * Starts with an empty list so getCount is 0 until storeModelList runs; flipController stays
     * null until then.
     */
    public HomeScreenCellAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(models==null)
        {
            models = new ArrayList();
        }
        // One listener instance serves the download, delete, launch and author views of every
        // cell, because it learns the row from the clicked view's tag rather than from its own
        // state.
        this.homecellclickListener = new HomeCellClickListener();
        this.mDaoWrapper = DaoWrapper.getInstance(context);
        mModelIdIndexMap = new HashMap<String, Integer>();
    }

    /**
     * Asks the grid to rebind every visible cell through getView.
     */
    public void setPremium(boolean value)
    {
        notifyDataSetChanged();
    }

    /**
     * Applies the model layout to both faces of the flipper: the three front tiles and the three
     * back tiles are passed to Utils separately.
     */
    private void setModelUI(View viewerside, View rendererside, View optionsside, View fv_viewerside, View fv_rendererside, View fv_optionsside)
    {
        Utils.setModelFrontUI(viewerside, rendererside, optionsside);

        Utils.setModelBackUI(fv_viewerside, fv_rendererside, fv_optionsside);

    }

    /**
     * Same as setModelUI but with the collection layout, used for local collections and for cloud
     * folders.
     */
    private void setCollectionUI(View viewerside, View rendererside, View optionsside, View fv_viewerside, View fv_rendererside, View fv_optionsside)
    {
        Utils.setCollectionFrontUI(viewerside, rendererside, optionsside);

        Utils.setCollectionBackUI(fv_viewerside, fv_rendererside, fv_optionsside);

    }

    /**
     * Removes one row by position; this method does not notify the grid, so the caller has to
     * trigger the refresh.
     */
    public void removeModelFromList(int position)
    {
        Object model = models.get(position);
        // Flip state is dropped only in the local view; in cloud views the id stays in
        // flipController until the next storeModelList trims it with retainAll.
        if(currentViewType == AppEnums.CloudType.kLocal)
            flipController.remove(((BaseEntity)model).getWarehouseid());

        models.remove(position);
        // Every position after the removed one shifts down by one, so the whole id-to-index cache
        // is discarded rather than patched; getModelIndex rebuilds entries on demand.
        mModelIdIndexMap.clear();

    }

    /**
     * Replaces the rows with the given list and reconciles flip state by id: ids still present
     * keep their back-face flag, ids that left are dropped, new ids start on the front face.
     * notifyDataSetChanged is only called when flipController already existed, so on the very
     * first call the caller must trigger the refresh.
     */
    public void storeModelList(List models, AppEnums.CloudType currentViewType)
    {
        if(this.models!=null)
        {
            this.models.clear();
            mModelIdIndexMap.clear();
        }
        if(this.models == null)
        {
            this.models = new ArrayList();
        }
        this.currentViewType = currentViewType;
        // addAll copies the references into the adapter's own list, so later changes to the
        // caller's list do not alter the adapter's rows.
        this.models.addAll(models);
        // First call: every id starts on the front face (false).
        if(flipController == null)
        {
            flipController = new HashMap<String, Boolean>();
            Iterator<Object> iterator =   models.iterator();
            String modelId;
            while (iterator.hasNext())
            {
                Object model = iterator.next();
                if(currentViewType == AppEnums.CloudType.kLocal)
                    modelId = ((BaseEntity)model).getWarehouseid();
                else
                    modelId = ((CloudFile)model).id;

                flipController.put(modelId, false);
            }
        }
        else
        {
            // Collects the ids of the new list, skipping null rows, so flip entries for vanished
            // rows can be pruned.
            List<String> keys = new ArrayList<String>();
            Log.d(LOG_TAG, "size" + models.size());
            Iterator<Object> iterator =   models.iterator();
            Object model;
            while (iterator.hasNext())
            {
               model = iterator.next();
                if(model != null)
                {
                    if(currentViewType == AppEnums.CloudType.kLocal)
                        keys.add(((BaseEntity)model).getWarehouseid());
                    else
                        keys.add(((CloudFile)model).id);
                }
            }
            // retainAll on the key set removes map entries whose id no longer appears and keeps
            // the flag of ids that stay. Example: old map {a:true, b:false} with new ids [a, c]
            // leaves {a:true}, then the loop below adds c:false.
            flipController.keySet().retainAll(keys);
            // Sizes differ when new ids are missing from the map; duplicate ids in the new list
            // also make keys longer than the map, which only reruns the add loop without adding
            // anything.
            if(!(flipController.size() == keys.size()))
            {
                Iterator<String> iterator1 =  keys.iterator();
                String key;
                while (iterator1.hasNext())
                {
                    key = iterator1.next();
                    if(!flipController.containsKey(key))
                        flipController.put(key, false);
                }
            }
            keys.clear();
            Log.d(LOG_TAG, "flipController size:" + flipController.size());
            notifyDataSetChanged();
        }

    }

    /**
     * Replaces any earlier listener; only one receives callbacks.
     */
    public void registerHomeListener(HomeScreenListener listener)
    {
        this.listener=listener;
    }

    /**
     * Dispatches taps by the view's id. Every view it is attached to must carry the cell's
     * HomeCellHolder as its tag, and the row comes from holder.position, which getView rewrites on
     * each bind so recycled cells report their current row.
     */
    private class HomeCellClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {
            HomeCellHolder ev = (HomeCellHolder) v.getTag();
            int pos = ev.position;
            int id = v.getId();
            // On tablets the info button flips the cell in place and records the back face as
            // showing; on other devices it hands the row to the listener instead.
            if (id == R.id.iv_info) {
                if(Utils.isTablet(HomeScreenCellAdapter.this.context))
                {
                    Log.d(LOG_TAG, "ParentView instance of" + ev.viewFlipper.getClass().getName());
                    ViewAnimator homeCell = (ViewAnimator) ev.viewFlipper;
                    AnimationFactory.flipTransition(homeCell, AnimationFactory.FlipDirection.LEFT_RIGHT, 350);
                    // Recording true by id lets getView show the back face again when this cell is
                    // recycled and rebound.
                    if(currentViewType == AppEnums.CloudType.kLocal)
                        flipController.put(((BaseEntity) models.get(pos)).getWarehouseid(), true);
                    else
                        flipController.put(((CloudFile) models.get(pos)).id, true);
                    final ViewAnimator tempView = homeCell;
                    // After the flip the in and out animations are removed, so the plain
                    // setDisplayedChild calls in getView switch faces instantly on recycled cells
                    // instead of replaying a flip.
                    homeCell.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tempView.setOutAnimation(null);
                            tempView.setInAnimation(null);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                else
                    listener.onModelInfoClicked(pos);
            } else if (id == R.id.iv_back) {
                // The back button reverses the flip and marks the row as front face; unlike the
                // info button it does this on every device type.
                ViewAnimator homeCell = (ViewAnimator) ev.viewFlipper;
                AnimationFactory.flipTransition(homeCell, AnimationFactory.FlipDirection.RIGHT_LEFT, 350);
                if(currentViewType == AppEnums.CloudType.kLocal)
                    flipController.put(((BaseEntity) models.get(pos)).getWarehouseid(), false);
                else
                    flipController.put(((CloudFile) models.get(pos)).id, false);
                final ViewAnimator tempView = homeCell;
                homeCell.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tempView.setOutAnimation(null);
                        tempView.setInAnimation(null);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else if (id == R.id.tv_authorname) {
                // Author search only fires when a name is shown, and then for either a collection
                // or a model that is not bundled and has a warehouse id.
                String contentEntered = ev.authorName.getText().toString();
                if (!TextUtils.isEmpty(contentEntered)) {
                    BaseEntity base = (BaseEntity) models.get(pos);
                    if (base.getCollection() != null || (base.getCollection() == null && base.getModel().getStatus() != AppEnums.ModelStatus.BundledModel.ordinal()
                            && base.getWarehouseid() != null)) {
                        listener.onAuthorSearchClicked(pos);
                    }
                }
            } else if (id == R.id.iv_download) {
                // In the local view only models react; a collection row ignores the tap.
                if(currentViewType == AppEnums.CloudType.kLocal)
                {
                    BaseEntity baseEntity = (BaseEntity) models.get(pos);
                    if (baseEntity.getCollection() == null) {
                        int status = baseEntity.getModel().getStatus();
                        Log.d(LOG_TAG, "Model Status at download click " + status + " at pos " + pos + "model update available" + baseEntity.getIsupdateavailable());
                        // Check order matters: a pending update, or an invalid file on a fully
                        // downloaded model, wins over the plain states, so such a row asks for an
                        // update. A bundled model without an update matches no branch and the tap
                        // does nothing.
                        if (baseEntity.getIsupdateavailable() || (!Utils.isAValidskp(baseEntity) && status == AppEnums.ModelStatus.FullyDownloaded.ordinal())) {
                            listener.onupdateClicked(pos);
                        } else if (status == AppEnums.ModelStatus.InProgress.ordinal()) {
                            Log.d(LOG_TAG, "Model Status at Cancelling model download");
                            listener.oncancelDownloadClicked(pos);
                        } else if (status == AppEnums.ModelStatus.NotDownloaded.ordinal()) {
                            listener.onDownloadClicked(pos);
                        }
                    }
                }
                else
                {
                    // Cloud rows: an active download (isCancel) is cancelled first; otherwise a
                    // non-skp file goes to onupdateClicked and an skp file to onDownloadClicked.
                    CloudFile cloudFile = (CloudFile)models.get(pos);
                    if(cloudFile.isCancel)
                        listener.oncancelDownloadClicked(pos);
                    else if(!cloudFile.isSkp)
                        listener.onupdateClicked(pos);
                    else
                        listener.onDownloadClicked(pos);
                }
            } else if (id == R.id.iv_delete) {
                listener.onDeleteClicked(pos);
            } else if (id == R.id.iv_launch) {
                // true marks a launch from the launch button; the thumbnail taps in getView pass
                // false.
                listener.onDirectLaunchClicked(pos, true);
            }
        }
    };



    /**
     * Returns null for every position, so the grid cannot hand back row objects from this adapter.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * The position doubles as the id, so ids are not stable across storeModelList calls.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one cell: reuses the holder stored as the recycled view's tag or inflates a new cell,
     * restores the flip face, attaches click handling, then fills either the local branch
     * (database status, author, summary, Glide thumbnail) or the cloud branch (name, size,
     * download state, placeholder image). Because cells are recycled, each visibility a branch may
     * change has to be set again on every bind, or state from the previous row would carry over.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        HomeCellHolder homeCellHolder;
        View updateColv = null;
        if(convertView==null){
            // Inflated against the grid as parent without attaching, so the grid's layout params
            // apply to the cell.
            updateColv = inflater.inflate(R.layout.home_cell, parent, false);

            homeCellHolder = new HomeCellHolder(updateColv);

            updateColv.setTag(homeCellHolder);

        } else {
            updateColv=convertView;
            homeCellHolder= (HomeCellHolder) convertView.getTag();
        }
        final View imgview_parent = updateColv;
        // Written on every bind so the click listener resolves taps to the row this view currently
        // shows, not the row it was first inflated for.
        homeCellHolder.position = position;
        // The AR badge is hidden for every row on every bind.
        homeCellHolder.tryARBadgeView.setVisibility(View.GONE);
        final ImageView downloadView = homeCellHolder.downloadView;
        ImageView deleteView = (ImageView)homeCellHolder.deleteView;
        ImageView launchimageview =  (ImageView)homeCellHolder.launchImageView;
        // The six tile views are looked up on each bind rather than held in HomeCellHolder, and
        // passed to setModelUI or setCollectionUI.
        View fv_vnRside = updateColv.findViewById(R.id.first_tile);
        View fv_renderSide = updateColv.findViewById(R.id.second_tile);
        View fv_optionsSide = updateColv.findViewById(R.id.third_tile);
        View bv_ViewnRside = updateColv.findViewById(R.id.bv_first_tile);
        View bv_renderSide = updateColv.findViewById(R.id.bv_second_tile);
        View bv_optionsSide = updateColv.findViewById(R.id.bv_third_tile);

        final ViewFlipper flipper = homeCellHolder.viewFlipper;
        // The row's id must be present in flipController, which storeModelList ensures for every
        // non-null row; the comparison unboxes the stored Boolean.
        Object model = models.get(position);
        if (currentViewType == AppEnums.CloudType.kLocal) {
            if (flipController.get(((BaseEntity) model).getWarehouseid()) == true) {
                // Child 1 is the back face and child 0 the front, matching the faces
                // HomeCellHolder reads its badges from.
                flipper.setDisplayedChild(1);
            } else {
                flipper.setDisplayedChild(0);
            }
        }
        else
        {
            if (flipController.get(((CloudFile) model).id) == true) {
                flipper.setDisplayedChild(1);
            } else {
                flipper.setDisplayedChild(0);
            }
        }
        ImageView infoButton = (ImageView)updateColv.findViewById(R.id.iv_info);
        infoButton.setTag(homeCellHolder);
        // Info and back buttons get a new listener on each bind while the other buttons reuse the
        // shared instance; both behave the same because the listener keeps no state.
        infoButton.setOnClickListener(new HomeCellClickListener());
        ImageView infoBackButton = (ImageView)updateColv.findViewById(R.id.iv_back);
        final TextView frontSideModelname = (TextView)updateColv.findViewById(R.id.tv_ModelName);
        final TextView backSideModelName = (TextView)updateColv.findViewById(R.id.tv_modelname_back);
        TextView modelSizeTextView = (TextView)updateColv.findViewById(R.id.tv_modelSize);
        final ImageView thumbnailImageView = homeCellHolder.thumbnailImage;

        infoBackButton.setTag(homeCellHolder);
        infoBackButton.setOnClickListener(new HomeCellClickListener());
        downloadView.setOnClickListener(homecellclickListener);
        downloadView.setTag(homeCellHolder);
        deleteView.setTag(homeCellHolder);
        deleteView.setOnClickListener(homecellclickListener);
        launchimageview.setTag(homeCellHolder);
        launchimageview.setOnClickListener(homecellclickListener);


        frontSideModelname.setTypeface(Constants.fontRegular);
        backSideModelName.setTypeface(Constants.fontRegular);
        modelSizeTextView.setTypeface(Constants.fontRegular);

        final BaseEntity baseEntity;
        // The local branch first restores views a cloud bind may have hidden, then decides per row
        // what to show.
        if(currentViewType == AppEnums.CloudType.kLocal) {
            homeCellHolder.showCollectionBadgeViews();
            homeCellHolder.by.setVisibility(View.VISIBLE);
            homeCellHolder.authorName.setVisibility(View.VISIBLE);
            homeCellHolder.modelInfo.setVisibility(View.VISIBLE);
            launchimageview.setVisibility(View.VISIBLE);
            infoButton.setVisibility(View.VISIBLE);
            baseEntity = (BaseEntity) model;
            Model fv_model = null;
            if (baseEntity != null) {
                if (baseEntity.getCollection() == null) {
                    setModelUI(fv_vnRside, fv_renderSide, fv_optionsSide, bv_ViewnRside, bv_renderSide, bv_optionsSide);
                    // Status comes from a fresh database read of the model rather than from the
                    // list's entity, so a download that moved on since storeModelList is reflected
                    // here.
                    fv_model = mDaoWrapper.getModel(baseEntity.getWarehouseid());
                    if (fv_model != null) {
                        int status = fv_model.getStatus();
                        // Each status sets progress bar, download button and delete button
                        // together: downloaded and bundled show delete only, in progress shows the
                        // bar and a cancel icon, not downloaded shows the download icon.
                        if (status == AppEnums.ModelStatus.FullyDownloaded.ordinal()) {
                            homeCellHolder.progBar.setVisibility(View.GONE);
                            homeCellHolder.downloadView.setVisibility(View.GONE);
                            homeCellHolder.deleteView.setVisibility(View.VISIBLE);
                        } else if (status == AppEnums.ModelStatus.InProgress.ordinal()) {

                            homeCellHolder.progBar.setVisibility(View.VISIBLE);
                            // Progress is downloaded bytes over file size scaled to 0..100, e.g.
                            // 2,500,000 of 10,000,000 bytes gives 0.25 and a progress of 25; a
                            // file size of 0 gives NaN or Infinity, which the int cast turns into
                            // 0 or Integer.MAX_VALUE.
                            float progr = (float) fv_model.getDownloaded_bytes() / fv_model.getFilesize();
                            homeCellHolder.progBar.setProgress((int) (progr * 100));
                            homeCellHolder.downloadView.setVisibility(View.VISIBLE);
                            homeCellHolder.downloadView.setImageResource(R.drawable.model_close_selector);
                            homeCellHolder.deleteView.setVisibility(View.INVISIBLE);
                        } else if (status == AppEnums.ModelStatus.NotDownloaded.ordinal()) {
                            homeCellHolder.progBar.setVisibility(View.GONE);
                            homeCellHolder.downloadView.setVisibility(View.VISIBLE);
                            homeCellHolder.downloadView.setImageResource(R.drawable.download_selector);
                            homeCellHolder.deleteView.setVisibility(View.INVISIBLE);
                        } else if (status == AppEnums.ModelStatus.BundledModel.ordinal()) {
                            homeCellHolder.progBar.setVisibility(View.GONE);
                            homeCellHolder.downloadView.setVisibility(View.GONE);
                            homeCellHolder.deleteView.setVisibility(View.VISIBLE);
                            homeCellHolder.authorName.setEnabled(false);
                        }

                        // Checked after the status block so an available update replaces whatever
                        // icon the status chose and makes the button visible even for downloaded
                        // or bundled models.
                        if (fv_model.getBaseEntity().getIsupdateavailable()) {
                            homeCellHolder.downloadView.setVisibility(View.VISIBLE);
                            homeCellHolder.downloadView.setImageResource(R.drawable.update_selector);
                        }

                        // A fully downloaded model whose file fails Utils.isAValidskp gets the
                        // button back: an update icon for the local server type, an alert icon for
                        // TConnect, Dropbox or SD card, and the earlier image for any other type.
                        // The click handler routes such rows to onupdateClicked.
                        if (status == AppEnums.ModelStatus.FullyDownloaded.ordinal() && !Utils.isAValidskp(baseEntity)) {
                            homeCellHolder.downloadView.setVisibility(View.VISIBLE);
                            int servertype = fv_model.getBaseEntity().getServertype();
                            if (servertype == AppEnums.CloudType.kLocal.ordinal()) {
                                homeCellHolder.downloadView.setImageResource(R.drawable.update_selector);
                            } else if ((servertype == AppEnums.CloudType.kTConnect.ordinal()) ||
                                    (servertype == AppEnums.CloudType.kDropbox.ordinal()) || (servertype == AppEnums.CloudType.kSDCard.ordinal())) {
                                homeCellHolder.downloadView.setImageResource(R.drawable.alert_selector);
                            }

                        }
                        launchimageview.setVisibility(View.VISIBLE);
                        modelSizeTextView.setVisibility(View.VISIBLE);
                        modelSizeTextView.setText(Utils.getFileSize(fv_model.getFilesize()));
                        // Model rows carry no count badge, overriding the showCollectionBadgeViews
                        // call at the start of this branch.
                        homeCellHolder.hideCollectionBadgeViews();
                    }
                } else {
                    setCollectionUI(fv_vnRside, fv_renderSide, fv_optionsSide, bv_ViewnRside, bv_renderSide, bv_optionsSide);
                    // Collections have no download, delete, launch or size, so all are hidden;
                    // INVISIBLE keeps their space in the layout.
                    homeCellHolder.progBar.setVisibility(View.INVISIBLE);
                    deleteView.setVisibility(View.INVISIBLE);
                    downloadView.setVisibility(View.INVISIBLE);
                    launchimageview.setVisibility(View.INVISIBLE);
                    modelSizeTextView.setVisibility(View.INVISIBLE);
                    Collection collection = baseEntity.getCollection();
                    // The badge shows sub-collections plus models, e.g. 2 collections and 9 models
                    // display 11.
                    if (collection != null)
                        homeCellHolder.setCollectionTag((collection.getCollectionCount() + collection.getModelsCount()));

                }
                frontSideModelname.setText(baseEntity.getTitle());
                backSideModelName.setText(baseEntity.getTitle());

                // Null and empty author names are treated alike; then both the by label and the
                // name are hidden.
                String authorName = (baseEntity.getAuthorname() != null && baseEntity.getAuthorname().compareTo("") != 0) ? baseEntity.getAuthorname() : "";
                if(authorName.compareTo("") == 0)
                {
                    homeCellHolder.by.setVisibility(View.INVISIBLE);
                    homeCellHolder.authorName.setVisibility(View.INVISIBLE);
                }
                else
                {
                    homeCellHolder.authorName.setText(baseEntity.getAuthorname());
                    homeCellHolder.authorName.setVisibility(View.VISIBLE);
                    homeCellHolder.by.setVisibility(View.VISIBLE);
                }
                // The underline marks the name as tappable; a tap goes through the shared listener
                // to onAuthorSearchClicked.
                SpannableString content = new SpannableString(homeCellHolder.authorName.getText());
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                homeCellHolder.authorName.setText(content);
                homeCellHolder.authorName.setClickable(true);
                homeCellHolder.authorName.setTag(homeCellHolder);
                homeCellHolder.authorName.setOnClickListener(homecellclickListener);
                homeCellHolder.authorName.setEnabled(true);

                // The Utils.appendNewlineTo result is preferred; when it yields null the raw
                // summary is shown instead.
                String modelsummary = Utils.appendNewlineTo(baseEntity.getSummary());
                if (modelsummary != null) {
                    homeCellHolder.modelInfo.setText(modelsummary);
                } else {
                    modelsummary = baseEntity.getSummary();
                    homeCellHolder.modelInfo.setText(modelsummary);
                }
                homeCellHolder.modelInfo.setMovementMethod(new ScrollingMovementMethod());
                // Stops the grid from intercepting the gesture so the summary text can scroll
                // inside the cell; returning false leaves the touch to the TextView itself.
                homeCellHolder.modelInfo.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        parent.requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });
                homeCellHolder.by.setTypeface(Constants.fontRegular);
                homeCellHolder.authorName.setTypeface(Constants.fontRegular);
                homeCellHolder.modelInfo.setTypeface(Constants.fontRegular);


                thumbnailImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Tapping the thumbnail launches the row (false marks a thumbnail launch) and then
                // reloads the thumbnail into the same cell.
                thumbnailImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDirectLaunchClicked(position, false);
                        RefreshThumbNail(imgview_parent, baseEntity);
                    }
                });
                RefreshThumbNail(updateColv, baseEntity);
            }
        }
        else
        {
            // Cloud rows never show author, summary, delete or count badge.
            CloudFile cloudFile = (CloudFile) model;
            if(cloudFile != null)
            {
                frontSideModelname.setText(cloudFile.name);
                backSideModelName.setText(cloudFile.name);
                homeCellHolder.hideCollectionBadgeViews();
                homeCellHolder.by.setVisibility(View.INVISIBLE);
                homeCellHolder.authorName.setVisibility(View.INVISIBLE);
                homeCellHolder.modelInfo.setVisibility(View.INVISIBLE);
                homeCellHolder.deleteView.setVisibility(View.INVISIBLE);

                thumbnailImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDirectLaunchClicked(position, false);
                    }
                });
                thumbnailImageView.invalidate();
                // Glide.clear cancels any load still pending on this recycled ImageView from a
                // local row, so it cannot overwrite the placeholder set below.
                Glide.clear(thumbnailImageView);
                modelSizeTextView.setText(Utils.getFileSize(cloudFile.size));
                // Files get info, size, launch and a download state; folders (isFile false) get
                // the collection layout and a folder placeholder with every action hidden.
                if(cloudFile.isFile) {
                    infoButton.setVisibility(View.VISIBLE);
                    if(cloudFile.status == AppEnums.ModelStatus.InProgress)
                    {
                        homeCellHolder.downloadView.setVisibility(View.VISIBLE);
                        homeCellHolder.downloadView.setImageResource(R.drawable.model_close_selector);
                        // downloadedBytes is a boxed value that may be null before the first
                        // progress report; then the bar is left as it was.
                        if(null != cloudFile.downloadedBytes)
                        {
                            float progr = (float) cloudFile.downloadedBytes / cloudFile.size;
                            homeCellHolder.progBar.setVisibility(View.VISIBLE);
                            homeCellHolder.progBar.setProgress((int) (progr * 100));
                        }
                    }
                    else if(cloudFile.status ==AppEnums.ModelStatus.NotDownloaded)
                    {
                        // SD card files are not offered a download button while not downloaded.
                        if(currentViewType != AppEnums.CloudType.kSDCard) {
                            homeCellHolder.downloadView.setVisibility(View.VISIBLE);
                            homeCellHolder.downloadView.setImageResource(R.drawable.download_selector);
                        }
                        else
                            homeCellHolder.downloadView.setVisibility(View.INVISIBLE);
                        homeCellHolder.progBar.setVisibility(View.INVISIBLE);
                    }
                    else if(cloudFile.status == AppEnums.ModelStatus.FullyDownloaded)
                    {
                        homeCellHolder.downloadView.setVisibility(View.INVISIBLE);
                        homeCellHolder.progBar.setVisibility(View.INVISIBLE);
                        // A downloaded file that is not skp shows the alert icon, which the click
                        // handler turns into onupdateClicked.
                        if(!cloudFile.isSkp) {
                            homeCellHolder.downloadView.setVisibility(View.VISIBLE);
                            homeCellHolder.downloadView.setImageResource(R.drawable.alert_selector);
                        }
                    }
                    modelSizeTextView.setVisibility(View.VISIBLE);
                    homeCellHolder.launchImageView.setVisibility(View.VISIBLE);
                    setModelUI(fv_vnRside, fv_renderSide, fv_optionsSide, bv_ViewnRside, bv_renderSide, bv_optionsSide);
                    thumbnailImageView.setImageResource(R.drawable.model_placeholder);
                    thumbnailImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
                else {
                    infoButton.setVisibility(View.INVISIBLE);
                    modelSizeTextView.setVisibility(View.INVISIBLE);
                    homeCellHolder.downloadView.setVisibility(View.INVISIBLE);
                    homeCellHolder.progBar.setVisibility(View.INVISIBLE);
                    homeCellHolder.launchImageView.setVisibility(View.INVISIBLE);
                    setCollectionUI(fv_vnRside, fv_renderSide, fv_optionsSide, bv_ViewnRside, bv_renderSide, bv_optionsSide);
                    thumbnailImageView.setImageResource(R.drawable.folder_placeholder);
                    thumbnailImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }

            }
        }

        // A spacer shown only under the last cell, e.g. position 9 of 10 rows; recycled cells must
        // hide it again, hence the GONE branch.
        View dummyView =  updateColv.findViewById(R.id.fv_dummyview);
        if(position ==(models.size()-1))
            dummyView.setVisibility(View.VISIBLE);
        else
            dummyView.setVisibility(View.GONE);
        return updateColv;
    }

    /**
     * Finds the thumbnail inside the given cell view and loads the entity itself through Glide
     * with a loading placeholder, source-data disk caching and no fade animation.
     */
    private void RefreshThumbNail(View baseview, BaseEntity model) {
        final ImageView thumbnailIV=(ImageView)baseview.findViewById(R.id.iv_ModelThumbnail);
        Glide.with(context).load(model)
                .placeholder(R.drawable.model_viewer_loading)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate()
                .into(thumbnailIV);
    }



    /**
     * Zero when no list is held.
     */
    @Override
    public int getCount() {
        if(models!=null)
            return models.size();
        else
            return 0;
    }

    /**
     * Finds the list position of a warehouse id, answering from the cache when possible and
     * caching the first match of a linear scan. Only local rows are matched, so in cloud views
     * every lookup returns -1; misses and null ids also return -1 and are not cached, so they
     * rescan each time.
     */
    public int getModelIndex(String modelId)
    {
        int index = -1;
        Integer value = mModelIdIndexMap.get(modelId);
        if(value == null)
        {
            if(modelId != null) {
                for (int i = 0; i < models.size(); i++) {
                    Object model = models.get(i);
                    String warehouseId = null;
                    if (currentViewType == AppEnums.CloudType.kLocal) {
                        warehouseId = ((BaseEntity) model).getWarehouseid();
                    }
                    if (warehouseId != null && (warehouseId.compareTo(modelId) == 0)) {
                        index = i;
                        mModelIdIndexMap.put(modelId, index);
                        break;
                    }

                }
            }
        }
        else
            index = value;

        return index;
    }

    /**
     * Maps an adapter position to the on-screen child: the grid's children start at its first
     * visible position, so with first visible 20 and index 23 the child at 3 is used. Returns null
     * outside the visible range, and the update methods then do nothing, leaving getView to draw
     * the right state when the row scrolls back in.
     */
    private HomeCellHolder getHomeGridCellAtIndex(int index, GridView grid_view)
    {
        HomeCellHolder holder = null;
        // first visible item index in the grid.
        int firstListItemPosition = grid_view.getFirstVisiblePosition();

        //last visible item index in the grid
        int lastListItemPosition  = grid_view.getLastVisiblePosition();

        // Check if index is visible
        if (index >= firstListItemPosition && index <= lastListItemPosition){
            View view = grid_view.getChildAt(index - firstListItemPosition);
            holder = (HomeCellHolder)view.getTag();
        }
        return holder;
    }

    /**
     * Scans the rows for the first whose id (warehouse id or CloudFile id, by view type) equals
     * the given one and looks up its visible cell; null when the id is null, absent or scrolled
     * away. Unlike getModelIndex it does not use the index cache.
     */
    private HomeCellHolder getHomeGridCellViewWithModelId(String warehouseId, GridView grid_view)
    {
        HomeCellHolder view = null;
        if(warehouseId != null) {
            for(int i = 0 ; i < models.size(); i++){
                String modelId;
                if(currentViewType == AppEnums.CloudType.kLocal)
                    modelId = ((BaseEntity)models.get(i)).getWarehouseid();
                else
                    modelId = ((CloudFile)models.get(i)).id;
                if(modelId!=null && (modelId.compareTo(warehouseId) == 0))
                {
                    view = getHomeGridCellAtIndex(i, grid_view);
                    break;
                }
            }
        }
        return view;
    }

    /**
     * Rewrites a visible cell's texts after an update finishes; when the new status is fully
     * downloaded the update button gives way to delete. fileSize must be a decimal byte count, as
     * Long.parseLong throws NumberFormatException otherwise.
     */
    public void updateHomeScreenGridOnModelUpdateSuccess(GridView grid_view, String warehouseId, String modelTitle,
                                                         String authorName, String Info, String fileSize, int status){

            HomeCellHolder view = getHomeGridCellViewWithModelId(warehouseId, grid_view);

            if(view != null)
            {
                if (status == AppEnums.ModelStatus.FullyDownloaded.ordinal()) {
                    view.downloadView.setVisibility(View.INVISIBLE);
                    view.deleteView.setVisibility(View.VISIBLE);

                }
                // The text views are searched inside the flipper so both front and back faces are
                // covered.
                ViewFlipper fv = view.viewFlipper;
                TextView frontSideModelname = (TextView)fv.findViewById(R.id.tv_ModelName);
                TextView backSideModelName = (TextView)fv.findViewById(R.id.tv_modelname_back);
                TextView tv_authorName = (TextView)fv.findViewById(R.id.tv_authorname);
                TextView tv_info = (TextView)fv.findViewById(R.id.tv_modelInfo);
                TextView modelSizeTextView = (TextView)fv.findViewById(R.id.tv_modelSize);

                backSideModelName.setText(modelTitle);
                frontSideModelname.setText(modelTitle);
                tv_authorName.setText(authorName);
                tv_info.setText(Info);
                String modelsize = Utils.getFileSize(Long.parseLong(fileSize));
                modelSizeTextView.setText(modelsize);
            }
    }

    /**
     * A failed download returns the cell to the plain download state, the same as a cancel.
     */
    public void updateUIOnModelDownloadFailed(int index, GridView gridView)
    {
        setDownloadSelector(index, gridView);
    }


    /**
     * Switches a visible cell into update-in-progress: cancel icon, no delete, bar shown and
     * thumbnail reloaded. The bar restarts at 0 only when the model was fully downloaded;
     * otherwise it keeps its current value.
     */
    public void updateUIonModelUpdateStart(BaseEntity baseEntity, GridView grid_view)
    {
        HomeCellHolder view = getHomeGridCellViewWithModelId(baseEntity.getWarehouseid(), grid_view);
        // The cell is null when it is scrolled out of the visible grid
        if(view == null)
            return;
        view.downloadView.setVisibility(View.VISIBLE);
        view.downloadView.setImageResource(R.drawable.model_close_selector);
        view.deleteView.setVisibility(View.INVISIBLE);

        if(baseEntity.getModel().getStatus() == AppEnums.ModelStatus.FullyDownloaded.ordinal())
            view.progBar.setProgress(0);

        view.progBar.setVisibility(View.VISIBLE);

        ImageView thumbnailIV =view.thumbnailImage;
        Glide.with(context).load(baseEntity)
                .placeholder(R.drawable.model_viewer_loading)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(thumbnailIV);
    }

    /**
     * After an update ends the entity is reread from the database: if an update is still pending
     * the update icon returns, otherwise texts, thumbnail and size or badge are restored from the
     * stored data.
     */
    public void revertToUpdateStatus(String warehouseId, GridView grid_view)
    {

        HomeCellHolder view = getHomeGridCellViewWithModelId(warehouseId, grid_view);
        if(view != null)
        {
            BaseEntity baseEntity = mDaoWrapper.getBaseEntity(warehouseId);
            if(baseEntity.getModel() != null)
            {
                if (baseEntity.getModel().getBaseEntity().getIsupdateavailable()) {
                    view.downloadView.setVisibility(View.VISIBLE);
                    view.downloadView.setImageResource(R.drawable.update_selector);
                } else {
                    updateHomeScreenUIAsInDB(view, baseEntity);
                }
            }
            else
            {
                updateHomeScreenUIAsInDB(view, baseEntity);
            }
        }
    }

    /**
     * Fills a cell from the database entity. An entity without a model is treated as a collection
     * whose count goes on the badge, so a collection is required in that case.
     */
    private void updateHomeScreenUIAsInDB(HomeCellHolder view, BaseEntity baseEntity)
    {

        ViewFlipper fv = view.viewFlipper;
        TextView frontSideModelname = (TextView) fv.findViewById(R.id.tv_ModelName);
        TextView backSideModelName = (TextView) fv.findViewById(R.id.tv_modelname_back);
        TextView tv_authorName = (TextView) fv.findViewById(R.id.tv_authorname);
        TextView tv_info = (TextView) fv.findViewById(R.id.tv_modelInfo);
        TextView modelSizeTextView = (TextView) fv.findViewById(R.id.tv_modelSize);

        backSideModelName.setText(baseEntity.getTitle());
        frontSideModelname.setText(baseEntity.getTitle());
        tv_authorName.setText(baseEntity.getAuthorname());
        tv_info.setText(baseEntity.getSummary());

        ImageView thumbnailIV = view.thumbnailImage;
        Glide.with(context).load(baseEntity)
                .placeholder(R.drawable.model_viewer_loading)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(thumbnailIV);
        if (baseEntity.getModel() != null )
        {
            String modelsize = Utils.getFileSize(baseEntity.getModel().getFilesize());
            modelSizeTextView.setText(modelsize);
        }
        else
        {
            Collection collection = baseEntity.getCollection();
            view.setCollectionTag((collection.getCollectionCount() + collection.getModelsCount()));
        }
    }

    /**
     * progress is a fraction from 0 to 1, e.g. 0.42 shows 42; off-screen rows are skipped.
     */
    public void updateProgress(int index, GridView grid_view, float progress) {
        HomeCellHolder view = getHomeGridCellAtIndex(index, grid_view);
        if (view != null)
            view.progBar.setProgress((int) (progress * 100));
    }

    /**
     * The bar is handed to ProgressBarAnimation with a target of 100, and 150 ms later it is reset
     * to 0 and hidden so it starts empty on the next download. The download button is hidden and
     * delete shown right away.
     */
    public void updateUIOnDownloadFinish(int index, GridView grid_view) {

        final HomeCellHolder cellView = getHomeGridCellAtIndex(index, grid_view);
        if (cellView != null) {
            Log.d(LOG_TAG, "Hiding views in home grid");
            ProgressBarAnimation anim = new ProgressBarAnimation(cellView.progBar, 1000);
            anim.setProgress(100);
            cellView.progBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cellView.progBar.setProgress(0);
                    cellView.progBar.setVisibility(View.INVISIBLE);
                }
            }, 150);
            cellView.downloadView.setVisibility(View.INVISIBLE);
            cellView.deleteView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only swaps the icon to cancel; the download button's visibility is left as it was.
     */
    public void updateUIOnDownloadStart(int index, GridView grid_view) {

        HomeCellHolder gridCell = getHomeGridCellAtIndex(index, grid_view);
        if (gridCell != null){
            gridCell.progBar.setVisibility(View.VISIBLE);
            gridCell.downloadView.setImageResource(R.drawable.model_close_selector);
            gridCell.deleteView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Enters the downloading state by id and, when the model is given, sets the bar from its
     * stored bytes, e.g. 1,000 of 4,000 bytes gives 25.
     */
    public void updateUIOnModelDownloadStartWithProgress(String warehouseId, GridView grid_view, Model model){
        HomeCellHolder view = getHomeGridCellViewWithModelId(warehouseId, grid_view);
        if(view != null)
        {
            view.progBar.setVisibility(View.VISIBLE);
            view.downloadView.setImageResource(R.drawable.model_close_selector);
            view.deleteView.setVisibility(View.INVISIBLE);
            if(model != null) {
                float progr = (float) model.getDownloaded_bytes() / model.getFilesize();
                view.progBar.setProgress((int) (progr * 100));
            }
        }
    }

    public void updateUIOnModelDownloadCancel(int index, GridView grid_view) {

        setDownloadSelector(index, grid_view);
    }

    /**
     * Shared reset for cancel and failure: download icon shown, bar and delete hidden.
     */
    private void setDownloadSelector(int index, GridView grid_view)
    {
        HomeCellHolder gridCell = getHomeGridCellAtIndex(index, grid_view);
        if (gridCell != null) {
            gridCell.downloadView.setImageResource(R.drawable.download_selector);
            gridCell.progBar.setVisibility(View.INVISIBLE);
            gridCell.deleteView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets progress by CloudFile id, e.g. 3 MB of 12 MB downloaded gives 25.
     */
    public void updateUIOnCloudModelDownloadProgress(GridView grid_view, CloudFile cloudFile)
    {
        HomeCellHolder view = getHomeGridCellViewWithModelId(cloudFile.id, grid_view);
        if(view != null)
        {
            float progr = (float) cloudFile.downloadedBytes / cloudFile.size;
            view.progBar.setVisibility(View.VISIBLE);
            view.progBar.setProgress((int) (progr * 100));
        }
    }

    /**
     * Same end sequence as updateUIOnDownloadFinish, but cloud cells have no delete button to
     * reveal.
     */
    public void updateUIOnCloudModelDownloadFinished(String cloudFileId, GridView grid_view)
    {
        final HomeCellHolder view = getHomeGridCellViewWithModelId(cloudFileId, grid_view);
        if(view != null)
        {
            ProgressBarAnimation anim = new ProgressBarAnimation(view.progBar, 1000);
            Log.d(LOG_TAG, "progress bar animating to 100");
            anim.setProgress(100);
            view.progBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(LOG_TAG, "progress setting invisible");
                    view.progBar.setProgress(0);
                    view.progBar.setVisibility(View.INVISIBLE);
                }
            }, 150);

            view.downloadView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The button is hidden while the download starts, its image already set to the cancel icon for
     * when it is shown again.
     */
    public void updateUIOnCloudModelDownloadStarted(String cloudFileId, GridView grid_view)
    {
        HomeCellHolder view = getHomeGridCellViewWithModelId(cloudFileId, grid_view);
        if(view != null) {
            Log.d(LOG_TAG, "CloudFIle download Started callback");
            view.progBar.setProgress(0);
            view.progBar.setVisibility(View.VISIBLE);
            view.downloadView.setVisibility(View.INVISIBLE);
            view.downloadView.setImageResource(R.drawable.model_close_selector);
        }
    }

    /**
     * Returns the cell to the not-downloaded look with an empty, hidden bar.
     */
    public void updateUIOnCloudModelDownloadCancelled(String cloudFileId, GridView grid_view)
    {
        HomeCellHolder view = getHomeGridCellViewWithModelId(cloudFileId, grid_view);
        if(view != null) {
            Log.d(LOG_TAG, "CloudFIle download cancelled callback");
            view.progBar.setProgress(0);
            view.progBar.setVisibility(View.INVISIBLE);
            view.downloadView.setVisibility(View.VISIBLE);
            view.downloadView.setImageResource(R.drawable.download_selector);
        }
    }


    /**
     * Holds the views of one inflated cell so getView and the update methods skip repeated
     * lookups; the same holder is the tag of the cell and of its tappable views, which is how
     * clicks and grid lookups get back to it.
     */
    private static class HomeCellHolder {
        private final ViewFlipper viewFlipper;
        private final ProgressBar progBar;
        private final ImageView downloadView;
        private final ImageView deleteView;
        private final ImageView thumbnailImage;
        private final TextView by;
        private final TextView authorName;
        private final TextView modelInfo;
        /**
         * The row this cell currently shows, rewritten on every bind; the only non-final instance
         * field.
         */
        private int position;
        private final TextView fvcollectionBadgeView;
        private final TextView bvcollectionBadgeView;
        private final ImageView launchImageView;
        /**
         * Static, so one tinted drawable is created by the first holder and shared as background
         * by all later holders.
         */
        private static Drawable tryARBadgeBackground = null;
        private final TextView tryARBadgeView;

        HomeCellHolder(View cellView) {
            final ViewFlipper viewFlipper = (ViewFlipper) cellView.findViewById(R.id.home_cell);
            this.viewFlipper = viewFlipper;
            this.progBar = (ProgressBar) cellView.findViewById(R.id.pb_home_cell_download_status);
            this.downloadView = (ImageView) cellView.findViewById(R.id.iv_download);
            this.deleteView = (ImageView) cellView.findViewById(R.id.iv_delete);
            this.thumbnailImage = (ImageView) cellView.findViewById(R.id.iv_ModelThumbnail);
            this.by = (TextView) cellView.findViewById(R.id.tv_by);
            this.authorName = (TextView) cellView.findViewById(R.id.tv_authorname);
            this.modelInfo = (TextView) cellView.findViewById(R.id.tv_modelInfo);
            // Two badges exist because the same count is shown on the front face (flipper child 0)
            // and the back face (child 1).
            this.fvcollectionBadgeView = (TextView)viewFlipper.getChildAt(0).findViewById(R.id.front_collection_badge).findViewById(R.id.tv_collbadge_count);
            this.bvcollectionBadgeView = (TextView)viewFlipper.getChildAt(1).findViewById(R.id.back_collection_badge).findViewById(R.id.tv_collbadge_count);
            this.launchImageView = (ImageView)cellView.findViewById(R.id.iv_launch);
            this.tryARBadgeView = (TextView) cellView.findViewById(R.id.try_ar_badge);

            final Context context = cellView.getContext();
            Resources res=context.getResources();
            // The back-face badge gets its own flipped tag background.
            bvcollectionBadgeView.setBackground(res.getDrawable(R.drawable.tag_flipped, null));
            if(tryARBadgeBackground == null)
            {
                // mutate gives this drawable its own state, so the tint does not spread to other
                // uses of the same resource.
                tryARBadgeBackground = res.getDrawable(R.drawable.rectangle_shape_cr100, null).mutate();
                DrawableCompat.setTint(tryARBadgeBackground, res.getColor(R.color.icon_highlight_color));
            }
            tryARBadgeView.setBackground(tryARBadgeBackground);
        }

        private void showCollectionBadgeViews()
        {
            fvcollectionBadgeView.setVisibility(View.VISIBLE);
            bvcollectionBadgeView.setVisibility(View.VISIBLE);
        }

        private void hideCollectionBadgeViews()
        {
            fvcollectionBadgeView.setVisibility(View.INVISIBLE);
            bvcollectionBadgeView.setVisibility(View.INVISIBLE);
        }

        /**
         * Shows the same count on both faces, formatted for the default locale, e.g. 1234 becomes
         * 1,234 in an English locale.
         */
        private void setCollectionTag(int value) {
            NumberFormat nf = NumberFormat.getInstance();
            fvcollectionBadgeView.setVisibility(View.VISIBLE);
            fvcollectionBadgeView.setText(nf.format(value));
            bvcollectionBadgeView.setVisibility(View.VISIBLE);
            bvcollectionBadgeView.setText(nf.format(value));
        }
    }
}
