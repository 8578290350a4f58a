/*
 * Runs the game in a headless emulator and drives it for tests. start launches it, polls what is
 * shown every 5 ms to time the splash and the loading picture, and waits for GameMidlet.loading to
 * clear. It then presses a key to reach the menu. press calls keyPressed directly on the shown
 * screen, and settle waits on callSerially, so after each call the game has handled the key and
 * its queued work.
 */
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

//测试用：在无窗口的模拟器中运行游戏，每个测试类启动一次
public class Phone
{

	//启动时看到的：Logo时长、加载图片时长、加载完后的图片
	public static long splashMillis;
	public static long loadingMillis;
	public static Image overlayAfterLoading;

	public static void start() throws Exception
	{

		// Loads the MIDlet through the system class loader, so the statics the tests read belong
		// to the running game.
		Headless.main(new String[] {"--appclassloader", "system", "GameMidlet"});
		long started = System.currentTimeMillis(), splashStart = 0, loadingStart = 0;
		while(GameMidlet.loading)
		{
			long now = System.currentTimeMillis();
			// Gives up after 30 seconds.
			if(now - started > 30000)
			{
				throw new IllegalStateException("the game did not finish loading");
			}
			//不调用 Display.getDisplay：游戏自己建 Display 之前调用会另建一个
			DisplayAccess access = SplashCanvas.midlet == null ? null : MIDletBridge.getMIDletAccess(SplashCanvas.midlet).getDisplayAccess();
			Displayable shown = access == null ? null : access.getCurrent();
			if(shown instanceof SplashCanvas && splashStart == 0)
			{
				splashStart = now;
			}
			// Loading starts when the menu first shows with an overlay; the splash time is
			// measured up to that moment.
			if(shown instanceof MenuCanvas && MenuCanvas.overlayImage != null && loadingStart == 0)
			{
				loadingStart = now;
				splashMillis = now - splashStart;
			}
			Thread.sleep(5);
		}
		// Loading ends when GameMidlet.loading clears.
		loadingMillis = System.currentTimeMillis() - loadingStart;
		overlayAfterLoading = MenuCanvas.overlayImage;
		settle();
		//按任意键进入菜单
		press(Canvas.KEY_NUM0);

	}
	//等手机处理完已排队的事件和重绘
	public static void settle() throws InterruptedException
	{

		// Two round trips, so work queued while the first callback waits is finished by the
		// second.
		for(int i = 0; i < 2; i++)
		{
			CountDownLatch done = new CountDownLatch(1);
			GameScreen.display.callSerially(done::countDown);
			// Five seconds without an answer counts as a hang.
			if(!done.await(5, TimeUnit.SECONDS))
			{
				throw new IllegalStateException("the phone stopped answering");
			}
		}

	}

	public static Displayable current()
	{

		return GameScreen.display.getCurrent();

	}

	public static MenuCanvas menu()
	{

		return (MenuCanvas) current();

	}

	public static void press(int keyCode) throws InterruptedException
	{

		// Sends the key straight to keyPressed on this thread rather than through the emulator's
		// key queue.
		if(current() instanceof GameScreen)
		{
			((GameScreen) current()).keyPressed(keyCode);
		}
		else
		{
			menu().keyPressed(keyCode);
		}
		settle();

	}
	//方向键
	public static void move(int... gameActions) throws InterruptedException
	{

		for(int action : gameActions)
		{
			// getKeyCode gives the device key for a game action, and getGameAction turns it back.
			press(((Canvas) current()).getKeyCode(action));
		}

	}
	//和游戏一样新建主菜单
	public static MenuCanvas mainMenu() throws InterruptedException
	{

		// A fresh main menu is set as current, built the same way the game builds it.
		MenuCanvas menu = new MenuCanvas();
		menu.refreshMenuLabels();
		GameScreen.display.setCurrent(menu);
		settle();
		return menu;

	}

}
