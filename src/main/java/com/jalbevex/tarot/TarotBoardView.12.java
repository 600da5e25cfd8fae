package com.jalbevex.tarot;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

// This file shows one section of the board view class. The section builds the dialogs for
// choosing a user image as the table image and for choosing among the table drawables.
// Members this section uses that are declared elsewhere in the class:
//   void handleError(Exception e)
//   boolean hasAnyStrings(String[] ss)
//   boolean hasAnyIndices(int[] is)
//   int[] getTableDrawables()
//   Object getArg(TarotUtils.ArgBundle<Object> args, int i)
//   String getCloseLabel()
//   public int percentOf(int i, int i1)
//   class CardItem
//   class ViewFactory
public class TarotBoardView extends SurfaceView implements SurfaceHolder.Callback {

    public boolean english;
    String label;
    int currentTableIndex;
    int viewWidth;
    int viewHeight;
    int tableWidth;
    int tableHeight;

    AppContext host;
    MainActivity context;
    ViewFactory viewFactory;
    TarotUtils.BitmapCache imageLoader;

    CardPopup selectionDialog;
    CardPopup confirmDialog;
    CardPopup cardBack;
    public SpriteUtil.SpriteContainer board;

    // Attribution notice of the bundled PhotoView library.
    String getLicenseText() {
        return "* PhotoView\n\nCopyright 2018 Chris Banes\n\nLicensed under the Apache License, Version 2.0 (the \"License\");\nyou may not use this file except in compliance with the License.\nYou may obtain a copy of the License at\n\n   http://www.apache.org/licenses/LICENSE-2.0\n\nUnless required by applicable law or agreed to in writing, software\ndistributed under the License is distributed on an \"AS IS\" BASIS,\nWITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.\nSee the License for the specific language governing permissions and\nlimitations under the License.";
    }

    void showUserImageDialog() throws Exception {
        // The previous popup is released before it is replaced, so repeated opening keeps only
        // one.
        if (cardBack != null) cardBack.release();
        cardBack = new CardPopup(context);

        View[] lv = new View[]{
                viewFactory.createTextView("사용자가 가지고 있는 이미지를 테이블 이미지로 사용할 수 있습니다"),
                null
        };

        // Button that lets the user pick an own image
        TarotUtils.ActionDialog dlg = new TarotUtils.ActionDialog(context, "이미지 불러오기");
        dlg.create();
        dlg.holder = new TarotUtils.ActionHolder();
        dlg.holder.listener = new TarotUtils.ActionListener() {
            @Override
            public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                try {
                    context.pickImage();
                } catch (Exception e) {
                    handleError(e);
                }
            }
        };

