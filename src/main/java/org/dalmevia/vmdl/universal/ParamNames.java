/*
 * Lists the parameters by index with two parallel label arrays, internal names and the names shown
 * to users. The per-type entries 3, 4 and 8 drop the trailing "type" in their display form. The
 * three EXT_PARAM strings stand apart from the indexed arrays.
 */
package org.dalmevia.vmdl.universal;

class ParamNames {
	/**
	 * Each constant is the index of its label in both names and displayNames.
	 */
	static final int TEMP=0,POT_E=1,PRESSURE=2,NUMBER_OF_ATOMS=3,KIN_E=4,
							TOTAL_E=5,MASS_DENSITY=6,DENSITY=7,DENSITY_OF_TYPE=8,
							AVG_RADIUS=9,W_AVG_RADIUS=10,AVG_MASS=11,W_AVG_MASS=12;
							
	/**
	 * Array length; it must exceed the largest index above, which is 12.
	 */
	static final int MAX_PARAM=13;
	
	String names[];
	String displayNames[];
		
	ParamNames() {	
		names=new String[MAX_PARAM];
	  // Basic names
		names[0]=new String("Temperature");
		names[1]=new String("Potential Energy");
		names[2]=new String("Pressure");
		names[3]=new String("No. of type");
		names[4]=new String("Kin.E of type");
		names[5]=new String("Total Energy");
		names[6]=new String("Mass Density");
		names[7]=new String("Density");
		names[8]=new String("Density of type");
		names[9]=new String("Average Radius");
		names[10]=new String("Z-Average Radius"); 
		names[11]=new String("Average Mass");     
		names[12]=new String("Z-Average Mass");   
		
	// Names shown to the user; per-type names lack the "type" suffix
		displayNames=new String[MAX_PARAM];
		displayNames[0]=new String("Temperature");
		displayNames[1]=new String("Potential Energy");
		displayNames[2]=new String("Pressure");
		displayNames[3]=new String("No. of");
		displayNames[4]=new String("Kin.E of");
		displayNames[5]=new String("Total Energy");
		displayNames[6]=new String("Mass Density");
		displayNames[7]=new String("Density");
		displayNames[8]=new String("Density of");
		displayNames[9]=new String("Average Radius");
		displayNames[10]=new String("Z-Average Radius"); 
		displayNames[11]=new String("Average Mass");     
		displayNames[12]=new String("Z-Average Mass");   
		
	}
	
	public static final String EXT_PARAM_TEMP = "Temperature";
	public static final String EXT_PARAM_VOLUME = "Volume";
	public static final String EXT_PARAM_COUNT = "Number of Atoms";
}
