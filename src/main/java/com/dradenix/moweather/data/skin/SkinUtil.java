/*
 * Manages widget skins from download to use. createDirs prepares the SD card folders; download,
 * saveSkinInfo and saveLicence store a skin; getSkinDirList and getSkinState tell the skin shop
 * what each skin can do. reloadSkin first checks a paid skin's licence with the server, then
 * copies the SD card folder into the files directory and test-parses it with SkinLoader. Only
 * after that does it switch the widget skin, and then the copy of the previous skin is deleted.
 * Keep the order validate, copy, parse, switch, so a refused or broken skin never replaces the one
 * in use.
 */
package com.dradenix.moweather.data.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Xml;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.activity.skinshop.SkinBaseFragment;
import com.dradenix.moweather.data.Constants;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.util.FileUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.http.HttpUtil;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.widget.WidgetManager;

import org.apache.http.conn.ClientConnectionManager;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * 皮肤工具类
 * <p>
 * Skin folders: downloaded and installed skins live on the SD card as getMojiDir() + "skin" + id
 * (the built-in "ORGF" skins of old versions under getInternalSkinDir()). Applying a skin copies
 * its folder into the app's files directory, where SkinLoader reads it, and records the folder
 * name as the widget skin in Gl ("ORG" is the skin built into the app).
 */
public class SkinUtil {

    private static final String TAG = "SkinUtil";

    /** 默认皮肤 */
    private static final String DEFAULT_SKIN = "ORG";

    /** Prefix of the old built-in skins kept in the internal skin directory */
    private static final String INTERNAL_SKIN_PREFIX = "ORGF";

    /** 授权文件，下载完成后写入皮肤目录 */
    private static final String LICENCE_FILE = "licence.txt";

    /** 皮肤设置文件 */
    private static final String SETTING_FILE = "setting.xml";

    /** Plain copy of the SkinInformation element of skins whose setting.xml is encrypted */
    private static final String VERIFY_FILE = "verify.xml";

    /** Result codes of reloadSkin, as the skin shop screens handle them */
    private static final int RESULT_APPLIED = 900;
    /**
     * Returned boxed by reloadSkin alongside the server codes, so these values must never collide
     * with 0, 3, 4, -1 or -99.
     */
    private static final int RESULT_SKIN_ERROR = 901;
    private static final int RESULT_LOW_MEMORY = 902;

    /** Codes of validateSkinFromServer besides the server's own */
    private static final int VALIDATE_FAILED = -1;
    /**
     * Kept apart from -1 so callers can tell a failed request (an exception or an empty reply)
     * from a reply that could not be read.
     */
    private static final int VALIDATE_NETWORK_ERROR = -99;

    /** 用户上传图片的缓存目录 */
    public static String sUgcImgCacheDir = Constants.sUgcImgCacheDir;

    /**
     * Only static helpers; no instances.
     */
    private SkinUtil() {
    }

    /**
     * 下载进度回调，在下载线程中调用。totals and progress are in bytes; a listener may shut the
     * connection manager down to stop the transfer.
     */
    public static abstract class DownloadProgressListener {
        /**
         * Called once, before the first chunk, and only when the reply carries a positive content
         * length; maxProgress is that length in bytes.
         */
        public abstract void onProgressStarted(int maxProgress, ClientConnectionManager connManager);

        /**
         * Called after every written chunk of up to 8 KB with the running byte count, even when no
         * total was announced.
         */
        public abstract void onProgressChanged(int progress, ClientConnectionManager connManager);
    }

    /**
     * 时间格式信息：是否24小时制，当前是否下午
     */
    public static class TimeInfo {
        public boolean is24HourFormat;
        public boolean isPM;

        public TimeInfo(Context context) {
            // Both values are read once, at construction; create a new TimeInfo for each drawing
            // to follow the clock and the system setting.
            is24HourFormat = DateFormat.is24HourFormat(context);
            isPM = Calendar.getInstance().get(Calendar.AM_PM) == Calendar.PM;
        }
    }

