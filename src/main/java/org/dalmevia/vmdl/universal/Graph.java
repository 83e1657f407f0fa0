package org.dalmevia.vmdl.universal;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

/**
 * Plots one row of param.data against time in a 200x225 offscreen image. Each stored point is one
 * pixel in x. With x0 = 40 and y0 = 180, the plot spans x 41..190 and y 30..180.
 */
class Graph extends Panel {


    /* Owning window, passed to the constructor.                                    */
    MovieWindow theWindow;

    /* Offscreen buffer and its graphics, copied to the screen in paint().          */
    Image offImage;
    Graphics offGraphics;

    GraphParameters param;

    /* Keeps track of which graph is currently to be displayed (arg of setGraphNumber). */
    int graphNumber;

    /* A flag that tells graphUpdate() that the graph should be rescaled and
    	 * redrawn the next time that it is called.                                     */
    boolean changeGraph;

    /* A flag that tells showGraph() that the graph scale has changed and all points
    	 * should be plotted for the new scale.                                         */
    boolean updateCoord;

    /* Fixed x and y location of bottom of axes.                                    */
    int x0, y0;

    /* Parameter info for current graph.                                            */
    int maxN; // Index of max point for current graph.
    int minN; // Index of min point for current graph.
    double max; // Value of the max point for current graph.
    double min; // Value of the min point for current graph.
    double scale; // Scaling factor.
    int grScale; // Power of ten used for the y axis labels.
    int[] y; // Values of the ys to be displayed.

    /* True if the maximum and minimum are the same, false otherwise.                */
    boolean equalCoord;

    /* Set by setChangeDir() after a change of direction and cleared by
    	 * updateStepCount() when the end of the stored range is reached.               */
    boolean changeDir;

    /* This is set to true when the graph is created or when the graph is
    	 * cleared.                                                                     */
    boolean init;

    /* Step counters over the ring buffer of stored points.
    	 * stepCount indicates the current position.
    	 * stepCountB and stepCountE indicate the beginning and the end of the
    	 * stored range.
    	 * stepCountOld indicates where the frame arrow was last drawn.                 */
    int stepCountE, stepCountB, stepCount, stepCountOld;

    /* xTime1 is the x location of the first label on the time axis.
    	 * xTime2 is the x location of the second label on the time axis.
    	 * time1 and time2 are the times to display for each xTime1 and xTime2 above.   */
    int xTime1, xTime2;
    double time1, time2;

    Graph(MovieWindow window) {
        theWindow = window;
        graphNumber = 0;
        changeGraph = false;
        updateCoord = false;
        changeDir = false;
        init = true;
        // One pixel y per slot of the 150-slot ring buffer. The size must match the 150-wide rows
        // in GraphParameters and the 150 wrap used throughout this class.
        y = new int[150];
        stepCount = 0;
        stepCountOld = 0;
        stepCountB = 0;
        // stepCountE is an exclusive end. Slot 0 alone is the stored range at start. When
        // stepCountB equals stepCountE, the buffer holds all 150 slots.
        stepCountE = 1;
        scale = 0;
        grScale = 0;
        x0 = 40;
        y0 = 180;
    }

    void initGraph(GraphParameters p) {
        param = p;
        // (y0 / 30) * 10 is integer arithmetic, (180 / 30) * 10 = 60 pixels. So the time ticks sit
        // at x 100 and 160, labelled 60 * deltaT and 120 * deltaT.
        xTime1 = x0 + (y0 / 30) * 10;
        xTime2 = xTime1 + (y0 / 30) * 10;
        time1 = param.deltaT * (y0 / 30) * 10;
        time2 = 2 * time1;
    }

    void makeOffscreen() {
        // Needs a displayable panel, because AWT createImage returns null before then.
        offImage = createImage(200, 225);
        offGraphics = offImage.getGraphics();
        offGraphics.clipRect(0, 0, 200, 225);
        offGraphics.setColor(Color.white);
        offGraphics.fillRect(0, 0, 200, 225);
        offGraphics.setFont(new Font("Helvetica", Font.PLAIN, 11));
    }

