package org.dalmevia.vmdl.smd;

import java.util.Random;

/**
 * The 2D Lennard-Jones system in reduced units (sigma = 1, GG interaction = 1, mass G = 1, k = 1).
 * x grows to the right and y downwards, as on the screen. LJ.run calls ComputeForces,
 * LeapfrogStep, ApplyBoundaryCond and EvalProps once per integration step.
 */
class Parameters {
	static final double R_CUT = 2.5;          // cutoff of the interaction
	static final double MIN_DIST = 0.9;       // closest distance allowed for a placed particle
	static final double DEFAULT_SIZE = 20.0;  // side of the default box
	static final double COMPRESS_STEP = 0.001; // relative density increase per step of a compression
	// names of the rows of data, in their order (also written into data and movie files)
	static final String[] PARAM_NAMES = {"Temperature", "Pressure", "Number Density", "Potential Energy",
			"Volume", "Kinetic Energy G", "Kinetic Energy B"};

	short nAtom, nAtomA, nAtomB;
	double[][] r, v, f;
	double[] kE, pE;
	double[] boxSize;
	double temperature, density, pressure;
	double virSum;
	double[][] data;
	int stepCount;
	double[] sumData, avgData;
	int countAvg;

	FixedParameters fParam;
	SimulationParameters sParam;
	Piston piston;
	MaxwellDistribution maxDist;

	Random random;

	Parameters() {
		r = new double[Const.NDIM][Const.MAX_NATOM];
		v = new double[Const.NDIM][Const.MAX_NATOM];
		f = new double[Const.NDIM][Const.MAX_NATOM];
		kE = new double[Const.MAX_NATOM];
		pE = new double[Const.MAX_NATOM];
		boxSize = new double[Const.NDIM];
		data = new double[Const.PARAM_NUMBER][200];
		sumData = new double[Const.PARAM_NUMBER];
		avgData = new double[Const.PARAM_NUMBER];

		fParam = new FixedParameters();
		sParam = new SimulationParameters();
		piston = new Piston(fParam);
		maxDist = new MaxwellDistribution();
		random = new Random();

		reset();
	}

	/**
	 * Default system: 12 x 12 G particles on a square lattice in a 20 x 20 box with reflecting
	 * walls, temperature 1.
	 */
	void reset() {
		int i, j, n;

		sParam.reset();
		fParam.reset();
		piston.y = 0;
		piston.setV(0.0);
		piston.setM();

		boxSize[0] = DEFAULT_SIZE;
		boxSize[1] = DEFAULT_SIZE;

		n = 0;
		for (j = 0; j < Const.NUMBER_ATOM; j++) {
			for (i = 0; i < Const.NUMBER_ATOM; i++) {
				r[0][n] = (i + 0.5) * boxSize[0] / Const.NUMBER_ATOM;
				r[1][n] = (j + 0.5) * boxSize[1] / Const.NUMBER_ATOM;
				n++;
			}
		}
		nAtom = (short) n;
		setCounts();

		randomVel();
		changeVel();

		ComputeForces();
		setDensity();
		fParam.setDensity(density);
		fParam.setDensityCurr(density);
		EvalProps(false, false, false);
		temperature = fParam.temperature;

		resetStepCount();
		resetStepCountAvg();
		maxDist.setBin(0);
	}

	// ---------------------------------------------------------------- forces and motion ---

	double mass(int i) {
		if (fParam.type[i] == 0) return 1.0;
		return fParam.massB;
	}

	boolean periodicX() {
		return sParam.wallsType == 0;
	}

	boolean periodicY() {
		return sParam.wallsType == 0 && sParam.box && !sParam.gravity;
	}

	/**
	 * The lowest y a particle centre can have: the ceiling or the piston.
	 */
	double top() {
		if (sParam.box) return 0.5;
		return piston.y + 0.5;
	}

