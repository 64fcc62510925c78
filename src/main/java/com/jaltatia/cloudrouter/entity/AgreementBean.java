/*
 * Holds the privacy agreement and the user agreement; toString calls toString on both, so both
 * must be set first.
 */
package com.jaltatia.cloudrouter.entity;

public class AgreementBean {
    public AgreementEntityBean privacyAgreement;
    public AgreementEntityBean userAgreement;

    public String toString() {
        return "AgreementBean{privacyAgreement:" + this.privacyAgreement.toString() + "\nuserAgreement:" + this.userAgreement.toString() + "\n}";
    }
}
