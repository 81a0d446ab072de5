/*
 * Turns warehouse search responses and per-model detail JSON into app data. An instance is
 * stateful. convertToJSONObject must run first to hold the parsed response. parseJSON then reads
 * the paging values total, startRow and endRow into fields and builds one ModelData per entry, and
 * checkNextResultsAvailable compares those fields to tell whether another page exists. The static
 * methods need none of that state: parseJsonforModelData maps one entry, the two getThumbNailType
 * overloads pick a thumbnail name and total a file size, and parseResourceJSON reads a model's
 * binaries and location, choosing the highest supported skp version through getSuitableSkp.
 */
package com.welvavex.buildings.sketchup.warehouse.search;

import android.util.Log;

import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.Location;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.entity.Resource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    /**
     * Prefix shared by the supported skp version keys, such as "s14". getSuitableSkp returns it
     * alone when no supported version is present.
     */
    private static final String defaultSkp = "s";
    // Supported skp versions for models render in 3D view.
    private static final Set<String> supportedSkpVersions = new HashSet<>(
            Arrays.asList(defaultSkp + "14", defaultSkp + "15",
                    defaultSkp + "16", defaultSkp + "17", defaultSkp + "18",
                    defaultSkp + "19", defaultSkp + "20"));
    /**
     * Paging keys of a search response. parseJSON reads them through optString and parses them as
     * integers.
     */
    private static final String END_TAG = "endRow";
    private static final String START_TAG = "startRow";
    private static final String TOTAL_TAG = "total";
    /**
     * JSON tags
     */
    private static final String ENTRIES_TAG = "entries";
    private static final String MODELTITLE_TAG = "title";
    private static final String MODELID_TAG = "id";
    private static final String MODELDESC_TAG = "description";
    private static final String MODELPOPULARITY_TAG = "popularity";
    private static final String COLLECTIONCOUNT_TAG = "collectionCount";
    private static final String ENTITYCOUNT_TAG = "entityCount";
    private static final String MODELPRIVACY_TAG = "isPrivate";
    private static final String MODELUPDATEDATE_TAG = "modifyTime";
    private static final String MODELCREATEDATE_TAG = "createTime";
    private static final String MODELAUTHOR_TAG = "creator";
    private static final String MODELAUTHORID_TAG = "id";
    private static final String MODELAUTHORNAME_TAG = "displayName";
    /**
     * binaryNames is an array of thumbnail names, handled by the array overload of
     * getThumbNailType. binaries is an object keyed by name, handled by the iterator overload,
     * which also totals file sizes.
     */
    private static final String BINARYNAMES_TAG = "binaryNames";
    private static final String BINARY_TAG = "binaries";
    private static final String SKP_TEXTUE_TAG = "skp";
    // Popularity and review tag
    private static final String POPULARTITY_TAG = "averageRating";
    /**
     * The review count is stored as the entity's liked count in parseResourceJSON.
     */
    private static final String LIKES_TAG = "reviewCount";
    // Model resources
    private static final String CONTENT_URL = "contentUrl";
    private static final String FILE_SIZE = "fileSize";
    private static final String RES_FILE_NAME = "originalFileName";

    // Model attributes
    private static final String ATTRIBUTES_TAG = "attributes";

    // Model location
    private static final String LOCATION_TAG = "location";
    private static final String LOC_ALTITUDE = "altitude";
    private static final String LOC_LONGITUDE = "longitude";
    private static final String LOC_LATITUDE = "latitude";

    // model thumbnail name
    private static final String THUMBNAIL_BOT_ST = "bot_st";
    private static final String THUMBNAIL_BOT_LT = "bot_lt";
    private static final String THUMBNAIL_CUSTOM_ST = "custom_st";
    private static final String THUMBNAIL_CUSTOM_LT = "custom_lt";

    /**
     * Variables
     */
    private final String LOG_TAG = "MMV_JSONParser";
    /**
     * Paging state that parseJSON fills and checkNextResultsAvailable reads. A key missing from
     * the response leaves its field at 0.
     */
    private int startRow;
    private int endRow;
    private int totalSearchResultsCount;
    /**
     * Response held between convertToJSONObject and the parse calls. It is null until a valid
     * response is converted, or after a malformed one.
     */
    private JSONObject jsonObject;
    String searchResult;

    /**
     * On malformed JSON the exception is logged and jsonObject is cleared, so later parse calls
     * find no parsed object.
     */
    public void convertToJSONObject(String response) {
        // A null response skips the assignment, so the previously converted object stays in place
        // and later parses reuse it.
        if (response != null) {
            try {
                jsonObject = new JSONObject(response);
            } catch (JSONException e) {
                jsonObject = null;
                e.printStackTrace();
            }
        }
    }

    int getEndRow() {
        return endRow;
    }

    int getTotalResultsCount() {
        return totalSearchResultsCount;
    }

    int parseTotalREsultsCount() {
        if (jsonObject != null) {
            String totalREsultsCount = jsonObject.optString(TOTAL_TAG);
            // optString returns "" when total is absent, and then the previously stored count is
            // returned unchanged. A non-numeric value throws NumberFormatException to the caller.
            if (totalREsultsCount.compareTo("") != 0) {
                totalSearchResultsCount = Integer.parseInt(totalREsultsCount);
            }
        }
        return totalSearchResultsCount;
    }

    /**
     * Returns null when no response is held, when a paging value is not an integer, or when there
     * is no entries array. Otherwise it returns one ModelData for each entry that parsed.
     */
    public List<ModelData> parseJSON() {

        List<ModelData> ModelDataList = null;
        if (jsonObject != null) {
            try {
                int index;
                // The counters are reset first so that a response lacking these keys does not keep
                // the previous page's values.
                totalSearchResultsCount = 0;
                parseTotalREsultsCount();
                endRow = 0;
                String strEndRow = jsonObject.optString(END_TAG);
                if (strEndRow.compareTo("") != 0) {
                    endRow = Integer.parseInt(strEndRow);
                }
                startRow = 0;
                String strStartRow = jsonObject.optString(START_TAG);
                if (strStartRow.compareTo("") != 0) {
                    startRow = Integer.parseInt(strStartRow);
                }

                JSONObject current;
                JSONArray jsArray = jsonObject
                        .optJSONArray(ENTRIES_TAG);
                // Items in entries that are not objects, and entries whose parse throws
                // JSONException (for example, a missing id), are skipped. The list can therefore
                // be shorter than the array.
                if (jsArray != null) {
                    ModelDataList = new ArrayList<ModelData>(jsArray.length());
                    for (index = 0; index < jsArray.length(); index++) {
                        current = jsArray.optJSONObject(index);
                        if (current != null) {
                            try {
                                ModelDataList.add(
                                        parseJsonforModelData(current));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (NumberFormatException e) {
                Log.d(LOG_TAG, "NumberFormatException caught : " + e.getMessage());
                e.printStackTrace();
                // This also catches a non-numeric file size raised inside parseJsonforModelData,
                // so one bad number discards the whole page rather than returning a partial list.
                return null;

            }
        }

        return ModelDataList;
    }

    public static ModelData parseJsonforModelData(JSONObject jsonObject) throws JSONException {
        ModelData model = new ModelData();
        // getString throws when id is missing. The id is the only entry field that is required
        // here; the others fall back to defaults.
        model.modelId = jsonObject.getString(MODELID_TAG);
        model.modelTitle = jsonObject.optString(MODELTITLE_TAG);
        model.modelSummary = jsonObject.optString(MODELDESC_TAG);
        model.isPrivate = jsonObject.optBoolean(MODELPRIVACY_TAG);

        if (jsonObject.has(MODELPOPULARITY_TAG)) {
            model.modelPopularity = jsonObject.getInt(MODELPOPULARITY_TAG);
        }
        // The presence of collectionCount decides the kind: present means a collection, absent
        // means a model. isModel must be set before getThumbNailType runs, because both overloads
        // read it.
        if (jsonObject.has(COLLECTIONCOUNT_TAG)) {
            model.collectionCount = jsonObject.getInt(COLLECTIONCOUNT_TAG);
            model.isModel = false;
        } else {
            model.isModel = true;
        }
        if (jsonObject.has(ENTITYCOUNT_TAG)) {
            model.entityCount = jsonObject.getInt(ENTITYCOUNT_TAG);
        }

        // The server format reads timestamps as UTC, while the device format uses the device's
        // default time zone. So the same modifyTime string yields two different Dates: on a device
        // two hours ahead of UTC, deviceDefaultDate is two hours earlier than modelUpdateDate.
        SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.ENGLISH);
        serverDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat deviceDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.ENGLISH);

        // Both dates share one try block, so a ParseException on createTime also skips reading
        // modifyTime.
        try {
            String strCreatedDate = jsonObject.optString(MODELCREATEDATE_TAG);
            if (strCreatedDate.compareTo("") != 0) {
                model.modelPublishDate = serverDateFormat.parse(strCreatedDate);
            }
            String strModifyDate = jsonObject.optString(MODELUPDATEDATE_TAG);
            if (strModifyDate.compareTo("") != 0) {
                model.modelUpdateDate = serverDateFormat.parse(strModifyDate);
                model.deviceDefaultDate = deviceDateFormat.parse(strModifyDate);
            }
        } catch (ParseException e1) {
            e1.printStackTrace();

        }
        // A creator object without an id throws JSONException, and parseJSON then drops the whole
        // entry.
        JSONObject author = jsonObject.optJSONObject(MODELAUTHOR_TAG);
        if (author != null) {
            model.modelAuthorId = author.getString(MODELAUTHORID_TAG);
            model.modelAuthorName = author.optString(MODELAUTHORNAME_TAG);
        }

        // just to identify whether binaries tag has coming or grid search
        // type
        if (jsonObject.has(BINARYNAMES_TAG)) {
            JSONArray array = jsonObject.optJSONArray(BINARYNAMES_TAG);
            getThumbNailType(array, model);
        }

        // When an entry has both tags, the binaries pass runs last. Its thumbnail choice and file
        // size replace those from binaryNames.
        if (jsonObject.has(BINARY_TAG)) {
            JSONObject jsonObject1 = jsonObject.getJSONObject(BINARY_TAG);
            Iterator<String> keysItr = jsonObject1.keys();
            getThumbNailType(keysItr, model, jsonObject1);
        }

        return model;

    }

    /**
     * Sets thumbNailType from the names in the array. A model prefers custom_lt, then bot_lt, then
     * "lt"; a collection prefers custom_st, then bot_st, then "st". For example, names [bot_lt,
     * custom_st] give "bot_lt" for a model and "custom_st" for a collection.
     */
    private static void getThumbNailType(JSONArray array,
            ModelData bEntityData) {
        boolean thumb_bot_st = false;
        boolean thumb_bot_lt = false;
        boolean thumb_custom_st = false;
        boolean thumb_custom_lt = false;

        for (int i = 0; i < array.length(); i++) {
            String key = new String("");
            try {
                key = (String) array.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            switch (key) {
                case THUMBNAIL_BOT_ST:
                    thumb_bot_st = true;
                    break;
                case THUMBNAIL_BOT_LT:
                    thumb_bot_lt = true;
                    break;
                case THUMBNAIL_CUSTOM_ST:
                    thumb_custom_st = true;
                    break;
                case THUMBNAIL_CUSTOM_LT:
                    thumb_custom_lt = true;
                    break;
                default:
                    break;
            }
        }

        if (bEntityData.isModel) {
            if (thumb_custom_lt) {
                bEntityData.thumbNailType = THUMBNAIL_CUSTOM_LT;
            } else if (thumb_bot_lt) {
                bEntityData.thumbNailType = THUMBNAIL_BOT_LT;
            } else {
                bEntityData.thumbNailType = "lt";
            }
        }

        if (!bEntityData.isModel) {
            if (thumb_custom_st) {
                bEntityData.thumbNailType = THUMBNAIL_CUSTOM_ST;
            } else if (thumb_bot_st) {
                bEntityData.thumbNailType = THUMBNAIL_BOT_ST;
            } else {
                bEntityData.thumbNailType = "st";
            }
        }
    }

    /**
     * This function parses the thumbnails details and stores the type of model
     * images according to the skp version.
     *
     * @param keysItr - Keys of the binaries json object
     * @param bEntityData - Model or Collection Data
     * @param jsonObject - Json object
     */
    private static void getThumbNailType(Iterator<String> keysItr,
            ModelData bEntityData,
            JSONObject jsonObject) {

        // The version is chosen before the loop so that only the binary whose key equals it adds
        // to the size. For example, keys s15 and s17 count just s17's fileSize.
        String selectedSkpVersion = getSuitableSkp(jsonObject);

        boolean thumb_bot_st = false;
        boolean thumb_bot_lt = false;
        boolean thumb_custom_st = false;
        boolean thumb_custom_lt = false;

        int modelSize = 0;
        String next;

        while (keysItr.hasNext()) {
            next = keysItr.next();
            switch (next) {
                case THUMBNAIL_BOT_ST:
                    thumb_bot_st = true;
                    break;
                case THUMBNAIL_BOT_LT:
                    thumb_bot_lt = true;
                    break;
                case THUMBNAIL_CUSTOM_ST:
                    thumb_custom_st = true;
                    break;
                case THUMBNAIL_CUSTOM_LT:
                    thumb_custom_lt = true;
                    break;
                default:
                    break;
            }

            if (jsonObject != null
                    && (selectedSkpVersion == null || next.equals(selectedSkpVersion))) {
                // getFileSize returns null when that entry is not an object or lacks fileSize, and
                // then nothing is added. A non-numeric size throws NumberFormatException, which
                // reaches parseJSON's catch.
                String fileSize = getFileSize(next, jsonObject);
                if (fileSize != null) {
                    modelSize = modelSize + Integer.parseInt(fileSize);
                }
            }
        }

        if (bEntityData.isModel) {
            if (thumb_custom_lt) {
                bEntityData.thumbNailType = THUMBNAIL_CUSTOM_LT;
            } else if (thumb_bot_lt) {
                bEntityData.thumbNailType = THUMBNAIL_BOT_LT;
            } else {
                bEntityData.thumbNailType = "lt";
            }
        }

        if (!bEntityData.isModel) {
            if (thumb_custom_st) {
                bEntityData.thumbNailType = THUMBNAIL_CUSTOM_ST;
            } else if (thumb_bot_st) {
                bEntityData.thumbNailType = THUMBNAIL_BOT_ST;
            } else {
                bEntityData.thumbNailType = "st";
            }
        }

        // modelFileSize is overwritten even when the sum is 0.
        if (jsonObject != null) {
            bEntityData.modelFileSize = modelSize;
        }
    }

    /**
     * Parses model resources, and updates database. Returns the
     * skp resource details and version, and the model location.
     */
    public static Map<String, Object> parseResourceJSON(Model model, JSONObject json) {

        // SKP_RESOURCE and SKP_RESOURCE_VERSION are put only when a resource parses.
        // MODEL_LOCATION is put whenever a location object exists, even if its fields failed and
        // the value is null. An empty map is a normal result.
        Map<String, Object> resourceMap = new HashMap<String, Object>(0);

        if (json != null) {
            if (json.has(BINARY_TAG)) {
                // Popularity and reviews count
                Object popularity = json.opt(POPULARTITY_TAG);
                Integer reviewCount = (Integer) json.opt(LIKES_TAG);
                BaseEntity baseEntity = model.getBaseEntity();
                // averageRating may arrive as a Double or an Integer. A Double is truncated, so
                // 4.7 becomes 4.
                if (popularity != null) {
                    if (popularity instanceof Double) {
                        baseEntity.setPopularitycount(((Double) popularity).intValue());
                    } else if (popularity instanceof Integer) {
                        baseEntity.setPopularitycount((Integer) popularity);
                    }
                }
                if (reviewCount != null) {
                    baseEntity.setLikedcount(reviewCount);
                }
                // The entity is written to the database whenever binaries is present, even if
                // neither the rating nor the count was in the response.
                DaoWrapper.getInstance().updateBaseEntity(baseEntity);

                try {
                    JSONObject skpJsonObject = json.getJSONObject(BINARY_TAG);
                    String skpResTtl = getSuitableSkp(skpJsonObject);
                    if (skpResTtl != null) {
                        // The version drops the prefix letter, so "s17" gives "17". The bare
                        // prefix, returned when no supported version exists, gives "" and then
                        // "0"; getJSONObject below succeeds only if a key with that bare name
                        // exists, and otherwise the catch leaves the map without a resource.
                        String skpVersion =
                                skpResTtl.substring(1, skpResTtl.length());
                        if (skpVersion.equals("")) {
                            skpVersion = "0";
                        }
                        skpJsonObject = skpJsonObject.getJSONObject(skpResTtl);
                        Resource skpResource = parseModelResource(skpJsonObject);
                        if (skpResource != null) {
                            // parseModelResource sets no resource type, so it is marked as skp
                            // here before being stored in the map.
                            skpResource.setRes_type(AppEnums.ResourceType.kSkp.ordinal());
                            resourceMap.put("SKP_RESOURCE", skpResource);
                            resourceMap.put("SKP_RESOURCE_VERSION", skpVersion);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (json.has(LOCATION_TAG)) {
                try {
                    JSONObject locationJSObject = json.getJSONObject(LOCATION_TAG);
                    Location location = parseModelLocation(locationJSObject);
                    resourceMap.put("MODEL_LOCATION", location);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            if (json.has(ATTRIBUTES_TAG)) {
                // Model attributes are not parsed.
            }

        }

        return resourceMap;
    }

    /**
     * Helper method to parse model resources. Returns resource object related
     * to a model
     */
    private static Resource parseModelResource(JSONObject json) {
        // Returns null if id, contentUrl, modifyTime or originalFileName is missing. fileSize
        // defaults to 0 through optInt, and an unparsable modifyTime only leaves the update date
        // unset.
        Resource resource = null;
        try {
            resource = new Resource();
            resource.setId(null);
            resource.setRes_id(json.getString(MODELID_TAG));
            resource.setRes_filesize(json.optInt(FILE_SIZE));
            resource.setRes_url(json.getString(CONTENT_URL));
            resource.setRes_filepath(null);
            resource.setRes_status((short) AppEnums.DownloadStatus.kNotDownloaded.ordinal());
            SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.ENGLISH);
            serverDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                resource.setRes_update_date(
                        serverDateFormat.parse(json.getString(MODELUPDATEDATE_TAG)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String resourceName = json.getString(RES_FILE_NAME);
            // Texture names lose the 11-character "skjtexture/" prefix. For .png files they also
            // lose everything from the first dot, so "skjtexture/wall.png" becomes "wall".
            if (resourceName.startsWith("skjtexture/")) {
                resourceName = resourceName.substring(11, resourceName.length());
                if (resourceName.endsWith(".png")) {
                    resourceName = (String) resourceName.subSequence(0, resourceName.indexOf("."));
                }
            }
            resource.setRes_name(resourceName);
        } catch (JSONException e) {
            e.printStackTrace();
            resource = null;
        }

        return resource;
    }

    /**
     * Helper method to parse model location data.
     */
    private static Location parseModelLocation(JSONObject json) {
        // Any missing coordinate makes the result null rather than a partly filled Location. Each
        // value is narrowed from double to float.
        Location location = null;

        try {
            location = new Location();
            location.setId(null);
            location.setAltitude((float) json.getDouble(LOC_ALTITUDE));
            location.setLongitude((float) json.getDouble(LOC_LONGITUDE));
            location.setLatitude((float) json.getDouble(LOC_LATITUDE));

        } catch (JSONException e) {
            e.printStackTrace();
            location = null;
        }

        return location;
    }

    /**
     * True while the total exceeds endRow: a total of 45 with endRow 20 means more results exist.
     * Both values come from the last parseJSON call.
     */
    boolean checkNextResultsAvailable() {

        boolean isAvailable = false;

        if (getTotalResultsCount() > getEndRow()) {
            isAvailable = true;
        }

        return isAvailable;
    }

    /**
     * Returns Model skp file size from json object.
     */
    private static String getFileSize(String skpVersion, JSONObject json) {
        // Returns null, after printing the stack trace, when the key does not hold an object or
        // that object lacks fileSize.
        String fileSize = null;
        try {
            JSONObject binaryJSON = json.getJSONObject(skpVersion);
            fileSize = binaryJSON.getString(FILE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fileSize;
    }

    /**
     * Returns suitable sketchup version from server, Returns largest version of
     * supportedSkpVersions set.
     *
     * @param json - Server response
     */
    private static String getSuitableSkp(JSONObject json) {
        // Keys outside supportedSkpVersions are ignored, so a version not in the set is never
        // picked even if it is newer.
        List<String> skpStringArray = new ArrayList<String>();
        Iterator<String> keysNames;
        String currSkp = defaultSkp;

        keysNames = json.keys();
        while (keysNames.hasNext()) {
            String key = keysNames.next();
            if (supportedSkpVersions.contains(key)) {
                skpStringArray.add(key);
            }
        }

        // Sort the skp version array in descending order of versions.
        Collections.sort(skpStringArray, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                String lv = lhs.substring(1, lhs.length());
                String rv = rhs.substring(1, rhs.length());
                // Compares the numeric parts as right minus left, which sorts in descending order:
                // s14, s20, s17 becomes s20, s17, s14.
                return Integer.parseInt(rv) - Integer.parseInt(lv);
            }
        });

        // With no supported key, the bare prefix is returned, so this method never returns null.
        if (skpStringArray.size() != 0) {
            currSkp = skpStringArray.get(0);
        }

        return currSkp;
    }

}
