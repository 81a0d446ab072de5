/*
 * Static helpers that share one context stored by setContext. They cover display metrics,
 * preference flags for version, tooltips and dev settings, stored sort and filter choices mirrored
 * into public static defaults, keyboard and tile visibility, bitmap capture and blur, feedback
 * mail, and copying parsed warehouse data into database entities. Sort and filter preferences are
 * keyed by the view's CloudType ordinal. Each store call reloads all the matching defaults, so the
 * statics follow the preferences.
 */
package com.welvavex.buildings.sketchup.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welvavex.buildings.sketchup.BuildConfig;
import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.Collection;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.ui.SideMenuView;
import com.welvavex.buildings.sketchup.warehouse.search.ModelData;

import java.text.DecimalFormatSymbols;
import java.util.Date;

/**
 * Static helpers and app-wide state. setContext must be called before the methods that read
 * preferences, resources or display metrics.
 */
public class Utils {
	private static final String LOG_TAG = "MMV_Utils";

	/**
	 * These keys are switched together by setEnableTooltips. getTooltipFlag and setTooltipFlag
	 * read or write a single key, which can be any string.
	 */
	private static final String[] TOOLTIP_KEYS = {"MOVE_TOOLTIP", "CENTER_VIEW", "MEASURE_TOOLTIP"};

	/**
	 * getDisplayWidth, getDisplayHeight, getFileSize and sendEmail dereference this field, so they
	 * throw NullPointerException until setContext has been called.
	 */
	private static Context context;

	public static boolean homePressed = false;
	public static boolean isFTAFromSplash = false;
	public static long last_launched_model_id = -1;
	public static ModelViewerEnums.ToolMode last_launched_tool_mode = ModelViewerEnums.ToolMode.kOrbitTool;

	// Replaced from preferences by saveDefaultSortOptionsFromPref and saveDefaultFilterOptionsFromPref.
	public static AppEnums.LocalSortType defaultHomeSortType = AppEnums.LocalSortType.SortByLocalRecentNewToOld;
	public static AppEnums.WareHouseFilterType defaultHomeFilterType = AppEnums.WareHouseFilterType.WarehouseEntityTypeAny;
	public static AppEnums.SearchSortType defaultSearchSortType = AppEnums.SearchSortType.SortByDefault;
	public static AppEnums.WareHouseFilterType defaultSearchFilterType = AppEnums.WareHouseFilterType.WarehouseEntityTypeAny;
	public static AppEnums.LocalSortType defaultDropBoxSortType = AppEnums.LocalSortType.SortByLocalTitleAscending;
	public static AppEnums.CloudFilterType defaultDropBoxFilterType = AppEnums.CloudFilterType.CloudBoth;
	public static AppEnums.LocalSortType defaultTConnectSortType = AppEnums.LocalSortType.SortByLocalTitleAscending;
	public static AppEnums.CloudFilterType defaultTConnectFilterType = AppEnums.CloudFilterType.CloudBoth;

	/**
	 * Starts true and changes only through setFirstSlideCreationFlag. It is not stored, so each
	 * process starts with it true again.
	 */
	private static boolean firstSlideCreationFlag = true;

	public static void setContext(Context context) {
		Utils.context = context;
	}

