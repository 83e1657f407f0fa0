/*
 * Plots one row of param.data as a scrolling line graph over a 200-slot ring. For graph numbers at
 * or past param.maxParamNumber, it draws a bar histogram of atom positions instead. Every drawing
 * call writes to a 250×220 offscreen image built by makeOffscreen, and paintComponent copies that
 * image to the screen, so makeOffscreen must run before clear or any update. Each frame,
 * updateCoords or graphUpdate tests the value at stepCount against the rounded bounds and rescales
 * through findMaxMin, roundMax, roundMin and findScale. It then advances the ring with
 * setStepCount, or with updateStepCount while changeDir is set. Once the ring holds 200 values,
 * stepCountB and stepCountE move together and the time labels scroll left.
 */
package org.dalmevia.vmdl.smd_edit;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Reads data, frameNumber, step, deltaT and the atom arrays from the shared Parameters object on
 * every call instead of keeping its own copies.
 */
class Graph extends JPanel{

  MovieEdit theApplet;
  Parameters param;
  Image offImage;
  Graphics offGraphics;
  /**
   * Row of param.data for line graphs; param.maxParamNumber itself selects the histogram by x, and
   * any larger value selects the histogram by y.
   */
  int graphNumber;
  boolean changeGraph;
  boolean updateCoord;
  /**
   * Pixel origin of the plot: x0 is the left axis and y0 the bottom axis, so the 200-pixel-tall
   * plot spans y0-200 to y0.
   */
  int x0, y0;

  /**
   * Ring slots where the current max and min were found, so an update can tell when the slot
   * holding an extreme gets a new value.
   */
  int maxN, minN;
  double max, min;

  double scale;
  int grScale;

  /**
   * Pixel y for each of the 200 ring slots; only the current slot is recomputed unless updateCoord
   * is set.
   */
  int [] y;
  /**
   * Per-bucket atom counts for the histogram, yA for type 0 and yB for every other type.
   */
  int [] yA, yB;

  /**
   * True while no value has differed from slot 0; any new extreme then triggers a full rescan, and
   * the graph is drawn as a flat line.
   */
  boolean equalCoord;
  /**
   * Set while frames are replayed: the cursor moves without extending the filled span, and the
   * flag clears when the cursor reaches stepCountE.
   */
  boolean changeDir;
  boolean init;

  /**
   * Ring cursors: stepCountB is the oldest slot, stepCountE the slot after the newest drawn one,
   * stepCount the slot being written, stepCountOld the frame marked by the arrow.
   */
  int stepCountE,stepCountB,stepCount,stepCountOld;

  /**
   * Pixel x of the three time labels, spaced 60 apart because (y0 / 30)*10 is 60 when y0 is 195.
   */
  int xTime1,xTime2,xTime3;
  float time1,time2,time3,deltaT;

//********************** molecular diffusion ***

  boolean avg;
  /**
   * Running totals of type-0 and other-type atoms counted while averaging; they are the
   * denominators of the percentages.
   */
  int countX, countY;
  /**
   * Bucket percentages from yA and yB over countX and countY, filled only while averaging.
   */
  double [] yAvgA, yAvgB;

//******************** end molecular diffusion

  Graph(MovieEdit theApplet, Parameters param){
    this.theApplet = theApplet;
    this.param = param;
    graphNumber = 0;
    changeGraph = false;
    updateCoord = false;
    changeDir = false;
    init = true;

    // 200 slots match the 200-pixel plot width, one pixel per frame.
    y = new int[200];
    yA = new int[10];
    yB = new int[10];
    stepCount = 0;
    stepCountB = 0;
    stepCountE = 1;
    scale = 0.0;
    grScale = 0;
    x0 = 40;
    y0 = 195;
//*******************************  molecular diffusion
    yAvgA = new double[10];
    yAvgB = new double[10];
    avg = false;
//******************************** end molecular diffusion
  }

