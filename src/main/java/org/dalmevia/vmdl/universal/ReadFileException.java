/*
 * Describes a simulation reading error by section name and details, with lineNumber set to -1 when
 * no line is known.
 */
package org.dalmevia.vmdl.universal;

public class ReadFileException extends Exception {
    private final String details;
    private final String part;
    private final int lineNumber;

    
    public ReadFileException(String part, String details) {
        this(part, details, -1);
    }

    
    /**
     * Copies part and details while adding the line number.
     */
    public ReadFileException(ReadFileException readFileException, int lineNumber) {
        this(readFileException.part, readFileException.details, lineNumber);
    }
    
    
    public ReadFileException(String part, String details, int lineNumber) {
        this.details = details;
        this.part = part;
        this.lineNumber = lineNumber;
    }
    
    /**
     * Builds HTML text that mentions the line only when it is known.
     */
    public String getErrorText() {
        if(lineNumber == -1)
            return "<html>An error occured while reading the simulation" + 
                    getInStr() + ":<br>" + details;
        else 
            return "<html>An error occured while reading line " + 
                    lineNumber + getInStr() + ":<br>" + details;
    }
    
    public final String toString() {
        return "Simulation Reading Error at line " + lineNumber + getInStr() + ": " + details;
    }
    
    private final String getInStr() {
        // An empty part leaves out the section phrase.
        return part.length() != 0 ? " in the " + part + " section" : "";
    }
}
