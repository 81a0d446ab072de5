/*
 * Holds an expandable three-group list for length display settings (format, unit and precision)
 * along with the current choice in each group. The setters cascade: setLengthFormat picks a unit
 * that suits the format and calls setLengthUnit, which records the unit and calls setPrecision to
 * rebuild the precision label. This keeps each group's selectedChild text in step with the others.
 * Group rows show that text as their value, and child rows mark the child whose label equals it.
 * Groups are reached by GroupPosition ordinals, so the constructor's add order must match this
 * enum.
 */
package com.welvavex.buildings.sketchup.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.Constants;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums.LengthFormat;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums.LengthUnit;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The UnitsListAdapter is the adapter for the list of units
 */
public class UnitsListAdapter extends BaseExpandableListAdapter {
    /**
     * Ordinals index groupList: 0 format, 1 unit, 2 precision, the same order the constructor adds
     * them.
     */
    private enum GroupPosition {
        FORMAT,
        UNIT,
        PRECISION;
    }

    private ArrayList<GroupItem> groupList = new ArrayList<>();
    private final Resources res;

    /**
     * These defaults only seed the fields; every group's selectedChild stays null until one of the
     * setters runs.
     */
    private LengthFormat selectedFormat = LengthFormat.ARCHITECTURAL;
    private LengthUnit selectedUnit = LengthUnit.INCHES;
    private int selectedPrecision = 2;
    // Remembers the unit last chosen under the decimal format, restored when decimal is chosen again
    private LengthUnit selectedDecimalUnit = LengthUnit.INCHES;

    /**
     * One label serves both to display a row and to match the selected child by string equality.
     */
    private interface ListItem {
        String itemName();
    }

    private class FormatItem implements ListItem {
        LengthFormat format;

        FormatItem(LengthFormat currentFormat) {
            format = currentFormat;
        }

        public String itemName() {
            return format.getName();
        }
    }

    private class UnitItem implements ListItem {
        LengthUnit unit;

        UnitItem(LengthUnit currentUnit) {
            unit = currentUnit;
        }

        public String itemName() {
            return unit.getName();
        }
    }

    private class PrecisionItem implements ListItem {
        int precision;

        PrecisionItem(int currentPrecision) {
            precision = currentPrecision;
        }

        public String itemName() {
            String precisionAsString;

            // The label depends on the outer selectedFormat and selectedUnit at call time. For
            // architectural or fractional, precision 3 gives 2^3 = 8, so "1/8". For any other
            // format, precision 3 gives substring(0, 5) = "0.000". Precision 0 gives "0". The unit
            // abbreviation follows in every case.
            if (precision > 0) {
                if (selectedFormat == LengthFormat.ARCHITECTURAL ||
                    selectedFormat == LengthFormat.FRACTIONAL) {
                    //1/8ths, 1/16ths, etc.
                    int exponent = (int) Math.pow(2, precision);
                    // "#" prints the whole number with no decimals or grouping, for example 64 for
                    // precision 6.
                    DecimalFormat df = new DecimalFormat("#");
                    String exponentString = df.format(exponent);
                    precisionAsString = "1/" + exponentString;
                } else {
                    //0.01, 0.001, etc.
                    String maxString = "0.000000000000";
                    // Engineering takes this branch too; the largest precision, 6, needs 8
                    // characters, which fits the 14-character string.
                    precisionAsString = maxString.substring(0, precision + 2);
                }
            } else {
                precisionAsString = "0";
            }

            return precisionAsString + selectedUnit.getAbbreviation();
        }
    }

    /**
     * The group is itself its children's list; selectedChild holds the chosen child's label text
     * rather than an index.
     */
    private class GroupItem<T> extends ArrayList<T> implements ListItem{
        private String groupName;
        private String selectedChild;

        GroupItem(String name) {
            groupName = name;
        }

        private boolean isExpandable() {
            // Matched by the localized group name: the Unit group counts as expandable only under
            // DECIMAL, because the other formats fix their unit in setLengthFormat.
            return !groupName.equals(res.getString(R.string.Unit)) || selectedFormat == LengthFormat.DECIMAL;
        }

        public String itemName() {
            return groupName;
        }
    }

    private class ViewHolder {
        TextView itemName;
        TextView itemValue;
        ImageView dropDown;
        View listSeparator;
        ImageView selectionImage;
    }


