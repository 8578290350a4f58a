// 替代类：诺基亚 UI 的 FullCanvas 不在任何仓库中，这里只写游戏用到的部分。
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

//占满整个屏幕的 Canvas
public abstract class FullCanvas extends Canvas
{

	protected FullCanvas()
	{

		setFullScreenMode(true);

	}

}
