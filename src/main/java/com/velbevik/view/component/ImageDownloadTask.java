/*
 * Runnable queued on the loader's executor that decodes or downloads one image off the main
 * thread, then posts the result to the main thread's handler. The view is held weakly so a pending
 * task does not keep a discarded view alive; cancel only sets a flag, checked before work starts
 * and again when the result arrives. On arrival the bitmap is shown only if the view's tag still
 * names this task's image; otherwise a placeholder is shown and the name is dropped from the
 * memory cache.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.velbevik.util.NullTarget;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

import java.lang.ref.WeakReference;

/** AKA, BitmapDownloaderTask
 *
 * Loads or downloads an image on a worker thread and shows it
 * in its ImageView on the main thread.
 */
final class ImageDownloadTask implements Runnable {

	private final Context context;
	private final boolean thumbnail;
	private final boolean fullSize;
	final WeakReference<ImageView> targetView;
	final ImageLoader loader;
	String imageUrl;
	/**
	 * Set by cancel from the main thread and read by this task both on the worker thread and in
	 * the posted result handler.
	 */
	boolean cancelled;

	//folder, downloadMode, directory, fallback image name
	Object[] extraArgs;

	public ImageDownloadTask(final ImageLoader loaderClass, final String url,
			final ImageView curView, final Context context, final boolean thumbnail, final boolean fullSize,
			final Object... extraParams) {
		super();
		loader = loaderClass;
		targetView = new WeakReference<>(curView);
		this.context=context;
		this.thumbnail=thumbnail;
		extraArgs=extraParams;
		imageUrl=url;
		this.fullSize = false;
	}


	/** Marks the task as cancelled.*/
	public final void cancel(){
		cancelled=true;
	}
	/**
	 * Actual download method.
	 */
	@Override
	public final void run() {
		if (cancelled){
			new StringBuilder("Cancel in 2 BitmapDownloaderTask.onPostExecute ").append(imageUrl);
			ImageLoader.noOp();
		}
		if (!loader.shutdown && !cancelled){
			new StringBuilder("TRYING DL ").append(imageUrl);
			ImageLoader.noOp();
			// Runs on the worker thread and may block on disk or network.
			final Bitmap bitmap =loader.decodeOrDownload(imageUrl,thumbnail, fullSize, context,extraArgs);
			new StringBuilder("TRYING Done ").append(imageUrl);
			ImageLoader.noOp();
			loader.uiHandler.post(new Runnable(){

				@Override
				public final void run() {
					new NullTarget();
					try{
						if (!loader.shutdown &&  !cancelled){
							ImageView imageView = targetView.get();
							if (imageView != null ){
								// The tag check skips a result for a view since reused for another
								// image; when the image name is empty, the fallback name in
								// extraArgs[3] is compared with the tag instead.
								if ( bitmap != null && !cancelled
										&&  imageView.getTag()!=null
										&& (StringUtils.isEmpty(imageUrl) || imageUrl.equalsIgnoreCase(imageView.getTag().toString()))
										&& (!StringUtils.isEmpty(imageUrl) || extraArgs[3]==null || extraArgs[3].toString().equalsIgnoreCase(imageView.getTag().toString()))
										&& !bitmap.isRecycled()){
									try{

										ViewParent t =  imageView.getParent();
										if (t instanceof ViewGroup && ((ViewGroup)t).getId()== R.id.pictureCanBeGoneLL){
											((ViewGroup) t).setVisibility(View.VISIBLE);
										}
									}catch (Exception e){
									}
									imageView.setVisibility(View.VISIBLE);
									ImageLoader.showBitmap(imageView, bitmap);

									if (imageView instanceof ImageViewWithCallBack){
										// Once a real bitmap is in place, the view's listener, if
										// any, is told to cancel.
										Cancellable t = ((ImageViewWithCallBack) imageView).getListener();
										if (t != null){t.cancel();}
									}
								}
								else{
									if (cancelled){
										new StringBuilder("Cancel in BitmapDownloaderTask.onPostExecute ").append(imageUrl);
										ImageLoader.noOp();
									}
									loader.showPlaceholder(imageView);
									synchronized(loader.memoryCache){
										// Removed under the cache lock, which the loader's own
										// reads and writes of memoryCache also take.
										loader.memoryCache.remove(imageUrl);
									}
								}
							}
						}
					}
					catch (Exception e)
					{}
				}

			});



		}

	}
		
}
