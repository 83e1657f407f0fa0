/*
 * Keeps a copy of atom coordinates seen through quarter-turn rotations and orders the atoms by
 * depth for drawing. rotate holds a signed axis number for each screen axis. makeCoord turns these
 * into indices ix, iy and iz, mirrors any axis whose sign disagrees with status, and sorts rank by
 * the depth axis. allocMemory and setSize must run before makeCoord.
 */
package org.dalmevia.vmdl.universal;

class RotatedCoord {
  
  RotatedCoord () {
    rotate = new short[3];
    resetRotationMatrix();
    status = new boolean[3];
    showAtoms = true;
    ix=0; iy=1; iz=2;
  }

  void allocMemory (short atomsNumber) {
    coord = new double[3][atomsNumber];
    // rank is 1-based for the heapsort, so slot 0 is unused and clearRank sets rank[k]=k-1.
    rank = new short[atomsNumber+1];
    clearRank();
    resetStatus();
  }

  void setSize(double[] size) {
    this.size=size;
  }

  void clearRank () {
    for (short k = 1; k < rank.length; k++)
      rank[k] = (short)(k - 1);
  }

  void resetRotationMatrix () {
    for (short k=1; k < 4; k++)
      rotate[k-1] = k;
    newRotation = 0;
  }

  void setCoord(double[][] rAt, short nAtom) {
    for (short k = 0; k < 3; k++)
      for (short i = 0; i < nAtom; i++)
        coord[k][i] = rAt[k][i];
  }

  /**
   * Mirrors one axis inside the box as min minus value and flips status, so a second call restores
   * the coordinates.
   */
  void changeSign(byte kDim, double min, short nAtom) {
    for (short k = 0; k < nAtom; k++) {
      coord[kDim][k] = min - coord[kDim][k];
    }
    if (status[kDim]) {
      status[kDim] = false;
    }
    else {
      status[kDim] = true;
    }
  }

  void resetStatus () {
    for (short k=0; k<3; k++) {
      status[k]=true;
    }
  }

  /**
   * A rotation is only requested here; makeRotation applies it later. Both methods are
   * synchronized, so the reset to 0 cannot overwrite a request made during a rotation.
   */
  synchronized void setRotation(int rotationType) {
    newRotation=(byte)rotationType;
  }

  synchronized void makeRotation() {
    if (newRotation == 0)
        return;
    switch(newRotation) {
      case 1:
        rotateRight();
        break;
      case 2:
        rotateLeft();
        break;
      case 3:
        rotateUp();
        break;
      case 4:
        rotateDown();
        break;
      default:
        break;
    }
    newRotation=0;
  }

  /**
   * From {1, 2, 3} this gives {-3, 2, 1}, so the screen x axis now shows the negated third axis.
   */
  void rotateRight () {
    short tmp=rotate[0];
    rotate[0]=(short)-rotate[2];
    rotate[2]=tmp;
  }

  void rotateLeft () {
    short tmp=rotate[0];
    rotate[0] = rotate[2];
    rotate[2] = (short)-tmp;
  }

  void rotateUp () {
    short tmp=rotate[2];
    rotate[2] = (short)-rotate[1];
    rotate[1] = tmp;
  }

  void rotateDown () {
    short tmp=rotate[2];
    rotate[2] = rotate[1];
    rotate[1] = (short)-tmp;
  }

  void setShowAtoms () {
    showAtoms = !showAtoms;
  }

  
  void makeCoord(short endWith) {
    ix = iy = iz = 0;
    begin = 0;
    end = endWith;
    incr = 1;
    ix = (byte)(Math.abs(rotate[0])-1);
    iy = (byte)(Math.abs(rotate[1])-1);
    iz = (byte)(Math.abs(rotate[2])-1);
    if ((rotate[0]<0 && status[ix]) || (rotate[0]>0 && !status[ix])) {
      changeSign(ix, size[ix], end);
    }
    if ((rotate[1]<0 && status[iy]) || (rotate[1]>0 && !status[iy])) {
      changeSign(iy, size[iy], end);
    }
    // When depth runs forward, rank is walked from slot 1 up to endWith, otherwise from endWith
    // down to slot 1. In either direction, end is set one step past the last slot.
    if ((rotate[2]>0 && status[iz]) || (rotate[2]<0 && !status[iz])) {
      begin = 1;
      end = (short)(end+1);
      incr = 1;
    }
    else {
      begin = end;
      end = 0;
      incr = -1;
    }
    if (!showAtoms) return;
    clearRank();
    // One atom or none is already in order, and the heapsort below needs at least two.
    if (endWith < 2) return;
    // heapsort of the atom indices in rank[1..endWith] by depth coordinate
    short l, j, i, rra, ir, mDim=endWith;
    // Each step sifts toward the smaller child, which makes this a min-heap and leaves
    // rank[1..endWith] in descending depth. With two atoms at depths 1 and 3, rank[1] ends up
    // holding the atom at depth 3.
    for(l=(short)((mDim>>1)+1),ir=mDim;;){
      if (l != 1) {
        l--;
        rra = rank[l];
      }
      else {
        rra = rank[ir];
        rank[ir] = rank[1];
        if (--ir == 1) {
          rank[1]=rra;
          break;
        }
      }
      for (i=l,j=(short)(l << 1); j <= ir; i=j,j=(short)(j << 1)) {
        if (j < ir) {
          if (coord[iz][rank[j+1]] < coord[iz][rank[j]])
            j++;
        }
        if (coord[iz][rank[j]] < coord[iz][rra]) {
          rank[i] = rank[j];
        }
        else {
          break;
        }
      }
      rank[i] = rra;
    }
  }

  double[] size;
  short[] rotate;
  short[] rank;
  double[][] coord;
  boolean[] status;
  byte newRotation;
  byte ix, iy, iz;
  short begin, end, incr;
  boolean showAtoms;
}
