/*
 * Loads one NewsArticle by id from realm and fills the title, date, contact block, HTML text,
 * image and link button from it, hiding or dropping each part that is blank. Subclasses change
 * which intent extra supplies the id by overriding getArticleId. They change what is shown by
 * overriding showArticle and calling it first, which is why the article and view fields are
 * protected. setInfo and joinLines are shared helpers. onCreate finds every view before
 * showArticle runs, and showArticle runs only when the article exists.
 */
package de.seltatec.android.view.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.GlideApp;
import de.seltatec.android.core.utils.UIUtils;
import de.seltatec.android.domain.news.NewsArticle;
import de.seltatec.android.view.BasicActivity;

import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * A news article: image, title, date, its text and a link to the full article or video.
 * The article's contact details are shown below the title (contacts channels).
 */
public class NewsDetailActivity extends BasicActivity {

    /**
     * With no locale given, the month name is written in the default locale's language.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd. MMMM yyyy");

    protected NewsArticle article;
    protected ImageView imageView;
    protected TextView titleView;
    protected TextView dateView;
    protected TextView infoView;
    protected TextView textView;
    protected Button linkButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        UIUtils.applyInsetMargins(toolbar, true, false);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        UIUtils.applyInsetMargins(findViewById(R.id.scrollview), false, true);

        imageView = findViewById(R.id.imageview_news_detail);
        titleView = findViewById(R.id.textview_news_detail_title);
        dateView = findViewById(R.id.textview_news_detail_date);
        infoView = findViewById(R.id.textview_news_detail_info);
        textView = findViewById(R.id.textview_news_detail_text);
        linkButton = findViewById(R.id.button_news_detail_link);

        // getArticleId is called here, so a subclass's override decides which extra is read.
        article = realm.where(NewsArticle.class).equalTo("id", getArticleId()).findFirst();
        // A missing id or record closes the screen before any view is filled, and the return keeps
        // showArticle from running on null.
        if (article == null) {
            finish();
            return;
        }
        showArticle();
    }

    protected String getArticleId() {
        return getIntent().getStringExtra("newsId");
    }

    protected void showArticle() {
        titleView.setText(article.getTitle());
        // Without a publication date, the date line is emptied instead of formatted.
        dateView.setText(article.getPublicationDate() != null ? dateFormat.format(article.getPublicationDate()) : "");
        // Area, street, "zip city", phone, mobile, fax and email each get a line, and joinLines
        // leaves out the blank ones.
        setInfo(joinLines(article.getContactArea(), article.getContactStreet(),
                StringUtils.trim(StringUtils.defaultString(article.getContactZip()) + " " + StringUtils.defaultString(article.getContactCity())),
                article.getContactPhone(), article.getContactMobile(), article.getContactFax(), article.getContactEmail()));

        // The long text is used when it has any non-blank character. Otherwise the short text is
        // used, even if it is blank.
        String text = StringUtils.isNotBlank(article.getLongtext()) ? article.getLongtext() : article.getShorttext();
        // defaultString turns a null text into an empty string. Legacy mode separates block
        // elements with blank lines.
        textView.setText(HtmlCompat.fromHtml(StringUtils.defaultString(text), HtmlCompat.FROM_HTML_MODE_LEGACY));
        // Without this movement method, links in the HTML would not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // The big image is preferred. With neither URL, GONE removes the image view from the
        // layout.
        String imageUrl = StringUtils.isNotBlank(article.getImageUrlBig()) ? article.getImageUrlBig() : article.getImageUrlSmall();
        if (StringUtils.isBlank(imageUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            GlideApp.with(this).load(imageUrl).into(imageView);
        }

        // A video URL takes the place of the external link, and with neither the button is hidden.
        final String link = StringUtils.isNotBlank(article.getVideoUrl()) ? article.getVideoUrl() : article.getExternalUrl();
        if (StringUtils.isBlank(link)) {
            linkButton.setVisibility(View.GONE);
        } else {
            linkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
            });
        }
    }

    /**
     * Blank info hides the view so that it takes no space.
     */
    protected void setInfo(String info) {
        infoView.setText(info);
        infoView.setVisibility(StringUtils.isBlank(info) ? View.GONE : View.VISIBLE);
    }

    /**
     * Skips null and blank entries, trims the rest and puts one newline between them. For example,
     * (" A ", null, "", "B") gives "A\nB".
     */
    protected static String joinLines(String... lines) {
        StringBuilder builder = new StringBuilder();
        for (String line : lines) {
            if (StringUtils.isNotBlank(line)) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(line.trim());
            }
        }
        return builder.toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
