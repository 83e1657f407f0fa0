/*
 * Stand-in for the commercial Alloy look and feel, which no registry serves: a plain Metal look and feel
 * under its name, so the code that installs it runs.
 */
package com.incors.plaf.alloy;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class AlloyLookAndFeel extends MetalLookAndFeel {
}
