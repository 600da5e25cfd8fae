package com.jalbevex.tarot;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class TarotBoardView extends SurfaceView implements SurfaceHolder.Callback {

    public boolean english = false;
    DialogHelper popup;
    String label;
    AppContext host;
    MainActivity context;
    ViewFactory viewFactory;


    /**
     * The english flag picks the language. Both texts list the same six steps.
     */
    String getHelpText() {
        if (english) {
            return "1. Press the card twice to send it onto the table.\n" +
                    "2. Press the card on the table.\n" +
                    "3. After pressing the Move Card button, place the card where you want.\n" +
                    "4. Place all the cards needed for the spread on the table.\n" +
                    "5. When you are done with the spread, press the back button on your device.\n" +
                    "6. Press the Save Current Spread button.";
        } else {
            return "1. 카드를 두 번 눌러서 테이블 위로 보냅니다.\n" +
                    "2. 테이블 위에 있는 카드를 누릅니다.\n" +
                    "3. 카드 이동 버튼을 누른 후 카드를 원하는 곳에 위치시킵니다.\n" +
                    "4. 스프레드에 필요한 모든 카드를 테이블 위에 위치시킵니다.\n" +
                    "5. 스프레드를 완성했으면 기기의 뒤로 가기 버튼을 누릅니다.\n" +
                    "6. 현재 스프레드 저장 버튼을 누릅니다.";
        }
    }

    /**
     * Returns null when the bundle is null or get throws. The exception is only printed, never
     * rethrown.
     */
    Object getArg(final TarotUtils.ArgBundle<Object> cslc, int index) {
        if (cslc != null) {
            try {
                return cslc.get(index);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Always returns null, so a caller can release and clear its field in one assignment.
     */
    DialogHelper closeDialog(DialogHelper popup) {
        if (popup != null) popup.release();
        return null;
    }


    void writeDownloadLinkFile() throws Exception {
        // Does nothing if the page already exists, so an existing file is never overwritten.
        if (!TarotUtils.isFileMissing(host.dataPath + "타로카드 앱 다운로드 링크.html")) return;
        String fileContent = "<html><head><meta charset=\"utf-8\"></head><body>타로카드 앱 다운로드<br/>" +
                "<a href=\"https://play.google.com/store/apps/details?id=com.jalbevex.tarot\">구글Play스토어</a><br/>" +
                "<a href=\"https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000754846\">원스토어</a>" +
                "</body></html>";

        TarotUtils.writeFile(true,
                TarotUtils.toBytes(fileContent),
                host.dataPath, "타로카드 앱 다운로드 링크.html", 0L);
    }

    /**
     * 유저 스프레드 백업 대화상자를 띄운다.
     */
    void showBackupDialog() throws Exception {
        final DialogHelper popup = new DialogHelper(context);
        View[] views = new View[2];
        if (english) {
            label = "Backing up will save all user spreads you have created in the meantime and make them " +
                    "into a zip file. The backed up zip file can be copied to external storage.";
        } else {
            label = "백업을 하면 사용자가 그동안 만든 모든 유저 스프레드를 저장하여 zip 파일로 만듭니다.\n" +
                    "백업된 zip 파일은 외부 저장소로 복사할 수 있습니다.";
        }
        views[0] = viewFactory.createTextView(label);

        if (english) {
            label = "start backup";
        } else {
            label = "백업 시작";
        }
        final TarotUtils.ActionDialog ad = new TarotUtils.ActionDialog(context, label);
        ad.build();
        ad.action = new TarotUtils.ActionHolder();
        ad.action.args = new TarotUtils.ArgBundle<>();
        ad.action.args.put(0, popup);

        ad.action.listener = new TarotUtils.ActionListener() {
            @Override
            public void onTouchEvent(final TarotUtils.ArgBundle<Object> cslc) {
                try {
                    // The first dialog comes from the action args rather than the outer variable.
                    // It is null if the bundle is missing or the lookup throws, and closeDialog
                    // then does nothing.
                    final DialogHelper popup = (DialogHelper) getArg(cslc, 0);
                    String others[] = TarotUtils.listFileNames(host.dataPath + "USP/", "usp",
                            false);
                    // With no spread files, only a message is shown and no archive is touched.
                    if (hasAnyStrings(others)) {
                        // Only entries with text get the USP folder prefix. Blank entries are
                        // passed to compress as they are.
                        for (int i = 0; i < others.length; ++i) {
                            if (TarotUtils.hasText(others[i])) {
                                others[i] = host.dataPath + "USP/" + others[i];
                            }
                        }
                        // The backup is two-stage. First the .usp files are packed into usp.dat,
                        // then usp.dat and the link page are packed into tarot_user_spread.zip.
                        ZipWriter z = new ZipWriter();
                        if (TarotUtils.fileExists(host.dataPath + "usp.dat")) {
                            TarotUtils.deleteFile(host.dataPath + "usp.dat");
                        }
                        // Existing usp.dat is deleted first, so the existence check after compress
                        // reflects only this run's output.
                        z.compress(others, host.dataPath + "usp.dat");
                        if (TarotUtils.fileExists(host.dataPath + "usp.dat")) {
                            writeDownloadLinkFile(); //다운로드 링크 파일 작성
                            others = new String[2];
                            others[0] = host.dataPath + "usp.dat";
                            others[1] = host.dataPath + "타로카드 앱 다운로드 링크.html";
                            // Same reason as usp.dat: a leftover archive must not pass the success
                            // check below.
                            if (TarotUtils.fileExists(host.dataPath + "tarot_user_spread.zip")) {
                                TarotUtils.deleteFile(host.dataPath + "tarot_user_spread.zip");
                            }
                            z.compress(others, host.dataPath + "tarot_user_spread.zip");

                            if (TarotUtils.fileExists(host.dataPath + "tarot_user_spread.zip")) {
                                DialogHelper popup2 = new DialogHelper(context);
                                View[] views = new View[2];
                                if (english) {
                                    label = "created a \"tarot_user_spread.zip\" backup file where all user spreads are stored";
                                } else {
                                    label = "모든 유저 스프레드가 저장된 tarot_user_spread.zip 백업 파일을 만들었습니다";
                                }
                                views[0] = viewFactory.createTextView(label);
                                if (english) {
                                    label = "Copy backup zip file to external storage";
                                } else {
                                    label = "백업 zip 파일 외부 저장소로 복사";
                                }

                                TarotUtils.ActionDialog ad2 = new TarotUtils.ActionDialog(context, label);
                                ad2.build();
                                ad2.action = new TarotUtils.ActionHolder();
                                ad2.action.listener = new TarotUtils.ActionListener() {
                                    @Override
                                    public void onTouchEvent(final TarotUtils.ArgBundle<Object> cslc) {
                                        try {
                                            // The exporter is created on first use and kept on
                                            // host, so later copies reuse it.
                                            if (host.zipExporter == null)
                                                host.zipExporter = new ZipExporter(context);
                                            host.zipExporter.copyToExternalStorage(host.dataPath, "tarot_user_spread.zip");
                                        } catch (Exception e) {
                                            handleError(e);
                                        }
                                    }
                                };
                                views[1] = ad2.view;
                                if (english) {
                                    popup2.showViewDialog(false, 0, "Success", "close", null, null, views);
                                } else {
                                    popup2.showViewDialog(false, 0, "성공", "[ 닫 기 ]", null, null, views);
                                }
                                // The first dialog closes only on full success. On either error
                                // code it stays open, so the user can retry.
                                closeDialog(popup);
                            } else {
                                host.showErrorCode(2935);
                            }
                        } else {
                            host.showErrorCode(2934);
                        }
                    } else {
                        if (english) {
                            host.showMessage("There are no user-created spreads");
                        } else {
                            host.showMessage("사용자가 만든 스프레드가 없습니다");
                        }
                    }
                } catch (Exception e) {
                    handleError(e);
                }
            }
        };
        // ad.view exists only after build(), which ran above.
        views[1] = ad.view;
        popup.showViewDialog(
                false, 0, null, getCloseLabel(), null, null, views
        );
    }

    /**
     * 작업 진행 중임을 알려주는 메시지를 띄운다.
     */
    void showProgress(String msg) throws Exception {
        popup = resetPile(popup);
        View[] views = new View[1];
        // A null or empty message falls back to the default wait text. This overwrites the shared
        // label field.
        if (TarotUtils.hasText(msg)) {
            views[0] = viewFactory.createTextView(msg);
        } else {
            if (english) {
                label = "Working on it. Please wait...\n";
            } else {
                label = "작업 중입니다.\n잠시 기다려 주십시오...\n";
            }
            views[0] = viewFactory.createTextView(label);
        }
        popup.showViewDialog(
                false, 0, null,
                null, null, null, views
        );
    }


    /**
     * A null stream gives null, not an empty array. Reads in 1024-byte chunks until read returns
     * -1. The stream is left open for the caller.
     */
    byte[] readAllBytes(InputStream is) throws Exception {
        byte[] b = null;
        if (is != null) {
            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            while (true) {
                int rn = is.read(buf);
                if (rn > -1) {
                    boas.write(buf, 0, rn);
                } else {
                    break;
                }
            }
            boas.flush();
            b = boas.toByteArray();
        }
        return b;
    }

}
