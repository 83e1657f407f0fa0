/*
 * Finds clusters of bonded atoms with a depth-first flood fill and rebuilds each cluster's
 * coordinates without the periodic wrap. While doing this it feeds masses and moments into the
 * AvgMass and AvgRadius accumulators. The public burning pass clears earlier labels and sums,
 * gives every atom a cluster number, and folds each finished cluster into the accumulators. The
 * mass flags, getters and resets use their accumulator without a null check, so the matching alloc
 * method must run first.
 */
package org.dalmevia.vmdl.universal;

class Burning {
    /**
     * Unwrapped coordinates indexed [dimension][atom], relative to the first atom of each cluster,
     * which sits at the origin.
     */
    double[][] r;
    /**
     * Stack of atoms that are already labelled but whose bonds are not yet scanned; burnNumber is
     * its depth.
     */
    int[] burn;
    /**
     * Cluster number of each atom, -1 while unvisited; the extra slot after the last atom stays -1
     * as long as no bond names index nAtom, and that -1 ends the skip loop in burning.
     */
    int[] mols;
    int burnNumber;
    /**
     * Number of clusters found so far, which is also the label of the cluster being filled,
     * starting at 1.
     */
    int clNumber;

    AvgMass avgMass;
    AvgRadius avgRadius;

    boolean calcAvgMass;
    boolean calcWAvgMass;
    boolean calcAvgRadius;
    boolean calcWAvgRadius;

    Burning(int nAtom) {
        // MAX_PARAM_NUMBER >> 1 is 6 >> 1 = 3 coordinate rows; the second burning reads rows 0, 1
        // and 2 whatever nDim is.
        r = new double[Const.MAX_PARAM_NUMBER >> 1][nAtom];
        burn = new int[nAtom];
        mols = new int[nAtom + 1];

        avgMass = null;
        avgRadius = null;
        calcAvgMass = false;
        calcWAvgMass = false;
        calcAvgRadius = false;
        calcWAvgRadius = false;
    }

    /**
     * Creates the mass accumulator only once, and later calls return at once. Its total mass is
     * copied from the radius accumulator if that exists; otherwise it is summed over the first
     * type parameter of every atom. The total is computed only here, so it reflects the atoms
     * present at first allocation.
     */
    void allocAvgMass(Atoms a) {
        if (avgMass != null)
            return;
        avgMass = new AvgMass();
        if (avgRadius != null) {
            avgMass.setTotalMass(avgRadius.getTotalMass());
        } else {
            double totalMass = 0.0;
            for (int i = 0; i < a.nAtom; i++)
                totalMass += (a.atomsTypes[a.typesIndex[a.type[i]]])[0];
            avgMass.setTotalMass(totalMass);
        }
    }

    /**
     * Same as allocAvgMass but for the radius accumulator; whichever accumulator is allocated
     * second reuses the first one's total mass.
     */
    void allocAvgRadius(Atoms a) {
        if (avgRadius != null)
            return;
        avgRadius = new AvgRadius();
        if (avgMass != null) {
            avgRadius.setTotalMass(avgMass.getTotalMass());
        } else {
            double totalMass = 0.0;
            for (int i = 0; i < a.nAtom; i++)
                totalMass += (a.atomsTypes[a.typesIndex[a.type[i]]])[0];
            avgRadius.setTotalMass(totalMass);
        }
    }
    void setCalcAvgMass() {
        calcAvgMass = true;
    }
    void setCalcWAvgMass(){
        calcWAvgMass = true;
    }
    void setCalcAvgRadius() {
        calcAvgRadius = true;
    }
    void setCalcWAvgRadius() {
        calcWAvgRadius = true;
    }
    boolean getCalcAvgMass(){
        return calcAvgMass;
    }
    boolean getCalcWAvgMass(){
        return calcWAvgMass;
    }
    boolean getCalcAvgRadius(){
        return calcAvgRadius;
    }
    boolean getCalcWAvgRadius(){
        return calcWAvgRadius;
    }

    /**
     * These getters and the reset methods below forward to an accumulator that must already be
     * allocated.
     */
    double getScreenAvgMass(){
        return avgMass.getScreenAvgMass();
    }
    double getMovieAvgMass(double time){
        return avgMass.getMovieAvgMass(time);
    }
    double getFileAvgMass(double time){
        return avgMass.getFileAvgMass(time);
    }
    double getAvgWindowAvgMass(double time){
        return avgMass.getAvgWindowAvgMass(time);
    }
    double getScreenWAvgMass(){
        return avgMass.getScreenWAvgMass();
    }
    double getMovieWAvgMass(double time){
        return avgMass.getMovieWAvgMass(time);
    }
    double getFileWAvgMass(double time){
        return avgMass.getFileWAvgMass(time);
    }
    double getAvgWindowWAvgMass(double time){
        return avgMass.getAvgWindowWAvgMass(time);
    }

    double getScreenAvgRadius(){
        return avgRadius.getScreenAvgRadius();
    }
    double getMovieAvgRadius(double time){
        return avgRadius.getMovieAvgRadius(time);
    }
    double getFileAvgRadius(double time){
        return avgRadius.getFileAvgRadius(time);
    }
    double getAvgWindowAvgRadius(double time){
        return avgRadius.getAvgWindowAvgRadius(time);
    }
    double getScreenWAvgRadius(){
        return avgRadius.getScreenWAvgRadius();
    }
    double getMovieWAvgRadius(){
        return avgRadius.getMovieWAvgRadius();
    }
    double getFileWAvgRadius(){
        return avgRadius.getFileWAvgRadius();
    }
    double getAvgWindowWAvgRadius(){
        return avgRadius.getAvgWindowWAvgRadius();
    }

