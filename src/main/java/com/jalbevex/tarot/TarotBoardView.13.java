package com.jalbevex.tarot;

import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Surface view for the tarot table. buildMainMenu assembles the main menu popup, and each entry's
 * listener builds its own child popup when tapped.
 */
public class TarotBoardView extends SurfaceView implements SurfaceHolder.Callback {
	// 로딩 안내 팝업
	CardPopup loadingPopup;
	/**
	 * Picks the English or Korean text for every label, toast and message in the menu.
	 */
	public boolean english;
	/**
	 * When true, the menu gets an extra "save current spread" entry.
	 */
	public boolean adShowing;
	/**
	 * While true, the "set spread" entry refuses to open the spread list and shows a message
	 * instead.
	 */
	public boolean cardPlaced;
	// 현재 스프레드
	int spreadCount;
	String label;
	/**
	 * Kept in sync with byte 0 of cinv.dat: 1 means true; any other value, or no file, means
	 * false.
	 */
	public boolean allowUpsideDown;
	/**
	 * Result of the latest card search, as indices into the card image id array, not resource ids.
	 * Null means no current results.
	 */
	int[] cardResIds; // 검색 기능
	AppContext host;
	MainActivity context;
	WidgetFactory viewFactory;
	/**
	 * Card bitmaps are loaded at cardWidth x cardHeight.
	 */
	Utils.BitmapCache imageLoader; // 카드 이미지 불러오기 위한 변수

	// 카드 크기 관련
	int cardWidth;
	int cardHeight;

