package org.dalmevia.vmdl.universal;

class Thermostate {
   double limitTemp;
   /**
    * The dialog accepts only values in (0, 1].
    */
   double heatCoef=1.;    //heat exchange coefficient
   boolean on=false;      //thermostate is off at init

   void setLimitTemp(double val) {
    limitTemp=val;
  }
  
  void setHeatCoef(double heatCoef) {
    this.heatCoef=heatCoef;
  }
    
  void setThermostateOn(boolean on) {
    this.on=on;
  }
}
