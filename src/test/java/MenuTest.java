/*
 * Checks start-up, the main menu and text pages in a shared emulated game. It covers splash and
 * loading times, menu labels with save greyed, pause and resume, and selection that wraps and
 * skips the grey item. It also covers help scrolling and how wrapText breaks lines.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

//启动、菜单、文字页面
public class MenuTest
{

	@BeforeClass
	public static void startGame() throws Exception
	{
		Phone.start();
	}

	@Test
	public void startShowsSplashThenLoadingPicturesThenMenuOnKey()
	{
		// Phone polls every 5 ms, so a phase of about 2 seconds measures at least 1900.
		assertTrue("splash " + Phone.splashMillis, Phone.splashMillis >= 1900);
		assertTrue("loading " + Phone.loadingMillis, Phone.loadingMillis >= 1900);
		assertNotNull(Phone.overlayAfterLoading);
		assertNull("both loading pictures taken", GameMidlet.imageData[0]);
		assertNull(GameMidlet.imageData[1]);
		MenuCanvas menu = Phone.menu();
		assertNull(MenuCanvas.overlayImage);
		assertArrayEquals(new String[] {"开始游戏", "读取进度", "保存进度", "帮助信息", "公司信息", "退出程序"}, menu.menuItems);
		// Index 2, save, is greyed on the main menu.
		assertEquals(2, menu.disabledIndex);
	}

	//窗口最小化再还原：暂停后恢复，不再显示Logo
	@Test
	public void pauseAndResumeKeepTheScreen() throws Exception
	{
		MenuCanvas menu = Phone.mainMenu();
		MIDletAccess access = MIDletBridge.getMIDletAccess(GameMidlet.instance);
		access.pauseApp();
		access.startApp();
		Phone.settle();
		assertSame(menu, Phone.current());
	}

	@Test
	public void upAndDownWrapAndSkipGreySave() throws Exception
	{
		MenuCanvas menu = Phone.mainMenu();
		// Down from 0 skips 2 and wraps from 5 to 0; up runs the same path backwards.
		int[] downs = {1, 3, 4, 5, 0};
		for(int expected : downs)
		{
			Phone.move(Canvas.DOWN);
			assertEquals(expected, menu.selectedIndex);
		}
		int[] ups = {5, 4, 3, 1, 0};
		for(int expected : ups)
		{
			Phone.move(Canvas.UP);
			assertEquals(expected, menu.selectedIndex);
		}
	}

	@Test
	public void helpAndAboutScrollAndReturnWithRightSoftKey() throws Exception
	{
		MenuCanvas menu = Phone.mainMenu();
		// 0 to 1, then past the grey 2 to 3, help.
		Phone.move(Canvas.DOWN, Canvas.DOWN);
		Phone.press(-5);
		assertEquals(GameMidlet.helpText + "\r\n", menu.bodyText);
		assertFalse("help is longer than the screen", menu.fitsOnScreen);
		// Each press scrolls one step until the rest of the text fits.
		while(!menu.fitsOnScreen)
		{
			Phone.move(Canvas.DOWN);
		}
		int bottom = menu.scrollOffset;
		assertTrue(bottom > 0);
		Phone.move(Canvas.DOWN);
		assertEquals("stops once the rest fits", bottom, menu.scrollOffset);
		Phone.move(Canvas.UP);
		assertEquals(bottom - 1, menu.scrollOffset);
		Phone.press(Canvas.KEY_NUM5);
		assertEquals("OK scrolls too", bottom, menu.scrollOffset);
		Phone.press(-7);
		assertNull(menu.bodyText);
		assertSame(menu, Phone.current());
		Phone.move(Canvas.DOWN);
		Phone.press(-5);
		assertEquals(GameMidlet.aboutText + "\r\n", menu.bodyText);
		assertTrue(menu.fitsOnScreen);
	}

	@Test
	public void textLineEndsAtNewlineOrWidthAndIsReadAgainFromTop()
	{
		int slot = 255;
		// Wide enough for two characters but not three.
		int width = MenuCanvas.menuFont.stringWidth("天域") + 1;
		GameScreen.messages[slot] = "天域寻宝\r\n一\n";
		String[] lines = {"天域", "寻宝", "一"};
		// The second pass proves that isTextEnd rewound the slot.
		for(int pass = 0; pass < 2; pass++)
		{
			for(String line : lines)
			{
				assertFalse(GameScreen.isTextEnd(slot));
				assertEquals(line, GameScreen.wrapText(slot, width));
			}
			assertTrue(GameScreen.isTextEnd(slot));
		}
	}

}
