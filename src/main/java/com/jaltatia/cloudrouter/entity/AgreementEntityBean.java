/*
 * Describes one agreement by version code, URL and notes, and toString prints each on its own
 * line.
 */
package com.jaltatia.cloudrouter.entity;

public class AgreementEntityBean {
    public String agreementUrl;
    public String notes;
    public int versionCode;

    public String toString() {
        return "AgreementEntityBean{versionCode:" + this.versionCode + "\nagreementUrl:" + this.agreementUrl + "\nnotes:" + this.notes + "\n}";
    }
}
