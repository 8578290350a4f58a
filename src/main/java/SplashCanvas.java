/*
 * Shows a centred logo on a black full screen for about two seconds of visible time, then starts
 * the game on the same thread. The constructor stores the MIDlet in the static midlet field and
 * makes the canvas current; GameMidlet.startApp reads that field to tell a resume from a first
 * start. start runs the timing loop in a new thread, which calls registerInstance and then
 * initGame when the time is up.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SplashCanvas extends FullCanvas implements Runnable
{

	private Image logo;
	public static MIDlet midlet;
	public int       frameDelay    = 50;
	/**
	 * Duration in milliseconds, counted only while the canvas is shown.
	 */
	public long      splashDuration = 2000;
	public long      elapsed        = 0;

	public SplashCanvas(MIDlet midlet)
	{

    	SplashCanvas.midlet = midlet;

		//加载Logo图形
		loadLogo();
		

    		//进入Canvas
		Display.getDisplay(midlet).setCurrent(this);

	}

    	//返回当前界面
    	public static Displayable getCurrentDisplayable()
	{

		// Returns null when nothing is current or the splash itself is current.
		return (Display.getDisplay( midlet ).getCurrent() == null) ? null
		     : (Display.getDisplay( midlet ).getCurrent() instanceof SplashCanvas) ? null
	             : Display.getDisplay( midlet ).getCurrent();

	}

	public void start()
	{

		Thread thread = new Thread(this); 
	    	thread.start(); 

	}

	public void run()
	{

		while(elapsed <= splashDuration)
		{

			//让出CPU，isShown()才会每次重新读取界面状态，否则Logo可能永远不结束
			Thread.yield();
			// Time is counted only while the canvas is visible, so a hidden splash holds the loop.
			if(isShown())
			{
				long lastTime = System.currentTimeMillis();
				update();
				repaint();
		        	serviceRepaints();
				int delta = (int)(System.currentTimeMillis() - lastTime);
				if(delta < frameDelay)
				{
					try
					{
						Thread.sleep(frameDelay - delta);
					}
					catch (Exception e){}

					// A fast frame adds only the time slept: a 10 ms frame sleeps 40 ms and adds
					// 40. A frame of 50 ms or more adds 50.
					elapsed += frameDelay - delta;

				}
				else
				{

					elapsed += frameDelay;
				
				}

			}

		}

		onFinish();
		try
		{
			// Exceptions from game startup are caught here and go no further.
			launchGame();
		}
		catch(Exception e){}

	}
	//结束
	private void onFinish()
	{

	}
	//加载Logo
	public void loadLogo()
	{

		try
		{
			logo = Image.createImage("/minisoyo.png");
		}
		catch(Exception e){}
	}
	//更新
	public void update(){}
	//启动游戏
	public void launchGame() throws Exception
	{
		((GameMidlet)midlet).registerInstance();
		((GameMidlet)midlet).initGame();
	}
	//绘制
	protected void paint(Graphics g)
	{

		g.setColor(0);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setColor(0xffffff);

		if(logo != null)
		{
			g.drawImage(logo,(getWidth()/2),(getHeight()/2),Graphics.HCENTER|Graphics.VCENTER);
		}

	}

}
