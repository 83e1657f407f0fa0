/*
 * Collects the quantities a particle simulation reports (temperature, always in slot 0, plus
 * whichever parameter ids are chosen) and turns the running sums held by helper objects into
 * display values. Setup must run in order: the constructor, incrParamNumber once per extra slot,
 * allocParamIndex, init, setIndexArrays, initParam and then initPotE. During the run the change*,
 * countDiffTypes and update methods feed the helpers. The four update*Data methods then write one
 * row each of data: 0 screen, 1 movie, 2 file, 3 averaging window. The movie and file writers
 * clear their sums after reading them.
 */
package org.dalmevia.vmdl.universal;

import java.util.Hashtable;

class Parameters {
	/**
	 * Number of slots, counting slot 0 for temperature, so one more than the number of chosen
	 * parameters.
	 */
	int paramNumber;
	/**
	 * Parameter id held by each slot; entries for one multi-type id sit next to each other, which
	 * is what the run-scanning loops rely on.
	 */
	int[] paramIndex;
	/**
	 * Atom type each slot refers to, compared with atoms.type to route per-atom contributions.
	 */
	int[] paramVar;	// used in kinetic energy calculation
	Hashtable varNamesHash = new Hashtable();

	/**
	 * Maps a parameter id (0 to 12) to its first slot, or -1 if absent; callers test "> 0", so
	 * slot 0 never counts as a chosen parameter.
	 */
	int[] fastIndex;
	/**
	 * True for ids that may fill several slots, one per atom type: 3, 4 and 8.
	 */
	boolean[] multipleParam;

	/**
	 * Row 0 is written by updateScreenData, 1 by updateMovieData, 2 by updateFileData and 3 by
	 * updateAvgWindowData.
	 */
	double [][] data; // [block number][data number]
	/**
	 * Previous screen values: all of them after setOldValues, the pressure slot also after
	 * updatePressure.
	 */
	double [] dataOld;
	int pressureCalcStep;
	/**
	 * Set by init to 2/dimens, for example 2/3 for three dimensions, and passed to the temperature
	 * and kinetic energy conversions.
	 */
	double corrCoefSq;

	RealUnits realUnits;
	Temperature temp;
	Pressure pressure;
	NumberOfAtoms numberAtoms;
	KineticEnergy kinE;	 			//*** used for kinetic energy only
	PotentialEnergy potE;
	NumberDensity density;
	Burning burn;
	
	/**
	 * One name per parameter id 0 to 12, matching the size of fastIndex.
	 */
	public String[] paramDisplayNames = new String[13];
	
	public boolean showVolume;
	public boolean showNumberOfAtoms;
	public boolean showTemperature;
	public String volumeName;
	public String temperatureName;
	public String numberOfAtomsName;
	
	Parameters(){
		fastIndex = new int[13];
		// Starts at 1, so fastIndex[0] keeps its default 0; setIndexArrays also sets it to 0.
		for (int i=1; i<13; i++) {
			fastIndex[i] = -1;
		}
		// parameter ids: 1 potential energy, 2 pressure, 3 number of atoms,
		// 4 kinetic energy, 5 total energy, 6 mass density, 7 atoms per volume,
		// 8 number density, 9/10 (weighted) average radius, 11/12 (weighted) average mass
		multipleParam = new boolean[13];
		multipleParam[0] 	= false;
		multipleParam[1] 	= false;
		multipleParam[2] 	= false;
		multipleParam[3] 	= true;
		multipleParam[4] 	= true;
		multipleParam[5] 	= false;
		multipleParam[6] 	= false;
		multipleParam[7] 	= false;
		multipleParam[8]	= true;
		multipleParam[9] 	= false;
		multipleParam[10] 	= false;
		multipleParam[11] 	= false;
		multipleParam[12] 	= false;

		// Slot 0 is reserved for temperature before any incrParamNumber call adds more.
		paramNumber = 1;
		temp = new Temperature();
		realUnits = new RealUnits();
	}

	void init(short N, byte dimens) {
		// Sized by paramNumber, so every incrParamNumber call must happen before this.
		data = new double[4][paramNumber];
		dataOld = new double[paramNumber];
		this.corrCoefSq = 2.0/(double) dimens;
	}

	void incrParamNumber() { paramNumber += 1; }
	/**
	 * Must also follow the last incrParamNumber and come before setIndexArrays, which fills both
	 * arrays.
	 */
	void allocParamIndex() {
		paramIndex = new int[paramNumber];
		paramVar = new int[paramNumber];
	}

