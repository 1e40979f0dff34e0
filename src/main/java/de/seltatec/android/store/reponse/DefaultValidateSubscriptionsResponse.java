/*
 * XML response of a subscription validation, read with Simple XML: an optional error code and
 * message, a success flag, and a list of catalog entries, each with an id attribute and an access
 * flag. Non-strict roots skip unknown elements, and absent optional elements leave the field
 * initial values in place.
 */
package de.seltatec.android.store.reponse;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DefaultValidateSubscriptionsResponse {

    @Element(name = "errorCode", required = false)
    public String errorCode;

    @Element(name = "errorMessage", required = false)
    public String errorMessage;

    /**
     * When the success element is absent, the value stays true, so a response carrying only
     * catalogs counts as successful.
     */
    @Element(name = "success", required = false)
    public boolean success = true;

    /**
     * When catalogs is absent, this stays an empty list rather than null.
     */
    @Element(name = "catalogs", required = false)
    public DefaultSubscriptionValidationList validationList = new DefaultSubscriptionValidationList();

    @Root(strict = false, name = "catalogs")
    public static class DefaultSubscriptionValidationList {
        /**
         * Inline means the catalog elements sit directly inside catalogs, with no extra wrapper
         * element.
         */
        @ElementList(inline = true, name = "catalog")
        public List<DefaultSubscriptionValidation> validations = new ArrayList<>();

        @Root(strict = false, name = "catalog")
        public static class DefaultSubscriptionValidation {
            @Attribute(required = false)
            public String id;
            /**
             * When access is absent, the value stays false.
             */
            @Element(name = "access", required = false)
            public boolean access; // whether access is GRANTED
        }
    }

}
