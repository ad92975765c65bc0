package com.aldadex.general.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;

/**
 * Loads named images: a file in the project's storage folder first, then the app's drawable of
 * that name. Images are scaled to fit the given size (pixels) with their ratio kept.
 */
public class ImageHelper {

	/**
	 * The image called name, else the one called altName, else the resource defaultId.
	 */
	public static Bitmap loadImage(String name, String altName, int defaultId, int width, int height, Global appState) {
		Bitmap bm = loadImage(name, altName, width, height, appState);
		if (bm == null && defaultId != 0) {
			bm = fit(decode(null, defaultId, width, height, appState), width, height, appState);
		}
		return bm;
	}

	/**
	 * The image called name, else the one called altName, else null.
	 */
	public static Bitmap loadImage(String name, String altName, int width, int height, Global appState) {
		Bitmap bm = fit(decodeNamed(name, width, height, appState), width, height, appState);
		if (bm == null) {
			bm = fit(decodeNamed(altName, width, height, appState), width, height, appState);
		}
		return bm;
	}

	/**
	 * The image called filename (else the resource drawableId) scaled to the height of the screen.
	 */
	public static Bitmap createImage(String filename, int drawableId, int screenPixelsY, Global appState) {
		Bitmap bm = decodeNamed(filename, screenPixelsY, screenPixelsY, appState);
		if (bm == null) {
			bm = decode(null, drawableId, screenPixelsY, screenPixelsY, appState);
		}
		if (bm != null) {
			int width = bm.getWidth() * screenPixelsY / bm.getHeight();
			bm = Bitmap.createScaledBitmap(bm, width, screenPixelsY, true);
		}
		return bm;
	}

	/**
	 * With colorIcon the image is tinted flat with defaultIcon, keeping its alpha.
	 */
	public static void setImageToView(String name, String altName, ImageView view, int width, int height, int defaultId, boolean colorIcon, Global appState) {
		view.setImageBitmap(loadImage(name, altName, defaultId, width, height, appState));
		if (colorIcon && view.getDrawable() != null) {
			int color = appState.getResources().getColor(R.color.defaultIcon);
			view.getDrawable().setColorFilter(new LightingColorFilter(0, color));
		}
	}

	/**
	 * The view is hidden when neither name gives an image.
	 */
	public static void setImageToViewWithHideIfNotFound(String name, String altName, ImageView view, int width, int height, Global appState) {
		Bitmap bm = loadImage(name, altName, width, height, appState);
		if (bm == null) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setImageBitmap(bm);
		}
	}

	/**
	 * Loads the url in the background and shows it in the view when it has arrived.
	 */
	public static void setWebImageToView(String url, ImageView view, int width, int height, Global appState) {
		appState.getImageLoader().displayImage(url, view, new ImageSize(width, height));
	}

	private static Bitmap decodeNamed(String name, int width, int height, Global appState) {
		if (name == null || name.length() == 0) {
			return null;
		}
		String fileName = name.substring(name.lastIndexOf("/") + 1);
		File f = new File(appState.getStoragePath(), fileName);
		if (f.exists()) {
			return decode(f, 0, width, height, appState);
		}
		int id = appState.getResourceIDFromFile(fileName);
		return id != 0 ? decode(null, id, width, height, appState) : null;
	}

	// Decodes the file (or the resource) at the smallest power-of-two step that is still at least width x height
	private static Bitmap decode(File f, int resId, int width, int height, Global appState) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		if (f != null) {
			BitmapFactory.decodeFile(f.getAbsolutePath(), o);
		} else {
			BitmapFactory.decodeResource(appState.getResources(), resId, o);
		}

		int scale = 1;
		while (width > 0 && height > 0 && o.outWidth / (scale * 2) >= width && o.outHeight / (scale * 2) >= height) {
			scale *= 2;
		}

		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inSampleSize = scale;
		if (f != null) {
			return BitmapFactory.decodeFile(f.getAbsolutePath(), ops);
		}
		Bitmap bm = BitmapFactory.decodeResource(appState.getResources(), resId, ops);
		if (bm == null) {
			// A drawable that is no bitmap (such as a shape) is drawn at its own size
			Drawable d = appState.getResources().getDrawable(resId);
			bm = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 1), Math.max(d.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			d.draw(canvas);
		}
		return bm;
	}

	private static Bitmap fit(Bitmap bm, int width, int height, Global appState) {
		if (bm == null) {
			return null;
		}
		int[] xy = appState.keepRatioWithoutDpiConversion(bm, width, height);
		return Bitmap.createScaledBitmap(bm, Math.max(xy[0], 1), Math.max(xy[1], 1), true);
	}
}