  /**
   * Must run once the panel is displayable, since createImage returns null otherwise, and before
   * any method that draws to offGraphics.
   */
  void makeOffscreen(){
    offImage = createImage(250,220);
    offGraphics = offImage.getGraphics();
    offGraphics.clipRect(0,0,250,220);

    offGraphics.setColor(Color.white);
    offGraphics.fillRect(0,0,250,220);
    offGraphics.setFont(new Font("Helvetica", Font.PLAIN, 11));
  }

//******************************************************* molecular diffusion

  void clear(boolean init){
    clearGraph();

    Graphics screenGraphics = getGraphics();
    screenGraphics.setColor(Color.white);
    screenGraphics.fillRect(0,0,250,220);
    offGraphics.setColor(Color.white);
    offGraphics.fillRect(0,0,250,220);
    // Labels start 60 pixels right of the axis and repeat every 60, at 100, 160 and 220.
    xTime1 = x0+((y0 / 30)*10);
    xTime2 = xTime1+((y0 / 30)*10);
    xTime3 = xTime2+((y0 / 30)*10);
    if (init){
        // With init true, the first label is the time of 60 frames of step*deltaT each, and the
        // others are its double and triple. Adding 0.005 before truncating to hundredths rounds to
        // two decimals: 1.2345 becomes 1.23, and 0.996 becomes 1.0.
        time1 = (float) (param.deltaT*param.step*(y0 / 30)*10.0);
        time1 = (float) (((int) ((time1 + 0.005) * 100)) / 100.0);
        time2 = (float) (((int) ((time1 + 0.005 + time1) * 100)) / 100.0);
        time3 = (float) (((int) ((time2 + 0.005 + time1) * 100)) / 100.0);
        // deltaT keeps the label spacing in time; it is reused when labels scroll or are rebuilt.
        deltaT = time1;
      }
      else{
        // Otherwise the labels continue from the current frame, starting 60 frames past
        // param.frameNumber and spaced by the saved deltaT.
        time1	= (float) (param.step*param.deltaT*(param.frameNumber+((y0 / 30)*10)));
        time1 = (float) (((int) ((time1+0.005) * 100)) / 100.0);
        time2 = (float) (((int) ((time1+0.005+deltaT) * 100)) / 100.0);
        time3 = (float) (((int) ((time2+0.005+deltaT) * 100)) / 100.0);
      }
  }

//****************************************************** end molecular diffusion

  void clearGraph(){
    // Returns the ring to its start state (B=0, E=1) and sets init, so the next update reseeds max
    // and min from slot 0.
    param.setStep();
    changeGraph = false;
    updateCoord = false;
    changeDir = false;
    equalCoord = true;
    init = true;
    stepCount = 0;
    stepCountB = 0;
    stepCountE = 1;
    scale = 0.0;
    grScale = 0;
  }

  void setGraphNumber(int graphNumber){
    this.graphNumber = graphNumber;
  }

  void setChangeGraph(boolean changeGraph){
    this.changeGraph = changeGraph;
  }

  /**
   * Seeds both bounds from slot 0 and clears init, so this happens once per reset.
   */
  void initMaxMin(){
    max = param.data[graphNumber][0];
    min = param.data[graphNumber][0];
    maxN = 0;
    minN = 0;
    equalCoord = true;
    init = false;
  }

