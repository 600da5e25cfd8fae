package com.jalbevex.tarot;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

public class TarotBoardView extends SurfaceView implements SurfaceHolder.Callback {
	MainActivity context;
	TarotUtils.BitmapCache imageLoader;
	ViewFactory viewFactory;
	ImageHolder imageHolder;

	int viewWidth, viewHeight;
	public boolean flipEnabled;
	String label;

    /**
     * Returns indices into cardNames of the entries that match the query. Returns null, never an
     * empty array, when the query is invalid, there are no names, nothing matches or an exception
     * is thrown.
     */
    int[] findCardIndices(String query, String[] cardNames) {
        try {
            if (!TarotUtils.isValidText(query)) return null;
            // A null list falls back to the built-in deck, so returned indices then line up with
            // getCardNames order.
            if (cardNames == null) cardNames = getCardNames();
            if (!hasAnyStrings(cardNames)) return null;

            TarotUtils.IndexList indexList = null;
            for (int i = 0; i < cardNames.length; i++) {
                String name = cardNames[i];
                // Null entries are skipped but still take up their index, so later positions stay
                // aligned with the array.
                if (name == null) continue;
                if (!TarotUtils.matchesQuery(name, query)) continue;
                // Created only on the first match, so no match leaves it null and the method
                // returns null. The 78 matches the size of the built-in deck.
                if (indexList == null) indexList = new TarotUtils.IndexList(78);
                if (indexList != null) indexList.add(i);
            }

            if (indexList != null) return indexList.toArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Entry i must stay in the same order as R.drawable.c(i + 1) in getCardName, so index 0 is c1
     * and index 77 is c78. Reordering or inserting here breaks the index-to-image mapping. Each
     * entry holds the Korean and the English name in one string.
     */
    String[] getCardNames() {
        try {
            return new String[] {
                    "나인 컵 nine of cups",
                    "나인 펜타클 nine of pentacles",
                    "나인 소드 nine of swords",
                    "나인 완즈 nine of wands",
                    "16 탑 the tower",
                    "17 별 the star",
                    "18 달 the moon",
                    "19 태양 the sun",
                    "파이브 컵 five of cups",
                    "파이브 펜타클 five of pentacles",
                    "파이브 소드 five of swords",
                    "파이브 완즈 five of wands",
                    "텐 소드 ten of swords",
                    "텐 펜타클 ten of pentacles",
                    "텐 컵 ten of cups",
                    "텐 완즈 ten of wands",
                    "20 심판 judgement",
                    "21 세계 the world",
                    "식스 컵 six of cups",
                    "식스 펜타클 six of pentacles",
                    "식스 완즈 six of wands",
                    "식스 소드 six of swords",
                    "쓰리 소드 three of swords",
                    "쓰리 완즈 three of wands",
                    "쓰리 펜타클 three of pentacles",
                    "쓰리 컵 three of cups",
                    "세븐 펜타클 seven of pentacles",
                    "세븐 소드 seven of swords",
                    "세븐 컵 seven of cups",
                    "세븐 완즈 seven of wands",
                    "퀸 컵 queen of cups",
                    "퀸 펜타클 queen of pentacles",
                    "퀸 완즈 queen of wands",
                    "퀸 소드 queen of swords",
                    "포 컵 four of cups",
                    "포 완즈 four of wands",
                    "포 펜타클 four of pentacles",
                    "포 소드 four of swords",
                    "에이트 컵 eight of cups",
                    "에이트 펜타클 eight of pentacles",
                    "에이트 소드 eight of swords",
                    "에이트 완즈 eight of wands",
                    "킹 소드 king of swords",
                    "킹 완즈 king of wands",
                    "킹 펜타클 king of pentacles",
                    "킹 컵 king of cups",
                    "에이스 완즈 ace of wands",
                    "에이스 소드 ace of swords",
                    "에이스 컵 ace of cups",
                    "에이스 펜타클 ace of pentacles",
                    "투 컵 two of cups",
                    "투 펜타클 two of pentacles",
                    "투 소드 two of swords",
                    "투 완즈 two of wands",
                    "페이지 컵 page of cups",
                    "페이지 펜타클 page of pentacles",
                    "페이지 소드 page of swords",
                    "페이지 완즈 page of wands",
                    "8 힘 strength",
                    "9 은둔자 the hermit",
                    "10 운명의 수레바퀴 wheel of fortune",
                    "11 정의 justice",
                    "0 바보 the fool",
                    "1 마법사 the magician",
                    "2 여사제 the high priestess",
                    "3 여왕 the Empress",
                    "나이트 완즈 knight of wands",
                    "나이트 컵 knight of cups",
                    "나이트 소드 knight of swords",
                    "나이트 펜타클 knight of pentacles",
                    "12 매달린 남자 the hanged man",
                    "13 죽음 death",
                    "14 절제 temperance",
                    "15 악마 the devil",
                    "4 황제 the Emperor",
                    "5 교황 the hierophant",
                    "6 연인들 the Lovers",
                    "7 전차 the Chariot"
            };
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each string must be identical to the matching getCardNames entry. Any id outside c1..c78
     * returns null.
     */
    String getCardName(int imageResId) {
        if (imageResId == R.drawable.c1) return "나인 컵 nine of cups";
        if (imageResId == R.drawable.c2) return "나인 펜타클 nine of pentacles";
        if (imageResId == R.drawable.c3) return "나인 소드 nine of swords";
        if (imageResId == R.drawable.c4) return "나인 완즈 nine of wands";
        if (imageResId == R.drawable.c5) return "16 탑 the tower";
        if (imageResId == R.drawable.c6) return "17 별 the star";
        if (imageResId == R.drawable.c7) return "18 달 the moon";
        if (imageResId == R.drawable.c8) return "19 태양 the sun";
        if (imageResId == R.drawable.c9) return "파이브 컵 five of cups";
        if (imageResId == R.drawable.c10) return "파이브 펜타클 five of pentacles";
        if (imageResId == R.drawable.c11) return "파이브 소드 five of swords";
        if (imageResId == R.drawable.c12) return "파이브 완즈 five of wands";
        if (imageResId == R.drawable.c13) return "텐 소드 ten of swords";
        if (imageResId == R.drawable.c14) return "텐 펜타클 ten of pentacles";
        if (imageResId == R.drawable.c15) return "텐 컵 ten of cups";
        if (imageResId == R.drawable.c16) return "텐 완즈 ten of wands";
        if (imageResId == R.drawable.c17) return "20 심판 judgement";
        if (imageResId == R.drawable.c18) return "21 세계 the world";
        if (imageResId == R.drawable.c19) return "식스 컵 six of cups";
        if (imageResId == R.drawable.c20) return "식스 펜타클 six of pentacles";
        if (imageResId == R.drawable.c21) return "식스 완즈 six of wands";
        if (imageResId == R.drawable.c22) return "식스 소드 six of swords";
        if (imageResId == R.drawable.c23) return "쓰리 소드 three of swords";
        if (imageResId == R.drawable.c24) return "쓰리 완즈 three of wands";
        if (imageResId == R.drawable.c25) return "쓰리 펜타클 three of pentacles";
        if (imageResId == R.drawable.c26) return "쓰리 컵 three of cups";
        if (imageResId == R.drawable.c27) return "세븐 펜타클 seven of pentacles";
        if (imageResId == R.drawable.c28) return "세븐 소드 seven of swords";
        if (imageResId == R.drawable.c29) return "세븐 컵 seven of cups";
        if (imageResId == R.drawable.c30) return "세븐 완즈 seven of wands";
        if (imageResId == R.drawable.c31) return "퀸 컵 queen of cups";
        if (imageResId == R.drawable.c32) return "퀸 펜타클 queen of pentacles";
        if (imageResId == R.drawable.c33) return "퀸 완즈 queen of wands";
        if (imageResId == R.drawable.c34) return "퀸 소드 queen of swords";
        if (imageResId == R.drawable.c35) return "포 컵 four of cups";
        if (imageResId == R.drawable.c36) return "포 완즈 four of wands";
        if (imageResId == R.drawable.c37) return "포 펜타클 four of pentacles";
        if (imageResId == R.drawable.c38) return "포 소드 four of swords";
        if (imageResId == R.drawable.c39) return "에이트 컵 eight of cups";
        if (imageResId == R.drawable.c40) return "에이트 펜타클 eight of pentacles";
        if (imageResId == R.drawable.c41) return "에이트 소드 eight of swords";
        if (imageResId == R.drawable.c42) return "에이트 완즈 eight of wands";
        if (imageResId == R.drawable.c43) return "킹 소드 king of swords";
        if (imageResId == R.drawable.c44) return "킹 완즈 king of wands";
        if (imageResId == R.drawable.c45) return "킹 펜타클 king of pentacles";
        if (imageResId == R.drawable.c46) return "킹 컵 king of cups";
        if (imageResId == R.drawable.c47) return "에이스 완즈 ace of wands";
        if (imageResId == R.drawable.c48) return "에이스 소드 ace of swords";
        if (imageResId == R.drawable.c49) return "에이스 컵 ace of cups";
        if (imageResId == R.drawable.c50) return "에이스 펜타클 ace of pentacles";
        if (imageResId == R.drawable.c51) return "투 컵 two of cups";
        if (imageResId == R.drawable.c52) return "투 펜타클 two of pentacles";
        if (imageResId == R.drawable.c53) return "투 소드 two of swords";
        if (imageResId == R.drawable.c54) return "투 완즈 two of wands";
        if (imageResId == R.drawable.c55) return "페이지 컵 page of cups";
        if (imageResId == R.drawable.c56) return "페이지 펜타클 page of pentacles";
        if (imageResId == R.drawable.c57) return "페이지 소드 page of swords";
        if (imageResId == R.drawable.c58) return "페이지 완즈 page of wands";
        if (imageResId == R.drawable.c59) return "8 힘 strength";
        if (imageResId == R.drawable.c60) return "9 은둔자 the hermit";
        if (imageResId == R.drawable.c61) return "10 운명의 수레바퀴 wheel of fortune";
        if (imageResId == R.drawable.c62) return "11 정의 justice";
        if (imageResId == R.drawable.c63) return "0 바보 the fool";
        if (imageResId == R.drawable.c64) return "1 마법사 the magician";
        if (imageResId == R.drawable.c65) return "2 여사제 the high priestess";
        if (imageResId == R.drawable.c66) return "3 여왕 the Empress";
        if (imageResId == R.drawable.c67) return "나이트 완즈 knight of wands";
        if (imageResId == R.drawable.c68) return "나이트 컵 knight of cups";
        if (imageResId == R.drawable.c69) return "나이트 소드 knight of swords";
        if (imageResId == R.drawable.c70) return "나이트 펜타클 knight of pentacles";
        if (imageResId == R.drawable.c71) return "12 매달린 남자 the hanged man";
        if (imageResId == R.drawable.c72) return "13 죽음 death";
        if (imageResId == R.drawable.c73) return "14 절제 temperance";
        if (imageResId == R.drawable.c74) return "15 악마 the devil";
        if (imageResId == R.drawable.c75) return "4 황제 the Emperor";
        if (imageResId == R.drawable.c76) return "5 교황 the hierophant";
        if (imageResId == R.drawable.c77) return "6 연인들 the Lovers";
        if (imageResId == R.drawable.c78) return "7 전차 the Chariot";
        return null;
    }

	// 이미지 상하대칭 기능
    void showSymmetry(int imageResId) {
		try {
			// 0x5a is 90. The listener loads with the same width and height arguments, so the
			// flipped image keeps the size of the first one.
			Bitmap upBit = imageLoader.loadBitmap(imageResId, percentOf(viewWidth, 0x5a), percentOf(viewHeight, 70));
			if (upBit != null) {
				DialogHelper helper = new DialogHelper(context);
				final ImageView image = viewFactory.createImageView(upBit);
				// The current holder goes through ImageHolder.release, and its result is
				// overwritten before the new holder is stored.
				imageHolder = ImageHolder.release(imageHolder);
				imageHolder = new ImageHolder(image);
                // The english field must be set before this call for the label language to apply.
                if (english) {
                    label = "Vertical symmetry";
                } else {
                    label = "상하 대칭";
                }
				TarotUtils.ActionDialog actionDialog = new TarotUtils.ActionDialog(context, label);
				actionDialog.prepare();
                actionDialog.holder = new TarotUtils.ActionHolder();
                actionDialog.holder.args = new TarotUtils.ArgBundle<>();
                // The keys 0 and 1 are read back by getArg in the listener. Changing one side
                // without the other breaks the casts there.
                actionDialog.holder.args.put(0, imageResId);
                actionDialog.holder.args.put(1, image);
				actionDialog.holder.listener = new TarotUtils.ActionListener() {
					@Override
					public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
						try {
							// The cast unboxes, so a missing or non-Integer arg throws and is
							// caught below.
							int imageResId = (Integer) getArg(args, 0);
							ImageView image = (ImageView) getArg(args, 1);
							// The listener reloads the unrotated bitmap on every touch instead of
							// rotating the one on screen. Each toggle therefore shows either the
							// upright image or one 180-degree turn, never an accumulated rotation.
							Bitmap up = imageLoader.loadBitmap(imageResId, percentOf(viewWidth, 0x5a), percentOf(viewHeight, 70));
							// A true flipEnabled means the image on screen is the rotated one.
							if (flipEnabled) {
								flipEnabled = false;
                            } else {
                                flipEnabled = true;
                                up = rotateBitmap(up, 180.0F);
							}
							// If loading fails, the old bitmap stays on screen even though
							// flipEnabled has already toggled.
							if (up != null) image.setImageBitmap(up);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};

                // The flag is a shared field, so it is reset here to match the upright bitmap
                // shown when each dialog opens.
                flipEnabled = false;
				String titleStr = null;
				String closeStr = getCloseLabel();
				String yesStr = null;
				String noStr = null;
                View[] viewArray = {
                        image,
                        actionDialog.view
				};
				// Only the close label is set. Title, yes and no are passed as null.
				helper.showViewDialog(false, 0, titleStr, closeStr, yesStr, noStr, viewArray);
			}
		} catch (Exception e) {
			// Errors from loading or building the dialog go to handleError instead of only
			// printing the stack trace.
			handleError(e);
		}
	}

    public boolean english;
}
