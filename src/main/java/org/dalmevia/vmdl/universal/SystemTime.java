package org.dalmevia.vmdl.universal;

//used for keeping track of the time in simulation

class SystemTime {
  double time;                   //time counter in reduced units
  double collTime;               //time of next collision
  double collTimeOld=0;          //time of last collision
  double diffTime;               //time delta from last collision
  double diffTimeCorr;           //corrected time step
  double[] deltaTimeSum;
  double[] diffTimeCorrSum;
  double[] deltaTSum;
  double movieUpdateTime;        //time for screen representation movie
  double dataFileUpdateTime;     //time for data files
  double dataFileUpdateTimeSum;      //time for data files
  long timeStepCount;            //number of time steps
  
  SystemTime() {
    collTime=0.;
    // Index 0 is screen, 1 movie, 2 file and 3 the averaging window, matching the reset methods.
    deltaTimeSum=new double[4]  ;
    // In both of these arrays, index 0 is movie, 1 file and 2 the averaging window.
    diffTimeCorrSum=new double[3];
    deltaTSum=new double[3];
  }

  void setCollTime(double collTimeCurr) {
    collTime=collTimeCurr;
  }
 
  void update(double timeStep) {
    // collTimeOld must be read before it is overwritten. Example: collTime 0.3, old 0.1 and
    // timeStep 0.02 give diffTime 0.2 and diffTimeCorr 10.
    diffTime=collTime-collTimeOld;
    collTimeOld=collTime;
    ++timeStepCount;
    diffTimeCorr=diffTime/timeStep;
    time+=diffTimeCorr;
    // Only the screen slot sums raw time; all other slots sum corrected time.
    deltaTimeSum[0]+=diffTime;
    for(int i=1;i<deltaTimeSum.length;i++) {
      deltaTimeSum[i]+=diffTimeCorr;
    }
    for(int i=0;i<diffTimeCorrSum.length;i++) {
      diffTimeCorrSum[i]+=diffTimeCorr;
    }
    movieUpdateTime+=diffTimeCorr;
    dataFileUpdateTime+=diffTimeCorr;
  }

  void resetScreenDeltaTimeSum() {
    deltaTimeSum[0]=0.0;
  }
  synchronized void resetAvgWindowDeltaTimeSum() {
    deltaTimeSum[3]=0.0;
    diffTimeCorrSum[2]=0.0;
    deltaTSum[2]=0.0;
  }
  void updateMovieUpdateTime(double delta) {
    // Subtracting rather than zeroing keeps the overshoot: 1.3 minus 1.0 leaves 0.3.
    movieUpdateTime-=delta;
    deltaTimeSum[1]=0.0;
    diffTimeCorrSum[0]=0.0;
    deltaTSum[0]=0.0;
  }
  void resetMovieUpdateTime() {
    movieUpdateTime=0.0;
    deltaTimeSum[1]=0.0;
    diffTimeCorrSum[0]=0.0;
    deltaTSum[0]=0.0;
  }
  void updateFileUpdateTime(double delta) {
    // The sum advances by the interval itself, so the carried remainder does not pile up.
    dataFileUpdateTimeSum+=delta;
    dataFileUpdateTime-=delta;
    deltaTimeSum[2]=0.0;
    diffTimeCorrSum[1]=0.0;
    deltaTSum[1]=0.0;
  }
  void resetFileUpdateTime() {
    dataFileUpdateTime=0.0;
    dataFileUpdateTimeSum=0.0;
    deltaTimeSum[2]=0.0;
    diffTimeCorrSum[1]=0.0;
    deltaTSum[1]=0.0;
  }
  void updateDeltaTSum() {
    for(int i=0;i<deltaTSum.length;i++) {
      deltaTSum[i]+=diffTimeCorrSum[i];
      diffTimeCorrSum[i]=0.;
    }
  }
  //get the time in the middle of the time step
  double getHalfTimeStep() {
    double halfTimeStep=0.0;
    // Returns 0 until update has run with a nonzero collision time.
    if(collTimeOld!=0.0) {
      halfTimeStep=0.5*(collTime+collTimeOld);
    }
    return halfTimeStep;
  }
}
