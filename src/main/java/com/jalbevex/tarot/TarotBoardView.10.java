package com.jalbevex.tarot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Surface view for the tarot board. It also builds the spread picker dialog, whose handlers change
 * the active spread and close the dialogs that led to it.
 */
public class TarotBoardView extends SurfaceView implements SurfaceHolder.Callback {

    public TableEditorPanel.Card board;
    public boolean english;
    AnimationLoop busyIndicator;
    public boolean adShowing;
    int userSpreadCount;
    String activeSpreadName;
    String label; // 재사용되는 일회성 문자열 임시 변수
    DialogHelper restoreDialog;
    DialogHelper overlay;
    AppContext host;
    int viewWidth;
    int viewHeight;
    MainActivity context;
    ViewFactory viewFactory;
    TarotUtils.BitmapCache imageLoader;
    int cardWidth;
    int cardHeight;

    /**
     * A parsed user spread file: a background index plus card slots in board coordinates.
     */
    class SpreadData {
        int count; // getTableDrawables() 배열에서 쓸 배경 이미지 인덱스
        CardData[] slots; // 각 카드 슬롯 정보
    }

    class CardData {
        int posX; // 보드 기준 X 좌표
        int posY; // 보드 기준 Y 좌표
        boolean reversed; // 가로로 눕혀 놓인 카드 여부
    }

