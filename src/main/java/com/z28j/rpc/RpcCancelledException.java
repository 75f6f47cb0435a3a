/*
 * Data-free checked exception that account wrappers report through onSuccess.
 */
package com.z28j.rpc;

public class RpcCancelledException extends Exception{
}
