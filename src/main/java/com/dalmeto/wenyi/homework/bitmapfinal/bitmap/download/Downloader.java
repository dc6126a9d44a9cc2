package com.dalmeto.wenyi.homework.bitmapfinal.bitmap.download;

import java.io.OutputStream;

/**
 * Downloader. 
 * 
 */
// 定义了从某个地址下载图片的行为
public interface Downloader {

	/**
	 * Download the specified image from url and write it to the output stream
	 * 
	 * @param urlString The URL of the image to download.
	 * @param outputStream The stream to write the downloaded image to.
	 */
	//  从uri中下载成为本地图片
	public boolean downloadToLocalStreamByUrl(String urlString, OutputStream outputStream);
}
