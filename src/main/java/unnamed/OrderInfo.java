/*
 * Pairs an order id with a payment number, the two columns OrderDatabase reads back from each
 * flow_order row. toString prints both values, quoted.
 */
package unnamed;

public class OrderInfo {

    private String orderId;

    private String paymentNumber;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPaymentNumber() {
        return paymentNumber;
    }

    public void setPaymentNumber(String paymentNumber) {
        this.paymentNumber = paymentNumber;
    }

    @Override
    public String toString() {
        return "OrderInfo{" +
                "mOrderId='" + orderId + '\'' +
                ", mPaymentNumber='" + paymentNumber + '\'' +
                '}';
    }
}
