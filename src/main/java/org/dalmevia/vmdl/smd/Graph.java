package org.dalmevia.vmdl.smd;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Draws one graph into a 250x220 offscreen image that paintComponent copies. graphNumber 0..6 is
 * a data row plotted against time, one pixel per point over a scrolling 200-pixel window. 7 is the
 * speed distribution, 8 and 9 the concentration along X and Y, 10 a Brownian motion graph chosen
 * by brMotionNumber (0 all, 1 G and B, 2 selected, 3 mean square displacement).
 */
class Graph extends JPanel {

  LJ theApplet;
  Parameters param;
  Image offImage;
  Graphics offGraphics;
  int graphNumber;
  int brMotionNumber;
  int x0, y0;

  /**
   * Plotted points, a ring of 200 per row: the 7 data rows, then the mean square displacement of
   * all, G and B particles.
   */
  double data[][];
  GraphDataManager dataManager;
  int step;         // display steps per point
  double time;      // time of the last point
  double max, min, scale;
  int grScale;

  boolean mouseOn;
  int mouseX;
  MouseAdapter mouse;

//********************** molecular diffusion ***

  boolean avg;
  int countX, countY;
  int [] yA, yB;
  double [] yAvgA, yAvgB;

//******************** end molecular diffusion

  Graph(LJ theApplet){
    this.theApplet = theApplet;
    this.param = theApplet.param;
    graphNumber = 0;
    brMotionNumber = -1;
    x0 = 40;
    y0 = 195;
    data = new double[10][200];
    step = param.sParam.hiddenSteps;
    time = 0;
    dataManager = new GraphDataManager(x0, step, step, data);
    yA = new int[10];
    yB = new int[10];
    yAvgA = new double[10];
    yAvgB = new double[10];
    avg = false;
    mouseOn = false;
    mouseX = -1;
    mouse = new MouseAdapter() {
      public void mousePressed(MouseEvent e) { showValue(e.getX()); }
      public void mouseDragged(MouseEvent e) { showValue(e.getX()); }
    };
  }

  /**
   * Must run once the frame is displayable, since createXImage returns null before then.
   */
  void makeOffscreen(){
    offImage = LJ.createXImage(250,220);
    offGraphics = offImage.getGraphics();
    offGraphics.clipRect(0,0,250,220);
    offGraphics.setFont(new Font(Const.FONT_NAME, Font.PLAIN, Const.FONT_SIZE));
    graphUpdate(false);
  }

  /**
   * Forgets the plotted points and starts the time axis again at the given time, with step
   * display steps per pixel.
   */
  synchronized void startAgain(int step, double time){
    this.step = step;
    this.time = time;
    dataManager.startAgain(x0, step, step, (float) time);
    mouseX = -1;
  }

  /**
   * Stores one point of every row, taken from values, and advances the time axis.
   */
  synchronized void addPoint(double values[]){
    int n = dataManager.stepCount;
    for (int i = 0; i < Const.PARAM_NUMBER; i++)
      data[i][n] = values[i];
    // The displacements are in screen pixels; they are stored in sigma units.
    double c = theApplet.screenPanel.coef[0] * theApplet.screenPanel.coef[0];
    data[7][n] = theApplet.brMotion.dAllSq / c;
    data[8][n] = theApplet.brMotion.dASq / c;
    data[9][n] = theApplet.brMotion.dBSq / c;
    time += step * Const.DELTA_T;
    dataManager.makeStep(x0, 0);
  }

  void clearGraph(){
    startAgain(step, time);
    graphUpdate(false);
  }

  /**
   * Redraws the graph shown. A shown histogram is written to the histogram file when one is
   * waiting for it.
   */
  synchronized void graphUpdate(boolean set){
    if (offGraphics == null) return;
    offGraphics.setColor(Color.white);
    offGraphics.fillRect(0,0,250,220);
    offGraphics.setColor(Color.black);
    if (graphNumber < 7 || brMotionNumber == 3) drawTimeGraph();
    else if (graphNumber == 7) drawSpeedDistribution();
    else if (graphNumber < 10) drawConcentration(set);
    else drawDisplacement();
    repaint();
  }

