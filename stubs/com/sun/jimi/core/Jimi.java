/*
 * Stand-in for the outside Jimi image library, which no registry serves. It has only the member the project
 * calls and hands the writing on to javax.imageio.
 */
package com.sun.jimi.core;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class Jimi {

	/** Writes the image to the file, in the format of the file name's extension (the callers pass .bmp). */
	public static void putImage(Image image, String name) throws JimiException {
		int w = image.getWidth(null), h = image.getHeight(null);
		if (w <= 0 || h <= 0)
			throw new JimiException("Image has no size");
		// The BMP writer refuses images with alpha, so the picture is copied into plain RGB first.
		BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		rgb.getGraphics().drawImage(image, 0, 0, null);
		String format = name.substring(name.lastIndexOf('.') + 1);
		try {
			if (!ImageIO.write(rgb, format, new File(name)))
				throw new JimiException("No writer for " + format);
		} catch (java.io.IOException e) {
			throw new JimiException(e.toString());
		}
	}
}
