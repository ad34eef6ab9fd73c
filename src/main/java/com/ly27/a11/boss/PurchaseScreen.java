/*
 * Runs a prompt for three in-game items as a state machine held in state: -1 hidden, 0 asks to use
 * an item, 1 checks the stock, 2 offers a purchase, 3 waits for payment, 4 the item is in use, 5
 * reports a failed purchase. update reads the touch stored by setTouchPosition and moves between
 * states, and draw renders the box for the current one. setState pauses the engine on entering 0
 * or 2 and, on 3, registers this object with MainActivity and posts a payment message.
 * onPurchaseResult adds stock, saves, and raises a flag that update polls in state 3.
 */
package com.ly27.a11.boss;

import android.graphics.Bitmap;
import android.os.Message;

import com.ly27.game.MainActivity;
import com.ly27.a11.drawing.Collision;
import com.ly27.a11.drawing.DrawUtil;
import com.ly27.a11.drawing.GraphicsContext;
import com.game.maingame.MainGameScreen;
import com.ly27.a11.payment.ResultListener;

import java.io.IOException;

/* 此类为提示框界面类，继承了付费回调接口
 * 因此需要实现付费回调接口方法
 */
public final class PurchaseScreen implements ResultListener {
	public int state=-1; // 状态值

	public static int fontSize = 35; // 字体大小
	private String[] messages = new String[] {// 提示字符串数组
			"您将被岩浆淹没，是否使用火箭帮你逃离困境？",
			"您现在还没有该技能，是否购买？", "您血量过低，信春哥满血复活？", "购买成功", "购买失败" };

	private int[] confirmButtonRect = new int[4]; // 确定按钮的矩形区域，为{左上x坐标,左上y坐标，宽，高}
	private int[] cancelButtonRect = new int[4]; // 取消按钮的矩形区域
	public int selected;// 选中项索引

	/**
	 * Slots 5, 6 and 7 hold the stock of selected props 0, 1 and 2, which are also payment indices
	 * 2, 3 and 4.
	 */
	private int[] itemCounts = GameProgress.getValues();// 当前数量

	private Bitmap boxImage, text1Image, text0Image; // 提示框背景和文字图片
	private Bitmap confirmImage, cancelImage; // 提示框确定和取消字符串，两张背景图片
	private int boxWidth, boxHeight; // 提示框的宽和高
	private int boxX, boxY; // 提示框的位置

	/* 构造方法，实例化数据 */
	public PurchaseScreen() {
		try {
			// 加载提示框背景图
			boxImage = DrawUtil.loadAsset("Public/Box.png");
			boxWidth = boxImage.getWidth(); // 获取宽
			boxHeight = boxImage.getHeight(); // 获取高
			// Centres the box on the 480-pixel-wide screen that drawMessage's overlay fills; for
			// example, a 400-wide box starts at x 40.
			boxX = 240 - boxWidth / 2; // 计算boxX坐标位置
			boxY = 266; // 计算boxY坐标位置
			// 加载两张文字图片
			text1Image = DrawUtil.loadAsset("Public/Text1.png");
			text0Image = DrawUtil.loadAsset("Public/Text0.png");

			// Both buttons share Text1.png, each taking half its width; drawMessage draws the left
			// half for confirm and the right half for cancel.
			confirmImage = text1Image; // 获得确定按钮上的文字图片
			cancelImage = text1Image; // 获得取消按钮上的文字图片
			// 计算确定按钮的绘制位置
			confirmButtonRect[2] = (text1Image.getWidth() / 2); // 宽使用文字图片宽度的一半
			confirmButtonRect[3] = text1Image.getHeight(); // 高
			confirmButtonRect[0] = boxX; // 左上x
			confirmButtonRect[1] = (boxY + boxHeight); // 左上y
			// 计算取消按钮的绘制位置
			cancelButtonRect[2] = (text1Image.getWidth() / 2); // 宽
			cancelButtonRect[3] = text1Image.getHeight(); // 高
			// Buttons sit just below the box, confirm flush with its left edge and cancel with its
			// right: with boxX 40, boxWidth 400 and a 200-wide Text1, cancel starts at x 340.
			cancelButtonRect[0] = (boxX + boxWidth - cancelButtonRect[2]); // 左上x坐标
			cancelButtonRect[1] = (boxY + boxHeight); // 左上y坐标
		} catch (IOException e) {
			e.printStackTrace(); // 打印异常信息
		}
	}