  /**
   * Ring index of the k-th shown point, k from 0; the oldest point comes first.
   */
  int index(int k){
    if (dataManager.completedData) return (dataManager.stepCount + k) % 200;
    return k;
  }

  int pointCount(){
    if (dataManager.completedData) return 200;
    return dataManager.stepCount;
  }

  /**
   * x of the first point. The time marks move one pixel left as the 200th point comes in, so the
   * points move with them.
   */
  int xStart(){
    if (dataManager.completedData) return x0;
    return x0 + 1;
  }

  void drawTimeGraph(){
    int first, last, n = pointCount();
    if (graphNumber < 7) {
      first = last = graphNumber;
    } else {
      // G and B are drawn only when there are such particles.
      first = 7;
      last = (param.nAtomB > 0) ? 9 : 7;
    }

    drawTimeAxis();
    if (n == 0) return;

    max = min = data[first][index(0)];
    for (int r = first; r <= last; r++)
      for (int k = 0; k < n; k++) {
        double v = data[r][index(k)];
        if (v > max) max = v;
        if (v < min) min = v;
      }

    // When all values are equal the range gives no scale, so a flat line at y 100 is drawn and
    // labelled with the value.
    if (max == min) {
      float el = (float) (Math.round(max * 100) / 100.0);
      offGraphics.drawString(Float.toString(el),2,100);
      offGraphics.drawLine(x0-2,100,x0,100);
      offGraphics.drawLine(xStart(),100,xStart()+n-1,100);
      drawValue();
      return;
    }
    roundMax();
    roundMin();
    findScale();
    drawValueAxis();

    for (int r = first; r <= last; r++) {
      if (r == 7 || graphNumber < 7) offGraphics.setColor(Color.black);
      else if (r == 8) offGraphics.setColor(Color.green);
      else offGraphics.setColor(Color.blue);
      if (r == 8 && param.nAtomA == 0) continue;
      int yOld = y(data[r][index(0)]);
      for (int k = 1; k < n; k++) {
        int yNew = y(data[r][index(k)]);
        offGraphics.drawLine(xStart()+k-1,yOld,xStart()+k,yNew);
        yOld = yNew;
      }
    }
    offGraphics.setColor(Color.black);
    if (brMotionNumber == 3) {
      offGraphics.drawString("<dx^2> all", 130, 10);
      offGraphics.setColor(Color.green);
      if (param.nAtomB > 0) offGraphics.drawString("G", 185, 10);
      offGraphics.setColor(Color.blue);
      if (param.nAtomB > 0) offGraphics.drawString("B", 195, 10);
      offGraphics.setColor(Color.black);
    }
    drawValue();
  }

  int y(double v){
    return y0 - (int) ((v - min) * scale);
  }

  /**
   * Axes and time marks; the marks come from the data manager, their labels from its Time.
   */
  void drawTimeAxis(){
    Time t = dataManager.time;
    offGraphics.drawLine(x0,y0-200,x0,y0);
    offGraphics.drawLine(x0,y0,x0+200,y0);
    int x[] = {dataManager.xTime1, dataManager.xTime2, dataManager.xTime3};
    float label[] = {t.time1, t.time2, t.time3};
    for (int i = 0; i < 3; i++) {
      offGraphics.drawLine(x[i],y0,x[i],y0+2);
      offGraphics.drawString(Float.toString(label[i]),x[i]-8,y0+13);
    }
    offGraphics.drawLine(dataManager.xTime4,y0,dataManager.xTime4,y0+2);
    offGraphics.drawString("t",x0+205,y0+13);
  }