	// number of consecutive entries sharing the parameter id at index
	int getTypesNumber(int index) {
		// Always returns at least 1. Example: paramIndex {0,1,4,4,4,2} and index 2 gives 3, since
		// slots 3 and 4 repeat id 4 and slot 5 does not.
		int typesNumber = 0;
		do {
			typesNumber++;
			index++;
		} while(index!=paramIndex.length && paramIndex[index]==paramIndex[index-1]);
		return typesNumber;
	}

	/**
	 * Places each parameter id and atom type from ids/types into slots 1..paramNumber-1, since
	 * slot 0 is always temperature. Ids marked in multipleParam are gathered into one run of
	 * consecutive slots. Both input arrays are reordered in place, so callers see them changed.
	 */
	void setIndexArrays(Atoms atoms, int[] ids, int[] types) {
		paramIndex[0] = 0; fastIndex[0] = 0;
		int next;
		for (int i=1; i<paramNumber; i++) {
			// ids and types have no temperature entry, so slot i reads element i-1; both need at
			// least paramNumber-1 entries.
			paramIndex[i] = ids[i-1]; 	// setting paramIndex
			fastIndex[paramIndex[i]] = i;
			paramVar[i] = types[i-1]; 	// setting paramVar

			if (multipleParam[paramIndex[i]]) {
					// Scans the remaining input for the same id and pulls each match into the next
					// slot. The displaced input entry is moved into the matched position so it is
					// still visited later. Example: ids {4,1,4,2} give paramIndex {0,4,4,1,2}.
					next = i+1; 		// start of search
					for (int j=i+1; j<paramNumber; j++) {
						if (ids[j-1] == paramIndex[next-1]) {
							paramIndex[next] = ids[j-1];
							paramVar[next] = types[j-1];
							next++;
							// copying id
							ids[j-1] = ids[next-2];
							// copying types
							types[j-1] = types[next-2];
							// fastIndex for this id was already set to the start of the run, so
							// this keeps that first slot.
							if (fastIndex[paramIndex[next-1]] < 0) {
								fastIndex[paramIndex[next-1]] = next-1; }
						}
					}
					// Moves i to the last slot of the run, so the outer loop's i++ continues right
					// after it.
					i = i + (next-i-1);
			}
		}

		// Helpers are created only for ids that received a slot; later methods skip any that stay
		// null.
		if (fastIndex[2] > 0) {
			pressure = new Pressure(); }
		if (fastIndex[1] > 0 | fastIndex[5] > 0) {
			potE = new PotentialEnergy(); }
		// next is reused to hold the first slot of the run, whose length sizes the helper.
		if ( (next = fastIndex[4]) > 0 ) {
			int typesNumber = this.getTypesNumber(next);
			kinE = new KineticEnergy(typesNumber);
		}
		if ( (next = fastIndex[3]) > 0 ) {
			int typesNumber = this.getTypesNumber(next);
			numberAtoms = new NumberOfAtoms(typesNumber);
		}
		if ( (next = fastIndex[8]) > 0 ) {
			int typesNumber = this.getTypesNumber(next);
			density = new NumberDensity(typesNumber);
		}
		if ( fastIndex[9] > 0){
			// One Burning object serves ids 9 to 12; each id turns on its own average and
			// allocates its arrays.
			if (burn == null) { burn = new Burning(atoms.nAtom); }
			burn.setCalcAvgRadius();
			burn.allocAvgRadius(atoms);
		}
		if (fastIndex[10] > 0) {
			if (burn == null) { burn = new Burning(atoms.nAtom); }
			burn.setCalcWAvgRadius();
			burn.allocAvgRadius(atoms);
		}
		if (fastIndex[11] > 0) {
			if (burn == null) { burn = new Burning(atoms.nAtom); }
			burn.setCalcAvgMass();
			burn.allocAvgMass(atoms);
		}
		if (fastIndex[12] > 0) {
			if (burn == null) { burn = new Burning(atoms.nAtom); }
			burn.setCalcWAvgMass();
			burn.allocAvgMass(atoms);
		}
	}

	void setPressureCalcStep(int newPressureCalcStep) {
		// Capped at 100 with no lower bound: 250 becomes 100, 40 stays 40.
		if (newPressureCalcStep > 100) {
			this.pressureCalcStep = 100;
		} else { this.pressureCalcStep = newPressureCalcStep; }
	}

