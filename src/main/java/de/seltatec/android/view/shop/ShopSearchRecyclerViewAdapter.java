/*
 * Turns the results of a Search into a sectioned RecyclerView list. Each result section becomes a
 * header followed by item rows, and while a search is running one extra trailing section shows a
 * progress header. Section and row counts are read from search.getResult() on every call, so they
 * match the search state at the moment RecyclerView asks. PDF sections get one extra trailing
 * "more" row and highlighting of the query, while other sections show at most three rows. Taps on
 * item rows go through the ViewHolder to the optional selection listener.
 */
package de.seltatec.android.view.shop;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.GlideApp;
import de.seltatec.android.core.search.Search;
import de.seltatec.android.core.search.SearchResultEntry;
import de.seltatec.android.core.search.SearchResultSection;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import com.afollestad.sectionedrecyclerview.ItemCoord;
import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;

public class ShopSearchRecyclerViewAdapter extends SectionedRecyclerViewAdapter<ShopSearchRecyclerViewAdapter.ViewHolder> {

  private final Context context;
  private final int headerLayoutId;
  private final int itemLayoutId;
  private final Search search;
  /**
   * May stay null, in which case taps on rows are ignored.
   */
  private SearchResultSelectionListener selectionListener;

  public ShopSearchRecyclerViewAdapter(Context context, int headerLayoutId, int itemLayoutId, Search search) {
    this.context = context;
    this.headerLayoutId = headerLayoutId;
    this.itemLayoutId = itemLayoutId;
    this.search = search;
    // Footers are turned off, so only header and item rows are created and onBindFooterViewHolder
    // can stay empty.
    shouldShowFooters(false);
  }

