/*
 * Stores each atom's bonded partners as singly linked lists inside shared arrays. first[a] heads
 * atom a's list, next links entries, friend holds the partner, and free is a stack of unused slots
 * counted by freeCount. Calls must follow the order allocMemory, then reset, then setBond,
 * breakBond and isFriend. Each pair is stored once, under the atom picked by the periodic ordering
 * rule.
 */
package org.dalmevia.vmdl.universal;

class Bonds {

    int[] 	friend,	first, next, free;
    int freeCount;
    boolean newBonds;

    /**
     * Allocates 6*atomNumber slots. reset turns the first atomNumber into per-atom sentinels,
     * leaving 5*atomNumber bond slots; 100 atoms give 500.
     */
    void allocMemory(short atomNumber) {
        first = new int[atomNumber];
	friend = new int[6*atomNumber];
        next = new int[6*atomNumber];
        free = new int[6*atomNumber];

	newBonds=false;
    }

    void setNewBonds(boolean y) {
	newBonds=y;
    }

    void reset(){
        int i;

    // Slot i is atom i's sentinel: friend[i]=i, so a list walk stops when friend equals the owning
    // atom.
    for(i = 0; i < first.length; i++) {

	friend[i] = i;
	first[i] = i;
	next[i] = -1;
    }
    freeCount = 0;
    // Pushes the remaining slots onto the free stack, so freeCount ends at 5*atomNumber.
    for(; i < free.length; i++, freeCount++) {
        free[freeCount]=i;
    }
    }

    void setBond(boolean periodic, int atom1, int atom2) {
	int i, temp, iFree;

	if(atom1==atom2) return;

	// With periodic set, the pair is stored under the smaller index; otherwise under the larger.
	// For atoms 7 and 3, periodic puts 7 in 3's list, and non-periodic puts 3 in 7's list.
	if((periodic && (atom1>atom2) ) || (!periodic && (atom2>atom1)) ){

	    temp = atom1;
	    atom1=atom2;
	    atom2=temp;
	}
	 for(i = first[atom1]; friend[i] != atom1;i = next[i])

		if(friend[i] == atom2) {

		return;
		}

	// Pops a free slot and links it at the head of atom1's list, ahead of the sentinel.
	--freeCount;

	iFree = free[freeCount];

	friend[iFree] = atom2;
	next[iFree] = first[atom1];
	first[atom1] = iFree;
    }

    void breakBond(boolean periodic, int atom1, int atom2) {
	int left, i, temp;
	
	
	if((atom1==atom2)) return;
	
	if((periodic && (atom1>atom2) ) || (!periodic && (atom2>atom1))){
	    
	    temp = atom1;
	    atom1=atom2;
	    atom2=temp;
	}
	
	i = first[atom1];
	
	
	// left trails one entry behind i so the match can be unlinked; left==i means the match was the
	// head. The walk does not stop at the sentinel, so the bond must exist.
	for(left = i; friend[i] != atom2;left = i, i = next[i]);
	
	free[freeCount] = i;
	freeCount++;
	
	if(left != i) next[left] = next[i];
	else first[atom1] = next[i];
    }

    boolean isFriend(boolean periodic, int atom1, int atom2) {



	// An atom always counts as bonded to itself.
	if(atom1==atom2) return true;

	if((periodic && (atom1>atom2) ) || (!periodic && (atom2>atom1))){

	    int temp = atom1;
	    atom1=atom2;
	    atom2=temp;
	}
	for(int i = first[atom1]; friend[i] != atom1;	i = next[i])

		if(friend[i] == atom2) {
		return true;
		}
	return false;
    }
}
