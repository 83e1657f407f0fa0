/*
 * Holds the user-visible strings as constants, from menu and dialog text to graph axis labels and
 * notices. Several are compared by text, not only shown. EditBackground and GraphPanel choose
 * actions with equals on button or combo text, and GraphPanel also matches parameter names read
 * into Parameters, so editing one of those strings changes behavior, not just wording. All fields
 * are public static final Strings, so they are compile-time constants; compiled callers may hold
 * copies of the values, and changing them calls for rebuilding those classes too.
 */
package org.dalmevia.vmdl.smd_player;

class Labels 
{
	public static final String smdPlayer = "SMD Player";

	/**
	 * Ends with a label and a trailing space, so a day count can follow on the same line.
	 */
	public static final String expiration60 = "This version is for beta-testing only and expires 60 days\n" +
        "from first launching. After expiration, you may obtain\n" +
        "a new beta release at http://player-downloads.example/\n" +
        "                         Days remaining: ";
	public static final String expired = "                   60 days is up!!!\n" +
        "We encourage you to download a new version at \n" +
        "http://player-downloads.example/\n";
	
	/**
	 * Part1 ends and Part2 starts with a line break, so text placed between them stands on its own
	 * line.
	 */
	public static final String emergencyExitPart1 = "The program has generated an error\n" +
        "which has been logged to the file:\n";
	
	public static final String emergencyExitPart2 = "\nPlease mail this file to bugreports@player-downloads.example.";
	
	public static final String file = "File";
	public static final String edit = "Edit";
	public static final String options = "Options";
	public static final String takeSnapshot = "Take Snapshot";
	public static final String quit = "Quit";
	public static final String chooseMovie = "Open Preset Movie...";
	public static final String openFile = "Open Custom Movie...";
	public static final String editBackground = "Background";
	/**
	 * Black, White and Gray are also the keys EditBackground.actionPerformed matches to codes 0, 1
	 * and 2, so each must stay distinct.
	 */
	public static final String black = "Black";
	public static final String white = "White";
	public static final String gray = "Gray";
	public static final String resetTrajectories = "Reset Trajectories";
	public static final String copyGraph = "Graph";
	public static final String copyPicture = "Picture";
	public static final String showSpectrum = "Show Spectrum";
	public static final String kineticEnergySpectrum = "Absolute Kinetic Energy Spectrum";
	public static final String kineticEnergy2Spectrum = "Relative Kinetic Energy Spectrum";
	public static final String potentialEnergySpectrum = "Potential Energy Spectrum";
	public static final String massSpectrum = "Mass Spectrum";
	
	public static final String captions = "Captions";
	public static final String stopMovie = "Stop at Captions";
	
	public static final String play = "Play";
	public static final String pause = "Pause";
	public static final String rewind = "Rewind";
	public static final String save = "Save...";
	public static final String close = "Close";
	public static final String speed = "Display Speed";
	public static final String maximal = "Maximal";
	public static final String normal = "Normal";
	public static final String slow = "Slow";
	public static final String exSlow = "Extra Slow";
	public static final String showMag = "Show Magnification";
	public static final String disableAllNotices = "Disable All Notices";
	public static final String enableAllNotices = "Enable All Notices";
	public static final String colorPart = "Display particles by:";
	public static final String partType = "Particle Type";
	public static final String mass = "Mass";
	public static final String trajectories = "Trajectories";
	public static final String kinE = "Absolute Kin.E";
	public static final String kinE2 = "Relative Kin.E";
	public static final String potEnergy = "Pot. Energy";
	public static final String showAddInfo = "Show Additional Information";
	public static final String hideAddInfo = "Hide Additional Information";
	public static final String numberOfPart = "Number of particles: ";
	public static final String numberOfG = "Number of type G: ";
	public static final String numberOfB = "Number of type B: ";
	public static final String magnification = "Magnification";
	public static final String partMassB = "B particle mass:";
	public static final String heatBath = "Heat Bath On";
	public static final String caption = "Caption:";
	public static final String frame = "Frame: ";
	public static final String showAverages = "Show Averages";
	public static final String hideAverages = "Hide Averages";
	public static final String interactionParameters = "Interaction Parameters:";
	public static final String GBinteractionParam = "GB interaction parameter: ";
	public static final String BBinteractionParam = "BB interaction parameter: ";
	public static final String piston = "Piston";
	public static final String gravity = "Gravity: ";
	public static final String arrestPiston = "Piston position is locked";
	public static final String pistonMass = "Piston Mass: ";
	public static final String externalPressure = "External Pressure: ";
	public static final String containerTitle = "Rigid Container";
	public static final String pistonTitle = "Container with Piston";
	/**
	 * Drawn as the caption to the left of the graph combo box in GraphPanel.
	 */
	public static final String graph = "Graph: ";
	
