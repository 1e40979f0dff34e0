/*
 * A product record stored by Realm, with a title, descriptive texts, media and document
 * references, barcode, external links, article number and price data. Every persisted field is
 * reached through the public getters and setters, which delegate to the `realmGet$`/`realmSet$`
 * accessor pair that a Realm proxy subclass can override. The list of related books is marked
 * `@Ignore` and held only on the Java object. The constructor gives the title, article number,
 * price and price flag fixed starting values; the other strings start as null.
 */
package de.seltatec.android.domain.basket;

import de.seltatec.android.domain.book.Book;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.internal.RealmObjectProxy;
import io.realm.de_seltatec_android_domain_basket_ProductRealmProxyInterface;

import java.util.ArrayList;
import java.util.List;

public class Product extends RealmObject implements de_seltatec_android_domain_basket_ProductRealmProxyInterface {

  private String title;

  private String image;

  private String shortText;
  private String longText;
  private String datasheet;
  private String leaflet;
  private String animation;
  private String barcode;

  private String externalUrl1;
  private String externalUrl2;

  private String articleNumber;
  /**
   * A whole number with no unit conversion in this class; the constructor sets it to 0, and
   * `setPrice` accepts any long.
   */
  private long price;

  /**
   * Kept alongside `price` with no link between them here; setting this flag leaves `price`
   * unchanged, and the reverse holds too.
   */
  private boolean priceOnRequest;

  @Ignore
  List<Book> relatedBooks;

  public Product() {
    // The injection comes first so that the setter calls below reach a proxy that already has its
    // object context.
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    // The title and article number start as empty strings, so their getters return non-null until
    // a caller sets null explicitly.
    setTitle("");
    setArticleNumber("");
    setPrice(0);
    setPriceOnRequest(false);
    // Assigned directly because this field has no Realm accessor pair.
    relatedBooks = new ArrayList<Book>();
  }

  public String getAnimation() {
    return realmGet$animation();
  }

  public String getArticleNumber() {
    return realmGet$articleNumber();
  }

  public String getBarcode() {
    return realmGet$barcode();
  }

  public String getDatasheet() {
    return realmGet$datasheet();
  }

  public String getExternalUrl1() {
    return realmGet$externalUrl1();
  }

  public String getExternalUrl2() {
    return realmGet$externalUrl2();
  }

  public String getImage() {
    return realmGet$image();
  }

  public String getLeaflet() {
    return realmGet$leaflet();
  }

  public String getLongText() {
    return realmGet$longText();
  }

  public long getPrice() {
    return realmGet$price();
  }

  /**
   * Returns the stored list itself, so changes a caller makes to it change this product's related
   * books.
   */
  public List<Book> getRelatedBooks() {
    return relatedBooks;
  }

  public String getShortText() {
    return realmGet$shortText();
  }

  public String getTitle() {
    return realmGet$title();
  }

  public boolean isPriceOnRequest() {
    return realmGet$priceOnRequest();
  }

  public void setAnimation(String animation) {
    realmSet$animation(animation);
  }

  public void setArticleNumber(String articleNumber) {
    realmSet$articleNumber(articleNumber);
  }

  public void setBarcode(String barcode) {
    realmSet$barcode(barcode);
  }

  public void setDatasheet(String datasheet) {
    realmSet$datasheet(datasheet);
  }

  public void setExternalUrl1(String externalUrl1) {
    realmSet$externalUrl1(externalUrl1);
  }

  public void setExternalUrl2(String externalUrl2) {
    realmSet$externalUrl2(externalUrl2);
  }

  public void setImage(String image) {
    realmSet$image(image);
  }

  public void setLeaflet(String leaflet) {
    realmSet$leaflet(leaflet);
  }

  public void setLongText(String longText) {
    realmSet$longText(longText);
  }

  public void setPrice(long price) {
    realmSet$price(price);
  }

  public void setPriceOnRequest(boolean priceOnRequest) {
    realmSet$priceOnRequest(priceOnRequest);
  }

  /**
   * Stores the given reference without copying it; passing null makes `getRelatedBooks` return
   * null afterwards.
   */
  public void setRelatedBooks(List<Book> relatedBooks) {
    this.relatedBooks = relatedBooks;
  }

  public void setShortText(String shortText) {
    realmSet$shortText(shortText);
  }

  public void setTitle(String title) {
    realmSet$title(title);
  }

  /**
   * On a plain instance these accessors only read or write the field. They stay separate methods
   * so a Realm proxy can override them, which is why every public getter and setter above calls
   * them rather than the fields.
   */
  @Override
  public String realmGet$title() {
    return title;
  }

  @Override
  public String realmGet$image() {
    return image;
  }

  @Override
  public String realmGet$shortText() {
    return shortText;
  }

  @Override
  public String realmGet$longText() {
    return longText;
  }

  @Override
  public String realmGet$datasheet() {
    return datasheet;
  }

  @Override
  public String realmGet$leaflet() {
    return leaflet;
  }

  @Override
  public String realmGet$animation() {
    return animation;
  }

  @Override
  public String realmGet$barcode() {
    return barcode;
  }

  @Override
  public String realmGet$externalUrl1() {
    return externalUrl1;
  }

  @Override
  public String realmGet$externalUrl2() {
    return externalUrl2;
  }

  @Override
  public String realmGet$articleNumber() {
    return articleNumber;
  }

  @Override
  public long realmGet$price() {
    return price;
  }

  @Override
  public boolean realmGet$priceOnRequest() {
    return priceOnRequest;
  }

  @Override
  public void realmSet$title(String title) {
    this.title = title;
  }

  @Override
  public void realmSet$image(String image) {
    this.image = image;
  }

  @Override
  public void realmSet$shortText(String shortText) {
    this.shortText = shortText;
  }

  @Override
  public void realmSet$longText(String longText) {
    this.longText = longText;
  }

  @Override
  public void realmSet$datasheet(String datasheet) {
    this.datasheet = datasheet;
  }

  @Override
  public void realmSet$leaflet(String leaflet) {
    this.leaflet = leaflet;
  }

  @Override
  public void realmSet$animation(String animation) {
    this.animation = animation;
  }

  @Override
  public void realmSet$barcode(String barcode) {
    this.barcode = barcode;
  }

  @Override
  public void realmSet$externalUrl1(String externalUrl1) {
    this.externalUrl1 = externalUrl1;
  }

  @Override
  public void realmSet$externalUrl2(String externalUrl2) {
    this.externalUrl2 = externalUrl2;
  }

  @Override
  public void realmSet$articleNumber(String articleNumber) {
    this.articleNumber = articleNumber;
  }

  @Override
  public void realmSet$price(long price) {
    this.price = price;
  }

  @Override
  public void realmSet$priceOnRequest(boolean priceOnRequest) {
    this.priceOnRequest = priceOnRequest;
  }
}
