/*
 * Runs the tarot app's only activity. On start it looks for an agreed.dat marker in the session's
 * data directory and either builds the main screen or shows a terms dialog; accepting the terms
 * writes that marker. The main screen is a TarotBoardView placed in the activity_main layout. The
 * banner view and side menu are each created at most once, and only while featuresEnabled is set.
 * A back press goes through exitPending, handleBackPress, requestExit and the side menu's dismiss
 * callback before it reaches the exit dialog, and closeApp releases the board view and ends the
 * process. File picker results come back as PickedFile arrays and are handed to the board view.
 */
package com.jalbevex.tarot;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class MainActivity extends Activity {

    /**
     * Session singleton shared with the rest of the app. onCreate points it at this activity and
     * calls init before anything reads dataDir.
     */
    AppContext appSession;
    /**
     * Same object as this. Anonymous listeners and dialogs use it, because inside them this means
     * the listener.
     */
    MainActivity activityRef;
    /**
     * Chooses English text in the exit dialog and is passed to the side menu's tryClose. Nothing
     * shown here sets it, so it stays false unless another class changes it.
     */
    public boolean useEnglish;
    public TarotBoardView readingView;
    public RelativeLayout mainLayout;
    InputMethodManager inputMethodManager;
    BannerAdView bannerView;
    /**
     * Copied to the board view, and passed inverted to the BannerAdView constructor.
     */
    public boolean adEnabled = true;
    /**
     * Each back press sets this. requestExit clears it at its start, so the side menu's dismiss
     * callback shows the exit dialog only if a later back press set it again before the dismissal
     * fired.
     */
    private boolean exitPending;
    private SideMenu sideMenu;
    /**
     * The two picker request codes tell their results apart in onActivityResult. Any other code
     * goes to appSession.resultHandler.
     */
    private int requestPickFiles = 28347;
    private int requestPickImage = 28348;

    /**
     * When false, neither the banner nor the side menu is created; the board view is still built.
     */
    public boolean featuresEnabled = true;


	@Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);

            // The activity reference is set before init. The agreement check below reads dataDir
            // only after init has run.
            appSession = AppContext.getInstance();
            appSession.activity = this;
            activityRef = this;
            appSession.init();

            // 약관동의여부 체크하기
            boolean agreed = TarotUtils.fileExists(appSession.dataDir + "agreed.dat");
            // If the marker file exists, the terms dialog is skipped. Otherwise the dialog gets
            // null contents and null permissions, so it shows the built-in text and accepting
            // writes the marker directly.
            if(agreed)
            {
                showMainLayout();
            }
            else {
                // 약관안내창 띄우기
                showAgreement(null, null);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each call replaces the content view and makes a new board view. The banner and side menu
     * guard themselves against being created a second time.
     */
    private void showMainLayout() {
        try {


            // 약관에 동의 : 메인 레이아웃을 셋업
            setContentView(R.layout.activity_main);
            mainLayout = findViewById(R.id.mainlayout);

            // The board view is added to mainLayout first. The banner and side menu are added
            // later, so as later RelativeLayout children they are drawn above it.
            readingView = new TarotBoardView(this, this);
            mainLayout.addView(readingView);
            // adEnabled is assigned before initLayout runs, so the board view already holds the
            // flag while it lays itself out.
            readingView.adEnabled = adEnabled;
            readingView.initLayout();
            initBannerAd();
            initSideMenu();


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void initBannerAd() {
        try {
            // The null check keeps repeated showMainLayout calls from stacking more banners;
            // featuresEnabled false skips ads completely.
            if (bannerView == null && featuresEnabled) {
                bannerView = new BannerAdView(this, mainLayout, !adEnabled);
                bannerView.load();
                bannerView.setOffset(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void hideSideMenu() {
        try {
            // Safe to call before initSideMenu has run; it does nothing until the menu exists.
            if (sideMenu != null)
                sideMenu.hide();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 사이드 메뉴 객체 만들기
    private void initSideMenu() throws Exception {
        if(!featuresEnabled)
            return;

        if (sideMenu != null)
            return;

        sideMenu = new SideMenu(this, mainLayout);
        sideMenu.closeAction = new TarotUtils.ActionHolder();
        sideMenu.closeAction.listener = new TarotUtils.ActionListener() {
            @Override
            public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                try {
                    closeApp();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        sideMenu.openAction = new TarotUtils.ActionHolder();
        sideMenu.openAction.listener = new TarotUtils.ActionListener() {
            @Override
            public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                try {
                    if (readingView != null)
                        readingView.resumeGame();
                    if (sideMenu != null)
                        sideMenu.hide();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        hideSideMenu();
    }


    /**
     * Looks up the input method service on first use. The target takes focus before showSoftInput,
     * since the keyboard attaches to the focused view.
     */
    void showKeyboard(EditText target) {
        if(target == null)
            return;

        try {
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }

            target.requestFocus();
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(target, 0);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the keyboard through the target's window token and leaves focus unchanged. A null
     * target or a missing input method service makes this do nothing.
     */
    void hideKeyboard(EditText target) {
        if(target == null)
            return;

        try {
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }

            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(target.getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Request codes 1 to 3 share one handler. Only API 23 and up with a non-empty result array is
     * handled, so an interrupted request with empty results does nothing, not even for code 1.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            switch (requestCode) {

                case 1:
                case 2:
                case 3: {
                    if (Build.VERSION.SDK_INT >= 23 && grantResults.length > 0) {

                        // The loop stops at the first denied permission. For example, with results
                        // {GRANTED, DENIED} index 1 is examined and then the loop ends.
                        for (int i = 0; i < grantResults.length; i++) {
                            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                // A false rationale after a denial means the user chose not to be
                                // asked again. For code 3 the only remaining route is the app's
                                // system settings page.
                                boolean showRationale = shouldShowRequestPermissionRationale(permissions[i]);

                                // 다시는 요청하지 않는 모드라면 아래와 같이 다이얼로그를 띄워서
                                // 사용자가 직접 수동으로 권한을 줘야할 수 있도록 알려준다.
                                if (!showRationale) {
                                    if (requestCode == 3) {
                                        ConfirmDialog dlg = new ConfirmDialog(activityRef);
                                        dlg.options = new DialogOptions();
                                        dlg.options.action = new DialogOptions.ClickAction() {
                                            @Override
                                            public void onEvent() {
                                                try {
                                                    // Opens this package's details screen in system
                                                    // settings, where the user can grant the permission
                                                    // by hand.
                                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                                            .setData(Uri.parse("package:" + activityRef.getPackageName()));
                                                    activityRef.startActivity(intent);
                                                } catch(Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        };

                                        dlg.show(true, 0, "권한 설정", "이 기능을 사용하려면 \"\" 권한이 필요합니다.\n다음에 나오는 앱 설정 화면에서 \"권한\"으로 들어간 후 \"\" 권한을 허용해 주세요.\n(You need the \"\" permission to use this feature.\nIn the app settings screen that follows, go to \"Permissions\" and allow \"\" permissions.)", "다음(next)", "취소(cancel)");

                                    }
                                }

                                // This break leaves only the for loop; control continues to the
                                // requestCode 1 check below.
                                break;
                            }
                        }

                        // Code 1 is the storage request from requestStoragePermissions. The main
                        // layout is shown whether that permission was granted or denied.
                        if(requestCode == 1) {
                            showMainLayout();
                        }
                    }
                    break;
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }


    // 외부브라우저로 웹페이지 열기
    public void openUrl(String url) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * While a board exists, its main menu is built in place of a dialog, and the dialog created
     * above is never shown. Without a board, confirming closes the app and cancelling resumes a
     * paused board view.
     */
    void showExitDialog() throws Exception
    {
        // 다이얼로그 띄우기
        ConfirmDialog dlg = new ConfirmDialog(this);
         if (readingView != null && readingView.board != null) {
             readingView.buildMainMenu();
         } else
          {
            dlg.options = new DialogOptions();
            dlg.options.action = new DialogOptions.ClickAction() {
                @Override
                public void onEvent() {
                    try {
                        closeApp();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            dlg.negative = new DialogOptions();
            dlg.negative.action = new DialogOptions.ClickAction() {
                @Override
                public void onEvent() {
                    try {
                        if (readingView != null && readingView.paused) {
                            readingView.resumeGame();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            if(useEnglish) {
                dlg.show (true, 0, "App exit menu", "Are you sure you want to quit the app?", "Quit", "Cancel");
            }
            else {
                dlg.show (true, 0, "앱종료 메뉴", "앱을 종료하시겠습니까?", "* 종 료 *", "[ 취 소 ]");
            }
        }
    }

    /**
     * Without a side menu this returns without doing anything. Otherwise it pauses the board view
     * and routes the exit through the side menu's close.
     */
    void requestExit() throws Exception
    {
        exitPending = false;

        if (sideMenu == null)
            return;

        try {

            if(readingView != null)
                readingView.pauseGame();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // 사이드 메뉴가 남아있는 경우라면 먼저 사이드 메뉴가 제거되도록 한다.
        sideMenu.dismissAction = new TarotUtils.ActionHolder();
        sideMenu.dismissAction.listener = new TarotUtils.ActionListener() {
            @Override
            public void onTouchEvent(TarotUtils.ArgBundle<Object> args) {
                try {
                    if(exitPending) {
                        exitPending = false;
                        showExitDialog();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        // False from tryClose means there was nothing to close, so the dialog is shown now. True
        // leaves the dialog to the dismiss callback above.
        if(!sideMenu.tryClose(useEnglish)) {
            showExitDialog();
        }
    }

    // 뒤로가기 키 눌렀을때의 반응을 처리한다.
    void handleBackPress() throws Exception {
        if(readingView != null && readingView.board != null)
            readingView.buildMainMenu();
        else if(sideMenu != null) {
            if (sideMenu.isOpen) {
                sideMenu.close();
                showExitDialog();
            }
            else {
                requestExit();
            }
        }
        else {
            showExitDialog();
        }
    }

    /**
     * Queries the content provider and returns the first row's DISPLAY_NAME column.
     * Try-with-resources closes the cursor on every path.
     */
    String getDisplayName(Uri uri) throws Exception
    {
        try (Cursor returnCursor = getContentResolver().query(uri, null, null, null, null)) {
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            returnCursor.moveToFirst();
            return returnCursor.getString(nameIndex);
        }
    }

    /**
     * Multi-select results arrive as ClipData, and a single pick arrives in getData. Each
     * PickedFile holds an open stream that the receiver reads and closes. Null input, or any
     * failure after the error message is shown, returns null.
     */
    TarotUtils.PickedFile[] readPickedFiles(Intent data)
    {
        try {
            if (data == null)
            {
                appSession.log("canceled: data is null");
                return null;
            }

            ContentResolver cr = getContentResolver();
            ClipData clip = data.getClipData();

            if (clip != null) {
                TarotUtils.PickedFile[] out = null;
                int count = clip.getItemCount();
                // A ClipData with zero items returns null rather than an empty array.
                if (count > 0) {
                    out = new TarotUtils.PickedFile[count];
                    for (int i = 0; i < count; i++) {
                        ClipData.Item item = clip.getItemAt(i);
                        Uri selected = item.getUri();
                        out[i] = new TarotUtils.PickedFile();
                        out[i].name = getDisplayName(selected);
                        // The type is the display name's extension, not the content provider's
                        // MIME type.
                        out[i].extension = TarotUtils.getExtension(out[i].name);
                        Cursor returnCursor = cr.query(selected, null, null, null, null);
                        returnCursor.moveToFirst();
                        returnCursor.close();
                        // The stream is opened last, after the name lookups that could throw.
                        out[i].stream = cr.openInputStream(selected);
                    }
                }

                return out;
            } else {

                Uri selected = data.getData();
                TarotUtils.PickedFile[] out = new TarotUtils.PickedFile[1];
                out[0] = new TarotUtils.PickedFile();
                out[0].name = getDisplayName(selected);
                out[0].extension = TarotUtils.getExtension(out[0].name);
                Cursor returnCursor = cr.query(selected, null, null, null, null);
                returnCursor.moveToFirst();
                returnCursor.close();
                out[0].stream = cr.openInputStream(selected);
                return out;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            appSession.showError(ex.getMessage());
        }

        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try {
            // Non-OK results are ignored. The board view may still get null if readPickedFiles
            // failed.
            if (requestCode == requestPickFiles) {
                if (resultCode == RESULT_OK) {
                    TarotUtils.PickedFile[] out = readPickedFiles(data);
                    if (readingView != null)
                        readingView.onBackupSelected(out);
                }
            }
            else if (requestCode == requestPickImage) {
                if (resultCode == RESULT_OK) {
                    TarotUtils.PickedFile[] out = readPickedFiles(data);
                    if (readingView != null)
                        readingView.onImageSelected(out);
                }
            }
            else if(appSession.resultHandler != null && appSession.resultHandler.requestCode == requestCode) {
                if (resultCode == RESULT_OK) {
                    if(data != null) {
                        appSession.resultHandler.onResult(data);
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	@Override
	public void onBackPressed() {
        try {

            // Set before dispatch. requestExit clears it again, and the other branches of
            // handleBackPress leave it set.
            exitPending = true;

            handleBackPress();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
	}


    @Override
	protected void onPause() {
        try {
            super.onPause();

            if(bannerView != null)
                bannerView.onPause();

            // Rendering stops while the activity is not in the foreground and restarts in
            // onResume; the banner gets the matching pause and resume calls.
            if (readingView != null)
                readingView.stopRendering();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
	}

    @Override
	protected void onResume() {
        try {
            super.onResume();
            if (readingView != null)
                readingView.startRendering();

            if(bannerView != null)
                bannerView.onResume();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
	}

   @Override
   protected void onDestroy() {
        try {
             super.onDestroy();

            // The banner is the only thing torn down here. The board view is released only through
            // closeApp.
            if (bannerView != null)
                bannerView.destroy();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Releases the board view even if a later step fails. Its own try keeps a failing release from
     * stopping finish.
     */
    public void closeApp() throws Exception {

        // readingView를 해제하고 null화 하도록 한다.
        try {
            if (readingView != null) {
                readingView.release();
                readingView = null;
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        try {
            finish();
            // Ends the whole process right after finish, so later lifecycle callbacks may not run.
            System.exit(0);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Accepts any MIME type. The result arrives in onActivityResult under requestPickFiles and
     * goes to the board view's backup handler.
     */
    public void pickFiles(boolean allowMultiple) throws Exception
    {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        if(allowMultiple)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        startActivityForResult(
                intent,
                requestPickFiles
        );
    }

    /**
     * Single-selection picker; the result is routed to the board view's image handler.
     */
    public void pickImage() throws Exception
    {
        Intent intent = new Intent();
        // Accepts any content type. The type is later taken from the display name's extension.
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(
                intent,
                requestPickImage
        );
    }

    /**
     * Shows a one-button notice about the optional storage permission. The permission array
     * travels in the dialog's argument bundle, and tapping the button requests it with code 1,
     * whose result handler then shows the main layout. Below API 23 the tap does nothing.
     */
    void requestStoragePermissions(String[] permissions) {
        try {

            ConfirmDialog dlg = new ConfirmDialog(activityRef);
            dlg.options = new DialogOptions();
            dlg.options.args = new TarotUtils.ArgBundle<>();
            dlg.options.args.add(permissions);
            dlg.options.argAction = new DialogOptions.ArgClickAction() {
                @Override
                public void onEvent(TarotUtils.ArgBundle<Object> args) {
                    try {
                        String[] perms = (String[]) args.get(0);
                        if (Build.VERSION.SDK_INT >= 23) {
                            requestPermissions(perms, 1);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            dlg.show(true, 0, "접근 권한 고지서\n(Access Permission Notice)", "[선택적 접근 권한]\n항목 : 저장 권한\n이유 : 앱 설정 및 스프레드 저장 용도\n다음에 나오는 저장 권한의 허용 여부를 선택해 주십시오.\n\n[Optional access permission]\nItem: Storage permission\nReason: App settings and for saving spreads\nSelect whether to allow the following storage permission.", "다음(next)");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With null or empty contents the built-in terms text is shown. Declining closes the app.
     */
    void showAgreement(String contents, String[] permissions) {
        try {

            // 약관안내창 띄우기
            if(TarotUtils.isEmpty(contents))
                contents = getAgreementText();
            ConfirmDialog dlg = new ConfirmDialog(activityRef);
            dlg.options = new DialogOptions();
            dlg.options.args = new TarotUtils.ArgBundle<>();
            dlg.options.args.add(permissions);
            dlg.options.argAction = new DialogOptions.ArgClickAction() {
                @Override
                public void onEvent(TarotUtils.ArgBundle<Object> args) {
                    try {

                        // If permissions were passed, accepting leads to the storage permission
                        // notice and no marker is written on that path. With null permissions it
                        // writes byte 1 to agreed.dat and shows the main layout at once.
                        String[] perms =  (args != null) ? (String[]) args.get(0) : null;
                        if (perms != null) {
                            requestStoragePermissions(perms);
                        }
                        else {
                            TarotUtils.writeByte((byte)1, appSession.dataDir, "agreed.dat", 0);
                            showMainLayout();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            dlg.negative = new DialogOptions();
            dlg.negative.action = new DialogOptions.ClickAction() {
                @Override
                public void onEvent() {
                    try {
                        closeApp();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            dlg.show(true, 0, "이용약관", contents, "( 동 의 )", "앱종료");

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Returns the fixed Korean terms of service shown by showAgreement when the caller supplies no
     * text of its own.
     */
    String getAgreementText() {
        return "제1장 총칙\n" +
                "\n" +
                "제1조 (목적) 이 약관은 Example Studio(이하 “회사”라 합니다)가 모바일 기기를 통해 제공하는 서비스 및 이에 부수하는 네트워크, 웹사이트, 기타 서비스(이하 “서비스”라 합니다)의 이용에 대한 회사와 서비스 이용자의 권리ㆍ의무 및 책임사항, 기타 필요한 사항을 규정함을 목적으로 합니다.\n" +
                "\n" +
                "제2조 (용어의 정의) ① 이 약관에서 사용하는 용어의 정의는 다음과 같습니다.\n" +
                " 1. “회사”라 함은 모바일 기기를 통하여 서비스를 제공하는 사업자를 의미합니다.\n" +
                " 2. “회원”이란 이 약관에 따라 이용계약을 체결하고, 회사가 제공하는 서비스를 이용하는 자를 의미합니다.\n" +
                " 3. “임시회원”이란 일부 정보만 제공하고 회사가 제공하는 서비스의 일부만 이용하는 자를 의미합니다.\n" +
                " 4. “모바일 기기”란 콘텐츠를 다운로드 받거나 설치하여 사용할 수 있는 기기로서, 휴대폰, 스마트폰, 휴대정보단말기(PDA), 태블릿 등을 의미합니다. \n" +
                " 5. “콘텐츠”란 모바일 기기로 이용할 수 있도록 회사가 서비스 제공과 관련하여 디지털 방식으로 제작한 유료 또는 무료의 내용물 일체(게임 및 네트워크 서비스, 애플리케이션, 게임 머니, 게임 아이템 등)를 의미합니다. \n" +
                " 6. “오픈마켓”이란 모바일 기기에서 게임 콘텐츠를 설치하고 결제할 수 있도록 구축된 전자상거래 환경을 의미합니다.\n" +
                " 7.  “애플리케이션”이란 회사가 제공하는 서비스를 이용하기 위하여 모바일 기기를 통해 다운로드 받거나 설치하여 사용하는 프로그램 일체를 의미합니다.\n" +
                "② 이 약관에서 사용하는 용어의 정의는 본 조 제1항에서 정하는 것을 제외하고는 관계법령 및 서비스별 정책에서 정하는 바에 의하며, 이에 정하지 아니한 것은 일반적인 상 관례에 따릅니다.\n" +
                "\n" +
                "\n" +
                "제3조 (약관의 효력 및 변경) ① 회사는 이 약관의 내용을 회원이 알 수 있도록 서비스 내 또는 그 연결화면에 게시합니다.\n" +
                "② 회사가 약관을 개정할 경우에는 적용일자 및 개정내용, 개정사유 등을 명시하여 최소한 그 적용일 7일 이전부터 서비스 내 또는 그 연결화면에 게시하여 회원에게 공지합니다. 다만, 변경된 내용이 회원에게 불리하거나 중대한 사항의 변경인 경우에는 그 적용일 30일 이전까지 본문과 같은 방법으로 공지합니다. 이 경우 개정 전 내용과 개정 후 내용을 명확하게 비교하여 회원이 알기 쉽도록 표시합니다.\n" +
                "③ 회사가 약관을 개정할 경우 개정약관 공지 후 개정약관의 적용에 대한 회원의 동의 여부를 확인합니다. 회사는 제2항의 공지 또는 통지를 할 경우 회원이 개정약관에 대해 동의 또는 거부의 의사표시를 하지 않으면 동의한 것으로 볼 수 있다는 내용도 함께 공지 또는 통지를 하며, 회원이 이 약관 시행일까지 거부의 의사표시를 하지 않는다면 개정약관에 동의한 것으로 볼 수 있습니다. 회원이 개정약관에 대해 동의하지 않는 경우 회사 또는 회원은 서비스 이용계약을 해지할 수 있습니다. \n" +
                "④ 회사는 회원이 회사와 이 약관의 내용에 관하여 질의 및 응답을 할 수 있도록 조치를 취합니다.\n" +
                "⑤ 회사는 「전자상거래 등에서의 소비자보호에 관한 법률」, 「약관의 규제에 관한 법률」, 「게임산업진흥에 관한 법률」, 「정보통신망이용촉진 및 정보보호 등에 관한 법률」, 「콘텐츠산업진흥법」 등 관련 법령에 위배하지 않는 범위에서 이 약관을 개정할 수 있습니다.\n" +
                " \n" +
                "제4조 (약관 외 준칙) 이 약관에서 정하지 아니한 사항과 이 약관의 해석에 관하여는 「전자상거래 등에서의 소비자보호에 관한 법률」,「약관의 규제에 관한 법률」,「게임산업진흥에 관한 법률」,「정보통신망이용촉진 및 정보보호 등에 관한 법률」,「콘텐츠산업진흥법」 등 관련 법령 또는 상 관례에 따릅니다.\n" +
                "\n" +
                "제5조 (운영정책) ① 약관을 적용하기 위하여 필요한 사항과 약관에서 구체적 범위를 정하여 위임한 사항을 서비스 운영정책(이하 “운영정책”이라 합니다)으로 정할 수 있습니다. \n" +
                "② 회사는 운영정책의 내용을 회원이 알 수 있도록 서비스 내 또는 그 연결화면에 게시합니다. \n" +
                "\n" +
                "\n" +
                "제6조 (회사의 의무) ① 회사는 관련 법령, 이 약관에서 정하는 권리의 행사 및 의무의 이행을 신의에 따라 성실하게 준수합니다.\n" +
                "② 회사는 계속적이고 안정적인 서비스의 제공을 위하여 서비스 개선을 하던 중 설비에 장애가 생기거나 데이터 등이 멸실․훼손된 때에는 천재지변, 비상사태, 현재의 기술로는 해결이 불가능한 장애나 결함 등 부득이한 사유가 없는 한 지체 없이 이를 수리 또는 복구하도록 최선의 노력을 다합니다.\n" +
                "\n" +
                "제7조 (회사의 면책) ① 회사는 천재지변 또는 이에 준하는 불가항력으로 인하여 서비스를 제공할 수 없는 경우가 생길 수 있습니다.\n" +
                "② 회사는 서비스용 설비의 보수, 교체, 정기점검, 공사 등 기타 이에 준하는 사유로 발생한 손해에 대하여 책임을 지지 않습니다.\n" +
                "③ 회사는 회원의 고의 또는 과실로 인한 서비스 이용의 장애에 대하여는 책임을 지지 않습니다.\n" +
                "④ 회사는 무료로 제공되는 서비스 이용과 관련하여 회원에게 발생한 손해에 대해서는 책임을 지지 않습니다.\n" +
                "⑤ 회사는 회원이 서비스를 이용하여 기대하는 이익을 얻지 못하거나 상실한 것에 대하여 책임을 지지 않습니다.\n" +
                "⑥ 회원이 모바일 기기의 변경, 모바일 기기의 번호 변경, 운영체제(OS) 버전의 변경, 해외 로밍, 통신사 변경 등으로 인해 콘텐츠 전부나 일부의 기능을 이용할 수 없는 경우 회사는 이에 대해 책임을 지지 않습니다.\n" +
                "⑦ 회원이 회사가 제공하는 콘텐츠나 이용정보를 삭제한 경우 회사는 이에 대해 책임을 지지 않습니다.\n" +
                "제8조 (회원의 의무) ① 회원은 회사에서 제공하는 서비스의 이용과 관련하여 다음 각 호에 해당하는 행위를 해서는 안 됩니다.\n" +
                " 1. 회사의 직원이나 운영자를 가장하거나 타인의 명의를 도용하여 글을 게시하거나 메일을 발송하는 행위, 타인으로 가장하거나 타인과의 관계를 허위로 명시하는 행위\n" +
                " 2. 타인을 기망하여 이득을 취하는 행위, 회사의 서비스의 이용과 관련하여 타인에게 피해를 입히는 행위\n" +
                " 3. 회사나 타인의 지적재산권 또는 초상권을 침해하는 행위, 타인의 명예를 훼손하거나 손해를 가하는 행위\n" +
                " 4. 법령에 의하여 전송 또는 게시가 금지된 정보(컴퓨터 프로그램)나 컴퓨터 소프트웨어⋅하드웨어 또는 전기통신장비의 정상적인 작동을 방해⋅파괴할 목적으로 고안된 바이러스⋅컴퓨터 코드⋅파일⋅프로그램 등을 고의로 전송⋅게시⋅유포 또는 사용하는 행위\n" +
                " 5. 회사로부터 특별한 권리를 부여 받지 않고 애플리케이션을 변경하거나, 애플리케이션에 다른 프로그램을 추가⋅삽입하거나, 서버를 해킹⋅역설계하거나, 소스 코드나 애플리케이션 데이터를 유출⋅변경하거나, 별도의 서버를 구축하거나, 웹사이트의 일부분을 임의로 변경⋅도용하여 회사를 사칭하는 행위\n" +
                " 6. 그 밖에 관련 법령에 위반되거나 선량한 풍속 기타 사회통념에 반하는 행위 \n" +
                "\n" +
                "\n" +
                "제9조 (서비스의 제공) \n" +
                "① 회사는 회원에게 서비스를 제공할 때 이 약관에 정하고 있는 서비스를 포함하여 기타 부가적인 서비스를 함께 제공할 수 있습니다.\n" +
                "\n" +
                "제10조 (서비스의 이용) \n" +
                "① 회사는 모바일 기기를 위한 전용 애플리케이션 또는 네트워크를 이용하여 서비스를 제공합니다. 회원은 애플리케이션을 다운로드 설치하여 서비스를 이용할 수 있습니다.\n" +
                "② 다운로드하여 설치한 애플리케이션 또는 네트워크를 통해 이용하는 서비스의 경우에는 모바일 기기 또는 이동통신사의 특성에 맞도록 제공됩니다. 모바일 기기의 변경․번호 변경 또는 해외 로밍의 경우에는 콘텐츠의 전부 또는 일부의 이용이 불가능할 수 있으며, 이 경우 회사는 책임을 지지 않습니다.\n" +
                "\n" +
                "제11조 (서비스의 변경 및 중단) ① 회사는 원활한 서비스 제공을 위해 운영상 또는 기술상의 필요에 따라 서비스를 변경할 수 있습니다.\n" +
                "\n" +
                "제12조 (광고의 제공) ① 회사는 서비스의 운영과 관련하여 서비스 내에 광고를 게재할 수 있습니다. \n" +
                "② 회사가 제공하는 서비스 중의 배너 또는 링크 등을 통해 타인이 제공하는 광고나 서비스에 연결될 수 있습니다. \n" +
                "③ 제2항에 따라 타인이 제공하는 광고나 서비스에 연결될 경우 해당 영역에서 제공하는 서비스는 회사의 서비스 영역이 아니므로 회사가 신뢰성, 안정성 등을 보장하지 않으며, 그로 인한 회원의 손해에 대하여도 회사는 책임을 지지 않습니다.\n" +
                "\n" +
                "제13조 (계약 해지 등) ① 회원은 언제든지 서비스 이용을 원하지 않는 경우 앱 삭제를 통해 이용계약을 해지할 수 있습니다. 앱 삭제로 인해 회원이 서비스 내에서 보유한 앱 이용정보는 모두 삭제되어 복구가 불가능하게 됩니다.\n" +
                "② 회사는 회원이 이 약관 및 그에 따른 운영정책, 서비스 정책에서 금지하는 행위를 하는 등 본 계약을 유지할 수 없는 중대한 사유가 있는 경우에는 상당한 기간 전에 최고하고 기간을 정하여 서비스 이용을 중지하거나 이용계약을 해지할 수 있습니다.";
    }



}
