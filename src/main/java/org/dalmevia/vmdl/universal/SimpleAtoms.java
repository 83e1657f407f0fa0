/*
 * Holds the atom count, per-atom coordinates, radii and types, the bond lists and the rotated copy
 * of the coordinates used for 3D drawing. setNAtom must come before simpleAllocMemory, which sizes
 * every per-atom array from nAtom.
 */
package org.dalmevia.vmdl.universal;

class SimpleAtoms {
	RotatedCoord rCoord;
	short 		 nAtom;
	/**
	 * Indexed [axis][atom]; setCoord takes the atom index first and swaps the two.
	 */
	double		 r[][];
	double 		 radius[];
	short 		 type[];
	Bonds 		 bond;
	double 		 atomsTypes[][];
	short		 types[];
	int			 typesIndex[];

	SimpleAtoms() {
		bond = new Bonds();
		rCoord = new RotatedCoord();
	}

	void setNAtom( short n ) {
		nAtom = n;
	}

	void simpleAllocMemory() {
		r = new double[3][nAtom];
		radius = new double[nAtom];
		type = new short[nAtom];
		bond.allocMemory( nAtom );
		bond.reset();
		rCoord.allocMemory( nAtom );
	}

	void allocTypesArrays( int n ) {
		atomsTypes = new double[ n ][ 3 ];
		types = new short[ n ];
	}

	void setTypesArray( int i, short val ) {
		types[i] = val;
	}

	void setAtomsTypesArray( int i, int j, double val ) {
		atomsTypes[i][j] = val;
	}

	void setTypesIndex( int val[] ) {
		typesIndex = val;
	}

	void setRadius( int i, double val ) {
		radius[i] = val;
	}

	void setType( int i, short new_type ) {
		type[i] = new_type;
	}

	void setCoord( int i, int j, double val ) {
		r[j][i] = val;
	}
	
	void updateRCoord( boolean sizeWasChanged ) {
		// The rotated copy is reloaded from r only when the size changed; otherwise only the
		// rotation and projection are redone.
		if( sizeWasChanged ) {
			rCoord.resetStatus();
			rCoord.setCoord( r, nAtom );
		}
		rCoord.makeRotation();
		rCoord.makeCoord( nAtom );
	}

}
