/*
 * Loads bitmaps by URL through a file cache in SkinUtil.sUgcImgCacheDir, where each file is named
 * by an MD5 of its URL. loadBitmap first checks external storage. When storage is not mounted, it
 * decodes straight from an HttpURLConnection stream and caches nothing. Otherwise it decodes the
 * cached file if one exists. If not, it downloads into that file with an Apache DefaultHttpClient
 * and decodes it again. Decoding shrinks the image with BitmapUtil.calculateInSampleSize and, when
 * both target sizes are positive, fits it with BitmapUtil.scaleAndCrop. A failed download deletes
 * its file, so it is never later decoded as a cache hit.
 */
package com.dradenix.moweather.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.dradenix.moweather.data.skin.SkinUtil;
import com.dradenix.moweather.util.FileUtil;
import com.dradenix.moweather.util.MD5Util;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.http.AndroidHttpClient;
import com.dradenix.moweather.util.http.HttpUtil;
import com.dradenix.moweather.util.log.MojiLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BitmapDiskCache {
    private static final String logTag = BitmapDiskCache.class.getSimpleName();

    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls create
     * only one instance.
     */
    private static BitmapDiskCache instance;

    private CopyOnWriteArraySet<String> pendingUrls;

    static {
        instance = null;
    }

    /**
     * The constructor is public, so callers can also create instances separate from the shared
     * one.
     */
    public BitmapDiskCache() {
        pendingUrls = new CopyOnWriteArraySet<String>();
    }

    public static synchronized BitmapDiskCache getInstance() {
        if (instance == null) {
            instance = new BitmapDiskCache();
        }
        return instance;
    }

    /**
     * 根据url查询磁盘缓存，磁盘中没有则从网络上下载。 如果当前没有sdcard，则只从网络上下载。
     */
    public Bitmap loadBitmap(String url, int width, int height, DownloadProgressListener downListener) {
    	// An empty URL returns null before any file or network work.
    	if (Util.isEmpty(url)) {
            return null;
        }

        Bitmap bitmap = null;
        String filePath;
        try {
        	// The path is a plain string concatenation of the directory and the hash, so the
        	// directory string must already end with a separator. The same URL always maps to the
        	// same file.
        	filePath = SkinUtil.sUgcImgCacheDir + toCacheFileName(url);

        	boolean isSdcardReady = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        	// Without mounted external storage, every call goes to the network and nothing is
        	// written.
        	if (!isSdcardReady) {
        		return fetchBitmapFromNetwork(url, width, height);
        	}
        	// Cache hit: the file is decoded and returned without any network access.
        	bitmap = decodeLocalBitmap(filePath, width, height);
        	if (bitmap != null) {
        		return bitmap;
        	}
        	// Cache miss: download into the cache path, then decode from disk so the same sampling
        	// and cropping rules apply.
        	boolean isOK = downloadToFile(url, filePath, downListener);
        	if (isOK) {
        		return decodeLocalBitmap(filePath, width, height);
        	}
        } catch (Exception e) {
            // Reaching here means no bitmap was returned above, so the result is null. The cleanup
            // below is skipped.
            MojiLog.debug(logTag, "", e);
            return bitmap;
        }
        // 下载失败，删除缓存文件
        try {
        	// Reached only when downloadToFile returned false; that method has already tried to
        	// delete the file, and this repeats the deletion. The method then returns null.
        	File tempFile = new File(filePath);
        	if (tempFile != null && tempFile.exists()) {
        		tempFile.delete();
        	}
        } catch (Exception e) {
        }
        return bitmap;
    }
    
    /**
     * Passing 0 for both sizes gives an inSampleSize of 1 and skips scaleAndCrop, so the image is
     * decoded at full size.
     */
    public Bitmap loadBitmap(String url) {
    	return loadBitmap(url, 0, 0, null);
    }
    
    public Bitmap loadBitmap(String url, int width, int height) {
    	return loadBitmap(url, width, height, null);
    }

    /**
     * 从本地加载图片
     */
    public Bitmap decodeLocalBitmap(String filePath, int width, int height) {
        Bitmap bitmap = null;
        File file = new File(filePath);
        if (!file.exists()) {
            MojiLog.warn(logTag, "file :" + filePath + "is not found!");
        } else {
            try {
                // 第一遍取图片的长宽
                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, the decoder only fills outWidth and outHeight and
                // returns null, so bitmap is still null here.
                bitmap = BitmapFactory.decodeFile(filePath, op);

                // 第二遍取图片
                op.inSampleSize = BitmapUtil.calculateInSampleSize(op, width, height);
                op.inJustDecodeBounds = false;
                Bitmap decoded = BitmapFactory.decodeFile(filePath, op);

                if (width > 0 && height > 0) {
                    bitmap = BitmapUtil.scaleAndCrop(decoded, width, height, BitmapUtil.FIT_RECYCLE_INPUT);
                } else {
                    bitmap = decoded;
                }
            } catch (OutOfMemoryError ex) {
                MojiLog.error(logTag, "内存爆掉", ex);
                // Frees every bitmap held by BitmapCache after an allocation failure; this call
                // returns null.
                BitmapUtil.clearCache();
            } catch (Exception err) {
                MojiLog.error(logTag, "", err);
            }
        }
        return bitmap;
    }

    /**
     * 从网络中获取图片
     */
    private Bitmap fetchBitmapFromNetwork(String dURL, int width, int height) {
        HttpURLConnection conn = null;
        InputStream is = null;
        Bitmap bm = null;

        try {
            URL url = new URL(resolveUrl(dURL));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            is = conn.getInputStream();

            int result = conn.getResponseCode();

            if (result == HttpURLConnection.HTTP_OK) {
                bm = BitmapFactory.decodeStream(is);

                if (width > 0 && height > 0) {
                    bm = BitmapUtil.scaleAndCrop(bm, width, height, BitmapUtil.FIT_RECYCLE_INPUT);
                }
            }

        } catch (Exception e) {
            MojiLog.error(logTag, "", e);
        } catch (OutOfMemoryError ex) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bm;
    }

    /**
     * 将缓存资源名转换为下载地址，目前原样返回
     */
    private String resolveUrl(String cacheResName) {
        return cacheResName;
    }

    /**
     * 下载到文件
     */
    public boolean downloadToFile(String url, String filePath) {

    	return downloadToFile(url, filePath, null);
    }
    
    /**
     * Streams a 200 response into filePath and returns true only after the stream reaches its end.
     * On a non-200 status or on any exception it returns false and deletes the file.
     */
    public boolean downloadToFile(String url, String filePath, DownloadProgressListener downloadListener) {
    	boolean result = false;
    	File file = new File(filePath);
        BufferedInputStream is = null;
        RandomAccessFile raf = null;
        try {
        	url = resolveUrl(url);

            MojiLog.debug(logTag, "从网络下载:" + url);
            HttpUtil.RequestResult httpResult = new HttpUtil.RequestResult();
            // "rws" mode writes content and metadata to storage on every write. The exclusive
            // channel lock is held until raf is closed in the finally block.
            raf = new RandomAccessFile(file, "rws");
            raf.getChannel().lock();
            HttpGet get = new HttpGet();
            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse response;
            int resultCode;
            // Kept so that each onProgress call can hand the listener the client's connection
            // manager.
            httpResult.connectionManager = client.getConnectionManager();
            // Connect timeout is 10 s and socket read timeout is 20 s, both in milliseconds.
            client.getParams().setParameter("http.connection.timeout", 10000);
            client.getParams().setParameter("http.socket.timeout", 20000);

            get.setURI(new URI(url));
            get.addHeader("Accept-Encoding", "gzip,deflate");

            response = client.execute(get);
            // A missing response is treated as status -1, so it takes the failure branch.
            if (response == null) {
                resultCode = -1;
            } else {
                resultCode = response.getStatusLine().getStatusCode();
            }

            if (resultCode == HttpStatus.SC_OK) {
                httpResult.stream = AndroidHttpClient.getUngzippedContent(response.getEntity());

                Header header = response.getFirstHeader("Content-Length");
                // contentLength is set only when the header is present.
                if (header != null) {
                    httpResult.contentLength = Integer.parseInt(header.getValue());
                }
                if(downloadListener != null){
                	// Sizes reach the listener in whole KB by integer division: 2500 bytes gives
                	// 2.
                	downloadListener.onTotalSize(httpResult.contentLength/1024);
                }
                is = new BufferedInputStream(httpResult.stream, 1024);
                byte[] bytes = new byte[1024];
                int readCount;
                int totalReadCount = 0;

                while ((readCount = is.read(bytes)) != -1) {
                    raf.write(bytes, 0, readCount);
                    if(downloadListener != null){
                    	// The running total is kept only when a listener exists. After three full
                    	// 1024-byte reads, onProgress receives 3.
                    	totalReadCount += readCount;
                    	downloadListener.onProgress(totalReadCount / 1024, httpResult.connectionManager);
                    }	
                }
                result = true;
            } else {
                MojiLog.debug(logTag, "下载失败:" + resultCode);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error in downloadBitmap - " + e, e);
        } finally {
            if (raf != null) {
                try {
                    // Closing raf also releases the file lock taken above.
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }

        if (!result) {
        	// Deleting on failure keeps a partial file from passing the exists check in
        	// decodeLocalBitmap later.
        	FileUtil.deleteFile(filePath);
        }
        return result;
    }

    /**
     * url字串做md5得到缓存文件名称
     */
    public static String toCacheFileName(String url) {
        return MD5Util.md5(url);
    }
}