	/**
	 * Lennard-Jones forces and potential energies (half of each pair energy to each particle),
	 * shifted to 0 at the cutoff. Periodic directions use the nearest image.
	 */
	void ComputeForces() {
		int i, j;
		double dx, dy, rr, rri, rri3, fcVal, uVal, eps;
		double rrCut = R_CUT * R_CUT;
		double rci3 = 1.0 / (rrCut * rrCut * rrCut);
		double uCut = 4.0 * rci3 * (rci3 - 1.0);
		boolean perX = periodicX();
		boolean perY = periodicY();

		for (i = 0; i < nAtom; i++) {
			f[0][i] = 0;
			f[1][i] = 0;
			pE[i] = 0;
		}
		virSum = 0;

		for (i = 0; i < nAtom - 1; i++) {
			for (j = i + 1; j < nAtom; j++) {
				dx = r[0][i] - r[0][j];
				dy = r[1][i] - r[1][j];
				if (perX) {
					if (dx >= 0.5 * boxSize[0]) dx -= boxSize[0];
					else if (dx < -0.5 * boxSize[0]) dx += boxSize[0];
				}
				if (perY) {
					if (dy >= 0.5 * boxSize[1]) dy -= boxSize[1];
					else if (dy < -0.5 * boxSize[1]) dy += boxSize[1];
				}
				rr = dx * dx + dy * dy;
				if (rr >= rrCut) continue;

				if (fParam.type[i] == 0 && fParam.type[j] == 0) eps = 1.0;
				else if (fParam.type[i] == 1 && fParam.type[j] == 1) eps = fParam.epsBB;
				else eps = fParam.epsAB;

				rri = 1.0 / rr;
				rri3 = rri * rri * rri;
				fcVal = 48.0 * eps * rri3 * (rri3 - 0.5) * rri;
				uVal = 4.0 * eps * rri3 * (rri3 - 1.0) - eps * uCut;

				f[0][i] += fcVal * dx;
				f[1][i] += fcVal * dy;
				f[0][j] -= fcVal * dx;
				f[1][j] -= fcVal * dy;
				pE[i] += 0.5 * uVal;
				pE[j] += 0.5 * uVal;
				virSum += fcVal * rr;
			}
		}
	}

	/**
	 * v(t + dt/2) = v(t - dt/2) + a(t) dt, r(t + dt) = r(t) + v(t + dt/2) dt. The kinetic energy
	 * of a particle is the mean of its two half-step values. A free piston moves under the external
	 * pressure (and gravity).
	 */
	void LeapfrogStep() {
		int i;
		double m, k0;
		double dt = fParam.deltaT;

		for (i = 0; i < nAtom; i++) {
			m = mass(i);
			k0 = 0.5 * m * (v[0][i] * v[0][i] + v[1][i] * v[1][i]);
			v[0][i] += f[0][i] / m * dt;
			v[1][i] += f[1][i] / m * dt;
			if (sParam.gravity) v[1][i] += fParam.gravity * dt;
			r[0][i] += v[0][i] * dt;
			r[1][i] += v[1][i] * dt;
			kE[i] = 0.5 * (k0 + 0.5 * m * (v[0][i] * v[0][i] + v[1][i] * v[1][i]));
		}

		if (!sParam.box && !sParam.arrestPiston) {
			piston.v += fParam.pressure * boxSize[0] / piston.mass * dt;
			if (sParam.gravity) piston.v += fParam.gravity * dt;
			piston.y += piston.v * dt;
			// the piston cannot go through the floor
			if (piston.y > boxSize[1] - 1.5) {
				piston.y = boxSize[1] - 1.5;
				piston.v = 0;
			}
		}

		fParam.time += dt;
	}

