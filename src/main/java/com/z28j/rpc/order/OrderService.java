/*
 * Client for three remote methods, checkSupportHistory, makeOrder and queryOrder, each offered as
 * a blocking call and an async variant. Blocking methods pass three things to the inherited call:
 * the method name, their arguments in declared order, and OrderResult.class. They then cast the
 * reply, and a null reply stays null. Async variants run the blocking method inside a task given
 * to submitTask and post a runnable built from the outcome through postToMainThread. OrderResult
 * is nested here as the shared reply type, along with one abstract callback per async method.
 */
package com.z28j.rpc.order;

import com.z28j.executor.TaskExecutor;
import com.z28j.rpc.RpcCallback;
import com.z28j.rpc.RpcCancelledException;
import com.z28j.rpc.RpcClient;
import com.z28j.rpc.RpcException;
import com.z28j.rpc.callback.ServiceCallback;
import com.z28j.rpc.converter.Converter;
import com.z28j.rpc.transport.Transport;

import java.io.Serializable;

public class OrderService extends RpcClient {

  public OrderService(Converter converter, Transport transport, TaskExecutor taskExecutor,
                      ServiceCallback serviceCallback) {
    super(converter, transport, taskExecutor, serviceCallback);
  }

  public OrderResult checkSupportHistory(String orderId) throws RpcCancelledException, RpcException {
    return (OrderResult) call("checkSupportHistory", new Object[]{orderId}, OrderResult.class);
  }

  /**
   * orderInfo is taken as a String, not as an OrderInfo object, and is sent as the first of the
   * two arguments with platform second.
   */
  public OrderResult makeOrder(String orderInfo, String platform) throws RpcCancelledException, RpcException {
    return (OrderResult) call("makeOrder", new Object[]{orderInfo, platform}, OrderResult.class);
  }

  @Override
  public String getDomain() {
    // With PhpTransport's buildPath this becomes rpc/order, giving request paths such as
    // rpc/order/OrderService.queryOrder.php.
    return "rpc.order";
  }

  @Override
  public String getServiceName() {
    return "OrderService";
  }

  public OrderResult queryOrder(String orderNo) throws RpcCancelledException, RpcException {
    return (OrderResult) call("queryOrder", new Object[]{orderNo}, OrderResult.class);
  }

  /**
   * Follows the same pattern as the other async methods. The result is kept in a final local for
   * the posted runnable, and a null callback leaves runnable null. A cancellation goes to
   * buildSuccessTask and any other RpcException goes to buildErrorTask.
   */
  public void checkSupportHistoryAsync(final String orderId, final CheckHistoryCallback checkHistoryCallback) {
    submitTask(new Runnable() {
      public void run() {
        Runnable runnable = null;
        bindListener(checkHistoryCallback);
        try {
          final OrderResult checkSupportHistory = checkSupportHistory(orderId);
          if (checkHistoryCallback != null) {
            runnable = new Runnable() {
              public void run() {
                checkHistoryCallback.onResult(checkSupportHistory);
              }
            };
          }
        } catch (RpcCancelledException e) {
          runnable = buildSuccessTask(checkHistoryCallback);
        } catch (RpcException e) {
          runnable = buildErrorTask(checkHistoryCallback, e);
        }
        postToMainThread(runnable);
      }
    });
  }

  /**
   * Same task flow around makeOrder. Both strings are captured now and sent only when the task
   * runs.
   */
  public void makeOrderAsync(final String orderInfo, final String platform, final MakeOrderCallback makeOrderCallback) {
    submitTask(new Runnable() {
      public void run() {
        Runnable runnable = null;
        bindListener(makeOrderCallback);
        try {
          final OrderResult makeOrder = makeOrder(orderInfo, platform);
          if (makeOrderCallback != null) {
            runnable = new Runnable() {
              public void run() {
                makeOrderCallback.onResult(makeOrder);
              }
            };
          }
        } catch (RpcCancelledException e) {
          runnable = buildSuccessTask(makeOrderCallback);
        } catch (RpcException e) {
          runnable = buildErrorTask(makeOrderCallback, e);
        }
        postToMainThread(runnable);
      }
    });
  }

  /**
   * Same task flow around queryOrder, keyed by the order number string.
   */
  public void queryOrderAsync(final String orderNo, final QueryOrderCallback queryOrderCallback) {
    submitTask(new Runnable() {
      public void run() {
        Runnable runnable = null;
        bindListener(queryOrderCallback);
        try {
          final OrderResult queryOrder = queryOrder(orderNo);
          if (queryOrderCallback != null) {
            runnable = new Runnable() {
              public void run() {
                queryOrderCallback.onResult(queryOrder);
              }
            };
          }
        } catch (RpcCancelledException e) {
          runnable = buildSuccessTask(queryOrderCallback);
        } catch (RpcException e) {
          runnable = buildErrorTask(queryOrderCallback, e);
        }
        postToMainThread(runnable);
      }
    });
  }

  /**
   * Reply type shared by all three methods. When Gson reads a reply that omits a key, orderInfo
   * and resultTips stay null and resultCode stays 0.
   */
  public static class OrderResult implements Serializable {
    private OrderInfo orderInfo;
    private int resultCode;
    /**
     * 说明
     */
    private String resultTips;

    public OrderInfo getOrderInfo() {
      return orderInfo;
    }

    public int getResultCode() {
      return resultCode;
    }

    public String getResultTips() {
      return resultTips;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
      this.orderInfo = orderInfo;
    }

    public void setResultCode(int resultCode) {
      this.resultCode = resultCode;
    }

    public void setResultTips(String resultTips) {
      this.resultTips = resultTips;
    }
  }

  /**
   * Listener for queryOrderAsync. onResult is called only from the runnable built after a call
   * that returns normally.
   */
  public static abstract class QueryOrderCallback extends RpcCallback {
    public abstract void onResult(OrderResult result);
  }

  /**
   * Listener for checkSupportHistoryAsync, receiving the OrderResult from a call that returns
   * normally.
   */
  public static abstract class CheckHistoryCallback extends RpcCallback {
    public abstract void onResult(OrderResult result);
  }

  /**
   * Listener for makeOrderAsync. A cancelled or failed call does not reach onResult.
   */
  public static abstract class MakeOrderCallback extends RpcCallback {
    public abstract void onResult(OrderResult result);
  }
}
