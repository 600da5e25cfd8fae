/*
 * Builds Android AlertDialogs and shows them on the main thread in three shapes: a text message
 * with optional checkboxes and radio buttons, a vertical stack of views supplied by the caller,
 * and the same stack with list views wrapped for nested scrolling. Callers assign the public
 * ActionHolder fields before calling a show method. Each show method fills a fresh builder, wires
 * its buttons, and posts creation of the dialog 10 ms later, so the dialog field stays null until
 * that runnable runs. A button press gives its callback the values read from the input views, then
 * cancels the dialog and calls release(), which drops the context.
 */
package com.jalbevex.tarot;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

public class DialogHelper {
	/**
	 * Used for the builder and for every widget created here; release() sets it to null, so build
	 * no further dialog on this helper after a button press.
	 */
	private Context context;
	/**
	 * Replaced by each show call; the runnable posted by that call reads this field only when it
	 * runs, so no other show call or release() should come in between.
	 */
	private AlertDialog.Builder builder;
	/**
	 * Stays null until the posted runnable has created the dialog, so hide() and show() called
	 * before that do nothing.
	 */
	private AlertDialog dialog;
	/**
	 * Each button callback runs from its button's click before the dialog is cancelled, and
	 * release() releases and nulls all three. showChoiceDialog writes its checkbox and radio
	 * arrays into positiveCallback.args while it builds, so set this field before calling it.
	 */
	public TarotUtils.ActionHolder positiveCallback;
	public TarotUtils.ActionHolder negativeCallback;
	public TarotUtils.ActionHolder neutralCallback;
	/**
	 * Only the two view dialogs attach it, and only if it is non-null when the posted runnable
	 * runs; release() leaves this field and onDismissHandler in place.
	 */
	public TarotUtils.ActionHolder showCallback;
	/**
	 * Only showViewDialog attaches it. Because cancel() also dismisses a dialog, it runs after
	 * every button press as well as after a back-press dismissal.
	 */
	public TarotUtils.ActionHolder onDismissHandler;
	/**
	 * Each view dialog resets this to null and then sets it to its own views. Choice dialogs and
	 * release() leave it unchanged, so getInputValues can still read it after the dialog closes.
	 */
	private View[] currentViews;

	public DialogHelper(Context context) {
		this.context = context;
	}

