/*
 * Keeps the current potential energy, adjusted by deltas, and three weighted sums: slot 0 movie, 1
 * file, 2 averaging window. Averages are sum/count, or 0 when count is 0.
 */
package org.dalmevia.vmdl.universal;

class PotentialEnergy {
	double potECurr;
	double []potESum;
		
	PotentialEnergy() {
		potESum=new double[3];
	}
	
	/**
	 * Adds potECurr×weight to all three slots.
	 */
	void updatePotESum(double weight) {
		double value=potECurr*weight;
		for(int i=0;i<3;i++) potESum[i]+=value;
	}
	
	void resetMoviePotESum() {
		potESum[0]=0.;
	}			
	
	void resetFilePotESum() {
		potESum[1]=0.;
	}

	void resetAvgWindowPotESum() {
		potESum[2]=0.;
	}
	
	void changePotECurr(double delta) {
		potECurr+=delta;
	}
	
	double getScreenPotE() {
		return potECurr;
	}
	
	double getMoviePotE(double count) {
		return ((count==0.)?0.:potESum[0]/count);
	}
	
	double getFilePotE(double count) {
		return ((count==0.)?0.:potESum[1]/count);
	}		
	
	double getAvgWindowPotE(double count) {
		return ((count==0.)?0.:potESum[2]/count);
	}	

}
