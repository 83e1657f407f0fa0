package org.dalmevia.vmdl.universal;

class AvgMass
{
	double totalMass;	/* sum of masses of all atoms	*/

	double clMass;		/* sum of masses of cluster		*/

	double avgMass;		/* avg mass because # cl changed */

	/**
	 * Index 0 is Movie, 1 is File, 2 is AvgWindow.
	 */
	double[] avgMassSum;	/* sums for averaging avg masses	*/
	double wAvgMass;	/* w avg mass because # cl changed	*/

	double[] wAvgMassSum;	/* sum for w averaging of avg masses */

	// avgMassSum & wAvgMassSum:
	// Movie, File, AvgWindow

	AvgMass()
	{
		avgMassSum = new double[3];
		wAvgMassSum = new double[3];
	}

	void resetAll()
	{
		clMass = 0;
		// Leaves totalMass and the Movie/File/AvgWindow sums untouched.
		wAvgMass = 0;
	}

	void resetClMass()
	{
		clMass = 0;
	}

	void resetMovieSum()
	{
		avgMassSum[0] = 0;
		wAvgMassSum[0] = 0;
	}

	void resetFileSum()
	{
		avgMassSum[1] = 0;
		wAvgMassSum[1] = 0;
	}

	void resetAvgWindowSum()
	{
		avgMassSum[2] = 0;
		wAvgMassSum[2] = 0;
	}

	void setTotalMass(double totalMass)
	{
		this.totalMass = totalMass;
	}

	double getTotalMass()
	{
		return totalMass;
	}

	void changeClMass(double change)
	{
		clMass += change;
	}

	void updateAvgMass(double clusters, double[] avgFactor)
	{
		// E.g. totalMass 100 and 4 clusters give 25. Zero clusters yields infinity, not an
		// exception. avgFactor needs at least 3 entries.
		avgMass = totalMass / clusters;
		for (int i = 0; i < avgMassSum.length; i ++) // must update all sums
			avgMassSum[i] += avgMass * avgFactor[i];
	}

	void updateWAvgMass(double[] wAvgFactor)
	{
		// Accumulates squared cluster masses. E.g. clusters of mass 3 and 1 with totalMass 4 give
		// (9+1)/4 = 2.5 on screen.
		double temp = clMass * clMass;
		wAvgMass += temp;
		for (int i = 0; i < wAvgMassSum.length; i ++) // must update all sums
			wAvgMassSum[i] += temp * wAvgFactor[i];
	}

	double getScreenAvgMass()
	{
		return avgMass;
	}

	/**
	 * A zero count returns 0 instead of dividing.
	 */
	double getMovieAvgMass(double avgCount)
	{
		if (avgCount == 0) return 0;
		return avgMassSum[0] / avgCount;
	}

	double getFileAvgMass(double avgCount)
	{
		if (avgCount == 0) return 0;
		return avgMassSum[1] / avgCount;
	}

	double getAvgWindowAvgMass(double avgCount)
	{
		if (avgCount == 0) return 0;
		return avgMassSum[2] / avgCount;
	}

	double getScreenWAvgMass()
	{
		return wAvgMass / totalMass;
	}

	double getMovieWAvgMass(double wAvgCount)
	{
		if (wAvgCount == 0) return 0;
		return wAvgMassSum[0] / (totalMass * wAvgCount);
	}

	double getFileWAvgMass(double wAvgCount)
	{
		if (wAvgCount == 0) return 0;
		return wAvgMassSum[1] / (totalMass * wAvgCount);
	}

	double getAvgWindowWAvgMass(double wAvgCount)
	{
		if (wAvgCount == 0) return 0;
		return wAvgMassSum[2] / (totalMass * wAvgCount);
	}
}