    /**
     * Lists user spreads first, then six built-in spreads, then create and restore buttons, all in
     * one overlay dialog. Any exception that escapes the per-item handlers lands in the outer
     * catch and only prints a stack trace, so no dialog is shown at all.
     */
    void buildSpreadList(DialogHelper prior) { // 스프레드 선택 목록 다이얼로그를 구성해 표시
        try {
            // 유저 스프레드 파일 목록
            String[] uspFiles = TarotUtils.listFiles(host.dataPath+"USP/", "usp", true);
            // Both names refer to the same array. A null result means no user spread section, not
            // an empty one.
            String[] projFiles = uspFiles;
            int projCount = projFiles != null ? uspFiles.length : 0;

            // The overlay is reset before any handler is built, because the handlers below capture
            // this instance in their args.
            overlay = resetPile(overlay);

            // Each user spread adds two views (image or button, then caption). Six built-ins add
            // two each, which is 12, and create plus restore add 2 more. For example, 3 user files
            // with userSpreadCount > 0 give 3*2+14+1+1 = 22.
            int maxViews = projCount * 2 + 14; // 유저 스프레드 2개씩 + 기본 스프레드 6쌍(12개) + 만들기/복원 버튼
            if (projCount > 0) maxViews++; // 백업 버튼 추가
            if (userSpreadCount > 0) maxViews++; // '스프레드 없음' 버튼 추가
            // Skipped files and built-in images that fail to load leave trailing null entries. The
            // array is passed to the dialog as is.
            View[] views = new View[maxViews];

            int normalThumbW = percentOf(viewWidth, 60); // 썸네일 가로 = 화면 60%
            int normalThumbH = percentOf(viewHeight, 20); // 썸네일 세로 = 화면 20%

            int idx = 0;

            // 스프레드가 설정되어 있으면 해제용 '스프레드 없음' 버튼 표시
            if (userSpreadCount > 0) {
                if (english) label = "no spread";
                else label = "스프레드 없음";
                // Shown only while a spread is set. Tapping it clears the spread state and closes
                // both dialogs.
                TarotUtils.ActionDialog emptyHeader = new TarotUtils.ActionDialog(context, label);
                emptyHeader.enableTouch();
                emptyHeader.action = new TarotUtils.ActionHolder();
                emptyHeader.action.args = new TarotUtils.ArgBundle<Object>();
                emptyHeader.action.args.put(0, prior);
                emptyHeader.action.listener = new TarotUtils.ActionListener() {
                    public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                        try {
                            // The prior dialog comes from args captured at build time, but the
                            // overlay below is read from the field at tap time.
                            DialogHelper _prior = (DialogHelper) getArg(args, 0);
                            userSpreadCount = 0;
                            activeSpreadName = null;
                            // Stop and drop the busy indicator so nothing keeps animating for a
                            // spread that no longer exists.
                            if (busyIndicator!=null) {
                                busyIndicator.stop();
                                busyIndicator = null;
                            }
                            if (overlay != null) {
                                overlay.release();
                            }
                            if (_prior != null) {
                                _prior.release();
                            }
                            if (english)
                                host.showMessage("Success: No Spread");
                            else
                                host.showMessage("성공: 스프레드 없음");
                        } catch (Exception e) {
                            handleError(e);
                        }
                    }
                };
                views[idx++] = emptyHeader.view;
            }


            // 1) 유저 스프레드 섹션 (있을 때만 표시)
            if (projFiles != null) {
                if (english) label = "User spread backup";
                else label = "유저 스프레드 백업";
                // This header opens the backup dialog. It is added whenever the listing is
                // non-null, even if no file in it turns out to be readable.
                TarotUtils.ActionDialog sectionHeader = new TarotUtils.ActionDialog(context, label);
                sectionHeader.enableTouch();
                sectionHeader.action = new TarotUtils.ActionHolder();
                sectionHeader.action.listener = new TarotUtils.ActionListener() {
                    public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                        try {
                            showBackupDialog();
                        } catch (Exception e) {
                            handleError(e);
                        }
                    }
                };
                views[idx++] = sectionHeader.view;

                // 유저 스프레드 리스트
                int[] tableDrawables = getTableDrawables();
                // Null names, unreadable files and empty contents are skipped without adding any
                // view, so idx can end below maxViews.
                for (int s = 0; s < projFiles.length; s++) {
                    if (projFiles[s] == null) continue;
                    byte[] raw = TarotUtils.readFile(host.dataPath+"USP/"+projFiles[s]+".usp", 0, 0);
                    if (raw == null) continue;
                    String iniStr = TarotUtils.bytesToString(raw);
                    if (!TarotUtils.isNotEmpty(iniStr)) continue;

                    // The parse result may be null. The item is still listed as a text button and
                    // passes that null on to showSpreadOptions.
                    SpreadData spread = parseSpread(iniStr);

                    // 유저 스프레드 썸네일 생성
                    Bitmap thumb = null;
                    // A thumbnail is only attempted when the spread has at least one slot.
                    // Otherwise the text button branch is used.
                    if (spread != null && spread.slots != null 
                            && spread.slots.length >= 1) {
                        // spread.count must be a valid index into getTableDrawables(). An
                        // out-of-range value throws, and the whole list is dropped by the outer
                        // catch.
                        thumb = imageLoader.load(tableDrawables[spread.count], normalThumbW, normalThumbH);
                        // thumb is checked again after rounding, because both the load and the
                        // rounding may yield null.
                        thumb = roundCorners(thumb, 20);

                        // 유저 스프레드 썸네일에 카드 뒷면 배치
                        if (thumb != null) {
                            // Slot positions are in board pixels, so the board must already have a
                            // nonzero size. A zero width makes the scale infinite.
                            float canvasW = board.getWidth();
                            float canvasH = board.getHeight();
                            // Width and height scale separately. For example, a 600x200 thumbnail
                            // of a 1200x800 board gives sx 0.5 and sy 0.25.
                            float sx = normalThumbW / canvasW;
                            float sy = normalThumbH / canvasH;

                            // Card size is scaled the same way. A 100x150 card with sx 0.5 and sy
                            // 0.25 becomes 50x37.
                            int cardPxW = (int)((float)cardWidth * sx);
                            int cardPxH = (int)((float)cardHeight * sy);
                            Bitmap backBmp = imageLoader.load(R.drawable.card_back, cardPxW, cardPxH);
                            if (backBmp != null) {
                                // The card backs are drawn onto thumb itself. Android's Canvas
                                // requires a mutable bitmap and throws on an immutable one.
                                Canvas cv = new Canvas(thumb);
                                CardData[] slots = spread.slots;
                                // Loaded lazily, at most once per spread, and only if some slot is
                                // reversed.
                                Bitmap backRevBmp = null;
                                for (int si = 0; si < slots.length; si++) {
                                    if (slots[si] == null) continue;
                                    float ox = (float)slots[si].posX;
                                    float oy = (float)slots[si].posY;
                                    float dx = ox * sx;
                                    float dy = oy * sy;
                                    // A reversed slot uses a wider, shorter back. If that image
                                    // fails to load, the slot falls through and gets the upright
                                    // back instead.
                                    if (slots[si].reversed) {
                                        if (backRevBmp == null) {
                                            // For example, a 50x37 back becomes 66x29, since
                                            // 50*1.33 = 66.5 and 37*0.8 = 29.6, both truncated.
                                            int revW = (int)((float)cardPxW * 1.33f);
                                            int revH = (int)((float)cardPxH * 0.8f);
                                            backRevBmp = imageLoader.load(R.drawable.card_back, revW, revH);
                                        }
                                        if (backRevBmp != null) {
                                            cv.drawBitmap(backRevBmp, dx, dy, null);
                                            // Skips the upright draw below, so a reversed slot is
                                            // never drawn twice.
                                            continue;
                                        }
                                    }
                                    cv.drawBitmap(backBmp, dx, dy, null);
                                }
                            }
                        }
                    }

                    if (thumb != null) {
                        ImageView uspImageView = viewFactory.createImageView(thumb);
                        ClickableImage uadapter = new ClickableImage(uspImageView);
                        uadapter.clickHandler = new TarotUtils.ActionHolder();
                        uadapter.clickHandler.args = new TarotUtils.ArgBundle<Object>();
                        // Each handler gets its own arg bundle holding this item's name, dialogs
                        // and parsed spread. The loop variables are not read when the tap happens.
                        uadapter.clickHandler.args.put(0, projFiles[s]); // 스프레드 이름
                        uadapter.clickHandler.args.put(1, prior);
                        uadapter.clickHandler.args.put(2, overlay);
                        uadapter.clickHandler.args.put(3, spread);
                        uadapter.clickHandler.listener = new TarotUtils.ActionListener() {
                            public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                                try {
                                    String proj = (String) getArg(args, 0);
                                    DialogHelper _prior = (DialogHelper) getArg(args, 1);
                                    DialogHelper _overlay = (DialogHelper) getArg(args, 2);
                                    SpreadData spread = (SpreadData) getArg(args, 3);
                                    showSpreadOptions(proj, spread, _prior, _overlay);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // The caption's arrow points at the view above it, so the image must be
                        // added before its caption.
                        views[idx++] = uspImageView;
                        // label is a shared field overwritten for every item. No handler reads it
                        // after building.
                        if (english) label = "↑ User created spread: " + projFiles[s];
                        else label = "↑ 유저 생성 스프레드: " + projFiles[s];
                        TextView captionView = viewFactory.createTextView(label);
                        views[idx++] = captionView;
                    } else {
                        // 썸네일이 없으면 텍스트 버튼으로 표시
                        if (english) label = projFiles[s] + "\nspread";
                        else label = projFiles[s] + "\n스프레드";
                        TarotUtils.ActionDialog infoItem = new TarotUtils.ActionDialog(context, label);
                        infoItem.enableTouch();
                        infoItem.action = new TarotUtils.ActionHolder();
                        infoItem.action.args = new TarotUtils.ArgBundle<Object>();
                        infoItem.action.args.put(0, projFiles[s]);
                        infoItem.action.args.put(1, prior);
                        infoItem.action.args.put(2, overlay);
                        infoItem.action.args.put(3, spread);
                        infoItem.action.listener = new TarotUtils.ActionListener() {
                            public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                                try {
                                    String proj = (String) getArg(args, 0);
                                    DialogHelper _prior = (DialogHelper) getArg(args, 1);
                                    DialogHelper _overlay = (DialogHelper) getArg(args, 2);
                                    SpreadData spread = (SpreadData) getArg(args, 3);
                                    showSpreadOptions(proj, spread, _prior, _overlay);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        views[idx++] = infoItem.view;
                        if (english) label = "< no image >\n↑ User created spread: " + projFiles[s]+"\n";
                        else label = "< 이미지 정보 없음 >\n↑ 유저 생성 스프레드: " + projFiles[s]+"\n";
                        TextView captionView = viewFactory.createTextView(label);
                        views[idx++] = captionView;
                    }
                }
            }

            // 2) 5카드 스프레드
            Bitmap fiveBitmap = imageLoader.load(R.drawable.spread_five, normalThumbW, normalThumbH);
            if (fiveBitmap != null) {
                ImageView fiveImageView2 = viewFactory.createImageView(fiveBitmap);
                ClickableImage fiveAdapter = new ClickableImage(fiveImageView2);
                fiveAdapter.clickHandler = new TarotUtils.ActionHolder();
                fiveAdapter.clickHandler.args = new TarotUtils.ArgBundle<Object>();
                fiveAdapter.clickHandler.args.put(0, overlay);
                fiveAdapter.clickHandler.args.put(1, prior);
                fiveAdapter.clickHandler.listener = new TarotUtils.ActionListener() {
                    public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                        try {
                            DialogHelper _overlay = (DialogHelper) getArg(args, 0);
                            DialogHelper _prior = (DialogHelper) getArg(args, 1);
                            // The layout is applied before the dialogs are released. If it throws,
                            // both dialogs stay open and handleError reports the failure.
                            fiveCardLayout();
                            if (_overlay != null) {
                                _overlay.release();
                            }
                            if (_prior != null) {
                                _prior.release();
                            }
                            if (english)
                                host.showMessage("Success: Spread applied");
                            else
                                host.showMessage("성공: 스프레드 적용");
                        } catch (Exception e) {
                            handleError(e);
                        }
                    }
                };
                views[idx++] = fiveAdapter.view;
                // The leading spaces indent the caption under its thumbnail. The other built-in
                // captions use the same padding.
                if (english) label = "         " + "five card spread";
                else label = "         " + "5카드 스프레드";
                TextView fiveLabelView = viewFactory.createTextView(label);
                views[idx++] = fiveLabelView;
            }

            // 3) 알터네티브 스프레드
            Bitmap alterBitmap = imageLoader.load(R.drawable.spread_alter, normalThumbW, normalThumbH);
            if (alterBitmap != null) {
                ImageView alterImageView2 = viewFactory.createImageView(alterBitmap);
                ClickableImage alterAdapter = new ClickableImage(alterImageView2);
                alterAdapter.clickHandler = new TarotUtils.ActionHolder();
                alterAdapter.clickHandler.args = new TarotUtils.ArgBundle<Object>();
                alterAdapter.clickHandler.args.put(0, overlay);
                alterAdapter.clickHandler.args.put(1, prior);
                alterAdapter.clickHandler.listener = new TarotUtils.ActionListener() {
                    public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                        try {
                            DialogHelper _overlay = (DialogHelper) getArg(args, 0);
                            DialogHelper _prior = (DialogHelper) getArg(args, 1);
                            alternativeLayout();
                            if (_overlay != null) {
                                _overlay.release();
                            }
                            if (_prior != null) {
                                _prior.release();
                            }
                            if (english)
                                host.showMessage("Success: Spread applied");
                            else
                                host.showMessage("성공: 스프레드 적용");
                        } catch (Exception e) {
                            handleError(e);
                        }
                    }
                };
                views[idx++] = alterAdapter.view;
                if (english) label = "         " + "alternative spread";
                else label = "         " + "양자택일 스프레드";
                TextView alterLabelView = viewFactory.createTextView(label);
                views[idx++] = alterLabelView;
            }

            // 4) 릴레이션십 스프레드
            Bitmap relationshipBitmap = imageLoader.load(R.drawable.spread_relationship, normalThumbW, normalThumbH);
            if (relationshipBitmap != null) {
                ImageView relImageView = viewFactory.createImageView(relationshipBitmap);
                ClickableImage relAdapter = new ClickableImage(relImageView);
                relAdapter.clickHandler = new TarotUtils.ActionHolder();
                relAdapter.clickHandler.args = new TarotUtils.ArgBundle<Object>();
                relAdapter.clickHandler.args.put(0, overlay);
                relAdapter.clickHandler.args.put(1, prior);
                relAdapter.clickHandler.listener = new TarotUtils.ActionListener() {
                    public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                        try {
                            DialogHelper _overlay = (DialogHelper) getArg(args, 0);
                            DialogHelper _prior = (DialogHelper) getArg(args, 1);
                            relationshipLayout();
                            if (_overlay != null) {
                                _overlay.release();
                            }
                            if (_prior != null) {
                                _prior.release();
                            }
                            if (english)
                                host.showMessage("Success: Spread applied");
                            else
                                host.showMessage("성공: 스프레드 적용");
                        } catch (Exception e) {
                            handleError(e);
                        }
                    }
                };
                views[idx++] = relAdapter.view;
                if (english) label = "         " + "Relationship Spread";
                else label = "         " + "릴레이션쉽 스프레드";
                TextView relationshipLabelView = viewFactory.createTextView(label);
                views[idx++] = relationshipLabelView;
            }

            // 5) 매직세븐 스프레드
            Bitmap magicSevenBitmap = imageLoader.load(R.drawable.spread_magicseven, normalThumbW, normalThumbH);
            if (magicSevenBitmap != null) {
                ImageView magicSevenImageView2 = viewFactory.createImageView(magicSevenBitmap);
                ClickableImage magicSevenAdapter = new ClickableImage(magicSevenImageView2);
                magicSevenAdapter.clickHandler = new TarotUtils.ActionHolder();
                magicSevenAdapter.clickHandler.args = new TarotUtils.ArgBundle<Object>();
                magicSevenAdapter.clickHandler.args.put(0, overlay);
                magicSevenAdapter.clickHandler.args.put(1, prior);
                magicSevenAdapter.clickHandler.listener = new TarotUtils.ActionListener() {
                    public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                        try {
                            DialogHelper _overlay = (DialogHelper) getArg(args, 0);
                            DialogHelper _prior = (DialogHelper) getArg(args, 1);
                            magicSevenLayout();
                            if (_overlay != null) {
                                _overlay.release();
                            }
                            if (_prior != null) {
                                _prior.release();
                            }
                            if (english)
                                host.showMessage("Success: Spread applied");
                            else
                                host.showMessage("성공: 스프레드 적용");
                        } catch (Exception e) {
                            handleError(e);
                        }
                    }
                };
                views[idx++] = magicSevenAdapter.view;
                if (english) label = "         " + "Magic Seven Spread";
                else label = "         " + "매직세븐 스프레드";
                TextView magicSevenLabelView = viewFactory.createTextView(label);
                views[idx++] = magicSevenLabelView;
            }

