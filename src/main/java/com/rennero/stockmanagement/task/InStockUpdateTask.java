/*
 * Runs one in-stock stock-update task: execute reads user_id and batch_uuid from the task
 * metadata, calls the base product's data migration procedure and stores the returned transaction
 * id as pos_transaction_id, both in memory and through TaskDAO. onSuccess and onFailure then build
 * a BulkUpdateStatus from that same metadata and push it to the in-stock service through the
 * injected client. execute should run before either callback; otherwise the status carries
 * transaction id 0.
 */
package com.rennero.stockmanagement.task;

import com.rennero.posdata.core.DataPushDAO;
import com.rennero.posdata.core.POSDataPushClient;
import com.rennero.posdata.model.BulkUpdateStatus;
import com.rennero.stockmanagement.BaseProductClient.BaseProductClients;
import com.rennero.stockmanagement.util.Constants;
import com.rennero.stockmanagement.util.Unit;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

import javaslang.control.Either;
import javaslang.control.Try;

public class InStockUpdateTask implements IInStockTask {

  private InStockTaskData inStockTaskData;
  private final POSDataPushClient instockClient;
  /**
   * Each task builds its own DAOs rather than receiving them, unlike the client, which is
   * injected.
   */
  private DataPushDAO dataPushDAO = new DataPushDAO();
  private TaskDAO taskDAO = new TaskDAO();

  public InStockUpdateTask(InStockTaskData inStockTaskData, POSDataPushClient posDataPushClient) {
    this.inStockTaskData = inStockTaskData;
    this.instockClient = posDataPushClient;
  }

  @Override
  public void preProcess() {
  }

  @Override
  public Either<Throwable, Unit> execute() {
    return Try
        .of(
            () -> {
              String userId = inStockTaskData.metadata.get("user_id");
              String updateBatchUID = inStockTaskData.metadata.get("batch_uuid");
              // Failed checks throw IllegalArgumentException inside the Try, so they surface as a
              // Left rather than escaping execute.
              Preconditions
                  .checkArgument(!Strings.isNullOrEmpty(userId), "User ID cannot be null or empty");
              Preconditions.checkArgument(!Strings.isNullOrEmpty(updateBatchUID),
                  "Batch UUID cannot be null or empty");

              // A null result would make toString below throw, which the Try also turns into a
              // Left.
              Integer transactionId = BaseProductClients.getBaseProduct()
                  .invokeDataMigrationSP(userId, updateBatchUID);
              // The metadata is copied into a fresh map and the field reassigned, so createStatus
              // later sees pos_transaction_id without altering the caller's original map.
              Map<String, String> metaData = new HashMap<>();
              metaData.putAll(inStockTaskData.metadata);
              metaData.put("pos_transaction_id", transactionId.toString());
              inStockTaskData.metadata = metaData;

              // The stored row is updated under the task id so the transaction id is kept along
              // with the task record.
              taskDAO.updateTaskMetaData(inStockTaskData.id, metaData);

              return Unit.O;
            }).toEither();
  }

  private BulkUpdateStatus createStatus(String taskStatus) {
    BulkUpdateStatus status = new BulkUpdateStatus();
    status.setData(ImmutableMap.of(inStockTaskData.instockRequestId, taskStatus));
    // Falls back to "0" when execute never stored an id; a non-numeric value would throw
    // NumberFormatException here, outside any Try.
    String transactionId = inStockTaskData.metadata.getOrDefault("pos_transaction_id", "0");
    status.setTransactionId(Integer.parseInt(transactionId));
    // The batch is marked complete only when no tasks remain pending for the request, e.g. a count
    // of 2 gives false.
    Integer pendingTaskCount = taskDAO.getPendingTasksCount(inStockTaskData.instockRequestId);
    status.setComplete(pendingTaskCount == 0);
    return status;
  }

  @Override
  public Either<Throwable, Unit> onSuccess() {
    return instockClient
        .sendBulkUpdateStatusToInStockService(dataPushDAO.getCustomerId(),
            createStatus(Constants.STATUS_SUCCESS))
        .toEither();
  }

  @Override
  public Either<Throwable, Unit> onFailure() {
    return instockClient
        .sendBulkUpdateStatusToInStockService(dataPushDAO.getCustomerId(),
            createStatus(Constants.STATUS_FAILURE))
        .toEither();
  }

  @Override
  public InStockTaskData taskData() {
    return inStockTaskData;
  }
}
