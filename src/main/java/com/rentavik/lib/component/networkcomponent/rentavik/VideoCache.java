/*
 * Downloads videos by URL into a directory on external storage and answers whether a fresh copy is
 * present. cacheVideo marks the URL as loading and starts a VideoFetchTask, whose worker thread
 * calls getResource. Downloads pass one at a time through the synchronized downloadVideo, which
 * frees cache room, streams into a file named "_" plus the URL's hash, and renames it without the
 * underscore once complete. hasFileInCache looks up that final name, rejecting files past
 * TIME_TO_LIVE or still loading. The static sCacheDir is shared state: the SD card listener resets
 * it, and setting it to null makes running downloads stop at their next check.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.rentavik.lib.network.TimeoutManager;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.network.request.SingleHostRequest;
import com.rentavik.lib.service.SdCardWatchingService;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import dxoK6RJoWA.aySScLt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Important!
 * Internet permissions are required,
 *
 * Preloads video files into a file cache on the SD card.
 * Each cache file has a time to live; when the cache size limit
 * would be exceeded, the oldest cached files are deleted.
 *
 */
public final class VideoCache implements IResourse<String> {

    /**
     * Orders files ascending by the long that aySScLt.Efgw7ZRlb returns for each, so
     * freeUpSpaceIfNeed deletes files with the smallest value first.
     */
    private static final Comparator<File> FILE_COMPARATOR = new Comparator<File>() {
        public int compare(final File file1, final File file2) {
            long date1 = aySScLt.Efgw7ZRlb(file1);
            long date2 = aySScLt.Efgw7ZRlb(file2);
            return (date1 > date2 ? 1 : (date1 == date2 ? 0 : -1));
        }
    };

    private static final LoggerExt LOG = LoggerExt.getInstance();

    private static final String TAG = "VideoCache";

    /**
     * 52,428,800 bytes (50 MiB), the total the cache directory may reach including the file about
     * to be added.
     */
    private static final int CACHE_SIZE_LIMIT = 50 * 1024 * 1024;

    /**
     * 168 days in milliseconds, 14,515,200,000; the int product before the last factor,
     * 14,515,200, fits, and the L makes the final multiplication long.
     */
    public static final long TIME_TO_LIVE = 168 * 24 * 60 * 60 * 1000L;

    private static final String RENTAVIK_VIDEO_CACHE_DIR_NAME = "rentavikVideoCache";

    private static VideoCache sInstance;

    /**
     * Null when external storage is not writable. It is volatile because download threads read it
     * while the SD card listener may reset it, and checkInterrupted treats null as a cancel
     * signal.
     */
    static volatile File sCacheDir;

    /**
     * Downloaded bytes are buffered in memory until at least 51,200 collect, then appended to the
     * file; with 10 KiB reads that is about every five reads.
     */
    private static final int WRITE_CHUNK = 50 * 1024;

    /**
     * URLs queued or downloading. cacheVideo adds each one before its task starts, and makeRequest
     * removes it when it ends, whether or not the download worked.
     */
    private static final Set<String> LOADING_FILES = Collections.synchronizedSet(new HashSet<String>());

    private IVideoCacheListener mListener;

    public static interface IVideoCacheListener {

        void downloadStarted(String uri);

        void downloadFinished(String uri);
    }

    /**
     * Sets the directory from the current SD card state and registers a listener so later storage
     * changes re-run the same setup.
     */
    private VideoCache(final Context context) {
        boolean canWriteToSD = Utils.canWriteToSDCard();
        Context appContext = context.getApplicationContext();
        initCacheDir(canWriteToSD, appContext);
        SdCardWatchingService.addNotificationListener(new SDCardListener(
                appContext));
    }

    /**
     * True only when the file exists and the current time is before its aySScLt.Efgw7ZRlb value
     * plus TIME_TO_LIVE. A stale file is deleted so it is not found again, unless that value is 0,
     * in which case the file is left in place.
     */
    private static boolean checkFileExistsAndActual(final File path,
            final String fileName) {
        long lastUpdated = aySScLt.Efgw7ZRlb(path);
        if (path.exists()) {
            if (System.currentTimeMillis() < (lastUpdated + TIME_TO_LIVE)) {
                return true;
            } else {
                if (lastUpdated != 0 && !path.delete()) {
                    LOG.logDebug(TAG,
                            "Could not delete state video file "
                                    + " ''{0}''. Temp directory is {1}",
                            path, sCacheDir);
                }
            }
        } else {
            LOG.logDebug(TAG, "No cached video file for {0} url.", fileName);
        }
        return false;
    }

    /**
     * Cancellation check: a null sCacheDir, set when the SD card becomes unwritable, becomes an
     * InterruptedException, so downloadVideo deletes its partial file and stops.
     */
    private static void checkInterrupted() throws InterruptedException {
        if (sCacheDir == null) {
            throw new InterruptedException(
                    "Video downloading thread interrupted.");
        }
    }

