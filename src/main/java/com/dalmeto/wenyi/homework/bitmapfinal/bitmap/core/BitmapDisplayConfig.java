package com.dalmeto.wenyi.homework.bitmapfinal.bitmap.core;

/**
 * The display settings a Displayer is handed with a loaded bitmap. FinalBitmap shows every picture
 * as it comes, so it carries none yet.
 */
public class BitmapDisplayConfig {
}
