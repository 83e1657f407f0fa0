/*
 * Palette of colorNumber hues spread evenly around the colour wheel at full saturation and
 * brightness; for example, 4 colours sit at hues 0, 0.25, 0.5 and 0.75. setIndex gives the n-th
 * listed type the n-th colour, and getColor looks up a type value.
 */
package org.dalmevia.vmdl.universal;

import java.awt.Color;

class Colors {
    Color[] color;
    int[] index;

    void allocMemory(int colorNumber, int typesLength) {
        float ds = (float) (1.0 / colorNumber);

        color = new Color[colorNumber];
        index = new int[typesLength];

        for (int i = 0; i < colorNumber; i++)
            color[i] = Color.getHSBColor(i * ds, 1, 1);
    }

    void setIndex(short[] types) {
        int currentIndex = 0;

        for (int i = 0; i < types.length; i++) {
            index[types[i]] = currentIndex;
            currentIndex++;
        }
    }

    Color getColor(int type) {
        return color[index[type]];
    }
}
