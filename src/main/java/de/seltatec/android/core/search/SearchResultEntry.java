/*
 * Plain mutable record for one search hit: display text and image URL, the book id and page number
 * it points to, and a payload object of any type. The page number is kept as a string, and every
 * field is null until set.
 */
package de.seltatec.android.core.search;

public class SearchResultEntry {
    public String getImageUrl() {
        return imageUrl;
    }

    public Object getPayload() {
        return payload;
    }

    /**
     * Untyped, so whoever reads it must know what was stored and cast it back.
     */
    private Object payload;

    public String getBookId() {
        return bookId;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public String getText() {
        return text;
    }

    private String text;
    private String bookId;
    private String pageNumber;
    private String imageUrl;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setPageNumber(String pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setText(String text) {
        this.text = text;
    }
}
