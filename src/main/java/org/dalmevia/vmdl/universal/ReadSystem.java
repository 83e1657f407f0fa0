/*
 * Loads a simulation system from a text file into the shared Atoms, SystemInformation,
 * CollisionData, CollisionTypes, Colors, Reaction and Parameters objects. openFile must run first.
 * readFile then pulls lines through readLine and readBuffer, which share the byte buffer and its
 * cursors. Lines whose first non-space character is a digit go to readData as values of the
 * current section. Other lines are section keywords, type names or parameter entries, and sections
 * advance in the order of the Keywords list. Entering the types section counts type lines ahead
 * with countTypes, and leaving it builds the type index, collision tables and colors.
 */
package org.dalmevia.vmdl.universal;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

class ReadSystem {
				/**
				 * Section headers in the order readFile expects them; the position of the matched
				 * header is the section number that readData switches on.
				 */
				Keywords	keywords = new Keywords ();
				Atoms		atoms;
				SystemInformation	sysInf;
				Parameters	param;
				CollisionData	collData;
				CollisionTypes	collTypes;
				Colors	color;
				Reaction	reaction;

	RandomAccessFile  	file;

	byte	charBuffer[]; // buffer for reading chareters from 'file'
				/**
				 * charCount is the index of the last consumed byte (the terminator of the previous
				 * line), -1 right after a refill; charCountMax is the number of valid bytes, and
				 * readLine reports end of input when charCount reaches it.
				 */
				int	charCount, charCountMax;
				/**
				 * Bytes read from the file so far; 0 means nothing read yet, which forces the
				 * first refill.
				 */
				int	fileFlag;
				int	fileLength;
	
				/**
				 * typesIndex maps a type id from the file to its row in the atom type tables, -1
				 * for undefined ids; typeCount is the number of complete type lines read so far.
				 */
				int	typesIndex[];
				int	typeCount;

				/**
				 * Largest contact distance seen, from default radii and bond sums and from
				 * explicit collision distances; handed to sysInf.initAndCheckValues at the end of
				 * readFile.
				 */
				double	maxDist;

				/**
				 * Five slots for chosen display parameters: paramIndex holds the matched name
				 * index, paramVar the integer that follows names allowed to repeat.
				 */
				int	paramIndex[], paramVar[];

	ReadSystem (Atoms at, SystemInformation si, 
						CollisionData cd, CollisionTypes ct,
						Colors cl, Reaction rc,
						Parameters pr) {
		atoms = at;
		sysInf = si;
		collData = cd;
		collTypes = ct;
		color = cl;
		reaction = rc;
		param = pr;

		maxDist = 0;

		charBuffer = new byte [10000];
		// Start value past the buffer; the first readLine sees fileFlag 0 and refills, which
		// resets charCount to -1.
		charCount = charBuffer.length + 1;
		fileFlag = 0;

		paramIndex = new int [5];
		paramVar = new int [5];
	}

	/**
	 * Opens the file read-only and records its length; returns true on failure, false on success,
	 * leaving the file open for readFile.
	 */
	boolean openFile (String fileName, String dir) {
		File f = new File (dir, fileName);
		
		file = null;

		try {
			file = new RandomAccessFile (f, "r");
		} catch (IOException e) {
		       return true;
		}

		try {
			fileLength = (int)file.length ();
		} catch (IOException e) {
			closeFile ();
			return true;
		}
		return false;
	}
	void closeFile () {
		try {
			file.close ();
		} catch (IOException e) {}
	}

