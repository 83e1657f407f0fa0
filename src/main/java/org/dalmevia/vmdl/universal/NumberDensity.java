/*
 * Holds the current atom count for each type and three weighted running sums: slot 0 for the
 * movie, 1 for the file and 2 for the averaging window. Each slot resets independently. Densities
 * divide by volume, which starts at 0, so setVolume must precede the getters. The averaged getters
 * return 0 when count is 0.
 */
package org.dalmevia.vmdl.universal;

class NumberDensity {
	int []nAtomCurr;
	double [][]nAtomSum;
	int maxCount;
	double volume;
				
	NumberDensity(int maxCount) {
		this.maxCount=maxCount;
		nAtomSum=new double[3][this.maxCount];
		nAtomCurr=new int[this.maxCount];
				
	}
	
	
	void setVolume(double volume) {
		this.volume=volume;
	}
		
	void resetMovieNAtomSum() {
		for(int i=0;i<maxCount;i++) nAtomSum[0][i]=0.;
	}			
		
	void resetFileNAtomSum() {
		for(int i=0;i<maxCount;i++) nAtomSum[1][i]=0.;
	}

	synchronized void resetAvgWindowNAtomSum() {
		for(int i=0;i<maxCount;i++) {
			nAtomSum[2][i]=0.;
		}
	}
		
	/**
	 * Adds count×weight to all three slots; 4 atoms with weight 0.5 add 2 to each.
	 */
	void updateNAtomSum(double weight) {
		for(int i=0;i<maxCount;i++) {
			double value=nAtomCurr[i]*weight;
			for(int j=0;j<3;j++)  nAtomSum[j][i]+=value;
		}
	}	
	
	/**
	 * type indexes into the arrays, so it must be below maxCount.
	 */
	void changeNAtomCurr(int type,int delta) {
		nAtomCurr[type]+=delta;
	}	
	
	
	double getScreenNDensity(int type) {
		return (nAtomCurr[type]/volume);
	}	
	
	double getMovieNDensity(int type,double count) {
		return ((count==0.)?0.:nAtomSum[0][type]/(volume*count));
	}
	
	double getFileNDensity(int type,double count) {
		return ((count==0.)?0.:nAtomSum[1][type]/(volume*count));
	}		
	
	double getAvgWindowNDensity(int type,double count) {
		return ((count==0.)?0.:nAtomSum[2][type]/(volume*count));
	}		
}
