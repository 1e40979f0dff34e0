/*
 * Fragment type that declares a view mode enum with single-page and double-page values.
 */
package de.seltatec.android.view.reader.pdfreader;

import androidx.fragment.app.Fragment;

public class PdfReaderNativeFragment extends Fragment {

	public enum ViewMode {
		SINGLEPAGE, DOUBLEPAGE
	}

}
