/*
 * Binds a Realm collection of book categories to rows that each show a title, a book count and a
 * horizontal list of that category's books. For each category it queries the books linked to it,
 * newest validFrom first, and builds a ShopItemsRecyclerViewAdapter only on the first bind for
 * that category id. Later binds reuse the cached adapter. A tap on a row calls onCategoryClick,
 * and a tap on a book calls onBookClick with the book's id, each only when a listener is set.
 */
package de.seltatec.android.view.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.common.realm.RealmRecyclerViewAdapter;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.domain.book.BookCategory;
import de.seltatec.android.view.common.layout.DefaultLinearLayoutManager;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.HashMap;
import java.util.Map;

public class ShopCategoryRecyclerViewAdapter extends RealmRecyclerViewAdapter<BookCategory, ShopCategoryRecyclerViewAdapter.CategoryViewHolder> {

	private ClickListener clickListener;

	protected ShopCategoryRecyclerViewAdapter(Fragment fragment, Realm realm, OrderedRealmCollection<BookCategory> categories, float cardWidth) {
		super(categories, false);
		this.fragment = fragment;
		this.realm = realm;
		this.cardWidth = cardWidth;
		// Starts empty and is filled lazily in onBindViewHolder, with one nested adapter per
		// category id.
		this.itemAdapters = new HashMap<>();
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	// ************* Instance methods ************* 
	@Override
	public void onBindViewHolder(final CategoryViewHolder categoryViewHolder, int i) {
		final BookCategory category = getData().get(i);
		categoryViewHolder.category = category;
		categoryViewHolder.titleView.setText(category.getTitle());
		
		// The query runs on every bind, so the count and the "more" label reflect current data. A
		// cached nested adapter, though, keeps the results it was first created with.
		RealmResults<Book> bookResults = realm.where(Book.class).equalTo("categories.id", category.getId()).sort("validFrom", Sort.DESCENDING).findAll();
		categoryViewHolder.subtitleView.setText(bookResults.size() + " Bücher");
		// With 12 books the subtitle reads "12 Bücher" and the "more" label shows. With exactly 10
		// books the label is hidden.
		categoryViewHolder.moreView.setVisibility(bookResults.size() > 10 ? View.VISIBLE : View.GONE);
		if(!itemAdapters.containsKey(category.getId())) {
			ShopItemsRecyclerViewAdapter adapter = new ShopItemsRecyclerViewAdapter(fragment, bookResults, 10, false, cardWidth, false);
	        adapter.setClickListener(new ShopItemsRecyclerViewAdapter.ClickListener() {
	        	@Override
	        	public void onItemClick(View view, int position) {
	        		// The listener is read when the click happens, so one set after binding still
	        		// receives book clicks.
	        		if(clickListener != null) {
		        		Book book = adapter.getItem(position);
	        			clickListener.onBookClick(book.getId());
	        		}
	        	}
	        });
			itemAdapters.put(category.getId(), adapter);
		}
		categoryViewHolder.recyclerView.setAdapter(itemAdapters.get(category.getId()));
	}

	@Override
	public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// attachToRoot is false because the RecyclerView attaches the row itself.
		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.content_shop_category, viewGroup, false);
		CategoryViewHolder categoryViewHolder = new CategoryViewHolder(itemView);
		// The horizontal layout manager is set once per holder, so rebinding only swaps the nested
		// adapter.
		categoryViewHolder.recyclerView.setHasFixedSize(true);
		categoryViewHolder.recyclerView.setHorizontalScrollBarEnabled(true);
		LinearLayoutManager horizontalLayoutManager = new DefaultLinearLayoutManager(fragment.getContext());
		horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		categoryViewHolder.recyclerView.setLayoutManager(horizontalLayoutManager);
		return categoryViewHolder;
	}

	// ************* Instance variables ************* 
	private Fragment fragment;
	private float cardWidth;
	/**
	 * Maps category id to its nested book adapter.
	 */
	private Map<String, ShopItemsRecyclerViewAdapter> itemAdapters;
	private Realm realm;
	
	// ************* Class ************* 
	public interface ClickListener {
		void onCategoryClick(View view, int position);
		void onBookClick(String bookId);
	}
	
	class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public BookCategory category;
		public TextView titleView, subtitleView, moreView;
		public RecyclerView recyclerView;

		public CategoryViewHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(R.id.textview_shop_category_title);
			subtitleView = (TextView) view.findViewById(R.id.textview_shop_category_subtitle);
			moreView = (TextView) view.findViewById(R.id.textview_shop_category_more);
			recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_shop_category_list);
			// The whole row acts as one click target for the category.
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if(clickListener != null) {
				// getAdapterPosition returns -1 if the row is no longer in the adapter, and that
				// value is passed on unchanged.
				clickListener.onCategoryClick(v, getAdapterPosition());
			}
		}
	}

}
