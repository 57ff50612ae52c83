/*
 * Shows named images in ImageViews, taking them from a two-level memory cache, from local storage
 * or, for some requests, from the network. The public display methods choose a directory and
 * download mode and all funnel into loadImage, which tags the view with the wanted name, cancels a
 * stale task on the view, and then shows a cached bitmap, shows a placeholder, or queues an
 * ImageDownloadTask on the executor. The task calls decodeOrDownload on a worker thread, which
 * fills the cache, and posts back through uiHandler. The caches are cleared five seconds after the
 * last load request, and shutDownLoader stops the executor and makes later steps return early.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.velbevik.dao.AlbumDao;
import com.velbevik.dao.JournalDao;
import com.velbevik.data.GuideStore;
import com.velbevik.data.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MarkerFactory;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.NullTarget;
import com.velbevik.util.StringUtils;
import com.velbevik.view.animation.ImageFadeAnimator;
import com.quito.guide.R;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lazily loads images into ImageViews from local storage, downloading them when needed,
 * with an in-memory LRU cache backed by soft references.
 */
public final class ImageLoader {

	/**
	 * Main-thread handler that download tasks post their results to.
	 */
	static Handler uiHandler=new Handler(Looper.getMainLooper());
	/**
	 * Static, so shared by every loader instance; each loader removes only its own cacheClearer
	 * from it.
	 */
	private final static Handler timeoutHandler = new Handler(Looper.getMainLooper());

	private final int cacheCapacity = 80;

	// LRU-cache to store dl'd bitmaps
	private final int cacheLimit = 1;
	/**
	 * Access-ordered map guarded by synchronizing on itself; with cacheLimit 1 it keeps only the
	 * most recent bitmap and moves the one pushed out into softCache.
	 */
	final HashMap<String, Bitmap> memoryCache;
	/**
	 * Holds evicted bitmaps through soft references the garbage collector may clear; a cleared or
	 * recycled entry is removed on its next lookup.
	 */
	final ConcurrentHashMap<String, SoftReference<Bitmap>> softCache;
	private final Runnable cacheClearer;

	/**
	 * Once set by shutDownLoader, it makes loading, decoding, placeholders and result delivery
	 * return early.
	 */
	public boolean shutdown = false;
	/** Set by a list screen when one of its items was tapped. */
	public boolean itemClicked;

	private final DownloadExecutor executor;

	/**
	 * Zero means no colour: showPlaceholder then hides the view instead of painting it.
	 */
	private int placeholderColor=0;
	/**
	 * Only View.GONE or View.INVISIBLE change placeholder behaviour; any other value, including
	 * the default 0 (View.VISIBLE), falls through to the colour rules.
	 */
	private int placeholderVisibility;

	public ImageLoader(){
		this(0);
	}
	public ImageLoader(int placeholderColor){
		// Posted with a five second delay on each load request, so the caches are emptied only
		// after five seconds with no new loads.
		cacheClearer = new Runnable(){
			@Override
			public final void run() {
				clearCache();
			}
		};

		/* LRU algorithm */
		memoryCache = new LinkedHashMap<String, Bitmap>(
				0, 0.75f, true) {

			@Override
			protected final boolean removeEldestEntry(
					final Map.Entry<String, Bitmap> eldest) {
				// Decided before the put into softCache; returning true makes the map drop the
				// eldest entry itself.
				boolean tooBig=size() > cacheLimit;
				if (size() > cacheLimit) {
					softCache.put(eldest.getKey(),
							new SoftReference<>(
									eldest.getValue()));
				}
				return tooBig;
			}
		};
		/* evicted bitmaps are kept here as soft references */
		softCache = new ConcurrentHashMap<>(
				0);
		executor = new DownloadExecutor(
				StringUtils.getDefaultPoolSize());
		this.placeholderColor=placeholderColor;

	}

	public final void resetPlaceholderColor(final int placeholderColor) {
		this.placeholderColor=0;
	}

	public final void setPlaceholderVisibility(int placeholderVisibility) {
		this.placeholderVisibility=placeholderVisibility;
	}