  /**
   * Labels every half unit of 10^grScale, starting from min.
   */
  void drawValueAxis(){
    int i2 = y0;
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
      // Labels near the top are skipped so they don't overlap the 10^grScale exponent text.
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
    if (grScale != 0){
      offGraphics.drawString("x",2,16);
      offGraphics.drawString("10",8,17);
      offGraphics.drawString(Integer.toString(grScale),20,12);
    }
  }

  void roundMax(){
    int sp;
    double element = max;
    double abs = Math.abs(element);

    if (abs == 0)	return;

    // Positive values round up at the first nonzero digit (0.0372 becomes 0.04), negative ones
    // truncate toward zero. From 1 up, ceil is used.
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

    // Rounds down at the first nonzero digit; magnitudes of 10 or more drop to a multiple of 10
    // toward zero, values from 1 to 10 truncate, anything else becomes its truncation minus one.
    if (abs < 1 && abs != 0){
      sp=0;
      while (0 == ((int) (element * Math.pow(10.0, sp)))){
        sp++;
      }
      double koef1 = Math.pow(10.0, -sp);
      double koef2 = Math.pow(10.0, sp);
      min = ((int)(Math.floor(element * koef2))) * koef1;
    }else if(abs >= 10){
      min = ((int)(min / 10)) * 10;
    }else if(min > 0){
      min = (int) min;
    }else{
      min = ((int) min)-1;
    }
  }

  /**
   * scale maps the value range onto 200 pixels; grScale is the decimal exponent of the range.
   */
  void findScale(){
    double el = max - min;
    scale = 200 / el;
    int sp;
    if(el >= 1){
      sp = 0;
      while ((el * Math.pow(10.0,-sp)) >= 10){
        sp++;
      }
    }else{
      sp = -1;
      while (el * Math.pow(10.0, -sp) < 1){
        sp--;
      }
    }
    grScale = sp;
  }

  /**
   * With the mouse on, the point under mouseX is marked and its time and value are written at the
   * top.
   */
  void drawValue(){
    int k = mouseX - xStart();
    if (mouseX < 0 || k < 0 || k >= pointCount()) return;
    int r = (graphNumber < 7) ? graphNumber : 7;
    double v = data[r][index(k)];
    double t = time - (pointCount() - 1 - k) * step * Const.DELTA_T;
    offGraphics.setColor(Color.red);
    offGraphics.drawLine(mouseX,y0-200,mouseX,y0);
    offGraphics.drawString("t = " + (float) ((int) ((t + 0.0005) * 1000) / 1000.0) +
        "   value = " + (float) (Math.round(v * 1000) / 1000.0), x0 + 5, 10);
    offGraphics.setColor(Color.black);
  }

  void showValue(int x){
    mouseX = x;
    graphUpdate(false);
  }

  void enableMouseListener(){
    if (mouseOn) return;
    addMouseListener(mouse);
    addMouseMotionListener(mouse);
    mouseOn = true;
  }

  void disableMouseListener(){
    mouseX = -1;
    if (!mouseOn) return;
    removeMouseListener(mouse);
    removeMouseMotionListener(mouse);
    mouseOn = false;
  }

