/*
 * Per-type reaction tables sized typeCount·(typeCount+1), plus per-reaction new type arrays. Row 0
 * of inf marks a reaction, and row 3 gates reversibility. reverse row 0 is the flag and rows 1–2
 * hold the new types.
 */
package org.dalmevia.vmdl.universal;

class Reaction {
	short[][] inf;
	short[][] reverse;
	short[] newTypesP;
	short[] newTypesQ;
	
	void allocMemory(short reactionCount,int typeCount) {
		inf=new short[4][typeCount*(typeCount+1)];
		reverse = new short[3][typeCount*(typeCount+1)];
		newTypesP=new short[reactionCount];
		newTypesQ=new short[reactionCount];
	}

	void setInf(int index,int type,short value) {
		inf[index][type]=value;
	}
	
	/**
	 * Does nothing unless inf[3][type] is nonzero, so setInf for row 3 must come first.
	 */
	void setReverse(int type,short n_new_type,short p_new_type) {
		if (inf[3][type] == 0) return;
		reverse[0][type] = 1;
		reverse[1][type] = n_new_type;
		reverse[2][type] = p_new_type;
	}

	boolean isReaction(int type) {
		return (inf[0][type] != 0);
	}
	
	boolean isReverse(int type) {
		return (reverse[0][type] != 0);
	}

	void setTypesP(int type,short n_p) {
		newTypesP[type] = n_p;
	}
	
	void setTypesQ(int type,short n_q) {
		newTypesQ[type] = n_q;
	}
	
}
