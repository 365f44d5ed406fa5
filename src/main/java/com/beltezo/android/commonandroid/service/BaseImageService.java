/*
 * Decodes, measures, resizes, saves and registers bitmaps using BitmapFactory, ExifInterface and
 * the MediaStore. In decodeImageFile and decodeImageInputStream, only the bounds are read first.
 * scaleSampleSize then turns the real size against a maximum into a sample factor, and the image
 * is decoded at that factor. If that decode yields null, the image is decoded at full size and
 * scaled to the exact target. getScaleSize and getFitBitmap compute sample factors in their own
 * ways. saveMediaEntry inserts a file's metadata into the external images table, and getImagePath
 * reads a path back by row id.
 */
package com.beltezo.android.commonandroid.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.util.Log;

import com.beltezo.android.commonandroid.struct.TPSize;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

public class BaseImageService extends BaseService {
	
	public BaseImageService(Context ctx) {
		super(ctx);
	}
	/**
	 * This returns null for a null or missing file, on OutOfMemoryError, or when the EXIF data
	 * cannot be read. For example, an inSampleSize of 4 decodes at a quarter of the width and
	 * height.
	 */
	public Bitmap bitmapFromFile(File f, int inSampleSize) throws FileNotFoundException
	{   if (f == null || !f.exists())
		return null;
	//Get the dimensions of the bitmap
	BitmapFactory.Options opts = new BitmapFactory.Options();
	opts.inSampleSize = inSampleSize;
	try {
		String imgpath = f.getAbsolutePath();
		ExifInterface exif=new ExifInterface(imgpath);

		// A missing orientation tag defaults to NORMAL. That value, like the flip values, takes
		// the last branch and returns the decode unrotated.
		int orientation=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		Matrix m=new Matrix();

		Bitmap myimg = BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
		if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {

			// Rotations of 90, 180 and 270 degrees are applied clockwise into a new filtered
			// bitmap.
			m.postRotate(180);

			return Bitmap.createBitmap(myimg,0,0,myimg.getWidth(),myimg.getHeight(),m,true);

		}

		else if (orientation == ExifInterface.ORIENTATION_ROTATE_90)

		{

			m.postRotate(90);

			return Bitmap.createBitmap(myimg,0,0,myimg.getWidth(),myimg.getHeight(),m,true);

		}

		else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)

		{

			m.postRotate(270);

			return Bitmap.createBitmap(myimg,0,0,myimg.getWidth(),myimg.getHeight(),m,true);

		}

		else return myimg;
	} catch (OutOfMemoryError e) {
		e.printStackTrace();
		return null;
	} catch (IOException e) {
		e.printStackTrace();
		return null;
	}
}

	/**
	 * Decoding starts at the stream's current position; the stream is not closed here, and
	 * undecodable data gives null.
	 */
	public Bitmap bitmapFromInputStream(InputStream is, int inSampleSize)
	{   if (is == null)
		return null;
	//Get the dimensions of the bitmap
	BitmapFactory.Options opts = new BitmapFactory.Options();
	opts.inSampleSize = inSampleSize;
	return BitmapFactory.decodeStream(is, null, opts);
}

	/**
	 * Returns what compress returns; the stream is closed in finally whether or not compress
	 * throws.
	 */
	public boolean bitmapToFile(Bitmap photo, String file_path, Bitmap.CompressFormat format, int quality) throws IOException
	{   boolean result = false;
	// A null photo or path returns false without creating a file; an existing file at the path is
	// overwritten.
	if(photo != null && file_path != null) {
		FileOutputStream photoStream = null;
		try {
			photoStream = new FileOutputStream(file_path);
			result = photo.compress(format, quality, photoStream);
		} catch (FileNotFoundException e) {
			Log.d("BaseImageService", "bitmapToFile error!");
			throw e;
		} finally {
			if (photoStream != null)
				photoStream.close();
		}
	}
	return result;
}
/**
 * This returns null when the file is missing; otherwise it returns the Uri of the inserted row
 * from the content resolver.
 */
