/*
 * Numbers every unordered pair of atom types, first for external collisions and then for bonds, in
 * symmetric matrices indexed by type value, and can move an index from one pair to another.
 */
package org.dalmevia.vmdl.universal;

class CollisionTypes {
    short[][] extColl;
    short[][] bondColl;

    void allocExtColl(int TypesNumber) {
        extColl = new short[TypesNumber][TypesNumber];
    }
    void allocBondColl(int TypesNumber) {
        bondColl = new short[TypesNumber][TypesNumber];
    }

    /**
     * Pairs (i, j) with j >= i get consecutive indices, and the bond numbering carries on from the
     * external one; the first bond index is returned. For example, types {4, 7} give external
     * indices 0, 1, 2 to (4,4), (4,7), (7,7) and bond indices 3, 4, 5, and the method returns 3.
     * Each matrix must be larger than the biggest type value.
     */
    short makeColl(short[] atomsTypes) {
        short coll = 0;
        for (int i = 0; i < atomsTypes.length; i++)
            for (int j = i; j < atomsTypes.length; j++) {
                extColl[atomsTypes[i]][atomsTypes[j]] = coll;
                extColl[atomsTypes[j]][atomsTypes[i]] = coll;
                coll++;
            }

        short firstBond = coll;

        for (int i = 0; i < atomsTypes.length; i++)
            for (int j = i; j < atomsTypes.length; j++) {
                bondColl[atomsTypes[i]][atomsTypes[j]] = coll;
                bondColl[atomsTypes[j]][atomsTypes[i]] = coll;
                coll++;
            }
        return firstBond;
    }

    /**
     * Gives pair (i, j) the index switchType by trading indices with the pair from types that
     * holds it, and updates both symmetric cells of each pair. switchType must belong to some pair
     * of types.
     */
    int switchIndex(boolean isExtern, int i, int j, short switchType, short[] types) {
        int k, l = 0;
        short tmp;
        short searchType = switchType;
        short[][] array;

        if (isExtern)
            array = extColl;
        else
            array = bondColl;

        if ((tmp = array[i][j]) == switchType)
            return tmp;

        for (k = 0; k < types.length; k++) {
            for (l = k; l < types.length; l++)
                if ((searchType = array[types[k]][types[l]]) == switchType)
                    break;
            if (searchType == switchType)
                break;
        }

        array[i][j] = array[j][i] = searchType;
        array[types[k]][types[l]] = array[types[l]][types[k]] = tmp;

        return searchType;
    }
}