    void resetMovieAvgMassSum(){
        avgMass.resetMovieSum();
    }
    void resetFileAvgMassSum(){
        avgMass.resetFileSum();
    }
    void resetAvgWindowAvgMassSum(){
        avgMass.resetAvgWindowSum();
    }
    void resetMovieAvgRadiusSum(){
        avgRadius.resetMovieSum();
    }
    void resetFileAvgRadiusSum(){
        avgRadius.resetFileSum();
    }
    void resetAvgWindowAvgRadiusSum(){
        avgRadius.resetAvgWindowSum();
    }

    /**
     * Recomputes all clusters from scratch and passes r0 through to each accumulator update.
     */
    void burning(SystemInformation information, Atoms a, double[] r0) {
        double mass;
        if (avgMass != null)
            avgMass.resetAll();
        if (avgRadius!=null)
            avgRadius.resetAll();

        // Every label, including the extra slot, goes to -1, so each atom not reached by an
        // earlier cluster will seed a new one.
        for (int i = 0; i < mols.length; i++)
            mols[i] = -1;
        clNumber = 0;
        for (int i = 0; i < mols.length - 1; i++) {
            // Skips atoms labelled by earlier clusters; the -1 in the extra slot stops the skip at
            // index nAtom, and the check below turns that into the end of the pass.
            while (mols[i] >= 0)
                i++;
            if (i >= mols.length - 1)
                break;
            burnNumber = 1;
            clNumber++;
            mols[i] = clNumber;
            burn[0] = i;

            // The first entry of an atom's type parameters is used as its mass here and in
            // allocAvgMass.
            mass = (a.atomsTypes[a.typesIndex[a.type[i]]])[0];

            if (calcWAvgMass)
                avgMass.changeClMass(mass);

            if (avgRadius != null)
                avgRadius.changeClMass(mass);

            // Placing the seed at the origin means it adds its mass but nothing to the coordinate
            // sums gathered in the second burning.
            for (int j = 0; j < (Const.MAX_PARAM_NUMBER >> 1); j++)
                r[j][i] = 0;
            // Pop an atom, then visit every partner in both bond lists; the second burning pushes
            // any partner not yet labelled, so the loop ends when the cluster is complete.
            while (burnNumber > 0) {
                burnNumber--;
                int at1 = burn[burnNumber];
                // Each bond list is walked from first[at1] along next until it reaches an entry
                // whose friend is at1 itself, which ends the list.
                for (int j = a.bond.first[at1]; a.bond.friend[j] != at1; j = a.bond.next[j])
                    burning(information, a, at1, a.bond.friend[j]);
                for (int j = a.bondDecr.first[at1]; a.bondDecr.friend[j] != at1; j = a.bondDecr.next[j])
                    burning(information, a, at1, a.bondDecr.friend[j]);
            }

            // Per-cluster results are folded in once the stack is empty; the per-cluster sums are
            // then cleared for the next cluster.
            if (calcWAvgMass) {
                avgMass.updateWAvgMass(r0);
                avgMass.resetClMass();
            }

            if (avgRadius != null) {
                avgRadius.updateRadiusSq();

                if (calcAvgRadius)
                    avgRadius.updateAvgRadiusSum(r0);
                if (calcWAvgRadius) {
                    avgRadius.updateWAvgRadiusSum(r0);
                    avgRadius.updateClMassSqSum(r0);
                }

                avgRadius.resetClSum();
            }
        }
        // The plain average needs the final cluster count, so it runs once after all clusters are
        // found.
        if (calcAvgMass)
            avgMass.updateAvgMass(clNumber, r0);
    }

    /**
     * Returning at once for an atom that is already labelled keeps each atom in a single cluster
     * and stops the fill from looping on cycles.
     */
    void burning(SystemInformation information, Atoms a, int at1, int at2) {
        double d, mass;
        if (mols[at2] >= 0)
            return;
        burn[burnNumber] = at2;
        mols[at2] = clNumber;
        burnNumber++;
        // Minimum-image step: a separation of more than half the box is shifted by one box length
        // so the cluster stays connected. For example, with size 10, at1 at 9 and at2 at 1, d = -8
        // is below -5, so d becomes 2 and at2 is placed at r(at1) + 2.
        for (int i = 0; i < information.nDim; i++) {
            d = a.r[i][at2] - a.r[i][at1];
            if (d > information.size[i] / 2)
                d -= information.size[i];
            else if (d < (-information.size[i] / 2))
                d += information.size[i];
            r[i][at2] = r[i][at1] + d;
        }

        mass = (a.atomsTypes[a.typesIndex[a.type[at2]]])[0];

        if (calcWAvgMass)
            avgMass.changeClMass(mass);

        if (avgRadius != null) {
            avgRadius.changeClMass(mass);

            // Mass-weighted squared distance from the seed, and mass-weighted coordinates, both
            // added to the current cluster's sums.
            double xyzSum = 0.0;

            for (int i = 0; i < information.nDim; i++)
                xyzSum += r[i][at2] * r[i][at2] * mass;
            avgRadius.changeXYZSum(xyzSum);

            avgRadius.changeXSum(r[0][at2] * mass);
            avgRadius.changeYSum(r[1][at2] * mass);
            avgRadius.changeZSum(r[2][at2] * mass);
        }
    }
}
