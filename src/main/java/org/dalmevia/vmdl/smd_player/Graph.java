package org.dalmevia.vmdl.smd_player;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

/**
 * Plots data rows from Parameters as a scrolling line graph of Const.GR_WIDTH (195) columns, one
 * per frame, in either direction of play. graphNumber kinEIndex draws the G and B kinetic
 * energies, engIndex draws kinetic, potential and total energy. maxParamNumber and
 * maxParamNumber+1 draw a 10-bucket histogram of atom positions along X or Y, maxParamNumber+2
 * draws nothing. Drawing goes to a 250x220 off-screen image that paintComponent copies.
 */
class Graph extends JPanel implements MouseListener {

  MovieViewer theApplet;
  Parameters param;
  Image offImage;
  Graphics offGraphics;
  int graphNumber;
  boolean changeGraph;
  boolean changeDir;
  boolean reverse;
  boolean mouse;
  int x0, y0;

  double max, min;
  double scale;
  int grScale;

  /**
   * The drawn window: count columns holding consecutive frames, the first of them, frameFirst,
   * stored in ring slot first. The arrow marks frame arrow.
   */
  int first, count, frameFirst, arrow;

//********************** molecular diffusion ***

  /**
   * Per-bucket counts for atoms of type 0 (yA) and of every other type (yB).
   */
  int [] yA, yB;
  boolean avg;
  int countX, countY;
  double [] yAvgA, yAvgB;

//******************** end molecular diffusion

  Graph(MovieViewer theApplet, Parameters param){
    this.theApplet = theApplet;
    this.param = param;
    graphNumber = 0;
    changeGraph = false;
    changeDir = false;
    mouse = false;
    x0 = 40;
    y0 = 195;
    count = 0;
//*******************************  molecular diffusion
    yA = new int[10];
    yB = new int[10];
    yAvgA = new double[10];
    yAvgB = new double[10];
    avg = false;
//******************************** end molecular diffusion
  }

  /**
   * Must run once the frame is displayable, since createXImage returns null before then.
   */
  void makeOffscreen(){
    offImage = MovieViewer.createXImage(250,220);
    offGraphics = offImage.getGraphics();
    offGraphics.clipRect(0,0,250,220);

    offGraphics.setColor(Color.white);
    offGraphics.fillRect(0,0,250,220);
    offGraphics.setFont(new Font("Helvetica", Font.PLAIN, 11));
  }

  /**
   * Blanks the plot and forgets the drawn window. init is kept for the callers: every new window
   * starts its time labels from the frames it holds.
   */
  void clear(boolean init){
    clearGraph();
    offGraphics.setColor(Color.white);
    offGraphics.fillRect(0,0,250,220);
    repaint();
  }

