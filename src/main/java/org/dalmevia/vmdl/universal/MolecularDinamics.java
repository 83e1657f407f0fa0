package org.dalmevia.vmdl.universal;

import java.util.Arrays;

/**
 * Event-driven dynamics of hard spheres with one square energy step per pair type. Bonds form
 * when a pair crosses the outer edge of a non-elastic step and break at their maximum length when
 * they have an energy; either may change the types through a reaction. Events are found through
 * the cell grid, kept per atom in the CollisionList and the earliest one is picked by the Olympic
 * tree. Change Temperature rescales no velocities: it changes corrCoef, the ratio of real to
 * internal velocity, which rescales time and energies. The heat bath rescales the velocities.
 */
class MolecularDinamics {
	BCP					frame;
	Atoms				atoms;
	SystemInformation	sysInf;
	CollisionData		collData;
	CollisionTypes		collTypes;
	Reaction			reaction;
	Parameters			param;
	SystemTime			time;
	Thermostate			thermostate;
	double				corrCoef;

	CollisionList		collList;
	Olympic				olympic;
	int					nAtom;
	int					IL;
	byte				nDim;
	int[]				cellHead;		// first atom of each cell, -1 if empty
	int[]				cellNext;
	int[]				cellPrev;
	boolean[]			changed;		// atoms whose list head changed in this event
	double				thermoTime;
	boolean				tableFull;
	double[]			dr = new double[3];
	double[]			dv = new double[3];

	MolecularDinamics( BCP hparent, Atoms atoms, SystemInformation sysInf, CollisionData collData,
			CollisionTypes collTypes, Reaction reaction, Parameters param ) {
		frame = hparent;
		this.atoms = atoms;
		this.sysInf = sysInf;
		this.collData = collData;
		this.collTypes = collTypes;
		this.reaction = reaction;
		this.param = param;
		nAtom = atoms.nAtom;
		nDim = sysInf.nDim;
		IL = collData.internLength;
		time = new SystemTime();
		thermostate = new Thermostate();
		corrCoef = 1.0;

		// A file with real units but no list of parameters leaves the index arrays unallocated.
		if( param.paramIndex == null ) {
			param.allocParamIndex();
			param.setIndexArrays( atoms, new int[5], new int[5] );
		}
		// The windows paint the values before initTable runs, so they must exist now.
		param.init( atoms.nAtom, nDim );
		param.initParam( atoms, sysInf.volume );
		param.initPotE( nDim, nAtom );
		param.setOldValues();
		if( nDim == 3 )
			atoms.updateRCoord( true );
	}

	/**
	 * Builds the cell lists and the collision table. Returns true on failure.
	 */
	boolean initTable() {
		if( nAtom < 3 ) {
			alert( "At least 3 atoms are needed." );
			return true;
		}
		// A coordinate equal to the box size belongs to the first cell.
		for( int i=0; i<nAtom; i++ ) {
			atoms.time[i] = 0.0;
			for( int k=0; k<nDim; k++ )
				if( atoms.r[k][i] >= sysInf.size[k] )
					atoms.r[k][i] -= sysInf.size[k];
		}
		atoms.setCells( sysInf.cellSize, sysInf.cellsInRow[0], sysInf.cellsInLevel );
		cellHead = new int[sysInf.cellsInSys];
		cellNext = new int[nAtom];
		cellPrev = new int[nAtom];
		Arrays.fill( cellHead, -1 );
		for( int i=0; i<nAtom; i++ )
			cellInsert( i );
		changed = new boolean[nAtom];

		collList = new CollisionList( Math.max( sysInf.collTableLength, Const.COLL_LIST_LENGTH ) );
		collList.allocMemory( nAtom, nAtom );
		collList.reset( nAtom, nAtom );
		olympic = new Olympic();
		olympic.allocMemory( nAtom );

		// Overlaps and over-long bonds; files saved at a collision hold a pair exactly at contact.
		double potE = 0.0;
		for( int i=0; i<nAtom; i++ ) {
			int count = neighbours( i );
			for( int n=0; n<count; n++ ) {
				int j = collList.index[0][n];
				if( j <= i )
					continue;
				minImage( i, j );
				boolean bonded = atoms.bond.isFriend( true, i, j );
				int code = bonded ? collTypes.bondColl[atoms.type[i]][atoms.type[j]]
					: collTypes.extColl[atoms.type[i]][atoms.type[j]];
				int hard = ( bonded || code < collData.numberEColl ) ? code + IL : code;
				if( dot( dr, dr ) < collData.distanceSq[hard]*(1-1e-9) ) {
					clearMarks();
					alert( "Atoms " + (i+1) + " and " + (j+1) + " overlap." );
					return true;
				}
			}
			clearMarks();
			// each bond is listed once, under the atom with the larger number
			for( int b = atoms.bond.first[i]; atoms.bond.friend[b] != i; b = atoms.bond.next[b] ) {
				int j = atoms.bond.friend[b];
				int code = collTypes.bondColl[atoms.type[i]][atoms.type[j]];
				minImage( i, j );
				if( dot( dr, dr ) > collData.distanceSq[code]*(1+1e-9) ) {
					alert( "The bond between atoms " + (j+1) + " and " + (i+1) + " is too long." );
					return true;
				}
				if( collData.energy[code] != -Const.MAX_DOUBLE_H )
					potE += collData.energy[code];
			}
		}
		if( potE != 0.0 ) {
			param.changePotE( -potE );
			param.initPotE( nDim, nAtom );
		}

		predictAll( 0.0 );
		if( tableFull ) {
			alert( "Too many collisions: the collision table is full." );
			return true;
		}
		update();
		return false;
	}

