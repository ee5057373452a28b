/*
 * Builds a 256-entry lookup table from key points by natural cubic spline interpolation, clamped
 * to 0–255.
 */
package com.lormevan.lomotest.core;

public class Spline {
	/**
	 * Solves the tridiagonal system for the spline's second derivatives; each row of u holds sub-,
	 * main and super-diagonal, and the end rows have diagonal 1 with right side 0, so both end
	 * derivatives are zero.
	 */
	private static double[] secondDerivative(int[][] points) {
		final int n = points.length;
		double y2[] = new double[n];
		double u[][] = new double[n][3];

		y2[0] = 0.0;
		u[0][1]=1;
		for (int i = 1; i < n - 1; i++) {
			u[i][0] = (points[i][0] - points[i - 1][0]) / 6.0;
			u[i][1] = (points[i+1][0] - points[i - 1][0]) / 3.0;
			u[i][2] = (points[i+1][0] - points[i][0]) / 6.0;
			y2[i] = (double)(points[i + 1][1] - points[i][1]) / (points[i + 1][0] - points[i][0]) - (double)(points[i][1] - points[i - 1][1]) / (points[i][0] - points[i - 1][0]);
		}

		y2[n - 1] = 0;
		u[n-1][1]=1;

		// Forward elimination clears the sub-diagonal; row n-1 keeps sub-diagonal 0, so its prime
		// is 0.
		for (int i = 1; i < n; i++) {
			double prime = u[i][0] / u[i - 1][1];
			u[i][1] -= prime * u[i - 1][2];
			u[i][0] = 0.0;
			y2[i] = y2[i] - prime * y2[i - 1];
		}

		// Back substitution removes the super-diagonal, using the diagonal from the row below.
		for (int i = n - 2; i >= 0; i--) {
			double prime = u[i][2] / u[i+1][1];
			u[i][1] -= prime * u[i+1][0];
			u[i][2] = 0.0;
			y2[i] = y2[i] - prime * y2[i + 1];
		}

		for (int i = 0; i < n; i++)
			y2[i] /= u[i][1];

		return y2;
	}
	
	private static int fitColorComponent(double component) {
		return component<0?0:(component>255?255:(int)component);
	}


	/**
	 * Key points must be sorted by strictly rising x within 0..255. With (0,0) and (255,255) both
	 * derivatives are 0 and x=100 maps to 100, an identity curve.
	 */
	public static int[] getSpline(int[][] key_points) {
		int[] result = new int[256];
		double[] second_derivatives = secondDerivative(key_points);
		
		for(int i=0;i<key_points.length-1;i++) {
			int[] a = key_points[i];
			int[] b = key_points[i+1];
			for(int x=a[0];x<b[0];x++) {
				double t = (double)(x-a[0])/(b[0]-a[0]);
				double oma = 1.0-t;
				double h_2 = b[0]-a[0];
				double interpolation = oma*a[1]+t*b[1];
				interpolation+=(h_2*h_2/6.0)*((oma*oma*oma-oma)*second_derivatives[i]+(t*t*t-t)*second_derivatives[i+1]);
				result[x] = fitColorComponent(interpolation);
			}
		}
		
		// Each loop stops before the next key x, so index 255 is set here; entries outside the key
		// x range stay 0.
		result[255]=key_points[key_points.length-1][1];
		return result;
	}
}
