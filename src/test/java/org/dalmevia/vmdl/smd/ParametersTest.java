package org.dalmevia.vmdl.smd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The physics of Parameters as LJ.run drives it: ComputeForces, LeapfrogStep, ApplyBoundaryCond,
 * EvalProps; and the edits and checks the screen and the dialogs call.
 */
class ParametersTest {

	static void steps(Parameters p, int n) {
		for (int s = 0; s < n; s++) {
			p.ComputeForces();
			p.LeapfrogStep();
			p.ApplyBoundaryCond();
			assertFalse(p.EvalProps(true, false, false), "out of range at step " + s);
		}
	}

	static double energy(Parameters p) {
		double e = 0;
		for (int i = 0; i < p.nAtom; i++) e += p.kE[i] + p.pE[i];
		return e / p.nAtom;
	}

	static double kinetic(Parameters p) {
		double k = 0;
		for (int i = 0; i < p.nAtom; i++) k += 0.5 * p.mass(i) * (p.v[0][i] * p.v[0][i] + p.v[1][i] * p.v[1][i]);
		return k / p.nAtom;
	}

	/** One particle at (x, y) moving with (vx, vy); the rest of the default system removed. */
	static Parameters single(double x, double y, double vx, double vy) {
		Parameters p = new Parameters();
		p.nAtom = 1;
		p.r[0][0] = x;
		p.r[1][0] = y;
		p.v[0][0] = vx;
		p.v[1][0] = vy;
		p.setCounts();
		p.calcKinE();
		return p;
	}

	@Test
	void totalEnergyStaysWithReflectingWallsAndNoHeatBath() {
		Parameters p = new Parameters();
		steps(p, 200);
		double e0 = energy(p);
		double t0 = p.temperature;
		steps(p, 3000);
		assertEquals(e0, energy(p), 0.005);
		// kinetic and potential energy are exchanged meanwhile
		assertTrue(Math.abs(p.temperature - t0) > 1e-3);
	}

	@Test
	void heatBathHoldsTheSetTemperature() {
		Parameters p = new Parameters();
		p.sParam.changeConstTemp();
		p.fParam.setTemp(0.5);
		steps(p, 500);
		assertEquals(0.5, p.temperature, 1e-9);
		assertEquals(0.5, kinetic(p), 0.01);

		// and heats as well as it cools
		p.fParam.setTemp(2.0);
		steps(p, 100);
		assertEquals(2.0, kinetic(p), 0.04);
	}

	@Test
	void changeVelSetsTheTemperatureWithoutDrift() {
		Parameters p = new Parameters();
		p.fParam.setTemp(2.0);
		p.changeVel();
		assertEquals(2.0, kinetic(p), 1e-9);
		double px = 0, py = 0;
		for (int i = 0; i < p.nAtom; i++) {
			px += p.v[0][i];
			py += p.v[1][i];
		}
		assertEquals(0, px, 1e-9);
		assertEquals(0, py, 1e-9);
	}

	@Test
	void wallsWrapOrReflect() {
		// periodic: out on the right, in on the left, same velocity
		Parameters p = single(19.99, 10, 5, 0);
		p.sParam.setNewWallsType((byte) 0);
		steps(p, 3);
		assertTrue(p.r[0][0] < 1, "x = " + p.r[0][0]);
		assertEquals(5, p.v[0][0], 1e-9);

		// periodic in y too, in a rigid box without gravity
		p = single(10, 0.01, 0, -5);
		p.sParam.setNewWallsType((byte) 0);
		steps(p, 3);
		assertTrue(p.r[1][0] > 19, "y = " + p.r[1][0]);

		// with gravity the floor and the ceiling stay walls
		p = single(10, 0.6, 0, -5);
		p.sParam.setNewWallsType((byte) 0);
		p.sParam.setGravity();
		steps(p, 30);
		assertTrue(p.r[1][0] >= 0.5 && p.v[1][0] > 0, "y = " + p.r[1][0]);

		// reflecting: turned back half a diameter from the wall
		p = single(19.4, 10, 5, 0);
		steps(p, 30);
		assertTrue(p.r[0][0] <= 19.5);
		assertEquals(-5, p.v[0][0], 1e-9);
	}