	public static boolean isTablet(Context context) {
		// 600dp is the usual smallest-width threshold for tablets. This method uses the context
		// passed in, not the stored one, so it works before setContext.
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static int getDisplayWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static Date getTodaysDate() {
		return new Date();
	}

	public static char getDecimalSeparator() {
		// Follows the default locale, for example ',' in German and '.' in English.
		return DecimalFormatSymbols.getInstance().getDecimalSeparator();
	}

	/**
	 * A version and a build are first launched until setAppVersion records them.
	 */
	public static boolean isFirstLaunchThisVersion() {
		// equals is called on the build constant, so a null stored value counts as a first launch
		// instead of throwing.
		return !BuildConfig.VERSION_NAME.equals(SPManager.getString("APP_VERSION"));
	}

	public static boolean isFirstLaunchThisBuild() {
		// Any stored code other than the current VERSION_CODE, higher or lower, counts as a first
		// launch of this build.
		return SPManager.getInt("APP_BUILD") != BuildConfig.VERSION_CODE;
	}

	public static void setAppVersion() {
		// Both values are written together. After this call both first-launch checks return false
		// until the version name or code changes.
		SPManager.putString("APP_VERSION", BuildConfig.VERSION_NAME);
		SPManager.putInt("APP_BUILD", BuildConfig.VERSION_CODE);
	}

	public static void setLastUpdateCheckTime(Date date) {
		// Stored as milliseconds since the epoch, taken from Date.getTime.
		SPManager.putLong("LAST_UPDATE_CHECK_TIME", date.getTime());
	}

	public static boolean useStageUrls() {
		return SPManager.getBoolean("USE_STAGE_URL");
	}

	public static boolean isInDevMode() {
		return SPManager.getBoolean("DEV_MODE");
	}

	public static void setEnableTooltips(boolean enable) {
		for (String key : TOOLTIP_KEYS) {
			SPManager.putBoolean(key, enable);
		}
	}

	public static boolean getTooltipFlag(String key) {
		return SPManager.getBoolean(key);
	}

	public static void setTooltipFlag(String key, boolean value) {
		SPManager.putBoolean(key, value);
	}

	public static void setFirstSlideCreationFlag(boolean flag) {
		firstSlideCreationFlag = flag;
	}

	public static boolean getFirstSlideCreationFlag() {
		return firstSlideCreationFlag;
	}

	/**
	 * Sort and filter choices are stored per view type as enum ordinals.
	 */
	public static void storeViewSortType(Context context, int viewOrdinal, int sortOrdinal) {
		// The key is the prefix plus the view ordinal. Example: the Dropbox view (ordinal 2) with
		// sort ordinal 1 writes SORT_TYPE_2 = 1. All four sort defaults are then reloaded.
		SPManager.putIntInSP(context, "SORT_TYPE_" + viewOrdinal, sortOrdinal);
		saveDefaultSortOptionsFromPref(context);
	}

	public static void storeViewFilterType(Context context, int viewOrdinal, int filterOrdinal) {
		SPManager.putIntInSP(context, "FILTER_TYPE_" + viewOrdinal, filterOrdinal);
		saveDefaultFilterOptionsFromPref(context);
	}

	/**
	 * Home, Dropbox and Connect share LocalSortType; the warehouse uses SearchSortType. A stored
	 * ordinal beyond the enum's length makes the array index throw ArrayIndexOutOfBoundsException.
	 */
	public static void saveDefaultSortOptionsFromPref(Context context) {
		AppEnums.LocalSortType[] local = AppEnums.LocalSortType.values();
		defaultHomeSortType = local[getStored(context, "SORT_TYPE_", AppEnums.CloudType.kLocal, defaultHomeSortType)];
		defaultSearchSortType = AppEnums.SearchSortType.values()[getStored(context, "SORT_TYPE_", AppEnums.CloudType.kSearchWareHouse, defaultSearchSortType)];
		defaultDropBoxSortType = local[getStored(context, "SORT_TYPE_", AppEnums.CloudType.kDropbox, defaultDropBoxSortType)];
		defaultTConnectSortType = local[getStored(context, "SORT_TYPE_", AppEnums.CloudType.kTConnect, defaultTConnectSortType)];
	}

	public static void saveDefaultFilterOptionsFromPref(Context context) {
		AppEnums.WareHouseFilterType[] warehouse = AppEnums.WareHouseFilterType.values();
		AppEnums.CloudFilterType[] cloud = AppEnums.CloudFilterType.values();
		// Home and warehouse use WareHouseFilterType, while Dropbox and Connect use
		// CloudFilterType. The same stored ordinal therefore names different filters in different
		// views.
		defaultHomeFilterType = warehouse[getStored(context, "FILTER_TYPE_", AppEnums.CloudType.kLocal, defaultHomeFilterType)];
		defaultSearchFilterType = warehouse[getStored(context, "FILTER_TYPE_", AppEnums.CloudType.kSearchWareHouse, defaultSearchFilterType)];
		defaultDropBoxFilterType = cloud[getStored(context, "FILTER_TYPE_", AppEnums.CloudType.kDropbox, defaultDropBoxFilterType)];
		defaultTConnectFilterType = cloud[getStored(context, "FILTER_TYPE_", AppEnums.CloudType.kTConnect, defaultTConnectFilterType)];
	}

	private static int getStored(Context context, String prefix, AppEnums.CloudType view, Enum<?> current) {
		// The current value's ordinal is the fallback, so a missing key keeps the current default.
		// Example: with nothing stored and Home sorting by SortByLocalRecentNewToOld, this returns
		// 2.
		return SPManager.getIntFromSP(context, prefix + view.ordinal(), current.ordinal());
	}

	public static void hideSoftKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is closed for the window identified by the view's window token.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT marks the request as not made explicitly by the user, so the system may
		// decline to show the keyboard.
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void setBackgroundToView(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	/**
	 * A model shows one tile, a collection the whole stack of three.
	 */
	private static void setTiles(boolean isCollection, View tile1, View tile2, View tile3) {
		tile1.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE, so the hidden tiles keep their space and a model's tile
		// lines up with a collection's.
		tile2.setVisibility(isCollection ? View.VISIBLE : View.INVISIBLE);
		tile3.setVisibility(isCollection ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * The front, back and tab-search variants all apply the same rule; only the choice between
	 * model and collection changes the result.
	 */
	public static void setModelFrontUI(View tile1, View tile2, View tile3) {
		setTiles(false, tile1, tile2, tile3);
	}

	public static void setModelBackUI(View tile1, View tile2, View tile3) {
		setTiles(false, tile1, tile2, tile3);
	}

	public static void setCollectionFrontUI(View tile1, View tile2, View tile3) {
		setTiles(true, tile1, tile2, tile3);
	}

	public static void setCollectionBackUI(View tile1, View tile2, View tile3) {
		setTiles(true, tile1, tile2, tile3);
	}

	public static void setTabSearchModelFrontUI(View tile1, View tile2, View tile3) {
		setTiles(false, tile1, tile2, tile3);
	}

	public static void setTabSearchCollectionFrontUI(View tile1, View tile2, View tile3) {
		setTiles(true, tile1, tile2, tile3);
	}

	/**
	 * Returns null for a view that has not been laid out yet.
	 */
	public static Bitmap takeScreenShot(View view) {
		// Bitmap.createBitmap throws on a zero width or height, so a view that has not been
		// measured returns null instead.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			return null;
		}
		// ARGB_8888 takes 4 bytes per pixel, so a 1080x1920 view needs about 8.3 MB.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Blurs by scaling down by the radius and back up with filtering.
	 */
	public static Bitmap fastblur(Bitmap bitmap, int radius) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Example: 400x300 with radius 8 shrinks to 50x37 (300/8 truncates to 37) and is scaled
		// back to 400x300. Math.max keeps each side at least 1 pixel when the radius exceeds a
		// side. A radius of 0 divides by zero and throws ArithmeticException.
		Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, width / radius), Math.max(1, height / radius), true);
		return Bitmap.createScaledBitmap(small, width, height, true);
	}

	public static String getFileSize(long size) {
		// The size is formatted with the stored context's locale. The unit base (1000 or 1024)
		// depends on the Android version.
		return Formatter.formatFileSize(context, size);
	}

	public static String appendNewlineTo(String text) {
		// null passes through unchanged, so callers need no check of their own.
		return text == null ? null : text + "\n";
	}

	public static SpannableString getUnderlinedSpannableString(String text) {
		SpannableString content = new SpannableString(text);
		// The underline covers the whole text; an empty string gets an empty span.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		return content;
	}

	public static boolean isAValidskp(BaseEntity baseEntity) {
		return FileUtils.checkSkpExistence(baseEntity.getModel());
	}

	public static boolean isEmailIdValid(String email) {
		// matches requires the whole string to be an address, so leading or trailing spaces fail.
		// A null email throws.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Opens a mail app with the feedback; the rating and the contact e-mail are left out when
	 * there are none.
	 */
	public static void sendEmail(String nps, String feedback, String email) {
		// Example: nps "9", feedback "Great" and an empty email give "Great\n\nNPS: 9". The email
		// must not be null, since isEmpty is called on it.
		String body = nps == null ? feedback : feedback + "\n\nNPS: " + nps;
		if (!email.isEmpty()) {
			body += "\n" + email;
		}
		// Every part is URI-encoded, so spaces, ampersands and newlines in the text cannot break
		// the mailto query.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(SideMenuView.kRecipient)
				+ "?subject=" + Uri.encode(context.getString(R.string.User_Feedback)) + "&body=" + Uri.encode(body)));
		// Needed because the stored context need not be an activity, and starting an activity from
		// a context that is not an activity requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.d(LOG_TAG, "No mail app to send the feedback");
		}
	}

	/**
	 * Copies the warehouse fields of the parsed data into the stored entity.
	 */
	public static void updateBaseInDb(BaseEntity baseEntity, ModelData modelData) {
		baseEntity.setTitle(modelData.modelTitle);
		baseEntity.setSummary(modelData.modelSummary);
		baseEntity.setAuthorid(modelData.modelAuthorId);
		baseEntity.setAuthorname(modelData.modelAuthorName);
		baseEntity.setThumbnailpath(modelData.thumbNailType);
		baseEntity.setIsprivate(modelData.isPrivate);
		baseEntity.setPublishdate(modelData.modelPublishDate);
		baseEntity.setUpdatedate(modelData.modelUpdateDate);
		baseEntity.setPopularitycount(modelData.modelPopularity);
		// Writes the base row at once. updateModelInDB and updateCollectionInDB call this first
		// and then write their own table, so the two writes are separate updates.
		DaoWrapper.getInstance().updateBaseEntity(baseEntity);
	}

	public static void updateModelInDB(ModelData modelData, BaseEntity baseEntity) {
		updateBaseInDb(baseEntity, modelData);
		// The entity must link a model; if getModel returns null, the setters below throw.
		Model model = baseEntity.getModel();
		model.setFilesize(modelData.modelFileSize);
		model.setMaterials(modelData.materialsCount);
		model.setPolygons(modelData.polygonsCount);
		DaoWrapper.getInstance().updateModel(model);
	}

	public static void updateCollectionInDB(ModelData modelData, BaseEntity baseEntity) {
		updateBaseInDb(baseEntity, modelData);
		// The entity must link a collection; if getCollection returns null, the setters below
		// throw.
		Collection collection = baseEntity.getCollection();
		collection.setModelsCount(modelData.entityCount);
		collection.setCollectionCount(modelData.collectionCount);
		DaoWrapper.getInstance().updateCollection(collection);
	}
}
