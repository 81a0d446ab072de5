package com.welvavex.buildings.sketchup.db;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int ic_launcher=2131230981;
        private drawable() {}
    }

    /**
     * String constants used for DB related
     */
    public static final class string {
        public static final int app_name=2131820832;
        private string() {}
    }
	
	public static final class style {
		public static final int AppBaseTheme=2131886092;
		public static final int AppTheme=2131886093;
		private style() {}
	}
}
