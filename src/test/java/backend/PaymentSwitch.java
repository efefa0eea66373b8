package backend;

/** Lets tests switch the backend stand-in's payment answer (its flag is package-private). */
public final class PaymentSwitch {

    private PaymentSwitch() {
    }

    public static void setPaid(boolean paid) {
        BackendServer.paid = paid;
    }
}