	/**
	 * Predicts every atom's cell crossing and pair events from now on into the emptied table.
	 */
	void predictAll( double now ) {
		for( int i=0; i<nAtom; i++ )
			predictCell( i, now );
		for( int i=0; i<nAtom; i++ )
			predictPairs( i, -1, now, true );
		for( int i=0; i<nAtom; i+=2 )
			replay( i );
		Arrays.fill( changed, false );
		olympic.setGameCount( 0 );
	}

	/**
	 * Processes the earliest event and advances the time to it.
	 */
	synchronized void SingleStep() {
		collList.setWinnerIndex( olympic.getWinner() );
		double t = collList.time[collList.winnerIndex];
		// Nothing will ever collide: the time still runs.
		boolean idle = t >= Const.MAX_DOUBLE_H;
		if( idle )
			t = time.collTime + corrCoef;
		// The interval that just ended is summed with the energies that held during it.
		time.setCollTime( t );
		time.update( corrCoef );
		param.update( corrCoef, time.diffTime, time.diffTimeCorr );
		param.resetVirial();
		if( !idle ) {
			int p = collList.getP();
			int q = collList.getQ();
			short k = collList.getType();
			olympic.setGameCount( 0 );
			if( q >= nAtom )
				cellCrossing( p, q, t );
			else
				pairEvent( p, q, k, t );
			for( int g=0; g<olympic.gameCount; g++ ) {
				int a = olympic.change[g];
				if( changed[a] ) {
					changed[a] = false;
					replay( a );
				}
			}
			olympic.setGameCount( 0 );
			if( tableFull ) {
				tableFull = false;
				if( frame != null )
					frame.simulation.mainWindow.controlPanel.setRunningFalse();
				alert( "Too many collisions: the collision table is full." );
			}
		}
		// Heat bath: once per time unit the temperature of the thermal motion moves toward the
		// limit by heatCoef. It rescales the velocities about the centre of mass, so the drift keeps
		// its momentum and corrCoef does not grow with each bond formed and broken; the collision
		// table is then predicted anew.
		if( thermostate.on ) {
			thermoTime += time.diffTimeCorr;
			if( thermoTime >= 1.0 ) {
				thermoTime = 0.0;
				double mass = 0.0;
				double kinE = 0.0;
				double[] vcm = new double[3];
				for( int i=0; i<nAtom; i++ ) {
					mass += atoms.mass[i];
					for( int k=0; k<3; k++ ) {
						vcm[k] += atoms.mass[i]*atoms.v[k][i];
						kinE += atoms.mass[i]*atoms.v[k][i]*atoms.v[k][i]/2;
					}
				}
				for( int k=0; k<3; k++ )
					vcm[k] /= mass;
				// from the velocities, not the kept sum, whose error each rescaling would multiply
				double thermal = kinE - mass*dot( vcm, vcm )/2;
				double temp = thermal*param.corrCoefSq/nAtom;
				double newTemp = temp + thermostate.heatCoef*(thermostate.limitTemp - temp);
				// a system without thermal motion, or a temperature not above 0, is left as it is
				if( !(temp > 0) || !(newTemp > 0) )
					return;
				double s = Math.sqrt( newTemp/temp ) - 1;
				atoms.moveAtoms( time.collTime );
				for( int i=0; i<nAtom; i++ ) {
					for( int k=0; k<3; k++ )
						dv[k] = s*(atoms.v[k][i] - vcm[k]);
					param.changeKinE( i, i, atoms, dv[0], dv[1], dv[2], 1, 0 );
					for( int k=0; k<3; k++ )
						atoms.changeVel( k, i, dv[k] );
				}
				param.changeE( thermal*(newTemp/temp - 1), 0 );
				collList.reset( nAtom, nAtom );
				predictAll( time.collTime );
			}
		}
	}

