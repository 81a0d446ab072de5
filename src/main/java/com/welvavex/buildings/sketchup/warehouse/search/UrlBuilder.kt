/*
 * Assembles request URLs for a 3D warehouse REST API and exposes fixed profile and accounts
 * endpoints. Callers configure a UrlBuilder through chained setters that only record values in
 * private fields, then call build once to turn them into a string. A subject class must be set or
 * build yields null. When a guid is set, build returns a direct item or binary path; otherwise it
 * emits a search query with filter, paging and sort parameters.
 */
package com.welvavex.buildings.sketchup.warehouse.search

import com.welvavex.buildings.sketchup.common.AppEnums
import com.welvavex.buildings.sketchup.common.Utils
import java.net.URLEncoder
import java.util.ArrayList

class UrlBuilder{
    /**
     * Chooses the path segment that build appends after the base URL.
     */
    enum class SubjectClass {
        entity,
        collection,
        entityAndCollection,
        user
    }
    /**
     * build writes each constant's name into the sortBy parameter, not its key; the two are
     * identical for every constant here.
     */
    enum class SortBy(val key: String) {
        relevance("relevance"),
        title("title"),
        modifyTime("modifyTime"),
        popularity("popularity"),
        reviewCount("reviewCount")
    }
    enum class Show(val key: String) {
        showPublic("public"),
        showPrivate("pirvate"),
        showAll("all")
    }

    companion object {
        private val kWarehouseApiUrl =  "3dwarehouse.sketchup.com/warehouse/v1.0"
        private val kProfileApiUrl =  "profile.sketchup.com/v1.0/userprofile/me"
        private val kAccountsApiUrl = "accounts.sketchup.com/idp/userInfo";
        /**
         * Evaluated once when the companion initialises, so switching stage mode later has no
         * effect on these URLs.
         */
        private val kStagePrefix = if (Utils.useStageUrls()) "stg-" else "";

        internal val warehouseApiUrl = "https://" + kStagePrefix + kWarehouseApiUrl
        internal val profileApiUrl = "https://" + kStagePrefix + kProfileApiUrl
        internal val accountsApiUrl = "https://" + kStagePrefix + kAccountsApiUrl
        const val kTotalTag = "total"
        const val kGzipEncodeing = "gzip"
        const val kDefaultItemsPerPage = 30
    }
    /**
     * Left null, build returns null, so a search* method must be called first.
     */
    private var mSubjectClass: SubjectClass? = null

    private var mQuery : String? = null
    private var mCreatorGuid: String? = null
    private var mParentCollectionId: String? = null
    private var mGuid: String? = null
    private var mBinaryName: String? = null
    private var mOffset: Int? = null
    private var mCount: Int? = null
    private var mShowBinaryMetadata: Boolean? = null
    /**
     * Order is preserved and duplicates are kept; each sort call appends one clause.
     */
    private var mSortBy: ArrayList<Pair<SortBy,Boolean>> = ArrayList()

    /**
     * The fallback branch calls searchModel(), which also clears any previously set guid.
     */
    fun searchType(searchType: AppEnums.WareHouseFilterType): UrlBuilder {
        return when(searchType){
            AppEnums.WareHouseFilterType.WarehouseEntityTypeCollection -> searchCollection()
            AppEnums.WareHouseFilterType.WarehouseEntityTypeAny -> searchModelAndCollection()
            else -> searchModel()
        }
    }

    /**
     * Title and recent sorts pass an explicit direction; popularity, most-liked and the fallback
     * use sort's default, descending.
     */
    fun sortBy(sortBy: AppEnums.SearchSortType): UrlBuilder {
        return when(sortBy) {
            AppEnums.SearchSortType.SortByTitleAscending -> sort(UrlBuilder.SortBy.title, true)
            AppEnums.SearchSortType.SortByTitleDescending -> sort(UrlBuilder.SortBy.title, false)
            AppEnums.SearchSortType.SortByRecentAscending -> sort(UrlBuilder.SortBy.modifyTime,true)
            AppEnums.SearchSortType.SortByRecentDescending -> sort(UrlBuilder.SortBy.modifyTime, false)
            AppEnums.SearchSortType.SortByPopularity -> sort(UrlBuilder.SortBy.popularity)
            AppEnums.SearchSortType.SortByMostLiked -> sort(UrlBuilder.SortBy.reviewCount)
            else -> sort(UrlBuilder.SortBy.relevance)
        }
    }

    /**
     * A non-null guid turns build into a direct lookup that skips every query parameter.
     */
    fun searchModel(guid: String? = null): UrlBuilder{
        mSubjectClass = SubjectClass.entity
        mGuid = guid
        return this
    }

    fun searchCollection(guid: String? = null): UrlBuilder{
        mSubjectClass = SubjectClass.collection
        mGuid = guid
        return this
    }

