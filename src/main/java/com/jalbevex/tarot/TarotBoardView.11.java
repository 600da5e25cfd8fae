package com.jalbevex.tarot;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class TarotBoardView extends SurfaceView implements SurfaceHolder.Callback {
	CardPile busyIndicator;
	int currentTableIndex;
	TarotUtils.BitmapCache imageLoader;
	WidgetFactory viewFactory;
	AppContext host;
	
	public boolean english;
	String label;
	MainActivity context;
	public boolean allowUpsideDown;
	
	int cardWidth, cardHeight;
	public SpriteUtil.SpriteContainer board;
	
	
	void showSaveSpreadDialog() {
		try {
			// Nothing is saved unless the pile exists, is flagged reversed and has slots.
			if(this.busyIndicator == null || this.busyIndicator.reversed == false 
					|| this.busyIndicator.slots == null) {
				return;
			}
			CardSlot slots[] = this.busyIndicator.slots;
			StringBuilder sb = null;
			for(int i=0;i<slots.length;i++) {
				if(slots[i] == null || slots[i].cardList == null) {
					continue;
				}
				SpriteUtil.SpriteContainer card = slots[i].cardList.getCard(0);
				if(card == null) {
					continue;
				}
				// The builder is created on the first slot that holds a card, so the <tbl> header
				// is written once, ahead of every <card> entry.
				if(sb == null){
					sb = new StringBuilder();
					sb.append("<tbl>"+this.currentTableIndex+"</tbl>");
				}
				sb.append("\n<card>");
				// Writes 1 when TarotUtils.hasBit reports bit 16 of sortIndex, else 0.
				sb.append("<lie>"+(TarotUtils.hasBit(card.sortIndex, 16)? 1 : 0)+"</lie>");
				sb.append("<x>"+card.getX()+"</x>");
				// Y is stored relative to the board's top while x stays absolute; a card at y=350
				// on a board at y=100 is saved as 250.
				sb.append("<y>"+(card.getY() - this.board.getY() ) +"</y>");
				sb.append("</card>");
			}
			
			DialogHelper dialog = new DialogHelper(this.context);
			View[] views = new View[1];
			if(this.english) {
				this.label = " [ enter spread name ]";
			}else {
				this.label = " [ 스프레드 이름 입력 ]";
			}
			views[0] = this.viewFactory.createEditText(this.label);
			dialog.negativeCallback = new TarotUtils.ActionHolder();
			dialog.negativeCallback.args = new TarotUtils.ArgBundle<Object>();
			// The listener reads the entered name from index 0 and this spread text from index 1,
			// so the indices must stay paired.
			dialog.negativeCallback.args.put(1, sb.toString());
			dialog.negativeCallback.listener = new TarotUtils.ActionListener() {
				@Override
				public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
					try {						
						String name = (String)getArg(args, 0);
						String saveTarget = (String)getArg(args, 1);
						// A blank name is replaced by "noname_" plus a random suffix; an invalid
						// name shows an error and returns without writing anything.
						if(TarotUtils.isBlank(name)) {
							name = "noname_"+TarotUtils.randomSuffix();
						}else if(TarotUtils.isValidName(name) == false) {

							if(english) {
								host.showError("Spread name cannot contain special characters\n\n/ : * ? \\ < > | \"");
							}else {
								host.showError("스프레드 이름에 특수문자는 포함될 수 없습니다\n\n/ : * ? \\ < > | \"");
							}
							return;
						}						
						// The file is written as dataDir + "USP/" + name + ".usp", so the name
						// check above is what keeps it a plain file name.
						String message = TarotUtils.exportSpread(true, 
								TarotUtils.encodeName(saveTarget), host.dataDir+"USP/", (name+".usp"), 0L);
						if(TarotUtils.isSuccessResult(message)) {
							if(english) {
								host.showMessage("Success: Saved");
							}else {
								host.showMessage("성공: 저장했습니다");
							}							
						}else {
							host.showError(message);
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			};
			if(this.english) {
				dialog.showViewDialog(false, 0, null, "cancel", "save", null, views);
			}else {
				dialog.showViewDialog(false, 0, null, "[ 취 소 ]", "[ 저 장 ]", null, views);	
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}


	int[] getFirstDeckIds() {
		// 16 drawable ids; a missing resource fails at build time, so the catch branch never
		// returns null here.
		try {
			return new int[]{
					R.drawable.c31, R.drawable.c32, R.drawable.c33, R.drawable.c34, 
					R.drawable.c43, R.drawable.c44, R.drawable.c45, R.drawable.c46, 
					R.drawable.c55, R.drawable.c56, R.drawable.c57, R.drawable.c58, 
					R.drawable.c67, R.drawable.c68, R.drawable.c69, R.drawable.c70 
			};
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	int[] getSecondDeckIds() {
		// 22 drawable ids, in this order.
		try {
			return new int[]{
					R.drawable.c63, R.drawable.c64, R.drawable.c65, R.drawable.c66, 
					R.drawable.c75, R.drawable.c76, R.drawable.c77, R.drawable.c78, 
					R.drawable.c59, R.drawable.c60, R.drawable.c61, R.drawable.c62, 
					R.drawable.c71, R.drawable.c72, R.drawable.c73, R.drawable.c74, 
					R.drawable.c5, R.drawable.c6, R.drawable.c7, R.drawable.c8, 
					R.drawable.c17, R.drawable.c18 
			};
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * A null input falls back to loadCardImageIds(). Zero ids and ids whose name starts with a
	 * letter are dropped. Returns null when no indices are given or nothing survives.
	 */
	int[] filterCardIds(int[] input) {
		try {			
			if(input == null) {
				input = this.loadCardImageIds();
			}
			if(this.hasAnyIndices(input)) {
				// The first pass only counts survivors so the second pass can fill an array of
				// exact size; both passes must apply the same filter.
				int size = 0;
				for(int i = 0; i < input.length; i++) {
					if(input[i] != 0) {
						String name = this.getCardName(input[i]);
						if(!this.startsWithLetter(name)) {
							size += 1;
						}
					}
				}
				if(size > 0) {
					int newIds[] = new int[size];
					for(int i = 0, k = 0; i < input.length; i++) {
						if(input[i] != 0) {
							String name = this.getCardName(input[i]);
							if(!this.startsWithLetter(name)) {
								newIds[k++] = input[i];	
							}
						}			
					}
					return newIds;
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	void showCardList(int[] cardIds) {
		try {
			if(!this.hasAnyIndices(cardIds)) {
				return;
			}
			if(this.english) {
				this.host.showMessage("Loading cards list...");
			}else {
				this.host.showMessage("카드 목록을 불러오고 있습니다...");
			}
			TarotUtils.BackgroundTask task = new TarotUtils.BackgroundTask();
			task.callback = new TarotUtils.ActionHolder();
			task.callback.args = new TarotUtils.ArgBundle<Object>();
			task.callback.args.put(0, cardIds);
			task.callback.listener = new TarotUtils.ActionListener() {
				@Override
				public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
					try {
						int[] cardIds = (int[])getArg(args, 0);
						DialogHelper dialog = new DialogHelper(context);
						int index = 0;
						// Each card can add an image and a name, so two slots per id; ids that are
						// zero or have no bitmap or view leave trailing nulls.
						View[] views = new View[cardIds.length * 2];
						for(int i=0;i<cardIds.length;i++) {
							if(cardIds[i] == 0) {
								continue;
							}
							Bitmap bitmap = imageLoader.getBitmap(cardIds[i], 
									cardWidth, cardHeight);
							if(bitmap != null){
								ImageView imageview = viewFactory.createImageView(bitmap);
								if(imageview != null) {
									ClickableImage overlay = new ClickableImage(imageview);
									overlay.clickHandler = new TarotUtils.ActionHolder();
									overlay.clickHandler.args = new TarotUtils.ArgBundle<Object>();
									// The id goes into this image's own argument bundle, so each
									// click opens the card it was built for.
									overlay.clickHandler.args.put(0, cardIds[i]);
									overlay.clickHandler.listener = new TarotUtils.ActionListener() {
										@Override
										public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
											try {
												int cardId = (Integer)getArg(args, 0);
												showSymmetry(cardId);
											}catch(Exception e) {
												e.printStackTrace();
											}
										}
									};
									views[index++] = imageview;
									String name = getCardName(cardIds[i]);
									if(TarotUtils.hasText(name)) {
										TextView textview = viewFactory.createTextView(name+"\n");
										views[index++] = textview;
									}
								}
							}
						}

						if(english) {
							// The title counts every entry in cardIds, including zero ids that
							// produced no view.
							dialog.showViewDialog(false, 0, "count "+cardIds.length, "close", null, null, views);
						}else {
							dialog.showViewDialog(false, 0, cardIds.length+"장", "[ 닫 기 ]", null, null, views);
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}							
			};
			task.run();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	String getCloseLabel() {
		if(this.english) {
			return "close";
		}else {
			return "[ 닫 기 ]";
		}
	}

	void showLanguageDialog(final DialogHelper parent) throws Exception {
		final DialogHelper dialog = new DialogHelper(context);
		View views[] = new View[2];

		TarotUtils.ActionDialog koreanDialog = new TarotUtils.ActionDialog(context, "한국어");
		koreanDialog.prepare();
		koreanDialog.confirmAction = new TarotUtils.ActionHolder();
		koreanDialog.confirmAction.args = new TarotUtils.ArgBundle<Object>();
		koreanDialog.confirmAction.args.put(0, parent);
		koreanDialog.confirmAction.args.put(1, dialog);
		koreanDialog.confirmAction.listener = new TarotUtils.ActionListener() {
			@Override
			public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
				try {
					DialogHelper parent = (DialogHelper)getArg(args, 0);
					DialogHelper dialog = (DialogHelper)getArg(args, 1);
										
					// The flag is set and mirrored to the activity before the menu is rebuilt, so
					// buildMainMenu() uses the new language.
					english = false;
					if(context != null) {
						context.useEnglish = english;
					}
					host.showMessage("성공: 적용했습니다");
					closeDialog(dialog);
					closeDialog(parent);
					// 1 is written for Korean and 2 for English; the reader of lang.dat must use
					// the same values.
					TarotUtils.writeLangFile((byte) 1, host.dataDir, "lang.dat", 0);
					buildMainMenu();
				}catch(Exception e) {
					handleError(e);
				}				
			}				
		};
		views[0] = koreanDialog.view;		

		TarotUtils.ActionDialog englishDialog = new TarotUtils.ActionDialog(context, "English");
		englishDialog.prepare();
		englishDialog.confirmAction = new TarotUtils.ActionHolder();
		englishDialog.confirmAction.args = new TarotUtils.ArgBundle<Object>();
		englishDialog.confirmAction.args.put(0, parent);
		englishDialog.confirmAction.args.put(1, dialog);
		englishDialog.confirmAction.listener = new TarotUtils.ActionListener() {
			@Override
			public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
				try {
					DialogHelper parent = (DialogHelper)getArg(args, 0);
					DialogHelper dialog = (DialogHelper)getArg(args, 1);
										
					// Same sequence as the Korean choice, with the English flag and value 2.
					english = true;
					if(context != null) {
						context.useEnglish = english;
					}
					host.showMessage("Success: applied");
					closeDialog(dialog);
					closeDialog(parent);
					TarotUtils.writeLangFile((byte) 2, host.dataDir, "lang.dat", 0);
					buildMainMenu();
				}catch(Exception e) {
					handleError(e);
				}				
			}				
		};
		views[1] = englishDialog.view;

		dialog.showViewDialog(false, 0, "언어 선택(Select language)", 
				this.getCloseLabel(), null, null, views);		
	}
	
	void loadInventoryFlag() {
		try {
			// Reset first, so a missing file, a read error or any value other than 1 leaves
			// upside-down cards off.
			this.allowUpsideDown = false;
			if(TarotUtils.fileExists(this.host.dataDir+"cinv.dat")) {
				int result = TarotUtils.readInt(this.host.dataDir+"cinv.dat", 0);
				if(result == 1) {
					this.allowUpsideDown = true;					
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	String getVersionNotes() {
		return this.english? "* App version 1.09\n1. Spread maintenance update"
				+"\n(Even if you close and reopen the table, the previously set spread will be maintained)"
				+"\nTo reset the previously set spread, select the “set spread → no spread” menu." 
				+"\n\n2. Add reverse off option"
				+"\nTo disable the reverse card, press the back button on the device and check the “turn off reverse card” option."
				: "* 앱 버전 1.09\n1. 스프레드 유지 업데이트"
				+"\n(테이블을 닫았다가 다시 열어도 이전에 설정했던 스프레드가 유지됩니다)"
				+"\n이전에 설정했던 스프레드를 초기화하려면 \"스프레드 설정 → 스프레드 없음\" 메뉴를 선택합니다."
				+"\n\n2. 역방향 off 옵션 추가"
				+"\n역방향 카드를 나오지 않게 하려면 기기의 뒤로 가기 버튼을 누른 후 \"역방향 카드 off\" 옵션에 체크 표시합니다.";
	}

}