	/**
	 * Builds and shows the main menu. Any exception is only printed, so a failure while building
	 * leaves the menu unshown.
	 */
	public void buildMainMenu() {
		try {
			CardPopup popup = new CardPopup(context);

			Utils.ActionDialog dialog;
			View[] views = new View[9];
			int vIdx = 0;
			// The spread name is optional: if it is missing or fails, the rest of the menu is
			// still built.
			try {
				if (spreadCount > 0) {
					String curSpreadName = getSpreadName();
					if (Utils.isNotEmpty(curSpreadName)) {
						// This local label shadows the field, so the field keeps its previous
						// value here.
						String label = english ? "Current Spread:\n" + curSpreadName : "현재 스프레드:\n" + curSpreadName;
						views[vIdx++] = viewFactory.createTextView(label);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			label = english ? "turn off reverse card" : "역방향 카드 off";

			CheckBoxItem cb  = new CheckBoxItem(label, true);

			// Reloads the flag from disk each time the menu is built, so a value saved by the
			// checkbox earlier is the one shown.
			if(Utils.fileExists(host.dataPath + "cinv.dat")) {
				int onOff = Utils.readFlag(host.dataPath + "cinv.dat", 0);
				if(onOff == 1)
					allowUpsideDown = true;
				else
					allowUpsideDown = false;
			}
			else
				allowUpsideDown = false;

			if(allowUpsideDown)
				cb.setChecked(true);

			// Argument 0 is the new checked state. It is written straight back to cinv.dat so it
			// survives restarts.
			cb.changeHandler.listener = new Utils.ActionListener() {
				@Override
				public void onTouchEvent(Utils.ArgBundle<Object> data) {
					try {
						allowUpsideDown = (Boolean) getArg(data, 0);

						if(allowUpsideDown)
							Utils.writeByte((byte)1, host.dataPath, "cinv.dat", 0);
						else
							Utils.writeByte((byte)0, host.dataPath, "cinv.dat", 0);
					}
					catch(Exception e) {
						handleError(e);
					}
				}
			};

			views[vIdx++] = cb.checkBox;

			label = english ? "QA and Error Reporting" : "문의 및 오류 제보";
			dialog = new Utils.ActionDialog(context, label);
			dialog.build();
			dialog.actionHolder = new Utils.ActionHolder();
			// Opens a child popup with a license button, the contact text and a copy-address
			// button.
			dialog.actionHolder.listener = new Utils.ActionListener() {
				@Override
				public void onTouchEvent(Utils.ArgBundle<Object> data) {
					try {
						CardPopup childMenu = new CardPopup(context);
						View[] views = new View[3];

						Utils.ActionDialog dialog = new Utils.ActionDialog(context, "License");
						dialog.build();
						dialog.actionHolder = new Utils.ActionHolder();
						dialog.actionHolder.listener = new Utils.ActionListener() {
							@Override
							public void onTouchEvent(Utils.ArgBundle<Object> data) {
								try {
									host.showMessage(false, getLicenseText());
								} catch (Exception e) {
									handleError(e);
								}
							}
						};
						views[0] = dialog.view;

						// Reassigns the shared label field at tap time. The main menu's own
						// buttons are already built, so their text does not change.
						label = english ? "Please include the name of the app when inquiring\n↓ QA and Error Reporting\nemail:\nhelp@cardapp.example" : "문의하실 때 앱 이름(타로카드)도 말씀해 주세요\n↓ 문의 사항 및 오류 제보\n이메일:\nhelp@cardapp.example";
						views[1] = viewFactory.createTextView(label, true);

						label = english ? "↑ copy email address" : "↑ 이메일 주소 복사";
						dialog = new Utils.ActionDialog(context, label);
						dialog.build();
						dialog.actionHolder = new Utils.ActionHolder();
						dialog.actionHolder.listener = new Utils.ActionListener() {
							@Override
							public void onTouchEvent(Utils.ArgBundle<Object> data) {
								try {
									ClipboardHelper clipboarder = new ClipboardHelper(context);
									clipboarder.copyText("help@cardapp.example");
									if (english)
										host.toast("success copied");
									else
										host.toast("성공: 복사했습니다");
								} catch (Exception e) {
									handleError(e);
								}
							}
						};
						views[2] = dialog.view;

						childMenu.showViewDialog(false, 0, null, getCloseLabel(), null, null, views);
					} catch (ActivityNotFoundException ex) {
						ex.printStackTrace();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			views[vIdx++] = dialog.view;

			dialog = new Utils.ActionDialog(context, "Language");
			dialog.build();
			dialog.actionHolder = new Utils.ActionHolder();
			dialog.actionHolder.args = new Utils.ArgBundle<Object>();
			// The main menu popup is passed as argument 0, so the language dialog gets it as its
			// parent.
			dialog.actionHolder.args.put(0, popup);
			dialog.actionHolder.listener = new Utils.ActionListener() {
				@Override
				public void onTouchEvent(Utils.ArgBundle<Object> data) {
					try {
						CardPopup parent = (CardPopup) getArg(data, 0);
						showLanguageDialog(parent);
					} catch (Exception e) {
						handleError(e);
					}
				}
			};
			views[vIdx++] = dialog.view;

			if (adShowing) {
				label = english ? "* save current spread" : "* 현재 스프레드 저장";
				dialog = new Utils.ActionDialog(context, label);
				dialog.build();
				dialog.actionHolder = new Utils.ActionHolder();
				dialog.actionHolder.listener = new Utils.ActionListener() {
					@Override
					public void onTouchEvent(Utils.ArgBundle<Object> data) {
						try {
							showSaveSpreadDialog();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				views[vIdx++] = dialog.view;
			}

			label = english ? "set spread" : "스프레드 설정";
			dialog = new Utils.ActionDialog(context, label);
			dialog.build();
			dialog.actionHolder = new Utils.ActionHolder();
			dialog.actionHolder.args = new Utils.ArgBundle<Object>();
			dialog.actionHolder.args.put(0, popup);
			dialog.actionHolder.listener = new Utils.ActionListener() {
				@Override
				public void onTouchEvent(Utils.ArgBundle<Object> data) {
					try {
						// Changing the spread is blocked while any card is on the table.
						if (cardPlaced) {
							if (english)
								host.showMessage("Spread setting is possible only when there are no cards on the table");
							else
								host.showMessage("스프레드 설정은 테이블에 올려진 카드가 없을 때만 가능합니다");
						}
						else {
							CardPopup dialog = (CardPopup) getArg(data, 0);
							buildSpreadList(dialog);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			views[vIdx++] = dialog.view;

			label = english ? "search card" : "카드 검색";
			dialog = new Utils.ActionDialog(context, label);
			dialog.build();
			dialog.actionHolder = new Utils.ActionHolder();
			dialog.actionHolder.listener = new Utils.ActionListener() {
				@Override
				public void onTouchEvent(Utils.ArgBundle<Object> data) {
					try {
						// Clears results from an earlier search so the result button cannot open
						// stale hits.
						cardResIds = null;

						CardPopup childMenu;
						Utils.ActionDialog resultDialog;

						childMenu = new CardPopup(context);
						View[] views = new View[6];

						String[] cardNames = getCardNames();
						// cardIds is captured once here and passed to the result and minor-list
						// buttons. The indices in cardResIds point into this array.
						int[] cardIds = loadCardImageIds();

						label = english ? "View search results" : "검색 결과 보기";
						resultDialog = new Utils.ActionDialog(context, label);

						// < 입력창 >
						label = english ? " [ enter card name ]" : " [ 카드 이름 입력 ]";
						Utils.TextInputItem item = new Utils.TextInputItem(context, label);
						EditText text = item.view;
						// </ 입력창 >

						// < 텍스트 삭제 버튼 >
						label = english ? "↓ Delete search word" : "↓ 검색어 삭제";
						Utils.ActionDialog deleteBtn = new Utils.ActionDialog(context, label);
						deleteBtn.build();
						deleteBtn.actionHolder = new Utils.ActionHolder();
						deleteBtn.actionHolder.args = new Utils.ArgBundle<Object>();
						deleteBtn.actionHolder.args.put(0, text);
						deleteBtn.actionHolder.listener = new Utils.ActionListener() {
							@Override
							public void onTouchEvent(Utils.ArgBundle<Object> data) {
								try {
									EditText text = (EditText) getArg(data, 0);
									if (text != null)
										text.setText("");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						views[0] = deleteBtn.view;
						// </ 텍스트 삭제 버튼 >

						// <키보드 입력시 검색해서 결과가 있으면 {결과 보기} 보이게 함>
						item.build();
						// Slots 1 and 2 are filled here. Slot 0 is left free and the handler reads
						// the query text from it.
						item.changeHandler = new Utils.ActionHolder();
						item.changeHandler.args = new Utils.ArgBundle<Object>();
						item.changeHandler.args.put(1, cardNames);
						item.changeHandler.args.put(2, resultDialog);
						item.changeHandler.listener = new Utils.ActionListener() {
							@Override
							public void onTouchEvent(Utils.ArgBundle<Object> data) {
								try {
									String query = (String) getArg(data, 0);
									String[] cardNames = (String[]) getArg(data, 1);
									Utils.ActionDialog resultDialog = (Utils.ActionDialog) getArg(data, 2);

									boolean found = false;
									// An empty query leaves found false, which hides the result
									// button and clears cardResIds below.
									if (Utils.isNotEmpty(query)) {
										cardResIds = findCardIndices(query, cardNames);
										found = hasAnyIndices(cardResIds);
									}

									Button resBtn = (resultDialog != null ? resultDialog.view : null);
									if (resBtn != null) {
										int vis = resBtn.getVisibility();
										if (found) {
											// 검색 결과 있음
											if (cardResIds != null) {
												if (english)
													resBtn.setText("View search results\n" + cardResIds.length);
												else
													resBtn.setText("검색 결과 보기\n" + cardResIds.length + "개");
											}
											if (vis == View.INVISIBLE)
												resBtn.setVisibility(View.VISIBLE);
										} else {
											// 검색 결과 없음
											if (vis == View.VISIBLE)
												resBtn.setVisibility(View.INVISIBLE);
											resBtn.setText(" ");
											// Setting this to null makes the result button's click
											// handler do nothing.
											cardResIds = null;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						views[1] = item.view;
						// </키보드 입력시 검색해서 결과가 있으면 {결과 보기} 보이게 함>

						// <{결과 보기} 클릭에 대한 이벤트 정의>
						resultDialog.build();
						resultDialog.actionHolder = new Utils.ActionHolder();
						resultDialog.actionHolder.args = new Utils.ArgBundle<Object>();
						resultDialog.actionHolder.args.put(0, cardIds);
						resultDialog.actionHolder.listener = new Utils.ActionListener() {
							@Override
							public void onTouchEvent(Utils.ArgBundle<Object> data) {
								try {
									int[] ids = (int[]) getArg(data, 0);
									// Needs both a current search result and the id array;
									// otherwise the click is ignored.
									if (cardResIds != null && ids != null) {
										if (english)
											host.toast("Loading search results...");
										else
											host.toast("검색 결과를 불러오고 있습니다...");

										Utils.BackgroundTask token = new Utils.BackgroundTask();
										token.callback = new Utils.ActionHolder();
										token.callback.args = new Utils.ArgBundle<Object>();
										token.callback.args.put(0, ids);
										token.callback.listener = new Utils.ActionListener() {
											@Override
											public void onTouchEvent(Utils.ArgBundle<Object> data) {
												try {
													// 카드 검색 결과 보여주는 팝업
													int[] ids = (int[]) getArg(data, 0);
													CardPopup childMenu = new CardPopup(context);
													// Two slots per hit: the image and its name. Skipped
													// hits and missing names leave null slots at the
													// end.
													View[] views = new View[cardResIds.length * 2];
													int vIdx = 0;
													for (int i = 0; i < cardResIds.length; ++i) {
														int index = cardResIds[i];
														// Out-of-range indices are skipped rather than
														// failing the whole result popup.
														if (index < 0 || index >= ids.length)
															continue;
														Bitmap resBmp0 = imageLoader.loadBitmap(ids[index], cardWidth, cardHeight);
														if (resBmp0 != null) {
															ImageView iView = viewFactory.createImageView(resBmp0);
															if (iView != null) {
																ClickableImage cImage = new ClickableImage(iView);
																cImage.clickHandler = new Utils.ActionHolder();
																cImage.clickHandler.args = new Utils.ArgBundle<Object>();
																// The resource id, not the search index, is passed
																// to showSymmetry.
																cImage.clickHandler.args.put(0, ids[index]);
																cImage.clickHandler.listener = new Utils.ActionListener() {
																	@Override
																	public void onTouchEvent(Utils.ArgBundle<Object> data) {
																		try {
																			int resId = (Integer) getArg(data, 0);
																			showSymmetry(resId);
																		} catch (Exception e) {
																			e.printStackTrace();
																		}
																	}
																};

																views[vIdx++] = iView;

																String cardName = getCardName(ids[index]);
																if (Utils.isNotEmpty(cardName)) {
																	TextView tView = viewFactory.createTextView(cardName + "\n");
																	if (tView != null)
																		views[vIdx++] = tView;
																}
															}
														}
													}

													if (english)
														childMenu.showViewDialog(false, 0, "count " + cardResIds.length, "close", null, null, views);
													else
														childMenu.showViewDialog(false, 0, cardResIds.length + "개", "[ 닫 기 ]", null, null, views);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										};
										token.run();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						// Hidden until a query matches. The input's change handler then toggles
						// it.
						resultDialog.view.setVisibility(View.INVISIBLE);
						views[2] = resultDialog.view;
						// </{결과 보기} 클릭에 대한 이벤트 정의>

						label = english ? "Major Cards List" : "메이저 카드 목록";
						Utils.ActionDialog majorBtn = new Utils.ActionDialog(context, label);
						majorBtn.build();
						majorBtn.actionHolder = new Utils.ActionHolder();
						majorBtn.actionHolder.listener = new Utils.ActionListener() {
							@Override
							public void onTouchEvent(Utils.ArgBundle<Object> data) {
								try {
									// Major and court lists fetch their own ids. The minor list
									// filters the cardIds captured above.
									int[] ids = getMajorCardIds();
									showCardList(ids);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						views[3] = majorBtn.view;

						label = english ? "Minor Cards List" : "마이너 카드 목록";
						Utils.ActionDialog minorBtn = new Utils.ActionDialog(context, label);
						minorBtn.build();
						minorBtn.actionHolder = new Utils.ActionHolder();
						minorBtn.actionHolder.args = new Utils.ArgBundle<Object>();
						minorBtn.actionHolder.args.put(0, cardIds);
						minorBtn.actionHolder.listener = new Utils.ActionListener() {
							@Override
							public void onTouchEvent(Utils.ArgBundle<Object> data) {
								try {
									int[] ids = (int[]) getArg(data, 0);
									int[] minorIds = getMinorCardIds(ids);
									showCardList(minorIds);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						views[4] = minorBtn.view;

						label = english ? "Court Cards List" : "궁정 카드 목록";
						Utils.ActionDialog courtBtn = new Utils.ActionDialog(context, label);
						courtBtn.build();
						courtBtn.actionHolder = new Utils.ActionHolder();
						courtBtn.actionHolder.listener = new Utils.ActionListener() {
							@Override
							public void onTouchEvent(Utils.ArgBundle<Object> data) {
								try {
									int[] ids = getCourtCardIds();
									showCardList(ids);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						views[5] = courtBtn.view;

						// 팝업이 뜨면 잠시 후 키보드를 올림
						childMenu.onShowHandler = new Utils.ActionHolder();
						childMenu.onShowHandler.args = new Utils.ArgBundle<Object>();
						childMenu.onShowHandler.args.put(0, text);
						// Raises the keyboard for the search field 300 ms after the popup is
						// shown, not at once.
						childMenu.onShowHandler.listener = new Utils.ActionListener() {
							@Override
							public void onTouchEvent(Utils.ArgBundle<Object> data) {
								try {
									EditText input = (EditText) getArg(data, 0);
									Utils.DelayedTask task = new Utils.DelayedTask();
									task.args = new Utils.ArgBundle<Object>();
									task.args.put(0, input);
									task.action = new Utils.DelayedAction() {
										@Override
										public void execute(Utils.ArgBundle<Object> data) {
											try {
												EditText text = (EditText) getArg(data, 0);
												if (text != null && context != null)
													context.showKeyboard(text);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									};
									task.run(300L);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};

						// 팝업이 닫히면 키보드를 내림
						childMenu.onDismissHandler = new Utils.ActionHolder();
						childMenu.onDismissHandler.args = new Utils.ArgBundle<Object>();
						// Dismiss reads the field from slot 1, while the show handler uses slot 0.
						// Each handler must read the slot it was given.
						childMenu.onDismissHandler.args.put(1, text);
						childMenu.onDismissHandler.listener = new Utils.ActionListener() {
							@Override
							public void onTouchEvent(Utils.ArgBundle<Object> data) {
								try {
									EditText text = (EditText) getArg(data, 1);
									if (context != null)
										context.hideKeyboard(text);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};

						childMenu.showViewDialog(false, 0, null, getCloseLabel(), null, null, views);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			views[vIdx++] = dialog.view;

			label = english ? "View all cards" : "모든 카드 보기";
			dialog = new Utils.ActionDialog(context, label);
			dialog.build();
			dialog.actionHolder = new Utils.ActionHolder();
			dialog.actionHolder.listener = new Utils.ActionListener() {
				@Override
				public void onTouchEvent(Utils.ArgBundle<Object> data) {
					try {
						// 모든 카드 보기 버튼 클릭시
						// {카드 정보 로딩 중...
						// 잠시 기다려 주십시오...} 보여줌
						Utils.BackgroundTask token0 = new Utils.BackgroundTask();
						token0.callback = new Utils.ActionHolder();
						token0.callback.listener = new Utils.ActionListener() {
							@Override
							public void onTouchEvent(Utils.ArgBundle<Object> data) {
								try {
									// Stored in the field so the second task's finally can close
									// this same popup.
									loadingPopup = resetPile(loadingPopup);
									View[] views = new View[1];
									if (english)
										views[0] = viewFactory.createTextView("Loading card info...\nPlease wait...\n");
									else
										views[0] = viewFactory.createTextView("카드 정보 로딩 중...\n잠시 기다려 주십시오...\n");
									loadingPopup.showViewDialog(false, 0, null, null, null, null, views);
								} catch (Exception e) {
									handleError(e);
								}
							}
						};
						token0.run();

						Utils.BackgroundTask token = new Utils.BackgroundTask();
						token.callback = new Utils.ActionHolder();
						token.callback.listener = new Utils.ActionListener() {
							@Override
							public void onTouchEvent(Utils.ArgBundle<Object> data) {
								try {
									int[] ids = loadCardImageIds();
									if (hasAnyIndices(ids)) {
										CardPopup childMenu = new CardPopup(context);
										// Two slots per card: image plus name. A zero id or a
										// failed bitmap leaves its slots empty.
										View[] views = new View[ids.length * 2];
										int vIdx = 0;
										for (int i = 0; i < ids.length; ++i) {
											// A zero entry is not a usable resource id and is
											// skipped.
											if (ids[i] == 0)
												continue;

											Bitmap resBmp = imageLoader.loadBitmap(ids[i], cardWidth, cardHeight);
											if (resBmp != null) {
												// 모든 카드를 이미지버튼으로 만들어 화면에 표시함
												ImageView iView = viewFactory.createImageView(resBmp);
												if (iView != null) {
													ClickableImage cImage = new ClickableImage(iView);
													cImage.clickHandler = new Utils.ActionHolder();
													cImage.clickHandler.args = new Utils.ArgBundle<Object>();
													cImage.clickHandler.args.put(0, ids[i]);
													cImage.clickHandler.listener = new Utils.ActionListener() {
														@Override
														public void onTouchEvent(Utils.ArgBundle<Object> data) {
															try {
																int resId = (Integer) getArg(data, 0);
																showSymmetry(resId);
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													};

													views[vIdx++] = iView;

													String cardName = getCardName(ids[i]);
													if (Utils.isNotEmpty(cardName)) {
														TextView tView = viewFactory.createTextView(cardName + "\n");
														views[vIdx++] = tView;
													}
												}
											}
										} // for i

										if (english)
											childMenu.showViewDialog(false, 0, "count " + ids.length, getCloseLabel(), null, null, views);
										else
											childMenu.showViewDialog(false, 0, ids.length + "장", getCloseLabel(), null, null, views);
									}
								} catch (Exception e) {
									handleError(e);
								} finally {
									// Runs even when loading throws or no ids are found, so the
									// loading notice never stays open.
									loadingPopup = closeDialog(loadingPopup);
								}
							}
						};
						token.run();
					} catch (Exception e) {
						handleError(e);
					}
				}
			};
			views[vIdx++] = dialog.view;

			label = english ? "Change Table" : "테이블 변경";
			dialog = new Utils.ActionDialog(context, label);
			dialog.build();
			dialog.actionHolder = new Utils.ActionHolder();
			dialog.actionHolder.args = new Utils.ArgBundle<Object>();
			dialog.actionHolder.args.put(0, popup);
			dialog.actionHolder.listener = new Utils.ActionListener() {
				@Override
				public void onTouchEvent(Utils.ArgBundle<Object> data) {
					try {
						CardPopup parent = (CardPopup) getArg(data, 0);

						// 테이블 변경 버튼 클릭시
						// {테이블 정보 로딩 중...
						// 잠시 기다려 주십시오...} 보여줌
						Utils.BackgroundTask token0 = new Utils.BackgroundTask();
						token0.callback = new Utils.ActionHolder();
						token0.callback.listener = new Utils.ActionListener() {
							@Override
							public void onTouchEvent(Utils.ArgBundle<Object> data) {
								try {
									loadingPopup = resetPile(loadingPopup);
									View[] views = new View[1];
									if (english)
										views[0] = viewFactory.createTextView("Loading table info...\nPlease wait...\n");
									else
										views[0] = viewFactory.createTextView("테이블 정보 로딩 중...\n잠시 기다려 주십시오...\n");
									loadingPopup.showViewDialog(false, 0, null, null, null, null, views);
								} catch (Exception e) {
									handleError(e);
								}
							}
						};
						token0.run();

						// 선택할 수 있는 테이블 버튼들 표시
						Utils.BackgroundTask token = new Utils.BackgroundTask();
						token.callback = new Utils.ActionHolder();
						token.callback.args = new Utils.ArgBundle<Object>();
						token.callback.args.put(0, parent);
						token.callback.listener = new Utils.ActionListener() {
							@Override
							public void onTouchEvent(Utils.ArgBundle<Object> data) {
								try {
									CardPopup parent = (CardPopup) getArg(data, 0);
									showTableChoices(parent);
								} catch (Exception e) {
									handleError(e);
								} finally {
									// Closes the loading notice whether or not showTableChoices
									// succeeded.
									loadingPopup = closeDialog(loadingPopup);
								}
							}
						};
						token.run();
					} catch (Exception e) {
						handleError(e);
					}
				}
			};
			views[vIdx++] = dialog.view;

			label = english ? "Close Table" : "테이블 닫기";
			dialog = new Utils.ActionDialog(context, label);
			dialog.build();
			dialog.actionHolder = new Utils.ActionHolder();
			dialog.actionHolder.args = new Utils.ArgBundle<Object>();
			dialog.actionHolder.args.put(0, popup);
			dialog.actionHolder.listener = new Utils.ActionListener() {
				@Override
				public void onTouchEvent(Utils.ArgBundle<Object> data) {
					try {
						CardPopup parent = (CardPopup) getArg(data, 0);
						// The main menu is released before the table is recycled.
						if (parent != null)
							parent.release();
						recycleTable();
					} catch (Exception e) {
						handleError(e);
					}
				}
			};
			views[vIdx++] = dialog.view;

			popup.showViewDialog(false, 0, null, getCloseLabel(), null, null, views);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
