/*
 * Sends one RPC as an HTTP POST. A subclass's buildPath turns domain, service and method into a
 * path, and buildUrl prefixes the host and port. The bytes become the request body, and the
 * session cookie is attached. A 200 reply yields a Reader over the body, and other codes go to the
 * ErrorHandler. A failure to connect becomes RpcCancelledException, while other I/O failures
 * become RpcException with code 0.
 */
package com.z28j.rpc.transport;

import com.z28j.rpc.RpcCancelledException;
import com.z28j.rpc.RpcException;
import com.z28j.rpc.callback.ErrorHandler;
import com.z28j.rpc.session.Session;
import com.z28j.mango.util.FileUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class HttpTransport extends Transport {
  private String host;
  private String urlFormat = "http://%s:%d/%s";
  /**
   * This initial value is always replaced, because the only constructor assigns port.
   */
  private int port = 80;
  private ErrorHandler errorHandler;

  public HttpTransport(String host, int port, ErrorHandler errorHandler) {
    this.host = host;
    this.port = port;
    this.errorHandler = errorHandler;
  }

  private String buildUrl(String path) {
    return String.format(urlFormat, host, port, path);
  }

  public int getConnectTimeout() {
    // Connect timeout in milliseconds, 10 seconds. The method is public and non-final so a
    // subclass can change it.
    return 10000;
  }

  @Override
  public Reader request(String domain, String serviceName, String methodName, byte[] bytes
  ) throws RpcException, RpcCancelledException {
    try {
      final String path = buildPath(domain, serviceName, methodName);
      final String link = buildUrl(path);
      final URL url = new URL(link);
      final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setConnectTimeout(getConnectTimeout());
      // Unset session values are formatted as the text null, producing uid=null; sessionKey=null;.
      connection.addRequestProperty("Cookie", String.format("uid=%s; sessionKey=%s;", Session.getInstance().getUid(), Session.getInstance().getSessionKey()));
      connection.setDoOutput(true);// Triggers POST.
      connection.setDoInput(true);
      final OutputStream outputStream = connection.getOutputStream();
      try {
        outputStream.write(bytes);
        outputStream.flush();
      } catch (IOException e) {
        // The write failed, so the connection is dropped before the IOException is rethrown to the
        // outer handlers.
        connection.disconnect();
        throw e;
      } finally {
        FileUtils.closeQuietly(outputStream);
      }
      final int responseCode = connection.getResponseCode();
      if (responseCode == 200) {
        final Reader reader = new InputStreamReader(connection.getInputStream());
        // The caller owns this reader and must close it. GsonConverter.read closes the reader it
        // is given.
        return reader;
      }
      final String message = connection.getResponseMessage();
      // If handleError returns normally, execution leaves the try block and the method returns
      // null.
      errorHandler.handleError(responseCode, message);
    } catch (ConnectException e) {
      e.printStackTrace();
      throw new RpcCancelledException();
    } catch (MalformedURLException e) {
      e.printStackTrace();
      throw new RpcException(0, e.getMessage());
    } catch (IOException e) {
      e.printStackTrace();
      throw new RpcException(0, e.getMessage());
    }
    return null;
  }

  /**
   * The path must have no leading slash, because the URL format already puts one between the port
   * and the path.
   */
  public abstract String buildPath(String domain, String serviceName, String methodName);
}
