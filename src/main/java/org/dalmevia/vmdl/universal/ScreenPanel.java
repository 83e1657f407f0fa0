/*
 * Draws the atoms and bonds of a periodic box into an offscreen image and copies that image onto
 * the panel. initScreenPanel has to run first: it stores the atoms, box size, dimension count and
 * colours that the drawing methods read, and builds the image through makeOffscreen. updateScreen
 * picks the 2D or 3D routine. Both routines draw bonds through drawBond, then atoms with their
 * periodic copies, and then call paint. The two scrollbars set shiftX and shiftY, which offset
 * every drawn position and trigger a redraw, so the picture scrolls around the periodic box.
 */
package org.dalmevia.vmdl.universal;

import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Scrollbar;

class ScreenPanel extends Panel {
	/**
	 * Side length of the square offscreen image, and the area used by every full clear and every
	 * copy to the screen.
	 */
	private static final int MAX_WINDOW_SIZE = 435;

	Image		 offImage;
	Graphics 	 offGraphics;
	Graphics     screenGraphics;
	Frame 		 theWindow;
	SimpleAtoms  atoms;
	Colors 		 color;
	double 		 size[];
	byte		 nDim;
	double		 updateRate;
	Scrollbar 	 horSlider;
	Scrollbar 	 verSlider;
	/**
	 * Scroll offsets in pixels, added to every x and y before drawing; each comes from its
	 * scrollbar, whose range runs from 0 to the box length on that axis.
	 */
	int 		 shiftX;
	int 		 shiftY;

	ScreenPanel(Frame theWindow) {
		this.theWindow = theWindow;
		setLayout(null);
		setBackground(Color.white);

		horSlider = new Scrollbar(Scrollbar.HORIZONTAL);
		horSlider.hide();
		add(horSlider);
		
		verSlider = new Scrollbar(Scrollbar.VERTICAL);
		verSlider.hide();
		add(verSlider);
		
		updateRate = 1;
		shiftX = 0;
		shiftY = 0;
	}

	void initScreenPanel( SimpleAtoms atoms, double size[], byte nDim, Colors color ) {
		this.atoms = atoms;
		this.size = size;
		this.nDim = nDim;
		this.color = color;
		makeOffscreen();
		// Limits offscreen drawing to the box, so periodic copies pushed past its right or bottom
		// edge leave the rest of the image untouched.
		offGraphics.clipRect(0,0,(int)size[0],(int)size[1]);

		horSlider.reshape(0, (int)size[1], (int)size[0], 15);
		// A full scroll on an axis shifts the picture by one box length, that is one period.
		horSlider.setValues(0, 1, 0, (int)size[0]);
		verSlider.reshape((int)size[0], 0, 15, (int)size[1]);
		verSlider.setValues(0, 1, 0, (int)size[1]);
		horSlider.show();
		verSlider.show();
		// Offsets return to 0 for the new system, matching the slider values just set.
		shiftX = 0;
		shiftY = 0;
	}

	void setUpdateRate( double rate ) {
		updateRate = rate;
	}
	
	void makeOffscreen() {						
		// createImage and getGraphics return null while the panel is not displayable, so this must
		// be called after the panel is shown.
		offImage = createImage( MAX_WINDOW_SIZE, MAX_WINDOW_SIZE );
		offGraphics = offImage.getGraphics();
		offGraphics.clipRect(0,0,MAX_WINDOW_SIZE, MAX_WINDOW_SIZE); 
		screenGraphics = getGraphics();
		screenGraphics.clipRect(0,0,MAX_WINDOW_SIZE, MAX_WINDOW_SIZE); 
		offGraphics.setColor(Color.white);
		offGraphics.fillRect(0,0,MAX_WINDOW_SIZE, MAX_WINDOW_SIZE);
		screenGraphics.setColor(Color.white);
		screenGraphics.fillRect(0,0,MAX_WINDOW_SIZE, MAX_WINDOW_SIZE);	
	}

	void updateScreen() {
		if( nDim == 2 )
			update2D();
		else
			update3D();
	}
		