	/**
	 * Returns true when the line is consumed as a parameter entry (recorded or ignored), false
	 * when it matches no name, in which case the collected selection is handed to param first.
	 */
	boolean setParameters (String str, int line) {
		ParamNames p = new ParamNames ();
		int pos = param.paramNumber - 1;

		// pos 5 is past the five slots of paramIndex, so further parameter lines are consumed
		// without being recorded.
		if (pos == 5)
			return true;

		for (int i=0; i<13; i++)
			if (str.startsWith (p.names[i])) {
				// Name 0 is recognised but never recorded.
				if (i == 0)
					return true;
				// Names 7 and 8 share a prefix; a line starting with "Density of type" is taken as
				// name 8.
				if (i == 7 && str.startsWith ("Density of type"))
					i = 8;
				// Names that may repeat carry an integer after the name, stored in paramVar; an
				// unparsable number drops the line.
				if (param.multipleParam[i]) {
					String s = str.substring (p.names[i].length ()).trim ();
					try {
						paramVar[pos] = Integer.parseInt (s);
					} catch (NumberFormatException e) {
						return true;
					}
				} else {
					// Other names are recorded once; a repeat is dropped.
					for (int j=0; j<pos; j++)
						if (paramIndex[j] == i)
							return true;
				}
				paramIndex[pos] = i;
				param.incrParamNumber ();
				return true;
			}
		param.allocParamIndex ();
		param.setIndexArrays (atoms, paramIndex, paramVar);
		return false;
	}
	
