/*
 * Unchecked exception that only carries a message.
 */
package ly.img.android;

public class StaticStrings extends RuntimeException {

    public StaticStrings(String message) {
        super(message);
    }

}
