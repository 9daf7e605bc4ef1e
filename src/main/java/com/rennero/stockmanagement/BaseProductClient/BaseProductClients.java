/*
 * Chooses which base-product client to build from the product name Utils reports, matching the
 * RPOS6 and RPOS7 constants without regard to case.
 */
package com.rennero.stockmanagement.BaseProductClient;

import com.rennero.stockmanagement.util.Constants;
import com.rennero.stockmanagement.util.Utils;

public final class BaseProductClients {
  private BaseProductClients() {}

  public static IBaseProductClient getBaseProduct() {
    String baseProduct = Utils.getBaseProduct();
    if (Constants.BASE_PRODUCT_RPOS6.equalsIgnoreCase(baseProduct)) {
      return new Rpos6Client();
    } else if (Constants.BASE_PRODUCT_RPOS7.equalsIgnoreCase(baseProduct)) {
      return new Rpos7Client();
    } else {
      // Any other name, null included, yields DEClient, because equalsIgnoreCase returns false for
      // null.
      return new DEClient();
    }
  }
}
