/*
 * Shows search hits as list rows, each with the excerpt wrapped in "... " and " ...", the current
 * query marked in red, and the page number. Hits are appended one at a time with addResult and
 * removed together with clear, and both refresh the list at once. setQuery does not redraw
 * anything, so the query set when a row is next drawn decides its highlighting. Rows are reused
 * through a ViewHolder kept as each row's tag.
 */
package de.seltatec.android.view.reader.pdfreader.search;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.bbmvonline.bibmagazin.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SearchAdapter extends BaseAdapter
{

    private Activity activity;
    /**
     * Rows appear in the order hits were added, and the position of a row is its index here.
     */
    private List<SearchFragment.SearchResult> results = new ArrayList<SearchFragment.SearchResult>();

    private String query = "";

    public SearchAdapter(Activity activity)
    {
        this.activity = activity;
    }

    public void addResult(SearchFragment.SearchResult result)
    {
        results.add(result);
        notifyDataSetChanged();
    }

    public void clear()
    {
        results.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, so changes made through it reach the list view only after
     * the adapter is next notified.
     */
    public List<SearchFragment.SearchResult> getResults()
    {
        return results;
    }

    public void setQuery(String query)
    {
        this.query = query;
    }

    @Override
    public int getCount()
    {
        return results.size();
    }

    @Override
    public Object getItem(int position)
    {
        return results.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so ids are reused after clear.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A new row is inflated only when no recycled row is offered; a recycled row already
        // carries its holder.
        if (convertView == null)
        {
            convertView = activity.getLayoutInflater().inflate(R.layout.reader_search_list_item, null);
            holder = new ViewHolder();

            holder.excerptView = (TextView) convertView.findViewById(R.id.textview_reader_search_excerpt);
            holder.pageNumberView = (TextView) convertView.findViewById(R.id.textview_reader_search_page_number);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        SearchFragment.SearchResult result = results.get(position);
        String excerpt = result.getExcerpt();

        excerpt = excerpt.replace("\"", "");
        excerpt = excerpt.replace("\uFFFE", "");

        // highlight every case-insensitive occurrence of the query
        excerpt = excerpt.replaceAll("(?i)(" + Pattern.quote(query) + ")", "<font color='red'>$1</font>");

        // Example: query "pdf" on "A PDF file" gives "... A <font color='red'>PDF</font> file
        // ..."; $1 keeps the case found in the text, and Pattern.quote makes regex characters in
        // the query match literally.
        excerpt = "... " + excerpt + " ...";
        holder.excerptView.setText(Html.fromHtml(excerpt));

        // The page number is passed as a string argument to the lvb_reader_toc_page format.
        holder.pageNumberView.setText(String.format(activity.getResources().getString(R.string.lvb_reader_toc_page), Integer.toString(result.getPage())));
        convertView.requestLayout();

        return convertView;
    }

    /**
     * Caches the two text views so findViewById runs once per inflated row, not on every bind.
     */
    protected class ViewHolder
    {
        TextView excerptView;
        TextView pageNumberView;
    }
}