	void initParam(Atoms atoms, double newV) {
		// Publishes volume and atom count through static fields of RealUnitsWindow.
		RealUnitsWindow.volume = (float)newV;
		RealUnitsWindow.numAtoms = atoms.nAtom;
		int inx1,inx2,inx3,inx4,inx5,inx6;
		// Each pair of indices is a half-open slot range for one multi-type run; pairs set to 0
		// make the loops below do nothing when the helper is absent.
		if (this.kinE == null) {
			inx1 = 0; inx2 = 0;
		} else {
			inx1 = fastIndex[4];
			inx2 = inx1;
			do { inx2 += 1; }
			while (inx2!=paramIndex.length && paramIndex[inx1]==paramIndex[inx2]);
		}
		if (this.numberAtoms == null) {
			inx4 = 0; inx3 = 0;
		} else {
			inx3 = fastIndex[3];
			inx4 = inx3;
			do { inx4 += 1; }
			while (inx4!=paramIndex.length && paramIndex[inx3]==paramIndex[inx4]);
		}
		if (this.density == null) {
			inx6 = 0; inx5 = 0;
		} else {
			this.density.setVolume(newV);
			inx5 = fastIndex[8];
			inx6 = inx5;
			do { inx6 += 1; }
			while (inx6!=paramIndex.length && paramIndex[inx5]==paramIndex[inx6]);
		}


		// One pass over atoms: each atom's kinetic energy 1/2 m|v|^2 goes into the temperature
		// total and into the per-type slot matching its type. Here j-inx1 is the position within
		// the run, which is the helper's own index.
		for (int i=0; i<atoms.nAtom; i++) {
			double addKinE = atoms.mass[i]*(atoms.v[0][i]*atoms.v[0][i] +
				atoms.v[1][i]*atoms.v[1][i] + atoms.v[2][i]*atoms.v[2][i])/2.0;
			temp.changeKinECurr(addKinE);
			for (int j=inx1; j<inx2; j++) {
				if (atoms.type[i] == paramVar[j]) {
					kinE.changeKinECurr(j-inx1,addKinE);
					kinE.changeNAtomCurr(j-inx1,1);
				}
			}
			for (int j=inx3; j<inx4; j++) {
				if (atoms.type[i] == paramVar[j]) {
					this.numberAtoms.changeNAtomCurr(j-inx3,1);
				}
			}
			for (int j=inx5; j<inx6; j++) {
				if (atoms.type[i] == paramVar[j]) {
					this.density.changeNAtomCurr(j-inx5,1);
				}
			}
		}
		// Only after all atoms are summed are screen values written into row 0.
		temp.setNAtom(atoms.nAtom);
		data[0][0] = temp.getScreenTemp(corrCoefSq);
		for (int j=inx1; j<inx2; j++) {
			data[0][j] = kinE.getScreenKinE(j-inx1,corrCoefSq);
		}
		for (int j=inx3; j<inx4; j++) {
			data[0][j] = this.numberAtoms.getScreenNAtom(j-inx3); }
		for (int j=inx5; j<inx6; j++) {
			data[0][j] = this.density.getScreenNDensity(j-inx5); }

		// Mass density and atoms per volume are written here into rows 0 to 2, and into row 3 by
		// updateAvgWindowData. The other update methods never touch them, so they keep these values.
		if ( (inx4 = fastIndex[6]) > 0) {
			// inx4 is reused here as a plain slot holder; the range loops above are already done.
			data[0][inx4] = getMassDensity(atoms,newV);
			data[1][inx4] = data[0][inx4];
			data[2][inx4] = data[0][inx4];
		}
		if ( (inx4 = fastIndex[7]) > 0) {
			// Example: 100 atoms in volume 50 give 2.0.
			data[0][inx4] = (double)atoms.nAtom/newV;
			data[1][inx4] = data[0][inx4];
			data[2][inx4] = data[0][inx4];
		}

	}

	double getMassDensity(Atoms atoms, double vol) {
		double sum = 0.0d;
		// Counts atoms per type through typesIndex, then weights each count by the mass in column
		// 0 of atomsTypes. Example: 10 atoms of mass 2 and 5 of mass 4 in volume 10 give 4.0.
		int[] typeNatom = new int[atoms.types.length];
		for (int i=0; i<atoms.nAtom; i++) {
			typeNatom[atoms.typesIndex[atoms.type[i]]]++;
		}
		for (int i=0; i < typeNatom.length; i++) {
			sum += typeNatom[i] * atoms.atomsTypes[i][0];	// [0] is mass!
		}
		return sum/vol;
	}

	void initPotE(byte dimens, double nAtom) {
		// Does nothing unless id 1 or 5 was chosen, since only those create potE.
		if (potE == null) { return; }
		if (fastIndex[1] > 0) {
			data[0][fastIndex[1]] = potE.getScreenPotE(); }
		if (fastIndex[5] > 0) {
			// Total energy adds temperature times nAtom times dimens/2 to the potential energy, so
			// data[0][0] must already be set by initParam. Example: temperature 1.5, 100 atoms, 3
			// dimensions adds 225.
			data[0][fastIndex[5]] = potE.getScreenPotE() +
				data[0][0]*nAtom*((double)dimens/2.0); }
	}

