/*
 * Keeps a pool of collision cells in parallel arrays, linked into singly linked lists ordered by
 * time, one list per firstColl slot. reset must run after allocMemory; it makes cell 0 the shared
 * end of every list and puts cells 2 and up on a free stack, which bubble pops and freeCell
 * pushes. The head of a list is the winner whose p, q and type are read after setWinnerIndex.
 * makeIndexArray gathers partners from one list into one of two index rows.
 */
package org.dalmevia.vmdl.universal;

class CollisionList {
    double[] time;
    int[] p;
    int[] q;
    short[] type;
    int[] next;
    int[] free;
    int countFree;

    int[] firstColl;

    short[][] coll;
    int[][] index;
    int[] indexCount;
    int winnerIndex;

    /**
     * maxCollisions must be at least Const.COLL_LIST_LENGTH, because reset fills that many cells.
     */
    CollisionList(int maxCollisions) {
        time = new double[maxCollisions];
        p = new int[maxCollisions];
        q = new int[maxCollisions];
        type = new short[maxCollisions];
        next = new int[maxCollisions];
        free = new int[maxCollisions];
        indexCount = new int[2];
    }
    void allocMemory(int collLength, int nAtom) {
        coll = new short[2][collLength];
        index = new int[2][collLength];
        firstColl = new int[nAtom];
    }

    /**
     * Each list starts empty by pointing at cell 0, whose time is Double.MAX_VALUE and whose next
     * is the end cell 1.
     */
    void reset(int nAtom, int collLength) {
        for (int i = 0; i < collLength; i++) {
            coll[0][i] = -1;
            coll[1][i] = -1;
        }
        //reset col pointers
        for (int i = 0; i < nAtom; i++) {
            firstColl[i] = 0;
        }

        //reset dummy cell
        next[0] = 1;
        time[0] = Double.MAX_VALUE;
        p[0] = -1;
        q[0] = -1;

        //reset end cell
        next[1] = -1;
        time[1] = Double.MAX_VALUE;

        //reset free collisions list
        for (int i = 2; i < Const.COLL_LIST_LENGTH; i++) {
            next[i] = 0;
            time[i] = Const.MAX_DOUBLE_H;
            free[i - 2] = i;
        }
        countFree = Const.COLL_LIST_LENGTH - 2;
    }

    void setWinnerIndex(int i) {
        winnerIndex = firstColl[i];
    }
    int getP() {
        return p[winnerIndex];
    }
    int getQ() {
        return q[winnerIndex];
    }
    short getType() {
        return type[winnerIndex];
    }
    void setType(short newType) {
        type[winnerIndex] = newType;
    }

    void setColl(int i, int j, short collType) {
        coll[i][j] = collType;
    }

    void resetIndexCount(int i){
        indexCount[i] = 0;
    }
    void setIndex(int i, int value){
        index[i][indexCount[i]] = value;
        indexCount[i] ++;
    }

    /**
     * Pushes a cell back for reuse; the cell must already be unlinked from its list.
     */
    void freeCell(int firstCell) {
        free[countFree] = firstCell;
        countFree++;
    }

    void setFirstColl(int i, int j) {
        firstColl[i] = j;
    }

    void setNext(int i, int j) {
        next[i] = j;
    }

    /**
     * Takes a free cell, fills it, and links it into list firstCell in ascending time order.
     * Returns firstCell if the new cell became the head and MAX_ADDR otherwise; a negative newP
     * inserts nothing and returns MAX_ADDR.
     */
    int bubble(int newP, int newQ, double newCollTime, int firstCell, short newCollType) {
        // prev trails current along the list; the new cell is linked in between them.
        int current, prev;
        double newTime = newCollTime;
        int addr = Const.MAX_ADDR;

        if (newP < 0) return addr;

        current = firstColl[firstCell];

        // Throws Error once the free stack is used up.
        countFree--;
        if (countFree < 0) {
            throw new Error();
        }
        if (free[countFree] < 0) {
            throw new Error();
        }
        p[free[countFree]] = newP;
        q[free[countFree]] = newQ;
        type[free[countFree]] = newCollType;
        time[free[countFree]] = newCollTime;
        // A new cell goes ahead of any cell with an equal time, because of the >= here and the <
        // in the walk. A fresh list holds only cell 0 with time MAX_VALUE, so the first insert
        // always becomes the head. With times 2 and 5 queued, a new 5 lands between 2 and the old
        // 5.
        if (time[current] >= newTime) {
            this.next[free[countFree]] = current;
            firstColl[firstCell] = free[countFree];
            return firstCell;
        } else {
            prev = current;
            current = this.next[prev];
            double currentTime = time[current];

            // The walk stops at cell 0, the shared end, or at the first cell whose time is not
            // earlier than the new one.
            while (current > 0 && currentTime < newTime) {
                prev = current;
                current = this.next[current];
                currentTime = time[current];
            }
            this.next[prev] = free[countFree];
            this.next[free[countFree]] = current;
            return addr;
        }
    }

    /**
     * Copies p from each cell in list firstCell whose q is at least fp into row indexNumber, and
     * reports whether any were copied.
     */
    boolean makeIndexArray(int indexNumber, int firstCell, int fp) {
        int current;

        indexCount[indexNumber] = 0;

        current = firstColl[firstCell];
        while (current > 0) {
            if (q[current] >= fp) {
                index[indexNumber][indexCount[indexNumber]] = p[current];
                indexCount[indexNumber]++;
            }
            current = next[current];
        }

        if (indexCount[indexNumber] > 0)
            return true;
        else
            return false;
    }
}