	boolean checkName = false;
	int checkNameAtomsNum;
	/**
	 * Parses one data line of section keywordsIndex value by value; count is the 1-based position
	 * of the value and selects its meaning. Only fields such as typeCount, maxDist and checkName
	 * carry over between lines. Returns true only for an atom number above nAtom; other errors
	 * throw ReadFileException.
	 */
	boolean readData (BCP bcp, int lineCount, int keywordsIndex, char chars []) 
			throws ReadFileException {
				int	i;
				char	c, str [] = new char [100];
				double	d;
				int	atomsNum = 0;
				int	atomsType1 = 0;
				int	atomsType2 = 0;
				int	atomsType3 = 0;
				short	reactantColl, productColl;
			
				short	count = 0;
				int	pos = 0;
		while (pos<chars.length) {
			
			for ( ;((c = chars[pos]) == ' ') || (c == '\t'); pos++);
	
			count++;
			i = -1;
			// Copies one number; the character that stops the copy (space, terminator or
			// non-numeric) lands at str[i] and is excluded from the value. For "3 1.5\n" the
			// values are 3 and 1.5, the second ended by the line terminator.
			while ((str [++i] = chars [pos++]) != ' ') {
				if (pos==chars.length) // end of line
					break;
				if (!((Character.isDigit (str[i])) || (str[i]=='.')
						|| (str[i]=='-') || (str[i]=='E')))
					break;
			}
			// No numeric character at the start, such as the terminator after trailing spaces or a
			// trailing comment, ends the line without counting a value.
			if (i == 0) {
				count--;
				break;
			}

			d = Double.valueOf (String.valueOf (str, 0, i)).doubleValue ();

			switch (keywordsIndex) {
			// Up to three nonnegative sizes, stored by axis 0..2.
			case 0 : 	// system size
					if (d < 0)
						throw new ReadFileException 
							("System Size", 
							"dimension "+d+" < 0");
					if (count > 3)
						throw new ReadFileException 
							("System Size", 
							"more than 3 dimensions");
					sysInf.setSystemSize (count-1, d);
					break;
			case 1 : 	// number of atoms
					if (count > 1) 
						throw new ReadFileException 
							("Number of Atoms", 
							"more than 1 value");
					// Arrays are sized from this count, so this section must come before the atom
					// list.
					atoms.setNAtom ((short)d);
					atoms.allocMemory ();
					break;
			case 2 : 	// types of atoms
					// Tells readFile that the next line may be a quoted name for this type.
					checkName = true;
					if (count > 4)
						throw new ReadFileException 
							("Types of Atoms", 
							"more than 4 values in type definition");
					// Type line: id, then type table columns 0 and 1, and the fourth value fills
					// column 2 and completes the type. The atom list uses column 0 as mass and
					// column 1 as radius.
					if (count == 1) {
						checkNameAtomsNum = (int)d;
						atoms.setTypesArray (typeCount, (short)d);
					} else if (count == 4) {
						atoms.setAtomsTypesArray (typeCount, 2, d);
						typeCount++;
					} else
						atoms.setAtomsTypesArray (typeCount, count-2, d);
					break;
			case 3 : 	// non-elastic collision definition
					if (count > 5)
						throw new ReadFileException 
							("Non-Elastic Collision", 
							"more than 5 values in collision definition");
					// Values: type1, type2, inner distance (stored at the index offset by
					// internLength), outer distance, energy.
					if (count == 1) {
						atomsType1 = (int)d;
					} else if (count == 2) {
						atomsType2 = (int)d;
					} else if (count == 3) {
						collData.setDistanceSq 
							(collTypes.extColl[atomsType1][atomsType2]
								 + collData.internLength,
							 d);
					} else if (count == 4) {
						if (d > maxDist)
							maxDist = d;
						collData.setDistanceSq 
							(collTypes.extColl[atomsType1][atomsType2], d);
					} else {
						// This sentinel leaves the pair without an energy entry.
						if (d == -Const.MAX_DOUBLE_H)
							break;
						// The pair's collision index is exchanged with the one switchIndex returns
						// and the non-elastic count advanced; the index is then read again from
						// extColl instead of reusing cType. Energy is stored negated, and both
						// outer and inner entries get the two types' masses.
						short cType = collTypes.extColl[atomsType1][atomsType2];
						int oType = collTypes.switchIndex (true, 
								atomsType1, atomsType2, collData.numberEColl, atoms.types);
						collData.switchData (cType, oType);
						collData.changeNumberEColl ();
							
						collData.setEnergy (collTypes.extColl[atomsType1][atomsType2], 
									-d);
		        			collData.initArrays 
								(collTypes.extColl[atomsType1][atomsType2],
								 atoms.atomsTypes[typesIndex[atomsType1]][0],
								 atoms.atomsTypes[typesIndex[atomsType2]][0]);
		        			collData.initArrays 
								(collTypes.extColl[atomsType1][atomsType2]
									+ collData.internLength,
								 atoms.atomsTypes[typesIndex[atomsType1]][0],
								 atoms.atomsTypes[typesIndex[atomsType2]][0]);
					}
					break;
			case 4 : 	// elastic collision definition
					if (count > 3)
						throw new ReadFileException 
							("Elastic Collision", 
							"more than 3 values in collsion definition");
					if (count == 1) {
						atomsType1 = (int)d;
					} else if (count == 2) {
						atomsType2 = (int)d;
					} else {
						if (d > maxDist)
							maxDist = d;
						// Indexes below numberEColl belong to pairs already given a non-elastic
						// definition, so their data is kept.
						if (collTypes.extColl[atomsType1][atomsType2] < collData.numberEColl) {
							// default already
						} else {
							collData.setDistanceSq 
								(collTypes.extColl[atomsType1][atomsType2],
								 d);
							collData.setDistanceSq 
								(collTypes.extColl[atomsType1][atomsType2]
									 + collData.internLength,
								 d);
							collData.initArrays 
								(collTypes.extColl[atomsType1][atomsType2],
								 atoms.atomsTypes[typesIndex[atomsType1]][0],
								 atoms.atomsTypes[typesIndex[atomsType2]][0]);
						}
					}
					break;
			case 5 : 	// linked pairs definition
					if (count > 5)
						throw new ReadFileException 
							("Linked Pairs", 
							 "more than 5 values in linked pair definition");
					// Same layout as the non-elastic case, but through bondColl: type1, type2,
					// inner distance, outer distance, energy.
					if (count == 1) {
						atomsType1 = (int)d;
					} else if (count == 2) {
						atomsType2 = (int)d;
					} else if (count == 3) {
						collData.setDistanceSq 
							(collTypes.bondColl[atomsType1][atomsType2] 
								+ collData.internLength,
							 d);
						collData.initArrays 
							(collTypes.bondColl[atomsType1][atomsType2]
								+ collData.internLength,
							 atoms.atomsTypes[typesIndex[atomsType1]][0],
							 atoms.atomsTypes[typesIndex[atomsType2]][0]);
					} else if (count == 4) {
						if (d > maxDist)
							maxDist = d;
						collData.setDistanceSq 
							(collTypes.bondColl[atomsType1][atomsType2], d);
						collData.initArrays 
							(collTypes.bondColl[atomsType1][atomsType2],
							 atoms.atomsTypes[typesIndex[atomsType1]][0],
							 atoms.atomsTypes[typesIndex[atomsType2]][0]);
					} else {
						if (d == -Const.MAX_DOUBLE_H)
							break;
						short cType = collTypes.bondColl[atomsType1][atomsType2];
						int oType = collTypes.switchIndex
								(false, atomsType1, atomsType2, collData.numberEBondColl, 
								 atoms.types);
						collData.switchData (cType, oType);
						collData.changeNumberEBondColl ();
							
						collData.setEnergy (collTypes.bondColl[atomsType1][atomsType2], 
									-d);
		        			collData.initArrays 
								(collTypes.bondColl[atomsType1][atomsType2],
								 atoms.atomsTypes[typesIndex[atomsType1]][0],
								 atoms.atomsTypes[typesIndex[atomsType2]][0]);
						// Also marks the pair's non-bonded collision with entry 3 of the reaction
						// table.
						reaction.setInf (3, collTypes.extColl[atomsType1][atomsType2], (short)1);
					}
					break;
			case 6 : 	// reactions definition
					if (count > 5)
						throw new ReadFileException 
							("Reactions", 
							 "more than 5 values in reaction definition");
					if (count == 1) 
						atomsType1 = (int)d;
					else if (count == 2) 
						atomsType2 = (int)d;
					else if (count == 3) 
						atomsType3 = (int)d;
					else if (count == 4) {
						// Values: two reactant types, two product types, then an optional flag.
						reactantColl = collTypes.extColl[atomsType1][atomsType2];
						productColl = (short)(collTypes.extColl[atomsType3][(int)d] + collData.internLength);
						// The reactant pair must already be non-elastic, and each product type
						// must have the same mass (column 0) as its matching reactant.
						if (reactantColl >= collData.numberEColl || 
								atoms.atomsTypes[atoms.typesIndex[atomsType1]][0]
								!= atoms.atomsTypes[atoms.typesIndex[atomsType3]][0] ||
							atoms.atomsTypes[atoms.typesIndex[atomsType2]][0]
								!= atoms.atomsTypes[atoms.typesIndex[(int)d]][0])
							throw new ReadFileException
								("Reactions",
								 "incorrect reaction");

						// Orders the reactants by id and swaps the products with them, e.g. 3,1 ->
						// 4,2 becomes 1,3 -> 2,4.
						if (atomsType1 > atomsType2) {
									atomsType1 ^= atomsType2;
									atomsType2 ^= atomsType1;
									atomsType1 ^= atomsType2;
									short t = (short)atomsType3;
									atomsType3 = (short)d;
									d = t;
						}
								
						// Stores the products on the reactant collision and registers the reverse
						// reaction on the product pair.
						reaction.setInf (0, reactantColl, (short)1);
						reaction.setInf (1, reactantColl, 
								(short)atomsType3);
						reaction.setInf (2, reactantColl, (short)d);
						reaction.setReverse (collTypes.extColl[atomsType3][(short)d], 
								(short)atomsType1, (short)atomsType2);
					}
					if (count == 5) {
						// A nonzero fifth value sets entry 0 to 2 instead of 1.
						if (d != 0)
							reaction.setInf (0, 
								collTypes.extColl[atomsType1][atomsType2],
								(short)2);
					}
					break;
			case 7 : 	// list of atoms
					if (count > 8)
						throw new ReadFileException 
							("List of Atoms", 
							 "more than 8 values in atom definition");
					switch (count) {
					// Atom numbers are 1-based in the file and converted to 0-based indexes.
					case 1 : atomsNum = (int)d;
						 if (atomsNum > atoms.nAtom)
						 	return true;
						 atomsNum--;
						 break;
					// The type id must be defined; mass and radius are copied from its table row.
					case 2 : if (d >= typesIndex.length ||
							typesIndex[(int)d] == -1)
						 	throw new ReadFileException
								("List of Atoms", 
								 "invalid atom type");
						 atoms.setType (atomsNum, (short)d);
						 atoms.setMass (atomsNum, 
								atoms.atomsTypes[typesIndex[(int)d]][0]);
						 atoms.setRadius (atomsNum, 
								atoms.atomsTypes[typesIndex[(int)d]][1]);
						 break;
					case 3 : 
					case 4 :
					// Coordinates must lie within [0, size] of their axis; velocities are stored
					// unchecked.
					case 5 : if ((d<0)||(d>sysInf.size[count-3]))
						 	throw new ReadFileException
								("List of Atoms", 
								 "invalid atom position");
						 atoms.setCoord (atomsNum, count-3, d);
						 break;
					case 6 : 
					case 7 : 
					case 8 : atoms.setVel (atomsNum, count-6, d);
						 break;
					}
					break;
			case 8 :	// list of bonds
					// First value names the atom, every following value is a 1-based bonded
					// partner.
					if (count == 1) {
						atomsNum = (int)d;
						if (atomsNum > atoms.nAtom)
							throw new ReadFileException
								("List of Bonds",
								 "bond between atoms not in system");
						atomsNum--;
					} else {
						if (d > atoms.nAtom)
							throw new ReadFileException
								("List of Bonds",
								 "bond between atoms not in system");
						atoms.bond.setBond (true, 
								(short)atomsNum, 
								(short)(d-1));
					}
					break;
			case 10 :	// Real Units
					// Up to three nonnegative unit coefficients.
					if (d < 0)
						throw new ReadFileException ("Real Units", 
								"value < 0");
					if (count > 3)
						throw new ReadFileException ("Real Units", 
								"more than 3 values");
					param.setRealUnitsCoef (count-1, d);
					break;
			}
		}
		// Checks the value count of the finished line for sections that need a fixed number.
		switch (keywordsIndex) {
		case 0 : if (count < 2)
				 throw new ReadFileException
					 ("System Size", 
					  "system must have more than 1 dimension");
			 break;
		case 2 : if (count < 4)
				 throw new ReadFileException
					 ("Types of Atoms", 
					  "< 4 terms in type definition");
			 break;
		// An atom line needs all eight values, and when the third system size is 0 the third
		// coordinate and velocity must be 0.
		case 7 : if (((count > 1)&&(count < 8))||
			 ((sysInf.size[2] == 0)&&
			  ((atoms.r[2][atomsNum]!=0)||(atoms.v[2][atomsNum]!=0))))
				 throw new ReadFileException 
					 ("List of Atoms", 
					  "incorrect number of terms");
			 break;
		case 3 : if ((count > 1)&&(count < 5)) 
			 	throw new ReadFileException 
					("Non-elastic Collision", 
					 "incorrect number of terms");
		  	 break;
		case 4 : if ((count > 1)&&(count < 3)) 
			 	throw new ReadFileException 
					("Elastic Collision", 
					 "incorrect number of terms");
		  	 break;
		case 5 : if ((count > 1)&&(count < 4)) 
			 	throw new ReadFileException 
					("Linked Pairs", 
					 "incorrect number of terms");
		  	 break;
		case 6 : if ((count > 1)&&(count < 4)) 
			 	throw new ReadFileException 
					("Reactions", 
					 "incorrect number of terms");
		  	 break;
		// Units are initialised only when all three coefficients are present.
		case 10 : if (count == 3)
				param.initRealUnits ();
		}
		return false;
	}

