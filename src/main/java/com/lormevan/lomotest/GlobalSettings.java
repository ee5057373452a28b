/*
 * Output size: 600x600 for square images, otherwise 800 wide by 600 high.
 */
package com.lormevan.lomotest;

public class GlobalSettings {
	public static int getImageWidth(boolean supportsSquare){
		if(supportsSquare)
			return 600;
		else
			return 800;
	}

	public static int getImageHeight(boolean supportsSquare){

		if(supportsSquare)
			return 600;
		else
			return 600;
	}
}