	void setCorrCoefSq(double newCorrCoefSq) {
		corrCoefSq = newCorrCoefSq;
	}

	void setOldValues() {
		// Snapshots the whole screen row, temperature included.
		for (int i=0; i<paramNumber; i++) {
			dataOld[i] = data[0][i];
		}
	}


	void update(double eSum, double eInc, double invAtom) {
		// Temperature is always advanced; every other helper only if its parameter was chosen.
		temp.updateKinESum(eSum,eInc);
		if (pressure != null) { pressure.updateVirialSum(eSum); }
		if (kinE != null) {
			kinE.updateKinESum(eSum,eInc);
			kinE.updateNAtomSum(invAtom);
		}
		if (numberAtoms != null) {
			numberAtoms.updateNAtomSum(invAtom);
		}
		if (density != null) {
			density.updateNAtomSum(invAtom);
		}
		if (potE != null) { potE.updatePotESum(invAtom); }
	}

	void updateAvgMassAndRadius(SystemInformation sysInfo, Atoms atoms, double[] newR) {
		// No effect unless one of ids 9 to 12 was configured.
		if (burn == null) { return; }
		burn.burning(sysInfo, atoms,newR);
	}

	double getKinECurr() {
		return temp.getKinECurr();
	}

	double getAvgScreenTemp(double inv) {
		return temp.getAvgScreenTemp(corrCoefSq,inv);
	}


	void updatePressure(double V, double invStepPar) {
		if (pressure == null) { return; }
		// The old screen value is saved before being overwritten, so dataOld holds the previous
		// pressure.
		dataOld[fastIndex[2]] = 
			data[0][fastIndex[2]];
		// Uses the screen kinetic sum kept by temp, which resetScreenPressure clears even without
		// a pressure parameter.
		data[0][fastIndex[2]] = pressure.getScreenPressure(
			temp.getScreenKinESum(),corrCoefSq,V,invStepPar);
	}

	void resetScreenPressure(){
		temp.resetScreenKinESum();
		if (pressure == null) { return; }
		pressure.resetScreenSum();
	}

	void changeVirial(double newV) {
		if (pressure == null) { return; }
		pressure.changeVirialCurr(newV);
	}

	void resetVirial() {
		if (pressure == null) { return; }
		pressure.resetVirialCurr();
	}

	void changeE(double kinE, double potE) {
		// The kinetic part always reaches the temperature total; the potential part is applied
		// with its sign flipped, and dropped when no potential energy parameter exists.
		temp.changeKinECurr(kinE);
		if (this.potE != null) {
			this.potE.changePotECurr(-potE);
		}
	}

	void changePotE(double potE) {
		if (this.potE != null) {
			this.potE.changePotECurr(-potE);
		}
	}

	void changeKinE(int i, int j, Atoms atoms,
			double vx, double vy, double vz, double invI, double invJ) {
		// Only per-type kinetic energy is updated here; the temperature total is left alone.
		if (kinE == null) { return; }
		int inx1 = fastIndex[4];
		int inx2 = inx1;
		do { inx2 += 1; }
		while (inx2!=paramIndex.length && paramIndex[inx1]==paramIndex[inx2]);
		for (int k=inx1; k<inx2; k++) {

// FOR I ATOM
			if (paramVar[k] == atoms.type[i]) {
				// The change is computed from current velocities, which this method does not
				// modify, so it must be called before they are updated. Example: mass 2, v=(1,0,0)
				// and vx*invI=1 give 2*(4-1)/2 = 3.
				double newVx = atoms.v[0][i] + vx*invI;
				double newVy = atoms.v[1][i] + vy*invI;
				double newVz = atoms.v[2][i] + vz*invI;
				double kinE = atoms.mass[i]*
					(newVx*newVx + newVy*newVy + newVz*newVz
					 - atoms.v[0][i]*atoms.v[0][i]
					 - atoms.v[1][i]*atoms.v[1][i]
					 - atoms.v[2][i]*atoms.v[2][i])/2.0;
				this.kinE.changeKinECurr(k-inx1,kinE);
			}

// FOR J atom
			if (paramVar[k] == atoms.type[j]) {
				double newVx = atoms.v[0][j] + vx*invJ;
				double newVy = atoms.v[1][j] + vy*invJ;
				double newVz = atoms.v[2][j] + vz*invJ;
				double kinE = atoms.mass[j]*
					(newVx*newVx + newVy*newVy + newVz*newVz
					 - atoms.v[0][j]*atoms.v[0][j]
					 - atoms.v[1][j]*atoms.v[1][j]
					 - atoms.v[2][j]*atoms.v[2][j])/2.0;
				this.kinE.changeKinECurr(k-inx1,kinE);
			}
		}
	}