	/**
	 * Looks ahead and counts lines whose first non-space character is a digit, skipping comment,
	 * blank and quoted name lines, until a line starting with anything else; then rewinds
	 * charCount so readFile rereads them. End of input closes the file and returns 0, which
	 * readFile treats as failure.
	 */
	int countTypes (int charC) {
		int count = 0;
		String line;
		int savedCount;

		savedCount = charCount;
	
		for ( ;; ) {
			line = readLine (true, false);
			if (line == null)
				break;
			// The terminator kept at the end of every line stops this scan on lines of spaces.
			for (int i=-1; ;) {
				char ch = line.charAt (++i);
				if (!(ch == ' '))
					if ((ch=='/')||(ch=='\n')||(ch=='"')) {
						break;
					} else if (Character.isDigit (ch)) { 
						count++;
						break;
					} else {
						charCount = savedCount;
						return count;
					}
			}
		}
		closeFile ();
		return 0;
	}

	private int trueLineCount = 0;

	/**
	 * Drives the whole load; returns true on failure and false on success, closing the file on
	 * every exit.
	 */
	boolean readFile (BCP bcp)
			throws ReadFileException {
				String line;
				int lineCount;
				short keywordsIndex;
				short oldKeywordsIndex;
				int atomsNum;
				int trueCharCount = 0;
				char charAt = 0;
				boolean nameCanBeRead = false, dataFound = true;

		param.varNamesHash.clear ();
		
		lineCount = 1;
		atomsNum = -1;
		keywordsIndex = -1;

		try {
			param.showTemperature = false;
			param.showVolume = false;
			param.showNumberOfAtoms = false;

			for ( ;; ) {		
				line = readLine (true, true);
				// End of input: the parameter selection is finalized unless reading went past
				// section 9.
				if (line == null) {
					if ((keywordsIndex <= 9)) {
						param.allocParamIndex ();
						param.setIndexArrays (atoms, paramIndex, paramVar);
					}

					break;
				}

				// Blank lines include the single "\n" that readLine returns after the CR of a CRLF
				// pair.
				if (line.trim().length() == 0) {
					lineCount++;
					continue;
				}
				trueCharCount += line.length ();

				int i;
				// Finds the first non-space character; the trim check above guarantees one exists.
				for (i=-1; ;) {
					if ((charAt = line.charAt (++i)) == ' ')
						continue;
					else
						break;
				}
				if (charAt == '/') {
					lineCount++;
					continue;
				}

				// A name line may not be followed by another line starting with a quote.
				if (nameCanBeRead) { //first char in line
					nameCanBeRead = false;
					if (line.charAt (0) == '"') {
						closeFile ();
						throw new ReadFileException ("", "unexpected '\"' character");
					}
				}

				// readLine keeps the terminator, so the closing quote sits at length-2 and
				// substring(1, length-2) drops both quotes and the terminator; without a quoted
				// line, "type N" is stored.
				if (checkName) {
					checkName = false;
					if ((line.charAt (0) == '"') && (line.charAt (line.length ()-2) == '"')) {
						param.varNamesHash.put 
							(new Integer (checkNameAtomsNum), 
							 line.substring (1, line.length ()-2));
						lineCount++;
						nameCanBeRead = true;
						continue;
					}
					param.varNamesHash.put
						(new Integer (checkNameAtomsNum),
						 new StringBuffer ("type ").append (checkNameAtomsNum).toString ());
				}
							

				line = line.substring (i);

				if (!Character.isDigit (charAt)) {
					// Sections 0, 1, 2 and 7 must hold data before the next header.
					if ((!dataFound)&&((keywordsIndex == 0) || (keywordsIndex == 1)||
							(keywordsIndex == 2) || (keywordsIndex == 7))) {
						closeFile ();
						missedDataAlert (bcp, keywordsIndex);
						return true;
					}
					// Leaving the types section: all types are known, so the id index, collision
					// tables and colors can be built.
					if (keywordsIndex == 2) {
						makeTypesIndexArray ();
						makeColl ();
						makeColors ();
					} else 
						if ((keywordsIndex == 7) && (atomsNum != atoms.nAtom)) { 
							closeFile ();
							return true;
						}
					if (keywordsIndex == 9) {
						if (line.startsWith ("Temperature")) {
							param.showTemperature = true;
							param.temperatureName = getEnding (line, "Temperature");
							lineCount++;
							continue;
						}
						if (line.startsWith ("Volume")) {
							param.showVolume = true;
							param.volumeName = getEnding (line, "Volume");
							lineCount++;
							continue;
						}
						if (line.startsWith ("Number of Atoms")) {
							param.showNumberOfAtoms = true;
							param.numberOfAtomsName = getEnding (line, "No. of");
							lineCount++;
							continue;
						}
						// A parameter line is consumed; if it also starts with the next header,
						// the selection is finalized and the line falls through as that header.
						if (setParameters (line, lineCount)) {
							lineCount++;
							if ((keywordsIndex + 1 >= keywords.keywords.length) ||
								!line.startsWith (keywords.keywords[keywordsIndex+1]))
								continue;
							param.allocParamIndex ();
							param.setIndexArrays (atoms, paramIndex, paramVar);
						}
					} else 
						if (keywordsIndex == 10) {
							try {
								// Drops the terminator kept by readLine.
								line = line.substring (0, line.length ()-1);
							} catch (StringIndexOutOfBoundsException e) {
							}
							param.setRealUnitsName (line);
							continue;
						}
								
					// Headers are matched in order and optional ones may be skipped, but a line
					// whose first letter matches a skipped header without matching it is an error;
					// reaching index 11 ends reading.
					keywordsIndex++;
					oldKeywordsIndex = keywordsIndex;
					if (keywordsIndex == keywords.keywords.length) 
						break;
					for ( ;; ) {
						if (line.startsWith (keywords.keywords[keywordsIndex]))
							break;
						else
							if (line.charAt (0)==
								keywords.keywords[keywordsIndex].charAt (0)) {
								closeFile ();
								throw new ReadFileException ("", "unknown error");
							}
						if (++keywordsIndex == 11) 
							break;
					}
					if (keywordsIndex == 11) 
						break;

					// A mandatory section cannot be skipped over.
					if (((oldKeywordsIndex == 0)||(oldKeywordsIndex == 1)||
						(oldKeywordsIndex == 2) || (oldKeywordsIndex == 7)) &&
						(keywordsIndex != oldKeywordsIndex)) {
						closeFile ();
						System.out.println ("!!!!!error: lost 1,2,3 or 7keyword");
						return true;
					}

					// Entering the types section: countTypes sizes the type, collision and
					// reaction arrays before any type line is parsed.
					if (keywordsIndex == 2) {
						int tc = countTypes (trueCharCount);
						if (tc == 0) {
							return true;
						} else
							atoms.allocTypesArrays (tc);
						collData.setInternLength (tc);
						reaction.allocMemory (atoms.nAtom, tc);
					}

					// atomsNum now counts data lines of the new section.
					atomsNum = 0;
					dataFound = false;
				} else { //Char 0-9

					// Data before any header.
					if (keywordsIndex == -1) {
						closeFile ();	
						throw new ReadFileException ("", "unknown error");
					}
					if (readData (bcp, lineCount, keywordsIndex, line.toCharArray())) {
						closeFile ();
						return true;
					}
					atomsNum++;
					dataFound = true;
					if (keywordsIndex == 7) 
						if (atomsNum > atoms.nAtom && charCount != charCountMax) {
							closeFile ();
							return true;
						}
				} //Char 0-9

				lineCount++;
			} //for ( ... )
			System.out.println (param.varNamesHash.toString ());

			// Reading must have reached the atom list.
			if (keywordsIndex < 7) {
				closeFile ();
				return true;
			}

			closeFile ();

			// Derived setup after closing: sysInf computes values from maxDist, and cells and
			// coordinate size follow from them.
			sysInf.initAndCheckValues (maxDist);
			atoms.setCells (sysInf.cellSize, sysInf.cellsInRow[0], sysInf.cellsInLevel);
			atoms.rCoord.setSize (sysInf.size);

			if (param.getBurning ())
				atoms.initBondDecr ();
			return false;
		} catch (ReadFileException e) {
			closeFile ();
			// Rethrown with trueLineCount so the message carries the position in the file.
			throw new ReadFileException (e, trueLineCount);
		}
	}

