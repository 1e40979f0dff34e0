/*
 * Lays out product search results as flat rows: each section gives one header row followed by one
 * row per entry, and a trailing progress row is added while the search runs. sectionAt and itemAt
 * both map a flat position by walking the sections. A row with no entry is a header: it is a
 * section header when it has a section and the progress row when it has neither. A tap on an entry
 * row passes its section, entry and the user to the selection listener.
 */
package de.seltatec.android.view.basket.internal;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.GlideApp;
import de.seltatec.android.core.search.Search;
import de.seltatec.android.core.search.SearchResultEntry;
import de.seltatec.android.core.search.SearchResultSection;
import de.seltatec.android.model.User;

import org.apache.commons.lang3.StringUtils;

/**
 * Results of the product text search: a header per section, then its products (title, article number, image);
 * while the search runs a progress header follows. A tap hands the product's entry to the selection listener.
 */
public class ProductSearchRecyclerViewAdapter extends RecyclerView.Adapter<ProductSearchRecyclerViewAdapter.ViewHolder> {

  /**
   * Section headers and the progress row share the header type and layout; onBindViewHolder tells
   * them apart.
   */
  private static final int TYPE_HEADER = 0;
  private static final int TYPE_ITEM = 1;

  private final Activity activity;
  private final int headerLayoutId;
  private final int itemLayoutId;
  private final Search search;
  private final User user;
  /**
   * Optional; while it is null, taps on rows are ignored.
   */
  private SearchResultSelectionListener selectionListener;

  public ProductSearchRecyclerViewAdapter(Activity activity, int headerLayoutId, int itemLayoutId, Search search, User user) {
    this.activity = activity;
    this.headerLayoutId = headerLayoutId;
    this.itemLayoutId = itemLayoutId;
    this.search = search;
    this.user = user;
  }

  public void setSelectionListener(SearchResultSelectionListener selectionListener) {
    this.selectionListener = selectionListener;
  }

  public interface SearchResultSelectionListener {
    void onSearchResultSelected(SearchResultSection resultSection, SearchResultEntry searchResultEntry, User user);
  }

  @Override
  public int getItemCount() {
    // Example: sections of 2 and 3 entries give (1+2)+(1+3) = 7 rows, or 8 with the progress row
    // while searching.
    int count = search.isSearching() ? 1 : 0;
    for (SearchResultSection section : search.getResult().getSections()) {
      count += 1 + section.getEntries().size();
    }
    return count;
  }

  @Override
  public int getItemViewType(int position) {
    // Rows without an entry, meaning section headers and the progress row, use the header layout.
    return itemAt(position) == null ? TYPE_HEADER : TYPE_ITEM;
  }

  /** Section of the row at the position, null for the progress row. */
  private SearchResultSection sectionAt(int position) {
    for (SearchResultSection section : search.getResult().getSections()) {
      // Within a section, offset 0 is its header and 1 to size are its entries; otherwise the
      // header and entries are skipped. With sections of 2 and 3 entries, position 3 becomes 0 in
      // the second section.
      if (position <= section.getEntries().size()) {
        return section;
      }
      position -= 1 + section.getEntries().size();
    }
    // Positions past all sections only occur for the progress row.
    return null;
  }

  /** Entry of the row at the position, null for a header row. */
  private SearchResultEntry itemAt(int position) {
    for (SearchResultSection section : search.getResult().getSections()) {
      if (position <= section.getEntries().size()) {
        // Offset 0 is the header, so entries are read at offset minus one: position 4 in the
        // example gives the second section's first entry.
        return position == 0 ? null : section.getEntries().get(position - 1);
      }
      position -= 1 + section.getEntries().size();
    }
    return null;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
        .inflate(viewType == TYPE_HEADER ? headerLayoutId : itemLayoutId, parent, false);
    return new ViewHolder(v);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    SearchResultSection section = sectionAt(position);
    SearchResultEntry entry = itemAt(position);
    if (entry != null) {
      holder.entryTitle.setText(entry.getText());
      holder.entrySubtitle.setText(entry.getPageNumber());
      if (StringUtils.isNotBlank(entry.getImageUrl())) {
        holder.imageView.setVisibility(View.VISIBLE);
        GlideApp.with(activity).load(entry.getImageUrl()).into(holder.imageView);
      } else {
        holder.imageView.setVisibility(View.GONE);
      }
    } else if (section != null) {
      // Recycled header holders may have shown the progress row before, so both header layouts are
      // set on every bind.
      holder.headerDefaultLayout.setVisibility(View.VISIBLE);
      holder.progressHeaderLayout.setVisibility(View.GONE);
      holder.sectionTitle.setText(section.getTitle());
      holder.sectionSubtitle.setText(section.getSubtitle());
      // The subtitle is hidden when blank, so an empty line takes no space.
      holder.sectionSubtitle.setVisibility(StringUtils.isNotBlank(section.getSubtitle()) ? View.VISIBLE : View.GONE);
    } else {
      holder.headerDefaultLayout.setVisibility(View.GONE);
      holder.progressHeaderLayout.setVisibility(View.VISIBLE);
      // The progress title and message show only when the search reports a current title, which
      // becomes the message text.
      boolean hasTitle = StringUtils.isNotBlank(search.getCurrentTitle());
      holder.progressTitle.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
      holder.progressMessage.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
      holder.progressMessage.setText(hasTitle ? search.getCurrentTitle() : "");
    }
  }

  public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public View headerDefaultLayout;
    public TextView sectionTitle;
    public TextView sectionSubtitle;
    public ImageView imageView;
    public TextView entryTitle;
    public TextView entrySubtitle;
    public View progressHeaderLayout;
    public TextView progressTitle;
    public TextView progressMessage;

    public ViewHolder(View itemView) {
      super(itemView);
      itemView.setOnClickListener(this);
      headerDefaultLayout = itemView.findViewById(R.id.layout_search_result_header_default);
      sectionTitle = (TextView) itemView.findViewById(R.id.textview_search_result_title);
      sectionSubtitle = (TextView) itemView.findViewById(R.id.textview_search_result_subtitle);

      imageView = (ImageView) itemView.findViewById(R.id.imageview_search_result_image);
      entryTitle = (TextView) itemView.findViewById(R.id.textview_search_result_title);
      entrySubtitle = (TextView) itemView.findViewById(R.id.textview_search_result_subtitle);

      progressHeaderLayout = itemView.findViewById(R.id.layout_search_result_header_progress);
      progressTitle = (TextView) itemView.findViewById(R.id.textview_search_result_progress_title);
      progressMessage = (TextView) itemView.findViewById(R.id.textview_search_result_progress_message);
    }

    @Override
    public void onClick(View v) {
      int position = getAdapterPosition();
      // NO_POSITION occurs while the adapter is changing its data; such taps, and any tap without
      // a listener, are dropped.
      if (position == RecyclerView.NO_POSITION || selectionListener == null) {
        return;
      }
      SearchResultEntry entry = itemAt(position);
      // Taps on section headers and the progress row give no entry and are ignored.
      if (entry != null) {
        selectionListener.onSearchResultSelected(sectionAt(position), entry, user);
      }
    }
  }
}
