/*
 * Draws and drives the main menu, which also serves for full-screen text pages and short status
 * messages. What is drawn depends on state checked in order: overlayImage, then bodyText, then
 * showMessage, and otherwise the menu list. keyPressed checks the same state in the same order, so
 * a key first dismisses an overlay or message before it moves the cursor or scrolls text.
 * Confirming an item calls activateItem, which starts, loads or saves through GameScreen and
 * GameMidlet.instance. parentScreen links back to a running game, and refreshMenuLabels must be
 * called after it changes to update the labels and the disabled save entry.
 */
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

//游戏菜单
public class MenuCanvas extends GameCanvas 
{

	//返回的游戏界面
	public Displayable parentScreen;
	//字体
	public static Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	//游戏介绍图片
	public static Image overlayImage = null;
	public static byte saveSlot;
	//选择游戏
	public String[] menuItems = {"开始游戏","读取进度","保存进度","帮助信息","公司信息","退出程序"};
 	//游戏菜单
	public int selectedIndex;
	//disabled save option
	public int disabledIndex = -1;
	//显示提示信息
	public boolean showMessage = false;
	//显示文字
	public String messageTitle;
	public String messageText;
	/**
	 * When non-null the canvas is in text-page mode. showText adds a trailing CRLF to it.
	 */
	public String bodyText;
	/**
	 * Screen shown when a text page is closed. Null keeps the menu.
	 */
	public Displayable textReturnScreen;

	/**
	 * Number of wrapped lines skipped at the top of the text page.
	 */
	public int scrollOffset;
	//文字是否能在一屏显示
	public boolean fitsOnScreen;

	public MenuCanvas()
	{

		super(false);
		setFullScreenMode(true);

	}

