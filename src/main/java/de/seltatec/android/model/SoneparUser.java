/*
 * User subclass that adds three strings to the inherited name, password and permissions: customer
 * number, organization and user number. All three start null and have plain accessors.
 */
package de.seltatec.android.model;

public class SoneparUser extends User {
    private String customerNumber;
    private String organization;
    private String userNumber;

    public String getCustomerNumber() {
        return customerNumber;
    }

    public String getOrganization() {
        return organization;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }
}
