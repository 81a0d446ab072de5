/*
 * Fills a grid with search results, either models or collections. Each cell shows a Glide-loaded
 * thumbnail, a title, an underlined author, a count badge or launch button, and a download
 * progress bar. setModels replaces the results, appendModels extends them and clearModels empties
 * them. getView prefers title, author and download status from the local database record for the
 * model id, falling back to the search result's own fields. Taps on the author, launch button and
 * thumbnail go to the SearchScreenListener set by registerListener. The updateon methods change
 * progress or text in place, only for a cell currently visible in the given GridView.
 */
package com.welvavex.buildings.sketchup.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.Constants;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.ui.helpers.GlideModelDataLoader;
import com.welvavex.buildings.sketchup.ui.helpers.ProgressBarAnimation;
import com.welvavex.buildings.sketchup.ui.helpers.SearchScreenListener;
import com.welvavex.buildings.sketchup.warehouse.search.ModelData;
import com.welvavex.buildings.sketchup.warehouse.search.ModelSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchCellAdapter extends BaseAdapter {

    private Context context;
    private SearchCellClickListener searchCellClickListener;
    /**
     * Raw list; each element is cast to ModelData when read.
     */
    private List gridModels = new ArrayList();
    private final LayoutInflater inflater;
    /**
     * Model id to grid position cache, filled lazily by getModelIndex and cleared by setModels and
     * clearModels. appendModels leaves it alone because existing positions do not move.
     */
    private Map<String, Integer> mModelIdIndexMap = null;
    private SearchScreenListener listener;
    private int listImageWidth = 0, listImageHeight = 0;
    private int width = 0, height = 0;
    private DaoWrapper mDaoWrapper;
    
    private ProgressBarAnimation mProgAnim = null;

    public SearchCellAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        width = Utils.getDisplayWidth();
        height = Utils.getDisplayHeight();
        mModelIdIndexMap = new HashMap<String, Integer>();
        mDaoWrapper = DaoWrapper.getInstance(context);
        searchCellClickListener= new SearchCellClickListener();
    }

    public void setModels(List models) {
        // Both the list and the id cache are cleared so cached positions from old results cannot
        // point into new ones.
        if (gridModels != null) {
            gridModels.clear();
            mModelIdIndexMap.clear();
        }
        if (gridModels == null) {
            gridModels = new ArrayList();
        }
        gridModels.addAll(models);
        notifyDataSetChanged();
    }

    public void registerListener(SearchScreenListener listener) {
        this.listener = listener;
    }

    public void appendModels(List models) {
        // A null list adds nothing but still redraws.
        if (models != null) {
            gridModels.addAll(models);
        }
        notifyDataSetChanged();
    }

    private class SearchCellClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The position comes from the holder stored as the tapped view's tag, which getView
			// refreshes on every bind, so a recycled cell reports the model it currently shows.
			int buttonTabPosition = ((SearchCellViews) v.getTag()).position;

			int viewId = v.getId();
			ModelData model = (ModelData) gridModels.get(buttonTabPosition);

			// Only the author text and launch button are handled; other view ids are ignored.
			if (viewId == R.id.tv_search_author) {
				listener.startAuthorSearch(model);
			} else if (viewId == R.id.ibt_model_launch) {
				listener.launchViewerScreen(model, buttonTabPosition);
			}

		}
    	
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final SearchCellViews cellViews;
        TextView authorText;
        TextView title;
        // Child lookups and typefaces are done once per inflated cell, and the holder is kept as
        // the tag so recycled cells skip that work.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_cell, parent, false);

            title = (TextView) convertView.findViewById(R.id.tv_search_item_title);
            authorText = (TextView) convertView.findViewById(R.id.tv_search_author);
            title.setTypeface(Constants.fontRegular);
            authorText.setTypeface(Constants.fontRegular);

            TextView collBadge = (TextView) convertView.findViewById(R.id.tv_collbadge_count);
            collBadge.setTypeface(Constants.fontRegular);

            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.pb_search_progress);
            cellViews = new SearchCellViews(title, authorText, progressBar, collBadge, position);

            convertView.setTag(cellViews);
        } else {
            cellViews = (SearchCellViews) convertView.getTag();
        }

        // stuff for pop out animation. Initialize three tiles.
        final View tile1 = convertView.findViewById(R.id.first_tile);
        final View tile2 = convertView.findViewById(R.id.second_tile);
        final View tile3 = convertView.findViewById(R.id.third_tile);

        //view holder to know the position for action
        cellViews.position = position;

        // One shared listener serves every cell; it tells taps apart by view id and by the holder
        // tag.
        cellViews.authorText.setOnClickListener(searchCellClickListener);
        cellViews.authorText.setTag(cellViews);

        final ModelData model = (ModelData) gridModels.get(position);
        

        final ImageButton cellLaunchButton = (ImageButton) convertView
                .findViewById(R.id.ibt_model_launch);
        cellLaunchButton.setOnClickListener(searchCellClickListener);
        cellLaunchButton.setTag(cellViews);
        // Models show the launch button and hide the badge; collections do the reverse, and the
        // badge shows entityCount plus collectionCount (e.g. 12 + 3 shows "15"). Tile layouts
        // differ between tablet and phone.
        if (model.isModel) {

            if (Utils.isTablet(context)) {
                Utils.setTabSearchModelFrontUI(tile1, tile2, tile3);
            } else {
                Utils.setModelFrontUI(tile1, tile2, tile3);
            }

            cellViews.collBadge.setVisibility(View.INVISIBLE);
            cellLaunchButton.setVisibility(View.VISIBLE);
        } else {
            if (Utils.isTablet(context)) {
                Utils.setTabSearchCollectionFrontUI(tile1, tile2, tile3);
            } else {
                Utils.setCollectionFrontUI(tile1, tile2, tile3);
            }
            
            cellLaunchButton.setVisibility(View.INVISIBLE);
            cellViews.collBadge.setVisibility(View.VISIBLE);
            cellViews.collBadge.setText(String.valueOf(model.entityCount
                    + model.collectionCount));
        }
        // set thumbnail
        ImageView imageView = (ImageView) convertView
                .findViewById(R.id.iv_search_thumbnail);
        // The thumbnail is loaded through a custom loader keyed on the ModelData, caching source
        // data on disk, without the fade-in, and with a placeholder until it arrives.
        Glide.with(context).using(new GlideModelDataLoader(context)).load(model).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.model_viewer_loading).into(imageView);

        // A new listener is set on each bind, capturing this bind's position so a recycled cell
        // reports the model it now shows.
        imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSearchImageClicked((ModelData)gridModels.get(position), position);
			}
		});
        
        // When a database record exists, its title, author and status win. The status is compared
        // with ModelStatus ordinals and copied into the ModelData so the progress section below
        // and later binds see it. Any other status value leaves the flags unchanged.
        Model decoratedModel = mDaoWrapper.getModel(model.modelId);
        if(decoratedModel!=null){
		cellViews.titleText.setText(decoratedModel.getBaseEntity()
				.getTitle());
		SpannableString content = new SpannableString(decoratedModel
				.getBaseEntity().getAuthorname());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		cellViews.authorText.setText(content);
		
                int properStatus = decoratedModel
                        .getStatus();
                if (properStatus == AppEnums.ModelStatus.FullyDownloaded
                        .ordinal()) {
                    model.isDownloaded = true;
                    model.isDownloadInProgress = false;
                } else if (properStatus == AppEnums.ModelStatus.InProgress
                        .ordinal()) {
                    model.isDownloaded = false;
                    model.isDownloadInProgress = true;
                    model.downloadedDataLength = decoratedModel
                            .getDownloaded_bytes();
                } else if (properStatus == AppEnums.ModelStatus.NotDownloaded
                        .ordinal()) {
                    model.isDownloaded = false;
                    model.isDownloadInProgress = false;
                    model.downloadedDataLength = 0;
                }
            }
        else {
        	cellViews.titleText.setText(model.modelTitle);
        	
        	SpannableString content = new SpannableString(model.modelAuthorName);
        	content.setSpan(new UnderlineSpan(), 0, content.length(), 0); 
        	cellViews.authorText.setText(content);

        }

        // deal with progress bar
        if (model.isDownloaded) {
            // hide it and set progress to 0
            cellViews.progBar.setProgress(0);
            cellViews.progBar.setVisibility(View.INVISIBLE);
        } else {
            // Fraction downloaded: 2,500,000 of 10,000,000 bytes gives 0.25, shown as progress 25.
            // Zero downloaded bytes hides the bar, and 0 of 0 bytes gives NaN, which also hides
            // it.
            float progressPercentage = (float) model.downloadedDataLength
                    / (float) model.modelFileSize;
            if (progressPercentage==0.0 || Float.isNaN(progressPercentage)){
            	 cellViews.progBar.setVisibility(View.INVISIBLE);
            } else {
            cellViews.progBar.setVisibility(View.VISIBLE);
                cellViews.progBar
                        .setProgress((int) (progressPercentage * 100));
            }
        }
        
		View viewToFillRow = convertView
				.findViewById(R.id.search_fv_dummyview);
		// Only the last cell shows the filler view.
		if (position == (gridModels.size() - 1)) {
			viewToFillRow.setVisibility(View.VISIBLE);
		} else {
			viewToFillRow.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * View holder: the cell's views plus the position it is currently bound to.
	 */
	public static class SearchCellViews {

		final TextView titleText;
		final TextView authorText;
		final public ProgressBar progBar;
		final TextView collBadge;

		public int position;

		SearchCellViews(TextView title, TextView author,
				ProgressBar progress, TextView collectionBadge, int position) {
			this.titleText = title;
			this.authorText = author;
			this.progBar = progress;
			this.collBadge = collectionBadge;
			this.position = position;
		}
	}

	/**
	 * @return count of models in the grid
	 */
	@Override
	public int getCount() {
		return gridModels.size();
	}

	@Override
	public Object getItem(int itemPosition) {
		// Items are not exposed by position; every position returns null.
		return null;
	}

	@Override
	public long getItemId(int itemPosition) {
		return 0;
	}

	/**
	 * Returns the cached position, or scans the list and caches the first match. Returns -1 for a
	 * null or absent id; a miss is not cached, so each repeated lookup for an absent id scans
	 * again.
	 */
	public int getModelIndex(String modelId) {
		int model_index = -1;
		Integer modelIndex = mModelIdIndexMap.get(modelId);
		if (modelIndex == null) {
			if (modelId != null) {
				for (int i = 0; i < gridModels.size(); ++i) {
					ModelData currentModel = (ModelData) gridModels.get(i);
					if (currentModel.modelId.compareTo(modelId) == 0) {
						model_index = i;
						mModelIdIndexMap.put(modelId, model_index);
						break;
					}
				}
			}
		} else {
			model_index = modelIndex;
		}
		return model_index;
	}
	
	public void clearModels() {
		gridModels.clear();
		mModelIdIndexMap.clear();
		notifyDataSetChanged();
	}
	
	
	/**
	 * Maps an adapter position to its on-screen child. The last position works out to
	 * getLastVisiblePosition(), e.g. first 20, last 31, index 25 gives child 5. Positions outside
	 * that range return null.
	 */
	private SearchCellViews getSearchGridCellAtIndex(int index, GridView view) {
		SearchCellViews cellViews = null;
		final int firstListItemPosition = view.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + view.getLastVisiblePosition()
				- view.getFirstVisiblePosition();
		if (index >= firstListItemPosition && index <= lastListItemPosition) {
			final int childIndex = index - firstListItemPosition;
			final View child = view.getChildAt(childIndex);
			cellViews = (SearchCellViews) child.getTag();
		}
		return cellViews;
	}

	/**
	 * The index comes from ModelSearch's current results rather than this adapter's list, so the
	 * cell found matches only while the grid shows those results in the same order.
	 */
	private SearchCellViews getSearchGridCellViewWithModelId(
			String modelIdToLookFor, GridView view) {
		SearchCellViews cellViews = null;
		if (modelIdToLookFor != null) {
			List<ModelData> models = ModelSearch.getInstance()
					.getCurrentResults();
			for (int i = 0; i < models.size(); ++i) {
				ModelData model = models.get(i);
				if (model.modelId.compareTo(modelIdToLookFor) == 0) {
					cellViews = this.getSearchGridCellAtIndex(i,view);
					break;
				}
			}
		}
		return cellViews;
	}

	
	/**
	 * Only a visible cell is reset; an off-screen cell picks up its state from the database on its
	 * next bind.
	 */
	public void updateonModelDelete(int modelIndex, GridView view) {
		SearchCellViews cellViews = this.getSearchGridCellAtIndex(modelIndex,view);
		if (cellViews != null) {
			cellViews.progBar.setProgress(0);
			cellViews.progBar.setVisibility(View.INVISIBLE);
		}
	}
	
	public void updateonModelDownloadStart(String  modelId, GridView view, int modelIndex) {
		// An index of -1, as returned by getModelIndex for an unknown id, is skipped.
		if (modelIndex > -1) {
			SearchCellViews cellViews = this.getSearchGridCellAtIndex(modelIndex,view);
			if (cellViews != null) {
				cellViews.progBar.setVisibility(View.VISIBLE);
			}
		}
	}
		
	public void updateonModelDownloadFinished(int modelIndex, GridView view) {
		final SearchCellViews cellViews = this.getSearchGridCellAtIndex(modelIndex,view);
		if (cellViews != null) {
			// Animates the bar toward 100, then 150 ms later resets and hides it.
			ProgressBarAnimation animation = new ProgressBarAnimation(cellViews.progBar, 500);
			animation.setProgress(100);
			cellViews.progBar.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Skips the reset if the cell was rebound to another position during the
					// delay, so a recycled cell's bar is not wiped.
					if (cellViews.position != modelIndex) {
						return;
					}
					cellViews.progBar.setProgress(0);
					cellViews.progBar.setVisibility(View.INVISIBLE);
				}
			}, 150);

		}
	}
	
	public void updateonModelDownloadProgress(int modelIndex, GridView view, float progress) {
		SearchCellViews cellViews = this.getSearchGridCellAtIndex(modelIndex,view);
		if (cellViews != null) {
			// Progress is scaled by 100, so a value of 0.42 shows as 42.
			cellViews.progBar.setProgress((int) (progress*100));
		}
	}

	public void updateonModelUpdate(String modelId, GridView view, String modelTitle, String modelAuthor ) {
		SearchCellViews cellViews = this.getSearchGridCellViewWithModelId(modelId,view);
		// the cell is null when it is not currently visible
		if (cellViews != null) {
			cellViews.titleText.setText(modelTitle);
			// The author is set as plain text here, without the underline getView applies.
			cellViews.authorText.setText(modelAuthor);
		}
	}
}
