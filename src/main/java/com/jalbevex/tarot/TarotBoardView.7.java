package com.jalbevex.tarot;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;

public class TarotBoardView extends SurfaceView implements SurfaceHolder.Callback  {

	public TarotBoard.Area board;
	MainActivity context;
	AppContext host;
	ViewFactory viewFactory;
	public boolean english;
	CardSpread busyIndicator;

	int activeSpreadOffset;
	String label, activeSpreadName;

	void showSpreadOptions(final String tempName, SpreadData tempSpread, CardPopup already, CardPopup filePopup){
		try{
			final CardPopup spreadPopup = new CardPopup(context);
			final CardPopup tempPopup = already;
			final String spreadName = tempName;
			final SpreadData spreadData = tempSpread;
			final CardPopup parentPopup = filePopup;
			TarotUtils.ActionDialog deleteDialog = null;

			if(english) {
				label = "delete spread";
			}
			else {
				label = "스프레드 삭제";
			}

			deleteDialog = new TarotUtils.ActionDialog(context, label);
			deleteDialog.show();
			deleteDialog.holder = new TarotUtils.ActionHolder();
			deleteDialog.holder.args = new TarotUtils.ArgBundle<>();
			// These indices must match the getArg indices read in the listener below.
			deleteDialog.holder.args.put(0, spreadName);
			deleteDialog.holder.args.put(1, spreadPopup);
			deleteDialog.holder.args.put(2, parentPopup);
			deleteDialog.holder.args.put(3, tempPopup);
			deleteDialog.holder.listener = new TarotUtils.ActionListener(){
				@Override public void onTouchEvent(TarotUtils.ArgBundle<Object> cslc){
					try{
						String name = (String) getArg(cslc, 0);
						CardPopup pop1 = (CardPopup) getArg(cslc, 1);
						CardPopup pop2 = (CardPopup) getArg(cslc, 2);
						CardPopup pop3 = (CardPopup) getArg(cslc, 3);
						CardPopup msgPopup = new CardPopup(context);
						View[] options = new View[2];
						if(english) {
							options[0] = viewFactory.createTextView("* Selected spread\n\n" + name + "\n\n" + "* Are you sure you want to delete this spread?\n");
						}
						else{
							options[0] = viewFactory.createTextView("* 선택한 스프레드\n\n" + name + "\n\n" + "* 이 스프레드를 정말로 삭제하시겠습니까?\n");
						}

						if(english) {
							label = "Confirm Delete";
						}
						else {
							label = "삭제 결정";
						}

						options[1] = viewFactory.createCheckBox(label);
						msgPopup.negativeCallback = new TarotUtils.ActionHolder();
						msgPopup.negativeCallback.args = new TarotUtils.ArgBundle<>();
						// Index 0 is not set here, but the handler below reads a CheckBox from it;
						// if it is null, nothing is deleted and no message is shown.
						msgPopup.negativeCallback.args.put(1, name);
						msgPopup.negativeCallback.args.put(2, pop1);
						msgPopup.negativeCallback.args.put(3, pop2);
						msgPopup.negativeCallback.args.put(4, pop3);
						msgPopup.negativeCallback.listener = new TarotUtils.ActionListener(){
							@Override public void onTouchEvent(TarotUtils.ArgBundle<Object> boom){
								try{
									CheckBox checkBox = (CheckBox) getArg(boom, 0);
									String selectedSpreadName = (String) getArg(boom, 1);
									CardPopup pp1 = (CardPopup) getArg(boom, 2);
									CardPopup pp2 = (CardPopup) getArg(boom, 3);
									CardPopup pp3 = (CardPopup) getArg(boom, 4);
									if(checkBox == null);
									else if(checkBox.isChecked()){
										String filePath = host.dataDir + "USP/" + selectedSpreadName + ".usp";
										if(TarotUtils.fileExists(filePath)){
											// The image is removed before the spread file, so if
											// deleting the .usp fails, the .webp is already gone.
											String imgPath = host.dataDir + "USP/" + selectedSpreadName + ".webp";
											if(TarotUtils.fileExists(imgPath))
												TarotUtils.deleteFile(imgPath);
											boolean ok = TarotUtils.deleteFile(filePath);
											if(ok){
												if(pp1 != null)
													pp1.release();
												if(pp2 != null)
													pp2.release();
												if(english) {
													host.showToast("Delete Successful !!");
												}
												else {
													host.showToast("삭제 성공 !!");
												}

												// The spread popup and its parent are closed, and
												// the list is rebuilt into the popup that was
												// already open, so it no longer shows the deleted
												// name.
												buildSpreadList(pp3);
											}
											else {
												if(english) {
													host.showError(2933, "Delete failed");
												}
												else {
													host.showError(2933, "삭제 실패");
												}
											}
										}
										else {
											if(english) {
												host.showToast("Deletion failed: spread file you are trying to delete does not exist");
											}
											else {
												host.showToast("삭제 실패: 삭제하려는 스프레드 파일이 존재하지 않습니다");
											}
										}
									}
									else {
										if(english) {
											host.showToast("Cancel Delete: Hold Delete Confirmation");
										}
										else {
											host.showToast("삭제 취소: 삭제 결정 보류");
										}
									}
								}
								catch(Exception e){
									e.printStackTrace();
								}
							}
						};

						if(english) {
							msgPopup.showViewDialog(false, 0, null, "cancel", "delete", null, options);
						}
						else {
							msgPopup.showViewDialog(false, 0, null, "[ 취 소 ]", "[ 삭 제 ]", null, options);
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			};

			View[] options = new View[2];
			options[0] = deleteDialog.view;

			if(english) {
				label = "apply spread";
			}
			else {
				label = "스프레드 적용";
			}

			TarotUtils.ActionDialog applyDialog = new TarotUtils.ActionDialog(context, label);
			applyDialog.show();
			applyDialog.holder = new TarotUtils.ActionHolder();
			applyDialog.holder.args = new TarotUtils.ArgBundle<>();
			// Indices 0 to 4 must stay in step with the getArg calls in the apply listener.
			applyDialog.holder.args.put(0, spreadName);
			applyDialog.holder.args.put(1, spreadData);
			applyDialog.holder.args.put(2, tempPopup);
			applyDialog.holder.args.put(3, spreadPopup);
			applyDialog.holder.args.put(4, parentPopup);
			applyDialog.holder.listener = new TarotUtils.ActionListener(){
				@Override public void onTouchEvent(TarotUtils.ArgBundle<Object> wow){
					try{
						String selectedSpreadName = (String) getArg(wow, 0);
						SpreadData selectedSpread = (SpreadData) getArg(wow, 1);
						CardPopup pp1 = (CardPopup) getArg(wow, 2);
						CardPopup pp2 = (CardPopup) getArg(wow, 3);
						CardPopup pp3 = (CardPopup) getArg(wow, 4);
						// When no parsed spread was passed in, it is read from the saved .usp file
						// named after the spread.
						if(selectedSpread == null){
							String filePath = host.dataDir + "USP/" + selectedSpreadName + ".usp";
							byte[] rawData = TarotUtils.readFileBytes(filePath, 0, 0);
							if(rawData == null){
								if(english) {
									host.showMessage("Spread information does not exist");
								}
								else {
									host.showMessage("스프레드 정보가 존재하지 않습니다");
								}
							}
							else{
								String data = TarotUtils.bytesToString(rawData);
								if(TarotUtils.isBlank(data)){
									if(english) {
										host.showMessage("Spread information does not exist");
									}
									else {
										host.showMessage("스프레드 정보가 존재하지 않습니다");
									}
								}
								else
									selectedSpread = parseSpread(data);
							}
						}

						if(selectedSpread == null) {
							if (english) {
								host.showMessage("Spread information does not exist");
							}
							else {
								host.showMessage("스프레드 정보가 존재하지 않습니다");
							}
						}
						else{
							CardData[] cards = selectedSpread.slots;
							if(cards == null) {
								if (english) {
									host.showMessage("Spread information does not exist");
								}
								else {
									host.showMessage("스프레드 정보가 존재하지 않습니다");
								}
							}
							else{
								if(busyIndicator == null)
									initBusyIndicator();
								if(busyIndicator == null || busyIndicator.slots == null);
								else{
									// Card j is written into busyIndicator slot j, so
									// busyIndicator.slots must hold at least cards.length entries;
									// otherwise the exception is caught after earlier slots were
									// already overwritten.
									for(int j = 0; j < cards.length; j++){
										CardData card = cards[j];
										if(card == null);
										else {
											busyIndicator.slots[j].visible = card.reversed;
											busyIndicator.slots[j].position.posX = card.posX;
											// Stored Y positions are relative to the board, so the
											// board's top offset is added to place them in view
											// coordinates.
											busyIndicator.slots[j].position.posY = card.posY + board.getY();
										}
									}
									busyIndicator.capacity = cards.length;
									activeSpreadName = selectedSpreadName;
									activeSpreadOffset = 7;

									// Popups close only after the spread has been applied; on any
									// failure they stay open.
									if(pp1 != null)
										pp1.release();
									if(pp2 != null)
										pp2.release();
									if(pp3 != null)
										pp3.release();

									if(english) {
										host.showToast("Success: Spread applied");
									}
									else {
										host.showToast("성공: 스프레드 적용");
									}
								}
							}
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			
			options[1] = applyDialog.view;
			spreadPopup.showViewDialog(false, 0, null, getCloseLabel(), null, null, options);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	class SpreadData{
		int count; CardData[] slots;
	}

	class CardData{
		int posX, posY; boolean reversed;
	}

	SpreadData parseSpread(String xml){
		try{
			int i;
			String tag, buf;

			if(TarotUtils.hasText(xml) == false);
			else{
				String tag1 = "<tbl>", tag2 = "</tbl>";
				tag = TarotUtils.extractTagged(xml, 0, tag1, tag2);
				tag = TarotUtils.trim(tag);
				int nTbl = TarotUtils.parseInt(tag);
				int[] ids = getTableDrawables();
				// The table index is reset to 0 when it is out of range, but only when the
				// drawable table exists; with a null table, any parsed value is kept.
				if(ids != null && (nTbl < 0 || nTbl >= ids.length))
					nTbl = 0;
				SpreadData spread = new SpreadData();
				// count holds the table index, not the number of cards.
				spread.count = nTbl;

				tag1 = "<card>"; tag2 = "</card>";
				String[] slots = TarotUtils.extractTaggedList(xml, 0, tag1, tag2);
				// Returns null when there are no card entries, even if a table index was parsed.
				if(hasAnyStrings(slots) == false);
				else{
					spread.slots = new CardData[slots.length];
					// nTbl is reused here as the write index, so blank card entries are skipped
					// and leave null elements at the end of slots; consumers must tolerate null
					// cards.
					for(i = 0, nTbl = 0; i < slots.length; i++){
						tag = slots[i];
						if(TarotUtils.hasText(tag) == false);
						else {
							CardData sl = new CardData();
							tag1 = "<lie>";
							tag2 = "</lie>";
							buf = TarotUtils.extractTagged(tag, 0, tag1, tag2);
							buf = TarotUtils.trim(buf);
							int lie = TarotUtils.parseInt(buf);
							sl.reversed = false;
							// Only the value 1 marks a card as reversed; any other value,
							// including a missing tag, leaves it upright.
							if(lie == 1)
								sl.reversed = true;
							tag1 = "<x>";
							tag2 = "</x>";
							buf = TarotUtils.extractTagged(tag, 0, tag1, tag2);
							buf = TarotUtils.trim(buf);
							sl.posX = TarotUtils.parseInt(buf);
							tag1 = "<y>";
							tag2 = "</y>";
							buf = TarotUtils.extractTagged(tag, 0, tag1, tag2);
							buf = TarotUtils.trim(buf);
							sl.posY = TarotUtils.parseInt(buf);
							spread.slots[nTbl++] = sl;
						}
					}
					return spread;
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the input bitmap unchanged when it is null or when drawing fails.
	 */
	Bitmap roundCorners(Bitmap bkg, int r){
		if(bkg == null);
		else{
			try{
				int w = bkg.getWidth(), h = bkg.getHeight();
				Bitmap output = TarotUtils.createBitmap(w, h);
				Canvas cv = new Canvas(output);
				Paint paint = new Paint();
				Rect rect = new Rect(0, 0, w, h);	//src == dst
				RectF frame = new RectF(rect);
				float radius = (float)r;
				paint.setAntiAlias(true);
				// Clearing to fully transparent keeps the area outside the rounded shape
				// transparent in the output.
				cv.drawARGB(0, 0, 0, 0);
				paint.setColor(0xFF424242);
				cv.drawRoundRect(frame, radius, radius, paint);
				// SRC_IN keeps bitmap pixels only where the rounded rectangle was drawn, so the
				// paint colour serves only as an opaque mask.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				cv.drawBitmap(bkg, rect, rect, paint);
				return output;
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return bkg;
	}
}
