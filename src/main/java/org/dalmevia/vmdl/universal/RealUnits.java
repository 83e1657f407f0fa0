/*
 * Holds a named set of three base conversion factors and derives factors for time, temperature,
 * pressure, energy and density from them. Each derived factor stays 1.0 until initCoefs runs.
 */
package org.dalmevia.vmdl.universal;

class RealUnits {
  
  RealUnits () {
    name = null;
    coef = new double[3];
    for (int k=0; k<3; k++) {
      coef[k] = 1.0;
    }
    timeCoef=1.0;
    tempCoef=1.0;
    pressureCoef=1.0;
    energyCoef=1.0;
    densityCoef=1.0;
  }

  /**
   * Must run after all three setCoef calls. For coef {2, 4, 1}, time becomes 2*sqrt(4/1)=4,
   * density 1/2³=0.125 and pressure 1*0.125. A zero divisor leaves the earlier time factor, or the
   * earlier density and pressure factors, unchanged.
   */
  void initCoefs () {
    if (coef[2] != 0) {
      timeCoef = coef[0] * Math.sqrt(coef[1]/coef[2]);
	  }
	  tempCoef = coef[2] / 1.3807e-23;
    if (coef[0] != 0) {
      densityCoef = 1.0/Math.pow(coef[0],3);
      pressureCoef = coef[2] * densityCoef;
    }
    energyCoef = coef[2];
  }

  void setCoef (int k, double coefValue) {
    coef[k]=coefValue;
  }

  double getCoef (int k) {
    return coef[k];
  }

  void setName (String unitsName) {
    name = unitsName;
  }

  String getName () {
    return name;
  }

  double getTimeCoef () {
    return timeCoef;
  }

  double getTempCoef () {
    return tempCoef;
  }

  double getPressureCoef () {
    return pressureCoef;
  }

  double getEnergyCoef () {
    return energyCoef;
  }

  double getDensityCoef () {
    return densityCoef;
  }

  String name;
  double[] coef;
  double timeCoef;
  double tempCoef;
  double pressureCoef;
  double energyCoef;
  double densityCoef;
}