	/**
	 * These five combo items are matched by text in GraphPanel.actionPerformed and must not equal
	 * any parameter name; otherwise the parameter loop there would also match them and set a
	 * second graph number.
	 */
	public static final String noGraph = "No Graph";
	public static final String concentrationVsX = "Concentration vs. X axis";
	public static final String concentrationVsY = "Concentration vs. Y axis";
	public static final String avgConcentrationVsX = "Avg.Concentration vs. X";
	public static final String avgConcentrationVsY = "Avg.Concentration vs. Y";
	public static final String time = "Time";
	public static final String tempY = "Temp.";
	public static final String kinEGY = "KinE G";
	public static final String kinEBY = "KinE B";
	public static final String kinEY = "KinE.";
	public static final String ekY = "kE";
	public static final String epY = "pE";
	public static final String etY = "tE";
	public static final String potEY = "PotE";
	public static final String nDensY = "N.Dens.";
	public static final String vY = "V";                  // Volume
	public static final String pY = "P";                  // Pressure
	/**
	 * Replacement combo items: kinEnergies stands for a merged Kinetic Energy G/B pair and energy
	 * for Potential Energy, and both are matched by text when chosen.
	 */
	public static final String kinEnergies = "Kinetic Energies";
	public static final String energy = "Energy";
	public static final String timeOfAvg = "Time: ";
	public static final String reset = "Reset Averages";
		
	public static final String showRealUnits = "Show Real Units";
	public static final String hideRealUnits = "Hide Real Units";
	public static final String argon = "Argon";
	public static final String sec = "sec";
	public static final String temp = "Temp.: ";
	public static final String kinEofG = "KinE of G: ";
	public static final String kinEofB = "KinE of B: ";
	public static final String potE = "PotE: ";
	public static final String numDens = "N.Density: ";
	/**
	 * Compared with the first parameter name; its presence there lets Potential Energy be renamed
	 * Energy even without a kinetic pair.
	 */
	public static final String temperature = "Temperature";
	public static final String pressure = "Pressure";
	public static final String numberDensity = "Number Density";
	public static final String volume = "Volume";
	
	/**
	 * Must equal the parameter names in Parameters exactly: GraphPanel finds Potential Energy by
	 * this text and merges Kinetic Energy G with a directly following Kinetic Energy B into one
	 * item.
	 */
	public static final String potentialEnergy = "Potential Energy";
	public static final String kineticEnergyG = "Kinetic Energy G";
	public static final String kineticEnergyB = "Kinetic Energy B";
	
	public static final String mov = "smv";
	public static final String warning = "Notice";
	public static final String notAMovie = "This is not a movie file!";
	public static final String openMovie = "Open movie file!";
	public static final String fileExists = "This file already exists.";
	public static final String replace = "Replace existing file?";
	
	public static final String nextTime = " Do not show this message again ";
	/**
	 * Each line after the first starts with a space after the break, matching the leading space of
	 * the first line.
	 */
	public static final String autoChangeDensity = " As the piston moves upwards, the volume of the container\n " +
            "increases. At this point, the height of the container has\n " +
            "exceeded the screen limit. The program will automatically\n " +
            "reduce magnification so you can visualize the entire container.";

	public static final String incrDensity = " The number density has increased. Since the number of\n " +
            "particles has not changed the volume will decrease. At this\n " +
            "point the program automatically increases the magnification\n " +
            "so that the particles appear bigger.";
	public static final String decrDensity = " The number density has decreased. Since the number of\n " +
            "particles has not changed, the volume will increase. At this\n " +
            "point the program will automatically  reduce magnification\n " +
            "(the particles appear smaller) so that you can visualize the\n " +
            "entire container.";

        /**
         * Differs from chooseMovie only by the missing trailing dots.
         */
        public static final String chooseMov =  "Open Preset Movie";
        public static final String tableOfCont =  "Preset Movies:";
        public static final String doubleClickToOpen = " Double click to open the Movie";
        public static final String selectAMovie = "  Select a Movie";
        public static final String openACategory = " Open a Category";
        /**
         * GraphWindow both shows ok on its button and checks the clicked button's text against it.
         */
        public static final String ok = "Ok";
        /**
         * Caption above the title field in GraphWindow.
         */
        public static final String titleOfThePict = "Title of the Picture: ";
        public static final String addInf = "Additional Information";
	public static final String saveSnapshot = "Save Snapshot";
		
        /**
         * Same text as magnification, so code cannot tell the two apart by text.
         */
        public static final String magTitle = "Magnification";
        
	public static final String spectrumOfMass = "Spectrum of Mass: ";
	/**
	 * Drawn above the color bar in KinESpecter.
	 */
	public static final String spectrumOfKinEnerges = "Spectrum of Kinetic Energies: ";
	/**
	 * KinESpecter appends the temperature to this, giving a line such as where T = 1.5.
	 */
	public static final String whereT = "where T = ";
	public static final String spectrumOfPotEnergies = "Spectrum of Potential Energies: "; 
}
