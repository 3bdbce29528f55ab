/*
 * Declares an extra-large screen check and its size constant.
 */
package com.selretec.avis.components;

import android.content.Context;

public interface Orientation {

	int SCREENLAYOUT_SIZE_XLARGE = 4;
	
	boolean isXLargeScreen(Context context);
}
