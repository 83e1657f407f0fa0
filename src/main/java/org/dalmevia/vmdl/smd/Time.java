/*
 * Keeps three time stamps one deltaT apart, each rounded to two decimals; update slides them
 * forward one step and startAgain rebuilds them from a given time, possibly setting shift.
 */
package org.dalmevia.vmdl.smd;

// _______________________________________________________________________________TIME___

class Time {
float time1;
float time2;
float time3;
float deltaT;
int shift;

void setDeltaT(int speed, int deltaTinput){

deltaT = 0.1f*deltaTinput;
// Input 3 gives 0.30000001; adding 0.005, scaling by 100 and truncating gives 30, so deltaT
// becomes 0.3.
deltaT = (float)((int)((deltaT+0.005)*100.0 )/100.0);
};

void update(){
time1 = time2;
time2 = time3;
time3 = (float)((int)((time2+0.005+deltaT)*100.0 )/100.0);
};

void startAgain(float time, int bondsSecond){
time1 = time +deltaT;
if (time !=0) time1 = (float)((int)((time1 + 0.005)*100.0 )/100.0); 
shift = 0;
float time_int = (int)(time1/deltaT)*deltaT;
if (bondsSecond !=0){
    if (time_int != time1/deltaT) {
shift = (int)( (time1-time_int)/(bondsSecond*0.002f) );
time1 = time_int;}
};
time2 = (float)((int)((time1 + 0.005+deltaT)*100.0 )/100.0);
time3 = (float)((int)((time2 + 0.005+deltaT)*100.0 )/100.0);
};
  
int getShift(){
    return shift; 
}
}
