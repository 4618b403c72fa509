/*
 * Reads files from the app's assets through a Context that setContext must supply before any other
 * call. Existence results are cached per name in _fileTable, filled by both isAssetExists and
 * getAssetBytes, so a later existence check reuses the earlier outcome. getAssetString builds on
 * getAssetBytes by decoding UTF-8, and readByEmptyLines reads line by line, dropping empty lines
 * and optionally stopping after a given number of them.
 */
package com.pelvero.jz3d.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class ResourceLoader{
	
	private static Context _context;
	private static Hashtable<String,Boolean> _fileTable = new Hashtable<String,Boolean>();
	
	public static void setContext(Context activity) {
		_context = activity;
	}
	
	public static boolean isAssetExists(String name){
		if (_fileTable.containsKey(name)) {
			// A cached answer is returned without touching the asset manager again.
			return _fileTable.get(name);
		}
		AssetManager asset_manager = _context.getAssets();
		boolean ret = true;
		if (asset_manager != null) {
			InputStream stream = null;
			try {
				stream = asset_manager.open(name);	
				_fileTable.put(name, true);
				stream.close();
			} catch (Exception e) {
				_fileTable.put(name, false);
				// 只有打开失败时才返回不存在
				if (stream == null) {
					// False is returned only when open itself threw; an exception after a
					// successful open leaves ret true.
					ret = false;
				}
			}
		}else {
			ret = false;
		}
		
		return ret;
	}
	
	public static byte[] getAssetBytes(String name){
		AssetManager asset_manager = _context.getAssets();
		byte[] ret = null;
		if (asset_manager != null){
			try {
				InputStream stream = asset_manager.open(name);
				// Reads the stream in chunks until end of stream, whatever available() reports; the
				// asset is cached as existing on success.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				int n;
				while ((n = stream.read(chunk)) != -1) {
					out.write(chunk, 0, n);
				}
				ret = out.toByteArray();
				stream.close();
				_fileTable.put(name, true);
			} catch (Exception e) {
				// Any failure yields null and records the name as absent.
				_fileTable.put(name, false);
			}
		}
		
		return ret;
	}
	
	public static String getAssetString(String str){
		byte[] bytes = getAssetBytes(str);
		String ret = "";
		if (bytes != null)
	    try {
		    // A missing asset and a decoding failure both give the empty string rather than null.
		    ret = new String(bytes,"utf-8");
		} catch (Exception e) {
			ret = "";
		}
		
		return ret;
	}
	
	public static String readByEmptyLines(String assetName, int ignoreEmptyLines) {
		AssetManager asset_manager = _context.getAssets();
		String ret = null;
		if (asset_manager != null){
			InputStream inputStream = null;
			InputStreamReader inputStreamReader = null;
			BufferedReader reader = null;
			try {
				inputStream = asset_manager.open(assetName);
				inputStreamReader = new InputStreamReader(inputStream, "utf-8");
				reader = new BufferedReader(inputStreamReader);
				
				StringBuilder builder = new StringBuilder();
				String line = null;
				int emptyCount = 0;
				while ((line = reader.readLine()) != null) {
					// Only zero-length lines count; a line of spaces is kept. With
					// ignoreEmptyLines 2 and lines "a","","b","","c", the loop appends "a", counts
					// 1, appends "b", counts 2 and stops, returning "a\nb\n".
					if (line.equals("")) {
						emptyCount++;
					} else {
						builder.append(line).append("\n");
					}
					// Zero or a negative limit reads to the end of the asset.
					if (ignoreEmptyLines > 0 && emptyCount >= ignoreEmptyLines) {
						break;
					}
				}
				
				ret = builder.toString();
				
			} catch (IOException e) {
				// 读取失败时返回null
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
					if (inputStreamReader != null) {
						inputStreamReader.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					// 忽略关闭时的异常
				}
			}
		}
		// Null when the asset manager is missing or reading fails.
		return ret;
	}
}