	void update2D() {
		int i,j;
		int x,y,rr;
		
		offGraphics.setColor(Color.black);
		offGraphics.fillRect(0,0,(int)size[0],(int)size[1] ); 
		offGraphics.setColor(Color.white);

		for( i=0; i<atoms.nAtom; i++) {
			// Without atom discs each atom is a single pixel, wrapped back once if the shift
			// pushed it past the far edge; one subtraction suffices while the coordinate and the
			// shift each lie within 0 to the box length.
			if( !atoms.rCoord.showAtoms ) {
				x = (int)atoms.r[0][i];
				y = (int)atoms.r[1][i];
				x += shiftX;
				y += shiftY;
				if( x>size[0] )
					x -= size[0];
				if( y>size[1] )
					y -= size[1];
				offGraphics.drawLine( x, y, x, y );
			}
			// Bonds of atom i form a linked list through bond.next, starting at bond.first[i]. The
			// walk stops at the entry whose friend is i itself, so each list has to end with such
			// an entry.
			j = atoms.bond.first[i];
			while( atoms.bond.friend[j]!=i ) {
				drawBond( i, atoms.bond.friend[j], atoms.r );
				j = atoms.bond.next[j];
			}
		}
		
		if( !atoms.rCoord.showAtoms ) {
			paint(screenGraphics);
			return;
		}

		for( i=0; i<atoms.nAtom; i++) {
			offGraphics.setColor(color.getColor(atoms.type[i]));
			// The disc's top-left corner is the position minus the radius plus the shift, and its
			// diameter is twice the radius.
			x = (int)(atoms.r[0][i]-atoms.radius[i]+shiftX);
			y = (int)(atoms.r[1][i]-atoms.radius[i]+shiftY);
			rr = (int)(2*atoms.radius[i]);

			if( x > size[atoms.rCoord.ix] )
				x -= (int)size[0];
			if( y > size[atoms.rCoord.iy] )
				y -= (int)size[1];
			offGraphics.fillOval(x, y, rr, rr);

			// A disc reaching past an edge is drawn again one box length away, so its cut-off part
			// shows at the opposite edge. E.g. with size 400 and rr 20, x = 390 exceeds mX = 380,
			// and a copy goes at xx = -10.
			int mX = ((int)size[0]) - rr;
			int mY = ((int)size[1]) - rr;
			int xx = x;
			int yy = y;
			if( x < 0 ) {
				xx = x + ((int)size[0]);
				offGraphics.fillOval(xx, yy, rr, rr);
			} else if( x > mX ) {
				xx = x - ((int)size[0]);
				offGraphics.fillOval(xx, yy, rr, rr);
			}
			if( y < 0 ) {
				yy = y + ((int)size[1]);
				offGraphics.fillOval(x, yy, rr, rr);
				// A disc crossing both an x edge and a y edge also gets a copy shifted on both
				// axes, to fill the opposite corner.
				if( xx != x )
					offGraphics.fillOval(xx, yy, rr, rr);
			} else if( y > mY ) {
				yy = y - ((int)size[1]);
				offGraphics.fillOval(x, yy, rr, rr);
				if( xx != x )
					offGraphics.fillOval(xx, yy, rr, rr);
			}
		}
		paint(screenGraphics);
	}
	