  /**
   * Speed histogram of param.maxDist: all particles in black, G in green, B in blue. One pixel
   * per bin.
   */
  void drawSpeedDistribution(){
    MaxwellDistribution d = param.maxDist;
    offGraphics.drawLine(x0,y0-200,x0,y0);
    offGraphics.drawLine(x0,y0,x0+200,y0);
    // Ticks at every whole speed; bin is about 0.042, so 1 is 24 pixels.
    for (int v = 0; d.bin > 0 && v / d.bin <= 200; v++) {
      int x = x0 + (int) (v / d.bin);
      offGraphics.drawLine(x,y0,x,y0+2);
      offGraphics.drawString(Integer.toString(v),x-3,y0+13);
    }
    offGraphics.drawString("v",x0+205,y0+13);
    offGraphics.drawString("N",5,10);
    if (d.maxValue == 0) return;
    double s = 190.0 / d.maxValue;
    int yOld = y0, yOldA = y0, yOldB = y0;
    for (int i = 0; i < d.binCount; i++) {
      int yN = y0 - (int) (d.dist[i] * s);
      int yNA = y0 - (int) (d.distA[i] * s);
      int yNB = y0 - (int) (d.distB[i] * s);
      if (param.nAtomB > 0) {
        offGraphics.setColor(Color.green);
        offGraphics.drawLine(x0+i,yOldA,x0+i+1,yNA);
        offGraphics.setColor(Color.blue);
        offGraphics.drawLine(x0+i,yOldB,x0+i+1,yNB);
      }
      offGraphics.setColor(Color.black);
      offGraphics.drawLine(x0+i,yOld,x0+i+1,yN);
      yOld = yN; yOldA = yNA; yOldB = yNB;
    }
    offGraphics.drawString("#obs. = " + Long.toString(d.count), 130, 12);
    if (theApplet.saveHistogram.saveHistogram) {
      double x[] = new double[d.binCount];
      double y[] = new double[d.binCount];
      for (int i = 0; i < d.binCount; i++) {
        x[i] = (i + 0.5) * d.bin;
        y[i] = d.dist[i];
      }
      theApplet.saveHistogram.save(x, y, d.binCount);
    }
  }

  /**
   * Histograms of the x displacements since the trajectories started (all, or G and B), or of the
   * single-step displacements of the selected particles. Centred on 0, in sigma units.
   */
  void drawDisplacement(){
    BrownianMotion b = theApplet.brMotion;
    double c = theApplet.screenPanel.coef[0];
    int count = (brMotionNumber == 2) ? b.binCount2 : b.binCount;
    int w = (brMotionNumber == 2) ? b.bin2 : b.bin;
    offGraphics.drawLine(x0,y0-200,x0,y0);
    offGraphics.drawLine(x0,y0,x0+200,y0);
    offGraphics.drawString("dx",x0+198,y0+24);
    offGraphics.drawString("N",5,10);
    if (count <= 0 || w <= 0) return;
    int[] dist = (brMotionNumber == 0) ? b.distAll : (brMotionNumber == 1) ? b.distA : b.distSel;
    int max = 0;
    for (int i = 0; i < count; i++) {
      if (dist[i] > max) max = dist[i];
      if (brMotionNumber == 1 && b.distB[i] > max) max = b.distB[i];
    }
    int p = 200 / count;
    if (p == 0) p = 1;
    int xc = x0 + 100 - p / 2;
    int h = count / 2;
    // centre bin at 0 and the two end bins labelled with their displacement
    offGraphics.drawString("0", x0+100-3, y0+13);
    String end = Float.toString((float) ((int) (h * w / c * 10) / 10.0));
    offGraphics.drawString("-" + end, xc - h * p - 5, y0+13);
    offGraphics.drawString(end, xc + h * p - 5, y0+13);
    if (max == 0) return;
    double s = 190.0 / max;
    for (int i = 0; i < count; i++) {
      int x = xc + (i - h) * p;
      if (brMotionNumber == 1) {
        int p2 = (p > 1) ? p / 2 : 1;
        offGraphics.setColor(Color.green);
        offGraphics.fillRect(x, y0 - (int) (b.distA[i] * s), p2, (int) (b.distA[i] * s));
        offGraphics.setColor(Color.blue);
        offGraphics.fillRect(x + p2, y0 - (int) (b.distB[i] * s), p2, (int) (b.distB[i] * s));
      } else {
        offGraphics.setColor(brMotionNumber == 2 ? Color.red : Color.black);
        offGraphics.fillRect(x, y0 - (int) (dist[i] * s), p > 1 ? p - 1 : 1, (int) (dist[i] * s));
      }
    }
    offGraphics.setColor(Color.black);
    if (theApplet.saveHistogram.saveHistogram) {
      double x[] = new double[count];
      double y[] = new double[count];
      for (int i = 0; i < count; i++) {
        x[i] = (i - h) * w / c;
        y[i] = (brMotionNumber == 1) ? b.distA[i] + b.distB[i] : dist[i];
      }
      theApplet.saveHistogram.save(x, y, count);
    }
  }