	/**
	 * Maps each type id to its row, e.g. types {2, 5} give typesIndex [-1, -1, 0, -1, -1, 1].
	 */
	void makeTypesIndexArray () {
		short max = 0;
		
		for (int i=0; i<typeCount; i++)
			if (atoms.types[i] > max)
				max = atoms.types[i];
		typesIndex = new int [max+1];
		for (int i=0; i<typesIndex.length; i++)
			typesIndex[i] = -1;
		for (int i=0; i<typeCount; i++)
			typesIndex[atoms.types[i]] = i;

		atoms.setTypesIndex (typesIndex);
	}

	void makeColors () {
       		// Sized by the number of types and by the id range.
       		color.allocMemory (atoms.types.length, typesIndex.length);
		color.setIndex (atoms.types);
	}

	/**
	 * Builds the collision tables over the id range and sets defaults for each unordered pair of
	 * types: elastic distance from summed radii (column 1), bond distance from summed column 2,
	 * e.g. radii 0.5 and 0.7 give 1.2; maxDist tracks the largest.
	 */
	void makeColl () {
        	collTypes.allocExtColl (typesIndex.length);
        	collTypes.allocBondColl (typesIndex.length);
        	short fbCount = collTypes.makeColl (atoms.types);

        	for (int i=0; i<atoms.types.length; i++)
			for (int j=i; j<atoms.types.length; j++) {
				double d = atoms.atomsTypes[j][1] + atoms.atomsTypes[i][1];
				if (d > maxDist)
					maxDist = d;
				collData.setDefault (collTypes.extColl[atoms.types[i]][atoms.types[j]],
						 atoms.atomsTypes[j][0], atoms.atomsTypes[i][0],
						 d);
				double d1 = atoms.atomsTypes[j][2] + atoms.atomsTypes[i][2];
				if (d1 > maxDist)
					maxDist = d1;
				collData.setBondDefault (collTypes.bondColl[atoms.types[i]][atoms.types[j]],
						atoms.atomsTypes[j][0], atoms.atomsTypes[i][0],
						d, d1);
			}
        	collData.resetNumberEColl ();
        	// fbCount returned by collTypes.makeColl becomes the first bond collision index.
        	collData.setFirstBondColl (fbCount);
        	collData.resetNumberEBondColl ();
	}
	