            // 6) 미니 켈틱 스프레드
            Bitmap miniCelticBitmap = imageLoader.load(R.drawable.spread_miniceltic, normalThumbW, normalThumbH);
            if (miniCelticBitmap != null) {
                ImageView mcImageView = viewFactory.createImageView(miniCelticBitmap);
                ClickableImage mcAdapter = new ClickableImage(mcImageView);
                mcAdapter.clickHandler = new TarotUtils.ActionHolder();
                mcAdapter.clickHandler.args = new TarotUtils.ArgBundle<Object>();
                mcAdapter.clickHandler.args.put(0, overlay);
                mcAdapter.clickHandler.args.put(1, prior);
                mcAdapter.clickHandler.listener = new TarotUtils.ActionListener() {
                    public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                        try {
                            DialogHelper _overlay = (DialogHelper) getArg(args, 0);
                            DialogHelper _prior = (DialogHelper) getArg(args, 1);
                            miniCelticCrossLayout();
                            if (_overlay != null) {
                                _overlay.release();
                            }
                            if (_prior != null) {
                                _prior.release();
                            }
                            if (english)
                                host.showMessage("Success: Spread applied");
                            else
                                host.showMessage("성공: 스프레드 적용");
                        } catch (Exception e) {
                            handleError(e);
                        }
                    }
                };
                views[idx++] = mcAdapter.view;
                if (english) label = "         " + "Mini Celtic Cross Spread";
                else label = "         " + "미니 켈틱 크로스 스프레드";
                TextView miniCelticLabelView = viewFactory.createTextView(label);
                views[idx++] = miniCelticLabelView;
            }

            // 7) 켈틱 스프레드
            Bitmap celticBitmap = imageLoader.load(R.drawable.spread_celtic, normalThumbW, normalThumbH);
            if (celticBitmap != null) {
                ImageView celticImageView2 = viewFactory.createImageView(celticBitmap);
                ClickableImage celticAdapter = new ClickableImage(celticImageView2);
                celticAdapter.clickHandler = new TarotUtils.ActionHolder();
                celticAdapter.clickHandler.args = new TarotUtils.ArgBundle<Object>();
                celticAdapter.clickHandler.args.put(0, overlay);
                celticAdapter.clickHandler.args.put(1, prior);
                celticAdapter.clickHandler.listener = new TarotUtils.ActionListener() {
                    public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                        try {
                            DialogHelper _overlay = (DialogHelper) getArg(args, 0);
                            DialogHelper _prior = (DialogHelper) getArg(args, 1);
                            celticCrossLayout();
                            if (_overlay != null) {
                                _overlay.release();
                            }
                            if (_prior != null) {
                                _prior.release();
                            }
                            if (english)
                                host.showMessage("Success: Spread applied");
                            else
                                host.showMessage("성공: 스프레드 적용");
                        } catch (Exception e) {
                            handleError(e);
                        }
                    }
                };
                views[idx++] = celticAdapter.view;
                if (english) label = "         " + "Celtic Cross Spread";
                else label = "         " + "켈틱 크로스 스프레드";
                TextView celticLabelView = viewFactory.createTextView(label);
                views[idx++] = celticLabelView;
            }

            // 8) 스프레드 만들기 버튼
            if (english) label = "create spread";
            else label = "스프레드 만들기";
            // Always present. It closes both dialogs, sets adShowing, and then shows the help
            // text.
            TarotUtils.ActionDialog headerHolder = new TarotUtils.ActionDialog(context, label);
            headerHolder.enableTouch();
            headerHolder.action = new TarotUtils.ActionHolder();
            headerHolder.action.args = new TarotUtils.ArgBundle<Object>();
            headerHolder.action.args.put(0, overlay);
            headerHolder.action.args.put(1, prior);
            headerHolder.action.listener = new TarotUtils.ActionListener() {
                public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                    try {
                        DialogHelper _overlay = (DialogHelper) getArg(args, 0);
                        DialogHelper _prior = (DialogHelper) getArg(args, 1);
                        if (_overlay != null) {
                            _overlay.release();
                        }
                        if (_prior != null) {
                            _prior.release();
                        }
                        // adShowing is set before display is called, so it is already true while
                        // the help text is shown.
                        adShowing = true;
                        host.display(getHelpText());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            views[idx++] = headerHolder.view;
            // 9) 복원 버튼
            if (english) label = "Restore user spread";
            else label = "유저 스프레드 복원";
            // Always present, whether or not any user spreads exist.
            TarotUtils.ActionDialog restoreBtn = new TarotUtils.ActionDialog(context, label);
            restoreBtn.enableTouch();
            restoreBtn.action = new TarotUtils.ActionHolder();
            restoreBtn.action.args = new TarotUtils.ArgBundle<Object>();
            restoreBtn.action.args.put(0, prior);
            restoreBtn.action.listener = new TarotUtils.ActionListener() {
                public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                    try {
                        // The caller's dialog is kept in a field, since showRestoreDialog takes no
                        // arguments. The overlay is not released here.
                        restoreDialog = (DialogHelper) getArg(args, 0);
                        showRestoreDialog();
                    } catch (Exception e) {
                        handleError(e);
                    }
                }
            };
            views[idx++] = restoreBtn.view;

            // Shown once, after all views are collected, so the views appear in the same order
            // they were added.
            overlay.showViewDialog(false, 0, null, getCloseLabel(), null, null, views);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