  boolean findMaxMin(boolean fromBeg){
    double lastMax=max, lastMin=min;
    int last;

    // Before the ring wraps, only slots below stepCountE hold data, so the scan stops there; after
    // that, all 200 slots are scanned.
    if (param.frameNumber < 200 && stepCountB == 0){
      last = stepCountE;
    }else{
      last = 200;
    }
    max = param.data[graphNumber][0];
    min = param.data[graphNumber][0];
    maxN = 0;
    minN = 0;
    equalCoord = true;
    // Because of the else-if, a value that raises max is not also tested against min.
    for(int i = 1; i < last; i++){
      if (param.data[graphNumber][i] > max){
        max = param.data[graphNumber][i];
        maxN = i;
        equalCoord = false;
      }else if(param.data[graphNumber][i] < min){
        min = param.data[graphNumber][i];
        minN = i;
        equalCoord = false;
      }
    }

    // With fromBeg false and a range that did not widen, the old rounded bounds are kept unless a
    // bound moved by more than the previous span, so small shrinks leave the scale as it is. It
    // returns false when both old bounds are restored, and callers then skip findScale.
    if (!fromBeg && max <= lastMax && min > lastMin){
      double preDelta = Math.abs(lastMax - lastMin);
      double maxDelta = Math.abs(lastMax - max);
      double minDelta = Math.abs(min - lastMin);
      if(maxDelta > preDelta){
        roundMax();
        if (minDelta > preDelta){
          roundMin();
        }else{
          min = lastMin;
        }
        return true;
      }
      else if(minDelta > preDelta){
          roundMin();
          max = lastMax;
          return true;
        }
        else{
          max = lastMax;
          min = lastMin;
          return false;
        }
    }else{
      // The range widened or a full scan was asked for, so both bounds are rounded outward.
      roundMax();
      roundMin();
      if (max != min){
        equalCoord=false;
      }
      return true;
    }
  }

  void roundMax(){
    int sp;
    double element = max;
    double abs = Math.abs(element);

    // Rounds up at the first nonzero digit: for 0.0372, sp reaches 2, the value truncates to 3,
    // and adding one gives 0.04, while -0.0372 becomes -0.03. Magnitudes of 1 or more take the
    // ceiling, and zero is left as it is.
    if (abs == 0)	return;

    if (abs < 1){
      sp = 0;
      while (0 == ((int) (element * Math.pow(10.0,sp)))){
        sp++;
      }
      if (element > 0){
        max = (((int)(element * Math.pow(10.0,sp))) + 1) * Math.pow(10.0, -sp);
      }else{
        max = ((int)(element * Math.pow(10.0,sp))) * Math.pow(10.0,-sp);
      }
    }else{
      max = ((int) Math.ceil(element));
    }
  }

  void roundMin(){
    int sp;
    double element = min;
    double abs = Math.abs(element);

    // Rounds down at the first nonzero digit: 0.0372 becomes 0.03 and -0.0372 becomes -0.04.
    // Magnitudes of 10 or more drop to the multiple of 10 below (37 becomes 30, -37 becomes -40),
    // and values from 1 to 10 truncate. Anything else, zero included, becomes its truncation minus
    // one (-2.3 becomes -3, 0 becomes -1).
    if (abs < 1 && abs != 0){
      sp=0;
      while (0 == ((int) (element * Math.pow(10.0, sp)))){
        sp++;
      }
      double koef1 = Math.pow(10.0, -sp);
      double koef2 = Math.pow(10.0, sp);
      min = ((int)(Math.floor(element * koef2))) * koef1;
    }else if(abs >= 10){
      min = ((int)Math.floor(min / 10)) * 10;
    }else if(min > 0){
      min = (int) min;
    }else{
      min = ((int) min)-1;
    }
  }

  boolean findScale(){
    double old = scale;
    int oldScale = grScale;
    double el = max - min;
    // scale is pixels per data unit over the 200-pixel height; a zero range gives positive
    // infinity in double arithmetic.
    scale = 200 / el;
    int sp;
    // grScale is the power of ten of the range's leading digit, used for the axis labels. A range
    // of 350 gives 2 (350, 35, 3.5), and 0.05 gives -2 (0.5, then 5).
    if(el >= 1){
      sp = 0;
      while ((el * Math.pow(10.0,-sp)) >= 10){
        sp++;
      }
    }else if(el == 0){
      sp = 0;
    }else{
      sp = -1;
      while (el * Math.pow(10.0, -sp) < 1){
        sp--;
      }
    }
    grScale = sp;

    // Any change sets updateCoord, so the next showGraph recomputes every slot's pixel y with the
    // new scale.
    if (old == scale && oldScale == grScale){
      return false;
    }else{
      updateCoord = true;
      return true;
    }
  }

