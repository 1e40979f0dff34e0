/*
 * Shows a book's preview pictures as full pages in a horizontal list. The launching intent names
 * the book by id and gives the page to open first. The book is fetched with the activity's realm
 * query, and its list of preview images is handed to BookPreviewAdapter as an array.
 */
package de.seltatec.android.view.books;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.core.utils.UIUtils;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.view.BasicActivity;

/**
 * The preview images of a book, one page each, swiped sideways; starts at the tapped image.
 */
public class BookPreviewActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_preview);

        Toolbar toolbar = findViewById(R.id.toolbar);
        UIUtils.applyInsetMargins(toolbar, true, false);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is left empty so the toolbar shows only the back arrow.
        getSupportActionBar().setTitle("");

        String bookId = getIntent().getStringExtra("bookId");
        // Without this extra the first image opens.
        int initialImageIndex = getIntent().getIntExtra("initialImageIndex", 0);
        Book book = realm.where(Book.class).equalTo("id", bookId).findFirst();

        RecyclerView pager = findViewById(R.id.recyclerview_book_preview);
        pager.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The snap helper stops each fling on a single item, which turns the horizontal list into
        // a pager.
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.setAdapter(new BookPreviewAdapter(book.getPreviewImages().toArray(new String[0]), R.layout.book_preview_page));
        pager.scrollToPosition(initialImageIndex);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen rather than navigating to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