	/**
	 * Periodic walls wrap, reflecting walls turn the particle back 0.5 from the wall (so the disc
	 * stays inside): only one that moves toward the wall, and only by the part of this step beyond
	 * it, so a particle that periodic walls left deeper does not jump onto its neighbours. A free
	 * piston takes part in an elastic collision.
	 */
	void ApplyBoundaryCond() {
		int i;
		double m, vy, top;
		double w = boxSize[0];
		double h = boxSize[1];
		double dt = fParam.deltaT;
		boolean perX = periodicX();
		boolean perY = periodicY();
		boolean freePiston = !sParam.box && !sParam.arrestPiston;

		for (i = 0; i < nAtom; i++) {
			if (perX) {
				if (r[0][i] >= w) r[0][i] -= w;
				else if (r[0][i] < 0) r[0][i] += w;
			} else {
				if (r[0][i] < 0.5 && v[0][i] < 0) {
					r[0][i] += 2.0 * Math.min(0.5 - r[0][i], -v[0][i] * dt);
					v[0][i] = -v[0][i];
				} else if (r[0][i] > w - 0.5 && v[0][i] > 0) {
					r[0][i] -= 2.0 * Math.min(r[0][i] - (w - 0.5), v[0][i] * dt);
					v[0][i] = -v[0][i];
				}
			}

			if (perY) {
				if (r[1][i] >= h) r[1][i] -= h;
				else if (r[1][i] < 0) r[1][i] += h;
				continue;
			}

			top = top();
			if (r[1][i] < top) {
				if (freePiston) {
					r[1][i] = 2.0 * top - r[1][i];
					// elastic collision with the piston, only when they approach each other
					vy = v[1][i];
					if (vy < piston.v) {
						m = mass(i);
						v[1][i] = ((m - piston.mass) * vy + 2.0 * piston.mass * piston.v) / (m + piston.mass);
						piston.v = ((piston.mass - m) * piston.v + 2.0 * m * vy) / (m + piston.mass);
					}
				} else if (v[1][i] < 0) {
					r[1][i] += 2.0 * Math.min(top - r[1][i], -v[1][i] * dt);
					v[1][i] = -v[1][i];
				}
			} else if (r[1][i] > h - 0.5 && v[1][i] > 0) {
				r[1][i] -= 2.0 * Math.min(r[1][i] - (h - 0.5), v[1][i] * dt);
				v[1][i] = -v[1][i];
			}
		}
	}

	/**
	 * Measures T, P, density, energies and volume. On a display step it applies the heat bath and
	 * the values go to data and the running sums, and, when dist is set, to the speed distribution.
	 * Returns true when the system is out of the program's range.
	 */
	boolean EvalProps(boolean step, boolean sampleStep, boolean dist) {
		int i;
		double sumK = 0, sumKA = 0, sumKB = 0, sumP = 0, volume, scale;

		for (i = 0; i < nAtom; i++) {
			sumK += kE[i];
			sumP += pE[i];
			if (fParam.type[i] == 0) sumKA += kE[i]; else sumKB += kE[i];
		}
		temperature = sumK / nAtom;

		// heat bath: on a display step the velocities are scaled to the set temperature
		if (step && sParam.constTemp && temperature > 0) {
			scale = Math.sqrt(fParam.temperature / temperature);
			for (i = 0; i < nAtom; i++) {
				v[0][i] *= scale;
				v[1][i] *= scale;
				kE[i] *= scale * scale;
			}
			sumK *= scale * scale;
			sumKA *= scale * scale;
			sumKB *= scale * scale;
			temperature = fParam.temperature;
		}

		volume = getVolume();
		setDensity();
		// the density a free piston gives is the setting and the container's, kept when it is locked
		if (!sParam.box && !sParam.arrestPiston) {
			fParam.setDensity(density);
			fParam.setDensityCurr(density);
		}
		pressure = (sumK + 0.5 * virSum) / volume;

		for (i = 0; i < nAtom; i++) {
			if (!(kE[i] <= Const.MAX_KINE) || Double.isNaN(pE[i])) return true;
			if (r[0][i] < -1 || r[0][i] > boxSize[0] + 1 || r[1][i] < -1 || r[1][i] > boxSize[1] + 1) return true;
		}

		if (step) {
			data[0][stepCount] = temperature;
			data[1][stepCount] = pressure;
			data[2][stepCount] = density;
			data[3][stepCount] = sumP / nAtom;
			data[4][stepCount] = volume;
			data[5][stepCount] = nAtomA > 0 ? sumKA / nAtomA : 0;
			data[6][stepCount] = nAtomB > 0 ? sumKB / nAtomB : 0;
			for (i = 0; i < Const.PARAM_NUMBER; i++) sumData[i] += data[i][stepCount];
			countAvg++;
			stepCount++;
			if (stepCount == 200) stepCount = 0;

			if (dist) {
				for (i = 0; i < nAtom; i++) maxDist.setV(i, v[0][i] * v[0][i] + v[1][i] * v[1][i], fParam.type[i]);
				maxDist.setDist(nAtom, fParam.type);
			}
		}
		return false;
	}

