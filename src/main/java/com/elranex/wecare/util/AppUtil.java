/*
 * Static helpers for parsing numbers, parsing and formatting dates, reading bytes from streams and
 * files, encoding bitmaps, and extracting thumbnails. The only state the methods share is the log
 * tag and the pixel cap that extractThumbNail uses. Several methods signal failure by returning
 * null, false or a default instead of throwing. string2int and string2double let parse exceptions
 * through.
 */
package com.elranex.wecare.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import junit.framework.Assert;

public class AppUtil {
	private static final String TAG = "oss100.Util";	
	/**
	 * 1920 × 1440 = 2,764,800 pixels, the limit that extractThumbNail's loop compares against when
	 * it picks a sample size.
	 */
	private static final int MAX_DECODE_PICTURE_SIZE = 1920 * 1440;

	/**将String转为int
	 * @param txt
	 * @return
	 */
	public static int string2int(String txt) {
		// Throws NumberFormatException on null, empty or non-numeric text; parseInt below returns
		// a default instead.
		return Integer.parseInt(txt);
	}
	
	/**将int转为String
	 * @param v
	 * @return
	 */
	public static String int2string(int v) {
		return Integer.toString(v);
	}
	
	/**将String转为double
	 * @param txt
	 * @return
	 */
	public static double string2double(String txt) {
		return Double.parseDouble(txt);
	}	
	
	
	/*日期转换工具类*/
	public static String parseDateStr(String dateStr) {
		Date date = null;
		try {
			SimpleDateFormat sdf0 = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			date = sdf0.parse(dateStr);
		} catch (Exception e) {
			return null;
		}

		// GMT is set explicitly so the output never depends on the device's time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(date);
	}
	/**
	 * Unlike parseDateStr(String), this pattern expects a literal trailing Z, and the text is read
	 * as GMT. A numeric offset fails, is logged, and gives null.
	 */
	public static Date parseDate(String dateStr) {
		Date date = null;
		try {
			SimpleDateFormat sdf0 = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			sdf0.setTimeZone(TimeZone.getTimeZone("GMT"));
			date = sdf0.parse(dateStr);
		} catch (Exception e) {
			LogUtil.e("parseDate " + e.toString());
			return null;
		}
		return date;
	}
	
	/**
	 * Formats in the device's default zone, so a Date from parseDate is shown in local time. A
	 * null date or a bad pattern throws inside the try and yields null.
	 */
	public static String parseDateStr(Date date, String format) {
		try {
			SimpleDateFormat sdf0 = new SimpleDateFormat(format);
			sdf0.setTimeZone(TimeZone.getDefault());
			return sdf0.format(date);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 判断两个日期是否为同一天
	 * @return
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		// Both Calendars use the default zone and compare era, year and day of year. Two instants
		// can therefore be the same day in one zone and not in another. A null argument gives
		// false.
		if (date1 != null && date2 != null) {			
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(date1);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(date2);
			return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
					&& cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1
						.get(Calendar.DAY_OF_YEAR) == cal2
						.get(Calendar.DAY_OF_YEAR));
		} else {
			return false;
		}
	}
	
	
	