	public final void display(final String stripFileExtension,
			final ImageView imageView, final AlbumDao parent,
			final Context context, final boolean stillindecode, final boolean placeholderIfMissing, boolean useJournalDir) {

		// Journal albums, or an explicit useJournalDir request, read from the user journal picture
		// directory; anything else from the current pictures directory.
		final String dir=!(parent instanceof JournalDao)&& !useJournalDir?
					 StoragePaths.getInstance(context).getPicturesDirOfCurrent(context) :
					 StoragePaths.getInstance(context).getUserJournalPicDir();
		// Mode -1 never downloads; on a cache miss placeholderIfMissing decides between showing
		// the placeholder and queueing a disk-only task.
		loadImage(stripFileExtension, null, 
				-1, imageView, 
				context, false, stillindecode, 
				dir, true, placeholderIfMissing, null);
	}

	private void loadImage(final String imageName, final String folderName, final int dlMode,
			final ImageView imageView, final Context context, final boolean forceMarker,
			final boolean forceThumbNail, final String directory, final boolean include,
			final boolean placeholderIfMissing, final String defaultBackgroundName) {

		try{
		
		new StringBuilder().append(getClass().toString()).append(".private.download");
		new NullTarget();

		if (!shutdown
				&& imageView!=null
				) {
			// The tag records the image this view now wants; a task finishing later for another
			// name sees the mismatch and does not show its bitmap.
			if (!StringUtils.isEmpty(imageName)){
				imageView.setTag(imageName);
				// Cancels a pending task of this view for another image.
				shouldStartDownload(imageName, imageView);
			}
			else if  (!StringUtils.isEmpty(defaultBackgroundName)){
				imageView.setTag(defaultBackgroundName);
			}
			// With neither name there is nothing to load, so the placeholder is shown and no task
			// is queued.
			if (StringUtils.isEmpty(imageName) && StringUtils.isEmpty(defaultBackgroundName)){
				showPlaceholder(imageView);
			}
			else{
				// Restarting the delay on every request means clearCache runs five seconds after
				// the last one.
				timeoutHandler.removeCallbacks(cacheClearer);
				timeoutHandler.postDelayed(cacheClearer, 5000L);
				// An empty imageName always misses here, so a fallback-only request goes on to a
				// task.
				final Bitmap bitmap = getCachedBitmap(imageName);
				new StringBuilder().append(imageName).append(" IN CACHE IS ").append(bitmap);
				

				if (bitmap != null) {
					new StringBuilder().append(imageName).append(" USE CACHE !!! ");
					try{
						// If the view sits in the container with id pictureCanBeGoneLL, that
						// container is made visible too, since showPlaceholder may have hidden it.
						ViewParent t =  imageView.getParent();
						if (t instanceof ViewGroup && ((ViewGroup)t).getId()== R.id.pictureCanBeGoneLL){
							((ViewGroup) t).setVisibility(View.VISIBLE);
						}
					}catch (Exception e){
					}
					imageView.setVisibility(View.VISIBLE);
					// Marker views get the bitmap through MarkerFactory instead of showBitmap and
					// its fade-in.
					if (forceMarker!=true){
						showBitmap(imageView, bitmap);
					}
					else{
						MarkerFactory.setImage(imageView, bitmap);
					}

				}
				else{
					if (placeholderIfMissing){
						showPlaceholder(imageView);
					}
					else{

						new StringBuilder().append(getClass().toString()).append(".forceDownload");
						// False when the view's pending task already wants this same name, so a
						// repeated request queues no second task.
						if (!shutdown && shouldStartDownload(imageName, imageView)){
							try{

								new StringBuilder().append(getClass().toString()).append(".private.forceDownload.BitmapDownloaderTask");
								new NullTarget();
								final ImageDownloadTask task = new ImageDownloadTask(this,imageName,imageView,context,forceThumbNail,false,folderName,dlMode,directory, defaultBackgroundName);
								// The drawable stands in the view while loading and lets a later
								// request for the view find and cancel this task.
								final DownloadDrawable downloadedDrawable = new DownloadDrawable(task);
								if (!forceMarker){
									imageView.setImageDrawable(downloadedDrawable);
								}
								else{
									MarkerFactory.setImage(imageView, downloadedDrawable);
								}

								if (!this.shutdown){
									executor.execute(task);
								}
							}
							catch (Exception e){
								// A failure to create or queue the task, such as a rejected
								// execute, falls back to the placeholder.
								showPlaceholder(imageView);
							}

						}//End if shouldStartDownload




					}//End if placeholderIfMissing.
				}//End else if bitmap is null
			}
		}
		}//End try.
		catch(Exception e){
		}

	}//End function.

