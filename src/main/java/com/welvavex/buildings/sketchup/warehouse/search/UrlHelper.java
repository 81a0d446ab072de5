package com.welvavex.buildings.sketchup.warehouse.search;

import java.util.Locale;

public class UrlHelper {

	
	/**
	 * Rewrites the paging parameters of a search URL so that results start at the given row.
	 * @param startIndex first row to request
	 * @param originalURL URL to rewrite
	 * @return the rewritten URL, or the original one if it has no paging parameters
	 */
	static String generateURLWithStartRow(int startIndex, String originalURL) {
		
		String params[] = null;
		String modifiedParam = null;
		int nUserExpStartIndex;
		int nUserExpentedCount = 30;
		
		// Two paging forms are handled: offset/count, which is zero-based, and startRow/endRow,
		// which is one-based and inclusive. For startIndex 31 the result is offset=30&count=30 or
		// startRow=31&endRow=60. The pair must occur exactly once and not at the very end, because
		// split drops a trailing empty piece.
		params = originalURL.split("offset=\\d+&count=\\d+");
		
		if (2 == params.length) {
			nUserExpStartIndex = startIndex > 1 ? startIndex - 1 : 0;
			modifiedParam = String.format(Locale.getDefault(),
					"offset=%d&count=%d", nUserExpStartIndex, nUserExpentedCount);
		} else {
			params = originalURL.split("startRow=\\d+&endRow=\\d+");
			
			if (2 == params.length) {
				modifiedParam = String.format(Locale.getDefault(),
						"startRow=%d&endRow=%d", startIndex, startIndex
						+ nUserExpentedCount - 1);
			} else {
				modifiedParam = "";
			}
		
		}
		
		if (2 == params.length) {
			return (params[0] + modifiedParam + params[1]);
		}
		
		return originalURL;
	}
	
	
}
