package com.jalbevex.tarot;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

public class TarotBoardView extends SurfaceView implements SurfaceHolder.Callback{	

       ///////////////////////////////////////////////////////////////////////////// **
       // fields                         
       ///////////////////////////////////////////////////////////////////////////// **
		public boolean english;
		CardPile cardPile;
		public TableEditorPanel.Card heldCard;
		String label;
		MessageSink host;
	    int viewWidth;
	    int viewHeight;
	    AppContext context; 
	    WidgetFactory viewFactory;
	    TarotUtils.BitmapCache imageLoader;
   
	    
	     /**
	      * Builds the per-card popup menu. It does nothing while a card is held or when card is
	      * null.
	      */
	     void showCardMenu(final TableEditorPanel.Card card){
	    	try {
				if(heldCard!=null) return;
				if(card!=null){	
						CardPopup cardPopup = new CardPopup(context);
						// Seven slots cover the most the menu can hold: image, name, move, nested
						// view, collect, larger and larger reversed.
						View[] views = new View[7];
						int count = 0;
						// When card.flags has flag 8, the preview is rotated 180 degrees and the
						// dialog title reads Reverse instead of Forward.
						boolean reverseFrame = TarotUtils.hasFlag(card.flags, 8);
						// The preview is loaded at 50% of the view width and 30% of the view
						// height.
						final Bitmap bm = imageLoader.load(card.kind, percentOf(viewWidth, 50), percentOf(viewHeight, 30));
						Bitmap img = reverseFrame?rotateBitmap(bm, 180.0F):bm;
						if(img!=null){
							views[count++] = viewFactory.createImageView(img);
						}
						String name = getCardName(card.kind);
						if(TarotUtils.isNotBlank(name)){
							// Names that pass startsWithLetter get the Major label; every other
							// non-blank name gets Minor.
							if(startsWithLetter(name)){								
								views[count++] = viewFactory.createTextView((english?"Major Card":"메이저 카드") + "\n" +name);
							}
							else{
								views[count++] = viewFactory.createTextView((english?"Minor Card":"마이너 카드") + "\n" +name);
							}
						}
						if(english){
							label = "move card";							
						}
						else{
							label = "카드 이동";
						}
						// Each dialog takes the label string at construction. Later writes to
						// label only affect the dialogs built after them.
						TarotUtils.ActionDialog actionLink = new TarotUtils.ActionDialog(context, label); 
						actionLink.build(); 
						actionLink.action = new TarotUtils.ActionHolder();
						actionLink.action.args = new TarotUtils.ArgBundle<>();
						// Listeners read their inputs back from the bundle by position: 0 is the
						// popup and 1 is the card.
						actionLink.action.args.set(0, cardPopup);
						actionLink.action.args.set(1, card);
						actionLink.action.listener = new TarotUtils.ActionListener(){
								@Override
							    public void onTouchEvent(TarotUtils.ArgBundle<Object> argBundle) {
								   try {
									   CardPopup cardPopup = (CardPopup)getArg(argBundle, 0);
									   if(cardPopup!=null){
										   cardPopup.release();
									   }
									   // Once heldCard is set, any later showCardMenu call returns
									   // at once until heldCard is cleared.
									   heldCard = (TableEditorPanel.Card)getArg(argBundle, 1);
									   if(english){
										   host.showMessage("Grab the card and move it");
									   }
									   else{
										   host.showMessage("카드를 잡고 이동시키세요");	
									   }
								   } 
								   catch (Exception e) {
									   e.printStackTrace();
								   }					   	    
								}	 		
						}; 				
						views[count++] = actionLink.view;
						if(card.frameSet!=null){
							CardStack stack = card.frameSet;
							if(stack.cardList!=null){
								final int childCount = stack.cardList.size();
								// The nested-cards entry is only offered when the stack holds at
								// least two cards.
								if(childCount >= 2){
									if(english){
										label = "View all nested "+childCount+" cards";							
									}
									else{
										label = "중첩된 모든 카드 보기("+childCount+"장)";							
									}
									TarotUtils.ActionDialog actionLink0 = new TarotUtils.ActionDialog(context, label); 
									actionLink0.build(); 
									actionLink0.action = new TarotUtils.ActionHolder();
									actionLink0.action.args = new TarotUtils.ArgBundle<>();
									actionLink0.action.args.set(0, stack.cardList);
									actionLink0.action.listener = new TarotUtils.ActionListener(){
											@Override
										    public void onTouchEvent(TarotUtils.ArgBundle<Object> argBundle) {
											   try {
												   TarotUtils.ArgBundle list = (TarotUtils.ArgBundle)getArg(argBundle, 0);												
												   int length = list.size(); 
												   CardPopup cardPopup = new CardPopup(context); 
												   // One image per card plus a spacer text view between
												   // neighbours, so 3 nested cards need 5 slots. The
												   // spacer is added for every card after the first
												   // that has a bitmap.
												   View[] views = new View[length*2-1];
												   int count = 0;
												   for(int i = 0; i < length; i++){
													   TableEditorPanel.Card card = (TableEditorPanel.Card)list.get(i);
													   if((card!=null)&&(card.bitmap!=null)){
														   if(i > 0){
															   views[count++] = viewFactory.createTextView(null);
														   }
														   ImageView image = viewFactory.createImageView(card.bitmap);
														   ClickableImage clkButton = new ClickableImage(image);
														   clkButton.clickHandler = new TarotUtils.ActionHolder();
														   clkButton.clickHandler.args = new TarotUtils.ArgBundle<>();
														   // Tapping a nested image calls showSymmetry with
														   // that card's kind.
														   clkButton.clickHandler.args.set(0, card.kind);								   
														   clkButton.clickHandler.listener = new TarotUtils.ActionListener(){
																@Override
															    public void onTouchEvent(TarotUtils.ArgBundle<Object> argBundle){
																   try {
																	   int idx = ((Integer)getArg(argBundle, 0)).intValue();								
																	   showSymmetry(idx);
																   } 
																   catch (Exception e) {
																	   e.printStackTrace();
																   }					   	    
																}	 		
														   };
														   views[count++] = image;
													   }
												   }	
												  
												   cardPopup.showViewDialog(false, 0, null, getCloseLabel(), null, null, views);
											   } 
											   catch (Exception e) {
												   e.printStackTrace();
											   }					   	    
											}	 		
									}; 
									views[count++] = actionLink0.view;
								}
							}
						}
						if(english){
							label = "Collect open cards";							
						}
						else{
							label = "펼쳐진 카드 모으기";							
						}
						TarotUtils.ActionDialog actionLink1 = new TarotUtils.ActionDialog(context, label); 
						actionLink1.build(); 
						actionLink1.action = new TarotUtils.ActionHolder();
						actionLink1.action.args = new TarotUtils.ArgBundle<>();
						actionLink1.action.args.set(0, card);
						actionLink1.action.args.set(1, cardPopup);
						actionLink1.action.listener = new TarotUtils.ActionListener(){
								@Override
							    public void onTouchEvent(TarotUtils.ArgBundle<Object> argBundle) {
								   try {
									   final TableEditorPanel.Card card = (TableEditorPanel.Card)getArg(argBundle, 0);	
									   final CardPopup cardPopup = (CardPopup)getArg(argBundle, 1);
									   if((card!=null)&&(cardPile!=null)&&(cardPile.cards!=null)){	
										   int i, j;
										   TableEditorPanel.Card source = card;
										   int slotIndex = cardPile.indexOfCard(source);
										   // When the card itself is not in the pile, the card
										   // that owns its frame set stands in as the source.
										   if((slotIndex==-1)&&(source.frameSet!=null)&&(source.frameSet.card!=null)){
											   source = source.frameSet.card;
											   slotIndex = cardPile.indexOfCard(source);
										   }
										   if(slotIndex >= 0){
											   // the topmost single card collects the others
											   TableEditorPanel.Card target = null;									   
											   // Scanning from the end picks the topmost non-null
											   // single-frame card other than the source as the
											   // target. Only the target's move listener triggers
											   // the final spread.
											   for(j = cardPile.cards.length-1; j >= 0; j--){
												   if((cardPile.cards[j]!=null)&&(cardPile.cards[j]!=source)&&(!cardPile.cards[j].hasMultipleFrames())){
													   target = cardPile.cards[j];
													   break;
												   }
											   }	
											   boolean b = false;
											   if(target!=null){
												   target.resetMoveQueue();
											   	   target.moveTween.action.args = new TarotUtils.ArgBundle<>();						            		      
											   	   // The slot index goes at position 1. The listener
											   	   // reads the moving card from position 0 and the slot
											   	   // from position 1.
											   	   target.moveTween.action.args.set(1, slotIndex);									  
											   	   target.moveTween.action.listener = new TarotUtils.ActionListener(){
									   					@Override
													    public void onTouchEvent(TarotUtils.ArgBundle<Object> argBundle) {
										   					try {
																TableEditorPanel.Card card = (TableEditorPanel.Card)getArg(argBundle, 0);
																Integer p = (Integer)getArg(argBundle, 1);
																p.intValue(); // fails early when the slot index is missing
																// The action is released before the delayed spread
																// is scheduled, so one finished move spreads the
																// slot only once.
																if((card!=null)&&(card.moveTween!=null)&&(card.moveTween.action!=null)){
																	card.moveTween.action.release();	
																	card.moveTween.action = null;
																}
																TarotUtils.DelayedAction delay = new TarotUtils.DelayedAction();
																delay.args = new TarotUtils.ArgBundle<>();            		      
																delay.args.set(0, p);
																delay.callback = new TarotUtils.ArgCallback(){
																	@Override
																	public void onTrigger(TarotUtils.ArgBundle<Object> args) {
																		try {
																			int index = ((Integer)getArg(args, 0)).intValue();	
																			cardPile.spreadCardsFrom(cardPile.slots[index].cardList, false, percentOf(viewWidth, 1));
																		} 
																		catch (Exception e) {
																	    	   e.printStackTrace();
																	    }
																	}							    	
																};
																// The spread starts 300 ms after the target's move
																// ends. Cards are spaced 1% of the view width apart.
																delay.run(300L);
															} 
															catch (Exception e) {
														    	   e.printStackTrace();
														    }  								
													    }
												   };
											   }
											   // Cards moved into the slot are set to null in cards
											   // as the loop runs. The null check then skips them,
											   // and they are never indexed again.
											   for(i = 0; i < cardPile.cards.length; i++){
												   if((cardPile.cards[i]!=null)&&(cardPile.cards[i]!=source)&&(!cardPile.cards[i].hasMultipleFrames())){
													   if(cardPile.cards[i]!=target){
														   // Pending move actions on the other cards are
														   // dropped, so the target's listener is the only one
														   // left to fire.
														   if((cardPile.cards[i].moveTween!=null)&&(cardPile.cards[i].moveTween.action!=null)){
															   cardPile.cards[i].moveTween.action.release();
															   cardPile.cards[i].moveTween.action = null;
														   }
													   }
													   if(cardPile.moveToSlot(cardPile.cards[i], slotIndex)){
														   // Every collected card shares the source's frameSet,
														   // so they all belong to one stack.
														   cardPile.cards[i].frameSet = source.frameSet;
														   cardPile.cards[i] = null;
														   b = true;
													   }
												   }
											   }
											   if(b){
												   if(cardPopup!=null){
													   cardPopup.release();
												   }
												   if(source.frameSet!=null){
													   // This points the stack back at its source, so the
													   // fallback lookup above finds it next time.
													   source.frameSet.card = source;
												   }
											   }
										   }
									   }
							   		} 
							   		catch (Exception e) {
							   			e.printStackTrace();
							   		}					   	    
								}	 		
						}; 
						views[count++] = actionLink1.view;
						if(english){
							label = "View larger card";							
						}
						else{
							label = "카드 크게 보기"; 
						}
						TarotUtils.ActionDialog actionLink2 = new TarotUtils.ActionDialog(context, label); 
						actionLink2.build(); 
						actionLink2.action = new TarotUtils.ActionHolder();
						actionLink2.action.args = new TarotUtils.ArgBundle<>();
						actionLink2.action.args.set(0, card);
						actionLink2.action.args.set(1, cardPopup);
						actionLink2.action.listener = new TarotUtils.ActionListener(){
								@Override
							    public void onTouchEvent(TarotUtils.ArgBundle<Object> argBundle) {
								   try {
									   TableEditorPanel.Card card = (TableEditorPanel.Card)getArg(argBundle, 0);
									   CardPopup cardPopup = (CardPopup)getArg(argBundle, 1);
									   if(card!=null){
										   if(cardPopup!=null){
											   cardPopup.release();
										   }
										   int i = card.kind;
										   // The enlarged copy spans 90% by 70% of the view.
										   // Placing it at 5%, 10% leaves equal 5% margins on the
										   // left and right.
										   TableEditorPanel.Card temp = card.createCentered(i, percentOf(viewWidth, 90), percentOf(viewHeight, 70));
										   temp .setPosition(percentOf(viewWidth, 5), percentOf(viewHeight, 10)); 
										   temp.animateWithSelf(new TarotUtils.ActionListener(){
											@Override
										    public void onTouchEvent(TarotUtils.ArgBundle<Object> argBundle) {
											   try {
												   TableEditorPanel.Card card = (TableEditorPanel.Card)getArg(argBundle, 0);
												   if(card!=null){
													   // The temporary enlarged card destroys itself when
													   // its animation ends.
													   card.destroy();
												   }											   
											   } 
											   catch (Exception e) {
												   e.printStackTrace();
											   }					   	    
											}	 		
										   });
										   reorderBackLayers();
									   }
								   } 
								   catch (Exception e) {
									   e.printStackTrace();
								   }					   	    
								}	 		
						}; 				
						views[count++] = actionLink2.view;
						if(english){
							label = "View larger cards(Reverse)";							
						}
						else{
							label = "카드 크게 보기(역방향)"; 
						}
						TarotUtils.ActionDialog actionLink3 = new TarotUtils.ActionDialog(context, label); 
						actionLink3.build(); 
						actionLink3.action = new TarotUtils.ActionHolder();
						actionLink3.action.args = new TarotUtils.ArgBundle<>();
						actionLink3.action.args.set(0, card);
						actionLink3.action.args.set(1, cardPopup);
						actionLink3.action.listener = new TarotUtils.ActionListener(){
								@Override
							    public void onTouchEvent(TarotUtils.ArgBundle<Object> argBundle) {
								   try {
									   TableEditorPanel.Card card = (TableEditorPanel.Card)getArg(argBundle, 0);
									   CardPopup cardPopup = (CardPopup)getArg(argBundle, 1);
									   if(card!=null){
										   if(cardPopup!=null){
											   cardPopup.release();
										   }
										   Bitmap bitmap = imageLoader.load(card.kind, percentOf(viewWidth, 90), percentOf(viewHeight, 70));
										   // This always rotates the image 180 degrees, whatever
										   // flag 8 says.
										   TableEditorPanel.Card temp = card.createCenteredFromBitmap(rotateBitmap(bitmap, 180.0F),1);
										   temp .setPosition(percentOf(viewWidth, 5), percentOf(viewHeight, 10)); 
										   temp.animateWithSelf(new TarotUtils.ActionListener(){
											@Override
										    public void onTouchEvent(TarotUtils.ArgBundle<Object> argBundle) {
											   try {
												   TableEditorPanel.Card card = (TableEditorPanel.Card)getArg(argBundle, 0);
												   if(card!=null){
													   card.destroy();
												   }											   
											   } 
											   catch (Exception e) {
												   e.printStackTrace();
											   }					   	    
											}	 		
										   });
										   reorderBackLayers();
									   }
								   } 
								   catch (Exception e) {
									   e.printStackTrace();
								   }					   	    
								}	 		
						}; 				
						views[count++] = actionLink3.view;
						// Only the title depends on the reverse flag; the entries are the same
						// either way.
						cardPopup.showViewDialog(false, 0, (reverseFrame?(english?"Reverse":"역방향"):(english?"Forward":"정방향")), getCloseLabel(), null, null, views); 					
				}
			}
	   		catch (Exception e) {
	   			e.printStackTrace();
	   		}
		}
}
