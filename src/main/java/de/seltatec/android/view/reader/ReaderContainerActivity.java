/*
 * Hosts a book reader that shows either a PDF or an EPUB reader fragment in a central frame.
 * Around that frame it adds a sliding header, a footer with a page seek bar and thumbnail preview,
 * two bookmark buttons and a side menu whose submenu pages come from the active fragment. onCreate
 * loads the Book from Realm by its id and installs it first if it is still only downloaded or its
 * folder is missing: an EPUB file is moved into the book folder, or a zip is unpacked by an
 * UnzipTask, and the book is then marked opened. Installation then calls setupReaderModes, which
 * finds the formats on disk and picks a mode, and setupViewer, which shows the matching fragment
 * through showFragment. Both reader fragments share the tag "readerfragment" and must implement
 * MenuDatasource, and showFragment resets the shared submenu state (submenuItems,
 * selectedSubmenuIndex) whenever the content changes.
 */
package de.seltatec.android.view.reader;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.rubensousa.previewseekbar.PreviewBar;
import com.github.rubensousa.previewseekbar.PreviewLoader;
import com.github.rubensousa.previewseekbar.PreviewSeekBar;
import com.larvalabs.svgandroid.SVGParser;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.GlideApp;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.core.utils.UIUtils;
import de.seltatec.android.core.utils.graphics.IconDrawable;
import de.seltatec.android.core.utils.graphics.ImageUtils;
import de.seltatec.android.core.utils.graphics.StateDrawableBuilder;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.domain.book.hotspots.HotspotArticle;
import de.seltatec.android.view.reader.epubreader.EpubReaderFragment;
import de.seltatec.android.view.reader.pdfreader.PdfReaderFragment;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import io.realm.Realm;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Activity contains  PDF or Epub Reader.
 */
public class ReaderContainerActivity extends FragmentActivity implements PreviewBar.OnScrubListener, PreviewLoader
{
	/**
	 * Chooses which reader fragment setupViewer shows; constant names are also parsed from strings
	 * (the "preferredReaderMode" extra and the book's last reader mode) with valueOf, so renaming
	 * a constant breaks those lookups.
	 */
	public enum ReaderMode {
		PDF, EPUB
	}

    /**
     * One entry in the side menu's icon column: buildSubmenu tints iconRes into an inactive and an
     * active variant, and selectSubmenu shows the upper-cased title above the submenu content.
     */
    public static class SubmenuItem {
		private boolean highlighted;
		private int iconRes;
		private String title;

		public int getIconRes() {
			return iconRes;
		}
		public String getTitle() {
			return title;
		}

		public SubmenuItem(String title, int iconRes, boolean highlighted) {
            this.title = title;
            this.iconRes = iconRes;
            this.highlighted = highlighted;
        }
    }

    /**
     * Implemented by the reader fragments so the container can build the side menu:
     * getSubmenuItems supplies the icons in order, and createSubmenuFragment is called with a
     * zero-based index into that list when an icon is chosen.
     */
    public interface MenuDatasource {
		List<SubmenuItem> getSubmenuItems();

		Fragment createSubmenuFragment(int submenuSelectedIndex);
	}

	/**
	 * Tint of submenu icons in their normal state; pressed or selected icons are drawn in white
	 * instead.
	 */
	private static final int ACCENT_COLOR = Color.parseColor("#556A77");
	/**
	 * Starts as PDF, but setupReaderModes overwrites it before any viewer is shown; setReaderMode
	 * compares against it to skip switching to the mode already active.
	 */
	private ReaderMode readerMode = ReaderMode.PDF;

	private String bookId;
	/**
	 * Install folder of this book, booksPath joined with bookId; setupReaderModes looks for the
	 * reader files beneath it.
	 */
	private String bookDirectory;
	/**
	 * One-shot mode request from the intent; it is set to null once used or when the activity is
	 * recreated from saved state.
	 */
	private ReaderMode preferredReaderMode = null;
	private String initialTarget = null;
	/**
	 * Formats found on disk by setupReaderModes, PDF before EPUB; more than one entry enables the
	 * mode switch button and creates pdfIcon and epubIcon.
	 */
	public List<ReaderMode> availableReaderModes = new ArrayList<>();

	private Book book;
	private Realm realm;
	private ViewGroup rootLayout;
	private FrameLayout contentFrame;
	private View headerView;
	private View footerView;
	private View menuView;
	private View menuOverlay;
	private FrameLayout submenuContainer;
	private LinearLayout submenuIconsLayout;
	private TextView submenuTitleView;
	private View progressLayout;
    private TextView progressText;
	private ProgressBar unzipProgressBar;
	private TextView pageNumbersView;
	private PreviewSeekBar previewSeekBar;
	private FrameLayout previewFrame;
	private ImageView previewImageView;
	private TextView previewTextView;
	private ImageButton bookmarkLeftButton;
	private ImageButton bookmarkRightButton;
	private ImageButton menuButton;
	private ImageButton menuCloseButton;
	private IconDrawable pdfIcon;
	private IconDrawable epubIcon;
	private ImageButton switchModeButton;
	/**
	 * Set only when a zip install is started in onCreate; onDestroy cancels it if the activity
	 * goes away first.
	 */
	private UnzipTask unzipTask;

