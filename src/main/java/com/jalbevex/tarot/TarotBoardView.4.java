package com.jalbevex.tarot;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * 타로 카드를 펼치고 다루는 화면 뷰입니다.
 */
public class TarotBoardView extends SurfaceView implements
		SurfaceHolder.Callback {

	AppContext host;
	
	MainActivity context;

	public boolean english;
	String label;
	
	CardSpread busyIndicator;

	TarotUtils.Chance chance;

	// 슬롯 배치의 기준이 되고, 새로 만든 카드들이 정렬되는 판입니다.
	public TableEditorPanel.Card board;

	public boolean adShowing;

	// "카드 이동"으로 잡은 카드입니다. 잡은 카드가 있는 동안에는 카드 메뉴가 열리지 않습니다.
	public TableEditorPanel.Card heldCard;

	int cardWidth;

	int cardHeight;

	/**
	 * 카드 뒷면 카드들을 섞인 순서대로 만들고 터치 동작을 연결합니다.
	 * 
	 * @return 만들어진 카드들입니다. 실패하면 null입니다.
	 */
	TableEditorPanel.Card[] dealCards(TableEditorPanel.Card parent,
			CardSpread slotAnim) {
		// An exception partway through returns this array with the later entries still null, so
		// callers must check entries as well as the array.
		TableEditorPanel.Card[] newCards = null;
		if (parent == null)
			return null;
		try {
			int[] originOrder;
			int[] shuffledOrder;
			int cardCount;

			originOrder = loadCardImageIds();
			// Created once and kept, so later deals draw from the same Chance instead of starting
			// a new one.
			if (chance == null)
				chance = new TarotUtils.Chance();
			shuffledOrder = shuffledOrder(chance, originOrder.length);
			shuffledOrder = TarotUtils.sample(shuffledOrder, originOrder);

			// If the sampled order has no indices, no cards are made and null is returned.
			if (hasAnyIndices(shuffledOrder)) {
				cardCount = shuffledOrder.length;
				newCards = new TableEditorPanel.Card[cardCount];
				for (int i = 0; i < cardCount; ++i) {
					newCards[i] = parent.createCentered(R.drawable.card_back,
							cardWidth, cardHeight);
					// Every card shows the card_back image; the shuffled index kept in kind is the
					// only record of which card it is.
					newCards[i].kind = shuffledOrder[i];
					newCards[i].index++;
					newCards[i].layer--;
					// All new cards are aligned to the same corner of the board, so they start as
					// one stack.
					board.alignBottomLeft(newCards[i]);
				}
				for (int i = (cardCount - 1); i >= 0; --i) {
					newCards[i]
							.animateWithSelf(new TarotUtils.ActionListener() {
								@Override
								public void onTouchEvent(
										TarotUtils.ArgBundle<Object> args) {
									try {
										TableEditorPanel.Card selected;
										CardSpread cardSpread;

										// The card is read from argument 0 and the spread from
										// argument 1; without argument 1 the handler returns at
										// once.
										selected = (TableEditorPanel.Card) getArg(
												args, 0);
										cardSpread = (CardSpread) getArg(args, 1);
										if (selected == null || cardSpread == null)
											return;

										// Flags are tested in the order 1, 4, 2, and only the
										// first match runs, so a card with both 1 and 4 always
										// gets showCardMenu.
										if (TarotUtils.hasFlag(
												selected.sortIndex, 1)) {
											showCardMenu(selected);
										} else if (TarotUtils.hasFlag(
												selected.sortIndex, 4)) {

											/**
											 * 잡고 있는 카드가 없을 때만 동작합니다. 메뉴를 띄우거나, 메뉴 없이 바로 카드를 엽니다.
											 */
											if (heldCard == null) {
												// With adShowing false, the card opens straight away
												// with no menu.
												if (adShowing) {
													CardPopup viewPopup;
													View[] views;

													viewPopup = new CardPopup(
															context);
													views = new View[3];

													// Flag 16 only chooses the first menu entry: stand
													// up when set, lie sideways when not. Views 1 and 2
													// are always move and open.
													if (TarotUtils.hasFlag(
															selected.sortIndex,
															16)) {
														if (english)
															label = "stand up Card";
														else
															label = "카드 세우기";
														TarotUtils.ActionDialog menu = new TarotUtils.ActionDialog(
																context, label);
														menu.setup();
														menu.holder = new TarotUtils.ActionHolder();
														// These two entries store the card at 0 and the
														// popup at 1, while move and open store them the
														// other way round. Each listener reads its own
														// order, so change both sides together.
														menu.holder.args = new TarotUtils.ArgBundle<>();
														menu.holder.args.set(0,
																selected);
														menu.holder.args.set(1,
																viewPopup);
														menu.holder.listener = new TarotUtils.ActionListener() {
															@Override
															public void onTouchEvent(
																	TarotUtils.ArgBundle<Object> args) {
																try {
																	TableEditorPanel.Card selected;
																	CardPopup popup;

																	selected = (TableEditorPanel.Card) getArg(
																			args,
																			0);
																	popup = (CardPopup) getArg(
																			args,
																			1);

																	// Every action closes the popup before it acts on
																	// the card.
																	if (popup != null)
																		popup.release();
																	loadCardBitmap(selected);
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														};
														views[0] = menu.view;
													} else {
														TarotUtils.ActionDialog menu;
														if (english)
															label = "lie card";
														else
															label = "카드 옆으로 눕히기";
														menu = new TarotUtils.ActionDialog(
																context, label);
														menu.setup();
														menu.holder = new TarotUtils.ActionHolder();
														menu.holder.args = new TarotUtils.ArgBundle<>();
														menu.holder.args.set(0,
																selected);
														menu.holder.args.set(1,
																viewPopup);
														menu.holder.listener = new TarotUtils.ActionListener() {
															@Override
															public void onTouchEvent(
																	TarotUtils.ArgBundle<Object> args) {
																try {
																	TableEditorPanel.Card selected;
																	CardPopup popup;

																	selected = (TableEditorPanel.Card) getArg(
																			args,
																			0);
																	popup = (CardPopup) getArg(
																			args,
																			1);

																	if (popup != null)
																		popup.release();
																	if (selected != null)
																		mirrorCard(selected);
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														};
														views[0] = menu.view;
													}

													TarotUtils.ActionDialog menu;
													if (english)
														label = "move card";
													else
														label = "카드 이동";
													menu = new TarotUtils.ActionDialog(
															context, label);
													menu.setup();
													menu.holder = new TarotUtils.ActionHolder();
													menu.holder.args = new TarotUtils.ArgBundle<>();
													menu.holder.args.set(0,
															viewPopup);
													menu.holder.args.set(1,
															selected);
													menu.holder.listener = new TarotUtils.ActionListener() {
														@Override
														public void onTouchEvent(
																TarotUtils.ArgBundle<Object> args) {
															try {
																CardPopup popup = (CardPopup) getArg(
																		args, 0);
																if (popup != null)
																	popup.release();
																// While heldCard is set, flag-4 cards show no menu
																// and do not open.
																heldCard = (TableEditorPanel.Card) getArg(
																		args, 1);
																if (english)
																	host.showMessage("Grab the card and move it");
																else
																	host.showMessage("카드를 잡고 이동시키세요");
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													};
													views[1] = menu.view;

													if (english)
														label = "open card";
													else
														label = "카드 오픈";
													menu = new TarotUtils.ActionDialog(
															context, label);
													menu.setup();
													menu.holder = new TarotUtils.ActionHolder();
													menu.holder.args = new TarotUtils.ArgBundle<>();
													menu.holder.args.set(0,
															viewPopup);
													menu.holder.args.set(1,
															selected);
													menu.holder.listener = new TarotUtils.ActionListener() {
														@Override
														public void onTouchEvent(
																TarotUtils.ArgBundle<Object> args) {
															try {
																CardPopup popup = (CardPopup) getArg(
																		args, 0);
																if (popup != null)
																	popup.release();
																TableEditorPanel.Card selected = (TableEditorPanel.Card) getArg(
																		args, 1);
																prepareCardImage(selected);
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													};
													views[2] = menu.view;

													viewPopup
															.showViewDialog(
																	false,
																	0,
																	null,
																	getCloseLabel(),
																	null, null,
																	views);
												} else {
													prepareCardImage(selected);
												}
											}
										} else if (TarotUtils.hasFlag(
												selected.sortIndex, 2)) {

											// The slots are built once and then reused. Whichever
											// of this path or fillSlots runs first fixes their
											// spacing. This path steps by the selected card's
											// frame size; fillSlots steps by cardWidth.
											if (busyIndicator == null) {
												busyIndicator = new CardSpread(
														78, 12);
												busyIndicator.reversed = true;

												int horizontalPadding;
												int verticalPadding;
												int slotOriginX;
												int x;
												int y;

												horizontalPadding = percentOf(
														TarotBoardView.this.board
																.getWidth(), 4);
												verticalPadding = percentOf(
														TarotBoardView.this.board
																.getHeight(), 5);
												x = slotOriginX = TarotBoardView.this.board
														.getX()
														+ horizontalPadding;
												y = TarotBoardView.this.board
														.getY()
														+ verticalPadding;
												// There are four slots per row. Slot i sits in
												// column i % 4 and row i / 4. For example, slot 5 is
												// in column 1 of row 1: x is one step of frame width
												// plus horizontal padding right of the origin, and y
												// is one step of frame height plus vertical padding
												// below it.
												for (int i = 0; i < busyIndicator.slots.length; ++i) {
													if ((i > 0) && ((i % 4) == 0)) {
														x = slotOriginX;
														y += selected.frameInfo
																.getFrameHeight()
																+ verticalPadding;
													}
													busyIndicator.slots[i] = new CardSlot(
															x, y);
													x += selected.frameInfo
															.getFrameWidth()
															+ horizontalPadding;
												}
											}
											cardSpread.placeCard(selected,
													busyIndicator);
										} else {
											if (cardSpread != null)
												cardSpread.raiseCard(selected);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							});
					// The spread set here is what the touch handler reads back as argument 1.
					newCards[i].tween.args.set(1, slotAnim);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newCards;
	}

	/**
	 * 판 위치를 기준으로 한 줄에 4칸씩 놓이는 새 슬롯 묶음을 만듭니다.
	 * 
	 * @return 만들어진 슬롯 묶음입니다. 실패하면 null입니다.
	 */
	CardSpread createSlots() {
		CardSpread animLoop = null;
		try {
			// Unlike fillSlots, this always builds a new spread and leaves busyIndicator as it is.
			animLoop = new CardSpread(78, 12);
			animLoop.reversed = true;

			int horizontalPadding;
			int verticalPadding;
			int slotOriginX;
			int x;
			int y;

			horizontalPadding = percentOf(TarotBoardView.this.board.getWidth(),
					4);
			verticalPadding = percentOf(TarotBoardView.this.board.getHeight(), 5);
			x = slotOriginX = TarotBoardView.this.board.getX()
					+ horizontalPadding;
			y = TarotBoardView.this.board.getY()
					+ verticalPadding;
			for (int i = 0; i < animLoop.slots.length; ++i) {
				if ((i > 0) && ((i % 4) == 0)) {
					x = slotOriginX;
					y += cardWidth + verticalPadding;
				}
				animLoop.slots[i] = new CardSlot(x, y);
				x += cardWidth + horizontalPadding;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return animLoop;
	}

	/**
	 * 슬롯 묶음이 아직 없으면 판 위치를 기준으로 만듭니다.
	 */
	void fillSlots() {
		try {
			// Once built, the slots are not moved even if the board is moved or resized later.
			if (busyIndicator == null) {
				busyIndicator = new CardSpread(78, 12);
				busyIndicator.reversed = true;

				int horizontalPadding;
				int verticalPadding;
				int slotOriginX;
				int x;
				int y;

				horizontalPadding = percentOf(TarotBoardView.this.board.getWidth(), 4);
				verticalPadding = percentOf(TarotBoardView.this.board.getHeight(), 5);
				x = slotOriginX = TarotBoardView.this.board.getX() + horizontalPadding;
				y = TarotBoardView.this.board.getY() + verticalPadding;
				for (int i = 0; i < busyIndicator.slots.length; ++i) {
					if ((i > 0) && ((i % 4) == 0)) {
						x = slotOriginX;
						y += cardWidth + verticalPadding;
					}
					busyIndicator.slots[i] = new CardSlot(x, y);
					x += cardWidth + horizontalPadding;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
