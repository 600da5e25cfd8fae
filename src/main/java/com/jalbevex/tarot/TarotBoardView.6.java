package com.jalbevex.tarot;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

// Spread layouts: builds the card slots for each spread, names the active
// spread, and loads spread definitions from disk. Uses these members,
// declared elsewhere in the class:
// CardSpread createSlots()
// SpreadData parseSpread(String s)
// public int percentOf(int total, int parts)
public class TarotBoardView extends SurfaceView implements SurfaceHolder.Callback {

	class CardData {
		int posX;
		int posY;
		boolean reversed;
	}

	class SpreadData {
		int count;
		CardData slots[];
	}

	MessageSink host;

	public TableEditorPanel.Card board;
	CardSpread busyIndicator;

	int cardWidth;
	int cardHeight;

	public boolean english;

	int spreadId;
	String activeSpreadName;

	void celticCrossLayout() throws Exception {

		// The previous spread is released before it is replaced, in every layout method.
		if (busyIndicator != null) {
			busyIndicator.release();
		}

		busyIndicator = new CardSpread(10);
		busyIndicator.reversed = true;

		int offsetHorizontal = percentOf(board.getWidth(), 4);
		int offsetVertical = percentOf(board.getHeight(), 2);

		// Only here is a full card width taken from the centre, so slot 0's right edge sits on the
		// centre line. The mini layout subtracts half a width instead.
		int startLeftX = board.getCenterX() - cardWidth;
		int startLeftY = board.getY() + offsetVertical + cardHeight
				+ offsetVertical;

		busyIndicator.slots[0] = new CardPile(startLeftX, startLeftY);
		// Slot 1 is shifted left by half of (cardHeight - cardWidth), which centres a box as wide
		// as a card is tall over slot 0. With a width of 60 and a height of 100, crossX is
		// startLeftX - 20.
		int crossX = startLeftX - (cardHeight - cardWidth) / 2;
		// Slot 1 starts cardHeight below slot 0 and is then lifted by three vertical gaps, so it
		// overlaps the lower part of slot 0.
		int crossY = cardHeight + startLeftY - offsetVertical * 3;
		busyIndicator.slots[1] = new CardPile(crossX, crossY);
		busyIndicator.slots[1].visible = true;

		// Slot 2 is placed cardWidth below slot 1's top, not cardHeight, to match the wider box
		// used for slot 1.
		int belowY = crossY + cardWidth + offsetVertical;
		busyIndicator.slots[2] = new CardPile(startLeftX, belowY);

		int leftX = startLeftX - cardWidth - offsetHorizontal * 2;
		busyIndicator.slots[3] = new CardPile(leftX, startLeftY);

		int aboveY = startLeftY - cardHeight - offsetVertical;
		busyIndicator.slots[4] = new CardPile(startLeftX, aboveY);

		int rightX = startLeftX + cardWidth + offsetHorizontal * 2;
		busyIndicator.slots[5] = new CardPile(rightX, startLeftY);

		int startGridX = board.frameInfo.getFrameWidth() - cardWidth;
		int startGridY = board.frameInfo.getFrameHeight() - (cardHeight * 2)
				- offsetVertical * 2;

		busyIndicator.slots[6] = new CardPile(startGridX, startGridY);
		// Each step moves up one card height plus one gap, so slots 6 to 9 form a column from
		// bottom to top at the right edge of the frame.
		startGridY = startGridY - (cardHeight + offsetVertical);

		busyIndicator.slots[7] = new CardPile(startGridX, startGridY);
		startGridY = startGridY - (cardHeight + offsetVertical);

		busyIndicator.slots[8] = new CardPile(startGridX, startGridY);
		startGridY = startGridY - (cardHeight + offsetVertical);

		busyIndicator.slots[9] = new CardPile(startGridX, startGridY);

		if (english) {
			activeSpreadName = "Celtic Cross Spread";
		} else {
			activeSpreadName = "켈틱 크로스 스프레드";
		}

		// These ids and names must match the branches in getSpreadName, which repeats the same
		// strings.
		spreadId = 6;
	}

