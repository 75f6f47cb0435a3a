/*
 * Base client that turns a method call into one blocking request. The converter serializes the
 * request to bytes, the transport sends it under the domain and service name, and the converter
 * parses the reply into the given type. Subclasses override getDomain and getServiceName and wrap
 * call in background work via submitTask, then deliver results with postToMainThread; with no
 * executor, both run the task inline on the calling thread. bindListener hands the global listener
 * to each callback before it fires.
 */
package com.z28j.rpc;

import com.z28j.rpc.callback.ServiceCallback;
import com.z28j.rpc.converter.Converter;
import com.z28j.executor.TaskExecutor;
import com.z28j.rpc.transport.Transport;

import java.io.Reader;
import java.lang.reflect.Type;

import lombok.SneakyThrows;

public class RpcClient {
    private Converter serializer;
    private Transport proxy;
    private TaskExecutor executor;
    private ServiceCallback listener;

    public static boolean initialized;

    public RpcClient(Converter rpcConverter, Transport rpcTransport, TaskExecutor taskExecutor, ServiceCallback globalListener) {
        serializer = rpcConverter;
        proxy = rpcTransport;
        executor = taskExecutor;
        listener = globalListener;
    }

    public String getDomain() {
        return "domain";
    }

    public String getServiceName() {
        return "rpc";
    }

    /**
     * SneakyThrows lets this method rethrow the checked RpcCancelledException without a throws
     * clause; subclass wrappers declare it so their callers can catch it.
     */
    @SneakyThrows
    public <T> T call(String methodName, Object request, Type type) {
        T result = null;
        Reader response = null;
        // Clients built with a null converter or transport, as RpcManager's placeholder clients
        // are, fail here before any request is sent.
        if (serializer == null || proxy == null) {
            throw new RpcException(0, "no valid rpcSerializer/rpcProxy!");
        }

        byte[] postData = serializer.write(request);
        if (postData == null) {
            throw new RpcException(0, "serialize request error!");
        }

        // Cancellation and RpcException pass through unchanged so callers can tell them apart; any
        // other transport failure becomes RpcException code 0 with a fixed message.
        try {
            response = proxy.request(getDomain(), getServiceName(), methodName, postData);
        } catch (RpcCancelledException e) {
            throw e;
        } catch (RpcException e) {
            throw e;
        } catch (Exception e) {
            throw new RpcException(0, "requestProxy error!");
        }

        // A null response yields null without reaching the converter.
        if (response == null) {
            return null;
        }
        result = serializer.read(response, type);
        return result;
    }

    protected void submitTask(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (executor == null) {
            runnable.run();
            return;
        }
        executor.execute(runnable);
    }

    protected Runnable buildSuccessTask(final RpcCallback callback) {
        if (callback == null) {
            return null;
        }

        return new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        };
    }

    /**
     * Only an RpcException reaches onError; for any other exception the task does nothing.
     */
    protected Runnable buildErrorTask(final RpcCallback callback, final Exception exception) {
        if (callback == null) {
            return null;
        }
        return new Runnable() {
            @Override
            public void run() {
                if (exception instanceof RpcException) {
                    callback.onError(((RpcException)exception).getErrorCode(), exception.getMessage());
                }

            }
        };
    }


    protected void postToMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (executor == null) {
            runnable.run();
            return;
        }
        executor.runDirectly(runnable);
    }

    protected void bindListener(RpcCallback callback) {
        if (callback != null) {
            callback.setListener(this.listener);
        }
    }
}
