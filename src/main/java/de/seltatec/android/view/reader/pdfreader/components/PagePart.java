package de.seltatec.android.view.reader.pdfreader.components;

import android.graphics.RectF;

/**
 * A <code>PagePart</code> represents a rendered part of a page. The
 * {@link RectF} bounds define the border of the part on the page it has been
 * rendered from.
 */
public class PagePart {

	/**
	 * The source page of the rendered part.
	 */
	private int page;

	/**
	 * The bounds of this part on its page.
	 */
	private RectF bounds;

	/**
	 * The order of this part, used to sort parts in the cache.
	 */
	private int order;

	public int getOrder() {
		return order;
	}

	public int getPage() {
		return page;
	}

	public RectF getBounds() {
		return bounds;
	}

	@Override
	public boolean equals(Object o) {

		if (!(o instanceof PagePart)) {
			return false;
		}
		PagePart p = (PagePart) o;
		return p.getPage() == page && p.getBounds().left == bounds.left && p.getBounds().right == bounds.right
				&& p.getBounds().top == bounds.top && p.getBounds().bottom == bounds.bottom;
	}

}
