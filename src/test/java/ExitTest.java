/*
 * Checks that choosing exit ends the game: up from the first main-menu item wraps to the last
 * item, exit is selected, and the emulator's current MIDlet is no longer the game.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

//退出程序：MIDlet 结束后本 JVM 中不能再测，所以单独一个类
public class ExitTest
{

	@Test
	public void exitEndsTheMidlet() throws Exception
	{
		Phone.start();
		MenuCanvas menu = Phone.mainMenu();
		Phone.move(Canvas.UP);
		assertEquals("退出程序", menu.menuItems[menu.selectedIndex]);
		menu.keyPressed(-5);
		assertNotSame(GameMidlet.instance, MIDletBridge.getCurrentMIDlet());
	}

}