    private static void createCacheDirectoryIfNeed() {
        if (sCacheDir != null && !sCacheDir.exists()) {
            sCacheDir.mkdirs();
        }
    }

    /**
     * Recursively sums aySScLt.ll5VKY9UIOR over every file below dir; a null dir or a listing that
     * returns null counts as 0.
     */
    private static long dirSize(final File dir) {

        if (dir == null) {
            return 0;
        }

        long result = 0;

        File[] fileList = dir.listFiles();
        if (fileList == null) {
            return 0;
        }
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                result += dirSize(fileList[i]);
            } else {
                result += aySScLt.ll5VKY9UIOR(fileList[i]);
            }
        }

        return result;

    }

    /**
     * Synchronized on the instance, so a second fetch blocks here until the first finishes. The
     * status is checked before any bytes are read. Any InterruptedException, including a size
     * mismatch, deletes the partial file and is rethrown, and so is any IOException, so
     * getVideoPath never renames an incomplete file.
     */
    private synchronized void downloadVideo(final String fileName,
            final File destFile) throws ClientProtocolException, IOException,
            InsufficientSpaceException, InterruptedException {
        HttpClient httpClient = Utils.getClient();
        InputStream inputStream = null;
        try {
            LOG.logInfo(TAG, "Video {0} is loading from internet.", fileName);
            notifyStart(fileName);
            checkInterrupted();
            HttpUriRequest request = new HttpGet(fileName);
            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();
            int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) {
                throw new HttpResponseException(status, "Video request failed with status " + status);
            }
            // getContentLength gives -1 when the length is unknown; the final size check is then
            // skipped.
            long size = entity.getContentLength();
            LOG.logInfo(TAG, "{0} size: {1} bytes.", fileName, size);
            prepareSpace(entity, size);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(
                    WRITE_CHUNK);
            byte[] buffer = new byte[10 * 1024];
            int bytesRed = 0;
            while ((bytesRed = inputStream.read(buffer)) > 0) {
                checkInterrupted();
                outputStream.write(buffer, 0, bytesRed);
                if (outputStream.size() >= WRITE_CHUNK) {
                    writeToSd(destFile, outputStream);
                }
            }
            if (outputStream.size() != 0) {
                writeToSd(destFile, outputStream);
            }
            // Example: a header of 1,000,000 bytes with 999,000 written throws here, and the catch
            // below removes the file.
            if (size >= 0 && destFile.length() != size) {
                throw new InterruptedException(
                        "Downloaded filesize is incorrect! Source file size:"
                            + size
                            + ", downloaded file size: "
                            + destFile.length());
            }
        } catch (InterruptedException e) {
            LOG.logInfo(TAG, "{0}\n video url: {1}", e.getMessage(), fileName);
            if (destFile.delete()) {
                LOG.logDebug(TAG, "Deleted incomplete video file {0}", destFile);
            } else {
                LOG.logDebug(TAG, "Could not delete incompleted video file "
                        + "{0}", destFile);
            }
            throw e;
        } catch (IOException e) {
            // A failed read or write leaves a chunk that the next download would append to.
            destFile.delete();
            throw e;
        } finally {
            Utils.closeStream(inputStream);
        }
    }

    /**
     * A file larger than the whole limit is refused before anything is deleted. Example: a 10 MiB
     * file with 45 MiB already cached gives toFree of 5 MiB. Finished files (names without "_")
     * are then deleted in FILE_COMPARATOR order until their summed sizes reach at least that.
     */
    private static void freeUpSpaceIfNeed(final long newFileSize)
            throws InsufficientSpaceException, InterruptedException {
        if (newFileSize > CACHE_SIZE_LIMIT) {
            throw new InsufficientSpaceException(
                    "File is too big to fit cache limit");
        }
        final long toFree = newFileSize + dirSize(sCacheDir)
                - CACHE_SIZE_LIMIT;
        if (toFree > 0) {
            checkInterrupted();
            FilenameFilter filter = new FilenameFilter() {

                public boolean accept(final File dir, final String fileName) {
                    return !fileName.startsWith("_");
                }
            };
            List<File> cachedFiles = Arrays.asList(sCacheDir.listFiles(filter));
            Collections.sort(cachedFiles, FILE_COMPARATOR);
            long freed = 0;
            LOG.logDebug(TAG, "Cleaning up oldest cached video to free up"
                    + " space to cache new file...");
            // Directories are skipped; only plain files count toward freed.
            for (File file : cachedFiles) {
                if (file.isFile()) {
                    freed += aySScLt.ll5VKY9UIOR(file);
                    LOG.logDebug(TAG, "File: {0}, size {1}",
                            file.getAbsolutePath(),
                            aySScLt.ll5VKY9UIOR(file));
                    LOG.logDebug(TAG, "Fred up {0}, need to free: {1}",
                            freed, toFree);
                    if (file.delete()) {
                        LOG.logDebug(TAG, "Deleted cached video file {0}", file);
                    } else {
                        LOG.logWarning(TAG, "Could not delete cached video"
                                + " file {0}", file);
                    }
                    if (freed >= toFree) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns null, with a warning, until initCache has run.
     */
    public static VideoCache getInstance() {
        if (sInstance == null) {
            LOG.logWarning(TAG, "Video cache is not initialized! "
                    + "Call VideoCache.initCache first!");
        }
        return sInstance;
    }

    /**
     * Initialises the cache on first use from the given context.
     */
    public static VideoCache getInstance(final Context context) {
        if (sInstance == null) {
            LOG.logWarning(TAG, "Video cache is not initialized. Initializing...");
            initCache(context);
        }
        return sInstance;
    }

    /**
     * The "_" prefix marks an unfinished download. removeChunks deletes such files at setup,
     * freeUpSpaceIfNeed ignores them, and hasFileInCache finds the name only after rename strips
     * the prefix. Every failure is logged and swallowed and notifyEnd still fires, so listeners
     * also get an end event for failed downloads; with no cache directory it returns before any
     * notification.
     */
    private void getVideoPath(final String url) {

        if (sCacheDir == null) {
            LOG.logInfo(TAG, "SD card is unavailable.");
            return;
        }

        // Example: a URL whose hashCode is -42 downloads to "_-42" and becomes "-42".
        String fileName = "_" + String.valueOf(url.hashCode());
        createCacheDirectoryIfNeed();
        File destFile = new File(sCacheDir, fileName);
        try {
            LOG.logInfo(TAG, "Waiting turn to load video {0}...", url);
            downloadVideo(url, destFile);
            File prepared = rename(destFile, destFile.getName().substring(1));
            LOG.logInfo(TAG, "{0} {1}KB loaded.", url,
                        aySScLt.ll5VKY9UIOR(prepared) / 1024);

        } catch (SocketTimeoutException e) {
            LOG.logError(TAG, "Could not read video data in specified "
                    + "{0} timeout!", TimeoutManager.getConnectTimeout());
        } catch (IOException e) {
            LOG.logError(TAG, "IO Exception.\n {0}",
                    Log.getStackTraceString(e));
        } catch (InsufficientSpaceException e) {
            LOG.logError(TAG, "{0} {1}", url, e.getMessage());
        } catch (Exception e) {
            LOG.logError(TAG, Log.getStackTraceString(e));
        }
        notifyEnd(url);
    }

    /**
     * Free space is block size times available blocks, with a cast to long first so the product
     * cannot overflow int; an unknown length of -1 always passes.
     */
    private static void hasEnoghSpaceOnSd(final HttpEntity entity)
            throws InsufficientSpaceException {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        long available = ((long) stat.getBlockSize())
                * stat.getAvailableBlocks();
        if (entity.getContentLength() > available) {
            throw new InsufficientSpaceException("Not enough space on sd card "
                    + "to precache video file. File size: "
                    + entity.getContentLength() / 1024 + " KB, available: "
                    + available / 1024 + " KB.");
        }
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    static synchronized void initCache(final Context context) {
        if (sInstance == null) {
            sInstance = new VideoCache(context);
        }
    }

    /**
     * Runs at construction and on each SD card change. A null context, such as a collected weak
     * reference, leaves sCacheDir unchanged. Leftover "_" files from downloads cut short are
     * removed each time.
     */
    static void initCacheDir(final boolean sdCardIsOK,
            final Context appContext) {
        if (appContext == null) {
            return;
        }
        if (sdCardIsOK) {
            sCacheDir = new File(
                            Environment.getExternalStorageDirectory(),
                            RENTAVIK_VIDEO_CACHE_DIR_NAME);
            LOG.logDebug(TAG, "Video cache directory is : {0}", sCacheDir);
        } else {
            sCacheDir = null;
            LOG.logDebug(TAG, "SD card is unavalable, video precache is disabled.");
        }
        createCacheDirectoryIfNeed();
        removeChunks();
    }

    private void notifyEnd(final String uri) {
        LOG.logDebug(TAG, "End downloading notification: {0}", uri);
        if (mListener != null) {
            mListener.downloadFinished(uri);
        }
    }

    private void notifyStart(final String uri) {
        LOG.logDebug(TAG, "Start downloading notification: {0}", uri);
        if (mListener != null) {
            mListener.downloadStarted(uri);
        }
    }

    /**
     * The cache quota is enforced first, then the physical free space on external storage is
     * checked; either check throws InsufficientSpaceException before anything is written.
     */
    private static void prepareSpace(final HttpEntity entity, final long size)
            throws InsufficientSpaceException, InterruptedException {
        checkInterrupted();
        freeUpSpaceIfNeed(size);
        hasEnoghSpaceOnSd(entity);
    }

    /**
     * Synchronized on the class; deletes only plain files whose names start with "_".
     */
    private static synchronized void removeChunks() {
        if (sCacheDir == null) {
            return;
        }
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(final File dir, final String fileName) {
                return fileName.startsWith("_");
            }
        };
        File[] chunks = sCacheDir.listFiles(filter);
        if (chunks == null || chunks.length == 0) {
            return;
        }
        for (File file : chunks) {
            if (!file.isDirectory()) {
                LOG.logDebug(TAG, "Erasing corrupted video file  {0}", file);
                if (!file.delete()) {
                    LOG.logError(TAG, "Failed to erase corrupted video file "
                            + " {0}", file);
                }
            }
        }
    }

    /**
     * Returns the target path in sCacheDir; the result of renameTo is not consulted.
     */
    private static File rename(final File source, final String fileName) {
        File destCache = new File(sCacheDir, fileName);
        source.renameTo(destCache);
        return destCache;
    }

    /**
     * Opens the file in append mode for each chunk and resets the buffer only after the write
     * returns, so a chunk is written once on the normal path.
     */
    private static void writeToSd(final File destFile,
            final ByteArrayOutputStream outputStream) throws FileNotFoundException,
            IOException, InterruptedException {
        checkInterrupted();
        FileOutputStream fos = new FileOutputStream(destFile, true);
        try {
            fos.write(outputStream.toByteArray());
            outputStream.reset();
        } finally {
            fos.close();
        }
    }

    /**
     * Marks the URL as loading before the task runs, so from this call on hasFileInCache reports a
     * miss and isLoadingNow reports true.
     */
    public void cacheVideo(final String url) {
        LOADING_FILES.add(url);
        new VideoFetchTask(url, TAG).execute();
    }

    public File getCacheDir() {
        return sCacheDir;
    }

    public IVideoCacheListener getListener() {
        return mListener;
    }

    /**
     * Blocks the calling thread for the whole download and always returns null; callers find the
     * result through hasFileInCache.
     */
    public String getResource(final String url) {
        getVideoPath(url);
        return null;
    }

    /**
     * Returns the absolute path of the finished file for this URL. It returns null when storage is
     * unavailable, the file is missing or expired, or the URL is still in LOADING_FILES.
     */
    public String hasFileInCache(final String fileName)
            throws IllegalStateException {

        if (sCacheDir == null) {
            LOG.logInfo(TAG, "SD card is unavailable.");
            return null;
        }

        String fileCacheKey = String.valueOf(fileName.hashCode());
        createCacheDirectoryIfNeed();
        File destFile = new File(sCacheDir, fileCacheKey);
        if (checkFileExistsAndActual(destFile, fileName)
                && !LOADING_FILES.contains(fileName)) {
            LOG.logInfo(TAG, "Video {0} exists in file cache.", fileName);
            return destFile.getAbsolutePath();
        }
        return null;
    }

    public boolean isLoadingNow(final String url) {
        return LOADING_FILES.contains(url);
    }

    public void setListener(final IVideoCacheListener listener) {
        this.mListener = listener;
    }

    /**
     * Request that downloads a video into the cache.
     */
    private class VideoFetchTask extends SingleHostRequest<Void> {

        private VideoFetchTask(final String url, final String callerTag) {
            super(url, callerTag);
        }

        @Override
        protected String makeRequest() {
            // Downloads only when online and not aborted, registering the worker thread with the
            // request before the blocking call; LOADING_FILES is cleared in every case, including
            // skipped requests.
            if (RequestManager.isOnline() && !isAborted()) {
                setWorkerThread(Thread.currentThread());
                VideoCache.this.getResource(getUri());
            }
            LOADING_FILES.remove(getUri());
            return null;
        }
    }

    /**
     * Keeps its own message rather than passing it to the superclass; getMessage is overridden to
     * return it.
     */
    private static class InsufficientSpaceException extends Exception {

        private static final long serialVersionUID = 7474804330225465429L;

        private final String mMessage;

        private InsufficientSpaceException(final String message) {
            mMessage = message;
        }

        @Override
        public String getMessage() {
            return mMessage;
        }
    }

    /**
     * Holds the application context weakly; once it is collected, state changes reach initCacheDir
     * with null and leave the directory as it is.
     */
    private static class SDCardListener implements
            SdCardWatchingService.IWatcherNotificator {

        private final WeakReference<Context> mAppContext;

        private SDCardListener(final Context appContext) {
            mAppContext = new WeakReference<Context>(appContext);
        }

        public void notifySdCardStateChanged(final boolean canWriteToSd) {
            initCacheDir(canWriteToSd, mAppContext.get());
        }
    }
}