	double getVolume() {
		if (sParam.box) return boxSize[0] * boxSize[1];
		return boxSize[0] * (boxSize[1] - piston.y - .5);
	}

	void calcKinE() {
		for (int i = 0; i < nAtom; i++) kE[i] = 0.5 * mass(i) * (v[0][i] * v[0][i] + v[1][i] * v[1][i]);
	}

	// ---------------------------------------------------------------- averages ---

	/**
	 * avgData = mean of the rows over the display steps summed since the last resetAvgData
	 * (n when nothing was counted).
	 */
	void calcAvgData(int n) {
		if (countAvg > 0) n = countAvg;
		if (n <= 0) return;
		for (int i = 0; i < Const.PARAM_NUMBER; i++) avgData[i] = sumData[i] / n;
	}

	void resetAvgData() {
		for (int i = 0; i < Const.PARAM_NUMBER; i++) sumData[i] = 0;
		countAvg = 0;
	}

	void resetStepCount() {
		stepCount = 0;
		for (int k = 0; k < Const.PARAM_NUMBER; k++) {
			for (int i = 0; i < 200; i++) data[k][i] = 0;
		}
	}

	void resetStepCountAvg() {
		resetAvgData();
		for (int i = 0; i < Const.PARAM_NUMBER; i++) avgData[i] = 0;
	}

	/**
	 * Every value of a sample step is already kept in data and the running sums; nothing else
	 * needs saving.
	 */
	void saveCurrParam() {
	}

	// ---------------------------------------------------------------- temperature ---

	void setTemp() {
		temperature = fParam.temperature;
	}

	void randomVel() {
		double a, s;
		for (int i = 0; i < nAtom; i++) {
			a = 2 * Math.PI * random.nextDouble();
			s = Math.sqrt(2 * fParam.temperature / mass(i));
			v[0][i] = s * Math.cos(a);
			v[1][i] = s * Math.sin(a);
		}
	}

	/**
	 * Scales the velocities to the set temperature; the total momentum is removed first.
	 */
	void changeVel() {
		int i;
		double px = 0, py = 0, mt = 0, k = 0, scale;

		for (i = 0; i < nAtom; i++) {
			px += mass(i) * v[0][i];
			py += mass(i) * v[1][i];
			mt += mass(i);
		}
		for (i = 0; i < nAtom; i++) {
			v[0][i] -= px / mt;
			v[1][i] -= py / mt;
			k += 0.5 * mass(i) * (v[0][i] * v[0][i] + v[1][i] * v[1][i]);
		}
		if (k == 0) {
			randomVel();
			changeVel();
			return;
		}
		scale = Math.sqrt(fParam.temperature * nAtom / k);
		for (i = 0; i < nAtom; i++) {
			v[0][i] *= scale;
			v[1][i] *= scale;
		}
		calcKinE();
	}

	void changeMassB(float m) {
		fParam.massB = m;
		calcKinE();
	}

	// ---------------------------------------------------------------- density and container ---

	/**
	 * density = N / volume. A value that differs from the container density only by rounding is
	 * taken as equal, so a finished change compares equal to its target.
	 */
	void setDensity() {
		density = nAtom / getVolume();
		if (Math.abs(density - fParam.densityCurr) < 1e-9 * density) density = fParam.densityCurr;
	}

	void setDensity(double volume) {
		density = nAtom / volume;
	}

	/**
	 * Moves the container density toward the target. A compression shrinks the container a little
	 * on each call, an expansion is made at once. The positions are scaled with the container,
	 * except for an expansion in "real time" (sParam.spread false), which leaves the particles
	 * together in the middle.
	 */
	void changeSystemSize() {
		int i;
		double newDens, s, top, w, h;
		double target = fParam.density;

		if (target > fParam.densityCurr) {
			newDens = fParam.densityCurr * (1 + COMPRESS_STEP);
			if (newDens >= target) newDens = target;
		} else newDens = target;

		s = Math.sqrt(nAtom / newDens / getVolume());
		top = sParam.box ? 0 : piston.y + 0.5;
		w = boxSize[0];
		h = boxSize[1];
		boxSize[0] = w * s;
		boxSize[1] = top + (h - top) * s;

		for (i = 0; i < nAtom; i++) {
			if (s < 1 || sParam.spread) {
				r[0][i] *= s;
				r[1][i] = top + (r[1][i] - top) * s;
			} else {
				r[0][i] += (boxSize[0] - w) / 2;
				r[1][i] += (boxSize[1] - h) / 2;
			}
		}
		fParam.setDensityCurr(newDens);
	}

