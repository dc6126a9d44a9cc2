package com.dalmeto.wenyi.util;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.model.WenyiAction;
import com.dalmeto.wenyi.model.WenyiUser;

/** Helpers that the screens share: the stored user, the screen size, dialogs and formats. */
public class Util {

	private static final String USER_PREFERENCE = "wenyi_user";
	private static final String[] USER_FIELDS = { "flag", "message", "userguid", "nickname", "uimage30",
			"uimage50", "uimage180", "password", "score", "level", "msgcount", "level_core", "login_type", "email" };
	/** The logged-in user, kept current by saveUserData and getUserData. */
	public static WenyiUser wenyiUser;
	private static int screenWidth;
	private static int screenHeight;
	/** A first page and an activity handed in before the homework plaza opens; null when none. */
	private static Object homeworkFirstPage;
	private static WenyiAction act;

	/** The stored user; with nobody logged in an empty user, never null. */
	public static WenyiUser getUserData(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
		String[] values = new String[USER_FIELDS.length];
		for (int i = 0; i < USER_FIELDS.length; i++) {
			values[i] = sp.getString(USER_FIELDS[i], null);
		}
		WenyiUser user = new WenyiUser();
		user.set_flag(values[0]);
		user.set_message(values[1]);
		user.set_userguid(values[2]);
		user.set_nickname(values[3]);
		user.set_uimage30(values[4]);
		user.set_uimage50(values[5]);
		user.set_uimage180(values[6]);
		user.set_password(values[7]);
		user.set_score(values[8]);
		user.set_level(values[9]);
		user.set_msgcount(values[10]);
		user.set_level_core(values[11]);
		user.set_login_type(values[12]);
		user.set_email(values[13]);
		wenyiUser = "true".equals(user.get_flag()) ? user : null;
		return user;
	}

	/** Stores the user (null logs out) and keeps wenyiUser current. */
	public static void saveUserData(Context context, WenyiUser user) {
		SharedPreferences.Editor editor = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE).edit();
		editor.clear();
		if (user != null) {
			String[] values = { user.get_flag(), user.get_message(), user.get_userguid(), user.get_nickname(),
					user.get_uimage30(), user.get_uimage50(), user.get_uimage180(), user.get_password(),
					user.get_score(), user.get_level(), user.get_msgcount(), user.get_level_core(),
					user.get_login_type(), user.get_email() };
			for (int i = 0; i < USER_FIELDS.length; i++) {
				editor.putString(USER_FIELDS[i], values[i]);
			}
		}
		editor.commit();
		wenyiUser = user != null && "true".equals(user.get_flag()) ? user : null;
	}

	/** The screen's width; it also keeps the height for getHeight(). */
	public static int getWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		return screenWidth;
	}

	/** The screen's height as the last getWidth call read it. */
	public static int getHeight() {
		return screenHeight;
	}

	/** The bitmap scaled to the screen's width, keeping its shape. */
	public static Bitmap reSizeBitmap(Context context, Bitmap bitmap) {
		return reSizeBitmap(context, bitmap, 1);
	}

	/** The bitmap scaled to a part of the screen's width (1 the whole, 2 a half, ...), keeping its shape. */
	public static Bitmap reSizeBitmap(Context context, Bitmap bitmap, int part) {
		if (bitmap == null || bitmap.getWidth() == 0) {
			return bitmap;
		}
		int width = getWidth(context) / part;
		int height = bitmap.getHeight() * width / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, width, Math.max(height, 1), true);
	}

	/** The bitmap scaled to the height of a grid cell (the screen's width / part), keeping its shape. */
	public static Bitmap reSizeBitmapForHeight(Context context, Bitmap bitmap, int part) {
		if (bitmap == null || bitmap.getHeight() == 0) {
			return bitmap;
		}
		int height = getWidth(context) / part;
		int width = bitmap.getWidth() * height / bitmap.getHeight();
		return Bitmap.createScaledBitmap(bitmap, Math.max(width, 1), height, true);
	}

	/** A loading dialog that the caller shows and cancels. */
	public static AlertDialog showLoadDataDialog(Context context) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setView(LayoutInflater.from(context).inflate(R.layout.loading_data_dialog, null));
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/** A loading dialog with its own message, that the caller shows and cancels. */
	public static AlertDialog showLoadDataDialog(Context context, int messageId) {
		View view = LayoutInflater.from(context).inflate(R.layout.loading_data_dialog, null);
		((TextView) view.findViewById(R.id.load_data_info)).setText(messageId);
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setView(view);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/** The comment input dialog (cancel, ok, text), that the caller shows and reuses. */
	public static Dialog showAddCommentDialog(Context context) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setView(LayoutInflater.from(context).inflate(R.layout.add_comments_dialog, null));
		return dialog;
	}

	/** A list row's time: today as HH:mm, yesterday as 昨天 HH:mm, this year as MM-dd HH:mm, else yyyy-MM-dd. */
	public static String formatTimeString(String time) {
		Date date = parseTime(time);
		if (date == null) {
			return time == null ? "" : time;
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			return format("yyyy-MM-dd", date);
		}
		int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
		if (days == 0) {
			return format("HH:mm", date);
		}
		if (days == 1) {
			return "昨天 " + format("HH:mm", date);
		}
		return format("MM-dd HH:mm", date);
	}

	/** A comment's time as MM-dd HH:mm. */
	public static String formatTimeString2(String time) {
		Date date = parseTime(time);
		return date == null ? (time == null ? "" : time) : format("MM-dd HH:mm", date);
	}

	/** A time as yyyy-MM-dd HH:mm; "" for null. */
	public static String formatTime2HHmm(String time) {
		Date date = parseTime(time);
		return date == null ? (time == null ? "" : time) : format("yyyy-MM-dd HH:mm", date);
	}

	/** Parses the server's yyyy-MM-ddTHH:mm:ss (also with a space, or without seconds); null when it cannot. */
	static Date parseTime(String time) {
		if (time == null) {
			return null;
		}
		String t = time.trim().replace('T', ' ');
		if (t.length() > 19) {
			t = t.substring(0, 19);
		}
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
				sdf.setLenient(false);
				return sdf.parse(t);
			} catch (ParseException e) {
				// next pattern
			}
		}
		return null;
	}

	static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** A preloaded first page of the homework plaza, or null. */
	public static Object getObject() {
		return homeworkFirstPage;
	}

	/** The current activity for the homework plaza, or null. */
	public static WenyiAction getAct() {
		return act;
	}

	/** Whether a network is connected. */
	public static boolean checkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * An album picker that ignores the crop extras returns the picture it picked instead of writing
	 * to target (its EXTRA_OUTPUT): that picture is copied to target, so that the upload gets this
	 * pick and not an earlier file or none. False when the copy fails.
	 */
	public static boolean copyPickedPicture(Context context, Intent data, Uri target) {
		if (data == null || data.getData() == null || data.getData().equals(target)) {
			return true;
		}
		try {
			InputStream in = context.getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(target.getPath());
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
