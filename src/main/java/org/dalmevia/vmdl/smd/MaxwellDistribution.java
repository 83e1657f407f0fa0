/*
 * Builds a histogram of particle speeds across 200 bins: one for all particles, one for type 0 (A)
 * and one for every other type (B). setV stores each particle's speed and sums squared speeds.
 * setDist then bins the stored speeds and counts one sampling step. setOnFalse clears all totals,
 * but only if data has been gathered since the last clear.
 */
package org.dalmevia.vmdl.smd;

class MaxwellDistribution {
  int binCount;
  int binWidth;
  int maxValue,  maxValueA,  maxValueB;
  long count,  countA,  countB,  stepCount;
  int[] dist,  distA,  distB;
  double bin;
  double[] v;
  double avgVSq,  avgVASq,  avgVBSq;
  boolean on;

  MaxwellDistribution() {
    binCount = 200;
    binWidth = 200 / binCount;
    dist = new int[binCount];
    distA = new int[binCount];
    distB = new int[binCount];
    v = new double[Const.MAX_NATOM];
  }

  void setBin(double maxV) {
    // Bin width is 3*sqrt(8)/200, about 0.0424. A speed of 1.0 therefore lands in bin 23, and any
    // speed from about 8.49 upward falls past the last bin.
    bin = 3.0 * Math.sqrt(8.0) / binCount;
    setOnFalse();
  }

  void setOnFalse() {
    // The on flag lets repeated clears skip the reset loop until setDist has run again.
    if (!on) {
      return;
    }
    on = false;
    for (int i = 0; i < binCount; i++) {
      dist[i] = 0;
      distA[i] = 0;
      distB[i] = 0;
    }
    maxValue = 0;
    maxValueA = 0;
    maxValueB = 0;
    count = 0;
    countA = 0;
    countB = 0;
    avgVSq = 0;
    avgVASq = 0;
    avgVBSq = 0;
    stepCount = 0;
  }

  void setV(int index, double v2, byte type) {
    v[index] = Math.sqrt(v2);
    avgVSq += v2;
    if (type == 0) {
      avgVASq += v2;
    }
    else {
      avgVBSq += v2;
    }
  }

  void setDist(int n, byte[] type) {
    int binIndex;
    for (int i = 0; i < n; i++) {
      // An out-of-range speed still adds to count, countA or countB but to no bin or maximum.
      binIndex = (int) (v[i] / bin);
      if (binIndex >= binCount) {
        count++;
        if (type[i] == 0) {
          countA++;
        }
        else {
          countB++;
        }
        continue;
      }
      dist[binIndex]++;
      if (dist[binIndex] > maxValue) {
        maxValue = dist[binIndex];
      }
      count++;
      if (type[i] == 0) {
        distA[binIndex]++;
        if (distA[binIndex] > maxValueA) {
          maxValueA = distA[binIndex];
        }
        countA++;
      }
      else {
        distB[binIndex]++;
        if (distB[binIndex] > maxValueB) {
          maxValueB = distB[binIndex];
        }
        countB++;
      }
    }
    stepCount++;
    on = true;
  }
}