	@Test
	void gravityPullsDownwards() {
		Parameters p = single(10, 10, 0, 0);
		p.sParam.setGravity();
		p.fParam.setGravity(1.0);
		steps(p, 500);
		// one time unit of free fall: v = g t, y = y0 + g t^2 / 2
		assertEquals(1.0, p.v[1][0], 0.01);
		assertEquals(10.5, p.r[1][0], 0.01);
	}

	@Test
	void pistonKeepsTheVolumeAndMovesUnderPressureOnlyWhenFree() {
		Parameters p = new Parameters();
		p.setBox();
		p.changeBoxWithPiston(1);
		assertFalse(p.sParam.box);
		assertEquals(400, p.getVolume(), 1e-9);
		assertEquals(0.36, p.density, 1e-12);

		// locked
		double y0 = p.piston.y;
		steps(p, 300);
		assertEquals(y0, p.piston.y, 0);

		// free, high outside pressure: pushed down
		p.sParam.setArrestPiston();
		p.fParam.setPressure(5);
		steps(p, 1000);
		assertTrue(p.piston.y > y0 + 1, "y = " + p.piston.y);
		assertTrue(p.getVolume() < 380);

		// free, almost no outside pressure: the gas pushes it up
		y0 = p.piston.y;
		p.fParam.setPressure(0.01);
		int n = 0;
		while (p.piston.y >= y0 - 1 && n < 5000) {
			steps(p, 1);
			n++;
		}
		assertTrue(p.piston.y < y0 - 1, "y = " + p.piston.y);

		// taken away again: rigid box of the same volume
		double v = p.getVolume();
		p.setBox();
		p.changeBoxWithPiston(-1);
		assertTrue(p.sParam.box);
		assertEquals(v, p.getVolume(), 1e-9);
	}

	@Test
	void pistonAtTheTopEnlargesTheContainer() {
		Parameters p = new Parameters();
		p.setBox();
		p.changeBoxWithPiston(1);
		p.piston.y = 0.4;
		double v = p.getVolume();
		double y1 = p.r[1][0];
		p.changeBoxAndSetPiston();
		assertTrue(p.piston.y > 0.5);
		assertEquals(v, p.getVolume(), 1e-9);
		assertEquals(y1 + p.piston.y - 0.4, p.r[1][0], 1e-9);
	}

	@Test
	void densityChangeIsGradualUpAndAtOnceDown() {
		Parameters p = new Parameters();
		p.fParam.setDensity(0.4);
		p.changeSystemSize();
		p.setDensity();
		assertTrue(p.density > 0.36 && p.density < 0.4);
		int calls = 1;
		while (p.fParam.density != p.fParam.densityCurr) {
			p.changeSystemSize();
			calls++;
		}
		p.setDensity();
		assertEquals(0.4, p.density, 0);
		assertTrue(calls > 10);
		assertEquals(Math.sqrt(144 / 0.4), p.boxSize[0], 1e-9);

		// expansion, particles spread with the box
		double x = p.r[0][5];
		double w = p.boxSize[0];
		p.fParam.setDensity(0.1);
		p.changeSystemSize();
		p.setDensity();
		assertEquals(0.1, p.density, 0);
		assertEquals(x * p.boxSize[0] / w, p.r[0][5], 1e-9);

		// expansion in "real time": the particles stay together in the middle
		x = p.r[0][5];
		w = p.boxSize[0];
		p.sParam.setSpread(false);
		p.fParam.setDensity(0.05);
		p.changeSystemSize();
		assertEquals(x + (p.boxSize[0] - w) / 2, p.r[0][5], 1e-9);
	}

