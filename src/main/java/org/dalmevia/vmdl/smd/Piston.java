package org.dalmevia.vmdl.smd;

/**
 * The horizontal wall on top of the container when sParam.box is false. y is the piston's lower
 * edge (top of the screen = 0, y grows downwards). The external pressure pushes it down, the
 * particles push it up by their collisions.
 */
class Piston {
	double y;       // position
	double v;       // velocity, positive downwards
	double mass;    // mass; the bar is sqrt(mass) pixels thick
	FixedParameters fParam;

	Piston(FixedParameters fParam) {
		this.fParam = fParam;
		y = 0;
		v = 0;
		mass = fParam.massPiston;
	}

	void setV(double v) {
		this.v = v;
	}

	/**
	 * Takes the mass from the settings.
	 */
	void setM() {
		mass = fParam.massPiston;
	}
}
