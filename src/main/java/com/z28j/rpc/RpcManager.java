/*
 * Holds the app-wide RPC clients and wires them together once configuration is available. Until
 * initialize succeeds, the three static clients have no converter or transport, so any call on
 * them throws an RpcException. initialize reads the host and port from I18nUtils config and builds
 * one converter, one PHP transport, one thread executor and one toast listener. It then replaces
 * all three clients with ones that share these objects, and only then sets initialized.
 */
package com.z28j.rpc;

import com.z28j.account.AccountManager;
import com.garralia.feel.R;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.rpc.account.AccountRpcClient;
import com.z28j.rpc.bookmark.BookmarkService;
import com.z28j.rpc.callback.ErrorHandler;
import com.z28j.rpc.callback.ServiceCallback;
import com.z28j.rpc.converter.GsonConverter;
import com.z28j.rpc.order.OrderService;
import com.z28j.rpc.transport.PhpTransport;

public class RpcManager {
    public static boolean initialized;
    public static AccountRpcClient accountClient = new AccountRpcClient(null, null, null, null);
    public static BookmarkService serviceClient = new BookmarkService(null, null, null, null);
    public static OrderService configClient = new OrderService(null, null, null, null);

    public static void initialize() {
        String host = I18nUtils.getString("root/year_update/rpc_host");
        // Without a host, the placeholder clients stay in place and initialized stays false.
        if (host == null) {
            return;
        }

        ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public void handleError(int code, String message) throws RpcException {
                // A 401 shows the login toast and clears the session, then returns normally
                // without an exception; any other code becomes an RpcException carrying that code
                // and message.
                if (code == 401) {
                    AccountManager.getInstance().showLoginRequiredToast();
                    AccountManager.getInstance().clearSession();
                } else {
                    throw new RpcException(code, "Response with error " + code + " : " + message);
                }
            }
        };

        ServiceCallback serviceListener = new ServiceCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showShortResToast(R.string.ep);
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.showShortResToast(R.string.eo);
            }
        };

        int port = (int)I18nUtils.getLong("root/year_update/rpc_port", 0);
        // A missing or zero port falls back to 80; for example, an absent key reads as the default
        // 0 and becomes 80, while 8080 stays 8080.
        port = port == 0 ? 80 : port;

        GsonConverter serializer = new GsonConverter();
        PhpTransport phpProxy = new PhpTransport(host, port, errorHandler);
        ThreadExecutor executor = new ThreadExecutor();
        accountClient = new AccountRpcClient(serializer, phpProxy, executor, serviceListener);
        serviceClient = new BookmarkService(serializer, phpProxy, executor, serviceListener);
        configClient = new OrderService(serializer, phpProxy, executor, serviceListener);
        initialized = true;
    }
}