  /**
   * Draws the line for the filled span, from stepCountB rightward one pixel per slot, after
   * bringing y up to date.
   */
  void showGraph(boolean set){
    int y1 = stepCount;

    if (updateCoord){
      for(int n = 0; n < 200; n++){
        // Pixel y counts up from y0, so the rounded min sits on the axis and the rounded max 200
        // pixels above it.
        y[n] = y0 - ((int) ((param.data[graphNumber][n] - min) * scale));
      }
      updateCoord = false;
    }else{
      y[stepCount] = y0 - ((int) ((param.data[graphNumber][stepCount] - min) * scale));
    }

    // Advancing before the loop lets stepCountE move past the slot just computed, so that slot is
    // drawn.
    if (set) setStepCount();

    int y2 = stepCountB;
    int i = 1;
    do{
      // A small upward arrow below the axis marks the slot of the frame just shown.
      if (y2 == stepCountOld){
        offGraphics.drawLine(x0+i,y0+24,x0+i,y0+14);
        offGraphics.drawLine(x0+i-3,y0+18,x0+i,y0+14);
        offGraphics.drawLine(x0+i+3,y0+18,x0+i,y0+14);
      }

      // y1 trails y2, so each step joins the previous slot's point to the current one; the first
      // pixel is only a dot.
      if (i != 1){
        offGraphics.drawLine(x0+i-1,y[y1],x0+i,y[y2]);
      }else{
        offGraphics.drawLine(x0,y[y2],x0,y[y2]);
      }
      y1 = y2;
      y2++;
      if (y2 == 200) y2 = 0;
      i++;
    }while (y2 != stepCountE);
  }

  /**
   * Clears only the strip below the axis and redraws the arrow, so replay does not redraw the
   * line.
   */
  void updateFrameArrow(){
    int y2 = stepCountB;
    offGraphics.setColor(Color.white);
    offGraphics.fillRect(x0-3,y0+14,220,24);
    offGraphics.setColor(Color.black);
    int i = 1;
    do{
      if (y2 == stepCountOld){
        offGraphics.drawLine(x0+i,y0+24,x0+i,y0+14);
        offGraphics.drawLine(x0+i-3,y0+18,x0+i,y0+14);
        offGraphics.drawLine(x0+i+3,y0+18,x0+i,y0+14);
        break;
      }
      y2++;
      if (y2 == 200) y2 = 0;
      i++;
    }while (y2 != stepCountE);
  }

  /**
   * Moves the cursor without touching the span; reaching stepCountE ends replay.
   */
  void updateStepCount(){
    stepCountOld = stepCount;
    stepCount++;
    if (stepCount == 200) stepCount = 0;
    if (stepCount == stepCountE){
      changeDir = false;
    }
  }

  /**
   * Starting from B=0 and E=1, each call pushes E up with stepCount until stepCount wraps from 199
   * to 0, which makes E=0=B. From then on B and E follow stepCount, so the span is the last 200
   * slots.
   */
  void setStepCount(){
    stepCountOld = stepCount;
    stepCount++;
    if(stepCount == 200){
      stepCount = 0;
      if(stepCountE == 199){
        if (stepCountE == stepCountB){
          stepCountB = stepCount;
          stepCountE = stepCount;
        }else{
          stepCountE = stepCount;
        }
      }
    }else if(stepCountE < stepCount){
      if (stepCountE == stepCountB){
        stepCountB = stepCount;
        stepCountE = stepCount;
      }else{
        stepCountE = stepCount;
      }
    }
    // Once the ring is full, each frame scrolls the labels one pixel left. After 60 frames the
    // first label reaches the axis, the labels shift down, and a new third label is placed 60
    // pixels on, one deltaT later, rounded to hundredths.
    if (stepCountE == stepCountB){
      xTime1--;
      xTime2--;
      xTime3--;
      if (xTime1 == x0){
        xTime1 = xTime2;
        xTime2 = xTime3;
        xTime3 = xTime2 + ((y0 / 30)*10);
        time1 = time2;
        time2 = time3;
        time3 += deltaT;
        time3 = (float) (((int) ((time3 + 0.005) * 100)) / 100.0);
      }
    }
  }

