/*
 * Shows one named colour at a time on a full-screen canvas and lets the left and right game keys
 * step through the list, wrapping at both ends. The name at selectedIndex is drawn in the colour
 * read from the red, green and blue arrays at that same index. OK turns that colour into a
 * six-digit hex string and hands it to the settings list setter chosen by target, while Cancel
 * leaves the settings untouched; both then show the settings list again. The constructor draws the
 * first swatch and makes the picker current itself.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * An object for choosing a colour for the sreensaver.
 */

public final class ColourPicker
	extends GameCanvas
	implements CommandListener {

    /**
     * Display names, matched to the three component arrays by index; its length alone sets
     * lastIndex, so the wrap in keyPressed follows this array.
     */
    private String[] colourNames = new String[] {
		"Red", "Green", "Blue",
		"White", 
		"Black",
		"Alice Blue", "Antique White", "Aqua", "Aquamarine", "Azue", "Beige",
		"Bisque", "Blanched Almond", "Blue-Violet", "Brown", "Burlywood",
		"Cadet Blue", "Chartreuse", "Chocolate", "Coral",
		"Cornflower Blue", "Cornsilk", "Cyan",
		"Dark Blue", "Dark Cyan", "Dark Goldenrod", "Dark Gray", "Dark Green",
		"Dark Khaki", "Dark Magenta", "Dark Olive Green", "Dark Orange",
		"Dark Orchid", "Dark Red", "Dark Salmon",
		"Dark Sea Green", "Dark Slate Blue", "Dark Slate Grey", "Dark Turqoise",
		"Dark Violet", "Deep Pink",
		"Deep Sky Blue", "Dim Gray", "Dodger Blue",
		"Firebrick", "Floral White", "Forest Green", "Fuschia", "Gainsboro",
		"Ghost White", "Gold", "Goldenrod", "Gray", "Green-Yellow", "Honeydew",
		"Hot Pink", "Indian Red", "Ivory", "Khaki", "Lavender",
		"Lavender Blush", "Lawn Green", "Lemon Chiffon", "Light Blue", "Light Coral",
		"Light Cyan", "Light Goldenrod", "Light Goldenrod Yellow", "Light Gray",
		"Light Green", "Light Pink", "Light Salmon", "Light Sea Green",
		"Light Sky Blue", "Light Slate Blue", "Light Slate Gray",
		"Light Steel Blue", "Light Yellow", "Lime", "Lime Green", "Linen",
		"Magenta", "Maroon", "Medium Aquamarine", "Meduim Blue", "Medium Orchid",
		"Medium Purple", "Medium Sea Green", "Medium Slate Blue",
		"Medium Spring Green", "Medium Turquoise", "Medium Violet-Red",
		"Midnight Blue", "Mint Cream", "Misty Rose", "Moccasin", "Navajo White",
		"Navy", "Old Lace", "Olive", "Olive Drab", "Orange", "Orange-Red",
		"Orchid", "Pale Goldenrod", "Pale Green", "Pale Turquoise", "Pale Violet-Red",
		"Papaya Whip", "Peach Puff", "Peru", "Pink", "Plum", "Powder Blue", "Purple",
        "Rosy Brown", "Royal Blue", "Saddle Brown", "Salmon", "Sandy Brown",
        "Sea Green", "Seashell", "Sienna", "Silver", "Sky Blue",
        "Slate Blue", "Slate Grey", "Snow", "Spring Green", "Steel Blue",
        "Tan", "Teal", "Thistle", "Tomato", "Turquoise", "Violet", "Violet-Red",
        "Wheat", "White Smoke", "Yellow", "Yellow-Green"
    };

    /**
     * Red components from 0 to 255; this array and the green and blue ones below are read at the
     * same index as colourNames.
     */
    private int[] redValues = new int[] {
		255, 0, 0,
		255,   
		0,  
		240, 250,   0, 127, 240, 245,
		255, 255, 138, 165, 222,
		95, 127, 210, 255,
		100, 255,   0,
		0, 0, 184, 169,   0,
		189, 139,  85, 255,
		153, 139, 233, 143,  72,  47,   0, 148,
		255,   0, 105,  30, 178,
		255,  34, 255, 220, 255,
		255, 218, 128, 173, 240,
		255, 205, 255, 240, 230,
		255, 124, 255, 173, 240,
		224, 238, 250, 211, 144,
		255, 255,  32, 135, 132,
		119, 176, 255,   0,  50,
		250, 255, 128, 102,   0,
		186, 147,  60, 123,   0,
		72,  199,  25, 245, 255,
		255, 255, 0, 253, 128,
		107, 255, 255, 218, 238,
		152, 175, 219, 255, 255,
		205, 255, 221, 176, 128,
		188, 65, 139, 250, 244,
		46, 255, 160, 192, 135,
        106, 112, 255,   0,  70,
        210,   0, 216, 255,  64,
        238, 208, 245, 245, 255,
        154
    };

    private int[] greenValues = new int[] {
			0, 255, 0,
			255,  
			0,

			248, 235, 255, 255, 255, 245,
			228, 235,  43,  42, 184,
			158, 255, 105, 127, 149,
			248, 255,   0,

			139, 134, 169, 100, 183,
			  0, 107, 140,  50,   0,
			150, 188,  61,  79, 206,
			  0,  20, 191,
			105, 144, 34, 250, 139,

			 0, 220, 250, 215, 165,
			128, 255, 255, 105, 92,
			255, 230, 230, 240, 252,
			250, 216, 128, 255, 221,
			250, 211, 238, 182, 160,
			178, 206, 112, 136, 196,
			255, 255, 205, 240,   0,

			  0, 205,   0,  85, 112,
			179, 104, 250, 209,  21,
			 25,  255, 228, 228, 222,
			  0, 245, 128, 142, 165,

			 69, 112, 232, 251, 238,
			112, 239, 218, 133, 192,
			160, 224,   0, 143, 105,
			 69,  128, 164, 139, 245, 82,

			192, 206, 90, 128, 250,
            255, 130, 180, 128, 191,
			 99, 224, 130,  32, 222,
            245, 255, 205
	};

	private int[] blueValues = new int[] {
			0,	0, 255,
			255,    
			0, 

			255, 215, 255, 212, 255, 220,
			196, 205, 226,  42, 135,
			160,   0,  30,  80, 237,
			220, 255, 139,

			139,  11, 169,   0, 107,
			139,  47, 0, 204,   0,
			122, 143, 139,  79, 209,
			211, 147, 255, 105, 255,

			34,  240, 34, 255, 220,
			250,   0, 32,  128, 47,
			240, 180, 92, 240, 140,
			250, 245,   0, 205, 230,
			128, 255, 130, 210, 211,

			144, 193, 122, 170, 250,
			255, 153, 222, 224,  0,
			50, 230 , 255,   0, 170,
			205, 211, 219, 113, 238, 
			154, 204, 133, 112, 250,

			225, 181, 173, 128, 230,
			0,	 35,   0,   0, 214,
			170,    152, 238, 147, 213,
			185,    63, 203, 221, 230, 
			128,    143, 225,  19, 114,

			96,   87, 238,  45, 192,
			235, 205, 144, 250, 127,
			180, 140, 128, 216,  71,
            208, 238, 144, 179, 245,
            0, 50
	};

    /**
     * Highest index, used as the LEFT target from index 0 and as the point where RIGHT wraps back
     * to 0.
     */
    private int lastIndex = colourNames.length -1;
    /**
     * Index of the colour shown; starts at the first name and stays within 0 to lastIndex because
     * keyPressed wraps it.
     */
    private int selectedIndex = 0;
    /**
     * Which settings colour OK writes: 1 background, 2 horizontal lines, 3 vertical lines; any
     * other value writes nothing.
     */
    private byte target = 0;

    private SettingsList settings = null;
    private Display display = null;
    private Graphics graphics = null;
    private Font font = null;
    private Command okCommand = null;
    private Command cancelCommand = null;
    /**
     * Canvas centre, computed once in the constructor and used for the label position and the
     * arrow tips.
     */
    private int centreX = 0;
    private int centreY = 0;

    public ColourPicker(SettingsList settings, Display display, byte target) {

		// False keeps key events flowing to keyPressed instead of suppressing them for
		// getKeyStates polling.
		super(false);

        this.display = display;
		this.settings = settings;
		this.target = target;

        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        addCommand(cancelCommand);

        okCommand = new Command("OK", Command.OK, 1);
        addCommand(okCommand);

        setCommandListener(this);

        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		// The off-screen buffer of the GameCanvas; drawing on it shows nothing until flushGraphics
		// copies it to the screen.
		graphics = getGraphics();
		centreX = getWidth() / 2;
		centreY = getHeight() / 2;

        // Painting before setCurrent means the canvas appears with its first colour already drawn.
        drawSwatch();

        display.setCurrent(this);
    }

    /**
     * Repaints the whole buffer: a background that contrasts with the text, the numbered colour
     * name centred in its own colour, and two red arrows at the side edges, then flushes it.
     */
    private void drawSwatch() {

		// Index 4 is Black in colourNames, the one entry drawn on a white background so its name
		// stays visible.
		if (selectedIndex == 4) {
			// we are on black
			graphics.setColor(255, 255, 255);
		} else {
			graphics.setColor(0, 0, 0);
		}
        
        // Clearing the full canvas first removes the previous name, which may have been wider.
        graphics.fillRect(0,0,getWidth(),getHeight());
        graphics.setFont(font);
        graphics.setColor(redValues[selectedIndex], greenValues[selectedIndex], blueValues[selectedIndex]);
        // The label number is one-based, so index 0 shows as 1. Red; HCENTER with BASELINE puts
        // the text's baseline on the vertical centre line.
        graphics.drawString((selectedIndex + 1) + ". " + colourNames[selectedIndex], centreX, centreY, Graphics.HCENTER | Graphics.BASELINE);
        graphics.setColor(255, 0, 0);
        // Left arrow: a triangle 5 pixels wide and 10 high with its tip on the left edge at the
        // centre line; the next line mirrors it at the right edge.
        graphics.fillTriangle(5, centreY - 5, 0, centreY , 5, centreY + 5);
        graphics.fillTriangle(getWidth() - 5, centreY - 5, getWidth(), centreY , getWidth() - 5, centreY + 5);
        flushGraphics();
    }

    /**
     * Integer.toHexString gives lowercase digits with no padding, so a single digit gets a leading
     * zero; for example red 255, green 0, blue 10 give ff, 00 and 0a, so ff000a.
     */
    private static String toHexColour(int red, int green, int blue) {

        // each component is written as two hex digits
        return ((Integer.toHexString(red).length() < 2) ? "0" + Integer.toHexString(red) : Integer.toHexString(red))
            + ((Integer.toHexString(green).length() < 2) ? "0" + Integer.toHexString(green) : Integer.toHexString(green))
            + ((Integer.toHexString(blue).length() < 2) ? "0" + Integer.toHexString(blue) : Integer.toHexString(blue));
    }

    /**
     * Only LEFT and RIGHT game actions move the selection; every other key is ignored. At index 0
     * LEFT jumps to lastIndex, at lastIndex RIGHT returns to 0, and the swatch is redrawn each
     * time.
     */
    public final void keyPressed(int key) {

        switch(getGameAction(key)) {

           case LEFT :
                if (selectedIndex > 0) {
                    selectedIndex = selectedIndex -1;
                } else {
                    selectedIndex = lastIndex;
                }

                drawSwatch();
                break;

            case RIGHT :
                if (selectedIndex < lastIndex) {
                    selectedIndex = selectedIndex + 1;
                } else {
					selectedIndex = 0;
                }

                drawSwatch();
                break;
       }
    }

    /**
     * Both commands end on the settings list; only OK with a target of 1, 2 or 3 changes a stored
     * colour.
     */
    public final void commandAction(Command command, Displayable displayable) {

        if (command == cancelCommand) {
            display.setCurrent(settings);
        } else if (command == okCommand) {

            if (target == 1) {
                settings.setBackgroundColour(toHexColour(redValues[selectedIndex], greenValues[selectedIndex], blueValues[selectedIndex]));
            } else if (target == 2) {
				settings.setHorizontalColour(toHexColour(redValues[selectedIndex], greenValues[selectedIndex], blueValues[selectedIndex]));
			} else if (target == 3) {
			    settings.setVerticalColour(toHexColour(redValues[selectedIndex], greenValues[selectedIndex], blueValues[selectedIndex]));
			}

            // now refresh RAM and then restore the settings menu
            System.gc();
            display.setCurrent(settings);
        }
    }
}
