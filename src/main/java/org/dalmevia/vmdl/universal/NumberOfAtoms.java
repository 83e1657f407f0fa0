/*
 * Same per-type count bookkeeping as NumberDensity, without volume: slot 0 movie, 1 file, 2
 * averaging window. Averages divide the weighted sum by count, and a count of 0 gives 0.
 */
package org.dalmevia.vmdl.universal;

class NumberOfAtoms {
	int []nAtomCurr;
	double [][]nAtomSum;
	int maxCount;
	
		
	NumberOfAtoms(int maxCount) {
		this.maxCount=maxCount;
		nAtomSum=new double[3][this.maxCount];
		nAtomCurr=new int[this.maxCount];
	}
		
	/**
	 * With weight 1 and 3 atoms of a type, each slot grows by 3.
	 */
	void updateNAtomSum(double weight) {
		for(int i=0;i<maxCount;i++) {
			double value=nAtomCurr[i]*weight;
			for(int j=0;j<3;j++)  nAtomSum[j][i]+=value;
		}
	}	
	
	void changeNAtomCurr(int type,int delta) {
		nAtomCurr[type]+=delta;
	}	
	
	/**
	 * Returns the instantaneous count as a double.
	 */
	double getScreenNAtom(int type) {
		return (nAtomCurr[type]);
	}
	
	double getMovieNAtom(int type,double count) {
		return ((count==0.)?0.:nAtomSum[0][type]/count);
	}
	
	double getFileNAtom(int type,double count) {
		return ((count==0.)?0.:nAtomSum[1][type]/count);
	}	
	
	double getAvgWindowNAtom(int type,double count) {
		return ((count==0.)?0.:nAtomSum[2][type]/count);
	}
					
	void resetMovieNAtomSum() {
		for(int i=0;i<maxCount;i++) nAtomSum[0][i]=0.;
	}			
		
	void resetFileNAtomSum() {
		for(int i=0;i<maxCount;i++) nAtomSum[1][i]=0.;
	}

	void resetAvgWindowNAtomSum() {
		for(int i=0;i<maxCount;i++) nAtomSum[2][i]=0.;
	}
}