	void cellCrossing( int p, int q, double t ) {
		atoms.moveAtom( p, t );
		cellRemove( p );
		atoms.newLocation( p, q, sysInf );
		cellInsert( p );
		clearAtom( p );
		predictCell( p, t );
		predictPairs( p, -1, t, false );
	}

	/**
	 * A pair reaches the distance of code k: it passes, reflects, or crosses the energy step,
	 * forming or breaking a bond on the way.
	 */
	void pairEvent( int p, int q, short k, double t ) {
		atoms.moveAtom( p, t );
		atoms.moveAtom( q, t );
		minImage( p, q );
		double rr = dot( dr, dr );
		double b = dot( dr, dv );
		double mp = atoms.mass[p];
		double mq = atoms.mass[q];
		boolean outer = k < IL;
		boolean bondCode = collData.isBondColl( k );
		boolean capture = outer && !bondCode && k < collData.numberEColl;
		boolean cross = false;
		double bNew;

		if( capture && b > 0 ) {
			bNew = b;					// leaving the edge of the step
		} else if( collData.energy[k] == -Const.MAX_DOUBLE_H ) {
			bNew = -b;					// hard wall
		} else if( capture && atoms.bond.freeCount == 0 ) {
			bNew = -b;					// no room for another bond
		} else {
			double d = b*b + collData.eDMCorr[k];
			if( d > 0 ) {
				cross = true;
				bNew = ( b < 0 ? -1 : 1 )*Math.sqrt( d );
			} else {
				bNew = -b;
			}
		}
		if( bNew != b ) {
			// The impulse uses the live distance, since dM of the inner half may be stale.
			double f = (bNew - b)/((mp + mq)*rr);
			param.changeKinE( p, q, atoms, f*dr[0], f*dr[1], f*dr[2], mq, -mp );
			for( int c=0; c<3; c++ ) {
				atoms.changeVel( c, p, f*mq*dr[c] );
				atoms.changeVel( c, q, -f*mp*dr[c] );
			}
			param.changeVirial( f*mp*mq*rr );
		}
		if( cross ) {
			param.changeE( collData.energyCorr[k], collData.energy[k] );
			if( capture ) {
				boolean bond = true;
				if( reaction.isReaction( k ) ) {
					// inf[1] is the product of the reactant with the smaller type.
					if( atoms.type[p] <= atoms.type[q] )
						changeTypes( p, q, reaction.inf[1][k], reaction.inf[2][k] );
					else
						changeTypes( p, q, reaction.inf[2][k], reaction.inf[1][k] );
					bond = reaction.inf[0][k] == 1;
				}
				if( bond ) {
					atoms.bond.setBond( true, p, q );
					atoms.setBondDecr( p, q );
					atoms.bond.setNewBonds( true );
				}
			} else if( bondCode && outer ) {
				atoms.bond.breakBond( true, p, q );
				atoms.breakBondDecr( p, q );
				atoms.bond.setNewBonds( true );
				int c = collTypes.extColl[atoms.type[p]][atoms.type[q]];
				if( reaction.isReverse( c ) ) {
					short r1 = reaction.reverse[1][c];
					short r2 = reaction.reverse[2][c];
					if( atoms.type[p] == reaction.inf[1][collTypes.extColl[r1][r2]] )
						changeTypes( p, q, r1, r2 );
					else
						changeTypes( p, q, r2, r1 );
				}
			}
		}
		clearAtom( p );
		clearAtom( q );
		predictCell( p, t );
		predictCell( q, t );
		predictPairs( p, -1, t, false );
		predictPairs( q, p, t, false );
	}

