/*
 * Models a chapter as a title and an href with a list of child chapters, forming a tree that
 * serializes as a whole.
 */
package de.seltatec.android.view.reader.epubreader.chapters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EpubChapter implements Serializable {

	private String title;
	private String href;
	/**
	 * Starts empty and is returned live by getChildren, so sub-chapters are added straight to this
	 * list.
	 */
	private List<EpubChapter> children = new ArrayList<EpubChapter>();

	public EpubChapter(String title, String href) {
		this.title = title;
		this.href = href;
	}

	public List<EpubChapter> getChildren() {
		return children;
	}

	public String getHref() {
		return href;
	}

	public String getTitle() {
		return title;
	}
}
