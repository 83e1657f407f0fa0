package org.dalmevia.vmdl.universal;

/** ways of counting kinetic energy
 */ 
class KineticEnergy {
	int maxCount;
	/**
	 * Row 0 holds the movie sum, row 1 the file sum and row 2 the averaging-window sum. Each reset
	 * method below clears one row, and the update methods add to all three.
	 */
	double [][] kinESum;	    // accumulated kinetic energy 
	double [] kinECurr;	        // accumulated kinetic energy during
	                                    //  current timestep
	double[][] nAtomSum;     // accumulated for number atoms 
	int [] nAtomCurr;        // accumulated for number atoms during
	                                    //  current timestep
	
    /** constructor
     * @param maxCount maximum number of kinetic energy counts
     */
    KineticEnergy(int maxCount) {
  		this.maxCount = maxCount;
	 	kinESum = new double[3][this.maxCount]; 
	 	kinECurr = new double[this.maxCount];
	 	nAtomSum = new double[3][this.maxCount]; 
	 	nAtomCurr = new int[this.maxCount];
	 }

    /**
     * The current-timestep arrays are never cleared in this class, so each call adds whatever
     * kinECurr holds at that moment.
     */
    void updateKinESum(double multCoef,double fraction) {
	 	for(int i = 0;i < maxCount;i++) {
	 		// Each of the three sums gets the same increment. For example, kinECurr 4.0 with
	 		// multCoef 0.5 and fraction 0.5 adds 1.0 to every row.
	 		double tempDouble = kinECurr[i]*multCoef*fraction;
	 		for(int j = 0;j < 3;j++) {
	 			kinESum[j][i] += tempDouble;
	 		}
		}
	}
	
    void resetMovieKinESum() {
		for(int i = 0;i < maxCount;i++) {
			kinESum[0][i] = 0.0;
			nAtomSum[0][i] = 0.0;
		}
	}

    void resetFileKinESum() {
		for(int i = 0;i < maxCount;i++) {
			kinESum[1][i] = 0.0;
			nAtomSum[1][i] = 0.0;
		}
	}
	
    void resetAvgWindowKinESum() {
		for(int i = 0;i < maxCount;i++) {
			kinESum[2][i] = 0.0;
			nAtomSum[2][i] = 0.0;
		}
 	}

    /** change current kinetic energy
     * @param num number to change
     * @param value value of the change
     */
    void changeKinECurr(int num,double value) {kinECurr[num] += value;}
	
	/** actual number atoms
	 * @param multCoef multiplication coefficient
	 */
    void updateNAtomSum(double multCoef) {
	 	for(int i = 0;i < maxCount;i++) {
	 		double tempDouble = nAtomCurr[i]*multCoef;
	 		for(int j = 0;j < 3;j++) {
	 			nAtomSum[j][i] += tempDouble;
	 		}
		}
	}

    /** change actual number atoms
     * @param num number to change
     * @param value value of the change
     */
    void changeNAtomCurr(int num,int value) {nAtomCurr[num] += value;}
	
	/** get actual kinetic energy in screen 
  	 * @param  num number of particle type 
 	 * @param divCoef division coefficient
 	 * @return  average kinetic energy in screen 
	 */
    double getScreenKinE(int num,double divCoef) {
	 	double av = 0.0;
	 	// Returns 0.0 instead of dividing when no atoms of this type were counted.
	 	if(nAtomCurr[num] != 0) {
	  		av = kinECurr[num]*divCoef/nAtomCurr[num];
	 	}
		return av;
	}
	
    /** get kinetic energy in movie
  	 * @param  num number of particle type
  	 * @param dim dimension of movie
  	 * @return kinetic energy in movie
	 */
    double getMovieKinE(int num,byte dim) {
	 	double av = 0.0;
	 	if(nAtomSum[0][num] != 0.0) {
	  		// Average is 2*E/(dim*N). For example, a sum of 6.0 with dim 3 and nAtomSum 2.0 gives
	  		// 2.0. It returns 0.0 while no atoms have been accumulated.
	  		av = 2.0*kinESum[0][num]/(dim*nAtomSum[0][num]);
	 	}
		return av;
	}

   /** get kinetic energy in file
  	 * @param  num number of particle type
  	 * @param dim dimension of movie
  	 * @return kinetic energy in file
    	 */
    double getFileKinE(int num,byte dim) {
	 	double av = 0.0;
	 	if(nAtomSum[1][num] != 0.0) {
	  		av = 2.0*kinESum[1][num]/(dim*nAtomSum[1][num]);
	 	}
		return av;
	}
	
   /** get kinetic energy in period of time
  	 * @param  num number of particle type
  	 * @param dim dimension of movie
  	 * @return kinetic energy in period of time
   	 */
    double getAvgWindowKinE(int num,byte dim) {
	 	double av = 0.0;
	 	if(nAtomSum[2][num] != 0.0) {
	  		av = 2.0*kinESum[2][num]/(dim*nAtomSum[2][num]);
	 	}
		return av;
	}

 
}
