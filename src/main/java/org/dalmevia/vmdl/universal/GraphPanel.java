/*
 * Builds the graph panel: a Graph canvas under a "Graph: " label and, once there are quantities, a
 * drop-down that lists each one as "<name> vs.Time". setGraphControls rebuilds that list from the
 * graph's parameters and clears the graph. handleEvent maps a picked item back to its index and
 * switches the graph to it. If the graph already holds points it also flags a rescale, and it
 * redraws at once only while the movie is stopped.
 */
package org.dalmevia.vmdl.universal;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Event;
import java.awt.Label;
import java.awt.Panel;

class GraphPanel extends Panel {

    Label graphLabel;
    Choice graphChoice;

    Graph graph;

    GraphPanel(MovieWindow window) {
        setLayout(null);
        setBackground(Color.white);
        resize(Const.GRAPH_WIDTH, Const.GRAPH_HEIGHT);
        graph = new Graph(window);
        graph.reshape(0, 30, 200, 225);
        add(graph);
        graphLabel = new Label("Graph: ");
        graphLabel.reshape(5, 5, 40, 15);
        // Set to invisible initially
        graphLabel.hide();
        add(graphLabel);
    }

    void clear() {
        // Passing true resets the graph number to 0 and the time labels to their starting values.
        graph.clear(true, 0);
    }

    /**
     * With zero quantities the controls are hidden. Otherwise the existing choice is reused and
     * emptied first, so items are not listed twice.
     */
    void setGraphControls() {
        if (graph.param.maxParamNumber == 0) {
            graphLabel.hide();
            if (graphChoice != null) {
                graphChoice.hide();
            }
            clear();
            return;
        }
        graphLabel.show();
        if (graphChoice == null) {
            graphChoice = new Choice();
            graphChoice.reshape(45, 5, 155, 20);
        }
        else {
            graphChoice.removeAll();
        }

        String p;
        for (short i = 0; i < graph.param.maxParamNumber; i++) {
            p = graph.param.paramName[i];
            graphChoice.addItem(p + " vs.Time");
        }
        graphChoice.show();
        add(graphChoice);
        clear();
    }

    public boolean handleEvent(Event e) {
        short i;
        String p;
        switch(e.id) {
        case Event.ACTION_EVENT:
            for (i = 0; i < graph.param.maxParamNumber; i++) {
                p = graph.param.paramName[i];
                // This matches the " vs.Time" text built in setGraphControls, so both places must
                // use the same suffix.
                if ((p + " vs.Time").equals(e.arg)) {
                    if (graph.graphNumber != i) {
                        graph.setGraphNumber(i);
                        // While init is set nothing has been plotted yet, so only the number
                        // changes and the next update draws the new quantity.
                        if (!graph.init) {
                            graph.setChangeGraph(true);
                            if (!graph.theWindow.controlPanel.running) {
                                graph.graphUpdate(false, graph.theWindow.controlPanel.reverse, graph.theWindow.controlPanel.readMovie.frameNumber);
                            }
                        }
                    }
                    return true;
                }
            }
        // An action that matches no item falls through to here and goes to the superclass.
        default:
            break;
        }
        return super.handleEvent(e);
    }
}
