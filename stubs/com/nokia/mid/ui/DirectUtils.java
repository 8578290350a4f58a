// 替代类：诺基亚 UI 的 DirectUtils 不在任何仓库中，这里只写游戏用到的部分。
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils
{

	//直接绘图：这里就是普通的 Graphics
	public static Graphics getDirectGraphics(Graphics g)
	{

		return g;

	}

}
