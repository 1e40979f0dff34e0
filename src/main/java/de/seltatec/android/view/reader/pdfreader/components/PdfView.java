/*
 * Custom layout that fills its area with its background, or with white when it has none. Once it
 * is in the shown state and not suspended, it draws the cache manager's displayed parts and then
 * all cached and queued parts, shifted by the current offsets.
 */
package de.seltatec.android.view.reader.pdfreader.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

public class PdfView extends RelativeLayout {

	private enum LoadState {
		DEFAULT, LOADED, SHOWN, ERROR
	};

	protected PdfView() {
		super(null);
	}

	private float offsetX;
	private float offsetY;

	private PaintFlagsDrawFilter drawFilter;

	CacheManager cacheManager;

	private boolean suspended;

	private LoadState state;

	@Override
	protected void onDraw(Canvas canvas) {
		if (isInEditMode()) {
			return;
		}

		canvas.setDrawFilter(drawFilter);

		Drawable bg = getBackground();
		if (bg == null) {
			canvas.drawColor(Color.WHITE);
		} else {
			bg.draw(canvas);
		}

		// Until loading reaches SHOWN, and while suspended, only the background fill is drawn.
		if (suspended || state != LoadState.SHOWN) {
			return;
		}

		canvas.translate(offsetX, offsetY);
		for (PagePart part : cacheManager.getDisplayedParts()) {
			drawPart(canvas, part);
		}
		for (PagePart part : cacheManager.getAllParts()) {
			drawPart(canvas, part);

		}
		// Undoing the translation restores the canvas origin for anything drawn after this method.
		canvas.translate(-offsetX, -offsetY);

	}

	private void drawPart(Canvas canvas, PagePart part) {
	}
}
