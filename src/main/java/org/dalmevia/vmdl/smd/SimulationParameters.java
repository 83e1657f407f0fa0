package org.dalmevia.vmdl.smd;

class SimulationParameters {

    /** Type of  walls in the MDL system. */
   byte wallsType = 1;
   /** Box */
   boolean box = true;
   /** Dynamics gravity field. TRUE = turn on. FALSE = turn off */
   boolean gravity=false;
   /** Arrest piston */
   boolean arrestPiston = true;
    boolean constTemp = false;
    byte edit = 0;
    int hiddenSteps = 5;

    boolean newSys = false;
    boolean resetSys = false;
    boolean spread = true;
// ------------Constructor ---------------------------------------------------
SimulationParameters() {}

   /**
    * Restores only the walls type, box, constant temperature and gravity. Arrest piston, hidden
    * steps, edit, the new/reset flags and spread keep their current values.
    */
   void reset() {
   wallsType = 1;
   box = true;
   constTemp = false;
   gravity=false;
   };

 void setSpread(boolean spr) {spread =spr; }
 void setResetSys(boolean spr) {resetSys =spr; }
 void setNewSys(boolean spr) {newSys = spr; }
 void setHiddenSteps( int hS) {hiddenSteps = hS;};
 /**
  * The cast keeps only the low 8 bits, so 300 is stored as 44.
  */
 void setEdit(int se) {edit =(byte)se;};
 void setNewWallsType(byte wT){
     wallsType = wT;};

 /** Returns true when the walls change from type 1 to type 0. */
 boolean setWallsType (byte wT){
     boolean sys=false;
     // Only a change from 1 to 0 returns true; 0 to 0 or 1 to 1 returns false. The new type is
     // stored either way.
     if (wallsType ==1){if (wT==0) sys=true;}
     wallsType = wT;
     return sys;
 };

 void setBox() {box = !box;};
 void setGravity() { gravity = !gravity;};

 void setNewGravity(boolean gr) {
     gravity=gr;
 };
 void setArrestPiston() { arrestPiston = !arrestPiston;};
 void setNewBox(boolean bx){ box=bx;};
 void setNewArrestPiston(boolean ap){ arrestPiston=ap;};
  void changeConstTemp() { constTemp = !constTemp;};
  void setConstTemp( boolean ap) { constTemp = ap;}
}
