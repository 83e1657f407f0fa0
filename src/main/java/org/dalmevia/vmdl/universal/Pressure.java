/*
 * Accumulates the virial in four slots: 0 is an unweighted screen sum, and 1, 2 and 3 hold the
 * weighted movie, file and averaging-window sums. Slot numbering differs from the other
 * accumulators, so index carefully.
 */
package org.dalmevia.vmdl.universal;

class Pressure {
	double virialCurr;
	double []virialSum;
	
	Pressure() {
		virialSum=new double[4];
	}
	
	void updateVirialSum(double weight) {
	// Screen Sum
		virialSum[0]+=virialCurr;
	// Movie, File and Average Window Virial Sum	
		virialSum[1]+=(virialCurr*weight);
		virialSum[2]+=(virialCurr*weight);
		virialSum[3]+=(virialCurr*weight);
	}
	
	/**
	 * Replaces the current virial rather than adding to it.
	 */
	void changeVirialCurr(double virialCurr) {
		this.virialCurr=virialCurr;
	}
	
	void resetVirialCurr() {
		virialCurr=0.;
	}
	
	/**
	 * The correction is added twice and the result is scaled by normalizationCoeff over
	 * 2·volume·count.
	 */
	double getScreenPressure(double virialCorrection,double normalizationCoeff,double volume,double count) {
		return (count==0.)?0.:((virialSum[0]+virialCorrection+virialCorrection)*normalizationCoeff)
																			/(2.*volume*count);
	}	
	
	double getAvgWindowPressure(double virialCorrection,double volume,byte nDim,double count) {
		return (count==0.)?0.:(virialSum[3]+virialCorrection+virialCorrection)/(volume*nDim*count);
	}
	
	/**
	 * For example, sum 10, correction 1, volume 2, nDim 3 and count 2 give 12/12 = 1; a count of 0
	 * gives 0.
	 */
	double getMoviePressure(double virialCorrection,double volume,byte nDim,double count) {
		return (count==0.)?0.:(virialSum[1]+virialCorrection+virialCorrection)/(volume*nDim*count);
	}	
	
	double getFilePressure(double virialCorrection,double volume,byte nDim,double count) {
		return (count==0.)?0.:(virialSum[2]+virialCorrection+virialCorrection)/(volume*nDim*count);
	}	

	void resetScreenSum() {
		virialSum[0]=0.;
	}
	void resetAvgWindowPSum() {
		virialSum[3]=0.;
	}
	void resetMovieSum() {
		virialSum[1]=0.;
	}
	void resetFileSum() {
		virialSum[2]=0.;
	}
}
