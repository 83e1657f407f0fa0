/*
 * Keeps four running sums of kinetic energy weighted by time step (screen, movie, file and
 * averaging window) and turns them into temperatures. kinECurr changes only through
 * changeKinECurr, and each updateKinESum call adds its current value times the step length to the
 * sums. Each reset method clears one slot, so each output can restart its averaging on its own.
 */
package org.dalmevia.vmdl.universal;

//used for calculating temperature

class Temperature {
 
  double[] kinESum    =new double[4];
  double kinECurr;
  int nAtom;    //number of atoms

  void setNAtom(int nAtom) {
    this.nAtom=nAtom;
  }
  
  //calculate the total kinetic energy at the current step to update the kinESum
  //kinECurr will not be updated
  void updateKinESum(double factor,double diffTimeCorr) {
    // Slot 0 gets the unscaled product and slots 1 to 3 get it times factor; for example, kinECurr
    // 3, diffTimeCorr 0.5 and factor 2 add 1.5 to slot 0 and 3 to each of the others.
    double kinEStep=kinECurr*diffTimeCorr;
    kinESum[0]+=kinEStep;
    kinEStep=kinEStep*factor;
    for(int i=1;i<4;i++) {
      kinESum[i]+=kinEStep;
    }
  }
  
  void resetScreenKinESum() {
    kinESum[0]=0.0;
  }
  
  void resetMovieKinESum() {
    kinESum[1]=0.0;
  }
  
  void resetFileKinESum() {
    kinESum[2]=0.0;
  }
  
  void resetAvgWindowKinESum() {
    kinESum[3]=0.0;
  }
  
  void changeKinECurr(double delta) {
    kinECurr+=delta;
  }
  
  double getKinECurr(){
    return kinECurr;
  }
  
  double getScreenTemp(double factor) {
    return (kinECurr*factor)/nAtom;
  }
  
  double getAvgScreenTemp(double factor,double screenUpdateTime) {
    if(screenUpdateTime==0.0) return 0.0;
    return (kinESum[0]*factor)/(screenUpdateTime*nAtom);
  }

  double getMovieTemp(byte dof,double time) {
    if(time==0.0) return 0.0;
    // A zero time returns 0 instead of dividing by zero.
    return (2.0*kinESum[1])/(dof*time*nAtom);
  }

  double getFileTemp(byte dof,double time) {
    if(time==0.0) return 0.0;
    return (2.0*kinESum[2])/(dof*time*nAtom);
  }

  double getAvgWindowTemp(byte dof,double time) {
    if(time==0.0) return 0.0;
    return 2.0*kinESum[3]/(dof*time*nAtom);
  }

  double getScreenKinESum(){
    return kinESum[0];
  }

  double getMovieKinESum(){
    return kinESum[1];
  }

  double getFileKinESum(){
    return kinESum[2];
  }

  double getAvgWindowKinESum(){
    return kinESum[3];
  }

}