  void clearGraph(){
    param.setStep();
    changeGraph = false;
    count = 0;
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
   * Called on a real change of direction. The window needs no change: the ring slot of every
   * frame stays where it was.
   */
  void setChangeDir(boolean newDirection){
    changeDir = true;
    reverse = newDirection;
  }

  void updateNoGraph(){
    offGraphics.setColor(Color.white);
    offGraphics.fillRect(0,0,250,220);
    repaint();
  }

  /**
   * Adds the frame just read to the window. Frames are stored in consecutive slots, so a frame
   * next to either end extends the window and one inside it only moves the arrow. Any other frame
   * (after a jump) starts a new window.
   */
  void setStepCount(boolean rev){
    int slot = param.lastSlot();
    int fn = param.frameNumber;
    arrow = fn;
    if (count != 0 && fn >= frameFirst-1 && fn <= frameFirst+count
        && slot == ringSlot(first + fn - frameFirst)){
      if (fn == frameFirst+count){
        if (count == Const.GR_WIDTH){
          first = ringSlot(first+1);
          frameFirst++;
        }else{
          count++;
        }
      }else if (fn == frameFirst-1){
        first = slot;
        frameFirst = fn;
        if (count < Const.GR_WIDTH) count++;
      }
      changeDir = false;
      return;
    }
    first = slot;
    frameFirst = fn;
    count = 1;
    changeDir = false;
  }

  int ringSlot(int s){
    s %= Const.GR_WIDTH;
    if (s < 0) s += Const.GR_WIDTH;
    return s;
  }

  boolean isConcentration(){
    return graphNumber == param.maxParamNumber || graphNumber == param.maxParamNumber+1;
  }

  boolean isNoGraph(){
    return graphNumber >= param.maxParamNumber+2 || graphNumber < 0;
  }

  /**
   * Number of curves of the graph: two for the kinetic energies, three for the energies.
   */
  int curves(){
    if (graphNumber == param.kinEIndex) return 2;
    if (graphNumber == param.engIndex) return 3;
    return 1;
  }

  /**
   * The kinetic energy per particle: the G and B rows weighted by the particle counts, or the
   * temperature (2-D, k = 1) when the pair is missing.
   */
  double kinE(int slot){
    if (param.kinEIndex >= 0){
      int n = param.nAtomG + param.nAtomB;
      if (n == 0) return 0;
      return (param.nAtomG*param.data[param.kinEIndex][slot]
          + param.nAtomB*param.data[param.kinEIndex+1][slot]) / n;
    }
    for (int i = 0; i < param.maxParamNumber; i++)
      if (Labels.temperature.equals(param.paramName[i]))
        return param.data[i][slot];
    return 0;
  }

  double value(int curve, int slot){
    if (graphNumber == param.engIndex){
      if (curve == 0) return kinE(slot);
      if (curve == 1) return param.data[graphNumber][slot];
      return kinE(slot) + param.data[graphNumber][slot];
    }
    return param.data[graphNumber+curve][slot];
  }

  Color curveColor(int curve){
    if (curves() == 1) return Color.black;
    if (curve == 0) return (graphNumber == param.engIndex) ? Color.red : Color.green;
    if (curve == 1) return Color.blue;
    return Color.black;
  }

  String curveLabel(int curve){
    if (graphNumber == param.kinEIndex) return curve == 0 ? Labels.kinEGY : Labels.kinEBY;
    if (graphNumber == param.engIndex){
      if (curve == 0) return Labels.ekY;
      if (curve == 1) return Labels.epY;
      return Labels.etY;
    }
    String name = param.paramName[graphNumber];
    if (Labels.temperature.equals(name)) return Labels.tempY;
    if (Labels.potentialEnergy.equals(name)) return Labels.potEY;
    if (Labels.numberDensity.equals(name)) return Labels.nDensY;
    if (Labels.volume.equals(name)) return Labels.vY;
    if (Labels.pressure.equals(name)) return Labels.pY;
    if (Labels.kineticEnergyG.equals(name)) return Labels.kinEGY;
    if (Labels.kineticEnergyB.equals(name)) return Labels.kinEBY;
    if (name.startsWith("Kinetic")) return Labels.kinEY;
    return name;
  }

  /**
   * Range of all curves over the drawn window, rounded outwards.
   */
  void findMaxMin(){
    max = value(0,first);
    min = max;
    for (int c = 0; c < curves(); c++){
      for (int i = 0; i < count; i++){
        double v = value(c,ringSlot(first+i));
        if (v > max) max = v;
        if (v < min) min = v;
      }
    }
    if (max != min){
      roundMax();
      roundMin();
    }
  }

  void roundMax(){
    int sp;
    double element = max;
    double abs = Math.abs(element);

    // Zero is left as is.
    if (abs == 0)	return;

    // sp counts decimal places up to the first nonzero digit. Positive values round up at that
    // digit (0.0372 becomes 0.04), and negative ones truncate toward zero (-0.0372 becomes -0.03).
    // From 1 up, ceil is used.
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
    // Magnitudes of 10 or more drop to a multiple of 10 toward zero (37 becomes 30), and values
    // from 1 to 10 truncate. Anything else, zero included, becomes its truncation minus one.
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
   * scale maps the value range onto 200 pixels. grScale is the decimal exponent with 10^grScale <=
   * range < 10^(grScale+1): 37 gives 1 and 0.037 gives -2.
   */
  void findScale(){
    double el = max - min;
    int sp;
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
    scale = (el == 0) ? 0 : 200 / el;
    grScale = sp;
  }

  /**
   * The arrow under the axis marks the column of the shown frame.
   */
  void drawFrameArrow(){
    offGraphics.setColor(Color.white);
    offGraphics.fillRect(x0-3,y0+14,220,6);
    offGraphics.fillRect(x0-3,y0+20,220,4);
    offGraphics.setColor(Color.black);
    int i = arrow - frameFirst;
    if (i < 0 || i >= count) return;
    offGraphics.drawLine(x0+i,y0+24,x0+i,y0+14);
    offGraphics.drawLine(x0+i-3,y0+18,x0+i,y0+14);
    offGraphics.drawLine(x0+i+3,y0+18,x0+i,y0+14);
  }

  /**
   * Updates the window for a new frame; only the arrow is redrawn. Histograms are recounted,
   * since the averaged ones add every frame.
   */
  void updateCoords(boolean reverse){
    setStepCount(reverse);
    if (isNoGraph()) return;
    if (isConcentration()){
      drawConcentration();
      return;
    }
    if (changeGraph){
      graphUpdate(false, reverse);
      return;
    }
    drawFrameArrow();
    repaint();
  }

  /**
   * Redraws the whole graph; set means a new frame was read and joins the window first.
   */
  void graphUpdate(boolean set, boolean reverse){
    if (set) setStepCount(reverse);
    if (isNoGraph()) return;
    if (isConcentration()){
      drawConcentration();
      return;
    }
    changeGraph = false;
    drawGraph();
    repaint();
  }

  void drawGraph(){
    offGraphics.setColor(Color.white);
    offGraphics.fillRect(0,0,250,220);
    if (count == 0) return;
    findMaxMin();
    findScale();
    offGraphics.setColor(Color.black);
    offGraphics.drawLine(x0,y0-200,x0,y0);
    offGraphics.drawLine(x0,y0,x0+200,y0);

    // Time ticks every 60 frames, at the frames whose number is a multiple of 60.
    for (int i = 0; i < count; i++){
      int fn = frameFirst + i;
      // The last 25 columns keep room for the axis name.
      if (fn % 60 == 0 && i < 175){
        float t = (float) (fn*param.deltaT*param.step);
        t = (float) (((int) ((t + 0.005) * 100)) / 100.0);
        offGraphics.drawLine(x0+i,y0,x0+i,y0+2);
        offGraphics.drawString(Float.toString(t),x0+i-3,y0+13);
      }
    }
    offGraphics.drawString(Labels.time,x0+200-20,y0+13);

    if (scale == 0){
      // All values are equal, so the range gives no scale: a flat line at y 100 is drawn and
      // labelled with the value.
      float el = (float) ((int) (max * 100) / 100.0);
      offGraphics.drawString(Float.toString(el),5,100);
      offGraphics.drawLine(x0-2,100,x0,100);
    }else{
      int i2 = y0;
      // Labels go every half unit of 10^grScale, scl * scale * 0.5 pixels apart, starting from
      // min.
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
        // Labels near the top are skipped so they don't overlap the exponent and the y label.
        if (i2 > 30)
          offGraphics.drawString(Float.toString(el1),5,i2);
        i2 = (int) (i2 - (scl * scale * 0.5));
        el2 = (float) (el1 + 0.5);
        if (el2 > 0){
          el1 = (float) (((int) ((el2 + 0.005) * 100)) / 100.0);
        }else{
          el1 = (float) (((int) (el2 * 100)) / 100.0);
        }
      }while(i2 >= y0 - 200 && scl * scale * 0.5 >= 1);
      if (grScale != 0){
        offGraphics.drawString("x",2,24);
        offGraphics.drawString("10",8,25);
        offGraphics.drawString(Integer.toString(grScale),20,20);
      }
    }

    // The curves with their labels, at the top beside the y axis.
    for (int c = 0; c < curves(); c++){
      offGraphics.setColor(curveColor(c));
      offGraphics.drawString(curveLabel(c),x0+10+c*45,10);
      int yOld = yOf(value(c,first));
      for (int i = 0; i < count; i++){
        int y = yOf(value(c,ringSlot(first+i)));
        offGraphics.drawLine(x0+(i == 0 ? 0 : i-1),yOld,x0+i,y);
        yOld = y;
      }
    }
    drawFrameArrow();
  }

  int yOf(double v){
    if (scale == 0) return 100;
    return y0 - ((int) ((v - min) * scale));
  }

  /**
   * Mouse input applies to a paused line graph with frames. True means it does not apply, and no
   * listener is added.
   */
  boolean enableMouseListener(){
    if (theApplet.running || count == 0 || param.frameNumber == 0 || isConcentration() || isNoGraph())
      return true;
    if (!mouse){
      addMouseListener(this);
      mouse = true;
    }
    return false;
  }

  void disableMouseListener(){
    if (mouse){
      removeMouseListener(this);
      mouse = false;
    }
  }

  /**
   * A click on the plot shows the time and the values of the clicked column.
   */
  public void mouseReleased(MouseEvent e){
    int i = e.getX() - x0;
    if (count == 0 || isConcentration() || isNoGraph()) return;
    if (i < 0) i = 0;
    if (i >= count) i = count - 1;
    drawGraph();
    int slot = ringSlot(first+i);
    offGraphics.setColor(Color.lightGray);
    offGraphics.drawLine(x0+i,y0-200,x0+i,y0);
    offGraphics.setColor(Color.black);
    float t = (float) ((frameFirst+i)*param.deltaT*param.step);
    offGraphics.drawString(Labels.time+": "+((int)(t*1000+0.5))/1000f,x0+60,40);
    for (int c = 0; c < curves(); c++){
      float v = (float) value(c,slot);
      offGraphics.setColor(curveColor(c));
      offGraphics.drawString(curveLabel(c)+": "+((int)(v*1000+(v<0?-0.5:0.5)))/1000f,x0+60,53+c*13);
    }
    repaint();
  }

  public void mouseClicked(MouseEvent e){}

  public void mousePressed(MouseEvent e){}

  public void mouseEntered(MouseEvent e){}

  public void mouseExited(MouseEvent e){}

 //*********************************************** molecular diffusion

  void resetConcentration(){
  // Clears accumulated counts only for the two histogram graphs, and only while averaging.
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

  void drawConcentration(){
    int i, m=0, p, p1, max, tick;
    double scale;

    if (param.type == null) return;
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

    int pc = 0;
    if(graphNumber == param.maxParamNumber){
      // Along X, ten buckets split the width; along Y, each bucket spans 25 units.
      pc = param.width/10;
    }else{
      pc = 25;
    }
    if (pc <= 0) pc = 1;

    for(i=0; i<param.nAtom; i++){
      if(graphNumber == param.maxParamNumber){
        // Buckets atoms by centre, offset by half of sigma.
        m=(param.x[i]+param.sigma/2) / pc;
      }else{
        m=(param.y[i]+param.sigma/2) / pc;
      }
      // Indices outside 0 to 9 are counted in bucket 0.
      m=(m>9 || m<0)? 0:m;
      if(param.type[i]==0){
        yA[m]++;
        if(avg) countX++;
      }else{
        yB[m]++;
        if(avg) countY++;
      }
    }// for i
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
      // The tallest bar as a percentage of the smaller nonzero count, plus 1.
      if (countX == 0 && countY == 0){
        pct = 1;
      }else if ((countX > countY && countY != 0) || countX==0){
        pct = (100 * max / countY+1);
      }else{
        pct = (100 * max / countX+1);
      }
      m = 1;
      scale = y0 / 5.0;
      if (pct > 50){
        // Above 50 percent, the full y0 height stands for 100 percent.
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
      // Doubles until the tallest bar reaches half of y0; for example, max 10 gives scale 16.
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

    if(graphNumber == param.maxParamNumber){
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

      // Rows run from bucket 9 at the bottom to bucket 0 at the top.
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
    repaint();
  }
//************************************ end molecular diffusion
  public void paintComponent(Graphics g){
    g.setColor(Color.white);
    g.fillRect(0,0,getWidth(),getHeight());
    if (offImage != null){
      g.drawImage(offImage,0,0,250,220,theApplet);
    }
  }
}
