/*
 * Lists purchasable goods by name, price and id, plus one card image URL.
 */
package com.z28j.gson.model;

public class GoodsConfig {
    public class GoodsInfo {
        public String name;
        public String price;
        public String goods_id;
    }

    public GoodsInfo[] vip_goods_list;
    public String top_card_img_url;

}
