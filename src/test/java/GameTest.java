/*
 * Plays map1 through Phone: each test starts a new game from the main menu. The tests then check
 * painted colours against palette data, walking, the in-game menu, saving and loading, and the
 * exit password. Game state is static and the record store outlives each test, so the load tests
 * save or delete first.
 */
import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

//新游戏、行走、游戏菜单、保存读取、通关密码；地图见 map1.txt，玩家从 (1,1) 出发
public class GameTest
{

	static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT;
	//从 (2,3) 走到出口 (8,8)，不经过物品
	static final int[] TO_EXIT = {RIGHT, DOWN, DOWN, DOWN, DOWN, RIGHT, RIGHT, DOWN, RIGHT, RIGHT, RIGHT};
	GameScreen game;

	@BeforeClass
	public static void startGame() throws Exception
	{
		Phone.start();
	}

	//主菜单 → 开始游戏 → 右软键进入地图
	@Before
	public void newGame() throws Exception
	{
		Phone.mainMenu();
		Phone.press(-5);
		assertEquals(GameMidlet.introText + "\r\n", Phone.menu().bodyText);
		Phone.press(-7);
		game = (GameScreen) Phone.current();
		assertSame(GameScreen.instance, game);
	}

	static int colour(int header, int index)
	{
		byte[] palette = GameMidlet.headerData[header];
		// Colours sit three bytes each after a 2-byte start; index 1 reads bytes 5, 6 and 7 as
		// red, green and blue.
		int i = 2 + index * 3;
		return (palette[i] & 0xff) << 16 | (palette[i + 1] & 0xff) << 8 | (palette[i + 2] & 0xff);
	}

	static int pixel(Image image, int x, int y)
	{
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops alpha so plain RGB values can be compared.
		return rgb[0] & 0xffffff;
	}

	@Test
	public void newGameShowsMapInDomainColoursPlayerInMiddleAndButton()
	{
		Image screen = Image.createImage(game.getWidth(), game.getHeight());
		game.paint(screen.getGraphics());
		int middleX = game.getWidth() / 2, middleY = game.getHeight() / 2;
		// The middle pixel lies inside the 16x16 player icon drawn at half the size minus 8; one
		// tile to the right is floor and one tile up is wall.
		assertEquals("player", colour(0, 1), pixel(screen, middleX, middleY));
		assertEquals("floor right of the player", colour(5, 0), pixel(screen, middleX + 16, middleY));
		assertEquals("wall above the player", colour(5, 1), pixel(screen, middleX, middleY - 16));
		assertEquals("button", colour(24, 1), pixel(screen, 12, game.getHeight() - 6));
		assertEquals(0, GameScreen.itemCount);
	}

	//调色板前多一个块，调色板位置超过127，换色照样
	@Test
	public void paletteAfterAnotherChunkTakesDomainColoursToo() throws Exception
	{
		// Rebuilds the PNG with a 112-byte chunk after the 8-byte signature and the 25-byte IHDR:
		// 4 bytes of length, 4 of type, 100 of data and 4 of CRC. The length goes at 33, the type
		// at 37, the CRC of type and data (104 bytes) at 141, and the rest of the image follows at
		// 145.
		byte[] png = GameMidlet.imageData[3], longer = new byte[png.length + 112];
		System.arraycopy(png, 0, longer, 0, 33);
		System.arraycopy(png, 33, longer, 145, png.length - 33);
		//IHDR 之后插一个100字节的私有块，解码时跳过
		ByteBuffer.wrap(longer).putInt(33, 100);
		System.arraycopy("prIv".getBytes(), 0, longer, 37, 4);
		CRC32 crc = new CRC32();
		crc.update(longer, 37, 104);
		ByteBuffer.wrap(longer).putInt(141, (int) crc.getValue());
		GameMidlet.imageData[3] = longer;
		// Moves the stored position along by the 112 inserted bytes.
		GameMidlet.headerData[5][1] += 112;
		// Starts again so the patched image is used, then repeats the colour checks.
		newGame();
		newGameShowsMapInDomainColoursPlayerInMiddleAndButton();
	}

	@Test
	public void arrowsTurnAndMoveWallStopsItemCountedOnce() throws Exception
	{
		// From (1,1), up meets a wall: facing turns to 1 but y stays 1.
		Phone.move(UP);
		assertEquals("turned up", 1, GameScreen.facing);
		assertEquals("wall stops", 1, GameScreen.cameraY);
		// Right to (2,1), then down onto the item at (2,2); its cell becomes 1, floor.
		Phone.move(RIGHT, DOWN);
		assertEquals(2, GameScreen.cameraX);
		assertEquals(2, GameScreen.cameraY);
		assertEquals(0, GameScreen.facing);
		assertEquals(1, GameScreen.itemCount);
		assertEquals("item gone", 1, game.mapLayer.getCell(2, 2));
		// Stepping off and back onto the emptied cell leaves the count at 1.
		Phone.move(UP, DOWN);
		assertEquals("counted once", 1, GameScreen.itemCount);
	}

