package com.z28j.rpc.converter;

import com.google.a.e;
import com.google.a.j;
import com.google.a.p;
import com.z28j.rpc.RpcException;
import com.z28j.rpc.util.IoUtils;

import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class GsonConverter extends Converter {
  private e gson = new e();

  @Override
  public <T> T read(Reader reader, Type type) throws RpcException {
    if (reader == null || type == null) {
      return null;
    }
    try {
      return gson.a(reader, type);
    } catch (j e) {
      e.printStackTrace();
      throw new RpcException(0, e.getMessage());
    } catch (p e) {
      e.printStackTrace();
      throw new RpcException(0, e.getMessage());
    } finally {
      IoUtils.closeQuietly(reader);
    }
  }

  @Override
  public byte[] write(Object param) {
    String result = gson.a(param);
    if (result != null) {
      try {
        return result.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    return null;
  }
}