	public void refreshMenuLabels()
	{

		// With a game running, item 0 resumes and nothing is disabled. Otherwise item 0 starts a
		// game and Save, index 2, is disabled so the cursor skips it.
		if(null != parentScreen)
		{

			menuItems[0] = "继续游戏";
			disabledIndex = -1;

		}
		else
		{

			menuItems[0] = "开始游戏";
			menuItems[2] = "保存进度";
			disabledIndex = 2;

		}

	}
	//显示文字通过退出
	public void showText(String theText,Displayable returnScreen)
	{

		bodyText = theText + "\r\n";
		textReturnScreen = returnScreen;
		scrollOffset = 0;
		repaint();
	

	}
	//按键
	public void keyPressed(int keyCode)
	{

		//正在加载游戏
		if( GameMidlet.loading )
		{
		
			// Keys pressed during loading are dropped, not queued.
			return;
		
		}

		//游戏介绍
		if(overlayImage != null)
		{

			// Any key closes the overlay image, and nothing else happens on that press.
			overlayImage = null;
			bodyText = null;
			repaint();
			System.gc();
			return;

		}

		//关闭状态
		if(showMessage)
		{

			showMessage = false;
			repaint();
			return;
		
		}

		//点击OK键
		if(keyCode == KEY_NUM5 || keyCode == -6 || keyCode == -5)
		{
			// Keys 5, -6 and -5 confirm. On the menu they activate the selected item; on a text
			// page longer than the screen they scroll one line down.
			if(bodyText == null)
			{

				activateItem(selectedIndex);

			}
			else
			{

				if(!fitsOnScreen)
				{

					scrollOffset++;
				}
			}

			repaint();

			return;
		}

		//跳出
		if(keyCode == -7)
		{
			//返回正常状态
			if(bodyText != null)
			{

				// Key -7 closes a text page, switching to textReturnScreen if one was given. On
				// the menu it returns to a running game. This branch does not return, so the key
				// still goes through the direction handling below.
				bodyText = null;
				//返回指定界面
				if(textReturnScreen != null)
				{

					GameScreen.display.setCurrent(textReturnScreen);

				}
				else
				{

					repaint();
				}
				
			}
			else
			{
			//游戏开始暂停	
				if( null != parentScreen )
				{
				
					GameScreen.display.setCurrent(parentScreen);
				
				}			
				
			}

		}
		//游戏散标
		int action = getGameAction(keyCode);
		// UP and DOWN move the cursor on the menu and scroll on a text page. The disabled index is
		// checked both before and after wrapping, so it is skipped at either end. For example,
		// with index 2 disabled, UP from 3 gives 2 and then 1.
		if(GameCanvas.UP == action)
		{

			if(bodyText == null)
			{
				
				selectedIndex --;
				
			}
			if(selectedIndex == disabledIndex){ selectedIndex --; }
			if(selectedIndex < 0)
			{
				
				selectedIndex = menuItems.length - 1;
				
			}
			if(selectedIndex == disabledIndex){ selectedIndex --; }
			if(scrollOffset > 0)
			{
				
				scrollOffset --;
				
			}

		} 
		else if (GameCanvas.DOWN == action) 
		{

			if(bodyText == null)
			{
				
				selectedIndex ++;
				
			}
			if(selectedIndex == disabledIndex){ selectedIndex ++; }
			if(selectedIndex > menuItems.length - 1)
			{
				
				selectedIndex = 0;
				
			}
			if(selectedIndex == disabledIndex){ selectedIndex ++; }
			// fitsOnScreen is updated in paint, so scrolling down stops once the remaining lines
			// fit in ten rows.
			if(!fitsOnScreen)
			{
				scrollOffset ++;
			}

		}

		repaint();
		
	}
	//菜单活动（按当前选中项执行）
	public void activateItem(int index)
	{
		//游戏开始继续游戏
		if(selectedIndex == 0)
		{
		 	//游戏开始
			if(null == parentScreen )
			{
			//选择天域
				GameMidlet.instance.gameScreen.levels[0] = 0x1;
				// A new game sets the first two levels values to 1 and 5, resets the screen and
				// shows the intro text. Closing the text leads to the game screen.
				GameMidlet.instance.gameScreen.levels[1] = 0x5;
				GameMidlet.instance.gameScreen.resetState();
				GameMidlet.instance.gameScreen.clearEntries();
				GameMidlet.instance.gameScreen.refreshLayers();
				showText(GameMidlet.introText, GameMidlet.instance.gameScreen);

			}
			else			
			{
			//继续游戏			
				GameScreen.display.setCurrent(parentScreen);
			
			}
			
		}
		//读取游戏记录
		if(selectedIndex == 1)
		{

			// The result of loadGame decides between restoring the game and showing a no-record
			// message. The screen restored is the running game if there is one.
			if(GameScreen.instance.loadGame())
			{
				GameScreen gameScreen = null;
				if( null == parentScreen )
				{                         
									
					gameScreen = GameMidlet.instance.gameScreen;
						
				}
				else
				{
						
					gameScreen = (GameScreen)parentScreen;
					
				}
				
				// Camera position and facing are kept aside across loadLevel and updateEntries and
				// written back afterwards, so the values present after loadGame are the ones kept.
				short cameraX = GameScreen.cameraX;
				short cameraY = GameScreen.cameraY;
				short facing = GameScreen.facing;
				gameScreen.loadLevel(gameScreen.layerKind);
				gameScreen.updateEntries();
				GameScreen.cameraX = cameraX;
				GameScreen.cameraY = cameraY;
				GameScreen.facing = facing;

				GameScreen.display.setCurrent(gameScreen);

			} 
			else
			{
			
				showMessage = true;
				messageTitle = "无可用的记录！";
				messageText  = "";
			
			}
			
		}
		//保存游戏进度
		if(selectedIndex == 2)
		{
            //游戏开始
			if( null != parentScreen )
			{	
								
				// Saving is only offered while a game is running. The result appears as a message
				// until the next key.
				showMessage = true;
				if( GameScreen.instance.saveGame() )
				{
					
					messageTitle = "保存成功！";
					messageText  = "";
					
				} 
				else
				{
					
					messageTitle = "保存失败！";
					messageText  = "请释放存储空间";
					
				}					
				
			}
            else
		    {
			
				repaint();
			
			}		
			
		}
		//显示帮助文件
		if(selectedIndex == 3)
		{

			showText(GameMidlet.helpText, null);
		}
		//显示这个公司的文件
		if(selectedIndex == 4)
		{

			showText(GameMidlet.aboutText, null);
		}
		//退出程序
		if(selectedIndex == 5)
		{

			GameMidlet.instance.destroyApp(false);
			GameMidlet.instance.notifyDestroyed();
		}

	}
	//显示信息
	public final void showNotify()
	{

		// Any status message is hidden whenever the canvas is shown again.
		System.gc();
		showMessage = false;
	}

