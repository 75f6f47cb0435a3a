/*
 * Single shared holder of the uid and session key that HttpTransport puts into each request
 * cookie. Both values stay null until setSession is called.
 */
package com.z28j.rpc.session;

public class Session {

  private String uid, sessionKey;

  public static Session getInstance() {
    return SessionHolder.INSTANCE;
  }

  //Singleton holder
  private static class SessionHolder {
    public static final Session INSTANCE = new Session();
  }

  public void setSession(String uid, String sessionKey) {
    this.uid = uid;
    this.sessionKey = sessionKey;
  }

  public String getUid() {
    return uid;
  }

  public String getSessionKey() {
    return sessionKey;
  }
}
