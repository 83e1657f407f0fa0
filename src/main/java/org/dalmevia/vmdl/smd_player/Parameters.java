package org.dalmevia.vmdl.smd_player;

/**
 * State of the shown movie frame, shared by WorkWithFile, ScreenPanel, Graph and ControlPanel.
 * The data rows form a ring of Const.GR_WIDTH (195) columns: forward play writes at stepCount and
 * then steps forward, reverse play writes at stepCount and then steps back.
 */
class Parameters {
    short   nAtom, nAtomG, nAtomB, nAtomGOld, nAtomBOld;
    byte    type[];
    short   x[],y[];
    short   kE[];
    short   pE[];
    short   sigma, sigmaOld;
    String  paramName[];
    double deltaT;
    short step;
    double  epsilonAB,epsilonBB,massB,massPiston;
    double  epsilonABold,epsilonBBold,massBold,massPistonOld;
    double  gravityValue;
    double  gravityValueOld;
    double  pistonP, pistonPOld;
    double  data[][];
    int stepCount;
    short   frameNumber, frameNumberNew;
    short   maxFrameNumber;
    short   width, widthOld;
    short   hight;
    byte    maxParamNumber;
    byte    piston,pistonOld;
    short   pistonY;
    byte    wallsType;
    String  text;
    boolean updateText;
    boolean constT,constPT,constTold,constPTold;
    /**
     * Graph numbers of the merged "Kinetic Energies" and "Energy" combo entries, -1 when absent.
     */
    short   kinEIndex, engIndex;
    /**
     * Set while the ring is filled backwards.
     */
    boolean back;

    /**
     * Per-atom arrays hold 200 entries, so atom indices must stay below 200.
     */
    Parameters() {
        x=new short[Const.MAX_NATOM];
        y=new short[Const.MAX_NATOM];
        kE=new short[Const.MAX_NATOM];
        pE=new short[Const.MAX_NATOM];
        kinEIndex = -1;
        engIndex = -1;
    }

    void setnAtom(short num) {
        nAtom=num;
    }

    /**
     * Type 0 atoms are counted as G, all others as B.
     */
    void setTypes(byte t[]) {
        type=t;
        nAtomG = 0;
        nAtomB = 0;
        for(int i=0;i<nAtom;i++)
            if(type[i]==0) nAtomG++;
            else nAtomB++;
    }

    void setMaxFrameNumber(short num) {
        maxFrameNumber=num;
    }

    void setHight(short height) {
        hight=height;
    }

    void setDeltaT(double interval) {
        deltaT=interval;
    }

    void setStepInterval(short stepInt) {
        step=stepInt;
    }

    /**
     * Called once per header, so the merged graph entries of the last movie are forgotten here,
     * before GraphPanel.setGraphControls finds the new ones.
     */
    void setMaxParamNumber(byte num) {
        maxParamNumber=num;
        paramName=null;
        paramName = new String[maxParamNumber];
        kinEIndex = -1;
        engIndex = -1;
    }

    /**
     * Names starting "Kinetic Energy A" are stored as "Kinetic Energy G". GraphPanel matches combo
     * selections against this stored text.
     */
    void setName(String name, int num) {
        if(name.startsWith("Kinetic Energy A"))
            paramName[num]="Kinetic Energy G";
        else
            paramName[num]=name;
    }

    /**
     * Allocates the data ring for a new movie and forgets the values of the last one, so the
     * first frame refreshes every label and raises no magnification notice. Runs after
     * readHeader and before the first frame is read.
     */
    void allocData() {
        data = new double[maxParamNumber][Const.GR_WIDTH];
        stepCount = 0;
        sigmaOld = 0;
        widthOld = 0;
        nAtomGOld = -1;
        nAtomBOld = -1;
        epsilonABold = Double.NaN;
        epsilonBBold = Double.NaN;
        massBold = Double.NaN;
        // The setters keep these as the Old values of the first frame, so it counts as a change.
        gravityValue = Double.NaN;
        massPiston = Double.NaN;
        piston = -1;
        updateText = false;
    }

