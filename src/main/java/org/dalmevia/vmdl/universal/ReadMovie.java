/*
 * Reads a binary atom-movie file through a RandomAccessFile. readHeader parses the magic word,
 * frame count, box sizes, atom types, atoms, bonds and parameter names, and records where the
 * first frame starts; after that, readFrame, slideBack and skipFrames move forward, backward or to
 * a chosen frame, writing types, radii, bonds and coordinates into a SimpleAtoms and parameter
 * values into GraphParameters. Frame start offsets, and the frames where atom types or bonds last
 * changed, are learned only as the file is read forward or scanned ahead by getUnknownInf, so a
 * jump can reload the right types and bonds through renewTypes and renewBonds before seeking.
 * Every low-level reader closes the file on an IOException, which sets fail, so callers test fail
 * after each read. The navigation, seek and skip methods return true on error. openFile must
 * succeed and readHeader must return a nonzero dimension before frames are read, since the header
 * sizes the arrays and the shared byte buffer.
 */
package org.dalmevia.vmdl.universal;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Читает файлы с кинолентой.
 */
class ReadMovie {
   
    /**
     * Null while no file is open; closeFile nulls it and sets fail, which is how every read helper
     * reports an IOException.
     */
    RandomAccessFile file;

    // short - 16 int - 32 long - 64

    // Номер текущего кадра
    short frameNumber;

    // Максимальный номер кадра
    short maxFrameNumber;

    // Позиция в файле начала массива разновидностей атомов (после числа атомов)
    int partHeaderLength;

    // Массив позиций начал кадров
    long frameLength[];

    // Number of last frame wich has a new atoms types
    short[] newTypes;
    
    // Number of last frame wich has a new bond
    short[] newBonds;

    // Максимальный номер обработанного кадра
    short frameSave;

    // версия формата
    short version;
    
    // Масштабный коэффициент для перевода целочисленных координат в реальные
    double scaleFactor[];

    // Для атомов
    SimpleAtoms atoms;

    // Для параметров
    GraphParameters param;

    // procces error
    boolean fail;
    
    // Индикатор что функция getUnknownInf() нужно прекратить выполнение
    boolean stopGetInf;

    // Размерность пространства
    byte nDim;

    /**
     * Shared read buffer, allocated by readHeader to 2 * nDim * nAtom bytes; type arrays use its
     * first 2 * nAtom bytes and coordinate arrays all of it, so it must exist before any frame is
     * read.
     */
    byte[] bytes;

    /**
     * Starts with fail set, meaning no file is open, so the first openFile skips closeFile;
     * scaleFactor gets one slot per axis.
     */
    ReadMovie() {
        System.out.println("i'm in ReadMovie");
        file = null;
        fail = true;
        stopGetInf = false;
        scaleFactor = new double[3];
    }

    /**
     * Returns true when the file cannot be opened and false on success; an open file is closed
     * first, and the frame position and scan count restart at zero, so readHeader must run next
     * before any frame read.
     */
    boolean openFile(String fileName, String directory) {
        System.out.println("i'm in openFile");
        File f = new File(directory, fileName);
        if (fail == false) {
            closeFile();
        }
        try {
            file = new RandomAccessFile(f, "r");
        } catch (IOException e) {
            return true;
        }
        fail = false;
        frameNumber = 0;
        frameSave = 0;

        return false;
    }

    /**
     * Returns at once when no file is open; an exception from close is ignored and fail is set
     * regardless, so any caller checking fail after a read sees the failure.
     */
    synchronized void closeFile() {
        if (file == null) {
            return;
        }
        try {
            file.close();
        } catch (IOException e) {
        }
        fail = true;
        file = null;
        System.out.println("closeFile");
    }

