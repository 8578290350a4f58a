/*
 * Runs the MIDlet life cycle and owns the game's shared resources. startApp hands control to a
 * splash screen whose thread later calls registerInstance and then initGame. initGame reads one
 * packed resource stream into static byte arrays through loadResources, shows loading images on a
 * MenuCanvas, creates the GameScreen and clears the static loading flag when done. Images are
 * decoded on demand from those arrays by takeImage; loadPatchedImage first splices palette bytes
 * from a header entry into the image data. showLevelInfo shows a message for a map index and,
 * except for index -7, adds a pass code from GameScreen.computeChecksum.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet 
{
 
	public GameScreen gameScreen;
	/**
	 * Set by registerInstance. loadResources and the menu reach the MIDlet through it, so it must
	 * be set before initGame runs.
	 */
	public static GameMidlet instance;
	//游戏介绍
	public static String introText;
    	public static String helpText;
    	public static String aboutText;
    	public static Image splashImage;
	public static Image[] images = new Image[12];
	/**
	 * Starts true. MenuCanvas ignores every key while it is set, and initGame clears it only after
	 * the images are built.
	 */
	public static boolean loading = true;
	/**
	 * Image entries, indexed from the first entry after the headers. An element becomes null once
	 * takeImage frees it.
	 */
	public static byte[][] imageData;
	/**
	 * Palette patches. Bytes 0 and 1 give a big-endian offset into an image, and the remaining
	 * bytes are copied there.
	 */
	public static byte[][] headerData;

	public void startApp()
	{

		//暂停后恢复：Logo已显示过，保留当前界面
		if(SplashCanvas.midlet == this)	{ return; }
		SplashCanvas canvas = new SplashCanvas(this);
		canvas.start();

	}
	//加载游戏信息
	public final void showLevelInfo(byte mapIndex)
	{

		GameScreen.itemCount = 4;

		MenuCanvas menu = new MenuCanvas();
		menu.refreshMenuLabels();
		Display.getDisplay(this).setCurrent(menu);

		// The index is read as unsigned through & 0xff, so -7 selects message 249. Only that
		// message is shown without the pass code.
		if( mapIndex == -7 )
		{
		
			menu.showText(GameScreen.messages[mapIndex & 0xff],null);
		
		}
		else
		{
		
			menu.showText(GameScreen.messages[mapIndex & 0xff] 
				    + "\n "
				    + "\n您的通关密码是：" 
				    + "\n"
				    + GameScreen.computeChecksum()
				    + "\n "
				    + "\n请保存下来以便"
				    + "\n在下一部中使用"
				    + "\n\n"
				    + "【按右软键返回】",null);

		}
		
		gameScreen.resetState();
		gameScreen.clearEntries();
		
	}
	//停止软件
	public final void pauseApp()
	{
	
		
		
	}
	//退出软件
	public final void destroyApp(boolean unconditional)
	{
	    
	
		
	}
	//加载图形
	public static final Image takeImage (int img)
	{

		Image image = Image.createImage(imageData[img],0,imageData[img].length);
		// Entries 0, 1, 2, 5 and 6 are freed after one decode to save memory. Entries 3, 4 and
		// everything from 7 up keep their bytes and can be decoded again.
		if ((img < 7) && (img != 3) && (img != 4))
		{

			imageData[img] = null;

		}
		return image;
	
	}

	public static final Image loadPatchedImage(int img,int headerId)
	{

		if(headerId != 255)// 255 means no palette patch
		{

			// For header bytes 0x01 and 0x20 the offset is 288. The PLTE tag goes to bytes
			// 284..287, and header byte 2 onward lands from byte 288.
			int offset = ((headerData[headerId][0] & 0xff) * 256 + (headerData[headerId][1] & 0xff));
			imageData[img][offset-4] = 'P';
			imageData[img][offset-3] = 'L';
			imageData[img][offset-2] = 'T';
			imageData[img][offset-1] = 'E';
			for(int i=2; i<headerData[headerId].length; i++)
			{
				imageData[img][offset-2+i] = headerData[headerId][i];
			}
		}

		return takeImage(img);
	}

	public static final void loadResources(int skip, int levels)
	{

		try
		{

			splashImage = Image.createImage("/as.png");
			// Stream layout: three ignored bytes, the entry count, the header count, a two-byte
			// big-endian size per entry, then each entry's data after one ignored byte. Headers
			// come first and images follow.
			DataInputStream is = new DataInputStream(instance.getClass().getResourceAsStream("/ojpedit"));

			is.read(); is.read(); is.read();
			

			int nEntries = is.read();
			int totHeaders = is.read();

			if (imageData == null)
			{

				// Allocated only on the first call, so later calls with other skip or levels
				// values fill slots of the same array.
				imageData = new byte[nEntries-totHeaders][];

			}
			headerData = new byte[totHeaders][];
			short sizes[] = new short[nEntries];
			for (int i=0, mask=1; i<nEntries; ++i)
			{

				sizes[i] = (short) (is.read() * 256 + is.read());
				if (i < totHeaders)
				{

					headerData[i] = new byte[sizes[i]];
				}
				// Bit 0 of levels stands for entry totHeaders + skip, bit 1 for the next entry,
				// and so on. skip=0 with levels=0xFFFFFFF asks for the first 28 image entries.
				if( i >= (totHeaders + skip) )
				{

					if ((mask & levels) > 0)
					{

						imageData[i - totHeaders] = new byte[sizes[i]];

					}
					mask <<= 1;
				}

			}
			// Stops early once every requested bit has been cleared. When levels is nonzero the
			// headers are read before that point, since they come first in the stream.
			for (int i=0, mask=1; (i<nEntries) && (levels > 0); ++i)
			{

				// The single byte in front of each entry is discarded.
				is.read();
				if (i >= (totHeaders + skip))
				{

					if ((mask & levels) > 0)
					{

						is.readFully(imageData[i - totHeaders]);
						levels &= ~mask;	// we got this one, don't load it again
					}
					else	is.skipBytes(sizes[i]);
					mask <<= 1;

				}
				else	// a header or a skipped entry
				{

					if( i < totHeaders )
					{

						is.readFully(headerData[i]);

					}
					else	is.skipBytes(sizes[i]);

				}

			}
			is.close();
			is = null;
			sizes = null;
			System.gc();

		}
		catch(Exception e){}

	}
	//游戏开始
	public void registerInstance()
	{

		instance = this;

	}
	//游戏开始
	public void initGame()
	{
		//资源已加载则返回
		if(imageData != null)	{ return; }
		// All image entries are loaded up front. The early return above keeps this from running
		// twice.
		loadResources(0, 0xFFFFFFF);
		loading = true;
    		long startTime = System.currentTimeMillis();

		GameScreen.display = Display.getDisplay(this);

		MenuCanvas menu = new MenuCanvas();
		menu.refreshMenuLabels();
		menu.overlayImage = takeImage(0);
		Display.getDisplay(this).setCurrent(menu);
		
		gameScreen = new GameScreen();
		gameScreen.layerKind = 0xf0;
		// Must run before messages 0..2 are copied below.
		gameScreen.loadStrings();

		menu.overlayImage = takeImage(1);
		introText         = GameScreen.messages[0];
		helpText          = GameScreen.messages[1];
		aboutText         = GameScreen.messages[2];
		System.gc();

		// Waits until two seconds have passed since loading began, so the loading images stay on
		// screen at least that long.
		while((System.currentTimeMillis() - startTime) < 2000)
		{
		}

		menu.repaint(); 
		GameScreen.loadTiles();
		

		// Image 4 is patched with header 24 and image 5 with header 0 before decoding.
		GameScreen.buttonImage = loadPatchedImage(4,24);	
		GameScreen.iconImage   = loadPatchedImage(5, 0);	

		// Unblocks key handling in MenuCanvas.
		loading = false;
	

	}
}
