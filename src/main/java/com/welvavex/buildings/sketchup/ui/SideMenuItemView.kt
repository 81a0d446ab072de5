/*
 * A side-menu row that inflates its layout and reads an icon, a title and an expandable flag from
 * XML attributes. Its property setters update the child image views at once: isChecked for the
 * icon, isExpandable for the indicator's visibility and isExpanded for its chevron.
 */
package com.welvavex.buildings.sketchup.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.welvavex.buildings.sketchup.R

class SideMenuItemView(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs) {

    val iconView: ImageView
    val title: String
    var isChecked: Boolean = false
        set(value) {
            field = value
            // Unchecking sets the icon to null, so it also clears any icon loaded from the
            // attributes.
            iconView.setImageDrawable(if (value) context.getDrawable(R.drawable.checkmark) else null)
        }
    val indicatorIconView: ImageView
    var isExpandable: Boolean = false
        set(value) {
            field = value
            indicatorIconView.visibility = if (value) VISIBLE else GONE
        }

    var isExpanded: Boolean = false
        set(value) {
            field = value
            indicatorIconView.setImageDrawable(if (value) collapseIcon else expandIcon)
        }

    /**
     * Initializers and init blocks run in declaration order, so these must stay above init for its
     * isExpanded call to find them.
     */
    val collapseIcon: Drawable? = context.getDrawable(R.drawable.ic_chevron_up)
    val expandIcon: Drawable? = context.getDrawable(R.drawable.ic_chevron_down)
    init {
        inflate(context, R.layout.side_menu_item, this)
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.SideMenuItemView)

        // Styleable indices: 0 = expandable flag, 1 = icon, 2 = title
        iconView = findViewById(R.id.icon)
        iconView.setImageDrawable(typedArray.getDrawable(1))
        // A missing title attribute yields null here and throws.
        title = typedArray.getString(2)!!
        findViewById<TextView>(R.id.title).text = title
        indicatorIconView = findViewById(R.id.expandable_indicator)
        isExpandable = typedArray.getBoolean(0, false)
        // Assigning the property runs the setter; the default value alone never sets the down
        // chevron.
        isExpanded = false
        typedArray.recycle()
    }
}