	void changeKinE(int i, int j, Atoms atoms, short oldType, short newType,
			int sign) {
		if (kinE == null) { return; }
		int inx1 = fastIndex[4];
		int inx2 = inx1;
		do { inx2 += 1; }
		while (inx2!=paramIndex.length && paramIndex[inx1]==paramIndex[inx2]);
		for (int k=inx1; k<inx2; k++) {
			if (paramVar[k] == oldType) {
				// sign scales the whole 1/2 m|v|^2 of each atom: atom i is charged to its old
				// type's slot and atom j to its new type's slot.
				double kinE = sign*atoms.mass[i]*
					(atoms.v[0][i]*atoms.v[0][i] +
					 atoms.v[1][i]*atoms.v[1][i] +
					 atoms.v[2][i]*atoms.v[2][i])/2.0;
				this.kinE.changeKinECurr(k-inx1,kinE);
			}
			if (paramVar[k] == newType) {
				double kinE = sign*atoms.mass[j]*
					(atoms.v[0][j]*atoms.v[0][j] +
					 atoms.v[1][j]*atoms.v[1][j] +
					 atoms.v[2][j]*atoms.v[2][j])/2.0;
				this.kinE.changeKinECurr(k-inx1,kinE);
			}
		}
	}

	void countDiffTypes(short oldType, short oldDelType,
			short newType, short newDelType) {
		// Each run subtracts one atom for each old type and adds one for each new type; a type
		// passed twice is counted twice.
		if (numberAtoms != null) {
			int inx = fastIndex[3];
			int inx2 = inx;
			do {
				if (paramVar[inx2] == oldType) { this.numberAtoms.changeNAtomCurr(inx2-inx,-1); }
				if (paramVar[inx2] == oldDelType) { this.numberAtoms.changeNAtomCurr(inx2-inx,-1); }
				if (paramVar[inx2] == newType) { this.numberAtoms.changeNAtomCurr(inx2-inx,1); }
				if (paramVar[inx2] == newDelType) { this.numberAtoms.changeNAtomCurr(inx2-inx,1); }
				inx2++;
			} while (inx2!=paramIndex.length && paramIndex[inx2]==paramIndex[inx2-1]);
		}
		if (density != null) {
			int inx = fastIndex[8];
			int inx2 = inx;
			do {
				if (paramVar[inx2] == oldType) { this.density.changeNAtomCurr(inx2-inx,-1); }
				if (paramVar[inx2] == oldDelType) { this.density.changeNAtomCurr(inx2-inx,-1); }
				if (paramVar[inx2] == newType) { this.density.changeNAtomCurr(inx2-inx,1); }
				if (paramVar[inx2] == newDelType) { this.density.changeNAtomCurr(inx2-inx,1); }
				inx2++;
			} while (inx2!=paramIndex.length && paramIndex[inx2]==paramIndex[inx2-1]);
		}
		if (kinE != null) {
			int inx = fastIndex[4];
			int inx2 = inx;
			do {
				if (paramVar[inx2] == oldType) { kinE.changeNAtomCurr(inx2-inx,-1); }
				if (paramVar[inx2] == oldDelType) { kinE.changeNAtomCurr(inx2-inx,-1); }
				if (paramVar[inx2] == newType) { kinE.changeNAtomCurr(inx2-inx,1); }
				if (paramVar[inx2] == newDelType) { kinE.changeNAtomCurr(inx2-inx,1); }
				inx2++;
			} while (inx2!=paramIndex.length && paramIndex[inx2]==paramIndex[inx2-1]);
		}
	}