	/**
	 * Walls changed from reflecting (from = 1) to periodic (to = 0): the particles are put inside
	 * the periodic cell and the density is measured again.
	 */
	void changeBoxSize(int from, int to) {
		for (int i = 0; i < nAtom; i++) {
			if (r[0][i] >= boxSize[0]) r[0][i] -= boxSize[0];
			if (periodicY() && r[1][i] >= boxSize[1]) r[1][i] -= boxSize[1];
		}
		setDensity();
	}

	/**
	 * Switches between the rigid container and the container with a piston.
	 */
	void setBox() {
		sParam.setBox();
		if (!sParam.box) {
			piston.setV(0.0);
			piston.setM();
		}
	}

	/**
	 * sign 1 puts a piston on top of the container, sign -1 takes it away; the volume is kept.
	 * ScreenPanel scales a box that is not square by its height, so a rigid box left wider than
	 * tall by a low piston gets its x and y swapped, which keeps every distance.
	 */
	void changeBoxWithPiston(int sign) {
		int i;
		double shift;
		double[] d;

		if (sign > 0) {
			piston.y = 0.25 * boxSize[1];
			shift = piston.y;
			boxSize[1] += piston.y + 0.5;
		} else {
			shift = -piston.y;
			boxSize[1] -= piston.y + 0.5;
			piston.y = 0;
		}
		piston.setV(0.0);
		for (i = 0; i < nAtom; i++) {
			r[1][i] += shift;
			if (r[1][i] > boxSize[1] - 0.5) r[1][i] = boxSize[1] - 0.5;
			if (r[1][i] < top()) r[1][i] = top();
		}
		if (sign < 0 && boxSize[0] > boxSize[1]) {
			d = r[0]; r[0] = r[1]; r[1] = d;
			d = v[0]; v[0] = v[1]; v[1] = d;
			shift = boxSize[0]; boxSize[0] = boxSize[1]; boxSize[1] = shift;
		}
		setDensity();
	}

	/**
	 * The free piston has reached the top of the screen: the container gets 25% higher, the
	 * piston and the particles move down with it, the volume stays.
	 */
	void changeBoxAndSetPiston() {
		double extra = 0.25 * boxSize[1];
		boxSize[1] += extra;
		piston.y += extra;
		for (int i = 0; i < nAtom; i++) r[1][i] += extra;
	}

	// ---------------------------------------------------------------- editing ---

	void setCounts() {
		nAtomA = 0;
		nAtomB = 0;
		fParam.selectCount = 0;
		for (int i = 0; i < nAtom; i++) {
			if (fParam.type[i] == 0) nAtomA++; else nAtomB++;
			if (fParam.select[i]) fParam.selectCount++;
		}
	}

	/**
	 * Throws IllegalArgumentException when particle i cannot be at (x, y) with velocity
	 * (vx, vy): outside the container, too fast, or (when overlap is set) closer than MIN_DIST to
	 * another particle.
	 */
	boolean ParticleCheck(double x, double y, double vx, double vy, int i, boolean overlap) {
		double xMin = 0.5, xMax = boxSize[0] - 0.5, yMin = top(), yMax = boxSize[1] - 0.5;
		double dx, dy;

		if (periodicX()) {
			xMin = 0;
			xMax = boxSize[0];
		}
		if (periodicY()) {
			yMin = 0;
			yMax = boxSize[1];
		}
		if (x < xMin || x > xMax) throw new IllegalArgumentException("X must be between " + (float) xMin + " and " + (float) xMax + ".");
		if (y < yMin || y > yMax) throw new IllegalArgumentException("Y must be between " + (float) yMin + " and " + (float) yMax + ".");
		if (0.5 * mass(i) * (vx * vx + vy * vy) > Const.MAX_KINE) throw new IllegalArgumentException("The velocity is too large.");

		if (overlap) {
			for (int j = 0; j < nAtom; j++) {
				if (j == i) continue;
				dx = Math.abs(x - r[0][j]);
				dy = Math.abs(y - r[1][j]);
				if (periodicX() && dx > 0.5 * boxSize[0]) dx = boxSize[0] - dx;
				if (periodicY() && dy > 0.5 * boxSize[1]) dy = boxSize[1] - dy;
				if (dx * dx + dy * dy < MIN_DIST * MIN_DIST) throw new IllegalArgumentException("The particle is too close to another particle.");
			}
		}
		return true;
	}