	/**
	 * Masses of reactants and products are equal, so only types, radii and the counts change.
	 */
	void changeTypes( int p, int q, short newP, short newQ ) {
		param.changeKinE( p, q, atoms, atoms.type[p], atoms.type[q], -1 );
		param.countDiffTypes( atoms.type[p], atoms.type[q], newP, newQ );
		atoms.setType( p, newP );
		atoms.setType( q, newQ );
		atoms.setRadius( p, atoms.atomsTypes[atoms.typesIndex[newP]][1] );
		atoms.setRadius( q, atoms.atomsTypes[atoms.typesIndex[newQ]][1] );
		param.changeKinE( p, q, atoms, newP, newQ, 1 );
		atoms.setNewTypes( true );
	}

	/**
	 * The time atom i leaves its cell, stored as event q = nAtom + dimension.
	 */
	void predictCell( int i, double now ) {
		atoms.moveAtom( i, now );
		int addr = atoms.cellAddr[i];
		int[] comp = { addr % sysInf.cellsInRow[0], (addr / sysInf.cellsInRow[0]) % sysInf.cellsInRow[1],
			addr / sysInf.cellsInLevel };
		double best = Double.MAX_VALUE;
		int dim = -1;
		for( int k=0; k<nDim; k++ ) {
			double v = atoms.v[k][i];
			if( v == 0 )
				continue;
			double wall = ( comp[k] + (v > 0 ? 1 : 0) )*sysInf.cellSize[k];
			double dt = Math.max( (wall - atoms.r[k][i])/v, 0.0 );
			if( dt < best ) {
				best = dt;
				dim = k;
			}
		}
		if( dim < 0 ) {
			atoms.setCellDeparture( i, Double.MAX_VALUE );
			return;
		}
		atoms.setCellDeparture( i, now + best );
		if( collList.countFree < 1 ) {
			tableFull = true;
			return;
		}
		if( collList.bubble( i, nAtom + dim, now + best, i, CollisionData.stable ) != Const.MAX_ADDR )
			markChanged( i );
	}

	/**
	 * Predicts i against its neighbours except skip; all (the first table) takes only j > i.
	 */
	void predictPairs( int i, int skip, double now, boolean all ) {
		int count = neighbours( i );
		for( int n=0; n<count; n++ ) {
			int j = collList.index[0][n];
			if( j == skip || ( all && j < i ) )
				continue;
			predictPair( i, j, now );
		}
		clearMarks();
	}

	void predictPair( int i, int j, double now ) {
		atoms.moveAtom( i, now );
		atoms.moveAtom( j, now );
		minImage( i, j );
		double rr = dot( dr, dr );
		double b = dot( dr, dv );
		double vv = dot( dv, dv );
		if( vv == 0 )
			return;
		int ti = atoms.type[i];
		int tj = atoms.type[j];
		int code;
		double dt;
		boolean inside;
		if( atoms.bond.isFriend( true, i, j ) ) {
			code = collTypes.bondColl[ti][tj];
			inside = true;
		} else {
			code = collTypes.extColl[ti][tj];
			inside = code < collData.numberEColl && rr < collData.distanceSq[code]*(1-1e-10);
		}
		if( inside ) {
			// bonded, or inside the step without a bond: the hard core, or else the maximum
			// length or out through the edge
			dt = hit( rr, b, vv, collData.distanceSq[code + IL] );
			if( dt >= 0 )
				code += IL;
			else
				dt = leave( rr, b, vv, collData.distanceSq[code] );
		} else {
			dt = hit( rr, b, vv, collData.distanceSq[code] );
		}
		if( dt < 0 )
			return;
		// Events after a cell crossing are predicted again at the crossing.
		double t = now + dt;
		if( t >= atoms.cellDeparture[i] || t >= atoms.cellDeparture[j] )
			return;
		if( collList.countFree < 2 ) {
			tableFull = true;
			return;
		}
		if( collList.bubble( i, j, t, i, (short)code ) != Const.MAX_ADDR )
			markChanged( i );
		if( collList.bubble( j, i, t, j, (short)code ) != Const.MAX_ADDR )
			markChanged( j );
	}

