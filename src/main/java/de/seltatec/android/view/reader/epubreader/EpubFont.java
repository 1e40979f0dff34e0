package de.seltatec.android.view.reader.epubreader;

import java.io.Serializable;

/**
 * A font the EPUB reader offers: a label and the font family handed to the
 * reader page ("" keeps the book's own font); bold marks the chosen one.
 */
public class EpubFont implements Serializable {

	/**
	 * Serializable with String and boolean fields only, so instances serialize without further
	 * code.
	 */
	private String name;
	private String fontFamily;
	private boolean bold;

	public EpubFont(String name, String fontFamily, boolean bold) {
		this.name = name;
		this.fontFamily = fontFamily;
		this.bold = bold;
	}

	public String getName() {
		return name;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	/**
	 * The only field that changes after construction; name and font family stay fixed.
	 */
	public void setBold(boolean bold) {
		this.bold = bold;
	}
}