	/**
	 * Every button handler calls this after its callback has returned, so a callback must read
	 * what it needs while it runs. The dialog field is cancelled and nulled, and each non-null
	 * button callback gets its own release() before being nulled. Exceptions are printed, not
	 * thrown.
	 */
	public void release() {
		try {
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			context = null;
			builder = null;
			if (positiveCallback != null) {
				positiveCallback.release();
				positiveCallback = null;
			}
			if (negativeCallback != null) {
				negativeCallback.release();
				negativeCallback = null;
			}
			if (neutralCallback != null) {
				neutralCallback.release();
				neutralCallback = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each showAlert overload forwards to the nine-argument showChoiceDialog with no icon,
	 * checkboxes or radios. A button is added only when TarotUtils.hasText accepts its label, so a
	 * null label leaves that button out.
	 */
	public void showAlert(boolean mandatory, String message, String btnText) {
		showChoiceDialog(mandatory, 0, null, message, btnText, null, null, null, null);
	}

	public void showAlert(boolean mandatory, String title, String message, String btnText) {
		showChoiceDialog(mandatory, 0, title, message, btnText, null, null, null, null);
	}

	public void showAlert(boolean mandatory, String title, String message, String btnText, String negtxt) {
		showChoiceDialog(mandatory, 0, title, message, btnText, negtxt, null, null, null);
	}

	public void showAlert(boolean mandatory, String title, String message, String btnText, String negtxt, String neutralTxt) {
		showChoiceDialog(mandatory, 0, title, message, btnText, negtxt, neutralTxt, null, null);
	}

	/**
	 * The checkboxes become rows under the message; there is no icon, title, neutral button or
	 * radio group.
	 */
	public void showChoiceDialog(boolean mandatory, String message, String btnText, String negtxt, String[] checkboxes) {
		showChoiceDialog(mandatory, 0, null, message, btnText, negtxt, null, checkboxes);
	}

	/**
	 * Passes null radios, so only checkboxes can appear.
	 */
	public void showChoiceDialog(boolean mandatory, int iconId, String title, String message, String btnText, String negtxt,
			String neutralTxt, String[] checkboxes) {
		showChoiceDialog(mandatory, iconId, title, message, btnText, negtxt, neutralTxt, checkboxes, null);
	}

	public void showViewDialog(boolean mandatory, int iconId, String title, String btnText, String negtxt, String neutralTxt,
			View[] views) {
		// Uses the same font scale of 1.4 that the full overload falls back to when it is given a
		// size of zero or less.
		final float textSize = TarotUtils.scaleFont(AppContext.getInstance().screenHeight, 1.4f);
		showViewDialog(mandatory, iconId, title, btnText, negtxt, neutralTxt, views, textSize);
	}

	/**
	 * Stacks the non-null views vertically inside a ScrollView and sets every TextView among them
	 * to one text size. On a button press it gathers input values in array order for that button's
	 * callback, then invokes it.
	 */
	public void showViewDialog(boolean mandatory, int iconId, String title, String btnText, String negtxt, String neutralTxt,
			final View[] views, float textSize) {
		try {
			builder = new AlertDialog.Builder(context);
			// With an icon, a null or empty title becomes a single space, so the title and icon
			// area is still set. Without an icon, a null title is skipped entirely, while an empty
			// title also becomes a space.
			if (iconId != 0) {
				builder.setIcon(iconId);
				if (TarotUtils.isEmpty(title))
					title = " ";
			}
			if (title != null) {
				if (TarotUtils.isEmpty(title))
					title = " ";
				builder.setTitle(title);
			}
			currentViews = null;
			if (views != null) {
				currentViews = views;
				final AppContext app = AppContext.getInstance();
				// A textSize of zero or less falls back to the 1.4 screen-height scale.
				if (textSize <= 0)
					textSize = TarotUtils.scaleFont(app.screenHeight, 1.4f);
				ScrollView scrollView = new ScrollView(context);
				// Left, top and right padding come from percentOf of the screen sizes with 2; the
				// bottom padding is 0.
				scrollView.setPadding(app.percentOf(app.screenWidth, 2), app.percentOf(app.screenHeight, 2), app.percentOf(app.screenWidth, 2), 0);
				LinearLayout linearLayout = new LinearLayout(context);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				WebView page = null;
				for (int i = 0; i < views.length; i++) {
					View view = views[i];
					if (view == null)
						continue;
					// EditText, CheckBox and RadioButton also extend TextView, so they get this
					// text size too.
					if (view instanceof TextView) {
						((TextView) view).setTextSize(textSize);
					}
					// When several WebViews are given, only the last one gets its height changed
					// below.
					if (views[i] instanceof WebView)
						page = (WebView) views[i];
					linearLayout.addView(views[i]);
				}
				scrollView.addView(linearLayout);
				builder.setView(scrollView);
				// When the page has layout params, its height is forced to percentOf(screenHeight,
				// 10).
				if (page != null) {
					ViewGroup.LayoutParams param = page.getLayoutParams();
					if (param != null) {
						param.height = app.percentOf(app.screenHeight, 10);
						page.setLayoutParams(param);
					}
				}
			}
			if (TarotUtils.hasText(btnText)) {
				// The dialog parameter of onClick hides the dialog field, so cancel() here acts on
				// the clicked dialog itself.
				builder.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Values are appended to any args the caller already set, in view
							// order. A DatePicker adds a date string, an EditText adds its text,
							// and a RadioGroup or CheckBox adds the view itself. Other views add
							// nothing.
							if (positiveCallback != null) {
								if (views != null) {
									for (int i = 0; i < views.length; i++) {
										View view = views[i];
										if (view == null)
											continue;
										if (view instanceof DatePicker) {
											DatePicker picker = (DatePicker) view;
											// The month from getMonth() starts at 0, so one is
											// added, and no zero padding is used: month index 0,
											// day 7 of year Y gives "Y.1.7".
											String date = picker.getYear() + "." + (picker.getMonth() + 1) + "." + picker.getDayOfMonth();
											if (positiveCallback.args == null)
												positiveCallback.args = new TarotUtils.ArgBundle<Object>();
											positiveCallback.args.add(date);
										} else if (view instanceof RadioGroup) {
											if (positiveCallback.args == null)
												positiveCallback.args = new TarotUtils.ArgBundle<Object>();
											positiveCallback.args.add(views[i]);
										} else if (view instanceof EditText) {
											Editable text = ((EditText) view).getText();
											if (text != null) {
												if (positiveCallback.args == null)
													positiveCallback.args = new TarotUtils.ArgBundle<Object>();
												positiveCallback.args.add(text.toString());
											}
										} else if (view instanceof CheckBox) {
											if (positiveCallback.args == null)
												positiveCallback.args = new TarotUtils.ArgBundle<Object>();
											positiveCallback.args.add(views[i]);
										}
									}
								}
								positiveCallback.invoke();
							}
							// The callback runs first, so it reads the views while the dialog is
							// still shown; release() then nulls this callback.
							dialog.cancel();
							release();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			if (TarotUtils.hasText(negtxt)) {
				// Mirrors the positive handler, but with negativeCallback.
				builder.setNegativeButton(negtxt, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (negativeCallback != null) {
								if (views != null) {
									for (int i = 0; i < views.length; i++) {
										View view = views[i];
										if (view == null)
											continue;

										if (view instanceof DatePicker) {
											DatePicker picker = (DatePicker) view;
											String date = picker.getYear() + "." + (picker.getMonth() + 1) + "." + picker.getDayOfMonth();
											if (negativeCallback.args == null)
												negativeCallback.args = new TarotUtils.ArgBundle<Object>();
											negativeCallback.args.add(date);
										} else if (view instanceof RadioGroup) {
											if (negativeCallback.args == null)
												negativeCallback.args = new TarotUtils.ArgBundle<Object>();
											negativeCallback.args.add(views[i]);
										} else if (view instanceof EditText) {
											Editable text = ((EditText) view).getText();
											if (text != null) {
												if (negativeCallback.args == null)
													negativeCallback.args = new TarotUtils.ArgBundle<Object>();
												negativeCallback.args.add(text.toString());
											}
										} else if (view instanceof CheckBox) {
											if (negativeCallback.args == null)
												negativeCallback.args = new TarotUtils.ArgBundle<Object>();
											negativeCallback.args.add(views[i]);
										}
									}
								}
								negativeCallback.invoke();
							}
							dialog.cancel();
							release();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			if (TarotUtils.hasText(neutralTxt)) {
				// Mirrors the positive handler, but with neutralCallback.
				builder.setNeutralButton(neutralTxt, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (neutralCallback != null) {
								if (views != null) {
									for (int i = 0; i < views.length; i++) {
										View view = views[i];
										if (view == null)
											continue;
										if (view instanceof DatePicker) {
											DatePicker picker = (DatePicker) view;
											String date = picker.getYear() + "." + (picker.getMonth() + 1) + "." + picker.getDayOfMonth();
											if (neutralCallback.args == null)
												neutralCallback.args = new TarotUtils.ArgBundle<Object>();
											neutralCallback.args.add(date);
										} else if (view instanceof RadioGroup) {
											if (neutralCallback.args == null)
												neutralCallback.args = new TarotUtils.ArgBundle<Object>();
											neutralCallback.args.add(views[i]);
										} else if (view instanceof EditText) {
											Editable text = ((EditText) view).getText();
											if (text != null) {
												if (neutralCallback.args == null)
													neutralCallback.args = new TarotUtils.ArgBundle<Object>();
												neutralCallback.args.add(text.toString());
											}
										} else if (view instanceof CheckBox) {
											if (neutralCallback.args == null)
												neutralCallback.args = new TarotUtils.ArgBundle<Object>();
											neutralCallback.args.add(views[i]);
										}
									}
								}
								neutralCallback.invoke();
							}
							dialog.cancel();
							release();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			// Builder setup runs on the calling thread, but create and show are posted to the main
			// looper with a 10 ms delay.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						dialog = builder.create();
						// When mandatory is true, the back key and outside touches cannot close
						// the dialog, so only a button can.
						if (mandatory)
							dialog.setCancelable(false);
						else
							dialog.setCancelable(true);
						// The listener is attached only if the callback is set at this point; the
						// inner null check covers a field cleared before the dialog shows.
						if (showCallback != null) {
							dialog.setOnShowListener(new DialogInterface.OnShowListener() {
								@Override
								public void onShow(DialogInterface dialog) {
									try {
										if (showCallback != null)
											showCallback.invoke();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
						if (onDismissHandler != null) {
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									try {
										if (onDismissHandler != null)
											onDismissHandler.invoke();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
						// Exceptions while creating or showing are printed, and the dialog field
						// may then be left null or not shown.
						dialog.show();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}, 10);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Works like showViewDialog, but uses a NestedScrollView, a fixed 1.5 font scale and no
	 * dismiss listener. Each ListView is replaced in the caller's array by a NestedScrollView
	 * wrapper, so later reads of views and currentViews see the wrapper and not the list.
	 */
	public void showScrollableViewDialog(boolean mandatory, int iconId, String title, String btnText, String negtxt, String neutralTxt,
			final View[] views) {
		try {
			builder = new AlertDialog.Builder(context);
			if (iconId != 0) {
				builder.setIcon(iconId);
				if (TarotUtils.isEmpty(title))
					title = " ";
			}
			if (title != null) {
				if (TarotUtils.isEmpty(title))
					title = " ";
				builder.setTitle(title);
			}
			currentViews = null;
			if (views != null) {
				currentViews = views;
				final AppContext app = AppContext.getInstance();
				NestedScrollView scrollView;
				LinearLayout linearLayout = new LinearLayout(context);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				scrollView = new NestedScrollView(context);
				scrollView.setNestedScrollingEnabled(true);
				scrollView.setPadding(app.percentOf(app.screenWidth, 2), app.percentOf(app.screenHeight, 2), app.percentOf(app.screenWidth, 2), 0);

				NestedScrollView ns;
				WebView page = null;
				for (int i = 0; i < views.length; i++) {
					if (views[i] == null)
						continue;
					if (views[i] instanceof TextView) {
						TextView text = (TextView) views[i];
						// The size is fixed here; there is no textSize parameter.
						text.setTextSize(TarotUtils.scaleFont(app.screenHeight, 1.5f));
					}
					if (views[i] instanceof WebView)
						page = (WebView) views[i];
					// Wrap list views so they can scroll inside the outer scroll view
					if (views[i] instanceof ListView) {
						ns = new NestedScrollView(context);
						// A ListView without layout params fills the width and wraps its height.
						ViewGroup.LayoutParams param = views[i].getLayoutParams();
						if (param == null)
							param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						// The wrapper copies the list's width and height, for example MATCH_PARENT
						// by WRAP_CONTENT when the list had no params.
						int width = param.width;
						int height = param.height;
						ns.setLayoutParams(new ViewGroup.LayoutParams(width, height));
						ns.setClipToPadding(false);
						ns.setNestedScrollingEnabled(true);
						ns.addView(views[i]);
						// Writing back into the array means the button handlers and getInputValues
						// skip this entry, since neither a ListView nor its wrapper adds a value.
						views[i] = ns;
					}
					linearLayout.addView(views[i]);
				}
				scrollView.addView(linearLayout);
				builder.setView(scrollView);
				if (page != null) {
					ViewGroup.LayoutParams param = page.getLayoutParams();
					if (param != null) {
						param.height = app.percentOf(app.screenHeight, 10);
						page.setLayoutParams(param);
					}
				}
			}
			if (TarotUtils.hasText(btnText)) {
				// Uses the same value gathering and close order as the positive handler in
				// showViewDialog.
				builder.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (positiveCallback != null) {
								if (views != null) {
									for (int i = 0; i < views.length; i++) {
										View view = views[i];
										if (view == null)
											continue;

										if (view instanceof DatePicker) {
											DatePicker picker = (DatePicker) view;
											String date = picker.getYear() + "." + (picker.getMonth() + 1) + "." + picker.getDayOfMonth();
											if (positiveCallback.args == null)
												positiveCallback.args = new TarotUtils.ArgBundle<Object>();
											positiveCallback.args.add(date);
										} else if (view instanceof RadioGroup) {
											if (positiveCallback.args == null)
												positiveCallback.args = new TarotUtils.ArgBundle<Object>();
											positiveCallback.args.add(views[i]);
										} else if (view instanceof EditText) {
											Editable text = ((EditText) view).getText();
											if (text != null) {
												if (positiveCallback.args == null)
													positiveCallback.args = new TarotUtils.ArgBundle<Object>();
												positiveCallback.args.add(text.toString());
											}
										} else if (view instanceof CheckBox) {
											if (positiveCallback.args == null)
												positiveCallback.args = new TarotUtils.ArgBundle<Object>();
											positiveCallback.args.add(views[i]);
										}
									}
								}
								positiveCallback.invoke();
							}
							dialog.cancel();
							release();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			if (TarotUtils.hasText(negtxt)) {
				// Mirrors the positive handler, but with negativeCallback.
				builder.setNegativeButton(negtxt, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (negativeCallback != null) {
								if (views != null) {
									for (int i = 0; i < views.length; i++) {
										View view = views[i];
										if (view == null)
											continue;

										if (view instanceof DatePicker) {
											DatePicker picker = (DatePicker) view;
											String date = picker.getYear() + "." + (picker.getMonth() + 1) + "." + picker.getDayOfMonth();
											if (negativeCallback.args == null)
												negativeCallback.args = new TarotUtils.ArgBundle<Object>();
											negativeCallback.args.add(date);
										} else if (view instanceof RadioGroup) {
											if (negativeCallback.args == null)
												negativeCallback.args = new TarotUtils.ArgBundle<Object>();
											negativeCallback.args.add(views[i]);
										} else if (view instanceof EditText) {
											Editable text = ((EditText) view).getText();
											if (text != null) {
												if (negativeCallback.args == null)
													negativeCallback.args = new TarotUtils.ArgBundle<Object>();
												negativeCallback.args.add(text.toString());
											}
										} else if (view instanceof CheckBox) {
											if (negativeCallback.args == null)
												negativeCallback.args = new TarotUtils.ArgBundle<Object>();
											negativeCallback.args.add(views[i]);
										}
									}
								}
								negativeCallback.invoke();
							}
							dialog.cancel();
							release();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			if (TarotUtils.hasText(neutralTxt)) {
				// Mirrors the positive handler, but with neutralCallback.
				builder.setNeutralButton(neutralTxt, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (neutralCallback != null) {
								if (views != null) {
									for (int i = 0; i < views.length; i++) {
										View view = views[i];
										if (view == null)
											continue;

										if (view instanceof DatePicker) {
											DatePicker picker = (DatePicker) view;
											String date = picker.getYear() + "." + (picker.getMonth() + 1) + "." + picker.getDayOfMonth();
											if (neutralCallback.args == null)
												neutralCallback.args = new TarotUtils.ArgBundle<Object>();
											neutralCallback.args.add(date);
										} else if (view instanceof RadioGroup) {
											if (neutralCallback.args == null)
												neutralCallback.args = new TarotUtils.ArgBundle<Object>();
											neutralCallback.args.add(views[i]);
										} else if (view instanceof EditText) {
											Editable text = ((EditText) view).getText();
											if (text != null) {
												if (neutralCallback.args == null)
													neutralCallback.args = new TarotUtils.ArgBundle<Object>();
												neutralCallback.args.add(text.toString());
											}
										} else if (view instanceof CheckBox) {
											if (neutralCallback.args == null)
												neutralCallback.args = new TarotUtils.ArgBundle<Object>();
											neutralCallback.args.add(views[i]);
										}
									}
								}
								neutralCallback.invoke();
							}
							dialog.cancel();
							release();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			Handler handler = new Handler(Looper.getMainLooper());
			// Creation is again delayed 10 ms on the main looper; onDismissHandler is not attached
			// here.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						dialog = builder.create();
						if (mandatory)
							dialog.setCancelable(false);
						else
							dialog.setCancelable(true);
						if (showCallback != null) {
							dialog.setOnShowListener(new DialogInterface.OnShowListener() {
								@Override
								public void onShow(DialogInterface dialog) {
									try {
										if (showCallback != null)
											showCallback.invoke();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 10);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the dialog object so show() can bring it back; after release() both methods do
	 * nothing.
	 */
	public void hide() {
		if (dialog != null)
			dialog.hide();
	}

	public void show() {
		if (dialog != null)
			dialog.show();
	}

	/**
	 * Reads the views of the last view dialog on demand, with the same per-type rules as the
	 * button handlers. Returns null when no view dialog has set currentViews or when none of the
	 * views adds a value.
	 */
	public TarotUtils.ArgBundle<Object> getInputValues() {
		if (currentViews == null)
			return null;
		TarotUtils.ArgBundle<Object> bundle = null;
		try {
			for (int i = 0; i < currentViews.length; i++) {
				View view = currentViews[i];
				if (view == null)
					continue;

				if (view instanceof DatePicker) {
					DatePicker picker = (DatePicker) view;
					// Same format as in the handlers: the month is shifted up from its zero-based
					// value and no part is zero-padded.
					String date = picker.getYear() + "." + (picker.getMonth() + 1) + "." + picker.getDayOfMonth();
					if (bundle == null)
						bundle = new TarotUtils.ArgBundle<Object>();
					bundle.add(date);
				} else if (view instanceof RadioGroup) {
					if (bundle == null)
						bundle = new TarotUtils.ArgBundle<Object>();
					// The RadioGroup itself is added, so the caller queries its checked button.
					bundle.add(currentViews[i]);
				} else if (view instanceof EditText) {
					Editable text = ((EditText) view).getText();
					if (text != null) {
						if (bundle == null)
							bundle = new TarotUtils.ArgBundle<Object>();
						bundle.add(text.toString());
					}
				} else if (view instanceof CheckBox) {
					if (bundle == null)
						bundle = new TarotUtils.ArgBundle<Object>();
					bundle.add(currentViews[i]);
				}

			}
		} catch (Exception e) {
			// On an exception, the values gathered before it are still returned.
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * Shows a text message, with an optional column of checkboxes and an optional radio group
	 * below it. The created boxes and buttons are not read back at click time; they reach the
	 * caller only through positiveCallback.args, slot 0 for the checkboxes and slot 1 for the
	 * radio buttons, so positiveCallback must be set before this call.
	 */
	public void showChoiceDialog(boolean mandatory, int iconId, String title, String message, String btnText, String negtxt,
			String neutralTxt, String[] checkboxes, String[] radios) {
		try {
			builder = new AlertDialog.Builder(context);
			if (iconId != 0) {
				builder.setIcon(iconId);
				if (TarotUtils.isEmpty(title))
					title = " ";
			}
			if (title != null) {
				if (TarotUtils.isEmpty(title))
					title = " ";
				builder.setTitle(title);
			}
			// An empty message becomes a single space, and the message is set only if it is
			// non-null after that step.
			if (TarotUtils.isEmpty(message))
				message = " ";
			if (message != null)
				builder.setMessage(message);
			LinearLayout linearLayout = null;
			if (checkboxes != null) {
				CheckBox[] boxes = new CheckBox[checkboxes.length];
				// One choice a row: the checkboxes, then the radio group.
				linearLayout = new LinearLayout(context);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				for (int i = 0; i < checkboxes.length; i++) {
					CheckBox box = new CheckBox(context);
					box.setText(checkboxes[i]);
					linearLayout.addView(box);
					boxes[i] = box;
				}
				// Without a positiveCallback at this point, the CheckBox array is created but not
				// handed to anyone.
				if (positiveCallback != null) {
					if (positiveCallback.args == null)
						positiveCallback.args = new TarotUtils.ArgBundle<Object>();
					// The CheckBox array goes into slot 0, in the same order as the labels.
					positiveCallback.args.put(0, boxes);
				}
			}
			if (radios != null) {
				RadioGroup radioGroup = new RadioGroup(context);
				RadioButton[] buttons = new RadioButton[radios.length];
				// A layout created here has no orientation set, unlike the one created for
				// checkboxes.
				if (linearLayout == null)
					linearLayout = new LinearLayout(context);
				for (int i = 0; i < radios.length; i++) {
					RadioButton radio = new RadioButton(context);
					radio.setText(radios[i]);
					radioGroup.addView(radio);
					buttons[i] = radio;
				}
				// The RadioGroup is added after any checkboxes, so it sits below them.
				linearLayout.addView(radioGroup);
				if (positiveCallback != null) {
					if (positiveCallback.args == null)
						positiveCallback.args = new TarotUtils.ArgBundle<Object>();
					// The RadioButton array goes into slot 1, in label order, so the caller checks
					// isChecked on each button to find the choice.
					positiveCallback.args.put(1, buttons);
				}
			}
			if (linearLayout != null)
				builder.setView(linearLayout);
			if (TarotUtils.hasText(btnText)) {
				// No view values are gathered here, because positiveCallback.args already holds
				// the arrays stored while building.
				builder.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (positiveCallback != null)
								positiveCallback.invoke();
							dialog.cancel();
							release();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			if (TarotUtils.hasText(negtxt)) {
				builder.setNegativeButton(negtxt, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (negativeCallback != null)
								negativeCallback.invoke();
							dialog.cancel();
							release();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			if (TarotUtils.hasText(neutralTxt)) {
				builder.setNeutralButton(neutralTxt, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (neutralCallback != null)
								neutralCallback.invoke();
							dialog.cancel();
							release();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			// Same delayed creation as the view dialogs, but neither showCallback nor
			// onDismissHandler is attached.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						dialog = builder.create();
						if (mandatory)
							dialog.setCancelable(false);
						else
							dialog.setCancelable(true);
						dialog.show();

					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}, 10);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