	// screen only!
	void updateScreenData(double volume, int nAtom, byte dimens) {
		// Reads current screen values without clearing any sums, so it may be called as often as
		// needed.
		data[0][0] = temp.getScreenTemp(corrCoefSq);

		if (potE != null) {
			if (fastIndex[1] > 0) {
				data[0][fastIndex[1]] = potE.getScreenPotE(); }
			if (fastIndex[5] > 0) {
				// Same total energy rule as initPotE, using the temperature just written.
				data[0][fastIndex[5]] = potE.getScreenPotE()
				+ data[0][0]*nAtom*((double)dimens/2.0); }
		}

		int inx1,inx2;
		if (kinE != null) {
			inx1 = fastIndex[4];
			inx2 = inx1;
			do {
				// The do-while always handles the first slot of the run, and the loop stops where
				// the id changes or the array ends.
				data[0][inx2] = kinE.getScreenKinE(inx2-inx1,corrCoefSq);
				inx2++;
			} while (inx2!=paramIndex.length && paramIndex[inx2]==paramIndex[inx2-1]);
		}
		if (numberAtoms != null) {
			inx1 = fastIndex[3];
			inx2 = inx1;
			do { 
				data[0][inx2] = numberAtoms.getScreenNAtom(inx2-inx1);
				inx2++;
			} while (inx2!=paramIndex.length && paramIndex[inx2]==paramIndex[inx2-1]);
		}
		if (density != null) {
			inx1 = fastIndex[8];
			inx2 = inx1;
			do {
				data[0][inx2] = density.getScreenNDensity(inx2-inx1);
				inx2++;
			} while (inx2!=paramIndex.length && paramIndex[inx2]==paramIndex[inx2-1]);
		}

		if (burn != null) {
			// Burning slots are addressed through fastIndex of their ids.
			if (burn.getCalcAvgMass()) {
				data[0][fastIndex[11]] =
					burn.getScreenAvgMass();
			}
			if (burn.getCalcWAvgMass()) {
				data[0][fastIndex[12]] =
					burn.getScreenWAvgMass();
			}
			if (burn.getCalcAvgRadius()) {
				data[0][fastIndex[9]] =
					burn.getScreenAvgRadius();
			}
			if (burn.getCalcWAvgRadius()) {
				data[0][fastIndex[10]] =
					burn.getScreenWAvgRadius();
			}
		}
	}

	void updateMovieData(double volume, byte dimens, double inv, double invStepBurn, int nAtom) {
		// Each movie quantity is read and then its sum cleared, so every call covers only the
		// steps since the previous call.
		data[1][0] = temp.getMovieTemp(dimens,inv);
		if (pressure != null) {
			// Pressure reads the movie kinetic sum from temp before temp clears it below; swapping
			// these lines would give pressure a zero kinetic part.
			data[1][fastIndex[2]] = pressure
				.getMoviePressure(temp.getMovieKinESum(),volume,dimens,inv);
			pressure.resetMovieSum();
		}
		temp.resetMovieKinESum();
		if (potE != null) {
			if (fastIndex[1] > 0) {
				data[1][fastIndex[1]] = potE.getMoviePotE(inv); }
			if (fastIndex[5] > 0) {
				data[1][fastIndex[5]] =
					potE.getMoviePotE(inv) + data[1][0]*nAtom*((double)dimens/2.0); }
			potE.resetMoviePotESum();
		}
		int inx1,inx2;
		if (kinE != null) {
			inx1 = fastIndex[4];
			inx2 = inx1;
			do {
				data[1][inx2] = kinE.getMovieKinE(inx2-inx1,dimens);
				inx2++;
			} while (inx2!=paramIndex.length && paramIndex[inx2]==paramIndex[inx2-1]);
			kinE.resetMovieKinESum();
		}
		if (numberAtoms != null) {
			inx1 = fastIndex[3];
			inx2 = inx1;
			do {
				data[1][inx2] = numberAtoms.getMovieNAtom(inx2-inx1,inv);
				inx2++;
			} while(inx2!=paramIndex.length && paramIndex[inx2]==paramIndex[inx2-1]);
			numberAtoms.resetMovieNAtomSum();
		}
		if (density != null) {
			inx1 = fastIndex[8];
			inx2 = inx1;
			do {
				data[1][inx2] = density.getMovieNDensity(inx2-inx1,inv);
				inx2++;
			} while(inx2!=paramIndex.length && paramIndex[inx2]==paramIndex[inx2-1]);
			density.resetMovieNAtomSum();
		}
		if (burn != null) {
			boolean flag = false;

			// Both mass averages share one sum, so it is cleared once, after both are read; the
			// radius pair below works the same way.
			if (burn.getCalcAvgMass()) {
				data[1][fastIndex[11]] =
					burn.getMovieAvgMass(invStepBurn);
				flag = true;
			}
			if (burn.getCalcWAvgMass()){
				data[1][fastIndex[12]] =
					burn.getMovieWAvgMass(invStepBurn);
				flag = true;
			}
			if (flag) {
				flag = false; burn.resetMovieAvgMassSum(); }

			if (burn.getCalcAvgRadius()) {
				data[1][fastIndex[9]] =
					burn.getMovieAvgRadius(invStepBurn);
				flag = true;
			}
			if (burn.getCalcWAvgRadius()) {
				// Unlike the other averages, the weighted radius takes no step factor.
				data[1][fastIndex[10]] =
					burn.getMovieWAvgRadius();
				flag = true; }
			if (flag) {
				burn.resetMovieAvgRadiusSum();
			}
		}
	}