    /**
     * Parses the header in file order and returns the space dimension, 2 or 3, or 0 when a read
     * fails or a value is out of range, with fail set in each such case. It fills scFactor with
     * the absolute box sizes, fills atoms and param, sizes the colour table in c, and sums the
     * header length in l so frameLength[0] ends at the first frame's offset.
     */
    byte readHeader(SimpleAtoms atoms, double[] scFactor, Colors c, GraphParameters param) {
        nDim = 0;
        
        this.param = param;

        String word = new String("BCPkino");
        // The first seven bytes are the magic word, compared without regard to case; one spelling
        // selects version 0 with raw integer coordinates, the other version 1 with scaled
        // coordinates, and a failed read gives null and falls to the rejecting branch.
        String w = readString( (byte) word.length() );
        System.out.println("password = "+w);
        if (word.equalsIgnoreCase(w)) {
            version = 0;
        } else {
            if ("BCPkina".equalsIgnoreCase(w)) {
                version = 1;
            } else {
                fail = true;
                return nDim;
            }
        }
        System.out.println("version = "+version);

        if (fail) {
            return nDim;
        }

        int l;

        // Позиция конца прочитанной части заголовка в файле
        l = 7;

        this.atoms = atoms;

        // maxFrameNumber sizes the three per-frame arrays, so zero or a negative count closes the
        // file.
        maxFrameNumber = readShort();
        if (fail) {
            return nDim;
        }

        l += 2;
        System.out.println("maxFrameNumber = "+maxFrameNumber);
        if (maxFrameNumber <= 0) {
        	closeFile();
        	return nDim;
        }
        frameLength = new long[maxFrameNumber];
        newTypes = new short [maxFrameNumber];
        newBonds = new short [maxFrameNumber];

        // Размеры окна
        double wSize = readDouble();
        // A negative first size only turns off the volume display; its absolute value is still
        // used as the box size.
        if (wSize < 0.0) {
        	param.movShowVol = false;
        } else {
        	param.movShowVol = true;
        }
        
        // vol is the product of the absolute sizes, e.g. 10 x 20 x 0 gives 200 because a zero
        // third size is left out, and it is published through the static
        // MovieRealUnitsWindow.volume.
        float vol = 1F;
        scFactor[0] = Math.abs(wSize);
        vol *= scFactor[0];
        if (fail) {
            return nDim;
        }
        scFactor[1] = Math.abs(readDouble());
        vol *= scFactor[1];
        if (fail) {
            return nDim;
        }
        
        scFactor[2] = Math.abs(readDouble());
        // Нулевой третий размер означает двумерное пространство
        if (scFactor[2] != 0.0) vol *= scFactor[2];
        if (fail) {
            return nDim;
        }

        MovieRealUnitsWindow.volume = vol;
        
        // Coordinates are unsigned 16-bit values, so dividing each size by 65536 maps 0..65535
        // onto the box: with a size of 10.0 a stored 32768 becomes 5.0 in readFrame for version 1.
        int scf = 1 << 16;
        for (int count=0; count<3; count++) {
            scaleFactor[count] = scFactor[count]/(double)scf;
        }

        l += 24;

        // Множитель MD-времени
        param.setDeltaT(readDouble());
        if (fail) {
            return nDim;
        }

        l += 8;

        // Информация о разновидностях атомов
        short typeNumber = this.readShort();
        if (fail) {
            return nDim;
        }
        if (typeNumber < 0) {
            closeFile();
            return nDim;
        }
        l += 2;

        this.atoms.allocTypesArrays( typeNumber );

        for (int count=0; count<typeNumber; ++count) {
            this.atoms.setTypesArray( count, readShort() );
            if (fail) {
                return nDim;
            }
        }
        // Позиция конца прочитанной части заголовка в файле
        l += 2*typeNumber;

        // Type ids must be non-negative because they index typesIndexArray, which gets maxType + 1
        // entries.
        short maxType = 0;
        for (int count=0; count<typeNumber; ++count) {
        	if (this.atoms.types[count] < 0) {
        		closeFile();
        		return nDim;
        	}
        	if (this.atoms.types[count] > maxType) {
        		maxType = this.atoms.types[count];
        	}

        }
        // Maps a type id to its position in the header list: ids 3 and 7 give 8 entries with [3] =
        // 0 and [7] = 1; a repeated id keeps its last position and unlisted ids stay 0.
        int[] typesIndexArray = new int[maxType+1];
        
        for (int count=0; count<typeNumber; ++count) {
        	typesIndexArray[this.atoms.types[count]] = count;
        }
        
        this.atoms.setTypesIndex( typesIndexArray );
        
        c.allocMemory(typeNumber,maxType+1);
        c.setIndex(this.atoms.types);

        // Each type's double goes to column 1 of its atomsTypes row, the value later copied to
        // each atom of that type as its radius.
        for (int count=0; count<typeNumber; ++count) {
            this.atoms.setAtomsTypesArray(count,1,readDouble());
            if (fail) {
                return nDim;
            }
        }
        l += 8*typeNumber;

        // Полное число атомов
        // Знак свойт инд-р "показывать число атомов"
        short atomNumber = this.readShort();
        // Short.MIN_VALUE is rejected since Math.abs leaves it negative; otherwise the sign only
        // decides whether the atom count is shown.
        if ( atomNumber == Short.MIN_VALUE ) {
        	closeFile();
        	return nDim;
        }
        if ( atomNumber < 0 ) {
        	param.movShowCount = false;
        } else {
        	param.movShowCount = true;
        }
        this.atoms.setNAtom( (short)Math.abs(atomNumber) );
        if (fail) {
            return nDim;
        }
        l += 2;

        /**
         * Выделение памяти под массивы в объекте Atoms
         */
        this.atoms.simpleAllocMemory();

        // Marks where the per-atom type list starts; renewTypes seeks here to reload header types,
        // and renewBonds seeks 2 * nAtom bytes further to the header bond lists.
        partHeaderLength = l;

        for (int count=0; count<this.atoms.nAtom; ++count) {
            this.atoms.setType(count, this.readShort());
            if (fail) {
                return nDim;
            }

            // A type outside typesIndex would index out of bounds in the radius lookup, so it
            // closes the file instead.
            if (!isKnownType(this.atoms.type[count])) {
                closeFile();
                return nDim;
            }
            double radius = this.atoms.atomsTypes[ this.atoms.typesIndex[this.atoms.type[count]] ][1];
            this.atoms.setRadius( count, radius );
            if (fail) {
                return nDim;
            }

        }
        l += 2*this.atoms.nAtom;

        // Each bond list is the atom's own number, then partner numbers, closed by repeating its
        // own number: 3 5 8 3 gives bonds 3-5 and 3-8, and 4 4 gives none. Exactly nAtom lists are
        // read, and frames use the same format.
        for (int count=0; count<this.atoms.nAtom; ++count) {
            short atom = this.readShort();
            if (fail) {
                return nDim;
            }
            l += 2;
            
            short read = this.readShort();
            if (fail) {
                return nDim;
            }
            l += 2;
            
            while( read != atom ) {
                this.atoms.bond.setBond(true,atom,read);
                read = this.readShort();
                if (fail) {
                    return nDim;
                }
                l += 2;
            }

        }

        // Число параметров; отрицательное значение означает,
        // что далее записана система реальных единиц
        int paramCount = this.readShort();
        if (fail) {
            return nDim;
        }
        
        l += 2;
        
        // Only -32768 turns into a count above Short.MAX_VALUE, which the cast to short at
        // setMaxParamNumber could not hold.
        if ( paramCount<0 ) {
        	paramCount *= -1;
        	if (paramCount > Short.MAX_VALUE) {
        		closeFile();
        		return nDim;
        	}
        	// Читаем имя системы единиц
        	short len = this.readShort();
        	if (fail) {
        		return nDim;
        	}
        	l += 2;
        	
        	// Names are a short length then that many bytes; the length is cast to byte, so
        	// lengths over 127 turn negative and make readString close the file.
        	this.param.setRealUnitsName( this.readString(((byte)len)) );
        	if (fail) {
        		return nDim;
        	}
        	l += len;
        	
        	// Читаем коэффициенты
        	for (int count=0; count<3; count++) {
        		this.param.setRealUnitsCoef(count,this.readDouble());
        		if (fail) {
        			return nDim;
        		}
        	}
        	l += 24;
        	// Runs only after all three coefficients that follow the units name are stored.
        	this.param.initRealUnits();
        }
        
        this.param.setMaxParamNumber((short)paramCount);
        if (this.param.maxParamNumber != 0) {
        	for (int count=0; count<this.param.maxParamNumber; count++) {
        		short len = this.readShort();
        		if (fail) {
        			return nDim;
        		}
        		l += 2;
        		
        		this.param.setParamName(count,this.readString((byte)len));
        		if (fail) {
        			return nDim;
        		}
        		l += len;
        	}
        }
        
        // A zero third size, already left out of the volume, selects two dimensions; the buffer
        // then holds one frame of coordinates, two bytes per axis per atom, which also covers a 2
        // * nAtom byte type array.
        if (scFactor[2] == 0.0) {
            nDim = 2;
        } else {
            nDim = 3;
        }
        bytes = new byte[2*nDim * this.atoms.nAtom];
        
        // The header length becomes the first frame's offset; later offsets are added one frame at
        // a time.
        frameLength[0] = l;

        return nDim;
    }

