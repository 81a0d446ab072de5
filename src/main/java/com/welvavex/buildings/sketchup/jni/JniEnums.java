/*
 * Java mirrors of native mouse event codes, numbered 0 to 9, and input flag bits. toNativeValue
 * returns the integer that native code expects.
 */
package com.welvavex.buildings.sketchup.jni;

public final class JniEnums {

    public enum SUMouseEvent {
        SU_LBUTTON_DOWN(0),
        SU_LBUTTON_UP(1),
        SU_LBUTTON_DBL_CLICK(2),
        SU_RBUTTON_DOWN(3),
        SU_RBUTTON_UP(4),
        SU_RBUTTON_DBL_CLICK(5),
        SU_MBUTTON_DOWN(6),
        SU_MBUTTON_UP(7),
        SU_MBUTTON_DBL_CLICK(8),
        SU_MOUSE_MOVE(9);

        private final int native_value;

        SUMouseEvent(int native_value) {
            this.native_value = native_value;
        }

        public int toNativeValue() {
            return native_value;
        }

    }

    /**
     * Each value is a distinct power of two, so flags can be OR-ed together. For example, left
     * button plus Shift gives 1 | 8 = 9.
     */
    public enum EventFlagMask {
        kLeftButton(1),
        kRightButton(2),
        kMiddleButton(4),
        kShiftKey(8),
        kControlKey(16),
        kAltKey(32),
        kCommondKey(64);

        private final int native_value;

        EventFlagMask(int native_value) {
            this.native_value = native_value;
        }

        public int toNativeValue() {
            return native_value;
        }

    }
}
