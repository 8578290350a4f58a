/*
 * Runs the map walk of the game on a full-screen GameCanvas, keeping the player, items and loaded
 * text in mostly static fields that menus and tests read. refreshLayers recolours the tile image,
 * and then loadLevel builds the TiledLayer from a digit grid and puts the player on its first
 * floor cell. updateEntries must follow loadLevel to take picked items back off the map.
 * keyPressed moves the player, records items in entries and itemCount, and hands over to
 * GameMidlet at the exit. saveGame and loadGame write and read these same fields in one fixed
 * order, and computeChecksum turns them into the exit password.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordStore;

//游戏地图界面
public class GameScreen extends GameCanvas
{

	/**
	 * Set by the constructor; computeChecksum reaches levels through it, so a GameScreen must
	 * exist before it is called.
	 */
	public static GameScreen instance;
	/**
	 * keyPressed shows the game menu through this, so it must be set before the left soft key is
	 * pressed.
	 */
	public static Display display;
	//游戏文字：0介绍 1帮助 2公司信息 3第一天域通关
	public static String[] messages = new String[256];
	//每段文字的读取位置
	public static int[] textPositions = new int[256];
	public static int battleFlag;
	public static Image buttonImage;
	/**
	 * A strip of 16x16 frames; paint picks the frame that starts at facing * 16.
	 */
	public static Image iconImage;
	//地图图块（0空地 1墙 2物品 3出口）
	public static Image tileImage;
	//天域：0地图 1图块调色板
	public byte[] levels = new byte[2];
	//已加载的地图
	public int layerKind;
	/**
	 * Each cell holds the map digit plus one, since cell 0 is empty in a TiledLayer: 1 floor, 2
	 * wall, 3 item, 4 exit.
	 */
	public TiledLayer mapLayer;
	//玩家所在格子和方向（0下 1上 2左 3右）
	public static short cameraX;
	public static short cameraY;
	public static short facing;
	public static int itemCount;
	//每格一个标记：物品已拾取（地图最多256格）
	public static byte[] entries = new byte[256];

	public GameScreen()
	{

		// false keeps key events coming to keyPressed.
		super(false);
		setFullScreenMode(true);
		instance = this;

	}
	//读取UTF-8文本资源
	private String readText(String name) throws Exception
	{

		InputStreamReader reader = new InputStreamReader(getClass().getResourceAsStream(name), "UTF-8");
		StringBuffer text = new StringBuffer();
		for(int c = reader.read(); c != -1; c = reader.read())
		{
			text.append((char) c);
		}
		reader.close();
		return text.toString();

	}
	//加载游戏文字，一行一段
	public void loadStrings()
	{

		try
		{
			String text = readText("/messages.txt");
			// Each piece of text ending in '\n' becomes one message; text after the last '\n' is
			// dropped, and '\r' is kept for wrapText to skip. For "a\r\nb\n", messages[0] is "a\r"
			// and messages[1] is "b". A 257th line throws, the exception is swallowed, and the
			// first 256 lines stay.
			for(int i = 0, start = 0, end; (end = text.indexOf('\n', start)) >= 0; i++, start = end + 1)
			{
				messages[i] = text.substring(start, end);
			}
		}
		catch(Exception e){}

	}
	//文字读完则回到开头
	public static boolean isTextEnd(int slot)
	{

		// Besides testing for the end, this rewinds the slot to its start so the text can be read
		// again from the top.
		if(textPositions[slot] < messages[slot].length())
		{
			return false;
		}
		textPositions[slot] = 0;
		return true;

	}
	//取下一行：到换行为止，或到宽度为止
	public static String wrapText(int slot, int width)
	{

		String text = messages[slot];
		StringBuffer line = new StringBuffer();
		int pos = textPositions[slot];
		// Takes characters from the saved position. A '\n' ends the line and is consumed, a '\r'
		// is skipped, and a character that would push the width past width ends the line unread.
		// With width one more than "天域", the text "天域寻宝\r\n一\n" gives "天域", "寻宝" and "一".
		for(int lineWidth = 0; pos < text.length(); pos++)
		{
			char c = text.charAt(pos);
			if(c == '\n')
			{
				pos++;
				break;
			}
			if(c == '\r')
			{
				continue;
			}
			lineWidth += MenuCanvas.menuFont.charWidth(c);
			// The length check takes at least one character per call, so a width narrower than one
			// glyph still moves forward.
			if(lineWidth > width && line.length() > 0)
			{
				break;
			}
			line.append(c);
		}
		textPositions[slot] = pos;
		return line.toString();

	}
	//绘制边框
	public static void drawFrame(Graphics g, int x1, int y1, int x2, int y2)
	{

		g.setColor(0xE0B060);
		// Using width x2 - x1 makes the outline cover x1 to x2 inclusive.
		g.drawRect(x1, y1, x2 - x1, y2 - y1);

	}
	//图块原色
	public static void loadTiles()
	{

		tileImage = GameMidlet.takeImage(3);

	}
	//按天域换图块颜色并加载地图
	public void refreshLayers()
	{

		// The image must be recoloured first, because loadLevel builds the layer from tileImage.
		tileImage = GameMidlet.loadPatchedImage(3, levels[1]);
		loadLevel(levels[0]);

	}
	//加载地图，一格一个数字
	public void loadLevel(int kind)
	{

		try
		{
			String map = readText("/map" + kind + ".txt");
			// Each row is columns digits plus '\n'. A 10-column map of 110 characters gives 10
			// rows, and a last row without '\n' is dropped by the division.
			int columns = map.indexOf('\n');
			int rows = map.length() / (columns + 1);
			mapLayer = new TiledLayer(columns, rows, tileImage, 16, 16);
			//倒着走，最后记下的是第一块空地
			for(int y = rows - 1; y >= 0; y--)
			{
				for(int x = columns - 1; x >= 0; x--)
				{
					int tile = map.charAt(y * (columns + 1) + x) - '0';
					mapLayer.setCell(x, y, tile + 1);
					if(tile == 0)
					{
						cameraX = (short) x;
						cameraY = (short) y;
					}
				}
			}
			// Only reached on success; a failed read keeps the previous layerKind.
			layerKind = kind;
		}
		catch(Exception e){}

	}
	//忘记所有已拾取的物品
	public void clearEntries()
	{

		entries = new byte[entries.length];

	}
	//从新加载的地图上拿走已拾取的物品
	public void updateEntries()
	{

		int columns = mapLayer.getColumns();
		for(int i = 0; i < columns * mapLayer.getRows(); i++)
		{
			if(entries[i] != 0)
			{
				// Index i is y * columns + x, the same index keyPressed stores; cell 1 is floor.
				mapLayer.setCell(i % columns, i / columns, 1);
			}
		}

	}
	//新玩家
	public void resetState()
	{

		// Position and entries are left alone here; loadLevel and clearEntries reset those.
		itemCount = 0;
		facing = 0;

	}
	//保存进度
	public boolean saveGame()
	{

		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Layout: 2 level bytes, int layerKind, shorts cameraX, cameraY and facing, int
			// itemCount, then 256 entry bytes, 272 bytes in all. loadGame reads them in this
			// order.
			out.write(levels);
			out.writeInt(layerKind);
			out.writeShort(cameraX);
			out.writeShort(cameraY);
			out.writeShort(facing);
			out.writeInt(itemCount);
			out.write(entries);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("save", true);
			// The first save adds the record, which a new store numbers 1; later saves overwrite
			// record 1.
			if(store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			}
			else
			{
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
			return true;
		}
		catch(Exception e)
		{
			return false;
		}

	}
	//读取进度，没有记录则返回false
	public boolean loadGame()
	{

		try
		{
			// Passing false makes a missing store throw, so when nothing has been saved this
			// returns false.
			RecordStore store = RecordStore.openRecordStore("save", false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			store.closeRecordStore();
			// Only the fields are restored; mapLayer is not rebuilt here.
			in.readFully(levels);
			layerKind = in.readInt();
			cameraX = in.readShort();
			cameraY = in.readShort();
			facing = in.readShort();
			itemCount = in.readInt();
			in.readFully(entries);
			return true;
		}
		catch(Exception e)
		{
			return false;
		}

	}
	//通关密码：由天域、物品数和拾取过的物品算出
	public static String computeChecksum()
	{

		// Worked example: levels {1, 2}, itemCount 1 and only entry 22 set give 258, then 7999,
		// then 247991, printed as "5BCN". Entries are taken in index order, so the same set always
		// gives the same password. Overflow wraps, and the mask keeps the result non-negative.
		int sum = instance.levels[0] * 256 + instance.levels[1];
		sum = sum * 31 + itemCount;
		for(int i = 0; i < entries.length; i++)
		{
			if(entries[i] != 0)
			{
				sum = sum * 31 + i;
			}
		}
		return Integer.toString(sum & 0x7fffffff, 36).toUpperCase();

	}
	//按键
	public void keyPressed(int keyCode)
	{

		//左软键打开游戏菜单
		if(keyCode == -6)
		{
			// Opens a fresh menu that knows this screen, then returns before any movement.
			MenuCanvas menu = new MenuCanvas();
			menu.parentScreen = this;
			menu.refreshMenuLabels();
			display.setCurrent(menu);
			return;
		}
		int x = cameraX;
		int y = cameraY;
		// Keys with no direction leave x and y on the current cell.
		switch(getGameAction(keyCode))
		{
			case DOWN:	facing = 0; y++; break;
			case UP:	facing = 1; y--; break;
			case LEFT:	facing = 2; x--; break;
			case RIGHT:	facing = 3; x++; break;
		}
		int tile = mapLayer.getCell(x, y) - 1;
		//墙挡住去路
		if(tile != 1)
		{
			cameraX = (short) x;
			cameraY = (short) y;
		}
		//拾取物品
		if(tile == 2)
		{
			itemCount++;
			// Clearing the cell to floor means walking back onto it does not count the item again.
			entries[y * mapLayer.getColumns() + x] = 1;
			mapLayer.setCell(x, y, 1);
		}
		repaint();
		//到达出口
		if(tile == 3)
		{
			// The message slot is layerKind + 2, so map 1 gives slot 3, its clear text.
			GameMidlet.instance.showLevelInfo((byte) (layerKind + 2));
		}

	}
	//绘制：地图以玩家为中心
	public void paint(Graphics g)
	{

		int x = getWidth() / 2 - 8;
		int y = getHeight() / 2 - 8;
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		// Shifts the layer so the player's cell lands at (x, y). On a 240-pixel-wide screen x is
		// 112, and cameraX 2 puts the layer at 80.
		mapLayer.setPosition(x - cameraX * 16, y - cameraY * 16);
		mapLayer.paint(g);
		// The frame offset is facing * 16: 0 down, 16 up, 32 left, 48 right.
		g.drawRegion(iconImage, facing * 16, 0, 16, 16, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
		//左下角：菜单键提示
		g.drawImage(buttonImage, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
		g.setFont(MenuCanvas.menuFont);
		g.setColor(0xffffff);
		g.drawString("物品：" + itemCount, 4, 4, Graphics.TOP | Graphics.LEFT);

	}

}