	// 获取提示框屏幕的单例对象
	public static PurchaseScreen getInstance() {
		return GameEngine.getHud();
	}

	/* 绘制相应的提示信息 */
	private void drawMessage(GraphicsContext g, int index) {
		g.setColor(0x66222222); // 半透明遮罩
		g.fillRect(0, 0, 480, 800);
		g.setColor(0xff000000); // 设置为黑色
		if (boxImage != null) {// 绘制出背景图
			g.drawBitmap(boxImage, boxX, boxY, 4097);// 左上对齐
		}
		// 绘制提示框内容
		g.setTextSize(fontSize); // 设置字体大小
		// 将文字换行绘制到提示框之中
		String[] lines = GuideManager.getInstance().wrapText(g, messages[index],
				boxWidth / fontSize + 2);
		// Text is wrapped at boxWidth / fontSize + 2, which is 13 for a 400-wide box at size 35,
		// and starts 30 in and 20 down from the box corner.
		DrawUtil.drawLines(g, lines, boxX + 30, boxY + 20, boxWidth, boxHeight,
				boxY + 20);
		g.setClip(0.0F, 0.0F, 480.0F, 800.0F); // 设置画布的显示区域为整个屏幕客户区
		g.setColor(0x22f7f7f7); // 设置为半透明白色
		// The light wash is drawn after the text, over the box, and stops 10 pixels short of its
		// bottom.
		g.fillRect(boxX, boxY, boxWidth, boxHeight - 10); // 填充绘制出矩形
		g.setColor(0xff000000); // 设置为黑色
		if (confirmImage != null) {// 按钮文字图片存在时绘制按钮
			DrawUtil
					.drawTransformed(g, confirmImage, 0, 0,
							confirmButtonRect[2], confirmButtonRect[3], 0,
							confirmButtonRect[0], confirmButtonRect[1],
							4097); // 绘制确定按钮
			DrawUtil.drawTransformed(g, cancelImage, cancelButtonRect[2], 0,
					cancelButtonRect[2], cancelButtonRect[3], 0,
					cancelButtonRect[0], cancelButtonRect[1],
					4097); // 绘制取消按钮
		}
	}

	// 触屏位置
	private int touchX, touchY;// 按下坐标

	// 清除触屏
	private void clearTouch() {
		touchX = touchY = -1;// 触屏坐标置为-1
	}

	// 判断是否按下的是确定按钮
	private boolean isConfirmTouched() { // 是否点击了确定按钮
		if (Collision.isPointInRect(touchX, touchY, confirmButtonRect[0],
				confirmButtonRect[1], confirmButtonRect[2],
				confirmButtonRect[3])) { // 是否点击了确定按钮

			// Consuming the touch on a hit keeps one tap from firing twice; a miss leaves it in
			// place for the cancel test in the same update.
			clearTouch(); // 清除触屏坐标
			return true;
		}
		return false;
	}

	// 判断是否按下的是取消按钮
	private boolean isCancelTouched() { // 是否点击了取消按钮
		if (Collision.isPointInRect(touchX, touchY, cancelButtonRect[0],
				cancelButtonRect[1], cancelButtonRect[2],
				cancelButtonRect[3])) { // 是否点击了取消按钮
			clearTouch(); // 清除触屏坐标
			return true;
		}
		return false;
	}

