/*
 * Turns objects into request bytes and response readers into typed results.
 */
package com.z28j.rpc.converter;

import com.z28j.rpc.RpcException;

import java.io.Reader;
import java.lang.reflect.Type;

public abstract class Converter {

  public abstract <T> T read(Reader reader, Type returnType) throws RpcException;

  public abstract byte[] write(Object param);
}