	/**
	 * Returns the given name unchanged, so the display name is the fixed second argument, e.g.
	 * "No. of" for the number of atoms line.
	 */
	String getEnding (String str, String name) {
		return name;
	}


	/**
	 * Returns the next line including its terminator byte, or null at end of input or on a read
	 * error; with checkLines each LF advances trueLineCount, so a CRLF counts once.
	 */
	String readLine (boolean flag, boolean checkLines) {
					int	charCountPast;
					String str = null;

		if (charCount == charCountMax) {
			return null;
		}

		// Refills before the first read, or when file data remains and fewer than 256 bytes are
		// left after the cursor.
		if (!((fileFlag != 0)&&((fileFlag==fileLength) ||
		    (charCount<charBuffer.length-256)))) {
			 // refill the buffer near its end while file data remains
			if (readBuffer ())
				return null;
		}

		charCountPast = charCount;
		charCount++;
		
		for ( ;; )
			if (charCount == charCountMax)
				break;
			else if ((charBuffer [charCount]==10)||
				 (charBuffer [charCount]==13))
				break;
			else
				charCount++;

		// count lines for error reporting
		if (checkLines && (charBuffer [charCount]==10))
			trueLineCount++;

		// Text from the byte after the previous terminator through this terminator; the byte
		// constructor with hibyte 0 maps each byte to the char of the same value.
		str = new String (charBuffer, 0, 
				charCountPast+1, 
				charCount-(charCountPast+1)+1);

		return str;
	}

