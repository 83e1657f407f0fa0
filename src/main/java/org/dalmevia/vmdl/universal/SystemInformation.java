/*
 * Holds the box size and divides it into a grid of cells; initAndCheckValues must run after the
 * size and cell sizes are set.
 */
package org.dalmevia.vmdl.universal;

class SystemInformation {
	double 	size[];
	double 	cellSize[];
	int 	cellsInRow[];
	int 	cellsInLevel;
	int 	cellsInSys;
	double 	volume;
	byte	nDim;
	int		collTableLength;

	SystemInformation() {
		collTableLength = Const.COLL_LIST_LENGTH;
		size = new double[3];
		cellSize = new double[3];
		cellsInRow = new int[3];
	}

	void setSystemSize( int i, double a ) {
		size[i] = a;
	}

	void setCellSize( int i, double a ) {
		cellSize[i] = a;
	}

	void setCollTableLength( int l ) {
		collTableLength = l;
	}

	void initAndCheckValues( double largestRadius ) {
		int i;

		for( i=0; i<3; i++ ) {
			// Each cell is made at least largestRadius wide and then stretched to tile the axis
			// exactly. E.g. size 100, radius 5 and cell 3 give a cell of 5.1, then 19 cells, then
			// a cell of 100/19. A zero size gives one cell of width 1.
			if( cellSize[i] < largestRadius ) {
				cellSize[i] = largestRadius+0.1;
			}
						
			cellsInRow[i] = (int)Math.floor( size[i]/cellSize[i] );
			if( cellsInRow[i] > Const.MAX_CELLS_IN_ROW ) {
				cellsInRow[i] = Const.MAX_CELLS_IN_ROW;
			}
			if( cellsInRow[i] == 0 ) {
				cellsInRow[i] = 1;
				cellSize[i] = 1.0;
			} else {
				cellSize[i] = size[i]/((double)cellsInRow[i]);
			}
		}
		
		cellsInLevel = cellsInRow[0]*cellsInRow[1];
		cellsInSys = cellsInLevel*cellsInRow[2];

		volume = size[0]*size[1];
		// A zero third size marks a 2D system, whose volume is then the area.
		if( size[2]!=0.0){
			volume *= size[2];
			nDim = 3;
		} else {
			nDim = 2;
		}
	}
	
}