    /**
     * 墨迹目录，以"/"结尾
     */
    public static String getMojiDir() {
        return Constants.sMojiDir;
    }

    /**
     * SD卡根目录，不以"/"结尾
     */
    public static String getSdCardDir() {
        return Constants.sSdcardDir;
    }

    /**
     * 内置皮肤目录，以"/"结尾
     */
    public static String getInternalSkinDir(Context context) {
        // Skins in this folder are used in place: reloadSkin neither copies nor deletes them.
        return context.getFilesDir() + "/skin/";
    }

    /**
     * 创建墨迹目录、皮肤下载的临时目录和社区图片缓存目录
     */
    public static void createDirs() {
        // Without mounted external storage, nothing is created and nothing is thrown.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            MojiLog.warn(TAG, "createDirs: external storage not mounted");
            return;
        }
        for (File dir : new File[] { new File(getMojiDir() + "temp"), new File(sUgcImgCacheDir) }) {
            // mkdirs also creates the moji folder above temp; a failure is only logged.
            if (!dir.exists() && !dir.mkdirs()) {
                MojiLog.warn(TAG, "createDirs: cannot create " + dir);
            }
        }
    }

    /**
     * 已下载的皮肤目录名列表 ("skin" + id), oldest first. A folder counts only once its
     * setting.xml is there. The list is a new one the caller may change.
     */
    public static List<String> getSkinDirList() {
        List<String> list = new ArrayList<String>();
        File[] dirs = new File(getMojiDir()).listFiles();
        // listFiles gives null when the folder is missing or cannot be read, which yields an empty
        // list.
        if (dirs == null) {
            return list;
        }
        Arrays.sort(dirs, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The sign is taken from the long difference rather than casting it to int, which
                // could cut off high bits and flip the order.
                long diff = a.lastModified() - b.lastModified();
                return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
            }
        });
        for (File dir : dirs) {
            // A folder without setting.xml is left out, so this list and existsSkin agree on what
            // is installed.
            if (dir.isDirectory() && dir.getName().startsWith("skin")
                    && new File(dir, SETTING_FILE).exists()) {
                list.add(dir.getName());
            }
        }
        return list;
    }

    /**
     * 皮肤是否已下载到SD卡
     */
    public static boolean existsSkin(String skinId) {
        // Looks on disk on every call; getSkinState uses the list variant when a list is at hand,
        // so a whole shop page needs only one folder scan.
        return skinId != null && new File(getMojiDir() + "skin" + skinId + "/" + SETTING_FILE).exists();
    }

    /**
     * 皮肤是否在给定的目录列表中
     */
    public static boolean existsSkin(String skinId, List<String> skinDirList) {
        // Compares folder names, so the list must come from getSkinDirList or use the same "skin"
        // + id form.
        return skinId != null && skinDirList != null && skinDirList.contains("skin" + skinId);
    }

    /**
     * Whether the internal folder of the current "ORGF" widget skin still exists.
     */
    public static boolean existsInternalSkin(Context context) {
        String config = Gl.getWidgetSkin();
        // Only a current skin whose name starts with ORGF is looked for in the internal directory;
        // any other current skin gives false.
        return config != null && config.startsWith(INTERNAL_SKIN_PREFIX)
                && new File(getInternalSkinDir(context) + config + "/" + SETTING_FILE).exists();
    }

    /**
     * 是否默认皮肤
     */
    public static boolean isDefaultSkin(SkinSDInfo skinInfo) {
        // Compares by folder name only; the skin's id plays no part.
        return skinInfo != null && DEFAULT_SKIN.equals(skinInfo.getDirPathName());
    }

    /**
     * 是否当前正在使用的皮肤目录
     */
    public static boolean isCurrentSkinDir(String dirPathName) {
        // An exact, case-sensitive match against the name that switchWidgetSkin records.
        return dirPathName != null && dirPathName.equals(Gl.getWidgetSkin());
    }

    /**
     * 皮肤按钮状态。A skin with pay type "1" that is not on the device stays "price": there is no
     * purchase here, and its download is checked with the server (validateSkinFromServer).
     */
    public static SkinBaseFragment.SkinState getSkinState(SkinSDInfo skinInfo, List<String> skinDirList) {
        // The order matters: a running download wins over everything, then the skin in use, then a
        // skin that can be applied. Only a skin that is not on the device is sorted by pay type.
        if (skinInfo.getIsDownLoading() == 1) {
            return SkinBaseFragment.SkinState.downloading;
        }
        // A shop entry with no folder name is matched by the "skin" + id name its download folder
        // gets.
        String dirName = skinInfo.getDirPathName() != null ? skinInfo.getDirPathName() : "skin" + skinInfo.getId();
        if (isCurrentSkinDir(dirName)) {
            return SkinBaseFragment.SkinState.useing;
        }
        boolean installed = skinDirList != null ? existsSkin(skinInfo.getId(), skinDirList) : existsSkin(skinInfo.getId());
        // Any skin that already has a folder name counts as appliable, even when it is missing
        // from skinDirList.
        if (installed || isDefaultSkin(skinInfo) || skinInfo.getDirPathName() != null) {
            return SkinBaseFragment.SkinState.apply;
        }
        // Pay type "1" gives price and "0" gives free; anything else, null included, gives
        // download.
        if ("1".equals(skinInfo.getPayType())) {
            return SkinBaseFragment.SkinState.price;
        }
        if ("0".equals(skinInfo.getPayType())) {
            return SkinBaseFragment.SkinState.free;
        }
        return SkinBaseFragment.SkinState.download;
    }

    /**
     * 皮肤大小，由K转为M，例如 "2048" 得到 "2.00M"。Text that is not a number is returned as it is.
     */
    public static String kToM(String sizeInK) {
        if (sizeInK == null) {
            return "";
        }
        try {
            // Example: " 512 " trims to 512, and 512 / 1024 = 0.5 gives "0.50M". Locale.US keeps
            // the dot as the decimal separator whatever the device language.
            float kb = Float.parseFloat(sizeInK.trim());
            return String.format(Locale.US, "%.2fM", kb / 1024f);
        } catch (NumberFormatException e) {
            return sizeInK;
        }
    }

    /**
     * 下载文件：HTTP GET of http://host + path into localPath. Returns true only when the
     * whole body of a 200 reply was written; a listener that shuts the connection manager down
     * ends the transfer with false.
     */
    public static boolean download(FragmentActivity activity, String host, String path, String localPath,
            DownloadProgressListener listener) {
        // A null activity skips the network check, so the download can run without a screen.
        if (activity != null && !Util.isNetworkAvailable(activity)) {
            MojiLog.warn(TAG, "download: no network");
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        ClientConnectionManager connManager = null;
        try {
            HttpUtil.RequestResult result = HttpUtil.requestPathWithOptions(host, path, 0, true, true);
            // The manager is taken before the status check so the finally block shuts it down on a
            // failed status too.
            connManager = result.connectionManager;
            if (result.statusCode != 200 || result.stream == null) {
                MojiLog.warn(TAG, "download failed, status " + result.statusCode);
                return false;
            }
            in = result.stream;
            File file = new File(localPath);
            File parent = file.getParentFile();
            // A missing parent folder is created here; if that fails, FileOutputStream throws and
            // the method returns false.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            int total = result.contentLength;
            // Without a positive content length there is no start call, and the final length check
            // accepts any amount read.
            if (listener != null && total > 0) {
                listener.onProgressStarted(total, connManager);
            }
            byte[] buffer = new byte[8 * 1024];
            int read;
            int done = 0;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (listener != null) {
                    listener.onProgressChanged(done, connManager);
                }
            }
            out.flush();
            // A body shorter than Content-Length means the connection broke off
            return total <= 0 || done >= total;
        } catch (Exception e) {
            MojiLog.error(TAG, "download " + host + path, e);
            return false;
        } finally {
            // Streams are closed before the connection manager is shut down, on every path
            // including the early returns.
            closeQuietly(in);
            closeQuietly(out);
            if (connManager != null) {
                connManager.shutdown();
            }
        }
    }

    /**
     * 服务器校验收费皮肤 (applyValid.action with this device's MAC address). Returns the server's
     * code rc.c: 0 ok, 3 not bought, 4 device limit reached; -1 when the reply cannot be read,
     * -99 on network failure.
     */
    public static int validateSkinFromServer(String skinId) {
        String reply;
        try {
            // An unavailable MAC address is sent as an empty string rather than null.
            String mac = Util.getMacAddress();
            reply = MjServerApiImpl.getInstance().applySkin(skinId, mac == null ? "" : mac);
        } catch (Exception e) {
            MojiLog.error(TAG, "validateSkinFromServer", e);
            return VALIDATE_NETWORK_ERROR;
        }
        // An empty reply counts as a network failure, not as an unreadable one.
        if (Util.isEmpty(reply)) {
            return VALIDATE_NETWORK_ERROR;
        }
        try {
            JSONObject rc = new JSONObject(reply).getJSONObject("rc");
            // Example: a reply whose rc.c is " 3 " gives 3. getString also accepts a JSON number,
            // but anything that does not parse as an int ends in -1.
            return Integer.parseInt(rc.getString("c").trim());
        } catch (JSONException e) {
            MojiLog.error(TAG, "validateSkinFromServer reply " + reply, e);
        } catch (NumberFormatException e) {
            MojiLog.error(TAG, "validateSkinFromServer reply " + reply, e);
        }
        return VALIDATE_FAILED;
    }

    /**
     * 保存皮肤信息到skininfo.txt, in the line order SkinPullParser.parseSkinInfo reads.
     */
    public static boolean saveSkinInfo(SkinSDInfo skinInfo, String fileName) {
        // The order of this array is the file format, one value per line. A newline inside a value
        // becomes a space, and null becomes an empty line, so later values stay on their own
        // lines.
        String[] lines = new String[] { skinInfo.getId(), skinInfo.getRating(), skinInfo.getPublishTime(),
                skinInfo.getSkinSize(), skinInfo.getSkinIcon4x1path(), skinInfo.getSkinIcon4x2path(),
                skinInfo.getShowType() };
        Writer writer = null;
        try {
            File file = new File(fileName);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // UTF-8 is named explicitly, so the file does not depend on the device's default
            // charset.
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            for (String line : lines) {
                writer.write(line == null ? "" : line.replace('\n', ' '));
                writer.write('\n');
            }
            writer.flush();
            return true;
        } catch (IOException e) {
            MojiLog.error(TAG, "saveSkinInfo " + fileName, e);
            return false;
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * 保存授权信息：the skin id and pay type, so that applying a paid skin later is checked with
     * the server again (see reloadSkin).
     */
    public static void saveLicence(String skinPath, SkinSDInfo skinInfo) {
        Properties licence = new Properties();
        // Properties extends Hashtable, which throws on null values, so a missing id or pay type
        // is stored as "".
        licence.setProperty("SkinID", skinInfo.getId() == null ? "" : skinInfo.getId());
        licence.setProperty("PayType", skinInfo.getPayType() == null ? "" : skinInfo.getPayType());
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(skinPath, LICENCE_FILE));
            licence.store(out, null);
        } catch (IOException e) {
            MojiLog.error(TAG, "saveLicence " + skinPath, e);
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 读取皮肤设置信息 (SkinInformation of the skin folder under the moji dir, verify.xml before
     * setting.xml). Null if the folder has neither or it cannot be parsed.
     */
    public static SkinSettingInfo readSettingInfo(String skinDir) {
        // Names starting with ORGF are looked up in the internal skin directory; every other name
        // is looked up under the moji dir.
        String base = skinDir.startsWith(INTERNAL_SKIN_PREFIX)
                ? getInternalSkinDir(Gl.getAppContext()) + skinDir : getMojiDir() + skinDir;
        Map<String, String> attrs = readSkinInformation(base);
        if (attrs == null) {
            return null;
        }
        SkinSettingInfo info = new SkinSettingInfo();
        info.Skinid = attrs.get("SkinId");
        info.SkinVersion = attrs.get("SkinVersion");
        info.Mac = attrs.get("Mac");
        // A missing or non-numeric engine version falls back to 5.0, the same value
        // SkinInfo.skinEnginVer starts with.
        info.SkinEngineVersion = parseFloat(attrs.get("SkinEngineVersion"), 5.0f);
        return info;
    }

    /**
     * 读取皮肤基本信息 from the skin's folder on the SD card (onSdCard) or its applied copy in the
     * app's files directory. Null if it cannot be read.
     */
    public static SkinSDInfo loadSkinInformation(String skinDir, boolean onSdCard) {
        String base;
        // Three places are searched: the SD card folder, the internal folder for ORGF skins, and
        // otherwise the applied copy that reloadSkin made in the files directory.
        if (onSdCard) {
            base = getMojiDir() + skinDir;
        } else if (skinDir.startsWith(INTERNAL_SKIN_PREFIX)) {
            base = getInternalSkinDir(Gl.getAppContext()) + skinDir;
        } else {
            base = Gl.getAppContext().getFilesDir() + "/" + skinDir;
        }
        Map<String, String> attrs = readSkinInformation(base);
        if (attrs == null) {
            return null;
        }
        SkinSDInfo info = new SkinSDInfo();
        info.setDirPathName(skinDir);
        info.setId(attrs.get("SkinId"));
        // Each optional text is set only when present, so a missing attribute leaves its setter
        // uncalled.
        if (attrs.get("Name") != null) {
            info.setName(attrs.get("Name"));
        }
        if (attrs.get("Author") != null) {
            info.setAuthor(attrs.get("Author"));
        }
        if (attrs.get("Description") != null) {
            info.setDescription(attrs.get("Description"));
        }
        if (attrs.get("SkinShowType") != null) {
            info.setShowType(attrs.get("SkinShowType"));
        }
        // SkinVersion falls back to 2.0 here; readSettingInfo keeps it as raw text with no
        // default.
        info.setSkinVerson(parseFloat(attrs.get("SkinVersion"), 2.0f));
        info.setSkinEnginVersion(parseFloat(attrs.get("SkinEngineVersion"), 5.0f));
        return info;
    }

    /**
     * 应用皮肤。Returns 900 when applied, 902 when applied but memory ran low while checking it,
     * 901 when the skin is missing or broken, or for a paid skin the non-zero code of
     * validateSkinFromServer (-1, 3, 4, -99), in which case nothing changes.
     */
    public static Integer reloadSkin(Context context, String skinDir) {
        if (Util.isEmpty(skinDir)) {
            return RESULT_SKIN_ERROR;
        }
        // The built-in skin has no folder, so it is switched to directly, with no licence check,
        // copy or test parse.
        if (DEFAULT_SKIN.equals(skinDir)) {
            switchWidgetSkin(context, skinDir);
            return RESULT_APPLIED;
        }
        // ORGF skins are read where they are; only SD card skins are copied.
        boolean internal = skinDir.startsWith(INTERNAL_SKIN_PREFIX);
        File source = new File(internal ? getInternalSkinDir(context) + skinDir : getMojiDir() + skinDir);
        // setting.xml marks a complete skin, as in getSkinDirList.
        if (!new File(source, SETTING_FILE).exists()) {
            MojiLog.warn(TAG, "reloadSkin: no skin at " + source);
            return RESULT_SKIN_ERROR;
        }

        // 收费皮肤每次应用都要经服务器校验
        Properties licence = readLicence(source);
        // A missing licence file, or any pay type other than "1", skips the server check.
        if (licence != null && "1".equals(licence.getProperty("PayType"))) {
            int code = validateSkinFromServer(licence.getProperty("SkinID"));
            // A refusal returns before anything is copied, so the current widget skin and its
            // files stay as they are.
            if (code != 0) {
                return code;
            }
        }

        File target = new File(context.getFilesDir(), skinDir);
        int result = RESULT_APPLIED;
        try {
            if (!internal) {
                // The old copy is deleted first, so files the new version no longer has do not
                // remain; copyDir throws when it cannot create or list a folder, and the catch
                // below turns that into 901.
                FileUtil.deleteDir(target.getPath());
                copyDir(source, target);
            }
            // Parse once so that a broken skin is refused before the widgets use it
            new SkinLoader().loadSkinConfiguredFile(context, skinDir, String.valueOf(Gl.getScreenResolution()));
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError during copying or parsing still leads to the switch below, only
            // with 902 as the result, and the copy is kept.
            MojiLog.error(TAG, "reloadSkin low memory", e);
            result = RESULT_LOW_MEMORY;
        } catch (Exception e) {
            MojiLog.error(TAG, "reloadSkin " + skinDir, e);
            // The copy is kept when it belongs to the skin now in use, because deleting it would
            // leave the current widget skin without its files.
            if (!internal && !isCurrentSkinDir(skinDir)) {
                FileUtil.deleteDir(target.getPath());
            }
            return RESULT_SKIN_ERROR;
        }
        // The switch comes last, after validation, copying and parsing have all passed.
        switchWidgetSkin(context, skinDir);
        return result;
    }

    /**
     * Removes the applied copy of a skin (its number pictures and settings in the files
     * directory) once that skin is no longer the widget skin.
     */
    public static void deleteFastSkinNumberFiles(Context context, String config) {
        // Empty names, the built-in skin and names containing a slash or ".." are ignored, so only
        // a direct child folder of the files directory is ever deleted.
        if (Util.isEmpty(config) || DEFAULT_SKIN.equals(config) || config.contains("/") || config.contains("..")) {
            return;
        }
        FileUtil.deleteDir(context.getFilesDir() + "/" + config);
    }

    /**
     * 创建小部件绘制缓冲区, of the skin's canvas size or else the widget type's default size.
     */
    public static Bitmap createDrawBuffer(Context context, SkinInfo.SkinType skinType, SkinInfo skinInfo) {
        int width;
        int height;
        // Both sizes must be set; if either is zero, the whole canvas takes the default size.
        if (skinInfo != null && skinInfo.canvasWidth > 0 && skinInfo.canvasHeight > 0) {
            width = skinInfo.canvasWidth;
            height = skinInfo.canvasHeight;
        } else {
            // Launcher cells: 4 columns 294dp, 5 columns 368dp; 1 row 72dp, 2 rows 146dp
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            boolean five = skinType == SkinInfo.SkinType.ST_5x1 || skinType == SkinInfo.SkinType.ST_5x2;
            boolean oneRow = skinType == SkinInfo.SkinType.ST_4x1 || skinType == SkinInfo.SkinType.ST_5x1;
            // Example: a 5x1 widget at density 1.5 gets round(368 × 1.5) = 552 by round(72 × 1.5)
            // = 108 pixels; ST_UNKNOWN is treated like 4x2.
            width = Math.round((five ? 368 : 294) * dm.density);
            height = Math.round((oneRow ? 72 : 146) * dm.density);
        }
        // ARGB_8888 keeps a per-pixel alpha channel, so transparent parts of the skin stay
        // transparent.
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * 把点九图绘制到画布的指定区域
     */
    public static void draw9PathToLayer(Context context, NinePatch ninePatch, Rect rect, Canvas canvas, Paint paint) {
        if (ninePatch == null || rect == null || canvas == null) {
            MojiLog.warn(TAG, "draw9PathToLayer: nothing to draw");
            return;
        }
        ninePatch.draw(canvas, rect, paint);
    }

    /**
     * 保存图片(PNG)到应用私有目录
     */
    public static void saveBitmapToPrivateDir(Context context, String fileName, Bitmap bitmap) {
        // Full quality is passed, though PNG, being lossless, ignores the quality value.
        saveBitmap(context, fileName, bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * 保存图片(JPG)到应用私有目录
     */
    public static void saveBitmapToPrivateDirForJPG(Context context, String fileName, Bitmap bitmap) {
        // JPEG has no alpha channel, so transparent pixels are lost; use the PNG variant for
        // images that need transparency.
        saveBitmap(context, fileName, bitmap, Bitmap.CompressFormat.JPEG, 90);
    }

    private static void saveBitmap(Context context, String fileName, Bitmap bitmap,
            Bitmap.CompressFormat format, int quality) {
        // A recycled bitmap cannot be compressed, so it is skipped with a warning instead of
        // throwing.
        if (bitmap == null || bitmap.isRecycled()) {
            MojiLog.warn(TAG, "saveBitmap: no bitmap for " + fileName);
            return;
        }
        OutputStream out = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name in the app's files directory.
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            bitmap.compress(format, quality, out);
            out.flush();
        } catch (IOException e) {
            MojiLog.error(TAG, "saveBitmap " + fileName, e);
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Makes skinDir the widget skin and has the widgets reload it.
     */
    private static void switchWidgetSkin(Context context, String skinDir) {
        String old = Gl.getWidgetSkin();
        // The new name is stored before the old copy is deleted, so the recorded skin is never one
        // whose files are already gone.
        Gl.setWidgetSkin(skinDir);
        // Reapplying the same skin keeps its files, which reloadSkin has just copied afresh.
        if (old != null && !old.equals(skinDir)) {
            deleteFastSkinNumberFiles(context, old);
        }
        // The widgets are told to reload only after the name is saved, so they pick up the new
        // skin.
        WidgetManager.startWidgetService(context, null, WidgetManager.WidgetServiceType.RELOAD_SKIN);
    }

    private static Properties readLicence(File skinDir) {
        File file = new File(skinDir, LICENCE_FILE);
        // No licence file means a free skin: the caller gets null and skips validation.
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            Properties licence = new Properties();
            licence.load(in);
            return licence;
        } catch (IOException e) {
            MojiLog.error(TAG, "readLicence " + file, e);
            // An unreadable licence counts as a paid skin whose id is unknown: the server refuses it
            Properties unknown = new Properties();
            unknown.setProperty("PayType", "1");
            unknown.setProperty("SkinID", "");
            return unknown;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Attributes of the SkinInformation element of verify.xml, or of setting.xml if there is no
     * verify.xml, in the folder base.
     */
    private static Map<String, String> readSkinInformation(String base) {
        // verify.xml is tried first; setting.xml is used only when verify.xml is absent, not when
        // it is present but cannot be parsed.
        File file = new File(base, VERIFY_FILE);
        if (!file.exists()) {
            file = new File(base, SETTING_FILE);
        }
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only the first SkinInformation element is read; the rest of the file is never
                // parsed.
                if (eventType == XmlPullParser.START_TAG && "SkinInformation".equals(parser.getName())) {
                    Map<String, String> attrs = new HashMap<String, String>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        // A repeated attribute name keeps its last value.
                        attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    return attrs;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Read and parse errors are logged and give null, just like a missing file.
            MojiLog.error(TAG, "readSkinInformation " + file, e);
        } finally {
            closeQuietly(in);
        }
        return null;
    }

    private static void copyDir(File source, File target) throws IOException {
        // An existing target folder is written into, keeping files in it with other names;
        // reloadSkin therefore deletes it first.
        if (!target.exists() && !target.mkdirs()) {
            throw new IOException("cannot create " + target);
        }
        File[] files = source.listFiles();
        if (files == null) {
            throw new IOException("cannot list " + source);
        }
        byte[] buffer = new byte[8 * 1024];
        for (File file : files) {
            File dest = new File(target, file.getName());
            if (file.isDirectory()) {
                // Subfolders are copied recursively, and each level gets its own buffer.
                copyDir(file, dest);
                continue;
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(file);
                out = new FileOutputStream(dest);
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // Both streams are closed even when a write fails; the exception still propagates,
                // so reloadSkin's catch sees it.
                closeQuietly(in);
                closeQuietly(out);
            }
        }
    }

    private static float parseFloat(String value, float defaultValue) {
        // Example: " 5.5 " gives 5.5, while null or "abc" gives the default.
        if (value == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Close errors are only logged at debug level, so a failing close never replaces
                // the result of the work before it.
                MojiLog.debug(TAG, "close failed");
            }
        }
    }
}