	void updateFileData(double volume, byte dimens, double inv, double invStepBurn, int nAtom) {
		// Same scheme as updateMovieData, applied to the file sums and row 2.
		data[2][0] = temp.getFileTemp(dimens,inv);
		if (pressure != null) {
			data[2][fastIndex[2]] = pressure.getFilePressure(
				temp.getFileKinESum(),volume,dimens,inv);
			pressure.resetFileSum();
		}
		temp.resetFileKinESum();
		if (potE != null) {
			if (fastIndex[1] > 0) {
				data[2][fastIndex[1]] = potE.getFilePotE(inv); }
			if (fastIndex[5] > 0) {
				data[2][fastIndex[5]] =
					potE.getFilePotE(inv)+data[2][0]*nAtom*((double)dimens/2.0); }
			potE.resetFilePotESum();
		}
		int inx1,inx2;
		if (kinE != null) {
			inx1 = fastIndex[4];
			inx2 = inx1;
			do {
				data[2][inx2] = kinE.getFileKinE(inx2-inx1,dimens);
				inx2++;
			} while (inx2!=paramIndex.length && paramIndex[inx2]==paramIndex[inx2-1]);
			kinE.resetFileKinESum();
		}
		if (numberAtoms != null) {
			inx1 = fastIndex[3];
			inx2 = inx1;
			do {
				data[2][inx2] = numberAtoms.getFileNAtom(inx2-inx1,inv);
				inx2++;
			} while (inx2!=paramIndex.length && paramIndex[inx2]==paramIndex[inx2-1]);
			numberAtoms.resetFileNAtomSum();
		}
		if (density != null) {
			inx1 = fastIndex[8];
			inx2 = inx1;
			do {
				data[2][inx2] = density.getFileNDensity(inx2-inx1,inv);
				inx2++;
			} while (inx2!=paramIndex.length && paramIndex[inx2]==paramIndex[inx2-1]);
			density.resetFileNAtomSum();
		}

		if (burn != null) {
			boolean flag = false;
			if (burn.getCalcAvgMass()) {
				data[2][fastIndex[11]] =
					burn.getFileAvgMass(invStepBurn);
				flag = true;
			}
			if (burn.getCalcWAvgMass()){
				data[2][fastIndex[12]] =
					burn.getFileWAvgMass(invStepBurn);
				flag = true;
			}
			// Clears flag so the radius reset below depends only on the radius averages.
			if (flag) { flag = false; burn.resetFileAvgMassSum(); }

			if (burn.getCalcAvgRadius()) {
				data[2][fastIndex[9]] =
					burn.getFileAvgRadius(invStepBurn);
				flag = true;
			}
			if (burn.getCalcWAvgRadius()) {
				data[2][fastIndex[10]] =
					burn.getFileWAvgRadius();
				flag = true;
			}
			if (flag) {
				burn.resetFileAvgRadiusSum();
			}

		}
	}


	void updateAvgWindowData(double volume, byte dimens, double inv, double invStepBurn, int nAtom) {
		// Zero inv means nothing has been accumulated, so the window is cleared instead of read.
		if (inv == 0.0d) {
			resetAvgWindowParam();
			return;
		}

		// Window sums are not cleared here, so they keep growing across calls until
		// resetAvgWindowParam.
		data[3][0] = temp.getAvgWindowTemp(dimens,inv);
		if (pressure != null) {
			data[3][fastIndex[2]] = pressure.getAvgWindowPressure(
				temp.getAvgWindowKinESum(),volume,dimens,inv);
		}
		if (potE != null) {
			if (fastIndex[1] > 0) {
				data[3][fastIndex[1]] = potE.getAvgWindowPotE(inv);
			}
			if (fastIndex[5] > 0) {
				data[3][fastIndex[5]] =
					potE.getAvgWindowPotE(inv) +
					data[3][0]*nAtom*((double)dimens/2.0);
			}
		}
		// Mass density and atoms per volume are copied from the screen row, as initParam sets them
		// once.
		if (fastIndex[6] > 0) { data[3][fastIndex[6]] = data[0][fastIndex[6]]; }
		if (fastIndex[7] > 0) { data[3][fastIndex[7]] = data[0][fastIndex[7]]; }
		int inx1,inx2;
		if (kinE != null) {
			inx1 = fastIndex[4];
			inx2 = inx1;
			do {
				data[3][inx2] = kinE.getAvgWindowKinE(inx2-inx1,dimens);
				inx2++;
			} while (inx2!=paramIndex.length && paramIndex[inx2]==paramIndex[inx2-1]);
		}
		if (numberAtoms != null) {
			inx1 = fastIndex[3];
			inx2 = inx1;
			do {
				data[3][inx2] = numberAtoms.getAvgWindowNAtom(inx2-inx1,inv);
				inx2++;
			} while (inx2!=paramIndex.length && paramIndex[inx2]==paramIndex[inx2-1]);
		}
		if (density != null) {
			inx1 = fastIndex[8];
			inx2 = inx1;
			do {
				data[3][inx2] = density.getAvgWindowNDensity(inx2-inx1,inv);
				inx2++;
			} while (inx2!=paramIndex.length && paramIndex[inx2]==paramIndex[inx2-1]);
		}

		if (burn != null) {
			if (burn.getCalcAvgMass()) {
				data[3][fastIndex[11]] =
					burn.getAvgWindowAvgMass(invStepBurn);
			}
			if (burn.getCalcWAvgMass()) {
				data[3][fastIndex[12]] =
					burn.getAvgWindowWAvgMass(invStepBurn);
			}
			if (burn.getCalcAvgRadius()) {
				data[3][fastIndex[9]] =
					burn.getAvgWindowAvgRadius(invStepBurn);
			}
			if (burn.getCalcWAvgRadius()) {
				data[3][fastIndex[10]] =
				burn.getAvgWindowWAvgRadius();
			}
		}
	}
	void resetMovieParam() {
		// Clears movie sums without writing row 1, for example to restart movie averaging.
		temp.resetMovieKinESum();
		if (pressure != null) {
			pressure.resetMovieSum();
			temp.resetMovieKinESum();
		}
		if (potE != null) {
			potE.resetMoviePotESum();
		}
		if (kinE != null) {
			kinE.resetMovieKinESum();
		}
		if (numberAtoms != null) {
			numberAtoms.resetMovieNAtomSum();
		}
		if (density != null) {
			density.resetMovieNAtomSum();
		}
		if (burn != null) {
			if (burn.getCalcAvgMass() || burn.getCalcWAvgMass()) {
				burn.resetMovieAvgMassSum();
			}
			if (burn.getCalcAvgRadius() || burn.getCalcWAvgRadius()) {
				burn.resetMovieAvgRadiusSum();
			}
		}

	}

