/*
 * Holds only the answer's code, which stays 0 if absent.
 */
package watch.stream.molive.Model;

/**
 * The REST server's answer: ackCode 1 is success.
 */
public class ACKResult {
    private int ackCode;

    public int getAckCode() {
        return ackCode;
    }
}