    /**
     * Temperature of the shown frame: the "Temperature" row at the last written slot, otherwise
     * the mean kinetic energy per atom (2-D, k = 1).
     */
    float getTemp() {
        if(data != null && frameNumber != 0)
            for(int i=0;i<maxParamNumber;i++)
                if("Temperature".equals(paramName[i]))
                    return (float)data[i][lastSlot()];
        if(nAtom == 0) return 0;
        double sum = 0;
        for(int i=0;i<nAtom;i++)
            sum += kE[i]*Const.K_COEF;
        return (float)(sum/nAtom);
    }

    /**
     * The slot written last: before stepCount in forward play, after it in reverse play.
     */
    int lastSlot() {
        int s = back ? stepCount + 1 : stepCount - 1;
        if(s < 0) s += Const.GR_WIDTH;
        if(s == Const.GR_WIDTH) s = 0;
        return s;
    }

    /**
     * Both numbers follow the shown frame, so Play only seeks after the slider moved.
     */
    void setFrameNumber(short num) {
        frameNumber = num;
        frameNumberNew = num;
    }

    void setFrameNumberNew(short num) {
        frameNumberNew = num;
    }

    void setKinEIndex(short index) {
        kinEIndex = index;
    }

    void setEngIndex(short index) {
        engIndex = index;
    }

    void setWidth(short wid) {
        width=wid;
    }

    void setSigma(short sig) {
        sigma=sig;
    }

    void setEpsilonAB(double eAB) {
        epsilonAB = eAB;
    }

    void setEpsilonBB(double eBB) {
        epsilonBB = eBB;
    }

    void setMassB(double M) {
        massB=M;
    }

    /**
     * The previous value is kept in the Old field so a change between frames can be detected.
     */
    void setGravityValue(double g) {
        gravityValueOld=gravityValue;
        gravityValue = g;
    }

    void setPiston(byte num) {
        pistonOld = piston;
        piston = num;
    }

    void setYPiston(short num) {
        pistonY = num;
    }

    /**
     * The external pressure is not stored in a movie. It is taken as the piston's weight per box
     * length in units of sigma.
     */
    void setMassPiston(double M) {
        massPistonOld=massPiston;
        massPiston=M;
        pistonPOld=pistonP;
        if(width != 0 && sigma != 0)
            pistonP = massPiston*gravityValue/((double)width/sigma);
        else
            pistonP = 0;
    }

    void setX(short num, int ind) {
        x[ind]=num;
    }

    void setY(short num, int ind) {
        y[ind]=num;
    }

    void setKE(short num, int ind) {
        kE[ind]=num;
    }

    void setPE(short num, int ind) {
        pE[ind]=num;
    }

    /**
     * Writes at the current ring column. makeStep or makeStepBack must follow.
     */
    void setData(double num, int ind) {
        data[ind][stepCount]=num;
    }

    void setStep() {
        stepCount=0;
        back=false;
    }

    void makeStep(){
        back = false;
        stepCount++;
        if(stepCount==Const.GR_WIDTH){
            stepCount = 0;
        }
    }

    void makeStepBack(){
        back = true;
        stepCount--;
        if(stepCount<0){
            stepCount = Const.GR_WIDTH-1;
        }
    }

    void setWallsType(byte type) {
        wallsType = type;
    }

    void updateOldNAtom() {
        nAtomGOld=nAtomG;
        nAtomBOld=nAtomB;
    }

    void updateOldSigma() {
        sigmaOld=sigma;
    }

    void updateOldWidth() {
        widthOld=width;
    }

    void updateOldAB() {
        epsilonABold=epsilonAB;
    }

    void updateOldBB() {
        epsilonBBold=epsilonBB;
    }

    void updateOldmassB() {
        massBold=massB;
    }

    void setText(String s) {
        text=s;
        updateText=true;
    }

    /**
     * Clears updateText once the caption is shown.
     */
    void setUpdateText() {
        updateText=false;
    }

    /**
     * A nonzero piston forces both modes off whatever msb is. An msb outside 0 to 2 leaves the
     * flags unchanged. The previous flags are saved first.
     */
    void setMode(byte msb) {
        constTold=constT;
        constPTold=constPT;
        if (piston!=0) {
            constT=false;
            constPT=false;
        }
        else
            switch(msb) {
                case 0:
                    constT=false;
                    constPT=false;
                    break;
                case 1:
                    constT=true;
                    constPT=false;
                    break;
                case 2:
                    constT=false;
                    constPT=true;
                    break;
            };
    }
}