	void update3D() {
		int i,j;
		int x,y,rr;
		int mX,xx,mY,yy;
		short idx;
		Color c;
		
		// In 3D the box and points use the rotated coordinates on axes rCoord.ix and rCoord.iy,
		// drawn over a light grey background.
		offGraphics.setColor(Color.lightGray);
		offGraphics.fillRect(0,0,(int)size[atoms.rCoord.ix],(int)size[atoms.rCoord.iy] );
		offGraphics.setColor(Color.black);

		for( i=0; i<atoms.nAtom; i++) {
			if( !atoms.rCoord.showAtoms ) {
				x = (int)atoms.rCoord.coord[atoms.rCoord.ix][i];
				y = (int)atoms.rCoord.coord[atoms.rCoord.iy][i];
				x += shiftX;
				y += shiftY;
				if( x>size[atoms.rCoord.ix] )
					x -= size[atoms.rCoord.ix];
				if( y>size[atoms.rCoord.iy] )
					y -= size[atoms.rCoord.iy];
				offGraphics.drawLine( x, y, x, y );
			}
			j = atoms.bond.first[i];
			while( atoms.bond.friend[j]!=i ) {
				drawBond( i, atoms.bond.friend[j], atoms.rCoord.coord );
				j = atoms.bond.next[j];
			}
		}
		
		if( !atoms.rCoord.showAtoms ) {
			offGraphics.setColor(Color.white);
			// Paints white over the image right of and below the projected box, covering anything
			// drawn past it.
			offGraphics.fillRect((int)size[atoms.rCoord.ix],0,MAX_WINDOW_SIZE,MAX_WINDOW_SIZE);
			offGraphics.fillRect(0,(int)size[atoms.rCoord.iy],MAX_WINDOW_SIZE,MAX_WINDOW_SIZE);
			paint(screenGraphics);
			return;
		}

		
		// Atoms are drawn in the order given by rCoord.rank, stepping from begin by incr until the
		// index equals end exactly. A later atom paints over an earlier one, so this order decides
		// which overlaps show.
		i = atoms.rCoord.begin;
		while( i!=atoms.rCoord.end ) {
			idx = atoms.rCoord.rank[i];
			c = color.getColor(atoms.type[idx]);
			x = (int)(atoms.rCoord.coord[atoms.rCoord.ix][idx]-atoms.radius[idx]+shiftX);
			y = (int)(atoms.rCoord.coord[atoms.rCoord.iy][idx]-atoms.radius[idx]+shiftY);
			rr = (int)(2*atoms.radius[idx]);

			if( x > size[atoms.rCoord.ix] )
				x -= size[atoms.rCoord.ix];
			if( y > size[atoms.rCoord.iy] )
				y -= size[atoms.rCoord.iy];
			
			offGraphics.setColor(c);
			offGraphics.fillOval(x, y, rr, rr);
			offGraphics.setColor(Color.black);
			// Every disc and every periodic copy gets a black outline on top of its colour fill.
			offGraphics.drawOval(x, y, rr, rr);

			mX = ((int)size[atoms.rCoord.ix]) - rr;
			mY = ((int)size[atoms.rCoord.iy]) - rr;
			xx = x;
			yy = y;
			if( x < 0 ) {
				xx = x + ((int)size[atoms.rCoord.ix]);
				offGraphics.setColor(c);
				offGraphics.fillOval(xx, yy, rr, rr);
				offGraphics.setColor(Color.black);
				offGraphics.drawOval(xx, yy, rr, rr);
			} else if( x > mX ) {
				xx = x - ((int)size[atoms.rCoord.ix]);
				offGraphics.setColor(c);
				offGraphics.fillOval(xx, yy, rr, rr);
				offGraphics.setColor(Color.black);
				offGraphics.drawOval(xx, yy, rr, rr);
			}
			if( y < 0 ) {
				yy = y + ((int)size[atoms.rCoord.iy]);
				offGraphics.setColor(c);
				offGraphics.fillOval(x, yy, rr, rr);
				if( xx != x )
					offGraphics.fillOval(xx, yy, rr, rr);
				offGraphics.setColor(Color.black);
				offGraphics.drawOval(x, yy, rr, rr);
				if( xx != x )
					offGraphics.drawOval(xx, yy, rr, rr);
			} else if( y > mY ) {
				yy = y - ((int)size[atoms.rCoord.iy]);
				offGraphics.setColor(c);
				offGraphics.fillOval(x, yy, rr, rr);
				if( xx != x )
					offGraphics.fillOval(xx, yy, rr, rr);
				offGraphics.setColor(Color.black);
				offGraphics.drawOval(x, yy, rr, rr);
				if( xx != x )
					offGraphics.drawOval(xx, yy, rr, rr);
			}
			
			i+=atoms.rCoord.incr;
		}

		offGraphics.setColor(Color.white);
		offGraphics.fillRect((int)size[atoms.rCoord.ix],0,MAX_WINDOW_SIZE,MAX_WINDOW_SIZE);
		offGraphics.fillRect(0,(int)size[atoms.rCoord.iy],MAX_WINDOW_SIZE,MAX_WINDOW_SIZE);
		paint(screenGraphics);
		
	}

