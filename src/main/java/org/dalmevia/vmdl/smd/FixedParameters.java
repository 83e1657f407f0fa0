package org.dalmevia.vmdl.smd;

/**
 * Settings of the simulation: the values the user chose (temperature, density, pressure,
 * interactions, masses, gravity) and the particle types and selection. Parameters measures the
 * current values and compares them with these.
 */
class FixedParameters {
	float deltaT;          // integration step
	double time;           // simulated time since the last resetTime
	double temperature;    // set temperature
	double density;        // target number density
	double densityCurr;    // density of the container while it is changed gradually
	double pressure;       // external pressure on the piston
	float epsAB, epsBB;    // GB and BB interaction parameters (GG is 1)
	float massB;           // mass of a B particle (G is 1)
	double gravity;        // acceleration of gravity, used while sParam.gravity is on
	double massPiston;     // mass of the piston when it moves freely

	byte[] type;           // 0 = G, 1 = B
	boolean[] select;
	int selectCount;

	FixedParameters() {
		type = new byte[Const.MAX_NATOM];
		select = new boolean[Const.MAX_NATOM];
		reset();
	}

	void reset() {
		deltaT = Const.DELTA_T;
		time = 0;
		temperature = 1.0;
		density = 0;
		densityCurr = 0;
		pressure = 1.0;
		epsAB = 1.0f;
		epsBB = 1.0f;
		massB = 1.0f;
		gravity = 0.5;
		massPiston = 16.0;
		for (int i = 0; i < Const.MAX_NATOM; i++) {
			type[i] = 0;
			select[i] = false;
		}
		selectCount = 0;
	}

	void setTemp(double t) {
		temperature = t;
	}

	void setDensity(double d) {
		density = d;
	}

	void setDensityCurr(double d) {
		densityCurr = d;
	}

	void setPressure(double p) {
		pressure = p;
	}

	void setGravity(double g) {
		gravity = g;
	}

	void setMassPiston(double m) {
		massPiston = m;
	}

	void resetTime() {
		time = 0;
	}
}
