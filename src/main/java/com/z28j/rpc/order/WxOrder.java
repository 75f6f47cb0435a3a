package com.z28j.rpc.order;

import java.io.Serializable;

/**
 * The WeChat Pay request the server prepared for an order; PayManager copies each field into a
 * PayReq unchanged.
 */
public class WxOrder implements Serializable {
  private String appid;
  private String partnerid;
  private String prepayid;
  private String noncestr;
  private String timestamp;
  private String package_value;
  private String sign;
  private String extData;

  public String getAppid() {
    return appid;
  }

  public String getPartnerid() {
    return partnerid;
  }

  public String getPrepayid() {
    return prepayid;
  }

  public String getNoncestr() {
    return noncestr;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public String getPackage_value() {
    return package_value;
  }

  public String getSign() {
    return sign;
  }

  public String getExtData() {
    return extData;
  }
}