    /**
     * Reads the frame at frameNumber, the index of the next frame to read, and leaves frameNumber
     * one higher. Returns true on an error or once the last frame going forward, or frame 0 going
     * backward, has been read; returns false otherwise, including when a backward step was stopped
     * by setStopGetInf before any frame was read.
     */
    boolean readFrame(boolean backward, boolean setAtomsDistr) {

        if (backward) {
            if ( this.slideBack() ) {
                return true;
            }
            if (stopGetInf) {
                return false;
            }
        } else {
            // Reading forward past the last frame wraps to frame 0; the types and bonds of frame
            // maxFrameNumber - 1 are still loaded, so they are reloaded for frame 0 when the
            // recorded change frames differ, then the file seeks back to frameLength[0].
            if (frameNumber == maxFrameNumber) {

                // Переходим к началу данных на ленте
                frameNumber = 0;
                
                // проверяем является ли самый первый кадр обновленным
                // если нет то
                // если номер первого обновленного кадра отличается от послдней
                // обновляем типы
                if ( (newTypes[frameNumber] != newTypes[maxFrameNumber-1]) &&
                		renewTypes(frameNumber)) {
                	return true;
                }
                
                // Тоже с набором связей
                if ((newBonds[frameNumber] != newBonds[maxFrameNumber-1]) &&
                		renewBonds(frameNumber, maxFrameNumber-1)
                ) {
                	return true;
                }
                
                if (this.seek(frameLength[frameNumber])) {
                    return true;
                }
            }
        }
        boolean bool;
        // l counts this frame's bytes, starting with the types flag, so the next frame's offset
        // can be stored at the end.
        int l = 1;

        bool = readBoolean();
        if (bool) {
            // Если нужно, то изменяем разновидность атомов
            if (fail) {
                return true;
            }

            // Types are big-endian unsigned 16-bit values; a negative byte gets 256 added, so
            // bytes 0x01 and 0xF4 give 1 * 256 + 244 = 500.
            if (readByteArray(2*atoms.nAtom)) return true;
            int offset = 0;
            for (short count=0; count<atoms.nAtom; ++count) {
                int b1 = bytes[offset];
                if (b1<0) b1 += 256;
                int b2 = bytes[offset+1];
                if (b2<0) b2 += 256;
                int t = (b1<<8) + b2;
                if (!isKnownType(t)) {
                    closeFile();
                    return true;
                }
                atoms.setType(count,(short)t);
                double q = atoms.atomsTypes[ atoms.typesIndex[t] ][1];
                atoms.setRadius(count,q);
                offset +=2;
            }
            l += 2*atoms.nAtom;
        	// Change frames are recorded only while the file is not fully scanned and only going
        	// forward, where frameNumber is the frame being read.
        	if ( frameSave < maxFrameNumber ) {
        		if (!backward) {
        			newTypes[frameNumber] = frameNumber;
        		}
        	}
        } else {
            if (fail) {
                return true;
            }
            // A frame without new types inherits its predecessor's change frame; frame 0 keeps its
            // initial 0, which renewTypes takes as the header types.
            if ( frameSave < maxFrameNumber && frameNumber>0 && !backward ) {
            	newTypes[frameNumber] = newTypes[frameNumber-1];
            }
        }

        // именился ли набор связей ?
        bool = readBoolean();
        if (bool) {
            // Если да, то считываем его
            if (fail) {
                return true;
            }
            atoms.bond.reset();
            for (short i=0; i<atoms.nAtom; ++i) {
                short atom = readShort();
                if (fail) {
                    return true;
                }
                l += 2;
                short search = readShort();
                if (fail) {
                    return true;
                }
                l += 2;
                while( search != atom ) {
                    atoms.bond.setBond(true,atom,search);
                    search = readShort();
                    if (fail) {
                        return true;
                    }
                    l += 2;
                }
            }
        	if ( frameSave < maxFrameNumber ) {
        		if (!backward) {
        			newBonds[frameNumber] = frameNumber;
        		}
        	}
        } else {
            if (fail) {
                return true;
            }
            if ( frameSave < maxFrameNumber && frameNumber>0 && !backward ) {
            	newBonds[frameNumber] = newBonds[frameNumber-1];
            }
            // Если нет, то использум имеющийся
        }

        // Adds the bonds flag byte; bond list bytes were counted as they were read.
        l += 1;
        // Считываем массив координат
        if (readByteArray(bytes.length)) return true;
        int offset = 0;
        for (short i=0; i<atoms.nAtom; ++i) {
            for (short j=0; j<nDim; ++j) {
                int b1 = bytes[offset];
                if (b1<0) b1 = 256 + b1;
                int b2 = bytes[offset+1];
                if (b2<0) b2 = 256 + b2;
                int q = (b1<<8) + b2;
                // Coordinates use the same two-byte decoding as types; version 0 stores them as
                // raw integers, version 1 multiplies by the per-axis scale factor from readHeader.
                if (version==0) {
                    atoms.setCoord(i,j,q);
                } else {
                    atoms.setCoord(i,j,q*scaleFactor[j]);
                }
                offset += 2;
            }
        }
        l += 2*nDim*atoms.nAtom;

        // Each frame carries one double per parameter; makeStep is told the direction, and
        // updateAvgStep runs only when setAtomsDistr is set.
        if (param.maxParamNumber != 0) {
        	for (short i=0; i<param.maxParamNumber; i++) {
        		param.setData(i,readDouble(),setAtomsDistr);
        		if (fail) {
        			return true;
        		}
        	}
        	l += 8*param.maxParamNumber;
        	param.makeStep(backward);
        	if (setAtomsDistr) {
        		param.updateAvgStep();
        	}
        }

        // Считываем длину хвоста (хвоста =-) )
        short extTail = readShort();

        if (fail) {
            return true;
        }
        l += 2;

        // The tail length lets a frame carry extra bytes this reader skips; they still count
        // toward the frame length.
        if (skipBytes(extTail)) {
            return true;
        }
        l += extTail;
        
        frameNumber++;

        // frameSave grows only when this read went one past the frames already scanned, so
        // rereading earlier frames leaves it unchanged.
        if ( frameSave < maxFrameNumber && frameSave < frameNumber) {
            frameSave++;
        }

        if (((frameNumber == maxFrameNumber) && !backward) || ((frameNumber == 1) && backward)) {
            // Это был последний кадр
            return true;
        }

        // The next offset is stored only when this read reached the end of the scanned part: after
        // first reading frame 0, frameSave and frameNumber are 1 and frameLength[1] =
        // frameLength[0] + l.
        if ( (frameSave < maxFrameNumber) && (frameSave == frameNumber) ) {
            frameLength[frameNumber] = (long)l + frameLength[frameNumber - 1];
        }
        
        return false;
    }