  /**
   * Puts a yellow background on every case-insensitive occurrence of the current query in the
   * title. Pattern.quote makes regex characters in the query match literally. For example, query
   * "art" in "Art and Heart" marks ranges 0–3 and 10–13.
   */
  private Spannable highlightMatches(String title) {
    Spannable result = Spannable.Factory.getInstance().newSpannable(title);
    String query = search.getQuery();
    Matcher m = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).matcher(title);
    while (m.find()) {
      result.setSpan(new BackgroundColorSpan(Color.YELLOW), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return result;
  }

  @Override
  public void onBindFooterViewHolder(final ViewHolder holder, final int collectionPosition) {
  }

  @Override
  public void onBindHeaderViewHolder(final ViewHolder holder, final int sectionPosition, final boolean isSearchIndicator) {
    // A section index past the result list is the extra progress section. It is also the single
    // section that getSectionCount returns when there are no results.
    if (sectionPosition >= search.getResult().getSections().size()) {
      holder.headerDefaultLayout.setVisibility(View.GONE);
      holder.progressHeaderLayout.setVisibility(View.VISIBLE);

      // Views and text are reset in both branches because recycled holders keep the state of
      // whatever they showed before.
      if (StringUtils.isNotBlank(search.getCurrentTitle())) {
        holder.progressTitle.setVisibility(View.VISIBLE);
        holder.progressMessage.setVisibility(View.VISIBLE);
        holder.progressMessage.setText(search.getCurrentTitle());
      } else {
        holder.progressTitle.setVisibility(View.GONE);
        holder.progressMessage.setVisibility(View.GONE);
        holder.progressMessage.setText("");
      }

    } else {
      holder.headerDefaultLayout.setVisibility(View.VISIBLE);
      holder.progressHeaderLayout.setVisibility(View.GONE);

      SearchResultSection section = search.getResult().getSections().get(sectionPosition);
      if (StringUtils.isNotBlank(section.getTitle())) {
        holder.sectionTitle.setVisibility(View.VISIBLE);
        holder.sectionTitle.setText(section.getTitle());
      } else {
        holder.sectionTitle.setVisibility(View.GONE);
        // The text is cleared as well as hidden, so a recycled holder does not carry a previous
        // section's title.
        holder.sectionTitle.setText("");
      }
      if (StringUtils.isNotBlank(section.getSubtitle())) {
        holder.sectionSubtitle.setVisibility(View.VISIBLE);
        // The subtitle is upper-cased using the default locale.
        holder.sectionSubtitle.setText(section.getSubtitle().toUpperCase());
      } else {
        holder.sectionSubtitle.setVisibility(View.GONE);
        holder.sectionSubtitle.setText("");
      }
    }
  }

  @Override
  public int getSectionCount() {
    // Examples: two sections while searching gives 3; no sections and not searching gives max(1,
    // 0) = 1, so there is always at least one section.
    int searchRow = search.isSearching() ? 1 : 0;
    return Math.max(1, search.getResult().getSections().size() + searchRow);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, final int sectionPosition, final int itemPosition, final int absolutePosition) {

    // This is the same out-of-range section as in the header. getItemCount gives it one row, which
    // is shown with every view hidden.
    if (sectionPosition > search.getResult().getSections().size() - 1) {
      holder.moreText.setVisibility(View.GONE);
      holder.imageView.setVisibility(View.GONE);
      holder.entryTitle.setVisibility(View.GONE);
      holder.entrySubtitle.setVisibility(View.GONE);
      holder.separatorView.setVisibility(View.GONE);
    } else {
      SearchResultSection section = search.getResult().getSections().get(sectionPosition);
      // itemPosition can equal the entry count only in PDF sections, because getItemCount adds one
      // row there. That extra row shows the "more" text.
      if (itemPosition >= section.getEntries().size() && section.getType() == SearchResultSection.ResultSectionType.PDF) {
        holder.moreText.setVisibility(View.VISIBLE);
        holder.imageView.setVisibility(View.GONE);
        holder.entryTitle.setVisibility(View.GONE);
        holder.entrySubtitle.setVisibility(View.GONE);
        holder.separatorView.setVisibility(View.GONE);
      } else {
        holder.moreText.setVisibility(View.GONE);

        holder.entryTitle.setVisibility(View.VISIBLE);
        holder.entrySubtitle.setVisibility(View.VISIBLE);
        holder.separatorView.setVisibility(View.VISIBLE);

        // itemPosition is below the entry count here, because non-PDF sections expose at most
        // min(3, size) rows.
        SearchResultEntry entry = section.getEntries().get(itemPosition);

        // The image is loaded with Glide only when a URL exists; otherwise the image view is
        // hidden.
        if (StringUtils.isNotBlank(entry.getImageUrl())) {
          holder.imageView.setVisibility(View.VISIBLE);
          GlideApp.with(context).load(entry.getImageUrl()).into(holder.imageView);
        } else {
          holder.imageView.setVisibility(View.GONE);
        }

        // PDF titles get the query highlighted and a "Seite " subtitle followed by the page
        // number. Other sections use the plain text and the page number value.
        if (section.getType() == SearchResultSection.ResultSectionType.PDF) {
          holder.entryTitle.setText(highlightMatches(entry.getText()));
          holder.entrySubtitle.setText("Seite " + entry.getPageNumber());
        } else {
          holder.entryTitle.setText(entry.getText());
          holder.entrySubtitle.setText(entry.getPageNumber());
        }
      }
    }
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // -2 is the header view type
    View v = LayoutInflater.from(parent.getContext())
        .inflate(viewType == VIEW_TYPE_HEADER ? headerLayoutId : itemLayoutId,
            parent, false);
    return new ViewHolder(v);
  }

  @Override
  public int getItemCount(int collectionPosition) {
    // Examples: a PDF section with 5 entries gives 6 rows. Other sections with 5 entries give 3
    // rows, and with 2 entries give 2 rows.
    if (collectionPosition >= search.getResult().getSections().size())
      return 1;
    else {
      SearchResultSection section = search.getResult().getSections().get(collectionPosition);
      int size = section.getEntries().size();
      if (section.getType() == SearchResultSection.ResultSectionType.PDF)
        size++;
      else
        size = Math.min(3, size);
      return size;
    }
  }

  public void setSelectionListener(SearchResultSelectionListener selectionListener) {
    this.selectionListener = selectionListener;
  }

  /**
   * The entry is null when the PDF "more" row is tapped.
   */
  public interface SearchResultSelectionListener {
    void onSearchResultSelected(SearchResultSection resultSection, SearchResultEntry searchResultEntry);
  }

  /**
   * One holder class serves both the header layout and the item layout, so any field whose id is
   * absent from the inflated layout ends up null. sectionTitle and entryTitle look up the same id,
   * as do the two subtitle fields.
   */
  public class ViewHolder extends SectionedViewHolder implements View.OnClickListener {
    public View headerDefaultLayout;
    public TextView sectionTitle;
    public TextView sectionSubtitle;
    public ImageView imageView;
    public TextView entryTitle;
    public TextView entrySubtitle;
    public View progressHeaderLayout;
    public ProgressBar progressBar;
    public TextView progressTitle;
    public TextView progressMessage;
    public TextView moreText;
    public View separatorView;

    public ViewHolder(View itemView) {
      super(itemView);
      // The whole row is clickable; onClick filters out headers.
      itemView.setOnClickListener(this);
      headerDefaultLayout = itemView.findViewById(R.id.layout_search_result_header_default);
      sectionTitle = (TextView) itemView.findViewById(R.id.textview_search_result_title);
      sectionSubtitle = (TextView) itemView.findViewById(R.id.textview_search_result_subtitle);

      imageView = (ImageView) itemView.findViewById(R.id.imageview_search_result_image);
      entryTitle = (TextView) itemView.findViewById(R.id.textview_search_result_title);
      entrySubtitle = (TextView) itemView.findViewById(R.id.textview_search_result_subtitle);

      progressHeaderLayout = itemView.findViewById(R.id.layout_search_result_header_progress);
      progressBar = (ProgressBar) itemView.findViewById(R.id.progress_search_result);
      progressTitle = (TextView) itemView.findViewById(R.id.textview_search_result_progress_title);
      progressMessage = (TextView) itemView.findViewById(R.id.textview_search_result_progress_message);
      moreText = (TextView) itemView.findViewById(R.id.textview_search_result_more);
      separatorView = itemView.findViewById(R.id.view_search_result_separator);
    }

    @Override
    public void onClick(final View v) {
      // Converts the adapter position into a section index and a position within that section.
      ItemCoord pos = getRelativePosition();
      int sectionPosition = pos.section();
      int itemPosition = pos.relativePos();

      // Taps on headers, taps made when no listener is set, and taps in the progress section are
      // ignored.
      if (!isHeader() && selectionListener != null
          && sectionPosition < search.getResult().getSections().size()) {
        SearchResultSection section = search.getResult().getSections().get(sectionPosition);
        SearchResultEntry entry = null;
        // The PDF "more" row lies past the last entry, so entry stays null and the listener
        // receives only the section.
        if (itemPosition < section.getEntries().size()) {
          entry = section.getEntries().get(itemPosition);
        }

        selectionListener.onSearchResultSelected(section, entry);
      }
    }
  }
}
