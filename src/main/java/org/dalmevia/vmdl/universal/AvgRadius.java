/*
 * Computes cluster radii from per-cluster running sums and keeps averages of them over four
 * windows. For each cluster the caller resets the cluster sums, adds to xyzSum, xSum, ySum, zSum
 * and clMass, and calls updateRadiusSq. The update methods then fold the result into the window
 * sums. Slot 0 is the screen, 1 movie, 2 file and 3 the averaging window.
 */
package org.dalmevia.vmdl.universal;

class AvgRadius
{
	double totalMass;	/* sum of masses of all atoms	*/

	double xyzSum, xSum, ySum, zSum;
						/* used to find cluster radius	*/

	double clMass;		/* sum of masses of cluster		*/

	double radiusSq;	/* radius squared; from xyz sums and clMass */

	double[] avgRadiusSum;	/* sums of mass * radius squared for averaging	*/
	double[] wAvgRadiusSum;	/* sums for weighted averaging */

	double[] clMassSqSum;

	// avgRadiusSum, wAvgRadiusSum, clMassSqSum:
	//	Screen, Movie, File, AvgWindow

	AvgRadius()
	{
		avgRadiusSum = new double[4];
		wAvgRadiusSum = new double[4];
		clMassSqSum = new double[4];
	}

	void setTotalMass(double totalMass)
	{
		this.totalMass = totalMass;
	}

	double getTotalMass()
	{
		return totalMass;
	}

	/**
	 * Clears the cluster sums and only the screen slot; the movie, file and window sums keep
	 * running until their own resets.
	 */
	void resetAll()
	{
		xyzSum = xSum = ySum = zSum = clMass = 0;
		avgRadiusSum[0] = 0;
		wAvgRadiusSum[0] = 0;
		clMassSqSum[0] = 0;
	}

	void resetClSum()
	{
		xyzSum = xSum = ySum = zSum = clMass = 0;
	}

	void resetMovieSum()
	{
		avgRadiusSum[1] = 0;
		wAvgRadiusSum[1] = 0;
		clMassSqSum[1] = 0;
	}

	void resetFileSum()
	{
		avgRadiusSum[2] = 0;
		wAvgRadiusSum[2] = 0;
		clMassSqSum[2] = 0;
	}

	void resetAvgWindowSum()
	{
		avgRadiusSum[3] = 0;
		wAvgRadiusSum[3] = 0;
		clMassSqSum[3] = 0;
	}

	void changeXYZSum(double change)
	{
		xyzSum += change;
	}

	void changeXSum(double change)
	{
		xSum += change;
	}

	void changeYSum(double change)
	{
		ySum += change;
	}

	void changeZSum(double change)
	{
		zSum += change;
	}

	void changeClMass(double change)
	{
		clMass += change;
	}

	void updateRadiusSq()
	{
		// With no cluster mass the previous radiusSq is kept instead of dividing by zero.
		if (clMass == 0) return;
		// Mean of xyzSum per unit cluster mass minus the squared means of x, y and z; clMass 2,
		// xyzSum 10, xSum 2, ySum and zSum 0 give 5 - 1 = 4.
		radiusSq = xyzSum / clMass
			- Math.pow(xSum / clMass, 2)
			- Math.pow(ySum / clMass, 2)
			- Math.pow(zSum / clMass, 2);
	}

	void updateAvgRadiusSum(double[] avgFactor)
		// code must be reviewed if avgRadiusSum.length changes!
	{
		// Slot 0 gets the value unscaled; slots 1 to 3 are scaled by avgFactor[0] to [2], so the
		// factor array needs three entries. With radiusSq 4, clMass 2 and factors {1, 0, 1}, the
		// four sums grow by 8, 8, 0 and 8.
		double temp = radiusSq * clMass;
		avgRadiusSum[0] += temp;
		for (int i = 1; i < avgRadiusSum.length; i ++)
			avgRadiusSum[i] += temp * avgFactor[i - 1];
	}

	void updateWAvgRadiusSum(double[] wAvgFactor)
		// code must be reviewed if wAvgRadiusSum.length changes!
	{
		double temp = radiusSq * clMass * clMass;
		wAvgRadiusSum[0] += temp;
		for (int i = 1; i < wAvgRadiusSum.length; i ++)
			wAvgRadiusSum[i] += temp * wAvgFactor[i - 1];
	}

	/**
	 * Uses the same slot layout and factors as updateWAvgRadiusSum; the weighted getters divide
	 * those two sums slot by slot.
	 */
	void updateClMassSqSum(double[] wAvgFactor)
		// code must be reviewed if clMassSqSum.length changes!
	{
		double temp = clMass * clMass;
		clMassSqSum[0] += temp;
		for (int i = 1; i < clMassSqSum.length; i ++)
			clMassSqSum[i] += temp * wAvgFactor[i - 1];
	}

	/**
	 * Square root of the mass-weighted mean of radiusSq; a zero totalMass gives infinity or NaN
	 * through double division.
	 */
	double getScreenAvgRadius()
	{
		return Math.sqrt(avgRadiusSum[0] / totalMass);
	}

	/**
	 * Returns 0 when nothing was counted; otherwise divides by totalMass times the count.
	 */
	double getMovieAvgRadius(double avgCount)
	{
		if(avgCount == 0) return 0;
		return Math.sqrt(avgRadiusSum[1] / (totalMass * avgCount));
	}

	double getFileAvgRadius(double avgCount)
	{
		if(avgCount == 0) return 0;
		return Math.sqrt(avgRadiusSum[2] / (totalMass * avgCount));
	}

	double getAvgWindowAvgRadius(double avgCount)
	{
		if (avgCount == 0) return 0;
		return Math.sqrt(avgRadiusSum[3] / (totalMass * avgCount));
	}

	/**
	 * Weights each radius by squared cluster mass: the square root of the summed clMass² times
	 * radiusSq over the summed clMass², which is NaN while both are still zero.
	 */
	double getScreenWAvgRadius()
	{
		return Math.sqrt(wAvgRadiusSum[0] / clMassSqSum[0]);
	}

	double getMovieWAvgRadius()
	{
		return Math.sqrt(wAvgRadiusSum[1] / clMassSqSum[1]);
	}

	double getFileWAvgRadius()
	{
		return Math.sqrt(wAvgRadiusSum[2] / clMassSqSum[2]);
	}

	double getAvgWindowWAvgRadius()
	{
		return Math.sqrt(wAvgRadiusSum[3] / clMassSqSum[3]);
	}
}
