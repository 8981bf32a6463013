package com.mivedex.androidcommonlibrary.map;

/**
 * Map Utility class
 *
 */
public class MapUtil
{
	/**
	 * Calculate zoom level for radius that supplied in meter
	 * 
	 * @param mapWidthInDp - Width of the map in dp(converted from px)
	 * @param desiredRadiusInMeter - Desired radius to be shown in the map
	 * @return
	 */
	public static float calculateZoomLevel(int mapWidthInDp, int desiredRadiusInMeter)
	{
		// Equator circumference in metres; a float holds it approximately.
		float equatorLength = 40075004; // in meters

		// Example: a width of 360 dp and a radius of 1000 m give about 28178, and log2 of that is
		// about 14.8; a radius of 0 leads to infinity.
		float desireZoom = (mapWidthInDp * equatorLength) / desiredRadiusInMeter / 512;

		return (float) (Math.log(desireZoom) / Math.log(2));
	}
}
