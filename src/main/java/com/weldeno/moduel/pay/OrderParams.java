package com.weldeno.moduel.pay;

/**
 * One purchase: what the game asks for, and the order the server issues for it.
 */
public class OrderParams {
    public String productId;
    public String productName;
    public String productDesc;
    public String cpOrderId;
    public String payExtra;
    public int amount;
    public long price;
    public String payAmount;
    public String userId;
    public String payload;
    public String orderNo;
}