    /**
     * Positions the file at the frame before the one shown last: after showing k, frameNumber is k
     * + 1 and becomes k - 1, so with 10 frames 5 gives 3, and 1 gives -1, which wraps to 9. A
     * frameNumber of 0, where nothing has been read, goes to -1 rather than -2 so the last frame
     * is shown. Returns true on error, false after a stop request, leaving stopGetInf set for
     * readFrame.
     */
    boolean slideBack() {
    	
        stopGetInf = false;

        if (frameNumber == 0) {
            frameNumber = -1;
        } else {
            frameNumber -= 2;
        }

        if (frameNumber < 0) {
            frameNumber += maxFrameNumber;
        }
        
        // Offsets and change points from frameSave on are not known yet and must be found by
        // scanning.
        if ( ( frameSave < maxFrameNumber ) && (frameNumber >= frameSave) ) {
            // нужно узнать размеры кадров, которые еще не считал
            if (getUnknownInf()) {
                return true;
            }
            if (stopGetInf) {
                return false;
            }
        }

        // nextFrame is the frame shown last, whose types and bonds are loaded; with 10 frames, a
        // target of 9 gives 0.
        short nextFrame = (short)(frameNumber+1);
        if (nextFrame >= maxFrameNumber) {
            nextFrame -= maxFrameNumber;
        }

        // renewBonds gets the same frame pair as the types test, so it can tell whether renewTypes
        // just left the file at that frame's bond flag.
        if ( (newTypes[frameNumber] != newTypes[nextFrame]) && renewTypes(frameNumber) ) {
        	return true;
        }
        
        if ( (newBonds[frameNumber] != newBonds[nextFrame]) && renewBonds(frameNumber,nextFrame) ) {
        	return true;
        }
        
        // Seeks to the target frame whenever it gets here, since renewTypes, renewBonds and
        // getUnknownInf may have moved the file.
        if ( this.seek(frameLength[frameNumber]) ) {
            System.out.println("seek failed !!! frameNumber = "+frameNumber+"   "+frameLength[frameNumber]);
            System.out.println("frameSave = "+frameSave);
            return true;
        }
        return false;
    }

