/*
 * Holds the graph and the combo box that picks what it plots. setGraphControls fills the combo
 * from the parameter names in Parameters, merges a Kinetic Energy G/B pair into one item and may
 * rename Potential Energy, then appends the concentration and no-graph choices. The selection then
 * drives actionPerformed, which turns the chosen text into a graph number and asks the Graph to
 * redraw. Plain parameters use their own index. The extra choices use kinEIndex, engIndex, or
 * maxParamNumber plus 0, 1 or 2, and setGraphControls stores the first two before it selects an
 * item.
 */
package org.dalmevia.vmdl.smd_player;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class GraphPanel extends JPanel 
	implements ActionListener
{
	
	Graph graph;
	JLabel graphLabel;
	JComboBox graphChoice;
	/**
	 * Index to select in the combo on the next setGraphControls call; it is kept apart from
	 * graph.graphNumber.
	 */
	byte graphNumber;
	
	
	GraphPanel(MovieViewer theApplet, Parameters param)
	{
		setLayout(null);
		setBackground(Color.white);
		setSize(250, 240 + 10); 
		graph = new Graph( theApplet, param);
		graph.setBounds(0,30,250,220);
		add(graph);
		graphLabel = new JLabel(Labels.graph);
		graphLabel.setForeground(Const.LABEL_COLOR);
		graphLabel.setBounds(10,5,50,15);
		add(graphLabel);		
	}


	public void actionPerformed(ActionEvent e)
	{
		JComboBox cb = (JComboBox)e.getSource();
		String choice = (String)cb.getSelectedItem();
		short i;
		
		// Matches the text against raw parameter names; merged or renamed items match nothing here
		// and are handled below.
		for(i = 0; i < graph.param.maxParamNumber; i++)
		{
			if( graph.param.paramName[i].equals(choice) )
				if( graph.graphNumber != i)
				{
					graph.setGraphNumber(i);
					// With no frames loaded there is nothing to plot, so only the number changes;
					// while the movie is running, only the changeGraph flag is set and no redraw
					// is made here.
					if( graph.param.frameNumber != 0)
					{
						graph.setChangeGraph(true);
						if(!graph.theApplet.running)
							graph.graphUpdate(false, graph.theApplet.reverse);
					}
				}
		}
		if( Labels.kinEnergies.equals(choice) )
		{
			if(graph.graphNumber != graph.param.kinEIndex)
			{
				graph.setGraphNumber(graph.param.kinEIndex);
				
				if( graph.param.frameNumber != 0)
				{
					graph.setChangeGraph(true);
					if(!graph.theApplet.running)
						graph.graphUpdate(false, graph.theApplet.reverse);
				}
			}
		}
		else if( Labels.energy.equals(choice) )
		{
			if(graph.graphNumber != graph.param.engIndex)
			{
				graph.setGraphNumber(graph.param.engIndex);
				
				if( graph.param.frameNumber != 0)
				{
					graph.setChangeGraph(true);
					if(!graph.theApplet.running)
						graph.graphUpdate(false, graph.theApplet.reverse);
				}
			}
		}
		else if(Labels.concentrationVsX.equals(choice) )
		{
			// Plain and averaged X concentration share one graph number, so the avg flag is set
			// first and an unchanged number still redraws to show the switch between them.
			graph.setAvg(false);
			if(graph.graphNumber != graph.param.maxParamNumber )
			{
				graph.setGraphNumber(graph.param.maxParamNumber);
				
				if( graph.param.frameNumber != 0)
				{
					graph.setChangeGraph(true);
					if(!graph.theApplet.running)
                                             graph.graphUpdate(false, graph.theApplet.reverse);
				}
			}
			else if( graph.param.frameNumber != 0)
				graph.graphUpdate(false, graph.theApplet.reverse);
		}
		else if(Labels.concentrationVsY.equals(choice) )
		{
			graph.setAvg(false);
			if(graph.graphNumber != graph.param.maxParamNumber+1)
			{
				graph.setGraphNumber((byte)(graph.param.maxParamNumber+1));
				
				if( graph.param.frameNumber != 0)
				{
					graph.setChangeGraph(true);
					if(!graph.theApplet.running)
						graph.graphUpdate(false, graph.theApplet.reverse);
				}
			}
			else if( graph.param.frameNumber != 0)
				graph.graphUpdate(false, graph.theApplet.reverse);
		}
		else if(Labels.avgConcentrationVsX.equals(choice) )
		{
			graph.setAvg(true);
			if(graph.graphNumber != graph.param.maxParamNumber )
			{
				graph.setGraphNumber(graph.param.maxParamNumber);
				if( graph.param.frameNumber != 0)
				{
					graph.setChangeGraph(true);
					if(!graph.theApplet.running)
						graph.graphUpdate(false, graph.theApplet.reverse);
				}
			}
			else if( graph.param.frameNumber != 0)
                            graph.graphUpdate(false, graph.theApplet.reverse);
		}
		else if(Labels.avgConcentrationVsY.equals(choice) )
		{
			graph.setAvg(true);
			if(graph.graphNumber != graph.param.maxParamNumber+1)
			{
				graph.setGraphNumber((byte)(graph.param.maxParamNumber+1));
				
				if( graph.param.frameNumber != 0)
				{
					graph.setChangeGraph(true);
					if(!graph.theApplet.running)
						graph.graphUpdate(false, graph.theApplet.reverse);
				}
			}
			else if( graph.param.frameNumber != 0)
				graph.graphUpdate(false, graph.theApplet.reverse);
		}
		else if( Labels.noGraph.equals(choice) )
		{
			// No Graph calls updateNoGraph instead of setting changeGraph, and only when frames
			// exist and playback is stopped.
			if(graph.graphNumber != graph.param.maxParamNumber+2 )
			{
				graph.setGraphNumber((byte)(graph.param.maxParamNumber+2));
				if( (graph.param.frameNumber != 0) && (!graph.theApplet.running))
					graph.updateNoGraph();
			}
		}
		if(graph.enableMouseListener())
			graph.disableMouseListener();
	}

	void clear()
	{
		graph.clear(true);
		graph.resetConcentration();
	}

	void setGraphControls(boolean reset)
	{
		short potLoc;
		short kinEGLoc =-1;

		// The combo is built and wired once; later calls only empty and refill it.
		if(graphChoice == null)
		{
			graphChoice = new JComboBox();
			graphChoice.addActionListener(this);
			graphChoice.setBounds(65,5,180,20);
			graphChoice.setMaximumRowCount(19);
		}
		else
			graphChoice.removeAllItems();
		
		potLoc = -1;
		kinEGLoc = -1;
		for( short i = 0; i < graph.param.maxParamNumber; i++)
		{
			if(graph.param.paramName[i].equals(Labels.potentialEnergy))
				potLoc = i;
			else if(graph.param.paramName[i].equals(Labels.kineticEnergyG))
			{
				// Kinetic Energy G merges only when Kinetic Energy B comes right after it; i++
				// skips B and continue skips adding G by name. Otherwise G is listed as a plain
				// item.
				if((i+1<graph.param.maxParamNumber) && 
				    (graph.param.paramName[i+1].equals(Labels.kineticEnergyB) ))
				{
					kinEGLoc = i;
					graphChoice.addItem(Labels.kinEnergies);
					i++;
					graph.param.setKinEIndex(kinEGLoc);
					continue;
				}
			}
			graphChoice.addItem(graph.param.paramName[i]);
		}
		// Potential Energy becomes "Energy" only when the kinetic pair exists or the first
		// parameter is Temperature. engIndex stores the parameter index potLoc; its combo item
		// is one less when the merged pair comes before it.
		if((potLoc != -1) && ((kinEGLoc != -1) || 
			(graph.param.paramName[0].equals(Labels.temperature))))
		{
			// Example: parameters Temperature, Kinetic Energy G, Kinetic Energy B, Potential
			// Energy give items Temperature, Kinetic Energies, Potential Energy; potLoc is 3 and
			// kinEGLoc is 1, so item 2 becomes Energy while engIndex is 3.
			int potItem = (kinEGLoc != -1 && kinEGLoc < potLoc) ? potLoc - 1 : potLoc;
			graphChoice.removeItemAt(potItem);
			graphChoice.insertItemAt(Labels.energy, potItem);
			graph.param.setEngIndex(potLoc);
		}
		// actionPerformed maps these five by their text, not by their position in the list.
		graphChoice.addItem(Labels.concentrationVsX);
		graphChoice.addItem(Labels.concentrationVsY);
		graphChoice.addItem(Labels.avgConcentrationVsX);
		graphChoice.addItem(Labels.avgConcentrationVsY);
		graphChoice.addItem(Labels.noGraph);
		graphChoice.setForeground(Const.LABEL_COLOR);
		add(graphChoice);
		// Adding to the shown panel does not paint the combo by itself.
		repaint();
		
		// An index the list does not hold selects the first item. Selecting always fires
		// actionPerformed, so the graph follows the combo.
		graphChoice.setSelectedIndex((graphNumber > 0 && graphNumber < graphChoice.getItemCount()) ? graphNumber : 0);
		// Wipes the plot and the stored concentration data after the selection is applied.
		clear();		
	}
	

	void setGraphNumber(byte graphNumber)
	{
		this.graphNumber = graphNumber;
	}

}