    /**
     * Construct the adapter
     *
     * @param ctx the context for the activity
     */
    public UnitsListAdapter(Context ctx) {
        res = ctx.getResources();

        // Format
        GroupItem formatGroup = new GroupItem<>(res.getString(R.string.Format));
        formatGroup.add(new FormatItem(LengthFormat.ARCHITECTURAL));
        formatGroup.add(new FormatItem(LengthFormat.DECIMAL));
        formatGroup.add(new FormatItem(LengthFormat.ENGINEERING));
        formatGroup.add(new FormatItem(LengthFormat.FRACTIONAL));
        groupList.add(formatGroup);

        // Unit
        GroupItem unitGroup = new GroupItem<>(res.getString(R.string.Unit));
        unitGroup.add(new UnitItem(LengthUnit.INCHES));
        unitGroup.add(new UnitItem(LengthUnit.FEET));
        unitGroup.add(new UnitItem(LengthUnit.MILLIMETER));
        unitGroup.add(new UnitItem(LengthUnit.CENTIMETER));
        unitGroup.add(new UnitItem(LengthUnit.METER));
        groupList.add(unitGroup);

        // Precision
        GroupItem precisionGroup = new GroupItem<>(res.getString(R.string.Precision));
        // Precision values 0 to 6, each stored at its own index, so setPrecision's argument
        // doubles as the child index.
        for (int i = 0; i < 7; i++) {
            precisionGroup.add(new PrecisionItem(i));
        }
        groupList.add(precisionGroup);
    }

    public boolean isGroupExpandable(int position) {
        return groupList.get(position).isExpandable();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable.
        return false;
    }

    public String getGroupName(int position) {
        return groupList.get(position).itemName();
    }

    @Override
    public long getGroupId(int position) {
        return position;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int position) {
        return groupList.get(position).size();
    }

    @Override
    public ListItem getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public ListItem getChild(int groupPosition, int childPosition) {
        GroupItem group = groupList.get(groupPosition);
        // Raw GroupItem, so the child is cast to ListItem here.
        return (ListItem) group.get(childPosition);
    }

    // Format related
    public LengthFormat getLengthForm() {
        return selectedFormat;
    }

    /**
     * formatPos is the child index in the Format group: 0 architectural, 1 decimal, 2 engineering,
     * 3 fractional.
     */
    public void setLengthFormat(int formatPos) {
        GroupItem group = groupList.get(GroupPosition.FORMAT.ordinal());
        FormatItem format = (FormatItem) group.get(formatPos);
        setLengthFormat(format.format);
    }

    public void setLengthFormat(LengthFormat format) {
        GroupItem group = groupList.get(GroupPosition.FORMAT.ordinal());
        selectedFormat = format;
        group.selectedChild = format.getName();

        // Architectural and fractional force inches, engineering forces feet, and decimal restores
        // selectedDecimalUnit. For example, decimal with meters, then architectural, then decimal
        // again brings back meters, because the remembered unit only changes while the format is
        // decimal.
        if (selectedFormat == LengthFormat.ARCHITECTURAL)
            setLengthUnit(LengthUnit.INCHES);
        else if (selectedFormat == LengthFormat.DECIMAL)
            setLengthUnit(selectedDecimalUnit);
        else if (selectedFormat == LengthFormat.ENGINEERING)
            setLengthUnit(LengthUnit.FEET);
        else if (selectedFormat == LengthFormat.FRACTIONAL)
            setLengthUnit(LengthUnit.INCHES);
    }

    // Unit related
    public LengthUnit getLengthUnit() {
        return selectedUnit;
    }

    public void setLengthUnit(int unitPos) {
        GroupItem group = groupList.get(GroupPosition.UNIT.ordinal());
        UnitItem unit = (UnitItem) group.get(unitPos);
        setLengthUnit(unit.unit);
    }

    public void setLengthUnit(LengthUnit unit) {
        GroupItem group = groupList.get(GroupPosition.UNIT.ordinal());
        selectedUnit = unit;
        // Architectural with inches is labeled with the Feet_and_Inches string, not the unit's own
        // name.
        if (selectedFormat == LengthFormat.ARCHITECTURAL && selectedUnit == LengthUnit.INCHES) {
            group.selectedChild = res.getString(R.string.Feet_and_Inches);
        } else {
            group.selectedChild = selectedUnit.getName();
        }

        // Only updated while the format is decimal, so units forced by the other formats do not
        // overwrite it.
        if (selectedFormat == LengthFormat.DECIMAL){
            selectedDecimalUnit = selectedUnit;
        }

        // Rebuilds the precision label because it includes the unit abbreviation and the format's
        // style; for example, a unit change at precision 2 changes the label's abbreviation.
        setPrecision(selectedPrecision);
    }

    // Precision related
    public int getPrecision() {
        return selectedPrecision;
    }