    /**
     * Backward sets frameNumber to dn + 1, mapping maxFrameNumber + 1 to 1, so that the backward
     * read that follows shows frame dn: dn 10 with 10 frames gives 1, from which slideBack reaches
     * the last frame. Forward keeps dn and maps maxFrameNumber to 0, so the read that follows
     * shows frame dn + 1.
     */
    boolean skipFrames(boolean backward, short dn) {
        short oldFrameNumber = frameNumber;
        frameNumber = dn;
        if (backward) {
            frameNumber +=1;
            if (frameNumber > maxFrameNumber) {
                frameNumber -= maxFrameNumber;
            }
        } else {
            if (frameNumber == maxFrameNumber) {
                frameNumber = 0;
            }
        }

        // The scan runs until frameSave passes frameNumber, so frameLength[frameNumber] and the
        // change frames of frameNumber - 1 are then known: jumping forward to 7 with frameSave 3
        // scans frames 3 to 7.
        if ( ( frameSave < maxFrameNumber ) && (frameNumber > frameSave) ) {
            // нужно узнать размеры кадров, которые еще не считал
            if (this.getUnknownInf()) {
                return true;
            }
            if (stopGetInf) {
                return false;
            }
        }

        // n1 is the frame read last, whose types and bonds are loaded; n2 is the frame whose types
        // and bonds get loaded, as if it had just been read.
        short n1 = (short)(oldFrameNumber - 1);
        // n1 is clamped at 0 when nothing has been read; forward n2 is clamped the same way for a
        // jump to frame 0, while backward frameNumber is at least 1 for dn from 0 to
        // maxFrameNumber.
        if (n1 < 0) n1 = 0;
        short n2;
        if (backward) {
        	n2 = (short)(frameNumber - 1);
        } else {
        	n2 = (short)(frameNumber - 1);
        	if (n2 < 0) n2 = 0;
        }
        
        if ( (newTypes[n2] != newTypes[n1]) && renewTypes(n2) ) {
        	return true;
        }
        
        if ( (newBonds[n2] != newBonds[n1]) && renewBonds(n2,n1) ) {
        	return true;
        }
        
        // Going backward frameNumber may stand at maxFrameNumber; slideBack seeks then.
        if (frameNumber < maxFrameNumber && this.seek(frameLength[frameNumber])) {
            return true;
        }

        return false;
    }

