/*
 * Holds the shared state of the loaded movie: the current frame's particle arrays, the system
 * constants and some of their earlier values, and a rolling history of graph parameters. Other
 * classes fill it through setters while a file is read. Several setters copy the current value
 * into an Old field before overwriting it, so both values stay available. setMaxParamNumber must
 * run before names or data are stored, because it allocates those arrays.
 */
package org.dalmevia.vmdl.smd_edit;

class Parameters {
    short   nAtom;
    byte    type[];
    short   x[],y[];
    short   kE[];
    short   pE[];
    short   sigma;
    String  paramName[];
    double deltaT;
    short step;
    double  epsilonAB,epsilonBB,massB,massPiston;
    double  epsilonABold,epsilonBBold,massBold,massPistonOld;
    double  gravityValue;
    double  gravityValueOld;
    double  data[][];
    int stepCount;
    boolean dataCompleted;
    short   frameNumber;
    short   maxFrameNumber;
    short   width;
    short   hight;
    byte    maxParamNumber;
    byte    piston,pistonOld;
    short   pistonY;
    byte    wallsType;
    String  text;
    boolean updateText;
    boolean newSys = false;
    boolean constT,constPT,constTold,constPTold;

    Parameters() {
        // The particle arrays have a fixed size of Const.MAX_NATOM, and nAtom gives how many
        // entries are in use. The setters store at any index given, without checking it.
        x=new short[Const.MAX_NATOM];
        y=new short[Const.MAX_NATOM];
        kE=new short[Const.MAX_NATOM];
        pE=new short[Const.MAX_NATOM];
    }

    void setNewSys(boolean state) {
        newSys = state;
    }

    void setnAtom(short num) {
        nAtom=num;
    }

    void resetUpdateText() {
        updateText=false;
    }

    void setTypes(byte t[]) {
        type=t;
    }

    void setMaxFrameNumber(short num) {
        maxFrameNumber=num;
        System.out.println("maxFrameNumber = "+num);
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
     * Replaces data and paramName with new arrays, dropping all earlier names and samples. Each
     * parameter gets 200 samples.
     */
    void setMaxParamNumber(byte num) {
        maxParamNumber=num;
        System.out.println("maxParamNumber = "+num);
        data=null;
        data = new double[maxParamNumber][200];
        paramName=null;
        paramName = new String[maxParamNumber];
    }

    /**
     * Names starting with Kinetic Energy A are stored as Kinetic Energy G, and any other name is
     * kept unchanged. The graph panel matches its entries against these stored names.
     */
    void setName(String name, int num) {
        if(name.startsWith("Kinetic Energy A"))
            paramName[num]="Kinetic Energy G";
        else
            paramName[num]=name;
    }

    void setFrameNumber(short num) {
        frameNumber = num;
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
     * Copies the current gravity into gravityValueOld before replacing it; setPiston and
     * setMassPiston do the same.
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

    void setMassPiston(double M) {
        massPistonOld=massPiston;
        massPiston=M;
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
     * Writes into the current ring slot, and makeStep moves to the next one. stepCount goes 198,
     * 199, then back to 0, so after 200 steps the oldest samples are overwritten.
     */
    void setData(double num, int ind) {
        data[ind][stepCount]=num;
    }

    void setStep() {
        stepCount=0;
    }

    void makeStep(){
        stepCount++;
        if(stepCount==200){
            stepCount = 0;
        }
    }

    void setWallsType(byte type) {
        wallsType = type;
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
     * Clears updateText, like resetUpdateText.
     */
    void setUpdateText() {
        updateText=false;
    }

    /**
     * The previous flags are saved first in every case. A non-zero piston turns both modes off
     * whatever msb is. Otherwise 0 turns both off, 1 sets constT, 2 sets constPT, and any other
     * value leaves the flags unchanged.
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

    /**
     * Maps the flags back to 0, 1 or 2. Both flags true also gives 2, a state setMode never
     * produces.
     */
    byte getMode() {
        if(constT==false && constPT==false)
            return(0);
        else
            if(constT==true && constPT==false)
                return(1);
            else
                if(constT==false && constPT==true)
                    return(2);
                else
                    if(constT==true && constPT==true)
                        return(2);
        return((byte)0);
    }
}