	/**
	 * Draws the bond between atoms a1 and a2 from coordinates r on axes ix and iy, after adding
	 * the shift and wrapping each end once.
	 */
	void drawBond( int a1, int a2, double r[][] ) {
		int xA,xB,yA,yB;
		int xAA,xBB,yAA,yBB;
		
		xA = xAA = (int)r[atoms.rCoord.ix][a1] + shiftX;
		if( xA > size[atoms.rCoord.ix] )
			xA = xAA = (int)(xA - size[atoms.rCoord.ix]);
		yA = yAA = (int)r[atoms.rCoord.iy][a1] + shiftY;
		if( yA > size[atoms.rCoord.iy] )
			yA = yAA = (int)( yA - size[atoms.rCoord.iy] );
		xB = xBB = (int)r[atoms.rCoord.ix][a2] + shiftX;
		if( xB > size[atoms.rCoord.ix] )
			xB = xBB = (int)( xB - size[atoms.rCoord.ix] );
		yB = yBB = (int)r[atoms.rCoord.iy][a2] + shiftY;
		if( yB > size[atoms.rCoord.iy] )
			yB = yBB = (int)( yB - size[atoms.rCoord.iy] );

		// Ends more than half a box apart on an axis are joined across the periodic boundary: two
		// segments run from each end to the other end's copy one box length away. E.g. size 400,
		// xA 390, xB 10: the gap of 380 exceeds 200, so xAA = -10 and xBB = 410, giving 390→410
		// and 10→-10.
		if( Math.abs(xA - xB) > size[atoms.rCoord.ix]/2.0) {

			if(xA < xB) {
				xAA = (int)( xAA + size[atoms.rCoord.ix] );
				xBB = (int)( xBB - size[atoms.rCoord.ix] );
			} else {
				xAA = (int)( xAA - size[atoms.rCoord.ix] );
				xBB = (int)( xBB + size[atoms.rCoord.ix] );
			}
			
			if( Math.abs(yA - yB) > size[atoms.rCoord.iy]/2.0) {

				if(yA < yB) {
					yAA = (int)( yAA + size[atoms.rCoord.iy] );
					yBB = (int)( yBB - size[atoms.rCoord.iy] );
				} else {
					yAA = (int)( yAA - size[atoms.rCoord.iy] );
					yBB = (int)( yBB + size[atoms.rCoord.iy] );
				}
			}
			// yAA and yBB keep the plain y values unless the y gap is also more than half a box.
			offGraphics.drawLine( xA, yA, xBB, yBB );
			offGraphics.drawLine( xB, yB, xAA, yAA );
		} else if( Math.abs(yA - yB) > size[atoms.rCoord.iy]/2.0) {
			if(yA < yB) {
				yAA = (int)( yAA + size[atoms.rCoord.iy] );
				yBB = (int)( yBB - size[atoms.rCoord.iy] );
			} else {
				yAA = (int)( yAA - size[atoms.rCoord.iy] );
				yBB = (int)( yBB + size[atoms.rCoord.iy] );
			}
			offGraphics.drawLine( xA, yA, xB, yBB );
			offGraphics.drawLine( xB, yB, xA, yAA );
		} else {
			offGraphics.drawLine( xA, yA, xB, yB );
		}
	}

	void clearScreen() {
		offGraphics.setColor(Color.lightGray);
		// Clears the whole image to light grey and shows it straight away.
		offGraphics.fillRect(0,0,MAX_WINDOW_SIZE, MAX_WINDOW_SIZE); 
		paint(screenGraphics);
	}
	
	public void paint(Graphics g) {
		// Before makeOffscreen has run there is no image, so nothing is drawn.
		if( offImage != null ) {
			g.drawImage( offImage, 0, 0, MAX_WINDOW_SIZE, MAX_WINDOW_SIZE, theWindow);
		}
	}

	public boolean handleEvent(Event e) {
		switch( e.id ) {
			case Event.SCROLL_LINE_UP:
			case Event.SCROLL_LINE_DOWN:
			case Event.SCROLL_PAGE_UP:
			case Event.SCROLL_PAGE_DOWN:
			case Event.SCROLL_ABSOLUTE:
				// For scrollbar events, arg holds the new value, which becomes the pixel shift
				// directly; an unchanged value skips the redraw.
				int newVal = ((Integer)e.arg);
				if( horSlider==e.target ) {				
					if( newVal != shiftX ) {
						shiftX = newVal;
						updateScreen();
					}
					return true;
				} if( verSlider==e.target ) {				
					if( newVal != shiftY ) {
						shiftY = newVal;
						updateScreen();
					}
					return true;
				}
			break;
		}

		// Events that do not come from the two scrollbars are reported as unhandled.
		return false;
	}
	
}
