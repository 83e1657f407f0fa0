package org.dalmevia.vmdl.filemanager.gui;

/**
 *	Receives the progress of a long operation, such as a copy or an archive
 *	being read or written.
 */
public interface ProgressInterface
{
	/**
	 *	Starts a new phase of the operation.
	 *	@param state the text describing the phase
	 *	@param total the number of milestones in the phase, or -1 if unknown
	 */
	public void setState(String state, int total);

	/**
	 *	Reports the milestone reached in the current phase, for example a
	 *	running count of bytes copied.
	 */
	public void setProgress(int current);
}
