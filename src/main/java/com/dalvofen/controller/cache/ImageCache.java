/*
 * Keeps decoded bitmaps in a memory-bounded LRU keyed by image name, with image files on storage
 * and network downloads behind it. Lookups try memory first. On a miss they decode from the file
 * cache: the external directory first, then the internal one. Images wider or taller than 1024 are
 * decoded downsampled, and the result is put into memory. Downloads go through Volley and are
 * written to a file before they are put into memory, and only then is the item flagged and its
 * adapter refreshed. All callers share one instance, which getInstance creates on its first call.
 */
package com.dalvofen.controller.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dalvofen.controller.DalvofenMainActivity;
import com.dalvofen.controller.adapter.TrainingVideoGridViewAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ItemContent;
import com.dalvofen.controller.util.Constant;
import com.dalvofen.controller.util.FileUtil;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.util.MD5;

/**
 * [类功能说明]:图片缓存中心
 */
public class ImageCache {
	private final String TAG = "XClound.ImageCache";
	private LruCache<String, Bitmap> imageCache;
	private static ImageCache cache;
	
	private ImageCache() {
		Log.d(TAG, "初始化imageCache");
		int maxMemory;
		// maxMemory reports Long.MAX_VALUE when the runtime has no limit, so current free memory
		// is used instead; either way the value is converted to kilobytes.
		if (Runtime.getRuntime().maxMemory() == Long.MAX_VALUE) {
			Log.d(TAG, "Runtime.getRuntime().freeMemory()="+Runtime.getRuntime().freeMemory());
			maxMemory = (int) (Runtime.getRuntime().freeMemory() / 1024);
		} else {
			Log.d(TAG, "Runtime.getRuntime().maxMemory()="+Runtime.getRuntime().maxMemory());
			maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		}

		Log.d(TAG, "maxMemory="+maxMemory);
		// Worked example with a 256 MB limit: maxMemory=262144, a=26214, b=26843136, and b*1024 is
		// above Integer.MAX_VALUE, so c is clamped to Integer.MAX_VALUE-1.
		int a = maxMemory / 10;
		Log.d(TAG, "a="+a);
		int b = a * 1024;
		Log.d(TAG, "b="+b);
		int c;
		// The long cast makes the multiplication happen in 64 bits, so an overflowing product is
		// caught here instead of wrapping to a negative int.
		if ((long) b * 1024 > Integer.MAX_VALUE) {
			c = Integer.MAX_VALUE - 1;
		} else {
			c = b * 1024;
		}
		Log.d(TAG, "c="+c);
		
		int cacheSize = c;
		Log.d(TAG, "cacheSize = " + cacheSize);
		imageCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Each entry is charged its pixel byte count (bytes per row times rows), so the
				// capacity above is counted in the same unit.
				int size = value.getRowBytes() * value.getHeight();
				return size;
			}
		};
	}

	public static ImageCache getInstance() {
		if (cache == null) {
			cache = new ImageCache();
		}
		return cache;
	}

	/**
	 * 将bitmap图片放入到内存中
	 * @param imageName 文件名
	 * @param bitmap 要放入的图片
	 */
	private void putBitmap(String imageName, Bitmap bitmap) {
		// A null name or bitmap is dropped. An existing entry is never replaced, so the first
		// bitmap stored under a name stays until LRU eviction.
		if (imageName != null && bitmap != null) {
			if (imageCache.get(imageName) == null) {
				Logger.d(TAG, "将bitmap放入内存");
				imageCache.put(imageName, bitmap);
			}
		} else {
			Logger.d(TAG, "bitmap没put到内错误原因imageName = null or bitmap = null");
		}
	}

	/**
	 * 从内存当中获取图片
	 * @param imageName 文件名
	 * @return 要取出的bitmap
	 */
	public Bitmap getBitmap(String imageName) {
		Bitmap bitmap = null;
		Logger.d(TAG, "内存");
		// Returns null for a null name or a name not in memory; a successful get also marks the
		// entry as most recently used.
		if (imageName != null) {
			bitmap = imageCache.get(imageName);
		} else {
			Logger.d(TAG, "内存里没");
		}
		return bitmap;
	}

	/**
	 * 检查图片是否缓存
	 * @param imageName 图片名
	 * @param cacheWhere 图片放置路径
	 * @param isStop 是否停止
	 * @return
	 */
	public Bitmap checkedImageIsInCache(String imageName, String cacheWhere, boolean isStop) {
		Bitmap bitmap = null;
		// Nothing is looked up unless isStop is true, in which case the result is always null.
		if (imageName != null && isStop) {
			bitmap =  getBitmap(imageName);

			if (bitmap == null && isStop) {
				Logger.d(TAG, "该图片没有缓存到内存,则查找本地是否缓存到该图");
				// The file is read from cacheWhere as given, and the bitmap is stored under
				// imageName, which is independent of that path.
				if (FileUtil.checkFile(cacheWhere)) {
					bitmap = BitmapFactory.decodeFile(cacheWhere);
					Logger.d(TAG, "将外置卡bitmap放入内存");
					putBitmap(imageName, bitmap);
					// Reading back through the cache means a failed decode yields null, since
					// putBitmap skips null bitmaps.
					bitmap = getBitmap(imageName);
				} else {
					Logger.d(TAG, "本地没有此图");
				}
			}
		}
		
		return bitmap;
	}
	
	/**
	 * 检查图片是否缓存
	 * @param url 图片路径
	 * @param ext_cacheWhere 外置卡内图片存放路径
	 * @param local_cacheWhere 内置卡内图片存放路径
	 * @param isStop 是否停止
	 * @return
	 */
	public Bitmap checkedImageIsInCache(String url, String ext_cacheWhere, String local_cacheWhere, boolean isStop) {
		Bitmap bitmap = null;
		String imageName;
		if (url != null && isStop) {
			MD5 md5 = new MD5();
			// 如果图片的路径相同,则用同张图片
			imageName = md5.getMD5(url) + ".png";
			Logger.d(TAG, "imageName = " + imageName);
			
			bitmap =  getBitmap(imageName);
			if (bitmap == null && isStop) {	
				Logger.d(TAG, "该图片没有缓存到内存,则查找本地是否缓存到该图");
				Logger.d(TAG, "外置卡文件名 :" + ext_cacheWhere + imageName);

				// 需要判断大小
				Logger.d(TAG, "FileUtil.checkDir(Constant.ROOT_PATH) : " + FileUtil.checkDir(Constant.ROOT_PATH));
				Logger.d(TAG, "FileUtil.checkDir(Constant.ROOT_FILE_PATH) : " + FileUtil.checkDir(Constant.ROOT_FILE_PATH));
				Logger.d(TAG, "FileUtil.checkFile(ext_cacheWhere + imageName) : " + FileUtil.checkFile(ext_cacheWhere + imageName));
				// The external copy is used only when both root directories exist; otherwise the
				// internal directory is tried.
				if (FileUtil.checkDir(Constant.ROOT_PATH) && FileUtil.checkDir(Constant.ROOT_FILE_PATH) && FileUtil.checkFile(ext_cacheWhere + imageName)) {
					Logger.d(TAG, "外置卡已缓存");
					// 是外置卡bitmap
					final BitmapFactory.Options options = new BitmapFactory.Options();
				    options.inJustDecodeBounds = true;
				    // A bounds-only decode fills outWidth and outHeight without allocating pixels,
				    // so the size check costs no bitmap memory.
				    BitmapFactory.decodeFile(ext_cacheWhere + imageName, options);
				    if (options.outWidth > 1024 || options.outHeight > 1024) {
						// The sampled decode also writes a thumbnail file under the same name.
						bitmap = decodeSampledBitmapFromFile(ext_cacheWhere, imageName, 1024, 1024);
						putBitmap(imageName, bitmap);
						bitmap = getBitmap(imageName);
				    } else {
						bitmap = BitmapFactory.decodeFile(ext_cacheWhere + imageName);
						Logger.d(TAG, "将外置卡bitmap放入内存");
						putBitmap(imageName, bitmap);
						bitmap = getBitmap(imageName);
				    }

				} else if (FileUtil.checkFile(local_cacheWhere + imageName)) {
					Logger.d(TAG, "内置卡已缓存");
					// 是内置卡bitmap
					final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(local_cacheWhere + imageName, options);
                    if (options.outWidth > 1024 || options.outHeight > 1024) {
						bitmap = decodeSampledBitmapFromFile(local_cacheWhere, imageName, 1024, 1024);
						putBitmap(imageName, bitmap);
						bitmap = getBitmap(imageName);
                    } else {
						bitmap = BitmapFactory.decodeFile(local_cacheWhere + imageName);
						Logger.d(TAG, "将内置卡bitmap放入内存");
						putBitmap(imageName, bitmap);
						bitmap = getBitmap(imageName);
                    }
				}
			}
		} 
		
		return bitmap;
	}

	/**
	 * The lock covers only building and queuing the request; the listeners run later, outside it.
	 */
	public synchronized void loadingVideoList(final String url, final String cacheWhere, final ItemContent item, final TrainingVideoGridViewAdapter trainingVideoGridViewAdapter) {
		// A max width and height of 0 ask Volley for no resizing, and RGB_565 uses two bytes per
		// pixel.
		ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				if (response != null) {
					MD5 md5 = new MD5();
					// 如果图片的路径相同,则用同张图片
					String image_name = md5.getMD5(url) + ".png";
					
					Logger.d(TAG,"下载成功,先将图片缓存到本要缓存的图片: " + image_name);
					// The image is saved to a file first; it is put into memory only if that file
					// exists afterwards.
					FileUtil.imageCacheInFile(cacheWhere + image_name, response);
					
					boolean isCache = FileUtil.checkFile(cacheWhere + image_name);
					
					Logger.d(TAG,"本地是否存在此图");
					if (isCache) {
						Logger.d(TAG,"缓存本地成功,在缓存到内存");
						ImageCache.this.putBitmap(image_name, response);
						
						// The item's show flag follows whether the bitmap actually ended up in
						// memory.
						if (ImageCache.this.getBitmap(image_name) != null) {
							Logger.d(TAG,"下载的bitmap在内存里");
							item.setShowImage(true);
							trainingVideoGridViewAdapter.notifyDataSetChanged();
						} else {
							Logger.d(TAG,"下载的bitmap不在内存里面");
							item.setShowImage(false);
							trainingVideoGridViewAdapter.notifyDataSetChanged();
						}
					} else {
						Logger.d(TAG,"缓存本地失败");
					}
				}
			}
		}, 0, 0, Bitmap.Config.RGB_565,  new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d(TAG,"网络链接");
				item.setShowImage(false);
				trainingVideoGridViewAdapter.notifyDataSetChanged();
				
				// Besides hiding the image, a message with what 1 and arg1 2 is sent to the main
				// activity's handler.
				DalvofenMainActivity.mHandler.obtainMessage(1, 2, 0).sendToTarget();
			}
		});
		// 不让它缓存
		imageRequest.setShouldCache(false);
		
		// Volley's own response cache is switched off, leaving caching to the file and memory
		// layers here.
		MyApplication.getInstence().requestQueue.add(imageRequest);
		MyApplication.getInstence().requestQueue.start();
	}

	/**
	 * 生成缩略图，并将其放入缩略图文件里面
	 * @param imageName 文件名
	 * @param reqWidth 需要的缩略图的长
	 * @param reqHeight 需要的缩略图的宽
	 * @return
	 */
	private Bitmap decodeSampledBitmapFromFile(String dir, String imageName, int reqWidth, int reqHeight) {

		// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
		final BitmapFactory.Options options = new BitmapFactory.Options();
	    // The first pass reads only the dimensions, which calculateInSampleSize needs.
	    options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(dir + imageName, options);
	    
		// 原始图片经过decodeFile()后，options的outWidth,intHeight值就是原始图片的大小了
	    //这里是将图片大小依需求缩小，因为原图过大的话，可能会内存溢出
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	    // 重新设置options参数，为false
	    options.inJustDecodeBounds = false;
	    
		// This second pass decodes pixels at the chosen sample size; the caller puts the returned
		// bitmap into memory.
		Bitmap sampledBitmap = BitmapFactory.decodeFile(dir + imageName, options);
		// 将缩略图放入缩略图文件里面
		FileUtil.imageCacheInFile(Constant.THUMBNAIL_PATH + imageName, sampledBitmap);		
		return sampledBitmap;
	} 
	
	/**
	 * 计算适合的缩略图的像素  
	 * @param reqWidth 获取到的缩略图的长
	 * @param reqHeight 获取到的缩略图的宽
	 * @param options 传递整图的像素值
	 * @return 像素值
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// 通过调用decodeFile()来获取图片的大小
		int width = options.outWidth;
		int height = options.outHeight;	
		// Example with a 3000x2000 image and 1024 limits: heightRatio=round(1.95)=2 and
		// widthRatio=round(2.93)=3. The smaller ratio, 2, gives a 1500x1000 bitmap, so neither
		// side falls well below the request. A 1400x1100 image rounds both ratios to 1 and is
		// decoded at full size.
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height/(float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		
		return inSampleSize;
	}
}
