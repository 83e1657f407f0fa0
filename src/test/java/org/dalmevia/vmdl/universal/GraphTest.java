package org.dalmevia.vmdl.universal;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class GraphTest {

	/** A short movie whose values stay inside the first rounded bounds is not drawn flat. */
	@Test
	void aShortMovieGraphsItsChangingValues() {
		GraphParameters p = new GraphParameters();
		p.setMaxParamNumber((short) 1);
		p.setDeltaT(4.0);
		Graph g = new Graph(null);
		g.initGraph(p);
		double[] temperature = {2.888, 2.913, 2.952, 2.929};
		for (short frame = 1; frame <= temperature.length; frame++) {
			// as ReadMovie.readFrame and Movie.run do for each frame played forward
			p.setData(0, temperature[frame - 1], false);
			p.makeStep(false);
			g.updateCoords(false, frame);
		}
		assertFalse(g.equalCoord);
		assertTrue(g.min <= 2.888 && g.max >= 2.952);
	}

	/** Values below -10 stay inside the bounds, so no point is drawn below the axis. */
	@Test
	void aNegativeGraphKeepsItsLowestValueInside() {
		GraphParameters p = new GraphParameters();
		p.setMaxParamNumber((short) 1);
		p.setDeltaT(1.0);
		Graph g = new Graph(null);
		g.initGraph(p);
		double[] energy = {-9.0, -12.4, -11.8};
		for (short frame = 1; frame <= energy.length; frame++) {
			p.setData(0, energy[frame - 1], false);
			p.makeStep(false);
			g.updateCoords(false, frame);
		}
		assertTrue(g.min <= -12.4 && g.max >= -9.0, g.min + " " + g.max);
	}
}
