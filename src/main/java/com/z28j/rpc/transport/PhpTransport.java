package com.z28j.rpc.transport;

import com.z28j.rpc.callback.ErrorHandler;

/**
 * Rules:
 * <p/>
 * Interface <code>class EchoService</code> in module <code>rpc.echo</code> <b>rpc.echo</b> with
 * method sayHello, the path is rpc/echo/EchoService.sayHello.php
 */
public class PhpTransport extends HttpTransport {
  public PhpTransport(String host, int port, ErrorHandler errorHandler) {
    super(host, port, errorHandler);
  }

  @Override
  public String buildPath(String domain, String serviceName, String methodName) {
    return String.format("%s/%s.%s.php", domain.replace('.', '/'), serviceName, methodName);
  }

}
