/*
 * Tracks four time-axis marks 50 px apart over a 200-step region. Once 200 steps have been
 * counted, each makeStep moves the marks left by one. When the first mark reaches regionStart, the
 * marks rotate and time.update is called.
 */
package org.dalmevia.vmdl.smd;

class GraphDataManager{
    double data[][] ;
    boolean completedData;
    int stepCount;
    int xTime1, xTime2, xTime3, xTime4;
    Time time;

    GraphDataManager(int regionStart, int deltaT, int step, double newData[][]){
        data = newData;
        time = new Time();
        startAgain(regionStart, deltaT, step, 0.0f);
    }

    synchronized void startAgain(int regionStart, int deltaT, int step, float newShift) {
            time.setDeltaT(deltaT, step);
            reset(newShift, regionStart, deltaT, step);
    }

    void reset(float newShift, int regionStart, int deltaT, int step){
        completedData = false;
        stepCount = 0;
        time.startAgain(newShift, step);
        // With regionStart 10 and time.getShift() returning 0, the marks start at 60, 110, 160 and
        // 210.
        xTime1 = regionStart+50 - time.getShift();
        xTime2 = xTime1 + 50;
        xTime3 = xTime2 + 50;
        xTime4 = xTime3 + 50;
    }

    void makeStep(int regionStart, int totalStepC){
        stepCount++;
        // stepCount restarts at 0, so after the first 200 steps getStatus relies on completedData,
        // which stays true until reset.
        if (stepCount == 200) {
            stepCount = 0;
            completedData = true;
        }
        if (completedData){
            xTime1--;
            xTime2--;
            xTime3--;
            xTime4--;
            if (xTime1 == regionStart){
                xTime1   = xTime2;
                xTime2   = xTime3;
                xTime3   = xTime4;
                xTime4   = regionStart + 200;
                time.update();
            }
        }
    }

    boolean getStatus() {
        if (completedData || stepCount !=0 )
            return true;
        else
            return false;
    }
}