	/**
	 * Reads a 2 * nAtom byte type array from the current position, decoded as in readFrame, and
	 * sets each atom's type and radius; a short read or an unknown type closes the file and
	 * returns true.
	 */
	boolean setTypes() {
		
		if (readByteArray(2*atoms.nAtom)) return true;
        int offset = 0;
        for (short count=0; count<atoms.nAtom; ++count) {
            int b1 = bytes[offset];
            if (b1<0) b1 = 256 + b1;
            int b2 = bytes[offset+1];
            if (b2<0) b2 = 256+b2;
            int b = (b1<<8) + b2;
            if (!isKnownType(b)) {
                closeFile();
                return true;
            }
            atoms.setType(count,(short)b);
            double r = atoms.atomsTypes[ atoms.typesIndex[b] ][1];
            atoms.setRadius(count,r);
            offset +=2;
        }
        
        return false;
	}

	/**
	 * Loads the types in effect at frame f: newTypes[f] names the frame that last carried a type
	 * array, with 0 meaning the header list at partHeaderLength, where no flag precedes the array.
	 * Otherwise it seeks to that frame and reads its types flag first. On success the file is left
	 * just after the type array, where renewBonds may continue without seeking.
	 */
	boolean renewTypes(int f) {

		boolean b;
		short typesFrame = newTypes[f];		
		
    	if (typesFrame == 0) {
    		if (this.seek(partHeaderLength)) {
    			return true;
    		}
    		b = true;
    	} else {
    		if (this.seek(frameLength[typesFrame])) {
    			return true;
    		}
    		b = readBoolean();
    		if (fail) {
    			return true;
    		}
    	}

    	if (b) {
    		if (this.setTypes()) {
    			return true;
    		}
    	} else {
    		System.out.println("newTypes Failed");
    	}
    	
    	return false;
    }
    