	static void noOp(){}

	/**
	 * Sets the bitmap, then starts an ImageFadeAnimator fade-in; as a view update it must run on
	 * the main thread.
	 */
	public static void showBitmap(final ImageView imageView, final Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		final ImageFadeAnimator animator = new ImageFadeAnimator();
		animator.animateIn(imageView);
	}


	private static boolean shouldStartDownload(final String imageUrl,
			final ImageView imageView) {
		// A download is started unless this view already waits for the same url;
		// a pending task for another url is cancelled.
		new StringBuilder("imageview ").append(imageView.getId()).append("    WANT    ").append(imageUrl);
		ImageDownloadTask oldDownloadTask = null;

		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadDrawable) {

				final DownloadDrawable downloadDrawable = (DownloadDrawable) drawable;
				if (downloadDrawable != null) {
					oldDownloadTask = downloadDrawable.getTask();
				}
			}
		}
		new StringBuilder("imageview ").append(imageView.getTag()).append("    AS A TASK >>>    ").append(oldDownloadTask);
		if (oldDownloadTask != null) {
			final String bitmapUrl = oldDownloadTask.imageUrl;
			new StringBuilder().append(bitmapUrl).append(" TRYING DELETING ").append(imageUrl);
			// An empty old name never counts as a match, so a task with no name is always
			// cancelled and replaced.
			if (bitmapUrl != null && bitmapUrl.length()>0
					&& bitmapUrl.equals(imageUrl)) {
				return false;
			} else {
				oldDownloadTask.cancel();
			}
		}
		return true;
	}

	/**
	 * Placeholders are skipped after shutdown, and also while the view's listener exists and
	 * reports it is not done.
	 */
	void showPlaceholder(final ImageView imageView) {
		if (shutdown)return;
		if (imageView instanceof ImageViewWithCallBack && ((ImageViewWithCallBack)imageView).getListener()!=null && !((ImageViewWithCallBack)imageView).getListener().isDone()){
			return;
		}
		// A GONE or INVISIBLE setting hides the view and its pictureCanBeGoneLL parent; otherwise
		// a colour of 0 hides just the view with GONE, and any other colour clears the image and
		// paints that colour as the background.
		if (placeholderVisibility==View.GONE || placeholderVisibility==View.INVISIBLE) {
			imageView.setVisibility(placeholderVisibility);
			try{
				ViewParent t =  imageView.getParent();
				if (t instanceof ViewGroup && ((ViewGroup)t).getId()== R.id.pictureCanBeGoneLL){
					((ViewGroup) t).setVisibility(placeholderVisibility);
				}
			}catch (Exception e){
			}

		}
		else if (placeholderColor == 0){
			imageView.setVisibility(View.GONE);
		}
		else {
			imageView.setImageBitmap(null);
			imageView.setBackgroundColor(placeholderColor);
		}

	}

	/** Returns the cached bitmap for the url, or null if none is cached.
	 */
	private Bitmap getCachedBitmap(final String curUrl) {
		// Looks in memoryCache under its lock first, then in softCache; an empty name returns null
		// without looking.
		Bitmap t=null;
		// checking if image is cached as Bitmap or SoftReference
		if (!StringUtils.isEmpty(curUrl)){
			synchronized (memoryCache) {
				t = memoryCache.get(curUrl);
				if (t != null && !t.isRecycled()) {
					// A hit is re-inserted so it counts as the most recently used entry.
					memoryCache.remove(curUrl);
					memoryCache.put(curUrl, t);
					return t;
				}
			}
			// softCache is a ConcurrentHashMap and is read without the memoryCache lock.
			final SoftReference<Bitmap> softRef = softCache
					.get(curUrl);
			if (softRef != null) {
				t = softRef.get();
				// A soft hit is returned but not moved back into memoryCache.
				if (t != null && !t.isRecycled()) {
					return t;
				}
				// A cleared or recycled reference is dropped so later lookups skip it.
				softCache.remove(curUrl);
			}
			t=null;
		}
		return t;
	}

	/**
	 * extraArgs holds folder, download mode, directory and fallback name in that order, as packed
	 * by loadImage. The steps are disk, then network when the mode is 15 and a folder is given,
	 * then the fallback image blurred; only disk and network results are put in the cache.
	 */
	Bitmap decodeOrDownload(final String imageName, final boolean forceThumbNail, final boolean fullSize, final Context context, final Object... extraArgs) {
		Bitmap result=null;
		if (shutdown){
			return result;
		}
		new NullTarget();

		try {
			// A null directory argument, or a null or non-numeric mode below, throws and the whole
			// call returns null.
			String directory = extraArgs[2].toString();
			if (!StringUtils.isEmpty(imageName)){
				result = decodeFromDisk(imageName, directory, context, forceThumbNail,fullSize);
				if ( result != null){
					putInCache(imageName,result);
					return result;
				}

			}
			//OK, can't find file, download it.
			if (Integer.valueOf(extraArgs[1].toString())==15 && extraArgs[0]!=null){
				try{
					// When offline this returns null at once, so the blurred fallback below is not
					// tried.
					if (!StringUtils.isNetworkAvailable(context)){
						return null;
					}
					if (imageName!=null){
						final InputStream test=AppUtils.openHttpStream(GuideStore.resolveImageUrl(imageName,extraArgs[0].toString(),context));
						if (test!=null&&!shutdown){
							// Saved as the name up to its last dot, e.g. "a.b.jpg" becomes "a.b";
							// a name whose only dot is at index 0 is kept whole.
							AppUtils.writeStream(test, directory+"/"+(
									imageName.lastIndexOf(".")> 0? imageName.substring(0, imageName.lastIndexOf(".")):imageName));
							result = decodeFromDisk(imageName, directory, context, forceThumbNail,fullSize);

						}
					}
				}
				catch(Exception e)
				{}
				if (result!=null){
					putInCache(imageName,result);
					return result;
				}

			}



			// Fallback: the image named in extraArgs[3] is decoded from the same directory and
			// blurred with StackBlurManager.
			if (extraArgs.length>3 && extraArgs[3]!=null && !StringUtils.isEmpty(extraArgs[3].toString())){
				result = decodeFromDisk(extraArgs[3].toString(), directory, context, forceThumbNail,fullSize);
				result = new com.enrique.stackblur.StackBlurManager(result).process();
			}
		}
		catch (Exception e) {
			result=null;
		}
		
		return result;

	}

	/** Decodes a stored image, downsampled to about half the screen width (at least 240 px).
	 */
	private Bitmap decodeFromDisk(final String imageName,final String directory, final Context context,final boolean lightMode, final boolean fullSize) {
		// Any exception or OutOfMemoryError while decoding yields null, as does a missing file or
		// a shut-down loader.
		Bitmap result=null;
		new NullTarget();

		BitmapFactory.Options bitMapOptions;
		try {
			String saveTo=null;
			// Full size reads the name as given; thumbnail mode reads "thb_" plus the name through
			// stripFileExtension; otherwise the name through stripFileExtension. A name already
			// starting with "thb_" is not prefixed twice.
			if (fullSize){
				saveTo= directory + "/" + imageName;
			}
			else if (lightMode==true && !imageName.startsWith("thb_")){
				saveTo= directory + "/" + MtripUtils.stripFileExtension(
						"thb_" + imageName);
			}
			else{
				saveTo = directory + "/" + MtripUtils.stripFileExtension(imageName);
			}
			if(	new File(saveTo).exists() && !shutdown){
				// decode image size
				bitMapOptions = new BitmapFactory.Options();
				bitMapOptions.inJustDecodeBounds = true;
				// Bounds-only decode: fills outWidth and outHeight without allocating pixels.
				result = BitmapFactory.decodeFile(saveTo, bitMapOptions);

				// Find the correct scale value. It should be the power of 2.
				final int REQUIRED_IMAGE_SIZE=Math.max(240, context.getResources().getDisplayMetrics().widthPixels/2);
				int resizeScale = 1;
				if (bitMapOptions.outHeight > REQUIRED_IMAGE_SIZE|| bitMapOptions.outWidth  > REQUIRED_IMAGE_SIZE  ) {
					// Smallest power of two bringing the larger side to at most the target: a
					// 3000-pixel side with target 540 gives ceil(log2(3000/540)) = ceil(2.47) = 3,
					// so a sample size of 8 and a 375-pixel side.
					resizeScale = (int) Math.ceil(Math.log(REQUIRED_IMAGE_SIZE / (double) Math.max(bitMapOptions.outHeight, bitMapOptions.outWidth)) / Math.log(0.5));
					resizeScale=(int) Math.pow(2, resizeScale);
				}

				// Decode with the sample size
				bitMapOptions = new BitmapFactory.Options();
				// On KitKat the sample size is capped at 2.
				bitMapOptions.inSampleSize = android.os.Build.VERSION.SDK_INT ==
						Build.VERSION_CODES.KITKAT ? Math.min(resizeScale,2) : resizeScale;
				bitMapOptions.inTempStorage = new byte[16384];
				bitMapOptions.inPurgeable=true;
				bitMapOptions.inInputShareable=true;
				bitMapOptions.inJustDecodeBounds = false;
				bitMapOptions.inDither = true;

				// RGB_565 uses two bytes per pixel and has no alpha channel.
				bitMapOptions.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
				result = BitmapFactory.decodeFile(saveTo, bitMapOptions);

			}





		} catch(Exception | OutOfMemoryError e) {result=null;

		}

		return result;
	}


	/**
	 * Null bitmaps are ignored; a put may push the previous entry into softCache.
	 */
	private void  putInCache(final String imageName, final Bitmap bitmap) {
		if (bitmap != null){
			synchronized(memoryCache){
				memoryCache.put(imageName, bitmap);
			}
		}
	}

	public final void displayThumbnail(final String imageName, final String folderName,
			final ImageView imageView, final Context context) {
		// The folder name "graphics", in any case, selects the current graphics directory;
		// anything else selects the pictures directory.
		final String directory="graphics".equalsIgnoreCase(folderName)
				? StoragePaths.getInstance(context).getCurrentGraphicsDir(context)
				: StoragePaths.getInstance(context).getPicturesDirOfCurrent(context);
		// Mode -1 means a miss is read from disk and never downloaded.
		loadImage(imageName, folderName, 
				-1, imageView, 
				context, false, false, directory, true, false, null);
	}//end function

	public final void displayWithFallback(final String imageUrl, final String folderName,
			final ImageView imageView, final Context context, final String defaultBackgroundName) {

		// Mode 15 allows a download when folderName is not null, and defaultBackgroundName
		// supplies the blurred fallback when nothing else is found.
		loadImage(imageUrl, folderName, 
				15, imageView, 
				context, false, false, 
				StoragePaths.getInstance(context).getPicturesDirOfCurrent(context), 
				true, false, 
				defaultBackgroundName);
	}


	public final void displayWithForce(final String imageUrl, final String folderName,
			final ImageView imageView, final Context context, final boolean forceMarker, String directory) {

		// Like displayWithFallback, but with a caller-chosen directory and no fallback image.
		loadImage(imageUrl, folderName, 
				15, imageView, 
				context, forceMarker, false, 
				directory, 
				true, false, 
				null);
	}

	/**
	 * Loads a picture of a shared item from its url. It is kept in the current pictures directory
	 * when the image cache is on, otherwise in the app's cache directory.
	 */
	public final void loadRemoteImage(final String imageName, final String url,
			final ImageView imageView, final Context context, final boolean forceMarker, final boolean useImageCache) {
		final String directory = useImageCache
				? StoragePaths.getInstance(context).getPicturesDirOfCurrent(context)
				: context.getCacheDir().getPath();
		// The url is passed in the folder position, where decodeOrDownload hands it to
		// GuideStore.resolveImageUrl.
		displayWithForce(imageName, url, imageView, context, forceMarker, directory);
	}

	public final void clearCache() {
		// Empties both cache levels; posted through timeoutHandler, it runs on the main thread.
		memoryCache.clear();
		softCache.clear();
	}

	public final void shutDownLoader(){
		// Set before stopping the executor so that tasks already running see it and skip posting
		// results.
		shutdown=true;
		if (this.executor != null) {
			executor.shutdownNow();
		}
		timeoutHandler.removeCallbacks(cacheClearer);
	}

}//End class
