package org.dalmevia.vmdl.filemanager;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.dalmevia.vmdl.filemanager.gui.LinkButton;
import org.dalmevia.vmdl.filemanager.gui.ProgressInterface;
import org.dalmevia.vmdl.filemanager.gui.StandardDialog;

/**
 * Swing does not make long opperations a pretty thing to do
 * This class allows long opperations to be done in almost a transparent fashion
 *
 */
public abstract class LongOperation extends JDialog implements ProgressInterface{
	/**
	 * The text label used to print out the state of the progress interface
	 */
	private JLabel stateLabel;
	/**
	 * The label used to print the elapsed time of the opperation
	 */
	private JLabel timeLabel;
	/**
	 * The progress bar used to display the extent to which the progress interface is completed
	 */
	private JProgressBar progress;
	/**
	 * The time at which the opperation was started, measured in milliseconds
	 */
	private long startTime;
	/**
	 * The timer used to update views about the operation
	 */
	private final Timer timer;
	/**
	 * Create a LongOperation dialog
	 * @param owner The frame that owns the dialog
	 * @param center The component to center the dialog relative to
	 * @param title The title to use for the dialog
	 * @param canCancel <code>true</code> if the opperation can be canceled
	 */
	public LongOperation(
		Frame owner,
		Component center,
		String title,
		boolean canCancel){
		// Passing null as the button text means no link button is created.
		this(owner,center,title,null,null,canCancel);
	}
	/**
	 * A trick to make a component always expand to it's left
	 * @return A horizontally expanding component
	 * @param inner One of the components to be contained in the horizontal expanded object
	 */
	private final Component left(Component inner){
		// The trailing glue takes up the spare width, so the inner component stays against the
		// left edge of the vertical box.
		Container ret = Box.createHorizontalBox();
		ret.add(inner);
		ret.add(Box.createHorizontalGlue());
		return ret;
		}
	/**
	 * Create a LongOperation dialog
	 * @param owner The frame that owns the dialog
	 * @param center The component to center the dialog relative to
	 * @param title The title to use for the dialog
	 * @param buttonText The text to use for the link button; if this value is null no button is created
	 * @param buttonAction The url opened by the link button
	 * @param canCancel <code>true</code> if the opperation can be canceled
	 */
	public LongOperation(
		Frame owner,
		Component center,
		String title,
		String buttonText,
		final String buttonAction,
		boolean canCancel){
		// The dialog is modal, so setVisible(true) in start blocks until the dialog is disposed.
		// The title argument is shown in a label, not the window title.
		super(owner,"Operation Progress",true);
		//the state label used to indiate relative progress
		stateLabel = new JLabel(
			"Preparing",
			JLabel.LEFT);
		// The state must be non-null so that the first timer tick sets up the label and the
		// progress bar.
		state="Preparing";
		//Prepare the actual progress bar
		progress = new JProgressBar();
		timeLabel = new JLabel("Elapsed",JLabel.LEFT);
		//Create the main content pane
		JPanel pane = new JPanel();
		pane.setLayout(new BoxLayout(pane,BoxLayout.Y_AXIS));
		pane.setBorder(BorderFactory.createEmptyBorder(12,12,11,11));
		//Add the label
		JLabel dialogLabel = new JLabel(title,JLabel.LEFT);
		pane.add(left(dialogLabel));
		pane.add(Box.createRigidArea(new Dimension(6,6)));
		//Now add the state label, the time label and the progress bar
		pane.add(left(stateLabel));
		pane.add(Box.createRigidArea(new Dimension(6,6)));
		pane.add(left(timeLabel));
		pane.add(Box.createRigidArea(new Dimension(6,6)));
		pane.add(progress);
		//Create the cancel button
		Container b = Box.createHorizontalBox();
		final JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The button is disabled after one click, so each dialog can request an abort only
				// once.
				abort();
				cancel.setEnabled(false);
				}
			});
		//set the default close operation	
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// The link button is only added when button text was given.
		if(buttonText!=null){
			LinkButton lb = new LinkButton(buttonText);
			lb.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					try{
					// A failure to open the browser is only printed, and the dialog stays up.
					BrowserLauncher.openURL(buttonAction);
						}
					catch(Exception e1){e1.printStackTrace();}
					}
				});
			b.add(lb);
			b.add(Box.createRigidArea(new Dimension(3,3)));
			}
		
		// The glue pushes the cancel button to the right edge.
		b.add(Box.createHorizontalGlue());
		b.add(cancel);
		//If we cannot cancel then disable the button
		if(!canCancel){
			// The window close box does nothing either, so an operation that cannot be cancelled
			// ends only when run finishes.
			cancel.setEnabled(false);
			}
		//add the button
		pane.add(Box.createRigidArea(new Dimension(6,6)));
		pane.add(b);
		//Finally set the content pane
		setContentPane(pane);
		//pack the dialog
		pack();
		//and set the size
		setSize(new Dimension(300,getPreferredSize().height));
		//center the dialog
		StandardDialog.center(this,center);
		//this is the timer
		timer = new Timer(
			250,new ActionListener(){
			// The Swing timer fires on the event dispatch thread, so update can touch the
			// components directly.
			public void actionPerformed(ActionEvent e){update();}
			});
		// A slow update merges the queued ticks into one instead of running them back to back.
		timer.setCoalesce(true);
		timer.setRepeats(true);
		// The first refresh comes after 100 ms, then every 250 ms.
		timer.setInitialDelay(100);
		}
	/**
	 * The previous progress value shown in the progress bar,
	 * used to reduce time spent in rendering
	 */
	private int oldCurrent = -1;
	/**
	 * The return value from the <code>run</code> function
	 */
	Object ret;
	/**
	 * The throwable (presumably an Exception) thrown while running the run function
	 */
	Throwable e;
	/**
	 * The single thread who's run function we are executing
	 */
	Thread thrd;
	/**
	 * Update the state in the progress bar
	 */
	private final synchronized void update(){
		//first get the state
		if(state != null){
			//set the state label
			stateLabel.setText(state);
			//do not paint percent or anything until we know the range
			progress.setValue(0);
			progress.setMinimum(0);
			//set the new maximum progress
			progress.setMaximum(Math.abs(total));
			//don't set the string yet
			progress.setString("");
			progress.setStringPainted(true);
			// These flags are set again on every state change because a failed reflective call
			// below turns them off.
			progress.setEnabled(true);
			//In order to let older JVM's run this function without Dynamic linkage
			//We can reflectively enable the intermediate mode if the JVM supports it
			try{
				//Assume that this function exists
				progress.getClass().getMethod(
					"setIndeterminate",
					new Class[]{Boolean.TYPE}).
				//And if it does, run it with total==-1 setting it intermediate
				invoke(
					progress,
					new Object[]{new Boolean(total==-1)});
				}
			catch (Exception e1) {
				//disable the component
				progress.setEnabled(false);
				//and now we want to disable it in this JVM
				progress.setStringPainted(false);
				}
			//Now set the state label again
			stateLabel.setText(state);
			//don't change state now
			state = null;
			}
		//The elapsed time is always updated
		timeLabel.setText(elapsedTime(System.currentTimeMillis()-startTime)+" elapsed.");
		//If we know the max progress
		if(total != -1){
			//Only update when the value has changed
			if(oldCurrent != current){
				//clearly we need to update the current counter
				oldCurrent = current;
				//update the bar
				progress.setValue(current);
				//and print out the percentage
				progress.setString(Math.round(progress.getPercentComplete()*1000D)/10F+"%");
				}
			}
		}
	/**
	 * Translate a time in ms into the elapsed time
	 * @param time The time in miliseconds
	 * @return The elapsed time as a formatted string
	 */
	private String elapsedTime(long time){
		//Special case handling for sub second case
		if(time<1000){
			// Anything under a second is shown as "1 second", never as 0.
			return "1 second";
			}
		else{
			//First lets convert the milliseconds into seconds
			long second=time/1000;
			//Now compute how many whole hours are contained in our elapsed time
			long hour=second/3600;
			// Example: 3725000 ms gives 3725 s and 1 hour, leaving 125 s, which is 2 minutes and 5
			// s, shown as "1:02:05 seconds".
			long minute = (second-hour*3600);
			//Now compute the whole minutes left after accounting for the hours
			minute = minute/60;
			second =(second-hour*3600)-minute*60;
			//If our time is less than an hour then only report down to minutes
			if(hour==0){
				if(minute==0){
					// Under a minute the seconds are shown unpadded, for example "45 seconds".
					return Long.toString(second)+" seconds";
					}
				// For example, 125 s is shown as "2:05 seconds".
				return Long.toString(minute)+":"+pad(second)+" seconds";
				}
			return Long.toString(hour)+":"+pad(minute)+":"+pad(second)+" seconds";
			}
		}
	/**
	 * This method is used to add a leading zero
	 * in order to conpose the time as an <hours:[minutes:]seconds> string
	 * @param l The number of only one digit that needs a leading zero
	 * @return The string values
	 */
	private final String pad(long l){
		// The minutes and seconds passed in are always 0 to 59, so one leading zero is enough.
		if(l<10){
			return "0"+l;
			}
		return Long.toString(l);
		}
	/**
	 * Start the long operation, running it's <code>run</code> function
	 * and waiting for a return value, or an exception, either of which
	 * will cause the window to close, and the <code>start</code> method to return
	 * or throw an exception
	 * @return The return value (if any) of the <code>run</code> method call
	 * @exception Throwable Although conceptually bad practice, we need to rethrow
	 * any exception that has occured
	 */
	public final Object start() throws Throwable{
		//If we are blocking then halt the current thread
		if(SwingUtilities.isEventDispatchThread()){
			// This clears the result and exception left by an earlier call.
			ret=null;
			e=null;
			// run executes off the event dispatch thread, so the modal dialog can keep painting
			// and the timer can keep firing.
			thrd = new Thread(){
				public void run(){
					try{
						// ret and e are written here and read on the event dispatch thread after
						// setVisible returns.
						ret = LongOperation.this.run();
						}
					catch(Throwable e1){
						// The throwable is kept rather than lost with this thread, so that start
						// can rethrow it to the caller.
						LongOperation.this.e = e1;
						}
					// The dialog is hidden and disposed on the event dispatch thread, after start
					// has shown it, even when run ends first. Disposing releases the blocked
					// setVisible(true) call in start, so the result or exception can be returned.
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							LongOperation.this.setVisible(false);
							LongOperation.this.dispose();
							}
						});
					}
				};
			thrd.start();
			//We must start the timer before we can set the window visible
			startTime = System.currentTimeMillis();
			// The timer must run before setVisible(true), because that call blocks until the
			// operation ends.
			timer.start();
			//OK, we will wait here until the other thread terminates
			//And then set the internal reference to null to allow garbage
			//collection, to reduce memory footprint
			setVisible(true);
			// The dialog is gone, finished or aborted, so its timer stops too.
			timer.stop();
			//set the internal reference to null
			thrd=null;
			//If there was an exception then we should throw it now
			if(e!=null)
				throw e;
			// After an abort this returns as soon as the dialog closes, while the worker thread
			// may still be running.
			return ret;
			}
		else
			throw new IllegalThreadStateException("must be called from event dispatch thread");
		}
	/**
	 * The current state
	 */
	private String state = "Preparing";
	/**
	 * The total number of miletones that we're comming up on
	 */
	private int total = -1;
	/**
	 * The current milistone that we have reached
	 */
	private int current = 0;
	/**
	 * Abort the running opperation
	 */
	protected void abort(){
		synchronized(thrd){
			// This only acts while the worker is still alive. The dialog is hidden, but the thread
			// keeps running.
			if(thrd!=null && thrd.isAlive()){
				//hide the dialog, which releases the waiting start method
				this.setVisible(false);
				this.dispose();
				//the running thread itself is not told to shut down
				}
			}
		}
	/**
	 * Actually run this long operation
	 * @return The result of the operation
	 */
	protected abstract Object run() throws Throwable;
	/**
	 * Set the current state 
	 * If a reference is set with this function then no progress will be reported
	 * @param state The state that should be set in the progress interface
	 */
	protected void setState(String state){
		// A total of -1 puts the bar into indeterminate mode.
		setState(state,-1);
		}
	/**
	 * Set the state of this progress interface
	 * @param state The state to set in the progress bar
	 * @param total The number of miletones that will be reached during the next phase
	 */
	public synchronized void setState(String state,int total){
		// update reads these under the same monitor. A non-null state makes the next tick rebuild
		// the bar, with Math.abs(total) as its maximum.
		this.total = total;
		this.state = state;
		}
	/**
	 * Set the current progress
	 * @param current The current progress miletone reached
	 */
	public synchronized void setProgress(int current){
		// This value is only shown when total is not -1, and it is redrawn only when it changes.
		// The percentage keeps one decimal, so 0.12345 is shown as 12.3%.
		this.current = current;
		}
	}