	/**
	 * Reads nAtom bond lists from the current position in the header's format and adds each bond;
	 * callers reset the bond set first. Returns true if a read fails.
	 */
	boolean setBonds() {
		
        for (short i=0; i<atoms.nAtom; ++i) {
            short atom = readShort();
            if (fail) {
                return true;
            }
            short search = readShort();
            if (fail) {
                return true;
            }
            while (search != atom) {
                atoms.bond.setBond(true,atom,search);
                search = readShort();
                if (fail) {
                    return true;
                }
            }
        }
		
		return false;
	}

	/**
	 * Loads the bonds in effect at frame f; n must be the frame paired with f in the caller's
	 * renewTypes test. When that test differed and f's bonds last changed in the frame that also
	 * set its types, renewTypes has just left the file after that type array, so no seek is done.
	 * Otherwise it seeks to the frame start and skips a flagged type array, or for frame 0 seeks
	 * to the header bond lists, which have no flag.
	 */
	boolean renewBonds(int f, int n) { 
    	boolean bool;

    	boolean bool1;
    	boolean seekBonds = true;
    	short bondsFrame = newBonds[f];
    	
    	if (newTypes[f] != newTypes[n]) {
    		if (bondsFrame == newTypes[f]) {
    			seekBonds = false;
    		}
    	}
    	
    	if (bondsFrame == 0) {
    		if (seekBonds) {
    			if ((this.seek(partHeaderLength + 2*atoms.nAtom))) {
    				return true;
    			}
    		}
    		bool1 = true;
    	} else {
    		if (seekBonds) {
    			if (this.seek(frameLength[bondsFrame])) {
    				return true;
    			}
    			bool = readBoolean();
    			if (bool) {
    				if (fail) {
    					return true;
    				}
    				if (this.skipBytes(2*atoms.nAtom)) {
    					return true;
    				}		
    			}
    		}
    		bool1 = readBoolean();
    		if (fail) {
    			return true;
    		}
    	}
    	
    	if (bool1) {
    		atoms.bond.reset();
    		if (this.setBonds()) {
    			return true;
    		}
    	} else {
    		System.out.println("newBonds Failed");
    	}
    	
    	return false;
    }
    
    /**
     * Only sets the flag; getUnknownInf sees it at the start of its next frame and stops, after
     * which slideBack and skipFrames return false without seeking.
     */
    void setStopGetInf() {
        stopGetInf = true;
    }

    /**
     * Scans forward from the furthest frame whose start is known. It skips the data but fills
     * newTypes, newBonds and frameLength until frameSave passes frameNumber, so that frame is
     * scanned too, or the last frame is scanned, or setStopGetInf is called. The file is left
     * inside the scanned part, so callers seek before reading a frame.
     */
    boolean getUnknownInf() {
        // The flag is cleared on entry, so only a request made during this scan stops it.
        stopGetInf = false;
        if (this.seek(frameLength[frameSave])) {
            return true;
        }
        boolean bool;
        int l;
        do {
            if (stopGetInf) {
                break;
            }

            // l counts this frame's bytes as in readFrame, starting at 1 for the types flag.
            l = 1;

            bool = readBoolean();
            if (bool) {
                // Пропускаем массив с разновидностями атомов
                if (fail) {
                    return true;
                }

                if (skipBytes(2*atoms.nAtom)) {
                    return true;
                }
                l += 2*atoms.nAtom;
                newTypes[frameSave] = frameSave; 
            } else {
                if (fail) {
                    return true;
                }
            	// экземпляр имеет разновидности атомов такие же что и предыдущий
            	if (frameSave>0) {
            		newTypes[frameSave] = newTypes[frameSave-1];
            	}
            }

            l += 1;

            bool = readBoolean();
            if (bool) {
                if (fail) {
                    return true;
                }
                // Bond lists are read only to learn their length; no bond is stored.
                for (short i=0; i<atoms.nAtom; ++i) {
                    short atom = readShort();
                    if (fail) {
                        return true;
                    }
                    l += 2;
                    short search = readShort();
                    if (fail) {
                        return true;
                    }
                    l += 2;
                    while (search != atom) {
                        search = readShort();
                        if (fail) {
                            return true;
                        }
                        l += 2;
                    }
                }
                newBonds[frameSave] = frameSave;
            } else {
                if (fail) {
                    return true;
                }
            	// экземпляр имеет набор связей такой же что и предыдущий
            	if (frameSave>0) {
            		newBonds[frameSave] = newBonds[frameSave-1];
            	}
            }

            // Coordinates, parameters and the tail have fixed or stated sizes, so they are skipped
            // without being read.
            if (skipBytes(nDim * 2*atoms.nAtom)) {
                return true;
            }

            l += nDim * 2*atoms.nAtom;

            if (param.maxParamNumber != 0) {
            	if (skipBytes(8*param.maxParamNumber)) {
            		return true;
            	}
            	l += 8*param.maxParamNumber;
            }


            short extTail = readShort();
            if (fail) {
                return true;
            }
            l += 2;

            if (skipBytes(extTail)) {
                return true;
            }

            l += extTail;

            // Once frameSave reaches maxFrameNumber there is no further frame, so no offset is
            // stored and the loop ends.
            frameSave++;
            if (frameSave < maxFrameNumber) {
                frameLength[frameSave] = (long)l + frameLength[frameSave-1];
            }

        } while (frameSave <= frameNumber && frameSave < maxFrameNumber);

        return false;
    }