	void miniCelticCrossLayout() throws Exception {

		if (busyIndicator != null) {
			busyIndicator.release();
		}

		busyIndicator = new CardSpread(6);
		busyIndicator.reversed = true;

		int offsetHorizontal = percentOf(board.getWidth(), 4);
		int offsetVertical = percentOf(board.getHeight(), 2);

		int startLeftX = board.getCenterX() - cardWidth / 2;
		int startLeftY = board.getY() + offsetVertical + cardHeight
				+ offsetVertical;

		busyIndicator.slots[0] = new CardPile(startLeftX, startLeftY);
		int crossX = startLeftX - (cardHeight - cardWidth) / 2;
		int crossY = cardHeight + startLeftY - offsetVertical * 3;
		busyIndicator.slots[1] = new CardPile(crossX, crossY);
		busyIndicator.slots[1].visible = true;

		int belowY = crossY + cardWidth + offsetVertical;
		busyIndicator.slots[2] = new CardPile(startLeftX, belowY);

		int leftX = startLeftX - cardWidth - offsetHorizontal * 2;
		busyIndicator.slots[3] = new CardPile(leftX, startLeftY);

		int aboveY = startLeftY - cardHeight - offsetVertical;
		busyIndicator.slots[4] = new CardPile(startLeftX, aboveY);

		int rightX = startLeftX + cardWidth + offsetHorizontal * 2;
		busyIndicator.slots[5] = new CardPile(rightX, startLeftY);

		if (english) {
			activeSpreadName = "Mini-Celtic Cross Spread";
		} else {
			activeSpreadName = "미니 켈틱 크로스 스프레드";
		}

		spreadId = 5;
	}

	void relationshipLayout() throws Exception {

		if (busyIndicator != null) {
			busyIndicator.release();
		}
		busyIndicator = new CardSpread(7);

		busyIndicator.reversed = true;

		int offsetHorizontal = percentOf(board.getWidth(), 4);
		int offsetVertical = percentOf(board.getHeight(), 2);

		int centerX = board.getCenterX() - cardWidth / 2;
		int centerY = board.frameInfo.getFrameHeight() - (cardHeight * 2)
				- offsetVertical * 2;

		busyIndicator.slots[0] = new CardPile(centerX, centerY);

		// The second row sits half a card plus one gap to each side of slot 0's x, so the pair
		// straddles the centre slot.
		int leftX = centerX - (cardWidth / 2 + offsetHorizontal);
		int rowY = centerY - (cardHeight + offsetVertical);
		busyIndicator.slots[1] = new CardPile(leftX, rowY);

		int rightX = centerX + cardWidth / 2 + offsetHorizontal;
		busyIndicator.slots[2] = new CardPile(rightX, rowY);

		int outerLeftX = leftX - cardWidth - offsetHorizontal;
		// The outer pair is raised by half a card relative to the second row.
		int outerY = rowY - cardHeight / 2;
		busyIndicator.slots[3] = new CardPile(outerLeftX, outerY);

		int outerRightX = rightX + cardWidth + offsetHorizontal;
		busyIndicator.slots[4] = new CardPile(outerRightX, outerY);

		int topY = rowY - cardHeight - offsetVertical;
		busyIndicator.slots[5] = new CardPile(leftX, topY);

		busyIndicator.slots[6] = new CardPile(rightX, topY);

		if (english) {
			activeSpreadName = "RelationShip Spread";
		} else {
			activeSpreadName = "릴레이션쉽 스프레드";
		}

		spreadId = 3;
	}

	void twoOptionsLayout() throws Exception {

		if (busyIndicator != null) {
			busyIndicator.release();
		}
		busyIndicator = new CardSpread(5);

		busyIndicator.reversed = true;

		int offsetVertical = percentOf(board.getHeight(), 5);
		int startLeftX = board.getCenterX() - cardWidth / 2;
		int startLeftY = board.frameInfo.getFrameHeight() - cardHeight * 2
				- offsetVertical;
		busyIndicator.slots[0] = new CardPile(startLeftX, startLeftY);

		// tower right
		startLeftX = startLeftX + cardWidth;
		startLeftY = startLeftY - cardHeight;
		busyIndicator.slots[1] = new CardPile(startLeftX, startLeftY);

		startLeftX = startLeftX + cardWidth;
		startLeftY = startLeftY - cardHeight;
		busyIndicator.slots[2] = new CardPile(startLeftX, startLeftY);

		// tower left
		startLeftX = startLeftX - cardWidth * 3;
		startLeftY = startLeftY + cardHeight;
		busyIndicator.slots[3] = new CardPile(startLeftX, startLeftY);

		startLeftX = startLeftX - cardWidth;
		startLeftY = startLeftY - cardHeight;
		busyIndicator.slots[4] = new CardPile(startLeftX, startLeftY);

		if (english) {
			activeSpreadName = "two options spread";
		} else {
			activeSpreadName = "양자택일 스프레드";
		}

		spreadId = 2;
	}