  /**
   * Updates the bounds and the current slot's pixel y, then advances the ring without drawing the
   * line graph; the histogram branch draws on every call.
   */
  void updateCoords(){
    if (graphNumber >= param.maxParamNumber){
      if (changeDir){
        updateStepCount();
      }else{
        setStepCount();
      }
      drawConcentration();
    }else{
      if (init)
        initMaxMin();

      if (changeGraph){
        graphUpdate(true);
      }else{
        if (changeDir){
          updateStepCount();
        }else{
          // For a value above max, a full scan sets both bounds if all earlier values were equal;
          // otherwise max moves to this value, is rounded, and the scale is recomputed.
          if (param.data[graphNumber][stepCount] > max){
            if (equalCoord){
              findMaxMin(true);
              findScale();
            }else{
              max = param.data[graphNumber][stepCount];
              maxN = stepCount;
              roundMax();
              findScale();
            }
          }else if	(param.data[graphNumber][stepCount] < min){
            if (equalCoord){
              findMaxMin(true);
              findScale();
            }else{
              min = param.data[graphNumber][stepCount];
              minN = stepCount;
              roundMin();
              findScale();
            }
          }else if(stepCount == maxN || stepCount == minN){
            if(param.frameNumber >= 200 || stepCountB != 0){
              if (findMaxMin(false)){
                findScale();
              }
            }
          }
          y[stepCount] = y0 - ((int) ((param.data[graphNumber][stepCount] - min) * scale));
          setStepCount();
        }
      }
    }
  }

