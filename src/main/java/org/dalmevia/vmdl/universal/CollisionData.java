/*
 * Per-collision-index table of energies, squared distances and mass-scaled factors, kept in
 * parallel arrays. Each array has two halves of internLength entries, and indices ind and ind +
 * internLength belong to the same pair; setBondDefault lets the second half hold its own distance.
 * The counters mark the active ranges: [0, numberEColl) for external indices and [firstBondColl,
 * numberEBondColl) for bond indices. setCorrEnergy scales these ranges and isBondEColl tests
 * against them.
 */
package org.dalmevia.vmdl.universal;

class CollisionData {
    double[] energy;
    double[] energyCorr;
    double[] distanceSq;
    double[] dM;
    double[] eDM;
    double[] eDMCorr;
    /**
     * Length of one half; setInternLength must run before any accessor because it allocates the
     * arrays.
     */
    short internLength;
    static final short stable = (short) 16384;
    static final short unstable = (short) (stable - 1);

    short numberEColl;
    short firstBondColl;
    short numberEBondColl;

    /**
     * For an argument n the half length is n(n+1); for example, 2 gives 6. That equals the
     * n(n+1)/2 external plus n(n+1)/2 bond indices that CollisionTypes.makeColl hands out for n
     * types. The cast to short holds only while the product is at most 32767.
     */
    void setInternLength(int nAtom) {
        internLength = (short) (nAtom * (nAtom + 1));
        allocMemory();
    }

    void allocMemory() {
        energy = new double[2 * internLength];
        energyCorr = new double[2 * internLength];
        distanceSq = new double[2 * internLength];
        dM = new double[2 * internLength];
        eDM = new double[2 * internLength];
        eDMCorr = new double[2 * internLength];
    }

    double getEnergy(int ind) {
        return energy[ind];
    }

    /**
     * Sets the raw and corrected energy of this one entry only; the mirror entry in the other half
     * is left as it was.
     */
    void setEnergy(int ind, double value) {
        energy[ind] = value;
        energyCorr[ind] = value;
    }

    void setDistanceSq(int ind, double distance) {
        distanceSq[ind] = distance * distance;
    }

    void initArrays(int ind, double mass1, double mass2) {
        // dM is 1/((m1+m2)d²) and eDM is 2E/(m1 m2 dM), which is the energy times getMMdM. For
        // example, m1 = m2 = 1 and d = 1 give dM = 0.5 and eDM = 4E. An energy equal to
        // -MAX_DOUBLE_H gives eDM 0 instead. setDistanceSq must have run for ind first.
        dM[ind] = 1 / ((mass1 + mass2) * distanceSq[ind]);
        if (energy[ind] == -Const.MAX_DOUBLE_H)
            eDM[ind] = 0.0;
        else
            eDM[ind] = energy[ind] / (mass1 * mass2 * dM[ind]) * 2;
        eDMCorr[ind] = eDM[ind];
    }

    double getMMdM(int ind, double mass1, double mass2) {
        return 2 / (mass1 * mass2 * dM[ind]);
    }

    /**
     * Rewrites the corrected values as raw values times ke, only within the two active ranges of
     * the first half.
     */
    void setCorrEnergy(double ke) {
        for (int i = 0; i < numberEColl; i++) {
            energyCorr[i] = energy[i] * ke;
            eDMCorr[i] = eDM[i] * ke;
        }
        for (int i = firstBondColl; i < numberEBondColl; i++) {
            energyCorr[i] = energy[i] * ke;
            eDMCorr[i] = eDM[i] * ke;
        }
    }

    /**
     * Gives the pair the -MAX_DOUBLE_H energy and an eDM of 0 in both halves, with one shared
     * distance.
     */
    void setDefault(int ij, double mass1, double mass2, double distance) {
        energy[ij + internLength] = energy[ij] = -Const.MAX_DOUBLE_H;
        energyCorr[ij + internLength] = energyCorr[ij] = -Const.MAX_DOUBLE_H;
        distanceSq[ij + internLength] = distanceSq[ij] = distance * distance;
        dM[ij + internLength] = dM[ij] = 1 / ((mass1 + mass2) * distanceSq[ij]);
        eDM[ij + internLength] = eDM[ij] = 0.0;
        eDMCorr[ij + internLength] = eDMCorr[ij] = eDM[ij];
    }

