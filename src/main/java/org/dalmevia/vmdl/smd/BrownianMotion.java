/*
 * Accumulates per-particle x displacements and bins them into histograms. Per step, setDeltaX adds
 * each particle's unwrapped x change to its running sum, sumDeltaXSq is called for particles 0
 * upward, then calcDisplacement, calcBin and calcDist run in that order. reset clears everything
 * and marks the next pass as the one that fixes bin2 and binCount2 for the selected-particle
 * histogram.
 */
package org.dalmevia.vmdl.smd;

class BrownianMotion{

  double deltaXSum[] = new double[200];
  double deltaX[] = new double[200];
  int distAll[] = new int[200];
  int distA[] = new int[200];
  int distB[] = new int[200];
  int distSel[] = new int[200];
  
  int bin, bin2;
  double dAllSq, dSelSq, dASq, dBSq;
  int aCount, bCount, selCount;
  int binCount, binCount2;
  boolean justStarted;
  double max, min;

  void setDeltaX(int i, double dx){
    // undo wrap-around jumps larger than half of 250
    double h = 125;
    if(dx > h) dx -= 2*h;
    else if(dx < -h) dx += 2*h;

    deltaXSum[i] += dx;
    if(deltaXSum[i] < min) min = deltaXSum[i];
    else if(deltaXSum[i] > max) max = deltaXSum[i];

    deltaX[i] = dx;
  }

  // Add square of each x displacement, and find dASq and dBSq
  void sumDeltaXSq(int i, byte group, boolean selIt){
    double deltaXSumSq = deltaXSum[i]*deltaXSum[i];
    
    if(i == 0){
      aCount = bCount = 0;
      dAllSq = 0;
      dASq = dBSq = 0;
    }
    
    dAllSq += deltaXSumSq;

    if(group == 0){
      dASq += deltaXSumSq;
      aCount++;
    }else{
      dBSq += deltaXSumSq;
      bCount++;
    }

    if(selIt){
      // Unlike the other totals, dSelSq and selCount are not restarted at particle 0; only reset
      // clears them.
      dSelSq += deltaX[i]*deltaX[i];
      selCount++;
    }
  }

  // Calculate average of x square
  void calcDisplacement(){
    dAllSq /= aCount+bCount;
    if(aCount != 0)
      dASq /= aCount;
    if(bCount != 0)
      dBSq /= bCount;
  }
  
  void calcBin(){
    // Example: a dAllSq of 144 gives 6, made odd as 5; a dAllSq of 0 gives 0, then -1, then 1.
    bin = (int)(Math.sqrt(dAllSq)/2);

    // make odd
    if(bin % 2 == 0) bin--;
    if(bin <= 0) bin = 1;

    if(justStarted)
      bin2 = bin;
  }

  void calcDist(byte[] groups, boolean[] selection){
    int count1 = aCount + bCount;
    
    // Example: max 12, min -7 and bin 5 give 2 + 2 + 2 = 6, made odd as 7, so centre bin 3 holds
    // zero displacement.
    binCount = (int)Math.floor(max/bin) - (int)Math.floor(min/bin) + 2;

    // make it odd
    if(binCount % 2 == 0) binCount++;

    if(binCount > 200)
      binCount = 200;

    if(justStarted){   
      justStarted = false;
      binCount2 = binCount;
    }
    
    int b = binCount/2;
    int b1 = binCount2/2;

    // should erease so that distribution is displayed correctly
    for(int j = 0; j < binCount; j++)
      distAll[j] = distA[j] = distB[j] = 0;

    for(int i = 0; i <  count1; i++){
      int k = (int)Math.floor((deltaXSum[i]/bin) + 0.5) + b;
      
      if(k < 0)
        k = 0;
      else if(k >= binCount)
        k = binCount-1;

      distAll[k]++;

      if(groups[i] == 0)
        distA[k]++;
      else
        distB[k]++;

      if(selection[i]){
        int k1 = (int)Math.floor((deltaX[i]/bin2) + 0.5) + b1;
        if(k1 < 0)
          k1 = 0;
        else if(k1 >= binCount2)
          k1 = binCount2-1;
        distSel[k1]++;
      }

    }
  }

  void reset(){
    for(int j = 0; j < 200; j++)
      distAll[j] = distA[j] = distB[j] = distSel[j] = 0;
    for(int j = 0; j < 200; j++)
      deltaXSum[j] = 0;
    dAllSq = dSelSq = dASq = dBSq = 0;
    justStarted = true;
    selCount = 0;
    max = min = 0;
  }
}
// end of class BrownianMotion