	/**
	 * Time for an approaching pair to come down to the squared distance s, or -1.
	 */
	static double hit( double rr, double b, double vv, double s ) {
		if( b >= 0 )
			return -1;
		double d = b*b - vv*(rr - s);
		if( d < 0 )
			return -1;
		return Math.max( (rr - s)/(-b + Math.sqrt( d )), 0.0 );
	}

	/**
	 * Time for a pair inside the squared distance s to reach it.
	 */
	static double leave( double rr, double b, double vv, double s ) {
		double d = Math.max( b*b - vv*(rr - s), 0.0 );
		double t = b > 0 ? (s - rr)/(b + Math.sqrt( d )) : (-b + Math.sqrt( d ))/vv;
		return Math.max( t, 0.0 );
	}

	/**
	 * Frees every event of atom x, and the mirror entries in its partners' lists.
	 */
	void clearAtom( int x ) {
		for( int c = collList.firstColl[x]; c > 0; ) {
			int next = collList.next[c];
			if( collList.q[c] < nAtom )
				removeMirror( collList.q[c], x );
			collList.freeCell( c );
			c = next;
		}
		collList.setFirstColl( x, 0 );
		markChanged( x );
	}

	void removeMirror( int y, int x ) {
		for( int prev = -1, c = collList.firstColl[y]; c > 0; prev = c, c = collList.next[c] ) {
			if( collList.q[c] == x ) {
				if( prev < 0 ) {
					collList.setFirstColl( y, collList.next[c] );
					markChanged( y );
				} else {
					collList.setNext( prev, collList.next[c] );
				}
				collList.freeCell( c );
				return;
			}
		}
	}

	void markChanged( int a ) {
		if( !changed[a] ) {
			changed[a] = true;
			olympic.makeChangeArray( a );
		}
	}

	double head( int a ) {
		return collList.time[collList.firstColl[a]];
	}

	/**
	 * Plays again every game of the tree on the way from atom a to the top.
	 */
	void replay( int a ) {
		int idx = a >> 1;
		int win = ( 2*idx + 1 < nAtom && head( 2*idx + 1 ) < head( 2*idx ) ) ? 2*idx + 1 : 2*idx;
		olympic.setOlympPiramid( olympic.levelShift[0] + idx, win );
		int sizePrev = (nAtom + 1)/2;
		for( int l=1; l<olympic.levelsNumber; l++ ) {
			idx >>= 1;
			win = olympic.olympPiramid[olympic.levelShift[l-1] + 2*idx];
			// an entry without an opponent passes up unchanged
			if( 2*idx + 1 < sizePrev ) {
				int other = olympic.olympPiramid[olympic.levelShift[l-1] + 2*idx + 1];
				if( head( other ) < head( win ) )
					win = other;
			}
			olympic.setOlympPiramid( olympic.levelShift[l] + idx, win );
			sizePrev = (sizePrev + 1)/2;
		}
	}

	void cellInsert( int i ) {
		int c = atoms.cellAddr[i];
		cellPrev[i] = -1;
		cellNext[i] = cellHead[c];
		if( cellHead[c] >= 0 )
			cellPrev[cellHead[c]] = i;
		cellHead[c] = i;
	}

	void cellRemove( int i ) {
		if( cellPrev[i] >= 0 )
			cellNext[cellPrev[i]] = cellNext[i];
		else
			cellHead[atoms.cellAddr[i]] = cellNext[i];
		if( cellNext[i] >= 0 )
			cellPrev[cellNext[i]] = cellPrev[i];
	}