	/**
	 * Applies the edit mode sParam.edit to a click at pixel (x, y). Returns true when the system
	 * changed.
	 */
	boolean editSystem(int x, int y, short sigma, double coef0, double coef1) {
		int i, k;
		byte t;
		boolean changed = false;

		switch (sParam.edit) {
		case 6:
		case 7:
			t = (byte) (sParam.edit - 6);
			for (i = 0; i < nAtom; i++) {
				if (fParam.type[i] != t) {
					fParam.type[i] = t;
					changed = true;
				}
			}
			break;
		case 8:
		case 9:
			t = (byte) (sParam.edit - 8);
			for (i = nAtom - 1; i >= 0; i--) {
				if (fParam.type[i] == t && nAtom > 1) {
					removeParticle(i);
					changed = true;
				}
			}
			break;
		case 10:
			for (i = 0; i < nAtom; i++) {
				if (fParam.select[i]) {
					fParam.select[i] = false;
					changed = true;
				}
			}
			break;
		case 3:
		case 4:
			if (nAtom >= Const.MAX_NATOM) return false;
			i = nAtom;
			fParam.type[i] = (byte) (sParam.edit - 3);
			fParam.select[i] = false;
			try {
				ParticleCheck(x / coef0, y / coef1, 0, 0, i, true);
			} catch (IllegalArgumentException e) {
				return false;
			}
			r[0][i] = x / coef0;
			r[1][i] = y / coef1;
			double a = 2 * Math.PI * random.nextDouble();
			double s = Math.sqrt(2 * fParam.temperature / mass(i));
			v[0][i] = s * Math.cos(a);
			v[1][i] = s * Math.sin(a);
			nAtom++;
			changed = true;
			break;
		default:
			k = -1;
			for (i = 0; i < nAtom; i++) {
				double dx = x - ((short) (r[0][i] * coef0 - sigma / 2) + sigma / 2.0);
				double dy = y - ((short) (r[1][i] * coef1 - sigma / 2) + sigma / 2.0);
				if (dx * dx + dy * dy <= (sigma / 2.0 + 1) * (sigma / 2.0 + 1)) {
					k = i;
					break;
				}
			}
			if (k < 0) return false;
			if (sParam.edit == 1) {
				fParam.type[k] = (byte) (1 - fParam.type[k]);
			} else if (sParam.edit == 2) {
				if (nAtom == 1) return false;
				removeParticle(k);
			} else if (sParam.edit == 5) {
				fParam.select[k] = !fParam.select[k];
			} else if (sParam.edit == 20) {
				new ChangeParticleProperty(this, k);
			} else return false;
			changed = true;
		}
		if (!changed) return false;

		setCounts();
		calcKinE();
		ComputeForces();
		density = nAtom / getVolume();
		fParam.setDensity(density);
		fParam.setDensityCurr(density);
		return true;
	}

	void removeParticle(int k) {
		for (int i = k; i < nAtom - 1; i++) {
			r[0][i] = r[0][i + 1];
			r[1][i] = r[1][i + 1];
			v[0][i] = v[0][i + 1];
			v[1][i] = v[1][i + 1];
			fParam.type[i] = fParam.type[i + 1];
			fParam.select[i] = fParam.select[i + 1];
		}
		nAtom--;
		fParam.select[nAtom] = false;
	}
}
