/*
 * Accumulates a speed histogram over simulation steps, kept in total form and split by atom type 0
 * versus other. For each step, setV is called per atom to store its speed and add to the
 * squared-speed sums; setDist then bins those stored speeds. setOnFalse clears everything, but
 * only after setDist has set on.
 */
package org.dalmevia.vmdl.smd_player;

class MaxwellDistribution
{
  double bin;
  /**
   * Because binWidth is 195/binCount, it equals 1 only while binCount stays 195.
   */
  int binCount = 195;
  int binWidth = 195/binCount;
  int dist[];
  int distA[];
  int distB[];
  double v[];
  boolean on;
  int maxValue;
  int maxValueA, maxValueB;
  double avgVSq;
  double avgVASq, avgVBSq;
  long count;
  long countA, countB;
  long stepCount;
  
  MaxwellDistribution() {
    dist = new int[ binCount ];  

    distA = new int[ binCount ];
    distB = new int[ binCount ];

    // Holds at most 200 atoms; both setV and setDist index it by atom.
    v = new double[ 200 ];
  }

  void setBin( double vSq ) {
    double maxVSq = 3.*Math.sqrt(8.);
    // The vSq argument is not used. The bin width comes out as 3·√8/195 ≈ 0.0435, so a speed of
    // 1.0 falls into bin 22.
    bin = maxVSq / binCount;
    setOnFalse();
  }

  void setOnFalse() {
    if( on == false ) return;
    on = false;
    for(int i=0; i<binCount; i++) {
      dist[i] = 0;
      distA[i] = 0;
      distB[i] = 0;
    }
    maxValue = 0;

    maxValueA = 0;
    maxValueB = 0;

    count = 0;
    countA = countB = 0;
    avgVSq = 0;
    avgVASq = avgVBSq = 0;
    stepCount = 0;
  }

  void setV( int i, double vSq, byte aType ) {
    v[i] = Math.sqrt( vSq );
    // These accumulate running sums of squared speed; no division by count happens here.
    avgVSq += vSq;
    if( aType == 0 ) {
      avgVASq += vSq;
    } else {
      avgVBSq += vSq;
    }
  }

  void setDist( int nAtom, byte aType[] ) {
    int i, j;
    for(i=0; i<nAtom; i++) {
      j = (int)(v[i]/bin);
      // Speeds beyond the last bin still increase the counts but are left out of the histogram and
      // the peak values.
      if( j >= binCount ) {
	count++;
	if( aType[i] == 0 ) {
	  countA++;
	} else
	  countB++;
      } else {
	dist[j]++;
	// The peak values track the tallest bin, for scaling a plot.
	if( dist[j] > maxValue ) {
	  maxValue = dist[j];
	}
	count++;
	if( aType[i] == 0 ) {
	  distA[j]++;
	  if( distA[j] > maxValueA )
	    maxValueA = distA[j];
	  countA++;
	} else {
	  distB[j]++;
	  if( distB[j] > maxValueB )
	    maxValueB = distB[j];
	  countB++;
	}
      }
    }
    stepCount++;
    on = true;
  }
}
