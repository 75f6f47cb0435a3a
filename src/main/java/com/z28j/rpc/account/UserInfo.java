/*
 * Serializable holder for the user data carried inside AccountResult, with one getter and setter
 * per field. is_vip is a boxed Boolean, so it can be null, whereas id and vip_time are primitives
 * that default to 0.
 */
package com.z28j.rpc.account;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private String create_time;
    private String email;
    private long id;
    private Boolean is_vip;
    private String name;
    private String phone;
    private long vip_time;

    public String getCreate_time() {
        return create_time;
    }

    public String getEmail() {
        return email;
    }

    public long getId() {
        return id;
    }

    /**
     * Returns the boxed value, so callers that unbox it must handle null.
     */
    public Boolean getIs_vip() {
        return is_vip;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public long getVip_time() {
        return vip_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIs_vip(Boolean is_vip) {
        this.is_vip = is_vip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setVip_time(long vip_time) {
        this.vip_time = vip_time;
    }
}
