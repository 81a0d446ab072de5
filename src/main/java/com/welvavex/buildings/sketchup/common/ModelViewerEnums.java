/*
 * Provides the viewer's constant sets and the integer codes that pass to and from native code. The
 * plain enums carry no codes. The classes with private constructors keep fixed instances, mapped
 * by toNativeValue and, where present, fromNative. LengthUnit and LengthFormat fetch localized
 * names through a static context that setContext must supply first.
 */
package com.welvavex.buildings.sketchup.common;

import android.content.Context;

import com.welvavex.buildings.sketchup.R;

public class ModelViewerEnums {


	/**
	 * Null until setContext is called; getName in LengthUnit and LengthFormat depends on it.
	 */
	private static Context context;

	public static void setContext(Context context) {
		ModelViewerEnums.context = context;
	}

    /**
     * These enums have no native code attached, so code that uses them maps them itself.
     */
    public enum StyleType {
        WireFrame,
        HiddenLine,
        Shaded,
        ShadedTexture,
        Monochrome
    }

    public  enum FaceStyle {
        X_RAY,
        WIREFRAME,
        HIDDEN_LINE,
        SHADED,
        SHADED_TEXTURE,
        MONOCHROME,
        TRANSPARENCY
    }

    public  enum EdgeStyle {
        EDGE_TOGGLE,
        BACK_EDGE,
        PROFILES,
        DEPTH_CUE,
        EXTENSION,
        END_POINTS,
        JITTER
    }

    public enum ViewType {
        SHADOWS,
        HIDDEN_GEOMETRY,
        SECTION_PLANE,
        SECTION_CUT,
        AXES,
        EDGE_STYLE,
        FACE_STYLE,
	    WATERMARK
    }

    /**
     * Codes run 0 to 3; there is no fromNative here, so values only travel toward native code.
     */
    public static class GestureEvent {
        private final int native_value;

        public static final GestureEvent	K_EVENT_BEGAN   = new GestureEvent(0x00000000);
        public static final GestureEvent	K_EVENT_MOVE   = new GestureEvent(0x00000001);
        public static final GestureEvent	K_EVENT_END   = new GestureEvent(0x00000002);
        public static final GestureEvent	k_EVENT_DOUBLE_TAP   = new GestureEvent(0x00000003);


        public int toNativeValue(){
            return this.native_value;
        }

        /**
         * Private, so the four constants are the only instances and == comparison between them is
         * reliable.
         */
        private GestureEvent(int value) {
            this.native_value = value;
        }

    }

    /**
     * Same fixed-instance pattern as GestureEvent, plus fromNative for codes coming back from
     * native code.
     */
    public static class ToolMode {
        private final int 		native_value;

        /**
         * 0xFFFFFFFF is -1 as a Java int, so toNativeValue on this constant returns -1.
         */
        public static final ToolMode kInvalidTool   = new ToolMode(0xFFFFFFFF);
        public static final ToolMode kOrbitTool   = new ToolMode(0x00000000);
        public static final ToolMode kPanTool   = new ToolMode(0x00000001);
        public static final ToolMode kZoomTool   = new ToolMode(0x00000002);
        public static final ToolMode kLookAroundTool = new ToolMode(0x00000003);
        public static final ToolMode kPositionCameraTool = new ToolMode(0x00000004);
        public static final ToolMode kSelectTool   = new ToolMode(0x00000005);
        public static final ToolMode kMoveTool   = new ToolMode(0x00000006);
        public static final ToolMode kMeasureTool   = new ToolMode(0x00000007);
        public static final ToolMode kWalkAroundTool = new ToolMode(0x00000008);
        public static final ToolMode kZoomExtentsTool = new ToolMode(0x00000009);

        /**
         * Returns the shared constant for a known code, for example 5 gives kSelectTool; any code
         * outside 0 to 9, such as 42 or -1, falls through to kInvalidTool.
         */
        public static ToolMode fromNative(int value){
            ToolMode finalValue = kInvalidTool;
            switch (value){
                case 0x00000000:
                    finalValue = kOrbitTool;
                    break;
                case 0x00000001:
                    finalValue = kPanTool;
                    break;
                case 0x00000002:
                    finalValue = kZoomTool;
                    break;
                case 0x00000003:
                    finalValue = kLookAroundTool;
                    break;
                case 0x00000004:
                    finalValue = kPositionCameraTool;
                    break;
                case 0x00000005:
                    finalValue = kSelectTool;
                    break;
                case 0x00000006:
                    finalValue = kMoveTool;
                    break;
                case 0x00000007:
                    finalValue = kMeasureTool;
                    break;
                case 0x00000008:
                    finalValue = kWalkAroundTool;
                    break;
                case 0x00000009:
                    finalValue = kZoomExtentsTool;
                    break;
            }

            return finalValue;
        }

        public int toNativeValue(){
            return this.native_value;
        }

        private ToolMode(int value) {
            this.native_value = value;
        }

    }