	@Test
	void evalPropsFillsTheSevenRowsAndTheSpeedDistribution() {
		Parameters p = new Parameters();
		p.fParam.type[0] = 1;
		p.setCounts();
		p.changeMassB(3f);
		p.ComputeForces();
		assertFalse(p.EvalProps(true, false, true));
		assertEquals(1, p.stepCount);
		double k = 0, kG = 0, u = 0;
		for (int i = 0; i < p.nAtom; i++) {
			k += p.kE[i];
			u += p.pE[i];
			if (i > 0) kG += p.kE[i];
		}
		assertEquals(k / 144, p.data[0][0], 1e-12);
		assertEquals(p.pressure, p.data[1][0], 0);
		assertEquals(0.36, p.data[2][0], 1e-12);
		assertEquals(u / 144, p.data[3][0], 1e-12);
		assertEquals(400, p.data[4][0], 1e-9);
		assertEquals(kG / 143, p.data[5][0], 1e-12);
		assertEquals(p.kE[0], p.data[6][0], 1e-12);
		assertEquals(144, p.maxDist.count);
		assertEquals(1, p.maxDist.countB);

		// a ring of 200 columns
		for (int s = 1; s < 200; s++) p.EvalProps(true, false, false);
		assertEquals(0, p.stepCount);
		// the graph averages of the display steps summed so far
		p.calcAvgData(5);
		assertEquals(0.36, p.avgData[2], 1e-12);
		p.resetAvgData();
		assertEquals(0, p.countAvg);
	}

	@Test
	void evalPropsReportsASystemOutOfRange() {
		Parameters p = new Parameters();
		p.ComputeForces();
		assertFalse(p.EvalProps(true, false, false));
		p.v[0][7] = 15;
		p.calcKinE();
		assertTrue(p.EvalProps(true, false, false));
	}

	@Test
	void changeMassBChangesTheKineticEnergyOfBOnly() {
		Parameters p = new Parameters();
		p.fParam.type[3] = 1;
		p.setCounts();
		double kG = p.kE[4];
		p.changeMassB(4f);
		assertEquals(4f, p.fParam.massB);
		assertEquals(2 * (p.v[0][3] * p.v[0][3] + p.v[1][3] * p.v[1][3]), p.kE[3], 1e-12);
		assertEquals(kG, p.kE[4], 1e-12);
	}

	@Test
	void editSystemAddsRemovesRetypesAndSelects() {
		Parameters p = new Parameters();
		double c = 12.5;
		short sigma = 12;
		// particle 0 is drawn around pixel (10, 10); (21, 21) lies between four particles

		p.sParam.setEdit(1);
		assertFalse(p.editSystem(125, 125, sigma, c, c), "no particle there");
		assertTrue(p.editSystem(10, 10, sigma, c, c));
		assertEquals(1, p.fParam.type[0]);
		assertEquals(143, p.nAtomA);
		assertEquals(1, p.nAtomB);

		p.sParam.setEdit(5);
		assertTrue(p.editSystem(10, 10, sigma, c, c));
		assertTrue(p.fParam.select[0]);
		assertEquals(1, p.fParam.selectCount);
		p.sParam.setEdit(10);
		assertTrue(p.editSystem(200, 200, sigma, c, c));
		assertEquals(0, p.fParam.selectCount);

		p.sParam.setEdit(9);
		assertTrue(p.editSystem(200, 200, sigma, c, c));
		assertEquals(143, p.nAtom);
		assertEquals(0, p.nAtomB);
		assertEquals(143 / 400.0, p.fParam.density, 1e-12);
		assertEquals(p.fParam.density, p.fParam.densityCurr, 0);

		p.sParam.setEdit(4);
		assertFalse(p.editSystem(10 + 21, 10, sigma, c, c), "place taken");
		assertTrue(p.editSystem(21, 21, sigma, c, c));
		assertEquals(144, p.nAtom);
		assertEquals(1, p.fParam.type[143]);
		assertEquals(21 / c, p.r[0][143], 1e-12);

		p.sParam.setEdit(2);
		assertTrue(p.editSystem(21, 21, sigma, c, c));
		assertEquals(143, p.nAtom);
		assertEquals(0, p.nAtomB);

		p.sParam.setEdit(7);
		assertTrue(p.editSystem(0, 0, sigma, c, c));
		assertEquals(143, p.nAtomB);
		p.sParam.setEdit(6);
		assertTrue(p.editSystem(0, 0, sigma, c, c));
		assertEquals(143, p.nAtomA);
		assertFalse(p.editSystem(0, 0, sigma, c, c), "nothing left to change");
	}