  /**
   * Full redraw of the current graph; set says whether this call also advances the ring.
   */
  void graphUpdate(boolean set){
    if (graphNumber >= param.maxParamNumber){
      if (changeDir && set){
        updateStepCount();
      }else if(set){
        setStepCount();
      }
      drawConcentration();
    }else{
      if(init){
        initMaxMin();
      }

      // Switching series rescans everything and forces all pixel ys to be recomputed. In replay it
      // advances here and clears set, so the ring does not advance a second time below.
      if (changeGraph){
        findMaxMin(true);
        findScale();
        updateCoord = true;
        changeGraph = false;
        if (changeDir && set){
          updateStepCount();
          set = false;
        }
      }else{
        // In replay only the arrow moves, and the method returns before any full redraw.
        if (changeDir && set){
          updateFrameArrow();
          updateStepCount();
          repaint();
          return;
        }else{
          if (param.data[graphNumber][stepCount] > max){
            if (equalCoord){
              findMaxMin(true);
              findScale();
            }else{
              max = param.data[graphNumber][stepCount];
              maxN = stepCount;
              roundMax();
              findScale();
            }
          }else if (param.data[graphNumber][stepCount] < min){
            if (equalCoord){
              findMaxMin(true);
              findScale();
            }else{
              min = param.data[graphNumber][stepCount];
              minN = stepCount;
              roundMin();
              findScale();
            }
          }else if(stepCount == maxN || stepCount == minN){
            if(param.frameNumber >= 200 || stepCountB != 0){
              if (findMaxMin(false))
                findScale();
            }
          }
        }
      }

      if (changeDir && set){
      }else{
        // Clears the whole image, then draws both axes and the three time ticks with their labels.
        offGraphics.setColor(Color.white);
        offGraphics.fillRect(0,0,250,250);
        offGraphics.setColor(Color.black);
        offGraphics.drawLine(x0,y0-200,x0,y0);
        offGraphics.drawLine(x0,y0,x0+200,y0);

        offGraphics.drawLine(xTime1,y0,xTime1,y0+2);
        offGraphics.drawString(Float.toString(time1),xTime1-3,y0+13);
        offGraphics.drawLine(xTime2,y0,xTime2,y0+2);
        offGraphics.drawString(Float.toString(time2),xTime2-3,y0+13);
        offGraphics.drawLine(xTime3,y0,xTime3,y0+2);
        offGraphics.drawString(Float.toString(time3),xTime3-3,y0+13);

        if (equalCoord){
          // A constant series is a flat line at y=100, labelled with slot 0's value truncated to
          // two decimals. It spans the full width once the ring is full, otherwise stepCountE
          // pixels.
          float el = (float) ((int) (param.data[graphNumber][0] * 100) / 100.0);
          offGraphics.drawString(Float.toString(el),5,100);
          offGraphics.drawLine(x0-2,100,x0,100);
          if (stepCountB == stepCountE){
            offGraphics.drawLine(x0,100,x0+200,100);
          }else{
            offGraphics.drawLine(x0,100,x0+stepCountE,100);
          }
          updateFrameArrow();
          if(set) setStepCount();
        }else{
          int i2 = y0;
          // Labels show values divided by 10^grScale, from min in steps of 0.5, each 0.5*scl*scale
          // pixels apart. For min 0 and max 350, scale is about 0.571 and scl is 100, so labels 0,
          // 0.5, 1.0 sit about 28 pixels apart.
          double scl = Math.pow(10.0,grScale);
          float el1 = (float) (min / scl);
          float el2;
          if (el1 > 0){
            el1 = (float) (((int) ((min / scl + 0.005) * 100)) / 100.0);
          }else{
            el1 = (float) (((int) (min / scl * 100)) / 100.0);
          }
          do{
            if (i2 != y0)
              offGraphics.drawLine(x0,i2,x0-2,i2);
            // Labels near the top are skipped to stay clear of the exponent text; with grScale 0
            // there is none, so labels may go up to y 12.
            if (i2 > 30 || grScale == 0 && i2 > 12)
              offGraphics.drawString(Float.toString(el1),5,i2);
            i2 = (int) (i2 - (scl * scale * 0.5));
            el2 = (float) (el1 + 0.5);
            if (el2 > 0){
              el1 = (float) (((int) ((el2 + 0.005) * 100)) / 100.0);
            }else{
              el1 = (float) (((int) (el2 * 100)) / 100.0);
            }
          }while(i2 >= y0 - 200);
          // Writes "x 10" with grScale as a raised exponent, only when the labels are scaled.
          if (grScale != 0){
            offGraphics.drawString("x",2,16);
            offGraphics.drawString("10",8,17);
            offGraphics.drawString(Integer.toString(grScale),20,12);
          }
          showGraph(set);
        }
        repaint();
      }
    }
  }

 //*********************************************** molecular diffusion

  void resetConcentration(){
  // Resets only the two histogram graphs, and only when something has been counted.
  if(avg){
    if( graphNumber == param.maxParamNumber || (graphNumber == param.maxParamNumber+1)){
      if( countX!=0 || countY!=0 ){
        countX=0;
        countY=0;
        for(int i=0; i<10; i++){
          yA[i]=0;
          yB[i]=0;
        }
      }
    }
  }
 }

 /**
  * Turning averaging on starts fresh totals; with it off, drawConcentration zeroes the buckets on
  * every call.
  */
 void setAvg(boolean avg){
    this.avg=avg;
    if(this.avg){
      countX=0;
      countY=0;
      for(int i=0; i<10;i++){
        yA[i]=0;
        yB[i]=0;
      }
    }
  }