    /**
     * param must already be set, since this reads deltaT and resets its step. With reset false,
     * the labels start stepCount steps later. For example, stepCount 40 and deltaT 0.1 give labels
     * 10.0 and 16.0.
     */
    void clear(boolean reset, int stepCount) {
        clearGraph();
        Graphics g = this.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 200, 225);
        offGraphics.setColor(Color.white);
        offGraphics.fillRect(0, 0, 200, 225);
        xTime1 = x0 + (y0 / 30) * 10;
        xTime2 = xTime1 + (y0 / 30) * 10;
        if (reset) {
            graphNumber = 0;
            time1 = param.deltaT * (y0 / 30) * 10;
            time2 = 2 * time1;
        }
        else {
            time1 = param.deltaT * (stepCount + (y0 / 30) * 10);
            time2 = time1 + param.deltaT * (y0 / 30) * 10;
        }
    }

    void clearGraph() {
        param.resetStep();
        changeGraph = false;
        updateCoord = false;
        changeDir = false;
        init = true;
        stepCount = 0;
        stepCountB = 0;
        stepCountE = 1;
        scale = 0;
        grScale = 0;
    }

    /**
     * Ignored while running is 1 or before the first point. direction is handed to
     * correctStepCount as its reverse flag, so both counters move two slots the same way. Moving
     * forward also advances stepCountB, shrinking the stored range by one slot.
     */
    void setChangeDir(boolean direction, int running) {
        if (running == 1 || init) {
            return;
        }
        param.correctStepCount(direction);
        changeDir = true;
        if (direction) {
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
            stepCountB++;
            if (stepCountB == 150) {
                stepCountB = 0;
            }
        }
    }

    void setGraphNumber(int gNumber) {
        graphNumber = gNumber;
    }

    void setChangeGraph(boolean change) {
        changeGraph = change;
    }

    // sets max and min to the first point and clears the init flag
    void initMaxMin() {
        max = param.data[graphNumber][0];
        min = param.data[graphNumber][0];
        maxN = 0;
        minN = 0;
        equalCoord = true;
        init = false;
    }

    // Recomputes max and min over the stored points; returns true if they changed.
    boolean findMaxMin(boolean display, short frameNumber) {
        double m, maxTmp = max, minTmp = min;
        int end;

        if (frameNumber < 150 && stepCountB == 0) {
            // While stepping forward the point just read sits at stepCount, just past the stored
            // range.
            end = param.stepCount != stepCount ? Math.max(stepCountE, stepCount + 1) : stepCountE;
        }
        else {
            end = 150;
        }
        // max and min are overwritten here; maxTmp and minTmp are used below to restore them.
        max = param.data[graphNumber][0];
        min = param.data[graphNumber][0];
        maxN = 0;
        minN = 0;
        equalCoord = true;

        for (int i = 1; i < end; i++) {
            if (param.data[graphNumber][i] > max) {
                max = param.data[graphNumber][i];
                maxN  = i;
                equalCoord = false;
            }
            else if (param.data[graphNumber][i] < min) {
                min = param.data[graphNumber][i];
                minN  = i;
                equalCoord = false;
            }
        }
        if (display || max > maxTmp || min < minTmp) {
            roundMax();
            roundMin();
            return true;
        }
        m = Math.abs(maxTmp - minTmp);
        double a = Math.abs(maxTmp - max);
        double b = Math.abs(min - minTmp);
        if (a > m) {
            roundMax();
            if (b > m) {
                roundMin();
            }
            else {
                min = minTmp;
            }
            return true;
        }
        else if (b > m) {
            roundMin();
            max = maxTmp;
            return true;
        }
        else {
            max = maxTmp;
            min = minTmp;
            return false;
        }
    }

    /*							roundMax								    */
    /* This will round the graph max upwards: to an integer value when its
     * magnitude is at least one, otherwise to its first significant digit.	    */
    void roundMax() {
        int i;

        double maxAbs = Math.abs(max);
        if (maxAbs == 0) {
            i = 0;
        }
        else if (maxAbs < 1.0) {
            i = 0;
            // Finds the first decimal place with a nonzero digit, e.g. i = 2 for 0.034.
            while ((int) (max * Math.pow(10, i)) == 0) {
                i++;
            }

            if (max > 0) {
                max = ((((int) (max * Math.pow(10, i))) + 1) * Math.pow(10, -i));
            }
            else {
                max = (((int) (max * Math.pow(10, i))) * Math.pow(10, -i));
            }
        }
        else {
            max = (int) Math.ceil(max);
        }
    }

    /*							roundMin								    */
    /* This will round the graph min.  If the min is less than one then the
     * min will be rounded to a multiple of 5 in its first significant digits.
     * If the min is at least ten, then it will be rounded to a multiple of 5.
     * Otherwise it is just rounded off to an integer.						    */
    void roundMin() {
        double minAbs = Math.abs(min);
        int i;
        double modulus;

        if (minAbs < 1 && minAbs != 0) {
            i = 0;
            while ((int) (min * Math.pow(10, i)) == 0) {
                i++;
            }
            double mulFactor = Math.pow(10, i);
            double divFactor = Math.pow(10, -i);
            min = (int) Math.floor(min * mulFactor);
            modulus = min % 5;
            if (((int) modulus) != 0) {
                if (min > 0) {
                    min -= modulus;
                }
                else {
                    min -= (5 + modulus);
                }
            }
            min *= divFactor;
        }
        else if (minAbs >= 10) {
            modulus = min / 5;
            // Rounds down to a multiple of 5, also below zero.
            i = (int) Math.floor(modulus);
            min = i * 5;
            if (!(min % 5 == 0)) {
                modulus = Math.abs((min % 10));
                if (((int) modulus) > 5) {
                    if (min > 0) {
                        min -= ((int) modulus - 5);
                    }
                    else {
                        min -= (10 - (int) modulus);
                    }
                }
                else {
                    if (min > 0) {
                        min -= (int) modulus;
                    }
                    else {
                        min -= (5 - (int) modulus);
                    }
                }
            }
            if (min == 0) {
                min = i;
            }
        }
        else {
            // Any negative value in this branch drops by one after truncation, so -3.0 becomes -4.
            min = (int) min;
            if (min < 0) {
                min -= 1;
            }
        }
    }

    /*							findScale								    */
    /* Determines the scale of the graph (pixels per graph unit) and the value
     * of grScale which controls the factor x * 10^grScale in the y axis display.
     * Returns true if either of them changed.                                    */
    boolean findScale() {
        double oldScale;
        int oldGrScale;
        double range;
        int power;

        oldScale = scale;
        oldGrScale = grScale;

        range = max - min;
        scale = 150.0 / range;
        if (range >= 1) {
            power = 0;
            while ((range * Math.pow(10, -power)) >= 10) {
                power++;
            }
        }
        else if (range == 0) {
            power = 0;
        }
        else {
            power = -1;
            while ((range * Math.pow(10, -power)) < 1) {
                power--;
            }
        }
        grScale = power;

        if (!(oldScale == scale && oldGrScale == grScale)) {
            // Tells showGraph to recompute all 150 pixel rows for the new scale.
            updateCoord = true;
            return true;
        }
        return false;
    }

    /**
     * Draws the stored range from count up to stepCountE, one pixel per slot starting at x0 + 1.
     * The frame arrow goes under the slot at stepCountOld.
     */
    void showGraph(boolean step, boolean reverse) {
        int prev = stepCount;
        int count;

        if (step) {
            // Records the arrow position before setStepCount moves stepCount.
            stepCountOld = stepCount;
        }
        if (updateCoord) {
            for (int i = 0; i < 150; i++) {
                y[i] = y0 - (int) ((param.data[graphNumber][i] - min) * scale);
            }
            updateCoord = false;
        }
        else {
            // Only the current slot is recomputed; the other slots keep their y from the last
            // rescale.
            y[stepCount] = y0 - (int) ((param.data[graphNumber][stepCount] - min) * scale);
        }
        if (step) {
            setStepCount(reverse);
            if (reverse) {
                count = prev;
            }
            else {
                count = stepCountB;
            }
        }
        else if (reverse && stepCountB == stepCount) {
            count = stepCount + 1;
            if (count == 150) {
                count = 0;
            }
        }
        else {
            count = stepCountB;
        }
        int i = 1;
        // do-while is needed: when the buffer is full, count starts equal to stepCountE, and this
        // still walks all 150 slots.
        do {
            if (count == stepCountOld) {
                offGraphics.drawLine(x0 + i, y0 + 24, x0 + i, y0 + 14);
                offGraphics.drawLine(x0 + i - 3, y0 + 18, x0 + i, y0 + 14);
                offGraphics.drawLine(x0 + i + 3, y0 + 18, x0 + i, y0 + 14);
            }
            if (i != 1) {
                offGraphics.drawLine(x0 + i - 1, y[prev], x0 + i, y[count]);
            }
            else {
                // The first slot has no predecessor, so it is a single dot.
                offGraphics.drawLine(x0 + i, y[count], x0 + i, y[count]);
            }
            prev = count;
            count++;
            if (count == 150) {
                count = 0;
            }
            i++;
        } while (count != stepCountE);
    }

    /*						updateFrameArrow							    */
    /* Erases the frame arrow above the graph x axis and redraws it at the current
     * stepCount.                                                                 */
    void updateFrameArrow() {
        int count = stepCountB;
        offGraphics.setColor(Color.white);
        offGraphics.fillRect(x0 - 3, y0 + 14, 170, 24);
        offGraphics.setColor(Color.black);
        int i = 1;
        do {
            if (count == stepCount) {
                offGraphics.drawLine(x0 + i, y0 + 24, x0 + i, y0 + 14);
                offGraphics.drawLine(x0 + i - 3, y0 + 18, x0 + i, y0 + 14);
                offGraphics.drawLine(x0 + i + 3, y0 + 18, x0 + i, y0 + 14);
                stepCountOld = stepCount;
                return;
            }
            count++;
            if (count == 150) {
                count = 0;
            }
            i++;
        } while (count != stepCountE);
    }

    /*						updateStepCount								    */
    /* Steps stepCount after a change in direction and clears changeDir when
     * the end of the stored range is reached.                                    */
    void updateStepCount(boolean reverse) {
        if (reverse) {
            stepCount--;
            if (stepCount < 0) {
                stepCount = 149;
            }
            if ((stepCount == stepCountB)) {
                changeDir =  false;
            }
        }
        else {
            stepCount++;
            if (stepCount == 150) {
                stepCount = 0;
            }
            if ((stepCount == stepCountE)) {
                changeDir =  false;
            }
        }
    }

    /**
     * Moving past stepCountB in reverse, or past stepCountE forward, extends the range. When the
     * range is full, both ends move together so it stays 150 slots wide.
     */
    void setStepCount(boolean reverse) {
        if (reverse) {
            stepCount--;
            if (stepCount < 0) {
                stepCount = 149;
                if (stepCountB == 0) {
                    if (stepCountE == stepCountB) {
                        stepCountE = stepCountB = stepCount;
                    }
                    else {
                        stepCountB = stepCount;
                    }
                }
            }
            else if (stepCount < stepCountB) {
                if (stepCountE == stepCountB) {
                    stepCountE = stepCountB = stepCount;
                }
                else {
                    stepCountB = stepCount;
                }
            }
            // In reverse the ticks shift right on every step. On reaching x0 + 150 they snap back
            // one 60-pixel interval, e.g. xTime2 from 190 back to 130.
            xTime1++;
            xTime2++;
            if (xTime2 == (x0 + 150)) {
                xTime2 = xTime1;
                xTime1 = xTime1 - (y0 / 30) * 10;
                time2 = time1;
                time1 = time1 - (y0 / 30) * 10 * param.deltaT;
            }
        }
        else {
            stepCount++;
            if (stepCount == 150) {
                stepCount = 0;
                if (stepCountE == 149) {
                    if (stepCountE == stepCountB) {
                        stepCountE = stepCountB = stepCount;
                    }
                    else {
                        stepCountE = stepCount;
                    }
                }
            }
            else if (stepCountE < stepCount) {
                if (stepCountE == stepCountB) {
                    stepCountE = stepCountB = stepCount;
                }
                else {
                    stepCountE = stepCount;
                }
            }
            // Forward, the ticks scroll only once the buffer is full. After 60 steps xTime1
            // reaches x0, and the labels advance by 60 * deltaT. With deltaT 0.1, 6.0 and 12.0
            // become 12.0 and 18.0.
            if (stepCountE == stepCountB) {
                xTime1--;
                xTime2--;
                if (xTime1 == x0) {
                    xTime1 = xTime2;
                    xTime2 = xTime1 + (y0 / 30) * 10;
                    time1 = time2;
                    time2 = time2 + (y0 / 30) * 10 * param.deltaT;
                }
            }
        }
    }

    /**
     * Updates the bounds for the value at stepCount without drawing, then advances the step.
     */
    void updateCoords(boolean reverse, short frameNumber) {
        if (init) {
            initMaxMin();
        }
        if (changeGraph) {
            graphUpdate(true, reverse, frameNumber);
        }
        else if (changeDir) {
            updateStepCount(reverse);
        }
        else {
            if (param.data[graphNumber][stepCount] > max) {
                // Bounds equal to a single value carry no range, so a full rescan is used.
                if (equalCoord) {
                    findMaxMin(true, frameNumber);
                    findScale();
                }
                else {
                    max = param.data[graphNumber][stepCount];
                    maxN = stepCount;
                    roundMax();
                    findScale();
                }
            }
            else if (param.data[graphNumber][stepCount] < min) {
                if (equalCoord) {
                    findMaxMin(true, frameNumber);
                    findScale();
                }
                else {
                    min = param.data[graphNumber][stepCount];
                    minN = stepCount;
                    roundMin();
                    findScale();
                }
            }
            else if ((stepCount == maxN || stepCount == minN) && (frameNumber >= 150 || stepCountB != 0)) {
                if (findMaxMin(false, frameNumber)) {
                    findScale();
                }
            }
            y[stepCount] = y0 - (int) ((param.data[graphNumber][stepCount] - min) * scale);
            // stepCount update.
            setStepCount(reverse);
        }
    }

    void graphUpdate(boolean step, boolean reverse, short frameNumber) {
        double tmp, tmp1, gridStep, grFactor;

        // Nothing to plot when no quantities are defined.
        if (param.maxParamNumber == 0) {
            return;
        }
        if (init) {
            initMaxMin();
        }
        if (changeGraph) {
            findMaxMin(true, frameNumber);
            findScale();
            updateCoord = true;
            changeGraph = false;
            // updateStepCount has already moved the step, so step is cleared to stop setStepCount
            // from moving it again.
            if (changeDir && step) {
                updateStepCount(reverse);
                step = false;
            }
        }
        else if (changeDir && step) {
            // Only the arrow moves while replaying after a direction change; the curve is not
            // redrawn.
            updateFrameArrow();
            updateStepCount(reverse);
            paint(this.getGraphics());
            return;
        }
        else if (param.data[graphNumber][stepCount] > max) {
            if (equalCoord) {
                findMaxMin(true, frameNumber);
                findScale();
            }
            else {
                max = param.data[graphNumber][stepCount];
                maxN = stepCount;
                roundMax();
                findScale();
            }
        }
        else if (param.data[graphNumber][stepCount] < min) {
            if (equalCoord) {
                findMaxMin(true, frameNumber);
                findScale();
            }
            else {
                min = param.data[graphNumber][stepCount];
                minN = stepCount;
                roundMin();
                findScale();
            }
        }
        else if ((stepCount == maxN || stepCount == minN) && (frameNumber >= 150 || stepCountB != 0)) {
            if (findMaxMin(false, frameNumber)) {
                findScale();
            }
        }
        if (!(changeDir && step)) {
            offGraphics.setColor(Color.white);
            // The height exceeds the image; the clip set in makeOffscreen limits it to 200x225.
            offGraphics.fillRect(0, 0, 200, 435);
            offGraphics.setColor(Color.black);
            offGraphics.drawLine(x0, y0 - 200, x0, y0);
            offGraphics.drawLine(x0, y0, x0 + 150, y0);
            offGraphics.drawLine(xTime1, y0, xTime1, y0 + 2);
            offGraphics.drawString(Float.toString((float) time1), xTime1 - 3, y0 + 13);
            offGraphics.drawLine(xTime2, y0, xTime2, y0 + 2);
            offGraphics.drawString(Float.toString((float) time2), xTime2 - 3, y0 + 13);
            // Flat data: the value is truncated to two decimals toward zero, e.g. -3.147 gives
            // -3.14. It is drawn as a line at y 100 across the stored width, or 150 pixels when
            // full.
            if (equalCoord) {
                tmp = param.data[graphNumber][0] * 100.0;
                int trunc = (int) (tmp);
                tmp1 = (double) (trunc) / 100;
                offGraphics.drawString(Float.toString((float) tmp1), 5, 100);
                offGraphics.drawLine(x0 - 2, 100, x0, 100);
                if (stepCountB == stepCountE) {
                    offGraphics.drawLine(x0, 100, x0 + 150, 100);
                }
                else {
                    offGraphics.drawLine(x0, 100, x0 + stepCountE, 100);
                }
                updateFrameArrow();
                if (step) {
                    setStepCount(reverse);
                }
            }
            else {
                // Gridlines are half a unit of 10^grScale apart (gridStep pixels), with fifth-ticks
                // when those are at least 2 pixels apart. Example: bounds 0..10 give scale 15 and
                // grScale 1. That puts gridlines 75 pixels apart at y 180, 105 and 30, labelled
                // 0.0, 0.5 and 1.0, with ticks every 15 pixels.
                int i = y0;
                double j = i;
                double k = grScale;
                grFactor = Math.pow(10, k);
                float label = (float) (min / grFactor);
                gridStep = 0.5 * scale * grFactor;
                double l = gridStep / 5;
                // labels are truncated to two decimals
                if (label > 0) {
                    // Adding 0.005 before truncating keeps float error from dropping a label, e.g.
                    // 0.49999 shows as 0.5.
                    label = (float) ((int) ((label + 0.005) * 100.0) / 100.0);
                }
                else {
                    label = (float) ((int) (label * 100.0F) / 100.0);
                }
                do {
                    if (i != y0) {
                        offGraphics.drawLine(x0, i, x0 - 2, i);
                        offGraphics.setColor(Color.lightGray);
                        offGraphics.drawLine(x0, i, x0 + 150, i);
                        offGraphics.setColor(Color.black);
                    }
                    // Labels near the top are skipped when grScale is nonzero, leaving room for
                    // the x10 exponent text at y 12..17. In the example above, 1.0 at y 30 is not
                    // drawn.
                    if (i > 30 || (grScale == 0 && i > 12)) {
                        offGraphics.drawString(Float.toString(label), 5, i);
                    }
                    if (l >= 2) {
                        int m = 1;
                        do {
                            tmp = l * m + 0.5;
                            int n = (int) tmp;
                            offGraphics.drawLine(x0, i - n, x0 - 2, i - n);
                            m++;
                        } while (m < 5);
                    }
                    j -= gridStep;
                    // j accumulates in double so rounding does not drift over several gridlines.
                    i = (int) (j + 0.5);
                    label += 0.5F;
                    if (label > 0) {
                        label = (float) ((int) ((label + 0.005) * 100.0) / 100.0);
                    }
                    else {
                        label = (float) ((int) (label * 100.0F) / 100.0);
                    }
                } while (i >= (y0 - 150));
                if (grScale != 0) {
                    offGraphics.drawString("x", 2, 16);
                    offGraphics.drawString("10", 8, 17);
                    offGraphics.drawString(Integer.toString(grScale), 20, 12);
                }
                showGraph(step, reverse);
            }
        }
        paint(this.getGraphics());
    }

    /**
     * Draws nothing until makeOffscreen has created the buffer.
     */
    public void paint(Graphics g) {
        g.setColor(Color.black);
        if (offImage != null) {
            g.drawImage(offImage, 0, 0, 200, 225, theWindow);
        }
    }
}
