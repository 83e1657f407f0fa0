package org.dalmevia.vmdl.filemanager;

import java.io.IOException;

/**
 * An exception created when more than one IOException occurs
 *
 */
final class MultipleIOException extends IOException{
	/**
	 * Create a conjoined String of all the children exceptions passed
	 * @param es The exceptions to append into the string
	 * @return The concatinated String
	 */
	private static final String conc(IOException[] es){
		// The message starts with the count, for example "2 IOExceptions:", followed by each
		// child's text ending in a newline.
		String s=es.length+" IOExceptions:";
		for(int f=0;f<es.length;f++){
			s=s+es[f].toString()+"\n";
			}
		return s;
		}
	/**
	 * Create a MultipleIOException from an array of exceptions
	 */
	public MultipleIOException(IOException[] es){
		super(conc(es));
		}
	}