	/**
	 * Moves the unread tail after charCount to the front and fills the buffer from the file,
	 * either to full size or with all remaining file bytes when they fit; returns true on an
	 * IOException.
	 */
	boolean readBuffer () {
					int	charCountDest = 0, count;

		if ((fileLength-fileFlag+(charBuffer.length-charCount-1))>charBuffer.length) {
			if (fileFlag != 0) {
				for (int i=charCount+1; i<charBuffer.length; i++)
					charBuffer[charCountDest++] = charBuffer[i];
				// Tail length is length-(charCount+1), so reading charCount+1 bytes fills the
				// buffer exactly.
				count = charCount + 1;
			} else
				count = charBuffer.length;
		} else {
			if (fileFlag != 0)
				for (int i=charCount+1; i<charBuffer.length; i++)
					charBuffer[charCountDest++] = charBuffer[i];
			count = fileLength - fileFlag;
		}	

		try {
			file.read (charBuffer, charCountDest, count);
		} catch (IOException e) {
			closeFile ();
			return true;
		}
	
		fileFlag += count;
			
		charCountDest += count;
		// -1 makes the next readLine start at byte 0.
		charCount = -1;
		charCountMax = charCountDest;

		return false;
	}

	void missedDataAlert (BCP bcp, int keywordsIndex) {
		new Alert (bcp, new StringBuffer ("we can't "+
					"find data after keyword: ").
					append (keywords.keywords[keywordsIndex]).toString (),
					-1);
	}
}
