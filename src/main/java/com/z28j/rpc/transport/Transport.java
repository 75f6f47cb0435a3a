/*
 * Sends serialized call bytes to a domain, service and method, returning the reply as a Reader.
 */
package com.z28j.rpc.transport;

import com.z28j.rpc.RpcCancelledException;
import com.z28j.rpc.RpcException;

import java.io.Reader;

public abstract class Transport {

  public abstract Reader request(String domain, String serviceName, String methodName, byte[] input) throws RpcException, RpcCancelledException;
}
