/*
 * Holds five String fields describing one product, with getters and setters and no checks.
 */
package com.common.lib.eightdroughtentity;

/**
 * The product of a purchase, sent to the server as JSON.
 */
public class EightdRoughtProductData {

    private String id;
    /**
     * price and price_amount are separate strings, and nothing here keeps them consistent.
     */
    private String price;
    private String title;
    /**
     * Text, so using it as a number needs a parse that handles null or blank values.
     */
    private String price_amount;
    private String price_currency_code;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice_amount() {
        return price_amount;
    }

    public void setPrice_amount(String price_amount) {
        this.price_amount = price_amount;
    }

    public String getPrice_currency_code() {
        return price_currency_code;
    }

    public void setPrice_currency_code(String price_currency_code) {
        this.price_currency_code = price_currency_code;
    }
}
