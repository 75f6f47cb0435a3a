/*
 * Drives payment orders. payOrder first queries and clears any saved order, then asks the order
 * service to create a new one. It saves the returned order number under a per-user preference key
 * and sends the signed fields as a WeChat SDK PayReq. checkPendingOrder later queries the saved
 * order once, clears it, and for a successful result shows a notice based on how long ago it was
 * paid. queryOrderResult checks an order id and shows a dialog chosen by the result code.
 */
package com.z28j.feel.pay;

import android.text.TextUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.z28j.account.AccountManager;
import com.garralia.feel.R;
import com.z28j.rpc.order.OrderInfo;
import com.z28j.rpc.order.OrderService;
import com.z28j.rpc.order.WxOrder;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.DateUtils;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.WeChatShare;
import com.z28j.mango.view.dialog.MessageDialog;
import com.z28j.rpc.RpcManager;

public class PayManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    public static PayManager instance;

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    private void handleOrder(final OrderInfo orderInfo) {
        if (orderInfo == null) {
            return;
        }
        // Statuses 1 and 3 go on to the paid-time check. Status 2 and every other status do
        // nothing.
        switch (orderInfo.getStatus()) {
            case 1:
            case 3:
                checkOrderTime(orderInfo.getGoods_id(), orderInfo.getPayed_time());
                break;
            case 2:
                break;
            default:
                break;
        }
    }

    /**
     * Orders paid more than 24 hours ago are ignored, ones paid 2 to 24 hours ago show a toast,
     * and recent ones show a dialog that cannot be dismissed by touching outside it. For example,
     * an order paid 3 hours ago is over 120 minutes and under 24 hours, so it gets the toast.
     */
    private void checkOrderTime(String OutTradeNo, String orderTime) {
        long time = DateUtils.parseFullDateTime(orderTime);
        if (System.currentTimeMillis() - time > 24 * 3600 * 1000) {
            return;
        } else if (System.currentTimeMillis() - time > 120 * 60 * 1000) {
            ToastUtils.showShortResToast(R.string.vk);
        } else {
            // The dialog needs a live activity, so without one nothing is shown.
            if (AppContext.getCurrentActivity() == null) {
                return;
            }
            MessageDialog dlg = new MessageDialog(AppContext.getCurrentActivity());
            dlg.setContentRes(R.string.vk);
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
        }
    }

    /**
     * Builds the preference key, not the order number itself: "order_no_" followed by the user id.
     * It returns null when no one is logged in or the id is empty.
     */
    private String loadOrderNo() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return null;
        }
        String name = AccountManager.getInstance().getUserId();
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        return "order_no_" + name;
    }

    private void saveOrderNo(String orderNo) {
        PreferenceStore.putString(loadOrderNo(), orderNo);
    }

    private String loadSavedOrderNo() {
        return PreferenceStore.getString(loadOrderNo(), null);
    }

    private void startWxPay(final String orderInfo) {
        if (orderInfo == null) {
            return;
        }
        RpcManager.configClient.makeOrderAsync(orderInfo, "android", new OrderService.MakeOrderCallback() {
            @Override
            protected void onError(int error, String message) {
                super.onError(error, message);
            }

            @Override
            public void onResult(OrderService.OrderResult result) {
                if (result == null) {
                    return;
                }
                OrderInfo o = result.getOrderInfo();
                if (o == null) {
                    return;
                }
                // The order number is saved before wx_order is checked, so checkPendingOrder can
                // still find the order even if no pay request is sent.
                saveOrderNo(o.getOrder_no());
                WxOrder order = o.getWx_order();
                if (order == null) {
                    return;
                }
                PayReq request = new PayReq();
                request.appId = order.getAppid();
                request.partnerId = order.getPartnerid();
                request.prepayId = order.getPrepayid();
                request.nonceStr = order.getNoncestr();
                request.timeStamp = order.getTimestamp();
                request.packageValue = order.getPackage_value();
                request.sign = order.getSign();
                request.extData = order.getExtData();
                WeChatShare.api.sendReq(request);
            }
        });
    }

    private void clearOrderNo() {
        PreferenceStore.remove(loadOrderNo());
    }

    /**
     * When an order is already saved, the new payment starts only from the query's onResult, after
     * the saved number has been cleared.
     */
    public void payOrder(final String orderInfo) {
        if (orderInfo == null) {
            return;
        }
        ToastUtils.showLongToast("正在调起支付");
        final String savedOrderNo = loadSavedOrderNo();
        if (savedOrderNo != null) {
            RpcManager.configClient.queryOrderAsync(savedOrderNo, new OrderService.QueryOrderCallback() {
                @Override
                public void onResult(OrderService.OrderResult result) {
                    clearOrderNo();
                    startWxPay(orderInfo);
                }
            });
        } else {
            startWxPay(orderInfo);
        }
    }

    /**
     * Stops a second pending-order query while one is in flight. It is reset in the success, error
     * and result callbacks.
     */
    private boolean paying = false;

    public void checkPendingOrder() {
        if (paying) {
            return;
        }
        final String savedNo = loadSavedOrderNo();
        if (savedNo != null) {
            paying = true;
            RpcManager.configClient.queryOrderAsync(savedNo, new OrderService.QueryOrderCallback() {
                @Override
                protected void onSuccess() {
                    super.onSuccess();
                    paying = false;
                }

                @Override
                protected void onError(int error, String message) {
                    super.onError(error, message);
                    paying = false;
                }

                @Override
                public void onResult(final OrderService.OrderResult result) {
                    clearOrderNo();
                    // Only result code 0 with order info is handled, on the UI thread. The account
                    // is cleared after every result, whatever its code.
                    if (result.getResultCode() == 0 && result.getOrderInfo() != null) {
                        AppContext.postToUi(new Runnable() {
                            @Override
                            public void run() {
                                handleOrder(result.getOrderInfo());
                            }
                        });
                    }
                    AccountManager.getInstance().clearAccount();
                    paying = false;
                }
            });
        }
    }

    public void queryOrderResult(final String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        // Result code 0 shows k7 and clears the account, code 2 shows kb, and any other code shows
        // k6.
        RpcManager.configClient.checkSupportHistoryAsync(orderId, new OrderService.CheckHistoryCallback() {
            @Override
            public void onResult(final OrderService.OrderResult result) {
                if (result == null) {
                    return;
                }
                AppContext.postToUi(new Runnable() {
                    @Override
                    public void run() {
                        MessageDialog dlg = new MessageDialog(AppContext.getCurrentActivity());
                        if (result.getResultCode() == 0) {
                            dlg.setContentRes(R.string.k7);
                            AccountManager.getInstance().clearAccount();
                        } else if (result.getResultCode() == 1 || result.getResultCode() != 2) {
                            dlg.setContentRes(R.string.k6);
                        } else {
                            dlg.setContentRes(R.string.kb);
                        }
                        dlg.setCanceledOnTouchOutside(false);
                        dlg.show();
                    }
                });
            }
        });
    }
}
