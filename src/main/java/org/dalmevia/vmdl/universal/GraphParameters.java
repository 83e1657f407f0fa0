package org.dalmevia.vmdl.universal;

/**
 * Holds 150-value ring buffers, one row per quantity, all written at the shared stepCount.
 */
class GraphParameters {

    /* maxParamNumber is the number of graphable quantities.                        */
    short maxParamNumber;
    /* Names of the graphable quantities.                                           */
    String[] paramName;
    /* A two dimensional array holds all data to be displayed.                      */
    double[][] data;
    /* stepCount is the current position in the data buffer.                        */
    int stepCount = 0;
    /* For time averaging of step data */
    double[] dataAvg;
    int avgCount;

    /* Time step and real unit specification                                        */
    double deltaT;
    double avgWindowDeltaTSum;
    RealUnits realUnits = new RealUnits();

    void setDeltaT(double delta) {
        deltaT = delta;
    }

    /* Defines the arrays for data storage and describes the components            */
    void setMaxParamNumber(short number) {
        // Reallocates every array, discarding stored data and sums. The width 150 must match
        // Graph.
        maxParamNumber = number;
        paramName = new String[maxParamNumber];
        data = new double[maxParamNumber][150];
        dataAvg = new double[maxParamNumber];
    }

    void setParamName(int index, String name) {
        paramName[index] = name;
    }

    /* Puts data into memory.                                                       */
    synchronized void setData(int dataIndex, double val, boolean avg) {
        data[dataIndex][stepCount] = val;
        if (avg)
            dataAvg[dataIndex] += val;
    }

    /* accumulate time data for averages */
    synchronized void updateAvgStep() {
        avgCount++;
        avgWindowDeltaTSum += deltaT;
    }

    /* reset data accumulation */
    synchronized void resetAvgData() {
        for (int i = 0; i < dataAvg.length; i++) {
            dataAvg[i] = 0;
        }
        avgCount = 0;
        avgWindowDeltaTSum = 0;
    }

    /* get time averaged data for this quantity to date */
    double getAvgData(int dataIndex) {
        if (avgCount == 0) {
            return (0.0);
        }
        else {
            return dataAvg[dataIndex] / avgCount;
        }
    }

    // sets the stepCount to 0
    void resetStep() {
        stepCount = 0;
    }

    //  moves stepCount two steps back or forward, wrapping around the buffer.
    void correctStepCount(boolean reverse) {
        if (reverse) {
            stepCount = stepCount - 2;
            if (stepCount < 0) {
                stepCount += 150;
            }
        }
        else {
            stepCount = stepCount + 2;
            if (stepCount >= 150) {
                stepCount -= 150;
            }
        }
    }

    // moves stepCount one step back or forward, wrapping around the buffer.
    void makeStep(boolean reverse) {
        if (reverse) {
            stepCount--;
            if (stepCount < 0) {
                stepCount = 149;
            }
        }
        else {
            stepCount++;
            if (stepCount == 150) {
                stepCount = 0;
            }
        }
    }

    /** Real unit specification                                                    */
    void setRealUnitsName(String name) {
        realUnits.setName(name);
    }
    String getRealUnitsName() {
        return realUnits.getName();
    }
    void setRealUnitsCoef(int i, double coef) {
        realUnits.setCoef(i, coef);
    }
    void initRealUnits() {
        realUnits.initCoefs();
    }
    double getRealTimeCoef() {
        return realUnits.getTimeCoef();
    }
    double getRealTempCoef() {
        return realUnits.getTempCoef();
    }
    double getRealPressureCoef() {
        return realUnits.getPressureCoef();
    }
    double getRealEnergyCoef() {
        return realUnits.getEnergyCoef();
    }

    /** Movie window display flags */
    public static boolean movShowCount = true;
    public static boolean movShowVol = true;
}