	void resetFileParam() {
		// File counterpart of resetMovieParam; row 2 is left as it is.
		temp.resetFileKinESum();
		if (pressure != null) {
			pressure.resetFileSum();
			temp.resetFileKinESum();
		}
		if (potE != null) {
			potE.resetFilePotESum();
		}
		if (kinE != null) {
			kinE.resetFileKinESum();
		}
		if (numberAtoms != null) {
			numberAtoms.resetFileNAtomSum();
		}
		if (density != null) {
			density.resetFileNAtomSum();
		}
		if (burn != null) {
			if (burn.getCalcAvgMass() || burn.getCalcWAvgMass()) {
				burn.resetFileAvgMassSum();
			}
			if (burn.getCalcAvgRadius() || burn.getCalcWAvgRadius()) {
				burn.resetFileAvgRadiusSum();
			}
		}
	}

	void resetAvgWindowParam() {
		temp.resetAvgWindowKinESum();
		if (pressure != null) {
			pressure.resetAvgWindowPSum();
		}
		if (potE != null) {
			potE.resetAvgWindowPotESum();
		}
		if (kinE != null) {
			kinE.resetAvgWindowKinESum();
		}
		if (numberAtoms != null) {
			numberAtoms.resetAvgWindowNAtomSum();
		}
		if (density != null) {
			density.resetAvgWindowNAtomSum();
		}
		if (burn != null) {
			if (burn.getCalcAvgMass() || burn.getCalcWAvgMass()) {
				burn.resetAvgWindowAvgMassSum();
			}
			if (burn.getCalcAvgRadius() || burn.getCalcWAvgRadius()) {
				burn.resetAvgWindowAvgRadiusSum();
			}
		}

		// Also zeroes row 3, so window values read 0 until the next updateAvgWindowData with
		// nonzero inv.
		for (int i=0; i<paramNumber; i++) {
			data[3][i] = 0.0d;
		}
	}

	void setScreenTempCorr(double temp) {
		// The next updateScreenData or initParam call overwrites this value.
		data[0][0] = temp;
	}

	/**
	 * Real-unit naming and conversion coefficients are delegated to realUnits.
	 */
	void setRealUnitsName(String name) {
		realUnits.setName(name);
	}

	String getRealUnitsName() {
		return realUnits.getName();
	}

	void setRealUnitsCoef(int iD, double coef) {
		realUnits.setCoef(iD,coef);
	}

	void initRealUnits() {
		realUnits.initCoefs();
	}

	double getRealTimeCoef() {
		return realUnits.getTimeCoef();
	}

	double getRealTempCoef() {
		return realUnits.getTempCoef();
	}

	double getRealPressureCoef() {
		return realUnits.getPressureCoef();
	}

	double getRealEnergyCoef() {
		return realUnits.getEnergyCoef();
	}

	boolean getBurning() {
		// True once setIndexArrays has handled any of ids 9 to 12.
		if (this.burn == null) return false;
		return true;
	}

}