    /**
     * Returns true only when an IOException is raised, after closing the file; a count of zero
     * returns at once.
     */
    boolean skipBytes(int n) {
        if (n==0) return false;
        try {
            file.skipBytes(n);
        } catch ( IOException e ) {
            closeFile();
            return true;
        }
        return false;
    }

    /**
     * Returns true after closing the file if seeking raises an IOException, as a negative offset
     * does.
     */
    boolean seek(long n) {
        try {
            file.seek(n);
        } catch ( IOException e ) {
            closeFile();
            return true;
        }
        return false;
    }

    /**
     * Reads a big-endian 16-bit value; on an IOException, end of file included, the file is closed
     * and 0 returned, so callers must test fail rather than the value.
     */
    short readShort() {
        short ret = 0;
        try {
            ret = file.readShort();
        } catch ( IOException e ) {
            closeFile();
        }
        return ret;
    }

    /**
     * Reads an 8-byte double; on an IOException the file is closed and 0 returned, so callers test
     * fail.
     */
    double readDouble() {
        double ret = 0;
        try {
            ret = file.readDouble();
        } catch ( IOException e ) {
            closeFile();
        }
        return ret;
    }

    /**
     * Accepts t only from 0 to typesIndex.length - 1, so atoms.typesIndex[t] stays in bounds.
     */
    private boolean isKnownType(int t) {
        return t >= 0 && t < atoms.typesIndex.length;
    }

    /**
     * Returns null when n is negative or a byte read fails, closing the file; each byte is cast
     * straight to a char, with no charset decoding.
     */
    String readString(byte n) {
    	String string = null;
    	if (n < 0) {
    		closeFile();
    		return string;
    	}
    	char[] ch = new char[n];
    	for (int count=0; count<n; count++) {
    		ch[count] = (char)readByte();
    		if (fail) {
    			return string;
    		}
    	}
    	string = new String(ch);
    	return string;
    }
    
    /**
     * On an IOException the file is closed and 0 returned, which only fail distinguishes from a
     * real zero byte.
     */
    byte readByte() {
    	byte ret = 0;
        try {
            ret = file.readByte();
        } catch ( IOException e ) {
            closeFile();
        }
    	return ret;
    }
    
    /**
     * A nonzero byte reads as true; on an IOException it returns false after closing the file,
     * which is why callers check fail in both branches of a flag test.
     */
    boolean readBoolean() {
        boolean ret = false;
        try {
            ret = file.readBoolean();
        } catch ( IOException e ) {
            closeFile();
        }
        return ret;
    }

    /**
     * Fills the first n bytes of the shared buffer, so n must not exceed bytes.length; any count
     * other than n, including -1 at end of file, closes the file and returns true.
     */
    boolean readByteArray(int n) {
        int ret = 0;
        try {
            ret = file.read(bytes,0,n);
        } catch ( IOException e ) {
            closeFile();
            return true;
        }
        if (ret == -1 || ret != n) {
            closeFile();
            return true;
        }
        return false;
    }
}
