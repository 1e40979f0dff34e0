/*
 * Renders a row of category chips from a Realm-backed list of child categories, with extra chips
 * in front for the current root and, below the top level, its parent. getItemCount and
 * getCategoryAt share one offset rule, chosen by whether the root's id is "0". onBindViewHolder
 * uses getCategoryAt to pick and style each chip, and taps go through ChipViewHolder to the
 * registered ClickListener with the category's id and title. setCategories or updateCategories
 * must supply both root and selected category before the list is counted or bound.
 */
package de.seltatec.android.view.shop;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.common.realm.RealmRecyclerViewAdapter;
import de.seltatec.android.domain.book.BookCategory;

import io.realm.OrderedRealmCollection;

import java.io.IOException;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

public class ShopChipsRecyclerViewAdapter extends RealmRecyclerViewAdapter<BookCategory, ShopChipsRecyclerViewAdapter.ChipViewHolder> {

	private ClickListener clickListener = null;

	/**
	 * The root decides how many leading chips there are, and the selected category is matched by
	 * id to highlight one chip; both must be non-null whenever the list is counted or bound.
	 */
	private BookCategory rootCategory;
	private BookCategory selectedCategory;

	// ************* Inner classes ************* 
	public interface ClickListener {
		void onChipClick(String categoryId, String title);
	}

	/**
	 * The category field is filled in onBindViewHolder, so a click reports whichever category this
	 * holder was last bound to.
	 */
	class ChipViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public BookCategory category;
		public TextView titleView;
		public ImageView iconView;

		public ChipViewHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(R.id.textview_shop_category_chip_title);
			iconView = (ImageView) view.findViewById(R.id.imageview_shop_category_chip_back);
			try {
				// The back-arrow asset is recoloured, with its 0xff222221 fill swapped for the
				// primary colour; if the asset cannot be read the exception is ignored and the
				// image view keeps what the layout gives it.
				SVG drawable = SVGParser.getSVGFromAsset(view.getContext().getAssets(), "icon_arrow_back.svg", 0xff222221, view.getContext().getResources().getColor(R.color.colorPrimary));
				iconView.setImageDrawable(drawable.createDrawable(view.getContext()));
			} catch (IOException e) {
			}
			itemView.setOnClickListener(this); 	
		}

		@Override
		public void onClick(View v) {
			if(clickListener != null) {
				clickListener.onChipClick(category.getId(), category.getTitle());
			}
		}
	}   
	
	// ************* Instance methods ************* 
	public void setCategories(BookCategory rootCategory, BookCategory selectedCategory) {
		this.rootCategory = rootCategory;
		this.selectedCategory = selectedCategory;
		// Redraws every chip against the same collection; updateCategories below also hands a new
		// collection to updateData.
		notifyDataSetChanged();
	}
	
	public void updateCategories(OrderedRealmCollection<BookCategory> categories, BookCategory rootCategory, BookCategory selectedCategory) {
		this.rootCategory = rootCategory;
		this.selectedCategory = selectedCategory;
		updateData(categories);
	}

	public ShopChipsRecyclerViewAdapter(Fragment fragment, OrderedRealmCollection<BookCategory> categories) {
		super(categories, true);
	}
	
	@Override
	public int getItemCount() {
		// At the top level ("0") one extra chip, the root, comes before the children; otherwise
		// two come first, the parent and then the root. Five children give 6 chips at the top
		// level and 7 elsewhere.
		if(rootCategory.getId().equals("0")) {
			return super.getItemCount() + 1;
		} else {
			return super.getItemCount() + 2;
		}
	}
	
	public BookCategory getCategoryAt(int position) {
		// Trace for a non-top root: position 0 returns the parent, position 1 gives pos -1 and
		// returns the root, position 2 gives pos 0, the first child. At the top level, position 0
		// is the root and position 1 the first child.
		int pos = position - 1;
		if(!rootCategory.getId().equals("0")) {
			pos = position - 2;
			if(position == 0) {
				return rootCategory.getParentCategory();
			}
		}
		if(pos < 0) {
			return rootCategory;
		} else {
			return super.getItem(pos);
		}
	}
	
	@Override
	public void onBindViewHolder(final ChipViewHolder categoryViewHolder, int i) {
		final BookCategory category = getCategoryAt(i);
		categoryViewHolder.category = category;
		String title = category.getTitle();
		// Only position 0 below the top level shows the arrow icon instead of a title, acting as
		// the back-to-parent chip.
		if(rootCategory.getId().equals("0") || i != 0) {
			categoryViewHolder.iconView.setVisibility(View.GONE);
			categoryViewHolder.titleView.setVisibility(View.VISIBLE);
		} else { 
			categoryViewHolder.iconView.setVisibility(View.VISIBLE);
			categoryViewHolder.titleView.setVisibility(View.GONE);
		}
		// At the top level the root chip shows the "all categories" string instead of its own
		// title.
		if(category.getId().equals(rootCategory.getId()) && rootCategory.getId().equals("0")) {
			title = categoryViewHolder.itemView.getResources().getString(R.string.lvb_library_categories_all);
		}
		categoryViewHolder.titleView.setText(title);
		// Selection is compared by id, not by object identity.
		if(category.getId().equals(selectedCategory.getId())) {
			categoryViewHolder.titleView.setBackgroundResource(R.drawable.shape_chip_drawable_selected);
			categoryViewHolder.titleView.setTextColor(Color.WHITE);
		} else {
			categoryViewHolder.titleView.setBackgroundResource(R.drawable.shape_chip_drawable);
			categoryViewHolder.titleView.setTextColor(categoryViewHolder.itemView.getResources().getColor(R.color.colorPrimary));
		}
	}

	@Override
	public ChipViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shop_category_chip_item, viewGroup, false);
		ChipViewHolder chipViewHolder = new ChipViewHolder(itemView);
		return chipViewHolder;
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

}
