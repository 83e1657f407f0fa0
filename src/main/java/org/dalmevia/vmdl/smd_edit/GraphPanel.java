/*
 * Shows the movie's graph with a combo box above it that chooses what is plotted. setGraphControls
 * builds the box once a file is loaded: one entry per parameter name, then four concentration
 * entries. A selection is mapped to a graph number on the shared Graph. Parameters use their own
 * index, the X concentration entries use maxParamNumber and the Y entries use maxParamNumber+1.
 * The averaged entries differ from the plain ones only by the avg flag.
 */
package org.dalmevia.vmdl.smd_edit;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class GraphPanel extends JPanel implements ActionListener {
    JLabel graphLabel;
    JComboBox graphChoice;
    Graph graph;
    /**
     * Index that setGraphControls restores when it refills the box; 0 keeps the first entry. It is
     * set by setGraphNumber.
     */
    byte graphNumber;

    GraphPanel(MovieEdit edit,Parameters param) {
        // With no layout manager, the graph, the label and the combo box are each placed by
        // setBounds.
        setLayout(null);
        setBackground(Color.white);
        setSize(Const.GRAPH_WIDTH,Const.GRAPH_HEIGHT);

        this.graph = new Graph(edit,param);
        this.graph.setBounds(0,30,250,220);
        add(this.graph);

        graphLabel = new JLabel("Graph: ");
        graphLabel.setForeground(Const.LABEL_COLOR);
        graphLabel.setBounds(10,5,50,15);
        add(graphLabel);

        graphNumber = 0;
    }

    public void actionPerformed(ActionEvent e) {
        JComboBox cb = (JComboBox) e.getSource();
        String name = (String)cb.getSelectedItem();

        // The box lists paramName in index order, so a matching name gives the graph number.
        // Nothing is done if that graph is already shown. If two parameters share a name, each
        // match is applied in turn and the last one wins.
        for(short i=0;i<graph.param.maxParamNumber;i++)
            if(graph.param.paramName[i].equals(name) && graph.graphNumber != i) {
                graph.setGraphNumber(i);

                // frameNumber 0 means no frame has been read, so there is nothing to redraw. While
                // the movie plays, the run loop calls graphUpdate itself, so only a stopped movie
                // is redrawn here.
                if (graph.param.frameNumber != 0) {
                    graph.setChangeGraph(true);
                    if (!(graph.theApplet.running))
                        graph.graphUpdate(false);
                }
            }
        // Example: with 5 parameters, the X entry is graph 5 and the Y entry is graph 6, which are
        // also their positions in the box.
        if ("Concentration vs. X axis".equals(name)) {
            graph.setAvg(false);
            if(graph.graphNumber != graph.param.maxParamNumber) {
                graph.setGraphNumber(graph.param.maxParamNumber);
                if (graph.param.frameNumber != 0) {
                    graph.setChangeGraph(true);
                    if (!(graph.theApplet.running))
                        graph.graphUpdate(false);
                }
            }
            else {
                if (graph.param.frameNumber != 0)
                    graph.graphUpdate(false);
            }
        }

        else if ("Concentration vs. Y axis".equals(name)) {
            graph.setAvg(false);
            if(graph.graphNumber != (graph.param.maxParamNumber+1)) {
                graph.setGraphNumber(graph.param.maxParamNumber+1);
                if (graph.param.frameNumber != 0) {
                    graph.setChangeGraph(true);
                    if (!(graph.theApplet.running))
                        graph.graphUpdate(false);
                }
            }
            else {
                if (graph.param.frameNumber != 0)
                    graph.graphUpdate(false);
            }
        }
        else if ("Avg.Concentration vs. X".equals(name)) {
            // Reuses graph number maxParamNumber; only the avg flag set here tells it apart from
            // the plain X entry.
            graph.setAvg(true);
            if(graph.graphNumber != graph.param.maxParamNumber) {
                graph.setGraphNumber(graph.param.maxParamNumber);
                if (graph.param.frameNumber != 0) {
                    graph.setChangeGraph(true);
                    if (!(graph.theApplet.running))
                        graph.graphUpdate(false);
                }
            }
            else {
                if (graph.param.frameNumber != 0)
                    graph.graphUpdate(false);
            }
        }

        else if ("Avg.Concentration vs. Y".equals(name)) {
            graph.setAvg(true);
            if(graph.graphNumber != (graph.param.maxParamNumber+1)) {
                graph.setGraphNumber(graph.param.maxParamNumber+1);
                if (graph.param.frameNumber != 0) {
                    graph.setChangeGraph(true);
                    if (!(graph.theApplet.running))
                        graph.graphUpdate(false);
                }
            }
            else {
                if (graph.param.frameNumber != 0)
                    graph.graphUpdate(false);
            }
        }
    }

    void clear() {
        graph.clear(true);
        graph.resetConcentration();
    }

    /**
     * The box is created and given its listener only on the first call. Later calls empty and
     * refill it, so the listener is never added twice.
     */
    void setGraphControls() {
        if(graphChoice == null) {
            graphChoice = new JComboBox();
            graphChoice.addActionListener(GraphPanel.this);
            graphChoice.setBounds(65,5,180,20);
            graphChoice.setMaximumRowCount(19);
            add(graphChoice);
        }
        else {
            graphChoice.removeAllItems();
        }

        // The order must match the graph numbers used in actionPerformed: parameters at 0 to
        // maxParamNumber-1, then X, then Y.
        for(short i=0;i<graph.param.maxParamNumber;i++)
            graphChoice.addItem(graph.param.paramName[i]);
        graphChoice.addItem("Concentration vs. X axis");
        graphChoice.addItem("Concentration vs. Y axis");
        graphChoice.addItem("Avg.Concentration vs. X");
        graphChoice.addItem("Avg.Concentration vs. Y");

        if (graphNumber != 0)
            graphChoice.setSelectedIndex(graphNumber);
        revalidate();
        clear();
    }

    void setGraphNumber(byte graphNumberInPanel) {
        graphNumber = graphNumberInPanel;
    }

    /**
     * This is the live selection index, which equals the graph number only for parameter entries.
     * The four concentration entries give maxParamNumber to maxParamNumber+3. graphChoice is null
     * until setGraphControls has run.
     */
    byte getGraphNumber() {
        return (byte)(graphChoice.getSelectedIndex());
    }
}