	@Test
	void particleCheckRefusesAParticleOutsideTheContainerTooCloseOrTooFast() {
		Parameters p = new Parameters();
		assertTrue(p.ParticleCheck(1.6, 1.6, 1, 1, 0, true));
		assertThrows(IllegalArgumentException.class, () -> p.ParticleCheck(20.2, 5, 0, 0, 0, true));
		assertThrows(IllegalArgumentException.class, () -> p.ParticleCheck(5, -1, 0, 0, 0, true));
		assertThrows(IllegalArgumentException.class, () -> p.ParticleCheck(1.6, 1.6, 20, 0, 0, true));
		// particle 1 sits at (2.5, 0.833)
		assertThrows(IllegalArgumentException.class, () -> p.ParticleCheck(2.5, 1.2, 0, 0, 0, true));
		assertTrue(p.ParticleCheck(2.5, 1.2, 0, 0, 0, false));
		assertTrue(p.ParticleCheck(2.5, 0.833, 0, 0, 1, true), "its own place");

		// periodic walls: the edge itself is inside
		p.sParam.setNewWallsType((byte) 0);
		assertTrue(p.ParticleCheck(0.1, 10, 0, 0, 0, true));

		// below the piston only
		p.sParam.setNewWallsType((byte) 1);
		p.setBox();
		p.changeBoxWithPiston(1);
		double y = p.piston.y;
		assertThrows(IllegalArgumentException.class, () -> p.ParticleCheck(10.8, y, 0, 0, 0, true));
	}

	@Test
	void resetBuildsTheDefaultSystem() {
		Parameters p = new Parameters();
		p.sParam.setNewWallsType((byte) 0);
		p.setBox();
		p.changeBoxWithPiston(1);
		p.sParam.setEdit(2);
		p.editSystem(10, 10, (short) 12, 12.5, 12.5);
		p.fParam.setTemp(3);
		p.reset();
		assertEquals(144, p.nAtom);
		assertEquals(144, p.nAtomA);
		assertTrue(p.sParam.box);
		assertEquals(1, p.sParam.wallsType);
		assertEquals(20, p.boxSize[0]);
		assertEquals(20, p.boxSize[1]);
		assertEquals(0.36, p.density, 1e-12);
		assertEquals(1.0, p.temperature);
		assertEquals(1.0, kinetic(p), 1e-9);
	}

	@Test
	void reflectingWallsAfterPeriodicOnesMoveNoParticleOntoAnother() {
		// periodic walls, now reflecting, left particle 0 0.2 from the left and the top, 1.1 from 1 and 2
		Parameters p = single(0.2, 0.2, -0.05, -0.05);
		p.nAtom = 3;
		p.r[0][1] = 1.3;
		p.r[1][1] = 0.2;
		p.r[0][2] = 0.2;
		p.r[1][2] = 1.3;
		for (int i = 1; i < 3; i++) p.v[0][i] = p.v[1][i] = 0;
		for (int s = 0; s < 100; s++) {
			steps(p, 1);
			for (int i = 1; i < 3; i++) assertTrue(Math.hypot(p.r[0][i] - p.r[0][0], p.r[1][i] - p.r[1][0]) > 1, "step " + s);
		}
	}
}
