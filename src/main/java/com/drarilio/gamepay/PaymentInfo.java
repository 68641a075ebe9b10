/*
 * Process-wide singleton holding the details of the payment in progress: the order, verify and web
 * view URLs, the order, transaction and content ids, the player's server and role ids, and the
 * product. GamePay fills the product and player fields, TWMGamePay stores the transaction id on
 * success, and the payment classes read the rest. Text getters other than the three URL getters
 * return an empty string instead of null. onDestroy drops the instance so the next getInstance
 * starts empty.
 */
package com.drarilio.gamepay;

public class PaymentInfo {
    private static PaymentInfo instance;
    private String orderUrl;
    private String webViewUrl;
    private String verifyUrl;
    private String orderId;
    private String transactionId;
    private String serverId;
    private String roleId;
    private String contentId;
    private String productId;
    private String productName;
    /**
     * Defaults to 0.0 until it is set. No empty-value substitution applies to it.
     */
    private double productPrice;
    private String productImageUrl;

    public static PaymentInfo getInstance() {
        if(instance == null) {
            instance = new PaymentInfo();
        }
        return instance;
    }

    public void setOrderUrl(String url) {
        orderUrl = url;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public void setWebViewUrl(String url) {
        webViewUrl = url;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public void setVerifyUrl(String url) {
        verifyUrl = url;
    }

    public String getVerifyUrl() {
        return verifyUrl;
    }

    public void setOrderId(String id) {
        orderId = id;
    }

    public String getOrderId() {
        return orderId == null ? "" : orderId;
    }

    public void setTransactionId(String id) {
        transactionId = id;
    }

    public String getTransactionId() {
        return transactionId == null ? "" : transactionId;
    }

    public void setServerId(String id) {
        serverId = id;
    }

    public String getServerId() {
        return serverId == null ? "" : serverId;
    }

    public void setRoleId(String id) {
        roleId = id;
    }

    public String getRoleId() {
        return roleId == null ? "" : roleId;
    }

    public void setContentId(String id) {
        contentId = id;
    }

    public String getContentId() {
        return contentId == null ? "" : contentId;
    }

    public void setProductId(String id) {
        productId = id;
    }

    public String getProductId() {
        return productId == null ? "" : productId;
    }

    public void setProductName(String name) {
        productName = name;
    }

    public String getProductName() {
        return productName == null ? "" : productName;
    }

    public void setProductPrice(double price) {
        productPrice = price;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public void setProductImageUrl(String url) {
        productImageUrl = url;
    }

    public String getProductImageUrl() {
        return productImageUrl == null ? "" : productImageUrl;
    }

    /**
     * Code that kept a reference to the old instance keeps its values. Only later getInstance
     * calls see a fresh, empty object.
     */
    public static void onDestroy() {
        instance = null;
    }
}
