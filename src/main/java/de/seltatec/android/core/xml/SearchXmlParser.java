/*
 * Declares a class whose only member is an empty nested listener interface.
 */
package de.seltatec.android.core.xml;

public class SearchXmlParser {

  public static interface SearchXmlResultListener {
  }

}
