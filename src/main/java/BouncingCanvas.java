import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class BouncingCanvas extends GameCanvas implements Runnable
{
	// Screen dimensions
	private int width = 0;
	private int height = 0;
	private int backgroundColor = 0x00000000;
	private int horizontalGridColor = 0x0000FF00;
	private int verticalGridColor = 0x0000FF00;
	// Object dimensions
	private int objectWidth = 0;
	private int objectHeight = 0;
	// Position of the object (current screen area on which the object is drawn)
	// These are double, rather than int because when moving at an angle need to increment
	// by a fractional amount, which means that we can't use int data type
	private double posX = 0;
	private double posY = 0;
	// Movement speed (pixels per animation step)
	private int speed = 1;
	// Velocity (speed in pixels per animation step in the horizontal and vertical directions)
	// These are double, rather than int because when moving at an angle need to increment
	// by a fractional amount, which means that we can't use int data type
	private double velX = 1;
	private double velY = 1;
	
	private boolean horizontalGrid = false;
	private boolean verticalGrid = false;
	
	// Allow drawing to be performed to an off-screen buffer
	private Image buffer = null;
	// Used to flush the contents of the buffer to the screen
	private Graphics graphics = null;
	
	// Animation thread
	private Thread thread = null;
	
	// Clock thread, running while the canvas is shown
	private ClockUpdater clock = null;
	
	// Generate random numbers
	private Random random = null;
	
	// Reference to SettingsList, for displaying when any key is pressed
	private SettingsList menu = null;
	// Reference to Display, for setting current Screen to menu, when any key is pressed
	private Display display = null;
	
	private Font font = null;
	
	// The time and date lines drawn at the object's position
	private String timeText = null;
	private String dateText = null;
	
	// Constructor using values previously saved to the record store
	public BouncingCanvas (Display display, SettingsList menu)
	{
		// Passing false keeps key events flowing to keyPressed(), which is how the user leaves
		// this screen.
		super(false);
		
		this.display = display;
		this.menu = menu;
		
		// Try to load the set of saved settings, if they exist
		RecordStore rs = null;
		try
		{
			// Settings are read only when the store holds exactly one record. The read order (two
			// booleans, then three hex colour strings) must match the order they were saved in.
			if((rs = RecordStore.openRecordStore("SavedSettings", true)).getNumRecords() == 1)
			{
				DataInputStream dataInput = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				horizontalGrid = dataInput.readBoolean();
				verticalGrid = dataInput.readBoolean();
				// The colours are stored as hex text, so "FF00" parses to 0x0000FF00, which is
				// 65280.
				backgroundColor = Integer.parseInt(dataInput.readUTF(), 16);
				horizontalGridColor = Integer.parseInt(dataInput.readUTF(), 16);
				verticalGridColor = Integer.parseInt(dataInput.readUTF(), 16);
				dataInput.close();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Close the store on every path, an empty store and a failed read included
			SettingsList.closeStore(rs);
		}
		
		// Make the currently shown screen take up the entire area of the device
		this.setFullScreenMode(true);
		
		// Make available to generate random numbers
		random = new Random();
		
		// The graphics object to which all drawing goes
		graphics = this.getGraphics();
		// Text starts out white until the first bounce picks a random colour.
		graphics.setColor(0x00FFFFFF);
		
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		graphics.setFont(font);
		
		clock = new ClockUpdater(this);
		
		// Call the garbage collector
		System.gc();
	}
	
	
	// Constructor using values from modified menu
	public BouncingCanvas (SettingsList menu, Display display, boolean horizontalGrid, boolean verticalGrid, String backgroundColour , String horizontalGridColour , String verticalGridColour)	
	{
		super(false);
		
		this.menu = menu;
		this.display = display;
		
		this.horizontalGrid = horizontalGrid;
		this.verticalGrid = verticalGrid;
		
		// There is no catch here, so a colour string that is not hex throws NumberFormatException
		// out of this constructor.
		backgroundColor = Integer.parseInt(backgroundColour, 16);
		horizontalGridColor = Integer.parseInt(horizontalGridColour, 16);
		verticalGridColor = Integer.parseInt(verticalGridColour, 16);
		
		// Make the currently shown screen take up the entire area of the device
		this.setFullScreenMode(true);
		
		// Make available to generate random numbers
		random = new Random();
		
		// The graphics object to which all drawing goes
		graphics = this.getGraphics();
		graphics.setColor(0x00FFFFFF);
		
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		graphics.setFont(font);
		
		clock = new ClockUpdater(this);
		
		// Call the garbage collector
		System.gc();
	}
	
	
	// Called when the size of the Canvas is changed
	protected final void sizeChanged(int api_width, int api_height)
	{
		// Save the screen dimensions
		width = api_width;
		height = api_height;

		// Create the off-screen image with the given dimensions; background and grid will be drawn to this off-screen image
		buffer = Image.createImage(api_width, api_height);
		
		// Create a graphics object for the off-screen buffer and fill the entire buffer with the background colour
		Graphics temp_g = buffer.getGraphics();
		temp_g.setColor(backgroundColor);
		temp_g.fillRect(0, 0, api_width, api_height);
		
		if(horizontalGrid)
		{
			temp_g.setColor(horizontalGridColor);
			// Draw a horizontal line every 10 pixels
			for(int i = 0; i < this.getHeight(); i++)
				temp_g.drawLine(0, i * 10, width, i * 10);
		}
		
		if(verticalGrid)
		{
			temp_g.setColor(verticalGridColor);
			// Draw a vertical line every 10 pixels
			for(int i = 0; i < this.getWidth(); i++)
				temp_g.drawLine(i * 10, 0, i * 10, height);
		}
	}	
	
	
	// Exit back to the menu
	public final void keyPressed(int keyCode)
	{
		// If the screensaver is active and the '#' key has been pressed
		// Turn the screensaver off and return to the main menu
		if(menu.active && keyCode == KEY_POUND)
		{
			menu.setActive(false);
			display.setCurrent(menu);
		}
		// If the screensaver is active and any key other than the '#' key is pressed
		// Hide the canvas and let the SettingsList start the wait again
		else if(menu.active)
		{
			display.setCurrent(null);
			menu.restartTimer();
		}
		// If the screensaver is not active (preview), and a key is pressed, display the main menu
		else
			display.setCurrent(menu);
		
		System.gc();
	}
	
	
	// Called when canvas/screen is made visible
	public final void showNotify()
	{
		// Build the background buffer for the size the canvas is shown at
		sizeChanged(getWidth(), getHeight());
		// Restart the clock that hideNotify stopped
		if(clock == null)
			clock = new ClockUpdater(this);
		// Create the thread/animation loop 
		thread = new Thread(this);
		// Make animation loop start
		thread.start();
	}
	
	
	// Called when canvas/screen is hidden
	public final void hideNotify()
	{
		// Drop/forget about the thread
		thread = null;
		// Stop the clock thread too, so it does not outlive the canvas
		clock.stop();
		clock = null;
	}
	
	
	public final void run()
	{
		// Get a handle to the current thread
		Thread currentThread = Thread.currentThread();
		
		// "thread" will have a value when showNotify() has been called, whereas it will have a null value when hideNotify() has been called
		while(thread == currentThread)
		{
			try
			{
				/* sleep for 10 milliseconds */
				Thread.sleep(10);
			}
			catch(InterruptedException e) { }
			
			/* Update the object's position */
			posX += velX;
			posY += velY;
			
			/* Check to see if the box has hit an edge */
			// Box hits the left edge of the screen
			if((int)posX <= 0)
			{
				// Horizontal direction will change based on the angle at which the object is moving
				velX = speed * Math.cos(Math.toRadians(random.nextInt(90)));
				// Vertical direction will change based on the angle at which the object is moving
				velY = speed * Math.sin(Math.toRadians(random.nextInt(360)));
				// Colour based on number between 0 - 254
				graphics.setColor(random.nextInt(255), random.nextInt(255), random.nextInt(255));
			}
			// Box hits the right edge of the screen
			else if(((int)posX + objectWidth) >= width)
			{
				// Horizontal direction will change based on the angle at which the object is moving
				velX = -1 * speed * Math.cos(Math.toRadians(random.nextInt(90)));
				// Vertical direction will change based on the angle at which the object is moving
				velY = speed * Math.sin(Math.toRadians(random.nextInt(360)));
				// Colour based on number between 0 - 254
				graphics.setColor(random.nextInt(255), random.nextInt(255), random.nextInt(255));
			}
			// Box hits the top edge of the screen
			else if((int)posY <= 0)
			{
				// Horizontal direction will change based on the angle at which the object is moving
				velX = speed * Math.cos(Math.toRadians(random.nextInt(360)));
				// Vertical direction will change based on the angle at which the object is moving
				velY = speed * Math.sin(Math.toRadians(random.nextInt(90)));
				// Colour based on number between 0 - 254
				graphics.setColor(random.nextInt(255), random.nextInt(255), random.nextInt(255));
			}
			// Box hits the bottom edge of the screen
			// Considering that two lines of text are being displayed
			else if(((int)posY + (2 * objectHeight)) >= height)
			{
				// Horizontal direction will change based on the angle at which the object is moving
				velX = speed * Math.cos(Math.toRadians(random.nextInt(360)));
				// Vertical direction will change based on the angle at which the object is moving
				velY = -1 * speed * Math.sin(Math.toRadians(random.nextInt(90)));
				// Colour based on number between 0 - 254
				graphics.setColor(random.nextInt(255), random.nextInt(255), random.nextInt(255));
			}
			
			/* First, draw the background */
			graphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			
			/* Draw the two lines of text */
			graphics.drawString(timeText, (int)posX, (int)posY, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(dateText, (int)posX, (int)posY + objectHeight, Graphics.TOP | Graphics.LEFT);
			
			/* Flush the graphics to the screen */
			this.flushGraphics();
		}
	}

	/**
	 * These static accessors return the value they set, so a call can be used inside an
	 * expression.
	 */
	static String setTimeText(BouncingCanvas bc, String s)
	{
		bc.timeText = s;
		return s;
	}
	
	static String setDateText(BouncingCanvas bc, String s)
	{
		bc.dateText = s;
		return s;
	}
	
	static int setObjectWidth(BouncingCanvas bc, int i)
	{
		bc.objectWidth = i;
		return i;
	}
	
	static int setObjectHeight(BouncingCanvas bc, int i)
	{
		bc.objectHeight = i;
		return i;
	}
	
	static String getDateText(BouncingCanvas bc)
	{
		return bc.dateText;
	}
	
	static Font getFont(BouncingCanvas bc)
	{
		return bc.font;
	}
}
