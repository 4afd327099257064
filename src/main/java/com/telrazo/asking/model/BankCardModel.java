/*
 * Gson fills the four fields by name. The card is held exactly as the backend sends it, with no
 * formatting or masking in this class.
 */
package com.telrazo.asking.model;

/**
 * A bound bank card.
 */
public class BankCardModel {

    private String id;
    private String bank_name;
    private String bank_type;
    private String bankcard;

    public String getId() {
        return id;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getBank_type() {
        return bank_type;
    }

    public String getBankcard() {
        return bankcard;
    }
}