  void drawConcentration(){
    int i, m=0, p, p1, max, tick;
    double scale;

    // p1 is the spacing between bar groups, p the width of one bar
    p1=    20;
    p=   p1/2;
    max=  0;
    scale= 1.0;
    m=     0;

    // Without averaging, the buckets are rebuilt each frame; with averaging, they keep
    // accumulating across frames.
    if(!avg){
      for(i=0; i<10; i++){
        yA[i]=0;
        yB[i]=0;
      }
    }

    // Bucket width is a tenth of param.width for the x histogram and a fixed 25 for the y
    // histogram.
    int pc = 0;
    if(graphNumber == param.maxParamNumber){
      pc = param.width/10;
    }else{
      pc = 25;
    }

    for(i=0; i<param.nAtom; i++){
      if(graphNumber == param.maxParamNumber){
        // The bucket is the coordinate plus half of param.sigma, divided by the width in integer
        // division; an index above 9 is counted in bucket 0.
        m=(param.x[i]+param.sigma/2) / pc;
      }else{
        m=(param.y[i]+param.sigma/2) / pc;
      }
      m=(m>9)? 0:m;
      // Type 0 goes to yA (green) and every other type to yB (blue); max tracks the tallest bucket
      // for scaling.
      if(param.type[i]==0){
        yA[m]++;
        if(max<yA[m]) max=yA[m];
        if(avg) countX++;
      }else{
        yB[m]++;
        if(max<yB[m]) max=yB[m];
        if(avg) countY++;
      }
    }// for i

    int j;
    if (avg){
      for(j=0; j<10; j++){
        if(countX!=0)yAvgA[j] = (100 * (double)yA[j]) / countX;
         else yAvgA[j]=0;
        if(countY!=0)yAvgB[j] = (100 * (double)yB[j]) / countY;
         else yAvgB[j]=0;
      }
      int pct;
      // By precedence, pct is the tallest bucket as a percent of the chosen total, plus one. For
      // max 30 over countY 120 it gives 26, so the axis spans 50 percent at 3.9 pixels each, with
      // ticks every 10.
      if ((countX > countY && countY != 0) || countX==0){
        pct = (100 * max / countY+1);
      }else{
        pct = (100 * max / countX+1);
      }
      // m keeps the last bucket index as tick step when pct is 5 or less
      if (pct > 50){
        scale = y0 / 100.0;
        m = 10;
      }else if (pct > 20){
        scale = y0 / 50.0;
        m = 10;
      }else if (pct > 10){
          scale = y0 / 20.0;
          m = 5;
      }else if (pct > 5){
        scale = y0 / 10.0;
        m = 1;
      }
      tick = m;
    }else{
      // For plain counts, scale doubles until the tallest bar reaches y0/2, which is 97. For max
      // 12 it goes 1, 2, 4, 8, 16, giving 192-pixel bars; ticks fall every 10 above 20, otherwise
      // every 5.
      while (max*scale < y0/2){
        scale *= 2;
      }
      if (max > 20){m=10;}
      else{m=5; }
      tick = m;
    }

// *******************************clear the picture
    offGraphics.setColor(Color.white);
    offGraphics.fillRect(0,0,250,250);
    offGraphics.setColor(Color.black);

    // The x histogram uses vertical bars on the bottom axis, with ticks on the left axis up to y0
    // pixels.
    if(graphNumber == param.maxParamNumber){
      do{
        offGraphics.drawLine(x0, (int)(y0-tick*scale), x0-2, (int)(y0-tick*scale));
        offGraphics.drawString(Integer.toString(tick),  5, (int)(y0-tick*scale) );
        tick+=m;
      }while(y0>tick*scale);

      // Buckets run left to right, each a green bar then a blue bar, p pixels wide inside a
      // p1-pixel group, with groups labelled 10 to 90.
      int ii=0;
      m=1;
      if(avg){
        for(int kk=0; kk<10; kk++){
          offGraphics.setColor(Color.green);
          offGraphics.fillRect(x0+kk*p1, y0-(int)(yAvgA[ii]*scale), p, (int)(yAvgA[ii]*scale));
          offGraphics.setColor(Color.blue);
          offGraphics.fillRect(x0+kk*p1+p, y0-(int)(yAvgB[ii]*scale), p, (int)(yAvgB[ii]*scale));
          if(kk!=0){
            offGraphics.setColor(Color.black);
            offGraphics.drawLine(x0+kk*p1,y0,x0+kk*p1,y0+2);
            offGraphics.drawString(Integer.toString(kk*10), x0+kk*p1-5, y0+15);
          }
          ii +=m;
        }
        offGraphics.drawString("#obs. for G = "+Long.toString(countX), 130,12);
        offGraphics.drawString("#obs. for B = "+Long.toString(countY), 130,25);
        offGraphics.drawString("%",5,10);

      }else{
        for(int kk=0; kk<10; kk++){
          offGraphics.setColor(Color.green);
          offGraphics.fillRect(x0+kk*p1, (int)(y0-yA[ii]*scale), p, (int)(yA[ii]*scale));
          offGraphics.setColor(Color.blue);
          offGraphics.fillRect(x0+kk*p1+p,(int)(y0-yB[ii]*scale), p, (int)(yB[ii]*scale));
          if(kk!=0){
            offGraphics.setColor(Color.black);
            offGraphics.drawLine( x0+kk*p1,y0,x0+kk*p1,y0+2);
            offGraphics.drawString(Integer.toString(kk*10), x0+kk*p1-5, y0+15);
          }
          ii +=m;
        }
        offGraphics.drawString("N",5,10);
      }
      offGraphics.drawString("0", x0-2,y0+15);
      offGraphics.drawString("X", x0+200-5, y0+15);

    }else{
      // The y histogram turns sideways: horizontal bars, with ticks along the bottom up to 185
      // pixels.
      do{
        offGraphics.drawLine((int)(x0+tick*scale),y0, (int)(x0+tick*scale),y0+2);
        offGraphics.drawString(Integer.toString(tick),(int)(x0+tick*scale), y0+15);
        tick+=m;
      }while(185>tick*scale);

      // Rows fill from the bottom with bucket 9 first, so bucket 0 sits at the top.
      int ii=9;
      m=-1;
      if(avg){
        for(int kk=1; kk<11; kk++){
          offGraphics.setColor( Color.green);
          offGraphics.fillRect(x0, y0-kk*p1, (int)(yAvgA[ii]*scale),p);
          offGraphics.setColor( Color.blue);
          offGraphics.fillRect(x0, y0-kk*p1+p,(int)(yAvgB[ii]*scale),p);
          if(kk!=10){
            offGraphics.setColor(Color.black);
            offGraphics.drawLine(x0, y0-kk*p1, x0-2,y0-kk*p1);
            offGraphics.drawString(Integer.toString(kk*10), x0-15,y0-kk*p1+5);
          }
          ii +=m;
        }
        offGraphics.setColor(Color.black);
        offGraphics.drawString("#obs. for G = "+Long.toString(countX), 130,12);
        offGraphics.drawString("#obs. for B = "+Long.toString(countY), 130,25);
        offGraphics.drawString("%",x0+200-5,y0+15);
      }else{
        for(int kk=1; kk<11; kk++){
          offGraphics.setColor( Color.green);
          offGraphics.fillRect(x0,y0-kk*p1,(int)(yA[ii]*scale),p);
          offGraphics.setColor( Color.blue);
          offGraphics.fillRect(x0,y0-kk*p1+p,(int)(yB[ii]*scale),p);
          if(kk!=10){
            offGraphics.setColor(Color.black);
            offGraphics.drawLine( x0,y0-kk*p1, x0-2,y0-kk*p1);
            offGraphics.drawString(Integer.toString(kk*10), x0-15,y0-kk*p1+5);
          }
          ii +=m;
        }// kk
        offGraphics.setColor(Color.black);
        offGraphics.drawString("N",x0+200-5,y0+15);
      }
      offGraphics.drawString("0", x0-2, y0+15);
      offGraphics.drawString("Y", 5,10);
    }

    // Axes are drawn last so they sit over the bars.
    offGraphics.drawLine(x0,y0,x0+200,y0);
    offGraphics.drawLine(x0,y0,x0,0);
    repaint();
  }
//************************************ end molecular diffusion
  public void paintComponent(Graphics g){
    // Only copies the offscreen image, so nothing shows until makeOffscreen has run.
    g.setColor(Color.black);
    if (offImage != null){
      g.drawImage(offImage,0,0,250,220,theApplet);
    }
  }
}