    public void setPrecision(int precision) {
        GroupItem group = groupList.get(GroupPosition.PRECISION.ordinal());
        selectedPrecision = precision;
        // The precision must be between 0 and 6, or get throws.
        PrecisionItem precisionItem = (PrecisionItem) group.get(precision);
        // The label is computed now from the current selectedFormat and selectedUnit, which the
        // cascade has already set.
        group.selectedChild = precisionItem.itemName();
    }


    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             View view, final ViewGroup parent) {
        ViewHolder holder;
        View rowView;
        GroupItem group = groupList.get(groupPosition);
        // The cast assumes the parent is an ExpandableListView.
        ExpandableListView eLV = (ExpandableListView) parent;

        // A fresh row caches its views in a ViewHolder tag, and a reused row reads that tag back,
        // so reused views must come from this adapter's rows.
        if (view == null) {
            holder = new ViewHolder();
            rowView = View.inflate(parent.getContext(), R.layout.unit_list_row, null);

            holder.itemName = rowView.findViewById(R.id.unit_title);
            holder.itemValue =rowView.findViewById(R.id.unit_value);
            holder.selectionImage =rowView.findViewById(R.id.iv_accountSelected);
            holder.dropDown = rowView.findViewById(R.id.group_indicator);
            holder.listSeparator = rowView.findViewById(R.id.list_separator);
            rowView.setTag(holder);
        } else {
            rowView = view;
            holder = (ViewHolder) rowView.getTag();
        }

        holder.itemName.setText(group.itemName());
        holder.itemValue.setText(group.selectedChild);
        holder.itemValue.setTypeface(Constants.fontbold);
        // Group rows never show the selection image.
        holder.selectionImage.setVisibility(View.GONE);
        // The separator is hidden only above the first group.
        if (groupPosition == 0) {
            holder.listSeparator.setVisibility(View.GONE);
        } else {
            holder.listSeparator.setVisibility(View.VISIBLE);
        }

        // An expanded group shows the up chevron and hides its value. A collapsed one shows the
        // down chevron and the value. A non-expandable group keeps its value and uses INVISIBLE so
        // the chevron still takes up its space.
        if (group.isExpandable()) {
            holder.dropDown.setVisibility(View.VISIBLE);
            if (eLV.isGroupExpanded(groupPosition)) {
                holder.dropDown.setImageDrawable(res.getDrawable(R.drawable.ic_chevron_up, null));
                holder.itemValue.setVisibility(View.GONE);
            } else {
                holder.dropDown.setImageDrawable(res.getDrawable(R.drawable.ic_chevron_down, null));
                holder.itemValue.setVisibility(View.VISIBLE);
            }
        } else {
            holder.itemValue.setVisibility(View.VISIBLE);
            holder.dropDown.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View view, ViewGroup parent) {
        ViewHolder holder;
        View rowView;
        GroupItem group = groupList.get(groupPosition);
        ListItem child = (ListItem) group.get(childPosition);

        if (view == null) {
            holder = new ViewHolder();
            rowView = View.inflate(parent.getContext(), R.layout.unit_list_row, null);
            holder.itemName = rowView.findViewById(R.id.unit_title);
            holder.itemValue =rowView.findViewById(R.id.unit_value);
            holder.selectionImage =rowView.findViewById(R.id.iv_accountSelected);
            holder.dropDown = rowView.findViewById(R.id.group_indicator);
            holder.listSeparator = rowView.findViewById(R.id.list_separator);

            rowView.setTag(holder);
        } else {
            rowView = view;
            holder = (ViewHolder) rowView.getTag();
        }

        holder.itemName.setText(child.itemName());
        holder.itemValue.setVisibility(View.GONE);
        holder.listSeparator.setVisibility(View.GONE);
        // Selection is found by label equality; precision labels are rebuilt here from the same
        // format and unit that setPrecision used, so they match the stored text.
        if (child.itemName().equals(group.selectedChild)) {
            holder.selectionImage.setVisibility(View.VISIBLE);
            holder.itemName.setTypeface(Constants.fontbold);
        } else {
            holder.selectionImage.setVisibility(View.GONE);
            holder.itemName.setTypeface(Constants.fontRegular);
        }

        // INVISIBLE rather than GONE keeps child rows aligned with group rows.
        holder.dropDown.setVisibility(View.INVISIBLE);

        // Indents the child label by the panel margin and sets the other three paddings to zero.
        int padding = res.getDimensionPixelOffset(R.dimen.toolbar_panel_margin);
        holder.itemName.setPadding(padding,0,0,0);

        return rowView;
    }
}
