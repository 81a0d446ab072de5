package com.welvavex.buildings.sketchup.common;

import android.content.Context;

import com.welvavex.buildings.sketchup.R;

/**
 * App-wide enums. Several ordinals are stored in the database or in preferences, so the order of
 * the constants must not change.
 */
public class AppEnums {

	private static Context context;

	public static void setContext(Context context) {
		AppEnums.context = context;
	}

	/**
	 * Stored as BASE_ENTITY.SERVERTYPE: kLocal 0, kTConnect 3 and kSDCard 4 are fixed by the
	 * database migrations.
	 */
	public enum CloudType {
		kLocal(R.string.Home, "Home"),
		kSearchWareHouse(R.string.Warehouse, "Warehouse"),
		kDropbox(R.string.Dropbox, "Dropbox"),
		kTConnect(R.string.Welvavex_Connect, "Connect"),
		kSDCard(R.string.Files_On_Device, "Files On Device"),
		kStorageAccessFramework(R.string.Files, "Files");

		private final int stringId;
		private final String localyticsName;

		CloudType(int stringId, String localyticsName) {
			this.stringId = stringId;
			this.localyticsName = localyticsName;
		}

		public String getString() {
			return context.getString(stringId);
		}

		public String getLocalyticsName() {
			return localyticsName;
		}
	}

	/** Labels are the rows of R.array.home_sort, in the same order. */
	public enum LocalSortType {
		SortByLocalTitleAscending,
		SortByLocalTitleDescending,
		SortByLocalRecentNewToOld,
		SortByLocalRecentOldToNew;

		public String getString() {
			return context.getResources().getStringArray(R.array.home_sort)[ordinal()];
		}
	}

	/** Labels are the rows of R.array.warehouse_sort, in the same order. */
	public enum SearchSortType {
		SortByDefault,
		SortByPopularity,
		SortByMostLiked,
		SortByTitleAscending,
		SortByTitleDescending,
		SortByRecentAscending,
		SortByRecentDescending;

		public String getString() {
			return context.getResources().getStringArray(R.array.warehouse_sort)[ordinal()];
		}
	}

	public enum WareHouseFilterType {
		WarehouseEntityTypeModel,
		WarehouseEntityTypeCollection,
		WarehouseEntityTypeAny
	}

	public enum CloudFilterType {
		CloudFile,
		CloudFolder,
		CloudBoth
	}

	/**
	 * Stored as MODEL.STATUS. The first three match DownloadStatus, since Resource.res_status is
	 * written from both.
	 */
	public enum ModelStatus {
		NotDownloaded,
		InProgress,
		FullyDownloaded,
		PartiallyDownloaded,
		BundledModel,
		SkpDownloaded_obsolete,
		SKPInQueue_obsolete
	}

	/** Stored as RESOURCE.RES_STATUS. */
	public enum DownloadStatus {
		kNotDownloaded,
		kInProgress,
		kSuccess,
		kFailed,
		kCancelled
	}

	/** Stored as RESOURCE.RES_TYPE. */
	public enum ResourceType {
		kTexture,
		kThumbnail,
		kSkp
	}

	public enum GuideScreenType {
		kHome,
		kSearch,
		kSide,
		kViewer,
		kWelcomeTour;

		/** The preference key of the guide's flag. */
		public String getString() {
			return name();
		}
	}
}
