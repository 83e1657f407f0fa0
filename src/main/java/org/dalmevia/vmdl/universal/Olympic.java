package org.dalmevia.vmdl.universal;

// for each level, beginning from first, i=0 :
// in array levelShift the shift index for each active level is given 

class Olympic {
	int levelShift[];
	int olympPiramid[];
	int levelsNumber;
	int change[];
	int gameCount;
	
	
	/**
	 * Each level holds half the previous one, rounded up. Example: 5 players give levels of 3, 2
	 * and 1, so 7 entries and levelShift 0, 3, 5. playerCount must be at least 3, or levelShift[1]
	 * is out of range.
	 */
	void allocMemory(int playerCount) {
	// Allocate auxiliary arrays   
		int sum=0;
		levelsNumber=0;
		int i=playerCount;
		do{ 
			i=(int)(i/2.+0.5);
			sum+=i;
			levelsNumber++;	
		} while( i >1);
			
	// Olympic Piramid allocation
		sum++;
		olympPiramid=new int[sum];
 		levelShift=new int[levelsNumber];		
	
  		levelShift[0]=0;				// level 0 shift
  		levelShift[1]=(int)(playerCount/2.+0.5);	// level 1 shift
  		i=levelShift[1];
		for(int il=2,ill=1;il<levelsNumber;il++,ill++) { 
			i=(int)(i/2.+0.5);
			levelShift[il]=levelShift[ill]+i;			
		}

		change=new int[sum];
		gameCount=0;
	}
	
	
	void makeChangeArray(int index) {
		change[gameCount]=index;
		gameCount++;
	}
	
	void setOlympPiramid(int index,int value) {
		olympPiramid[index]=value;
	}
	
	void setGameCount(int gameCount) {
		this.gameCount=gameCount;
	}
	
	/**
	 * The winner is the single entry at the start of the top level.
	 */
	int getWinner() {
		return olympPiramid[levelShift[levelsNumber-1]];	
	}		
}