	/**
	 * Lists in collList.index[0] each atom of the cells around i once; with fewer than 3 cells in
	 * a row the same cell comes round twice, so coll[0] marks the atoms already taken.
	 */
	int neighbours( int i ) {
		int[] cr = sysInf.cellsInRow;
		int addr = atoms.cellAddr[i];
		int cx = addr % cr[0];
		int cy = (addr / cr[0]) % cr[1];
		int cz = addr / sysInf.cellsInLevel;
		int zr = nDim == 3 ? 1 : 0;
		collList.resetIndexCount( 0 );
		for( int dz=-zr; dz<=zr; dz++ )
			for( int dy=-1; dy<=1; dy++ )
				for( int dx=-1; dx<=1; dx++ ) {
					int c = (cx + dx + cr[0]) % cr[0] + ((cy + dy + cr[1]) % cr[1])*cr[0]
						+ ((cz + dz + cr[2]) % cr[2])*sysInf.cellsInLevel;
					for( int j = cellHead[c]; j >= 0; j = cellNext[j] ) {
						if( j == i || collList.coll[0][j] != -1 )
							continue;
						collList.setColl( 0, j, (short)0 );
						collList.setIndex( 0, j );
					}
				}
		return collList.indexCount[0];
	}

	void clearMarks() {
		for( int n=0; n<collList.indexCount[0]; n++ )
			collList.setColl( 0, collList.index[0][n], (short)-1 );
		collList.resetIndexCount( 0 );
	}

	/**
	 * dr and dv of i relative to j, with the nearest periodic image.
	 */
	void minImage( int i, int j ) {
		for( int k=0; k<3; k++ ) {
			double d = atoms.r[k][i] - atoms.r[k][j];
			if( k < nDim ) {
				if( d > sysInf.size[k]/2 )
					d -= sysInf.size[k];
				else if( d < -sysInf.size[k]/2 )
					d += sysInf.size[k];
			}
			dr[k] = d;
			dv[k] = atoms.v[k][i] - atoms.v[k][j];
		}
	}

	static double dot( double[] a, double[] b ) {
		return a[0]*b[0] + a[1]*b[1] + a[2]*b[2];
	}

	/**
	 * Brings every atom to the current time; samples the clusters, weighted by the time since the
	 * last sample.
	 */
	void update() {
		atoms.moveAtoms( time.collTime );
		if( param.getBurning() ) {
			param.updateAvgMassAndRadius( sysInf, atoms, time.diffTimeCorrSum );
			time.updateDeltaTSum();
		}
		if( nDim == 3 )
			atoms.updateRCoord( true );
	}

	void updateScreenParam() {
		param.updateScreenData( sysInf.volume, atoms.nAtom, nDim );
		param.updatePressure( sysInf.volume, time.deltaTimeSum[0] );
		param.resetScreenPressure();
		time.resetScreenDeltaTimeSum();
	}

	void setOldValues() {
		param.setOldValues();
	}

	void updateAvgWindowParam() {
		param.updateAvgWindowData( sysInf.volume, nDim, time.deltaTimeSum[3], time.deltaTSum[2], atoms.nAtom );
	}

	void updateMovieParam( double timeStep ) {
		param.updateMovieData( sysInf.volume, nDim, time.deltaTimeSum[1], time.deltaTSum[0], atoms.nAtom );
		time.updateMovieUpdateTime( timeStep );
	}

	void updateFileParam( double timeStep ) {
		param.updateFileData( sysInf.volume, nDim, time.deltaTimeSum[2], time.deltaTSum[1], atoms.nAtom );
		time.updateFileUpdateTime( timeStep );
	}

	void resetMovie() {
		param.resetMovieParam();
		time.resetMovieUpdateTime();
	}

	void resetFile() {
		param.resetFileParam();
		time.resetFileUpdateTime();
	}

	synchronized void resetAvgWindow() {
		param.resetAvgWindowParam();
		time.resetAvgWindowDeltaTimeSum();
	}

	/**
	 * Sets the temperature to newTemp; a system at rest or a temperature that is not above 0 is
	 * left as it is.
	 */
	synchronized void changeCorrCoef( double newTemp ) {
		double kinE = param.getKinECurr();
		if( !(newTemp > 0) || !(kinE > 0) )
			return;
		corrCoef *= Math.sqrt( newTemp/(kinE*param.corrCoefSq/atoms.nAtom) );
		param.setCorrCoefSq( corrCoef*corrCoef*2.0/nDim );
		collData.setCorrEnergy( 1.0/(corrCoef*corrCoef) );
	}

	void alert( String message ) {
		if( frame != null )
			new Alert( frame, message, Alert.NO_ID );
		else
			System.out.println( message );
	}
}