	// 对话框退出
	private void exitDialog() {
		// The escape boat lands the player only when no purchase is under way, revive always lands
		// the player, and prop 0 calls no land.
		switch (gameData.getSelectedProp())// 获取选中的物品编号
		{
		case 1:// 逃生艇
			if (!isPaying)
				GameEngine.getPlayer().land();
			break;
		case 2:// 复活
			GameEngine.getPlayer().land();
			break;
		}
		gameData.setSelectedProp(-1);
		// 对话框退出
		state = -1;
		GameEngine.getInstance().setPaused(false);// 恢复游戏引擎运行
		isPaying = false;
	}

	// 获取提示框屏幕关联的游戏数据对象
	private MainGameScreen gameData = MainGameScreen.getInstance();

	// 按下或弹起触屏
	public final void setTouchPosition(int x, int y) {
		touchX = x; // 设置触屏坐标
		touchY = y;
	}

	// 是否正在购买的标志
	public boolean isPaying;

	/* 此方法用于改变提示框屏幕的状态，将会触发一些相关的代码方法 */
	public final void setState(int state) {
		// The state is stored before the switch, so states 1 and 5 only change what update and
		// draw do.
		this.state = state;
		switch (this.state) {
		case 0: // 如果为0，表示使用道具的消息提示框
			GameEngine.getInstance().setPaused(true);// 暂停游戏引擎
			selected = 0;
			break;
		case 2: // 如果为2，表示购买技能的消息提示框
			GameEngine.getInstance().setPaused(true);// 暂停游戏引擎
			break;
		case 3: {
			purchaseSuccess = false; // 是否购买成功
			purchaseFailed = false; // 是否购买失败
			int index = gameData.getSelectedProp(); // 获取所选择的道具类型编号
			MainActivity.payHelper = this; // 设置付费回调接口对象引用为当前对象
			// Selected props 0, 1 and 2 become payment indices 2, 3 and 4, which onPurchaseResult
			// maps back to item slots 5, 6 and 7.
			MainActivity.payIndex = index + 2; // 设置付费方式

			// post 新的消息
			Message msg = new Message();
			msg.what = 2;
			MainActivity.postMessage(msg);
			break;
		}
		case 4: // 如果为4，表示使用辅助道具
			if (gameData.getSelectedProp() == 0) { // 如果是万魔斩
				GameEngine.getPlayer().startAttack(); // 开始发招
			}
			break;
		}
	}

	/* 绘制提示框屏幕游戏画面 */
	public final void draw(GraphicsContext g) {
		switch (state) // 根据状态值绘制
		{
		case 0: // 如果为0则绘制相应的消息提示
			// In state 0 only props 1 and 2 get a box; prop 0 draws nothing here.
			if (gameData.getSelectedProp() == 1) {
				drawMessage(g, 0);
			} else if (gameData.getSelectedProp() == 2) {
				drawMessage(g, 2);
			}
			break;
		case 2:// 还没有该技能，提示购买
			drawMessage(g, 1);
			break;
		case 4: // 如果为4,表示使用道具中
			GameEngine.getPlayer().drawAim(g); // 显示发招准星
			break;
		case 5:// 绘制购买失败提示
			drawMessage(g, 4);
			break;
		}
	}

	private boolean purchaseSuccess = false; // 记录购买是否成功的标志
	private boolean purchaseFailed = false; // 记录购买失败的标志

	/**
	 * 付款后回调的结果
	 * 
	 * @param result
	 *            true 表示付款成功 false 表示付款失败
	 * @param index
	 *            所购买商品的计费编号：2 万魔斩，3 逃生艇，4 复活
	 */
	@Override
	public final void onPurchaseResult(boolean result, int index) {
		if (result == true) {
			switch (index) // 根据购买物品的类型索引号
			{
			case 2:// 万魔斩
				// Example: a successful index 3 adds 3 to slot 6, the escape-boat stock, before
				// the counts are saved under the key GameInfo.
				itemCounts[5] += 5;
				break;
			case 3:// 逃生艇
				itemCounts[6] += 3;
				break;
			case 4:// 复活
				itemCounts[7]++;
				break;
			}

			// 保存数据
			SaveUtil.saveData("GameInfo", GameProgress.instance);
			purchaseSuccess = true; // 购买成功
			purchaseFailed = false; // 未失败
		} else {
			purchaseSuccess = false; // 未成功
			purchaseFailed = true; // 购买失败
		}
		// 返回上一屏幕
		gameData.closeSubScreen();
	}

