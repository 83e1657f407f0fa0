package org.dalmevia.vmdl.universal;

class Atoms extends SimpleAtoms
{
	double[][] v;				/* velocity					*/
	int	cellAddr[];				/* cell address				*/
	int cellAddrComp[] = new int[3]; // component array for cellAddr
	double[] time;				/* time						*/
	double[] cellDeparture;		/* distance from cell		*/
	double[] mass;				/* mass						*/
	boolean newTypes;			/* new types added?			*/
	Bonds bondDecr;

	void allocMemory()
	{
		// allocate memory for arrays in Atoms and its super (SimpleAtoms)
		simpleAllocMemory();		// allocate SimpleAtoms
		v = new double[3][nAtom];
		cellAddr = new int[nAtom];
		time = new double [nAtom];
		cellDeparture = new double [nAtom];
		mass = new double [nAtom];
		newTypes = false;
	}

	void initBondDecr()
	{
		// stores only bonds to lower numbered neighbors

		bondDecr = new Bonds();
		bondDecr.allocMemory(nAtom);
		bondDecr.reset();

		// Each atom's list must hold an entry whose friend is i itself; only the entries before it
		// are copied.
		for (int i = 0; i < nAtom; i ++)
			for (int ii = bond.first[i]; bond.friend[ii] != i; ii = bond.next[ii])
				bondDecr.setBond(false,i,bond.friend[ii]);
	}

	void setNewTypes(boolean newTypes)
	{
		this.newTypes = newTypes;
	}

	void setMass(int i, double mass)
	{
		this.mass[i] = mass;
	}

	void setVel(int i, int dmnsn, double vel)
	{
		v[dmnsn][i] = vel;
	}

	void setCells(double sizeCrs[], int cellsInRow, int cellsInLevel)
	{
		// cells are given addresses according to selected cell size

		int cellRow, cellLevel, cell;

		for (int i = 0; i < nAtom; i++)
		{
			// The cast truncates toward zero, so coordinates are expected to be non-negative. E.g.
			// sizes 2, cellsInRow 4, cellsInLevel 16, r=(5,1,3) gives 2 + 0*4 + 1*16 = 18.
			cellRow = (int) (r[0][i] / sizeCrs[0]);
			cellLevel = (int) (r[1][i] / sizeCrs[1]);
			cell = (int) (r[2][i] / sizeCrs[2]);
			cellAddr[i] = cellRow + cellLevel * cellsInRow + cell * cellsInLevel;
		}
	}
	
	void moveAtom(int index, double time)
	{
		// Atoms already advanced to this time or later are left alone.
		double deltaT = time - this.time[index];
		if(deltaT > 0) // we may have to move some atoms more than once;
												// we don't want to do that due to roundoff error
		{
			r[0][index] += v[0][index] * deltaT;
			r[1][index] += v[1][index] * deltaT;
			r[2][index] += v[2][index] * deltaT;
			this.time[index] = time;
		}
	}
	
	void moveAtoms(double time)
	{
		double deltaT;
		for(int i = 0; i < nAtom; i++)
		{
			deltaT = time - this.time[i];
			if(deltaT > 0) // we may have to move some atoms more than once;
												// we don't want to do that due to roundoff error
			{
				r[0][i] += v[0][i] * deltaT;
				r[1][i] += v[1][i] * deltaT;
				r[2][i] += v[2][i] * deltaT;
				this.time[i] = time;
			}
		}
	}

	/**
	 * Moves the atom one cell along the crossed axis in the direction of its velocity, wrapping
	 * periodically. On a wrap, the position shifts by the box size.
	 */
	void newLocation(int index, int sides, SystemInformation sysi)
	{
		// the crossed dimension is encoded as nAtom + dimension
		int dmnsn = sides - nAtom;

		// E.g. cellsInRow {4,4}, cellsInLevel 16, address 18 decomposes to (2,0,1).
		cellAddrComp[0] = cellAddr[index] % sysi.cellsInRow[0]; // x
		cellAddrComp[1] = (cellAddr[index] / sysi.cellsInRow[0]) % sysi.cellsInRow[1]; // y
		cellAddrComp[2] = cellAddr[index] / sysi.cellsInLevel; // z

		// A zero velocity is treated as moving in the negative direction.
		if(v[dmnsn][index]>0)
		{
			cellAddrComp[dmnsn]++;
			if(cellAddrComp[dmnsn] == sysi.cellsInRow[dmnsn])
			{
				cellAddrComp[dmnsn] = 0;		// new atom position
				r[dmnsn][index] -= sysi.size[dmnsn];
			}
		}
		else
		{
			cellAddrComp[dmnsn]--;

			if(cellAddrComp[dmnsn] == -1)
			{
				cellAddrComp[dmnsn] += sysi.cellsInRow[dmnsn];
				r[dmnsn][index] += sysi.size[dmnsn];
			}
		}

		cellAddr[index] = cellAddrComp[0] + cellAddrComp[1] * sysi.cellsInRow[0]
			+ cellAddrComp[2] * sysi.cellsInLevel;
	}

	void changeVel(int sides, int index, double change)
	{
		v[sides][index] += change;
	}

	void setCellDeparture(int index, double departure)
	{
		cellDeparture[index] = departure;
	}

	void setBondDecr(int ix, int jx)
	{
		// Ignored until initBondDecr has created bondDecr.
		if(bondDecr == null)
			return;
		bondDecr.setBond(false,ix,jx);
	}

	void breakBondDecr(int ix, int jx)
	{
		if(bondDecr == null)
			return;
		bondDecr.breakBond(false,ix,jx);
	}
}
