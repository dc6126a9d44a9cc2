package com.dalmeto.wenyi.util;

import android.os.Environment;
import android.util.Log;

import com.dalmeto.wenyi.center.LeibieBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/** The kitchen's ingredient catalogue kept on the SD card, in leiBieList.data at its root. */
public class FileHelper {

	private static final String LOGTAG = "FileHelper";
	private static final String LEIBIE_FILE = "/leiBieList.data";

	public static boolean fileIsExist(String path) {
		return new File(path).exists();
	}

	/** Writes the catalogue over the kept one; false when it could not be written. */
	public static boolean saveToSDCard(List<LeibieBean> leiBieList) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + LEIBIE_FILE));
			out.writeObject(leiBieList);
			out.close();
			return true;
		} catch (Exception e) {
			Log.e(LOGTAG, "saveToSDCard", e);
			return false;
		}
	}

	/** The kept catalogue, or null when there is none or it cannot be read. */
	@SuppressWarnings("unchecked")
	public static List<LeibieBean> getLeiBieList() {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(Environment.getExternalStorageDirectory().getPath() + LEIBIE_FILE));
			List<LeibieBean> leiBieList = (List<LeibieBean>) in.readObject();
			in.close();
			return leiBieList;
		} catch (Exception e) {
			Log.e(LOGTAG, "getLeiBieList", e);
			return null;
		}
	}
}
