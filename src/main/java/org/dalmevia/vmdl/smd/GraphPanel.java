package org.dalmevia.vmdl.smd;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Combo box choosing what Graph plots. The first seven entries are the data rows; then come the
 * speed distribution and the concentrations, or, in the trajectory modes, the Brownian motion
 * graphs.
 */
class GraphPanel extends JPanel implements ActionListener {
    LJ theApplet;
    Graph graph;
    JLabel graphLabel;
    JComboBox<String> graphChoice;
    boolean everyStep;      // a point every display step instead of every sample step
    boolean trajectories;   // the combo holds the trajectory list
    boolean changing;       // the combo is being refilled

    /**
     * Data row names, in the order of param.data.
     */
    static final String[] rowNames = Parameters.PARAM_NAMES;

    GraphPanel(LJ applet) {
        theApplet = applet;
        setLayout(null);
        setBackground(Color.white);
        setSize(250,250);

        graph = new Graph(theApplet);
        graph.setBounds(0,30,250,220);
        add(graph);

        graphLabel = new JLabel("Graph: ");
        graphLabel.setForeground(Const.LABEL_COLOR);
        graphLabel.setFont(new Font(Const.FONT_NAME, Font.BOLD, Const.FONT_SIZE));
        graphLabel.setBounds(10,5,50,15);
        add(graphLabel);

        graphChoice = new JComboBox<String>();
        graphChoice.setForeground(Const.LABEL_COLOR);
        graphChoice.setFont(new Font(Const.FONT_NAME, Font.PLAIN, Const.FONT_SIZE));
        graphChoice.setBounds(65,5,180,20);
        graphChoice.setMaximumRowCount(12);
        graphChoice.addActionListener(this);
        add(graphChoice);

        everyStep = false;
        fillChoice(false);
    }

    /**
     * Refills the combo. A data row stays selected across the change; any other graph gives way
     * to the first row.
     */
    void fillChoice(boolean trajectories) {
        int index = graphChoice.getSelectedIndex();
        changing = true;
        graphChoice.removeAllItems();
        for (int i = 0; i < rowNames.length; i++)
            graphChoice.addItem(rowNames[i]);
        if (trajectories) {
            graphChoice.addItem("Displacement: All");
            graphChoice.addItem("Displacement: G and B");
            graphChoice.addItem("Displacement: Selected");
            graphChoice.addItem("Mean Square Displacement");
        } else {
            graphChoice.addItem("Speed Distribution");
            graphChoice.addItem("Concentration vs. X axis");
            graphChoice.addItem("Concentration vs. Y axis");
            graphChoice.addItem("Avg.Concentration vs. X");
            graphChoice.addItem("Avg.Concentration vs. Y");
        }
        this.trajectories = trajectories;
        if (index < 0 || index >= rowNames.length) index = 0;
        graphChoice.setSelectedIndex(index);
        changing = false;
        setGraph(index);
    }

    public void actionPerformed(ActionEvent e) {
        if (changing) return;
        setGraph(graphChoice.getSelectedIndex());
    }

    /**
     * Shows the graph of combo entry index.
     */
    void setGraph(int index) {
        if (index < 0) return;
        graph.mouseX = -1;
        if (index < rowNames.length) {
            graph.graphNumber = index;
            graph.brMotionNumber = -1;
        } else if (trajectories) {
            graph.graphNumber = 10;
            graph.brMotionNumber = index - rowNames.length;
        } else {
            graph.brMotionNumber = -1;
            if (index == 7) {
                graph.graphNumber = 7;
            } else {
                // X and averaged X share graph 8, Y and averaged Y graph 9.
                graph.graphNumber = (index % 2 == 0) ? 8 : 9;
                graph.setAvg(index > 9);
            }
        }
        graph.graphUpdate(false);
        // A load selects the graph from the loading thread, so the combo is repainted afterwards.
        graphChoice.repaint();
        if (isHistogram()) theApplet.menu.enableSaveHistogram(); else theApplet.menu.disableSaveHistogram();
    }

    /**
     * Toggles between a point every display step and a point every sample step.
     */
    void changeAvg() {
        everyStep = !everyStep;
        graph.startAgain(getCountHiddenSteps(), graph.time);
        graph.graphUpdate(false);
    }

    void changeGraphTitles(boolean trajectories) {
        if (this.trajectories == trajectories) return;
        fillChoice(trajectories);
    }

    void clear() {
        graph.startAgain(getCountHiddenSteps(), 0);
        graph.setAvg(graph.avg);
        graph.graphUpdate(false);
    }

    /**
     * Display steps per point: the number of steps the running averages cover.
     */
    int getCountHiddenSteps() {
        if (everyStep) return 1;
        return theApplet.param.sParam.hiddenSteps;
    }

    /**
     * True for the histograms, which Save Histogram can write.
     */
    boolean isHistogram() {
        if (graph.graphNumber < 7) return false;
        if (graph.brMotionNumber == 3) return false;
        return true;
    }

    void startAgainAvg(int hiddenSteps) {
        if (everyStep) return;
        graph.startAgain(hiddenSteps, graph.time);
        graph.graphUpdate(false);
    }

    /**
     * Called every display step. Adds a point from the latest data column (every step) or from
     * the running averages (sample steps), and redraws. True at sample steps, when the averages
     * have been taken.
     */
    boolean updateGraph(int count, boolean sampleStep, byte colorPart) {
        double values[] = new double[Const.PARAM_NUMBER];
        if (everyStep) {
            int last = theApplet.param.stepCount - 1;
            if (last < 0) last += 200;
            for (int i = 0; i < Const.PARAM_NUMBER; i++)
                values[i] = theApplet.param.data[i][last];
        } else if (sampleStep) {
            for (int i = 0; i < Const.PARAM_NUMBER; i++)
                values[i] = theApplet.param.avgData[i];
        } else {
            return false;
        }
        graph.addPoint(values);
        graph.graphUpdate(true);
        return sampleStep;
    }
}