	//游戏绘制
	public void paint(Graphics g)
	{

		DirectUtils.getDirectGraphics(g);
		//显示字体
		g.setFont(menuFont);
		//显示选择
		g.setColor(0xffffff);
		g.fillRect(0,0,getWidth(),getHeight());

		if(overlayImage != null)
		{

			// The overlay is drawn alone, centred on a white background.
			g.drawImage(overlayImage,(getWidth()/2),(getHeight()/2),Graphics.HCENTER|Graphics.VCENTER);

			return;

		}

		g.setClip(0,0,getWidth(),getHeight());
		g.setColor(0x302808);
		g.fillRect(0,0,getWidth(),getHeight());
		GameScreen.drawFrame(g,0, 0, getWidth() - 1, getHeight() - 1); 
		g.setClip(0,0,getWidth() - 1,getHeight() - 1);

		g.setColor(0xffffff);

		//显示文字
		if(bodyText != null)
		{

			int drawnLines = 0;
			int lineIndex = 0;

			// Slot 0 of GameScreen.messages is reused as the wrapping buffer. The intro text was
			// copied out of it during startup.
			GameScreen.messages[0] = bodyText;
			GameScreen.battleFlag   = 0;
			while(!GameScreen.isTextEnd(0))
			{

				// Each call returns the next line that fits in the width minus 18 pixels. Lines
				// before scrollOffset are consumed but not drawn.
				String lineTxt = GameScreen.wrapText(0, getWidth()-18);
				if(lineIndex >= scrollOffset)
				{

					// Drawn line n starts at y = 7 + n × (font height + 5).
					g.drawString(lineTxt, 9, 7 + (drawnLines * (menuFont.getHeight() + 5)), Graphics.TOP|Graphics.LEFT);
					drawnLines++;
				}
				lineIndex++;

			}

			// More than ten drawn lines means the page does not fit, which lets keyPressed keep
			// scrolling down.
			if(drawnLines > 10)//文字太长
			{
				fitsOnScreen = false;
				return;
			}
			
			fitsOnScreen = true;
			
			return;
		}
		//显示菜单
		if(!showMessage)
		{

			g.setClip(0,0,getWidth(),getHeight());

			for(int i=0; i<menuItems.length; i++)
			{

				if(i == selectedIndex)
				{

					g.setColor(0xB07840);
				} 
				else 
				{

					g.setColor(0x5E230E);
				}

				// Rows are centred on half the height. With six items, row i is offset by (i - 3)
				// × (font height + 7); for a 208-pixel screen and a 12-pixel font, row 0 starts at
				// 104 - 57 - 1 = 46.
				g.fillRect(20,getHeight()/2 + 
								 (i - menuItems.length / 2) * 
								 (menuFont.getHeight() + 7) - 1, 
								 getWidth() - 40,
								 menuFont.getHeight() + 4); 

				GameScreen.drawFrame(g,20, getHeight()/2 + 
								 (i - menuItems.length / 2) * 
								 (menuFont.getHeight() + 7) - 1, 
								 getWidth() - 20,
								 getHeight() / 2 + (i - menuItems.length / 2) * 
								 (menuFont.getHeight() + 7) + menuFont.getHeight() + 3);
				g.setClip(0,0,getWidth(),getHeight());

				if(i == disabledIndex)
				{

					g.setColor(0xCDCDCD);
				} 
				else 
				{

				
					g.setColor(0xffffff);
				}
				
				g.drawString(menuItems[i],
								 getWidth()/2,
								 getHeight()/2 + (i - menuItems.length / 2) * 
								 (menuFont.getHeight() + 7) + 2,
								 Graphics.TOP|Graphics.HCENTER);
			}

			return;
		}

		// Status message path, reached only when showMessage is true.
		g.setColor(0xffffff);
		g.drawString(messageTitle,getWidth()/2,35,Graphics.TOP|Graphics.HCENTER);
		g.drawString(messageText,getWidth()/2,55,Graphics.TOP|Graphics.HCENTER);
		g.drawString("按任意键返回",getWidth()/2,getHeight() - 50,Graphics.TOP|Graphics.HCENTER);

	}

}