    /**
     * Does not touch mGuid, so a guid set by an earlier call still applies.
     */
    fun searchModelAndCollection(): UrlBuilder{
        mSubjectClass = SubjectClass.entityAndCollection
        return this
    }

    fun searchUser(guid: String): UrlBuilder{
        mSubjectClass = SubjectClass.user
        mGuid = guid
        return this
    }

    fun getBinary(name: String): UrlBuilder{
        mBinaryName = name
        return this
    }

    fun searchFor(searchText: String): UrlBuilder{
        mQuery = searchText
        return this
    }
    fun filterByUser(userGUID: String): UrlBuilder{
        mCreatorGuid = userGUID
        return this
    }

    fun filterByParentCollectionId(parentCollectionId: String): UrlBuilder{
        mParentCollectionId = parentCollectionId
        return this
    }
    fun offsetFrom(offset: Int): UrlBuilder{
        mOffset = offset
        return this
    }

    fun returnCount(count: Int): UrlBuilder{
        mCount = count
        return this
    }

    fun showBinaryMetadata(showBinaryMetadata: Boolean): UrlBuilder{
        mShowBinaryMetadata = showBinaryMetadata
        return this
    }

    /**
     * Repeated calls accumulate rather than replace.
     */
    fun sort(key: SortBy, ascending: Boolean = false): UrlBuilder{
        mSortBy.add(Pair(key,ascending))
        return this
    }

    /**
     * The base URL is read from the companion on each call.
     */
    fun build(): String?{
        var baseUrl = warehouseApiUrl
        val builder = StringBuilder(baseUrl)

        // The elvis return exits build with null before anything else is appended.
        when(mSubjectClass ?: return null){
            SubjectClass.entity              -> builder.append("/entities")
            SubjectClass.collection          -> builder.append("/collections")
            SubjectClass.entityAndCollection -> builder.append("/items")
            SubjectClass.user                -> builder.append("/users")
        }
        // Binary name only matters inside this branch; without a guid it is ignored.
        mGuid?.let {
            builder.append("/$it")
            mBinaryName?.let  {
                builder.append("/binaries/$it?download=true")
                return builder.toString()
            }
            return builder.toString()
        }

        // Every search URL starts its query string here, so later parameters can all begin with
        // '&'.
        builder.append("?contentType=3dw")

        // An empty query is dropped, so no empty q parameter is sent.
        encodeString(mQuery)?.let {
            builder.append("&q=")
            builder.append(it)
        }

        // Filter clauses are joined with ';'
        fun fqAnd(entry: String?) = if (entry?.isNullOrEmpty() != false) "" else "$entry;"

        // Stays null unless some filter applies, in which case no fq parameter is written.
        var fq: String? = null
        if(mSubjectClass ==  SubjectClass.entityAndCollection){
            fq = "subjectClass%3Din%3D('collection'%2C'entity')"
        }

        // fqAnd adds the separator only when fq already holds a clause, so a lone creator filter
        // has no leading ';'.
        mCreatorGuid?.let {
            fq = fqAnd(fq) + "creator.id%3D%3D$it"
        }

        mParentCollectionId?.let {
            fq = fqAnd(fq) + "parentCollectionId%3D%3D$it"
        }

        fq?.let {
            builder.append("&fq=")
            builder.append(it)
        }

        mOffset?.let {
            builder.append("&offset=")
            builder.append(it.toString())
        }

        mCount?.let {
            builder.append("&count=")
            builder.append(it.toString())
        }

        mShowBinaryMetadata?.let {
            builder.append("&showBinaryMetadata=")
            builder.append(if(it) "true" else "false")
        }
        // Sort clauses are joined with '+'
        fun sortBreaker(entry: String?) = if (entry?.isNullOrEmpty() != false) "" else "$entry+"

        var sortBy: String? = null
        // For sort(title, true) then sort(popularity), the loop gives "title+ASC" and then
        // "title+ASC+popularity+DESC".
        for(entry: Pair<SortBy,Boolean> in mSortBy){
            sortBy =  sortBreaker(sortBy) +"${entry.first}+${if(entry.second) "ASC" else "DESC"}"
        }

        sortBy?.let {
            builder.append("&sortBy=")
            builder.append(it)
        }
        return builder.toString()
    }

    /**
     * URLEncoder encodes spaces as '+', so "red barn" becomes "red+barn"; null and empty input
     * both yield null.
     */
    private fun encodeString(input: String?): String? {
        val value: String? = input?.let{ URLEncoder.encode(it, "UTF-8") }
        return if (value.isNullOrEmpty()) null else value
    }
    /**
     * These accessors ignore all builder state and return the companion URLs.
     */
    fun getProfileApiUrl() : String = profileApiUrl;
    fun getProfileAvatarUrl() : String = profileApiUrl + "/avatar";
    fun getAccountsApiUrl() : String = accountsApiUrl;

}
