/*
 * Provides ready-made comparators for sorting entity lists and cloud file lists. Title orders
 * ignore case. Date orders compare modifiedDate and treat equal dates as ties, so a stable sort
 * keeps their existing order.
 */
package com.welvavex.buildings.sketchup.common;

import com.welvavex.buildings.sketchup.cloudimporter.CloudFile;
import com.welvavex.buildings.sketchup.entity.BaseEntity;

import java.util.Comparator;

public class SortHelper {

    private static final String LOG_TAG = "MMV_BaseEntitySorter";

    /**
     * Titles must be non-null; for example "apple" sorts before "Banana" because case is ignored.
     */
    public static Comparator<BaseEntity> SortBaseEntityByTitleAsc = new Comparator<BaseEntity>() {
        @Override
        public int compare(BaseEntity a, BaseEntity b) {
            return a.getTitle().compareToIgnoreCase(b.getTitle());
        }
    };

    /**
     * The same comparison with the arguments swapped, which reverses the order.
     */
    public static Comparator<BaseEntity> SortBaseEntityByTitleDesc = new Comparator<BaseEntity>() {
        @Override
        public int compare(BaseEntity a, BaseEntity b) {
            return b.getTitle().compareToIgnoreCase(a.getTitle());
        }
    };

    public static Comparator<CloudFile> SortCloudFileByTitleAsc = new Comparator<CloudFile>() {
        @Override
        public int compare(CloudFile a, CloudFile b) {
            return a.name.compareToIgnoreCase(b.name);
        }
    };

    /**
     * Uses file names, not titles; names must be non-null.
     */
    public static Comparator<CloudFile> SortCloudfileByTitleDesc = new Comparator<CloudFile>() {
        @Override
        public int compare(CloudFile a, CloudFile b) {
            return b.name.compareToIgnoreCase(a.name);
        }
    };

    /**
     * Newer files come first: an earlier date of a returns 1, so a sorts after b.
     */
    public static Comparator<CloudFile> SortCloudByRecentNewToOld = new Comparator<CloudFile>() {
        @Override
        public int compare(CloudFile a, CloudFile b) {
            if (a.modifiedDate.before(b.modifiedDate)) {
                return 1;
            } else if (a.modifiedDate.after(b.modifiedDate)){
                return -1;
            }
            return 0;
        }
    };

    /**
     * Older files come first, the reverse of the comparator above.
     */
    public static Comparator<CloudFile> SortCloudByRecentOldToNew = new Comparator<CloudFile>() {
        @Override
        public int compare(CloudFile a, CloudFile b) {
            if (a.modifiedDate.before(b.modifiedDate)) {
                return -1;
            } else if (a.modifiedDate.after(b.modifiedDate)){
                return 1;
            }
            return 0;
        }
    };
}