	void fiveCardLayout() throws Exception {

		if (busyIndicator != null) {
			busyIndicator.release();
		}
		busyIndicator = new CardSpread(5);

		busyIndicator.reversed = true;

		percentOf(board.getWidth(), 4);
		int offsetVertical = percentOf(board.getHeight(), 5);
		int startLeftX = board.getCenterX() - cardWidth / 2;
		int startLeftY = board.getY() + offsetVertical * 2 + cardHeight;

		busyIndicator.slots[0] = new CardPile(startLeftX, startLeftY);

		// The side cards sit 1.5 widths from slot 0, which leaves a half-card gap on each side.
		busyIndicator.slots[1] = new CardPile(startLeftX - (cardWidth
				+ cardWidth / 2), startLeftY);
		busyIndicator.slots[2] = new CardPile(startLeftX + cardWidth
				+ cardWidth / 2, startLeftY);
		busyIndicator.slots[3] = new CardPile(startLeftX, cardHeight
				+ startLeftY + offsetVertical);
		busyIndicator.slots[4] = new CardPile(startLeftX, startLeftY - cardHeight
				- offsetVertical);
		if (english) {
			activeSpreadName = "five card spread";
		} else {
			activeSpreadName = "5카드 스프레드";
		}

		spreadId = 1;
	}

	/**
	 * Returns null for any id without a branch, including 0. Id 4 has a name here but no layout
	 * method in this class.
	 */
	String getSpreadName() {
		try {
			if (spreadId == 1) {
				if (english) {
					return "five card spread";
				}
				return "5카드 스프레드";
			} else if (spreadId == 2) {
				if (english) {
					return "two options spread";
				}
				return "양자택일 스프레드";
			} else if (spreadId == 3) {
				if (english) {
					return "RelationShip Spread";
				}
				return "릴레이션쉽 스프레드";
			} else if (spreadId == 4) {
				if (english) {
					return "Magic Seven Spread";
				}
				return "매직세븐 스프레드";
			} else if (spreadId == 5) {
				if (english) {
					return "Mini-Celtic Cross Spread";
				}
				return "미니 켈틱 크로스 스프레드";
			} else if (spreadId == 6) {
				if (english) {
					return "Celtic Cross Spread";
				}
				return "켈틱 크로스 스프레드";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	int[] getTableDrawables() {

		try {
			// A new array is built on every call.
			int table[] = { R.drawable.table_base, R.drawable.table_black,
					R.drawable.table_rose, R.drawable.table_purple,
					R.drawable.table_sky, R.drawable.table_yellow,
					R.drawable.table_xmas, R.drawable.table_candle };
			return table;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null when the name, file, read, parse or slot creation fails. Exceptions are printed
	 * and swallowed.
	 */
	CardSpread loadSpread(String spreadName) {

		CardSpread spread = null;
		try {

			if (!AppUtils.isValidName(spreadName)) {
				return spread;
			}
			String filePath = host.rootDir + "USP/" + spreadName + ".usp";
			if (!AppUtils.fileExists(filePath)) {
				return spread;
			}
			byte[] bytes = AppUtils.readFile(filePath, 0, 0);
			if (bytes == null) {
				return spread;
			}
			String spreadBuffer = AppUtils.decodeBytes(bytes);
			SpreadData sData = parseSpread(spreadBuffer);
			if (sData == null || sData.slots == null) {
				return spread;
			}
			CardData[] cdArr = sData.slots;
			spread = createSlots();
			if (spread == null || spread.slots == null) {
				return spread;
			}

			// The same index addresses the file entries and the spread's slots. A null entry
			// leaves that slot as createSlots made it.
			for (int i = 0; i < cdArr.length; i++) {

				CardData card = cdArr[i];
				if (card == null) {
					continue;
				}
				spread.slots[i].visible = card.reversed;
				spread.slots[i].position.posX = card.posX;
				// Stored y values are relative to the board, so the board's top is added.
				spread.slots[i].position.posY = card.posY + board.getY();
			}
			// Capacity counts every entry in the file, including null ones.
			spread.capacity = cdArr.length;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spread;
	}

}
