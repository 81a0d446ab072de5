package com.welvavex.buildings.sketchup.jni;

import com.welvavex.buildings.sketchup.R;

import java.util.ArrayList;

/** The SelectionSet class is intended to expose the selection
 * information that SketchUp Shared can provide for the inspector
 * interface on Mobile.
 */
public final class SelectionSet {
    /**
     * Each native value must equal the integer the shared library reports for that kind of info.
     * typeNameId is the string resource for the label shown to the user.
     */
    public enum InfoType {
        Layer(0, R.string.Layer),
        Instance(1, R.string.Instance),
        Definition(2, R.string.Definition),
        Type(3, R.string.Type),
        Volume(4, R.string.Volume),
        Area(5, R.string.Area),
        Length(6, R.string.Length),
        Radius(7, R.string.Radius),
        Segments(8, R.string.Segments),
        Font(9, R.string.Font),
        Name(10, R.string.Name),
        Size(11, R.string.Size),
        Symbol(12, R.string.Symbol);

        public int toNativeValue() {
            return native_value;
        }
        /**
         * Maps the library's integers back to constants. Any value outside 0 to 12 returns null,
         * so an InfoRecord's type can be null.
         */
        public static InfoType fromNativeValue(int value) {
            switch(value) {
                case 0: return Layer;
                case 1: return Instance;
                case 2: return Definition;
                case 3: return Type;
                case 4: return Volume;
                case 5: return Area;
                case 6: return Length;
                case 7: return Radius;
                case 8: return Segments;
                case 9: return Font;
                case 10: return Name;
                case 11: return Size;
                case 12: return Symbol;
            }
            return null;
        }
        InfoType (int value, int typeNameId) {
            native_value = value;
            this.typeNameId = typeNameId;
        }
        public int getTypeNameId() { return typeNameId; }
        private final int native_value;
        private final int typeNameId;
    }

    /**
     * This is an inner (non-static) class, so every record keeps a reference to the SelectionSet
     * that made it.
     */
    public class InfoRecord {
        InfoRecord(InfoType typeIn, String valueIn) {
            type = typeIn;
            value = valueIn;
        }
        public InfoType type;
        public String value;
    }

    // Initialize with a backpointer to the jni bridge object
    SelectionSet(long nativePtr) {
        // The pointer is stored as given. This class never creates or frees it.
        native_ptr = nativePtr;
    }

    /** Clear the selection set */
    public void clear() {
        synchronized(SkoreLock.syncObj) {
            Clear(native_ptr);
        }
    }

    /** set the needs update flag on the native Selection Set */
    public void setNeedsUpdate() {
        synchronized(SkoreLock.syncObj) {
            SetNeedsUpdate(native_ptr);
        }
    }

    /** Check to see if this selection set has any items in it */
    public boolean hasSelection() {
        synchronized(SkoreLock.syncObj) {
            return HasSelection(native_ptr);
        }
    }

    /** Get the title of the selected item */
    public String getTitle() {
        synchronized(SkoreLock.syncObj) {
            return GetTitle(native_ptr);
        }
    }

    /** get the set of info records for the selected item */
    public ArrayList<InfoRecord> getInfoRecords() {
        // The list is built outside the lock. It comes back empty when there is no selection.
        ArrayList<InfoRecord> records = new ArrayList<InfoRecord>();
        synchronized(SkoreLock.syncObj) {
            // The lock is held for the whole loop, so the count and the per-index reads cannot
            // interleave with other users of the shared library.
            for(int i=0; i<GetNumberOfInfoRecords(native_ptr); ++i) {
                records.add(
                  new InfoRecord(
                    InfoType.fromNativeValue(GetNthInfoRecordType(native_ptr, i)),
                    GetNthInfoRecordValue(native_ptr, i)));
            }
        }
        return records;
    }

    /** Get the number of layers attached to the selection. */
    public int getNumberOfLayers() {
        synchronized(SkoreLock.syncObj) {
            return GetNumberOfLayers(native_ptr);
        }
    }

    /** Get the nth layer object, valid values are 0 to GetNumberOfLayers()-1 */
    public Layer getNthLayer(int i) {
        // The lock is released between getNumberOfLayers and this call, so the count can change in
        // between. To prevent that, a caller can hold SkoreLock.syncObj around both calls, since
        // the lock is reentrant.
        synchronized(SkoreLock.syncObj) {
            return GetNthLayer(native_ptr, i);
        }
    }

    /** Pointer into the jni world */
    private long native_ptr = 0;

    /** Wrappers for all native methods */
    private native void Clear(long native_ptr);
    private native void SetNeedsUpdate(long native_ptr);
    private native boolean HasSelection(long native_ptr);
    private native String GetTitle(long native_ptr);
    private native int GetNumberOfInfoRecords(long native_ptr);
    private native int GetNthInfoRecordType(long native_ptr, int i);
    private native String GetNthInfoRecordValue(long native_ptr, int i);
    private native int GetNumberOfLayers(long native_ptr);
    private native Layer GetNthLayer(long native_ptr, int i);
}
