/*
 * Implements Converter with a single Gson instance. write serializes an object to UTF-8 JSON
 * bytes, and read parses JSON from a Reader into the given type. Both kinds of Gson read failure
 * surface as RpcException with code 0.
 */
package com.z28j.rpc.converter;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.z28j.rpc.RpcException;
import com.z28j.mango.util.FileUtils;

import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class GsonConverter extends Converter {
  private Gson gson = new Gson();

  @Override
  public <T> T read(Reader reader, Type type) throws RpcException {
    if (reader == null || type == null) {
      return null;
    }
    try {
      return gson.fromJson(reader, type);
    } catch (JsonIOException e) {
      e.printStackTrace();
      throw new RpcException(0, e.getMessage());
    } catch (JsonSyntaxException e) {
      e.printStackTrace();
      throw new RpcException(0, e.getMessage());
    } finally {
      FileUtils.closeQuietly(reader);
    }
  }

  @Override
  public byte[] write(Object param) {
    String result = gson.toJson(param);
    if (result != null) {
      try {
        return result.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    // Reached only if toJson returned null or the UTF-8 encoding step threw.
    return null;
  }
}