public static Uri saveMediaEntry(Context ctx, String path, String title, String description, long dateTaken, int orientation, Location loc, String mimeType)
{
    Uri u = null;
    File f = new File(path);
    if(!f.exists()){
    	return u;
    }
    // Null title and description fall back to the file name, a zero date falls back to the current
    // time, and a null MIME type falls back to image/jpeg.
    if(title == null)
    	title = f.getName();
    if(description == null)
    	description = f.getName();
    if(dateTaken == 0)
    	dateTaken = System.currentTimeMillis();
    if(mimeType == null)
    	mimeType = "image/jpeg";
    ContentValues image = new ContentValues();
    long current_time = dateTaken;
    image.put(Images.Media.TITLE, title);
    image.put(Images.ImageColumns.DISPLAY_NAME, title);
    image.put(Images.Media.DESCRIPTION, description);
    // DATE_ADDED and DATE_MODIFIED are in seconds, DATE_TAKEN in milliseconds.
    image.put(Images.ImageColumns.DATE_ADDED, Long.valueOf(current_time / 1000));
    image.put(Images.ImageColumns.DATE_TAKEN, Long.valueOf(current_time));
    image.put(Images.ImageColumns.DATE_MODIFIED, Long.valueOf(current_time / 1000));
    image.put(Images.ImageColumns.MIME_TYPE, mimeType);
    image.put(Images.ImageColumns.ORIENTATION, Integer.valueOf(orientation));
    File parent = f.getParentFile();
    // The bucket id is the hash of the lowercased parent path, so every file in the same folder
    // shares one bucket, and the bucket's display name is the lowercased folder name.
    String s = parent.toString().toLowerCase();
    String name = parent.getName().toLowerCase();
    image.put(Images.ImageColumns.BUCKET_ID, Integer.valueOf(s.hashCode()));
    image.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
    image.put(Images.ImageColumns.SIZE, Long.valueOf(f.length()));
    if(loc != null)
    {
	    image.put(Images.Media.LATITUDE, Double.valueOf(loc.getLatitude()));
	    image.put(Images.Media.LONGITUDE, Double.valueOf(loc.getLongitude()));
    }
    // DATA stores the path exactly as it was passed in.
    image.put(Images.ImageColumns.DATA, path);
    ContentResolver cr = ctx.getContentResolver();
	u = cr.insert(
            Images.Media.EXTERNAL_CONTENT_URI, image);
    return u;
}

	/**
	 * The first two bytes are joined as decimal text and compared as a number. For example, FF D8
	 * gives "255" + "216" = "255216", which parses to 255216. A missing file, an empty file or any
	 * other signature returns false.
	 */
	public boolean checkPicture(String filePath){
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			byte[] t = new byte[2];
			String message = "";
			if (fis.read(t) != -1) {
				String type ="";
				String a = "";
				for (int i = 0;i<t.length;i++){
					// Masking with 0xFF turns a signed byte such as FF, read as -1, into 255.
					int b = t[i]&0xFF;
					a = Integer.toString(b);
					type = type+a;
				}
				int mytype = Integer.parseInt(type);
				// leading bytes of JPEG (FF D8), PNG (89 50) and BMP (42 4D)
				if (mytype == 255216||mytype == 13780||mytype==6677){
					fis.close();
					return true;
				}else {
					message = "unknown type: " + type;
				}
			}
			// For an empty file, message is still "", so an empty line is printed.
			System.out.println(message);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			// Goes on to close the stream below.
			e.printStackTrace();
		}
		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	// Resize Bitmap by resizing with matrix
    public Bitmap resize(Bitmap input, TPSize.TPImageSize size)
    {
        Bitmap resized = null;

        if(input != null)
        {
            int width = input.getWidth();
            int height = input.getHeight();
            // The float cast keeps the fraction; integer division would give 0 for any downscale.
            float scaleWidth = ((float)size.width)/width;
            float scaleHeight = ((float)size.height)/height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            resized = Bitmap.createBitmap(input, 0, 0, width, height, matrix, true);
        }

        return resized;
    }

	// scale Image
	public TPSize.TPImageSize getScaleSize(String imagePath,int scale){
		// scale is the largest edge allowed. Each side is divided by it and rounded up, and the
		// larger ratio becomes inSampleSize. For example, 3000x2000 with scale 1000 gives xRatio 3
		// and yRatio 2, so the sample size is 3. This returns null for a null path or when both
		// ratios are at most 1.
		if (null!=imagePath){
			float fscale = (float) scale;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);

			// calculate sample size
			int yRatio = (int) Math.ceil(options.outHeight / fscale);
			int xRatio = (int) Math.ceil(options.outWidth / fscale);
			Log.d("imageservice-test", "output size:"+ options.outWidth + "," + options.outHeight);
			Log.d("imageservice-test", "yRatio:"+yRatio);
			Log.d("imageservice-test", "xRatio:"+xRatio);
			if (yRatio> 1|| xRatio> 1) {
				if (yRatio>xRatio){
					options.inSampleSize = yRatio;
				}else {
					options.inSampleSize = xRatio;
				}
				Log.d("imageservice-test", "inSampleSize:"+options.inSampleSize);
				// Now we are looking to load the scaled image
				BitmapFactory.decodeFile(imagePath,options);
				return new TPSize.TPImageSize(options.outWidth, options.outHeight);
			}
		}
		return null;
	}

    public TPSize.TPImageSize getImageSizeFromFile(String imagePath)
    {
        TPSize.TPImageSize size = null;
        if(imagePath != null)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This decode reads bounds only. If decoding fails, BitmapFactory sets outWidth and
            // outHeight to -1, and those values end up in the returned size.
            BitmapFactory.decodeFile(imagePath, options);
            size = new TPSize.TPImageSize(options.outWidth, options.outHeight);
        }
        return size;
    }

    public TPSize.TPImageSize getImageSizeFromInputStream(InputStream in)
    {
        TPSize.TPImageSize size = null;
        if(in != null)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds pass reads from the stream, so a caller that decodes afterwards must
            // reset it, as decodeImageInputStream does.
            BitmapFactory.decodeStream(in, null,options);
            size = new TPSize.TPImageSize(options.outWidth,options.outHeight);
        }

        return size;
    }
    
    /**
     * The variable scaleX holds the height ratio and scaleY the width ratio. Each is rounded half
     * up, and the larger is returned if either exceeds 1; otherwise 1 is returned. For example,
     * real 3000x2000 against 1000x1000 gives 3 and 2, so the result is 3, while a ratio of 1.4
     * rounds to 1.
     */
    public int scaleSampleSize(TPSize maxImageSize, TPSize realImageSize) {

        // Compute the scaling factors to fit the new dimensions
        double scaleX = (double) realImageSize.height / maxImageSize.height;
        double scaleY = (double) realImageSize.width / maxImageSize.width;
        
        // ROUND_HALF_UP turns 2.5 into 3, where an int cast would truncate it to 2.
        int scaleXtemp = new BigDecimal(scaleX).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        int scaleYtemp = new BigDecimal(scaleY).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        int scale = 1;
        if (scaleXtemp > 1 || scaleYtemp > 1) {
            scale = scaleXtemp > scaleYtemp ? scaleXtemp : scaleYtemp;
        }
        return scale;
    }

    /**
     * The external images table is queried for the row with this id. The method returns column 1
     * of the first row, or null when no row matches, and closes the cursor on both paths.
     */
    public String getImagePath(int id) {  
    	Uri u = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, ""+id);
    	Cursor cursor = ctx.getContentResolver().query(u, null, null, null,null);
        String result = null;
    	if (cursor == null || cursor.getCount() <= 0) {
    		if (cursor != null)
    			cursor.close();
    		return null;
    	} else {

	        cursor.moveToFirst();
	        
	        // Column 1 is taken by position since the query requests all columns.
	        result = cursor.getString(1);
	        cursor.close();
    	}
    	return result;
    }

    /**
     * _size is the largest size wanted and sets the sample factor. In the fallback, the image is
     * decoded at full size and scaled to exactly _size's width and height, without the EXIF
     * rotation.
     */
    public Bitmap decodeImageFile(String _in, TPSize _size) throws FileNotFoundException
    {
    	TPSize.TPImageSize realImgSize = getImageSizeFromFile(_in);
        int sampleSize = scaleSampleSize(_size, realImgSize);
        Bitmap b = bitmapFromFile(new File(_in),sampleSize);

        if(b == null)
        {
        	Log.d("imageservice-test", "i am in here exaust");
            // 未知原因导致的放大不成功  利用设备空闲内存处理图像缩放  导致OOM 
            b = BitmapFactory.decodeFile(_in);
            if(b != null)
            {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, _size.width, _size.height, true);
                // Recycling frees the full-size pixels once the scaled copy exists.
                b.recycle();
                b = null;
                if(scaledBitmap != null)
                {
                    b = scaledBitmap;
                }
            }
        }
        // Garbage collection is requested before returning.
        System.gc();
        Runtime.getRuntime().gc();
        return b;
    }

    /**
     * This returns null when a reset fails. The result follows the same sampling and fallback as
     * decodeImageFile, without EXIF rotation, and the caller's stream is not closed.
     */
    public Bitmap decodeImageInputStream(InputStream _in, TPSize _size)
    {
    	// The bounds pass consumes the stream, so it is marked before and reset after it, and the
    	// decode reads the picture from its start.
    	_in = new BufferedInputStream(_in);
    	// A read limit of Integer.MAX_VALUE keeps the mark valid however many bytes the bounds
    	// pass reads, at the cost of buffering them all in memory.
    	_in.mark(Integer.MAX_VALUE);
    	TPSize.TPImageSize realImgSize = getImageSizeFromInputStream(_in);
    	try {
    		_in.reset();
    	} catch (IOException e) {
    		e.printStackTrace();
    		return null;
    	}
        int sampleSize = scaleSampleSize(_size, realImgSize);
        Bitmap b = bitmapFromInputStream(_in,sampleSize);

        if(b == null)
        {
            // 未知原因导致的放大不成功  利用设备空闲内存处理图像缩放  导致OOM 
            // The failed decode has read the stream, so this one starts again from the mark.
            try {
                _in.reset();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            b = BitmapFactory.decodeStream(_in);
            if(b != null)
            {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(b,_size.width, _size.height, true);
                b.recycle();
                if(scaledBitmap != null)
                {
                    b = scaledBitmap;
                }
            }
        }
        return b;
    }

	/**
	 * The sample factor comes from the shorter side: a landscape image uses the height ratio,
	 * otherwise the width ratio is used. For example, 4000x3000 into 1000x1000 gives
	 * round(3000/1000) = 3. A failed decode returns null.
	 */
	public static Bitmap getFitBitmap(String file_path, int inputWidth,int inputHeight){
		Bitmap result = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file_path,options);
		int oriWidth = options.outWidth;
		int oriHeight = options.outHeight;
		int inSampleSize = 1;
		// An image that fits inside the box on both sides keeps a sample size of 1.
		if(oriWidth > inputWidth || oriHeight > inputHeight){
			if(oriWidth > oriHeight){
				// A ratio below 0.5 rounds to 0, which BitmapFactory treats as 1. For example,
				// 1200x300 into 1000x1000 gives round(0.3) = 0.
				inSampleSize = Math.round((float)oriHeight/inputHeight);
			}else{
				inSampleSize = Math.round((float)oriWidth/inputWidth);
			}
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		result = BitmapFactory.decodeFile(file_path,options);
		return result;
	}

}