  /**
   * Clears the shown histogram; with speed set the speed distribution starts again as well.
   */
  void resetHistogram(boolean speed){
    if (speed) param.maxDist.setOnFalse();
    if (graphNumber >= 7 && brMotionNumber != 3) graphUpdate(false);
  }

 //*********************************************** molecular diffusion

  void resetConcentration(){
  // Clears accumulated counts only for the two histogram graphs, and only while averaging.
  if(avg){
    if( graphNumber == 8 || graphNumber == 9){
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
  * Redraws a shown concentration graph after the system was edited.
  */
 void updateConcentration(){
   if (graphNumber == 8 || graphNumber == 9) graphUpdate(true);
 }

 /**
  * Turning averaging on starts accumulation from zero; counts then build up across calls.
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

  /**
   * Counts G and B particles in ten slices of the container along X (graph 8) or Y (graph 9).
   * Averaged counts accumulate only when add is set, that is once per new point.
   */
  void drawConcentration(boolean add){
    int i, m=0, p, p1, max, tick;
    double scale;

    // p1 is the spacing between bar groups, p the width of one bar
    p1=    20;
    p=   p1/2;
    max=  0;
    scale= 1.0;
    m=     0;

    if(!avg){
      for(i=0; i<10; i++){
        yA[i]=0;
        yB[i]=0;
      }
    }

    if (!avg || add) {
      for(i=0; i<param.nAtom; i++){
        if(graphNumber == 8){
          m=(int) (param.r[0][i] / param.boxSize[0] * 10);
        }else{
          m=(int) (param.r[1][i] / param.boxSize[1] * 10);
        }
        m=(m>9)? 9:(m<0)? 0:m;
        if(param.fParam.type[i]==0){
          yA[m]++;
          if(avg) countX++;
        }else{
          yB[m]++;
          if(avg) countY++;
        }
      }// for i
    }
    for(i=0; i<10; i++){
      if(max<yA[i]) max=yA[i];
      if(max<yB[i]) max=yB[i];
    }

    int j;
    if (avg){
      for(j=0; j<10; j++){
        // Each bucket's percentage of all observations of that type so far.
        if(countX!=0)yAvgA[j] = (100 * (double)yA[j]) / countX;
         else yAvgA[j]=0;
        if(countY!=0)yAvgB[j] = (100 * (double)yB[j]) / countY;
         else yAvgB[j]=0;
      }
      int pct;
      if (countX == 0 && countY == 0){
        pct = 0;
      }else if ((countX > countY && countY != 0) || countX==0){
        pct = (100 * max / countY+1);
      }else{
        pct = (100 * max / countX+1);
      }
      m = 1;
      if (pct > 50){
        scale = y0 / 100.0;
        m = 10;
      }else if (pct > 20){
        scale = y0 / 50.0;
        m = 10;
      }else if (pct > 10){
          scale = y0 / 20.0;
          m = 5;
      }else{
        scale = y0 / 10.0;
        m = 1;
      }
      tick = m;
    }else{
      // Doubles until the tallest bar reaches half of y0; for example, max 10 gives scale 16.
      while (max > 0 && max*scale < y0/2){
        scale *= 2;
      }
      if (max > 20){m=10;}
      else{m=5; }
      tick = m;
    }

    offGraphics.setColor(Color.black);

    if(graphNumber == 8){
      do{
        offGraphics.drawLine(x0, (int)(y0-tick*scale), x0-2, (int)(y0-tick*scale));
        offGraphics.drawString(Integer.toString(tick),  5, (int)(y0-tick*scale) );
        tick+=m;
      }while(y0>tick*scale);

      for(int kk=0; kk<10; kk++){
        double a = avg ? yAvgA[kk] : yA[kk];
        double b = avg ? yAvgB[kk] : yB[kk];
        offGraphics.setColor(Color.green);
        offGraphics.fillRect(x0+kk*p1, (int)(y0-a*scale), p, (int)(a*scale));
        offGraphics.setColor(Color.blue);
        offGraphics.fillRect(x0+kk*p1+p,(int)(y0-b*scale), p, (int)(b*scale));
        if(kk!=0){
          offGraphics.setColor(Color.black);
          offGraphics.drawLine( x0+kk*p1,y0,x0+kk*p1,y0+2);
          offGraphics.drawString(Integer.toString(kk*10), x0+kk*p1-5, y0+15);
        }
      }
      offGraphics.setColor(Color.black);
      if(avg){
        offGraphics.drawString("#obs. for G = "+Long.toString(countX), 130,12);
        offGraphics.drawString("#obs. for B = "+Long.toString(countY), 130,25);
        offGraphics.drawString("%",5,10);
      }else{
        offGraphics.drawString("N",5,10);
      }
      offGraphics.drawString("0", x0-2,y0+15);
      offGraphics.drawString("X", x0+200-5, y0+15);

    }else{
      do{
        offGraphics.drawLine((int)(x0+tick*scale),y0, (int)(x0+tick*scale),y0+2);
        offGraphics.drawString(Integer.toString(tick),(int)(x0+tick*scale), y0+15);
        tick+=m;
      }while(185>tick*scale);

      // Rows run from slice 9 (the floor) at the bottom to slice 0 at the top.
      int ii=9;
      for(int kk=1; kk<11; kk++){
        double a = avg ? yAvgA[ii] : yA[ii];
        double b = avg ? yAvgB[ii] : yB[ii];
        offGraphics.setColor( Color.green);
        offGraphics.fillRect(x0,y0-kk*p1,(int)(a*scale),p);
        offGraphics.setColor( Color.blue);
        offGraphics.fillRect(x0,y0-kk*p1+p,(int)(b*scale),p);
        if(kk!=10){
          offGraphics.setColor(Color.black);
          offGraphics.drawLine( x0,y0-kk*p1, x0-2,y0-kk*p1);
          offGraphics.drawString(Integer.toString(kk*10), x0-15,y0-kk*p1+5);
        }
        ii--;
      }
      offGraphics.setColor(Color.black);
      if(avg){
        offGraphics.drawString("#obs. for G = "+Long.toString(countX), 130,12);
        offGraphics.drawString("#obs. for B = "+Long.toString(countY), 130,25);
        offGraphics.drawString("%",x0+200-5,y0+15);
      }else{
        offGraphics.drawString("N",x0+200-5,y0+15);
      }
      offGraphics.drawString("0", x0-2, y0+15);
      offGraphics.drawString("Y", 5,10);
    }

    offGraphics.drawLine(x0,y0,x0+200,y0);
    offGraphics.drawLine(x0,y0,x0,0);

    if (theApplet.saveHistogram.saveHistogram) {
      double x[] = new double[10];
      double y[] = new double[10];
      for (i = 0; i < 10; i++) {
        // slice centres in percent of the container
        x[i] = i * 10 + 5;
        y[i] = avg ? 100.0 * (yA[i] + yB[i]) / Math.max(1, countX + countY) : yA[i] + yB[i];
      }
      theApplet.saveHistogram.save(x, y, 10);
    }
  }
//************************************ end molecular diffusion

  public void paintComponent(Graphics g){
    g.setColor(Color.black);
    if (offImage != null){
      g.drawImage(offImage,0,0,250,220,this);
    }
  }
}
