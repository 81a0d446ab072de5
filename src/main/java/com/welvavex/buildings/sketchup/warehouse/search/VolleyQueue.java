/*
 * Lazily creates one Volley request queue bound to the application instance and hands that same
 * queue to every caller, including ModelSearch's requests.
 */
package com.welvavex.buildings.sketchup.warehouse.search;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welvavex.buildings.sketchup.common.MMVApplication;

public class VolleyQueue {
	
	private static RequestQueue sQueue = null;
	
	 public static RequestQueue getQueue() {
	        if (sQueue == null) {
	            sQueue = Volley.newRequestQueue(MMVApplication.getInstance());
	        }
	        return sQueue;
	    }
	 
}
