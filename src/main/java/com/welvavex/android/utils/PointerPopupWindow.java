/*
 * Builds a popup whose content sits in a vertical container below a pointer image. showAsPointer
 * places the window under an anchor view and shifts the pointer sideways so it lines up with the
 * anchor's centre. setContentView replaces only the slot after the pointer, so the pointer stays
 * the first child. With AUTO_OFFSET set, the window is kept within the screen width. Without it,
 * the window is simply centred on the anchor.
 */
package com.welvavex.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * PopupWindow shown below an anchor view with a pointer image above its content pointing at the
 * anchor's centre.
 */
public class PointerPopupWindow extends android.widget.PopupWindow {

	public enum AlignMode {
		/** Shifts the window to stay on screen; the pointer still points at the anchor. */
		AUTO_OFFSET
	}

	private final LinearLayout container;
	private final ImageView pointer;
	private AlignMode alignMode;

	/**
	 * The caller fixes the width and the height wraps the content. The pointer is child 0 of the
	 * container from the start.
	 */
	public PointerPopupWindow(Context context, int width) {
		super(context);
		setWidth(width);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		pointer = new ImageView(context);
		container.addView(pointer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		super.setContentView(container);
	}

	public void setAlignMode(AlignMode alignMode) {
		this.alignMode = alignMode;
	}

	public void setPointerImageDrawable(Drawable drawable) {
		pointer.setImageDrawable(drawable);
	}

	@Override
	public void setContentView(View contentView) {
		// Index 0 is always the pointer, so a child at index 1 is the previous content view.
		// Removing it keeps at most one content view.
		if (container.getChildCount() > 1) {
			container.removeViewAt(1);
		}
		container.addView(contentView);
	}

	/**
	 * Shows the window margin pixels below the anchor, centred on it.
	 */
	public void showAsPointer(View anchor, int margin) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int anchorCenter = location[0] + anchor.getWidth() / 2;
		int x = anchorCenter - getWidth() / 2;
		if (alignMode == AlignMode.AUTO_OFFSET) {
			int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
			// This clamps the window to [0, screenWidth - width]. Example: the anchor starts at 0
			// and is 40 wide, so its centre is 20, and the window is 200 wide, so x = -80, which
			// is clamped to 0.
			x = Math.max(0, Math.min(x, screenWidth - getWidth()));
		}
		Drawable drawable = pointer.getDrawable();
		int pointerWidth = drawable != null ? drawable.getIntrinsicWidth() : 0;
		// The translation is the anchor centre measured from the window's left edge, less half the
		// pointer. Continuing the example with a 16-pixel pointer, 20 - 0 - 8 = 12.
		pointer.setTranslationX(anchorCenter - x - pointerWidth / 2);
		showAtLocation(anchor, Gravity.NO_GRAVITY, x, location[1] + anchor.getHeight() + margin);
	}
}
