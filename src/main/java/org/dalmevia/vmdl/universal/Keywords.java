package org.dalmevia.vmdl.universal;

/* Keeps track of all of the keywords of a system description.                 */
class Keywords {

    /* MAX_NUMBER is how many keywords are in the dictionary.                   */
    final static int MAX_NUMBER= 11;

    /* The keywords.                                                            */
    String keywords[]=new String[MAX_NUMBER];

    /**
     * Array index is the keyword order. MAX_NUMBER must cover every entry; one more assignment
     * without raising it throws ArrayIndexOutOfBoundsException.
     */
    Keywords(){
	keywords[0] = new String("A.SYSTEM SIZE");
	keywords[1] = new String("B.NUMBER OF ATOMS");
	keywords[2] = new String("C.TYPES OF ATOMS");
	keywords[3] = new String("D.NON-ELASTIC COLLISIONS");
	keywords[4] = new String("E.ELASTIC COLLISIONS");
	keywords[5] = new String("F.LINKED PAIRS");
	keywords[6] = new String("G.REACTIONS");
	keywords[7] = new String("H.LIST OF ATOMS");
	keywords[8] = new String("I.LIST OF BONDS");
	keywords[9] = new String("K.LIST OF PARAMETERS");
	keywords[10] = new String("L.REAL UNITS");
    }
}