	/**
	 * Items of the built submenu; an empty list means showMenu rebuilds the submenu from
	 * currentFragment on its next open.
	 */
	private List<SubmenuItem> submenuItems = new ArrayList<>();
	/**
	 * Zero-based index of the shown submenu, or -1 when none; the buttons and the submenu fragment
	 * tag use this value plus one.
	 */
	private int selectedSubmenuIndex = -1;

	// fragment that is in central content part
	private Fragment currentFragment;

	private void applyImmersiveMode() {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			applyImmersiveMode();
		}
	}

	@Override protected void onResume() {
		super.onResume();
		applyImmersiveMode();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(false) does not interrupt the worker thread; doInBackground stops at its next
		// isCancelled check between entries. Realm is closed here because onCreate opened it.
		if (unzipTask != null) {
			// the next screen (e.g. turned) unpacks the archive again
			unzipTask.cancel(false);
		}
		realm.close();
	}

    /**
     * The footer's visibility serves as the shown flag; in EPUB mode the footer is always gone, so
     * this always takes the show branch there.
     */
    public void toggleHeaderFooter() {
		if (footerView.getVisibility() == View.VISIBLE) {
			hideHeaderFooter();
		} else {
			showHeaderFooter();
		}
	}

	public void setReaderMode(ReaderMode mode, String target, String chapter) {
		// Switching to the mode already active does nothing. Otherwise the menu is closed first so
		// the old fragment's submenu does not stay open; target and chapter reach the reader only
		// if a new fragment is created, because a reused fragment keeps its own position.
		if (mode == this.readerMode) {
			return;
		}

		this.readerMode = mode;
		hideMenu();
		setupViewer(target, chapter);
	}

	private void hideHeaderFooter() {
		animateHeaderFooter(false);
	}

	private void showHeaderFooter() {
		animateHeaderFooter(true);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Only the book id is saved; on recreation onCreate sets the preferred mode and the
		// initial target to null and does not read them from the intent again.
		savedInstanceState.putString("BOOK_ID", bookId);
		super.onSaveInstanceState(savedInstanceState);
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UIUtils.setStatusBarAppearance(getWindow(), true);
		applyImmersiveMode();

		// This instance stays open until onDestroy and backs the managed book object that
		// markBookOpened later updates.
		realm = Realm.getDefaultInstance();
		// fill bookId
		if (savedInstanceState != null) {
			bookId = savedInstanceState.getString("BOOK_ID");
			preferredReaderMode = null;
			initialTarget = null;
		} else {
			// An absent "preferredReaderMode" extra leaves the mode null; a present value must be
			// one of the ReaderMode names, or valueOf throws.
			preferredReaderMode = getIntent().getExtras().getString("preferredReaderMode") != null ?
					ReaderMode.valueOf(getIntent().getExtras().getString("preferredReaderMode"))
					: null;
			initialTarget = getIntent().getExtras().getString("initialTarget", null);
			bookId = getIntent().getExtras().getString("BOOK_ID", null);
		}
		book = realm.where(Book.class).equalTo("id", bookId).findFirst();

		setContentView(R.layout.reader_container);

		pageNumbersView = findViewById(R.id.textview_reader_container_pagenumbers);
		pageNumbersView.setText("");
		previewSeekBar = findViewById(R.id.seekbar_reader_container_progress);
		previewSeekBar.setVisibility(View.INVISIBLE);
		previewFrame = findViewById(R.id.layout_reader_container_progress_preview);
		previewImageView = findViewById(R.id.imageview_reader_container_progress_preview);
		previewTextView = findViewById(R.id.textview_reader_container_progress_preview);

	     rootLayout = findViewById(R.id.layout_reader_container);
	        menuView = findViewById(R.id.layout_reader_container_menu);
	        // When the device_size resource is "SMALL" the menu panel covers the whole screen, and
	        // further down the header title is left blank.
	        if(getResources().getString(R.string.device_size).equals("SMALL"))
	        {
	            menuView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	        }
			submenuContainer = findViewById(R.id.layout_reader_container_menu_embed);
			submenuTitleView = findViewById(R.id.textview_reader_container_menu_title);
			submenuIconsLayout = findViewById(R.id.layout_reader_container_menu_icons);
	        menuOverlay = findViewById(R.id.layout_reader_container_menu_overlay);
			menuOverlay.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick (View view){
	                toggleMenu ();
	            }
	        });

			// bookmark buttons
			bookmarkLeftButton = findViewById(R.id.image_button_reader_container_bookmark_left);
			bookmarkRightButton = findViewById(R.id.image_button_reader_container_bookmark_right);

			// Both buttons share these drawables: the selected or pressed state shows the active
			// icon, the enabled or disabled state the inactive one, so setSelected alone switches
			// the image.
			IconDrawable bookmarkInactiveIcon = new IconDrawable(this, R.drawable.icon_bookmark_inactive, getResources().getColor(R.color.colorPrimary), null, null, 1);
			IconDrawable bookmarkActiveIcon = new IconDrawable(this, R.drawable.icon_bookmark_active, getResources().getColor(R.color.colorPrimary), null, null, 1);

			StateListDrawable bookmarkLeftButtonImage = new StateDrawableBuilder()
					.setEnabledDrawable(bookmarkInactiveIcon)
					.setPressedDrawable(bookmarkActiveIcon)
					.setSelectedDrawable(bookmarkActiveIcon)
					.setDisabledDrawable(bookmarkInactiveIcon)
					.build();
			StateListDrawable bookmarkRightButtonImage = new StateDrawableBuilder()
					.setEnabledDrawable(bookmarkInactiveIcon)
					.setPressedDrawable(bookmarkActiveIcon)
					.setSelectedDrawable(bookmarkActiveIcon)
					.setDisabledDrawable(bookmarkInactiveIcon)
					.build();

			bookmarkLeftButton.setImageDrawable(bookmarkLeftButtonImage);
			bookmarkRightButton.setImageDrawable(bookmarkRightButtonImage);
			bookmarkLeftButton.setSelected(false);
			bookmarkRightButton.setSelected(false);
			// The bookmark buttons stay hidden until a reader calls setBookmarkState with a
			// non-null state.
			bookmarkLeftButton.setVisibility(View.INVISIBLE);
			bookmarkRightButton.setVisibility(View.INVISIBLE);

			bookmarkLeftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onLeftBookmarkClicked();
				}
			});
			bookmarkRightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onRightBookmarkClicked();
				}
			});

		SeltatecAndroidApplication app = (SeltatecAndroidApplication) getApplication();
		// Same folder the EPUB move and the unzip write to, and where setupReaderModes looks for
		// files.
		bookDirectory = app.booksPath + File.separator + bookId;

		// header item
		headerView = findViewById(R.id.layout_reader_container_header);

		TextView headerTitle = findViewById(R.id.textview_main_title);
		if (getResources().getString(R.string.device_size).equals("SMALL"))
		{
			headerTitle.setText("");
		}
		else
		{
			headerTitle.setText(book.getTitle());
		}

		ImageButton backButton = findViewById(R.id.image_button_reader_container_back);
		// If the SVG asset can't be read, the button keeps the image from its layout; its click
		// handler is set either way and finishes the activity.
		try {
			backButton.setImageDrawable(SVGParser.getSVGFromAsset(getAssets(), "icon_arrow_back.svg", 0xff222221, getResources().getColor(R.color.colorPrimary)).createDrawable(this));
		} catch (IOException e1) {
			// ignore
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReaderContainerActivity.this.finish();
			}
		});
		// footer item
		footerView = findViewById(R.id.layout_reader_container_footer);
		menuButton = findViewById(R.id.image_button_reader_container_menu);
		IconDrawable icon = new IconDrawable(this, R.drawable.icon_menu, getResources().getColor(R.color.colorPrimary), null, null, 3);
		menuButton.setImageDrawable(icon);

		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleMenu();
			}
		});

		menuCloseButton = findViewById(R.id.image_button_reader_container_menu_close);
		IconDrawable iconClose = new IconDrawable(this, R.drawable.icon_menu_close, getResources().getColor(R.color.colorPrimary), null, null, 1);
		menuCloseButton.setImageDrawable(iconClose);
		menuCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleMenu();
			}
		});

		contentFrame = findViewById(R.id.layout_reader_container_content);

		UIUtils.applyInsetMargins(findViewById(R.id.layout_reader_container), true, true);

		progressLayout = findViewById(R.id.layout_reader_progress);
		progressText = findViewById(R.id.textview_reader_progress);
		unzipProgressBar = findViewById(R.id.progressbar_reader_progress);

		// Installation runs when the book is still in the DOWNLOADED state or its folder is
		// missing; otherwise the folder is read as it is.
		if ((book.getInstallationState() == Book.InstallationState.DOWNLOADED.getValue()) || !(new File(bookDirectory)).exists()) {
			// downloaded file has not been installed yet
			if (StringUtils.substringAfterLast(book.getDownloadUrl(), ".").toUpperCase().equals("EPUB")) {
				// The extension is compared upper-cased, so "epub" and "EPUB" both take this
				// branch; the downloaded file is moved to <bookDirectory>/epub.epub, where
				// setupReaderModes looks for it.
				String tmpPath = getBookFilePath(book);
				String targetPath = app.booksPath + File.separator + bookId;
				String targetFile = targetPath + File.separator + "epub.epub";
				moveExtractedEpub(tmpPath, targetPath, targetFile);
			} else {
				// Any other extension is expected as <booksPath>/<bookId>.zip and is unpacked in
				// the background; the viewer is set up later in onPostExecute.
				String filePath = app.booksPath + File.separator +bookId + ".zip";
				unzipTask = new UnzipTask(filePath, bookDirectory + File.separator);
				unzipTask.execute();
			}
		} else {
			// no unzipping
			if (setupReaderModes()) {
				// Only reached without installation; a false result means showOpenError has
				// already finished the activity.
				setupViewer(initialTarget, null);
			}
		}
	}

	/**
	 * null hides a button, and a non-null value shows it and selects it or not. Example: (true,
	 * null) shows the left button with the active icon and hides the right one.
	 */
	public void setBookmarkState(Boolean leftState, Boolean rightState)
	{
		if (leftState != null) {
			bookmarkLeftButton.setVisibility(View.VISIBLE);
			bookmarkLeftButton.setSelected(leftState);
		} else {
			bookmarkLeftButton.setVisibility(View.INVISIBLE);
		}
		if (rightState != null) {
			bookmarkRightButton.setVisibility(View.VISIBLE);
			bookmarkRightButton.setSelected(rightState);
		} else {
			bookmarkRightButton.setVisibility(View.INVISIBLE);
		}
	}

	private void onLeftBookmarkClicked() {
		// Bookmarks exist only in the PDF reader: the left button toggles the current page, the
		// right one the next page, and the selection follows the state the fragment returns.
		if (currentFragment instanceof PdfReaderFragment) {
			boolean bookmarked = ((PdfReaderFragment) currentFragment).toggleCurrentBookmark();
			bookmarkLeftButton.setSelected(bookmarked);
		}
	}

	private void onRightBookmarkClicked() {
		if (currentFragment instanceof PdfReaderFragment) {
			boolean bookmarked = ((PdfReaderFragment) currentFragment).toggleNextBookmark();
			bookmarkRightButton.setSelected(bookmarked);
		}
	}

	private void switchReaderMode() {
		// The new mode is always the opposite of the current fragment's type. EPUB to PDF passes
		// the EPUB position and chapter; PDF to EPUB prefers the EPUB location of the page's first
		// article, then the current chapter title, and otherwise opens without a position.
		if (currentFragment == null) {
			return;
		}
		String currentTarget = null;
		String currentChapter = null;
		if (currentFragment instanceof EpubReaderFragment) {
			currentTarget = ((EpubReaderFragment) currentFragment).getCurrentTarget();
			currentChapter = ((EpubReaderFragment) currentFragment).getCurrentChapter();
			setReaderMode(ReaderMode.PDF, currentTarget, currentChapter);
		} else {
			// first try to get target from current article
			HotspotArticle firstArticle = ((PdfReaderFragment) currentFragment).getFirstArticle();
			if (firstArticle != null) {
				currentTarget = firstArticle.getEpubLocation();
				setReaderMode(ReaderMode.EPUB, currentTarget, null);
			} else {
				// if no target found, try to get current chapter
				currentChapter = ((PdfReaderFragment) currentFragment).getCurrentChapterTitle();
				if (currentChapter != null) {
					setReaderMode(ReaderMode.EPUB, null, currentChapter);
				} else {
					setReaderMode(ReaderMode.EPUB, null, null);
				}
			}
		}
	}

	private void animateHeaderFooter(boolean show) {

		// beginDelayedTransition animates the visibility changes made right after it, so the
		// header slides from the top and the footer from the bottom, each taking 200 ms.
		Transition headerSlide = new Slide(Gravity.TOP);
		headerSlide.setDuration(200);
		headerSlide.addTarget(R.id.layout_reader_container_header);
		Transition footerSlide = new Slide(Gravity.BOTTOM);
		footerSlide.setDuration(200);
		footerSlide.addTarget(R.id.layout_reader_container_footer);

		TransitionSet set = new TransitionSet()
				.addTransition(headerSlide)
				.addTransition(footerSlide);
		TransitionManager.beginDelayedTransition(rootLayout, set);

		headerView.setVisibility(show ? View.VISIBLE : View.GONE);

		// The footer appears only when showing in PDF mode; hiding, or any call in EPUB mode,
		// leaves it gone.
		footerView.setVisibility(!show ? View.GONE : readerMode == ReaderMode.EPUB ? View.GONE : View.VISIBLE);
	}

	private void animateMenu(boolean show) {
		// Menu slides in from the right while the overlay fades, both taking 300 ms.
		Transition slide = new Slide(Gravity.RIGHT);
		slide.setDuration(300);
		slide.addTarget(R.id.layout_reader_container_menu);
		Transition fade = new Fade(show ? Fade.IN : Fade.OUT);
		fade.setDuration(300);
		fade.addTarget(R.id.layout_reader_container_menu_overlay);

		TransitionSet set = new TransitionSet()
				.addTransition(slide)
				.addTransition(fade);
		TransitionManager.beginDelayedTransition(rootLayout, set);
		// The overlay becomes INVISIBLE rather than GONE, and toggleMenu reads its visibility to
		// decide whether the menu is open.
		menuOverlay.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		menuView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void hideMenu() {
		animateMenu(false);
	}

	/**
	 * Buttons are found by their tags "submenuButton1" up to the current item count, so this must
	 * run before submenuItems is cleared or replaced. The submenu fragment is removed by tag
	 * "submenu" + (index + 1), which matches the tag selectSubmenu gave it.
	 */
	private void clearSubmenu() {

		for (int i = 1; i <= submenuItems.size(); i++) {
			ImageButton submenuButton = submenuIconsLayout.findViewWithTag("submenuButton" + i);
			submenuIconsLayout.removeView(submenuButton);
		}
		View marginView = submenuIconsLayout.findViewWithTag("submenuMarginBottom");
		submenuIconsLayout.removeView(marginView);

		if (selectedSubmenuIndex != -1) {
			FragmentManager fm = getSupportFragmentManager();
			Fragment existingFragment = fm.findFragmentByTag("submenu" + (selectedSubmenuIndex + 1));
			if (existingFragment != null) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(existingFragment);
				ft.commit();
			}
		}

		submenuItems.clear();
		selectedSubmenuIndex = -1;
	}

	private void selectSubmenu(int index) {
	    // index is one-based, as in the button tags; selectedSubmenuIndex is zero-based. Example:
	    // selectSubmenu(2) selects button "submenuButton2", shows item 1 and tags its fragment
	    // "submenu2"; a second call with 2 returns early.
	    int newIndex = index - 1;
	    if (newIndex == selectedSubmenuIndex) {
	        return;
        }

		for (int i = 1; i <= submenuItems.size(); i++) {
			ImageButton submenuButton = submenuIconsLayout.findViewWithTag("submenuButton" + i);
			submenuButton.setSelected(index == i);
		}
		selectedSubmenuIndex = newIndex;

		submenuTitleView.setText(submenuItems.get(newIndex).getTitle().toUpperCase());

		// ask current fragment for the specific content fragment
		Fragment f = ((MenuDatasource) currentFragment).createSubmenuFragment(newIndex);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(submenuContainer.getId(), f, "submenu" + index);
		ft.commit();
	}

	/**
	 * Returns false after showOpenError when neither format is on disk. PDF counts as present if
	 * downloads/seite_1.pdf exists, EPUB if epub.epub exists.
	 */
	private boolean setupReaderModes() {
		// check(pdf/epub) if available
		// when readerMode is set, take this mode
		// wenn not and if set, take from books last reader mode
		// else take the first available
		File pdfFile = new File(bookDirectory + File.separator + "downloads" + File.separator + "seite_1.pdf");
		if (pdfFile.exists()) {
			availableReaderModes.add(ReaderMode.PDF);
		}
		File epubFile = new File(bookDirectory + File.separator + "epub.epub");
		if (epubFile.exists()) {
			availableReaderModes.add(ReaderMode.EPUB);
		}
		if (availableReaderModes.isEmpty()) {
			// nothing to read in the book folder
			showOpenError();
			return false;
		}

		String lastMode = book.getLastReaderMode();
		// Priority: the intent's mode if present on disk (used once, then cleared), then the mode
		// stored on the book, then the first found, which is PDF when both exist.
		if (preferredReaderMode != null && availableReaderModes.contains(preferredReaderMode)) {
			readerMode = preferredReaderMode;
			preferredReaderMode = null;
		} else if (lastMode != null && availableReaderModes.contains(ReaderMode.valueOf(lastMode))) {
			readerMode = ReaderMode.valueOf(lastMode);
		} else {
			readerMode = availableReaderModes.get(0);
		}

		// The switch button and its separator are set up only when both formats exist;
		// switchModeButton stays null otherwise, which showFragment checks through the same size
		// test.
		if (availableReaderModes.size() > 1) {
			IconDrawable separatorIcon = new IconDrawable(this, R.drawable.icon_separator, getResources().getColor(R.color.colorPrimary), null, null, 1);
			ImageButton b = findViewById(R.id.image_button_reader_container_separator);
			b.setImageDrawable(separatorIcon);
			b.setVisibility(View.VISIBLE);

			epubIcon = new IconDrawable(this, R.drawable.icon_epub, getResources().getColor(R.color.colorPrimary), null, null, 4);
			pdfIcon = new IconDrawable(this, R.drawable.icon_pdf, getResources().getColor(R.color.colorPrimary), null, null, 8);

			switchModeButton = findViewById(R.id.image_button_reader_container_switch_mode);
			// The button shows the mode it would switch to: in PDF mode it shows the EPUB icon.
			switchModeButton.setImageDrawable(readerMode == ReaderMode.PDF ? epubIcon : pdfIcon);
			switchModeButton.setVisibility(View.VISIBLE);
			switchModeButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					switchReaderMode();
				}
			});

		}
		return true;
	}

	/**
	 * Heruntergeladene Datei aus dem books/-Ordner in das Buchverzeichnis verschieben
	 */
	private void moveExtractedEpub(String tmpPath, String targetPath, String targetFile) {
		// An old epub.epub is deleted so renameTo can take its name. A failed rename shows the
		// open error and leaves the installation state unchanged; on success the book is marked
		// opened and the viewer starts without a target.
		File targetDirectory = new File(targetPath);
		if (!targetDirectory.exists()) {
			targetDirectory.mkdir();
		}

		File existingEpub = new File(targetFile);
		if (existingEpub.exists()) {
			existingEpub.delete();
		}

		File downloadedEpub = new File(tmpPath);
		File targetEpub = new File(targetFile);
		if (!downloadedEpub.renameTo(targetEpub)) {
			showOpenError();
			return;
		}

		markBookOpened();
		if (setupReaderModes()) {
			setupViewer(null, null);
		}
	}

	/** Tells the user that the book can't be opened and closes the reader. */
	private void showOpenError() {
		Toast.makeText(this, R.string.lvb_reader_error_open, Toast.LENGTH_LONG).show();
		finish();
	}

	private String getBookFilePath(Book book) {
		// Builds <booksPath>/<id>.<ext> from the lower-cased last path segment of the download
		// URL. Example: a segment "Issue.EPUB" for book id 42 gives <booksPath>/42.epub.
		String fileName = Uri.parse(book.getDownloadUrl()).getLastPathSegment().toLowerCase();

		return ((SeltatecAndroidApplication) getApplication()).booksPath + File.separator + book.getId() + "." + StringUtils.substringAfterLast(fileName, ".");
	}

	private void markBookOpened() {
		// Managed Realm objects can only be changed inside a write transaction. Marking the book
		// OPENED makes later onCreate calls skip installation while the folder exists.
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				book.setInstallationState(Book.InstallationState.OPENED.getValue());
			}
		});
	}

	private void buildSubmenu() {
		// The previous buttons and submenu fragment are removed first, then one 48 dp button per
		// item is added, tagged "submenuButton1", "submenuButton2" and so on, in item order.
		clearSubmenu();

		submenuItems = ((MenuDatasource) currentFragment).getSubmenuItems();
		int index = 1;
		for (final SubmenuItem item : submenuItems) {
			ImageButton b = new ImageButton(ReaderContainerActivity.this);
			b.setLayoutParams(new LinearLayout.LayoutParams(ImageUtils.dpToPx(this, 48), ImageUtils.dpToPx(this, 48)));

			// based on icon color create inactive and active variant
			IconDrawable iconInactive = new IconDrawable(this, item.getIconRes(), ACCENT_COLOR, null, null, 10);
			IconDrawable iconActive = new IconDrawable(this, item.getIconRes(), Color.WHITE, null, null, 10);

			StateListDrawable buttonImage = new StateDrawableBuilder()
					.setEnabledDrawable(iconInactive)
					.setPressedDrawable(iconActive)
					.setSelectedDrawable(iconActive)
					.setDisabledDrawable(iconInactive)
					.build();

			b.setTag("submenuButton" + index);
			b.setImageDrawable(buttonImage);
			b.setSelected(false);
			b.setBackground(getResources().getDrawable(R.drawable.button_menu_background));
			// The text read out for the button is "Menü " followed by the item title.
			b.setContentDescription("Menü " + item.getTitle());
			LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) b.getLayoutParams();
			// Buttons get 10 dp bottom spacing, and the last one 15 dp. Example: with 3 items,
			// buttons 1 and 2 get 10 dp and button 3 gets 15 dp.
			l.setMargins(0, 0, 0, ImageUtils.dpToPx(this, index == submenuItems.size() ? 15 : 10));
			b.setLayoutParams(l);
			submenuIconsLayout.addView(b);

			// The loop counter is copied into a final local so each listener keeps its own
			// one-based index.
			final int tmpIndex = index;
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectSubmenu(tmpIndex);
				}
			});
			index++;

		}

		// A trailing 20 dp spacer, tagged so clearSubmenu can find and remove it.
		View v = new View(this);
		v.setTag("submenuMarginBottom");
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ImageUtils.dpToPx(this, 20)));
		submenuIconsLayout.addView(v);

	}

	private void toggleMenu() {
		// The overlay's visibility is the open flag; animateMenu sets it VISIBLE on show and
		// INVISIBLE on hide.
		if (menuOverlay.getVisibility() == View.VISIBLE) {
			hideMenu();
		} else {
			showMenu();
		}
	}

	private void showMenu() {
		// The submenu is built only once per content fragment, and the first item is selected;
		// showFragment empties submenuItems, so the next open rebuilds it for the new fragment.
		if (submenuItems.isEmpty()) {
			buildSubmenu();
			selectSubmenu(1);
		}
		animateMenu(true);
	}

	/**
	 * Unpacks the book zip into the book folder off the UI thread, shows per-file progress, and on
	 * success deletes the archive, marks the book opened and sets up the viewer. Any failure is
	 * recorded in failed and reported in onPostExecute.
	 */
	private class UnzipTask extends AsyncTask<Void, Integer, Void>
	{
		private String zipPath;
		private String targetDir;
        private int progress = 0;
		/**
		 * Starts at 1 until doInBackground reads the real entry count.
		 */
		private int max = 1;
		private boolean failed = false;

		public UnzipTask(String zipPath, String targetDir)
		{
			this.zipPath = zipPath;
			this.targetDir = targetDir;
		}

		@Override
		protected void onPreExecute()
		{
			progressLayout.setVisibility(View.VISIBLE);
			progressText.setText("Entpacke Dateien...");
		}

		@Override
		protected Void doInBackground(Void ... params)
		{
			ZipFile zipFile = null;
			try {
				File directory = new File(targetDir);
				if (!directory.exists()) {
					directory.mkdir();
				}

				zipFile = new ZipFile(zipPath);
				Enumeration<?> enu = zipFile.entries();

                byte[] buffer = new byte[16 * 1024];
				// ZipFile.size counts every entry, folders included, while progress counts only
				// files.
				max = zipFile.size();

				// The progress bar may only be touched on the UI thread, so setMax is posted
				// there.
				ReaderContainerActivity.this.runOnUiThread(new Runnable() {
					@Override public void run() {
						unzipProgressBar.setMax(max);
					}
				});

                while (enu.hasMoreElements()) {
                    if (isCancelled()) {
                        return null;
                    }
                    ZipEntry zipEntry = (ZipEntry) enu.nextElement();
                    String name = zipEntry.getName();
                    // skip entries that would end up outside of the target directory
                    if (!new File(directory, name).getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    BufferedInputStream bis = null;
                    FileOutputStream fos = null;
                    BufferedOutputStream bos = null;
                    File newFile = null;
                    // The entry's parent folder is created before any file is written, so a file
                    // entry works even without a separate folder entry before it.
                    File downloadsFolder = createEntryDirectory(name, directory);
                    // Create required folder
                    if (!downloadsFolder.exists()) {
                        downloadsFolder.mkdirs();
                    }
                    if (!zipEntry.isDirectory()) {
                        // Insert new file into folder
                    	publishProgress(++progress);
                        newFile = new File(directory, name);
                        try {
                            fos = new FileOutputStream(newFile);
                            bos = new BufferedOutputStream(fos);
                            bis = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                            int size;
                            // Copies in 16 KiB chunks until read returns -1 at the end of the
                            // entry.
                            while ((size = bis.read(buffer)) > 0) {
                                bos.write(buffer, 0, size);
                            }
                            bos.flush();
                            bos.close();
                            bis.close();
                        } finally {
                            // a failed copy closes its files too
                            IOUtils.closeQuietly(bis);
                            IOUtils.closeQuietly(fos);
                        }
                    }
                }
				// A folder named "thumb" in the archive is renamed to "thumbs" after unpacking.
				File folder = new File(targetDir + File.separator + "thumb");

				if (folder.exists()) {
					folder.renameTo(new File(targetDir + File.separator + "thumbs"));
                }
            } catch(Exception e) {
                // Any exception ends the unpacking and marks the task failed; files already
                // written stay in place.
                Log.e("SELTATEC", "error while unzipping archive", e);
                failed = true;
            } finally {
                // The archive is closed on every path, including a cancel, which returns from
                // inside the try.
                IOUtils.closeQuietly(zipFile);
            }

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer ... values) {
			// Reads the progress and max fields, not the published values; the text shows them as
			// "current of total" through the string resource.
			unzipProgressBar.setProgress(this.progress);
			progressText.setText(getResources().getString(R.string.lvb_reader_progress_unzipping, this.progress, this.max));
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// On failure the error finishes the activity. On success the zip is deleted, the book
			// is marked opened, and the viewer opens at the intent's initial target.
			if (failed) {
				// the archive is kept and the book stays downloaded, to be unpacked on the next open
				showOpenError();
				return;
			}
			(new File(zipPath)).delete();
			progressLayout.setVisibility(View.GONE);
			markBookOpened();

			if (setupReaderModes()) {
				setupViewer(initialTarget, null);
			}
		}

        /**
         * Keeps the entry name up to and including its last '/'. Example: "downloads/seite_1.pdf"
         * gives <directory>/downloads/; a name with no '/' gives substring(0, 0), the target
         * folder itself.
         */
        private File createEntryDirectory(String name, File directory) {
            // Remove filename from path
            return new File(
                    directory,
                    name.substring(0, name.lastIndexOf('/') +  1));
        }
    }

	/**
	 * readerMode must already be set, by setupReaderModes or setReaderMode; anything other than
	 * PDF shows the EPUB viewer.
	 */
	private void setupViewer(String target, String chapter) {
		Log.i("SELTATEC", "------> setting up viewer with readerMode: " + readerMode + " and initialTarget: " + target + " and initialChapter: " + chapter + " availableReaderModes: " + StringUtils.join(availableReaderModes, ", "));
		if (readerMode == ReaderMode.PDF) {
			showPdfViewer(target, chapter);
		} else {
			// EPUB
			showEpubViewer(target, chapter);
		}
	}

	private void showEpubViewer(String target, String chapter) {
		// The EPUB reader has no page scrubbing, so the seek bar listener, the preview and the
		// footer are switched off before the fragment is shown.
		previewSeekBar.removeOnScrubListener(this);
		previewFrame.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
		// An existing fragment with the shared tag is reused only if it is an EPUB reader; a PDF
		// reader under that tag is replaced by a new EPUB fragment.
		Fragment epubFragment = getSupportFragmentManager().findFragmentByTag("readerfragment");
		if (epubFragment != null && epubFragment instanceof EpubReaderFragment) {
			showFragment((EpubReaderFragment) epubFragment, "readerfragment");
		} else {
			showFragment(EpubReaderFragment.newInstance(bookId, target, chapter), "readerfragment");
		}
		showHeaderFooter();
	}

	private void showPdfViewer(String target, String chapter) {
		footerView.setVisibility(View.VISIBLE);
		// Connects the seek bar to the preview frame, with this activity as both scrub listener
		// and preview loader; the listener is removed again in showEpubViewer.
		previewSeekBar.attachPreviewView(previewFrame);
		previewSeekBar.setPreviewAnimationEnabled(false);
		previewSeekBar.addOnScrubListener(this);
		previewSeekBar.setPreviewEnabled(true);
		previewSeekBar.setPreviewLoader(this);

		// fragment is reused
		Fragment f = getSupportFragmentManager().findFragmentByTag("readerfragment");
		// An existing fragment is reused only if it is a PDF reader; otherwise a new one is
		// created with the given position.
		if(f != null && f instanceof PdfReaderFragment) {
			showFragment((PdfReaderFragment) f, "readerfragment");
		} else {
			PdfReaderFragment readerFragment = PdfReaderFragment.newInstance(bookId, target, chapter);
			showFragment(readerFragment, "readerfragment");
		}
	}

	public void setProgressInfo(String subtitle, int progress, int max) {
	    // The page label and seek bar start empty and hidden in onCreate and appear on the first
	    // call. The seek bar's progress is zero-based, as onScrubStop and loadPreview add one to
	    // it.
	    pageNumbersView.setVisibility(View.VISIBLE);
		previewSeekBar.setVisibility(View.VISIBLE);

		pageNumbersView.setText(subtitle);
        previewSeekBar.setMax(max);
        previewSeekBar.setProgress(progress);
	}

	@Override
	public void onScrubStart(PreviewBar scrubber) {
		Log.i("SELTATEC", "------> onScrubStart");
	}

	@Override
	public void onScrubMove(PreviewBar scrubber, int previewX, boolean fromUser) {
	    Log.i("SELTATEC", "------> onScrubMove: " + previewX);
	}

	@Override
	public void onScrubStop(PreviewBar scrubber) {
		Log.i("SELTATEC", "------> onScrubStop: " + (previewSeekBar.getProgress() + 1));
		// Seek bar positions are zero-based and pages one-based: releasing at progress 4 shows
		// page 5. Only the PDF reader pages this way.
		if (readerMode == ReaderMode.PDF) {
			((PdfReaderFragment) currentFragment).showPage(previewSeekBar.getProgress() + 1);
		}
	}

	@Override
	public void loadPreview(long currentPosition, long max) {
		Log.i("SELTATEC", "------> loadPreview: " + currentPosition);
		// Previews exist only for the PDF reader; the thumbnail for position 4 is page 5's.
		if (!(currentFragment instanceof PdfReaderFragment)) {
			return;
		}

		String imagePath = ((PdfReaderFragment) currentFragment).getThumbnailPath(currentPosition + 1);
		// A signature from the current time gives every request a new cache key, so Glide loads
		// the thumbnail again each time instead of reusing a cached bitmap.
		GlideApp.with(this).asBitmap()
				.load(imagePath)
				.dontAnimate()
				.signature(new ObjectKey(new Date().getTime()))
				.listener(new RequestListener<Bitmap>() {
					@Override public boolean onLoadFailed(GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource) {
						return false;
					}

					@Override public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource source, boolean isFirstResource) {
						// Scales the preview to the image view's width while keeping the aspect
						// ratio. Example: a 600×800 thumbnail in a 150 px wide view gives 800 ×
						// 150 / 600 = 200 px height, and the frame becomes 200 px plus 25 dp for
						// the page label. Returning false lets Glide still set the bitmap into the
						// view.
						int imageWidth = previewImageView.getWidth();
						int imageHeight = bitmap.getHeight() * previewImageView.getWidth() / bitmap.getWidth();
						ViewGroup.LayoutParams params = previewImageView.getLayoutParams();
						params.width = imageWidth;
						params.height = imageHeight;
						previewImageView.requestLayout();

						params = previewFrame.getLayoutParams();

						params.height = imageHeight + ImageUtils.dpToPx(getApplicationContext(), 25);
						previewFrame.requestLayout();

						return false;
					}
				}).into(previewImageView);
		// The caption shows the same one-based page number as the thumbnail.
		previewTextView.setText(String.format(getResources().getString(R.string.lvb_reader_toc_page), Long.toString(currentPosition + 1)));
	}

	/** showFragment displays a given fragment into the content view frame */
	private <T extends Fragment & MenuDatasource> void showFragment(final T
																			destinationFragment, String tag) {
		// clear the submenu of the previous fragment
		clearSubmenu();

		// currentFragment is switched before the transaction commits, so the bookmark, scrub and
		// submenu code talks to the new fragment right away.
		this.currentFragment = destinationFragment;

		final FragmentManager fragmentManager = getSupportFragmentManager();

		// A fragment already under this tag is replaced with slide animations; the first reader is
		// simply added.
		boolean fragmentPopped = fragmentManager.findFragmentByTag(tag) != null;
		FragmentTransaction trans = fragmentManager.beginTransaction();
		if (!fragmentPopped) {
			trans.add(contentFrame.getId(), currentFragment, tag);
		} else {
			trans.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			trans.replace(contentFrame.getId(), currentFragment, tag);
		}
		trans.commit();

		// The switch icon is refreshed for the new mode; the check keeps a null switchModeButton
		// from being touched when only one format exists.
		if (availableReaderModes.size() > 1) {
			switchModeButton.setImageDrawable(readerMode == ReaderMode.PDF ? epubIcon : pdfIcon);
		}
	}

}
