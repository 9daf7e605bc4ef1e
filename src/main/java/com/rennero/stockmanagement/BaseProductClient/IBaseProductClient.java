/*
 * Declares the database operations a base-product client offers: batch-saving counting rows,
 * running the stock update for a batch, and looking up item details by item codes.
 */
package com.rennero.stockmanagement.BaseProductClient;

import com.rennero.stockmanagement.model.BarcodeStats;
import com.rennero.stockmanagement.model.CountingData;

import java.util.List;
import java.util.Set;

public interface IBaseProductClient {
  int saveCountingData(List<CountingData> countingDataList);

  Integer invokeDataMigrationSP(String userId, String updateBatchID);

  List<CountingData> fetchItemDetails(Set<Long> itemCodes);

  List<BarcodeStats> fetchItemDetailsBarcodeWise(Set<Long> itemCodes);

  List<BarcodeStats> fetchItemDetailsEanCodeWise(Set<Long> itemCodes);
}