    /**
     * Like setDefault, except the first half takes distance and the second half takes
     * distanceImage, each with its own dM.
     */
    void setBondDefault(int ij, double mass1, double mass2, double distanceImage, double distance) {
        energy[ij + internLength] = energy[ij] = -Const.MAX_DOUBLE_H;
        energyCorr[ij + internLength] = energyCorr[ij] = -Const.MAX_DOUBLE_H;
        distanceSq[ij] = distance * distance;
        distanceSq[ij + internLength] = distanceImage * distanceImage;
        dM[ij] = 1 / ((mass1 + mass2) * distanceSq[ij]);
        dM[ij + internLength] = 1 / ((mass1 + mass2) * distanceSq[ij + internLength]);
        eDM[ij + internLength] = eDM[ij] = 0.0;
        eDMCorr[ij + internLength] = eDMCorr[ij] = 0.0;
    }

    /**
     * Swaps every field of entries i and j in both halves, so the mirrored entries stay in step.
     */
    void switchData(int i, int j) {
        if (i == j) return;

        double tmp = energy[i];
        energy[i] = energy[j];
        energy[j] = tmp;

        tmp = energyCorr[i];
        energyCorr[i] = energyCorr[j];
        energyCorr[j] = tmp;

        tmp = distanceSq[i];
        distanceSq[i] = distanceSq[j];
        distanceSq[j] = tmp;

        tmp = dM[i];
        dM[i] = dM[j];
        dM[j] = tmp;

        tmp = eDM[i];
        eDM[i] = eDM[j];
        eDM[j] = tmp;

        tmp = eDMCorr[i];
        eDMCorr[i] = eDMCorr[j];
        eDMCorr[j] = tmp;


        tmp = energy[i + internLength];
        energy[i + internLength] = energy[j + internLength];
        energy[j + internLength] = tmp;

        tmp = energyCorr[i + internLength];
        energyCorr[i + internLength] = energyCorr[j + internLength];
        energyCorr[j + internLength] = tmp;

        tmp = distanceSq[i + internLength];
        distanceSq[i + internLength] = distanceSq[j + internLength];
        distanceSq[j + internLength] = tmp;

        tmp = dM[i + internLength];
        dM[i + internLength] = dM[j + internLength];
        dM[j + internLength] = tmp;

        tmp = eDM[i + internLength];
        eDM[i + internLength] = eDM[j + internLength];
        eDM[j + internLength] = tmp;

        tmp = eDMCorr[i + internLength];
        eDMCorr[i + internLength] = eDMCorr[j + internLength];
        eDMCorr[j + internLength] = tmp;
    }

    void resetNumberEColl() {
        numberEColl = 0;
    }

    void changeNumberEColl() {
        numberEColl++;
    }

    /**
     * Empties the bond range by moving its end back to its start.
     */
    void resetNumberEBondColl() {
        numberEBondColl = firstBondColl;
    }

    void changeNumberEBondColl() {
        numberEBondColl++;
    }

    void setFirstBondColl(short firstBond) {
        firstBondColl = firstBond;
    }

    /**
     * An index in the second half is folded back into the first before the test. Returns true only
     * inside the active bond range, while isBondColl accepts any folded index from firstBondColl
     * up.
     */
    boolean isBondEColl(int index) {
        if (index >= internLength)
            index -= internLength;
        if (index >= firstBondColl && index < numberEBondColl)
            return true;
        else
            return false;
    }

    boolean isBondColl(int index) {
        if (index >= internLength)
            index -= internLength;
        if (index >= firstBondColl)
            return true;
        else
            return false;
    }
}
