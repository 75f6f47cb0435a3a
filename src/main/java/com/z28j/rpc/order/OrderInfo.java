/*
 * Holds one order, as carried inside OrderResult, with plain getters and setters and no logic.
 * Field names are snake_case. When read through GsonConverter, whose Gson uses default naming,
 * each JSON key binds to the field of exactly the same name, so renaming a field changes which key
 * fills it. Times are kept as raw strings and never parsed here.
 */
package com.z28j.rpc.order;

import java.io.Serializable;

public class OrderInfo implements Serializable {
  private String channel;
  private String create_time;
  private String goods_id;
  private String goods_name;
  /**
   * Left at 0 when Gson reads a reply that lacks this key, because an absent key leaves a
   * primitive at its initial value.
   */
  private long id;
  private String ip;
  private String open_user_id;
  private String order_no;
  private String pay_type;
  private String payed_time;
  /**
   * Stored as a plain int with no unit conversion or formatting applied here.
   */
  private int price;
  /**
   * Raw int code passed through unchanged. An absent key also reads as 0, so 0 cannot be told
   * apart from a missing value.
   */
  private int status;
  private String update_time;
  private WxOrder wx_order;
  /**
   * 微信预支付ID
   */
  private String wx_prepay_id;

  public String getChannel() {
    return channel;
  }

  public String getCreate_time() {
    return create_time;
  }

  public String getGoods_id() {
    return goods_id;
  }

  public String getGoods_name() {
    return goods_name;
  }

  public long getId() {
    return id;
  }

  public String getIp() {
    return ip;
  }

  public String getOpen_user_id() {
    return open_user_id;
  }

  public String getOrder_no() {
    return order_no;
  }

  public String getPay_type() {
    return pay_type;
  }

  public String getPayed_time() {
    return payed_time;
  }

  public int getPrice() {
    return price;
  }

  public int getStatus() {
    return status;
  }

  public String getUpdate_time() {
    return update_time;
  }

  public WxOrder getWx_order() {
    return wx_order;
  }

  public String getWx_prepay_id() {
    return wx_prepay_id;
  }

  public void setChannel(String channel) {
    this.channel = channel;
  }

  public void setCreate_time(String create_time) {
    this.create_time = create_time;
  }

  public void setGoods_id(String goods_id) {
    this.goods_id = goods_id;
  }

  public void setGoods_name(String goods_name) {
    this.goods_name = goods_name;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setIp(String ip) {
    this.ip = ip;
  }

  public void setOpen_user_id(String open_user_id) {
    this.open_user_id = open_user_id;
  }

  public void setOrder_no(String order_no) {
    this.order_no = order_no;
  }

  public void setPay_type(String pay_type) {
    this.pay_type = pay_type;
  }

  public void setPayed_time(String payed_time) {
    this.payed_time = payed_time;
  }

  public void setPrice(int price) {
    this.price = price;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setUpdate_time(String update_time) {
    this.update_time = update_time;
  }

  public void setWx_order(WxOrder wx_order) {
    this.wx_order = wx_order;
  }

  public void setWx_prepay_id(String wx_prepay_id) {
    this.wx_prepay_id = wx_prepay_id;
  }
}
