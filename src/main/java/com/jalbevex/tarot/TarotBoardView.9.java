package com.jalbevex.tarot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TarotBoardView extends SurfaceView implements SurfaceHolder.Callback
{
	
	public boolean english;
	MainActivity context;
	AppContext host;
	
	ViewFactory viewFactory;
	public TarotScene.SpriteContainer board;
	int viewWidth;
	int viewHeight;
	String label;
	DialogHelper popup;
	DialogHelper selectionDialog;
	DialogHelper confirmDialog;
	DialogHelper restoreDialog;
	DialogHelper cardBack;
	int tableWidth;
	int tableHeight;
	
	
	
//	一一一一一一一一一一一一一一一一一 backup 一一一一一一一一一一一一一一一一
	void restoreFromBackup(final Util.PickedFile file)
	{
		try
		{
			label = english
				? "backup file is being read.\nPlease wait...\n"
				: "백업 파일을 읽고 있습니다.\n잠시 기다려 주십시오...\n";
			
			showProgress(label);		
	
			Util.BackgroundTask task = new Util.BackgroundTask();
			task.holder = new Util.ActionHolder();
			task.holder.args = new Util.ArgBundle<Object>();
			task.holder.args.put(0, file);
			task.holder.listener = new Util.ActionListener()
			{
				@Override
				public void onTouchEvent(Util.ArgBundle<Object> args)
				{
					try
					{
						Util.PickedFile file = (Util.PickedFile)getArg(args, 0);
						
						String tag = file.name;
						String fileName = file.fileName;
						
						// Only a "zip" tag with exactly the backup file name gets past these
						// checks. Any other choice shows an error and writes nothing.
						if(Util.isEqual(tag,"zip"))
						{
							if(Util.isEqual(fileName,"tarot_user_spread.zip"))
							{
								byte[] bytes = readAllBytes(file.stream);
								if(bytes != null)
								{
									// The picked stream is copied into dataDir first because
									// ZipFile and extract work on a file path, not on a stream.
									final String backup = host.dataDir + "restore.zip";
									
									String err = Util.writeBytes(true,bytes,host.dataDir,"restore.zip",0L);
									if(Util.isError(err)) { host.showError(err); return; }
									
									if(Util.exists(backup))
									{
										String userSpreadPath = host.dataDir + "usp.dat";
										
										// Validated against dataDir before extracting, so a bad
										// archive throws into handleError with the old usp.dat
										// still in place.
										checkZipEntries(backup,host.dataDir);
										
										// 기존의 데이터는 일단 지운다.
										if(Util.exists(userSpreadPath)) Util.deleteFile(userSpreadPath);
										ZipWriter zip = new ZipWriter();
										zip.extract(backup,host.dataDir);

										// usp.dat 압축을 풀어 USP 디렉토리의 목록 갱신
										if(Util.exists(userSpreadPath))
										{
											// usp.dat is itself an archive and is unpacked into
											// USP/, so it is checked against that directory and
											// not against dataDir.
											checkZipEntries(userSpreadPath,host.dataDir + "USP/");
											zip.extract(userSpreadPath,host.dataDir + "USP/");
											// The copied restore.zip is removed only on full
											// success. On any failure it stays in dataDir until
											// the next restore overwrites it.
											Util.deleteFile(backup);
											
											DialogHelper old = restoreDialog;
											
											// Cleared before buildSpreadList so the list is built
											// with a fresh dialog, while the old one is still
											// passed in.
											restoreDialog = null;
											buildSpreadList(old);
											
											if(english) host.showInfo("success!\nRestoration is complete.");
											else host.showInfo("성공!\n복원이 완료되었습니다.");
										}
										else host.showMessageId(3423);
									}
									else host.showMessageId(3424);
								}
								else host.showMessageId(3425);
							}
							else
								if(english)
								host.showError("Only the \"tarot_user_spread.zip\" backup file can be selected");
								else host.showError("tarot_user_spread.zip 백업 파일만 선택할 수 있습니다");
						}
						else 
							if(english)
							host.showError("You can only select zip file");
							else host.showError("zip 파일만 선택할 수 있습니다");
					}
					catch(Exception e) { handleError(e); }
					finally
					{
						// Closes the progress popup shown before the task on every path, including
						// errors and early returns.
						if(popup != null) { popup.release(); popup = null; }
					}
				}
			};
			task.run();
		}
		catch(Exception e) { handleError(e); }
	}
	
	
	/**
	 * Rejects any archive with an entry that would resolve outside baseDir, and does so before
	 * anything is written. Both paths are canonicalised, so "..", "." and symlinks in baseDir are
	 * resolved first. For example, with baseDir "/d/app" the entry "../x" resolves to "/d/x" and
	 * throws.
	 */
	private static void checkZipEntries(String zipPath, String baseDir) throws IOException
	{
		String basePath = new File(baseDir).getCanonicalPath();
		// The trailing separator keeps a sibling such as "/d/app2" from passing a plain
		// startsWith("/d/app") test.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		ZipFile zipFile = new ZipFile(zipPath);
		try
		{
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while(entries.hasMoreElements())
			{
				String name = entries.nextElement().getName();
				String target = new File(basePath, name).getCanonicalPath();
				// An entry that resolves to baseDir itself, such as "./", is allowed.
				if(!target.equals(basePath) && !target.startsWith(prefix))
					throw new IOException("Invalid zip entry: " + name);
			}
		}
		finally { zipFile.close(); }
	}
	
	
	void importTableImage(Util.PickedFile file)
	{		
		try
		{
			Bitmap bitmap = BitmapFactory.decodeStream(file.stream);		
			final Bitmap scaled = Util.scaleBitmap(bitmap,tableWidth,tableHeight);
			
			// A null scaled bitmap means the stream could not be used as an image. Nothing is
			// shown or saved in that case.
			if(scaled == null) { host.showError("잘못된 이미지입니다"); return; }
			
			int w,h; Bitmap byteCopy;
			
			// The preview is scaled from the view size, separately from the table-sized bitmap
			// that is applied and saved.
			w = percentOf(viewWidth,50);
			h = percentOf(viewHeight,30);
			
			byteCopy = Util.scaleBitmap(bitmap,w,h);
			
			DialogHelper dialog = new DialogHelper(context);
			
			View view1 = viewFactory.createImageView(byteCopy);
			
			View view2 = viewFactory.createTextView("이 이미지를 테이블 이미지로 사용하시겠습니까?");
			
			dialog.positiveCallback = new Util.ActionHolder();
			dialog.positiveCallback.listener = new Util.ActionListener()
			{
				@Override
				public void onTouchEvent(Util.ArgBundle<Object> args)
				{
					try
					{	
						Bitmap bitmap = (Bitmap)getArg(args,1);
												
						board.setBitmapNonNull(bitmap);	
												
						Util.saveBitmap(bitmap,host.dataDir,"usrtbl",100);					
						if(english) host.showSuccess("Success: Table changed");
						else host.showSuccess("성공: 테이블 변경");
						
						if(cardBack != null) {cardBack.release(); cardBack = null;}
						if(selectionDialog != null) {selectionDialog.release(); selectionDialog = null;}
						if(confirmDialog != null) { confirmDialog.release(); confirmDialog = null; }
					}
					catch(Exception e){e.printStackTrace();}
				}
			};
			dialog.positiveCallback.args = new Util.ArgBundle<>();
			// Key 1 must match the getArg(args,1) in the positive callback.
			dialog.positiveCallback.args.put(1,scaled);
			
			dialog.showViewDialog(true,0,"테이블 이미지 확인","(* 적 용 )","[ 취 소 ]",null,new View[]{view1,view2});
		}
		catch(Exception e) { handleError(e); }
	}
	

//	一一一一一一一一一一一一一一一一一 on ... 一一一一一一一一一一一一一一一一

	public void onBackupSelected(Util.PickedFile files[])
	{
		try
		{
			// Only the first picked file is used. A null or empty selection falls through to the
			// cancel message.
			if(files != null && files.length > 0 && files[0] != null)
			{ restoreFromBackup(files[0]); return; }
		}
		catch(Exception e) { e.printStackTrace(); host.showError(e.getMessage()); }
		
		if(english) host.showInfo("Canceled: no backup file selected");
		else host.showInfo("취소됨: 백업 파일이 선택되지 않았습니다");
	}
	
	
	public void onImageSelected(Util.PickedFile files[])
	{
		try
		{
			if(files != null && files.length > 0 && files[0] != null)
			{ importTableImage(files[0]); return; }
		}
		catch(Exception e) { e.printStackTrace(); host.showError(e.getMessage()); }
		
		if(english) host.showInfo("Canceled: no image file selected");
		else host.showInfo("취소됨: 이미지 파일이 선택되지 않았습니다");
		}
	
	

//	一一一一一一一一一一一一一一一一一 dialogs 一一一一一一一一一一一一一一一一
	
	void showRestoreDialog() throws Exception
	{
		DialogHelper dialog = new DialogHelper(context);
		View views[] = new View[2];
		
		if(english) label = "If you previously backed up user spreads, you can restore them here";
		else label = "이전에 유저 스프레드를 백업했다면 이곳에서 복원할 수 있습니다";
		
		views[0] = viewFactory.createTextView(label);
		
		if(english) label = "tarot_user_spread.zip\nselect a backup file";
		else label = "tarot_user_spread.zip\n백업 파일 불러오기";
		
		Util.ActionDialog fileSelect = new Util.ActionDialog(context,label);
		fileSelect.init();
		fileSelect.callback = new Util.ActionHolder();
		fileSelect.callback.args = new Util.ArgBundle<>();
		// The dialog is passed as arg 0 so the listener can close it before the file picker opens.
		fileSelect.callback.args.put(0,dialog);
		fileSelect.callback.listener = new Util.ActionListener()
		{
			@Override
			public void onTouchEvent(Util.ArgBundle<Object> args)
			{
				try
				{
					// close this dialog, then open the file picker
					DialogHelper dialog = (DialogHelper)getArg(args,0);
					closeDialog(dialog);
					context.pickFiles(false);					
				}
				catch(Exception e) { handleError(e); }				
			}
		};
		
		views[1] = fileSelect.view;
		
		if(english) dialog.showViewDialog(false,0,"restore","cancel",null,null,views);
		else dialog.showViewDialog(false,0,"복원","[ 취 소 ]",null,null,views);		
	}
		
	
	
}