	public static byte[] bmpToByteArray(Bitmap bmp,
			boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect. The recycle below runs
		// only after the pixels are encoded, and a recycled bitmap must not be used by the caller.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
	    
	    byte[] result = output.toByteArray();
	    try {
	        output.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    return result;
	}

	//构建带时间戳的交易标识
	public static String buildTransaction(final String type) {
		// The current millisecond count is appended to type, so "img" gives "img" followed by
		// digits; a null type gives the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}       
	
	/**将输入流读成byte [] 数据组
	 * @param  : InputStream
	 * @return : byte [] 
	 */
	public static byte[] inputStreamToByte(InputStream iStrm)
	{
		byte[] bytes = null;
		int ch;

		try
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			while ((ch = iStrm.read()) != -1)
			{
				byteStream.write(ch);   
			}

			bytes = byteStream.toByteArray();
			byteStream.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();   
		}

		return bytes;
	}
	

	/**从指定文件的指定位置读取指定长度的byte数据组
	 * @param  : [path] [offset]  [length]
	 * @return : byte []  
	 */
	public static byte[] readFromFile(String path,int offset,int len){
		RandomAccessFile r=null;
		byte[] buffer=null;

		if(path==null)
		{
			return null ;
		}
		File mFile = new File(path);

		//文件不存在
		if (!mFile.exists()) 
		{
			Log.i(TAG, "readFromFile: file not found");
			return null;
		}

		//指定要读取文件的长度
		if(len == -1)
		{
			len = (int) mFile.length();
		}

		Log.d(TAG, "readFromFile : offset = " + offset + " len = " 
				+ len + " offset + len = " + (offset + len));


		//指定偏移量
		if(offset < 0)
		{
			Log.e(TAG, "readFromFile invalid offset:" + offset);
			return null;
		}


		if(len <= 0)
		{
			Log.e(TAG, "readFromFile invalid len:" + len);
			return null;
		}

		//指定要读取字节数
		if((offset + len) > (int) mFile.length())
		{
			Log.e(TAG, "readFromFile invalid file len:" + mFile.length());
			return null;
		}

		try
		{
			r = new RandomAccessFile(path,"r");
			buffer = new byte[len];
			r.seek(offset);
			r.readFully(buffer);
			r.close();
		}
		catch(Exception ex)
		{
			Log.e(TAG, "readFromFile : errMsg = " + ex.getMessage());
			ex.printStackTrace();   
		}

		return buffer;
	}




	/**获取缩放后的图片
	 * @param imagePath : 图片路径
	 * @param width : 指定输出图片宽度
	 * @param height : 指定输出图片高度
	 * @param isCrop : 指定为是否居中裁剪
	 * @return : Bitmap 经过缩放后的图片 
	 */
	public static Bitmap extractThumbNail (String imagePath, int height, int width,
			boolean isCrop)
	{
		Assert.assertTrue(imagePath != null && !imagePath.equals("") && height > 0 && width > 0);
		BitmapFactory.Options options = new BitmapFactory.Options();

		try
		{
			options.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
			if (bitmap != null)
			{
				bitmap.recycle();
			}
			Log.d(TAG, "extractThumbNail: round=" + width + "x" + height + ", crop=" + isCrop);
			final double beX = options.outWidth * 1.0 / width;
			final double beY = options.outHeight * 1.0 / height;
			Log.d(TAG, "extractThumbNail: extract beX = " + beX + ", beY = " + beY);
			options.inSampleSize = (int) (isCrop ? (beY > beX ? beX : beY) : (beY < beX ? beX : beY));
			// A ratio below 1, meaning the image is smaller than the target, is clamped to 1.
			// createScaledBitmap then enlarges it.
			if (options.inSampleSize <= 1)
			{
				options.inSampleSize = 1;
			}            

			// NOTE: out of memory error    
			while (options.outHeight * options.outWidth / options.inSampleSize > MAX_DECODE_PICTURE_SIZE)
			{
				options.inSampleSize++;
			}

			int newHeight = height;
			int newWidth = width;
			// Crop mode fits the short side to the target and fit mode fits the long side. In the
			// 4000x3000 crop example, beY is not greater than beX, so newWidth = 200 * 4000 / 3000
			// = 266 and the height stays 200.
			if (isCrop)
			{
				if(beY > beX)
				{
					newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
				}
				else
				{
					newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
				}
			}
			else
			{
				if(beY < beX)
				{
					newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
				}
				else
				{
					newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
				}
			}    

			// Must be reset to false; otherwise the second decode would again return no pixels.
			options.inJustDecodeBounds = false;
			Log.i(TAG, "bitmap required size=" + newWidth + "x" + newHeight + ", orig=" + options.outWidth + "x" + options.outHeight
					+ ", sample=" + options.inSampleSize);
			bitmap = BitmapFactory.decodeFile(imagePath, options);
			if (bitmap == null)
			{
				Log.e(TAG, "bitmap decode failed");
				return null;
			}
			Log.i(TAG, "bitmap decoded size=" + bitmap.getWidth() + "x" + bitmap.getHeight());
			Bitmap bm = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
			// createScaledBitmap may return the same object when the size already matches, so the
			// source is recycled only when a new bitmap was made.
			if (bm != null && bm != bitmap)
			{
				bitmap.recycle();
				bitmap = bm;
			}

			if (isCrop)
			{
				// Half of the extra pixels is cut from each side to centre the crop: (266 - 200)
				// >> 1 = 33 for x and 0 for y, which gives 200x200.
				final int x = (bitmap.getWidth() - width) >> 1;
				final int y = (bitmap.getHeight() - height) >> 1;
				bm = Bitmap.createBitmap(bitmap, x, y, width, height);
				if (bm == null)
				{
					return bitmap;
				}
				if (bm != bitmap)
				{
					bitmap.recycle();
				}
				bitmap = bm;
				Log.i(TAG, "bitmap croped size=" + bitmap.getWidth() + "x" + bitmap.getHeight());
			}
			return bitmap;

		}
		catch (OutOfMemoryError e)
		{
			Log.e(TAG, "decode bitmap failed: " + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Null, empty or non-numeric text returns defaultVal, so "12a" gives defaultVal and "12" gives
	 * 12.
	 */
	public static int parseInt(String s ,int defaultVal) {
	    try {
	        return s != null && s.length() > 0 ? Integer.parseInt(s) : defaultVal;
	    } catch (Exception ignored) {
	    }
	    return defaultVal;
	}
}