	@Test
	public void inGameMenuContinuesTheSameGame() throws Exception
	{
		Phone.move(RIGHT);
		Phone.press(-6);
		MenuCanvas menu = Phone.menu();
		assertEquals("继续游戏", menu.menuItems[0]);
		// -1 means nothing is greyed in the game menu.
		assertEquals(-1, menu.disabledIndex);
		Phone.press(-5);
		assertSame(game, Phone.current());
		// The right soft key also leaves the menu and returns to the same game.
		Phone.press(-6);
		Phone.press(-7);
		assertSame(game, Phone.current());
		assertEquals(2, GameScreen.cameraX);
	}

	//游戏菜单 → 保存进度
	static MenuCanvas save() throws Exception
	{
		Phone.press(-6);
		// Two downs select index 2, save.
		Phone.move(DOWN, DOWN);
		Phone.press(-5);
		return Phone.menu();
	}

	@Test
	public void saveShowsSuccess() throws Exception
	{
		MenuCanvas menu = save();
		assertTrue(menu.showMessage);
		assertEquals("保存成功！", menu.messageTitle);
		// Any key closes the message.
		Phone.press(Canvas.KEY_NUM0);
		assertFalse(menu.showMessage);
	}

	@Test
	public void loadWithNothingSavedShowsNoRecord() throws Exception
	{
		try
		{
			RecordStore.deleteRecordStore("save");
		}
		catch(Exception nothingSavedYet){}
		MenuCanvas menu = Phone.mainMenu();
		// Index 1 is load.
		Phone.move(DOWN);
		Phone.press(-5);
		assertEquals("无可用的记录！", menu.messageTitle);
		assertTrue(menu.showMessage);
		Phone.press(Canvas.KEY_NUM0);
		assertFalse(menu.showMessage);
		assertSame(menu, Phone.current());
	}

	void assertSavedGameIsBack()
	{
		assertSame(game, Phone.current());
		assertEquals(2, GameScreen.cameraX);
		assertEquals(2, GameScreen.cameraY);
		assertEquals(0, GameScreen.facing);
		assertEquals(1, GameScreen.itemCount);
		assertEquals("picked item stays gone", 1, game.mapLayer.getCell(2, 2));
		// 3 is item digit 2 plus one, because (1,5) was picked only after saving.
		assertEquals("later item is back", 3, game.mapLayer.getCell(1, 5));
	}

	@Test
	public void loadPutsBackTheSavedGameInGameAndFromMainMenu() throws Exception
	{
		Phone.move(RIGHT, DOWN);
		save();
		Phone.press(-7);
		Phone.press(-7);
		//存档后继续走，拾取 (1,5)
		Phone.move(DOWN, RIGHT, DOWN, DOWN, LEFT, LEFT);
		assertEquals(2, GameScreen.itemCount);
		Phone.press(-6);
		Phone.move(DOWN);
		Phone.press(-5);
		assertSavedGameIsBack();
		//通关回到主菜单，再读取
		passwordAtExit(DOWN);
		Phone.move(DOWN);
		Phone.press(-5);
		assertSavedGameIsBack();
	}

	//经 (2,3) 走到出口，返回通关文字里的密码，再按右软键回到主菜单
	static String passwordAtExit(int... toRow3) throws Exception
	{
		Phone.move(toRow3);
		Phone.move(TO_EXIT);
		MenuCanvas menu = Phone.menu();
		String text = menu.bodyText;
		assertTrue(text.startsWith(GameScreen.messages[3]));
		assertTrue(text.contains("【按右软键返回】"));
		String marker = "您的通关密码是：\n";
		// The password is the line after the marker.
		int start = text.indexOf(marker) + marker.length();
		Phone.press(-7);
		assertNull(menu.bodyText);
		assertEquals("开始游戏", menu.menuItems[0]);
		return text.substring(start, text.indexOf('\n', start));
	}

	@Test
	public void exitShowsPasswordThatChangesWithItemsPickedUp() throws Exception
	{
		// (1,2), (1,3), (2,3) skips the item; the second walk takes (2,1), (2,2) with its item,
		// then (2,3).
		String withoutItems = passwordAtExit(DOWN, DOWN, RIGHT);
		assertTrue(withoutItems.length() > 0);
		newGame();
		assertEquals("new game from the beginning", 1, GameScreen.cameraX);
		// A new game rebuilds the map, so the player is back at x 1 and the item cell holds 3
		// again.
		assertEquals(3, game.mapLayer.getCell(2, 2));
		String withItem = passwordAtExit(RIGHT, DOWN, DOWN);
		assertFalse(withoutItems.equals(withItem));
	}

}