    /**
     * Pairs each unit's native code with a localized name resource, a display symbol and a fixed
     * analytics label.
     */
    public static class LengthUnit {
        public static final LengthUnit	INCHES	      = new LengthUnit(0, R.string.Inches, "\"", "Inches");		//int, string_key, unit_symbol, localytics_attr_value
        public static final LengthUnit	FEET          = new LengthUnit(1, R.string.Feet, "'", "Feet");
        public static final LengthUnit	MILLIMETER    = new LengthUnit(2, R.string.Millimeters, "mm", "Millimeters");
        public static final LengthUnit	CENTIMETER    = new LengthUnit(3, R.string.Centimeters, "cm", "Centimeters");
        public static final LengthUnit	METER         = new LengthUnit(4, R.string.Meters, "m", "Meters");

        private final int native_value;
        private final int stringResId;
        private final String localyticsAttrValue;
        private       String abbreviation;

        /**
         * Resolved on each call, so the text follows the current locale; throws if setContext was
         * never called.
         */
        public String getName() {
            return context.getResources().getString(this.stringResId);
        }

        /**
         * The short symbol given at construction, for example FEET gives "'" and MILLIMETER gives
         * "mm".
         */
        public String getAbbreviation()
        {
            return this.abbreviation;
        }

        /**
         * A fixed English label that does not change with locale, unlike getName.
         */
        public String getLocalyticsAttrValue() {
            return this.localyticsAttrValue;
        }

        /**
         * Unknown codes fall back to INCHES, so for example 7 and 0 both return INCHES and cannot
         * be told apart afterwards.
         */
        public static LengthUnit fromNative(int value) {
            LengthUnit finalValue = LengthUnit.INCHES;
            switch (value) {
                case 0:
                    finalValue = LengthUnit.INCHES;
                    break;
                case 1:
                    finalValue = LengthUnit.FEET;
                    break;
                case 2:
                    finalValue = LengthUnit.MILLIMETER;
                    break;
                case 3:
                    finalValue = LengthUnit.CENTIMETER;
                    break;
                case 4:
                    finalValue = LengthUnit.METER;
                    break;
            }

            return finalValue;
        }

        public int toNativeValue() {
            return this.native_value;
        }

        private LengthUnit(int value, int stringId, String abbreviation, String attrValue) {
            this.native_value = value;
            this.stringResId = stringId;
            this.abbreviation = abbreviation;
            this.localyticsAttrValue = attrValue;
        }
    }

    /**
     * Same pattern as LengthUnit, without a symbol.
     */
    public static class LengthFormat {
        public static final LengthFormat   DECIMAL = new LengthFormat(0, R.string.Decimal, "Decimal");  //int, string_key, localytics_attr_value
        public static final LengthFormat   ARCHITECTURAL = new LengthFormat(1, R.string.Architectural,"Architectural");
        public static final LengthFormat   ENGINEERING = new LengthFormat(2, R.string.Engineering, "Engineering");
        public static final LengthFormat   FRACTIONAL = new LengthFormat(3, R.string.Fractional, "Fractional");

        private final int native_value;
        private final int stringId;
        private final String localyticsAttrValue;

        public String getName() {
            return context.getResources().getString(this.stringId);
        }

        public String getLocalyticsAttrValue() {return this.localyticsAttrValue; }

        /**
         * Codes outside 0 to 3 fall back to DECIMAL, the same result as code 0.
         */
        public static LengthFormat fromNative(int value) {
            LengthFormat finalValue = LengthFormat.DECIMAL;

            switch (value) {
                case 0:
                    finalValue = LengthFormat.DECIMAL;
                    break;
                case 1:
                    finalValue = LengthFormat.ARCHITECTURAL;
                    break;
                case 2:
                    finalValue = LengthFormat.ENGINEERING;
                    break;
                case 3:
                    finalValue = LengthFormat.FRACTIONAL;
                    break;

            }

            return finalValue;
        }

        public int toNativeValue() {
            return this.native_value;
        }

        private LengthFormat(int value, int stringId, String attrValue) {
            this.native_value = value;
            this.stringId = stringId;
            this.localyticsAttrValue = attrValue;
        }
    }

    /**
     * Each constant's string equals its own name, so getValue returns the same text as name().
     */
    public enum MeasurementPointIcon {
        inf_onpoint_128("inf_onpoint_128"),
        inf_midpoint_128("inf_midpoint_128"),
        inf_onedge_128("inf_onedge_128"),
        inf_centerpoint_128("inf_centerpoint_128"),
        inf_origin_128("inf_origin_128"),
        inf_intersection_128("inf_intersection_128"),
        inf_onface_128("inf_onface_128"),
        inf_frompoint_128("inf_frompoint_128"),
        inf_grponpoint_128("inf_grponpoint_128"),
        inf_grpmidpoint_128("inf_grpmidpoint_128"),
        inf_grponedge_128("inf_grponedge_128"),
        inf_grpcenterpoint_128("inf_grpcenterpoint_128"),
        inf_grponface_128("inf_grponface_128"),
        inf_grpintersection_128("inf_grpintersection_128");

        private final String value;
        MeasurementPointIcon(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }
}