        // Slot 1 stays null until the button view exists.
        lv[1] = dlg.view;
        cardBack.showViewDialog(false, 0, "사용자 이미지 테이블", "[ 닫 기 ]", null, null, lv);
    }
    void showTableChoices(CardPopup callbackDlg) throws Exception {
        CardPopup sdlg = new CardPopup(context);
        int[] tableDrawables = getTableDrawables();
        View[] lv;
        if (hasAnyIndices(tableDrawables)) {
            // Worst case is slot 0 for the user-image button, n previews and n-1 spacers,
            // 1+n+(n-1) = 2n; with n = 3 that is 1+3+2 = 6 slots. Slots stay null when a bitmap
            // fails to load.
            lv = new View[tableDrawables.length*2];
            TarotUtils.ActionDialog dlg = new TarotUtils.ActionDialog(context, "사용자 이미지 설정");
            dlg.create();
            dlg.holder = new TarotUtils.ActionHolder();
            dlg.holder.args = new TarotUtils.ArgBundle<Object>();
            dlg.holder.args.put(0, sdlg);
            dlg.holder.args.put(1, callbackDlg);
            dlg.holder.listener = new TarotUtils.ActionListener() {
                @Override
                public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                    try {
                        // The two popups are kept in fields because showUserImageDialog takes no
                        // arguments and cannot receive them any other way.
                        selectionDialog = (CardPopup) getArg(args, 0);
                        confirmDialog = (CardPopup) getArg(args, 1);
                        showUserImageDialog();
                    } catch (Exception e) {
                        handleError(e);
                    }
                }
            };
            lv[0] = dlg.view;

            int viewIndex = 1;
            for (int i = 0; i < tableDrawables.length; i++) {
                // Scaled preview of the table drawable
                Bitmap source = imageLoader.loadBitmap(tableDrawables[i], percentOf(viewWidth,50), percentOf(viewHeight,30));
                if (source != null) {
                    // Spacer between previews
                    if (i > 0) {
                        lv[viewIndex] = viewFactory.createTextView(" ");
                        ++viewIndex;
                    }

                    ImageView imageView = viewFactory.createImageView(source);
                    CardItem item = new CardItem(imageView);
                    item.clickHandler = new TarotUtils.ActionHolder();
                    item.clickHandler.args = new TarotUtils.ArgBundle<Object>();
                    item.clickHandler.args.put(0, source);
                    item.clickHandler.args.put(1, tableDrawables[i]);
                    item.clickHandler.args.put(2, sdlg);
                    item.clickHandler.args.put(3, callbackDlg);
                    item.clickHandler.args.put(4, i);
                    item.clickHandler.listener = new TarotUtils.ActionListener() {
                        @Override
                        public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                            try {
                                Bitmap bm = (Bitmap) getArg(args, 0);
                                Integer drawable = (Integer) getArg(args, 1);
                                // Slot 2 holds sdlg and slot 3 holds callbackDlg; these local
                                // names do not follow that order. They are only passed on as args
                                // 1 and 2 of the apply callback, which releases both.
                                CardPopup argCardBack = (CardPopup) getArg(args, 2);
                                CardPopup argSelectionDialog = (CardPopup) getArg(args, 3);
                                Integer tableIndex = (Integer) getArg(args, 4);

                                // Confirmation dialog for the chosen table
                                CardPopup tableDlg = new CardPopup(context);

                                View[] lv = new View[]{
                                        viewFactory.createImageView(bm),
                                        null
                                };

                                // This sets the shared label field rather than a local, so any
                                // earlier value is overwritten.
                                if (english) {
                                    label = "Do you want to change to this table?";
                                } else {
                                    label = "이 테이블로 변경하시겠습니까?";
                                }
                                lv[1] = viewFactory.createTextView(label);

                                // The apply action is wired to negativeCallback, and its args are
                                // read back by index in the listener below. Keep both sides in the
                                // same order.
                                tableDlg.negativeCallback = new TarotUtils.ActionHolder();
                                tableDlg.negativeCallback.args = new TarotUtils.ArgBundle<Object>();
                                tableDlg.negativeCallback.args.put(0, drawable);
                                tableDlg.negativeCallback.args.put(1, argCardBack);
                                tableDlg.negativeCallback.args.put(2, argSelectionDialog);
                                tableDlg.negativeCallback.args.put(3, tableIndex);
                                tableDlg.negativeCallback.listener = new TarotUtils.ActionListener() {
                                    @Override
                                    public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                                        try {
                                            // Apply the chosen table
                                            if (board != null) {
                                                int tableId = (Integer) getArg(args, 0);
                                                CardPopup dlg1 = (CardPopup) getArg(args, 1);
                                                CardPopup dlg2 = (CardPopup) getArg(args, 2);
                                                int tableIndex = (Integer)getArg(args, 3);
                                                // The table is loaded again at full table size, not
                                                // reused from the preview bitmap. If it fails to
                                                // load, nothing is applied, saved or closed, and the
                                                // confirmation stays open.
                                                Bitmap table = imageLoader.loadBitmap(tableId, tableWidth, tableHeight);
                                                if (table != null) {
                                                    board.setBitmapNonNull(table);

                                                    // Close the selection dialogs
                                                    if (dlg1 != null) {
                                                        dlg1.release();
                                                    }
                                                    if (dlg2 != null) {
                                                        dlg2.release();
                                                    }

                                                    // Remove the user's own table image
                                                    if (TarotUtils.fileExists(host.dataDir+ "usrtbl.png")) {
                                                        TarotUtils.deleteFile(host.dataDir+ "usrtbl.png");
                                                    }

                                                    if (english) {
                                                        host.showMessage("Success: Table changed");
                                                    } else {
                                                        host.showMessage("성공: 테이블 변경");
                                                    }

                                                    // Remember the chosen table
                                                    currentTableIndex = tableIndex;
                                                    // The index is narrowed to a byte, so values above
                                                    // 127 wrap negative (200 is stored as -56) and
                                                    // values above 255 lose their high bits.
                                                    TarotUtils.saveTableIndex((byte) currentTableIndex, host.dataDir, "tbl.dat", 0);
                                                }
                                            }
                                        } catch (Exception e) {
                                            handleError(e);
                                        }
                                    }
                                };

                                if (english) {
                                    tableDlg.showViewDialog(false, 0, null, "cancel", "change", null, lv);
                                } else {
                                    tableDlg.showViewDialog(false, 0, null, "[ 취 소 ]", "[ 변 경 ]", null, lv);
                                }
                            } catch (Exception e) {
                                // Errors raised while building the confirmation are only printed
                                // and never reach handleError.
                                e.printStackTrace();
                            }
                        }
                    };

                    lv[viewIndex] = item.view;
                    ++viewIndex;
                }
            }
        } else {
            // With no drawables the selection dialog is still shown, with a null view list.
            lv = null;
        }
        sdlg.showViewDialog(false, 0, null, getCloseLabel(), null, null, lv);
    }
}
