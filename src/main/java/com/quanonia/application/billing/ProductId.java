/*
 * Holds one product id string; the no-argument constructor leaves it null.
 */
package com.quanonia.application.billing;

public final class ProductId {

    public String productId;

    ProductId(String apID) {
       productId = apID;
    }

    ProductId()           {
    }
}
