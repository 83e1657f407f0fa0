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