	/* 此方法定义了屏幕的逻辑，她将会被GameEngine循环调用 */
	public final void update() {
		// count stays 0 for an unknown selection such as -1, which sends state 1 to the purchase
		// offer.
		int count = 0; // 存储选择的道具当前剩余的次数

		switch (state) // 根据state的值做出相应的操作
		{
		case 0: // 如果为0，表示使用道具的消息提示框
			if (isConfirmTouched()) // 是否点击了确定按钮
			{
				setState(1); // 状态设置为1，检查道具数量
			} else if (isCancelTouched()) // 是否点击了取消按钮
			{
				exitDialog(); // 退出提示框
			}
			break;
		case 1:
			switch (gameData.getSelectedProp()) // 根据选择的道具类型判断其数量是否大于0
			{
			case 0: // 如果是万魔斩
				count = itemCounts[5];
				break;
			case 1: // 如果是逃生艇
				count = itemCounts[6];
				break;
			case 2: // 如果是复活
				count = itemCounts[7];
				break;
			}
			if (count > 0) // 如果数量大于0直接进入4状态
				setState(4);
			else
				// 否则设置状态为2
				setState(2);
			break;
		case 2:
			if (isConfirmTouched()) // 是否点击了确定按钮
			{
				setState(3); // 设置状态值为3
			} else if (isCancelTouched()) // 是否点击了取消按钮
			{
				exitDialog(); // 退出提示框
			}
			break;
		case 3:
			// Clearing both flags before leaving state 3 stops an old result from being reused on
			// the next purchase.
			if (purchaseSuccess) {
				purchaseSuccess = false;
				purchaseFailed = false;
				setState(4);
			} else if (purchaseFailed) {
				purchaseSuccess = false;
				purchaseFailed = false;
				exitDialog();
			}
			break;
		case 4: // 如果为4,表示使用道具中
			// In state 4, finishAttack and the selection reset run on every update until another
			// call changes the state.
			GameEngine.getPlayer().finishAttack(); // 结束发招
			selected = 0;
			break;
		case 5:// 购买失败提示
			if (isConfirmTouched()) // 是否点击了确定按钮
			{
				setState(1);
			} else if (isCancelTouched()) // 是否点击了取消按钮
			{
				exitDialog(); // 退出提示框
			}
			break;
		}
	}

	/* 使用道具后扣除数量、保存并关闭提示框 */
	public final void cancelPurchase() {
		switch (gameData.getSelectedProp())// 获得选择的道具类型
		{
		case 0: // 如果是万魔斩
			--itemCounts[5]; // 道具数量减一
			break;
		case 1: // 如果是逃生艇
			--itemCounts[6]; // 道具数量减一
			break;
		case 2: // 如果是复活
			--itemCounts[7]; // 道具数量减一
			break;
		}
		// 保存数据
		SaveUtil.saveData("GameInfo", GameProgress.instance);
		// Unlike exitDialog, this path never calls land() and leaves isPaying unchanged.
		gameData.setSelectedProp(-1);// 清除选中状态
		state = -1;// 退出提示对话框
		GameEngine.getInstance().setPaused(false);
	}

	/* 此方法释放图片资源，在GameEngine回收屏幕时会调用 */
	public final void recycleImages() {
		// boxImage doubles as the released flag, so a second call returns early.
		if (boxImage == null) {
			return;
		}
		boxImage.recycle(); // 回收框背景图
		confirmImage.recycle();
		cancelImage.recycle();
		boxImage = null; // 清空引用
		confirmImage = null;
		cancelImage = null;
	}
}
