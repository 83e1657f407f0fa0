package org.dalmevia.vmdl;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes small .smv movies in the layout of smd_edit.SaveMovie: a header, then per frame the
 * system, per-atom x, y (and kE, pE for umansenrg), the data rows and a caption.
 */
public class TestMovies {

	public static final String[] NAMES = {"Temperature", "Potential Energy", "Kinetic Energy G", "Kinetic Energy B"};

	/**
	 * display: colorPart, background, showAvg, showAddInfo, graphNumber. Frame f (1-based) puts
	 * atom i at x = 20 + 40 i + f, y = 30 + 50 i, row j holds j + f / 100, and captions[f-1] (if
	 * any) is its caption.
	 */
	public static File write(File f, String sig, String[] names, int frames, byte[] display, String[] captions)
			throws IOException {
		boolean eng = sig.equals("umansenrg");
		byte[] types = {0, 0, 1, 1};
		DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
		out.writeBytes(sig);
		if (!sig.equals("umanskino")) out.write(display);
		out.writeShort(frames);
		out.writeShort(250);
		out.writeDouble(0.005);
		out.writeShort(20);
		out.writeByte(names.length);
		for (String n : names) {
			out.writeByte(n.length());
			out.writeBytes(n);
		}
		for (int fr = 1; fr <= frames; fr++) {
			out.writeShort(fr);
			out.writeByte(fr == 1 ? 1 : 0);
			out.writeShort(types.length);
			out.write(types);
			out.writeShort(250);
			out.writeShort(25);
			out.writeByte(0);
			out.writeDouble(1.0);
			out.writeDouble(1.0);
			out.writeDouble(2.0);
			out.writeDouble(0.0);
			out.writeByte(0);
			out.writeByte(1);
			out.writeShort(0);
			out.writeDouble(0.0);
			for (int i = 0; i < types.length; i++) {
				out.writeShort(20 + 40 * i + fr);
				out.writeShort(30 + 50 * i);
				if (eng) {
					out.writeShort(300 * (i + 1));
					out.writeShort(-1872 * i);
				}
			}
			for (int j = 0; j < names.length; j++) out.writeDouble(j + fr / 100.0);
			String c = captions != null && fr <= captions.length && captions[fr - 1] != null ? captions[fr - 1] : "";
			out.writeShort(c.length());
			out.writeBytes(c);
		}
		out.close();
		return f;
	}
}
